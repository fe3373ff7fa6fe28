/*
 * Binds cart lines held in parallel string arrays to RecyclerView rows, and lets each row raise or
 * lower its quantity or be removed. A plus or minus tap first captures the row position and shows
 * the row's progress bar. It then runs a background task that POSTs the account number and product
 * id to the cart endpoint. On any non-null response the task, back on the main thread, changes the
 * shared quantities array. It also adds or subtracts one unit's price and savings in the two total
 * text views owned by the host screen. Deletion goes to CartDeleteClickListener, which asks for
 * confirmation and then runs DeleteCartItemTask.
 */
package shop.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import app.store.UserSession;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {

    SharedPreferences preferences;

    private String logTag = CartAdapter.class.getName();

    /**
     * Parallel arrays: index i of each describes the same cart line. The quantity handlers change
     * quantities in place, so it keeps the current count after a row is recycled; the other arrays
     * are only read here.
     */
    private String[] images, prices, productIds,
            shortDescriptions, productNames, currencies, brands, amounts, discounts, quantities;

    /**
     * Both total views belong to the host screen; the quantity tasks parse their text and write it
     * back as a currency code, a space and a double.
     */
    private TextView totalPayable;

    private TextView totalSavings;

    /**
     * Used for resources, shared preferences and starting activities; the delete flow casts it to
     * Activity, so it must be one.
     */
    Context context;

    /**
     * The arrays are stored as given, not copied, so the caller's quantities array sees the counts
     * changed by taps.
     */
    public CartAdapter(String[] productIds, String[] productNames, String[] shortDescriptions,
                       String[] images, String[] prices, String[] currencies, String[] brands, String[] amounts,
                       String[] discounts, String[] quantities, TextView totalSavings, TextView totalPayable, Context context) {
        this.productIds = productIds;
        this.productNames = productNames;
        this.shortDescriptions = shortDescriptions;
        this.images = images;
        this.prices = prices;
        this.currencies = currencies;
        this.brands = brands;
        this.amounts = amounts;
        this.discounts = discounts;
        this.quantities = quantities;
        this.context = context;
        this.totalSavings = totalSavings;
        this.totalPayable = totalPayable;
    }

    @Override
    public void onBindViewHolder(@NonNull CartAdapter.CartViewHolder holder, int position) {
        String productId = productIds[position];
        String productName = productNames[position];
        String shortDescription = shortDescriptions[position];
        String photo = images[position];
        String price = prices[position];
        // The currency and amount are joined with one space.
        String sellingPrice = currencies[position] + " " + amounts[position];
        String brandName = brands[position];
        String discount = discounts[position];
        String quantity = quantities[position];

        holder.idText.setText(productId);
        holder.nameText.setText(productName);
        holder.shortDescText.setText(shortDescription);
        // priceText is the list price; the holder constructor gives it a strike-through.
        holder.priceText.setText(price);
        holder.sellingPriceText.setText(sellingPrice);
        holder.brandText.setText(brandName);
        // A discount of "15" shows as "15 %   OFF".
        holder.discountText.setText(discount + " %   OFF");
        holder.quantityText.setText(quantity);

        // Integer.parseInt throws NumberFormatException if the discount is not a whole number;
        // zero or a negative value hides the badge.
        if (Integer.parseInt(discount) <= 0) {
            holder.discountText.setVisibility(View.GONE);
        }
        // sellingPrice carries the currency prefix and price does not, so they match only when the
        // price text already has that form, for example currency "USD", amount "10" and price "USD
        // 10".
        if (sellingPrice.trim().equals(price.trim())) {
            holder.priceText.setVisibility(View.GONE);
        }

        // Base64.decode throws IllegalArgumentException on malformed text, and decodeByteArray
        // returns null for bytes that are not an image, which leaves the ImageView empty.
        byte[] imageAsBytes = Base64.decode(photo, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(
                imageAsBytes, 0, imageAsBytes.length);

        holder.imageView.setImageBitmap(
                bitmap);
    }

    @NonNull
    @Override
    public CartAdapter.CartViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View listItem = layoutInflater.inflate(R.layout.list_item_cart, parent, false);
        return new CartViewHolder(listItem);
    }

    @Override
    public int getItemCount() {
        // Every other array must be at least this long, or onBindViewHolder throws
        // ArrayIndexOutOfBoundsException.
        return productIds.length;
    }


    /**
     * Inner class, so its listeners can reach the adapter's context, arrays and total views.
     * Listeners are set once per holder and read the row from getAdapterPosition or idText at tap
     * time, so they follow whatever row the holder shows.
     */
    public class CartViewHolder extends RecyclerView.ViewHolder {

        TextView idText, nameText, shortDescText, priceText, quantityText, sellingPriceText, brandText, discountText;

        ImageView imageView, deleteActionImg, increaseQuantity, decreaseQuantity;

        ProgressBar progressBar;

        public CartViewHolder(@NonNull View itemView) {
            super(itemView);
            preferences = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
            idText = itemView.findViewById(R.id.product_id);
            nameText = itemView.findViewById(R.id.product_name);
            shortDescText = itemView.findViewById(R.id.product_short_desc);
            imageView = itemView.findViewById(R.id.product_img);
            priceText = itemView.findViewById(R.id.product_price);
            sellingPriceText = itemView.findViewById(R.id.selling_price);
            brandText = itemView.findViewById(R.id.brand_name);
            discountText = itemView.findViewById(R.id.discount);
            deleteActionImg = itemView.findViewById(R.id.product_del);
            quantityText = itemView.findViewById(R.id.product_qty);
            increaseQuantity = itemView.findViewById(R.id.add);
            decreaseQuantity = itemView.findViewById(R.id.remove);


            progressBar = itemView.findViewById(R.id.progressbar);

            // Set once per holder, so every bind reuses the struck-through price view.
            strikeThrough(priceText);

            imageView.setOnClickListener(new View.OnClickListener()
                     {
                         @Override
                         public void onClick(View view) {
                             ProductNavigator navigator = new ProductNavigator();
                             // The id comes from the row's text, which onBindViewHolder sets from
                             // productIds[position].
                             navigator.openProductDetail(idText.getText().toString(), context);
                         }
                     }
            );

            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            increaseQuantity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row is kept from the tap: the holder may show another row by the time
                    // the answer comes.
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    // The bar stays visible until onPostExecute hides it, on both the failure and
                    // the success path.
                    progressBar.setVisibility(View.VISIBLE);
                    // The plus signs are removed and a Congo number keeps its nine local digits, for
                    // example "+243812345678" gives "812345678"; other numbers keep all digits.
                    String phoneNumber = UserSession.getPhoneNumber().replaceAll("\\+", "");
                    if (phoneNumber.startsWith("243")) phoneNumber = phoneNumber.substring(3, 12);
                    // Local class, so it captures position, which decides which array entries the
                    // result updates.
                    class AddToCartAsyncTask extends AsyncTask<String, Void, String> {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }

                        @Override
                        protected String doInBackground(String... params) {
                            try {
                                // Builds the form string idaccount=<phone>&productid=<id>;
                                // params[0] is the phone and params[1] the product id, in the
                                // order passed to execute.
                                String data = URLEncoder.encode("idaccount", "UTF-8") + "=" +
                                        URLEncoder.encode(params[0], "UTF-8") + "&" +
                                        URLEncoder.encode("productid", "UTF-8") + "=" +
                                        URLEncoder.encode(params[1], "UTF-8");


                                String baseLink = context.getResources().getString(R.string.base_url2);

                                // The same encoded pair goes into the query string after the cart
                                // action and again into the POST body.
                                String link = baseLink.concat("?cart=increaseProductQuantity&" + data);

                                URL url = new URL(link);
                                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                // setDoOutput(true) must come before getOutputStream so that the
                                // body can be sent.
                                conn.setRequestMethod("POST");
                                conn.setDoInput(true);
                                conn.setDoOutput(true);

                                OutputStream outputStream = conn.getOutputStream();
                                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                                bufferedWriter.write(data);
                                bufferedWriter.flush();
                                bufferedWriter.close();
                                outputStream.close();

                                // getInputStream throws IOException for an HTTP error status, and
                                // the catch below turns that into null.
                                InputStream inputStream = conn.getInputStream();
                                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                                String line = "";
                                String response = "";
                                while ((line = bufferedReader.readLine()) != null) {
                                    response += line;
                                }
                                bufferedReader.close();
                                conn.disconnect();

                                // The response lines are joined with the line breaks dropped. Any
                                // failure returns null rather than throwing, so onPostExecute
                                // always runs.
                                return response;

                            } catch (Exception e) {
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            // A failed request leaves the line and the totals as they were.
                            if (result == null) {
                                progressBar.setVisibility(View.GONE);
                                return;
                            }
                            // Reads the array, not the text view, so a task that finishes after
                            // the holder was rebound still counts from the stored value; a stored
                            // "3" becomes "4".
                            int quantity = Integer.parseInt(quantities[position]);
                            quantity = quantity + 1;
                            quantities[position] = Integer.toString(quantity);
                            // The text is changed only while the holder still shows the captured
                            // row; otherwise the next bind shows the new array value.
                            if (getAdapterPosition() == position) quantityText.setText(quantities[position]);
                            Log.e(logTag, "Prod :" + sellingPriceText.getText() + " ANd "
                                    + priceText.getText() + " -- " + totalPayable.getText().toString()
                                    + " ++ " + totalSavings.getText().toString());

                            // the row's selling amount, without the currency its text carries
                            double currentPriceDouble =
                                    Double.parseDouble(amounts[position].trim());

                            // The savings per unit are the list price minus the selling price, so
                            // for "12 " and "10 " this gives 12 - 10 = 2.
                            double currentSavingsDouble =
                                    Double.parseDouble(prices[position].trim()) - currentPriceDouble;


                            // Strips the currency codes in upper or lower case and all spaces
                            // before parsing, so "USD 25.0" plus savings of 2.0 gives 27.0. Any
                            // other leftover text makes parseDouble throw NumberFormatException.
                            double newTotalSavingsDouble =
                                    Double.parseDouble(totalSavings.getText().toString()
                                            .replaceAll("USD", "")
                                            .replaceAll("CDF", "")
                                            .replaceAll("usd", "")
                                            .replaceAll("cdf", "")
                                            .replaceAll(" ", "").trim()) + currentSavingsDouble;
                            // The total is written back with the line's currency before it, as the
                            // cart screen writes it, such as "USD 25.0"; later clicks reparse that form.
                            totalSavings.setText(currencies[position] + " " + newTotalSavingsDouble);

                            // Adds one unit's selling amount: "USD 40.0" with an amount of "10"
                            // gives 50.0.
                            double newTotalPayableDouble =
                                    Double.parseDouble(totalPayable.getText().toString()
                                            .replaceAll("USD", "")
                                            .replaceAll("CDF", "")
                                            .replaceAll("usd", "")
                                            .replaceAll("cdf", "")
                                            .replaceAll(" ", "").trim()) + currentPriceDouble;
                            totalPayable.setText(currencies[position] + " " + newTotalPayableDouble);

                            progressBar.setVisibility(View.GONE);

                        }
                    }
                    // execute uses AsyncTask's default serial executor, so tasks from quick
                    // repeated taps run one after another.
                    AddToCartAsyncTask addToCartAsyncTask = new AddToCartAsyncTask();
                    // The product id is read from the row text at tap time.
                    addToCartAsyncTask.execute(phoneNumber, idText.getText().toString());
                }
            });

            decreaseQuantity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    // Integer.parseInt throws if the shown text is not a whole number. At 1 the
                    // tap returns before any request, so this button never takes the count below
                    // 1.
                    int currentQuantity = Integer.parseInt(quantityText.getText().toString());

                    if (currentQuantity == 1) {
                        return;
                    }

                    progressBar.setVisibility(View.VISIBLE);

                    String phoneNumber = UserSession.getPhoneNumber().replaceAll("\\+", "");
                    // Same phone normalising as in the increase handler.
                    if (phoneNumber.startsWith("243")) phoneNumber = phoneNumber.substring(3, 12);

                    class RemoveFromCartAsyncTask extends AsyncTask<String, Void, String> {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }

                        @Override
                        protected String doInBackground(String... params) {
                            try {
                                String data = URLEncoder.encode("idaccount", "UTF-8") + "=" +
                                        URLEncoder.encode(params[0], "UTF-8") + "&" +
                                        URLEncoder.encode("productid", "UTF-8") + "=" +
                                        URLEncoder.encode(params[1], "UTF-8");


                                String baseLink = context.getResources().getString(R.string.base_url2);

                                // Same request as the increase task apart from the
                                // decreaseProductQuantity action.
                                String link = baseLink.concat("?cart=decreaseProductQuantity&" + data);

                                URL url = new URL(link);
                                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                conn.setRequestMethod("POST");
                                conn.setDoInput(true);
                                conn.setDoOutput(true);

                                OutputStream outputStream = conn.getOutputStream();
                                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                                bufferedWriter.write(data);
                                bufferedWriter.flush();
                                bufferedWriter.close();
                                outputStream.close();

                                InputStream inputStream = conn.getInputStream();
                                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                                String line = "";
                                String response = "";
                                while ((line = bufferedReader.readLine()) != null) {
                                    response += line;
                                }
                                bufferedReader.close();
                                conn.disconnect();

                                return response;

                            } catch (Exception e) {
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            // A null result means the request failed, so only the progress bar is
                            // hidden.
                            if (result == null) {
                                progressBar.setVisibility(View.GONE);
                                return;
                            }
                            // The quantity is read again because it may have changed while the
                            // request was running.
                            int quantity = Integer.parseInt(quantities[position]);
                            // This check keeps the stored count at 1 or more even if another task
                            // lowered it while this one ran.
                            if (quantity != 1) {
                                quantity = quantity - 1;
                                quantities[position] = Integer.toString(quantity);
                                if (getAdapterPosition() == position) quantityText.setText(quantities[position]);
                            }
                            Log.e(logTag, "Prod :" + sellingPriceText.getText() + " AND "
                                    + priceText.getText() + " -- " + totalPayable.getText().toString()
                                    + " ++ " + totalSavings.getText().toString());

                            double currentPriceDouble =
                                    Double.parseDouble(amounts[position].trim());

                            double currentSavingsDouble =
                                    Double.parseDouble(prices[position].trim()) - currentPriceDouble;


                            // The reverse of the increase task: "USD 27.0" minus savings of 2.0
                            // gives 25.0.
                            double newTotalSavingsDouble =
                                    Double.parseDouble(totalSavings.getText().toString()
                                            .replaceAll("USD", "")
                                            .replaceAll("CDF", "")
                                            .replaceAll("usd", "")
                                            .replaceAll("cdf", "")
                                            .replaceAll(" ", "").trim()) - currentSavingsDouble;
                            totalSavings.setText(currencies[position] + " " + newTotalSavingsDouble);

                            // Subtracts one unit's selling amount from the payable total, after
                            // the same currency and space stripping.
                            double newTotalPayableDouble =
                                    Double.parseDouble(totalPayable.getText().toString()
                                            .replaceAll("USD", "")
                                            .replaceAll("CDF", "")
                                            .replaceAll("usd", "")
                                            .replaceAll("cdf", "")
                                            .replaceAll(" ", "").trim()) - currentPriceDouble;
                            totalPayable.setText(currencies[position] + " " + newTotalPayableDouble);
                            progressBar.setVisibility(View.GONE);

                        }
                    }

                    RemoveFromCartAsyncTask removeFromCartAsyncTask = new RemoveFromCartAsyncTask();
                    removeFromCartAsyncTask.execute(phoneNumber, idText.getText().toString());
                }
            });

            // One listener per holder; it keeps the holder so that the product id is read from
            // idText when the user confirms.
            deleteActionImg.setOnClickListener(new CartDeleteClickListener(this, CartAdapter.this));
        }

        /**
         * ORs the flag into the current flags, so existing paint flags are kept.
         */
        private void strikeThrough(TextView textView) {
            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
}
