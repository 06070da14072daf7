// Stand-in for MPAndroidChart's LineChart (not served by any registry): draws each visible line
// data set as a polyline in its colour, with optional fill, circles and value labels, plus a
// vertical (and optionally horizontal) line through each highlighted entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Extends Chart directly, unlike the library's LineChart, which extends BarLineChartBase.
 */
public class LineChart extends Chart<LineData> {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LineData getLineData() { return mData; }

    @Override
    protected boolean isHorizontal() { return false; }

    @Override
    protected void drawData(Canvas canvas) {
        RectF c = mViewPortHandler.getContentRect();
        for (ILineDataSet set : mData.getDataSets()) {
            int n = set.getEntryCount();
            if (!set.isVisible() || n == 0) continue;
            // The path always uses straight segments; the set's cubic and stepped modes are
            // ignored, unlike in the library.
            Path line = new Path();
            float[] first = null, last = null;
            for (int i = 0; i < n; i++) {
                Entry e = set.getEntryForIndex(i);
                float[] p = pixel(e.getX(), e.getY(), set.getAxisDependency());
                if (first == null) {
                    first = p;
                    line.moveTo(p[0], p[1]);
                } else {
                    line.lineTo(p[0], p[1]);
                }
                last = p;
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                // The fill reaches the content bottom with a fixed alpha of 85, where the library
                // fills to its fill formatter's line with the set's fill alpha.
                fill.lineTo(last[0], c.bottom);
                fill.lineTo(first[0], c.bottom);
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(85);
                canvas.drawPath(fill, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(ViewPortHandler.dp(set.getLineWidth()));
            canvas.drawPath(line, mPaint);
            if (set.isDrawCirclesEnabled()) {
                // The radius is fixed and the hole is always white here, ignoring the set's circle
                // radius and hole colour.
                float radius = ViewPortHandler.dp(3.5f);
                mPaint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < n; i++) {
                    Entry e = set.getEntryForIndex(i);
                    float[] p = pixel(e.getX(), e.getY(), set.getAxisDependency());
                    mPaint.setColor(set.getCircleColor(i));
                    canvas.drawCircle(p[0], p[1], radius, mPaint);
                    if (set.isDrawCircleHoleEnabled()) {
                        mPaint.setColor(Color.WHITE);
                        canvas.drawCircle(p[0], p[1], radius / 2f, mPaint);
                    }
                }
            }
        }
        if (mHighlighted == null) return;
        mPaint.setStyle(Paint.Style.STROKE);
        // The grey is fixed and the vertical line is always drawn here, ignoring the set's
        // highlight colour and vertical indicator flag.
        mPaint.setColor(Color.rgb(120, 120, 120));
        mPaint.setStrokeWidth(ViewPortHandler.dp(1f));
        for (Highlight h : mHighlighted) {
            ILineDataSet set = (ILineDataSet) dataSetFor(h);
            Entry e = entryFor(h);
            if (set == null || e == null || !set.isVisible()) continue;
            float[] p = pixel(e.getX(), e.getY(), set.getAxisDependency());
            canvas.drawLine(p[0], c.top, p[0], c.bottom, mPaint);
            if (set.isHorizontalHighlightIndicatorEnabled()) canvas.drawLine(c.left, p[1], c.right, p[1], mPaint);
        }
    }

    @Override
    protected void drawValues(Canvas canvas) {
        List<ILineDataSet> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            ILineDataSet set = sets.get(s);
            if (!set.isVisible() || !set.isDrawValuesEnabled()) continue;
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setColor(set.getValueTextColor());
            mTextPaint.setTextSize(ViewPortHandler.dp(set.getValueTextSize()));
            mTextPaint.setTypeface(set.getValueTypeface());
            ValueFormatter f = set.getValueFormatter();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float[] p = pixel(e.getX(), e.getY(), set.getAxisDependency());
                if (!inContent(p)) continue;
                String text = f != null ? f.getFormattedValue(e.getY(), e, s, mViewPortHandler)
                        : new DecimalFormat("0.#").format(e.getY());
                canvas.drawText(text, p[0], p[1] - ViewPortHandler.dp(6f), mTextPaint);
            }
        }
        mTextPaint.setTypeface(null);
    }
}
