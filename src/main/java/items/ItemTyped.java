package items;

/**
 * Something that handles one view type of a list of items of type IT.
 */
public interface ItemTyped<IT, T> {

    /**
     * Returns the view type handled.
     */
    int getViewType();
}
