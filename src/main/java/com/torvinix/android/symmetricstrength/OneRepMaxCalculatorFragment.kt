/*
 * Shows a calculator that takes a lifted weight and a rep count, checks them, and fills a result
 * card with estimates for 1 to 10 rep maxes. onCreateView inflates the layout and restores saved
 * state. It then labels the ten rows, wires the calculate and help buttons, and redraws the result
 * if one was showing. A successful click passes through parsing, validate, calculate and showing
 * the card, and only then records mWeight, mReps and mResultCardShown. onSaveInstanceState writes
 * those three values to the bundle, so a recreated view shows the same result. validate and
 * calculate look up widgets through v, so they depend on onCreateView having run first.
 */
package com.torvinix.android.symmetricstrength

import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.TextInputEditText
import android.support.v4.app.Fragment
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import java.text.DecimalFormat

class OneRepMaxCalculatorFragment : Fragment() {
    /**
     * Root view assigned in onCreateView; every later widget lookup goes through it.
     */
    private lateinit var v: View
    /**
     * These three values survive recreation through the bundle. mWeight and mReps stay null until
     * an input passes validation.
     */
    var mResultCardShown: Boolean = false
    var mWeight: Double? = null
    var mReps: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_one_rep_max_calculator, container, false)

        // Reset first so a fresh view keeps the card hidden unless the bundle says otherwise.
        mResultCardShown = false
        if (savedInstanceState != null) {
            mResultCardShown = savedInstanceState.getBoolean(KEY_RESULT_SHOWN)
            // These keys are missing when the value was null, because onSaveInstanceState stores
            // only non-null values; hence the OrNull readers.
            mWeight = savedInstanceState.getDoubleOrNull(KEY_WEIGHT)
            mReps = savedInstanceState.getIntOrNull(KEY_REPS)
        }

        // Populate repMax description
        v.findViewById<TextView>(R.id.one_rep_max_calculator_1rm_text).text = "1 ${getString(R.string.rep_max)}"
        v.findViewById<TextView>(R.id.one_rep_max_calculator_2rm_text).text = "2 ${getString(R.string.rep_max)}"
        v.findViewById<TextView>(R.id.one_rep_max_calculator_3rm_text).text = "3 ${getString(R.string.rep_max)}"
        v.findViewById<TextView>(R.id.one_rep_max_calculator_4rm_text).text = "4 ${getString(R.string.rep_max)}"
        v.findViewById<TextView>(R.id.one_rep_max_calculator_5rm_text).text = "5 ${getString(R.string.rep_max)}"
        v.findViewById<TextView>(R.id.one_rep_max_calculator_6rm_text).text = "6 ${getString(R.string.rep_max)}"
        v.findViewById<TextView>(R.id.one_rep_max_calculator_7rm_text).text = "7 ${getString(R.string.rep_max)}"
        v.findViewById<TextView>(R.id.one_rep_max_calculator_8rm_text).text = "8 ${getString(R.string.rep_max)}"
        v.findViewById<TextView>(R.id.one_rep_max_calculator_9rm_text).text = "9 ${getString(R.string.rep_max)}"
        v.findViewById<TextView>(R.id.one_rep_max_calculator_10rm_text).text = "10 ${getString(R.string.rep_max)}"

        // Set listener on the calculate button
        v.findViewById<Button>(R.id.one_rep_max_calculator_button).setOnClickListener {
            // Parsed values may be null; validate rejects null as well as out-of-range input.
            val weight = editableToDouble(v.findViewById<TextInputEditText>(R.id.one_rep_max_calculator_weight).text)
            val reps = editableToInt(v.findViewById<TextInputEditText>(R.id.one_rep_max_calculator_reps).text)
            // On failure, nothing is recorded and the previous result card stays as it was.
            if (validate(weight, reps)) {
                hideKeyboard(activity)
                calculate(weight, reps)
                showResultCard(v.findViewById<CardView>(R.id.one_rep_max_calculator_result_card))
                // State is recorded only after success, so a rotation restores the last valid
                // calculation rather than whatever text is currently typed.
                mResultCardShown = true
                mWeight = weight
                mReps = reps
            }
        }

        // Set listener on the help button
        val bottomSheet = activity?.findViewById<View>(R.id.bottom_sheet)
        val bottomSheetText = activity?.findViewById<TextView>(R.id.bottom_sheet_text)
        // The bottom sheet lives in the activity layout, not in this fragment's view, so its text
        // is set on every help click.
        val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        v.findViewById<ImageButton>(R.id.one_rep_max_calculator_help_button).setOnClickListener {
            bottomSheetText?.setText(R.string.help_one_rep_max_calculator)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        // Restore calculation and show results card
        if (mResultCardShown) {
            // On restore, the card is made visible directly instead of through showResultCard.
            calculate(mWeight, mReps)
            v.findViewById<CardView>(R.id.one_rep_max_calculator_result_card).visibility = View.VISIBLE
        }

        return v
    }

    /**
     * outState is nullable here, so each put is a safe call.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)

        outState?.putBoolean(KEY_RESULT_SHOWN, mResultCardShown)
        mWeight?.let { outState?.putDouble(KEY_WEIGHT, it) }
        mReps?.let { outState?.putInt(KEY_REPS, it) }
    }

    /**
     * Both checks always run, so both fields can show errors at once. For example, weight 0 and
     * reps 12 flag both fields and return false, and focus ends on reps because its requestFocus
     * runs last.
     */
    private fun validate(weight: Double?, reps: Int?): Boolean {
        var isValid = true

        if (weight == null
                || weight <= 0) {
            v.findViewById<TextInputEditText>(R.id.one_rep_max_calculator_weight)
                    .error = getString(R.string.validation_error_lift_weight)
            v.findViewById<TextInputEditText>(R.id.one_rep_max_calculator_weight).requestFocus()
            isValid = false
        }

        // The 1 to 10 range matches the ten result rows.
        if (reps == null
                || reps < 1
                || reps > 10) {
            v.findViewById<TextInputEditText>(R.id.one_rep_max_calculator_reps)
                    .error = getString(R.string.validation_error_lift_reps)
            v.findViewById<TextInputEditText>(R.id.one_rep_max_calculator_reps).requestFocus()
            isValid = false
        }

        return isValid
    }

    private fun calculate(weight: Double?, reps: Int?) {
        // Returns silently and leaves any earlier figures on screen; this only matters on restore,
        // since the click path validates first.
        if (weight == null || reps == null)
            return

        val df = DecimalFormat("0.#")

        // Local helper that captures weight, reps and df; a null from nRepMax shows as an empty
        // cell.
        fun nRepMaxAsString(n: Int): String {
            val nRepMax = nRepMax(n, weight, reps)
            return if (nRepMax != null)
                // The value is rounded to a whole number before formatting, so 102.6 becomes 103
                // and prints as "103" with no decimal digit.
                df.format(Math.round(nRepMax)) ?: ""
            else
                ""
        }

        // The headline figure repeats the 1 rep max row.
        v.findViewById<TextView>(R.id.one_rep_max_calculator_result_text).text = nRepMaxAsString(1)
        v.findViewById<TextView>(R.id.one_rep_max_calculator_1rm).text = nRepMaxAsString(1)
        v.findViewById<TextView>(R.id.one_rep_max_calculator_2rm).text = nRepMaxAsString(2)
        v.findViewById<TextView>(R.id.one_rep_max_calculator_3rm).text = nRepMaxAsString(3)
        v.findViewById<TextView>(R.id.one_rep_max_calculator_4rm).text = nRepMaxAsString(4)
        v.findViewById<TextView>(R.id.one_rep_max_calculator_5rm).text = nRepMaxAsString(5)
        v.findViewById<TextView>(R.id.one_rep_max_calculator_6rm).text = nRepMaxAsString(6)
        v.findViewById<TextView>(R.id.one_rep_max_calculator_7rm).text = nRepMaxAsString(7)
        v.findViewById<TextView>(R.id.one_rep_max_calculator_8rm).text = nRepMaxAsString(8)
        v.findViewById<TextView>(R.id.one_rep_max_calculator_9rm).text = nRepMaxAsString(9)
        v.findViewById<TextView>(R.id.one_rep_max_calculator_10rm).text = nRepMaxAsString(10)
    }
}



private const val TAG = "OneRepMaxCalculatorFragment"
private const val KEY_RESULT_SHOWN = "result_shown"
/**
 * Internal rather than private, so these keys are visible throughout the module.
 */
internal const val KEY_WEIGHT = "weight"
internal const val KEY_REPS = "reps"
