package com.torvinix.android.symmetricstrength

/**
 * Request code that onActivityResult matches when AddFriendActivity returns.
 */
internal val REQUEST_ADD_FRIEND = 1
