package com.torvinix.android.symmetricstrength

/**
 * Log tag for errors from ForgotPasswordFragment's reset request.
 */
internal val FORGOT_PASSWORD_FRAGMENT_TAG = "ForgotPasswordFragment"
