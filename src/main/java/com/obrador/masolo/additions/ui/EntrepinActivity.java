package com.obrador.masolo.additions.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obrador.masolo.R;

import in.aabhasjindal.otptextview.OTPListener;
import in.aabhasjindal.otptextview.OtpTextView;

/**
 * First PIN entry screen of the registration: once the six digits are typed, Entrepin2Activity
 * opens with them as "pin1" to have them confirmed.
 */
public class EntrepinActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrepin);
        setTitle(R.string.entrepin_title);

        OtpTextView pinView = findViewById(R.id.otp_viewx);
        pinView.setOtpListener(new OTPListener() {
            @Override
            public void onInteractionListener() {
            }

            @Override
            public void onOTPComplete(String otp) {
                Intent intent = new Intent(EntrepinActivity.this, Entrepin2Activity.class);
                intent.putExtra("pin1", otp);
                startActivity(intent);
            }
        });
    }
}
