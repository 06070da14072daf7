/*
 * Shows a TDEE calculator: spinners and text fields collect unit system, sex, bodyweight, age,
 * height, activity level and an optional body fat percentage, and a button fills a result card
 * with daily calories and weekly weight-change targets. Starting choices come from the arguments
 * bundle built by newTDEECalculatorFragmentInstance. The inputs of the last accepted calculation
 * are kept in fields, written to the saved-state bundle, and read back when the view is rebuilt so
 * the card can be recomputed. The click handler runs validate and then calculate, and stores the
 * inputs only after both. Each spinner lists its enum's values() in order, so a spinner position
 * and an enum ordinal are used interchangeably.
 */
package com.torvinix.android.symmetricstrength

import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import kotlinx.android.synthetic.main.fragment_tdee_calculator.view.*
import java.text.DecimalFormat

class TDEECalculatorFragment : Fragment() {
    /**
     * True once a calculation has succeeded; it decides whether the result card is recomputed and
     * shown when the view is rebuilt.
     */
    private var mResultCardShown: Boolean = false
    /**
     * Inputs of the last calculation that passed validate, kept so they can be saved and replayed;
     * all stay null until the first successful click.
     */
    private var mUnitSystem: UnitSystem? = null
    private var mSex: Sex? = null
    private var mBodyweight: Double? = null
    private var mAge: Double? = null
    private var mHeightFeet: Int? = null
    private var mHeightInches: Double? = null
    private var mHeightCentimeters: Double? = null
    private var mActivityLevel: ActivityLevel? = null
    private var mBodyFat: Double? = null

    /**
     * Root of the inflated layout, set in onCreateView; the helper methods read widgets through
     * it, so none of them may run before onCreateView.
     */
    private lateinit var v: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        v = inflater.inflate(R.layout.fragment_tdee_calculator, container, false)
        // Reset on every view creation, so a rebuilt view starts with the card hidden unless the
        // saved bundle says otherwise.
        mResultCardShown = false
        if (savedInstanceState != null) {
            mResultCardShown = savedInstanceState.getBoolean(KEY_RESULT_SHOWN)
            mUnitSystem = savedInstanceState.getSerializable(KEY_UNIT_SYSTEM) as UnitSystem?
            mSex = savedInstanceState.getSerializable(KEY_SEX) as Sex?
            mBodyweight = savedInstanceState.getDoubleOrNull(KEY_BODYWEIGHT)
            mAge = savedInstanceState.getDoubleOrNull(KEY_AGE)
            mHeightFeet = savedInstanceState.getIntOrNull(KEY_HEIGHT_FEET)
            mHeightInches = savedInstanceState.getDoubleOrNull(KEY_HEIGHT_INCHES)
            mHeightCentimeters = savedInstanceState.getDoubleOrNull(KEY_HEIGHT_CENTIMETERS)
            mActivityLevel = savedInstanceState.getSerializable(KEY_ACTIVITY_LEVEL) as ActivityLevel?
            mBodyFat = savedInstanceState.getDoubleOrNull(KEY_BODY_FAT)
        }

        val formattedUnitSystemChoices = UnitSystem.values().map { getString(unitSystemTextId(it)) }
        val unitSpinnerAdapter = ArrayAdapter(context, R.layout.spinner_item, formattedUnitSystemChoices)
        unitSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        v.tdee_calculator_units_spinner.adapter = unitSpinnerAdapter
        // The cast fails if the argument is missing, so the fragment needs the bundle that
        // newTDEECalculatorFragmentInstance always fills with a unit system and a sex.
        val unitSystem = arguments.getSerializable(ARG_UNIT_SYSTEM) as UnitSystem
        // Works only because the adapter items were built from UnitSystem.values() in order, so
        // the ordinal equals the spinner position.
        v.tdee_calculator_units_spinner.setSelection(unitSystem.ordinal)
        v.tdee_calculator_units_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Toggles the height sections whenever the user switches units, so only the height
                // inputs that validate checks for that unit are visible.
                setUnitTextAndHeightFields(UnitSystem.values()[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) { }
        }
        // Called directly so the labels and height sections match the starting unit without
        // waiting for the listener to fire.
        setUnitTextAndHeightFields(unitSystem)

        val formattedSexChoices = Sex.values().map { getString(sexTextId(it)) }
        val sexSpinnerAdapter = ArrayAdapter(context, R.layout.spinner_item, formattedSexChoices)
        sexSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        v.tdee_calculator_sex_spinner.adapter = sexSpinnerAdapter
        val sex = arguments.getSerializable(ARG_SEX) as Sex
        v.tdee_calculator_sex_spinner.setSelection(sex.ordinal)

        // Shows at most one decimal place, so a bodyweight of 180.0 appears as 180; a null
        // argument leaves the field empty.
        val format = DecimalFormat("0.#")
        val bodyweight = arguments.getDoubleOrNull(ARG_BODYWEIGHT)
        if (bodyweight != null) {
            v.tdee_calculator_bodyweight.setText(format.format(bodyweight))
        }
        val age = arguments.getDoubleOrNull(ARG_AGE)
        if (age != null) {
            v.tdee_calculator_age.setText(format.format(age))
        }

        val formattedActivityLevelChoices = ActivityLevel.values().map { getString(activityLevelTextId(it)) }
        val activityLevelSpinnerAdapter = ArrayAdapter(context, R.layout.spinner_item, formattedActivityLevelChoices)
        activityLevelSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        v.tdee_calculator_activity_level_spinner.adapter = activityLevelSpinnerAdapter
        // The activity spinner always starts at Average; no argument sets it.
        val activityLevel = ActivityLevel.Average
        v.tdee_calculator_activity_level_spinner.setSelection(activityLevel.ordinal)

        v.tdee_calculator_button.setOnClickListener {
            // Reads spinner positions back into enum values by the same ordinal order used to
            // build the adapters.
            val enteredUnitSystem = UnitSystem.values()[v.tdee_calculator_units_spinner.selectedItemPosition]
            val enteredSex = Sex.values()[v.tdee_calculator_sex_spinner.selectedItemPosition]
            val enteredBodyweight = editableToDouble(v.tdee_calculator_bodyweight.text)
            val enteredAge = editableToDouble(v.tdee_calculator_age.text)
            val enteredHeightFeet = editableToInt(v.tdee_calculator_height_feet.text)
            val enteredHeightInches = editableToDouble(v.tdee_calculator_height_inches.text)
            val enteredHeightCentimeters = editableToDouble(v.tdee_calculator_height_centimeters.text)
            val enteredActivityLevel = ActivityLevel.values()[v.tdee_calculator_activity_level_spinner.selectedItemPosition]
            val enteredBodyFat = editableToDouble(v.tdee_calculator_body_fat_percentage.text)
            // validate checks every field and marks each invalid one, and nothing is calculated or
            // stored unless all of them pass; body fat may be blank.
            if (validate(enteredUnitSystem, enteredBodyweight, enteredAge, enteredHeightFeet, enteredHeightInches, enteredHeightCentimeters, enteredBodyFat)) {
                hideKeyboard(activity)
                calculate(enteredUnitSystem, enteredSex, enteredBodyweight, enteredAge, enteredHeightFeet, enteredHeightInches, enteredHeightCentimeters, enteredActivityLevel, enteredBodyFat)
                showResultCard(v.tdee_calculator_result_card)
                // The fields are updated only here, after a successful calculation, so the saved
                // state always holds inputs that passed validate.
                mResultCardShown = true
                mUnitSystem = enteredUnitSystem
                mSex = enteredSex
                mBodyweight = enteredBodyweight
                mAge = enteredAge
                mHeightFeet = enteredHeightFeet
                mHeightInches = enteredHeightInches
                mHeightCentimeters = enteredHeightCentimeters
                mActivityLevel = enteredActivityLevel
                mBodyFat = enteredBodyFat
            }
        }

        val bottomSheet = activity?.findViewById<View>(R.id.bottom_sheet)
        val bottomSheetText = activity?.findViewById<TextView>(R.id.bottom_sheet_text)
        // BottomSheetBehavior.from needs the host activity's bottom_sheet view to carry a bottom
        // sheet behavior, so the help button depends on the hosting layout.
        val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        v.tdee_calculator_help_button.setOnClickListener {
            bottomSheetText?.setText(R.string.help_tdee_calculator)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        // Re-show the previous result after the view is recreated
        if (mResultCardShown && mUnitSystem != null && mSex != null && mActivityLevel != null) {
            // Replays the stored inputs rather than the current text fields; calculate still
            // returns early if bodyweight, age or the height for the unit is null.
            calculate(mUnitSystem!!, mSex!!, mBodyweight, mAge, mHeightFeet, mHeightInches, mHeightCentimeters, mActivityLevel!!, mBodyFat)
            v.tdee_calculator_result_card.visibility = View.VISIBLE
        }

        return v
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // A null field leaves its key out of the bundle, so onCreateView reads it back as null
        // through the OrNull getters.
        outState?.putBoolean(KEY_RESULT_SHOWN, mResultCardShown)
        mUnitSystem?.let { outState?.putSerializable(KEY_UNIT_SYSTEM, it) }
        mSex?.let { outState?.putSerializable(KEY_SEX, it) }
        mBodyweight?.let { outState?.putDouble(KEY_BODYWEIGHT, it) }
        mAge?.let { outState?.putDouble(KEY_AGE, it) }
        mHeightFeet?.let { outState?.putInt(KEY_HEIGHT_FEET, it) }
        mHeightInches?.let { outState?.putDouble(KEY_HEIGHT_INCHES, it) }
        mHeightCentimeters?.let { outState?.putDouble(KEY_HEIGHT_CENTIMETERS, it) }
        mActivityLevel?.let { outState?.putSerializable(KEY_ACTIVITY_LEVEL, it) }
        mBodyFat?.let { outState?.putDouble(KEY_BODY_FAT, it) }
    }

    private fun setUnitTextAndHeightFields(unitSystem: UnitSystem) {
        // The bodyweight label uses the plural form, because the second argument to displayUnits
        // is false.
        v.tdee_calculator_bodyweight_units_text.text = displayUnits(unitSystem, false)
        when (unitSystem) {
            UnitSystem.Imperial -> {
                v.tdee_calculator_imperial_height_section.visibility = View.VISIBLE
                v.tdee_calculator_metric_height_section.visibility = View.GONE
            }
            UnitSystem.Metric -> {
                v.tdee_calculator_imperial_height_section.visibility = View.GONE
                v.tdee_calculator_metric_height_section.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Checks run in the order height, bodyweight, age, body fat, and each failing field requests
     * focus, so focus ends on the last invalid field in that order. Ranges: feet greater than 0,
     * inches from 0 up to but not including 12, centimetres greater than 0, bodyweight greater
     * than 0, age strictly between 10 and 100 (10 and 100 are rejected), and body fat, when given,
     * from 1 up to but not including 100.
     */
    private fun validate(unitSystem: UnitSystem, bodyweight: Double?, age: Double?, heightFeet: Int?, heightInches: Double?, heightCentimeters: Double?, bodyfat: Double?): Boolean {
        var isValid = true
        when (unitSystem) {
            UnitSystem.Imperial -> {
                if (heightFeet == null || heightFeet <= 0) {
                    v.tdee_calculator_height_feet.error = getString(R.string.validation_error_height)
                    v.tdee_calculator_height_feet.requestFocus()
                    isValid = false
                }
                if (heightInches == null || heightInches < 0 || heightInches >= 12) {
                    v.tdee_calculator_height_inches.error = getString(R.string.validation_error_height)
                    v.tdee_calculator_height_inches.requestFocus()
                    isValid = false
                }
            }
            UnitSystem.Metric -> {
                if (heightCentimeters == null || heightCentimeters <= 0) {
                    v.tdee_calculator_height_centimeters.error = getString(R.string.validation_error_height)
                    v.tdee_calculator_height_centimeters.requestFocus()
                    isValid = false
                }
            }
        }

        if (bodyweight == null || bodyweight <= 0) {
            v.tdee_calculator_bodyweight.error = getString(R.string.validation_error_bodyweight)
            v.tdee_calculator_bodyweight.requestFocus()
            isValid = false
        }

        if (age == null || age <= 10 || age >= 100) {
            v.tdee_calculator_age.error = getString(R.string.validation_error_age)
            v.tdee_calculator_age.requestFocus()
            isValid = false
        }

        if (bodyfat != null && (bodyfat < 1 || bodyfat >= 100)) {
            v.tdee_calculator_body_fat_percentage.error = getString(R.string.validation_error_body_fat_percentage)
            v.tdee_calculator_body_fat_percentage.requestFocus()
            isValid = false
        }

        return isValid
    }

    /**
     * Returns early, leaving any earlier result text unchanged, when bodyweight, age or the height
     * for the chosen unit is null.
     */
    private fun calculate(unitSystem: UnitSystem, sex: Sex, bodyweight: Double?, age: Double?, heightFeet: Int?, heightInches: Double?, heightCentimeters: Double?, activityLevel: ActivityLevel, bodyfat: Double?) {
        if (bodyweight == null || age == null) {
            return
        }

        // Activity level sets the multiplier passed to tdee; for example, Average passes 1.60.
        val activityLevelMultiplier = when (activityLevel) {
            ActivityLevel.ExtremelyInactive -> 1.30
            ActivityLevel.Sedentary -> 1.45
            ActivityLevel.Average -> 1.60
            ActivityLevel.ModeratelyActive -> 1.85
            ActivityLevel.VigorouslyActive -> 2.20
            ActivityLevel.ExtremelyActive -> 2.50
        }

        // Turns a percentage into a fraction, for example 15 into 0.15; null stays null.
        val decimalBodyFat = bodyfat?.div(100)
        val tdeeResult = when (unitSystem) {
            UnitSystem.Imperial -> {
                if (heightFeet == null || heightInches == null) {
                    return
                }

                // Converts feet plus inches to total inches, for example 5 ft 10 in gives 10 + 60
                // = 70.
                val heightInchesTotal = heightInches + (heightFeet * 12)
                // tdee returns a Double; Math.round gives a Long, which is narrowed to Int for the
                // card.
                Math.round(tdee(unitSystem, sex, bodyweight, age, heightInchesTotal, activityLevelMultiplier, decimalBodyFat)).toInt()
            }
            UnitSystem.Metric -> {
                if (heightCentimeters == null) {
                    return
                }

                Math.round(tdee(unitSystem, sex, bodyweight, age, heightCentimeters, activityLevelMultiplier, decimalBodyFat)).toInt()
            }
        }

        v.tdee_calculator_tdee.text = tdeeResult.toString()

        // The offsets are 500 calories per pound per week: with a TDEE of 2500, losing 2 lbs shows
        // 1500 and gaining 1 lb shows 3000.
        v.tdee_calculator_lose_2_lbs_calories.text = (tdeeResult - 1000).toString()
        v.tdee_calculator_lose_1_5_lbs_calories.text = (tdeeResult - 750).toString()
        v.tdee_calculator_lose_1_lb_calories.text = (tdeeResult - 500).toString()
        v.tdee_calculator_lose_0_5_lbs_calories.text = (tdeeResult - 250).toString()
        // The maintenance row shows the unchanged TDEE.
        v.tdee_calculator_maintain_calories.text = tdeeResult.toString()
        v.tdee_calculator_gain_0_5_lbs_calories.text = (tdeeResult + 250).toString()
        v.tdee_calculator_gain_1_lb_calories.text = (tdeeResult + 500).toString()

        val decimalFormat = DecimalFormat("0.#")
        // Amounts are given in pounds; metric display converts them to kilograms
        val formatNumber = {
            n: Double ->
            if (unitSystem == UnitSystem.Imperial) {
                decimalFormat.format(n)
            }
            else {
                decimalFormat.format(lbToKg(n))
            }
        }

        // The singular unit is chosen only when the formatted amount is exactly "1". In imperial,
        // 1.0 formats as "1" and takes the singular, while 0.5 formats as "0.5" and takes the
        // plural. In metric, the converted amount is compared instead.
        v.tdee_calculator_lose_2_lbs_text.text = String.format(getString(R.string.lose_weight_per_week), formatNumber(2.0), displayUnits(unitSystem, formatNumber(2.0) == "1"))
        v.tdee_calculator_lose_1_5_lbs_text.text = String.format(getString(R.string.lose_weight_per_week), formatNumber(1.5), displayUnits(unitSystem, formatNumber(1.5) == "1"))
        v.tdee_calculator_lose_1_lb_text.text = String.format(getString(R.string.lose_weight_per_week), formatNumber(1.0), displayUnits(unitSystem, formatNumber(1.0) == "1"))
        v.tdee_calculator_lose_0_5_lbs_text.text = String.format(getString(R.string.lose_weight_per_week), formatNumber(0.5), displayUnits(unitSystem, formatNumber(0.5) == "1"))
        v.tdee_calculator_gain_0_5_lbs_text.text = String.format(getString(R.string.gain_weight_per_week), formatNumber(0.5), displayUnits(unitSystem, formatNumber(0.5) == "1"))
        v.tdee_calculator_gain_1_lb_text.text = String.format(getString(R.string.gain_weight_per_week), formatNumber(1.0), displayUnits(unitSystem, formatNumber(1.0) == "1"))
    }
}

/**
 * Keys for the arguments bundle, kept apart from the KEY_ names used for saved state.
 */
private const val ARG_UNIT_SYSTEM = "tdee_calculator_unit_system"
private const val ARG_SEX = "tdee_calculator_sex"
private const val ARG_BODYWEIGHT = "tdee_calculator_bodyweight"
private const val ARG_AGE = "tdee_calculator_age"

fun newTDEECalculatorFragmentInstance(
        unitSystem: UnitSystem,
        sex: Sex,
        bodyweight: Double?,
        age: Double?
): TDEECalculatorFragment {
    // Unit system and sex are always written because onCreateView casts them without a null check.
    // Bodyweight and age are written only when non-null, and a missing key leaves that text field
    // empty.
    val args = Bundle()
    args.putSerializable(ARG_UNIT_SYSTEM, unitSystem)
    args.putSerializable(ARG_SEX, sex)
    bodyweight?.let { args.putDouble(ARG_BODYWEIGHT, it) }
    age?.let { args.putDouble(ARG_AGE, it) }
    val fragment = TDEECalculatorFragment()
    fragment.arguments = args
    return fragment
}

/**
 * Keys for the saved-state bundle that carries the last accepted inputs across view recreation.
 */
private const val KEY_RESULT_SHOWN = "result_shown"
private const val KEY_UNIT_SYSTEM = "unit_system"
private const val KEY_SEX = "sex"
private const val KEY_BODYWEIGHT = "bodyweight"
private const val KEY_AGE = "age"
private const val KEY_HEIGHT_FEET = "height_feet"
private const val KEY_HEIGHT_INCHES = "height_inches"
private const val KEY_HEIGHT_CENTIMETERS = "height_centimeters"
private const val KEY_ACTIVITY_LEVEL = "activity_level"
private const val KEY_BODY_FAT = "body_fat"

/**
 * Maps each activity level to its label resource; the spinner adapter applies it to
 * ActivityLevel.values() in order, which keeps labels aligned with ordinals.
 */
internal fun activityLevelTextId(activityLevel: ActivityLevel): Int = when(activityLevel) {
    ActivityLevel.ExtremelyInactive -> R.string.activity_level_extremely_inactive
    ActivityLevel.Sedentary -> R.string.activity_level_sedentary
    ActivityLevel.Average -> R.string.activity_level_average
    ActivityLevel.ModeratelyActive -> R.string.activity_level_moderately_active
    ActivityLevel.VigorouslyActive -> R.string.activity_level_vigorously_active
    ActivityLevel.ExtremelyActive -> R.string.activity_level_extremely_active
}
