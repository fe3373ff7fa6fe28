/*
 * Opens ProductDetailActivity for a product, passing its id as the "p_id" extra; both row adapters
 * use it for their detail taps.
 */
package shop.adapters;

import android.content.Context;
import android.content.Intent;

import com.obrador.masolo.additions.gloce.ProductDetailActivity;

public class ProductNavigator {
    public void openProductDetail(String productId, Context context) {
        Intent intent = new Intent(context, ProductDetailActivity.class);
        intent.putExtra("p_id", productId);
        context.startActivity(intent);
    }
}
