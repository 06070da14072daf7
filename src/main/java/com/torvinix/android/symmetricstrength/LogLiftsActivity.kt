package com.torvinix.android.symmetricstrength

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

/**
 * Private to this file, so it does not clash with other file-level TAG constants.
 */
private const val TAG = "LogLiftsActivity"

/**
 * Hosts an online LogLiftsFragment. Back steps back through the form before leaving, and the
 * screen slides down as it closes.
 */
class LogLiftsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, newLogLiftsFragmentInstance(false))
                    .commit()
        }
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(android.R.id.content) as LogLiftsFragment?
        if (fragment?.handleBackPressed() != true) {
            super.onBackPressed()
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.nothing, R.anim.slide_out_down)
    }
}
