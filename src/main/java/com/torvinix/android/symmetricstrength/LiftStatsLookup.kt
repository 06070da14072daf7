/*
 * Pairs a lift with its stats from liftData, or returns null when none are stored.
 */
package com.torvinix.android.symmetricstrength

class LiftStatsLookup(private val liftData: LiftData) : (Lift) -> Pair<Lift, LiftStats>? {

    override fun invoke(lift: Lift): Pair<Lift, LiftStats>? {
        return liftData.liftStats[lift]?.let { lift to it }
    }
}
