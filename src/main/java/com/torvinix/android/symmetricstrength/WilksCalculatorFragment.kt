/*
 * Estimates a one-rep max for squat, bench press and deadlift from weight and reps, sums them into
 * a total, and shows that total and a Wilks score for the chosen unit system and sex. onCreateView
 * fills the spinners from the enum values, seeds fields from the arguments that
 * newWilksCalculatorFragmentInstance sets, and wires the calculate button. On a click, validate
 * checks every field, then calculate writes the result texts, and the accepted inputs are copied
 * into member fields. onSaveInstanceState writes those fields to the bundle, so a recreated view
 * runs calculate again and shows the card without new input.
 */
package com.torvinix.android.symmetricstrength

import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import kotlinx.android.synthetic.main.fragment_wilks_calculator.view.*
import java.text.DecimalFormat

class WilksCalculatorFragment: Fragment() {
    /**
     * Root of the inflated layout, assigned in onCreateView; setUnitText, validate and calculate
     * all read widgets through it, so they must not run before that assignment.
     */
    private lateinit var v: View

    /**
     * Becomes true only after a calculation that passed validation, and is saved so the result
     * card can be shown again after recreation.
     */
    private var mResultCardShown: Boolean = false

    /**
     * Last inputs that passed validation, not the raw field text; they stay null until the first
     * successful calculation.
     */
    private var mUnitSystem: UnitSystem? = null
    private var mSex: Sex? = null
    private var mBodyweight: Double? = null
    private var mBackSquatWeight: Double? = null
    private var mBackSquatReps: Int? = null
    private var mBenchPressWeight: Double? = null
    private var mBenchPressReps: Int? = null
    private var mDeadliftWeight: Double? = null
    private var mDeadliftReps: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        v = inflater.inflate(R.layout.fragment_wilks_calculator, container, false)

        // Reset on every view creation, so only a saved state can turn the card back on.
        mResultCardShown = false

        savedInstanceState?.let {
            mResultCardShown = it.getBoolean(KEY_RESULT_SHOWN)

            // getSerializable yields null for a missing key, which is the normal case before any
            // valid calculation because onSaveInstanceState skips null fields.
            mUnitSystem = it.getSerializable(KEY_UNIT_SYSTEM) as UnitSystem?
            mSex = it.getSerializable(KEY_SEX) as Sex?
            mBodyweight = it.getDoubleOrNull(KEY_BODYWEIGHT)
            mBackSquatWeight = it.getDoubleOrNull(KEY_BACK_SQUAT_WEIGHT)
            mBackSquatReps = it.getIntOrNull(KEY_BACK_SQUAT_REPS)
            mBenchPressWeight = it.getDoubleOrNull(KEY_BENCH_PRESS_WEIGHT)
            mBenchPressReps = it.getIntOrNull(KEY_BENCH_PRESS_REPS)
            mDeadliftWeight = it.getDoubleOrNull(KEY_DEADLIFT_WEIGHT)
            mDeadliftReps = it.getIntOrNull(KEY_DEADLIFT_REPS)
        }

        // Labels follow enum declaration order, so a spinner position equals the enum ordinal;
        // setSelection and the position lookups below depend on this.
        val formattedUnitSystemChoices = UnitSystem.values().map { getString(unitSystemTextId(it)) }
        val unitSpinnerAdapter = ArrayAdapter<String>(context, R.layout.spinner_item, formattedUnitSystemChoices)
        unitSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        v.wilks_calculator_units_spinner.adapter = unitSpinnerAdapter

        // The cast throws if the arguments lack a unit system, so the fragment must be built
        // through newWilksCalculatorFragmentInstance.
        val unitSystem = arguments.getSerializable(ARG_UNIT_SYSTEM) as UnitSystem
        v.wilks_calculator_units_spinner.setSelection(unitSystem.ordinal)
        v.wilks_calculator_units_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Changing units only relabels the fields; entered numbers are not converted and
                // no result is recalculated.
                setUnitText(UnitSystem.values()[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        // Labels are set right away for the initial unit instead of waiting for the listener.
        setUnitText(unitSystem)

        val formattedSexChoices = Sex.values().map { getString(sexTextId(it)) }
        val sexSpinnerAdapter = ArrayAdapter<String>(context, R.layout.spinner_item, formattedSexChoices)
        sexSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        v.wilks_calculator_sex_spinner.adapter = sexSpinnerAdapter

        val sex = arguments.getSerializable(ARG_SEX) as Sex
        v.wilks_calculator_sex_spinner.setSelection(sex.ordinal)

        // Prints at most one decimal and drops a trailing zero, for example 80.0 becomes "80" and
        // 82.46 becomes "82.5".
        val format = DecimalFormat("0.#")

        arguments.getDoubleOrNull(ARG_BODYWEIGHT)?.let {
            v.wilks_calculator_bodyweight.setText(format.format(it))
        }

        // Reps start at 1, so entering true maxes needs only the weights and keeps the estimation
        // warning hidden.
        v.wilks_calculator_back_squat_reps.setText("1")
        v.wilks_calculator_bench_press_reps.setText("1")
        v.wilks_calculator_deadlift_reps.setText("1")

        v.wilks_calculator_button.setOnClickListener {
            // Values are read from the widgets at click time, not from the saved member fields.
            val unitSystemPosition = v.wilks_calculator_units_spinner.selectedItemPosition
            val enteredUnitSystem = UnitSystem.values()[unitSystemPosition]
            val enteredSex = Sex.values()[v.wilks_calculator_sex_spinner.selectedItemPosition]
            val enteredBodyweight = editableToDouble(v.wilks_calculator_bodyweight.text)
            val enteredBackSquatWeight = editableToDouble(v.wilks_calculator_back_squat_weight.text)
            val enteredBackSquatReps = editableToInt(v.wilks_calculator_back_squat_reps.text)
            val enteredBenchPressWeight = editableToDouble(v.wilks_calculator_bench_press_weight.text)
            val enteredBenchPressReps = editableToInt(v.wilks_calculator_bench_press_reps.text)
            val enteredDeadliftWeight = editableToDouble(v.wilks_calculator_deadlift_weight.text)
            val enteredDeadliftReps = editableToInt(v.wilks_calculator_deadlift_reps.text)

            // Every check runs even after a failure, so each bad field gets its own error message.
            val inputValid = validate(enteredBodyweight, enteredBackSquatWeight, enteredBackSquatReps, enteredBenchPressWeight,
                    enteredBenchPressReps, enteredDeadliftWeight, enteredDeadliftReps)

            if (inputValid) {
                hideKeyboard(activity)

                calculate(enteredUnitSystem, enteredSex, enteredBodyweight, enteredBackSquatWeight, enteredBackSquatReps,
                        enteredBenchPressWeight, enteredBenchPressReps, enteredDeadliftWeight, enteredDeadliftReps)

                showResultCard(v.wilks_calculator_result_card)
                mResultCardShown = true

                // Stored only after success, so a later invalid attempt leaves the last good
                // result to be restored.
                mUnitSystem = enteredUnitSystem
                mSex = enteredSex
                mBodyweight = enteredBodyweight
                mBackSquatWeight = enteredBackSquatWeight
                mBackSquatReps = enteredBackSquatReps
                mBenchPressWeight = enteredBenchPressWeight
                mBenchPressReps = enteredBenchPressReps
                mDeadliftWeight = enteredDeadliftWeight
                mDeadliftReps = enteredDeadliftReps
            }
        }

        // These views belong to the host activity, not to this fragment's layout.
        val bottomSheet: View? = activity?.findViewById(R.id.bottom_sheet)
        val bottomSheetText = activity?.findViewById<TextView>(R.id.bottom_sheet_text)
        // The host activity's layout must contain bottom_sheet with a BottomSheetBehavior
        // attached.
        val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)

        // The help button shows the Wilks explanation in the activity's bottom sheet
        v.wilks_calculator_help_button.setOnClickListener {
            bottomSheetText?.setText(R.string.help_wilks_calculator)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        // Restore path: the result is redrawn from the saved values; calculate returns early if
        // any lift value is missing.
        if (mResultCardShown && mUnitSystem != null && mSex != null) {
            calculate(mUnitSystem!!, mSex!!, mBodyweight, mBackSquatWeight, mBackSquatReps, mBenchPressWeight,
                    mBenchPressReps, mDeadliftWeight, mDeadliftReps)

            v.wilks_calculator_result_card.visibility = View.VISIBLE
        }

        return v
    }

    /**
     * Only non-null fields are written, so onCreateView reads a missing key as null.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.putBoolean(KEY_RESULT_SHOWN, mResultCardShown)
        mUnitSystem?.let { outState?.putSerializable(KEY_UNIT_SYSTEM, it) }
        mSex?.let { outState?.putSerializable(KEY_SEX, it) }
        mBodyweight?.let { outState?.putDouble(KEY_BODYWEIGHT, it) }
        mBackSquatWeight?.let { outState?.putDouble(KEY_BACK_SQUAT_WEIGHT, it) }
        mBackSquatReps?.let { outState?.putInt(KEY_BACK_SQUAT_REPS, it) }
        mBenchPressWeight?.let { outState?.putDouble(KEY_BENCH_PRESS_WEIGHT, it) }
        mBenchPressReps?.let { outState?.putInt(KEY_BENCH_PRESS_REPS, it) }
        mDeadliftWeight?.let { outState?.putDouble(KEY_DEADLIFT_WEIGHT, it) }
        mDeadliftReps?.let { outState?.putInt(KEY_DEADLIFT_REPS, it) }
    }

    private fun setUnitText(unitSystem: UnitSystem) {
        Log.d(TAG, "Setting unit system: $unitSystem")

        val unitsText = displayUnits(unitSystem, false)
        v.wilks_calculator_bodyweight_units_text.text = unitsText
        v.wilks_calculator_back_squat_units_text.text = unitsText
        v.wilks_calculator_bench_press_units_text.text = unitsText
        v.wilks_calculator_deadlift_units_text.text = unitsText
    }

    /**
     * Accepts bodyweight and lift weights above 0 and reps from 1 to 10, so 12 reps or a weight of
     * 0 fails. Checks run in field order, and each failure requests focus. If bodyweight and
     * deadlift reps both fail, focus ends on deadlift reps.
     */
    private fun validate(bodyweight: Double?, backSquatWeight: Double?, backSquatReps: Int?, benchPressWeight: Double?,
                         benchPressReps: Int?, deadliftWeight: Double?, deadliftReps: Int?): Boolean {
        var isValid = true

        if (bodyweight == null || bodyweight <= 0) {
            v.wilks_calculator_bodyweight.error = getString(R.string.validation_error_bodyweight)
            v.wilks_calculator_bodyweight.requestFocus()
            isValid = false
        }

        if (backSquatWeight  == null || backSquatWeight <= 0)  {
            v.wilks_calculator_back_squat_weight.error = getString(R.string.validation_error_lift_weight)
            v.wilks_calculator_back_squat_weight.requestFocus()
            isValid = false
        }

        if (backSquatReps == null || backSquatReps < 1 || backSquatReps > 10) {
            v.wilks_calculator_back_squat_reps.error = getString(R.string.validation_error_lift_reps)
            v.wilks_calculator_back_squat_reps.requestFocus()
            isValid = false
        }

        if (benchPressWeight == null || benchPressWeight <= 0) {
            v.wilks_calculator_bench_press_weight.error = getString(R.string.validation_error_lift_weight)
            v.wilks_calculator_bench_press_weight.requestFocus()
            isValid = false
        }

        if (benchPressReps == null || benchPressReps < 1 || benchPressReps > 10) {
            v.wilks_calculator_bench_press_reps.error = getString(R.string.validation_error_lift_reps)
            v.wilks_calculator_bench_press_reps.requestFocus()
            isValid = false
        }

        if (deadliftWeight == null || deadliftWeight <= 0) {
            v.wilks_calculator_deadlift_weight.error = getString(R.string.validation_error_lift_weight)
            v.wilks_calculator_deadlift_weight.requestFocus()
            isValid = false
        }

        if (deadliftReps == null || deadliftReps < 1 || deadliftReps > 10) {
            v.wilks_calculator_deadlift_reps.error = getString(R.string.validation_error_lift_reps)
            v.wilks_calculator_deadlift_reps.requestFocus()
            isValid = false
        }

        return isValid
    }

    /**
     * Turns each lift into an estimated one-rep max, sums the three into a total and passes it to
     * wilks with the unit system, sex and bodyweight. The rounded score and total go into the
     * result texts.
     */
    private fun calculate(unitSystem: UnitSystem, sex: Sex, bodyweight: Double?, backSquatWeight: Double?,
                          backSquatReps: Int?, benchPressWeight: Double?, benchPressReps: Int?,
                          deadliftWeight: Double?, deadliftReps: Int?) {
        // The restore path can pass nulls from the bundle; the result texts are then left
        // unchanged.
        if (bodyweight == null || backSquatWeight == null || backSquatReps == null || benchPressWeight == null ||
                benchPressReps == null || deadliftWeight == null || deadliftReps == null) {
            return
        }

        val backSquatOneRM = oneRepMax(backSquatWeight, backSquatReps)
        val benchPressOneRM = oneRepMax(benchPressWeight, benchPressReps)
        val deadliftOneRM = oneRepMax(deadliftWeight, deadliftReps)
        // oneRepMax has a nullable result; if any lift yields none, nothing is written.
        if (backSquatOneRM == null || benchPressOneRM == null || deadliftOneRM == null) {
            return
        }
        val total = backSquatOneRM + benchPressOneRM + deadliftOneRM
        val wilks = wilks(unitSystem, sex, bodyweight, total)

        // Math.round rounds halves up, so 342.5 is shown as 343.
        v.wilks_calculator_wilks_text.text = Math.round(wilks).toInt().toString()
        v.wilks_calculator_total_text.text = Math.round(total).toInt().toString()
        // The total is only an estimate when any lift was entered with more than one rep
        v.wilks_calculator_estimation_warning_layout.visibility = if (backSquatReps == 1 && benchPressReps == 1 &&
                deadliftReps == 1) View.GONE else View.VISIBLE
    }
}

/**
 * Tag for the debug log written in setUnitText.
 */
private val TAG = "WilksCalculatorFragment"

/**
 * Argument keys, written by newWilksCalculatorFragmentInstance and read in onCreateView.
 */
private const val ARG_UNIT_SYSTEM = "wilks_calculator_unit_system"
private const val ARG_SEX = "wilks_calculator_sex"
private const val ARG_BODYWEIGHT = "wilks_calculator_bodyweight"

/**
 * Builds the fragment with its required arguments. Unit system and sex are always stored.
 * Bodyweight is stored only when it is non-null; otherwise the bodyweight field starts empty.
 */
fun newWilksCalculatorFragmentInstance(
        unitSystem: UnitSystem,
        sex: Sex,
        bodyweight: Double?
): WilksCalculatorFragment {
    val args = Bundle()
    args.putSerializable(ARG_UNIT_SYSTEM, unitSystem)
    args.putSerializable(ARG_SEX, sex)
    bodyweight?.let { args.putDouble(ARG_BODYWEIGHT, it) }
    val fragment = WilksCalculatorFragment()
    fragment.arguments = args
    return fragment
}

/**
 * Saved-state keys, kept apart from the argument keys above; each one is written only when its
 * member field is non-null.
 */
private const val KEY_RESULT_SHOWN = "result_shown"
private const val KEY_UNIT_SYSTEM = "unit_system"
private const val KEY_SEX = "sex"
private const val KEY_BODYWEIGHT = "bodyweight"
private const val KEY_BACK_SQUAT_WEIGHT = "back_squat_weight"
private const val KEY_BACK_SQUAT_REPS = "back_squat_reps"
private const val KEY_BENCH_PRESS_WEIGHT = "bench_press_weight"
private const val KEY_BENCH_PRESS_REPS = "bench_press_reps"
private const val KEY_DEADLIFT_WEIGHT = "deadlift_weight"
private const val KEY_DEADLIFT_REPS = "deadlift_reps"
