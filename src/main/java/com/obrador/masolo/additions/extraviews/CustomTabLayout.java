/*
 * Gives each tab added through addTab the Roboto Medium font from the app's assets. The typeface
 * is loaded once in the constructor and reused for every tab. After the base class inserts a tab,
 * the override walks that tab's view and restyles its text views.
 */
package com.obrador.masolo.additions.extraviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

public class CustomTabLayout extends TabLayout {

    private Typeface mediumTypeface;

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadMediumTypeface();
    }

    @Override
    public void addTab(final Tab tab) {
        super.addTab(tab);

        // This treats child 0 as the container of tab views, indexed by tab position, so
        // super.addTab must run first for the new tab's view to be found there.
        final ViewGroup mainView = (ViewGroup) getChildAt(0);
        final ViewGroup tabView = (ViewGroup) mainView.getChildAt(tab.getPosition());

        final int tabChildCount = tabView.getChildCount();
        for (int i = 0; i < tabChildCount; i++) {
            final View tabViewChild = tabView.getChildAt(i);
            if (tabViewChild instanceof TextView) {
                ((TextView) tabViewChild).setTypeface(mediumTypeface, Typeface.NORMAL);
            }
        }
    }

    private void loadMediumTypeface() {
        this.mediumTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Medium.ttf");
    }
}
