// Stand-in for MPAndroidChart's LegendRenderer (not served by any registry): owns the legend's
// label paint, fills the legend from the visible data sets and draws it.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public class LegendRenderer {
    private final Legend mLegend;
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFormPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LegendRenderer(Legend legend) {
        mLegend = legend;
    }

    public Paint getLabelPaint() { return mLabelPaint; }

    /** One entry (first colour, label) per visible data set, unless the legend is custom. */
    public void computeLegend(ChartData<?> data) {
        // Only the first colour of each visible set goes into the legend, whereas MPAndroidChart's
        // LegendRenderer gives a set with several colours one entry per colour.
        if (mLegend.isCustom() || data == null) return;
        List<Integer> colors = new ArrayList<Integer>();
        List<String> labels = new ArrayList<String>();
        for (IDataSet<?> set : data.getDataSets()) {
            if (!set.isVisible()) continue;
            colors.add(set.getColor());
            labels.add(set.getLabel());
        }
        int[] c = new int[colors.size()];
        for (int i = 0; i < c.length; i++) c[i] = colors.get(i);
        mLegend.setComputedEntries(c, labels.toArray(new String[0]));
    }

    /** Draws the legend laid out by Legend.calculateDimensions. */
    public void renderLegend(Canvas canvas, ViewPortHandler vph) {
        int[] colors = mLegend.getColors();
        if (!mLegend.isEnabled() || colors.length == 0) return;
        String[] labels = mLegend.getLabels();
        mLabelPaint.setTextSize(ViewPortHandler.dp(mLegend.getTextSize()));
        mLabelPaint.setColor(mLegend.getTextColor());
        mLabelPaint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fm = mLabelPaint.getFontMetrics();
        RectF content = vph.getContentRect();
        Legend.LegendPosition pos = mLegend.getPosition();
        boolean above = pos == Legend.LegendPosition.ABOVE_CHART_LEFT || pos == Legend.LegendPosition.ABOVE_CHART_RIGHT;
        boolean right = pos == Legend.LegendPosition.ABOVE_CHART_RIGHT || pos == Legend.LegendPosition.BELOW_CHART_RIGHT;
        float xOff = ViewPortHandler.dp(mLegend.getXOffset());
        float yOff = ViewPortHandler.dp(mLegend.getYOffset());
        float top = above ? yOff : vph.getChartHeight() - yOff - mLegend.getNeededHeight();
        float form = ViewPortHandler.dp(mLegend.getFormSize());
        float formToText = ViewPortHandler.dp(mLegend.getFormToTextSpace());
        float lineStep = mLegend.getLineHeight() + mLegend.getLineSpacing();
        float[] lineWidths = mLegend.getLineWidths();
        float[] entryX = mLegend.getEntryX();
        int[] entryLine = mLegend.getEntryLine();
        for (int i = 0; i < colors.length && i < entryX.length; i++) {
            int line = entryLine[i];
            float lineLeft = right ? content.right - xOff - lineWidths[line] : content.left + xOff;
            float x = lineLeft + entryX[i];
            float centerY = top + line * lineStep + mLegend.getLineHeight() / 2f;
            mFormPaint.setColor(colors[i]);
            // Every form is drawn as a filled square whatever form the Legend names, unlike the
            // library, which can also draw circles and lines.
            canvas.drawRect(x, centerY - form / 2f, x + form, centerY + form / 2f, mFormPaint);
            if (labels[i] != null) {
                canvas.drawText(labels[i], x + form + formToText, centerY - (fm.ascent + fm.descent) / 2f, mLabelPaint);
            }
        }
    }
}
