/*
 * Bundles one person's lifting inputs into a single immutable value: the unit system, a rounding
 * step, sex, an optional age, bodyweight, and an optional weight and rep count for each of
 * fourteen lifts.
 */
package com.torvinix.android.symmetricstrength

/**
 * As a data class, it bases equality, hashing and copy() on every constructor property. Each
 * lift's weight and reps are separate nullable fields, so nothing stops one being set while the
 * other is null. Only age and the lift fields may be null.
 */
data class LiftAttrs(val unitSystem: UnitSystem,
                     val roundTo: Double, val sex: Sex, val age: Double?,
                     val bodyweight: Double,
                     val backSquatWeight: Double?, val backSquatReps: Int?,
                     val frontSquatWeight: Double?, val frontSquatReps: Int?,
                     val deadliftWeight: Double?, val deadliftReps: Int?,
                     val sumoDeadliftWeight: Double?, val sumoDeadliftReps: Int?,
                     val powerCleanWeight: Double?, val powerCleanReps: Int?,
                     val benchPressWeight: Double?, val benchPressReps: Int?,
                     val inclineBenchPressWeight: Double?, val inclineBenchPressReps: Int?,
                     val dipWeight: Double?, val dipReps: Int?,
                     val overheadPressWeight: Double?, val overheadPressReps: Int?,
                     val pushPressWeight: Double?, val pushPressReps: Int?,
                     val snatchPressWeight: Double?, val snatchPressReps: Int?,
                     val chinupWeight: Double?, val chinupReps: Int?,
                     val pullupWeight: Double?, val pullupReps: Int?,
                     val pendlayRowWeight: Double?, val pendlayRowReps: Int?)
