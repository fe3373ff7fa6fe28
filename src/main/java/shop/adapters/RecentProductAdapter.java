/*
 * Binds product rows from parallel string arrays to cards. The card, image and name each open the
 * product detail screen through ProductNavigator. The add button puts one unit of the product in
 * the cart through CartService and then tells the host activity that the cart changed. Each bind
 * sets the discount badge and the struck-through price to visible or gone, so recycled holders are
 * reset.
 */
package shop.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;

public class RecentProductAdapter extends RecyclerView.Adapter<RecentProductAdapter.RecentProductViewHolder> {

    SharedPreferences preferences;

    private String[] images, prices, productIds,
            productNames, currencies, brands, discounts, quantities, dates;

    Context context;


    /**
     * The argument order differs from the field order: brands comes third, and quantities and
     * dates come before discounts, so callers must follow this signature.
     */
    public RecentProductAdapter(String[] productIds, String[] productNames, String[] brands,
                                String[] images, String[] prices, String[] currencies,
                                String[] quantities, String[] dates,
                                String[] discounts, Context context) {
        this.productIds = productIds;
        this.productNames = productNames;
        this.brands = brands;
        this.images = images;
        this.prices = prices;
        this.currencies = currencies;
        this.quantities = quantities;
        this.dates = dates;
        this.discounts = discounts;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull RecentProductAdapter.RecentProductViewHolder holder, int position) {
        String productId = productIds[position];
        String productName = productNames[position];
        String shortDescription = brands[position];
        String photo = images[position];
        String price = prices[position];
        String currency = currencies[position];
        // sellingPrice is taken from the dates array; it feeds the brandText line and the price
        // comparison below.
        String sellingPrice = dates[position];
        String quantity = quantities[position];
        String discount = discounts[position];

        holder.idText.setText(productId);
        holder.nameText.setText(productName);
        holder.shortDescText.setText(shortDescription);
        // The struck-through list price gets the currency prefix, for example "USD 12".
        holder.priceText.setText(currency + " " + price);
        // Slashes and dashes are removed from the dates entry, so "12-5" shows as "USD 125".
        holder.brandText.setText(currency + " " + sellingPrice.replaceAll("\\/", "").replaceAll("-", ""));
        // The brands entry, also used as the short description, is shown here too.
        holder.sellingPriceText.setText(shortDescription);
        holder.discountText.setText(discount + " %   OFF");
        // A non-integer discount throws here. The badge visibility is set again on every bind.
        if (Integer.parseInt(discount) <= 0) {
            holder.discountText.setVisibility(View.GONE);
        } else {
            holder.discountText.setVisibility(View.VISIBLE);
        }
        // The list price is hidden only when the dates entry equals "$" plus the price, for
        // example "$10" against a price of "10".
        if (sellingPrice.trim().equals("$" + price.trim())) {
            holder.priceText.setVisibility(View.GONE);
        } else {
            holder.priceText.setVisibility(View.VISIBLE);
        }

        // Same Base64 decoding as the cart rows; bytes that are not an image leave the ImageView
        // empty.
        byte[] imageAsBytes = Base64.decode(photo, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(
                imageAsBytes, 0, imageAsBytes.length);

        holder.imageView.setImageBitmap(
                bitmap);
    }

    @NonNull
    @Override
    public RecentProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.list_recent_products, parent, false);
        return new RecentProductAdapter.RecentProductViewHolder(listItem);
    }

    @Override
    public int getItemCount() {
        // Every other array must be at least this long, or a bind throws
        // ArrayIndexOutOfBoundsException.
        return productIds.length;
    }


    public class RecentProductViewHolder extends RecyclerView.ViewHolder {

        TextView idText, nameText, shortDescText, priceText, sellingPriceText, brandText, discountText;

        TextView addButton;

        ImageView imageView;

        LinearLayout cardLayout;

        public RecentProductViewHolder(@NonNull View itemView) {
            super(itemView);
            idText = itemView.findViewById(R.id.product_id);
            nameText = itemView.findViewById(R.id.product_name);
            shortDescText = itemView.findViewById(R.id.product_short_desc);
            imageView = itemView.findViewById(R.id.product_img);
            priceText = itemView.findViewById(R.id.product_price);
            // The ids cross the field names: brandText holds the selling_price view and
            // sellingPriceText holds the brand_name view.
            brandText = itemView.findViewById(R.id.selling_price);
            sellingPriceText = itemView.findViewById(R.id.brand_name);
            discountText = itemView.findViewById(R.id.discount);
            addButton = itemView.findViewById(R.id.product_add);
            // Set once per holder, so every row shows the list price struck through.
            strikeThrough(priceText);

            cardLayout = itemView.findViewById(R.id.product_card);
            // Each new holder reassigns the adapter's shared preferences field from the "PREFS"
            // file.
            preferences = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);


            // The card, image and name listeners all do the same thing, reading the id from idText
            // at tap time.
            cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductNavigator navigator = new ProductNavigator();
                    navigator.openProductDetail(idText.getText().toString(), context);
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductNavigator navigator = new ProductNavigator();
                    navigator.openProductDetail(idText.getText().toString(), context);
                }
            });
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductNavigator navigator = new ProductNavigator();
                    navigator.openProductDetail(idText.getText().toString(), context);
                }
            });
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("PROD", idText.getText().toString());
                    // CartService is built with the context and given the product id and a
                    // quantity of "1". The context is then cast to ShoppingHostActivity, so this
                    // adapter must be created with that activity, or the tap throws
                    // ClassCastException.
                    CartService cartService = new CartService(context);
                    cartService.addToCart(idText.getText().toString(), "1");
                    ((ShoppingHostActivity) context).onCartChanged();
                }
            });
        }

        /**
         * ORs the flag into the current flags, so existing paint flags are kept.
         */
        private void strikeThrough(TextView textView) {
            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
}
