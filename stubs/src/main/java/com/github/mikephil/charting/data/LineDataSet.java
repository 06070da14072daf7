// Stand-in for MPAndroidChart's LineDataSet (not served by any registry): line width, circles,
// fill and highlight-indicator settings on top of DataSet.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    private float mLineWidth = 1f;
    private boolean mDrawCircles = true;
    private int mCircleColor = 0xFF4A90D9;
    private boolean mDrawCircleHole = true;
    private boolean mDrawFilled;
    private int mFillColor = 0xFF4A90D9;
    private boolean mDrawHorizontalHighlightIndicator = true;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    @Override public float getLineWidth() { return mLineWidth; }

    /** In dp. */
    public void setLineWidth(float width) { mLineWidth = width; }

    @Override public boolean isDrawCirclesEnabled() { return mDrawCircles; }

    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }

    /**
     * The index is ignored, so every point gets the same circle colour, whereas the library keeps
     * a list of circle colours and picks one by index.
     */
    @Override public int getCircleColor(int index) { return mCircleColor; }

    public void setCircleColor(int color) { mCircleColor = color; }

    @Override public boolean isDrawCircleHoleEnabled() { return mDrawCircleHole; }

    public void setDrawCircleHole(boolean enabled) { mDrawCircleHole = enabled; }

    @Override public boolean isDrawFilledEnabled() { return mDrawFilled; }

    public void setDrawFilled(boolean enabled) { mDrawFilled = enabled; }

    @Override public int getFillColor() { return mFillColor; }

    public void setFillColor(int color) { mFillColor = color; }

    @Override public boolean isHorizontalHighlightIndicatorEnabled() { return mDrawHorizontalHighlightIndicator; }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) { mDrawHorizontalHighlightIndicator = enabled; }
}
