package com.torvinix.android.symmetricstrength

import android.os.Bundle

private const val TAG = "StrengthProgressCategoryScoresFragment"

internal var ARG_PAST_LIFT_DATA = "strength_progress_category_scores_past_lift_data"

internal var ARG_ANALYSIS_MODE = "strength_progress_category_scores_analysis_mode"

internal var MENU_TOTAL_ONLY = STRENGTH_PROGRESS_MENU_OFFSET

/**
 * Ids start one past MENU_TOTAL_ONLY, so none collides with it. For example, ordinal 2 gives
 * STRENGTH_PROGRESS_MENU_OFFSET + 3.
 */
internal val MENU_CATEGORY: (LiftCategory) -> Int =
        { cat -> STRENGTH_PROGRESS_MENU_OFFSET + 1 + cat.ordinal }

/**
 * Both values go through the arguments Bundle, which pastLiftData() and analysisMode() read back
 * under the same keys.
 */
fun newStrengthProgressCategoryScoresFragmentInstance(pastLiftData: Array<LiftData>, analysisMode: StrengthAnalysisMode): StrengthProgressCategoryScoresFragment {
    val args = Bundle()
    args.putSerializable(ARG_PAST_LIFT_DATA, pastLiftData)
    args.putSerializable(ARG_ANALYSIS_MODE, analysisMode)
    val fragment = StrengthProgressCategoryScoresFragment()
    fragment.arguments = args
    return fragment
}
