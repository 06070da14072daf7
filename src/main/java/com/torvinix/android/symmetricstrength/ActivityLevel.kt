package com.torvinix.android.symmetricstrength

/**
 * The six activity levels a user can choose from.
 */
enum class ActivityLevel {
    /**
     * Declaration order runs from least to most active, so ordinal and compareTo follow it.
     */
    ExtremelyInactive,
    Sedentary,
    Average,
    ModeratelyActive,
    VigorouslyActive,
    ExtremelyActive,
}
