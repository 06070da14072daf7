/*
 * Shows a settings screen for strength standards. The factory packs the starting unit system,
 * round-to and rep-max spinner positions, sex, bodyweight and optional age into fragment
 * arguments, and onCreateView fills the spinners and text fields from them. The unit and sex
 * spinners list their enum values in declaration order, so a spinner position equals the enum
 * ordinal both when seeding and when reading back. Changing the unit spinner rebuilds the round-to
 * choices and the bodyweight unit label. Picking the menu action parses the fields, hands them to
 * the host activity and finishes it.
 */
package com.torvinix.android.symmetricstrength

import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

private const val TAG = "ConfigFragment"
private const val ARG_UNIT_SYSTEM = "strength_standards_config_unit_system"
private const val ARG_ROUND_TO_POSITION = "strength_standards_config_round_to_position"
private const val ARG_SEX = "strength_standards_config_sex"
private const val ARG_BODYWEIGHT = "strength_standards_config_bodyweight"
private const val ARG_AGE = "strength_standards_config_age"
private const val ARG_REP_MAX_POSITION = "strength_standards_config_rep_max_position"

/**
 * Age is stored only when given; a missing key later reads back as 0.0, which onCreateView treats
 * as no value. The two position parameters are spinner indexes, not values.
 */
fun newStrengthStandardsConfigFragment(
    unitSystem: UnitSystem,
    roundToPosition: Int,
    sex: Sex,
    bodyweight: Double,
    age: Double?,
    repMaxPosition: Int
): StrengthStandardsConfigFragment {
    val args = Bundle()
    args.putSerializable(ARG_UNIT_SYSTEM, unitSystem)
    args.putInt(ARG_ROUND_TO_POSITION, roundToPosition)
    args.putSerializable(ARG_SEX, sex)
    args.putSerializable(ARG_BODYWEIGHT, bodyweight)
    if (age != null)
        args.putSerializable(ARG_AGE, age)
    args.putInt(ARG_REP_MAX_POSITION, repMaxPosition)
    val fragment = StrengthStandardsConfigFragment()
    fragment.arguments = args
    return fragment
}

class StrengthStandardsConfigFragment : Fragment() {
    /**
     * Root of the inflated layout; it is set in onCreateView and every later lookup reads it, so
     * setUpRoundToAndRepMaxSpinners and the menu handler can only run after that.
     */
    private lateinit var v:View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the fragment take part in the options menu, which onOptionsItemSelected relies on
        // to receive the action item.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        v = inflater.inflate(R.layout.fragment_strength_standards_config, container, false)

        val unitSystemChoices = UnitSystem.values().map { getString(unitSystemTextId(it)) }
        val unitSpinnerAdapter = ArrayAdapter<String>(context, R.layout.spinner_item, unitSystemChoices)
        unitSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        v.findViewById<Spinner>(R.id.strength_standards_config_units_spinner).adapter = unitSpinnerAdapter
        val unitSystem = arguments.getSerializable(ARG_UNIT_SYSTEM) as UnitSystem
        v.findViewById<Spinner>(R.id.strength_standards_config_units_spinner).setSelection(unitSystem.ordinal)
        // Any unit change rebuilds the round-to labels and the bodyweight unit text. The rebuild
        // keeps the shown position, so a call that does not follow a user change only refreshes
        // the labels.
        v.findViewById<Spinner>(R.id.strength_standards_config_units_spinner).onItemSelectedListener = object:AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                setUpRoundToAndRepMaxSpinners()
            }

        }

        // Called once directly so the round-to spinner has content before any selection event. At
        // this point that spinner has no adapter, so its position is -1 and the argument position
        // is used.
        setUpRoundToAndRepMaxSpinners()

        val sexChoices = Sex.values().map { getString(sexTextId(it)) }
        val sexSpinnerAdapter = ArrayAdapter<String>(context, R.layout.spinner_item, sexChoices)
        sexSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        v.findViewById<Spinner>(R.id.strength_standards_config_sex_spinner).adapter = sexSpinnerAdapter
        val sex = arguments.getSerializable(ARG_SEX) as Sex
        v.findViewById<Spinner>(R.id.strength_standards_config_sex_spinner).setSelection(sex.ordinal)

        // Drops a trailing zero: 180.0 shows as "180", 72.5 as "72.5", with a point in every
        // locale so the text parses back.
        val format = DecimalFormat("0.#", DecimalFormatSymbols(Locale.US))
        // 0.0 means no value was given
        val bodyweightArg = arguments.getDouble(ARG_BODYWEIGHT, 0.0).let { if (it == 0.0) null else it }
        if (bodyweightArg != null)
            v.findViewById<TextInputEditText>(R.id.strength_standards_config_bodyweight).setText(format.format(bodyweightArg))
        val ageArg = arguments.getDouble(ARG_AGE, 0.0).let { if (it == 0.0) null else it }
        if (ageArg != null)
            v.findViewById<TextInputEditText>(R.id.strength_standards_config_age).setText(format.format(ageArg))

        // Position 0 is the 1 rep max and position 9 the 10 rep max; the stored position is an
        // index into this list.
        val repMaxChoices = (1..10).map { "$it ${getString(R.string.rep_maxes)}" }
        val repMaxSpinnerAdapter = ArrayAdapter<String>(context, R.layout.spinner_item, repMaxChoices)
        repMaxSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        v.findViewById<Spinner>(R.id.strength_standards_config_rep_max_spinner).adapter = repMaxSpinnerAdapter
        val repMaxPosition = arguments.getInt(ARG_REP_MAX_POSITION)
        v.findViewById<Spinner>(R.id.strength_standards_config_rep_max_spinner).setSelection(repMaxPosition)

        return v
    }

    private fun setUpRoundToAndRepMaxSpinners() {
        val decimalFormat = DecimalFormat("0.#")

        val unitSpinnerPos = v.findViewById<Spinner>(R.id.strength_standards_config_units_spinner).selectedItemPosition
        Log.d(TAG, "Unit spinner pos: $unitSpinnerPos")
        // A position outside the enum, such as -1 when nothing is selected, falls back to
        // Imperial.
        val selectedUnitSystem = UnitSystem.values().getOrNull(unitSpinnerPos) ?: UnitSystem.Imperial

        // Each label is the number with a trailing zero dropped, followed by the unit text.
        // displayUnits gets true only for a choice of exactly 1.0. This format uses the device
        // locale, which suits text that is only shown.
        val formattedRoundToChoices = roundToChoices.map { "${decimalFormat.format(it)} ${displayUnits(selectedUnitSystem, it == 1.0)}" }
        val roundToSpinnerAdapter = ArrayAdapter<String>(context, R.layout.spinner_item, formattedRoundToChoices)
        roundToSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        // A rebuild keeps the position last chosen on screen; only the first build, with nothing
        // selected yet, takes the position passed in the arguments.
        val shownPosition = v.findViewById<Spinner>(R.id.strength_standards_config_round_to_spinner).selectedItemPosition
        // The position must be read before this assignment, because a new adapter resets the
        // spinner's selection.
        v.findViewById<Spinner>(R.id.strength_standards_config_round_to_spinner).adapter = roundToSpinnerAdapter
        val roundToPosition = if (shownPosition >= 0) shownPosition else arguments.getInt(ARG_ROUND_TO_POSITION)
        v.findViewById<Spinner>(R.id.strength_standards_config_round_to_spinner).setSelection(roundToPosition)

        // The unit label beside the bodyweight field follows the selected unit system.
        v.findViewById<TextView>(R.id.strength_standards_config_bodyweight_units_text).text = displayUnits(selectedUnitSystem, false)
    }

    /**
     * Returns false and leaves the screen open when the bodyweight does not parse. For example,
     * "72.5" gives 72.5, while empty text or "abc" puts the validation error on the field.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean = run { when {
        item?.itemId == R.id.strength_standards_config_action_view -> {
            val bodyweight = try {
                v.findViewById<TextInputEditText>(R.id.strength_standards_config_bodyweight).text.toString().toDouble()
            } catch (e:Throwable) {
                v.findViewById<TextInputEditText>(R.id.strength_standards_config_bodyweight).error = getText(R.string.validation_error_bodyweight)
                return@run false
            }
            // Age is optional: empty or unparsable text becomes null rather than an error.
            val age = try {
                v.findViewById<TextInputEditText>(R.id.strength_standards_config_age).text.toString().toDouble()
            } catch (e:Throwable) {
                null
            }
            // Indexing values() by position works because the adapters were built from values() in
            // the same order.
            val unitSystem = UnitSystem.values()[v.findViewById<Spinner>(R.id.strength_standards_config_units_spinner).selectedItemPosition]
            val roundToPosition = v.findViewById<Spinner>(R.id.strength_standards_config_round_to_spinner).selectedItemPosition
            val sex = Sex.values()[v.findViewById<Spinner>(R.id.strength_standards_config_sex_spinner).selectedItemPosition]
            val repMaxPosition = v.findViewById<Spinner>(R.id.strength_standards_config_rep_max_spinner).selectedItemPosition
            // The host must be StrengthStandardsConfigActivity; with any other host this cast
            // throws.
            val configActivity = activity as StrengthStandardsConfigActivity
            configActivity.setConfigResult(unitSystem, roundToPosition, sex, bodyweight, age, repMaxPosition)
            configActivity.finish()
            true
        }
        else -> super.onOptionsItemSelected(item)
    } }
}
