/*
 * Second step of PIN creation: the PIN chosen on the previous screen arrives as the "pin1" extra
 * and the user types it again. Each of the two OtpTextView widgets compares its completed entry
 * with that PIN. A match stores the PIN in UserSession and replaces the task with
 * AuthenticationActivity, and a mismatch shows an alert. The six masked EditTexts move focus
 * forward as digits are typed, while the submit button and the OtpView only show toasts. Back, by
 * key or by the up arrow, returns to RegistrationActivity1.
 */
package com.obrador.masolo.additions.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.store.UserSession;

import com.obrador.masolo.R;
import com.obrador.masolo.activities.authentication.AuthenticationActivity;
import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;

import in.aabhasjindal.otptextview.OtpTextView;

public class Entrepin2Activity extends AppCompatActivity implements View.OnClickListener, OnOtpCompletionListener {

    private ProgressDialog progressDialog = null;
    private EditText pinEdit1, pinEdit2, pinEdit3, pinEdit4, pinEdit5, pinEdit6;
    private Button submitButton;
    /**
     * Expected PIN read from the "pin1" extra. It is null when the intent has no extras, and then
     * no entry can match, because equals(null) is false.
     */
    private String pin;
    private String logTag = Entrepin2Activity.class.getName();

    private OtpTextView otpTextView1;
    private OtpTextView otpTextView2;
    private OtpView otpView;

    /**
     * Called at the end of bindViews. With no active network it only shows an informational dialog
     * and nothing else on the screen is blocked.
     */
    private void checkConnectionAndProceed() {

        if (isNetworkAvailable()) {

            showProgress();
        } else {
            hideProgress();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Internet Connection");
            builder.setMessage("It looks like your internet connection is off. Please turn it on and try again.");
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @SuppressLint("NewApi")
    private void enableStrictMode() {

        // permitAll lifts every thread-policy check for the calling thread, here the main thread,
        // so disk or network work done on it is not flagged.
        StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        android.os.StrictMode.setThreadPolicy(threadPolicy);
    }

    private void bindViews() {

        otpView = (OtpView) findViewById(R.id.otp_view);
        otpTextView1 = findViewById(R.id.otp_viewx);
        otpTextView2 = findViewById(R.id.otp_view2);

        getSupportActionBar().setTitle(getString(R.string.add_codesecret));

        pinEdit1 = (EditText) findViewById(R.id.editText01);
        pinEdit1.setTransformationMethod(new MaskTransformation());
        pinEdit1.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                // pinEdit2 is assigned further down, but this watcher runs only when text changes
                // after bindViews returns, so the field is set by then. One typed character moves
                // focus to the next box, and the same pattern chains boxes 1 to 6.
                int len = pinEdit1.getText().length();
                if (len >= 1) pinEdit2.requestFocus();
            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            public void afterTextChanged(Editable arg0) {
            }
        });

        pinEdit2 = (EditText) findViewById(R.id.editText02);
        pinEdit2.setTransformationMethod(new MaskTransformation());
        pinEdit2.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                int len = pinEdit2.getText().length();
                if (len >= 1) pinEdit3.requestFocus();
            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            public void afterTextChanged(Editable arg0) {
            }
        });

        pinEdit3 = (EditText) findViewById(R.id.editText03);
        pinEdit3.setTransformationMethod(new MaskTransformation());
        pinEdit3.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                int len = pinEdit3.getText().length();
                if (len >= 1) pinEdit4.requestFocus();
            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            public void afterTextChanged(Editable arg0) {
            }
        });

        pinEdit4 = (EditText) findViewById(R.id.editText04);
        pinEdit4.setTransformationMethod(new MaskTransformation());
        pinEdit4.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                int len = pinEdit4.getText().length();
                if (len >= 1) pinEdit5.requestFocus();
            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            public void afterTextChanged(Editable arg0) {
            }
        });

        pinEdit5 = (EditText) findViewById(R.id.editText05);
        pinEdit5.setTransformationMethod(new MaskTransformation());
        pinEdit5.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                int len = pinEdit5.getText().length();
                if (len >= 1) pinEdit6.requestFocus();
            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            public void afterTextChanged(Editable arg0) {
            }
        });

        // The sixth box has no watcher, so focus stays there after the last digit.
        pinEdit6 = (EditText) findViewById(R.id.editText06);
        pinEdit6.setTransformationMethod(new MaskTransformation());

        submitButton = (Button) findViewById(R.id.btn);
        submitButton.setOnClickListener(this);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        checkConnectionAndProceed();
    }

    // Vérifier si l'utilisateur est connecté au réseau
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // Any non-null active network counts as available; its connection state is not examined.
        return activeNetworkInfo != null;
    }

    private void hideProgress() {
    }

    private void showProgress() {
    }

    /**
     * Used for PIN mismatches. OK just cancels the dialog, and the user can then type again.
     */
    public void showAlert(String message, String title) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Entrepin2Activity.this);
        builder.setTitle(title);

        builder.setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Only the submit button is handled. The toast shows the OtpView's current text, not the
     * contents of the six boxes.
     */
    public void onClick(View v) {

        if (v == submitButton) {
            String pin1 = pinEdit1.getText().toString();
            String pin2 = pinEdit2.getText().toString();
            String pin3 = pinEdit3.getText().toString();
            String pin4 = pinEdit4.getText().toString();
            String pin5 = pinEdit5.getText().toString();
            String pin6 = pinEdit6.getText().toString();

            Toast.makeText(this, otpView.getText(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrepin2);

        // The thread policy is relaxed before the views are bound. setupOtpListeners must come
        // after bindViews because it uses otpView.
        enableStrictMode();
        bindViews();

        // Set up OTP listeners
        setupOtpListeners();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            pin = extras.getString("pin1");
        }

        // When the first OTP entry is complete, an exact string match with pin saves the creation
        // flag and the PIN, then moves on to AuthenticationActivity. For example, with pin "1234",
        // entering "1234" proceeds and "1243" shows the mismatch alert.
        otpTextView1.setOtpListener(new in.aabhasjindal.otptextview.OTPListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onOTPComplete(String otp) {
                Log.e(logTag, "OTP entered");

                if(otp.equals(pin)) {

                    UserSession.setPinCreated(Boolean.TRUE);
                    UserSession.setPin(otp);
                    Intent repinIntent = new Intent(Entrepin2Activity.this, AuthenticationActivity.class);
                    // NEW_TASK with CLEAR_TASK clears the task, so this activity leaves the back
                    // stack.
                    repinIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(repinIntent);

                } else {

                    showAlert("Les deux PIN ne sont pas identiques.", "Erreur PIN");
                }
            }

            @Override
            public void onInteractionListener() {
            }
        });

        // Same handling as the first view, so a matching entry in either view completes PIN
        // creation.
        otpTextView2.setOtpListener(new in.aabhasjindal.otptextview.OTPListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onOTPComplete(String otp) {
                Log.e(logTag, "OTP entered");

                if(otp.equals(pin)) {

                    UserSession.setPinCreated(Boolean.TRUE);
                    UserSession.setPin(otp);
                    Intent repinIntent = new Intent(Entrepin2Activity.this, AuthenticationActivity.class);
                    repinIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(repinIntent);

                } else {

                    showAlert("Les deux PIN ne sont pas identiques.", "Erreur PIN");
                }
            }

            @Override
            public void onInteractionListener() {
            }
        });
    }

    /**
     * Back opens RegistrationActivity1 and finishes this screen instead of returning to the screen
     * below it; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Vérifier si la touche retour (KEYCODE_BACK) a été pressée
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Ouvrir une nouvelle activité RegistrationActivity1
            Intent startNewActivityIntent = new Intent(Entrepin2Activity.this, RegistrationActivity1.class);
            startActivity(startNewActivityIntent);
            finish();

            return false;
        }

        // Si une autre touche a été pressée, permettre à la classe parente de la gérer
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //respond to menu item selection
        if (item.getItemId() == android.R.id.home) {

            // The up arrow takes the same route as the back key.
            Intent startNewActivityIntent = new Intent(Entrepin2Activity.this, RegistrationActivity1.class);
            startActivity(startNewActivityIntent);
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows each typed character as '*'. The length follows the source, so there is one star per
     * character; for example, "482" is displayed as "***".
     */
    public class MaskTransformation extends PasswordTransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new MaskedCharSequence(source);
        }

        private class MaskedCharSequence implements CharSequence {
            private CharSequence text;

            public MaskedCharSequence(CharSequence source) {
                text = source;
            }

            @Override
            public char charAt(int index) {
                // Every index returns '*', whatever character the source holds there.
                return '*';
            }

            @Override
            public int length() {
                return text.length();
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                return text.subSequence(start, end);
            }
        }
    }

    /**
     * Registers this activity as the OtpView's completion listener, so otpView must already be
     * bound.
     */
    private void setupOtpListeners() {

        // Set up completion listener for the OTP view
        otpView.setOtpCompletionListener(this);
    }

    /**
     * This method will be called as soon as user enters all the characters of one-time passcode
     *
     * @param otp One-time passcode or OTP
     */
    @Override
    public void onOtpCompleted(@NonNull String otp) {

        // Completing the OtpView only shows a fixed toast; the entered code is not compared with
        // pin here.
        Toast.makeText(this, "OnOtpCompletionListener called", Toast.LENGTH_SHORT).show();
    }

}
