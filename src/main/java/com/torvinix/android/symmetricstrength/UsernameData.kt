/*
 * Data class wrapping one nullable username, with generated equals and copy.
 */
package com.torvinix.android.symmetricstrength

data class UsernameData(
    val username: String?
)
