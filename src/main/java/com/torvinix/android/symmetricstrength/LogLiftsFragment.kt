/*
 * Runs a three-page lift-logging wizard: step fragments in a non-swipeable pager, moved by back,
 * next and analyze buttons. One LogLiftsData holds all form state; it is seeded from saved
 * instance state or else from HttpClient.liftData, handed to each step fragment the pager creates,
 * and updated through the listener callbacks those steps invoke. Page changes only restyle
 * buttons, subtitle and step dots, while validation gates moving forward. Analyze converts the
 * entries into a LiftData, with special lifts given absolute loads derived from bodyweight, then
 * either opens an analysis-only activity or posts it through HttpClient and finishes the host on
 * success.
 */
package com.torvinix.android.symmetricstrength

import android.os.Bundle
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.support.design.widget.Snackbar
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.trello.rxlifecycle.components.support.RxFragment
import com.trello.rxlifecycle.kotlin.bindToLifecycle
import java.lang.ref.WeakReference
import java.util.Date
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

private const val TAG = "LogLiftsFragment"
/**
 * Bundle key under which onSaveInstanceState stores the whole form state and onCreateView reads it
 * back.
 */
private const val KEY_LOG_LIFTS_DATA = "log_lifts_data"
private const val ARG_OFFLINE_MODE = "log_lifts_offline_mode"

/**
 * Create the fragment through this factory, because onCreateView reads the offline flag from
 * arguments without a null check.
 */
fun newLogLiftsFragmentInstance(offlineMode : Boolean) : LogLiftsFragment {
    val args = Bundle()
    args.putBoolean(ARG_OFFLINE_MODE, offlineMode)
    val logLiftsFragment = LogLiftsFragment()
    logLiftsFragment.arguments = args
    return logLiftsFragment
}

/**
 * Request code for the analysis-only activity; onActivityResult uses it to send the wizard back to
 * its first page.
 */
internal const val REQUEST_ANALYZE_ONLY = 1

/**
 * Implements all three step listeners so every page writes into the same mLogLiftsData instead of
 * keeping its own copy of the answers.
 */
class LogLiftsFragment : RxFragment(),
        LogLiftsStepOneFragment.LogLiftsStepOneListener,
        LogLiftsStepTwoFragment.LogLiftsStepTwoListener,
        LogLiftsStepThreeFragment.LogLiftsStepThreeListener {
    private lateinit var v: View
    /**
     * Defaults until onCreateView overrides them; there is one LiftEntry per Lift in Lift.values()
     * order, so entry index i always refers to Lift.values()[i], which the seeding loop and
     * showAnalysis rely on.
     */
    private var mLogLiftsData = LogLiftsData(
            UnitSystem.Imperial,
            2,
            Sex.Male,
            null,
            null,
            false,
            ArrayList(
                    Lift.values().map { lift -> LiftEntry(lift, false, null, null, null) }
            )
    )

    /**
     * Weak so a page destroyed by the state pager is not kept alive; each may be null or cleared,
     * and every user treats that case as a no-op or as valid.
     */
    private var mStepOneFragment: WeakReference<LogLiftsStepOneFragment>? = null
    private var mStepTwoFragment: WeakReference<LogLiftsStepTwoFragment>? = null
    private var mStepThreeFragment: WeakReference<LogLiftsStepThreeFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        v = inflater.inflate(R.layout.fragment_log_lifts, container, false)

        // Compound drawables are set in code on API 21 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v.findViewById<Button>(R.id.log_lifts_back).setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, R.drawable.ic_back),
                    null,
                    null,
                    null
            )

            v.findViewById<Button>(R.id.log_lifts_next).setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(context, R.drawable.ic_next),
                    null
            )
        }


        // Saved state wins and replaces the whole object; server defaults are applied only on a
        // fresh start.
        val savedLogLiftsData = savedInstanceState?.getSerializable(KEY_LOG_LIFTS_DATA) as LogLiftsData?
        if (savedLogLiftsData != null) {
            mLogLiftsData = savedLogLiftsData
        } else {
            val liftData = HttpClient.liftData
            if (liftData != null) {
                // update mLogLiftsData with defaults from liftData

                mLogLiftsData.unitSystem = liftData.unitSystem
                // indexOf returns -1 when the stored roundTo is not one of roundToChoices, and
                // then the default position is kept.
                val roundToIndex = roundToChoices.indexOf(liftData.roundTo)
                if (roundToIndex != -1) {
                    mLogLiftsData.roundToPosition = roundToIndex
                }
                mLogLiftsData.sex = liftData.sex
                mLogLiftsData.bodyweight = liftData.bodyweight
                mLogLiftsData.age = liftData.age

                // Indexes liftEntries by the position in Lift.values(), which matches because the
                // entries were built from the same array in the same order.
                Lift.values().forEachIndexed({ i, lift ->
                    val liftWeight = liftData.getWeight(lift)
                    val liftReps = liftData.getReps(lift)

                    // Only lifts that have both a weight and reps on record start checked; others
                    // keep their unchecked, empty defaults.
                    if (liftWeight != null && liftReps != null) {
                        mLogLiftsData.liftEntries[i].checked = true
                        mLogLiftsData.liftEntries[i].reps = liftReps

                        // For special lifts the entry's weight is the added or assisting amount
                        // plus a lift type, not the total load; showAnalysis turns it back into a
                        // total using bodyweight.
                        if (liftIsSpecial(lift)) {
                            // Initialize the weighted/assisted amount and lift type from the stored
                            // lift data.
                            mLogLiftsData.liftEntries[i].weight = liftData.getSpecialLiftWeight(lift)
                            mLogLiftsData.liftEntries[i].liftType = liftData.getLiftType(lift)
                        } else {
                            mLogLiftsData.liftEntries[i].weight = liftWeight
                        }
                    }
                })
            }
        }
        // Only step one receives the offline flag.
        val offlineMode = arguments.getBoolean(ARG_OFFLINE_MODE)

        v.findViewById<NonSwipeableViewPager>(R.id.log_lifts_view_pager).adapter =
                object : FragmentStatePagerAdapter(childFragmentManager) {
                    // Every page gets mLogLiftsData, so changes made through one step's callbacks
                    // are visible when the next page is built.
                    override fun getItem(position: Int): Fragment =
                            when (position) {
                                0 -> newLogLiftsStepOneFragmentInstance(mLogLiftsData, offlineMode)
                                1 -> newLogLiftsStepTwoFragmentInstance(mLogLiftsData)
                                else -> newLogLiftsStepThreeFragmentInstance(mLogLiftsData)
                            }

                    override fun getCount(): Int = 3

                    // The super call either hands back a fragment the adapter already holds or
                    // builds one via getItem, so recording it here catches both cases, including
                    // pages recreated after a state restore.
                    override fun instantiateItem(container: ViewGroup?, position: Int): Any {
                        val createdFragment = super.instantiateItem(container, position) as Fragment

                        when (position) {
                            0 -> mStepOneFragment = WeakReference(createdFragment as LogLiftsStepOneFragment)
                            1 -> mStepTwoFragment = WeakReference(createdFragment as LogLiftsStepTwoFragment)
                            2 -> mStepThreeFragment = WeakReference(createdFragment as LogLiftsStepThreeFragment)
                        }

                        return createdFragment
                    }
                }

        v.findViewById<NonSwipeableViewPager>(R.id.log_lifts_view_pager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(index: Int) {
                // Runs on every page change, before any restyling, so a keyboard opened on one
                // step never stays over the next.
                hideKeyboard(activity)

                // Page 0 hides back and analyze; page 1 shows back and next; page 2 swaps next for
                // analyze. The big dot marks the current step, small dots the others.
                when (index) {
                    0 -> {
                        hideButton(v.findViewById(R.id.log_lifts_back))
                        showButton(v.findViewById(R.id.log_lifts_next))
                        hideButton(v.findViewById(R.id.log_lifts_analyze))

                        v.findViewById<TextView>(R.id.log_lifts_subtitle).text = getString(R.string.log_lifts_step_one_text)
                        v.findViewById<ImageView>(R.id.log_lifts_step_one_indicator).setImageDrawable(
                                VectorDrawableCompat.create(resources, R.drawable.ic_dot_big, context.theme)
                        )
                        v.findViewById<ImageView>(R.id.log_lifts_step_two_indicator).setImageDrawable(
                                VectorDrawableCompat.create(resources, R.drawable.ic_dot_small, context.theme)
                        )
                        v.findViewById<ImageView>(R.id.log_lifts_step_three_indicator).setImageDrawable(
                                VectorDrawableCompat.create(resources, R.drawable.ic_dot_small, context.theme)
                        )
                    }
                    1 -> {
                        showButton(v.findViewById(R.id.log_lifts_back))
                        showButton(v.findViewById(R.id.log_lifts_next))
                        hideButton(v.findViewById(R.id.log_lifts_analyze))

                        v.findViewById<TextView>(R.id.log_lifts_subtitle).text = getString(R.string.log_lifts_step_two_text)
                        v.findViewById<ImageView>(R.id.log_lifts_step_one_indicator).setImageDrawable(
                                VectorDrawableCompat.create(resources, R.drawable.ic_dot_small, context.theme)
                        )
                        v.findViewById<ImageView>(R.id.log_lifts_step_two_indicator).setImageDrawable(
                                VectorDrawableCompat.create(resources, R.drawable.ic_dot_big, context.theme)
                        )
                        v.findViewById<ImageView>(R.id.log_lifts_step_three_indicator).setImageDrawable(
                                VectorDrawableCompat.create(resources, R.drawable.ic_dot_small, context.theme)
                        )

                    }
                    else -> {
                        showButton(v.findViewById(R.id.log_lifts_back))
                        hideButton(v.findViewById(R.id.log_lifts_next))
                        showButton(v.findViewById(R.id.log_lifts_analyze))

                        v.findViewById<TextView>(R.id.log_lifts_subtitle).text = getString(R.string.log_lifts_step_three_text)
                        v.findViewById<ImageView>(R.id.log_lifts_step_one_indicator).setImageDrawable(
                                VectorDrawableCompat.create(resources, R.drawable.ic_dot_small, context.theme)
                        )
                        v.findViewById<ImageView>(R.id.log_lifts_step_two_indicator).setImageDrawable(
                                VectorDrawableCompat.create(resources, R.drawable.ic_dot_small, context.theme)
                        )
                        v.findViewById<ImageView>(R.id.log_lifts_step_three_indicator).setImageDrawable(
                                VectorDrawableCompat.create(resources, R.drawable.ic_dot_big, context.theme)
                        )
                    }
                }
            }
        })

        v.findViewById<Button>(R.id.log_lifts_back).setOnClickListener {
            // Moves one page back; on page 0 nothing happens because there is no earlier step.
            when (v.findViewById<NonSwipeableViewPager>(R.id.log_lifts_view_pager).currentItem) {
                1 -> v.findViewById<NonSwipeableViewPager>(R.id.log_lifts_view_pager).currentItem = 0

                2 -> v.findViewById<NonSwipeableViewPager>(R.id.log_lifts_view_pager).currentItem = 1
            }
        }

        v.findViewById<Button>(R.id.log_lifts_next).setOnClickListener {
            when (v.findViewById<NonSwipeableViewPager>(R.id.log_lifts_view_pager).currentItem) {
                0 -> {
                    // A missing or collected step fragment counts as valid, so the wizard still
                    // advances rather than getting stuck.
                    val isValid = mStepOneFragment?.get()?.validate() ?: true
                    if (isValid) {
                        v.findViewById<NonSwipeableViewPager>(R.id.log_lifts_view_pager).currentItem = 1
                    }
                }

                // Unlike step one, a failed step two check shows a toast from here; on page 2 the
                // button is hidden and the click does nothing.
                1 -> {
                    val isValid = mStepTwoFragment?.get()?.validate() ?: true
                    if (isValid) {
                        v.findViewById<NonSwipeableViewPager>(R.id.log_lifts_view_pager).currentItem = 2
                    } else {
                        Toast.makeText(context, R.string.validation_error_checked_lifts, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        v.findViewById<Button>(R.id.log_lifts_analyze).setOnClickListener {
            // Reps must be between 1 and 10; weights must be positive
            val liftEntryRepsAreInvalid = { r: Int? -> r == null || r < 1 || r > 10 }
            val liftEntryWeightIsInvalid = { w: Double? -> w == null || w <= 0.0 }

            // A checked entry fails if its reps are out of range, or if its liftType is not
            // Standard and its weight is missing or not positive; Standard entries skip the weight
            // check. Example: weighted pull-up with weight 0.0 fails; unchecked entries are never
            // inspected.
            val allCheckedLiftsAreFilled = mLogLiftsData.liftEntries
                    .filter {
                        it.checked && (
                            liftEntryRepsAreInvalid(it.reps) ||
                            (it.liftType != SpecialLiftType.Standard && liftEntryWeightIsInvalid(it.weight))
                        )
                    }
                    .isEmpty()

            if (allCheckedLiftsAreFilled) {
                showAnalysis()
            } else {
                Toast.makeText(context, R.string.validation_error_lift_entries, Toast.LENGTH_LONG).show()
            }
        }

        // Sets the label from the restored or default flag; onAnalyzeOnlyChanged keeps it in step
        // afterwards.
        v.findViewById<Button>(R.id.log_lifts_analyze).setText(
            if (mLogLiftsData.analyzeOnly) R.string.analyze else R.string.log_lifts
        )

        return v
    }


    override fun onSaveInstanceState(savedInstanceState: Bundle?) {
        super.onSaveInstanceState(savedInstanceState)
        // Stores the whole form object, which onCreateView restores ahead of any server defaults.
        savedInstanceState?.putSerializable(KEY_LOG_LIFTS_DATA, mLogLiftsData)
    }


    /**
     * Returns true when it consumed the press by going back one page; false on the first page
     * leaves the press to the caller.
     */
    fun handleBackPressed(): Boolean {
        val currentPage = v.findViewById<NonSwipeableViewPager>(
                R.id.log_lifts_view_pager
        ).currentItem

        return if (currentPage > 0) {
            v.findViewById<NonSwipeableViewPager>(
                    R.id.log_lifts_view_pager
            ).currentItem = currentPage - 1
            true
        } else {
            false
        }
    }

    /**
     * Acts only on a visible view; disabling first means the button cannot be clicked during the
     * 200 ms fade, and it becomes GONE only when the fade ends.
     */
    private fun hideButton(view: View) {
        if (view.visibility == View.VISIBLE) {
            view.isEnabled = false
            view.animate().alpha(0.0f).setDuration(200).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    view.visibility = View.GONE
                }
            })
        }
    }

    /**
     * Acts only on a GONE view; it is made visible and enabled at once and fades from the alpha 0
     * left by hideButton back to 1.
     */
    private fun showButton(view: View) {
        if (view.visibility == View.GONE) {
            view.visibility = View.VISIBLE
            view.isEnabled = true
            // Setting a listener replaces the one hideButton installed on this view's animator,
            // whose end callback would otherwise turn the view GONE again when this fade-in
            // finished.
            view.animate().alpha(1.0f).setDuration(200).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_ANALYZE_ONLY -> {
                // Returning from the analysis-only screen jumps straight to step one without a
                // scroll animation; the result code and data are not read.
                v.findViewById<NonSwipeableViewPager>(R.id.log_lifts_view_pager).setCurrentItem(0, false)
            }
        }
    }


    override fun onUnitSystemChanged(unitSystem: UnitSystem) {
        // Only a real change triggers work, so repeated callbacks with the same system do not
        // rebuild the step-three list.
        if (mLogLiftsData.unitSystem != unitSystem) {
            Log.d(TAG, "Unit system has been changed.")

            mLogLiftsData.unitSystem = unitSystem

            // Step three is rebuilt so its weight inputs use the new unit system.
            resetStepThreeRecyclerView()
        }
    }

    override fun onRoundToChanged(roundToPosition: Int) {
        Log.d(TAG, "Round to has been changed.")

        // Out-of-range positions are ignored, keeping the roundToChoices lookup in showAnalysis in
        // bounds.
        if (roundToPosition < roundToChoices.size && roundToPosition >= 0) {
            mLogLiftsData.roundToPosition = roundToPosition
        }
    }

    override fun onSexChanged(sex: Sex) {
        Log.d(TAG, "Sex has been changed.")

        mLogLiftsData.sex = sex
    }

    override fun onBodyweightChanged(bodyweight: Double?) {
        Log.d(TAG, "Bodyweight has been changed.")

        mLogLiftsData.bodyweight = bodyweight
    }

    override fun onAgeChanged(age: Double?) {
        Log.d(TAG, "Age has been changed.")

        mLogLiftsData.age = age
    }

    override fun onAnalyzeOnlyChanged(analyzeOnly: Boolean) {
        Log.d(TAG, "The \"Analyze Only\" option has changed.")

        mLogLiftsData.analyzeOnly = analyzeOnly
        // Keeps the analyze button label matched to the flag: analyze when only analyzing, log
        // lifts otherwise.
        v.findViewById<Button>(R.id.log_lifts_analyze).setText(
                if (analyzeOnly) R.string.analyze else R.string.log_lifts
        )
    }

    override fun onCheckedLiftChanged(lift: Lift, checked: Boolean) {
        Log.d(TAG, "Checked lifts have been changed.")

        // A lift with no matching entry is ignored; a found entry is changed in place, so every
        // holder of mLogLiftsData sees it.
        val entry = mLogLiftsData.liftEntries.firstOrNull { it.lift == lift }
        if (entry != null) {
            entry.checked = checked
        }

        // Rebuilds step three from the updated entries, since its list depends on which lifts are
        // checked.
        resetStepThreeRecyclerView()
    }

    override fun onLiftTypeChanged(lift: Lift, liftType: SpecialLiftType) {
        Log.d(TAG, "The lift type for $lift has changed.")

        // Lift type, weight and reps changes only update the entry and do not rebuild step three.
        val entry = mLogLiftsData.liftEntries.firstOrNull { it.lift == lift }
        if (entry != null) {
            entry.liftType = liftType
        }
    }

    override fun onLiftWeightChanged(lift: Lift, weight: Double?) {
        Log.d(TAG, "The weight for $lift has changed.")

        val entry = mLogLiftsData.liftEntries.firstOrNull { it.lift == lift }
        if (entry != null) {
            entry.weight = weight
        }
    }

    override fun onLiftRepsChanged(lift: Lift, reps: Int?) {
        Log.d(TAG, "The reps for $lift has changed.")

        val entry = mLogLiftsData.liftEntries.firstOrNull { it.lift == lift }
        if (entry != null) {
            entry.reps = reps
        }
    }

    /**
     * Does nothing if step three has not been created or was collected; when it is created later,
     * getItem hands it the current mLogLiftsData anyway.
     */
    private fun resetStepThreeRecyclerView() {
        mStepThreeFragment?.get()?.setRecyclerViewAdapter(
                mLogLiftsData.liftEntries,
                mLogLiftsData.unitSystem
        )
    }

    private fun showAnalysis() {
        // Returns silently unless there are exactly 14 entries and a bodyweight, because the
        // LiftData call below reads indexes 0 through 13 and needs bodyweight as the base for
        // special lifts.
        if (mLogLiftsData.liftEntries.size == 14 &&
                mLogLiftsData.bodyweight != null) {

            val lifts = Lift.values()

            // Unchecked lifts give null. Special lifts give an absolute load: Standard is
            // bodyweight, Weighted adds the entry weight, Assisted subtracts it, a null amount
            // counting as 0. Example: bodyweight 180 with 40 assisting gives 140; with 25 added
            // gives 205. Other lifts give the entered weight.
            val getWeight: (Int) -> Double? = { i ->
                if (!mLogLiftsData.liftEntries[i].checked) {
                    null
                } else {
                    if (liftIsSpecial(lifts[i])) {
                        when (mLogLiftsData.liftEntries[i].liftType) {
                            SpecialLiftType.Standard ->
                                mLogLiftsData.bodyweight!!

                            SpecialLiftType.Weighted ->
                                mLogLiftsData.bodyweight!! + (mLogLiftsData.liftEntries[i].weight ?: 0.0)

                            SpecialLiftType.Assisted ->
                                mLogLiftsData.bodyweight!! - (mLogLiftsData.liftEntries[i].weight ?: 0.0)

                            else -> mLogLiftsData.bodyweight!!
                        }
                    } else {
                        mLogLiftsData.liftEntries[i].weight
                    }
                }
            }
            // Unchecked lifts give null reps even if reps were typed, so they are left out of the
            // data.
            val getReps: (Int) -> Int? = { i ->
                if (!mLogLiftsData.liftEntries[i].checked) {
                    null
                } else {
                    mLogLiftsData.liftEntries[i].reps
                }
            }

            // Weight and reps are passed positionally in pairs 0 through 13, so this order must
            // match both Lift.values() and LiftData's parameters; the timestamp is taken now.
            val liftData = LiftData(
                    0,
                    0,
                    Date(),
                    mLogLiftsData.unitSystem,
                    roundToChoices[mLogLiftsData.roundToPosition],
                    mLogLiftsData.sex,
                    mLogLiftsData.age,
                    mLogLiftsData.bodyweight!!,
                    getWeight(0),
                    getReps(0),
                    getWeight(1),
                    getReps(1),
                    getWeight(2),
                    getReps(2),
                    getWeight(3),
                    getReps(3),
                    getWeight(4),
                    getReps(4),
                    getWeight(5),
                    getReps(5),
                    getWeight(6),
                    getReps(6),
                    getWeight(7),
                    getReps(7),
                    getWeight(8),
                    getReps(8),
                    getWeight(9),
                    getReps(9),
                    getWeight(10),
                    getReps(10),
                    getWeight(11),
                    getReps(11),
                    getWeight(12),
                    getReps(12),
                    getWeight(13),
                    getReps(13)
            )

            // Analyze-only opens a hypothetical analysis and saves nothing; its result comes back
            // through onActivityResult with REQUEST_ANALYZE_ONLY.
            if (mLogLiftsData.analyzeOnly) {
                startActivityForResult(
                        newStrengthAnalysisOnlyActivityIntent(
                                context,
                                liftData,
                                StrengthAnalysisMode.Hypothetical,
                                null
                        ),
                        REQUEST_ANALYZE_ONLY
                )
            } else {
                // The post runs on a new thread and its result is delivered on the main thread;
                // bindToLifecycle ties the subscription to this fragment's lifecycle.
                HttpClient.postLifts(liftData)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .bindToLifecycle(this)
                        .subscribe(object : Subscriber<Boolean>() {
                            override fun onNext(success: Boolean) {
                                if (success) {
                                    Log.d(TAG, "Successfully posted lift data!")

                                    // Only a LogLiftsActivity host is finished with RESULT_OK; any
                                    // other host stays open after a successful post.
                                    if (activity is LogLiftsActivity) {
                                        hideKeyboard(activity)

                                        activity.setResult(Activity.RESULT_OK)
                                        activity.finish()
                                    }
                                } else {
                                    // A false result means the post did not succeed, so a generic
                                    // error is shown and the form stays as it was for another try.
                                    Snackbar.make(
                                            activity.findViewById(R.id.log_lifts_root),
                                            getString(R.string.error_unknown),
                                            Snackbar.LENGTH_LONG
                                    ).show()
                                }
                            }

                            // Errors are logged and shown with their message; the form is left
                            // untouched so the user can retry.
                            override fun onError(e: Throwable) {
                                Log.e(TAG, e.toString())
                                Snackbar.make(
                                        activity.findViewById(R.id.log_lifts_root),
                                        getString(R.string.error) + ": " + e.message,
                                        Snackbar.LENGTH_LONG
                                ).show()
                            }

                            override fun onCompleted() {}
                        })
            }
        }
    }

}
