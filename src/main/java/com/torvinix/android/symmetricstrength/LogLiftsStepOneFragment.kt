/*
 * Builds the first step of a lift-logging form, with the unit system, the round-to increment, sex,
 * bodyweight, age and an analyze-only switch. newLogLiftsStepOneFragmentInstance packs the
 * starting values into the argument Bundle under the ARG_ keys, and onCreateView reads them back
 * into the views. From then on, each user change is pushed to the parent fragment through
 * LogLiftsStepOneListener. onCreateView must run before validate or the round-to rebuild, because
 * both reach the widgets through the lateinit view v. The parent calls validate to check
 * bodyweight and age, and validate marks any bad field with an error message.
 */
package com.torvinix.android.symmetricstrength

import android.content.Context
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

private const val TAG = "LogLiftsStepOneFragment"

/**
 * Bundle keys shared by the factory, which writes them, and onCreateView, which reads them.
 * ARG_ANALYZE_ONLY is internal, so other code in the module can use it too.
 */
private var ARG_UNIT_SYSTEM = "log_lifts_step_one_unit_system"
private var ARG_ROUND_TO_POSITION = "log_lifts_step_one_round_to_position"
private var ARG_SEX = "log_lifts_step_one_sex"
private var ARG_BODYWEIGHT = "log_lifts_step_one_bodyweight"
private var ARG_AGE = "log_lifts_step_one_age"
internal var ARG_ANALYZE_ONLY = "log_lifts_step_one_analyze_only"
private var ARG_OFFLINE_MODE = "log_lifts_step_one_offline_mode"

class LogLiftsStepOneFragment : Fragment() {

    /**
     * Set in onAttach. Every event goes through ?., so a change made while no listener is set is
     * simply not reported.
     */
    private var mCallback: LogLiftsStepOneListener? = null
    /**
     * Assigned in onCreateView; validate or setRoundToSpinnerAdapterAndUnitText called before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var v: View

    interface LogLiftsStepOneListener {
        fun onUnitSystemChanged(unitSystem: UnitSystem)
        fun onRoundToChanged(roundToPosition: Int)
        fun onSexChanged(sex: Sex)
        fun onBodyweightChanged(bodyweight: Double?)
        fun onAgeChanged(age: Double?)
        fun onAnalyzeOnlyChanged(analyzeOnly: Boolean)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        try {
            // The listener is the parent fragment, not the activity. If the parent does not
            // implement the interface, the ClassCastException is rethrown with a message naming
            // the parent.
            mCallback = parentFragment as LogLiftsStepOneFragment.LogLiftsStepOneListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$parentFragment must implement LogLiftsStepOneListener")
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        v = inflater.inflate(R.layout.fragment_log_lifts_step_one, container, false)

        // Units Spinner Setup
        run {
            val unitSystemChoices = UnitSystem.values()
            val formattedUnitSystemChoices: List<String> = unitSystemChoices.map { getString(unitSystemTextId(it)) }
            val unitSpinnerAdapter = ArrayAdapter(context, R.layout.spinner_item, formattedUnitSystemChoices)
            unitSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
            v.findViewById<Spinner>(R.id.log_lifts_step_one_units_spinner).adapter = unitSpinnerAdapter
            // The adapter lists UnitSystem.values() in order, so the ordinal is the spinner
            // position, and values()[position] maps a selection back to the enum.
            val unitSystem = arguments.getSerializable(ARG_UNIT_SYSTEM) as UnitSystem
            v.findViewById<Spinner>(R.id.log_lifts_step_one_units_spinner).setSelection(unitSystem.ordinal)
            v.findViewById<Spinner>(R.id.log_lifts_step_one_units_spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The round-to labels and the bodyweight unit label depend on the unit system,
                    // so they are rebuilt before the parent hears of the change.
                    setRoundToSpinnerAdapterAndUnitText()
                    mCallback?.onUnitSystemChanged(UnitSystem.values()[position])

                }
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }

        // This must come after the unit spinner gets its adapter and selection, so that the
        // rebuild reads the unit system passed in the arguments and not an empty selection.
        setRoundToSpinnerAdapterAndUnitText()

        // Sex Spinner Setup
        run {
            val sexChoices = Sex.values()
            val formattedSexChoices: List<String> = sexChoices.map { getString(sexTextId(it)) }
            val sexSpinnerAdapter = ArrayAdapter(context, R.layout.spinner_item, formattedSexChoices)
            sexSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
            v.findViewById<Spinner>(R.id.log_lifts_step_one_sex_spinner).adapter = sexSpinnerAdapter
            // Positions follow Sex.values() order, the same way as the unit spinner.
            val sex = arguments.getSerializable(ARG_SEX) as Sex
            v.findViewById<Spinner>(R.id.log_lifts_step_one_sex_spinner).setSelection(sex.ordinal)
            v.findViewById<Spinner>(R.id.log_lifts_step_one_sex_spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    mCallback?.onSexChanged(Sex.values()[position])
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }

        // Bodyweight Text Setup
        run {
            val format = DecimalFormat("0.#", DecimalFormatSymbols(Locale.US))
            // The factory stores no value when bodyweight is null, so the 0.0 default stands for
            // "absent". A stored 0.0 is also shown as an empty field.
            val bodyweight: Double? = arguments.getDouble(ARG_BODYWEIGHT, 0.0)
                    .let { if (it == 0.0) null else it }
            if (bodyweight != null) {
                v.findViewById<TextInputEditText>(R.id.log_lifts_step_one_bodyweight).setText(format.format(bodyweight))
            }
            v.findViewById<TextInputEditText>(R.id.log_lifts_step_one_bodyweight).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {}
                override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                    // Text that does not parse, including an empty field, sends no callback, so
                    // the parent keeps the last number it was given.
                    if(charSequence == null) {
                        mCallback?.onBodyweightChanged(null)
                    } else {
                        try {
                            val bodyweight = charSequence.toString().toDouble()
                            mCallback?.onBodyweightChanged(bodyweight)
                        } catch (e: NumberFormatException) {
                            // Do nothing
                        }
                    }

                }
            })
        }

        // Age Text Setup
        run {
            val format = DecimalFormat("0.#", DecimalFormatSymbols(Locale.US))
            // Same 0.0-means-absent rule as bodyweight.
            val age: Double? = arguments.getDouble(ARG_AGE, 0.0)
                    .let { if (it == 0.0) null else it }
            if (age != null) {
                v.findViewById<TextInputEditText>(R.id.log_lifts_step_one_age).setText(format.format(age))
            }
            v.findViewById<TextInputEditText>(R.id.log_lifts_step_one_age).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {}
                override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                    // Unlike bodyweight, blank text reports null, so clearing the age field tells
                    // the parent the age is gone. Text such as "." that fails to parse sends
                    // nothing.
                    if(charSequence == null || charSequence.isBlank()) {
                        mCallback?.onAgeChanged(null)
                    } else {
                        try {
                            val age = charSequence.toString().toDouble()
                            mCallback?.onAgeChanged(age)
                        } catch (e: NumberFormatException) {
                            // Do nothing
                        }
                    }

                }
            })
        }

        // Analyze Only Switch Setup
        run {
            // onAttach runs before onCreateView, so mCallback is already set here and the forced
            // value reaches the parent.
            val offlineMode = arguments.getBoolean(ARG_OFFLINE_MODE)

            if (offlineMode) {
                // In offline mode the switch row is hidden and analyze-only is forced to true,
                // whatever value the arguments hold.
                v.findViewById<LinearLayout>(R.id.log_lifts_step_one_analyze_only_layout).visibility = View.GONE
                mCallback?.onAnalyzeOnlyChanged(true)
            } else {
                val analyzeOnly = arguments.getBoolean(ARG_ANALYZE_ONLY)

                // isChecked is set before the listener is attached, so restoring the argument
                // value does not send a callback.
                v.findViewById<Switch>(R.id.log_lifts_step_one_analyze_only_switch).isChecked = analyzeOnly
                v.findViewById<Switch>(R.id.log_lifts_step_one_analyze_only_switch).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        mCallback?.onAnalyzeOnlyChanged(isChecked)

                    }

                })
                // A tap anywhere on the row toggles the switch, and the toggle fires
                // onCheckedChanged, which in turn calls the listener.
                v.findViewById<LinearLayout>(R.id.log_lifts_step_one_analyze_only_layout).setOnClickListener {
                    v.findViewById<Switch>(R.id.log_lifts_step_one_analyze_only_switch).toggle()
                }
            }
        }

        return v
    }

    /**
     * Both checks run before any field is marked, so both fields can show errors at once. Age
     * requests focus last, so when both fields are wrong the age field ends up focused. The result
     * is true only when both checks pass.
     */
    fun validate(): Boolean {
        fun isValidBodyweight(): Boolean {
            val bodyweightEditText = v.findViewById<TextInputEditText>(R.id.log_lifts_step_one_bodyweight)
            val bodyweightText = bodyweightEditText.text
            return if (bodyweightText.isNotEmpty()) {
                try {
                    val unitSpinnerPos = v.findViewById<Spinner>(R.id.log_lifts_step_one_units_spinner).selectedItemPosition
                    // With no selection the position is -1, and getOrNull falls back to Imperial.
                    val selectedUnitSystem = UnitSystem.values().getOrNull(unitSpinnerPos) ?: UnitSystem.Imperial
                    val bodyweight = bodyweightText.toString().toDouble()
                    // Bodyweight must be within 70–500 inclusive in Imperial. Metric uses the same
                    // two limits passed through lbToKg.
                    if (selectedUnitSystem == UnitSystem.Imperial && bodyweight in 70.0..500.0) {
                        true
                    } else if (selectedUnitSystem == UnitSystem.Metric && bodyweight in lbToKg(70.0)..lbToKg(500.0)) {
                        true
                    } else {
                        false
                    }
                } catch (t: Throwable) {
                    false
                }
            } else {
                false
            }
        }

        fun isValidAge(): Boolean {
            val ageEditText = v.findViewById<TextInputEditText>(R.id.log_lifts_step_one_age)
            val ageText = ageEditText.text
            // Age is optional: empty or blank text is valid. Otherwise it must be within 10–100
            // inclusive, so "9" fails while "10" and "100" pass.
            return if (ageText.isNotBlank()) {
                try {
                    val age = ageText.toString().toDouble()
                    if (age in 10.0..100.0) {
                        true
                    } else {
                        false
                    }
                } catch (t: Throwable) {
                    false
                }
            } else {
                // Bodyweight returns false for empty text, which makes it required, while age
                // returns true here.
                true
            }
        }

        val isValidBodyweight = isValidBodyweight()
        val isValidAge = isValidAge()

        if (!isValidBodyweight) {
            v.findViewById<TextInputEditText>(R.id.log_lifts_step_one_bodyweight).requestFocus()
            v.findViewById<TextInputEditText>(R.id.log_lifts_step_one_bodyweight).error = getText(R.string.validation_error_bodyweight)
        }

        if (!isValidAge) {
            v.findViewById<TextInputEditText>(R.id.log_lifts_step_one_age).requestFocus()
            v.findViewById<TextInputEditText>(R.id.log_lifts_step_one_age).error = getText(R.string.validation_error_age)
        }

        return isValidBodyweight && isValidAge
    }

    private fun setRoundToSpinnerAdapterAndUnitText() {
        val format = DecimalFormat("0.#")
        val unitSpinnerPos = v.findViewById<Spinner>(R.id.log_lifts_step_one_units_spinner).selectedItemPosition
        val selectedUnitSystem = UnitSystem.values().getOrNull(unitSpinnerPos) ?: UnitSystem.Imperial
        // Each label is the formatted increment plus the unit text, with "0.#" turning 5.0 into
        // "5" and 2.5 into "2.5". The flag passed to displayUnits is true only for the choice
        // equal to 1.0.
        val formattedRoundToChoices: List<String> = roundToChoices.map { "${format.format(it)} ${displayUnits(selectedUnitSystem, it == 1.0)}" }
        val roundToSpinnerAdapter = ArrayAdapter(context, R.layout.spinner_item, formattedRoundToChoices)
        roundToSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        // A unit change keeps the round-to choice on screen; only the first build, with nothing
        // selected yet, takes the position passed at creation.
        val shownPosition = v.findViewById<Spinner>(R.id.log_lifts_step_one_round_to_spinner).selectedItemPosition
        // The shown position was read just above, before this new adapter replaces the old one.
        v.findViewById<Spinner>(R.id.log_lifts_step_one_round_to_spinner).adapter = roundToSpinnerAdapter
        val roundToPosition = if (shownPosition >= 0) shownPosition else arguments.getInt(ARG_ROUND_TO_POSITION)
        v.findViewById<Spinner>(R.id.log_lifts_step_one_round_to_spinner).setSelection(roundToPosition)
        // The listener is set again on every rebuild, each time replacing the one before.
        v.findViewById<Spinner>(R.id.log_lifts_step_one_round_to_spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                mCallback?.onRoundToChanged(position)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // The unit label beside the bodyweight field always passes false to displayUnits.
        v.findViewById<TextView>(R.id.log_lifts_step_one_bodyweight_units_text).text = displayUnits(selectedUnitSystem, false)
    }

}

/**
 * Builds the fragment with its starting values. Null bodyweight or age is left out of the Bundle,
 * which onCreateView reads as 0.0 and then as absent.
 */
fun newLogLiftsStepOneFragmentInstance(logLiftsData: LogLiftsData, offlineMode: Boolean): LogLiftsStepOneFragment {
    val args = Bundle()
    args.putSerializable(ARG_UNIT_SYSTEM, logLiftsData.unitSystem)
    args.putInt(ARG_ROUND_TO_POSITION, logLiftsData.roundToPosition)
    args.putSerializable(ARG_SEX, logLiftsData.sex)
    logLiftsData.bodyweight?.let { args.putDouble(ARG_BODYWEIGHT, it) }
    logLiftsData.age?.let { args.putDouble(ARG_AGE, it) }
    args.putBoolean(ARG_ANALYZE_ONLY, logLiftsData.analyzeOnly)
    args.putBoolean(ARG_OFFLINE_MODE, offlineMode)
    // The arguments are set before the fragment is attached, which is when onCreateView will read
    // them.
    return LogLiftsStepOneFragment().apply {
        arguments = args
    }
}
