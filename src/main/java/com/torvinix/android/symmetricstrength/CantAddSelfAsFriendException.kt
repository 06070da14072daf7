package com.torvinix.android.symmetricstrength

/**
 * To be thrown when a user attempts to add themself as a friend.
 */
class CantAddSelfAsFriendException(message: String) : Exception(message)
