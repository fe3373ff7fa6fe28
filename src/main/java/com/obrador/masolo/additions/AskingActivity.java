/*
 * Shows two one-time-code entry widgets and echoes their input in toasts, without checking or
 * storing it. The validate button toasts the first widget's text, that widget's completion
 * callback shows a fixed toast, and the second widget toasts the full code once it is complete.
 */
package com.obrador.masolo.additions;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obrador.masolo.R;
import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;

import in.aabhasjindal.otptextview.OTPListener;
import in.aabhasjindal.otptextview.OtpTextView;

public class AskingActivity extends AppCompatActivity implements View.OnClickListener, OnOtpCompletionListener {


    private OtpView pinView;
    private OtpTextView otpTextView;

    @Override
    public void onClick(View view) {
        // Only the validate button is registered with this listener, and the id check limits the
        // toast to that button.
        if (view.getId() == R.id.validate_button) {
            Toast.makeText(this, pinView.getText(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onOtpCompleted(String otp) {
        Toast.makeText(this, "OnOtpCompletionListener called", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pin_ask2);

        pinView = findViewById(R.id.pin_view);
        // The activity itself receives the first widget's completion callback, which
        // onOtpCompleted handles.
        pinView.setOtpCompletionListener(this);
        findViewById(R.id.validate_button).setOnClickListener(this);

        otpTextView = findViewById(R.id.otp_view);
        // The second widget uses an anonymous listener, and keystrokes before completion are
        // ignored.
        otpTextView.setOtpListener(new OTPListener() {
            @Override
            public void onInteractionListener() {

            }

            @Override
            public void onOTPComplete(String otp) {
                Toast.makeText(AskingActivity.this, "The OTP is " + otp, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
