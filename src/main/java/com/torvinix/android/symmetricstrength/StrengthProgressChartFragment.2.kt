package com.torvinix.android.symmetricstrength

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineData
import java.util.Arrays

const val KEY_CURRENT_MENU_ITEM_SELECTED = "current_menu_item_selected"
/**
 * Per-lift menu ids start here, above MENU_DELETE_LIFT_DATA (1) and MENU_SHOW_ALL (2), so a lift
 * id of 3 plus its ordinal never collides with either.
 */
val STRENGTH_PROGRESS_MENU_OFFSET = 3
const val MENU_DELETE_LIFT_DATA = Menu.FIRST
const val MENU_SHOW_ALL = Menu.FIRST + 1

abstract class StrengthProgressChartFragment : Fragment() {
    protected var mCurrentMenuItemSelected: Int = MENU_SHOW_ALL
    lateinit protected var mChart: LineChart

    abstract protected fun chartData(pastLiftData : Array<LiftData>) : LineData
    abstract protected fun pastLiftData() : Array<LiftData>
    abstract protected fun analysisMode() : StrengthAnalysisMode
    abstract protected fun markerFormatString(unitSystem: UnitSystem?) : String
    abstract protected fun titleText() : String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        if (savedInstanceState != null) {
            // Restores the last menu choice so a recreated fragment shows the same data sets. A
            // missing key falls back to showing all.
            mCurrentMenuItemSelected = savedInstanceState.getInt(KEY_CURRENT_MENU_ITEM_SELECTED, MENU_SHOW_ALL)
        }

        val view = inflater.inflate(R.layout.fragment_strength_progress_chart, container, false)

        val color = ContextCompat.getColor(this.context!!, R.color.colorPrimary)

        val chartTitleTextView = view.findViewById<TextView>(R.id.chartTitle)
        chartTitleTextView.setText(titleText())

        mChart = view.findViewById(R.id.lineChart)
        mChart.run {
            setUpLineChart(chartData(pastLiftData()), color, { formatDate(it) }, Arrays.asList())
            marker = LiftDataMarkerView(context, R.layout.marker_lift_data,
                    markerFormatString(HttpClient.liftData?.unitSystem))
            legend.apply {
                textColor = ContextCompat.getColor(this@StrengthProgressChartFragment.context!!, R.color.secondaryTextColor)
                isEnabled = false
            }
            axisRight.run { isEnabled = false }
            xAxis.run { granularity = 1f }
            notifyDataSetChanged()
            invalidate()
            animateX(1000, Easing.EasingOption.EaseInOutQuad)
        }
        // Runs only after mChart is assigned and filled, because it reads mChart.data.
        setChartDataSetVisibility(mCurrentMenuItemSelected)

        return view
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        menu?.let {
            it.add(0, MENU_SHOW_ALL, 0, R.string.menu_show_all).apply {
                setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            }
            it.add(0, MENU_DELETE_LIFT_DATA, 0, R.string.menu_delete_this_lift).apply {
                setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            }
        }
    }

    open protected fun setChartDataSetVisibility(menuItemSelected: Int) {
        // Choosing delete also makes every data set visible again, so the whole chart shows behind
        // the confirmation dialog.
        if (menuItemSelected == MENU_SHOW_ALL || menuItemSelected == MENU_DELETE_LIFT_DATA) {
            mChart.data.notifyDataChanged()
            mChart.notifyDataSetChanged()
            mChart.invalidate()

            mChart.data.dataSets.forEach { dataSet ->
                dataSet.setVisible(true)
                dataSet.isHighlightEnabled = true
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        super.onOptionsItemSelected(item)
        // A null item counts as show all.
        mCurrentMenuItemSelected = item?.itemId ?: MENU_SHOW_ALL

        // Visibility changes before the dialog opens, whether or not the deletion is later
        // confirmed.
        setChartDataSetVisibility(mCurrentMenuItemSelected)

        return when (item?.itemId) {
            MENU_DELETE_LIFT_DATA -> {
                val alertDialog = android.app.AlertDialog.Builder(context)
                alertDialog.setMessage(R.string.delete_lift_data_dialog_message)
                alertDialog.setPositiveButton(R.string.confirm,
                        DialogInterface.OnClickListener({ _, _ ->
                            run {
                                // Only the confirm button deletes. The chart is rebuilt once the
                                // save succeeds.
                                deleteLastPastLiftData { saveData() }
                            }
                        }))
                alertDialog.setNegativeButton(R.string.cancel,
                        DialogInterface.OnClickListener({ _, _ ->
                            // Dismisses the dialog
                        }))
                alertDialog.show()
                true
            }
            else -> false
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        outState!!.run {
            putInt(KEY_CURRENT_MENU_ITEM_SELECTED, mCurrentMenuItemSelected)
        }
        super.onSaveInstanceState(outState)
    }

    private fun deleteLastPastLiftData(successCallback: () -> Unit) {
        val liftData = HttpClient.liftData
        // Rebuilds LiftData without its most recent past entry and recomputes the stats on the new
        // copy. If no lift data is loaded, it stays null.
        HttpClient.liftData = liftData?.run {
            LiftData(height, weight, unitSystem, gender, computed1RMMethod, experienceLevel,
                    pastLiftData.dropLast(1).toTypedArray(), timeLogged, roundTo).apply {
                calculateStrengthStats()
            }
        }

        // Runs even when there was no lift data, so a save is still attempted.
        successCallback()
    }

    private fun saveData() {
        // The chart is rebuilt only on a successful save. Failures go to the shared error handler
        // instead.
        HttpClient.saveLiftData(context, { clearPastLiftDataView() },
                { CreateEditLiftDataActivity.httpClientErrorHandler(it).invoke() })
    }

    private fun clearPastLiftDataView() {
        mChart.run {
            data = chartData(pastLiftData())

            // Clears any fixed axis limits so both axes rescale to the reduced data.
            axisLeft.resetAxisMaximum()
            axisLeft.resetAxisMinimum()
            axisRight.resetAxisMaximum()
            axisRight.resetAxisMinimum()

            data.notifyDataChanged()
            notifyDataSetChanged()
            invalidate()
        }
    }
}
