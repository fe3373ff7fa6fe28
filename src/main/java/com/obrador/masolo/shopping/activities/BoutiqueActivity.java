/*
 * Lists the shop's sections from the boutique_options string array in a plain ListView, and a tap
 * on a row maps its position to the screen to start.
 */
package com.obrador.masolo.shopping.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.obrador.masolo.R;
import com.obrador.masolo.additions.gloce.MyCart;

/**
 * The shop's entry (the wallet's shop tile): the products, the cart and the user's orders, one row
 * each, each opening its screen.
 */
public class BoutiqueActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boutique);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.boutique_title));
        ListView list = findViewById(R.id.boutique_menu);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.boutique_options)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens HomeActivity, 1 opens MyCart, and any other row opens
                // OrderActivity, so the order of the string array must match these positions.
                Class<?> target = position == 0 ? HomeActivity.class : position == 1 ? MyCart.class : OrderActivity.class;
                startActivity(new Intent(BoutiqueActivity.this, target));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow simply finishes this screen, returning to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
