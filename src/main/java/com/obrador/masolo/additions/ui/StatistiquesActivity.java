/*
 * Totals the user's history rows per currency, split into money sent and money received. onCreate
 * shows the progress bar and calls loadStatistics. loadStatistics builds the URL from the session
 * phone number and queues a Volley request through MyApp. The response fills two sorted maps of
 * currency to {total, count} and turns them into one text row each, with sent rows first. An error
 * response shows the failure text instead.
 */
package com.obrador.masolo.additions.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.obrador.masolo.R;
import com.obrador.masolo.utils.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import app.store.UserSession;

/**
 * The statistics tile: the user's operations of the last 30 days (the history request), summed per
 * currency into money sent and money received (deposits included), one row each.
 */
public class StatistiquesActivity extends AppCompatActivity {
    private String logTag = StatistiquesActivity.class.getName();
    private ListView listView;
    private TextView emptyText;
    private ProgressBar progressBar;

    private void loadStatistics() {
        // The phone number with every "+" removed. It is used in the URL and to recognise the
        // user's own rows.
        String msisdn = UserSession.getPhoneNumber().replaceAll("\\+", "");
        // A number starting with 243 keeps the nine characters after that prefix, so 243 followed
        // by nine digits gives those nine. Any other number is used whole.
        String s9 = msisdn.startsWith("243") ? msisdn.substring(3, 12) : msisdn;
        String url = "https://api.wallet.example:8543/api/quicksre/" + s9 + "/v5/activities/" + msisdn + "?tag=4&dt1=30&dt2=";
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                progressBar.setVisibility(View.GONE);
                // TreeMap keeps currencies in alphabetical order within each side. Each value
                // holds the sum of amounts and the number of rows.
                Map<String, double[]> sent = new TreeMap<>(), received = new TreeMap<>();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject row = response.getJSONObject(i);
                        // Only the digits of the sender are kept, so a "+" or spaces cannot break
                        // the suffix match.
                        String sender = row.getString("mobilesender").replaceAll("[^0-9]", "");
                        double amount = Double.parseDouble(row.getString("amountpaid"));
                        // Deposits count as money in, as the history list shows them with "+".
                        boolean out = !s9.isEmpty() && sender.endsWith(s9) && !row.getString("quickaction").contains("depot");
                        Map<String, double[]> side = out ? sent : received;
                        double[] sum = side.get(row.getString("udevise"));
                        if (sum == null) side.put(row.getString("udevise"), sum = new double[2]);
                        sum[0] += amount;
                        // Example: two CDF rows of 1000 and 500 leave {1500.0, 2.0}, shown as
                        // 1500.00 with count 2.
                        sum[1]++;
                    }
                } catch (JSONException | NumberFormatException e) {
                    Log.e(logTag, "Statistics error " + e.getMessage());
                }
                List<String> rows = new ArrayList<>();
                for (Map.Entry<String, double[]> e : sent.entrySet())
                    rows.add(getString(R.string.stats_sent, String.format(Locale.ROOT, "%.2f", e.getValue()[0]), e.getKey(), (int) e.getValue()[1]));
                for (Map.Entry<String, double[]> e : received.entrySet())
                    rows.add(getString(R.string.stats_received, String.format(Locale.ROOT, "%.2f", e.getValue()[0]), e.getKey(), (int) e.getValue()[1]));
                listView.setAdapter(new ArrayAdapter<>(StatistiquesActivity.this, android.R.layout.simple_list_item_1, rows));
                // The empty text shows only when neither map holds a currency.
                emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // The empty-state view is reused to show the failure message.
                emptyText.setText(R.string.failed_fetch_data);
                emptyText.setVisibility(View.VISIBLE);
            }
        });
        MyApp.getInstance().addToRequestQueue(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistiques);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.stats_title));
        listView = findViewById(R.id.stats_list);
        emptyText = findViewById(R.id.stats_empty);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        loadStatistics();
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
