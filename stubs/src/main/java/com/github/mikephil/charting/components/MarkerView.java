// Stand-in for MPAndroidChart's MarkerView (not served by any registry): a RelativeLayout holding
// the inflated layout resource; the chart refreshes it for the highlighted entry and draws it at
// the entry's pixel position moved by getXOffset/getYOffset.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {
    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        measureAndLayout();
    }

    /** Called with the highlighted entry just before the marker is drawn. */
    public abstract void refreshContent(Entry e, Highlight highlight);

    /** Horizontal shift (px) from the entry's position to the marker's left edge. */
    public int getXOffset(float xpos) { return 0; }

    /** Vertical shift (px) from the entry's position to the marker's top edge. */
    public int getYOffset(float ypos) { return 0; }

    /** Lays the marker out at its wrapped size and draws it at (posX, posY) plus the offsets. */
    public void draw(Canvas canvas, float posX, float posY) {
        measureAndLayout();
        int save = canvas.save();
        canvas.translate(posX + getXOffset(posX), posY + getYOffset(posY));
        draw(canvas);
        canvas.restoreToCount(save);
    }

    private void measureAndLayout() {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
