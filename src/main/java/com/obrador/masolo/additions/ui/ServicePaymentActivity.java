/*
 * Shows a searchable two-column grid of service merchants and opens the pay-code screen for the
 * one the user taps. onCreate sets up a collapsing toolbar and a GridLayoutManager whose gaps come
 * from GridSpacingItemDecoration. It also sets up a ProductAdapter that shares the items list,
 * then calls loadBoutiques. loadBoutiques fetches a JSON array over Volley and refills that list
 * with Boutique objects parsed by Gson. The SearchView in the options menu passes every query to
 * the adapter's filter, and onProductClick copies the merchant's fields into intent extras for
 * ServicePayCodeActivity.
 */
package com.obrador.masolo.additions.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrador.masolo.R;
import com.obrador.masolo.utils.MyApp;

import com.bumptech.glide.Glide;

import app.adapters2.ProductAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import shop.Boutique;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

public class ServicePaymentActivity extends AppCompatActivity implements ProductAdapter.OnProductClickListener {
    private RecyclerView recyclerView;
    private ProductAdapter adapter;
    private List<Boutique> items;
    private ProgressBar progressBar;
    private SearchView searchView;


    SwipeRefreshLayout swipeRefreshLayout = null;
    private String logTag  = ServicePaymentActivity.class.getName();



    /**
     * Scales dp by the current display density and rounds to whole pixels, so 10 dp is 20 px at
     * density 2.0 and 15 px at density 1.5.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
    private String categoryId;
    private String categoryName;


    /**
     * RecyclerView item decoration - give equal margin around grid item
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * This must match the layout manager's column count, because the column is computed as
         * position % spanCount.
         */
        private int spanCount;
        private int spacing;
        /**
         * When true, the outer edges of the grid also get a full spacing; when false, spacing goes
         * only between items.
         */
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // With 2 columns, positions 0, 2, 4 land in column 0 and positions 1, 3, 5 land in
            // column 1.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Each column's right inset and the next column's left inset add up to exactly one
                // spacing, and the outer edges get a full spacing. With spacing 20 and 2 columns,
                // column 0 gets left 20 and right 10, and column 1 gets left 10 and right 20.
                // Integer division still sums correctly: with spacing 15, the insets are 7 and 8.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top inset and every row gets a bottom inset, so rows
                // sit one spacing apart and the grid has spacing above and below.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Outer edges get zero here: with spacing 20 and 2 columns, column 0 gets 0 and
                // 10, and column 1 gets 10 and 0. The top inset starts from the second row.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Loads the service boutiques from the json server response
     */
    private void loadBoutiques() {

        // This is a fixed URL asking for all service boutiques; the category extras read in
        // onCreate do not enter it.
        JsonArrayRequest jsonob = new JsonArrayRequest("https://api.shop-service.example:8543/ushop/boutique?getBoutiqueservicesv=all", new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                // The bar is hidden before the null check, so it clears even on the early return.
                progressBar.setVisibility(View.GONE);
                if (null == response) {
                    Toast.makeText(getApplicationContext(), R.string.failed_fetch_data, Toast.LENGTH_LONG).show();
                    return;
                }
                    Log.e("INFO", "response : "+response.toString());
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<Boutique>>(){}.getType();
                    // The TypeToken keeps the Boutique element type for Gson; an empty array
                    // clears the grid.
                    List<Boutique> posts = gson.fromJson(response.toString(), listType);

                    // The list is refilled in place because the adapter holds this same list
                    // object.
                    items.clear();
                    items.addAll(posts);

                adapter.notifyDataSetChanged();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the previous items stay on screen, and the user gets the bar hidden, a
                // log line and a short toast.
                progressBar.setVisibility(View.GONE);

                Log.e("INFO", "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), "Erreur: Probleme dans votre connection.", Toast.LENGTH_SHORT).show();
            }
        });
        /** Add this request to the RequestQueue **/
        MyApp.getInstance().addToRequestQueue(jsonob);

    }
    private void setupCollapsingToolbar() {
        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // The title is a single space while expanded and becomes the app name only when the bar is
        // fully collapsed.
        collapsingToolbar.setTitle(" ");

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);

        // hiding & showing the title when toolbar expanded & collapsed
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // These fields live in the listener instance, so they persist from one offset callback
            // to the next.
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The range is read lazily on the first callback, after the bar has been laid out,
                // and is then cached.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // The offset runs from 0 when expanded down to minus the scroll range when
                // collapsed. With a range of 300, an offset of -300 sums to 0 and sets the title.
                // Any other offset resets the title only if it was shown, which avoids repeated
                // setTitle calls.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(getString(R.string.app_name));
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbar.setTitle(" ");
                    isShow = false;
                }
            }
        });
    }

    @Override
    public void onProductClick(Boutique product) {
        Intent intent;
        Log.e(logTag, "product.getIdmarchand() "+product.getIdmarchand());
        // The extras use the keys that ServicePayCodeListActivity reads in its onCreate;
        // clientcode and facture_nbre are not set here.
        intent = new Intent(getApplicationContext(), ServicePayCodeActivity.class);
        intent.putExtra("boutique_id", product.getBoutiqueId());
        intent.putExtra("title", product.getTitle());
        intent.putExtra("image", product.getImage());
        intent.putExtra("b_description", product.getDescription());
        // b_number carries the merchant id from getIdmarchand.
        intent.putExtra("b_number", product.getIdmarchand());
        intent.putExtra("b_status", product.getIsActive());
        intent.putExtra("category_id", product.getCategoryId());

        startActivity(intent);
        Log.e(logTag, "IsActive "+product.getIsActive());


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_payment);

        setupCollapsingToolbar();
        String packageName = getPackageName();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);


        Intent intent = getIntent();
        this.categoryId = intent.getStringExtra("category_id");
        this.categoryName = intent.getStringExtra("category_name");
        /** Setup the toolbar **/
        ActionBar actionBar = getSupportActionBar();
        // Assumes the theme supplies an action bar, because getSupportActionBar returns null
        // without one.
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.payservices));

        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        this.items = new ArrayList();
        // The raw ArrayList cast keeps the adapter and this activity on one shared list.
        adapter = new ProductAdapter(this, (ArrayList) this.items, this);

        // The same count goes to the layout manager and to the decoration, so the column math in
        // getItemOffsets lines up with the real grid.
        int columnCount  = 2;

        GridLayoutManager manager = new GridLayoutManager(this, columnCount);

        recyclerView.setLayoutManager(manager);

        // Give space between columns - left, top, right & bottom
        int spacingInPixels = dpToPx(10);  // Item spacing in pixels for all sides
        // With includeEdge true, the outer edges also get the 10 dp.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(columnCount, spacingInPixels, true));

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // The bar is shown before the request starts, and both callbacks of loadBoutiques hide it.
        progressBar.setVisibility(View.VISIBLE);
        this.loadBoutiques();

        // Any exception while loading the backdrop is printed and ignored, so the screen still
        // opens without the cover image.
        try {
            ImageView img = (ImageView) findViewById(R.id.backdrop);
            Glide.with(this).load(R.drawable.coverx).into(img);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);
        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search menu item must declare a SearchView action view; the searchable configuration
        // comes from this activity's component.
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Integer.MAX_VALUE lets the expanded search field take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                adapter.getFilter().filter(query);
                // Returning false lets the SearchView also run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                adapter.getFilter().filter(query);
                // Every keystroke refilters the grid, including an empty query once the text is
                // cleared.
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // This only delegates to the default back behaviour.
        super.onBackPressed();
    }
}
