package com.torvinix.android.symmetricstrength

/**
 * Private to this file, so it does not clash with other file-level TAG constants.
 */
private const val TAG = "LogLiftsActivity"
