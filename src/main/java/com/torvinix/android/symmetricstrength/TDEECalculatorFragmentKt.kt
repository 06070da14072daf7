package com.torvinix.android.symmetricstrength

import android.os.Bundle

private const val ARG_UNIT_SYSTEM = "tdee_calculator_unit_system"
private const val ARG_SEX = "tdee_calculator_sex"
private const val ARG_BODYWEIGHT = "tdee_calculator_bodyweight"
private const val ARG_AGE = "tdee_calculator_age"

/**
 * Builds the fragment with its inputs packed into arguments; bodyweight and age are optional.
 */
fun newTDEECalculatorFragmentInstance(
        unitSystem: UnitSystem,
        sex: Sex,
        bodyweight: Double?,
        age: Double?
): TDEECalculatorFragment {
    val args = Bundle()
    args.putSerializable(ARG_UNIT_SYSTEM, unitSystem)
    args.putSerializable(ARG_SEX, sex)
    // Null values are left out, so a missing key stands for null when read back with
    // getDoubleOrNull.
    bodyweight?.let { args.putDouble(ARG_BODYWEIGHT, it) }
    age?.let { args.putDouble(ARG_AGE, it) }
    val fragment = TDEECalculatorFragment()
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
private const val KEY_AGE = "age"
internal const val KEY_HEIGHT_FEET = "height_feet"
internal const val KEY_HEIGHT_INCHES = "height_inches"
internal const val KEY_HEIGHT_CENTIMETERS = "height_centimeters"
internal const val KEY_ACTIVITY_LEVEL = "activity_level"
internal const val KEY_BODY_FAT = "body_fat"

/**
 * The when has no else, so adding an ActivityLevel fails to compile until it is given a label.
 */
internal fun activityLevelTextId(activityLevel: ActivityLevel): Int = when(activityLevel) {
    ActivityLevel.ExtremelyInactive -> R.string.activity_level_extremely_inactive
    ActivityLevel.Sedentary -> R.string.activity_level_sedentary
    ActivityLevel.Average -> R.string.activity_level_average
    ActivityLevel.ModeratelyActive -> R.string.activity_level_moderately_active
    ActivityLevel.VigorouslyActive -> R.string.activity_level_vigorously_active
    ActivityLevel.ExtremelyActive -> R.string.activity_level_extremely_active
}
