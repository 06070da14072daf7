/*
 * Chart marker that shows the highlighted entry's y value, first formatted with
 * DecimalFormat("0.#") and then put into formatString, and drawn centred above the point.
 */
package com.torvinix.android.symmetricstrength

import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import java.text.DecimalFormat

/**
 * Custom marker view that shows the value of a chart entry using the given format string.
 */
class CustomMarkerView(context: Context, layoutResource: Int, val formatString: String) :
    MarkerView(context, layoutResource) {
    private val tvContent: TextView = findViewById(R.id.tvContent)
    override fun refreshContent(e: Entry, highlight: Highlight?) {
        // For example, a y of 82.46 becomes "82.5", so the format "%s kg" shows "82.5 kg"; a y of
        // 80.0 becomes "80".
        tvContent.text = String.format(formatString, DecimalFormat("0.#").format(e.y))
    }

    override fun getXOffset(xpos: Float): Int {
        return -(width / 2)
    }

    override fun getYOffset(ypos: Float): Int {
        // Together with getXOffset, this shifts the marker left by half its width and up by its
        // full height plus 15 px, so it sits above the point.
        return -height - 15
    }

}
