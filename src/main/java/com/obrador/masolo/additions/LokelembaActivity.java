/*
 * Lists the likelemba groups fetched for the user's number and opens a group or the creation
 * screen. Each load rebuilds two parallel lists: the raw JSON objects kept in groups, and the
 * display rows given to a new ArrayAdapter. A tapped position therefore indexes the matching
 * object. Loading runs on every onResume, so the list refreshes after a group is created.
 */
package com.obrador.masolo.additions;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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

import app.store.UserSession;

/**
 * The likelemba tile: the groups the user belongs to. A tap opens the group's members
 * (LokelembaListeActivity); the button starts a new group (NewLikelembaActivity).
 */
public class LokelembaActivity extends AppCompatActivity {
    private ListView listView;
    private TextView emptyText;
    private ProgressBar progressBar;
    /**
     * Holds the server objects in display order; the click listener reads extras from them by
     * position.
     */
    private final List<JSONObject> groups = new ArrayList<>();

    private void loadGroups() {
        // The user's number with every '+' removed is the membrenumber query value.
        String url = "https://api.service.example:8543/api/service/likelemba?likelembalist&membrenumber="
                + UserSession.getPhoneNumber().replaceAll("\\+", "");
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                progressBar.setVisibility(View.GONE);
                // Cleared before parsing so that a reload replaces the previous groups.
                groups.clear();
                List<String> rows = new ArrayList<>();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject g = response.getJSONObject(i);
                        // The object is added before its row is built, so if a field is missing,
                        // the failing object sits at the end of groups without a row. Earlier
                        // positions still line up, and the loop stops there.
                        groups.add(g);
                        // Each row is two lines, the name and then the amount and currency, for
                        // example "Famille\n100 USD".
                        rows.add(g.getString("name") + "\n" + g.getString("montant") + " " + g.getString("devise"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A new adapter is set on each load instead of the old one being updated.
                listView.setAdapter(new ArrayAdapter<>(LokelembaActivity.this, android.R.layout.simple_list_item_1, rows));
                // Resetting the text here replaces a failure message left by an earlier error.
                emptyText.setText(R.string.lokelemba_empty);
                emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the old adapter and groups stay, so rows from an earlier load remain
                // tappable.
                progressBar.setVisibility(View.GONE);
                emptyText.setText(R.string.failed_fetch_data);
                emptyText.setVisibility(View.VISIBLE);
            }
        });
        MyApp.getInstance().addToRequestQueue(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lokelemba);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.lokelemba_title));
        listView = findViewById(R.id.lokelemba_list);
        emptyText = findViewById(R.id.lokelemba_empty);
        progressBar = findViewById(R.id.progressBar);
        FloatingActionButton fab = findViewById(R.id.fab_new_lokelemba);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Missing fields become empty strings through optString, so the list screen always
                // receives all five extras.
                JSONObject g = groups.get(position);
                Intent intent = new Intent(LokelembaActivity.this, LokelembaListeActivity.class);
                intent.putExtra("likeid", g.optString("id"));
                intent.putExtra("montantc", g.optString("montant"));
                intent.putExtra("datelimite", g.optString("datelimite"));
                intent.putExtra("devises", g.optString("devise"));
                intent.putExtra("noms", g.optString("name"));
                startActivity(intent);
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LokelembaActivity.this, NewLikelembaActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        progressBar.setVisibility(View.VISIBLE);
        loadGroups();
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
