package selection;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.IAdapterExtension;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.ISelectionListener;
import com.mikepenz.fastadapter.utils.AdapterPredicate;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Adapter extension that adds item selection to the adapter it is hooked to
 *
 * @param <Item>
 */
public class SelectExtension<Item extends IItem> implements IAdapterExtension<Item> {
    /* the adapter where this extension is hooked to */
    private FastAdapter<Item> itemAdapter;

    /**
     * When false, selecting an item first clears every other selection, which gives single
     * selection.
     */
    private boolean keepSelections = false;

    // when set, clicks select by position instead of through the clicked view
    private boolean suppressClickSelect = false;

    /**
     * Picks which handler toggles selection: long click (onLongClick) when true, plain click (onClick) when false.
     */
    private boolean selectOnLongClick = false;

    /**
     * When false, clicking an already selected item leaves it selected.
     */
    private boolean allowDeselect = true;

    /**
     * Master switch. While false, neither click handler changes selection.
     */
    private boolean selectable = false;

    /**
     * listener notified when the selection state of an item changes
     */
    private ISelectionListener<Item> selectionListener;

    /**
     * the internal click handler which toggles the selection and calls the ISelectionListener
     */
    private void toggleSelection(View v, Item item, int position) {
        if (!item.isSelectable())
            return;

        // Both early returns come before any deselection, so the other selections stay as they
        // were.
        if (item.isSelected() && !allowDeselect)
            return;

        // Captured before any change so that the toggle and the listener both use the prior state.
        boolean selected = item.isSelected();
        //on a long click we should not remove the selection if there are already some selected
        //do not handle the viewHolder, as we might not want to select and deselect
        if (!suppressClickSelect && v != null) {
            //try to remove our selection
            if (!keepSelections) {
                Set<Item> selections = getSelections();

                // The clicked item is left out so deselectSet does not reset it and report it
                // before its own toggle below.
                selections.remove(item);
                deselectSet(selections);
            }
            //select
            item.withSetSelected(!selected);
            // Updates the clicked view directly instead of waiting for the adapter to rebind it.
            v.setSelected(!selected);

            if (selectionListener != null) {
                selectionListener.onSelectionChanged(item, !selected);
            }
        } else {
            // Used when clicks select by position or no view is given. Views then update through
            // adapter change notices.
            if (!keepSelections) {
                deselectAll();
            }
            if (!selected) {
                selectPosition(position);
            } else {
                deselectPosition(position);
            }
        }
    }

    @Override
    public IAdapterExtension<Item> init(FastAdapter<Item> fastAdapter) {
        itemAdapter = fastAdapter;
        return this;
    }

    @Override
    public void withSavedInstanceState(Bundle savedInstanceState, String prefix) {
        // selections are not restored
    }

    @Override
    public void saveInstanceState(Bundle savedInstanceState, String prefix) {
        // selections are not saved
    }

    @Override
    public boolean onClick(View v, int position, FastAdapter<Item> adapter, Item item) {
        //we forward the onClick for the selection if selectOnLongClick is disabled
        if (!this.selectOnLongClick && this.selectable) {
            this.toggleSelection(v, item, position);
        }
        // Always returns false, leaving the click unconsumed, as the other callbacks here do.
        return false;
    }

    @Override
    public boolean onLongClick(View v, int position, FastAdapter<Item> adapter, Item item) {
        //we forward the onLongClick for the selection if selectOnLongClick is enabled
        if (this.selectOnLongClick && this.selectable) {
            this.toggleSelection(v, item, position);
        }
        return false;
    }

    /**
     * deselects all selected items
     */
    public void deselectAll() {
        itemAdapter.recursive(new AdapterPredicate<Item>() {
            @Override
            public boolean apply(IAdapter<Item> adapter, int position, Item item, int relativePosition) {
                // No position is passed, so no per-item notice is sent; one full refresh follows
                // instead.
                deselectItem(item);
                return false;
            }
        }, false);
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * deselects an item at the given position
     *
     * @param position the global position
     */
    public void deselectPosition(int position) {
        deselectPosition(position, null);
    }

    /**
     * deselects an item at the given position
     *
     * @param position the global position
     * @param iterator an optional iterator to remove the item properly from the selections list
     */
    public void deselectPosition(int position, Iterator<Integer> iterator) {
        Item item = itemAdapter.getItem(position);
        // A position with no item is ignored silently.
        if (item == null) {
            return;
        }

        deselectItemAt(item, position, iterator);
    }

    /**
     * deselects a specific item
     *
     * @param item the item which should be deselected
     */
    public void deselectItem(final Item item) {
        deselectItemAt(item, -1, null);
    }


    /**
     * deselects a specific item
     *
     * @param item     the item which should be deselected
     * @param position the position of the item to deselect
     * @param iterator an optional iterator to remove the item properly from the selections list
     */
    public void deselectItemAt(Item item, int position, Iterator<Integer> iterator) {
        // The listener is called even if the item was already deselected.
        item.withSetSelected(false);
        // remove the item from the selections
        if (iterator != null) {
            // Lets a caller that is iterating its own selection list drop the entry without a
            // ConcurrentModificationException.
            iterator.remove();
        }
        // we only notify if we know about the position
        if (position >= 0) {
            itemAdapter.notifyItemChanged(position);
        }

        // notify our listener
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(item, false);
        }
    }

    /**
     * deselects a set of items
     *
     * @param selections the selections which should be removed
     */
    public void deselectSet(final Set<Item> selections) {
        itemAdapter.recursive(new AdapterPredicate<Item>() {
            @Override
            public boolean apply(IAdapter<Item> adapter, int position, Item item, int relativePosition) {
                if (selections.contains(item)) {
                    deselectItemAt(item, relativePosition, null);
                }
                return false;
            }
        }, false);
    }


    /**
     * get all selected items
     *
     * @return a set of the selected items
     */
    public Set<Item> getSelections() {
        // A new set is built on every call, so changing it changes no selection.
        final Set<Item> selections = new androidx.collection.ArraySet<>();
        itemAdapter.recursive(new AdapterPredicate<Item>() {
            @Override
            public boolean apply(IAdapter<Item> adapter, int position, Item item, int relativePosition) {
                if (item.isSelected()) {
                    selections.add(item);
                }
                return false;
            }
        }, false);
        return selections;
    }

    /**
     * select an item at the given position
     *
     * @param position the global position
     */
    public void selectPosition(int position) {
        selectPosition(position, false);
    }

    /**
     * select an item at the given position
     *
     * @param position  the global position
     * @param fireEvent true if the selection events should be fired
     */
    public void selectPosition(int position, boolean fireEvent) {
        selectPositionWith(position, fireEvent, false);
    }

    /**
     * select an item at the given position
     *
     * @param position    the global position
     * @param fireEvent   true if the selection events should be fired
     * @param considerSelectableFlag true if this selection should only be fired if the item is selectable
     */
    public void selectPositionWith(int position, boolean fireEvent, boolean considerSelectableFlag) {
        FastAdapter.RelativeInfo<Item> relativeInfo = itemAdapter.getRelativeInfo(position);
        // Returns silently when the position maps to no item.
        if (relativeInfo == null || relativeInfo.item == null) {
            return;
        }

        selectItem(relativeInfo.adapter, relativeInfo.item, position, fireEvent, considerSelectableFlag);
    }

    /**
     * selects the given item
     *
     * @param item      the item which should be selected
     * @param fireEvent true if the selection events should be fired
     */
    public void selectItem(IAdapter<Item> provider, Item item, int position, boolean fireEvent, boolean considerSelectableFlag) {
        // When considerSelectableFlag is false, the item is selected whatever item.isSelectable() returns.
        if (considerSelectableFlag && !item.isSelectable()) {
            return;
        }

        // Other selections are not cleared here; keepSelections only applies in toggleSelection.
        item.withSetSelected(true);

        itemAdapter.notifyItemChanged(position);
        // notify our listener
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(item, true);
        }

        if (itemAdapter.getOnClickListener() != null && fireEvent) {
            // The view argument is null because selection by position has no view at hand.
            itemAdapter.getOnClickListener().onClick(null, provider, item, position);
        }
    }

    @Override
    public void notifyAdapterItemRangeInserted(int position, int itemCount) {
        // we do not consume
    }

    @Override
    public void notifyAdapterItemMoved(int fromPosition, int toPosition) {
        // we do not consume
    }

    @Override
    public void set(List<Item> items, boolean replace) {
        // we do not consume
    }

    @Override
    public void performFiltering(CharSequence constraint) {
        // we do not consume
    }

    @Override
    public void notifyAdapterDataSetChanged() {
        // we do not consume
    }

    @Override
    public void notifyAdapterItemRangeChanged(int position, int itemCount, Object payload) {
        // we do not consume
    }

    @Override
    public void notifyAdapterItemRangeRemoved(int position, int itemCount) {
        // we do not consume
    }

    @Override
    public boolean onTouch(View v, MotionEvent event, int position, FastAdapter<Item> adapter, Item item) {
        // we do not consume
        return false;
    }
}
