/*
 * Shows a person's past lift records on a tabbed screen with two or three pages. The factory
 * function packs the records, the analysis mode and a hide-weight flag into the fragment's
 * arguments. onCreateView reads those arguments back and adjusts the units of each record. It then
 * gives the records to a pager adapter, which creates one child fragment per page. The tab layout
 * is bound to that same pager, so the arguments must be set before the view is created.
 */
package com.torvinix.android.symmetricstrength

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

private val ARG_PAST_LIFT_DATA = "strength_progress_past_lift_data"
private val ARG_ANALYSIS_MODE = "strength_progress_analysis_mode"
private val ARG_HIDE_WEIGHT = "strength_progress_hide_weight"

/**
 * Arguments go into a Bundle rather than the constructor, so they can be read again whenever the
 * fragment is recreated.
 */
fun newStrengthProgressFragmentInstance(pastLiftData: Array<LiftData>,
                                        analysisMode: StrengthAnalysisMode,
                                        hideWeight: Boolean) : StrengthProgressFragment {
    val args = Bundle()
    args.putSerializable(ARG_PAST_LIFT_DATA, pastLiftData)
    args.putSerializable(ARG_ANALYSIS_MODE, analysisMode)
    args.putBoolean(ARG_HIDE_WEIGHT, hideWeight)

    val fragment = StrengthProgressFragment()
    fragment.arguments = args
    return fragment
}

class StrengthProgressFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_strength_progress,
                container, false)

        // If HttpClient.liftData is non-null, each record is converted to its unitSystem and
        // roundTo; otherwise the record is kept exactly as it was passed.
        val pastLiftData = (arguments.getSerializable(ARG_PAST_LIFT_DATA)
                as Array<LiftData>).map {

            HttpClient.liftData?.run {
                it.convertUnits(unitSystem, roundTo)
            } ?: it
        }.toTypedArray()

        val analysisMode = arguments.getSerializable(ARG_ANALYSIS_MODE)
                as StrengthAnalysisMode

        // If the flag is missing, it defaults to true, which gives the two-page layout.
        val hideWeight = arguments.getBoolean(ARG_HIDE_WEIGHT, true)

        view.findViewById<ViewPager>(R.id.strength_progress_view_pager).run {
            // The lift maxes page only exists when weight is shown
            adapter = object : FragmentPagerAdapter(childFragmentManager) {
                // The page order is fixed: 0 is category scores, 1 is lift scores and 2 is lift
                // maxes.
                override fun getItem(position: Int): Fragment? {
                    return when {
                        position == 0 -> newStrengthProgressCategoryScoresFragmentInstance(
                                pastLiftData, analysisMode)
                        position == 1 -> newStrengthProgressLiftScoresFragmentInstance(pastLiftData,
                                analysisMode)
                        // When weight is hidden, getCount returns 2, so the pager never asks for
                        // position 2 and the null branch is not reached.
                        position == 2 && !hideWeight -> newStrengthProgressLiftMaxesFragmentInstance(
                                pastLiftData, analysisMode)
                        else -> null
                    }
                }

                override fun getCount(): Int {
                    // For example, with hideWeight false the count is 3 and all three getItem
                    // branches are used.
                    return if (hideWeight) 2 else 3
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    return when {
                        position == 0 -> getText(R.string.strength_progress_category_scores_title)
                        position == 1 -> getText(R.string.strength_progress_lift_scores_title)
                        position == 2 && !hideWeight -> getText(R.string.strength_progress_lift_maxes_title)
                        else -> null
                    }
                }
            }
        }

        view.findViewById<TabLayout>(R.id.strength_progress_tab_layout).run {
            // The tabs take their labels from the adapter's getPageTitle, so titles and pages stay
            // in the same order.
            setupWithViewPager(view.findViewById<ViewPager>(R.id.strength_progress_view_pager))
        }

        return view
    }
}
