/*
 * Plots strength scores over time as a line chart, with one total-score line plus one line for
 * each lift category that has data, and an overflow menu that narrows the chart to a single line.
 * The factory stores the lift data and analysis mode in the fragment's arguments, and two
 * overrides read them back. chartData records in mEnabledCategories which categories had scores,
 * and onPrepareOptionsMenu offers menu items only for those. setChartDataSetVisibility finds data
 * sets by the labels that chartData gave them.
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
import com.github.mikephil.charting.utils.ColorTemplate

class StrengthProgressCategoryScoresFragment : StrengthProgressChartFragment() {

    /**
     * Holds the categories that had at least one score in the latest chartData call;
     * onPrepareOptionsMenu reads it, so chart data must be built before the menu can list
     * categories.
     */
    private val mEnabledCategories = mutableSetOf<LiftCategory>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the fragment's onPrepareOptionsMenu is not called.
        setHasOptionsMenu(true)
    }

    /**
     * Data sets come out with the total first, then the categories in enum order; an empty array
     * makes last() below throw NoSuchElementException.
     */
    override fun chartData(pastLiftData: Array<LiftData>): LineData {
        val totalDataSet: LineDataSet =
                pastLiftData.map { Entry(it.timeLogged.time.toFloat(), it.totalScore.toFloat()) }.let {
                    LineDataSet(it, getString(R.string.total))
                }.also {
                    it.axisDependency = YAxis.AxisDependency.LEFT
                    it.lineWidth = 1.5f
                    it.setDrawCircles(true)
                    it.setDrawCircleHole(false)
                    it.setDrawValues(false)
                    it.setDrawFilled(true)
                    // The color depends only on the last entry's total score, so the whole total
                    // line takes the color of the latest score.
                    ContextCompat.getColor(context, strengthColorId(pastLiftData.last().totalScore)).let { color ->
                        it.color = color
                        it.setCircleColor(color)
                        it.fillColor = color
                    }
                    it.setDrawHorizontalHighlightIndicator(false)
                }
        // The palettes are joined into one list that each category indexes by its ordinal, so a
        // category keeps the same color on every call.
        val colorOptions: List<Int> = ColorTemplate.MATERIAL_COLORS.toList() + ColorTemplate.JOYFUL_COLORS.toList() +
                ColorTemplate.COLORFUL_COLORS.toList() + ColorTemplate.VORDIPLOM_COLORS.toList() +
                ColorTemplate.LIBERTY_COLORS.toList()
        val categoryDataSets = mutableListOf<LineDataSet>()
        LiftCategory.values().forEach { liftCategory ->
            pastLiftData.mapNotNull { it.categoryScores[liftCategory]?.let { score -> Entry(it.timeLogged.time.toFloat(), score.toFloat()) } }.let {
                if (it.isNotEmpty()) {
                    // Categories are added or removed on each call, so the set follows the latest
                    // data.
                    mEnabledCategories.add(liftCategory)
                    LineDataSet(it, getString(liftCategoryTextId(liftCategory))).also {
                        it.axisDependency = YAxis.AxisDependency.LEFT
                        it.lineWidth = 1.5f
                        it.setDrawCircles(true)
                        it.setDrawCircleHole(false)
                        it.setDrawValues(false)
                        it.setDrawHorizontalHighlightIndicator(false)
                        colorOptions[liftCategory.ordinal].let { categoryColor ->
                            it.color = categoryColor
                            it.setCircleColor(categoryColor)
                            it.fillColor = categoryColor
                        }
                    }.let {
                        categoryDataSets.add(it)
                    }
                } else { mEnabledCategories.remove(liftCategory) }
            }
        }
        return LineData(listOf(totalDataSet) + categoryDataSets)
    }

    /**
     * Reads back the array the factory stored under the same key.
     */
    override fun pastLiftData(): Array<LiftData> = arguments.getSerializable(ARG_PAST_LIFT_DATA) as Array<LiftData>

    override fun analysisMode(): StrengthAnalysisMode = arguments.getSerializable(ARG_ANALYSIS_MODE) as StrengthAnalysisMode

    /**
     * Scores have no unit, so the unit system is ignored.
     */
    override fun markerFormatString(unitSystem: UnitSystem?): String = getString(R.string.score_format_string)

    override fun titleText(): String = getString(R.string.strength_score_over_time)

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        // The view that is currently selected is left out, so the menu offers only switches to
        // another view.
        if (mCurrentMenuItemSelected != MENU_TOTAL_ONLY) {
            menu?.add(0, MENU_TOTAL_ONLY, 0, R.string.menu_total_only)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        }
        for (category in LiftCategory.values().filter { mEnabledCategories.contains(it) }) {
            if (mCurrentMenuItemSelected != MENU_CATEGORY(category)) {
                val menuItemString = getString(R.string.menu_blank_only, getString(liftCategoryTextId(category)))
                menu?.add(0, MENU_CATEGORY(category), 0, menuItemString)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            }
        }
    }

    override fun setChartDataSetVisibility(menuItemSelected: Int) {
        // The code below changes data sets only for the total-only id or a category id; any other
        // id leaves what the superclass set.
        super.setChartDataSetVisibility(menuItemSelected)
        if (menuItemSelected == MENU_TOTAL_ONLY) {
            for (dataSet in mChart.lineData.dataSets) {
                // Matching is by label, so this must be the same string chartData gave the total
                // line; hidden sets also get highlighting turned off.
                val isTotalDataSet = dataSet.label == getString(R.string.total)
                dataSet.isVisible = isTotalDataSet
                dataSet.isHighlightEnabled = isTotalDataSet
            }
        }
        for (category in LiftCategory.values()) {
            if (menuItemSelected == MENU_CATEGORY(category)) {
                for (dataSet in mChart.lineData.dataSets) {
                    val isCategoryDataSet = dataSet.label == getString(liftCategoryTextId(category))
                    dataSet.isVisible = isCategoryDataSet
                    dataSet.isHighlightEnabled = isCategoryDataSet
                }
            }
        }
    }
}

private const val TAG = "StrengthProgressCategoryScoresFragment"

private var ARG_PAST_LIFT_DATA = "strength_progress_category_scores_past_lift_data"

private var ARG_ANALYSIS_MODE = "strength_progress_category_scores_analysis_mode"

/**
 * Total-only takes the offset itself, one below the first category id.
 */
private var MENU_TOTAL_ONLY = STRENGTH_PROGRESS_MENU_OFFSET

/**
 * Ordinal 0 gives offset + 1 and ordinal 2 gives offset + 3, so no category id equals
 * MENU_TOTAL_ONLY.
 */
internal val MENU_CATEGORY: (LiftCategory) -> Int =
        { cat -> STRENGTH_PROGRESS_MENU_OFFSET + 1 + cat.ordinal }

/**
 * Puts both values in the arguments bundle, where pastLiftData and analysisMode read them back.
 */
fun newStrengthProgressCategoryScoresFragmentInstance(pastLiftData: Array<LiftData>, analysisMode: StrengthAnalysisMode): StrengthProgressCategoryScoresFragment {
    val args = Bundle()
    args.putSerializable(ARG_PAST_LIFT_DATA, pastLiftData)
    args.putSerializable(ARG_ANALYSIS_MODE, analysisMode)
    val fragment = StrengthProgressCategoryScoresFragment()
    fragment.arguments = args
    return fragment
}
