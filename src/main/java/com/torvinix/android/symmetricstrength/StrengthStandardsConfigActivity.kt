/*
 * Shows a configuration screen for strength standards, handing the unit system, rounding position,
 * sex, bodyweight, optional age and rep-max position to a fragment it adds on first creation. A
 * caller builds the launch Intent with newStrengthStandardsConfigActivityIntent. setConfigResult
 * packs choices into an OK result under the same private extra keys, and the caller reads them
 * back with the top-level accessor functions. Closing through Up or Back sets a cancelled result
 * and slides the screen out downward. The shared app-bar layout is reused with its bottom sheet
 * hidden and its floating action button removed.
 */
package com.torvinix.android.symmetricstrength

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.content.Context

class StrengthStandardsConfigActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_bar_main)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The layout's bottom sheet is unused here; isHideable is set first so that the hidden
        // state can be applied.
        val bottomSheetBehavior = BottomSheetBehavior.from(findViewById<NestedScrollView>(R.id.bottom_sheet))
        bottomSheetBehavior.isHideable = true
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN

        // After a configuration change the fragment manager restores the fragment, so a new one is
        // added only when the container is still empty.
        val contentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (contentFragment == null) {
            // Unit system, sex and bodyweight are required, and a missing one stops the activity
            // with IllegalStateException.
            val unitSystem = intent.getSerializableExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_UNIT_SYSTEM) as UnitSystem?
                    ?: throw IllegalStateException("Unit system not found!")
            // A missing rounding position defaults to 2 and a missing rep-max position to 0.
            val roundToPosition = intent.getIntExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_ROUND_TO_POSITION, 2)
            val sex = intent.getSerializableExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_SEX) as Sex?
                    ?: throw IllegalStateException("Sex not found!")
            // getDoubleExtra returns 0.0 when the extra is absent, so a bodyweight of exactly 0.0
            // counts as missing and throws.
            val bodyweight = intent.getDoubleExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_BODYWEIGHT, 0.0).takeIf { it != 0.0 }
                    ?: throw IllegalStateException("Bodyweight not found!")
            // Age is optional: absent or 0.0 becomes null, matching the factory, which leaves the
            // extra out for a null age.
            val age = intent.getDoubleExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_AGE, 0.0).takeIf { it != 0.0 }
            val repMaxPosition = intent.getIntExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_REP_MAX_POSITION, 0)
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, newStrengthStandardsConfigFragment(unitSystem,
                            roundToPosition, sex, bodyweight, age, repMaxPosition))
                    .commit()
        }
    }

    override fun onPause() {
        hideKeyboard(this)

        super.onPause()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Both Up and Back end here; calling overridePendingTransition right after finish applies
        // slide_out_down to this exit.
        setResult(RESULT_CANCELED)
        finish()
        overridePendingTransition(R.anim.nothing, R.anim.slide_out_down)
        return true
    }

    override fun onBackPressed() {
        onSupportNavigateUp()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Hide fab
        val layoutParams = findViewById<FloatingActionButton>(R.id.fab).layoutParams as CoordinatorLayout.LayoutParams
        // A view anchored in a CoordinatorLayout can have its visibility reset by the layout, so
        // the anchor is cleared before the button is set to GONE.
        layoutParams.anchorId = View.NO_ID
        findViewById<FloatingActionButton>(R.id.fab).layoutParams = layoutParams
        findViewById<FloatingActionButton>(R.id.fab).visibility = View.GONE
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.strength_standards_config_menu, menu)
        return true
    }

    /**
     * Returning false handles no item here, leaving items to the fragments and letting AppCompat
     * route Up on to onSupportNavigateUp.
     */
    override fun onOptionsItemSelected(item: MenuItem?) = false

    /**
     * Stores an OK result under the same keys the launch Intent uses; it does not call finish.
     */
    fun setConfigResult(unitSystem: UnitSystem, roundToPosition: Int, sex: Sex, bodyweight: Double, age: Double?, repMaxPosition: Int) {
        val data = Intent()
        data.putExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_UNIT_SYSTEM, unitSystem)
        data.putExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_ROUND_TO_POSITION, roundToPosition)
        data.putExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_SEX, sex)
        data.putExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_BODYWEIGHT, bodyweight)
        // A Double? takes the Serializable overload, so a null age arrives as null rather than as
        // a number.
        data.putExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_AGE, age)
        data.putExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_REP_MAX_POSITION, repMaxPosition)
        setResult(RESULT_OK, data)
    }
}

private const val STRENGTH_STANDARDS_CONFIG_EXTRA_UNIT_SYSTEM = "com.torvinix.android.symmetricstrength.strength_standards_config_unit_system"
private const val STRENGTH_STANDARDS_CONFIG_EXTRA_ROUND_TO_POSITION = "com.torvinix.android.symmetricstrength.strength_standards_config_round_to_position"
private const val STRENGTH_STANDARDS_CONFIG_EXTRA_SEX = "com.torvinix.android.symmetricstrength.strength_standards_config_sex"
private const val STRENGTH_STANDARDS_CONFIG_EXTRA_BODYWEIGHT = "com.torvinix.android.symmetricstrength.strength_standards_config_bodyweight"
private const val STRENGTH_STANDARDS_CONFIG_EXTRA_AGE = "com.torvinix.android.symmetricstrength.strength_standards_config_age"
private const val STRENGTH_STANDARDS_CONFIG_EXTRA_REP_MAX_POSITION = "com.torvinix.android.symmetricstrength.strength_standards_config_rep_max_position"

/**
 * Returns null when the extra is absent, as on a result Intent that never held it.
 */
fun strengthStandardsConfigActivityUnitSystem(result: Intent) = result.getSerializableExtra(
    STRENGTH_STANDARDS_CONFIG_EXTRA_UNIT_SYSTEM
) as UnitSystem?
// -1 marks a missing extra
fun strengthStandardsConfigActivityRoundToPosition(result: Intent):Int? {
    val position = result.getIntExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_ROUND_TO_POSITION, -1)
    return if (position == -1) null else position
}
fun strengthStandardsConfigActivitySex(result: Intent) = result.getSerializableExtra(
    STRENGTH_STANDARDS_CONFIG_EXTRA_SEX
) as Sex?
fun strengthStandardsConfigActivityBodyweight(result: Intent):Double? {
    // The -1.0 default is the sentinel, so a stored bodyweight of exactly -1.0 also reads back as
    // null.
    val bodyweight = result.getDoubleExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_BODYWEIGHT, -1.0)
    return if (bodyweight == -1.0) null else bodyweight
}
fun strengthStandardsConfigActivityAge(result: Intent):Double? {
    // A null age reads back as the -1.0 default, as a missing one would, and gives null here.
    val age = result.getDoubleExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_AGE, -1.0)
    return if (age == -1.0) null else age
}
fun strengthStandardsConfigActivityRepMaxPosition(result: Intent):Int? {
    // Uses the same -1 sentinel as the rounding position.
    val position = result.getIntExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_REP_MAX_POSITION, -1)
    return if (position == -1) null else position
}

/**
 * Builds the Intent that onCreate reads; unitSystem and sex go in through the Serializable
 * overload, and age is left out when null.
 */
fun newStrengthStandardsConfigActivityIntent(
    packageContext: Context,
    unitSystem: UnitSystem,
    roundToPosition: Int,
    sex: Sex,
    bodyweight: Double,
    age: Double?,
    repMaxPosition: Int
): Intent {
    val intent = Intent(packageContext, StrengthStandardsConfigActivity::class.java)
    intent.putExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_UNIT_SYSTEM, unitSystem)
    intent.putExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_ROUND_TO_POSITION, roundToPosition)
    intent.putExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_SEX, sex)
    intent.putExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_BODYWEIGHT, bodyweight)
    // Leaving the extra out makes getDoubleExtra fall back to 0.0 in onCreate, which maps it to a
    // null age.
    if (age != null)
        intent.putExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_AGE, age)
    intent.putExtra(STRENGTH_STANDARDS_CONFIG_EXTRA_REP_MAX_POSITION, repMaxPosition)
    return intent
}
