/*
 * Puts the help text for one more-stats item, fixed at construction, into the bottom sheet when
 * clicked, then expands the sheet.
 */
package com.torvinix.android.symmetricstrength

import android.support.design.widget.BottomSheetBehavior
import android.view.View
import android.widget.TextView

internal class StatsItemHelpClickListener(private val moreStatsItem: StrengthAnalysisFragment.MoreStatsItem, private val bottomSheetText: TextView?, private val bottomSheetBehavior: BottomSheetBehavior<*>) : View.OnClickListener {

    override fun onClick(view: View) {
        // This when has no else branch, so it compiles only while these five cases cover every
        // MoreStatsItem. Any new item needs its own help string here.
        val stringRes = when (moreStatsItem) {
            StrengthAnalysisFragment.MoreStatsItem.SymmetryScore -> R.string.help_symmetry_score
            StrengthAnalysisFragment.MoreStatsItem.PowerliftingTotal -> R.string.help_estimated_powerlifting_total
            StrengthAnalysisFragment.MoreStatsItem.PowerliftingWilks -> R.string.help_estimated_powerlifting_wilks
            StrengthAnalysisFragment.MoreStatsItem.StrongestLift -> R.string.help_strongest_lift
            StrengthAnalysisFragment.MoreStatsItem.WeakestLift -> R.string.help_weakest_lift
        }
        bottomSheetText?.setText(stringRes)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
