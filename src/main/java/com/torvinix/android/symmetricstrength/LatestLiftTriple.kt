/*
 * Function object that bundles a lift with its weight and reps, or returns null unless both are
 * given.
 */
package com.torvinix.android.symmetricstrength

object LatestLiftTriple : (Lift, Double?, Int?) -> Triple<Lift, Double, Int>? {

    override fun invoke(lift: Lift, weight: Double?, reps: Int?): Triple<Lift, Double, Int>? {
        return if (weight != null && reps != null) {
            Triple(lift, weight, reps)
        } else {
            null
        }
    }
}
