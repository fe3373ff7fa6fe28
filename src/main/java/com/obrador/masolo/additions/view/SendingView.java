package com.obrador.masolo.additions.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

/**
 * A layout drawn like a ticket: a light bottom bar, round cut-outs along the
 * top edge and at the ends of the bar, and a dashed line along the bar's top.
 */
public class SendingView extends LinearLayout {
    private Paint paint;
    private Bitmap bitmap;
    private Canvas canvas;
    private int bottomBarHeightDp = 70;
    private int circleRadius = 40;

    public SendingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A layout skips onDraw unless told otherwise, and the ticket is drawn there.
        setWillNotDraw(false);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        // CLEAR turns every circle drawn with this paint into transparent pixels, which cuts holes
        // in the offscreen bitmap.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // bitmap and this.canvas are created in onSizeChanged, so a size must have been set before
        // onDraw runs.
        bitmap.eraseColor(Color.TRANSPARENT);
        this.canvas.drawColor(Color.WHITE);



        // Draw the bottom bar
        Paint bottomBarPaint = new Paint();
        bottomBarPaint.setARGB(255, 250, 250, 250);
        bottomBarPaint.setStrokeWidth(0);
        bottomBarPaint.setStyle(Paint.Style.FILL);
        // Top and bottom are given in reverse order. The bar covers the lowest bottomBarHeightDp
        // dp of the view; at density 2, 70 dp gives 140 px.
        this.canvas.drawRect(0, height, width, height - dpToPx(getContext(), bottomBarHeightDp), bottomBarPaint);

        // Circles at the corners and edges show as half or quarter cut-outs. circleRadius is in
        // pixels, not dp.
        this.canvas.drawCircle(0, 0, circleRadius, paint); // Top-left circle
        this.canvas.drawCircle(width / 2, 0, circleRadius, paint); // Top-middle circle
        this.canvas.drawCircle(width, 0, circleRadius, paint); // Top-right circle


        this.canvas.drawCircle(0, height - dpToPx(getContext(), bottomBarHeightDp), circleRadius, paint); // Bottom-left circle
        this.canvas.drawCircle(width, height - dpToPx(getContext(), bottomBarHeightDp), circleRadius, paint); // Bottom-right circle


        // Draws the offscreen image onto the real canvas. The dashed line is drawn after it so the
        // line stays on top.
        canvas.drawBitmap(bitmap, 0, 0, null);

        // Create a Path for the dashed line
        Path path = new Path();
        path.moveTo(circleRadius, height - dpToPx(getContext(), bottomBarHeightDp));
        // The control point is the same as the end point, so this quad is a straight line from
        // circleRadius to width - circleRadius.
        path.quadTo(width - circleRadius, height - dpToPx(getContext(), bottomBarHeightDp), width - circleRadius, height - dpToPx(getContext(), bottomBarHeightDp));

        // Create a Paint object for the dashed line
        Paint dashedPaint = new Paint();
        dashedPaint.setARGB(255, 200, 200, 200); // Light gray
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setStrokeWidth(2f);
        dashedPaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0)); // {dash length, gap length}

        canvas.drawPath(path, dashedPaint);

        // Called last, so anything the superclass draws goes over the ticket background.
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            // A new bitmap is made only when the size really changes, and it matches the view
            // exactly; a view collapsed to zero gets one pixel, the smallest bitmap there is.
            bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(bitmap);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public static float dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * metrics.density;
    }
}
