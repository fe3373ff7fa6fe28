/*
 * Shows the signed-in user's shop order history in a list. onCreate binds the views, shows the
 * progress bar and calls loadOrders. loadOrders sends a Volley JSON array request through the
 * app-wide queue. On success, the listener copies each order's fields into six parallel arrays and
 * hands them to OrderAdapter. On error, it shows a failure text instead. The views must be bound
 * before loadOrders runs, because both callbacks use them.
 */
package com.obrador.masolo.shopping.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.obrador.masolo.R;
import com.obrador.masolo.utils.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.store.UserSession;
import shop.adapters.OrderAdapter;

/**
 * The user's shop orders (OrderAdapter: number, amount, status, date; a tap opens the order's
 * lines).
 */
public class OrderActivity extends AppCompatActivity {
    private RecyclerView orderList;
    private TextView emptyText;
    private ProgressBar progressBar;

    private void loadOrders() {
        // Strips every plus sign. For example, "+243812345678" becomes "243812345678".
        String phone = UserSession.getPhoneNumber().replaceAll("\\+", "");
        // A number starting with 243 keeps only characters 3 to 11, so "243812345678" gives
        // "812345678". Such a number needs at least 12 characters here, or substring throws. Any
        // other number is sent whole.
        String clientid = phone.startsWith("243") ? phone.substring(3, 12) : phone;
        JsonArrayRequest request = new JsonArrayRequest(getString(R.string.base_url2) + "?GetHistoryOrders&clientid=" + clientid,
                new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                progressBar.setVisibility(View.GONE);
                int n = response.length();
                // The six arrays are parallel: index i in each holds the i-th order of the
                // response, in server order.
                String[] ids = new String[n], savings = new String[n], amounts = new String[n], statuses = new String[n],
                        dates = new String[n], currencies = new String[n];
                try {
                    for (int i = 0; i < n; i++) {
                        JSONObject o = response.getJSONObject(i);
                        ids[i] = o.getString("order_id");
                        savings[i] = o.getString("totalsavings");
                        amounts[i] = o.getString("ordertotal");
                        statuses[i] = o.getString("status");
                        dates[i] = o.getString("orderdate");
                        currencies[i] = o.getString("orderdevise");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                orderList.setAdapter(new OrderAdapter(ids, savings, amounts, statuses, dates, currencies, OrderActivity.this));
                // The empty text shows only when the server returned an empty array.
                emptyText.setVisibility(n == 0 ? View.VISIBLE : View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // Replaces the layout's empty-list text with the fetch failure message.
                emptyText.setText(R.string.failed_fetch_data);
                emptyText.setVisibility(View.VISIBLE);
            }
        });
        // The request runs asynchronously, and Volley delivers both callbacks on the main thread.
        MyApp.getInstance().addToRequestQueue(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.orders_title));
        orderList = findViewById(R.id.orders_list);
        orderList.setLayoutManager(new LinearLayoutManager(this));
        emptyText = findViewById(R.id.orders_empty);
        progressBar = findViewById(R.id.progressBar);
        // The progress bar stays visible until one of the two callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        loadOrders();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
