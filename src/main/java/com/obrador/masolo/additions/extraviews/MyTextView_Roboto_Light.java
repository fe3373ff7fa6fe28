/*
 * A text view that sets its own font to Roboto Light from the app's assets when constructed,
 * except in the layout editor preview, where isInEditMode is true.
 */
package com.obrador.masolo.additions.extraviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView_Roboto_Light extends TextView {

    public MyTextView_Roboto_Light(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyRobotoLight();
    }

    private void applyRobotoLight() {
        if (!isInEditMode()) {
            Typeface rFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Light.ttf");
            setTypeface(rFont);
        }
    }
}
