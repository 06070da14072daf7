package com.torvinix.android.symmetricstrength

import android.os.Bundle

import java.io.Serializable

private const val TAG = "StrengthProgressLiftScoresFragment"

val ARG_PAST_LIFT_DATA = "strength_progress_lift_scores_past_lift_data"
val ARG_ANALYSIS_MODE = "strength_progress_lift_scores_analysis_mode"

/**
 * The log and mode travel as Serializable arguments so the fragment can be recreated from its
 * Bundle.
 */
fun newStrengthProgressLiftScoresFragmentInstance(pastLiftData: Array<LiftData>,
                                                  analysisMode: StrengthAnalysisMode): StrengthProgressLiftScoresFragment {
    val args = Bundle()
    args.putSerializable(ARG_PAST_LIFT_DATA, pastLiftData)
    args.putSerializable(ARG_ANALYSIS_MODE, analysisMode)
    val fragment = StrengthProgressLiftScoresFragment()
    fragment.arguments = args
    return fragment
}

val MENU_TOTAL_ONLY = STRENGTH_PROGRESS_MENU_OFFSET
/**
 * Lift ids start one past MENU_TOTAL_ONLY, so they never clash with it. Reordering Lift changes
 * these ids.
 */
val MENU_LIFT = { lift: Lift -> STRENGTH_PROGRESS_MENU_OFFSET + 1 + lift.ordinal }
