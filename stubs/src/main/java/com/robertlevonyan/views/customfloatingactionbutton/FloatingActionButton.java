// Stand-in for CustomFloatingActionButton's
// com.robertlevonyan.views.customfloatingactionbutton.FloatingActionButton (not served): a round,
// raised image button; the app only finds it and sets its click listener.
package com.robertlevonyan.views.customfloatingactionbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background") == null) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.parseColor("#FF4081"));
            setBackground(circle);
        }
        setElevation(6 * getResources().getDisplayMetrics().density);
    }
}
