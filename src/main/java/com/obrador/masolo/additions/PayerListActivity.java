/*
 * Shows the payment options from R.array.payer_options and starts the screen that matches the
 * tapped row.
 */
package com.obrador.masolo.additions;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.obrador.masolo.R;
import com.obrador.masolo.additions.ui.ScanpayActivity;
import com.obrador.masolo.additions.ui.ServicePaymentActivity;
import com.obrador.masolo.shopping.activities.BoutiqueActivity;

/**
 * The "Payer" tile: the ways to pay, one row each (scan a merchant's code, pay a bill or service,
 * buy in the shop), each opening its screen.
 */
public class PayerListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payer_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.payer_title));

        ListView list = findViewById(R.id.payer_list);
        // simple_list_item_1 shows each array string as one plain text row.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.payer_options)));
        // Rows map by position: 0 opens ScanpayActivity with action "payer", 1 opens
        // ServicePaymentActivity with action "payservices", and 2 or any later row opens
        // BoutiqueActivity. The array order must match these branches.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                if (position == 0) {
                    intent = new Intent(PayerListActivity.this, ScanpayActivity.class);
                    intent.putExtra("action", "payer");
                } else if (position == 1) {
                    intent = new Intent(PayerListActivity.this, ServicePaymentActivity.class);
                    intent.putExtra("action", "payservices");
                } else {
                    // The shop gets no action extra; it is the fallback for every position past 1,
                    // so rows added to the array land here unless a branch is added.
                    intent = new Intent(PayerListActivity.this, BoutiqueActivity.class);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen and returns to whichever activity started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
