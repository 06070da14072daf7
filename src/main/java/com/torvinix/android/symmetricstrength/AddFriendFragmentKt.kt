package com.torvinix.android.symmetricstrength

/**
 * Log tag for errors from AddFriendFragment's add-friend request.
 */
internal val ADD_FRIEND_FRAGMENT_TAG = "AddFriendFragment"
