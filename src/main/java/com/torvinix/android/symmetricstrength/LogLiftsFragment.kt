package com.torvinix.android.symmetricstrength

import android.os.Bundle

private const val TAG = "LogLiftsFragment"
private const val KEY_LOG_LIFTS_DATA = "log_lifts_data"
private const val ARG_OFFLINE_MODE = "log_lifts_offline_mode"

/**
 * The offline flag goes in the arguments Bundle, so it survives when the system recreates the
 * fragment.
 */
fun newLogLiftsFragmentInstance(offlineMode : Boolean) : LogLiftsFragment {
    val args = Bundle()
    args.putBoolean(ARG_OFFLINE_MODE, offlineMode)
    val logLiftsFragment = LogLiftsFragment()
    logLiftsFragment.arguments = args
    return logLiftsFragment
}

internal const val REQUEST_ANALYZE_ONLY = 1
