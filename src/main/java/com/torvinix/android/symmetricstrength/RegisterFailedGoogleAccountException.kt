/*
 * Exception that carries only the message its caller passes in.
 */
package com.torvinix.android.symmetricstrength

class RegisterFailedGoogleAccountException(message: String) : Exception(message) {
}
