/*
 * Shows one product fetched from the server and lets the user add it to the cart. onCreate reads
 * the product id from the p_id extra, wires the add button, then calls loadProduct. loadProduct
 * queues a Volley request through MyApp, and the response fills the title, name, description,
 * price and image from the first array element. A parse failure and a request error end in the
 * same toast.
 */
package com.obrador.masolo.additions.gloce;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.obrador.masolo.R;
import com.obrador.masolo.utils.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shop.adapters.CartService;

/**
 * One product (the "p_id" extra): picture, name, description and price, and a button that puts one
 * in the cart.
 */
public class ProductDetailActivity extends AppCompatActivity {
    private String productId;

    /**
     * The product id travels as the productid query parameter. Volley runs both listeners on the
     * main thread, so they update views directly.
     */
    private void loadProduct() {
        JsonArrayRequest request = new JsonArrayRequest(getString(R.string.base_url2) + "?GetProducts&productid=" + productId,
                new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // Only the first element is read. An empty array makes getJSONObject(0) throw
                    // JSONException, which shows the failure toast.
                    JSONObject p = response.getJSONObject(0);
                    getSupportActionBar().setTitle(p.getString("marque"));
                    ((TextView) findViewById(R.id.product_name)).setText(p.getString("marque"));
                    ((TextView) findViewById(R.id.product_short_desc)).setText(p.getString("description"));
                    ((TextView) findViewById(R.id.product_price)).setText(p.getString("devise") + " " + p.getString("prixunit"));
                    // The photo field holds Base64 image data, which is decoded into a Bitmap.
                    byte[] bytes = Base64.decode(p.getString("photo"), Base64.DEFAULT);
                    ((ImageView) findViewById(R.id.product_img)).setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                } catch (JSONException e) {
                    Toast.makeText(ProductDetailActivity.this, R.string.failed_fetch_data, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ProductDetailActivity.this, R.string.failed_fetch_data, Toast.LENGTH_LONG).show();
            }
        });
        MyApp.getInstance().addToRequestQueue(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        productId = getIntent().getStringExtra("p_id");
        Button addButton = findViewById(R.id.product_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap adds a quantity of "1" again. It uses the id read in onCreate, so it
                // works even before the product has loaded.
                new CartService(ProductDetailActivity.this).addToCart(productId, "1");
                Toast.makeText(ProductDetailActivity.this, R.string.product_added, Toast.LENGTH_SHORT).show();
            }
        });
        // This runs last, after the views and the button listener are set up.
        loadProduct();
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
