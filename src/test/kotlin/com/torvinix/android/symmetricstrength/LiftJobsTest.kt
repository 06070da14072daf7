/*
 * Drives the lift screens end to end under Robolectric against a local server. Each test signs in
 * through HttpClient, opens an activity, taps views and advances the main looper by fixed spans so
 * posted work and animations finish. It then checks the views, the intents started, and what the
 * server reports for the signed-in user. The private helpers hold the shared steps: opening the
 * home page and the log-lifts wizard, ticking step two boxes, filling step three rows, reading
 * chart data sets and working the toolbar menu. Several checks rely on the server holding six past
 * lifts for the user before a test posts anything.
 */
package com.torvinix.android.symmetricstrength

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.os.SystemClock
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.NavigationView
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** J8 strength analysis home, J9 log lifts, J10 analyze without saving, J11 strength progress. */
@RunWith(RobolectricTestRunner::class)
class LiftJobsTest {
    private val server = startServer()

    @After
    fun stop() = server.stop()

    /**
     * Blocks until the login call emits, and fails the test unless it emits true. Every test that
     * needs an account calls this before it opens any screen.
     */
    private fun signIn(email: String, password: String) =
            assertTrue(HttpClient.logIn(email, password).toBlocking().single())

    /**
     * Runs the main looper's queued and delayed tasks for the given span of virtual time. The
     * fixed spans passed in below give animations and posted work time to end before anything is
     * read.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun openHome(): MainActivity {
        // setup() takes the activity through create, start and resume, so loading begins here. The
        // wait accepts either the analysis page or the empty one, because which one shows depends
        // on the signed-in user's data.
        val main = Robolectric.buildActivity(MainActivity::class.java, launcherIntent()).setup().get()
        idleUntil { page(main) is StrengthAnalysisFragment || page(main) is EmptyStrengthAnalysisFragment }
        return main
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * Counts adapter items rather than attached child views, so rows not laid out on screen still
     * count.
     */
    private fun items(v: View, id: Int) = v.findViewById<RecyclerView>(id).adapter!!.itemCount

    /** The help text of the bottom sheet once it has expanded. */
    private fun sheetText(a: Activity): String? {
        // Lets the sheet settle before its state is read. A sheet that is not fully expanded gives
        // null, so a caller can tell a sheet that never opened from one showing other text.
        advance(300)
        val sheet = BottomSheetBehavior.from(a.findViewById<NestedScrollView>(R.id.bottom_sheet))
        return if (sheet.state == BottomSheetBehavior.STATE_EXPANDED) text(a.window.decorView, R.id.bottom_sheet_text) else null
    }

    /**
     * Reads every saved lift of the signed-in user back from the server, so tests check what was
     * really posted rather than what a screen shows.
     */
    private fun pastLifts() = HttpClient.getPastLifts(null).toBlocking().single()

    /** The FAB, as the user taps it: the reveal runs, then log lifts starts. */
    private fun openLogLifts(main: MainActivity): Pair<LogLiftsActivity, Intent> {
        // The click only starts the reveal. The log-lifts activity is started once the following
        // second of looper time has run.
        main.findViewById<FloatingActionButton>(R.id.fab).performClick()
        advance(1000)
        // nextStartedActivityForResult takes the recorded start off Robolectric's list, so each
        // start can be read once only.
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(LogLiftsActivity::class.java.name, started.intent.component!!.className)
        // The wizard is built from the very intent main started. That intent is returned as well,
        // so a test can later feed a result back to main with receiveResult.
        return Pair(Robolectric.buildActivity(LogLiftsActivity::class.java, started.intent).setup().get(), started.intent)
    }

    private fun click(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        // Waits after every click so page changes, toasts and dialogs have settled before the test
        // reads them.
        advance(300)
    }

    /**
     * Index of the wizard page on screen: 0 is step one and 1 is step two, as the validation test
     * shows.
     */
    private fun pager(a: Activity) = a.findViewById<ViewPager>(R.id.log_lifts_view_pager).currentItem

    /** Step three's row of a lift. */
    private fun row(a: Activity, lift: String): View {
        val rows = a.findViewById<RecyclerView>(R.id.log_lifts_step_three_recycler_view)
        // Searches only rows attached to the RecyclerView, and first throws when no label matches.
        // The lift must therefore be ticked at step two and its row laid out.
        return (0 until rows.childCount).map { rows.getChildAt(it) }.first { text(it, R.id.list_item_lift_form_lift_text) == lift }
    }

    private fun fill(a: Activity, lift: String, weight: String?, reps: String) {
        val r = row(a, lift)
        // A null weight leaves the weight field alone, for rows such as a standard dip whose
        // weight field is hidden.
        weight?.let { r.findViewById<EditText>(R.id.list_item_lift_form_weight).setText(it) }
        r.findViewById<EditText>(R.id.list_item_lift_form_reps).setText(reps)
    }

    private fun type(a: Activity, lift: String, type: SpecialLiftType) {
        // Selects by enum ordinal, which holds only while the spinner lists the types in the
        // enum's declared order.
        row(a, lift).findViewById<Spinner>(R.id.list_item_lift_form_type_spinner).setSelection(type.ordinal)
        advance(100)
    }

    /** Ticks exactly the given step two boxes. */
    private fun choose(a: Activity, vararg ids: Int) {
        // Walks all fourteen boxes and clicks only those whose state differs from the wanted one.
        // Boxes ticked beforehand are cleared, and with no ids given every box ends up unticked.
        for (id in STEP_TWO_BOXES) {
            val box = a.findViewById<CheckBox>(id)
            if (box.isChecked != (id in ids)) box.performClick()
        }
        advance(100)
    }

    private fun openProgress(main: MainActivity): StrengthProgressFragment {
        // Fires the drawer menu action directly rather than opening the drawer. The extra 600 ms
        // lets the charts lay out, and the cast fails the test if the empty progress page shows
        // instead.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_strength_progress, 0)
        idleUntil { page(main) is StrengthProgressFragment || page(main) is EmptyStrengthProgressFragment }
        advance(600)
        return page(main) as StrengthProgressFragment
    }

    private fun chart(progress: StrengthProgressFragment, tab: Int): LineChart {
        // Setting the pager's tab and waiting makes that tab's child fragment the one whose
        // userVisibleHint is set. That is how the chart of the shown tab is picked out among the
        // pager's fragments.
        progress.view!!.findViewById<ViewPager>(R.id.strength_progress_view_pager).currentItem = tab
        advance(600)
        val chart = progress.childFragmentManager.fragments.first { it.userVisibleHint }.view!!
                .findViewById<LineChart>(R.id.strength_progress_progress_chart)
        // Renders the chart once into an offscreen bitmap the size of the view, as a screen draw
        // would, before its data or pixel mapping are used.
        chart.draw(Canvas(Bitmap.createBitmap(chart.width, chart.height, Bitmap.Config.ARGB_8888)))
        return chart
    }

    /** A tap where the chart draws the entry (its own value-to-pixel mapping gives the place). */
    private fun tap(chart: LineChart, e: Entry) {
        // getDeclaredMethod finds only a method declared on Chart itself, and isAccessible lets a
        // non-public one be called. The result is read as an x, y pixel pair for the entry's
        // values on the left axis.
        val pixel = Chart::class.java.getDeclaredMethod("pixel", Float::class.java, Float::class.java, YAxis.AxisDependency::class.java)
        pixel.isAccessible = true
        val p = pixel.invoke(chart, e.x, e.y, YAxis.AxisDependency.LEFT) as FloatArray
        val t = SystemClock.uptimeMillis()
        // A down and an up at the same point 50 ms apart make a tap, which the chart takes as
        // selecting the entry under it.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0))
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0))
        advance(100)
    }

    private fun menuTitles(a: Activity): List<String> {
        val menu = a.findViewById<Toolbar>(R.id.toolbar).menu
        // Titles come in menu order, so a test can check both which options the toolbar offers and
        // where they stand.
        return (0 until menu.size()).map { menu.getItem(it).title.toString() }
    }

    private fun menuClick(a: Activity, title: String) {
        val menu = a.findViewById<Toolbar>(R.id.toolbar).menu
        // first throws when no item has this exact title, so a missing option fails the test here.
        val item = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == title }
        menu.performIdentifierAction(item.itemId, 0)
        advance(300)
    }

    /**
     * Labels of the data sets the chart draws now, leaving out sets hidden by a filter.
     */
    private fun visibleSets(chart: LineChart) = chart.lineData.dataSets.filter { it.isVisible }.map { it.label }

    @Test
    fun j8HomeScreenShowsEveryCardOfTheUsersLifts() {
        signIn("alice@example.com", "alicepass1")
        val main = openHome()
        val v = (page(main) as StrengthAnalysisFragment).view!!
        idleUntil { v.findViewById<View>(R.id.strength_progress_card).visibility == View.VISIBLE }

        assertEquals("Strength score: 70.1", text(v, R.id.strength_score_text))
        assertEquals(5, items(v, R.id.category_scores_recycler_view))
        assertEquals(2 + 7, items(v, R.id.latest_saved_lifts_recycler_view))
        assertEquals(6, v.findViewById<LineChart>(R.id.strength_progress_chart).lineData.dataSets[0].entryCount)
        assertEquals(7, items(v, R.id.estimated_onerms_recycler_view))
        val stats = v.findViewById<RecyclerView>(R.id.more_stats_recycler_view)
        assertEquals(5, stats.adapter!!.itemCount)
        // Tapping the first more-stats tile opens the bottom sheet on the symmetry score help. The
        // two help buttons below replace that text with their own.
        stats.getChildAt(0).findViewById<View>(R.id.grid_item_more_stats_layout).performClick()
        assertEquals(main.getString(R.string.help_symmetry_score), sheetText(main))
        v.findViewById<View>(R.id.relative_strengths_help_button).performClick()
        assertEquals(main.getString(R.string.help_relative_strengths), sheetText(main))
        v.findViewById<View>(R.id.lifts_vs_average_help_button).performClick()
        assertEquals(main.getString(R.string.help_lifts_versus_average), sheetText(main))
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.relative_strengths_and_weaknesses_card).visibility)
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.lifts_vs_average_card).visibility)

        // The muscle-group figure lies over the body outline at the same size.
        idleUntil { v.findViewById<ImageView>(R.id.estimated_strength_by_muscle_group_figure).drawable is BitmapDrawable }
        val body = v.findViewById<ImageView>(R.id.estimated_strength_by_muscle_group_image)
        for (id in listOf(R.id.estimated_strength_by_muscle_group_figure, R.id.estimated_strength_by_muscle_group_highlight))
            assertEquals(body.height, v.findViewById<ImageView>(id).height)

        // The drawer header shows the user's name once the profile arrives. The first colour of
        // its gradient is then checked against colorIntermediateDark for this user.
        val header = main.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        idleUntil { text(header, R.id.nav_header_text) == "Alice" }
        val gradient = header.findViewById<View>(R.id.nav_header_layout).background as GradientDrawable
        assertEquals(ContextCompat.getColor(main, R.color.colorIntermediateDark), gradient.colors!![0])
    }

    @Test
    fun j9LoggedLiftsArePostedAndTheHomeScreenShowsTheirScores() {
        signIn("alice@example.com", "alicepass1")
        val main = openHome()
        val (logLifts, intent) = openLogLifts(main)
        // Step one opens holding bodyweight 140, the bodyweight of Alice's saved lifts.
        assertEquals("140", text(logLifts.window.decorView, R.id.log_lifts_step_one_bodyweight))
        // Two clicks pass steps one and two with their prefilled values. Step three already has
        // rows for the ticked lifts, and only the squat row is changed.
        click(logLifts, R.id.log_lifts_next)
        click(logLifts, R.id.log_lifts_next)
        fill(logLifts, "Back squat", "225", "5")
        click(logLifts, R.id.log_lifts_analyze)
        // A successful post closes the wizard with RESULT_OK, and the server then holds a seventh
        // lift.
        idleUntil { logLifts.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(logLifts).resultCode)
        assertEquals(7, pastLifts().size)

        // Robolectric does not deliver the result to main by itself, so it is fed back with the
        // intent main started. Main answers with the snackbar and reloads the analysis, where the
        // first category row now scores 90.3.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null)
        idleUntil { snackbarText(main) != null }
        assertEquals(main.getString(R.string.lifts_logged_message), snackbarText(main))
        val squat = (page(main) as StrengthAnalysisFragment).view!!.findViewById<RecyclerView>(R.id.category_scores_recycler_view).getChildAt(0)
        assertEquals("90.3", text(squat, R.id.list_item_category_score_score))
    }

    @Test
    fun j10AnalyzeOnlyShowsTheAnalysisWithoutPostingAndReturnsToStepOne() {
        signIn("alice@example.com", "alicepass1")
        val (logLifts, _) = openLogLifts(openHome())
        // Tapping the row, not the switch itself, turns analyze-only on.
        click(logLifts, R.id.log_lifts_step_one_analyze_only_layout)
        assertTrue(logLifts.findViewById<Switch>(R.id.log_lifts_step_one_analyze_only_switch).isChecked)
        click(logLifts, R.id.log_lifts_next)
        choose(logLifts, R.id.log_lifts_step_two_deadlift)
        click(logLifts, R.id.log_lifts_next)
        fill(logLifts, "Deadlift", "300", "3")
        assertEquals(logLifts.getString(R.string.analyze), text(logLifts.window.decorView, R.id.log_lifts_analyze))
        click(logLifts, R.id.log_lifts_analyze)

        // Analyze-only starts StrengthAnalysisOnlyActivity for a result, and that activity is
        // built here from the same intent.
        val started = shadowOf(logLifts).nextStartedActivityForResult
        val only = Robolectric.buildActivity(StrengthAnalysisOnlyActivity::class.java, started.intent).setup().get()
        advance(300)
        assertEquals(only.getString(R.string.strength_analysis_only_subtitle), only.supportActionBar!!.subtitle)
        val v = page(only)!!.view!!
        assertEquals(only.getString(R.string.latest_saved_lifts_hypothetical), text(v, R.id.latest_saved_lifts_text))
        assertEquals(2 + 1, items(v, R.id.latest_saved_lifts_recycler_view))
        // Nothing was posted, so the server still holds six lifts.
        assertEquals(6, pastLifts().size)

        // A canceled result sends the wizard back to step one and keeps it open.
        shadowOf(logLifts).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        advance(300)
        assertEquals(0, pager(logLifts))
        assertFalse(logLifts.isFinishing)
    }

    @Test
    fun offlineTheLogLiftsPageOnlyAnalyzes() {
        // No one signs in here. Main built from this intent shows the log-lifts steps itself, with
        // the analyze-only row hidden.
        val offline = newMainActivityIntent(RuntimeEnvironment.getApplication(), false, true)
        val main = Robolectric.buildActivity(MainActivity::class.java, offline).setup().get()
        advance(300)
        assertEquals(View.GONE, main.findViewById<View>(R.id.log_lifts_step_one_analyze_only_layout).visibility)
        main.findViewById<EditText>(R.id.log_lifts_step_one_bodyweight).setText("180")
        click(main, R.id.log_lifts_next)
        choose(main, R.id.log_lifts_step_two_bench_press)
        click(main, R.id.log_lifts_next)
        fill(main, "Bench press", "185", "5")
        assertEquals(main.getString(R.string.analyze), text(main.window.decorView, R.id.log_lifts_analyze))
        click(main, R.id.log_lifts_analyze)

        val started = shadowOf(main).nextStartedActivityForResult
        // The analysis intent carries Hypothetical mode and the entered LiftData as serializable
        // extras; the bench weight arrives as typed, 185.
        assertEquals(StrengthAnalysisMode.Hypothetical, started.intent.getSerializableExtra(STRENGTH_ANALYSIS_ONLY_EXTRA_MODE))
        val analyzed = started.intent.getSerializableExtra(STRENGTH_ANALYSIS_ONLY_EXTRA_LIFT_DATA) as LiftData
        assertEquals(185.0, analyzed.benchPressWeight!!, 0.0)
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        advance(300)
        assertEquals(0, pager(main))
    }

    @Test
    fun j11ProgressTabsFilterAndDeleteAnEntry() {
        signIn("alice@example.com", "alicepass1")
        val main = openHome()
        val progress = openProgress(main)
        val tabs = progress.view!!.findViewById<TabLayout>(R.id.strength_progress_tab_layout)
        assertEquals(listOf("Category scores", "Lift scores", "Lift maxes"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(listOf("Back squat", "Front squat", "Deadlift", "Bench press", "Overhead press", "Chin-up", "Pendlay row"),
                chart(progress, 2).lineData.dataSets.map { it.label })
        // The lift maxes tab has a data set per lift with saved maxes, seven here, while the lift
        // scores tab has eight.
        assertEquals(8, chart(progress, 1).lineData.dataSets.size)

        val chart = chart(progress, 0)
        assertEquals(listOf("Total", "Squat", "Floor pull", "Horizontal press", "Vertical press", "Pull-up / row"), visibleSets(chart))
        // Choosing one filter hides every other set. The menu then starts with Show all and lists
        // other single-set filters by name.
        menuClick(main, "Squat only")
        assertEquals(listOf("Squat"), visibleSets(chart))
        assertEquals(listOf("Show all", "Total only", "Floor pull only"), menuTitles(main).take(3))
        menuClick(main, "Show all")
        assertEquals(6, visibleSets(chart).size)

        // Tapping the fourth point of the total set selects it, which puts the delete item in the
        // toolbar menu used next.
        val entry = chart.lineData.dataSets[0].getEntryForIndex(3)
        tap(chart, entry)
        menuClick(main, main.getString(R.string.delete_lift_data))
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the delete reloads progress as a new fragment. The server then lacks lift 4,
        // the one under the tapped entry, and the total set has five entries left.
        idleUntil { page(main) !== progress && page(main) is StrengthProgressFragment }
        assertEquals(listOf(1, 2, 3, 5, 6), pastLifts().map { it.id })
        assertEquals(5, chart(page(main) as StrengthProgressFragment, 0).lineData.dataSets[0].entryCount)
    }

    @Test
    fun withoutLiftsHomeAndProgressShowTheirEmptyPages() {
        signIn("empty@example.com", "emptypass1")
        val main = openHome()
        assertTrue(page(main) is EmptyStrengthAnalysisFragment)
        click(main, R.id.strength_analysis_empty_log_lifts_button)
        // The empty page's button opens log lifts directly.
        assertEquals(LogLiftsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_strength_progress, 0)
        idleUntil { page(main) is EmptyStrengthProgressFragment }
    }

    @Test
    fun theRatingPromptShowsOnTheFifteenthVisitToTheHomeScreen() {
        signIn("alice@example.com", "alicepass1")
        // Each openHome builds a new MainActivity while the visit count carries over between them,
        // so no dialog shows through fourteen visits and the prompt appears on the fifteenth.
        repeat(14) { openHome() }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        openHome()
        val prompt = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rate_app_title), prompt.title)
    }

    @Test
    fun logLiftsChecksShowTheirMessagesAndBackStepsBack() {
        signIn("alice@example.com", "alicepass1")
        val (logLifts, _) = openLogLifts(openHome())
        val bodyweight = logLifts.findViewById<EditText>(R.id.log_lifts_step_one_bodyweight)
        // An empty bodyweight puts an error on the field and keeps the pager on step one.
        bodyweight.setText("")
        click(logLifts, R.id.log_lifts_next)
        assertEquals(logLifts.getString(R.string.validation_error_bodyweight), bodyweight.error.toString())
        assertEquals(0, pager(logLifts))
        bodyweight.setText("140")
        click(logLifts, R.id.log_lifts_next)
        // With every box unticked, Next shows a toast and stays on step two.
        choose(logLifts)
        click(logLifts, R.id.log_lifts_next)
        assertEquals(logLifts.getString(R.string.validation_error_checked_lifts), ShadowToast.getTextOfLatestToast())
        assertEquals(1, pager(logLifts))
        choose(logLifts, R.id.log_lifts_step_two_back_squat, R.id.log_lifts_step_two_dip)
        click(logLifts, R.id.log_lifts_next)
        // Eleven reps, zero reps and a zero weight are each refused with the same toast, and
        // nothing reaches the server. The toast is reset first so the check reads this click's
        // toast.
        for ((weight, reps) in listOf("200" to "11", "200" to "0", "0" to "5")) {
            fill(logLifts, "Back squat", weight, reps)
            ShadowToast.reset()
            click(logLifts, R.id.log_lifts_analyze)
            assertEquals(logLifts.getString(R.string.validation_error_lift_entries), ShadowToast.getTextOfLatestToast())
        }
        assertEquals(6, pastLifts().size)

        // The wizard's back button and system back each step back one page, and back on step one
        // finishes the activity.
        click(logLifts, R.id.log_lifts_back)
        assertEquals(1, pager(logLifts))
        logLifts.onBackPressed()
        assertEquals(0, pager(logLifts))
        logLifts.onBackPressed()
        assertTrue(logLifts.isFinishing)
    }

    @Test
    @Config(qualifiers = "de-rDE")
    fun aFractionalWeightShownAgainStillEditsWhereTheDecimalMarkIsAComma() {
        signIn("alice@example.com", "alicepass1")
        val (logLifts, _) = openLogLifts(openHome())
        click(logLifts, R.id.log_lifts_next)
        choose(logLifts, R.id.log_lifts_step_two_back_squat)
        click(logLifts, R.id.log_lifts_next)
        fill(logLifts, "Back squat", "102.5", "5")
        // Back at step two, ticking another lift rebuilds the rows from the values entered.
        click(logLifts, R.id.log_lifts_back)
        choose(logLifts, R.id.log_lifts_step_two_back_squat, R.id.log_lifts_step_two_deadlift)
        click(logLifts, R.id.log_lifts_next)
        fill(logLifts, "Deadlift", "200", "5")
        // Appending a digit to the weight shown again after the rebuild must still parse under
        // German formatting; the server receives 102.55.
        row(logLifts, "Back squat").findViewById<EditText>(R.id.list_item_lift_form_weight).append("5")
        click(logLifts, R.id.log_lifts_analyze)
        idleUntil { logLifts.isFinishing }
        assertEquals(102.55, pastLifts().last().backSquatWeight!!, 0.0)
    }

    @Test
    fun specialLiftsArePostedAsBodyweightPlusOrMinusTheLoad() {
        signIn("alice@example.com", "alicepass1")
        val (logLifts, _) = openLogLifts(openHome())
        click(logLifts, R.id.log_lifts_next)
        choose(logLifts, R.id.log_lifts_step_two_dip, R.id.log_lifts_step_two_chinup, R.id.log_lifts_step_two_pullup)
        click(logLifts, R.id.log_lifts_next)
        // Alice's last chin-up, 150 at bodyweight 140, comes back as weighted +10.
        assertEquals("Weighted", (row(logLifts, "Chin-up").findViewById<Spinner>(R.id.list_item_lift_form_type_spinner).selectedItem))
        assertEquals("10", text(row(logLifts, "Chin-up"), R.id.list_item_lift_form_weight))
        assertEquals(View.GONE, row(logLifts, "Dip").findViewById<View>(R.id.list_item_lift_form_weight_layout).visibility)
        fill(logLifts, "Dip", null, "8")
        fill(logLifts, "Chin-up", "20", "3")
        type(logLifts, "Pull-up", SpecialLiftType.Assisted)
        fill(logLifts, "Pull-up", "30", "5")
        click(logLifts, R.id.log_lifts_analyze)
        idleUntil { logLifts.isFinishing }

        // Special lifts are posted as bodyweight 140 plus or minus the load. The dip, with its
        // weight hidden, stays at 140; the weighted chin-up adds 20 to make 160; the assisted
        // pull-up takes off 30 to make 110.
        val posted = pastLifts().last()
        assertEquals(140.0, posted.dipWeight!!, 0.0)
        assertEquals(160.0, posted.chinupWeight!!, 0.0)
        assertEquals(110.0, posted.pullupWeight!!, 0.0)
        assertEquals(listOf(SpecialLiftType.Standard, SpecialLiftType.Weighted, SpecialLiftType.Assisted),
                listOf(Lift.Dip, Lift.ChinUp, Lift.PullUp).map { posted.getLiftType(it) })
    }

    @Test
    fun pastLiftsAreChartedInTheUnitsOfTheLatestLifts() {
        signIn("alice@example.com", "alicepass1")
        val main = openHome()
        val (logLifts, intent) = openLogLifts(main)
        // Switching to metric relabels bodyweight in kg, and the 2.5 rounding step is picked from
        // roundToChoices by value.
        logLifts.findViewById<Spinner>(R.id.log_lifts_step_one_units_spinner).setSelection(UnitSystem.Metric.ordinal)
        advance(100)
        logLifts.findViewById<Spinner>(R.id.log_lifts_step_one_round_to_spinner).setSelection(roundToChoices.indexOf(2.5))
        logLifts.findViewById<EditText>(R.id.log_lifts_step_one_bodyweight).setText("64")
        assertEquals("kg", text(logLifts.window.decorView, R.id.log_lifts_step_one_bodyweight_units_text))
        click(logLifts, R.id.log_lifts_next)
        choose(logLifts, R.id.log_lifts_step_two_deadlift)
        click(logLifts, R.id.log_lifts_next)
        fill(logLifts, "Deadlift", "100", "5")
        click(logLifts, R.id.log_lifts_analyze)
        idleUntil { logLifts.isFinishing }
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null)
        idleUntil { snackbarText(main) != null }

        // The first deadlift, 175 lbs x 5, is a one-rep max of 204 lbs, 92.5 kg at 2.5 kg rounding.
        val deadlift = chart(openProgress(main), 2).lineData.dataSets.single { it.label == "Deadlift" }
        // Entry 6 is the seventh, the deadlift posted above at 100 kg x 5, which charts as 117.5
        // at the same rounding.
        assertEquals(listOf(92.5f, 117.5f), listOf(deadlift.getEntryForIndex(0).y, deadlift.getEntryForIndex(6).y))
    }

    @Test
    fun aFailingPostShowsItsMessageAndKeepsTheForm() {
        signIn("alice@example.com", "alicepass1")
        val (logLifts, _) = openLogLifts(openHome())
        click(logLifts, R.id.log_lifts_next)
        click(logLifts, R.id.log_lifts_next)
        // The server refuses a 6000 deadlift. Its message shows in the wizard's snackbar, the form
        // stays open and no lift is added.
        fill(logLifts, "Deadlift", "6000", "1")
        click(logLifts, R.id.log_lifts_analyze)
        idleUntil { snackbarText(logLifts) != null }
        assertEquals("Error: deadliftWeight must be a positive number.", snackbarText(logLifts))
        assertFalse(logLifts.isFinishing)
        assertEquals(6, pastLifts().size)
    }
}

/**
 * All fourteen step two checkboxes, in the order choose walks them.
 */
private val STEP_TWO_BOXES = listOf(R.id.log_lifts_step_two_back_squat, R.id.log_lifts_step_two_front_squat,
        R.id.log_lifts_step_two_deadlift, R.id.log_lifts_step_two_sumo_deadlift, R.id.log_lifts_step_two_power_clean,
        R.id.log_lifts_step_two_bench_press, R.id.log_lifts_step_two_incline_bench_press, R.id.log_lifts_step_two_dip,
        R.id.log_lifts_step_two_overhead_press, R.id.log_lifts_step_two_push_press, R.id.log_lifts_step_two_snatch_press,
        R.id.log_lifts_step_two_pullup, R.id.log_lifts_step_two_chinup, R.id.log_lifts_step_two_pendlay_row)
