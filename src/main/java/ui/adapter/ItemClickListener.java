package ui.adapter;

import android.view.View;

/**
 * Interface definition for a callback to be invoked when an item is clicked.
 */
public interface ItemClickListener {

    /**
     * Receives the binder of the clicked item and the clicked view.
     */
    void onItemClick(ItemBinder viewHolder, View view);
}
