@file:JvmName("SettingsFragmentKt")

package com.torvinix.android.symmetricstrength

/**
 * Top-level log tag used by the Log.d calls in SettingsFragment.
 */
val TAG = "SettingsFragment"
