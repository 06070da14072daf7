// Stand-in for MPAndroidChart's DataSet base (not served by any registry): entries, label,
// colours, visibility, highlight flag, axis dependency and value-label settings.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<E extends Entry> implements IDataSet<E> {
    protected final List<E> mEntries;
    private final String mLabel;
    private int[] mColors = {0xFF4A90D9};
    private boolean mVisible = true;
    private boolean mHighlightEnabled = true;
    private boolean mDrawValues = true;
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    private ValueFormatter mValueFormatter;
    private int mValueTextColor = 0xFF000000;
    private float mValueTextSize = 9f;
    private Typeface mValueTypeface;

    public DataSet(List<E> entries, String label) {
        mEntries = entries == null ? new ArrayList<E>() : new ArrayList<E>(entries);
        mLabel = label;
    }

    @Override public String getLabel() { return mLabel; }

    @Override public boolean isVisible() { return mVisible; }

    @Override public void setVisible(boolean visible) { mVisible = visible; }

    @Override public boolean isHighlightEnabled() { return mHighlightEnabled; }

    @Override public void setHighlightEnabled(boolean enabled) { mHighlightEnabled = enabled; }

    @Override public int getEntryCount() { return mEntries.size(); }

    @Override public E getEntryForIndex(int index) { return mEntries.get(index); }

    @Override public int getColor() { return mColors[0]; }

    @Override public int getColor(int index) { return mColors[Math.abs(index) % mColors.length]; }

    public void setColor(int color) { mColors = new int[]{color}; }

    public void setColors(int[] colors) {
        if (colors != null && colors.length > 0) mColors = colors.clone();
    }

    @Override public YAxis.AxisDependency getAxisDependency() { return mAxisDependency; }

    public void setAxisDependency(YAxis.AxisDependency dependency) { mAxisDependency = dependency; }

    @Override public boolean isDrawValuesEnabled() { return mDrawValues; }

    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }

    @Override public ValueFormatter getValueFormatter() { return mValueFormatter; }

    @Override public void setValueFormatter(ValueFormatter formatter) { mValueFormatter = formatter; }

    @Override public int getValueTextColor() { return mValueTextColor; }

    @Override public void setValueTextColor(int color) { mValueTextColor = color; }

    @Override public float getValueTextSize() { return mValueTextSize; }

    /**
     * The stub stores the size in dp as given, whereas the library converts it to pixels and
     * starts value labels at 17 dp rather than 9.
     */
    @Override public void setValueTextSize(float sizeDp) { mValueTextSize = sizeDp; }

    @Override public Typeface getValueTypeface() { return mValueTypeface; }

    @Override public void setValueTypeface(Typeface typeface) { mValueTypeface = typeface; }
}
