// Stand-in for PullBackLayout's ooo.oxo.library.widget.PullBackLayout (not served): a frame whose
// content can be dragged down; the callback hears the start, the progress (0..1 of the height), and
// on release either completion (dragged past a quarter of the height) or cancellation, after which
// the content slides back. Written from this app's callers.
package ooo.oxo.library.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PullBackLayout extends FrameLayout {

    public interface Callback {
        void onPullStart();

        void onPull(float progress);

        void onPullCancel();

        void onPullComplete();
    }

    private final int touchSlop;
    private Callback callback;
    private float downX;
    private float downY;
    private boolean dragging;

    public PullBackLayout(Context context) {
        this(context, null);
    }

    public PullBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && dy > Math.abs(ev.getX() - downX)) {
                    startDrag();
                    return true;
                }
                break;
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = Math.max(0f, ev.getY() - downY);
                if (!dragging && dy > touchSlop) startDrag();
                if (dragging) {
                    if (content != null) content.setTranslationY(dy);
                    if (callback != null) callback.onPull(Math.min(1f, dy / Math.max(getHeight(), 1)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) return true;
                dragging = false;
                float travelled = Math.max(0f, ev.getY() - downY);
                // Only distance decides here, a quarter of the height on ACTION_UP, and
                // ACTION_CANCEL always slides back; the library's layout also weighs the release
                // velocity, so a quick flick can complete with less travel.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && travelled > getHeight() / 4f) {
                    if (callback != null) callback.onPullComplete();
                } else {
                    if (content != null) content.animate().translationY(0f).setDuration(200).start();
                    if (callback != null) callback.onPullCancel();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startDrag() {
        dragging = true;
        if (callback != null) callback.onPullStart();
    }
}
