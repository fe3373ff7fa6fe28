package com.obrador.masolo.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose compound drawables may be vector drawables on every API level
 * (app:drawableStartCompat and the like, which AppCompatTextView reads).
 */
public class TextViewDrawableCompat extends AppCompatTextView {

    public TextViewDrawableCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
