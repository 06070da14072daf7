// Stand-in for MPAndroidChart's YAxis (not served by any registry): a value axis (left or right;
// top or bottom in a horizontal bar chart) with a zero line switch and 10% head room.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency mDependency;
    private boolean mDrawZeroLine;

    public YAxis(AxisDependency dependency) {
        mDependency = dependency;
        mSpaceTop = 0.1f;
        mSpaceBottom = 0.1f;
    }

    public AxisDependency getAxisDependency() { return mDependency; }

    public boolean isDrawZeroLineEnabled() { return mDrawZeroLine; }

    public void setDrawZeroLine(boolean enabled) { mDrawZeroLine = enabled; }
}
