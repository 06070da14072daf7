/*
 * Asks for an email address and, when the reset button is pressed, hides the keyboard and sends
 * the address through HttpClient.forgotPassword. The request runs on a new thread, is observed on
 * the main thread and is bound to the fragment's lifecycle. A true result swaps the form for the
 * success text. Errors show a snackbar, with a specific message for EmailNotFoundException, and
 * are logged under FORGOT_PASSWORD_FRAGMENT_TAG.
 */
package com.torvinix.android.symmetricstrength

import android.app.Activity
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.design.widget.TextInputLayout
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.trello.rxlifecycle.components.support.RxFragment
import com.trello.rxlifecycle.kotlin.bindToLifecycle
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Fragment that lets the user reset their password.
 */
class ForgotPasswordFragment : RxFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_forgot_password, container, false)
        v.findViewById<Button>(R.id.forgot_password_reset_button).setOnClickListener {
            // Hide keyboard
            val activity = activity
            val imm: InputMethodManager =
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            // When nothing has focus, currentFocus is null and a new View takes its place, so the
            // call below still has a view to take a window token from.
            val view: View = activity.currentFocus ?: View(activity)
            imm.hideSoftInputFromWindow(view.windowToken, 0)

            // The address is sent exactly as typed, so an empty field is sent too.
            val emailAddress = v.findViewById<EditText>(R.id.forgot_password_email).text.toString()
            HttpClient.forgotPassword(emailAddress)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe(object : Subscriber<Boolean>() {
                    override fun onError(e: Throwable) {
                        // Only EmailNotFoundException gets its own message; network failures and
                        // every other error share the generic unknown-error text.
                        val messageId = if (e is EmailNotFoundException) R.string.error_email_not_found else R.string.error_unknown
                        // Anchored on the fragment's own view, which is attached even when the
                        // focus view above is a new, detached View. The duration is 5000 ms.
                        Snackbar.make(v, getString(messageId), 5000).show()
                        Log.e(FORGOT_PASSWORD_FRAGMENT_TAG, e.toString())
                    }

                    override fun onNext(success: Boolean) {
                        if (success) {
                            // Hiding the instruction text, the email field and the button means
                            // the form cannot be sent again from this view; a false result leaves
                            // everything unchanged and shows no message.
                            v.findViewById<TextView>(R.id.forgot_password_instruction_text).visibility = View.GONE
                            v.findViewById<TextInputLayout>(R.id.forgot_password_email_layout).visibility = View.GONE
                            v.findViewById<Button>(R.id.forgot_password_reset_button).visibility = View.GONE
                            v.findViewById<TextView>(R.id.forgot_password_success_text).visibility = View.VISIBLE
                        }
                    }

                    override fun onCompleted() {}

                })
        }
        return v
    }
}

/**
 * Tag for the error log in onError.
 */
internal val FORGOT_PASSWORD_FRAGMENT_TAG = "ForgotPasswordFragment"
