/*
 * Selects which web sign-in page SignInWebPageFragment loads.
 */
package com.torvinix.android.symmetricstrength

enum class SignInMethod {
	Facebook,
	Google
}
