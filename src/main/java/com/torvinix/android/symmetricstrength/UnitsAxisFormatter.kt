/*
 * Labels axis values as whole numbers followed by the unit text from displayUnits.
 */
package com.torvinix.android.symmetricstrength

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.AxisValueFormatter

class UnitsAxisFormatter(private val liftData: LiftData) : AxisValueFormatter {

    override fun getFormattedValue(value: Float, axis: AxisBase): String {
        // The value is truncated, so 1.9 prints as 1 and also sets the flag.
        return "${value.toInt()} ${displayUnits(liftData.unitSystem, value.toInt() == 1)}"
    }

    override fun getDecimalDigits(): Int = 0
}
