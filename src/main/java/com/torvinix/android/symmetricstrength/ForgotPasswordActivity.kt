/*
 * Shows the forgot-password form as the whole screen; the fragment is added only on first
 * creation, because a restored activity gets it back itself.
 */
package com.torvinix.android.symmetricstrength

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class ForgotPasswordActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, ForgotPasswordFragment())
                    .commit()
        }
    }
}
