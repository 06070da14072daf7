/*
 * Exception subclass carrying a message and no other fields.
 */
package com.torvinix.android.symmetricstrength

class UserNameIsTooLongException(
        message: String
) : Exception(message)
