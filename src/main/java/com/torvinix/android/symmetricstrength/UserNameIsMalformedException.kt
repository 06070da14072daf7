/*
 * Exception subclass whose only data is the message it is given.
 */
package com.torvinix.android.symmetricstrength

class UserNameIsMalformedException(
        message: String
) : Exception(message)
