/*
 * Holds one friend's last logged lifts, last seen lifts, username and bodyweight-hiding flag.
 */
package com.torvinix.android.symmetricstrength

data class FriendData(val lastLoggedLifts: LiftData?,
                      val lastSeenLifts: LiftData?,
                      val username: String?,
                      val hideBodyweight: Boolean)
