package com.torvinix.android.symmetricstrength

/**
 * Internal, not private, so NewUserWizardFragment.kt can use it. The same-named TAGs in other
 * files are file-private and do not clash.
 */
internal val TAG = "NewUserWizardFragment"
