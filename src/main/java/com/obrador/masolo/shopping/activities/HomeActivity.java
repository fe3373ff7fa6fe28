/*
 * Shows the shop's products and the cart's article count. onCreate wires the views, shows the
 * spinner and calls loadProducts, which queues one Volley request through MyApp. Its response is
 * split field by field into parallel arrays indexed by product, which feed RecentProductAdapter
 * with this activity as its ShoppingHostActivity. onCartChanged reads the count from CartDatabase,
 * and onResume calls it, so the count is refreshed each time the screen comes back, after the cart
 * too.
 */
package com.obrador.masolo.shopping.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.obrador.masolo.R;
import com.obrador.masolo.additions.gloce.MyCart;
import com.obrador.masolo.utils.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import database.CartDatabase;
import shop.adapters.RecentProductAdapter;
import shop.adapters.ShoppingHostActivity;

/**
 * The shop's products (RecentProductAdapter: a tap opens the product, "add" puts one in the cart),
 * with the cart's article count and a button to the cart.
 */
public class HomeActivity extends AppCompatActivity implements ShoppingHostActivity {
    private RecyclerView productList;
    private TextView cartCountText;
    private ProgressBar progressBar;

    private void loadProducts() {
        // The request url is base_url2 followed by "?GetProducts". Volley calls both listeners on
        // the main thread, so they change views directly.
        JsonArrayRequest request = new JsonArrayRequest(getString(R.string.base_url2) + "?GetProducts", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                progressBar.setVisibility(View.GONE);
                // All nine arrays have the response's length, and index i is the same product in
                // each; ids[2], names[2] and prices[2] describe the third product.
                int n = response.length();
                String[] ids = new String[n], names = new String[n], descriptions = new String[n], images = new String[n],
                        prices = new String[n], currencies = new String[n], quantities = new String[n], sellingPrices = new String[n],
                        discounts = new String[n];
                try {
                    for (int i = 0; i < n; i++) {
                        JSONObject p = response.getJSONObject(i);
                        // getString throws on a missing productid, marque, prixunit or devise,
                        // while optString gives "" for a missing description or photo.
                        ids[i] = p.getString("productid");
                        names[i] = p.getString("marque");
                        descriptions[i] = p.optString("description");
                        images[i] = p.optString("photo");
                        prices[i] = p.getString("prixunit");
                        // The price and the selling price both come from prixunit, and each
                        // product starts with a quantity of "1" and a discount of "0".
                        sellingPrices[i] = p.getString("prixunit");
                        currencies[i] = p.getString("devise");
                        quantities[i] = "1";
                        discounts[i] = "0";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // One malformed product returns before any adapter is set, so the list stays
                    // empty; the spinner was already hidden above.
                    return;
                }
                productList.setAdapter(new RecentProductAdapter(ids, names, descriptions, images, prices, currencies,
                        quantities, sellingPrices, discounts, HomeActivity.this));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request only the spinner is hidden, and the list stays empty.
                progressBar.setVisibility(View.GONE);
            }
        });
        MyApp.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onCartChanged() {
        // Each call opens its own CartDatabase and closes it once the count has been read.
        CartDatabase db = new CartDatabase(this);
        cartCountText.setText(String.valueOf(db.getCartCount()));
        db.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_home);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.shop_products_title));
        productList = findViewById(R.id.products_list);
        productList.setLayoutManager(new LinearLayoutManager(this));
        cartCountText = findViewById(R.id.item_count);
        progressBar = findViewById(R.id.progressBar);
        Button cartButton = findViewById(R.id.open_cart);
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, MyCart.class));
            }
        });
        // The spinner is shown before the request, and each of the two listeners hides it.
        progressBar.setVisibility(View.VISIBLE);
        loadProducts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onCartChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
