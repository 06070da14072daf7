/*
 * Collects a user name and two checkbox choices, submits them through
 * HttpClient.submitNewUserWizard and reacts to the result. The request runs on a new thread,
 * results arrive on the main thread, and bindToLifecycle ends the subscription at the lifecycle
 * event RxLifecycle pairs with the current one. A true result opens the main activity and closes
 * this one; a false result changes nothing on screen. Known user-name errors show on the name
 * field, and any other error shows a snackbar. An options menu offers logging out, which goes to
 * SignInActivity.
 */
package com.torvinix.android.symmetricstrength

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.design.widget.TextInputEditText
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import com.trello.rxlifecycle.components.support.RxFragment
import com.trello.rxlifecycle.kotlin.bindToLifecycle
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class NewUserWizardFragment : RxFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
            = inflater.inflate(R.layout.fragment_new_user_wizard, container, false).apply {

        // Initialize click handlers

        val continueButton = findViewById<Button>(R.id.new_user_wizard_continue_button)
        continueButton.setOnClickListener{
            // Values are read when the button is tapped, not when the view is built.
            val userName = findViewById<TextInputEditText>(R.id.new_user_wizard_user_name).text.toString()
            val isProfilePublic = findViewById<CheckBox>(R.id.new_user_wizard_public_checkbox).isChecked
            val shareHighScores = findViewById<CheckBox>(R.id.new_user_wizard_privacy_checkbox).isChecked

            HttpClient.submitNewUserWizard(userName, isProfilePublic, shareHighScores)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindToLifecycle(this@NewUserWizardFragment)
                    .subscribe(object : Subscriber<Boolean>() {
                        // Only a true result navigates; false leaves the wizard as it is with no
                        // message.
                        override fun onNext(success: Boolean) {

                            if (success) {
                                val needsSignIn = false
                                // Passes false for both needsSignIn and offline mode.
                                val intent = newMainActivityIntent(activity!!, needsSignIn, false /* not offlineMode */)
                                activity!!.startActivity(intent)
                                activity!!.finish()
                            }
                        }

                        override fun onError(e: Throwable) {
                            // The four user-name exceptions set an error on the name field; any
                            // other throwable shows a snackbar anchored on this fragment's root
                            // view.
                            when(e) {
                                is UserNameIsTooShortException ->
                                    findViewById<TextInputEditText>(R.id.new_user_wizard_user_name).apply {
                                        this.error = getString(R.string.error_user_name_too_short)
                                    }
                                is UserNameIsTooLongException ->
                                    findViewById<TextInputEditText>(R.id.new_user_wizard_user_name).apply {
                                        this.error = getString(R.string.error_user_name_too_long)
                                    }
                                is UserNameIsMalformedException ->
                                        findViewById<TextInputEditText>(R.id.new_user_wizard_user_name).apply {
                                            this.error = getString(R.string.error_user_name_malformed)
                                        }
                                is UserNameIsTakenException ->
                                    findViewById<TextInputEditText>(R.id.new_user_wizard_user_name).apply {
                                        this.error = getString(R.string.error_user_name_taken)
                                    }
                                else -> {
                                    Snackbar.make(this@apply, getString(R.string.error_unknown), Snackbar.LENGTH_LONG).show()
                                }
                            }
                            // Every error is logged, whether or not it was mapped to a field. TAG
                            // here resolves to this file's NewUserWizardFragment tag.
                            Log.e(TAG, e.toString())
                        }

                        // Empty because navigation already happens in onNext.
                        override fun onCompleted() {}
                    })
        }

    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.new_user_wizard_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Finishing after starting SignInActivity keeps the wizard out of the back stack once
        // logged out.
        if(item?.itemId == R.id.new_user_wizard_menu_log_out) {
            // Log out
            HttpClient.logOut()
            // Start sign-in activity
            val i = Intent(activity, SignInActivity::class.java)
            startActivity(i)
            activity!!.finish()

            return true
        }
        // Any other item is left to the default handling.
        return super.onOptionsItemSelected(item)
    }

}

/**
 * File-private, like the same-named TAGs in other files, so they do not clash.
 */
private val TAG = "NewUserWizardFragment"
