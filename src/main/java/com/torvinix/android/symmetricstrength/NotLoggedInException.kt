/*
 * Plain Exception subclass that carries only a message, with no extra fields or behavior.
 */
package com.torvinix.android.symmetricstrength

class NotLoggedInException(message: String) : Exception(message)
