package com.torvinix.android.symmetricstrength

import android.content.Context
import android.content.Intent

const val REQUEST_CODE_LOG_LIFTS = 0
/**
 * Extra keys carry the package name as a prefix to avoid clashing with other extras.
 */
const val MAIN_ACTIVITY_NEEDS_SIGN_IN = "com.torvinix.android.symmetricstrength.needs_sign_in"
const val MAIN_ACTIVITY_OFFLINE_MODE = "com.torvinix.android.symmetricstrength.offline_mode"

/**
 * Both extras are always written, so the receiver finds them even when false.
 */
fun newMainActivityIntent(packageContext: Context, needsSignIn: Boolean, offlineMode: Boolean): Intent {
    val intent = Intent(packageContext, MainActivity::class.java)
    intent.putExtra(MAIN_ACTIVITY_NEEDS_SIGN_IN, needsSignIn)
    intent.putExtra(MAIN_ACTIVITY_OFFLINE_MODE, offlineMode)
    return intent
}

private val TAG = "MainActivity"

/**
 * Renaming any of these values makes data stored under the old key unreachable.
 */
const val KEY_STANDARDS_UNIT_SYSTEM = "standards_unit_system"
const val KEY_STANDARDS_ROUND_TO_POSITION = "standards_round_to_position"
const val KEY_STANDARDS_SEX = "standards_sex"
const val KEY_STANDARDS_BODYWEIGHT = "standards_bodyweight"
const val KEY_STANDARDS_AGE = "standards_age"
const val KEY_STANDARDS_CLASSIFICATION = "standards_classification"
