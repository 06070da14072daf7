/*
 * Shows an ideal-bodyweight calculator: the user picks a unit system and sex, types a height, and
 * gets a card of target bodyweights for several sports and body-fat levels. onCreateView inflates
 * the layout, fills both spinners in enum order, wires the help buttons to the host activity's
 * bottom sheet, and hooks the calculate button. That button runs validate, then calculate, then
 * shows the card. Inputs from the last successful calculation are kept in member fields and
 * written out in onSaveInstanceState. On recreation they are read back and calculate is rerun to
 * rebuild the card. The starting unit system and sex come from the arguments bundle built by
 * newIdealBodyweightCalculatorFragmentInstance.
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
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

class IdealBodyweightCalculatorFragment : Fragment() {

    /**
     * Root of the inflated layout, assigned first thing in onCreateView. setHeightFields, validate
     * and calculate all find their views through it. None of them may run before onCreateView has
     * assigned it, or the lateinit access throws.
     */
    private lateinit var v: View

    /**
     * Whether a result card has been produced. It is set true only after a calculation passes
     * validation, and it is saved so a recreated view can show the card again.
     */
    private var mResultCardShown = false
    /**
     * Inputs of the last successful calculation. They change only in the calculate button handler
     * after validate passes, so a failed attempt leaves the previous values in place for state
     * saving. Heights that the chosen unit system does not use are still stored as whatever their
     * fields held.
     */
    private var mUnitSystem: UnitSystem? = null
    private var mSex: Sex? = null
    private var mHeightFeet: Int? = null
    private var mHeightInches: Double? = null
    private var mHeightCentimeters: Double? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Inflate the layout for this fragment
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.fragment_ideal_body_weight_calculator, container, false)

        // Initialize saved instance state
        mResultCardShown = false
        // Each height key is written only when its field was non-null, and it is read back through
        // getIntOrNull or getDoubleOrNull. The unit system and sex keys are also optional, so they
        // are cast to nullable types.
        if (savedInstanceState != null) {
            mResultCardShown = savedInstanceState.getBoolean(KEY_RESULT_SHOWN)
            mUnitSystem = savedInstanceState.getSerializable(KEY_UNIT_SYSTEM) as UnitSystem?
            mSex = savedInstanceState.getSerializable(KEY_SEX) as Sex?
            mHeightFeet = savedInstanceState.getIntOrNull(KEY_HEIGHT_FEET)
            mHeightInches = savedInstanceState.getDoubleOrNull(KEY_HEIGHT_INCHES)
            mHeightCentimeters = savedInstanceState.getDoubleOrNull(KEY_HEIGHT_CENTIMETERS)
        }

        // Set unit system spinner options
        val formattedUnitSystemChoices = UnitSystem.values().map { getString(unitSystemTextId(it)) }
        // Choices are built in UnitSystem.values() order, so a spinner position equals the enum
        // ordinal. setSelection(ordinal) here and UnitSystem.values()[position] in the listener
        // and the calculate handler all depend on that match.
        val unitSpinnerAdapter = ArrayAdapter(context, R.layout.spinner_item,
                formattedUnitSystemChoices)
        unitSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        v.findViewById<Spinner>(R.id.ideal_bodyweight_calculator_units_spinner)
                .adapter = unitSpinnerAdapter

        // Get unit system from arguments bundle and set spinner accordingly
        val unitSystem = arguments.getSerializable(ARG_UNIT_SYSTEM) as UnitSystem
        // The arguments are read with a non-null cast, so the fragment needs this entry set, as
        // newIdealBodyweightCalculatorFragmentInstance does.
        v.findViewById<Spinner>(R.id.ideal_bodyweight_calculator_units_spinner)
                .setSelection(unitSystem.ordinal)
        // Update spinners and other fields accordingly
        v.findViewById<Spinner>(R.id.ideal_bodyweight_calculator_units_spinner).onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            // The listener is attached after setSelection, and setHeightFields is also called
            // directly just below. That way the height section matches the starting unit system
            // without relying on the listener firing.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Switching units only swaps which height section is visible. The entered numbers
                // and any shown results stay as they are until the next calculation.
                setHeightFields(UnitSystem.values()[position])
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // Set starting height fields
        setHeightFields(unitSystem)

        // Set sex spinner options
        val formattedSexChoices = Sex.values().map { getString(sexTextId(it)) }
        // Same ordinal rule as the unit spinner: Sex.values() order fixes the positions that the
        // calculate handler reads back.
        val sexSpinnerAdapter = ArrayAdapter(context, R.layout.spinner_item,
                formattedSexChoices)
        sexSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        v.findViewById<Spinner>(R.id.ideal_bodyweight_calculator_sex_spinner)
                .adapter = sexSpinnerAdapter

        // Get sex from arguments bundle and set spinner accordingly
        val sex = arguments.getSerializable(ARG_SEX) as Sex
        v.findViewById<Spinner>(R.id.ideal_bodyweight_calculator_sex_spinner)
                .setSelection(sex.ordinal)

        /* BOTTOM SHEET */

        val bottomSheet = activity?.findViewById<View>(R.id.bottom_sheet)
        // The bottom sheet lives in the host activity's layout, not in this fragment's. If the
        // activity has no bottom_sheet_text view, the ?. calls in the help listeners set no text.
        val bottomSheetText = activity?.findViewById<TextView>(R.id.bottom_sheet_text)
        // BottomSheetBehavior.from requires the view to sit in a CoordinatorLayout with a bottom
        // sheet behavior attached, and throws IllegalArgumentException otherwise. This line
        // therefore ties the fragment to hosts that provide such a sheet.
        val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)

        // Set bottom sheet on help button click for male results
        v.findViewById<ImageButton>(R.id.ideal_bodyweight_calculator_male_maximum_muscular_potential_button).setOnClickListener {
            // Every help button follows the same two steps: put its own help string in the shared
            // sheet text, then expand the sheet. The sheet is shared, so the text shown is that of
            // the last button tapped.
            bottomSheetText?.setText(R.string.help_ideal_weight_male_maximum_muscular_potential)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
        v.findViewById<ImageButton>(R.id.ideal_bodyweight_calculator_male_powerlifting_button).setOnClickListener {
            bottomSheetText?.setText(R.string.help_ideal_weight_male_powerlifting)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
        v.findViewById<ImageButton>(R.id.ideal_bodyweight_calculator_male_olympic_weightlifting_button).setOnClickListener {
            bottomSheetText?.setText(R.string.help_ideal_weight_male_olympic_weightlifting)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
        v.findViewById<ImageButton>(R.id.ideal_bodyweight_calculator_male_mixed_martial_arts_button).setOnClickListener {
            bottomSheetText?.setText(R.string.help_ideal_weight_male_mixed_martial_arts)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
        v.findViewById<ImageButton>(R.id.ideal_bodyweight_calculator_male_bodybuilding_button).setOnClickListener {
            bottomSheetText?.setText(R.string.help_ideal_weight_male_bodybuilding)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
        v.findViewById<ImageButton>(R.id.ideal_bodyweight_calculator_male_bodybuilding_classic_button).setOnClickListener {
            bottomSheetText?.setText(R.string.help_ideal_weight_male_bodybuilding_classic)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
        v.findViewById<ImageButton>(R.id.ideal_bodyweight_calculator_male_bodybuilding_fitness_button).setOnClickListener {
            bottomSheetText?.setText(R.string.help_ideal_weight_male_bodybuilding_fitness)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
        v.findViewById<ImageButton>(R.id.ideal_bodyweight_calculator_male_marathon_running_button).setOnClickListener {
            bottomSheetText?.setText(R.string.help_ideal_weight_male_marathon_running)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
        v.findViewById<ImageButton>(R.id.ideal_bodyweight_calculator_male_sprinting_button).setOnClickListener {
            bottomSheetText?.setText(R.string.help_ideal_weight_male_sprinting)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        }

        // Set bottom sheet on help button click for female results
        v.findViewById<ImageButton>(R.id.ideal_bodyweight_calculator_female_maximum_muscular_potential_button).setOnClickListener {
            bottomSheetText?.setText(R.string.help_ideal_weight_female_maximum_muscular_potential)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
        v.findViewById<ImageButton>(R.id.ideal_bodyweight_calculator_female_powerlifting_button).setOnClickListener {
            bottomSheetText?.setText(R.string.help_ideal_weight_female_powerlifting)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
        v.findViewById<ImageButton>(R.id.ideal_bodyweight_calculator_female_olympic_weightlifting_button).setOnClickListener {
            bottomSheetText?.setText(R.string.help_ideal_weight_female_olympic_weightlifting)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
        v.findViewById<ImageButton>(R.id.ideal_bodyweight_calculator_female_bodybuilding_figure_fitness_button).setOnClickListener {
            bottomSheetText?.setText(R.string.help_ideal_weight_female_figure_fitness_bodybuilding)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
        v.findViewById<ImageButton>(R.id.ideal_bodyweight_calculator_female_bodybuilding_bikini_button).setOnClickListener {
            bottomSheetText?.setText(R.string.help_ideal_weight_female_bodybuilding_bikini)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
        v.findViewById<ImageButton>(R.id.ideal_bodyweight_calculator_female_marathon_running_button).setOnClickListener {
            bottomSheetText?.setText(R.string.help_ideal_weight_female_marathon_running)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
        v.findViewById<ImageButton>(R.id.ideal_bodyweight_calculator_female_sprinting_button).setOnClickListener {
            bottomSheetText?.setText(R.string.help_ideal_weight_female_sprinting)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        }

        // Calculate button click
        v.findViewById<Button>(R.id.ideal_bodyweight_calculator_button).setOnClickListener {

            // Get all parameters from fields
            val enteredUnitSystem = UnitSystem.values()[v.findViewById<Spinner>(R.id.ideal_bodyweight_calculator_units_spinner).selectedItemPosition]
            // Spinner positions are turned back into enums by ordinal. All three height fields are
            // read whatever the unit system; validate and calculate then ignore the ones that do
            // not apply.
            val enteredSex = Sex.values()[v.findViewById<Spinner>(R.id.ideal_bodyweight_calculator_sex_spinner).selectedItemPosition]
            // The parsed field values go to validate unchanged, and validate rejects null or
            // out-of-range heights for the active unit system.
            val enteredHeightFeet = editableToInt(v.findViewById<TextInputEditText>(R.id.ideal_bodyweight_calculator_height_feet).text)
            val enteredHeightInches = editableToDouble(v.findViewById<TextInputEditText>(R.id.ideal_bodyweight_calculator_height_inches).text)
            val enteredHeightCentimeters = editableToDouble(v.findViewById<TextInputEditText>(R.id.ideal_bodyweight_calculator_height_centimeters).text)

            // Validate fields
            if (validate(enteredUnitSystem, enteredHeightFeet, enteredHeightInches, enteredHeightCentimeters)) {

                // Hide on-screen keyboard
                hideKeyboard(activity)

                // Calculate and populate results
                calculate(enteredUnitSystem, enteredSex, enteredHeightFeet, enteredHeightInches, enteredHeightCentimeters)

                // Show result card
                showResultCard(v.findViewById<CardView>(R.id.ideal_bodyweight_calculator_result_card))

                // Record shown
                mResultCardShown = true
                // Only a passing attempt reaches this block, so these fields always hold inputs
                // that validate accepted.
                mUnitSystem = enteredUnitSystem
                mSex = enteredSex
                mHeightFeet = enteredHeightFeet
                mHeightInches = enteredHeightInches
                mHeightCentimeters = enteredHeightCentimeters
            }
        }

        /* RESTORE INSTANCE STATE */

        if (mResultCardShown && mUnitSystem != null && mSex != null) {
            // Show result card
            calculate(mUnitSystem!!, mSex!!, mHeightFeet, mHeightInches, mHeightCentimeters)
            // On recreation the card is rebuilt by rerunning calculate with the saved inputs, then
            // made visible directly rather than through showResultCard. The non-null checks on
            // mUnitSystem and mSex guard the !! calls above. The spinners keep the values from the
            // arguments bundle, not the saved ones.
            v.findViewById<CardView>(R.id.ideal_bodyweight_calculator_result_card)
                    .visibility = View.VISIBLE
        }

        return v
    }

    /**
     * Save fragment state
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        // KEY_RESULT_SHOWN is written every time, and every other value only when non-null. A
        // fragment that never passed validation therefore saves just false.
        super.onSaveInstanceState(outState)
        outState?.putBoolean(KEY_RESULT_SHOWN, mResultCardShown)
        mUnitSystem?.let { outState?.putSerializable(KEY_UNIT_SYSTEM, it) }
        mSex?.let { outState?.putSerializable(KEY_SEX, it) }
        mHeightFeet?.let { outState?.putInt(KEY_HEIGHT_FEET, it) }
        mHeightInches?.let { outState?.putDouble(KEY_HEIGHT_INCHES, it) }
        mHeightCentimeters?.let { outState?.putDouble(KEY_HEIGHT_CENTIMETERS, it) }
    }

    /**
     * Shows exactly one height section for the given unit system and hides the other with GONE, so
     * the hidden section takes no layout space. It runs on each unit spinner selection and once
     * while the view is built.
     */
    private fun setHeightFields(unitSystem: UnitSystem) {
        when (unitSystem) {
            UnitSystem.Imperial -> {
                v.findViewById<LinearLayout>(R.id.ideal_bodyweight_calculator_imperial_height_section)
                        .visibility = View.VISIBLE
                v.findViewById<LinearLayout>(R.id.ideal_bodyweight_calculator_metric_height_section)
                        .visibility = View.GONE
            }
            UnitSystem.Metric -> {
                v.findViewById<LinearLayout>(R.id.ideal_bodyweight_calculator_imperial_height_section)
                        .visibility = View.GONE
                v.findViewById<LinearLayout>(R.id.ideal_bodyweight_calculator_metric_height_section)
                        .visibility = View.VISIBLE
            }
        }
    }

    /**
     * Checks only the fields that belong to the chosen unit system, setting an error message on
     * each bad field and returning false if any check failed. Every check runs, so several fields
     * can show errors at once. Each failure also requests focus, so when both feet and inches are
     * bad, focus ends on inches. For example, 5 ft 11.5 in passes, while 5 ft 12 in is rejected on
     * the inches field.
     */
    private fun validate(unitSystem: UnitSystem, heightFeet: Int?, heightInches: Double?, heightCentimeters: Double?): Boolean {
        var validationSuccess = true

        when (unitSystem) {
            UnitSystem.Imperial -> {
                // A missing or zero feet value fails, so an Imperial height must be at least one
                // foot.
                if (heightFeet == null || heightFeet <= 0) {
                    v.findViewById<TextInputEditText>(R.id.ideal_bodyweight_calculator_height_feet).error = getString(R.string.validation_error_height)
                    v.findViewById<TextInputEditText>(R.id.ideal_bodyweight_calculator_height_feet).requestFocus()
                    validationSuccess = false
                }
                // Inches may be 0 but must stay below 12, so a whole-foot height such as 6 ft 0 in
                // is accepted.
                if (heightInches == null || heightInches < 0 || heightInches >= 12) {
                    v.findViewById<TextInputEditText>(R.id.ideal_bodyweight_calculator_height_inches).error = getString(R.string.validation_error_height)
                    v.findViewById<TextInputEditText>(R.id.ideal_bodyweight_calculator_height_inches).requestFocus()
                    validationSuccess = false
                }
            }
            UnitSystem.Metric -> {
                // No validation for feet and inches because they don't appear on the screen
                if (heightCentimeters == null || heightCentimeters <= 0) {
                    v.findViewById<TextInputEditText>(R.id.ideal_bodyweight_calculator_height_centimeters).error = getString(R.string.validation_error_height)
                    v.findViewById<TextInputEditText>(R.id.ideal_bodyweight_calculator_height_centimeters).requestFocus()
                    validationSuccess = false
                }
            }
        }

        return validationSuccess
    }

    /**
     * Fills the results for one sex and hides the other sex's layout. The height passed to every
     * ideal-weight function is in inches for Imperial and centimetres for Metric, with unitSystem
     * passed alongside. If a height the active unit system needs is null, the method returns
     * before touching any view, so earlier results stay on screen.
     */
    private fun calculate(unitSystem: UnitSystem, sex: Sex, heightFeet: Int?, heightInches: Double?, heightCentimeters: Double?) {
        // Used as an expression with no else, this when must cover every UnitSystem value. Its
        // return branches leave calculate entirely rather than yielding a value.
        val adjustedHeight = when (unitSystem) {
            UnitSystem.Imperial -> {
                if (heightFeet == null || heightInches == null) {
                    return
                }
                // Feet and inches are combined into total inches: 5 ft 10.5 in gives 5 * 12.0 +
                // 10.5 = 70.5. The 12.0 literal makes the product a Double before the inches are
                // added.
                heightFeet * 12.0 + heightInches
            }
            // Metric uses the centimetre field alone; the feet and inches arguments are ignored
            // here.
            UnitSystem.Metric -> heightCentimeters ?: return
        }

        // The unit string is computed once and reused in every label below.
        val unitStr = displayUnits(unitSystem, false)

        // Results are shown as whole numbers. Math.round on a Double gives the nearest Long with
        // halves rounded up, so 172.5 becomes 173 and 172.4 becomes 172; the result is then
        // narrowed to Int for display.
        val roundedString = { n: Double -> Math.round(n).toInt().toString() }

        when (sex) {
            Sex.Male -> {
                // Only one results layout is visible at a time, so switching sex and recalculating
                // flips them.
                v.findViewById<LinearLayout>(R.id.ideal_bodyweight_calculator_male_results_layout).visibility = View.VISIBLE
                v.findViewById<LinearLayout>(R.id.ideal_bodyweight_calculator_female_results_layout).visibility = View.GONE

                // The five maximum-muscular-potential rows pass body-fat fractions 0.055, 0.08,
                // 0.1, 0.12 and 0.15. The unit labels further down pass the same levels as the
                // strings 5.5, 8, 10, 12 and 15, so a change to one list must be mirrored in the
                // other.
                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_male_maximum_muscular_potential_5_5).text =
                        roundedString(idealWeightMaleMaximumMuscularPotential(unitSystem, adjustedHeight,
                                0.055))

                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_male_maximum_muscular_potential_8).text =
                        roundedString(idealWeightMaleMaximumMuscularPotential(unitSystem, adjustedHeight,
                                0.08))

                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_male_maximum_muscular_potential_10).text =
                        roundedString(idealWeightMaleMaximumMuscularPotential(unitSystem, adjustedHeight,
                                0.1))

                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_male_maximum_muscular_potential_12).text =
                        roundedString(idealWeightMaleMaximumMuscularPotential(unitSystem, adjustedHeight,
                                0.12))

                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_male_maximum_muscular_potential_15).text =
                        roundedString(idealWeightMaleMaximumMuscularPotential(unitSystem, adjustedHeight,
                                0.15))

                // The two powerlifting figures come from separate functions, one for most
                // federations and one for IPF, and each gets its own formatted label below.
                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_male_powerlifting_most_feds).text =
                        roundedString(idealWeightMalePowerlifting(unitSystem, adjustedHeight))

                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_male_powerlifting_ipf).text =
                        roundedString(idealWeightMalePowerliftingIPF(unitSystem, adjustedHeight))

                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_male_olympic_weightlifting).text =
                        roundedString(idealWeightMaleWeightlifting(unitSystem, adjustedHeight))

                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_male_mixed_martial_arts).text =
                        roundedString(idealWeightMaleMMA(unitSystem, adjustedHeight))

                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_male_bodybuilding).text =
                        roundedString(idealWeightMaleBodybuilding(unitSystem, adjustedHeight))

                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_male_bodybuilding_classic).text =
                        roundedString(idealWeightMaleClassicBodybuilding(unitSystem, adjustedHeight))

                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_male_bodybuilding_fitness).text =
                        roundedString(idealWeightMaleFitnessBodybuilding(unitSystem, adjustedHeight))

                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_male_marathon_running).text =
                        roundedString(idealWeightMaleMarathoner(unitSystem, adjustedHeight))

                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_male_sprinting).text =
                        roundedString(idealWeightMaleSprinter(unitSystem, adjustedHeight))

                // Unit labels are filled after the numbers. at_body_fat is formatted with the unit
                // string as its first argument and the percent string as its second.
                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_male_maximum_muscular_potential_5_5_units).text =
                        String.format(getString(R.string.at_body_fat), unitStr, "5.5")
                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_male_maximum_muscular_potential_8_units).text =
                        String.format(getString(R.string.at_body_fat), unitStr, "8")
                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_male_maximum_muscular_potential_10_units).text =
                        String.format(getString(R.string.at_body_fat), unitStr, "10")
                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_male_maximum_muscular_potential_12_units).text =
                        String.format(getString(R.string.at_body_fat), unitStr, "12")
                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_male_maximum_muscular_potential_15_units).text =
                        String.format(getString(R.string.at_body_fat), unitStr, "15")
                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_male_powerlifting_units_most_feds).text =
                        String.format(getString(R.string.weight_most_federations), unitStr)
                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_male_powerlifting_units_ipf).text =
                        String.format(getString(R.string.weight_ipf), unitStr)
                // Single-figure sports show the bare unit string as their label.
                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_male_olympic_weightlifting_units).text =
                        unitStr
                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_male_mixed_martial_arts_units).text =
                        unitStr
                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_male_bodybuilding_units).text =
                        unitStr
                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_male_bodybuilding_classic_units).text =
                        unitStr
                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_male_bodybuilding_fitness_units).text =
                        unitStr
                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_male_marathon_running_units).text =
                        unitStr
                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_male_sprinting_units).text =
                        unitStr

            }
            Sex.Female -> {
                v.findViewById<LinearLayout>(R.id.ideal_bodyweight_calculator_male_results_layout).visibility = View.GONE
                // Mirrors the male branch with its own set of sports. This branch sets no mixed
                // martial arts value.
                v.findViewById<LinearLayout>(R.id.ideal_bodyweight_calculator_female_results_layout).visibility = View.VISIBLE

                // Female body-fat levels are 0.12, 0.15, 0.18, 0.21 and 0.24. The labels at the
                // end of this branch pass 12, 15, 18, 21 and 24 as strings to match.
                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_female_maximum_muscular_potential_12).text =
                        roundedString(idealWeightFemaleMaximumMuscularPotential(unitSystem, adjustedHeight,
                                0.12))

                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_female_maximum_muscular_potential_15).text =
                        roundedString(idealWeightFemaleMaximumMuscularPotential(unitSystem, adjustedHeight,
                                0.15))

                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_female_maximum_muscular_potential_18).text =
                        roundedString(idealWeightFemaleMaximumMuscularPotential(unitSystem, adjustedHeight,
                                0.18))

                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_female_maximum_muscular_potential_21).text =
                        roundedString(idealWeightFemaleMaximumMuscularPotential(unitSystem, adjustedHeight,
                                0.21))

                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_female_maximum_muscular_potential_24).text =
                        roundedString(idealWeightFemaleMaximumMuscularPotential(unitSystem, adjustedHeight,
                                0.24))

                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_female_powerlifting_most_feds).text =
                        roundedString(idealWeightFemalePowerlifting(unitSystem, adjustedHeight))

                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_female_powerlifting_ipf).text =
                        roundedString(idealWeightFemalePowerliftingIPF(unitSystem, adjustedHeight))

                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_female_olympic_weightlifting).text =
                        roundedString(idealWeightFemaleWeightlifting(unitSystem, adjustedHeight))

                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_female_bodybuilding_figure_fitness).text =
                        roundedString(idealWeightFemaleFigureFitnessBodybuilding(unitSystem, adjustedHeight))

                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_female_bodybuilding_bikini).text =
                        roundedString(idealWeightFemaleBikiniBodybuilding(unitSystem, adjustedHeight))

                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_female_marathon_running).text =
                        roundedString(idealWeightFemaleMarathoner(unitSystem, adjustedHeight))

                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_female_sprinting).text =
                        roundedString(idealWeightFemaleSprinter(unitSystem, adjustedHeight))

                // Same argument order as the male branch: unit string first, then the percent.
                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_female_maximum_muscular_potential_12_units).text = String.format(getString(R.string.at_body_fat), unitStr, "12")
                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_female_maximum_muscular_potential_15_units).text = String.format(getString(R.string.at_body_fat), unitStr, "15")
                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_female_maximum_muscular_potential_18_units).text = String.format(getString(R.string.at_body_fat), unitStr, "18")
                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_female_maximum_muscular_potential_21_units).text = String.format(getString(R.string.at_body_fat), unitStr, "21")
                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_female_maximum_muscular_potential_24_units).text = String.format(getString(R.string.at_body_fat), unitStr, "24")
                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_female_powerlifting_units_most_feds).text = String.format(getString(R.string.weight_most_federations), unitStr)
                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_female_powerlifting_units_ipf).text = String.format(getString(R.string.weight_ipf), unitStr)
                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_female_olympic_weightlifting_units).text = unitStr
                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_female_bodybuilding_figure_fitness_units).text = unitStr
                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_female_bodybuilding_bikini_units).text = unitStr
                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_female_marathon_running_units).text = unitStr
                v.findViewById<TextView>(R.id.ideal_bodyweight_calculator_female_sprinting_units).text = unitStr

            }
        }
    }
}

private const val TAG = "IdealBodyweightCalculatorFragment"
/**
 * Builds the fragment with both starting choices in its arguments. onCreateView casts these to
 * non-null enums, so both must be present. They are stored with putSerializable and read back with
 * getSerializable.
 */
fun newIdealBodyweightCalculatorFragmentInstance(unitSystem: UnitSystem, sex: Sex) = IdealBodyweightCalculatorFragment().apply {
    arguments = Bundle().apply {
        putSerializable(ARG_UNIT_SYSTEM, unitSystem)
        putSerializable(ARG_SEX, sex)
    }
}

/**
 * ARG keys name entries in the arguments bundle, while the KEY constants below name entries in the
 * saved-state bundle; the two sets live in different bundles.
 */
private const val ARG_UNIT_SYSTEM = "ideal_bodyweight_calculator_unit_system"
private const val ARG_SEX = "ideal_bodyweight_calculator_sex"
private const val KEY_RESULT_SHOWN = "result_shown"
private const val KEY_UNIT_SYSTEM = "unit_system"
private const val KEY_SEX = "sex"
private const val KEY_HEIGHT_FEET = "height_feet"
private const val KEY_HEIGHT_INCHES = "height_inches"
private const val KEY_HEIGHT_CENTIMETERS = "height_centimeters"
