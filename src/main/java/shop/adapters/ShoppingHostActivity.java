package shop.adapters;

/**
 * A shop screen whose cart count follows the cart: told when an article was added.
 */
public interface ShoppingHostActivity {
    void onCartChanged();
}
