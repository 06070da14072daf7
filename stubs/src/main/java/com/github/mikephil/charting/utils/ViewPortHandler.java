// Stand-in for MPAndroidChart's ViewPortHandler (not served by any registry): the chart's size and
// the rectangle its data is drawn in, plus a dp-to-pixel helper.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF mContentRect = new RectF();
    private float mChartWidth;
    private float mChartHeight;

    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
    }

    /**
     * This sets the edges directly, whereas MPAndroidChart treats right and bottom as offsets from
     * the chart's width and height.
     */
    public void restrainViewPort(float left, float top, float right, float bottom) {
        mContentRect.set(left, top, right, bottom);
    }

    public RectF getContentRect() { return mContentRect; }

    public float getChartWidth() { return mChartWidth; }

    public float getChartHeight() { return mChartHeight; }

    public static float dp(float value) {
        return value * Resources.getSystem().getDisplayMetrics().density;
    }
}
