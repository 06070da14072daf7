// Stand-in for MPAndroidChart's HorizontalBarChart (not served by any registry): x runs up the
// view (x axis labels at the left for BOTTOM), values run across (left axis labels on top, right
// axis labels below). Draws each visible bar data set's bars (stacks segment by segment, negative
// parts leftwards) in its colours, with value labels from the data's value formatter.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Extends Chart directly, unlike the library's HorizontalBarChart, which extends BarChart, so
 * BarChart's own methods are absent here.
 */
public class HorizontalBarChart extends Chart<BarData> {
    private boolean mDrawBarShadow;
    private boolean mDrawValueAboveBar = true;

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawBarShadow(boolean enabled) { mDrawBarShadow = enabled; }

    /** False puts value labels inside the bar ends instead of just beyond them. */
    public void setDrawValueAboveBar(boolean enabled) { mDrawValueAboveBar = enabled; }

    /** See BarData.groupBars. */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        if (mData == null) return;
        mData.groupBars(fromX, groupSpace, barSpace);
        notifyDataSetChanged();
        invalidate();
    }

    @Override
    protected boolean isHorizontal() { return true; }

    /** Segments of a bar as {from, to} value pairs: the single value, or the stack in order. */
    private static float[][] segments(BarEntry e) {
        float[] vals = e.getYVals();
        if (vals == null) return new float[][]{{0f, e.getY()}};
        float[][] out = new float[vals.length][];
        float pos = 0f, neg = 0f;
        for (int i = 0; i < vals.length; i++) {
            if (vals[i] >= 0) {
                out[i] = new float[]{pos, pos + vals[i]};
                pos += vals[i];
            } else {
                out[i] = new float[]{neg, neg + vals[i]};
                neg += vals[i];
            }
        }
        return out;
    }

    private RectF barRect(IBarDataSet set, float x, float from, float to) {
        float half = mData.getBarWidth() / 2f;
        float[] a = pixel(x - half, from, set.getAxisDependency());
        float[] b = pixel(x + half, to, set.getAxisDependency());
        return new RectF(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]));
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF c = mViewPortHandler.getContentRect();
        mPaint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : mData.getDataSets()) {
            if (!set.isVisible()) continue;
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (mDrawBarShadow) {
                    RectF r = barRect(set, e.getX(), 0f, 0f);
                    // The shadow colour is fixed here, ignoring the data set's bar shadow colour
                    // that the library uses.
                    mPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(c.left, r.top, c.right, r.bottom, mPaint);
                }
                float[][] segs = segments(e);
                for (int k = 0; k < segs.length; k++) {
                    mPaint.setColor(set.getColor(e.getYVals() == null ? i : k));
                    canvas.drawRect(barRect(set, e.getX(), segs[k][0], segs[k][1]), mPaint);
                }
            }
        }
        if (mHighlighted == null) return;
        // Highlights use a fixed translucent black over the whole bar here, ignoring the data
        // set's highlight colour and alpha.
        mPaint.setColor(Color.argb(80, 0, 0, 0));
        for (Highlight h : mHighlighted) {
            IBarDataSet set = (IBarDataSet) dataSetFor(h);
            BarEntry e = (BarEntry) entryFor(h);
            if (set == null || e == null || !set.isVisible()) continue;
            float[][] segs = segments(e);
            float lo = 0f, hi = 0f;
            for (float[] s : segs) {
                lo = Math.min(lo, Math.min(s[0], s[1]));
                hi = Math.max(hi, Math.max(s[0], s[1]));
            }
            canvas.drawRect(barRect(set, e.getX(), lo, hi), mPaint);
        }
    }

    @Override
    protected void drawValues(Canvas canvas) {
        RectF c = mViewPortHandler.getContentRect();
        float gap = ViewPortHandler.dp(4f);
        List<IBarDataSet> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            IBarDataSet set = sets.get(s);
            if (!set.isVisible() || !set.isDrawValuesEnabled()) continue;
            mTextPaint.setColor(set.getValueTextColor());
            mTextPaint.setTextSize(ViewPortHandler.dp(set.getValueTextSize()));
            mTextPaint.setTypeface(set.getValueTypeface());
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            ValueFormatter f = set.getValueFormatter();
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float[][] segs = segments(e);
                for (int k = 0; k < segs.length; k++) {
                    float value = segs[k][1] - segs[k][0];
                    String text = f != null ? f.getFormattedValue(value, e, s, mViewPortHandler)
                            : new DecimalFormat("0.#").format(value);
                    if (text == null || text.length() == 0) continue;
                    float[] end = pixel(e.getX(), segs[k][1], set.getAxisDependency());
                    if (end[1] < c.top || end[1] > c.bottom) continue;
                    boolean negative = value < 0;
                    boolean rightOfEnd = mDrawValueAboveBar != negative;
                    mTextPaint.setTextAlign(rightOfEnd ? Paint.Align.LEFT : Paint.Align.RIGHT);
                    float x = end[0] + (rightOfEnd ? gap : -gap);
                    canvas.drawText(text, x, end[1] - (fm.ascent + fm.descent) / 2f, mTextPaint);
                }
            }
        }
        mTextPaint.setTypeface(null);
    }

    /** The bar of a visible, highlight-enabled set under the touch point. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) return null;
        List<IBarDataSet> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            IBarDataSet set = sets.get(s);
            if (!set.isVisible() || !set.isHighlightEnabled()) continue;
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                for (float[] seg : segments(e)) {
                    // A touch must fall inside a bar segment here, whereas the library picks the
                    // bar closest in x even when the touch lies beyond the bar's end; the
                    // Highlight made here also carries no stack index.
                    if (barRect(set, e.getX(), seg[0], seg[1]).contains(x, y)) {
                        return new Highlight(e.getX(), e.getY(), s);
                    }
                }
            }
        }
        return null;
    }
}
