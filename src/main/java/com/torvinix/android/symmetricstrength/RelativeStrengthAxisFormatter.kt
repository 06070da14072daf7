/*
 * Labels relative-strength axis ticks as signed locale percentages, so 0.25 reads "+25%", -0.1
 * reads "-10%" and zero reads "0%".
 */
package com.torvinix.android.symmetricstrength

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.AxisValueFormatter

import java.text.NumberFormat

class RelativeStrengthAxisFormatter : AxisValueFormatter {
    override fun getFormattedValue(value: Float, axis: AxisBase): String {
        return (if (value > 0) "+" else "") + NumberFormat.getPercentInstance().format(value)
    }

    override fun getDecimalDigits(): Int = 0
}
