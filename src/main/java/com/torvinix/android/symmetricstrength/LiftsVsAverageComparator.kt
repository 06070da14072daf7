/*
 * Orders chart values by lift in descending order, because it compares b against a.
 */
package com.torvinix.android.symmetricstrength

class LiftsVsAverageComparator : Comparator<StrengthAnalysisFragment.LiftsVsAverageChartValues> {

    override fun compare(a: StrengthAnalysisFragment.LiftsVsAverageChartValues, b: StrengthAnalysisFragment.LiftsVsAverageChartValues) = compareValues(b.lift, a.lift)
}
