/*
 * Placeholder shown when the user has no friends. Its button starts AddFriendActivity for a
 * result. When that result comes back as RESULT_OK, or at view creation when
 * HttpClient.friendsAreStale is true, the fragment replaces itself in R.id.fragment_container with
 * a new FriendListFragment.
 */
package com.torvinix.android.symmetricstrength

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

/**
 * Empty content fragment to show the user if they have no friends.
 */
class EmptyFriendListFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_friend_list_empty, container, false)
        v.findViewById<Button>(R.id.friend_list_empty_add_friend_button).setOnClickListener {
            val intent = Intent(context, AddFriendActivity::class.java)
            // Because this is started from the fragment, the result returns to this fragment's
            // onActivityResult, tagged with REQUEST_ADD_FRIEND.
            startActivityForResult(intent, REQUEST_ADD_FRIEND)
        }
        // With stale friend data the list fragment is swapped in straight away; the ?. chain skips
        // the transaction when no activity is attached.
        if (HttpClient.friendsAreStale) {
            val fragment = FriendListFragment()
            activity?.supportFragmentManager?.beginTransaction()
                ?.replace(R.id.fragment_container, fragment)
                ?.commit()
        }
        return v
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_ADD_FRIEND && resultCode == Activity.RESULT_OK) {
            // Show the friend list now
            val fragment = FriendListFragment()
            activity?.supportFragmentManager?.beginTransaction()
                ?.replace(R.id.fragment_container, fragment)
                ?.commit()
            // Returning here keeps the handled result away from the superclass; other request
            // codes and cancelled results fall through to it.
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}

/**
 * Request code 1 marks the add-friend launch so that onActivityResult can pick out its result.
 */
private val REQUEST_ADD_FRIEND = 1
