/*
 * Modes that set which sections, weights and fetches the analysis screens use.
 */
package com.torvinix.android.symmetricstrength

enum class StrengthAnalysisMode {
    User,

    Hypothetical,

    Friend,

    FriendWeightHidden,
}
