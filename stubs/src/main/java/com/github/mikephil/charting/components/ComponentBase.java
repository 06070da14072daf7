// Stand-in for MPAndroidChart's ComponentBase (not served by any registry): enabled flag, x/y
// offsets (dp), text size (dp) and text colour shared by axes and the legend.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean mEnabled = true;
    private float mXOffset = 5f;
    private float mYOffset = 5f;
    private float mTextSize = 10f;
    private int mTextColor = 0xFF000000;

    public boolean isEnabled() { return mEnabled; }

    public void setEnabled(boolean enabled) { mEnabled = enabled; }

    public float getXOffset() { return mXOffset; }

    public void setXOffset(float dp) { mXOffset = dp; }

    public float getYOffset() { return mYOffset; }

    public void setYOffset(float dp) { mYOffset = dp; }

    public float getTextSize() { return mTextSize; }

    /**
     * The stub stores the dp value unchanged and sets no limit, whereas the library clamps the
     * text size to 6 to 24 dp and stores pixels.
     */
    public void setTextSize(float dp) { mTextSize = dp; }

    public int getTextColor() { return mTextColor; }

    public void setTextColor(int color) { mTextColor = color; }
}
