/*
 * Shows the help page at BASE_URL plus "android-help" in a WebView, with a progress bar that
 * follows the load. Cookies are turned off before loading: third-party cookies for this WebView
 * from Lollipop on, and all cookies through the shared CookieManager on older releases. JavaScript
 * is enabled before loadUrl so the page's scripts run.
 */
package com.torvinix.android.symmetricstrength

import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar

import java.net.URL

class HelpFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_help, container, false)
        val cookieManager = CookieManager.getInstance()
        // setAcceptThirdPartyCookies exists only from API 21, so older devices fall back to the
        // process-wide setAcceptCookie switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(v.findViewById<WebView>(R.id.fragment_help_web_view), false)
        } else {
            cookieManager.setAcceptCookie(false)
        }
        val helpUrl = URL(BASE_URL + "android-help")
        // Matches the 0 to 100 range that WebChromeClient reports.
        v.findViewById<ProgressBar>(R.id.fragment_help_progress_bar).max = 100
        v.findViewById<WebView>(R.id.fragment_help_web_view).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(webView: WebView, newProgress: Int) {
                // At 100 the bar hides, and any lower value shows it again, so a later load in the
                // same view brings it back.
                if (newProgress == 100) {
                    v.findViewById<ProgressBar>(R.id.fragment_help_progress_bar).visibility = View.GONE
                } else {
                    v.findViewById<ProgressBar>(R.id.fragment_help_progress_bar).visibility = View.VISIBLE
                    v.findViewById<ProgressBar>(R.id.fragment_help_progress_bar).progress = newProgress
                }
            }
        }
        v.findViewById<WebView>(R.id.fragment_help_web_view).settings.javaScriptEnabled = true
        v.findViewById<WebView>(R.id.fragment_help_web_view).loadUrl(helpUrl.toString())
        return v
    }
}
