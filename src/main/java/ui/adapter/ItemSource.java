package ui.adapter;

import items.DataSource;

/**
 * Interface that represents a source of items.
 *
 * @param <IT> The type of the item.
 */
public interface ItemSource<IT> extends DataSource<IT> {
}
