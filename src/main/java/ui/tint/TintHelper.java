/*
 * Reads an optional bgTintColor attribute for a LinearLayout, FrameLayout or RelativeLayout and,
 * when the attribute is present, tints that group's current background with it. All work happens
 * in the constructor, so only a background already set by then is tinted.
 */
package ui.tint;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obrador.masolo.R;

public class TintHelper {
    ViewGroup viewGroup;
    AttributeSet attributes;
    Context context;
    int tintColor = -1;
    boolean hasTint;

    public TintHelper(Context context, ViewGroup viewGroup, AttributeSet attributes) {
        this.viewGroup = viewGroup;
        this.attributes = attributes;
        this.context = context;
        // Checked in this order with instanceof, so subclasses match too; any other group reads
        // nothing and is left untinted.
        if (viewGroup instanceof LinearLayout) {
            if (attributes != null) {
                TypedArray a = context.obtainStyledAttributes(attributes, R.styleable.tintLinearLayout, 0, 0);
                if (a != null) {
                    // hasValue, not the -1 fallback, decides whether to tint, so an explicit color
                    // equal to -1 still applies.
                    hasTint = a.hasValue(R.styleable.tintLinearLayout_bgTintColor);
                    tintColor = a.getColor(R.styleable.tintLinearLayout_bgTintColor,-1);
                    a.recycle();
                }
            }
        }else if (viewGroup instanceof FrameLayout){
            if (attributes != null) {
                TypedArray a = context.obtainStyledAttributes(attributes, R.styleable.tintFrameLayout, 0, 0);
                if (a != null) {
                    hasTint = a.hasValue(R.styleable.tintFrameLayout_bgTintColor);
                    tintColor = a.getColor(R.styleable.tintFrameLayout_bgTintColor,-1);
                    a.recycle();
                }
            }
        }else if (viewGroup instanceof RelativeLayout){
            if (attributes != null) {
                TypedArray a = context.obtainStyledAttributes(attributes, R.styleable.tintRelativeLayout, 0, 0);
                if (a != null) {
                    hasTint = a.hasValue(R.styleable.tintRelativeLayout_bgTintColor);
                    tintColor = a.getColor(R.styleable.tintRelativeLayout_bgTintColor,-1);
                    a.recycle();
                }
            }
        }
        if (hasTint) {
            applyTint(viewGroup,tintColor);
        }
    }

    private void applyTint(ViewGroup viewGroup,int color) {
        // mutate keeps the filter off other views sharing this drawable's state. SRC_IN keeps the
        // background's shape and alpha and fills it with the color. Without a background there is
        // nothing to tint.
        if (viewGroup.getBackground() != null) {
            viewGroup.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
