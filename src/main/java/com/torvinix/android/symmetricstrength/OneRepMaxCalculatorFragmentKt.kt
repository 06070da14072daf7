@file:JvmName("OneRepMaxCalculatorFragmentKt")

package com.torvinix.android.symmetricstrength

private const val TAG = "OneRepMaxCalculatorFragment"
/**
 * These keys must stay identical between onSaveInstanceState and onCreateView.
 */
internal const val KEY_RESULT_SHOWN = "result_shown"
internal const val KEY_WEIGHT = "weight"
internal const val KEY_REPS = "reps"
