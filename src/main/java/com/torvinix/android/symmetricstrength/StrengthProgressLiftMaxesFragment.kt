/*
 * Charts the estimated one-rep max of each lift over time and lets the options menu isolate one
 * lift. chartData builds one line per lift that has any data and records those lifts in
 * mEnabledLifts. onPrepareOptionsMenu reads that set to add one menu item per lift, so items
 * appear only after chartData has run. setChartDataSetVisibility turns a selected menu id back
 * into a lift and shows only the data set with that lift's label.
 */
package com.torvinix.android.symmetricstrength

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.ColorTemplate

/**
 * Ids are the offset plus the enum ordinal, so each lift gets a distinct id. For example, ordinal
 * 2 maps to offset + 2.
 */
private val MENU_LIFT = { lift: Lift -> STRENGTH_PROGRESS_MENU_OFFSET + lift.ordinal }

private val ARG_PAST_LIFT_DATA = "strength_progress_lift_maxes_past_lift_data"
private val ARG_ANALYSIS_MODE = "strength_progress_lift_maxes_analysis_mode"
private val TAG = "StrengthProgressLiftMaxesFragment"

fun newStrengthProgressLiftMaxesFragmentInstance(pastLiftData: Array<LiftData>,
                                                 analysisMode: StrengthAnalysisMode) :
        StrengthProgressLiftMaxesFragment {

    val args = Bundle()
    args.putSerializable(ARG_PAST_LIFT_DATA, pastLiftData)
    args.putSerializable(ARG_ANALYSIS_MODE, analysisMode)

    val fragment = StrengthProgressLiftMaxesFragment()
    fragment.arguments = args
    return fragment
}

class StrengthProgressLiftMaxesFragment : StrengthProgressChartFragment() {
    /**
     * Lifts that currently have at least one chart entry.
     */
    private val mEnabledLifts: MutableSet<Lift> = mutableSetOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun chartData(pastLiftData : Array<LiftData>): LineData {
        val dataSets = arrayListOf<ILineDataSet>()

        // The combined palette is indexed by lift ordinal, so a lift keeps the same color each
        // time the chart is rebuilt.
        val colorOptions = ColorTemplate.MATERIAL_COLORS +
                ColorTemplate.JOYFUL_COLORS +
                ColorTemplate.COLORFUL_COLORS +
                ColorTemplate.VORDIPLOM_COLORS +
                ColorTemplate.LIBERTY_COLORS

        Lift.values().forEach { lift ->
            val entries = pastLiftData.map {
                val liftStats = it.liftStats[lift]
                liftStats?.run {
                    Entry(it.timeLogged.time.toFloat(), liftStats.oneRM.toFloat())
                }
            }.filterNotNull()

            if (entries.isNotEmpty()) {
                // The set gets both adds and removes, so each rebuild brings it in line with the
                // current data.
                mEnabledLifts.add(lift)

                // The label is the lift's display text, and setChartDataSetVisibility matches on
                // it later.
                LineDataSet(entries, getString(liftTextId(lift))).apply {
                    axisDependency = YAxis.AxisDependency.LEFT
                    lineWidth = 1.5f
                    setDrawCircles(true)
                    setDrawCircleHole(false)
                    setDrawValues(false)
                    setDrawHorizontalHighlightIndicator(false)
                    color = colorOptions[lift.ordinal]
                    setCircleColor(colorOptions[lift.ordinal])
                    fillColor = colorOptions[lift.ordinal]
                }.also{
                    dataSets.add(it)
                }

            } else {
                mEnabledLifts.remove(lift)
            }
        }

        return LineData(dataSets)
    }

    override fun pastLiftData(): Array<LiftData> {
        return arguments.getSerializable(ARG_PAST_LIFT_DATA) as Array<LiftData>
    }

    override fun analysisMode(): StrengthAnalysisMode {
        return arguments.getSerializable(ARG_ANALYSIS_MODE) as StrengthAnalysisMode
    }
    override fun markerFormatString(unitSystem: UnitSystem?)
        : String { return "%1\$s ${displayUnits(unitSystem ?: UnitSystem.Imperial, false)}" }

    override fun titleText(): String {
        return getString(R.string.estimated_one_rep_maxes_over_time)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)

        // Lifts are added in enum order, and the currently selected lift is skipped so it is not
        // offered again.
        Lift.values().filter { mEnabledLifts.contains(it) }.forEach { lift ->
            if (mCurrentMenuItemSelected != MENU_LIFT(lift)) {
                val menuItemString = getString(R.string.menu_blank_only,
                        getString(liftTextId(lift)))

                menu?.run {
                    add(0, MENU_LIFT(lift), 0, menuItemString)?.apply {
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
                    }
                }
            }
        }
    }

    override fun setChartDataSetVisibility(menuItemSelected: Int) {
        // The base call handles show all by making every set visible. A lift id then
        // hides all the other sets.
        super.setChartDataSetVisibility(menuItemSelected)

        Lift.values().forEach { lift ->
            if (menuItemSelected == MENU_LIFT(lift)) {
                // For example, selecting a lift's id leaves only the set whose label equals that
                // lift's text visible and highlightable.
                mChart.lineData.dataSets.forEach { dataSet ->
                    (dataSet.label == getString(liftTextId(lift))).also {
                        dataSet.setVisible(it)
                        dataSet.isHighlightEnabled = it
                    }
                }
            }
        }
    }
}
