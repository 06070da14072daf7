/*
 * Enum that defines two measurement systems: Metric and Imperial.
 */
package com.torvinix.android.symmetricstrength

enum class UnitSystem {
    Metric, Imperial
}
