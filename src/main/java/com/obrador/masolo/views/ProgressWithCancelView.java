package com.obrador.masolo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Upload or download progress of a media message: a progress bar from 0 to 100 with a cancel
 * icon over it. A click anywhere on the view is the cancel; the chat row sets that listener.
 */
public class ProgressWithCancelView extends FrameLayout {
    private ProgressBar progressBar;

    public ProgressWithCancelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        ImageView cancelIcon = new ImageView(context);
        cancelIcon.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        addView(cancelIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** progress: 0 to 100. */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
