package com.torvinix.android.symmetricstrength

import android.os.Bundle

val ARG_CHECKED_LIFTS = "log_lifts_step_two_checked_lifts"

/**
 * Only entries marked checked are passed on. They are copied into an ArrayList so the Bundle can
 * store them as Serializable.
 */
fun newLogLiftsStepTwoFragmentInstance(mLogLiftsData: LogLiftsData): LogLiftsStepTwoFragment {
    val args = Bundle()
    val checkedLifts = mLogLiftsData.liftEntries.filter { it.checked }.map { it.lift }
    args.putSerializable(ARG_CHECKED_LIFTS, ArrayList<Lift>(checkedLifts))

    val fragment = LogLiftsStepTwoFragment()
    fragment.arguments = args

    return fragment
}

private val TAG = "LogLiftsStepTwoFragment"
