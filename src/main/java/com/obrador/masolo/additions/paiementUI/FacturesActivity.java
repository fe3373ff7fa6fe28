/*
 * Screen that, when created, only sets the activity_factures layout as its content and holds no
 * further state or logic.
 */
package com.obrador.masolo.additions.paiementUI;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obrador.masolo.R;

public class FacturesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factures);
    }

}
