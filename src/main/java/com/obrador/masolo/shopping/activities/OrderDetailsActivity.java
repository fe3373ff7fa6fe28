/*
 * Shows the items of one past order. onCreate reads the "order_id" extra, binds the views, shows
 * the progress bar and starts OrdersDetailTask with that id. The task POSTs an empty body to the
 * order-details endpoint off the main thread and returns the raw response text, or the exception
 * text if the call failed. onPostExecute parses that text as a JSON array, fills parallel per-item
 * string arrays for ProductAdapter, adds up the discount and total fields, and shows the product
 * layouts. Any JSONException, including one caused by an error string from the background step,
 * shows a "Pas de Connection Internet" dialog instead.
 */
package com.obrador.masolo.shopping.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.ProductAdapter;

import com.obrador.masolo.R;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends AppCompatActivity {

    /**
     * Set from the launching intent in onCreate and passed as the task's only argument.
     */
    public String orderId;
    private ProgressBar  progressBar;
    LinearLayout productsLayout, itemLayout;
    /**
     * Running sums filled by onPostExecute over all order items. They start at zero and are only
     * ever added to.
     */
    double discountTotal = 0;
    double totalAmount = 0;
    TextView discountView, totalView;
    SharedPreferences prefs;
    private String TAG = OrderDetailsActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Details de la commande");

        prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        String userID = prefs.getString("loginid", null);
        Bundle res = getIntent().getExtras();
        // The launching intent must carry extras with an "order_id" string, since a null
        // getExtras() result would throw here.
        orderId  = res.getString("order_id");
        Log.e(TAG,"Result order_id "+orderId);

        discountView = findViewById(R.id.total_discount);
        totalView = findViewById(R.id.total_amount);
        progressBar = findViewById(R.id.progressBar);
        productsLayout = findViewById(R.id.ll_item_products);
        itemLayout = findViewById(R.id.ll_item);
        // onPostExecute hides the spinner in the empty and filled cases. On a JSON error it stays
        // visible behind the dialog.
        progressBar.setVisibility(View.VISIBLE);

        // The order id goes in as Args[0], and the response body comes back as a String to
        // onPostExecute on the UI thread.
        class OrdersDetailTask extends AsyncTask< String, Void, String> {

            @Override
            protected String doInBackground(String... Args) {
                try {
                    // The order id is sent under the query key "clientid", form-encoded as UTF-8
                    // so characters such as '&' or spaces cannot break the query string.
                    String query = URLEncoder.encode("clientid", "UTF-8") + "=" + URLEncoder.encode(Args[0], "UTF-8");

                    String OrdersItemURL = "https://api.shopservice.example:8543/ushop/orderdetails?GetHistoryOrdersDetails&" + query;

                    Log.e(TAG,"Result OrdersItemURL "+OrdersItemURL);

                    OkHttpClient client = new OkHttpClient().newBuilder().build();
                    // OkHttp rejects a POST with a null body, so an empty text/plain body is sent
                    // and all parameters travel in the URL.
                    RequestBody body = RequestBody.create(MediaType.parse("text/plain"), "");

                    Request request = new Request.Builder().url(OrdersItemURL).method("POST", body).build();
                    // execute() blocks, which is acceptable here only because this runs on the
                    // AsyncTask worker thread.
                    Response response = client.newCall(request).execute();
                    String orderItemJSON = response.body().string();

                    Log.e(TAG,"Result cIVIVIc "+orderItemJSON);

                    return orderItemJSON;

                } catch (Exception e) {
                    // Failures are returned as text rather than thrown. That text is not a JSON
                    // array, so onPostExecute ends in its JSONException branch.
                    return e.toString();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String result) {

                super.onPostExecute(result);
                AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailsActivity.this);
                builder.setTitle("Received Message");
                Log.e(TAG,"Result "+result);
                try {
                    JSONObject orderItemJSON = null;
                    // Throws JSONException when the result is not a JSON array, for example an
                    // exception message from doInBackground.
                    JSONArray cast = new JSONArray(result);

                    // An empty order only hides the spinner. The product and item layouts keep
                    // their initial visibility and no adapter is set.
                    if (cast.length() == 0) {

                        progressBar.setVisibility(View.GONE);

                    } else{

                        // These are ten parallel arrays with one slot per item, all indexed by the
                        // same i. ProductAdapter receives them in this fixed order.
                        String[] product_id = new String[cast.length()];
                        String[] product_brand = new String[cast.length()];
                        String[] product_description = new String[cast.length()];
                        String[] product_photo = new String[cast.length()];
                        String[] product_price = new String[cast.length()];
                        String[] product_devise = new String[cast.length()];
                        String[] product_discount = new String[cast.length()];
                        String[] product_discount_price = new String[cast.length()];
                        String[] percent = new String[cast.length()];
                        String[] product_count = new String[cast.length()];


                        for (int i = 0; i < cast.length(); i++) {

                            orderItemJSON =  cast.getJSONObject(i);
                            product_id[i] = orderItemJSON.getString("id");
                            product_brand[i] = orderItemJSON.getString("marque");
                            product_description[i] = orderItemJSON.getString("description");
                            product_photo[i] = orderItemJSON.getString("photo");
                            // Both price strings carry a trailing space, while the numeric parse
                            // below reads the raw field.
                            product_price[i] = orderItemJSON.getString("prixunit")+ " " ;
                            product_devise[i] = orderItemJSON.getString("devise");
                            product_discount[i] = orderItemJSON.getString("marque");
                            product_discount_price[i] = orderItemJSON.getString("prixunit")+ " ";

                            double prixunit = Double.parseDouble(orderItemJSON.getString("prixunit"));
                            double prixPromo = Double.parseDouble(orderItemJSON.getString("prixunit"));

                            // prixReduction is the unit price minus the promo price, and both are
                            // parsed as doubles from the JSON strings.
                            double prixReduction = prixunit - prixPromo;
                            // The reduction becomes a whole-number share of the unit price. For
                            // example, 50 off 200 gives 50 / 2 = 25, and the int cast truncates
                            // 12.5 to 12. A unit price of 0 gives 0 / 0 = NaN, which the cast
                            // turns into 0.
                            percent[i] = String.valueOf((int) (prixReduction / (prixunit/100)));


                            product_count[i] = orderItemJSON.getString("productcount");

                            int productCount = Integer.parseInt(orderItemJSON.getString("productcount"));

                            // Each line adds its per-unit amounts times the quantity. For example,
                            // a promo price of 4.5 with a count of 3 adds 13.5 to totalAmount.
                            discountTotal = discountTotal + ( prixReduction * productCount );
                            totalAmount = totalAmount + ( prixPromo * productCount );


                        }

                        // After the loop orderItemJSON holds the last item, so its "devise"
                        // prefixes both totals. The array is non-empty in this branch, so the
                        // object is not null.
                        discountView.setText(orderItemJSON.getString("devise") + Double.toString(discountTotal));
                        totalView.setText(orderItemJSON.getString("devise") + Double.toString(totalAmount));
                        productsLayout.setVisibility(View.VISIBLE);
                        itemLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);

                        // The list is set up only on success, with a vertical LinearLayoutManager
                        // and the activity as the adapter's context.
                        RecyclerView myrv = findViewById(R.id.recyclerview_item_orders);
                        myrv.setLayoutManager(new LinearLayoutManager(OrderDetailsActivity.this));
                        ProductAdapter myAdapter = new ProductAdapter(product_id, product_brand, product_description, product_photo, product_price, product_devise, product_discount, product_discount_price, percent, product_count, OrderDetailsActivity.this);

                        myrv.setAdapter(myAdapter);

                    }

                } catch (JSONException e) {

                    // The dialog offers only a dismiss button. The activity stays open and no
                    // retry is made.
                    builder.setCancelable(true);
                    builder.setTitle("Pas de Connection Internet");

                    builder.setNeutralButton("OK",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }

                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }

        }

        OrdersDetailTask ordersDetailTask = new OrdersDetailTask();
        // The task runs once per onCreate, so a recreated activity fetches again with fresh zero
        // sums.
        ordersDetailTask.execute(orderId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The action-bar up arrow enabled in onCreate behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }
}
