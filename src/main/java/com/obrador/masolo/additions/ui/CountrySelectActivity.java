/*
 * Lists countries fetched from a server and saves the one the user picks. onCreate binds the
 * views, queues a Volley request through the app-wide queue and attaches the adapter to the shared
 * countries list. The response listener parses each JSON object into a Country, appends it to that
 * same list and refreshes the adapter. Tapping a row reaches onCountrySelected through the
 * adapter's listener, which stores the country code in UserSession and replaces the task with
 * MainActivity.
 */
package com.obrador.masolo.additions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters2.CountryAdapter;
import app.store.UserSession;

import com.obrador.masolo.R;
import com.obrador.masolo.activities.MainActivity;
import com.obrador.masolo.utils.MyApp;

import java.util.ArrayList;
import java.util.List;

import model.Country;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountrySelectActivity extends AppCompatActivity implements CountryAdapter.CountrySelectListener {

    private String savedCountryCode;
    private RecyclerView recyclerView;
    private CountryAdapter adapter;
    /**
     * Backing list owned by this activity and passed by reference to the adapter; rows appear only
     * because the response listener appends to this exact instance.
     */
    private List<Country> countries;
    private ProgressBar progressBar;
    private String logTag = CountrySelectActivity.class.getName();

    /**
     * The response listener and the error listener both hide the progress bar, so it disappears
     * whether the request succeeds, fails or returns bad JSON. The request is queued at once and
     * its result arrives later on the main thread.
     */
    private void fetchCountries(String prod_url) {
        JsonArrayRequest arrayRequest = new JsonArrayRequest(prod_url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                progressBar.setVisibility(View.GONE);

                if (response == null) {

                    Toast.makeText(CountrySelectActivity.this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                    return;
                }
                Log.e(logTag, "response categ fetchCountrySelected : " + response.toString());
                try {

                    // Each entry must carry all six keys. getString throws on a missing key, which
                    // jumps to the catch and keeps the countries parsed before it; with three
                    // entries and the second one broken, only the first is shown.
                    for (int i = 0; i < response.length(); i++) {
                        // Parsing json object response
                        // response will be a json object
                        JSONObject jsonObject = response.getJSONObject(i);
                        Country country = new Country();

                        country.setId(jsonObject.getString("id"));
                        country.setAppCode(jsonObject.getString("app_code"));
                        country.setCountryCode(jsonObject.getString("countrycode"));
                        country.setCurrency(jsonObject.getString("countrycurrency"));
                        country.setName(jsonObject.getString("countryname"));
                        country.setStatus(jsonObject.getString("countrystatus"));

                        countries.add(country);
                        // Refreshes the whole list after each appended country rather than once at
                        // the end.
                        adapter.notifyDataSetChanged();
                    }

                    // An empty array is not reported to the user; the list stays empty and only a
                    // log line is written.
                    if (countries.size() < 1)
                        Log.e(logTag, "fetchCountrySelected No data");

                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                    Log.e(logTag, "fetchCountrySelected Json Error " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Log.e(logTag, "Error: " + error.getMessage());
            }
        });
        // MyApp's shared queue runs the request, and nothing in this class cancels it when the
        // activity finishes.
        MyApp.getInstance().addToRequestQueue(arrayRequest);
    }

    private void bindViews() {

        recyclerView = (RecyclerView) findViewById(R.id.paylist);
        progressBar =  (ProgressBar) findViewById(R.id.progressBar);
    }

    /**
     * CLEAR_TASK together with NEW_TASK empties the current task, so MainActivity becomes its root
     * and back does not return here; finish() also ends this activity explicitly.
     */
    private void openMainActivity() {

        Log.e(logTag, "allowedBuckZyCountryA ====== on Main");
        Intent mainI = new Intent(this, MainActivity.class);
        mainI.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainI);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_select);

        bindViews();

        // getSupportActionBar() is dereferenced directly, so the theme must provide an action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.envapr));

        // The list is created before the request is queued and the adapter after it. This works
        // because Volley delivers the response on the main thread only after onCreate returns, and
        // by then adapter is assigned.
        countries = new ArrayList<>();
        savedCountryCode = UserSession.getPhoneNumber();
        fetchCountries("https://api.shop-server.example:8543/ushop//countrycheck/all");
        adapter = new CountryAdapter(this, countries, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //respond to menu item selection
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCountrySelected(Country country) {

        Toast.makeText(this, " " + country.getName(), Toast.LENGTH_SHORT).show();

        // Both branches mark the country as selected and store its code (the country the user sends
        // money to) before MainActivity opens.
        if (country.getCountryCode().contains(UserSession.getString("allowedBuckZyCountryB"))) {

            // The contains test only picks which log text is written; both branches then run the
            // same session writes and navigation.
            Log.e(logTag, "In Afficher : " + UserSession.getString("allowedBuckZyCountryB") + " cc " + country.getCountryCode());
            UserSession.setCountrySelected(true);
            UserSession.setCountry(country.getCountryCode());
            openMainActivity();

        } else {

            Log.e(logTag, "Out Afficher : " + UserSession.getString("allowedBuckZyCountryB") + " cc " + country.getCountryCode());
            UserSession.setCountrySelected(true);
            UserSession.setCountry(country.getCountryCode());
            openMainActivity();
        }
    }

    @Override
    public void onBackPressed() {

        // Back closes the screen without calling the superclass, and the stored country stays
        // unchanged.
        finish();
    }
}
