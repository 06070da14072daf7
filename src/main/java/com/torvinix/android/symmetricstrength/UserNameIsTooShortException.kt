/*
 * Exception subclass that only passes its message to the base Exception.
 */
package com.torvinix.android.symmetricstrength

class UserNameIsTooShortException(
        message: String
) : Exception(message)
