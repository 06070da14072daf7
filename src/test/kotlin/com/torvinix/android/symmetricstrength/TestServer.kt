/*
 * Helpers shared by the Robolectric tests: one local server per test, a looper pump that also
 * waits for real network threads, and lookups of the shown page and snackbar text.
 */
package com.torvinix.android.symmetricstrength

import android.app.Activity
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer
import java.nio.file.Paths

/**
 * Starts the web server's stand-in from stubs/server on 127.0.0.1, points BASE_URL at it and
 * gives HttpClient a fresh client, as the app's start does.
 */
fun startServer(): StubServer {
    // Port 0 lets the system pick a free port, which port() reads back for BASE_URL.
    val server = StubServer.start(0, Paths.get("stubs/server/seed.json"))
    BASE_URL = "http://127.0.0.1:${server.port()}/"
    // Dropping the session before making the new client keeps an earlier test's login from
    // carrying over.
    HttpClient.logOut()
    HttpClient.initClient(RuntimeEnvironment.getApplication())
    return server
}

/** Runs the main looper until the condition holds, while background requests finish. */
fun idleUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        shadowOf(Looper.getMainLooper()).idle()
        if (System.currentTimeMillis() > end) throw AssertionError("timed out")
        Thread.sleep(20)
    }
    // A final idle runs whatever the last background reply posted before the caller continues.
    shadowOf(Looper.getMainLooper()).idle()
}

/** The page the activity shows in its fragment container. */
fun page(activity: AppCompatActivity): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

/** The text of the snackbar the activity shows, or null when none is showing. */
fun snackbarText(activity: Activity) =
        activity.window.decorView.findViewById<TextView?>(android.support.design.R.id.snackbar_text)?.text?.toString()
