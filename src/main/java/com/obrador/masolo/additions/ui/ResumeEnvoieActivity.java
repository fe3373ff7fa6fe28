/*
 * Shows the activity_resume_envoie layout and nothing else; it reads no extras and attaches no
 * listeners.
 */
package com.obrador.masolo.additions.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obrador.masolo.R;

public class ResumeEnvoieActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_envoie);
    }
}
