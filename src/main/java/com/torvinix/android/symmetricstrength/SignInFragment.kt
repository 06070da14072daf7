/*
 * Shows the sign-in screen and leads the user to the main activity by one of four paths: an email
 * and password login through HttpClient, a Google web login, a Facebook web login, or offline
 * mode. A separate button opens the forgot-password screen. The password login runs off the main
 * thread, reports back on it, and is bound to the fragment lifecycle. Web logins return through
 * onActivityResult under REQUEST_CODE_SESSION_COOKIE, where a returned cookie goes to HttpClient.
 * Each successful path ends in startMainActivity, which finishes the hosting activity.
 */
package com.torvinix.android.symmetricstrength

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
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

/**
 * Both the Google and Facebook buttons use this one request code, so onActivityResult treats their
 * results the same way.
 */
private const val REQUEST_CODE_SESSION_COOKIE = 0

private var TAG = "SignInFragment"

class SignInFragment : RxFragment() {

	/**
	 * The root view is assigned in onCreateView before any listener can fire, and the listeners
	 * use it to find fields and anchor snackbars.
	 */
	private lateinit var v: View


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
	}


	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		v = inflater.inflate(R.layout.fragment_sign_in, container, false)

		(v.findViewById(R.id.log_in_button) as Button).setOnClickListener {
			hideKeyboard(activity)
			// Field text is read at click time. The request runs on a new thread and results
			// arrive on the main thread, and bindToLifecycle stops delivery once the fragment goes
			// away.
			HttpClient.logIn(
				(v.findViewById(R.id.sign_in_email) as EditText).text.toString(),
				(v.findViewById(R.id.sign_in_password) as EditText).text.toString())
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.bindToLifecycle(this)
				.subscribe(object : Subscriber<Boolean>() {
					override fun onError(e: Throwable) {
						// Google-account failures get their own message; other errors the generic one.
						if (e is LoginFailedGoogleAccountException) {
							Snackbar.make(v, getString(R.string.error_incorrect_login_google), Snackbar.LENGTH_LONG).show()
						} else {
							Snackbar.make(v, getString(R.string.error_unknown), Snackbar.LENGTH_LONG).show()
							// Only the generic branch logs the throwable.
							Log.e(TAG, "Error: ${e}")
						}
					}

					override fun onCompleted() {}

					// False is an ordinary rejection of the credentials, kept apart from onError,
					// which handles thrown failures.
					override fun onNext(isLoggedIn: Boolean) {
						if (isLoggedIn) {
							startMainActivity(false)
						} else {
							Snackbar.make(v, getString(R.string.error_incorrect_login), Snackbar.LENGTH_LONG).show()
							Log.i(TAG, "Log in failed, incorrect email/password.")
						}
					}
				})
		}

		(v.findViewById(R.id.sign_in_google_button) as FloatingActionButton).setOnClickListener {
			val i = newSignInWebPageActivityIntent(activity, SignInMethod.Google)
			startActivityForResult(i, REQUEST_CODE_SESSION_COOKIE)
		}

		(v.findViewById(R.id.sign_in_facebook_button) as FloatingActionButton).setOnClickListener {
			val i = newSignInWebPageActivityIntent(activity, SignInMethod.Facebook)
			startActivityForResult(i, REQUEST_CODE_SESSION_COOKIE)
		}

		(v.findViewById(R.id.forgot_password_button) as Button).setOnClickListener {
			// This screen starts without finishing the current activity, so back returns to
			// sign-in.
			val intent = Intent(activity, ForgotPasswordActivity::class.java)
			activity.startActivity(intent)
		}

		(v.findViewById(R.id.continue_offline_button) as Button).setOnClickListener{
			// Offline mode starts the main activity with no request to HttpClient at all.
			startMainActivity(true)
		}

		return v
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// A result with a null Intent, or with a code other than OK or CANCELED, falls through
		// with no message shown.
		if (requestCode == REQUEST_CODE_SESSION_COOKIE) {
			if (resultCode == Activity.RESULT_OK &&
				  data != null) {
				// Log in successful
				val cookie = getSignInWebFragmentCookie(data)
				// The web page's session cookie is handed to HttpClient before this activity is
				// finished.
				HttpClient.addCookie(cookie)
				startMainActivity(false)
			} else if (resultCode == Activity.RESULT_CANCELED &&
									 data != null) {
				// Log in failed
				val errorMessage = getSignInWebFragmentCookieErrorMessage(data)
				// The detailed message is only logged, and the user sees a generic connection
				// dialog.
				Log.e(TAG, errorMessage)

				// It is not cancelable, so it closes only through OK, whose listener does nothing
				// more.
				AlertDialog.Builder(context)
					.setTitle(R.string.error_connection)
					.setMessage(R.string.error_connection_message)
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
						override fun onClick(di: DialogInterface, which: Int) {}
					})
					.show()
			}
		}
	}

	/**
	 * needsSignIn is false for both online and offline entry, and finishing the host activity
	 * removes sign-in from the back stack.
	 */
	fun startMainActivity(offlineMode: Boolean) {
		val i = newMainActivityIntent(activity, needsSignIn = false, offlineMode = offlineMode)
		activity.startActivity(i)
		activity.finish()
	}
}
