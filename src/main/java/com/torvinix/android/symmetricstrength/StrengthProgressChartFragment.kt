/*
 * Draws past lift records supplied by a subclass as a line chart with a date X axis, and offers
 * options-menu filtering plus deletion of a tapped record. onCreateView pulls the title, records,
 * mode, marker format and chart data from the abstract hooks, then reapplies any saved filter
 * before fixing the Y zoom. Chart selection callbacks set mValueHighlighted and invalidate the
 * options menu, and onPrepareOptionsMenu rebuilds the menu from that flag, the analysis mode and
 * the current filter. A delete is confirmed in a dialog, sent through HttpClient on a new thread
 * with results observed on the main thread and bound to the fragment lifecycle, and on success
 * MainActivity restarts the progress fragment.
 */
package com.torvinix.android.symmetricstrength

import android.app.AlertDialog
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.formatter.AxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.trello.rxlifecycle.components.support.RxFragment
import com.trello.rxlifecycle.kotlin.bindToLifecycle

import java.text.DateFormat
import java.util.Date

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

const val KEY_CURRENT_MENU_ITEM_SELECTED = "current_menu_item_selected"
val STRENGTH_PROGRESS_MENU_OFFSET = 3
/**
 * Ids for the two menu items built here; any other selected id is treated as a filter and handed
 * to setChartDataSetVisibility.
 */
const val MENU_DELETE_LIFT_DATA = Menu.FIRST
const val MENU_SHOW_ALL = Menu.FIRST + 1

abstract class StrengthProgressChartFragment : RxFragment(), OnChartValueSelectedListener {
    protected lateinit var mChart: LineChart
    /**
     * Starts at MENU_SHOW_ALL, so a fresh fragment shows every data set and omits the Show all
     * item.
     */
    protected var mCurrentMenuItemSelected = MENU_SHOW_ALL
    private var mOptionsMenu: Menu? = null
    /**
     * True while a chart point is highlighted; only then is the delete item offered.
     */
    private var mValueHighlighted = false
    /**
     * Kept so a highlighted X value can be matched back to a record by its logged time.
     */
    private lateinit var mPastLiftData: Array<LiftData>
    private lateinit var mAnalysisMode: StrengthAnalysisMode

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_strength_progress_chart, container, false)

        (v.findViewById(R.id.strength_progress_chart_title) as TextView).text = titleText()
        // Reset on every view rebuild so the delete item does not appear before a point is tapped.
        mValueHighlighted = false
        mPastLiftData = pastLiftData()
        mAnalysisMode = analysisMode()

        // Restored before setChartDataSetVisibility below, which applies the saved filter to the
        // fresh data.
        if (savedInstanceState != null) {
            mCurrentMenuItemSelected = savedInstanceState.getInt(KEY_CURRENT_MENU_ITEM_SELECTED)
        }

        mChart = v.findViewById(R.id.strength_progress_progress_chart) as LineChart
        // Hidden here and faded in by the post below once the chart has been laid out.
        mChart.alpha = 0f
        // Setup MarkerView when a data point on the chart is tapped
        val markerView = CustomMarkerView(context, R.layout.custom_marker_view,
                markerFormatString(mPastLiftData.lastOrNull()?.unitSystem))

        mChart.setMarkerView(markerView)
        mChart.setDrawGridBackground(false)
        mChart.setDescription("")
        mChart.isHighlightPerDragEnabled = false
        mChart.isDoubleTapToZoomEnabled = false
        // Taps farther than this distance from a point select nothing.
        mChart.maxHighlightDistance = 30f

        mChart.setOnChartValueSelectedListener(this)

        // Hide right Y axis
        mChart.axisRight.isEnabled = false

        val yAxis = mChart.axisLeft
        yAxis.isEnabled = true
        yAxis.isGranularityEnabled = true
        yAxis.setDrawGridLines(true)
        yAxis.setDrawZeroLine(true)
        yAxis.setDrawLabels(true)
        yAxis.textColor = ContextCompat.getColor(context,
                android.R.color.secondary_text_light)

        val xAxis = mChart.xAxis
        // Set the position of the X axis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(true)
        xAxis.setDrawAxisLine(true)
        xAxis.textSize = 12f
        xAxis.setCenterAxisLabels(true)
        xAxis.labelCount = 5
        // X values are epoch milliseconds stored as floats, shown as locale short dates with no
        // decimals.
        xAxis.valueFormatter = object : AxisValueFormatter {
            private val mFormat = DateFormat.getDateInstance(DateFormat.SHORT)
            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                return mFormat.format(Date(value.toLong()))
            }
            override fun getDecimalDigits(): Int {
                return 0
            }
        }

        mChart.legend.isEnabled = true
        mChart.legend.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT)
        mChart.legend.xOffset = -2f
        mChart.legend.isWordWrapEnabled = true

        mChart.data = chartData(mPastLiftData)
        setChartDataSetVisibility(mCurrentMenuItemSelected)

        // Read only after the data and visibility are set above, so the axis holds the range
        // computed from that data.
        val yMin = mChart.axisLeft.axisMinimum
        val yMax = mChart.axisLeft.axisMaximum
        // Example: data spanning 100 to 200 gives axis minimum 0, scale 200/100 = 2 and shift 150,
        // so the chart opens zoomed twofold around 150, roughly the original 100 to 200 view,
        // while the axis still reaches down to zero when panned.
        mChart.axisLeft.axisMinValue = 0f
        val scale = yMax/(yMax-yMin)
        val shift = yMin + (yMax-yMin) / 2 // zoom around the center of the original Y range
        mChart.zoom(1f, scale, mChart.center.x, shift, YAxis.AxisDependency.LEFT)
        mChart.invalidate()

        // Posted so the fade starts after the view is attached and measured.
        mChart.post {
            mChart.visibility = View.VISIBLE
            mChart.animate()
                    .alpha(1f)
                    .setDuration(500)
                    .start()
        }

        return v
    }

    override fun onDestroy() {
        // Clears this fragment's items from the shared activity menu when it goes away.
        mOptionsMenu?.clear()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Nothing is saved when the bundle is null; onCreateView then keeps the MENU_SHOW_ALL
        // default.
        outState?.putInt(KEY_CURRENT_MENU_ITEM_SELECTED, mCurrentMenuItemSelected)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        // Rebuilt from scratch each time, so items never accumulate across invalidations.
        menu?.clear()
        if (mValueHighlighted) {
            // Deletion is offered only in User mode, even when a point is highlighted.
            if (mAnalysisMode == StrengthAnalysisMode.User) {
                menu?.add(0, MENU_DELETE_LIFT_DATA, 0, R.string.delete_lift_data)
                        ?.setIcon(R.drawable.ic_trash)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }
        }
        // Show all appears only while a narrower filter is active.
        if (mCurrentMenuItemSelected != MENU_SHOW_ALL) {
            menu?.add(0, MENU_SHOW_ALL, 0, R.string.menu_show_all)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        }
        mOptionsMenu = menu
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        super.onOptionsItemSelected(item)
        // Read before the highlight is cleared on the next line, since the delete lookup needs its
        // X value.
        var highlightedVal = mChart.highlighted?.firstOrNull()
        mChart.highlightValues(null) // Always unhighlight
        if (item?.itemId == MENU_DELETE_LIFT_DATA) {
            // Both sides go through a Long to Float conversion of the time, so the highlighted
            // point matches the record it was built from; with no match nothing happens.
            val liftData = mPastLiftData.firstOrNull { it.timeLogged.time.toFloat() == highlightedVal?.x }
            if (liftData != null) {
                AlertDialog.Builder(context).setTitle(R.string.delete_lift_data)
                        .setMessage(getString(R.string.delete_lift_data_confirm,
                                DateFormat.getDateInstance(DateFormat.LONG).format(liftData.timeLogged)))
                        .setPositiveButton(android.R.string.yes) { dialog, which ->
                            val liftDataId = liftData.id
                            // Records without an id are left alone after confirmation.
                            if (liftDataId != null) {
                                deleteLiftData(liftDataId)
                            }
                        }
                        .setNegativeButton(android.R.string.no) { dialog, which -> }
                        .show()
            }
        } else if (item != null) {
            // Applied before the id is stored, so a subclass override sees the old selection in
            // mCurrentMenuItemSelected.
            setChartDataSetVisibility(item.itemId)
            mCurrentMenuItemSelected = item.itemId
        }
        // The menu is rebuilt after every item, so it follows the chosen filter and, once a
        // highlight is cleared, drops the delete item.
        if (highlightedVal != null) {
            // The highlight was cleared above, so the flag follows it and the delete item drops
            // out on rebuild.
            mValueHighlighted = false
        }
        activity.supportInvalidateOptionsMenu()
        mChart.invalidate()
        // Always reports the item as not consumed, after doing its own handling.
        return false
    }

    override fun onValueSelected(e: Entry?, h: Highlight?) {
        mValueHighlighted = true
        activity.supportInvalidateOptionsMenu()
    }

    override fun onNothingSelected() {
        mValueHighlighted = false
        activity.supportInvalidateOptionsMenu()
    }

    /**
     * The base only restores every data set for MENU_SHOW_ALL and turns highlighting back on;
     * other ids do nothing unless a subclass overrides this.
     */
    protected open fun setChartDataSetVisibility(menuItemSelected: Int) {
        if (menuItemSelected == MENU_SHOW_ALL) {
            for (dataSet in mChart.lineData.dataSets) {
                dataSet.isVisible = true
                dataSet.isHighlightEnabled = true
            }
        }
    }

    internal fun deleteLiftData(liftDataId: Int) {
        // The request runs on a new thread, results arrive on the main thread, and the
        // subscription ends with the fragment lifecycle.
        HttpClient.deleteLiftData(liftDataId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe(object : Subscriber<Boolean>() {
                    override fun onNext(success: Boolean) {
                        // When the shared lift data is marked stale it is refetched, and the
                        // emitted value is ignored.
                        if (HttpClient.liftsAreStale) {
                            HttpClient.getLifts().subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .bindToLifecycle(this@StrengthProgressChartFragment)
                                    .subscribe {}
                        }
                        val parent = activity
                        // Navigation happens only on success inside MainActivity; a false result
                        // shows no message.
                        if (success && parent is MainActivity) {
                            parent.startStrengthProgressFragment()
                        }
                    }

                    override fun onCompleted() {}

                    // Any failure surfaces as a generic Snackbar on the main view.
                    override fun onError(e: Throwable) {
                        Snackbar.make(activity.findViewById(R.id.main_view),
                                getString(R.string.error_unknown), Snackbar.LENGTH_LONG)
                                .show()
                    }
                })
    }

    /**
     * Hooks read once per onCreateView, in the order title, records, mode, marker format, then
     * chart data built from those records.
     */
    protected abstract fun titleText(): String
    protected abstract fun pastLiftData(): Array<LiftData>
    protected abstract fun analysisMode() : StrengthAnalysisMode
    protected abstract fun chartData(pastLiftData: Array<LiftData>): LineData
    protected abstract fun markerFormatString(unitSystem: UnitSystem?): String
}
