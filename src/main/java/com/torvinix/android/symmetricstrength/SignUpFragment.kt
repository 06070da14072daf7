/*
 * Shows a sign-up screen that offers email registration or Google and Facebook web sign-in. The
 * email button sends the address through HttpClient.signUp on a new thread. The Boolean result and
 * any error are handled on the main thread, tied to the fragment's lifecycle. The Google and
 * Facebook buttons launch a web sign-in activity for a result under REQUEST_CODE_SESSION_COOKIE.
 * onActivityResult adds the returned cookie to HttpClient, then opens the main activity and
 * finishes the current one. The inflated view v is shared by the click handlers and the error
 * snackbar, so it must be assigned in onCreateView before any of them run.
 */
package com.torvinix.android.symmetricstrength

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.trello.rxlifecycle.components.support.RxFragment
import com.trello.rxlifecycle.kotlin.bindToLifecycle
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SignUpFragment : RxFragment() {

    /**
     * Assigned in onCreateView; because it is lateinit, reading it earlier throws.
     */
    lateinit var v : View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        v = inflater.inflate(R.layout.fragment_sign_up, container, false)

        (v.findViewById(R.id.sign_up_button) as Button).setOnClickListener {

            hideKeyboard(activity)

            val emailAddress: String = (v.findViewById(R.id.sign_up_email) as EditText).text.toString()

            HttpClient.signUp(emailAddress)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindToLifecycle(this)
                    .subscribe(object : Subscriber<Boolean>() {

                        override fun onNext(emailSent: Boolean) {
                            // A false result shows and logs nothing; only true opens the
                            // check-email dialog, with the entered address substituted into the
                            // format string.
                            if (emailSent) {
                                val builder = AlertDialog.Builder(activity)
                                        .setTitle(getString(R.string.check_email_title))
                                builder.setMessage(String.format(getString(R.string.check_email_body), emailAddress))
                                        .create()
                                        .show()
                                Log.d(TAG, "Successfully registered with an email address.")
                            }
                        }

                        override fun onCompleted() {
                        }

                        override fun onError(e: Throwable) {
                            // Maps the two known exception types to specific messages, and any
                            // other Throwable falls back to error_unknown.
                            val messageId: Int = when (e) {
                                is InvalidEmailAddressException -> R.string.error_invalid_email
                                is RegisterFailedGoogleAccountException -> R.string.error_register_google
                                else -> R.string.error_unknown
                            }
                            Snackbar.make(v, getString(messageId), Snackbar.LENGTH_LONG)
                                    .show()
                            Log.e(TAG, e.toString())
                        }
                    })
        }

        (v.findViewById(R.id.sign_up_google_button) as FloatingActionButton).setOnClickListener {

            val intent = newSignInWebPageActivityIntent(activity, SignInMethod.Google)
            startActivityForResult(intent, REQUEST_CODE_SESSION_COOKIE)
        }

        (v.findViewById(R.id.sign_up_facebook_button) as FloatingActionButton).setOnClickListener {

            val intent = newSignInWebPageActivityIntent(activity, SignInMethod.Facebook)
            startActivityForResult(intent, REQUEST_CODE_SESSION_COOKIE)
        }

        return v
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == REQUEST_CODE_SESSION_COOKIE) {
            // Both branches require non-null data; a null intent, or any other result code, is
            // ignored without feedback.
            if (resultCode == Activity.RESULT_OK && data != null) {

                val cookie: String = getSignInWebFragmentCookie(data)
                Log.d(TAG, "Adding cookie")
                HttpClient.addCookie(cookie)

                // Runs only after addCookie, so the main activity starts with the session cookie
                // already registered.
                startMainActivity()
            } else if (resultCode == Activity.RESULT_CANCELED && data != null) {

                val errorMessage: String = getSignInWebFragmentCookieErrorMessage(data)
                Log.e(TAG, errorMessage)

                // Not cancelable, so the user must press OK, whose listener does nothing beyond
                // letting the dialog close.
                val builder = AlertDialog.Builder(context)
                                .setTitle(R.string.error_connection)
                                .setMessage(R.string.error_connection_message)
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.ok
                                ) { _, _ -> }

                builder.show()
            }
        }
    }

    private fun startMainActivity() {

        // False here because this path is reached only after a session cookie has been added.
        val needsSignIn = false
        val intent: Intent = newMainActivityIntent(activity, needsSignIn, false)
        activity.startActivity(intent)
        // Finishing removes the sign-up screen's activity from the back stack, so Back does not
        // return to it.
        activity.finish()
    }
}



/**
 * The Google and Facebook launches and onActivityResult all use this code, so the values only need
 * to match one another.
 */
private const val REQUEST_CODE_SESSION_COOKIE = 0

private val TAG = "SignUpFragment"
