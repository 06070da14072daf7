// Stand-in for MPAndroidChart's Legend (not served by any registry): a colour square plus label per
// data set (or a caller-given custom list), laid out in rows (wrapping if asked) or a column, above
// or below the chart, aligned left or right. Sizes are in dp.
package com.github.mikephil.charting.components;

import android.graphics.Paint;

import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class Legend extends ComponentBase {
    /**
     * There are only four positions here, whereas the library's LegendPosition also has others,
     * such as RIGHT_OF_CHART and BELOW_CHART_CENTER.
     */
    public enum LegendPosition { ABOVE_CHART_LEFT, ABOVE_CHART_RIGHT, BELOW_CHART_LEFT, BELOW_CHART_RIGHT }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;
    private LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;
    private boolean mWordWrapEnabled;
    private float mFormSize = 8f;
    private float mFormToTextSpace = 5f;
    private float mXEntrySpace = 6f;
    private float mMaxSizePercent = 0.95f;

    private boolean mCustom;
    private int[] mColors = new int[0];
    private String[] mLabels = new String[0];

    // Layout from calculateDimensions, in px.
    private float mNeededWidth, mNeededHeight, mLineHeight, mLineSpacing;
    private float[] mEntryX = new float[0];
    private int[] mEntryLine = new int[0];
    private float[] mLineWidths = new float[0];

    public LegendPosition getPosition() { return mPosition; }

    public void setPosition(LegendPosition position) { mPosition = position; }

    public LegendOrientation getOrientation() { return mOrientation; }

    public void setOrientation(LegendOrientation orientation) { mOrientation = orientation; }

    public boolean isWordWrapEnabled() { return mWordWrapEnabled; }

    public void setWordWrapEnabled(boolean enabled) { mWordWrapEnabled = enabled; }

    public float getFormSize() { return mFormSize; }

    public void setFormSize(float dp) { mFormSize = dp; }

    public float getFormToTextSpace() { return mFormToTextSpace; }

    public void setFormToTextSpace(float dp) { mFormToTextSpace = dp; }

    public float getXEntrySpace() { return mXEntrySpace; }

    public void setXEntrySpace(float dp) { mXEntrySpace = dp; }

    public float getMaxSizePercent() { return mMaxSizePercent; }

    public void setMaxSizePercent(float percent) { mMaxSizePercent = percent; }

    /** Fixed entries (colours and labels paired by index) instead of one per data set. */
    public void setCustom(List<Integer> colors, List<String> labels) {
        int n = Math.min(colors.size(), labels.size());
        mColors = new int[n];
        mLabels = new String[n];
        for (int i = 0; i < n; i++) {
            mColors[i] = colors.get(i);
            mLabels[i] = labels.get(i);
        }
        mCustom = true;
    }

    public boolean isCustom() { return mCustom; }

    /** Entries taken from the data sets; ignored once custom entries were set. */
    public void setComputedEntries(int[] colors, String[] labels) {
        if (mCustom) return;
        mColors = colors;
        mLabels = labels;
    }

    public int[] getColors() { return mColors; }

    public String[] getLabels() { return mLabels; }

    /** Lays the entries out with the given label paint (its text size is set from the legend). */
    public void calculateDimensions(Paint labelPaint, ViewPortHandler viewPortHandler) {
        labelPaint.setTextSize(ViewPortHandler.dp(getTextSize()));
        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        float form = ViewPortHandler.dp(mFormSize);
        float formToText = ViewPortHandler.dp(mFormToTextSpace);
        float xSpace = ViewPortHandler.dp(mXEntrySpace);
        float maxWidth = viewPortHandler.getChartWidth() * mMaxSizePercent;
        if (maxWidth <= 0f) maxWidth = Float.MAX_VALUE;
        mLineHeight = Math.max(fm.descent - fm.ascent, form);
        mLineSpacing = ViewPortHandler.dp(3f);

        int n = mColors.length;
        mEntryX = new float[n];
        mEntryLine = new int[n];
        float[] widths = new float[Math.max(1, n)];
        int line = 0;
        float x = 0f;
        for (int i = 0; i < n; i++) {
            float w = form + (mLabels[i] != null ? formToText + labelPaint.measureText(mLabels[i]) : 0f);
            boolean newLine = i > 0 && (mOrientation == LegendOrientation.VERTICAL
                    || (mWordWrapEnabled && x + xSpace + w > maxWidth));
            if (newLine) {
                line++;
                x = 0f;
            } else if (i > 0) {
                x += xSpace;
            }
            mEntryX[i] = x;
            mEntryLine[i] = line;
            x += w;
            widths[line] = x;
        }
        int lines = n == 0 ? 0 : line + 1;
        mLineWidths = new float[lines];
        mNeededWidth = 0f;
        for (int i = 0; i < lines; i++) {
            mLineWidths[i] = widths[i];
            mNeededWidth = Math.max(mNeededWidth, widths[i]);
        }
        mNeededHeight = lines == 0 ? 0f : lines * mLineHeight + (lines - 1) * mLineSpacing;
    }

    public float getNeededWidth() { return mNeededWidth; }

    public float getNeededHeight() { return mNeededHeight; }

    public float getLineHeight() { return mLineHeight; }

    public float getLineSpacing() { return mLineSpacing; }

    public float[] getEntryX() { return mEntryX; }

    public int[] getEntryLine() { return mEntryLine; }

    public float[] getLineWidths() { return mLineWidths; }
}
