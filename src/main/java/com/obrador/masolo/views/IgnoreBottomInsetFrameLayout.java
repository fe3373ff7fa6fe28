/*
 * Frame layout that applies system-window insets on the top and sides but drops the bottom one, by
 * zeroing it in place before the default fitting runs.
 */
package com.obrador.masolo.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class IgnoreBottomInsetFrameLayout extends FrameLayout {

    public IgnoreBottomInsetFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        insets.bottom = 0;
        return super.fitSystemWindows(insets);
    }
}
