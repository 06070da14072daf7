/*
 * Immutable holder for two boolean settings, with data class equality.
 */
package com.torvinix.android.symmetricstrength

data class SettingsData(val makePublic: Boolean,
                        val hideWeight: Boolean) {
}
