/*
 * Shows one strength analysis on its own screen. onCreate reads the lift data, mode and optional
 * username from the intent, sets the toolbar title and subtitle for the mode, hides the bottom
 * sheet and adds the analysis fragment unless the container already holds one. Friend modes get a
 * menu whose remove action deletes the friend through HttpClient and, on success, finishes with
 * RESULT_OK; navigating up finishes with RESULT_CANCELED. onCreateOptionsMenu reads mAnalysisMode,
 * so it depends on onCreate having set it first.
 */
package com.torvinix.android.symmetricstrength

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.trello.rxlifecycle.components.support.RxAppCompatActivity
import com.trello.rxlifecycle.kotlin.bindToLifecycle

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Intent extra keys: newStrengthAnalysisOnlyActivityIntent writes them and onCreate reads them
 * back.
 */
val STRENGTH_ANALYSIS_ONLY_EXTRA_LIFT_DATA = "com.torvinix.android.symmetricstrength.strength_analysis_only_lift_data"
val STRENGTH_ANALYSIS_ONLY_EXTRA_MODE = "com.torvinix.android.symmetricstrength.strength_analysis_only_mode"
val STRENGTH_ANALYSIS_ONLY_EXTRA_USERNAME = "com.torvinix.android.symmetricstrength.strength_analysis_only_username"

/**
 * Lift data may be null, in which case onCreate falls back to newEmptyStrengthAnalysisFragment;
 * the username extra is added only when it is not null, so getStringExtra returns null without it.
 */
fun newStrengthAnalysisOnlyActivityIntent(packageContext: Context, liftData: LiftData?, mode: StrengthAnalysisMode, username: String?): Intent {
    val i = Intent(packageContext, StrengthAnalysisOnlyActivity::class.java)
    i.putExtra(STRENGTH_ANALYSIS_ONLY_EXTRA_LIFT_DATA, liftData)
    i.putExtra(STRENGTH_ANALYSIS_ONLY_EXTRA_MODE, mode)
    if (username != null) i.putExtra(STRENGTH_ANALYSIS_ONLY_EXTRA_USERNAME, username)
    return i
}

class StrengthAnalysisOnlyActivity : RxAppCompatActivity() {

    private lateinit var mAnalysisMode: StrengthAnalysisMode
    private var mUsername: String? = null

    /**
     * Clears the floating button's anchor and then sets the button to GONE; the cast expects the
     * layout set in onCreate to contain R.id.fab.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val fab = findViewById(R.id.fab) as FloatingActionButton
        val p = fab.layoutParams as CoordinatorLayout.LayoutParams
        p.anchorId = View.NO_ID
        fab.layoutParams = p
        fab.visibility = View.GONE
    }

    /**
     * Up navigation finishes with RESULT_CANCELED, unlike the RESULT_OK sent after a successful
     * friend removal.
     */
    override fun onSupportNavigateUp(): Boolean {
        setResult(Activity.RESULT_CANCELED)
        finish()
        return true
    }

    /**
     * Only friend modes inflate the remove-friend menu; every other mode uses the default
     * behaviour.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (mAnalysisMode == StrengthAnalysisMode.Friend || mAnalysisMode == StrengthAnalysisMode.FriendWeightHidden) {
            menuInflater.inflate(R.menu.strength_analysis_only_friend_menu, menu)
            return true
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Remove asks HttpClient to delete the friend named in the intent, off the main thread and
     * bound to this activity's lifecycle. The item counts as handled even without a username, and
     * in that case no request is sent.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean = when (item?.itemId) {
        R.id.strength_analysis_only_friend_action_remove -> {
            mUsername?.let {
                HttpClient.deleteFriend(it)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .bindToLifecycle(this@StrengthAnalysisOnlyActivity)
                        .subscribe(object : Subscriber<Boolean>() {
                            override fun onNext(success: Boolean) {
                                // A false result leaves the screen open with no message; only true
                                // finishes with RESULT_OK.
                                if (success) {
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }
                            }

                            // Failures show a generic error in the snackbar and keep the screen
                            // open.
                            override fun onError(e: Throwable) {
                                Snackbar.make(findViewById(R.id.coordinator_layout), this@StrengthAnalysisOnlyActivity.getString(R.string.error_unknown), Snackbar.LENGTH_LONG).show()
                            }

                            override fun onCompleted() {
                            }
                        })
            }
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_bar_main)

        // Lift data may be absent, but a missing mode throws IllegalStateException, since every
        // branch below depends on the mode.
        val liftData = intent.getSerializableExtra(STRENGTH_ANALYSIS_ONLY_EXTRA_LIFT_DATA) as LiftData?
        mAnalysisMode = intent.getSerializableExtra(STRENGTH_ANALYSIS_ONLY_EXTRA_MODE) as StrengthAnalysisMode? ?: throw IllegalStateException("Analysis mode not found!")
        mUsername = intent.getStringExtra(STRENGTH_ANALYSIS_ONLY_EXTRA_USERNAME)

        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar?)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The subtitle depends on the mode: Hypothetical gets a fixed string, Friend a composed
        // line of age, sex and bodyweight, FriendWeightHidden only the sex, and User none. The
        // last two need lift data.
        if (mAnalysisMode == StrengthAnalysisMode.Hypothetical) {
            supportActionBar?.setSubtitle(R.string.strength_analysis_only_subtitle)
        } else if (mAnalysisMode == StrengthAnalysisMode.Friend && liftData != null) {
            // Age and bodyweight are rounded to whole numbers with Math.round, so 29.6 becomes 30.
            val age = liftData.age?.let { Math.round(it).toInt().toString() }
            val sex = this@StrengthAnalysisOnlyActivity.getString(sexTextId(liftData.sex))
            // Converts a weight into the given unit system
            val convertWeight = fun(weight: Double, unitSystem: UnitSystem): Double =
                    if (unitSystem == UnitSystem.Metric) lbToKg(weight)
                    else kgToLb(weight)
            // Bodyweight is shown in the viewer's unit system when logged in, otherwise in the
            // friend's. The unit label below follows the same choice so number and unit agree.
            val loggedInUser = HttpClient.liftData
            // When the logged-in user's unit system differs from the friend's, the friend's
            // bodyweight goes through convertWeight before rounding, for example kilograms into
            // pounds through kgToLb.
            val bodyweight = if (loggedInUser != null) {
                if (loggedInUser.unitSystem != liftData.unitSystem) {
                    convertWeight(liftData.bodyweight, loggedInUser.unitSystem)
                } else {
                    liftData.bodyweight
                }
            } else {
                liftData.bodyweight
            }.let { Math.round(it).toInt().toString() }

            // The age portion is optional; without an age, the subtitle starts directly with the
            // sex and bodyweight part.
            val ageString = age?.let {
                String.format(this@StrengthAnalysisOnlyActivity.getString(R.string.friend_profile_subtitle_age_portion), it)
            }

            val subtitle = StringBuilder()
            subtitle.append(ageString ?: "")
            val s = String.format(this@StrengthAnalysisOnlyActivity.getString(R.string.friend_profile_subtitle),
                    sex,
                    bodyweight,
                    displayUnits(HttpClient.liftData?.unitSystem ?: liftData.unitSystem, false))
            subtitle.append(s)

            supportActionBar?.subtitle = subtitle.toString()
        } else if (mAnalysisMode == StrengthAnalysisMode.FriendWeightHidden && liftData != null) {
            supportActionBar?.setSubtitle(sexTextId(liftData.sex))
        }

        // Both friend modes put the username into the toolbar title.
        if (mAnalysisMode == StrengthAnalysisMode.Friend || mAnalysisMode == StrengthAnalysisMode.FriendWeightHidden) {
            supportActionBar?.title = String.format(getString(R.string.friend_profile_title), mUsername)
        }

        // The shared bottom sheet is made hideable and starts hidden.
        val behaviorHidden = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet) as NestedScrollView)
        behaviorHidden.isHideable = true
        behaviorHidden.state = BottomSheetBehavior.STATE_HIDDEN

        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)

        // When the container already holds a fragment, for example one restored after recreation,
        // it is kept, and a new one is added only on first creation so no second fragment is
        // stacked.
        if (fragment == null) {
            // Friend modes with data also pass the username so the fragment can fetch progress;
            // without data an empty fragment is used; otherwise only the mode and data are passed.
            val f = if ((mAnalysisMode == StrengthAnalysisMode.Friend || mAnalysisMode == StrengthAnalysisMode.FriendWeightHidden) && liftData != null) {
                newStrengthAnalysisFragment(mAnalysisMode, liftData, mUsername)
            } else if (liftData == null) {
                newEmptyStrengthAnalysisFragment(mAnalysisMode, mUsername)
            } else {
                newStrengthAnalysisFragment(mAnalysisMode, liftData)
            }
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, f)
                    .commit()
        }
    }
}
