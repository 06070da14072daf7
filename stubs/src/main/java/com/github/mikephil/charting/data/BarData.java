// Stand-in for MPAndroidChart's BarData (not served by any registry): the bar data sets of a bar
// chart, the bar width (in x units) and grouping of side-by-side bars.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.Arrays;
import java.util.List;

public class BarData extends ChartData<IBarDataSet> {
    private float mBarWidth = 0.85f;

    public BarData(IBarDataSet... dataSets) {
        super(Arrays.asList(dataSets));
    }

    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }

    public float getBarWidth() { return mBarWidth; }

    public void setBarWidth(float width) {
        mBarWidth = width;
        calcMinMax();
    }

    /** Bars reach from zero, and each bar is barWidth wide around its x. */
    @Override
    public void calcMinMax() {
        super.calcMinMax();
        mXMin -= mBarWidth / 2f;
        mXMax += mBarWidth / 2f;
        mYMin = Math.min(mYMin, 0f);
        mYMax = Math.max(mYMax, 0f);
    }

    /**
     * Moves the i-th entry of every set into group i, which spans
     * [fromX + i * w, fromX + (i + 1) * w] with w = groupSpace + sets * (barWidth + barSpace):
     * half the group space, then each set's bar with half the bar space on either side.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        int sets = mDataSets.size();
        int maxCount = 0;
        for (IBarDataSet set : mDataSets) maxCount = Math.max(maxCount, set.getEntryCount());
        float groupWidth = groupSpace + sets * (mBarWidth + barSpace);
        for (int i = 0; i < maxCount; i++) {
            float x = fromX + i * groupWidth + groupSpace / 2f;
            for (IBarDataSet set : mDataSets) {
                x += barSpace / 2f;
                if (i < set.getEntryCount()) set.getEntryForIndex(i).setX(x + mBarWidth / 2f);
                x += mBarWidth + barSpace / 2f;
            }
        }
        calcMinMax();
    }
}
