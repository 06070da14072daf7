package com.torvinix.android.symmetricstrength

import android.os.Bundle

/**
 * Bundle keys that EmptyStrengthAnalysisFragment.onCreateView reads back.
 */
internal val ARG_ANALYSIS_MODE = "empty_strength_analysis_fragment_analysis_mode"
internal val ARG_USERNAME = "empty_strength_analysis_fragment_username"

/**
 * Create a new instance of the fragment with the given params bundled as arguments.
 * The analysisMode argument indicates which mode of fragment will be created. @see StrengthAnalysisMode
 * The username argument should be included when the mode is StrengthAnalysisMode.Friend or
 * StrengthAnalysisMode.FriendWeightHidden. If either of those modes are used and username is null,
 * the text "This user" will be used instead of the actual username.
 */
fun newEmptyStrengthAnalysisFragment(analysisMode: StrengthAnalysisMode,
                                     username: String?): EmptyStrengthAnalysisFragment {

    val args = Bundle()
    args.putSerializable(ARG_ANALYSIS_MODE, analysisMode)
    // A null username leaves the key absent, so the reader's "This user" default applies.
    if (username != null) {
        args.putString(ARG_USERNAME, username)
    }
    val fragment = EmptyStrengthAnalysisFragment()
    fragment.arguments = args
    return fragment
}
