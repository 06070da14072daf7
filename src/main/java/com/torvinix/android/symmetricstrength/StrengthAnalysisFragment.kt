package com.torvinix.android.symmetricstrength

import android.os.Bundle

const val TAG = "StrengthAnalysisFrag"
const val ARG_LIFT_DATA = "strength_analysis_lift_data"
const val ARG_MODE = "strength_analysis_mode"
const val ARG_FRIEND_USERNAME = "strength_analysis_friend_username"

/**
 * Inputs go into the fragment's arguments so they survive recreation. The username key is left out
 * when null.
 */
fun newStrengthAnalysisFragment(analysisMode: StrengthAnalysisMode, liftData: LiftData,
                                friendUsername: String? = null): StrengthAnalysisFragment {
    val args = Bundle()
    // LiftData and the mode travel serialized, so both must stay Serializable.
    args.putSerializable(ARG_LIFT_DATA, liftData)
    args.putSerializable(ARG_MODE, analysisMode)
    if (friendUsername != null) {
        args.putString(ARG_FRIEND_USERNAME, friendUsername)
    }
    val fragment = StrengthAnalysisFragment()
    fragment.arguments = args
    return fragment
}
