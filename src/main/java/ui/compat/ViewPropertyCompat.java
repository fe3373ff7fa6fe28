/*
 * Static setters that apply one alpha, pivot, rotation, scale or translation value to a View. Each
 * setter chooses between the AnimatorProxy wrapper and the View's own setter. The public methods
 * hold the branch and the private nested class holds only the direct calls, so each property has
 * exactly two paths. No state is kept between calls, and the float is forwarded unchanged.
 */
package ui.compat;

import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;

/**
 * Sets view properties through the animator proxy when one is needed, otherwise directly on the view.
 */
public final class ViewPropertyCompat {

    /**
     * Every setter follows the same pattern. When AnimatorProxy.NEEDS_PROXY is set, the value goes
     * only to the wrapped proxy, and the early return skips the direct View call.
     */
    public static void setAlpha(final View object, final float value) {
        // The branch depends only on the library's static flag; neither the view nor the value is
        // inspected.
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(object).setAlpha(value);
            return;
        }
        // The direct path goes through the nested class, which calls the matching View setter with
        // the same value.
        ViewPropertyBase.setAlpha(object, value);
    }

    /**
     * Pivot values are pixel offsets from the view's left and top edges; rotation and scaling turn
     * around this point.
     */
    public static void setPivotX(final View object, final float value) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(object).setPivotX(value);
            return;
        }
        ViewPropertyBase.setPivotX(object, value);
    }

    public static void setPivotY(final View object, final float value) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(object).setPivotY(value);
            return;
        }
        ViewPropertyBase.setPivotY(object, value);
    }

    /**
     * Rotation is in degrees around the pivot; setRotationX and setRotationY tilt around the
     * horizontal and vertical axes.
     */
    public static void setRotation(final View object, final float value) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(object).setRotation(value);
            return;
        }
        ViewPropertyBase.setRotation(object, value);
    }

    public static void setRotationX(final View object, final float value) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(object).setRotationX(value);
            return;
        }
        ViewPropertyBase.setRotationX(object, value);
    }

    public static void setRotationY(final View object, final float value) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(object).setRotationY(value);
            return;
        }
        ViewPropertyBase.setRotationY(object, value);
    }

    /**
     * Scale factors multiply the view's drawn size around the pivot, so 1 leaves it unchanged and
     * 0.5 halves it.
     */
    public static void setScaleX(final View object, final float value) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(object).setScaleX(value);
            return;
        }
        ViewPropertyBase.setScaleX(object, value);
    }

    public static void setScaleY(final View object, final float value) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(object).setScaleY(value);
            return;
        }
        ViewPropertyBase.setScaleY(object, value);
    }

    /**
     * Translation is a pixel offset added to the view's laid-out position and does not change
     * layout.
     */
    public static void setTranslationX(final View object, final float value) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(object).setTranslationX(value);
            return;
        }
        ViewPropertyBase.setTranslationX(object, value);
    }

    public static void setTranslationY(final View object, final float value) {
        if (AnimatorProxy.NEEDS_PROXY) {
            AnimatorProxy.wrap(object).setTranslationY(value);
            return;
        }
        ViewPropertyBase.setTranslationY(object, value);
    }

    /**
     * Sets the properties directly on the view.
     */
    private static final class ViewPropertyBase {

        /**
         * These View property setters were added in API level 11, so this path relies on the
         * platform providing them.
         */
        static void setAlpha(final View object, final float value) {
            object.setAlpha(value);
        }

        static void setPivotX(final View object, final float value) {
            object.setPivotX(value);
        }

        static void setPivotY(final View object, final float value) {
            object.setPivotY(value);
        }

        static void setRotation(final View object, final float value) {
            object.setRotation(value);
        }

        static void setRotationX(final View object, final float value) {
            object.setRotationX(value);
        }

        static void setRotationY(final View object, final float value) {
            object.setRotationY(value);
        }

        static void setScaleX(final View object, final float value) {
            object.setScaleX(value);
        }

        static void setScaleY(final View object, final float value) {
            object.setScaleY(value);
        }

        static void setTranslationX(final View object, final float value) {
            object.setTranslationX(value);
        }

        static void setTranslationY(final View object, final float value) {
            object.setTranslationY(value);
        }
    }
}
