/*
 * Exception subclass that just forwards its message string to Exception.
 */
package com.torvinix.android.symmetricstrength

class UserNameIsTakenException(
        message: String
) : Exception(message)
