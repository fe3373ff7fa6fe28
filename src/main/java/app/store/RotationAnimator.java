/*
 * Supplies one shared 200 ms rotation, from 0 to 180 degrees about the view's centre, for a caller
 * to start on a view. When it ends, the listener receives the position most recently passed to
 * rotateTo.
 */
package app.store;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class RotationAnimator {

    private RotateAnimation rotateAnimation;
    private Animation.AnimationListener listener;
    private int position;


    public interface RotationListener{
      void onRotationEnd(int position);
    }

    public RotationAnimator(final RotationListener rotationListener){
        // The pivot is at half the view's width and half its height, so the view turns in place.
        rotateAnimation = new RotateAnimation(0.0f, 180.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(200);
        rotateAnimation.setInterpolator(new androidx.interpolator.view.animation.FastOutLinearInInterpolator());

        listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reports the position field at the moment the animation ends. A rotateTo call
                // made before then replaces the value.
                if (rotationListener != null)
                    rotationListener.onRotationEnd(position);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
    }

    /**
     * Stores r and returns the same animation instance every time; the caller is responsible for
     * starting it.
     */
    public RotateAnimation rotateTo(int r){
        position = r;
        rotateAnimation.setAnimationListener(listener);
        return rotateAnimation;
    }
}
