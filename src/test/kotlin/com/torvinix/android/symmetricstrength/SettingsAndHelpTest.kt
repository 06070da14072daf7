/*
 * Checks the settings and help pages under Robolectric against a stub server started before and
 * stopped after each test. Settings tests tap a switch or its row, then wait until the share
 * switch is clickable again, which marks the end of the update round trip. They compare the state
 * on screen with the server's copy, read back through HttpClient. One test stops the server early
 * so that updates fail.
 */
package com.torvinix.android.symmetricstrength

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class SettingsAndHelpTest {
    /**
     * Set in setUp before each test. One test stops it early so that updates fail.
     */
    private lateinit var server: StubServer

    @Before
    fun setUp() { server = startServer() }

    @After
    fun tearDown() { server.stop() }

    private fun SettingsFragment.switch(id: Int) = view!!.findViewById<SwitchCompat>(id)

    /** Share switch, hide switch, and whether the hide row shows. */
    private fun SettingsFragment.state() = listOf(switch(R.id.settings_share_lifter_stats_switch).isChecked,
            switch(R.id.settings_hide_age_and_bodyweight_switch).isChecked,
            view!!.findViewById<View>(R.id.settings_hide_age_and_bodyweight_layout).visibility == View.VISIBLE)

    /** Taps a switch or row and waits for the server's answer. */
    private fun SettingsFragment.tap(id: Int) {
        view!!.findViewById<View>(id).performClick()
        // The share switch is clickable again only once the request has ended, so this waits for
        // the server's answer.
        idleUntil { switch(R.id.settings_share_lifter_stats_switch).isClickable }
    }

    /** What the server holds for the signed-in user. */
    private fun serverSettings(): List<Boolean> {
        // The settings call is run to completion and its result closed; only
        // HttpClient.settingsData, filled by that call, is read.
        HttpClient.getSettings().toBlocking().first().close()
        return HttpClient.settingsData!!.let { listOf(it.makePublic, it.hideWeight) }
    }

    private fun openSettings(main: MainActivity): SettingsFragment {
        val page = openDrawerPage<SettingsFragment>(main, R.id.nav_settings)
        // The page is ready once its content shows and the refresh spinner has stopped.
        idleUntil { page.view!!.findViewById<View>(R.id.settings_content_layout).visibility == View.VISIBLE &&
                !page.view!!.findViewById<SwipeRefreshLayout>(R.id.settings_swipe_layout).isRefreshing }
        return page
    }

    @Test
    fun settingsLoadAndEachSwitchAndRowSendsItsChange() {
        val main = mainFromLauncher("alice@example.com", "alicepass1").get()
        var page = openSettings(main)
        // Alice starts out sharing and not hiding, with the hide row shown.
        assertEquals(listOf(true, false, true), page.state())

        page.tap(R.id.settings_hide_age_and_bodyweight_switch)
        assertEquals(listOf(true, true, true), page.state())
        // The next visit shows the setting as changed.
        openDrawerPage<HelpFragment>(main, R.id.nav_help)
        page = openSettings(main)
        assertEquals(listOf(true, true, true), page.state())
        assertEquals(listOf(true, true), serverSettings())

        // Turning sharing off through its row also hides the hide row, while the hide setting
        // stays on.
        page.tap(R.id.settings_share_lifter_stats_layout)
        assertEquals(listOf(false, true, false), page.state())
        assertEquals(listOf(false, true), serverSettings())

        // Sharing back on and hiding off, through switch and row, restore the starting state on
        // screen and on the server.
        page.tap(R.id.settings_share_lifter_stats_switch)
        page.tap(R.id.settings_hide_age_and_bodyweight_layout)
        assertEquals(listOf(true, false, true), page.state())
        assertEquals(listOf(true, false), serverSettings())

        // Pull to refresh shows what the server holds now, here as changed from another device.
        HttpClient.updateSettings(false, true).toBlocking().first()
        page.onRefresh()
        idleUntil { !page.switch(R.id.settings_share_lifter_stats_switch).isChecked }
        assertEquals(listOf(false, true, false), page.state())
    }

    @Test
    fun aFailedUpdatePutsBothSwitchesBackAndSaysSo() {
        val main = mainFromLauncher("alice@example.com", "alicepass1").get()
        val page = openSettings(main)
        // With the server stopped the update fails, so the switch flips back and an unknown-error
        // snackbar shows.
        server.stop()
        page.tap(R.id.settings_share_lifter_stats_switch)
        assertEquals(listOf(true, false, true), page.state())
        val snackbar = main.findViewById<TextView>(android.support.design.R.id.snackbar_text)
        assertEquals(main.getString(R.string.error_unknown), snackbar.text.toString())

        // Tapping the hide row fails the same way and leaves both switches as they were.
        page.tap(R.id.settings_hide_age_and_bodyweight_layout)
        assertEquals(listOf(true, false, true), page.state())
    }

    @Test
    fun helpShowsTheServersHelpPage() {
        val main = mainFromLauncher("alice@example.com", "alicepass1").get()
        val page = openDrawerPage<HelpFragment>(main, R.id.nav_help)
        val url = shadowOf(page.view!!.findViewById<WebView>(R.id.fragment_help_web_view)).lastLoadedUrl
        // The web view loads the server's help page. The page is then fetched directly to check it
        // answers 200 with the strength analysis heading.
        assertEquals(BASE_URL + "android-help", url)
        val answer = OkHttpClient().newCall(Request.Builder().url(url).build()).execute()
        assertEquals(200, answer.code())
        assertTrue(answer.body().string().contains("<h2>Strength analysis</h2>"))
    }
}
