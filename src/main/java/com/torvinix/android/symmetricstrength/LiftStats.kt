/*
 * Bundles one-rep maxes, a score and expected maxes; the special values may be null.
 */
package com.torvinix.android.symmetricstrength

import java.io.Serializable

data class LiftStats(val oneRM: Double, val specialOneRM: Double?, val score: Double, val expectedOneRM: Double, val specialExpectedOneRM: Double?) : Serializable
