// Stand-in for circularstatusview's com.devlomi.circularstatusview.CircularStatusView (not served):
// a ring around a status thumbnail split into one arc per status, each arc drawn in its own colour.
// Written from this app's callers.
package com.devlomi.circularstatusview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

public class CircularStatusView extends View {

    private static final float GAP_DEGREES = 6f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int portionsCount = 1;
    private int portionsColor = Color.GRAY;
    private int[] colors = {Color.GRAY};

    public CircularStatusView(Context context) {
        this(context, null);
    }

    public CircularStatusView(Context context, AttributeSet attrs) {
        // The XML attributes are not read here, so the stroke stays at 3dp and the gap at 6
        // degrees, unlike the library, which takes portion width, spacing, count and colour from
        // the layout.
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setPortionsCount(int portionsCount) {
        this.portionsCount = Math.max(portionsCount, 0);
        colors = new int[this.portionsCount];
        Arrays.fill(colors, portionsColor);
        invalidate();
    }

    public void setPortionsColor(int color) {
        portionsColor = color;
        Arrays.fill(colors, color);
        invalidate();
    }

    public void setPortionColorForIndex(int index, int color) {
        if (index < 0 || index >= colors.length) {
            throw new IllegalArgumentException("index " + index + " is out of " + colors.length + " portions");
        }
        colors[index] = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (portionsCount == 0) return;
        float half = paint.getStrokeWidth() / 2f;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        float sweep = 360f / portionsCount;
        float gap = portionsCount > 1 ? GAP_DEGREES : 0f;
        for (int i = 0; i < portionsCount; i++) {
            paint.setColor(colors[i]);
            canvas.drawArc(oval, -90f + i * sweep + gap / 2f, sweep - gap, false, paint);
        }
    }
}
