/*
 * A TextView that, when inflated from layout XML, loads fonts/Roboto-Bold.ttf from the app assets
 * and applies it; the only constructor takes the XML AttributeSet.
 */
package com.obrador.masolo.additions.extraviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView_Roboto_Bold extends TextView {

    public MyTextView_Roboto_Bold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyRobotoBold();
    }

    private void applyRobotoBold() {
        // The layout editor preview keeps the default typeface and skips the asset load.
        if (!isInEditMode()) {
            Typeface rFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
            setTypeface(rFont);
        }
    }
}
