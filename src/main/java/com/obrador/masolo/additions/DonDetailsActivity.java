/*
 * Shows one donation campaign from the launching intent's extras and offers to contribute or
 * share. Every value is read from those extras, so they must be present; if getExtras returned
 * null, onCreate would stop.
 */
package com.obrador.masolo.additions;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.obrador.masolo.R;
import com.obrador.masolo.additions.ui.SendMoneyActivity;

import app.action.TransferLauncher;

/**
 * One donation campaign as TransferLauncher.openDonationDetails sends it: name, description,
 * amount raised and target; contribute opens the send screen with the "eCollect-participe"
 * action for the campaign, share sends the campaign's link.
 */
public class DonDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_don_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Final so both click listeners can reuse the same bundle.
        final Bundle extras = getIntent().getExtras();
        getSupportActionBar().setTitle(extras.getString("bname"));

        ((TextView) findViewById(R.id.don_name)).setText(extras.getString("bname"));
        ((TextView) findViewById(R.id.don_description)).setText(extras.getString("description"));
        ((TextView) findViewById(R.id.don_progress)).setText(getString(R.string.don_raised, extras.getString("balancecollect"), extras.getString("target")));
        // The campaign image is fetched by groupcollectid, and Glide loads it asynchronously into
        // the view.
        Glide.with(this).load("https://media.example/callback/dlfile?id=" + extras.getString("groupcollectid"))
                .into((ImageView) findViewById(R.id.don_image));

        Button contribute = findViewById(R.id.don_contribute);
        contribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DonDetailsActivity.this, SendMoneyActivity.class);
                // All incoming extras are forwarded, so the send screen sees the campaign fields
                // too; comptebox "no" and trcomments_nbre set to the campaign id are added on top
                // and override any extras with the same names.
                intent.putExtras(extras);
                intent.putExtra("comptebox", "no");
                intent.putExtra("trcomments_nbre", extras.getString("groupcollectid"));
                startActivity(intent);
            }
        });
        Button share = findViewById(R.id.don_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // idcollect arrives as a string and is parsed here; a non-numeric value throws
                // NumberFormatException when share is tapped.
                new TransferLauncher().shareDonation(extras.getString("groupcollectid"), Integer.parseInt(extras.getString("idcollect")),
                        extras.getString("description"), extras.getString("target"), DonDetailsActivity.this);
            }
        });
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
