/*
 * Hosts the shop screen: a ViewPager of pageCount ContentFragment pages kept in step with a bottom
 * navigation bar. Tapping a nav item moves the pager, and a page change checks the matching item
 * and sets the toolbar title. onCreate also creates and opens the CartDatabase, shows its cart
 * count in the item_count view, and then starts loadTaxCurrency through the shared Volley queue.
 * The database stays open for the activity's life and is closed in onDestroy, and both the up
 * arrow and the back key finish the activity.
 */
package com.obrador.masolo.shopping.activities;

import android.database.SQLException;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.obrador.masolo.R;
import com.obrador.masolo.utils.MyApp;

import app.ui.ContentFragment;
import database.CartDatabase;

import java.io.IOException;

import com.android.volley.Request;
import com.android.volley.VolleyLog;

import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;

public class ShoppingActivity extends AppCompatActivity {
    public ViewPager viewPager;
    private BottomNavigationView bottomNavigation;
    /**
     * Pages index into the bottom menu by position, so the menu must hold at least this many
     * items.
     */
    int pageCount = 3;
    CartDatabase mydb ;
    private Toolbar toolbar;
    /**
     * Holds the menu item checked for the current page. It is null until the first page change,
     * when item 0 is unchecked instead.
     */
    MenuItem selectedMenuItem;
    private long backPressTime = 0;
    View rootView;
    private String TAG = ShoppingActivity.class.getName();

    /**
     * Fetches tax and currency with a GET through the shared app request queue. JSON
     * parse errors and request errors are each shown to the user as a Toast.
     */
    private void loadTaxCurrency() {
        final String url = "https://apis.shopservice.example/ecommerce/api/api.php?get_tax_currency";
        // Volley calls both listeners on the main thread, so the view lookup and Toasts inside
        // them run on the UI thread.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            Log.d("INFO", response.toString());
            try {
                // getDouble and getString throw JSONException if a key is missing or has the wrong
                // type, which leads to the Toast below.
                double tax = response.getDouble("tax");
                String currencyCode = response.getString("currency_code");
                final ImageButton iconCartFix = findViewById(R.id.btn_add_cart);
                iconCartFix.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }

        }, error -> {
            VolleyLog.d("INFO", "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
        });
        MyApp.getInstance().addToRequestQueue(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping);
        rootView = findViewById(android.R.id.content);
        TextView itemCount = findViewById(R.id.item_count);
        toolbar = findViewById(R.id.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new PageAdapter(getSupportFragmentManager()));
        // A limit equal to the page count keeps all three pages attached once created, so
        // switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(pageCount);
        toolbar.setTitle("Les Boutiques");

        bottomNavigation = findViewById(R.id.navigation);
        bottomNavigation.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        bottomNavigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        // Maps each nav item to a fixed page index from 0 to 2. Any other id
                        // returns false, so that item is not shown as selected.
                        switch (item.getItemId()) {
                            case R.id.nav_category:
                                viewPager.setCurrentItem(0);
                                return true;
                            case R.id.nav_recent:
                                viewPager.setCurrentItem(1);
                                return true;
                            case R.id.nav_profile:
                                viewPager.setCurrentItem(2);
                                return true;
                        }
                        return false;
                    }
                });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Unchecks the previously selected item, or item 0 on the first change, before
                // checking the new position, so only one item shows as checked.
                if (selectedMenuItem != null) {
                    selectedMenuItem.setChecked(false);
                } else {
                    bottomNavigation.getMenu().getItem(0).setChecked(false);
                }
                bottomNavigation.getMenu().getItem(position).setChecked(true);
                selectedMenuItem = bottomNavigation.getMenu().getItem(position);

                // Page 1 is titled "Les Produits", pages 2 and 3 get an empty title, and any other
                // index falls back to "Les Boutiques".
                if(viewPager.getCurrentItem() == 1 ){
                    toolbar.setTitle("Les Produits");
                } else if(viewPager.getCurrentItem() == 2){
                    toolbar.setTitle("");
                } else if(viewPager.getCurrentItem() == 3){
                    toolbar.setTitle("");
                } else {
                    toolbar.setTitle("Les Boutiques");
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // createDatabase must run before openDatabase. An IOException is rethrown as an Error and
        // an SQLException is rethrown as is, so either one propagates out of onCreate before a
        // count is shown.
        mydb = new CartDatabase(this);
        try {
            mydb.createDatabase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        try {
            mydb.openDatabase();

        } catch (SQLException sqle) {

            throw sqle;

        }
        Log.e(TAG, "Count Cart : " + mydb.getCartCount());
        // The count is concatenated into a String because TextView.setText(int) would treat a bare
        // number as a string resource id.
        itemCount.setText(""+mydb.getCartCount());
        // The tax request starts only after the database is open and the count is shown.
        loadTaxCurrency();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Closes the database opened in onCreate. The null check covers an activity destroyed
        // before onCreate assigned it.
        if (mydb != null) {
            mydb.close();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity directly, the same as the up arrow in onOptionsItemSelected.
        finish();
    }

    // TAB Adapter
    public class PageAdapter extends FragmentPagerAdapter {
        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built for each position, and its "title" argument is the
            // bottom-menu title at the same index, so pages and nav items share one order.
            ContentFragment page = new ContentFragment();
            Bundle args = new Bundle();
            args.putString("title", String.valueOf(bottomNavigation.getMenu().getItem(position).getTitle()));
            page.setArguments(args);
            return page;
        }
        @Override
        public int getCount() {
            return pageCount;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the main menu, and returning true makes it shown.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
}
