// Stand-in for MPAndroidChart's AxisBase (not served by any registry): axis range (computed from
// the data unless fixed by the caller), label count/granularity/centring, grid/axis-line/label
// switches and the label formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.AxisValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {
    private AxisValueFormatter mValueFormatter;
    private float mGranularity = 1f;
    private boolean mGranularityEnabled;
    private boolean mDrawGridLines = true;
    private boolean mDrawAxisLine = true;
    private boolean mDrawLabels = true;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private boolean mCenterAxisLabels;
    private boolean mCustomMin, mCustomMax;
    private float mCustomMinValue, mCustomMaxValue;
    private float mAxisMinimum, mAxisMaximum = 1f;
    /** Fraction of the data range added below/above the data when the bound is not fixed. */
    protected float mSpaceBottom, mSpaceTop;

    private double[] mEntries = new double[0];
    private double mInterval = 1;
    private int mDecimals;

    public AxisValueFormatter getValueFormatter() { return mValueFormatter; }

    public void setValueFormatter(AxisValueFormatter formatter) { mValueFormatter = formatter; }

    public float getGranularity() { return mGranularity; }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public boolean isGranularityEnabled() { return mGranularityEnabled; }

    public void setGranularityEnabled(boolean enabled) { mGranularityEnabled = enabled; }

    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }

    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }

    public boolean isDrawAxisLineEnabled() { return mDrawAxisLine; }

    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }

    public boolean isDrawLabelsEnabled() { return mDrawLabels; }

    public void setDrawLabels(boolean enabled) { mDrawLabels = enabled; }

    public int getLabelCount() { return mLabelCount; }

    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    /** With force, exactly count evenly spaced labels from minimum to maximum. */
    public void setLabelCount(int count, boolean force) {
        // Any count of zero or more is kept as given, whereas the library clamps the label count
        // to the range 2 to 25.
        mLabelCount = Math.max(0, count);
        mForceLabels = force;
    }

    public void setCenterAxisLabels(boolean enabled) { mCenterAxisLabels = enabled; }

    public float getAxisMinimum() { return mAxisMinimum; }

    public float getAxisMaximum() { return mAxisMaximum; }

    public float getAxisMinValue() { return mAxisMinimum; }

    /** Fixes the low end of the axis; resetAxisMinimum returns it to the data. */
    public void setAxisMinValue(float min) {
        mCustomMin = true;
        mCustomMinValue = min;
        mAxisMinimum = min;
    }

    /** Fixes the high end of the axis; resetAxisMaximum returns it to the data. */
    public void setAxisMaxValue(float max) {
        mCustomMax = true;
        mCustomMaxValue = max;
        mAxisMaximum = max;
    }

    public void resetAxisMinimum() { mCustomMin = false; }

    public void resetAxisMaximum() { mCustomMax = false; }

    /** Sets minimum/maximum from the data extent, keeping caller-fixed ends; max always > min. */
    public void calculate(float dataMin, float dataMax) {
        float range = dataMax - dataMin;
        float min = dataMin - range * mSpaceBottom;
        float max = dataMax + range * mSpaceTop;
        if (dataMin >= 0f && min < 0f) min = 0f;
        if (dataMax <= 0f && max > 0f) max = 0f;
        if (mCustomMin) min = mCustomMinValue;
        if (mCustomMax) max = mCustomMaxValue;
        if (!(max > min)) {
            if (!mCustomMax) max = min + Math.max(1f, Math.abs(min) * 0.1f);
            else if (!mCustomMin) min = max - Math.max(1f, Math.abs(max) * 0.1f);
            else max = min + 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
    }

    /** Works out grid positions for the shown range [min, max]. */
    public void computeEntries(double min, double max) {
        List<Double> list = new ArrayList<Double>();
        double range = max - min;
        double interval = 1;
        if (mLabelCount > 0 && range > 0 && !Double.isInfinite(range)) {
            if (mForceLabels) {
                interval = mLabelCount == 1 ? range : range / (mLabelCount - 1);
                for (int i = 0; i < mLabelCount; i++) list.add(min + i * interval);
            } else {
                double raw = range / mLabelCount;
                if (mGranularityEnabled && raw < mGranularity) raw = mGranularity;
                double mag = Math.pow(10, Math.floor(Math.log10(raw)));
                double norm = raw / mag;
                interval = (norm < 1.5 ? 1 : norm < 3 ? 2 : norm < 7 ? 5 : 10) * mag;
                if (mGranularityEnabled && interval < mGranularity) interval = mGranularity;
                double k = Math.ceil(min / interval - 1e-6) - (mCenterAxisLabels ? 1 : 0);
                for (int i = 0; i < 1000 && (k + i) * interval <= max + interval * 1e-6; i++) {
                    list.add((k + i) * interval);
                }
            }
        }
        mEntries = new double[list.size()];
        for (int i = 0; i < mEntries.length; i++) mEntries[i] = list.get(i);
        mInterval = interval;
        double step = mCenterAxisLabels ? interval / 2 : interval;
        mDecimals = step >= 1 || step <= 0 ? 0 : (int) Math.ceil(-Math.log10(step) - 1e-9);
    }

    /** Grid line positions (may include one before the range when labels are centred). */
    public double[] getEntries() { return mEntries; }

    /** Label positions: the grid positions, moved half an interval when labels are centred. */
    public double getLabelOffset() { return mCenterAxisLabels ? mInterval / 2 : 0; }

    public String getFormattedLabel(double value) {
        if (mValueFormatter != null) return mValueFormatter.getFormattedValue((float) value, this);
        StringBuilder pattern = new StringBuilder("0");
        if (mDecimals > 0) pattern.append('.');
        for (int i = 0; i < mDecimals; i++) pattern.append('0');
        return new DecimalFormat(pattern.toString()).format(value);
    }
}
