package items;

/**
 * A source of items of type IT.
 */
public interface DataSource<IT> {
}
