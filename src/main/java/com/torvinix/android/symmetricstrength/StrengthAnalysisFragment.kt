/*
 * Builds the strength analysis screen from one LiftData passed in the fragment arguments.
 * onCreateView inflates the root view v and then fills each card in turn: overall and category
 * scores, saved lifts, estimated one-rep maxes, extra stats, two horizontal bar charts, the muscle
 * figure with its legend, and a progress line chart. Every update method finds its widgets through
 * v, so none of them may run before the layout is inflated. Past lifts come either from a fresh
 * HttpClient cache or from an Rx request bound to the fragment lifecycle, and the progress card
 * acts only after mPastLiftData is filled. The muscle figure is drawn into two bitmaps off the
 * main thread, and highlightMuscleGroup paints an overlay and shows the shared snackbar, whose
 * dismissal clears that overlay again.
 */
package com.torvinix.android.symmetricstrength

import android.os.Bundle
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.NavigationView
import android.support.design.widget.Snackbar
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.AxisValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.utils.ViewPortHandler
import com.inthecheesefactory.thecheeselibrary.widget.AdjustableImageView
import com.trello.rxlifecycle.components.support.RxFragment
import com.trello.rxlifecycle.kotlin.bindToLifecycle
import java.io.IOException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.observable
import rx.Observable
import rx.schedulers.Schedulers

private const val TAG = "StrengthAnalysisFrag"
/**
 * Bundle keys shared by newStrengthAnalysisFragment and onCreateView; both sides must use these
 * same constants or the fragment cannot find its arguments.
 */
const val ARG_LIFT_DATA = "strength_analysis_lift_data"
const val ARG_MODE = "strength_analysis_mode"
const val ARG_FRIEND_USERNAME = "strength_analysis_friend_username"

/**
 * Stores the mode and lift data as Serializable arguments. The friend username is stored only when
 * given; without it onCreateView reads null, and getStrengthProgress then sends no request in
 * friend modes.
 */
fun newStrengthAnalysisFragment(analysisMode: StrengthAnalysisMode, liftData: LiftData,
                                friendUsername: String? = null): StrengthAnalysisFragment {
    val args = Bundle()
    args.putSerializable(ARG_LIFT_DATA, liftData)
    args.putSerializable(ARG_MODE, analysisMode)
    if (friendUsername != null) {
        args.putString(ARG_FRIEND_USERNAME, friendUsername)
    }
    val fragment = StrengthAnalysisFragment()
    fragment.arguments = args
    return fragment
}

/**
 * The suppression allows deliberate reuse of outer names, such as the liftStats local in
 * EstimatedOneRMsAdapter.onBindViewHolder that shadows the adapter's own list.
 */
@Suppress("NAME_SHADOWING")
class StrengthAnalysisFragment : RxFragment() {

    private var mLatestSavedLiftsAdapter: LatestSavedLiftsAdapter? = null
    private var mCategoryScoreAdapter: CategoryScoreAdapter? = null
    private var mEstimatedOneRMsAdapter: EstimatedOneRMsAdapter? = null
    private var mMoreStatsAdapter: MoreStatsGridAdapter? = null
    /**
     * Set in onCreateView before any update method runs; the adapters and onResume read it, and
     * reading it earlier throws an uninitialised-property exception.
     */
    private lateinit var mAnalysisMode: StrengthAnalysisMode
    private var mFriendUsername: String? = null
    /**
     * Created once in onCreateView with empty text; highlightMuscleGroup fills in the text and
     * shows it, and its dismissal callback erases the highlight overlay.
     */
    internal lateinit var mSnackbar: Snackbar
    /**
     * Null until updateStrengthProgressUI stores the past entries, converted to the viewer's units
     * in Friend mode; while it is null, the progress card's click handler does nothing.
     */
    private var mPastLiftData: Array<LiftData>? = null
    /**
     * Assigned by updateEstimatedStrengthByMuscleGroupUI and cancelled in onDestroy, which stops
     * the figure drawing if the fragment goes away first.
     */
    private var mDrawMuscleFigureVectorMainSubscription: Subscription? = null
    private var mDrawMuscleFigureVectorHighlightSubscription: Subscription? = null


    /**
     * Filled by drawMuscleFigureVectors on a background thread and left internal so code outside
     * this class can read them. The main bitmap holds every scored muscle group in its strength
     * colour; the highlight bitmap holds the overlay for one selected group.
     */
    internal var mMuscleGroupsBitmap : Bitmap? = null
    internal var mMuscleGroupsHighlightBitmap : Bitmap? = null
    /**
     * Canvas over the highlight bitmap, kept so that highlightMuscleGroup and
     * unhighlightMuscleGroup can redraw it later; while it is null, both of them do nothing.
     */
    private var mMuscleGroupsHighlightCanvas : Canvas? = null

    /**
     * Root of the inflated layout, assigned in onCreateView; every update method looks up its
     * widgets through it.
     */
    internal lateinit var v: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        v = inflater.inflate(R.layout.fragment_strength_analysis, container, false)

        // Both reads expect the bundle written by newStrengthAnalysisFragment; without a bundle
        // the !! throws, and a missing mode makes the cast fail.
        mAnalysisMode = arguments!!.getSerializable(ARG_MODE) as StrengthAnalysisMode
        mFriendUsername = arguments!!.getString(ARG_FRIEND_USERNAME)

        // A missing lift data argument becomes an IllegalStateException here, rather than a
        // failure later inside one of the update methods.
        val receivedLiftData = arguments!!.getSerializable(ARG_LIFT_DATA) as LiftData? ?: throw IllegalStateException("Could not locate lift data!")

        // Show a friend's lifts in the user's own unit system
        val liftData = if ((mAnalysisMode == StrengthAnalysisMode.Friend || mAnalysisMode == StrengthAnalysisMode.FriendWeightHidden)
            && HttpClient.liftData != null && HttpClient.liftData!!.unitSystem != receivedLiftData.unitSystem) {
            receivedLiftData.convertUnits(HttpClient.liftData!!.unitSystem, HttpClient.liftData!!.roundTo)
        } else {
            receivedLiftData
        }

        // A RecyclerView lays out nothing without a layout manager, so these are set before the
        // update methods attach adapters; the extra stats use a two-column grid.
        v.findViewById<RecyclerView>(R.id.category_scores_recycler_view).layoutManager = NonScrollableLinearLayoutManager(activity)
        v.findViewById<RecyclerView>(R.id.latest_saved_lifts_recycler_view).layoutManager = NonScrollableLinearLayoutManager(activity)
        v.findViewById<RecyclerView>(R.id.estimated_onerms_recycler_view).layoutManager = NonScrollableLinearLayoutManager(activity)
        v.findViewById<RecyclerView>(R.id.more_stats_recycler_view).layoutManager = GridLayoutManager(activity, 2)

        // Acts only once mPastLiftData is set. It checks the matching drawer item, replaces this
        // fragment with the progress fragment and hides the floating button; in FriendWeightHidden
        // mode it passes hideWeight as true.
        v.findViewById<CardView>(R.id.strength_progress_card).setOnClickListener {
            mPastLiftData?.let { pastLiftData ->
                val hideWeight = mAnalysisMode == StrengthAnalysisMode.FriendWeightHidden
                val navigationView = activity!!.findViewById<NavigationView>(R.id.nav_view)
                navigationView?.setCheckedItem(R.id.nav_strength_progress)
                val fragment = newStrengthProgressFragmentInstance(pastLiftData, mAnalysisMode, hideWeight)
                activity!!.supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()

                val fab = activity!!.findViewById<FloatingActionButton>(R.id.fab)
                fab?.hide()
            }
        }

        // The help listeners receive the host activity's shared bottom sheet and its text view, so
        // the activity layout must provide bottom_sheet and bottom_sheet_text.
        val bottomSheet = activity?.findViewById<View?>(R.id.bottom_sheet)
        val bottomSheetText = activity?.findViewById<TextView?>(R.id.bottom_sheet_text)
        val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        v.findViewById<ImageButton>(R.id.relative_strengths_help_button).setOnClickListener(HelpRelativeStrengthsClickListener(bottomSheetText, bottomSheetBehavior))
        v.findViewById<ImageButton>(R.id.lifts_vs_average_help_button).setOnClickListener(HelpLiftsVersusAverageClickListener(bottomSheetText, bottomSheetBehavior))

        // One snackbar is created up front and reused for every muscle group highlight; it is
        // attached to the activity's coordinator layout, so that view must exist.
        mSnackbar = Snackbar.make(activity!!.findViewById<View?>(R.id.coordinator_layout), "", Snackbar.LENGTH_LONG)
        mSnackbar.setCallback(object : Snackbar.Callback() {
            // Any dismissal, including the long timeout running out, erases the overlay drawn by
            // highlightMuscleGroup.
            override fun onDismissed(snackbar: Snackbar, event: Int) {
                unhighlightMuscleGroup()
            }
            override fun onShown(snackbar: Snackbar) {
            }
        })

        // Mode-specific texts and visibility are applied before any card is filled. Each update
        // method then works only from the liftData above, which may already be converted to other
        // units.
        updateModeSpecificUI()
        updateCategoryScoreUI(liftData)
        updateLatestSavedLiftsUI(liftData)
        updateEstimatedOneRMsUI(liftData)
        updateMoreStatsUI(liftData)
        updateRelativeStrengthsAndWeaknessesUI(liftData)
        // In FriendWeightHidden mode the lifts-versus-average card is already hidden by
        // updateModeSpecificUI, so its chart, which shows one-rep maxes in weight units, is never
        // built.
        if (mAnalysisMode != StrengthAnalysisMode.FriendWeightHidden) {
            updateLiftsVsAverageUI(liftData)
        }
        updateEstimatedStrengthByMuscleGroupUI(liftData)
        updateEstimatedStrengthByMuscleGroupLegendAndStatsUI(liftData)
        // In User mode a fresh HttpClient cache is reused, and it needs at least two entries to
        // draw; a null cache shows nothing. A stale cache in User mode and every friend mode fetch
        // through getStrengthProgress, while Hypothetical mode shows no progress at all.
        if (mAnalysisMode == StrengthAnalysisMode.User && !HttpClient.pastLiftDataIsStale) {
            HttpClient.pastLiftData?.let { pastLiftData ->
                if (pastLiftData.size > 1) {
                    updateStrengthProgressUI(pastLiftData)
                }
            }
        } else if (mAnalysisMode != StrengthAnalysisMode.Hypothetical) {
            getStrengthProgress()
        }
        return v
    }

    /**
     * Cancels the figure drawing explicitly, on top of the lifecycle binding already applied to
     * it.
     */
    override fun onDestroy() {
        mDrawMuscleFigureVectorMainSubscription?.unsubscribe()
        mDrawMuscleFigureVectorHighlightSubscription?.unsubscribe()
        super.onDestroy()
    }

    /**
     * Only User mode shows the floating button on resume; the progress card's click handler hides
     * it again.
     */
    override fun onResume() {
        if (mAnalysisMode == StrengthAnalysisMode.User) {
            val fab = activity!!.findViewById<FloatingActionButton>(R.id.fab)
            fab?.show()
        }

        super.onResume()
    }

    /**
     * Fills the score card with the total score to one decimal, its classification and a
     * background colour from strengthColorId. The same black-text flag is passed on to the
     * category rows so their text colours change along with the card's.
     */
    private fun updateCategoryScoreUI(liftData: LiftData) {
        val overallScore = liftData.totalScore
        val overallScoreClassification = strengthScoreClassificationTextId(overallScore)
        v.findViewById<TextView>(R.id.strength_score_text).text =
                getString(R.string.strength_score) + ": " + String.format("%.1f", overallScore)
        v.findViewById<TextView>(R.id.strength_classification_text).text = getString(overallScoreClassification)

        val overallScoreBackgroundColor = strengthColorId(overallScore)

        v.findViewById<CardView>(R.id.strength_score_card)
                .setCardBackgroundColor(ContextCompat.getColor(context!!, overallScoreBackgroundColor))

        // Only the colorAdvanced and colorExceptional backgrounds switch the card's texts and
        // separator to black shades; every other colour keeps the layout's own text colours.
        val needsBlackText = overallScoreBackgroundColor == R.color.colorAdvanced || overallScoreBackgroundColor == R.color.colorExceptional

        if (needsBlackText) {
            v.findViewById<TextView>(R.id.strength_score_text).setTextColor(Color.parseColor("#000000"))
            v.findViewById<TextView>(R.id.strength_classification_text).setTextColor(Color.parseColor("#b3000000"))
            v.findViewById<View>(R.id.strength_score_card_separator).setBackgroundColor(Color.parseColor("#b3000000"))
        }


        // A category without a score comes back null here; CategoryScoreAdapter drops it, so the
        // list can have fewer than five rows.
        val squatScore = liftData.categoryScores[LiftCategory.Squat]
        val floorPullScore = liftData.categoryScores[LiftCategory.FloorPull]
        val horizontalPressScore = liftData.categoryScores[LiftCategory.HorizontalPress]
        val verticalPressScore = liftData.categoryScores[LiftCategory.VerticalPress]
        val pullUpRowScore = liftData.categoryScores[LiftCategory.PullUpRow]

        mCategoryScoreAdapter = CategoryScoreAdapter(squatScore, floorPullScore, horizontalPressScore, verticalPressScore, pullUpRowScore, needsBlackText)
        v.findViewById<RecyclerView>(R.id.category_scores_recycler_view).adapter = mCategoryScoreAdapter
    }

    /**
     * Shows the save date in the locale's long date format and lists each lift that has both a
     * weight and a rep count; LatestSavedLiftsAdapter puts bodyweight and age rows in front of
     * them.
     */
    private fun updateLatestSavedLiftsUI(liftData: LiftData) {
        val dateLogged = liftData.timeLogged
        val sdf = SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG)

        v.findViewById<TextView>(R.id.latest_saved_lifts_last_logged_on_text).text = getString(R.string.saved_on) + " " + sdf.format(dateLogged)

        // A lift is listed only when both its weight and reps were saved
        fun tripleOrNull(lift: Lift, weight: Double?, reps: Int?): Triple<Lift, Double, Int>? =
                if (weight != null && reps != null) Triple(lift, weight, reps) else null

        // The order of this list fixes the order of the lift rows, whatever their scores are.
        val lifts = listOfNotNull(tripleOrNull(Lift.BackSquat, liftData.backSquatWeight, liftData.backSquatReps),
                tripleOrNull(Lift.FrontSquat, liftData.frontSquatWeight, liftData.frontSquatReps),
                tripleOrNull(Lift.Deadlift, liftData.deadliftWeight, liftData.deadliftReps),
                tripleOrNull(Lift.SumoDeadlift, liftData.sumoDeadliftWeight, liftData.sumoDeadliftReps),
                tripleOrNull(Lift.PowerClean, liftData.powerCleanWeight, liftData.powerCleanReps),
                tripleOrNull(Lift.BenchPress, liftData.benchPressWeight, liftData.benchPressReps),
                tripleOrNull(Lift.InclineBenchPress, liftData.inclineBenchPressWeight, liftData.inclineBenchPressReps),
                tripleOrNull(Lift.Dip, liftData.dipWeight, liftData.dipReps),
                tripleOrNull(Lift.OverheadPress, liftData.overheadPressWeight, liftData.overheadPressReps),
                tripleOrNull(Lift.PushPress, liftData.pushPressWeight, liftData.pushPressReps),
                tripleOrNull(Lift.SnatchPress, liftData.snatchPressWeight, liftData.snatchPressReps),
                tripleOrNull(Lift.ChinUp, liftData.chinupWeight, liftData.chinupReps),
                tripleOrNull(Lift.PullUp, liftData.pullupWeight, liftData.pullupReps),
                tripleOrNull(Lift.PendlayRow, liftData.pendlayRowWeight, liftData.pendlayRowReps))

        mLatestSavedLiftsAdapter = LatestSavedLiftsAdapter(liftData.bodyweight, liftData.age, lifts, liftData.unitSystem)
        v.findViewById<RecyclerView>(R.id.latest_saved_lifts_recycler_view).adapter = mLatestSavedLiftsAdapter
    }

    /**
     * Requests past lifts by the friend's username in friend modes and with null in other modes; a
     * friend mode without a username sends no request. The work runs on a new thread, results
     * arrive on the main thread, and the lifecycle binding stops delivery once the fragment's
     * lifecycle ends.
     */
    private fun getStrengthProgress() {
        val analyzingFriend = mAnalysisMode == StrengthAnalysisMode.Friend || mAnalysisMode == StrengthAnalysisMode.FriendWeightHidden

        if (!analyzingFriend || mFriendUsername != null) {
            HttpClient.getPastLifts(if (analyzingFriend) mFriendUsername!! else null)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindToLifecycle(this)
                    .subscribe(object : Subscriber<Array<LiftData>>() {
                        override fun onNext(pastLiftData: Array<LiftData>) {
                            // Fewer than two entries leave the progress card hidden, the same rule
                            // as the cached path in onCreateView.
                            if (pastLiftData.size > 1) {
                                updateStrengthProgressUI(pastLiftData)
                            }
                        }

                        // The error is logged and, while the fragment still has an activity, shown
                        // in a snackbar; the progress card stays hidden.
                        override fun onError(e: Throwable) {
                            Log.d(TAG, e.toString())
                            activity?.findViewById<View>(R.id.coordinator_layout)?.let { coordinatorLayout ->
                                Snackbar.make(coordinatorLayout, getString(R.string.error_past_lifts), Snackbar.LENGTH_LONG).show()
                            }
                        }

                        override fun onCompleted() {
                        }
                    })
        }
    }

    /**
     * Stores the entries for the card's click handler, reveals the card and plots total score over
     * time.
     */
    private fun updateStrengthProgressUI(pastLiftData: Array<LiftData>) {
        // Only Friend mode converts here, and only when the logged-in user's data is cached; every
        // other mode stores the entries as they came.
        mPastLiftData = if (mAnalysisMode == StrengthAnalysisMode.Friend && HttpClient.liftData != null) {
            pastLiftData.map { it.convertUnits(HttpClient.liftData!!.unitSystem, HttpClient.liftData!!.roundTo) }.toTypedArray()
        } else {
            pastLiftData
        }

        v.findViewById<CardView>(R.id.strength_progress_card).visibility = View.VISIBLE

        val chart = v.findViewById<LineChart>(R.id.strength_progress_chart)
        chart.setDrawGridBackground(false)
        chart.setDescription("")
        // With touch disabled the chart does not consume taps, so they reach the card's click
        // listener.
        chart.setTouchEnabled(false)
        chart.setPinchZoom(false)

        chart.axisRight.isEnabled = false

        chart.axisLeft.isEnabled = true
        chart.axisLeft.isGranularityEnabled = true
        chart.axisLeft.setDrawGridLines(true)
        chart.axisLeft.setDrawZeroLine(true)
        chart.axisLeft.setDrawLabels(true)
        chart.axisLeft.textColor = ContextCompat.getColor(context!!, android.R.color.secondary_text_light)

        chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        chart.xAxis.setDrawGridLines(true)
        chart.xAxis.setDrawAxisLine(true)
        chart.xAxis.textSize = 12.0f
        // Forces exactly five evenly spaced date labels across the time range, so the labels need
        // not fall on logged dates.
        chart.xAxis.setLabelCount(5, true)
        chart.xAxis.setCenterAxisLabels(true)
        chart.xAxis.valueFormatter = StrengthProgressDateFormatter()

        chart.legend.isEnabled = false

        // Each point's x is the log time in epoch milliseconds, which
        // StrengthProgressDateFormatter turns back into a date, and its y is the total score.
        val lineChartEntries = pastLiftData.map { liftData ->
            Entry(liftData.timeLogged.time.toFloat(), liftData.totalScore.toFloat())
        }

        val lineDataSet = LineDataSet(lineChartEntries, "Dataset")
        lineDataSet.axisDependency = YAxis.AxisDependency.LEFT
        lineDataSet.lineWidth = 1.5f
        lineDataSet.setDrawCircles(true)
        lineDataSet.setDrawCircleHole(false)
        lineDataSet.setDrawValues(false)
        lineDataSet.setDrawFilled(true)
        // The line, its dots and its fill all take the colour for the newest entry's total score;
        // both callers pass only arrays with at least two entries.
        val lineColor = ContextCompat.getColor(context!!, strengthColorId(pastLiftData.last().totalScore))
        lineDataSet.color = lineColor
        lineDataSet.setCircleColor(lineColor)
        lineDataSet.fillColor = lineColor

        chart.data = LineData(lineDataSet)
        chart.invalidate()
    }

    /**
     * Lists one row per lift that has stats, in Lift.values() declaration order; lifts missing
     * from liftStats are skipped.
     */
    private fun updateEstimatedOneRMsUI(liftData: LiftData) {
        fun liftStatsPairOrNull(lift: Lift): Pair<Lift, LiftStats>? =
                liftData.liftStats[lift]?.let { Pair(lift, it) }

        val liftStatsList = Lift.values().mapNotNull { lift ->
            liftStatsPairOrNull(lift)
        }

        mEstimatedOneRMsAdapter = EstimatedOneRMsAdapter(liftStatsList, liftData.unitSystem)
        v.findViewById<RecyclerView>(R.id.estimated_onerms_recycler_view).adapter = mEstimatedOneRMsAdapter
    }

    /**
     * The card and list keep the visibility set in the layout unless at least one extra stat
     * exists; the adapter then shows only the stats that are not null.
     */
    private fun updateMoreStatsUI(liftData: LiftData) {
        if (liftData.symmetryScore != null || liftData.powerliftingTotal != null
                || liftData.powerliftingWilks != null
                || liftData.strongestLift != null || liftData.weakestLift != null) {

            v.findViewById<CardView>(R.id.more_stats_card).visibility = View.VISIBLE
            v.findViewById<RecyclerView>(R.id.more_stats_recycler_view).visibility = View.VISIBLE
            mMoreStatsAdapter = MoreStatsGridAdapter(liftData.unitSystem, liftData.symmetryScore, liftData.powerliftingTotal, liftData.powerliftingWilks, liftData.strongestLift, liftData.weakestLift)
            v.findViewById<RecyclerView>(R.id.more_stats_recycler_view).adapter = mMoreStatsAdapter
        }
    }

    /**
     * Draws one bar per lift showing how far its one-rep max lies above or below the expected
     * one-rep max; with fewer than two lifts the card stays hidden.
     */
    private fun updateRelativeStrengthsAndWeaknessesUI(liftData: LiftData) {
        val liftStats = liftData.liftStats.filterValues { it != null }
        val numLifts = liftStats.size

        if (numLifts > 1) {
            // Height grows with the lift count at 50 dp per lift plus 12 dp, so four lifts give
            // 212 dp, which is then converted to pixels for the screen density.
            val chartHeight : Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.toFloat() * numLifts + 12, resources.displayMetrics).toInt()
            v.findViewById<RelativeLayout>(R.id.relative_strengths_and_weaknesses_chart_layout).layoutParams.height = chartHeight
            v.findViewById<CardView>(R.id.relative_strengths_and_weaknesses_card).visibility = View.VISIBLE

            val chart = v.findViewById<HorizontalBarChart>(R.id.relative_strengths_and_weaknesses_chart)
            chart.setDrawGridBackground(false)
            chart.setDescription("")
            chart.setTouchEnabled(false)
            chart.setPinchZoom(false)
            chart.setDrawBarShadow(false)
            chart.setDrawValueAboveBar(false)

            // Only the right axis is drawn, with four value labels formatted by
            // RelativeStrengthAxisFormatter.
            chart.axisLeft.isEnabled = false
            chart.axisRight.setDrawGridLines(false)
            chart.axisRight.setDrawZeroLine(true)
            chart.axisRight.setDrawLabels(true)
            chart.axisRight.labelCount = 4
            chart.axisRight.textColor = ContextCompat.getColor(context!!, android.R.color.secondary_text_light)

            // The category axis spans 0 to numLifts with one label per lift at granularity 1;
            // centred labels sit between gridlines, level with bars placed at i + 0.5.
            chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
            chart.xAxis.setDrawGridLines(true)
            chart.xAxis.setDrawAxisLine(false)
            chart.xAxis.textSize = 12.0f
            chart.xAxis.setAxisMinValue(0.0f)
            chart.xAxis.setAxisMaxValue(numLifts.toFloat())
            chart.xAxis.setCenterAxisLabels(true)
            chart.xAxis.labelCount = numLifts
            chart.xAxis.granularity = 1.0f

            chart.legend.isEnabled = false

            // Relative deviation of each 1RM from the expected 1RM
            val relativeStrengths = liftStats.map { lift ->
                Pair(lift.key, lift.value?.let { ((it.oneRM - it.expectedOneRM) / it.expectedOneRM).toFloat() } ?: 0.0f)
            }.sortedByDescending { it.second }

            chart.axisRight.valueFormatter = RelativeStrengthAxisFormatter()

            chart.xAxis.valueFormatter = object : AxisValueFormatter {
                override fun getFormattedValue(value: Float, axis: AxisBase): String {
                    // Maps an axis position back into the sorted list: the value is truncated and
                    // clamped into 0..size-1, so 1.5 gives index 1, and positions below 0 or past
                    // the end reuse the first or last lift.
                    val index = Math.min(Math.max(value.toInt(), 0), relativeStrengths.size - 1)
                    return getString(liftShortenedTextId(relativeStrengths[index].first))
                }
                override fun getDecimalDigits(): Int {
                    return 0
                }
            }

            // Each bar is a two-part stack with one zero part, and a negative value goes in the
            // first part. The first set colour, backgroundBad, therefore colours a negative part,
            // and the second, backgroundGood, a positive part; RelativeStrengthValueFormatter
            // leaves the zero parts unlabelled.
            val barEntries = relativeStrengths.mapIndexed { i, relativeStrength ->
                BarEntry((i + 0.5f), if (relativeStrength.second < 0) floatArrayOf(relativeStrength.second, 0.0f) else floatArrayOf(0.0f, relativeStrength.second))
            }

            val relativeStrengthsBarDataSet = BarDataSet(barEntries, "Strengths and weaknesses")
            relativeStrengthsBarDataSet.setColors(intArrayOf(ContextCompat.getColor(context!!, R.color.backgroundBad), ContextCompat.getColor(context!!, R.color.backgroundGood)))

            chart.data = BarData(relativeStrengthsBarDataSet)
            chart.data.setValueFormatter(RelativeStrengthValueFormatter)
            chart.data.setValueTextSize(11.0f)
            chart.data.setValueTypeface(Typeface.DEFAULT_BOLD)
            chart.data.setValueTextColor(Color.WHITE)
            // A bar width of 0.8 within each 1.0 slot leaves a 0.2 gap between neighbouring lifts.
            chart.data.barWidth = 0.8f

            chart.invalidate()
        }
    }

    /**
     * Draws paired bars comparing each lift's one-rep max with its expected one-rep max, sorted by
     * one-rep max from largest down; with fewer than two lifts nothing is built.
     */
    private fun updateLiftsVsAverageUI(liftData: LiftData) {
        val liftStats = liftData.liftStats.filterValues { it != null }
        val numLifts = liftStats.size

        if (numLifts > 1) {
            v.findViewById<CardView>(R.id.lifts_vs_average_card).visibility = View.VISIBLE

            // Same sizing rule as the relative strengths chart, but with 30 dp added, so three
            // lifts give 180 dp.
            val chartHeight : Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.toFloat() * numLifts + 30, resources.displayMetrics).toInt()
            v.findViewById<RelativeLayout>(R.id.lifts_vs_average_chart_layout).layoutParams.height = chartHeight

            val chart = v.findViewById<HorizontalBarChart>(R.id.lifts_vs_average_chart)
            chart.setDrawGridBackground(false)
            chart.setDescription("")
            chart.setTouchEnabled(false)
            chart.setPinchZoom(false)
            chart.setDrawBarShadow(false)
            chart.setDrawValueAboveBar(false)

            // Both value axes start at zero. The left axis draws gridlines without labels, and the
            // right axis labels values in the lift data's units through UnitsAxisFormatter.
            chart.axisLeft.setDrawGridLines(true)
            chart.axisLeft.setDrawZeroLine(true)
            chart.axisLeft.setDrawLabels(false)
            chart.axisLeft.setAxisMinValue(0.0f)

            chart.axisRight.setDrawGridLines(false)
            chart.axisRight.setDrawZeroLine(true)
            chart.axisRight.setDrawLabels(true)
            chart.axisRight.labelCount = 4
            chart.axisRight.textColor = ContextCompat.getColor(context!!, android.R.color.secondary_text_light)
            chart.axisRight.setAxisMinValue(0.0f)
            chart.axisRight.valueFormatter = UnitsAxisFormatter(liftData)

            chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
            chart.xAxis.setDrawGridLines(true)
            chart.xAxis.setDrawAxisLine(false)
            chart.xAxis.textSize = 12.0f
            chart.xAxis.setAxisMinValue(0.0f)
            chart.xAxis.setAxisMaxValue(numLifts.toFloat())
            chart.xAxis.setCenterAxisLabels(true)
            chart.xAxis.labelCount = numLifts
            chart.xAxis.granularity = 1.0f

            chart.legend.position = Legend.LegendPosition.BELOW_CHART_RIGHT
            chart.legend.formSize = 8f
            chart.legend.formToTextSpace = 4f
            chart.legend.xEntrySpace = 6f

            // The two bars of 0.42 plus 0.04 space each, and the 0.08 group space, give (0.42 +
            // 0.04) * 2 + 0.08 = 1.0. Each lift's pair therefore fills exactly one x unit,
            // matching the 0..numLifts axis and granularity 1; any change here must keep that sum
            // at 1.
            val groupSpace = 0.08f
            val barSpace = 0.04f
            val barWidth = 0.42f

            // Missing stats become zero-height bars; the special values stay nullable and are read
            // only for special lifts, in the value formatter.
            val liftsVsAverageChartValues = liftStats.map { lift ->
                LiftsVsAverageChartValues(lift.key,
                        lift.value?.oneRM?.toFloat() ?: 0.0f,
                        lift.value?.expectedOneRM?.toFloat() ?: 0.0f,
                        lift.value?.specialOneRM,
                        lift.value?.specialExpectedOneRM)
            }.sortedByDescending { it.oneRM }

            chart.xAxis.valueFormatter = object : AxisValueFormatter {
                override fun getFormattedValue(value: Float, axis: AxisBase): String {
                    val index = Math.min(Math.max(value.toInt(), 0), liftsVsAverageChartValues.size - 1)
                    return getString(liftShortenedTextId(liftsVsAverageChartValues[index].lift))
                }
                override fun getDecimalDigits(): Int {
                    return 0
                }
            }

            // groupBars below moves these entries so that the two bars for lift i sit inside the
            // unit from i to i + 1.
            val oneRMBarEntries = liftsVsAverageChartValues.mapIndexed { i, liftValues ->
                BarEntry((i + 0.5f), liftValues.oneRM)
            }

            val expectedOneRMBarEntries = liftsVsAverageChartValues.mapIndexed { i, liftValues ->
                BarEntry((i + 0.5f), liftValues.expectedOneRM)
            }

            val oneRMBarDataSet = BarDataSet(oneRMBarEntries, "You")
            // The user's bars take the total-score colour, with black labels on the colorAdvanced
            // and colorExceptional colours and white labels otherwise; the average bars always use
            // gray with white labels.
            val overallScoreBackgroundColor = strengthColorId(liftData.totalScore)
            oneRMBarDataSet.color = ContextCompat.getColor(context!!, overallScoreBackgroundColor)
            val needsBlackText = overallScoreBackgroundColor == R.color.colorAdvanced || overallScoreBackgroundColor == R.color.colorExceptional
            if (needsBlackText) {
                oneRMBarDataSet.valueTextColor = Color.BLACK
            } else {
                oneRMBarDataSet.valueTextColor = Color.WHITE
            }

            val expectedOneRMBarDataSet = BarDataSet(expectedOneRMBarEntries, "Average")
            expectedOneRMBarDataSet.color = ContextCompat.getColor(context!!, R.color.barChartGray)
            expectedOneRMBarDataSet.valueTextColor = Color.WHITE

            // The order matters: the value formatter treats data set index 0 as the one-rep max
            // set and index 1 as the expected set.
            val dataSets = arrayListOf<IBarDataSet>(oneRMBarDataSet, expectedOneRMBarDataSet)
            chart.data = BarData(dataSets)
            chart.data.setValueFormatter(object : ValueFormatter {
                override fun getFormattedValue(value: Float, entry: Entry, dataSetIndex: Int, viewPortHandler: ViewPortHandler): String {
                    val intValue = value.toInt()
                    // Each group spans one unit starting at its lift index, so truncating entry.x
                    // gives that index, and clamping guards the ends. Non-special lifts show the
                    // value truncated, so 142.7 shows as 142 with units.
                    val index = Math.min(Math.max(entry.x.toInt(), 0), liftsVsAverageChartValues.size - 1)
                    val lift = liftsVsAverageChartValues[index].lift
                    return if (liftIsSpecial(lift)) {
                        // Special lifts are labelled relative to bodyweight
                        val specialValue = (if (dataSetIndex == 0) liftsVsAverageChartValues[index].specialOneRM?.toInt() else liftsVsAverageChartValues[index].expectedSpecialOneRM?.toInt()) ?: 0
                        // A missing special value falls back to 0 and, like any non-negative
                        // value, gets a plus sign, such as +20; negative values already carry
                        // their minus sign.
                        val prefix = if (specialValue < 0) {
                            ""
                        } else {
                            "+"
                        }
                        activity!!.getString(R.string.bodyweight) + " " + prefix + specialValue + " " + displayUnits(liftData.unitSystem, specialValue == 1)
                    } else {
                        intValue.toString() + " " + displayUnits(liftData.unitSystem, intValue == 1)
                    }
                }
            })
            chart.data.setValueTextSize(10.0f)
            chart.data.setValueTypeface(Typeface.DEFAULT_BOLD)
            chart.data.barWidth = barWidth

            // Groups start at x = 0. This call comes after barWidth is set because the group
            // spacing is computed from it.
            chart.groupBars(0f, groupSpace, barSpace)

            chart.invalidate()
        }
    }

    /**
     * FriendWeightHidden hides the lifts-versus-average card, Hypothetical changes the saved-lifts
     * heading and hides its date, and every mode other than User drops the muscle group card's
     * bottom margin.
     */
    private fun updateModeSpecificUI() {
        if (mAnalysisMode == StrengthAnalysisMode.Hypothetical) {
            v.findViewById<TextView>(R.id.latest_saved_lifts_text).setText(R.string.latest_saved_lifts_hypothetical)
            v.findViewById<TextView>(R.id.latest_saved_lifts_last_logged_on_text).visibility = View.GONE
        } else if (mAnalysisMode == StrengthAnalysisMode.FriendWeightHidden) {
            v.findViewById<CardView>(R.id.lifts_vs_average_card).visibility = View.GONE
        }

        if (mAnalysisMode != StrengthAnalysisMode.User) {
            val muscleGroupCardLayoutParams = (v.findViewById<CardView>(R.id.estimated_strength_by_muscle_group_card).layoutParams as LinearLayout.LayoutParams)
            muscleGroupCardLayoutParams.bottomMargin = 0
            v.findViewById<CardView>(R.id.estimated_strength_by_muscle_group_card).layoutParams = muscleGroupCardLayoutParams
        }
    }

    /**
     * Draws every muscle group into a new bitmap of the given size, emits true and completes; it
     * runs on whichever thread subscribes, here a new thread. Scored groups are tinted in their
     * strength colour and unscored groups are drawn fully transparent. It also replaces the
     * highlight bitmap and canvas and sets the musculature image that matches the lifter's sex.
     */
    private fun drawMuscleFigureVectors(liftData: LiftData, width: Int, height: Int) : Observable<Boolean> {
        return observable<Boolean> { subscriber ->
            mMuscleGroupsBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            mMuscleGroupsHighlightBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            mMuscleGroupsHighlightCanvas = Canvas(mMuscleGroupsHighlightBitmap)

            val canvas = Canvas(mMuscleGroupsBitmap)

            when (liftData.sex) {
                Sex.Male -> {
                    v.findViewById<AdjustableImageView>(R.id.estimated_strength_by_muscle_group_image).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.male_musculature))
                }
                Sex.Female -> {
                    v.findViewById<AdjustableImageView>(R.id.estimated_strength_by_muscle_group_image).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.female_musculature))
                }
            }

            // Groups are drawn in MuscleGroup.values() order, and the index i is what the alpha
            // encodes: alpha = i + 128 - numberOfMuscleGroups / 2 with integer division. For
            // example, with 10 groups the indexes 0 to 9 map to alpha 123 to 132, so reordering
            // the enum changes which alpha a group gets.
            MuscleGroup.values().forEachIndexed { i, muscleGroup ->
                val muscleGroupScore = liftData.muscleGroupScores[muscleGroup]
                val muscleGroupColor = if (muscleGroupScore != null) {
                    ContextCompat.getColor(context!!, strengthColorId(muscleGroupScore))
                } else {
                    null
                }

                val vectorDrawable = VectorDrawableCompat.create(resources, muscleGroupDrawableId(muscleGroup, liftData.sex), activity!!.theme)
                // Every group's drawable covers the whole bitmap, so all group layers share one
                // coordinate space with the highlight overlay.
                vectorDrawable?.setBounds(0, 0, canvas.width, canvas.height)
                if (muscleGroupColor != null) {
                    vectorDrawable?.setTint(muscleGroupColor)
                    // The alpha encodes the group's index, which MuscleGroupBitmapSubscriber reads
                    // back from a touched pixel.
                    vectorDrawable?.alpha = i + 128 - (numberOfMuscleGroups / 2)
                } else {
                    // Alpha 0 keeps an unscored group's pixels fully transparent in the bitmap.
                    vectorDrawable?.alpha = 0
                }
                vectorDrawable?.draw(canvas)
            }

            // One true value and then completion; MuscleGroupBitmapSubscriber receives it on the
            // main thread.
            subscriber.onNext(true)
            subscriber.onCompleted()
        }
    }

    /**
     * Clears any earlier overlay, paints the chosen group in translucent black at alpha 70 on the
     * highlight bitmap and shows the group's name, score and classification in the shared
     * snackbar. Until drawMuscleFigureVectors has created the highlight canvas, the call does
     * nothing. A group without a score gets the overlay but no snackbar, so nothing dismisses that
     * overlay until the next call.
     */
    internal fun highlightMuscleGroup(muscleGroup: MuscleGroup, liftData: LiftData, width: Int, height: Int) {
        unhighlightMuscleGroup()

        mMuscleGroupsHighlightCanvas?.let { highlightCanvas ->
            val vectorDrawable = VectorDrawableCompat.create(resources, muscleGroupDrawableId(muscleGroup, liftData.sex), activity!!.theme)
            vectorDrawable?.setBounds(0, 0, width, height)
            vectorDrawable?.setTint(Color.BLACK)
            vectorDrawable?.alpha = 70
            vectorDrawable?.draw(highlightCanvas)
            v.findViewById<ImageView>(R.id.estimated_strength_by_muscle_group_highlight).invalidate()

            val snackText = SpannableStringBuilder()
            snackText.append(getString(muscleGroupTextId(muscleGroup)) + ":  ")
            // Offsets are captured while the text grows, so each span covers exactly what was
            // appended after its offset; after a label such as "Name:  " the score starts at
            // offset 7.
            val strengthScoreClassificationStartIndex = snackText.length
            val score = liftData.muscleGroupScores[muscleGroup]
            if (score != null) {
                snackText.append(String.format("%.1f ", score))
                snackText.setSpan(StyleSpan(Typeface.BOLD), strengthScoreClassificationStartIndex, snackText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                val classificationStartIndex = snackText.length
                snackText.append("(" + getString(strengthScoreClassificationTextId(score)) + ")")
                // The colour span starts at the score, not at the classification, so both the
                // score and the bracketed classification take the light strength colour. Only the
                // classification is bold italic; the score keeps bold from the earlier span.
                snackText.setSpan(ForegroundColorSpan(ContextCompat.getColor(context!!, strengthLightColorId(score))), strengthScoreClassificationStartIndex, snackText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                snackText.setSpan(StyleSpan(Typeface.BOLD_ITALIC), classificationStartIndex, snackText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                mSnackbar.setText(snackText)
                mSnackbar.show()
            }
        }
    }

    /**
     * The CLEAR mode sets every pixel of the highlight bitmap to transparent, leaving only the
     * main figure visible; this does nothing until the highlight canvas exists.
     */
    private fun unhighlightMuscleGroup() {
        mMuscleGroupsHighlightCanvas?.let { highlightCanvas ->
            highlightCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            v.findViewById<ImageView>(R.id.estimated_strength_by_muscle_group_highlight).invalidate()
        }
    }

    /**
     * Starts the background drawing and keeps its subscription; the result goes to
     * MuscleGroupBitmapSubscriber on the main thread, along with the same liftData and size.
     */
    private fun updateEstimatedStrengthByMuscleGroupUI(liftData: LiftData) {
        // Fixed pixel size of both figure bitmaps. The same width and height are handed to
        // MuscleGroupBitmapSubscriber so later highlights use matching bounds.
        val width = 700
        val height = 800

        mDrawMuscleFigureVectorMainSubscription =
                drawMuscleFigureVectors(liftData, width, height)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .bindToLifecycle(this)
                        .subscribe(MuscleGroupBitmapSubscriber(this@StrengthAnalysisFragment, liftData, width, height))
    }

    /**
     * Shows a chart with no data that draws only a legend of the nine strength levels, and lists
     * the strongest and weakest muscle groups under underlined headings.
     */
    @Throws(IOException::class)
    private fun updateEstimatedStrengthByMuscleGroupLegendAndStatsUI(liftData: LiftData) {
        val chart = v.findViewById<HorizontalBarChart>(R.id.estimated_strength_by_muscle_group_label_chart)
        chart.setDrawGridBackground(false)
        chart.setDescription("")
        chart.setTouchEnabled(false)
        chart.setPinchZoom(false)
        chart.setDrawBarShadow(false)
        chart.setDrawValueAboveBar(false)

        chart.axisLeft.isEnabled = false
        chart.axisRight.isEnabled = false
        chart.xAxis.isEnabled = false

        chart.legend.position = Legend.LegendPosition.ABOVE_CHART_RIGHT
        chart.legend.xOffset = 0.0f
        chart.legend.yOffset = 0.0f
        chart.legend.maxSizePercent = 1.0f
        chart.legend.textSize = 12f
        chart.legend.formSize = 8f
        chart.legend.formToTextSpace = 4f
        chart.legend.orientation = Legend.LegendOrientation.VERTICAL

        // Colours and labels pair up by position, so both lists must keep the same nine entries in
        // the same order.
        chart.legend.setCustom(listOf(R.color.colorSubpar,
                R.color.colorUntrained,
                R.color.colorNovice,
                R.color.colorIntermediate,
                R.color.colorProficient,
                R.color.colorAdvanced,
                R.color.colorExceptional,
                R.color.colorElite,
                R.color.colorWorldClass).map { colorId ->
            ContextCompat.getColor(context!!, colorId)
        },
                listOf(R.string.subpar,
                        R.string.untrained,
                        R.string.novice,
                        R.string.intermediate,
                        R.string.proficient,
                        R.string.advanced,
                        R.string.exceptional,
                        R.string.elite,
                        R.string.world_class).map { id ->
                    getString(id)
                })
        chart.legend.setWordWrapEnabled(true)
        chart.legend.calculateDimensions(chart.legendRenderer.labelPaint, chart.viewPortHandler)
        // The legend takes the current text colour of the heading text view so the two match.
        chart.legend.textColor = v.findViewById<TextView>(R.id.estimated_strength_by_muscle_group_legend_text).currentTextColor

        // An empty data object leaves only the legend to draw; a chart with no data at all would
        // show its no-data text instead.
        chart.data = BarData(emptyList<IBarDataSet>())

        val strengthRangeLabelText = v.findViewById<TextView>(R.id.estimated_strength_by_muscle_group_legend_text)
        strengthRangeLabelText.setPaintFlags(v.findViewById<TextView>(R.id.estimated_strength_by_muscle_group_legend_text).paintFlags or Paint.UNDERLINE_TEXT_FLAG)

        // The strongest and weakest lists are shown only when both are non-empty; each list joins
        // the group names with newlines.
        if (liftData.strongestMuscleGroups.isNotEmpty() && liftData.weakestMuscleGroups.isNotEmpty()) {
            if (liftData.strongestMuscleGroups.isNotEmpty()) {
                val strongestMuscleGroupsText = v.findViewById<TextView>(R.id.strongest_muscle_groups_text)

                v.findViewById<TextView>(R.id.strongest_muscle_groups_text).visibility = View.VISIBLE
                v.findViewById<TextView>(R.id.strongest_muscle_groups_list_text).visibility = View.VISIBLE
                strongestMuscleGroupsText.setPaintFlags(v.findViewById<TextView>(R.id.strongest_muscle_groups_text).paintFlags or Paint.UNDERLINE_TEXT_FLAG)

                val strongestMuscleGroupsListText = v.findViewById<TextView>(R.id.strongest_muscle_groups_list_text)
                strongestMuscleGroupsListText.text =
                        liftData.strongestMuscleGroups.map { getString(muscleGroupTextId(it)) }.joinToString("\n")
            }

            if (liftData.weakestMuscleGroups.isNotEmpty()) {
                val weakestMuscleGroupsText = v.findViewById<TextView>(R.id.weakest_muscle_groups_text)

                v.findViewById<TextView>(R.id.weakest_muscle_groups_text).visibility = View.VISIBLE
                v.findViewById<TextView>(R.id.weakest_muscle_groups_list_text).visibility = View.VISIBLE
                weakestMuscleGroupsText.setPaintFlags(v.findViewById<TextView>(R.id.weakest_muscle_groups_text).paintFlags or Paint.UNDERLINE_TEXT_FLAG)

                val weakestMuscleGroupsListText = v.findViewById<TextView>(R.id.weakest_muscle_groups_list_text)
                weakestMuscleGroupsListText.text =
                        liftData.weakestMuscleGroups.map { getString(muscleGroupTextId(it)) }.joinToString("\n")
            }
        }
    }

    /**
     * Binds one category row with the category name, its classification and its score to one
     * decimal; the black-text flag switches all three texts to black shades, as on the score card.
     */
    private inner class CategoryScoreHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindCategoryScore(category: LiftCategory, categoryScore: Double, needsBlackText: Boolean) {
            val categoryId = when (category) {
                LiftCategory.Squat -> R.string.lift_category_squat
                LiftCategory.FloorPull -> R.string.lift_category_floor_pull
                LiftCategory.HorizontalPress -> R.string.lift_category_horizontal_press
                LiftCategory.VerticalPress -> R.string.lift_category_vertical_press
                LiftCategory.PullUpRow -> R.string.lift_category_pull_up_row
            }

            itemView.findViewById<TextView>(R.id.list_item_category_score_category).setText(categoryId)
            itemView.findViewById<TextView>(R.id.list_item_category_score_classification).text = getString(strengthScoreClassificationTextId(categoryScore))
            itemView.findViewById<TextView>(R.id.list_item_category_score_score).text = String.format("%.1f", categoryScore)

            if (needsBlackText) {
                itemView.findViewById<TextView>(R.id.list_item_category_score_category).setTextColor(Color.parseColor("#000000"))
                itemView.findViewById<TextView>(R.id.list_item_category_score_classification).setTextColor(Color.parseColor("#b3000000"))
                itemView.findViewById<TextView>(R.id.list_item_category_score_score).setTextColor(Color.parseColor("#000000"))
            }
        }
    }

    /**
     * Keeps the five categories in a fixed order and drops those with a null score; the !! in
     * onBindViewHolder relies on that filter.
     */
    private inner class CategoryScoreAdapter(squatScore: Double?, floorPullScore: Double?,
                                             horizontalPressScore: Double?, verticalPressScore: Double?,
                                             pullUpRowScore: Double?, val needsBlackText: Boolean) : RecyclerView.Adapter<CategoryScoreHolder>() {
        private val categoryList: List<Pair<LiftCategory, Double?>> = listOf(Pair(LiftCategory.Squat, squatScore),
                Pair(LiftCategory.FloorPull, floorPullScore),
                Pair(LiftCategory.HorizontalPress, horizontalPressScore),
                Pair(LiftCategory.VerticalPress, verticalPressScore),
                Pair(LiftCategory.PullUpRow, pullUpRowScore)).filter { it.second != null }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryScoreHolder {
            val view = LayoutInflater.from(activity).inflate(R.layout.list_item_category_score, parent, false)
            return CategoryScoreHolder(view)
        }

        override fun onBindViewHolder(holder: CategoryScoreHolder, position: Int) {
            val (category, score) = categoryList[position]
            holder.bindCategoryScore(category, score!!, needsBlackText)
        }

        override fun getItemCount(): Int {
            return categoryList.size
        }
    }

    private inner class LatestSavedLiftsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindText(description: String, formattedNumber: String) {
            itemView.findViewById<TextView>(R.id.list_item_latest_logged_lift_name).text = description
            itemView.findViewById<TextView>(R.id.list_item_latest_logged_lift_number).text = formattedNumber
        }
    }

    /**
     * The row layout depends on mode and age. Outside FriendWeightHidden, row 0 is bodyweight, row
     * 1 is age when it is known, and the lifts follow; in FriendWeightHidden only lifts are
     * listed. getItemCount and the index arithmetic in onBindViewHolder must agree.
     */
    private inner class LatestSavedLiftsAdapter(val bodyweight: Double, val age: Double?, val lifts: List<Triple<Lift, Double, Int>>, val unitSystem: UnitSystem) : RecyclerView.Adapter<LatestSavedLiftsHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LatestSavedLiftsHolder {
            val view = LayoutInflater.from(activity).inflate(R.layout.list_item_latest_logged_lift, parent, false)
            return LatestSavedLiftsHolder(view)
        }

        override fun onBindViewHolder(holder: LatestSavedLiftsHolder, position: Int) {
            // "0.#" keeps at most one decimal with half-even rounding, so a bodyweight of 80.25
            // reads 80.2 and 80.0 reads 80.
            val df = DecimalFormat("0.#")
            if (mAnalysisMode != StrengthAnalysisMode.FriendWeightHidden && position == 0) {
                val description = getString(R.string.bodyweight)
                val formattedText = df.format(bodyweight) + " " + displayUnits(unitSystem, false)
                holder.bindText(description, formattedText)
            } else if (mAnalysisMode != StrengthAnalysisMode.FriendWeightHidden && position == 1 && age != null) {
                val description = getString(R.string.age)
                val formattedText = df.format(age)
                holder.bindText(description, formattedText)
            } else {
                // Bodyweight and age rows come before the lifts unless weights are hidden
                val liftIndex =
                        if (mAnalysisMode == StrengthAnalysisMode.FriendWeightHidden) position else if (age == null) position - 1 else position - 2
                // With age known, position 2 maps to lifts[0]; without age, position 1 does.
                val description = getString(liftTextId(lifts[liftIndex].first))
                val weight = lifts[liftIndex].second
                val reps = lifts[liftIndex].third
                val displayUnits = displayUnits(unitSystem, weight == 1.0)
                // Special lifts show the weight relative to bodyweight: 200 at a bodyweight of 180
                // reads +20 with units and the reps, while 170 reads -10, with the minus coming
                // from the format itself.
                val formattedText = if (liftIsSpecial(lifts[liftIndex].first)) {
                    val specialWeight = weight - bodyweight
                    val prefix = if (specialWeight < 0) {
                        ""
                    } else {
                        "+"
                    }
                    String.format(prefix + "%.0f " + displayUnits + " x " + reps, specialWeight)
                } else {
                    // %.0f rounds half up to whole units, so 102.5 shows as 103.
                    String.format("%.0f " + displayUnits + " x " + reps, weight)
                }
                holder.bindText(description, formattedText)
            }
        }

        /**
         * Adds one or two rows for bodyweight and age outside FriendWeightHidden; for example, 5
         * lifts with a known age give 7 rows.
         */
        override fun getItemCount(): Int {
            return if (mAnalysisMode != StrengthAnalysisMode.FriendWeightHidden) {
                if (age == null) {
                    lifts.size + 1
                } else {
                    lifts.size + 2
                }
            } else {
                lifts.size
            }
        }
    }

    private inner class EstimatedOneRMsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Special lifts with a specialOneRM show it signed with at most one decimal, so 12.5 reads
         * +12.5 and 0 reads +0; otherwise the plain oneRM is shown. The classification text and
         * its colour both come from the lift's own score.
         */
        fun bindOneRM(lift: Lift, liftStats: LiftStats, unitSystem: UnitSystem) {
            itemView.findViewById<TextView>(R.id.list_item_onerm_lift_name).text = getString(liftTextId(lift))
            val oneRMFormatted = if (liftIsSpecial(lift) && liftStats.specialOneRM != null) {
                val specialWeight = liftStats.specialOneRM
                val df = DecimalFormat("#.#")
                val prefix = if (specialWeight < 0) {
                    ""
                } else {
                    "+"
                }
                prefix + df.format(specialWeight) + " " + displayUnits(unitSystem, specialWeight == 1.0)
            } else {
                DecimalFormat("#.#").format(liftStats.oneRM) + " " + displayUnits(unitSystem, liftStats.oneRM == 1.0)
            }
            itemView.findViewById<TextView>(R.id.list_item_onerm_number).text = oneRMFormatted
            itemView.findViewById<TextView>(R.id.list_item_onerm_classification).text = getString(strengthScoreClassificationTextId(liftStats.score))
            itemView.findViewById<TextView>(R.id.list_item_onerm_classification).setTextColor(ContextCompat.getColor(context!!, strengthDarkColorId(liftStats.score)))
        }
    }

    private inner class EstimatedOneRMsAdapter(val liftStats: List<Pair<Lift, LiftStats>>, val unitSystem: UnitSystem) : RecyclerView.Adapter<EstimatedOneRMsHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EstimatedOneRMsHolder {
            val view = LayoutInflater.from(activity).inflate(R.layout.list_item_onerm, parent, false)
            return EstimatedOneRMsHolder(view)
        }

        override fun onBindViewHolder(holder: EstimatedOneRMsHolder, position: Int) {
            val lift = liftStats[position].first
            // This local shadows the adapter's liftStats list, which the @Suppress on the fragment
            // allows; the right-hand side still reads the list because the new name takes effect
            // only after this line.
            val liftStats = liftStats[position].second
            holder.bindOneRM(lift, liftStats, unitSystem)
        }

        override fun getItemCount(): Int {
            return liftStats.size
        }
    }

    /**
     * Identifies each extra-stat cell; MoreStatsGridAdapter lists them in this same order and
     * passes the value to StatsItemHelpClickListener.
     */
    internal enum class MoreStatsItem {
        SymmetryScore, PowerliftingTotal, PowerliftingWilks, StrongestLift, WeakestLift
    }

    internal inner class MoreStatsGridHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindStatsGridItem(description: String, value: String, moreStatsItem: MoreStatsItem) {
            itemView.findViewById<TextView>(R.id.grid_item_more_stats_description).text = description
            itemView.findViewById<TextView>(R.id.grid_item_more_stats_value).text = value

            // Every bind looks up the activity's bottom sheet again and sets a new click listener,
            // so a recycled cell always refers to the item it now shows.
            val bottomSheet = activity?.findViewById<View?>(R.id.bottom_sheet)
            val bottomSheetText = activity?.findViewById<TextView?>(R.id.bottom_sheet_text)
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)

            itemView.findViewById<RelativeLayout>(R.id.grid_item_more_stats_layout).setOnClickListener(StatsItemHelpClickListener(moreStatsItem, bottomSheetText, bottomSheetBehavior))
        }

    }

    private inner class MoreStatsGridAdapter(val unitSystem: UnitSystem, val symmetryScore: Double?, val powerliftingTotal: Double?, val powerliftingWilks: Double?, val strongestLift: Lift?, val weakestLift: Lift?) : RecyclerView.Adapter<MoreStatsGridHolder>() {
        /**
         * Cells keep a fixed order with null stats dropped. Each value's type follows its item,
         * Double for the numeric stats and Lift for the strongest and weakest lifts, and the casts
         * in onBindViewHolder rely on that.
         */
        private val moreStatsItemVals: List<Pair<MoreStatsItem, Any?>> = listOf(Pair(MoreStatsItem.SymmetryScore, symmetryScore),
                Pair(MoreStatsItem.PowerliftingTotal, powerliftingTotal),
                Pair(MoreStatsItem.PowerliftingWilks, powerliftingWilks),
                Pair(MoreStatsItem.StrongestLift, strongestLift),
                Pair(MoreStatsItem.WeakestLift, weakestLift)).filter { it.second != null }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoreStatsGridHolder {
            val view = LayoutInflater.from(activity).inflate(R.layout.grid_item_more_stats, parent, false)
            return MoreStatsGridHolder(view)
        }

        override fun onBindViewHolder(holder: MoreStatsGridHolder, position: Int) {
            val curItemValPair = moreStatsItemVals[position]
            when (curItemValPair.first) {
                MoreStatsItem.SymmetryScore -> {
                    val value = String.format("%.0f", curItemValPair.second as Double)
                    val description = getString(R.string.symmetry_score)
                    holder.bindStatsGridItem(description, value, curItemValPair.first)
                }
                MoreStatsItem.PowerliftingTotal -> {
                    // The score and Wilks cells round to whole numbers with %.0f; the total also
                    // appends units, so 455.5 reads 456 followed by the unit label.
                    val value = String.format("%.0f %s", curItemValPair.second as Double, displayUnits(unitSystem, false))
                    val description = getString(R.string.estimated_powerlifting_total)
                    holder.bindStatsGridItem(description, value, curItemValPair.first)
                }
                MoreStatsItem.PowerliftingWilks -> {
                    val value = String.format("%.0f", curItemValPair.second as Double)
                    val description = getString(R.string.estimated_powerlifting_wilks)
                    holder.bindStatsGridItem(description, value, curItemValPair.first)
                }
                MoreStatsItem.StrongestLift -> {
                    val value = getString(liftTextId(curItemValPair.second as Lift))
                    val description = getString(R.string.strongest_lift)
                    holder.bindStatsGridItem(description, value, curItemValPair.first)
                }
                MoreStatsItem.WeakestLift -> {
                    val value = getString(liftTextId(curItemValPair.second as Lift))
                    val description = getString(R.string.weakest_lift)
                    holder.bindStatsGridItem(description, value, curItemValPair.first)
                }
            }
        }

        override fun getItemCount(): Int {
            return moreStatsItemVals.size
        }
    }

    /**
     * One lift's values for the lifts-versus-average chart: the one-rep max and expected one-rep
     * max are floats already filled with zero when missing, while the special values stay null
     * when absent.
     */
    data class LiftsVsAverageChartValues(val lift: Lift, val oneRM: Float, val expectedOneRM: Float, val specialOneRM: Double?, val expectedSpecialOneRM: Double?)
}
