/*
 * Labels relative-strength bar values as signed locale percentages, such as 0.2 as "+20%". A value
 * of exactly zero gets an empty label.
 */
package com.torvinix.android.symmetricstrength

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler

import java.text.NumberFormat

object RelativeStrengthValueFormatter : ValueFormatter {
    override fun getFormattedValue(value: Float, entry: Entry, dataSetIndex: Int, viewPortHandler: ViewPortHandler): String =
            if (value == 0f) "" else (if (value > 0) "+" else "") + NumberFormat.getPercentInstance().format(value)
}
