package com.torvinix.android.symmetricstrength

import android.os.Bundle

/**
 * Private to this file, so each file in the package can declare its own TAG without a clash.
 */
private const val TAG = "IdealBodyweightCalculatorFragment"
/**
 * putSerializable accepts only Serializable values, so UnitSystem and Sex must stay Serializable.
 */
fun newIdealBodyweightCalculatorFragmentInstance(unitSystem: UnitSystem, sex: Sex) = IdealBodyweightCalculatorFragment().apply {
    arguments = Bundle().apply {
        putSerializable(ARG_UNIT_SYSTEM, unitSystem)
        putSerializable(ARG_SEX, sex)
    }
}

/**
 * The ARG_ keys differ from every KEY_ value below, so arguments and saved state never share a
 * name.
 */
internal const val ARG_UNIT_SYSTEM = "ideal_bodyweight_calculator_unit_system"
internal const val ARG_SEX = "ideal_bodyweight_calculator_sex"
internal const val KEY_RESULT_SHOWN = "result_shown"
internal const val KEY_UNIT_SYSTEM = "unit_system"
internal const val KEY_SEX = "sex"
internal const val KEY_HEIGHT_FEET = "height_feet"
internal const val KEY_HEIGHT_INCHES = "height_inches"
internal const val KEY_HEIGHT_CENTIMETERS = "height_centimeters"
