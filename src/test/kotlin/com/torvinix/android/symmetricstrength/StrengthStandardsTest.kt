/*
 * Checks the strength-standards page: its summary line, rep-max label, level and two table rows
 * must follow the seek bar and the config screen's choices, survive leaving and reopening the page
 * and recreating the activity, and use fixed defaults offline. The top-level mainFromLauncher and
 * openDrawerPage are written to be reused by other test files. openConfig returns both the request
 * intent and the built config activity, because the result has to be delivered back through
 * receiveResult with that same intent. Each test gets its own server from setUp.
 */
package com.torvinix.android.symmetricstrength

import android.app.Activity
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer

/** From the launcher intent to the sign-in screen, then logged in (offline for a null email). */
fun mainFromLauncher(email: String?, password: String = ""): ActivityController<MainActivity> {
    val first = Robolectric.buildActivity(MainActivity::class.java, launcherIntent()).setup().get()
    idleUntil { shadowOf(first).peekNextStartedActivity() != null }
    val signIn = Robolectric.buildActivity(SignInActivity::class.java, shadowOf(first).nextStartedActivity).setup().get()
    if (email == null) {
        signIn.findViewById<Button>(R.id.continue_offline_button).performClick()
    } else {
        signIn.field(R.id.sign_in_email).setText(email)
        signIn.field(R.id.sign_in_password).setText(password)
        signIn.findViewById<Button>(R.id.log_in_button).performClick()
    }
    idleUntil { shadowOf(signIn).peekNextStartedActivity() != null }
    // The controller is returned rather than the activity, so a test can recreate the activity
    // later.
    val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(signIn).nextStartedActivity).setup()
    // Only the analysis page or the offline log-lifts page ends this wait, so an account with no
    // lifts or no username times out here.
    idleUntil { page(main.get()).let {
        it is StrengthAnalysisFragment || it is LogLiftsFragment } }
    return main
}

/** Taps a drawer item and returns the page it shows. */
inline fun <reified T : Fragment> openDrawerPage(main: MainActivity, itemId: Int): T {
    main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(itemId, 0)
    // reified keeps T at run time, so the is check can wait for the exact page type.
    idleUntil { page(main) is T }
    return page(main) as T
}

/**
 * Needs the fragment's view to have been created; before that, the !! throws.
 */
private fun Fragment.textOf(id: Int) = view!!.findViewById<TextView>(id).text.toString()

private fun Activity.spinner(id: Int) = findViewById<Spinner>(id)

private fun Activity.field(id: Int) = findViewById<EditText>(id)

@RunWith(RobolectricTestRunner::class)
class StrengthStandardsTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() { server = startServer() }

    @After
    fun tearDown() { server.stop() }

    private fun StrengthStandardsFragment.row(lift: Lift): String {
        val list = view!!.findViewById<RecyclerView>(R.id.strength_standards_recycler_view)
        // Taking the child at lift.ordinal assumes the list shows lifts in Lift order from the top
        // and that the row is laid out; the name check catches a mismatch.
        val item = list.getChildAt(lift.ordinal)
        assertEquals(getString(liftTextId(lift)), item.findViewById<TextView>(R.id.list_item_strength_standard_lift_name).text.toString())
        return item.findViewById<TextView>(R.id.list_item_strength_standard_number).text.toString()
    }

    private fun StrengthStandardsFragment.summary() = listOf(textOf(R.id.strength_standards_details_text),
            textOf(R.id.strength_standards_rm_label), textOf(R.id.strength_standards_classification_text),
            row(Lift.BackSquat), row(Lift.Deadlift))

    private fun openConfig(main: MainActivity, page: StrengthStandardsFragment): Pair<android.content.Intent, StrengthStandardsConfigActivity> {
        page.view!!.findViewById<View>(R.id.strength_standards_config_button).performClick()
        // The config screen is taken from the plain start queue, and the same intent is later used
        // to return its result.
        val started = shadowOf(main).nextStartedActivity
        return started to Robolectric.buildActivity(StrengthStandardsConfigActivity::class.java, started).setup().get()
    }

    @Test
    fun standardsFollowTheSeekBarAndTheConfigScreenAndStayForTheNextVisit() {
        val controller = mainFromLauncher("alice@example.com", "alicepass1")
        val main = controller.get()
        var page = openDrawerPage<StrengthStandardsFragment>(main, R.id.nav_strength_standards)
        // These values come from the account's latest logged record.
        assertEquals(listOf("For a 32-year-old, 140 lb female", "1 rep max", "Untrained", "85 lbs", "105 lbs"), page.summary())

        // Three steps up the seek bar: Proficient, and every row follows.
        val bar = page.view!!.findViewById<SeekBar>(R.id.strength_standards_seekbar)
        // Each key press moves the seek bar by one step, so three presses go from Untrained to
        // Proficient.
        repeat(3) { bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)) }
        // A condition that is already true just idles the looper once, running whatever the change
        // posted.
        idleUntil { true }
        assertEquals(listOf("For a 32-year-old, 140 lb female", "1 rep max", "Proficient", "215 lbs", "255 lbs"), page.summary())

        // The config screen opens with the current values; metric, 2.5 kg, male, 80 kg, 20, 5RM.
        val (started, config) = openConfig(main, page)
        // The screen opens on the page's current state: Imperial, round-to index 2, Female and
        // rep-max index 0, which the label shows as "1 rep max".
        assertEquals(listOf(UnitSystem.Imperial.ordinal, 2, Sex.Female.ordinal, 0), listOf(R.id.strength_standards_config_units_spinner,
                R.id.strength_standards_config_round_to_spinner, R.id.strength_standards_config_sex_spinner,
                R.id.strength_standards_config_rep_max_spinner).map { config.spinner(it).selectedItemPosition })
        assertEquals(listOf("140", "32"), listOf(R.id.strength_standards_config_bodyweight, R.id.strength_standards_config_age)
                .map { config.field(it).text.toString() })
        config.spinner(R.id.strength_standards_config_units_spinner).setSelection(UnitSystem.Metric.ordinal)
        idleUntil { true }
        assertEquals("kg", config.findViewById<TextView>(R.id.strength_standards_config_bodyweight_units_text).text.toString())
        config.spinner(R.id.strength_standards_config_round_to_spinner).setSelection(1)
        config.spinner(R.id.strength_standards_config_sex_spinner).setSelection(Sex.Male.ordinal)
        // Index 4 is the 5RM, since index 0 is the 1RM.
        config.spinner(R.id.strength_standards_config_rep_max_spinner).setSelection(4)
        config.field(R.id.strength_standards_config_bodyweight).setText("80")
        config.field(R.id.strength_standards_config_age).setText("20")
        // Confirming finishes the screen with a result; the page changes only once that result is
        // delivered below.
        shadowOf(config).clickMenuItem(R.id.strength_standards_config_action_view)
        assertTrue(config.isFinishing)
        shadowOf(main).receiveResult(started, shadowOf(config).resultCode, shadowOf(config).resultIntent)
        idleUntil { true }
        // Both weights are multiples of the 2.5 kg rounding just chosen.
        val chosen = listOf("For a 20-year-old, 80 kg male", "5 rep max", "Proficient", "127.5 kg", "145 kg")
        assertEquals(chosen, page.summary())

        // MainActivity keeps the choices for the next visit.
        openDrawerPage<OneRepMaxCalculatorFragment>(main, R.id.nav_one_rep_max_calculator)
        // Leaving and reopening builds a new fragment, so the choices come back from MainActivity
        // and not from the old page.
        page = openDrawerPage(main, R.id.nav_strength_standards)
        idleUntil { true }
        assertEquals(chosen, page.summary())

        // Closing the config screen without confirming changes nothing.
        val (again, config2) = openConfig(main, page)
        config2.field(R.id.strength_standards_config_bodyweight).setText("100")
        // Back finishes with RESULT_CANCELED, so the edited bodyweight of 100 must be dropped.
        config2.onBackPressed()
        assertTrue(config2.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config2).resultCode)
        shadowOf(main).receiveResult(again, shadowOf(config2).resultCode, shadowOf(config2).resultIntent)
        idleUntil { true }
        assertEquals(chosen, page.summary())

        // A cleared age stays cleared when the page is rebuilt from its saved state.
        val (cleared, config3) = openConfig(main, page)
        config3.field(R.id.strength_standards_config_age).setText("")
        shadowOf(config3).clickMenuItem(R.id.strength_standards_config_action_view)
        shadowOf(main).receiveResult(cleared, shadowOf(config3).resultCode, shadowOf(config3).resultIntent)
        idleUntil { true }
        // Without an age, the "N-year-old" part of the phrase is left out rather than shown blank.
        assertEquals("For a 80 kg male", page.textOf(R.id.strength_standards_details_text))
        // recreate destroys the activity and rebuilds it from its saved instance state, which the
        // next assertion reads.
        controller.recreate()
        idleUntil { true }
        val restored = page(controller.get()) as StrengthStandardsFragment
        assertEquals("For a 80 kg male", restored.textOf(R.id.strength_standards_details_text))
    }

    @Test
    fun offlineDefaultsABadBodyweightStaysOpenAndABlankAgeIsDropped() {
        val main = mainFromLauncher(null).get()
        val page = openDrawerPage<StrengthStandardsFragment>(main, R.id.nav_strength_standards)
        // Offline there is no record, so the page starts from defaults: male, 180 lb, no age, 1RM
        // and Untrained.
        assertEquals(listOf("For a 180 lb male", "1 rep max", "Untrained", "135 lbs", "155 lbs"), page.summary())

        val (started, config) = openConfig(main, page)
        val bodyweight = config.field(R.id.strength_standards_config_bodyweight)
        bodyweight.setText("")
        shadowOf(config).clickMenuItem(R.id.strength_standards_config_action_view)
        // An empty bodyweight is refused on the field and the screen stays open, so no result is
        // sent.
        assertEquals(config.getString(R.string.validation_error_bodyweight), bodyweight.error.toString())
        assertFalse(config.isFinishing)

        bodyweight.setText("200")
        shadowOf(config).clickMenuItem(R.id.strength_standards_config_action_view)
        assertTrue(config.isFinishing)
        shadowOf(main).receiveResult(started, shadowOf(config).resultCode, shadowOf(config).resultIntent)
        idleUntil { true }
        assertEquals("For a 200 lb male", page.textOf(R.id.strength_standards_details_text))
    }
}
