/*
 * Shows the estimated weight for each lift at a chosen strength classification, for a lifter
 * described by unit system, rounding choice, sex, bodyweight, optional age and rep count. Options
 * come from saved instance state, or else from the arguments built by
 * newStrengthStandardsFragment, while the rep-max position lives in default shared preferences. A
 * seekbar changes the classification, and a config activity started for a result replaces the
 * other options. Either path writes the new values into the adapter's public fields, then calls
 * notifyDataSetChanged, so each row rebinds through StrengthStandardsHolder.bindStandard. Options
 * are also pushed to MainActivity after a config result and in onDestroy.
 */
package com.torvinix.android.symmetricstrength

import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.SeekBar
import kotlinx.android.synthetic.main.fragment_strength_standards.view.*
import kotlinx.android.synthetic.main.list_item_strength_standard.view.*
import java.text.DecimalFormat

class StrengthStandardsFragment : Fragment() {
    /**
     * Starting colour for the next classification colour animation; setClassificationText replaces
     * it with the new colour on every call, so each animation starts from the colour that was last
     * shown.
     */
    private var mOldColor = Color.BLACK
    private lateinit var v: View
    private var mSelectedClassification = StrengthClassification.Untrained
    private var mUnitSystem: UnitSystem? = null
    private var mRoundToPosition: Int? = null
    private var mSex: Sex? = null
    private var mBodyweight: Double? = null
    private var mAge: Double? = null
    /**
     * Index of the rep-max choice, where 0 means one rep; it is read from and written to shared
     * preferences, never to instance state.
     */
    private var mRepMaxPosition: Int? = null
    /**
     * Counts scroll events seen by the listener that preventIncomingAutoScroll installs; it is
     * reset to 0 whenever that listener is installed or removed.
     */
    private var mAutoScrollCount: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        v = inflater.inflate(R.layout.fragment_strength_standards, container, false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v.strength_standards_classification_text_layout.clipToOutline = true
        }
        val defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context)

        // For each option, a value from saved instance state wins over the fragment argument, so a
        // value changed by the config activity survives recreation.
        mSelectedClassification = if (savedInstanceState?.getSerializable(KEY_CLASSIFICATION) != null) {
            savedInstanceState.getSerializable(KEY_CLASSIFICATION) as StrengthClassification
        } else {
            arguments!!.getSerializable(ARG_CLASSIFICATION) as StrengthClassification
        }
        mUnitSystem = if (savedInstanceState?.getSerializable(KEY_UNIT_SYSTEM) != null) {
            savedInstanceState.getSerializable(KEY_UNIT_SYSTEM) as UnitSystem
        } else {
            arguments!!.getSerializable(ARG_UNIT_SYSTEM) as UnitSystem
        }
        mRoundToPosition = if (savedInstanceState != null) {
            // -1 marks a missing key, and then the argument is used; if that argument is also
            // missing, position 2 is the default.
            savedInstanceState.getInt(KEY_ROUND_TO_POSITION, -1).takeUnless { it == -1 }
                    ?: arguments!!.getInt(ARG_ROUND_TO_POSITION, 2)
        } else {
            arguments!!.getInt(ARG_ROUND_TO_POSITION, 2)
        }
        mSex = if (savedInstanceState?.getSerializable(KEY_SEX) != null) {
            savedInstanceState.getSerializable(KEY_SEX) as Sex
        } else {
            arguments!!.getSerializable(ARG_SEX) as Sex
        }
        mBodyweight = if (savedInstanceState != null) {
            // A saved bodyweight of -1.0 is treated as missing and falls back to the argument, or
            // to 180.0 if the argument is absent too.
            savedInstanceState.getDouble(KEY_BODYWEIGHT, -1.0).takeUnless { it == -1.0 }
                    ?: arguments!!.getDouble(ARG_BODYWEIGHT, 180.0)
        } else {
            arguments!!.getDouble(ARG_BODYWEIGHT, 180.0)
        }
        mAge = if (savedInstanceState != null) {
            // A missing age is saved by leaving the key out (see onSaveInstanceState), so -1.0
            // stands for "no age" and does not fall back to the argument. A real age of -1.0
            // would also come back as null.
            savedInstanceState.getDouble(KEY_AGE, -1.0).takeUnless { it == -1.0 }
        } else {
            // The factory leaves ARG_AGE out when age is null, so the -1.0 default comes back and
            // is turned into null.
            arguments!!.getDouble(ARG_AGE, -1.0).takeUnless { it == -1.0 }
        }
        // A missing preference gives position 0, which setRepMaxText shows as "1" and the adapter
        // receives as repMax 1.
        mRepMaxPosition = defaultPrefs.getInt(PREF_REP_MAX_POSITION, 0)
        setRepMaxText(mRepMaxPosition!!)
        setSubtitleText(mAge, mBodyweight!!, mUnitSystem!!, mSex!!)
        v.strength_standards_seekbar.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int,
                                               fromUser: Boolean) {
                    if (fromUser) {
                        // The seekbar progress is the classification ordinal minus one, so
                        // progress 0 maps to the value at index 1. The classification at index 0
                        // has no seekbar position and can only be shown when it arrives from state
                        // or arguments.
                        mSelectedClassification = strengthClassificationVals[progress+1]
                        setClassificationText(mSelectedClassification, true)
                        // The same adapter is also stored in mStrengthStandardsAdapter; here it is
                        // reached through the recycler view instead.
                        val adapter = v.strength_standards_recycler_view.adapter
                                as StrengthStandardsAdapter
                        adapter.strengthClassification = mSelectedClassification
                        adapter.notifyDataSetChanged()
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            }
        )
        v.post { // Sets position only after the seekbar is laid out
            v.strength_standards_seekbar.progress = mSelectedClassification.ordinal - 1
            // setClassificationText reads the thumb bounds and view widths, which are only valid
            // after layout, so it runs here without animation.
            setClassificationText(mSelectedClassification, false)
        }
        v.strength_standards_config_button.setOnClickListener {
            // The config activity gets the current values so its fields start filled in; its reply
            // is handled in onActivityResult under REQUEST_STRENGTH_STANDARDS_CONFIG.
            val i = newStrengthStandardsConfigActivityIntent(
                    context!!,
                    mUnitSystem!!,
                    mRoundToPosition!!,
                    mSex!!,
                    mBodyweight!!,
                    mAge,
                    mRepMaxPosition!!
            )
            startActivityForResult(i, REQUEST_STRENGTH_STANDARDS_CONFIG)
            activity!!.overridePendingTransition(R.anim.slide_in_up, R.anim.nothing)
        }
        val lm = NonScrollableLinearLayoutManager(activity)
        v.strength_standards_recycler_view.layoutManager = lm
        // Turning off nested scrolling lets the enclosing NestedScrollView handle all scrolling of
        // the page.
        v.strength_standards_recycler_view.isNestedScrollingEnabled = false
        v.strength_standards_recycler_view.isLayoutFrozen = true
        mStrengthStandardsAdapter = StrengthStandardsAdapter(
                mUnitSystem!!,
                mSelectedClassification,
                mSex!!,
                mAge,
                mBodyweight!!,
                roundToChoices[mRoundToPosition!!],
                mRepMaxPosition!! + 1
        )
        v.strength_standards_recycler_view.adapter = mStrengthStandardsAdapter
        // Forces the scroll view back to the top for the first scroll event after the list is
        // first filled.
        preventIncomingAutoScroll(1)
        return v
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.putSerializable(KEY_CLASSIFICATION, mSelectedClassification)
        outState?.putSerializable(KEY_UNIT_SYSTEM, mUnitSystem)
        // Nullable values are only written when set. A missing age key is how a null age is
        // restored, and a missing round-to or bodyweight key falls back to the argument on
        // restore.
        mRoundToPosition?.let { outState?.putInt(KEY_ROUND_TO_POSITION, it) }
        outState?.putSerializable(KEY_SEX, mSex)
        mBodyweight?.let { outState?.putDouble(KEY_BODYWEIGHT, it) }
        mAge?.let { outState?.putDouble(KEY_AGE, it) }
    }

    override fun onDestroy() {
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        val mainActivity = activity as MainActivity
        // Hands the current options and classification to the activity; the rep-max position is
        // not included because it is kept in preferences.
        mainActivity.setStrengthStandardsOptions(
                mUnitSystem!!,
                mRoundToPosition!!,
                mSex!!,
                mBodyweight!!,
                mAge,
                mSelectedClassification
        )
        super.onDestroy()
    }

    private var mStrengthStandardsAdapter: StrengthStandardsAdapter? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code, a cancelled result or a missing intent is passed on to the
        // superclass unchanged.
        if (requestCode == REQUEST_STRENGTH_STANDARDS_CONFIG && resultCode == RESULT_OK
                && data != null) {
            // Every value except age is required in the result and throws if absent; age may
            // legitimately come back null.
            mUnitSystem = strengthStandardsConfigActivityUnitSystem(data)
                    ?: throw IllegalStateException("Unit system not found!")
            mRoundToPosition = strengthStandardsConfigActivityRoundToPosition(data)
                    ?: throw IllegalStateException("Round to position not found!")
            mSex = strengthStandardsConfigActivitySex(data)
                    ?: throw IllegalStateException("Sex not found!")
            mBodyweight = strengthStandardsConfigActivityBodyweight(data)
                    ?: throw IllegalStateException("Bodyweight not found!")
            mAge = strengthStandardsConfigActivityAge(data)
            mRepMaxPosition = strengthStandardsConfigActivityRepMaxPosition(data)
                    ?: throw IllegalStateException("Rep max not found!")
            // apply() writes the preference in the background, so onCreateView of a later instance
            // reads the new rep-max position.
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putInt(PREF_REP_MAX_POSITION, mRepMaxPosition!!)
                    .apply()

            val mainActivity = activity as MainActivity
            mainActivity.setStrengthStandardsOptions(
                    mUnitSystem!!,
                    mRoundToPosition!!,
                    mSex!!,
                    mBodyweight!!,
                    mAge,
                    mSelectedClassification
            )

            // The view is refreshed last, after preferences and the activity already hold the new
            // values.
            updateView(
                    mUnitSystem!!,
                    mRoundToPosition!!,
                    mSex!!,
                    mBodyweight!!,
                    mAge,
                    mRepMaxPosition!!
            )
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun updateView(
            unitSystem: UnitSystem,
            roundToPosition: Int,
            sex: Sex,
            bodyweight: Double,
            age: Double?,
            repMaxPosition: Int
    ) {
        // Updates the existing adapter in place rather than creating a new one, so the current
        // classification is kept.
        val adapter = v.strength_standards_recycler_view.adapter as StrengthStandardsAdapter

        setRepMaxText(repMaxPosition)
        setSubtitleText(age, bodyweight, unitSystem, sex)

        adapter.unitSystem = unitSystem
        adapter.roundTo = roundToChoices[roundToPosition]
        adapter.sex = sex
        adapter.bodyweight = bodyweight
        adapter.age = age
        adapter.repMax = repMaxPosition + 1

        adapter.notifyDataSetChanged()
        // Five events are allowed here, against one in onCreateView, because a full rebind of
        // every row can produce several scroll changes.
        preventIncomingAutoScroll(5)
    }

    private fun setClassificationText(selectedClassification: StrengthClassification,
                                      animate: Boolean) {
        val text = getText(strengthClassificationTextId(selectedClassification))

        v.strength_standards_classification_text.text = text

        // The label is kept inside the card: newX = max(left, min(right, thumbX - left)). For
        // example, with padding 16, seekbar width 300 and label width 100, right is 216. A thumb
        // at 150 gives 134, a thumb at 10 gives -6 and is raised to 16, and a thumb at 290 gives
        // 274 and is lowered to 216.
        val thumbX = v.strength_standards_seekbar.thumb.bounds.left.toFloat()
        val leftMarginX = v.strength_standards_card_relative_layout.paddingLeft.toFloat()
        val rightMarginX = v.strength_standards_card_relative_layout.paddingLeft +
                v.strength_standards_seekbar.width -
                v.strength_standards_classification_text.layoutParams.width.toFloat()
        val newX = maxOf(leftMarginX, minOf(rightMarginX, thumbX - leftMarginX))
        val oldX = v.strength_standards_classification_text_layout.x
        val oldColor = mOldColor
        val newColor = ContextCompat.getColor(
                context!!,
                strengthClassificationDarkColorId(selectedClassification)
        )
        // Stored before any animation starts, so a quick second change animates from this target
        // colour and not from a colour partway through the animation.
        mOldColor = newColor
        // Thumb and progress tint lists need API 21, so older devices keep the default seekbar
        // colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v.strength_standards_seekbar.thumbTintList = ColorStateList.valueOf(newColor)
            v.strength_standards_seekbar.progressTintList = ColorStateList.valueOf(newColor)
        }
        // Both animations share a 200 ms duration and one interpolator, so the position and the
        // background colour finish together.
        if (animate) {
            val xAnim = ObjectAnimator.ofFloat(
                    v.strength_standards_classification_text_layout, "x", oldX, newX
            )
            xAnim.duration = 200
            xAnim.interpolator = DecelerateInterpolator()

            val colorAnim = ObjectAnimator.ofObject(
                    v.strength_standards_classification_text, "backgroundColor",
                    ArgbEvaluator(), oldColor, newColor
            )
            colorAnim.duration = xAnim.duration
            colorAnim.interpolator = xAnim.interpolator

            val animSet = AnimatorSet()
            animSet.play(xAnim).with(colorAnim)
            animSet.start()
        } else {
            v.strength_standards_classification_text.setBackgroundColor(newColor)
            v.strength_standards_classification_text_layout.x = newX
        }
        v.strength_standards_classification_text_bottom.text = text
        v.strength_standards_classification_text_bottom.setTextColor(newColor)
        v.strength_standards_classification_description.text = getText(
                strengthClassificationDescriptionId(selectedClassification)
        )
    }

    private fun setRepMaxText (repMaxPosition: Int) {
        // Shows the rep count, not the position: position 2 gives "3 " followed by the rep_max
        // string.
        val repMaxText = (repMaxPosition + 1).toString() + " " + getString(R.string.rep_max)
        v.strength_standards_rm_label.text = repMaxText
    }

    private fun setSubtitleText(age: Double?, bodyweight: Double, unitSystem: UnitSystem,
                                sex: Sex) {
        // "0.#" keeps at most one decimal and drops a trailing zero, so 180.0 shows as "180" and
        // 72.56 as "72.6".
        val df = DecimalFormat("0.#")
        val bodyweightText = df.format(bodyweight)
        val weightUnitsText = displayUnits(unitSystem, true)
        val sexText = when (sex) {
            Sex.Male -> getString(R.string.sex_male).toLowerCase()
            Sex.Female -> getString(R.string.sex_female).toLowerCase()
        }
        // The two format strings take different argument lists: the age version takes age first,
        // followed by the same bodyweight, units and sex arguments.
        if (age != null) {
            val ageText = df.format(age)
            v.strength_standards_details_text.text = String.format(
                    getString(R.string.strength_standards_for_a_with_year),
                    ageText,
                    bodyweightText,
                    weightUnitsText,
                    sexText
            )
        } else {
            v.strength_standards_details_text.text = String.format(
                    getString(R.string.strength_standards_for_a),
                    bodyweightText,
                    weightUnitsText,
                    sexText
            )
        }
    }

    // Keeps the scroll view at the top for the next `counts` scroll events
    private fun preventIncomingAutoScroll(counts: Int) {
        // Calling this again replaces any listener already installed and restarts the count. Each
        // event pins scrollY to 0; with counts 5, events 1 to 4 only reset the scroll, and event 5
        // also removes the listener.
        mAutoScrollCount = 0
        val listener = NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
            mAutoScrollCount++
            if (mAutoScrollCount >= counts) {
                v.strength_standards_scrollview.setOnScrollChangeListener(
                        null as NestedScrollView.OnScrollChangeListener?)
                mAutoScrollCount = 0
            }
            v.strength_standards_scrollview.scrollY = 0
        }
        v.strength_standards_scrollview.setOnScrollChangeListener(listener)
    }

    private inner class StrengthStandardsHolder (itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bindStandard(
                unitSystem: UnitSystem,
                lift: Lift,
                strengthClassification: StrengthClassification,
                sex: Sex,
                age: Double?,
                bodyweight: Double,
                roundTo: Double,
                repMax: Int
        ) {
            // The one-rep max is derived from the classification's score and the lifter's details;
            // a result of exactly 0.0 means no standard, and that row shows empty text.
            val strengthScore = strengthClassificationToScore(strengthClassification)
            val oneRepMax = liftFromStrengthScore(unitSystem, sex, age, bodyweight, strengthScore, lift)

            // Converts the one-rep max into the weight for the chosen number of reps.
            val weight = if (oneRepMax == 0.0) null
                else multiRepMax(repMax, oneRepMax)

            val df = DecimalFormat("0.#")
            val weightText: String = when {
                weight == null -> ""
                // Lifts for which liftIsSpecial is true show the difference from bodyweight
                // instead of the total. A rounded difference of 20 shows as "+20" plus the units,
                // and zero also gets "+". A negative value already carries its own minus sign, so
                // no prefix is added.
                liftIsSpecial(lift) -> {
                    val bodyweightDifference = mRound((weight - bodyweight), roundTo)
                    val prefix = if (bodyweightDifference < 0) "" else "+"
                    // The singular unit label is chosen only when the rounded number is exactly
                    // 1.0; every other value, including 0, uses the plural.
                    val weightLabel = displayUnits(unitSystem, bodyweightDifference == 1.0)
                    prefix + df.format(bodyweightDifference) + " " + weightLabel
                }
                else -> {
                    val roundedWeight = mRound(weight, roundTo)
                    val weightNumber = df.format(roundedWeight)
                    val weightLabel = displayUnits(unitSystem, roundedWeight == 1.0)
                    "$weightNumber $weightLabel"
                }
            }

            itemView.list_item_strength_standard_lift_name.setText(liftTextId(lift))
            itemView.list_item_strength_standard_number.text = weightText
            // The weight is coloured with the same dark colour the classification label and
            // seekbar use.
            val textColor = ContextCompat.getColor(
                    context!!,
                    strengthClassificationDarkColorId(strengthClassification)
            )
            itemView.list_item_strength_standard_number.setTextColor(textColor)
        }
    }

    /**
     * The constructor values are public vars so the seekbar listener and updateView can change
     * them before calling notifyDataSetChanged.
     */
    private inner class StrengthStandardsAdapter(
            var unitSystem: UnitSystem,
            var strengthClassification: StrengthClassification,
            var sex: Sex,
            var age: Double?,
            var bodyweight: Double,
            var roundTo: Double,
            var repMax: Int
    ) : RecyclerView.Adapter<StrengthStandardsHolder>() {
        /**
         * One row per Lift value, in declaration order; the row position is the index into this
         * array.
         */
        private val lifts = Lift.values()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
                : StrengthStandardsHolder {
            val layoutInflater = LayoutInflater.from(activity)
            val view = layoutInflater.inflate(R.layout.list_item_strength_standard, parent,
                    false)
            return StrengthStandardsHolder(view)
        }

        override fun onBindViewHolder(holder: StrengthStandardsHolder, position: Int) {
            val lift = lifts[position]
            holder.bindStandard(
                    unitSystem, lift, strengthClassification, sex, age, bodyweight, roundTo, repMax
            )
        }

        override fun getItemCount() = lifts.size
    }

}

private const val TAG = "StrengthStandardsFragment"

/**
 * Shared-preferences key for the rep-max position; it is read in onCreateView and written after a
 * config result.
 */
internal const val PREF_REP_MAX_POSITION = "repMaxPosition"
internal const val KEY_CLASSIFICATION = "classification"
private const val KEY_UNIT_SYSTEM = "standards_unit_system"
internal const val KEY_ROUND_TO_POSITION = "standards_round_to_position"
private const val KEY_SEX = "standards_sex"
private const val KEY_BODYWEIGHT = "standards_bodyweight"
private const val KEY_AGE = "standards_age"

internal const val REQUEST_STRENGTH_STANDARDS_CONFIG = 1

/**
 * Indexed by ordinal; the seekbar listener reads it at progress + 1.
 */
internal val strengthClassificationVals = StrengthClassification.values()

internal const val ARG_CLASSIFICATION = "strength_standards_classification"
private const val ARG_UNIT_SYSTEM = "strength_standards_unit_system"
private const val ARG_ROUND_TO_POSITION = "strength_standards_round_to_position"
private const val ARG_SEX = "strength_standards_sex"
private const val ARG_BODYWEIGHT = "strength_standards_bodyweight"
private const val ARG_AGE = "strength_standards_age"

fun newStrengthStandardsFragment(
        unitSystem: UnitSystem,
        roundToPosition: Int,
        sex: Sex,
        bodyweight: Double,
        age: Double?,
        classification: StrengthClassification
): StrengthStandardsFragment {
    val args = Bundle()
    args.putSerializable(ARG_UNIT_SYSTEM, unitSystem)
    args.putInt(ARG_ROUND_TO_POSITION, roundToPosition)
    args.putSerializable(ARG_SEX, sex)
    // Bodyweight and age are stored as boxed Doubles, which onCreateView reads back with
    // getDouble.
    args.putSerializable(ARG_BODYWEIGHT, bodyweight)
    // A null age leaves the key out, which the reader maps back to null through its -1.0 default.
    age?.let { args.putSerializable(ARG_AGE, it) }
    args.putSerializable(ARG_CLASSIFICATION, classification)

    val fragment = StrengthStandardsFragment()

    fragment.arguments = args

    return fragment
}
