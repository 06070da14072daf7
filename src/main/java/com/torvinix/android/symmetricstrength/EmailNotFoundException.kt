package com.torvinix.android.symmetricstrength

/**
 * To be thrown when an email address isn't found.
 */
class EmailNotFoundException(message: String) : Exception(message)
