/*
 * Runs the app as a person would open it, to look at one screen rather than to check it. The run
 * starts a StubServer, launches MainActivity, and makes each activity that the current one starts
 * the new current activity. System properties choose optional steps in a fixed order (e-mail
 * login, then offline, then a drawer item), and settle runs after each one. show prints the
 * visible texts and any dialog that is showing, then draws the root view into a PNG. The fixed
 * screen qualifiers and native graphics give the picture a stable size and real rendering.
 */
package com.torvinix.android.symmetricstrength

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.support.design.widget.NavigationView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/**
 * The app's start, run by the README's start command rather than by `mvn test`: it starts the web
 * server's stand-in (seeded from stubs/server/seed.json), opens MainActivity from the launcher
 * intent the manifest declares, follows each activity the app starts, and prints the visible texts
 * of the screen it reaches, saving a picture of it to target/start.png.
 * Optional: -Dstart.email=... -Dstart.password=... log in on the sign-in screen; -Dstart.offline=true
 * continues offline; -Dstart.nav=nav_friends (any nav_ item of the drawer) opens that page.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    /**
     * Always holds the newest activity. settle replaces it, and every step reads its views from
     * it, so each step's ids must exist on the screen that settle reached.
     */
    private var current: Activity? = null

    @Test
    fun start() {
        val server = startServer()
        println("Web server stand-in at $BASE_URL")
        // The finally block stops the server even when a step throws, so the port does not stay
        // open.
        try {
            current = Robolectric.buildActivity(MainActivity::class.java, launcherIntent()).setup().get()
            settle()
            // This step assumes the current screen is the sign-in screen; a missing password
            // property becomes an empty string.
            System.getProperty("start.email")?.let { email ->
                current!!.findViewById<EditText>(R.id.sign_in_email).setText(email)
                current!!.findViewById<EditText>(R.id.sign_in_password).setText(System.getProperty("start.password", ""))
                current!!.findViewById<Button>(R.id.log_in_button).performClick()
                settle()
            }
            if (System.getProperty("start.offline") == "true") {
                current!!.findViewById<Button>(R.id.continue_offline_button).performClick()
                settle()
            }
            System.getProperty("start.nav")?.let { nav ->
                val id = current!!.resources.getIdentifier(nav, "id", current!!.packageName)
                val item = current!!.findViewById<NavigationView>(R.id.nav_view).menu.findItem(id)
                (current as MainActivity).onNavigationItemSelected(item)
                settle()
            }
            show()
        } finally {
            server.stop()
        }
    }

    /** Lets requests finish, and opens each activity the current one starts, as Android would. */
    private fun settle() {
        // Three rounds, each idling for 1.5 s and then draining the start queue, give chains of
        // starts and slower replies time to arrive. The inner loop keeps going while each new
        // activity starts yet another one.
        repeat(3) {
            idleFor(1500)
            while (true) {
                val next = shadowOf(current).nextStartedActivity ?: break
                val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
                current = Robolectric.buildActivity(cls, next).setup().get()
                idleFor(1500)
            }
        }
    }

    private fun idleFor(ms: Long) {
        // Uses wall-clock time rather than the looper's clock, because requests run on real
        // threads that only real time lets finish.
        val end = System.currentTimeMillis() + ms
        idleUntil { System.currentTimeMillis() > end }
    }

    private fun show() {
        val activity = current!!
        println("Screen: ${activity.javaClass.simpleName}, title: ${activity.title}")
        val root = activity.window.decorView
        texts(root).forEach { println("  $it") }
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.let { dialog ->
            println("Dialog:")
            texts(dialog.window!!.decorView).forEach { println("  $it") }
        }
        // The bitmap is sized to the root view; at xhdpi, 360 by 640 dp becomes 720 by 1280
        // pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: ${file.absolutePath}")
    }

    private fun texts(view: View): List<String> = when {
        // isShown also checks ancestors, so a whole hidden subtree is skipped.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        // Only views with some on-screen area count. An empty field prints its hint in square
        // brackets, so blank inputs still show up in the list.
        view is TextView && view.getGlobalVisibleRect(Rect()) -> listOfNotNull(
                view.text?.toString()?.takeIf { it.isNotBlank() } ?: view.hint?.let { "[$it]" })
        else -> emptyList()
    }
}
