/*
 * Shows the promotion layout, and does nothing beyond inflating it when the activity is created.
 */
package com.obrador.masolo.additions.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obrador.masolo.R;

public class PromotionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
    }
}
