/*
 * Hosts the new-user wizard by setting its layout and placing a NewUserWizardFragment in the
 * container.
 */
package com.torvinix.android.symmetricstrength

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class NewUserWizardActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_user_wizard)

        val fragment = supportFragmentManager.findFragmentById(R.id.new_user_wizard_fragment_container)
        // After recreation the fragment manager restores the earlier fragment, so adding only when
        // none is found avoids a second copy.
        if (fragment == null) {
            val newUserWizardFragment = NewUserWizardFragment()
            supportFragmentManager.beginTransaction()
                    .add(R.id.new_user_wizard_fragment_container, newUserWizardFragment)
                    .commit()
        }
    }
}
