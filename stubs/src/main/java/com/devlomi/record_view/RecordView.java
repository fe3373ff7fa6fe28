// Stand-in for record-view's com.devlomi.record_view.RecordView (not served): the panel shown while
// a voice note is recorded. It counts the elapsed time on screen and reports start, cancel (sliding
// left past the cancel bounds), finish with the recorded time, or a take shorter than one second.
// Written from this app's callers.
package com.devlomi.record_view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public class RecordView extends RelativeLayout {

    private final TextView counterText;
    private final TextView slideText;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRecordListener recordListener;
    private OnBasketAnimationEnd basketAnimationEndListener;
    private float cancelBounds = 8f;
    private float startX;
    private long startTime;
    private boolean recording;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            long seconds = elapsed / 1000;
            counterText.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
            handler.postDelayed(this, 1000);
        }
    };

    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        counterText = new TextView(context);
        counterText.setText("0:00");
        slideText = new TextView(context);
        slideText.setText("< Slide to cancel");
        slideText.setPadding(32, 0, 0, 0);
        row.addView(counterText);
        row.addView(slideText);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_VERTICAL);
        addView(row, lp);
    }

    public void setOnRecordListener(OnRecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setOnBasketAnimationEndListener(OnBasketAnimationEnd basketAnimationEndListener) {
        this.basketAnimationEndListener = basketAnimationEndListener;
    }

    /** Distance in dp to the right of the time counter that the finger must reach to cancel. */
    public void setCancelBounds(float cancelBounds) {
        this.cancelBounds = cancelBounds;
    }

    void onActionDown(MotionEvent event) {
        recording = true;
        startX = event.getRawX();
        startTime = SystemClock.elapsedRealtime();
        counterText.setText("0:00");
        slideText.setTranslationX(0);
        if (recordListener != null) recordListener.onStart();
        handler.postDelayed(ticker, 1000);
    }

    void onActionMove(MotionEvent event) {
        if (!recording) return;
        float dx = event.getRawX() - startX;
        if (dx < 0) slideText.setTranslationX(dx);
        float density = getResources().getDisplayMetrics().density;
        boolean cancel;
        if (getWidth() > 0) {
            // Cancel once the finger reaches the counter plus the cancel bounds.
            int[] location = new int[2];
            getLocationOnScreen(location);
            cancel = event.getRawX() <= location[0] + counterText.getRight() + cancelBounds * density;
        } else {
            cancel = -dx >= 120 * density;
        }
        if (cancel) {
            stop();
            if (recordListener != null) recordListener.onCancel();
            // The discard animation is a short fade of the panel.
            animate().alpha(0f).setDuration(250).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setAlpha(1f);
                    if (basketAnimationEndListener != null) basketAnimationEndListener.onAnimationEnd();
                }
            }).start();
        }
    }

    void onActionUp() {
        if (!recording) return;
        stop();
        long recordTime = SystemClock.elapsedRealtime() - startTime;
        if (recordListener == null) return;
        if (recordTime < 1000) {
            recordListener.onLessThanSecond();
        } else {
            recordListener.onFinish(recordTime);
        }
    }

    private void stop() {
        recording = false;
        handler.removeCallbacks(ticker);
        slideText.setTranslationX(0);
    }
}
