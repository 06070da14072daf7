/*
 * Drives the four calculator pages in MainActivity's drawer under Robolectric, with a stub server
 * started before each test and stopped after it. Small Fragment extensions type into fields, read
 * texts or visibility, collect field errors, pick spinner items and press buttons. Each test
 * compares whole lists of expected values, in the order of the ids it reads. Signed-in tests see
 * fields prefilled from the account, while mainFromLauncher(null) runs offline with nothing
 * prefilled.
 */
package com.torvinix.android.symmetricstrength

import android.support.v4.app.Fragment
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class CalculatorsTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() { server = startServer() }

    @After
    fun tearDown() { server.stop() }

    /**
     * Each pair is an EditText id and the text to set, applied in order; setText replaces what the
     * field held, so a second round of typing changes only the fields it names.
     */
    private fun Fragment.type(vararg entries: Pair<Int, String>) =
            entries.forEach { view!!.findViewById<EditText>(it.first).setText(it.second) }

    /** Texts, and for other views whether they show. */
    private fun Fragment.read(vararg ids: Int) = ids.map { id -> view!!.findViewById<View>(id).let {
        // TextView is checked first, and EditText is a TextView, so a field yields its text; only
        // layouts and cards yield "shown" or "hidden", and GONE and INVISIBLE both count as
        // hidden.
        if (it is TextView) it.text.toString() else if (it.visibility == View.VISIBLE) "shown" else "hidden" } }

    /**
     * A field without an error yields null, so an expected list can mark which fields must pass.
     */
    private fun Fragment.errors(vararg ids: Int) = ids.map { view!!.findViewById<EditText>(it).error?.toString() }

    private fun Fragment.select(spinnerId: Int, position: Int) {
        view!!.findViewById<Spinner>(spinnerId).setSelection(position)
        // The wait lets work queued by the selection run before the next read, such as the swap of
        // unit labels and height sections.
        idleUntil { true }
    }

    private fun Fragment.click(id: Int) {
        view!!.findViewById<View>(id).performClick()
        // Waiting after the click lets queued work settle before the result views are read.
        idleUntil { true }
    }

    /** Recreates MainActivity as a rotation does. */
    private inline fun <reified T : Fragment> recreated(main: ActivityController<MainActivity>): T {
        // recreate goes through saving and restoring instance state, so a page passes the second
        // read only if it restores its result; the caller must use the new fragment that page
        // returns.
        main.recreate()
        idleUntil { true }
        return page(main.get()) as T
    }

    /**
     * This account's profile gives a bodyweight of 140 lbs and an age of 32, which the Wilks and
     * TDEE tests expect prefilled.
     */
    private fun alice() = mainFromLauncher("alice@example.com", "alicepass1")

    @Test
    fun oneRepMaxCalculatorShowsTheRepMaxesAndKeepsThem() {
        val main = alice()
        var page = openDrawerPage<OneRepMaxCalculatorFragment>(main.get(), R.id.nav_one_rep_max_calculator)
        page.type(R.id.one_rep_max_calculator_weight to "100", R.id.one_rep_max_calculator_reps to "5")
        page.click(R.id.one_rep_max_calculator_button)
        // After the card and headline come ten views looked up by name, from 1rm to 10rm;
        // getIdentifier returns 0 for a missing name, and the read then fails.
        val ids = intArrayOf(R.id.one_rep_max_calculator_result_card, R.id.one_rep_max_calculator_result_text) +
                (1..10).map { main.get().resources.getIdentifier("one_rep_max_calculator_${it}rm", "id", main.get().packageName) }
        // From 100 × 5 the one-rep max is about 116.6, shown as 117; the 3-rep entry, 107, matches
        // nRepMax(3, 100.0, 5) in StrengthFormulaTest.
        val result = listOf("shown", "117", "117", "111", "107", "103", "100", "97", "94", "91", "89", "87")
        assertEquals(result, page.read(*ids))
        page = recreated(main)
        assertEquals(result, page.read(*ids))
    }

    @Test
    fun wilksCalculatorTakesTheAccountsBodyweightAndKeepsItsResult() {
        val main = alice()
        var page = openDrawerPage<WilksCalculatorFragment>(main.get(), R.id.nav_wilks_calculator)
        assertEquals(listOf("140", "lbs"), page.read(R.id.wilks_calculator_bodyweight, R.id.wilks_calculator_deadlift_units_text))
        page.type(R.id.wilks_calculator_back_squat_weight to "200", R.id.wilks_calculator_bench_press_weight to "100",
                R.id.wilks_calculator_deadlift_weight to "250")
        page.click(R.id.wilks_calculator_button)
        val ids = intArrayOf(R.id.wilks_calculator_result_card, R.id.wilks_calculator_wilks_text,
                R.id.wilks_calculator_total_text, R.id.wilks_calculator_estimation_warning_layout)
        // With every lift at one rep the total is 200 + 100 + 250 = 550, and the estimation
        // warning stays hidden.
        assertEquals(listOf("shown", "266", "550", "hidden"), page.read(*ids))

        // A lift done for more reps is estimated, and the card says so.
        page.type(R.id.wilks_calculator_bench_press_reps to "5")
        page.click(R.id.wilks_calculator_button)
        // The bench press now counts as 5 reps of 100, estimated at 117, so the total becomes 200
        // + 117 + 250 = 567 and the warning shows.
        val estimated = listOf("shown", "274", "567", "shown")
        assertEquals(estimated, page.read(*ids))
        page = recreated(main)
        assertEquals(estimated, page.read(*ids))
    }

    @Test
    fun tdeeCalculatorTakesTheAccountsBodyweightAndAgeAndKeepsItsResult() {
        val main = alice()
        var page = openDrawerPage<TDEECalculatorFragment>(main.get(), R.id.nav_tdee_calculator)
        assertEquals(listOf("140", "32"), page.read(R.id.tdee_calculator_bodyweight, R.id.tdee_calculator_age))
        page.type(R.id.tdee_calculator_height_feet to "5", R.id.tdee_calculator_height_inches to "6")
        page.click(R.id.tdee_calculator_button)
        val ids = intArrayOf(R.id.tdee_calculator_result_card, R.id.tdee_calculator_tdee, R.id.tdee_calculator_lose_2_lbs_calories,
                R.id.tdee_calculator_lose_2_lbs_text, R.id.tdee_calculator_gain_1_lb_calories)
        // The goal lines are offsets of the TDEE: 2179 − 1000 = 1179 to lose two pounds a week,
        // 2179 + 500 = 2679 to gain one.
        assertEquals(listOf("shown", "2179", "1179", "Lose 2 lbs per week", "2679"), page.read(*ids))

        // With a body fat percentage the lean mass counts; a lower activity level lowers it all.
        page.type(R.id.tdee_calculator_body_fat_percentage to "25")
        // The spinner position is the enum ordinal, so the spinner's entries must stay in
        // ActivityLevel's declaration order.
        page.select(R.id.tdee_calculator_activity_level_spinner, ActivityLevel.Sedentary.ordinal)
        page.click(R.id.tdee_calculator_button)
        val result = listOf("shown", "2028", "1028", "Lose 2 lbs per week", "2528")
        assertEquals(result, page.read(*ids))
        page = recreated(main)
        assertEquals(result, page.read(*ids))
    }

    @Test
    fun idealBodyweightCalculatorShowsTheAccountsSexAndKeepsItsResult() {
        val main = alice()
        var page = openDrawerPage<IdealBodyweightCalculatorFragment>(main.get(), R.id.nav_ideal_body_weight_calculator)
        page.type(R.id.ideal_bodyweight_calculator_height_feet to "5", R.id.ideal_bodyweight_calculator_height_inches to "6")
        page.click(R.id.ideal_bodyweight_calculator_button)
        val ids = intArrayOf(R.id.ideal_bodyweight_calculator_result_card, R.id.ideal_bodyweight_calculator_female_results_layout,
                R.id.ideal_bodyweight_calculator_male_results_layout, R.id.ideal_bodyweight_calculator_female_powerlifting_most_feds,
                R.id.ideal_bodyweight_calculator_female_marathon_running,
                R.id.ideal_bodyweight_calculator_female_maximum_muscular_potential_12_units)
        // Only the female layout shows; for 5 ft 6 in, the most-federations powerlifting weight
        // reads 165 and the marathon weight 112.
        val result = listOf("shown", "shown", "hidden", "165", "112", "lbs at 12% body fat")
        assertEquals(result, page.read(*ids))
        page = recreated(main)
        assertEquals(result, page.read(*ids))
    }

    @Test
    fun eachCalculatorFlagsEmptyAndOutOfRangeFieldsAndShowsNoResult() {
        // Offline, nothing is prefilled, so blank fields must be flagged too.
        val main = mainFromLauncher(null).get()
        val weight = main.getString(R.string.validation_error_lift_weight)
        val reps = main.getString(R.string.validation_error_lift_reps)
        val bodyweight = main.getString(R.string.validation_error_bodyweight)
        val height = main.getString(R.string.validation_error_height)
        val oneRm = openDrawerPage<OneRepMaxCalculatorFragment>(main, R.id.nav_one_rep_max_calculator)
        // Weight is blank and 11 reps is above the accepted 1 to 10, so both fields get errors.
        oneRm.type(R.id.one_rep_max_calculator_reps to "11")
        oneRm.click(R.id.one_rep_max_calculator_button)
        assertEquals(listOf(weight, reps), oneRm.errors(R.id.one_rep_max_calculator_weight, R.id.one_rep_max_calculator_reps))
        assertEquals(listOf("hidden"), oneRm.read(R.id.one_rep_max_calculator_result_card))

        // Offline there is no account bodyweight to start from.
        val wilks = openDrawerPage<WilksCalculatorFragment>(main, R.id.nav_wilks_calculator)
        wilks.type(R.id.wilks_calculator_back_squat_reps to "0", R.id.wilks_calculator_bench_press_weight to "100",
                R.id.wilks_calculator_bench_press_reps to "11", R.id.wilks_calculator_deadlift_weight to "-5")
        wilks.click(R.id.wilks_calculator_button)
        // In id order: blank bodyweight, blank squat weight, squat reps of 0, a valid bench weight
        // of 100 with no error, bench reps of 11, and a deadlift weight of −5.
        assertEquals(listOf(bodyweight, weight, reps, null, reps, weight), wilks.errors(R.id.wilks_calculator_bodyweight,
                R.id.wilks_calculator_back_squat_weight, R.id.wilks_calculator_back_squat_reps, R.id.wilks_calculator_bench_press_weight,
                R.id.wilks_calculator_bench_press_reps, R.id.wilks_calculator_deadlift_weight))
        assertEquals(listOf("hidden"), wilks.read(R.id.wilks_calculator_result_card))

        val tdee = openDrawerPage<TDEECalculatorFragment>(main, R.id.nav_tdee_calculator)
        tdee.type(R.id.tdee_calculator_height_feet to "5", R.id.tdee_calculator_height_inches to "12",
                R.id.tdee_calculator_age to "10", R.id.tdee_calculator_body_fat_percentage to "100")
        tdee.click(R.id.tdee_calculator_button)
        // 5 feet passes, but 12 inches is out of range; bodyweight is blank, and age 10 and body
        // fat 100 are refused.
        assertEquals(listOf(null, height, bodyweight, main.getString(R.string.validation_error_age),
                main.getString(R.string.validation_error_body_fat_percentage)),
                tdee.errors(R.id.tdee_calculator_height_feet, R.id.tdee_calculator_height_inches, R.id.tdee_calculator_bodyweight,
                        R.id.tdee_calculator_age, R.id.tdee_calculator_body_fat_percentage))
        assertEquals(listOf("hidden"), tdee.read(R.id.tdee_calculator_result_card))

        val ideal = openDrawerPage<IdealBodyweightCalculatorFragment>(main, R.id.nav_ideal_body_weight_calculator)
        ideal.type(R.id.ideal_bodyweight_calculator_height_feet to "0", R.id.ideal_bodyweight_calculator_height_inches to "-1")
        ideal.click(R.id.ideal_bodyweight_calculator_button)
        assertEquals(listOf(height, height), ideal.errors(R.id.ideal_bodyweight_calculator_height_feet,
                R.id.ideal_bodyweight_calculator_height_inches))
        assertEquals(listOf("hidden"), ideal.read(R.id.ideal_bodyweight_calculator_result_card))
    }

    @Test
    fun unitSpinnersSwitchLabelsHeightFieldsAndFormulas() {
        val main = mainFromLauncher(null).get()
        // The unit spinners must also list their systems in UnitSystem order.
        val metric = UnitSystem.Metric.ordinal
        val wilks = openDrawerPage<WilksCalculatorFragment>(main, R.id.nav_wilks_calculator)
        wilks.select(R.id.wilks_calculator_units_spinner, metric)
        wilks.type(R.id.wilks_calculator_bodyweight to "80", R.id.wilks_calculator_back_squat_weight to "200",
                R.id.wilks_calculator_bench_press_weight to "140", R.id.wilks_calculator_deadlift_weight to "250")
        wilks.click(R.id.wilks_calculator_button)
        // Labels switch to kg, and 403 is the metric Wilks score for an 80 kg lifter with a 590 kg
        // total.
        assertEquals(listOf("kg", "403"), wilks.read(R.id.wilks_calculator_bench_press_units_text, R.id.wilks_calculator_wilks_text))

        // In metric only the centimetre field counts: the hidden feet and inches are not checked.
        val tdee = openDrawerPage<TDEECalculatorFragment>(main, R.id.nav_tdee_calculator)
        val sections = intArrayOf(R.id.tdee_calculator_imperial_height_section, R.id.tdee_calculator_metric_height_section)
        assertEquals(listOf("shown", "hidden"), tdee.read(*sections))
        tdee.select(R.id.tdee_calculator_units_spinner, metric)
        assertEquals(listOf("hidden", "shown", "kg"), tdee.read(*sections, R.id.tdee_calculator_bodyweight_units_text))
        tdee.type(R.id.tdee_calculator_height_centimeters to "180", R.id.tdee_calculator_bodyweight to "80",
                R.id.tdee_calculator_age to "30")
        tdee.click(R.id.tdee_calculator_button)
        // The feet and inches fields are blank yet carry no error, which shows that the hidden
        // imperial fields are skipped.
        assertEquals(listOf(null, null), tdee.errors(R.id.tdee_calculator_height_feet, R.id.tdee_calculator_height_inches))
        // The loss label is in kilograms, although the view id names pounds.
        assertEquals(listOf("2848", "Lose 0.9 kg per week"), tdee.read(R.id.tdee_calculator_tdee, R.id.tdee_calculator_lose_2_lbs_text))

        val ideal = openDrawerPage<IdealBodyweightCalculatorFragment>(main, R.id.nav_ideal_body_weight_calculator)
        ideal.select(R.id.ideal_bodyweight_calculator_units_spinner, metric)
        ideal.type(R.id.ideal_bodyweight_calculator_height_centimeters to "168")
        ideal.click(R.id.ideal_bodyweight_calculator_button)
        assertEquals(listOf("hidden", "shown", "82", "kg"), ideal.read(R.id.ideal_bodyweight_calculator_imperial_height_section,
                R.id.ideal_bodyweight_calculator_metric_height_section, R.id.ideal_bodyweight_calculator_male_powerlifting_most_feds,
                R.id.ideal_bodyweight_calculator_male_olympic_weightlifting_units))
    }
}
