package com.torvinix.android.symmetricstrength

import android.os.Bundle

private val TAG = "WilksCalculatorFragment"

private const val ARG_UNIT_SYSTEM = "wilks_calculator_unit_system"
private const val ARG_SEX = "wilks_calculator_sex"
private const val ARG_BODYWEIGHT = "wilks_calculator_bodyweight"

/**
 * Builds the fragment with its inputs packed into arguments; bodyweight is optional.
 */
fun newWilksCalculatorFragmentInstance(
        unitSystem: UnitSystem,
        sex: Sex,
        bodyweight: Double?
): WilksCalculatorFragment {
    val args = Bundle()
    args.putSerializable(ARG_UNIT_SYSTEM, unitSystem)
    args.putSerializable(ARG_SEX, sex)
    // Null bodyweight is left out, so a missing key stands for null.
    bodyweight?.let { args.putDouble(ARG_BODYWEIGHT, it) }
    val fragment = WilksCalculatorFragment()
    fragment.arguments = args
    return fragment
}

/**
 * Private to this file, so the same names in other files do not clash.
 */
private const val KEY_RESULT_SHOWN = "result_shown"
private const val KEY_UNIT_SYSTEM = "unit_system"
private const val KEY_SEX = "sex"
private const val KEY_BODYWEIGHT = "bodyweight"
/**
 * Each lift keeps both a weight key and a reps key.
 */
internal const val KEY_BACK_SQUAT_WEIGHT = "back_squat_weight"
internal const val KEY_BACK_SQUAT_REPS = "back_squat_reps"
internal const val KEY_BENCH_PRESS_WEIGHT = "bench_press_weight"
internal const val KEY_BENCH_PRESS_REPS = "bench_press_reps"
internal const val KEY_DEADLIFT_WEIGHT = "deadlift_weight"
internal const val KEY_DEADLIFT_REPS = "deadlift_reps"
