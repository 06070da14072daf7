package com.torvinix.android.symmetricstrength

/**
 * Possible sex values.
 */
enum class Sex {
    /**
     * Declaration order fixes the ordinals: Male is 0, Female is 1.
     */
    Male,
    Female
}
