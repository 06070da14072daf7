/*
 * Shows one checkbox per lift, pre-checked from the lift list stored in the fragment arguments,
 * and reports each user click to the parent fragment, which must implement
 * LogLiftsStepTwoListener. newLogLiftsStepTwoFragmentInstance builds those arguments from the
 * checked entries of a LogLiftsData, and onCreateView reads them back under the same key. validate
 * reads the boxes from the inflated view, so it only works after onCreateView has run.
 */
package com.torvinix.android.symmetricstrength

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

class LogLiftsStepTwoFragment : Fragment() {

    /**
     * Set in onCreateView from the parent fragment; clicks are dropped while it is null.
     */
    private var mCallback: LogLiftsStepTwoFragment.LogLiftsStepTwoListener? = null

    interface LogLiftsStepTwoListener {
        fun onCheckedLiftChanged(lift: Lift, checked: Boolean)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Maps each checkbox id in the layout to the Lift it stands for; this list drives both the
     * initial checked state and validate.
     */
    private val checkboxLiftPairs = listOf(
            Pair(R.id.log_lifts_step_two_back_squat, Lift.BackSquat),
            Pair(R.id.log_lifts_step_two_front_squat, Lift.FrontSquat),
            Pair(R.id.log_lifts_step_two_deadlift, Lift.Deadlift),
            Pair(R.id.log_lifts_step_two_sumo_deadlift, Lift.SumoDeadlift),
            Pair(R.id.log_lifts_step_two_power_clean, Lift.PowerClean),
            Pair(R.id.log_lifts_step_two_bench_press, Lift.BenchPress),
            Pair(R.id.log_lifts_step_two_incline_bench_press, Lift.InclineBenchPress),
            Pair(R.id.log_lifts_step_two_dip, Lift.Dip),
            Pair(R.id.log_lifts_step_two_overhead_press, Lift.OverheadPress),
            Pair(R.id.log_lifts_step_two_push_press, Lift.PushPress),
            Pair(R.id.log_lifts_step_two_snatch_press, Lift.SnatchPress),
            Pair(R.id.log_lifts_step_two_pullup, Lift.PullUp),
            Pair(R.id.log_lifts_step_two_chinup, Lift.ChinUp),
            Pair(R.id.log_lifts_step_two_pendlay_row, Lift.PendlayRow)
    )

    /**
     * Holds the inflated root; reading it before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var v: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_log_lifts_step_two, container, false)
        try {
            // A parent that does not implement the listener, or a missing parent, fails here with
            // a message naming the parent.
            mCallback = parentFragment as LogLiftsStepTwoFragment.LogLiftsStepTwoListener
        } catch (ex: ClassCastException) {
            throw ClassCastException(parentFragment.toString() + " must implement LogLiftsStepTwoListener")
        }

        // The arguments are required, so this must be created through
        // newLogLiftsStepTwoFragmentInstance or it throws.
        val checkedLifts = arguments!!.getSerializable(ARG_CHECKED_LIFTS) as ArrayList<Lift>
        for (pair in checkboxLiftPairs) {
            // An id missing from the layout yields null and that lift is skipped.
            v.findViewById<CheckBox?>(pair.first)?.apply {
                this.isChecked = checkedLifts.contains(pair.second)
                // A click listener fires only on user taps, so setting isChecked just above does
                // not echo the initial state back to the parent.
                this.setOnClickListener {
                    val checked = (it as CheckBox).isChecked
                    mCallback?.onCheckedLiftChanged(pair.second, checked)
                }
            }
        }
        return v
    }

    fun validate(): Boolean {
        // A box missing from the layout counts as unchecked; for example, if only Dip is checked
        // the list holds one true and validate returns true.
        val checkedStates = checkboxLiftPairs.map { v.findViewById<CheckBox?>(it.first)?.isChecked ?: false }
        return checkedStates.any { it }
    }

}

/**
 * Bundle key shared by the factory and onCreateView.
 */
val ARG_CHECKED_LIFTS = "log_lifts_step_two_checked_lifts"

fun newLogLiftsStepTwoFragmentInstance(logLiftsData: LogLiftsData): LogLiftsStepTwoFragment {
    val args = Bundle()
    // Only entries whose checked flag is set are kept, e.g. entries for BackSquat (checked) and
    // Dip (unchecked) give a list holding BackSquat alone.
    val checkedLifts = logLiftsData.liftEntries.filter { it.checked }.map { it.lift }
    args.putSerializable(ARG_CHECKED_LIFTS, ArrayList<Lift>(checkedLifts))

    val fragment = LogLiftsStepTwoFragment()
    fragment.arguments = args

    return fragment
}

private val TAG = "LogLiftsStepTwoFragment"
