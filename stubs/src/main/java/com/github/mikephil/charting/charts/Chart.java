// Stand-in for MPAndroidChart's Chart / BarLineChartBase (not served by any registry): the View
// behind LineChart and HorizontalBarChart. Keeps data, axes, legend, marker, listener and
// highlights; computes axis ranges from the visible data sets unless fixed; applies zoom; lays
// out and draws grid, axis labels (through the axes' formatters), legend, description and marker;
// a tap selects the nearest entry of a visible, highlight-enabled set. Drag/pinch zooming is not
// implemented (the flags are only kept).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.LegendRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T mData;
    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected final Legend mLegend = new Legend();
    protected final LegendRenderer mLegendRenderer = new LegendRenderer(mLegend);
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected MarkerView mMarker;
    protected OnChartValueSelectedListener mListener;
    protected Highlight[] mHighlighted;
    private String mDescription = "";
    private boolean mTouchEnabled = true;
    private boolean mPinchZoom;
    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mHighlightPerDragEnabled = true;
    private boolean mDrawGridBackground = true;
    private float mMaxHighlightDistance = 500f;
    private float mZoomX = 1f, mZoomY = 1f, mZoomCenterX = Float.NaN, mZoomCenterY = Float.NaN;
    /** Shown ranges after zoom: x, left axis, right axis. */
    protected float mVisXMin, mVisXMax = 1f, mVisLeftMin, mVisLeftMax = 1f, mVisRightMin, mVisRightMax = 1f;
    private float mDownX, mDownY;
    private boolean mDragged;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** True when x runs up the view and values run across (horizontal bar chart). */
    protected abstract boolean isHorizontal();

    /** Draws the data sets inside the (clipped) content rectangle, with highlight indicators. */
    protected abstract void drawData(Canvas canvas);

    /** Draws value labels, if the data sets ask for them. */
    protected abstract void drawValues(Canvas canvas);

    // ---- data -------------------------------------------------------------------------------

    public T getData() { return mData; }

    public void setData(T data) {
        mData = data;
        mHighlighted = null;
        calcRanges();
        invalidate();
    }

    public void notifyDataSetChanged() {
        calcRanges();
    }

    private void calcRanges() {
        if (mData == null) return;
        mData.calcMinMax();
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
        mLegendRenderer.computeLegend(mData);
    }

    // ---- components and settings ------------------------------------------------------------

    public XAxis getXAxis() { return mXAxis; }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    public Legend getLegend() { return mLegend; }

    public LegendRenderer getLegendRenderer() { return mLegendRenderer; }

    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }

    public void setDescription(String description) {
        mDescription = description == null ? "" : description;
    }

    public void setMarkerView(MarkerView marker) { mMarker = marker; }

    public MarkerView getMarker() { return mMarker; }

    public void setMarker(MarkerView marker) { mMarker = marker; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) { mListener = listener; }

    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }

    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }

    public void setPinchZoom(boolean enabled) { mPinchZoom = enabled; }

    public boolean isDoubleTapToZoomEnabled() { return mDoubleTapToZoomEnabled; }

    /**
     * Double-tap never zooms here, since the stub ignores this flag, whereas an enabled
     * MPAndroidChart chart zooms in on a double-tap.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) { mDoubleTapToZoomEnabled = enabled; }

    public boolean isHighlightPerDragEnabled() { return mHighlightPerDragEnabled; }

    public void setHighlightPerDragEnabled(boolean enabled) { mHighlightPerDragEnabled = enabled; }

    /** In dp: how far from an entry a tap may land and still select it. */
    public float getMaxHighlightDistance() { return mMaxHighlightDistance; }

    public void setMaxHighlightDistance(float dp) { mMaxHighlightDistance = dp; }

    /** Centre of the view in px. */
    public PointF getCenter() { return new PointF(getWidth() / 2f, getHeight() / 2f); }

    /** Multiplies the zoom (never below 1) and centres the shown range on the given values. */
    public void zoom(float scaleX, float scaleY, float xValue, float yValue, YAxis.AxisDependency axis) {
        if (!Float.isNaN(scaleX) && !Float.isInfinite(scaleX)) mZoomX = Math.max(1f, mZoomX * scaleX);
        if (!Float.isNaN(scaleY) && !Float.isInfinite(scaleY)) mZoomY = Math.max(1f, mZoomY * scaleY);
        mZoomCenterX = xValue;
        mZoomCenterY = yValue;
        invalidate();
    }

    /** No animation in this stand-in: redraws at once. */
    public void animateX(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    // ---- highlighting -----------------------------------------------------------------------

    public Highlight[] getHighlighted() { return mHighlighted; }

    /** Sets (or with null, clears) the highlights without calling the listener. */
    public void highlightValues(Highlight[] highs) {
        mHighlighted = highs == null || highs.length == 0 ? null : highs;
        invalidate();
    }

    protected IDataSet<? extends Entry> dataSetFor(Highlight h) {
        if (mData == null || h == null) return null;
        List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
        int i = h.getDataSetIndex();
        return i >= 0 && i < sets.size() ? sets.get(i) : null;
    }

    protected Entry entryFor(Highlight h) {
        IDataSet<? extends Entry> set = dataSetFor(h);
        if (set == null) return null;
        Entry sameX = null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e.getX() != h.getX()) continue;
            if (e.getY() == h.getY()) return e;
            if (sameX == null) sameX = e;
        }
        return sameX;
    }

    /** Nearest entry (in px) of a visible, highlight-enabled set within the max distance. */
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) return null;
        float best = ViewPortHandler.dp(mMaxHighlightDistance);
        Highlight found = null;
        List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
        // This stub picks the entry at the smallest straight pixel distance among all entries.
        // MPAndroidChart's highlighter instead first takes, from each set, the entries whose x is
        // closest to the touch, and only then compares pixel distances.
        for (int s = 0; s < sets.size(); s++) {
            IDataSet<? extends Entry> set = sets.get(s);
            if (!set.isVisible() || !set.isHighlightEnabled()) continue;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float[] p = pixel(e.getX(), e.getY(), set.getAxisDependency());
                if (!inContent(p)) continue;
                float d = (float) Math.hypot(p[0] - x, p[1] - y);
                if (d <= best) {
                    best = d;
                    found = new Highlight(e.getX(), e.getY(), s);
                }
            }
        }
        return found;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - mDownX, event.getY() - mDownY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mDragged = true;
                }
                if (mDragged && mHighlightPerDragEnabled) {
                    Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
                    if (h != null && (mHighlighted == null || !h.equalTo(mHighlighted[0]))) select(h);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragged) {
                    performClick();
                    Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
                    if (h == null || (mHighlighted != null && h.equalTo(mHighlighted[0]))) {
                        mHighlighted = null;
                        invalidate();
                        if (mListener != null) mListener.onNothingSelected();
                    } else {
                        select(h);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void select(Highlight h) {
        mHighlighted = new Highlight[]{h};
        invalidate();
        if (mListener != null) mListener.onValueSelected(entryFor(h), h);
    }

    // ---- geometry ---------------------------------------------------------------------------

    /** Pixel position of data point (x, y) measured on the given value axis. */
    protected float[] pixel(float x, float y, YAxis.AxisDependency dep) {
        RectF c = mViewPortHandler.getContentRect();
        boolean right = dep == YAxis.AxisDependency.RIGHT;
        float yMin = right ? mVisRightMin : mVisLeftMin, yMax = right ? mVisRightMax : mVisLeftMax;
        float fx = (x - mVisXMin) / (mVisXMax - mVisXMin);
        float fy = (y - yMin) / (yMax - yMin);
        if (isHorizontal()) return new float[]{c.left + fy * c.width(), c.bottom - fx * c.height()};
        return new float[]{c.left + fx * c.width(), c.bottom - fy * c.height()};
    }

    /** Whether a pixel lies in the content rectangle, edges included. */
    protected boolean inContent(float[] p) {
        RectF c = mViewPortHandler.getContentRect();
        return p[0] >= c.left - 0.5f && p[0] <= c.right + 0.5f && p[1] >= c.top - 0.5f && p[1] <= c.bottom + 0.5f;
    }

    private static float[] shown(float min, float max, float zoom, float center) {
        float span = (max - min) / zoom;
        float lo = (Float.isNaN(center) ? (min + max) / 2f : center) - span / 2f;
        if (lo + span > max) lo = max - span;
        if (lo < min) lo = min;
        return new float[]{lo, lo + span};
    }

    // ---- drawing ----------------------------------------------------------------------------

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        mViewPortHandler.setChartDimens(w, h);
        if (mData == null) {
            mTextPaint.setColor(Color.GRAY);
            mTextPaint.setTextSize(ViewPortHandler.dp(12f));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", w / 2f, h / 2f, mTextPaint);
            return;
        }
        // Ranges are recomputed on every draw, so edits to the data show up even without
        // notifyDataSetChanged. In MPAndroidChart the axes keep their old ranges until
        // notifyDataSetChanged or setData is called.
        calcRanges();
        float[] r = shown(mXAxis.getAxisMinimum(), mXAxis.getAxisMaximum(), mZoomX, mZoomCenterX);
        mVisXMin = r[0];
        mVisXMax = r[1];
        r = shown(mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMaximum(), mZoomY, mZoomCenterY);
        mVisLeftMin = r[0];
        mVisLeftMax = r[1];
        r = shown(mAxisRight.getAxisMinimum(), mAxisRight.getAxisMaximum(), mZoomY, mZoomCenterY);
        mVisRightMin = r[0];
        mVisRightMax = r[1];
        mXAxis.computeEntries(mVisXMin, mVisXMax);
        mAxisLeft.computeEntries(mVisLeftMin, mVisLeftMax);
        mAxisRight.computeEntries(mVisRightMin, mVisRightMax);

        // Offsets around the content rectangle.
        float pad = ViewPortHandler.dp(5f);
        float left = pad, top = pad, right = pad, bottom = pad;
        boolean xBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        if (!isHorizontal()) {
            if (showsLabels(mAxisLeft)) left += labelWidth(mAxisLeft, mVisLeftMin, mVisLeftMax) + pad;
            if (showsLabels(mAxisRight)) right += labelWidth(mAxisRight, mVisRightMin, mVisRightMax) + pad;
            if (showsLabels(mXAxis)) {
                if (xBottom) bottom += labelHeight(mXAxis) + pad; else top += labelHeight(mXAxis) + pad;
                float half = labelWidth(mXAxis, mVisXMin, mVisXMax) / 2f;
                left = Math.max(left, half);
                right = Math.max(right, half);
            }
        } else {
            if (showsLabels(mXAxis)) {
                float xw = labelWidth(mXAxis, mVisXMin, mVisXMax) + pad;
                if (xBottom) left += xw; else right += xw;
            }
            if (showsLabels(mAxisLeft)) top += labelHeight(mAxisLeft) + pad;
            if (showsLabels(mAxisRight)) bottom += labelHeight(mAxisRight) + pad;
        }
        if (mLegend.isEnabled()) {
            mLegend.calculateDimensions(mLegendRenderer.getLabelPaint(), mViewPortHandler);
            if (mLegend.getNeededHeight() > 0f) {
                float lh = mLegend.getNeededHeight() + ViewPortHandler.dp(mLegend.getYOffset());
                Legend.LegendPosition p = mLegend.getPosition();
                if (p == Legend.LegendPosition.ABOVE_CHART_LEFT || p == Legend.LegendPosition.ABOVE_CHART_RIGHT) {
                    top += lh;
                } else {
                    bottom += lh;
                }
            }
        }
        mViewPortHandler.restrainViewPort(left, top, w - right, h - bottom);
        RectF c = mViewPortHandler.getContentRect();

        if (c.width() > 0 && c.height() > 0) {
            if (mDrawGridBackground) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(Color.rgb(240, 240, 240));
                canvas.drawRect(c, mPaint);
            }
            drawGrid(canvas, mXAxis, true, mVisXMin, mVisXMax);
            drawGrid(canvas, mAxisLeft, false, mVisLeftMin, mVisLeftMax);
            drawGrid(canvas, mAxisRight, false, mVisRightMin, mVisRightMax);
            int save = canvas.save();
            canvas.clipRect(c);
            drawData(canvas);
            canvas.restoreToCount(save);
            drawValues(canvas);
            drawLabels(canvas, mXAxis, true, mVisXMin, mVisXMax);
            drawLabels(canvas, mAxisLeft, false, mVisLeftMin, mVisLeftMax);
            drawLabels(canvas, mAxisRight, false, mVisRightMin, mVisRightMax);
        }
        mLegendRenderer.renderLegend(canvas, mViewPortHandler);
        if (mDescription.length() > 0) {
            mTextPaint.setColor(Color.DKGRAY);
            mTextPaint.setTextSize(ViewPortHandler.dp(8f));
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, w - pad, h - pad, mTextPaint);
        }
        drawMarker(canvas);
    }

    private boolean showsLabels(AxisBase axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    private void setUpTextPaint(AxisBase axis) {
        mTextPaint.setTextSize(ViewPortHandler.dp(axis.getTextSize()));
        mTextPaint.setColor(axis.getTextColor());
    }

    private float labelHeight(AxisBase axis) {
        setUpTextPaint(axis);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private float labelWidth(AxisBase axis, float min, float max) {
        setUpTextPaint(axis);
        float wMax = 0f;
        double off = axis.getLabelOffset();
        for (double v : axis.getEntries()) {
            if (v + off < min || v + off > max) continue;
            wMax = Math.max(wMax, mTextPaint.measureText(axis.getFormattedLabel(v + off)));
        }
        return wMax;
    }

    /** Pixel coordinate of an axis value along that axis (x for across, y for up). */
    private float axisPx(AxisBase axis, boolean isX, double v) {
        YAxis.AxisDependency dep = axis == mAxisRight ? YAxis.AxisDependency.RIGHT : YAxis.AxisDependency.LEFT;
        float[] p = isX ? pixel((float) v, mVisLeftMin, dep) : pixel(mVisXMin, (float) v, dep);
        return isX != isHorizontal() ? p[0] : p[1];
    }

    private void drawGrid(Canvas canvas, AxisBase axis, boolean isX, float min, float max) {
        if (!axis.isEnabled()) return;
        RectF c = mViewPortHandler.getContentRect();
        boolean across = isX != isHorizontal(); // positions run left to right
        mPaint.setStyle(Paint.Style.STROKE);
        if (axis.isDrawGridLinesEnabled()) {
            mPaint.setColor(Color.rgb(220, 220, 220));
            mPaint.setStrokeWidth(ViewPortHandler.dp(0.75f));
            for (double v : axis.getEntries()) {
                if (v < min || v > max) continue;
                float p = axisPx(axis, isX, v);
                if (across) canvas.drawLine(p, c.top, p, c.bottom, mPaint);
                else canvas.drawLine(c.left, p, c.right, p, mPaint);
            }
        }
        if (axis instanceof YAxis && ((YAxis) axis).isDrawZeroLineEnabled() && min <= 0f && max >= 0f) {
            mPaint.setColor(Color.GRAY);
            mPaint.setStrokeWidth(ViewPortHandler.dp(1f));
            float p = axisPx(axis, isX, 0);
            if (across) canvas.drawLine(p, c.top, p, c.bottom, mPaint);
            else canvas.drawLine(c.left, p, c.right, p, mPaint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setColor(Color.GRAY);
            mPaint.setStrokeWidth(ViewPortHandler.dp(1f));
            if (isX) {
                boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
                if (!isHorizontal()) {
                    float y = bottom ? c.bottom : c.top;
                    canvas.drawLine(c.left, y, c.right, y, mPaint);
                } else {
                    float x = bottom ? c.left : c.right;
                    canvas.drawLine(x, c.top, x, c.bottom, mPaint);
                }
            } else {
                boolean leftAxis = axis == mAxisLeft;
                if (!isHorizontal()) {
                    float x = leftAxis ? c.left : c.right;
                    canvas.drawLine(x, c.top, x, c.bottom, mPaint);
                } else {
                    float y = leftAxis ? c.top : c.bottom;
                    canvas.drawLine(c.left, y, c.right, y, mPaint);
                }
            }
        }
    }

    private void drawLabels(Canvas canvas, AxisBase axis, boolean isX, float min, float max) {
        if (!showsLabels(axis)) return;
        RectF c = mViewPortHandler.getContentRect();
        setUpTextPaint(axis);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float pad = ViewPortHandler.dp(5f);
        float centerShift = -(fm.ascent + fm.descent) / 2f;
        boolean across = isX != isHorizontal();
        boolean nearSide = isX ? mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM : axis == mAxisLeft;
        double off = axis.getLabelOffset();
        for (double v : axis.getEntries()) {
            double lv = v + off;
            if (lv < min - 1e-6 * (max - min) || lv > max + 1e-6 * (max - min)) continue;
            String text = axis.getFormattedLabel(lv);
            float p = axisPx(axis, isX, lv);
            float x, y;
            if (across) {
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                x = p;
                // x axis at the bottom of a line chart; the left (top) and right (bottom) value
                // axes of a horizontal bar chart.
                boolean below = isX ? nearSide : !nearSide;
                y = below ? c.bottom + pad - fm.ascent : c.top - pad - fm.descent;
            } else {
                boolean leftSide = nearSide;
                mTextPaint.setTextAlign(leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
                x = leftSide ? c.left - pad : c.right + pad;
                y = p + centerShift;
            }
            canvas.drawText(text, x, y, mTextPaint);
        }
    }

    private void drawMarker(Canvas canvas) {
        if (mMarker == null || mHighlighted == null) return;
        for (Highlight h : mHighlighted) {
            IDataSet<? extends Entry> set = dataSetFor(h);
            Entry e = entryFor(h);
            if (set == null || e == null || !set.isVisible()) continue;
            float[] p = pixel(e.getX(), e.getY(), set.getAxisDependency());
            if (!inContent(p)) continue;
            mMarker.refreshContent(e, h);
            mMarker.draw(canvas, p[0], p[1]);
        }
    }
}
