/*
 * Record button that switches between two drawables taken from XML attributes with an animated
 * cross-scale. The constructor reads the two resource ids and an optional duration, and
 * loadDrawables shows the first drawable only when both ids are valid. setState then animates to
 * the drawable for the requested state, 1 for the first and 2 for the second, and builds a fresh
 * two-layer image on every animation frame.
 */
package com.obrador.masolo.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.obrador.masolo.R;

import com.devlomi.record_view.RecordButton;

public class AnimButton extends RecordButton {

    private static final Interpolator interpolator = new DecelerateInterpolator();
    private int firstResId;
    private int secondResId;
    private Drawable firstDrawable;
    private Drawable secondDrawable;
    /**
     * State 1 matches the first drawable shown by loadDrawables; while the button is not ready,
     * setState never changes this value.
     */
    private int state = 1;
    /**
     * Milliseconds per transition; the abDuration attribute overrides this default.
     */
    private int duration = 300;
    private boolean ready = false;


    public AnimButton(Context context, AttributeSet attrs) {
        super(context,attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.animButton, 0, 0);
        if (ta != null) {
            // A missing id yields -1, which keeps the button not ready.
            firstResId = ta.getResourceId(R.styleable.animButton_abFirstDrawable, -1);
            secondResId = ta.getResourceId(R.styleable.animButton_abSecondDrawable, -1);
            duration = ta.getInteger(R.styleable.animButton_abDuration, duration);
            ta.recycle();
        }
        loadDrawables();
    }

    /**
     * The animation ends showing `from`: at level 1 a ScaleDrawable shrinks its content by about
     * scale times its size, so at fraction 0 `from` has scale 1 and alpha 0 and is hidden while
     * `to` is full size and opaque, and at fraction 1 the two are swapped.
     */
    private void animateTransition(final Drawable from, final Drawable to) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                Drawable fromDrawable = createScaledDrawable(from, 1 - fraction, (int) (255 * fraction));
                Drawable toDrawable = createScaledDrawable(to, fraction, (int) (255 * (1 - fraction)));

                setImageDrawable(new LayerDrawable(new Drawable[]{fromDrawable, toDrawable}));
            }
        });
        animator.start();
    }

    private void loadDrawables() {

        if (firstResId <= 0 || secondResId <= 0) return;
        ready = true;

        Resources res = getResources();
        // mutate gives these instances their own state, so the alpha changes made during animation
        // do not reach other users of the same resources.
        firstDrawable = res.getDrawable(firstResId, null).mutate();
        secondDrawable = res.getDrawable(secondResId, null).mutate();

        setImageDrawable(firstDrawable);
    }

    private Drawable createScaledDrawable(Drawable source, float scale, int alpha) {
        Drawable drawable = new ScaleDrawable(source, 0, scale, scale);
        // Level 1 is used instead of 0 because a ScaleDrawable at level 0 draws nothing; at level
        // 1 of 10000 the scale factor applies almost in full.
        drawable.setLevel(1);
        drawable.setAlpha(alpha);
        return drawable;
    }

    public void setState(int state) {
        if (ready && this.state != state) {
            // Any value other than 1 or 2 starts no animation but is still stored as the state.
            switch (state) {
                case 1:
                    animateTransition(firstDrawable, secondDrawable);
                    break;
                case 2:
                    animateTransition(secondDrawable, firstDrawable);
                    break;
            }

            this.state = state;
        }
    }

    public int getState() {
        return state;
    }

}
