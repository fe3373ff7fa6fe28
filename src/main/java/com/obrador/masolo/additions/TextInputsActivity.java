/*
 * Displays the activity_checkout_to layout with no behaviour of its own.
 */
package com.obrador.masolo.additions;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obrador.masolo.R;

public class TextInputsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_to);
    }
}
