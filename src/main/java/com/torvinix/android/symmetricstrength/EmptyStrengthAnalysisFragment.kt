package com.torvinix.android.symmetricstrength

import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

/**
 * Empty content fragment to show the user if they need to log lifts before they can see
 * a strength analysis, or when a friend has no strength analysis yet.
 */
class EmptyStrengthAnalysisFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_strength_analysis_empty, container, false)
        // Arguments must hold ARG_ANALYSIS_MODE. If the arguments or the mode are missing, this
        // throws, so create the fragment through newEmptyStrengthAnalysisFragment.
        val analysisMode = arguments.getSerializable(ARG_ANALYSIS_MODE) as StrengthAnalysisMode
        // The user's own modes show the log-lifts prompt and button. Friend modes show only the
        // friend text.
        if (analysisMode != StrengthAnalysisMode.Friend &&
            analysisMode != StrengthAnalysisMode.FriendWeightHidden) {
            v.findViewById<TextView>(R.id.strength_analysis_empty_header_text).visibility =
                View.VISIBLE
            v.findViewById<TextView>(R.id.strength_analysis_empty_text).visibility =
                View.VISIBLE
            v.findViewById<TextView>(R.id.strength_analysis_empty_action_text).visibility =
                View.VISIBLE
            v.findViewById<Button>(R.id.strength_analysis_empty_log_lifts_button).visibility =
                View.VISIBLE
            v.findViewById<Button>(R.id.strength_analysis_empty_log_lifts_button).setOnClickListener {
                (activity as MainActivity).startLogLiftsActivity()
            }
        } else {
            // "This user" is used when the factory got a null username and so left the key out.
            val username = arguments.getString(ARG_USERNAME, "This user")
            v.findViewById<TextView>(R.id.strength_analysis_empty_friend_text).text =
                getString(R.string.empty_state_strength_analysis_friend_text, username)
            v.findViewById<TextView>(R.id.strength_analysis_empty_friend_text).visibility =
                View.VISIBLE
        }
        // The host's FAB is hidden while this empty state shows. The safe call tolerates layouts
        // that have no FAB.
        val fab = activity.findViewById<FloatingActionButton>(R.id.fab)
        fab?.hide()
        return v
    }
}

/**
 * Bundle keys that EmptyStrengthAnalysisFragment.onCreateView reads back.
 */
private val ARG_ANALYSIS_MODE = "empty_strength_analysis_fragment_analysis_mode"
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
