/*
 * Drives the app's sign-in and sign-out journeys end to end under Robolectric, against a
 * StubServer that each test instance starts for itself. Every test builds the next screen from the
 * intent the app really started: follow checks that intent's target class, and idleUntil pumps the
 * main looper while real HTTP requests to the local server finish on background threads. The
 * helpers build on one another: logIn goes from the launcher to a submitted sign-in form,
 * assertHome waits for the home page and the drawer header, and signInOnTheWeb replays a web
 * sign-in by fetching the page's URL directly. Because startServer also drops HttpClient's
 * session, no test inherits the previous test's login.
 */
package com.torvinix.android.symmetricstrength

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.support.design.R as DesignR
import android.support.design.widget.NavigationView
import android.support.design.widget.TabLayout
import android.support.design.widget.TextInputEditText
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import rx.plugins.RxJavaHooks
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * J1 open the app, J2 log in, J3 sign up, J4 reset a password, J5 sign in on the web (Google,
 * Facebook), J6 continue offline, J7 the new-user wizard, J22 log out; against the server's
 * stand-in, through the app's activities from the launcher or the sign-in screen.
 */
@RunWith(RobolectricTestRunner::class)
class SignInSignOutJobsTest {
    /**
     * JUnit creates a new instance for every test method, so this initializer gives each test its
     * own server with freshly seeded data on a free port; stop closes it after the test, pass or
     * fail.
     */
    private val server = startServer()

    @After
    fun stop() = server.stop()

    /** Waits for the activity the current one starts, checks its class and opens it as Android would. */
    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        // peekNextStartedActivity leaves the intent queued, so waiting does not consume it. The
        // next line then takes it off the queue, so a later follow from the same activity sees
        // only a later start.
        idleUntil { shadowOf(from).peekNextStartedActivity() != null }
        val next = shadowOf(from).nextStartedActivity
        // The intent must name its target by component, since the class is compared by name; an
        // implicit intent has no component and fails here on the !!.
        assertEquals(cls.name, next.component!!.className)
        // setup runs create, start, postCreate, resume and visible, so the returned activity has
        // its views laid out and ready for findViewById and clicks.
        return Robolectric.buildActivity(cls, next).setup().get()
    }

    /**
     * Each call opens a new MainActivity, so tests use it both for the first start and for a later
     * reopen that shows where a stored session, or the lack of one, leads.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java, launcherIntent()).setup().get()

    /**
     * The sign-in screen appears only when no session is stored, so this fits only a signed-out
     * start. The activity is returned so callers can follow where it goes next or read its
     * snackbar.
     */
    private fun logIn(email: String, password: String): SignInActivity {
        val signIn = follow(launch(), SignInActivity::class.java)
        signIn.findViewById<EditText>(R.id.sign_in_email).setText(email)
        signIn.findViewById<EditText>(R.id.sign_in_password).setText(password)
        signIn.findViewById<Button>(R.id.log_in_button).performClick()
        return signIn
    }

    /** The home screen: the strength analysis, or its empty form for a user with no lifts, under the user's name. */
    private fun assertHome(main: MainActivity, username: String) {
        // Either page is accepted because the test does not depend on whether the account has
        // lifts. The header is awaited separately, since the name can still change after the page
        // has appeared.
        idleUntil { page(main) is StrengthAnalysisFragment || page(main) is EmptyStrengthAnalysisFragment }
        val header = main.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        idleUntil { header.findViewById<TextView>(R.id.nav_header_text).text == username }
    }

    /**
     * Walks the whole view tree depth first and collects the text of every TextView with the id.
     * Two snackbars showing at once therefore give two entries, and a ViewGroup that carries the
     * id is searched inside rather than read.
     */
    private fun texts(view: View, id: Int): List<String> = when {
        view.id == id && view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it), id) }
        else -> emptyList()
    }

    /**
     * Waits for the snackbar with the text, then lets it time out and leave as on a device: a
     * snackbar queued behind one still showing is held only weakly and can be collected.
     */
    private fun assertSnackbar(activity: Activity, text: Int) {
        val snackbars = { texts(activity.window.decorView, DesignR.id.snackbar_text) }
        idleUntil { snackbars().contains(activity.getString(text)) }
        // Advances the main looper's clock by six seconds so the snackbar's timeout runs without
        // any real waiting. The next wait confirms that nothing is left, so the test's next
        // snackbar starts on an empty screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        idleUntil { snackbars().isEmpty() }
    }

    /** Plays the sign-in page's part, as a WebView would: it keeps the session the page sets and reaches where it redirects. */
    private fun playSignInPage(web: SignInWebPageActivity, takeSession: Boolean = true) {
        val webView = web.findViewById<WebView>(R.id.fragment_sign_in_web_page_web_view)
        // lastLoadedUrl is the address the activity asked the WebView to load. It is fetched here
        // over plain HTTP because Robolectric's WebView loads no pages.
        val page = URL(shadowOf(webView).lastLoadedUrl)
        val connection = page.openConnection() as HttpURLConnection
        // With redirects turned off, the response is the server's own redirect with its Location
        // and Set-Cookie headers. Following it would return the final page instead, without the
        // session cookie.
        connection.instanceFollowRedirects = false
        // Location may be relative, such as "/", so it is resolved against the page URL: a page on
        // port P with "/" reaches the server root on port P.
        val reached = URL(page, connection.getHeaderField("Location")).toString()
        // With takeSession false no cookie is stored, so the app later finds no session; the
        // connection-error test relies on this.
        if (takeSession) CookieManager.getInstance().setCookie(reached, connection.getHeaderField("Set-Cookie"))
        connection.disconnect()
        // The WebView client receives the redirect target as if the WebView were about to navigate
        // there. signInOnTheWeb then expects this call to have finished the activity with a
        // result.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, reached)
    }

    /** Taps the button, lets the web page sign in, and hands its result back to the sign-in screen. */
    private fun signInOnTheWeb(signIn: SignInActivity, button: Int, takeSession: Boolean = true) {
        signIn.findViewById<View>(button).performClick()
        // The click must start the web page for a result. The assertion checks that the same
        // intent was also queued as a plain start, and it removes it from that queue so the later
        // follow to MainActivity does not find it first.
        val request = shadowOf(signIn).nextStartedActivityForResult.intent
        assertEquals(request, shadowOf(signIn).nextStartedActivity)
        val web = Robolectric.buildActivity(SignInWebPageActivity::class.java, request).setup().get()
        playSignInPage(web, takeSession)
        assertTrue(web.isFinishing)
        // Delivers the web activity's result code and data to the sign-in screen's
        // onActivityResult, as Android does when the started activity returns.
        shadowOf(signIn).receiveResult(request, shadowOf(web).resultCode, shadowOf(web).resultIntent)
    }

    @Test
    fun j1_openTheApp() {
        // Errors that reach no subscriber go to RxJava's hook, which on a device ends the app.
        val unhandled = mutableListOf<Throwable>()
        // Collecting errors instead of crashing lets the last assertion list every one of them.
        // reset then restores RxJava's global hooks so later tests are not affected.
        RxJavaHooks.setOnError { unhandled += it }
        follow(launch(), SignInActivity::class.java)
        // Blocking on the single Boolean stores a session without using the UI. The second launch
        // must therefore skip the sign-in screen and go straight to the home page.
        assertTrue(HttpClient.logIn("carol@example.com", "carolpass1").toBlocking().single())
        assertHome(launch(), "Carol")
        RxJavaHooks.reset()
        assertEquals(emptyList<Throwable>(), unhandled)
    }

    @Test
    fun j2_logInWithEmailAndPassword() {
        val signIn = logIn("alice@example.com", "alicepass1")
        assertHome(follow(signIn, MainActivity::class.java), "Alice")
        // The sign-in screen finishes itself once it has started home, so pressing Back cannot
        // return to it.
        assertTrue(signIn.isFinishing)
    }

    @Test
    fun j3_signUp() {
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        // Tab index 1 is the sign-up form, which holds the e-mail field and the button used next.
        signIn.findViewById<TabLayout>(R.id.sign_in_tab_layout).getTabAt(1)!!.select()
        signIn.findViewById<EditText>(R.id.sign_up_email).setText("dana@example.com")
        signIn.findViewById<Button>(R.id.sign_up_button).performClick()
        // A valid address ends in a dialog whose body repeats the address. The test waits for the
        // dialog because the request runs in the background.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog)
        assertEquals(signIn.getString(R.string.check_email_title), dialog.title)
        assertEquals(signIn.getString(R.string.check_email_body, "dana@example.com"), dialog.message)
    }

    @Test
    fun j4_resetAPassword() {
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        signIn.findViewById<Button>(R.id.forgot_password_button).performClick()
        val forgot = follow(signIn, ForgotPasswordActivity::class.java)
        forgot.findViewById<EditText>(R.id.forgot_password_email).setText("bob@example.com")
        forgot.findViewById<Button>(R.id.forgot_password_reset_button).performClick()
        // On success the e-mail field is replaced by the success text: the test waits for the
        // text, then checks that the field's layout is gone.
        idleUntil { forgot.findViewById<View>(R.id.forgot_password_success_text).visibility == View.VISIBLE }
        assertEquals(View.GONE, forgot.findViewById<View>(R.id.forgot_password_email_layout).visibility)
    }

    @Test
    fun j5_signInWithGoogleOrFacebook() {
        val signIn = follow(launch(), SignInActivity::class.java)
        // The names expected on the home screen are those of the seeded accounts that the server
        // signs in for each provider's button.
        signInOnTheWeb(signIn, R.id.sign_in_google_button)
        assertHome(follow(signIn, MainActivity::class.java), "GymGoer")

        // logOut drops HttpClient's session so the second web sign-in starts signed out. A new
        // SignInActivity is then built directly instead of going through the launcher.
        HttpClient.logOut()
        val signUp = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        signUp.findViewById<TabLayout>(R.id.sign_in_tab_layout).getTabAt(1)!!.select()
        signInOnTheWeb(signUp, R.id.sign_up_facebook_button)
        assertHome(follow(signUp, MainActivity::class.java), "FbLifter")
    }

    @Test
    fun j6_continueOffline() {
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        // Offline mode opens on the log-lifts page instead of the analysis, and the following
        // checks pin what that mode changes in the drawer and on the page.
        signIn.findViewById<Button>(R.id.continue_offline_button).performClick()
        val main = follow(signIn, MainActivity::class.java)
        idleUntil { page(main) is LogLiftsFragment }
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        assertFalse(menu.findItem(R.id.nav_friends).isVisible)
        assertFalse(menu.findItem(R.id.nav_strength_analysis).isVisible)
        // The log-out item is reused as a log-in entry while offline, so only its title changes.
        assertEquals(main.getString(R.string.log_in), menu.findItem(R.id.nav_log_out).title.toString())
        assertEquals(main.getString(R.string.analyze), main.findViewById<Button>(R.id.log_lifts_analyze).text.toString())
        assertEquals(View.GONE, main.findViewById<LinearLayout>(R.id.log_lifts_step_one_analyze_only_layout).visibility)
    }

    @Test
    fun j7_newUserWizard() {
        // This account has no username yet, so home starts the wizard; the server refuses its
        // other API calls until the wizard is done.
        val wizard = follow(follow(logIn("newbie@example.com", "newbiepass1"), MainActivity::class.java),
                NewUserWizardActivity::class.java)
        wizard.findViewById<TextInputEditText>(R.id.new_user_wizard_user_name).setText("Newbie1")
        wizard.findViewById<Button>(R.id.new_user_wizard_continue_button).performClick()
        // The drawer header showing the chosen name proves the server accepted it and that home
        // reloaded it.
        assertHome(follow(wizard, MainActivity::class.java), "Newbie1")
        assertTrue(wizard.isFinishing)
    }

    @Test
    fun j22_logOut() {
        val main = follow(logIn("alice@example.com", "alicepass1"), MainActivity::class.java)
        assertHome(main, "Alice")
        // performIdentifierAction runs the item's selection as a tap would, without opening the
        // drawer.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_log_out, 0)
        follow(main, SignInActivity::class.java)
        assertTrue(main.isFinishing)
        // Relaunching must reach the sign-in screen again, which shows the stored session was
        // dropped and not just the screen left.
        follow(launch(), SignInActivity::class.java)
    }

    @Test
    fun logInErrorsShowTheirSnackbars() {
        val wrong = logIn("alice@example.com", "wrongpass")
        assertSnackbar(wrong, R.string.error_incorrect_login)
        val google = logIn("someone@gmail.com", "anything")
        assertSnackbar(google, R.string.error_incorrect_login_google)
        // Neither failure may leave the sign-in screen: no next activity is queued for either one.
        assertEquals(null, shadowOf(wrong).nextStartedActivity)
        assertEquals(null, shadowOf(google).nextStartedActivity)
    }

    @Test
    fun signUpAndResetErrorsShowTheirSnackbars() {
        // Each case builds a new sign-in screen, so a snackbar left over from one case cannot
        // satisfy the next.
        for ((email, error) in listOf("not-an-address" to R.string.error_invalid_email,
                "someone@gmail.com" to R.string.error_register_google)) {
            val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
            signIn.findViewById<TabLayout>(R.id.sign_in_tab_layout).getTabAt(1)!!.select()
            signIn.findViewById<EditText>(R.id.sign_up_email).setText(email)
            signIn.findViewById<Button>(R.id.sign_up_button).performClick()
            assertSnackbar(signIn, error)
        }
        val forgot = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        val email = forgot.findViewById<EditText>(R.id.forgot_password_email)
        email.setText("nobody@example.com")
        forgot.findViewById<Button>(R.id.forgot_password_reset_button).performClick()
        assertSnackbar(forgot, R.string.error_email_not_found)
        // After the error the success text stays hidden, so the form keeps its input for another
        // try.
        assertEquals(View.GONE, forgot.findViewById<View>(R.id.forgot_password_success_text).visibility)
    }

    @Test
    fun webSignInWithoutASessionShowsTheConnectionError() {
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        // The redirect is reached but no cookie is kept, so the app has no session to use: it
        // shows the connection-error dialog and starts nothing.
        signInOnTheWeb(signIn, R.id.sign_in_facebook_button, takeSession = false)
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals(signIn.getString(R.string.error_connection), shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).title)
        assertEquals(null, shadowOf(signIn).nextStartedActivity)
    }

    @Test
    fun wizardShowsEachUsernameRuleOnTheFieldAndItsMenuLogsOut() {
        // A session made without the UI lets the launch go straight to the wizard, skipping the
        // sign-in screen.
        assertTrue(HttpClient.logIn("newbie@example.com", "newbiepass1").toBlocking().single())
        val wizard = follow(launch(), NewUserWizardActivity::class.java)
        val field = wizard.findViewById<TextInputEditText>(R.id.new_user_wizard_user_name)
        // There is one name per rule: 3 characters is below the minimum of 4, 36 is above the
        // maximum of 35, a leading digit breaks the pattern, and the last name is already taken,
        // with the server comparing names without regard to case. Every error must appear on the
        // field itself.
        for ((name, error) in listOf("Abc" to R.string.error_user_name_too_short,
                "A".repeat(36) to R.string.error_user_name_too_long,
                "1abc" to R.string.error_user_name_malformed,
                "alice" to R.string.error_user_name_taken)) {
            field.setText(name)
            wizard.findViewById<Button>(R.id.new_user_wizard_continue_button).performClick()
            idleUntil { field.error?.toString() == wizard.getString(error) }
        }
        // clickMenuItem returns whether the item was handled, so this also checks that the
        // wizard's menu has a log-out entry.
        assertTrue(shadowOf(wizard).clickMenuItem(R.id.new_user_wizard_menu_log_out))
        follow(wizard, SignInActivity::class.java)
        assertTrue(wizard.isFinishing)
        follow(launch(), SignInActivity::class.java)
    }
}
