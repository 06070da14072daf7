/*
 * Hosts SignInWebPageFragment for the SignInMethod carried in the launching intent and handles
 * legacy cookie syncing around it. The method travels as a serializable extra written by
 * newSignInWebPageActivityIntent. onCreate adds the fragment only when the container is empty, so
 * a recreated activity keeps its restored fragment. Below Lollipop, CookieSyncManager is created
 * in onCreate before the getInstance calls in onResume and onPause.
 */
package com.torvinix.android.symmetricstrength

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.webkit.CookieSyncManager

private var EXTRA_SIGN_IN_METHOD = "com.torvinix.android.symmetricstrength.sign_in_method"

fun newSignInWebPageActivityIntent(context: Context, signInMethod: SignInMethod): Intent {
	val i = Intent(context, SignInWebPageActivity::class.java)
	i.putExtra(EXTRA_SIGN_IN_METHOD, signInMethod)
	return i
}

class SignInWebPageActivity: AppCompatActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_sign_in_web_page)

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.createInstance(applicationContext)
		}

		val fragment: Fragment? = supportFragmentManager.findFragmentById(R.id.sign_in_web_page_fragment_container)

		if (fragment == null) {
			// The cast throws if the extra is absent, so the activity has to be launched with
			// newSignInWebPageActivityIntent.
			val signInMethod = intent.getSerializableExtra(EXTRA_SIGN_IN_METHOD) as SignInMethod
			val fragment = newSignInWebPageFragmentInstance(signInMethod)

			supportFragmentManager.beginTransaction()
				.add(R.id.sign_in_web_page_fragment_container, fragment)
				.commit()
		}
	}

	override fun onResume() {
		super.onResume()
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().startSync()
		}
	}

	override fun onPause() {
		super.onPause()
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().stopSync()
		}
	}
}
