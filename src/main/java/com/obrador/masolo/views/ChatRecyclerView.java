/*
 * Recycler view that scrolls its content by the amount its height shrinks, so the lowest items
 * stay in view.
 */
package com.obrador.masolo.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class ChatRecyclerView extends RecyclerView {

    private int lastHeight;

    public ChatRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

   @Override
   protected void onLayout(boolean changed, int l, int t, int r, int b) {
      super.onLayout(changed, l, t, r, b);

       // For example, a height change from 1000 to 600 pixels gives a diff of -400 and a 400-pixel
       // scroll; the first layout starts from 0 and never scrolls.
       int newHeight = b - t;
       int diff = newHeight - lastHeight;

       lastHeight = newHeight;

       // keep the bottom content in view when the height shrinks
       if (diff < 0)
           scrollBy(0, -diff);
   }
}
