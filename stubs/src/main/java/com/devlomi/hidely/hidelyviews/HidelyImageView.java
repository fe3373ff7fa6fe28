// Stand-in for hidely's com.devlomi.hidely.hidelyviews.HidelyImageView (not served): an ImageView that shows
// itself by growing in and hides itself by shrinking out.
// Written from this app's callers.
package com.devlomi.hidely.hidelyviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class HidelyImageView extends ImageView {

    private boolean shown;

    public HidelyImageView(Context context) {
        this(context, null);
    }

    public HidelyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shown = getVisibility() == View.VISIBLE;
    }

    public void show() {
        if (shown && getVisibility() == View.VISIBLE) return;
        shown = true;
        animate().cancel();
        setScaleX(0f);
        setScaleY(0f);
        setVisibility(View.VISIBLE);
        animate().scaleX(1f).scaleY(1f).setDuration(200).start();
    }

    public void hide() {
        if (!shown) return;
        shown = false;
        animate().cancel();
        animate().scaleX(0f).scaleY(0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!shown) setVisibility(View.INVISIBLE);
            }
        }).start();
    }
}
