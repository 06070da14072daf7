// Stand-in for MPAndroidChart's ChartData base (not served by any registry): holds the data sets,
// computes the x/y extent of the visible ones, and spreads value-label settings to every set.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    protected final List<T> mDataSets;
    protected float mXMin, mXMax, mYMin, mYMax;

    /**
     * The stub copies the list and leaves the extent at zero until calcMinMax or notifyDataChanged
     * runs, whereas the library keeps the given list and computes the extent while constructing.
     */
    protected ChartData(List<T> dataSets) {
        mDataSets = dataSets == null ? new ArrayList<T>() : new ArrayList<T>(dataSets);
    }

    public List<T> getDataSets() { return mDataSets; }

    public void notifyDataChanged() { calcMinMax(); }

    /** Extent of the visible sets; of all sets if none is visible; 0..1 if there are no entries. */
    public void calcMinMax() {
        mXMin = mYMin = Float.MAX_VALUE;
        mXMax = mYMax = -Float.MAX_VALUE;
        boolean any = false;
        for (int pass = 0; pass < 2 && !any; pass++) {
            for (T set : mDataSets) {
                if (pass == 0 && !set.isVisible()) continue;
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    float lo = e.getY(), hi = e.getY();
                    if (e instanceof BarEntry && ((BarEntry) e).getYVals() != null) {
                        lo = 0f;
                        hi = 0f;
                        for (float v : ((BarEntry) e).getYVals()) {
                            if (v < 0) lo += v; else hi += v;
                        }
                    }
                    mXMin = Math.min(mXMin, e.getX());
                    mXMax = Math.max(mXMax, e.getX());
                    mYMin = Math.min(mYMin, lo);
                    mYMax = Math.max(mYMax, hi);
                    any = true;
                }
            }
        }
        if (!any) {
            mXMin = mYMin = 0f;
            mXMax = mYMax = 1f;
        }
    }

    public float getXMin() { return mXMin; }

    public float getXMax() { return mXMax; }

    public float getYMin() { return mYMin; }

    public float getYMax() { return mYMax; }

    public void setValueFormatter(ValueFormatter formatter) {
        for (T set : mDataSets) set.setValueFormatter(formatter);
    }

    public void setValueTextSize(float sizeDp) {
        for (T set : mDataSets) set.setValueTextSize(sizeDp);
    }

    public void setValueTypeface(Typeface typeface) {
        for (T set : mDataSets) set.setValueTypeface(typeface);
    }

    public void setValueTextColor(int color) {
        for (T set : mDataSets) set.setValueTextColor(color);
    }
}
