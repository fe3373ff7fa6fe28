/*
 * Shows the products of one order in a RecyclerView, reading each row from parallel arrays at the
 * same index. The constructor keeps the arrays, getItemCount takes the row count from ids, and
 * onBindViewHolder fills a holder from the arrays at its position, decoding the base64 photo into
 * a bitmap.
 */
package adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;

/**
 * The lines of one order from parallel arrays indexed alike (ids set the count): brand,
 * description, base64 photo, unit price, currency and the count ordered.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.OrderProductViewHolder> {
    private String[] ids, brands, descriptions, photos, prices, currencies, discounts, discountPrices, percents, counts;
    private Context context;

    /**
     * Keeps the array references as given. brands, descriptions, photos, prices, currencies and
     * counts must each be at least as long as ids, or binding a later row throws
     * ArrayIndexOutOfBoundsException.
     */
    public ProductAdapter(String[] ids, String[] brands, String[] descriptions, String[] photos, String[] prices, String[] currencies,
                          String[] discounts, String[] discountPrices, String[] percents, String[] counts, Context context) {
        this.ids = ids;
        this.brands = brands;
        this.descriptions = descriptions;
        this.photos = photos;
        this.prices = prices;
        this.currencies = currencies;
        this.discounts = discounts;
        this.discountPrices = discountPrices;
        this.percents = percents;
        this.counts = counts;
        this.context = context;
    }

    @Override
    public OrderProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        return new OrderProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_order_products, parent, false));
    }

    @Override
    public void onBindViewHolder(OrderProductViewHolder holder, int position) {
        holder.nameText.setText(brands[position]);
        holder.descText.setText(descriptions[position]);
        // Currency, a space, then the trimmed price: "USD" and " 12.50 " give "USD 12.50".
        holder.priceText.setText(currencies[position] + " " + prices[position].trim());
        holder.countText.setText("x " + counts[position]);
        // Base64.decode throws IllegalArgumentException on malformed text, and decodeByteArray
        // returns null for bytes that are not an image, which leaves the view with no bitmap.
        byte[] bytes = Base64.decode(photos[position], Base64.DEFAULT);
        holder.imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    @Override
    public int getItemCount() {
        return ids.length;
    }

    public class OrderProductViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, descText, priceText, countText;
        ImageView imageView;

        public OrderProductViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.product_name);
            descText = itemView.findViewById(R.id.product_short_desc);
            priceText = itemView.findViewById(R.id.product_price);
            countText = itemView.findViewById(R.id.product_qty);
            imageView = itemView.findViewById(R.id.product_img);
        }
    }
}
