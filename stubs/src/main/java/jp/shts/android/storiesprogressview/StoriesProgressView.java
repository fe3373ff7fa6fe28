// Stand-in for storiesprogressview's jp.shts.android.storiesprogressview.StoriesProgressView (not
// served): one progress segment per story, the current one filling over its duration. When it fills
// up (or is skipped) the listener hears onNext, or onComplete after the last story; reverse asks for
// onPrev. Written from this app's callers, which pass the current index to skip/reverse/start.
package jp.shts.android.storiesprogressview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.Arrays;

public class StoriesProgressView extends View {

    public interface StoriesListener {
        void onNext();

        void onPrev();

        void onComplete();
    }

    private static final long DEFAULT_DURATION = 2000L;
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] progress = new float[0];
    private long[] durations = new long[0];
    private ValueAnimator animator;
    private StoriesListener storiesListener;

    public StoriesProgressView(Context context) {
        this(context, null);
    }

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backPaint.setColor(Color.argb(0x66, 0xff, 0xff, 0xff));
        frontPaint.setColor(Color.WHITE);
    }

    public void setStoriesCount(int storiesCount) {
        cancelAnimator();
        progress = new float[storiesCount];
        durations = new long[storiesCount];
        Arrays.fill(durations, DEFAULT_DURATION);
        invalidate();
    }

    public void setStoriesCountWithDurations(long[] storiesDurations) {
        setStoriesCount(storiesDurations.length);
        durations = storiesDurations.clone();
    }

    public void setStoriesListener(StoriesListener storiesListener) {
        this.storiesListener = storiesListener;
    }

    /** Shows the given story as current and waits, without running its segment. */
    public void setCurrent(int index) {
        cancelAnimator();
        fillUpTo(index);
        invalidate();
    }

    /** Runs the segment of the given story from its start; the earlier ones show as done. */
    public void startStories(int from) {
        cancelAnimator();
        if (from < 0 || from >= progress.length) return;
        fillUpTo(from);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(durations[from], 1L));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress[from] = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) finishStory(from);
            }
        });
        animator.start();
    }

    /** Ends the given story now and moves on as if its segment had filled up. */
    public void skip(int index) {
        cancelAnimator();
        finishStory(index);
    }

    /** Clears the given story and, unless it is the first, asks for the previous one. */
    public void reverse(int index) {
        cancelAnimator();
        if (index <= 0) {
            startStories(0);
            return;
        }
        fillUpTo(index - 1);
        invalidate();
        if (storiesListener != null) storiesListener.onPrev();
    }

    public void pause() {
        if (animator != null) animator.pause();
    }

    public void resume() {
        if (animator != null) animator.resume();
    }

    public void destroy() {
        cancelAnimator();
        storiesListener = null;
    }

    private void finishStory(int index) {
        if (index < 0 || index >= progress.length) return;
        fillUpTo(index);
        progress[index] = 1f;
        invalidate();
        if (storiesListener == null) return;
        if (index + 1 < progress.length) {
            storiesListener.onNext();
        } else {
            storiesListener.onComplete();
        }
    }

    private void fillUpTo(int index) {
        for (int i = 0; i < progress.length; i++) {
            progress[i] = i < index ? 1f : 0f;
        }
    }

    private void cancelAnimator() {
        if (animator != null) {
            ValueAnimator old = animator;
            animator = null;
            old.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = progress.length;
        if (count == 0) return;
        float gap = 4 * getResources().getDisplayMetrics().density;
        float width = (getWidth() - getPaddingLeft() - getPaddingRight() - gap * (count - 1)) / count;
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        for (int i = 0; i < count; i++) {
            float left = getPaddingLeft() + i * (width + gap);
            canvas.drawRect(left, top, left + width, bottom, backPaint);
            canvas.drawRect(left, top, left + width * progress[i], bottom, frontPaint);
        }
    }
}
