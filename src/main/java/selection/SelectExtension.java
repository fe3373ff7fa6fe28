package selection;

import android.view.MotionEvent;
import android.view.View;

import bf.b_2;
import bf.c_2;
import bf.d_2;
import bf.l_2;
import bf.o_2;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Adapter extension that adds item selection to the adapter it is hooked to
 *
 * @param <Item>
 */
public class SelectExtension<Item extends l_2> implements d_2<Item> {
    /* the adapter where this extension is hooked to */
    private b_2<Item> itemAdapter;

    /**
     * When false, selecting an item first clears every other selection, which gives single
     * selection.
     */
    private boolean keepSelections = false;

    // when set, clicks select by position instead of through the clicked view
    private boolean suppressClickSelect = false;

    /**
     * Picks which handler toggles selection: long click (e) when true, plain click (b) when false.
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
    private o_2<Item> selectionListener;

    /**
     * the internal click handler which toggles the selection and calls the o_2
     */
    private void toggleSelection(View v, Item item, int position) {
        if (!item.k())
            return;

        // Both early returns come before any deselection, so the other selections stay as they
        // were.
        if (item.g() && !allowDeselect)
            return;

        // Captured before any change so that the toggle and the listener both use the prior state.
        boolean selected = item.g();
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
            item.f(!selected);
            // Updates the clicked view directly instead of waiting for the adapter to rebind it.
            v.setSelected(!selected);

            if (selectionListener != null) {
                selectionListener.a(item, !selected);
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
    public boolean b(View v, int position, b_2<Item> adapter, Item item) {
        //we forward the onClick for the selection if selectOnLongClick is disabled
        if (!this.selectOnLongClick && this.selectable) {
            this.toggleSelection(v, item, position);
        }
        // Always returns false, leaving the click unconsumed, as the other callbacks here do.
        return false;
    }

    @Override
    public boolean e(View v, int position, b_2<Item> adapter, Item item) {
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
        itemAdapter.M(new gf.a_2<Item>() {
            @Override
            public boolean a(c_2<Item> adapter, int position, Item item, int relativePosition) {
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
        Item item = itemAdapter.A(position);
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
        item.f(false);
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
            selectionListener.a(item, false);
        }
    }

    /**
     * deselects a set of items
     *
     * @param selections the selections which should be removed
     */
    public void deselectSet(final Set<Item> selections) {
        itemAdapter.M(new gf.a_2<Item>() {
            @Override
            public boolean a(c_2<Item> adapter, int position, Item item, int relativePosition) {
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
        itemAdapter.M(new gf.a_2<Item>() {
            @Override
            public boolean a(c_2<Item> adapter, int position, Item item, int relativePosition) {
                if (item.g()) {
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
        b_2.d_2<Item> relativeInfo = itemAdapter.D(position);
        // Returns silently when the position maps to no item.
        if (relativeInfo == null || relativeInfo.b == null) {
            return;
        }

        selectItem(relativeInfo.a, relativeInfo.b, position, fireEvent, considerSelectableFlag);
    }

    /**
     * selects the given item
     *
     * @param item      the item which should be selected
     * @param fireEvent true if the selection events should be fired
     */
    public void selectItem(c_2<Item> provider, Item item, int position, boolean fireEvent, boolean considerSelectableFlag) {
        // When considerSelectableFlag is false, the item is selected whatever item.k() returns.
        if (considerSelectableFlag && !item.k()) {
            return;
        }

        // Other selections are not cleared here; keepSelections only applies in toggleSelection.
        item.f(true);

        itemAdapter.notifyItemChanged(position);
        // notify our listener
        if (selectionListener != null) {
            selectionListener.a(item, true);
        }

        if (itemAdapter.B() != null && fireEvent) {
            // The view argument is null because selection by position has no view at hand.
            itemAdapter.B().a(null, provider, item, position);
        }
    }

    @Override
    public void a(int position, int itemCount) {
        // we do not consume
    }

    @Override
    public void c(List<Item> items, boolean replace) {
        // we do not consume
    }

    @Override
    public void d(CharSequence constraint) {
        // we do not consume
    }

    @Override
    public void f() {
        // we do not consume
    }

    @Override
    public void g(int position, int itemCount, Object payload) {
        // we do not consume
    }

    @Override
    public void h(int position, int itemCount) {
        // we do not consume
    }

    @Override
    public boolean i(View v, MotionEvent event, int position, b_2<Item> adapter, Item item) {
        // we do not consume
        return false;
    }
}
