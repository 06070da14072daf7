/*
 * Holds shared top-level values: rounding increments and the muscle group count.
 */
package com.torvinix.android.symmetricstrength

private const val TAG = "Types"

val roundToChoices = listOf(1.0, 2.5, 5.0, 10.0)

/**
 * Counts the entries of the MuscleGroup enum.
 */
val numberOfMuscleGroups = MuscleGroup.values().size
