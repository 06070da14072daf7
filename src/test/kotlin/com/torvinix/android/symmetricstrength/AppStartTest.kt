/*
 * Checks a cold start with no reachable server. MainActivity, opened from the launcher, shows a
 * connection dialog. Its positive button starts the sign-in screen, which has log-in and sign-up
 * tabs. The helper below builds the launcher intent that other tests share.
 */
package com.torvinix.android.symmetricstrength

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.support.design.widget.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

fun launcherIntent(): Intent {
    val context = RuntimeEnvironment.getApplication()
    // The double bang throws if the manifest declares no launcher activity for the app's own
    // package.
    return context.packageManager.getLaunchIntentForPackage(context.packageName)!!
}

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun withoutAServerTheConnectionDialogLeadsToSignIn() {
        // Nothing listens on port 1 of the loopback address, so every request fails and the dialog
        // appears.
        BASE_URL = "http://127.0.0.1:1/"
        HttpClient.logOut()
        val main = Robolectric.buildActivity(MainActivity::class.java, launcherIntent()).setup().get()
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        val next = shadowOf(main).nextStartedActivity
        assertEquals(SignInActivity::class.java.name, next.component!!.className)
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, next).setup().get()
        val tabs = signIn.findViewById<TabLayout>(R.id.sign_in_tab_layout)
        assertEquals(listOf("Log in", "Sign up"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    }
}
