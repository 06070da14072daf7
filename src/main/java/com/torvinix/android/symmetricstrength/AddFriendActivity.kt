/*
 * Puts the add-friend form into the content area and supplies the menu whose add action that form
 * handles.
 */
package com.torvinix.android.symmetricstrength

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Menu

/**
 * Hosts AddFriendFragment, which handles the add action this activity puts in its menu.
 */
class AddFriendActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored activity already has its fragment back, so adding another would stack a
        // second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, AddFriendFragment())
                    .commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.add_friend, menu)
        return true
    }
}
