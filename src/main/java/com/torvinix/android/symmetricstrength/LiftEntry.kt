/*
 * One lift's form row: its checked flag and optional weight, reps and type.
 */
package com.torvinix.android.symmetricstrength

import java.io.Serializable

data class LiftEntry(val lift: Lift, var checked: Boolean, var weight: Double? = null, var reps: Int? = null, var liftType: SpecialLiftType? = null) : Serializable
