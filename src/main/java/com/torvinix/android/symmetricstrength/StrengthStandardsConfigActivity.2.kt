package com.torvinix.android.symmetricstrength

import android.content.Context
import android.content.Intent

private const val STRENGTH_STANDARDS_CONFIG_EXTRA_UNIT_SYSTEM = "com.torvinix.android.symmetricstrength.strength_standards_config_unit_system"
private const val STRENGTH_STANDARDS_CONFIG_EXTRA_ROUND_TO_POSITION = "com.torvinix.android.symmetricstrength.strength_standards_config_round_to_position"
private const val STRENGTH_STANDARDS_CONFIG_EXTRA_SEX = "com.torvinix.android.symmetricstrength.strength_standards_config_sex"
private const val STRENGTH_STANDARDS_CONFIG_EXTRA_BODYWEIGHT = "com.torvinix.android.symmetricstrength.strength_standards_config_bodyweight"
private const val STRENGTH_STANDARDS_CONFIG_EXTRA_AGE = "com.torvinix.android.symmetricstrength.strength_standards_config_age"
private const val STRENGTH_STANDARDS_CONFIG_EXTRA_REP_MAX_POSITION = "com.torvinix.android.symmetricstrength.strength_standards_config_rep_max_position"

/**
 * Null when the extra is absent, since the cast is to a nullable type.
 */
fun strengthStandardsConfigActivityUnitSystem(result: Intent) = result.getSerializableExtra(
    STRENGTH_STANDARDS_CONFIG_EXTRA_UNIT_SYSTEM
) as UnitSystem?
// -1 marks a missing extra
fun strengthStandardsConfigActivityRoundToPosition(result: Intent):Int? {
    val position = result.getIntExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_ROUND_TO_POSITION, -1)
    return if (position == -1) null else position
}
fun strengthStandardsConfigActivitySex(result: Intent) = result.getSerializableExtra(
    STRENGTH_STANDARDS_CONFIG_EXTRA_SEX
) as Sex?
fun strengthStandardsConfigActivityBodyweight(result: Intent):Double? {
    // A missing bodyweight reads as -1.0 and becomes null; a stored -1.0 would read the same way.
    val bodyweight = result.getDoubleExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_BODYWEIGHT, -1.0)
    return if (bodyweight == -1.0) null else bodyweight
}
fun strengthStandardsConfigActivityAge(result: Intent):Double? {
    // Age is only written when known, so its absence yields null here.
    val age = result.getDoubleExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_AGE, -1.0)
    return if (age == -1.0) null else age
}
fun strengthStandardsConfigActivityRepMaxPosition(result: Intent):Int? {
    val position = result.getIntExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_REP_MAX_POSITION, -1)
    return if (position == -1) null else position
}

/**
 * Builds the explicit intent for the config screen; the readers above use these same keys.
 */
fun newStrengthStandardsConfigActivityIntent(
    packageContext: Context,
    unitSystem: UnitSystem,
    roundToPosition: Int,
    sex: Sex,
    bodyweight: Double,
    age: Double?,
    repMaxPosition: Int
): Intent {
    val intent = Intent(packageContext, StrengthStandardsConfigActivity::class.java)
    intent.putExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_UNIT_SYSTEM, unitSystem)
    intent.putExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_ROUND_TO_POSITION, roundToPosition)
    intent.putExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_SEX, sex)
    intent.putExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_BODYWEIGHT, bodyweight)
    // A null age leaves the extra out entirely, which the age reader turns back into null.
    if (age != null)
        intent.putExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_AGE, age)
    intent.putExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_REP_MAX_POSITION, repMaxPosition)
    return intent
}
