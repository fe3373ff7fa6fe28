package ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

import items.ItemBinding;
import items.ItemTyped;

/**
 * Interface that represents a binder for a specific type of item.
 *
 * @param <IT> The type of the item.
 * @param <VH> The type of the item view holder.
 */
public interface ItemBinder<IT, VH extends RecyclerView.ViewHolder> extends ItemBinding<IT, VH>, ItemTyped<IT, ItemBinder> {

    /**
     * Redeclared from ItemTyped. Returns the view type this binder handles.
     */
    @Override
    int getViewType();
}
