/*
 * Loads the Google or Facebook sign-in page in a WebView and turns the outcome into an activity
 * result for SignInFragment. The method comes from the fragment arguments and picks the start URL
 * under BASE_URL. When the page navigates back to exactly BASE_URL, the cookie stored for it is
 * returned as RESULT_OK. If there is no such cookie, an error message is returned as
 * RESULT_CANCELED instead. Load and SSL errors also finish with RESULT_CANCELED and a message. The
 * two getter functions read the same extra keys that the WebViewClient writes.
 */
package com.torvinix.android.symmetricstrength

import android.app.Activity
import android.content.Intent
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import java.net.URL

private var TAG = "SignInWebPageFragment"

/**
 * The argument key is read back in onCreateView, and the two EXTRA keys label the result Intent.
 */
private var ARG_SIGN_IN_METHOD = "sign_in_web_page_method"
private var EXTRA_COOKIE_ERROR_MESSAGE = "com.torvinix.android.symmetricstrength.cookie_error_message"
private var EXTRA_COOKIE = "com.torvinix.android.symmetricstrength.cookie"

fun newSignInWebPageFragmentInstance(signInMethod: SignInMethod): SignInWebPageFragment {
	val args = Bundle()
	args.putSerializable(ARG_SIGN_IN_METHOD, signInMethod)
	val fragment = SignInWebPageFragment()
	fragment.arguments = args
	return fragment
}

fun getSignInWebFragmentCookieErrorMessage(result: Intent): String {
	return result.getStringExtra(EXTRA_COOKIE_ERROR_MESSAGE)
}

fun getSignInWebFragmentCookie(result: Intent): String {
	return result.getStringExtra(EXTRA_COOKIE)
}

class SignInWebPageFragment : Fragment() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		val v = inflater.inflate(R.layout.fragment_sign_in_web_page, container, false)

		// Any value other than Google, including a missing key, leads to the Facebook login URL.
		val signInMethod = arguments.getSerializable(ARG_SIGN_IN_METHOD)

		val url: URL =
			if (signInMethod == SignInMethod.Google)
				URL(BASE_URL + "auth/page/googleemail2/forward")
			else
				URL(BASE_URL + "auth/page/fb/login")

		(v.findViewById(R.id.fragment_sign_in_web_page_progress_bar) as ProgressBar).max = 100

		val cookieManager = CookieManager.getInstance()

		// From Lollipop on, third-party cookies are allowed per WebView, while older versions only
		// have the global accept flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.setAcceptThirdPartyCookies(v.findViewById(R.id.fragment_sign_in_web_page_web_view) as WebView, true)
		} else {
			cookieManager.setAcceptCookie(true)
		}

		(v.findViewById(R.id.fragment_sign_in_web_page_web_view) as WebView).webChromeClient = object: WebChromeClient() {
			override fun onProgressChanged(webView: WebView, newProgress: Int) {
				// At 100 the bar is hidden. Any lower value shows it again, so it reappears on
				// each new navigation.
				if (newProgress == 100) {
					(v.findViewById(R.id.fragment_sign_in_web_page_progress_bar) as ProgressBar).visibility = View.GONE
				} else {
					(v.findViewById(R.id.fragment_sign_in_web_page_progress_bar) as ProgressBar).visibility = View.VISIBLE
					(v.findViewById(R.id.fragment_sign_in_web_page_progress_bar) as ProgressBar).progress = newProgress
				}
			}

			// The ?. calls skip the subtitle when the fragment is detached or the activity has no
			// action bar.
			override fun onReceivedTitle(webView: WebView, title: String) {
				(activity as AppCompatActivity?)?.supportActionBar?.setSubtitle(title)
			}
		}

		(v.findViewById(R.id.fragment_sign_in_web_page_web_view) as WebView).settings.javaScriptEnabled = true

		// Google sign-in is loaded with a desktop browser user agent
		if (signInMethod == SignInMethod.Google) {
			(v.findViewById(R.id.fragment_sign_in_web_page_web_view) as WebView).settings.userAgentString = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36"
		}

		(v.findViewById(R.id.fragment_sign_in_web_page_web_view) as WebView).webViewClient = object: WebViewClient() {
			override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
				// The fragment is cut off first, so for example BASE_URL + "#done" still matches
				// BASE_URL below.
				val hashTagIndex = url.indexOf("#")
				val refinedUrl = if (hashTagIndex == -1) url else url.substring(0, hashTagIndex)
				Log.d(TAG, "Should override URL Loading: ${url}")
				// Only an exact match ends sign-in, so other paths or a query string let the
				// WebView keep navigating.
				if (refinedUrl == BASE_URL) {
					val cookie = CookieManager.getInstance().getCookie(BASE_URL)
					if (cookie == null) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							// Stored cookies are cleared from Lollipop on before the failure is
							// reported, and the null argument means no completion callback.
							CookieManager.getInstance().removeAllCookies(null)
						}
						val data = Intent()
						val msg = getString(R.string.error_no_cookie)
						data.putExtra(EXTRA_COOKIE_ERROR_MESSAGE, msg)
						activity.setResult(Activity.RESULT_CANCELED, data)
					} else {
						val data = Intent()
						data.putExtra(EXTRA_COOKIE, cookie)
						activity.setResult(Activity.RESULT_OK, data)
					}
					activity.finish()
				}
				// Returning false lets the WebView load every URL itself, including BASE_URL while
				// the activity finishes.
				return false
			}

			override fun onPageFinished(view: WebView, url: String) {
				super.onPageFinished(view, url)
				Log.d(TAG, "Page finished: ${url}")
				// Make sure the cookies are stored to disk
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					CookieSyncManager.getInstance().sync()
				} else {
					CookieManager.getInstance().flush()
				}
			}

			// Any error reported here ends sign-in, with the WebView's description appended to the
			// network error text.
			override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
				val data = Intent()
				val networkErrorString = getString(R.string.error_network)
				data.putExtra(EXTRA_COOKIE_ERROR_MESSAGE, "${networkErrorString}: ${description}")
				activity.setResult(Activity.RESULT_CANCELED, data)
				activity.finish()
			}

			// SSL errors end sign-in the same way, with the error's toString appended to the
			// message.
			override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
				val data = Intent()
				val sslErrorString = getString(R.string.error_ssl)
				data.putExtra(EXTRA_COOKIE_ERROR_MESSAGE, "${sslErrorString}: ${error.toString()}")
				activity.setResult(Activity.RESULT_CANCELED, data)
				activity.finish()
			}
		}

		(v.findViewById(R.id.fragment_sign_in_web_page_web_view) as WebView).loadUrl(url.toString())

		return v
	}
}
