@file:JvmName("SignUpFragmentKt")

package com.torvinix.android.symmetricstrength

/**
 * onActivityResult matches only this code, so it must differ from any other request code this
 * fragment uses.
 */
const val REQUEST_CODE_SESSION_COOKIE = 0

val TAG = "SignUpFragment"
