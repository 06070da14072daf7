package com.torvinix.android.symmetricstrength

import android.os.Bundle

private const val TAG = "StrengthStandardsFragment"

internal const val PREF_REP_MAX_POSITION = "repMaxPosition"
internal const val KEY_CLASSIFICATION = "classification"
private const val KEY_UNIT_SYSTEM = "standards_unit_system"
internal const val KEY_ROUND_TO_POSITION = "standards_round_to_position"
private const val KEY_SEX = "standards_sex"
private const val KEY_BODYWEIGHT = "standards_bodyweight"
private const val KEY_AGE = "standards_age"

internal const val REQUEST_STRENGTH_STANDARDS_CONFIG = 1

/**
 * values() returns a new array on each call, so it is cached once here; indices follow declaration
 * order.
 */
internal val strengthClassificationVals = StrengthClassification.values()

internal const val ARG_CLASSIFICATION = "strength_standards_classification"
private const val ARG_UNIT_SYSTEM = "strength_standards_unit_system"
internal const val ARG_ROUND_TO_POSITION = "strength_standards_round_to_position"
private const val ARG_SEX = "strength_standards_sex"
private const val ARG_BODYWEIGHT = "strength_standards_bodyweight"
private const val ARG_AGE = "strength_standards_age"

/**
 * Builds the fragment with its inputs packed into its arguments, which survive recreation.
 */
fun newStrengthStandardsFragment(
        unitSystem: UnitSystem,
        roundToPosition: Int,
        sex: Sex,
        bodyweight: Double,
        age: Double?,
        classification: StrengthClassification
): StrengthStandardsFragment {
    val args = Bundle()
    args.putSerializable(ARG_UNIT_SYSTEM, unitSystem)
    args.putInt(ARG_ROUND_TO_POSITION, roundToPosition)
    args.putSerializable(ARG_SEX, sex)
    args.putSerializable(ARG_BODYWEIGHT, bodyweight)
    // Age is stored only when known, so a missing key means no age.
    age?.let { args.putSerializable(ARG_AGE, it) }
    args.putSerializable(ARG_CLASSIFICATION, classification)

    val fragment = StrengthStandardsFragment()

    fragment.arguments = args

    return fragment
}
