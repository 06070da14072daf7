/*
 * Shows an editable form row for every checked lift entry and reports each edit to the parent
 * fragment. The factory function stores the unit system and entry list in the fragment's
 * arguments. onCreateView reads them back, looks up the parent as the listener and builds a
 * LiftFormAdapter. The adapter keeps only checked entries, and each LiftFormHolder fills a row
 * with name, units, weight, reps and, for special lifts, a type spinner. The watchers parse what
 * the user types and pass it to mCallback, so the parent, not this fragment, holds the updated
 * values.
 */
package com.torvinix.android.symmetricstrength

import android.content.Context
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

private const val TAG = "LogLiftsStepThreeFragment"
private val ARG_UNIT_SYSTEM = "log_lifts_step_three_unit_system"
/**
 * This key is internal, so it is visible to the rest of the module, unlike the unit system key.
 */
internal val ARG_LIFT_ENTRIES = "log_lifts_step_three_lift_entries"

/**
 * onCreateView later reads both values back from these arguments; nothing else is passed to the
 * fragment.
 */
fun newLogLiftsStepThreeFragmentInstance(logLiftsData: LogLiftsData) : LogLiftsStepThreeFragment {
    val args = Bundle()
    args.putSerializable(ARG_UNIT_SYSTEM, logLiftsData.unitSystem)
    args.putSerializable(ARG_LIFT_ENTRIES, logLiftsData.liftEntries)

    val fragment = LogLiftsStepThreeFragment()
    fragment.arguments = args
    return fragment
}

class LogLiftsStepThreeFragment : Fragment() {

    /**
     * A null weight or reps means the field was cleared.
     */
    interface LogLiftsStepThreeListener {
        fun onLiftWeightChanged(lift: Lift, weight: Double?)
        fun onLiftRepsChanged(lift: Lift, reps: Int?)
        fun onLiftTypeChanged(lift: Lift, specialLiftType: SpecialLiftType)
    }

    /**
     * This is set in onCreateView, not onAttach, so it is null until the first view is created.
     * Watchers call it with ?., so edits made before then are dropped.
     */
    private var mCallback: LogLiftsStepThreeListener? = null
    /**
     * This holds the inflated root so setRecyclerViewAdapter can find the list later. It is null
     * before onCreateView.
     */
    private var v: View? = null
    private var mLiftFormAdapter: LiftFormAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        v = inflater.inflate(R.layout.fragment_log_lifts_step_three, container, false)

        // The hosting fragment must implement the listener, or view creation fails here with the
        // parent named in the message.
        try {
            mCallback = parentFragment as LogLiftsStepThreeListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$parentFragment must implement LogLiftsStepThreeListener")
        }

        // arguments!! requires creation through the factory function. A missing unit system falls
        // back to Imperial, and missing entries fall back to an empty list, which gives no rows.
        var unitSystem = arguments!!.getSerializable(ARG_UNIT_SYSTEM) as UnitSystem?
        unitSystem = unitSystem ?: UnitSystem.Imperial
        var liftEntries = arguments!!.getSerializable(ARG_LIFT_ENTRIES) as ArrayList<LiftEntry>?
        liftEntries = liftEntries ?: arrayListOf()

        v?.let {
            val exerciseRecyclerView = it.findViewById<RecyclerView>(R.id.log_lifts_step_three_recycler_view)
            exerciseRecyclerView?.layoutManager = NonScrollableLinearLayoutManager(activity)
        }

        // This must come after inflation, because the method returns early while v is null.
        setRecyclerViewAdapter(liftEntries, unitSystem)

        return v
    }

    /**
     * This can be called again with new entries. It replaces the whole adapter, so every row is
     * rebuilt from the list given. It does nothing until the view exists and the fragment is
     * attached.
     */
    fun setRecyclerViewAdapter(liftEntries: ArrayList<LiftEntry>, unitSystem: UnitSystem) {
        if (v == null || activity == null) return

        mLiftFormAdapter = LiftFormAdapter(liftEntries, unitSystem)
        v?.let {
            it.findViewById<RecyclerView>(R.id.log_lifts_step_three_recycler_view)?.adapter = mLiftFormAdapter
        }
    }

    /**
     * The class is inner so it can use the fragment's getString and context.
     */
    private inner class LiftFormHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindLiftForm(lift: Lift, unitSystem: UnitSystem, weight: Double?, reps: Int?, liftType: SpecialLiftType?) {
            itemView.findViewById<TextView>(R.id.list_item_lift_form_lift_text).text = getString(liftTextId(lift))
            itemView.findViewById<TextView>(R.id.list_item_lift_form_weight_units_text).text = displayUnits(unitSystem, false)
            // When weight or reps is null, the matching field is not set here.
            if (weight != null) {
                // Drops a trailing ".0" and keeps at most one decimal, e.g. 135.0 -> "135" and
                // 132.26 -> "132.3", with a point in every locale so the text parses back.
                val df = DecimalFormat("0.#", DecimalFormatSymbols(Locale.US))
                itemView.findViewById<TextInputEditText>(R.id.list_item_lift_form_weight).setText(df.format(weight))
            }
            if (reps != null) itemView.findViewById<TextInputEditText>(R.id.list_item_lift_form_reps).setText(reps.toString())
            // Special lifts start with the weight field and units hidden. The spinner listener
            // decides whether they reappear for the chosen type.
            if (liftIsSpecial(lift)) {
                itemView.findViewById<Spinner>(R.id.list_item_lift_form_type_spinner).visibility = View.VISIBLE
                // Choices follow enum declaration order, so a spinner position equals a
                // SpecialLiftType ordinal. Both setSelection below and LiftTypeSpinnerWatcher rely
                // on this.
                val spinnerChoices: List<String> = SpecialLiftType.values().map { type -> getString(specialLiftTypeTextId(type)) }
                val specialLiftTypesSpinnerAdapter = ArrayAdapter<String>(context, R.layout.spinner_item, spinnerChoices)
                specialLiftTypesSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
                itemView.findViewById<Spinner>(R.id.list_item_lift_form_type_spinner).adapter = specialLiftTypesSpinnerAdapter
                if (liftType != null) itemView.findViewById<Spinner>(R.id.list_item_lift_form_type_spinner).setSelection(liftType.ordinal)
                itemView.findViewById<Spinner>(R.id.list_item_lift_form_type_spinner).onItemSelectedListener = LiftTypeSpinnerWatcher(itemView, lift)
                itemView.findViewById<LinearLayout>(R.id.list_item_lift_form_type_layout).visibility = View.VISIBLE
                itemView.findViewById<TextInputLayout>(R.id.list_item_lift_form_weight_layout).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.list_item_lift_form_weight_units_text).visibility = View.GONE
            }

            // Edits in either field are reported to the parent for this row's lift.
            itemView.findViewById<TextInputEditText>(R.id.list_item_lift_form_weight).addTextChangedListener(WeightTextWatcher(lift))
            itemView.findViewById<TextInputEditText>(R.id.list_item_lift_form_reps).addTextChangedListener(RepsTextWatcher(lift))
        }
    }

    private inner class LiftFormAdapter(liftEntries: ArrayList<LiftEntry>, val unitSystem: UnitSystem)
        : RecyclerView.Adapter<LiftFormHolder>()
    {
        /**
         * The filter runs once when the adapter is built, and positions index this filtered list.
         * For example, entries [A checked, B unchecked, C checked] give two rows, and position 1
         * binds C.
         */
        private val checkedLiftEntries = liftEntries.filter { it.checked }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiftFormHolder {
            val inflater = LayoutInflater.from(activity)
            val view = inflater.inflate(R.layout.list_item_lift_form, parent, false)
            return LiftFormHolder(view)
        }

        override fun onBindViewHolder(holder: LiftFormHolder, position: Int) {
            val liftEntry = checkedLiftEntries[position]
            val lift = liftEntry.lift
            val weight = liftEntry.weight
            val reps = liftEntry.reps
            val liftType = liftEntry.liftType
            holder.bindLiftForm(lift, unitSystem, weight, reps, liftType)
        }

        override fun getItemCount(): Int {
            return checkedLiftEntries.size
        }
    }

    private inner class WeightTextWatcher(val lift: Lift) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }
        /**
         * This fires on every change, including setText during binding, so a stored weight is
         * reported back when its row binds. Blank text reports null, and "135" reports 135.0.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s == null || s.isBlank()) {
                mCallback?.onLiftWeightChanged(lift, null)
            }
            else {
                // If the text fails to parse, no callback is made and the parent keeps the last
                // value it received.
                try {
                    val weight = s.toString().toDouble()
                    mCallback?.onLiftWeightChanged(lift, weight)
                } catch (e: NumberFormatException) {
                    // Ignore input that isn't a valid number yet, such as a lone period
                    return
                }
            }
        }
    }

    private inner class RepsTextWatcher(val lift: Lift) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s == null || s.isBlank()) {
                mCallback?.onLiftRepsChanged(lift, null)
            }
            else {
                try {
                    // "12" gives 12. Text such as "1.5", or a number outside the Int range, throws
                    // and is ignored, so the parent keeps its previous reps.
                    val reps = s.toString().toInt()
                    mCallback?.onLiftRepsChanged(lift, reps)
                } catch (e: NumberFormatException) {
                    // Ignore input that doesn't parse as a whole number
                    return
                }
            }
        }
    }

    private inner class LiftTypeSpinnerWatcher(val itemView: View, val lift: Lift) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            // The position is turned into a type through the enum's declaration order, which
            // matches the spinner's list.
            val specialLiftType = SpecialLiftType.values()[position]
            mCallback?.onLiftTypeChanged(lift, specialLiftType)
            // The Standard type hides the weight field and units, and any other type shows them.
            // The parent is told of the new type before the visibility changes.
            if (position == SpecialLiftType.Standard.ordinal) {
                itemView.findViewById<TextInputLayout>(R.id.list_item_lift_form_weight_layout).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.list_item_lift_form_weight_units_text).visibility = View.GONE

            } else {
                itemView.findViewById<TextInputLayout>(R.id.list_item_lift_form_weight_layout).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.list_item_lift_form_weight_units_text).visibility = View.VISIBLE

            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }
}
