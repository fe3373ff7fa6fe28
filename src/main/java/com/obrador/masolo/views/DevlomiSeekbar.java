/*
 * Seek bar that tints its progress track and thumb with colors given as XML attributes, leaving
 * each part unchanged when its attribute is absent.
 */
package com.obrador.masolo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.obrador.masolo.R;

public class DevlomiSeekbar extends AppCompatSeekBar {


    public DevlomiSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.devlomiSeekbar, 0, 0);

        if(typedArray != null) {
            // -1 marks an absent attribute, but opaque white is also -1 as an int, so a white
            // color set in XML is treated the same way and not applied.
            int progressColor = typedArray.getColor(R.styleable.devlomiSeekbar_dsbProgressColor, -1);
            int thumbColor = typedArray.getColor(R.styleable.devlomiSeekbar_dsbThumbColor,-1);

            if(progressColor != -1) {
                // mutate keeps the tint off other seek bars that share this drawable; SRC_IN
                // recolors only the drawable's painted pixels, so its shape stays the same.
                Drawable progressDrawable = getProgressDrawable().mutate();
                progressDrawable.setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);
                setProgressDrawable(progressDrawable);
            }

            if(thumbColor != -1){
                Drawable thumbDrawable = getThumb().mutate();
                thumbDrawable.setColorFilter(thumbColor, PorterDuff.Mode.SRC_IN);
                setThumb(thumbDrawable);
            }

            typedArray.recycle();
        }
    }



}
