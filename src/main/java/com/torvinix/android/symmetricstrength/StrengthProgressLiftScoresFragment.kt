/*
 * Charts a history of strength logs as score over time. It draws one filled line for the total
 * score and one line for each lift with at least one score in the history. The base chart fragment
 * asks for its data through the overridden hooks, which read the logs and analysis mode back from
 * the arguments that the factory function fills. Building the chart data also records in
 * mEnabledLifts which lifts had scores. The options menu then offers a total-only entry plus one
 * entry per recorded lift, and picking one shows and highlights only the data sets whose label
 * matches.
 */
package com.torvinix.android.symmetricstrength

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.Menu
import android.view.MenuItem
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.ColorTemplate
import java.io.Serializable

class StrengthProgressLiftScoresFragment : StrengthProgressChartFragment() {

    /**
     * Filled as a side effect of chartData, which adds or removes every lift on each call, so it
     * mirrors the latest chart data and must be built before onPrepareOptionsMenu lists the lifts.
     */
    private val mEnabledLifts = mutableSetOf<Lift>() // Lifts mentioned in the strength log

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so onPrepareOptionsMenu runs and adds the filter entries.
        setHasOptionsMenu(true)
    }

    /**
     * Each log gives one point per line, with the numeric time of timeLogged as x and a score as
     * y.
     */
    override fun chartData(pastLiftData : Array<LiftData>) : LineData {
        val entries: ArrayList<Entry> = ArrayList()
        for (data in pastLiftData) {
            entries.add(Entry(data.timeLogged.time.toFloat(), data.totalScore.toFloat()))
        }

        val totalDataSet = LineDataSet(entries, getString(R.string.total))
        totalDataSet.axisDependency = YAxis.AxisDependency.LEFT
        totalDataSet.lineWidth = 1.5f
        totalDataSet.setDrawCircles(true)
        totalDataSet.setDrawCircleHole(false)
        totalDataSet.setDrawValues(false)
        totalDataSet.setDrawFilled(true)
        // The whole total line takes the color of the latest log's total score; last() throws on
        // an empty array, so the history needs at least one log.
        val color = ContextCompat.getColor(context, strengthColorId(pastLiftData.last().totalScore))
        totalDataSet.color = color
        totalDataSet.setCircleColor(color)
        totalDataSet.fillColor = color
        totalDataSet.setDrawHorizontalHighlightIndicator(false)

        val colorOptions = ColorTemplate.MATERIAL_COLORS + ColorTemplate.JOYFUL_COLORS +
                ColorTemplate.COLORFUL_COLORS + ColorTemplate.VORDIPLOM_COLORS + ColorTemplate.LIBERTY_COLORS

        // Lifts are walked in enum order and mapNotNull drops those with no points, so a history
        // scoring only the second and fourth lifts yields the total set followed by those two
        // sets.
        val liftDataSets = Lift.values().mapNotNull { lift ->
            val liftEntries: MutableList<Entry> = mutableListOf<Entry>()
            pastLiftData.forEach {
                // A log with no stats for this lift adds no point, so a lift's line can skip logs.
                val entry = it.liftStats.get(lift)?.let { stats -> Entry(it.timeLogged.time.toFloat(), stats.score.toFloat()) }
                if (entry != null) {
                    liftEntries.add(entry)
                }
            }

            var liftDataSet: LineDataSet? = null
            if (liftEntries.isNotEmpty()) {
                mEnabledLifts.add(lift)

                liftDataSet = LineDataSet(liftEntries, getString(liftTextId(lift)))
                liftDataSet.axisDependency = YAxis.AxisDependency.LEFT
                liftDataSet.lineWidth = 1.5f
                liftDataSet.setDrawCircles(true)
                liftDataSet.setDrawCircleHole(false)
                liftDataSet.setDrawValues(false)
                liftDataSet.setDrawHorizontalHighlightIndicator(false)
                // Indexing by ordinal keeps a lift's color the same whichever other lifts appear;
                // the joined palette must be at least as long as Lift.values().
                val liftColor = colorOptions[lift.ordinal]
                liftDataSet.color = liftColor
                liftDataSet.setCircleColor(liftColor)
                liftDataSet.fillColor = liftColor
            } else {
                mEnabledLifts.remove(lift)
            }

            liftDataSet
        }

        // The total set comes first, but setChartDataSetVisibility finds sets by label, not by
        // position.
        return LineData(listOf(totalDataSet) + liftDataSets)
    }

    /**
     * Unchecked casts of what the factory stored; a fragment built any other way lacks these
     * arguments.
     */
    override fun pastLiftData() : Array<LiftData> = arguments.getSerializable(ARG_PAST_LIFT_DATA) as Array<LiftData>
    override fun analysisMode(): StrengthAnalysisMode = arguments.getSerializable(ARG_ANALYSIS_MODE) as StrengthAnalysisMode
    /**
     * Scores carry no unit, so the unit system is ignored.
     */
    override fun markerFormatString(unitSystem: UnitSystem?): String = getString(R.string.score_format_string)
    override fun titleText(): String = getString(R.string.strength_score_over_time)

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)

        // The current selection is left out, so the menu offers only the other views.
        if (mCurrentMenuItemSelected != MENU_TOTAL_ONLY) {
            menu?.add(Menu.NONE, MENU_TOTAL_ONLY, 0, R.string.menu_total_only)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        }

        Lift.values().filter { mEnabledLifts.contains(it) }.forEach { lift ->
            val id = MENU_LIFT(lift)
            if (mCurrentMenuItemSelected != id) {
                val menuItemString = getString(R.string.menu_blank_only, getString(liftTextId(lift)))
                menu?.add(Menu.NONE, id, 0, menuItemString)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            }
        }
    }

    override fun setChartDataSetVisibility(menuItemSelected: Int) {
        super.setChartDataSetVisibility(menuItemSelected)

        // Labels are compared with the same strings chartData gave the sets, so a lift name equal
        // to the total label would match both.
        if (menuItemSelected == MENU_TOTAL_ONLY) {
            mChart.lineData.dataSets.forEach { dataSet ->
                val isTotalDataSet = getString(R.string.total) == dataSet.label
                dataSet.isVisible = isTotalDataSet
                dataSet.isHighlightEnabled = isTotalDataSet
            }
        }

        // An id matching no lift and not the total entry changes nothing here and keeps the
        // visibility the base call left.
        Lift.values().forEach { lift ->
            if (menuItemSelected == MENU_LIFT(lift)) {
                mChart.lineData.dataSets.forEach { dataSet ->
                    val isLiftDataSet = getString(liftTextId(lift)) == dataSet.label
                    dataSet.isVisible = isLiftDataSet
                    dataSet.isHighlightEnabled = isLiftDataSet
                }
            }
        }
    }
}

private const val TAG = "StrengthProgressLiftScoresFragment"

private val ARG_PAST_LIFT_DATA = "strength_progress_lift_scores_past_lift_data"
private val ARG_ANALYSIS_MODE = "strength_progress_lift_scores_analysis_mode"

/**
 * Puts the history and mode in the arguments, where pastLiftData and analysisMode read them back.
 */
fun newStrengthProgressLiftScoresFragmentInstance(pastLiftData: Array<LiftData>,
                                                  analysisMode: StrengthAnalysisMode): StrengthProgressLiftScoresFragment {
    val args = Bundle()
    args.putSerializable(ARG_PAST_LIFT_DATA, pastLiftData)
    args.putSerializable(ARG_ANALYSIS_MODE, analysisMode)
    val fragment = StrengthProgressLiftScoresFragment()
    fragment.arguments = args
    return fragment
}

private val MENU_TOTAL_ONLY = STRENGTH_PROGRESS_MENU_OFFSET
/**
 * Lift ids start one above MENU_TOTAL_ONLY, so no lift shares the total entry's id.
 */
private val MENU_LIFT = { lift: Lift -> STRENGTH_PROGRESS_MENU_OFFSET + 1 + lift.ordinal }
