/*
 * Mutable, Serializable form state for logging lifts: profile settings, the analyze-only flag and
 * a list of lift entries.
 */
package com.torvinix.android.symmetricstrength

import java.io.Serializable
import java.util.ArrayList

data class LogLiftsData(
        var unitSystem: UnitSystem,
        var roundToPosition: Int,
        var sex: Sex,
        var bodyweight: Double?,
        var age: Double?,
        var analyzeOnly: Boolean,
        val liftEntries : ArrayList<LiftEntry>) : Serializable
