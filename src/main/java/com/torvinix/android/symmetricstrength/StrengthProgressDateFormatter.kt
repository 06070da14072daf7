/*
 * Formats chart x values holding epoch milliseconds as short locale dates; the float is cut to a
 * long first, so any fraction is dropped.
 */
package com.torvinix.android.symmetricstrength

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.AxisValueFormatter

import java.text.DateFormat
import java.util.Date

class StrengthProgressDateFormatter() : AxisValueFormatter {

    private val mFormat: DateFormat = DateFormat.getDateInstance(DateFormat.SHORT)

    override fun getFormattedValue(value: Float, axis: AxisBase?): String =
            mFormat.format(Date(value.toLong()))

    override fun getDecimalDigits(): Int = 0
}
