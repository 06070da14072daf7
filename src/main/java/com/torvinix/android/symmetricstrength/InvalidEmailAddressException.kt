/*
 * Exception type carrying a message about a rejected email address.
 */
package com.torvinix.android.symmetricstrength

class InvalidEmailAddressException(message: String) : Exception(message)
