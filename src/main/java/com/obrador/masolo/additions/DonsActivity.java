/*
 * Lists the donation campaigns fetched for the user's number and routes taps and the add button.
 * The campaigns list is shared with CampaignAdapter and refilled in place on every onResume, so
 * returning from creating a campaign reloads it. A tap hands the campaign's fields to
 * TransferLauncher.openDonationDetails.
 */
package com.obrador.masolo.additions;

import android.content.Intent;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obrador.masolo.R;
import com.obrador.masolo.utils.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.action.TransferLauncher;
import app.adapters2.CampaignAdapter;
import app.store.UserSession;
import model.Campaign;

/**
 * The donations tile: the campaigns (CampaignAdapter). A tap opens the campaign's details
 * (DonDetailsActivity), its menu contributes or shares, and the button creates a campaign
 * (DonCreationActivity).
 */
public class DonsActivity extends AppCompatActivity implements CampaignAdapter.OnCampaignClickListener {
    /**
     * Final and handed to the adapter once in onCreate; it must be changed in place and followed
     * by notifyDataSetChanged rather than replaced.
     */
    private final List<Campaign> campaigns = new ArrayList<>();
    private CampaignAdapter adapter;
    private TextView emptyText;
    private ProgressBar progressBar;

    private void loadCampaigns() {
        // Drops every '+' before the number goes into the URL path; for example, "+243812345678"
        // becomes "243812345678".
        String msisdn = UserSession.getPhoneNumber().replaceAll("\\+", "");
        String url = "https://api.campaigns.example:8543/ushop//v1/" + msisdn + "/donation?donlist";
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                progressBar.setVisibility(View.GONE);
                // Cleared before parsing so that a reload replaces the list rather than appending
                // to it.
                campaigns.clear();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject c = response.getJSONObject(i);
                        // typec defaults to "1" when absent; every other field is required. A
                        // missing field or a non-numeric typec stops the loop and keeps the
                        // campaigns parsed before it.
                        campaigns.add(new Campaign(c.getString("collectid"), Integer.parseInt(c.optString("typec", "1")),
                                c.getString("nom"), c.getString("adminnumber"), c.getString("description"),
                                c.getString("balancecollect"), c.getString("target")));
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse error, so the list and the empty message reflect
                // whatever was parsed.
                adapter.notifyDataSetChanged();
                emptyText.setVisibility(campaigns.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                emptyText.setText(R.string.failed_fetch_data);
                emptyText.setVisibility(View.VISIBLE);
            }
        });
        // The request goes through the app-wide Volley queue, and its callbacks run on the main
        // thread.
        MyApp.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onCampaignClick(Campaign c) {
        // Only the campaign's own fields are passed, together with this activity as the launching
        // context.
        new TransferLauncher().openDonationDetails(c.getId(), c.getKind(), c.getName(), c.getOwner(), c.getDate(),
                c.getAmountRaised(), c.getGoal(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dons);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.dons_title));
        emptyText = findViewById(R.id.dons_empty);
        progressBar = findViewById(R.id.progressBar);
        RecyclerView recyclerView = findViewById(R.id.dons_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CampaignAdapter(this, campaigns, this);
        recyclerView.setAdapter(adapter);
        FloatingActionButton fab = findViewById(R.id.fab_new_don);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DonsActivity.this, DonCreationActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        progressBar.setVisibility(View.VISIBLE);
        loadCampaigns();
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
