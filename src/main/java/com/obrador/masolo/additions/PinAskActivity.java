/*
 * Provides an abstract six-digit PIN entry screen; subclasses implement onPinVerified, which runs
 * when the typed PIN equals the one stored in preferences under "pin". onCreate looks up the ten
 * digit buttons by generated id names. It gives each one a touch listener that passes the press to
 * handleKeyPress and turns the result code into a vibration, a shake animation or the verified
 * callback. For account types containing "Bancaire", onCreate stores "4" as the session's bank
 * choice and, when usedQSDefaultGateway is "0", opens a bank picker. Until a bank is picked, digit
 * and backspace presses reopen the picker instead of editing the PIN. The typed PIN lives only in
 * the hidden text view's text.
 */
package com.obrador.masolo.additions;

import android.app.Activity;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.action.PrefsStore;
import app.store.UserSession;

import com.obrador.masolo.R;

import de.hdodenhof.circleimageview.CircleImageView;

import libs.mjn.prettydialog.PrettyDialogCallback;

import libs.mjn.prettydialog.PrettyDialog;

public abstract class PinAskActivity extends AppCompatActivity {

    private String logTag = PinAskActivity.class.getName();
    private TextView pinHiddenText;
    private LinearLayout pinContainer;
    private TextView pinHint;
    private CircleImageView userImage;
    /**
     * Set to this in onCreate and used as the context for loading the shake animation.
     */
    private Activity activity;
    private double savedAmount = Double.NaN;
    private double savedTotal;
    private String selectedGateway = "0";
    /**
     * Filled from the "accountselected" extra. If extras exist without that key it becomes null,
     * and the contains call in onCreate throws.
     */
    private String accountType = "";

    /**
     * Runs on the UI thread from the touch listener. With a correct six-digit PIN shown, every
     * later digit press runs it again, because the length check repeats without appending.
     */
    public abstract void onPinVerified();

    /**
     * Acts only on ACTION_DOWN. It returns true for every event, so the button's own click
     * handling never receives the touch.
     */
    private class VibrateTouchListener implements View.OnTouchListener {

        private final int pressVibration;

        private final int errorVibration;

        public VibrateTouchListener(final int pressVibration, final int errorVibration) {
            this.pressVibration = pressVibration;
            this.errorVibration = errorVibration;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                final int keyPressResult = handleKeyPress(v);
                // Results 0 and 1 give a short press vibration. Result 2 vibrates three times the
                // error length, 300 ms for the listener built with (30, 100), and shakes the PIN
                // container. Result -1 calls onPinVerified without vibrating.
                switch (keyPressResult) {
                    case 0:
                        vibrator.vibrate(pressVibration);
                        break;
                    case 1:
                        vibrator.vibrate(pressVibration);
                        break;
                    case 2:
                        vibrator.vibrate(errorVibration * 3);
                        final Animation pinShakeAnim = AnimationUtils.loadAnimation(PinAskActivity.this.activity, R.anim.shake);
                        pinContainer.startAnimation(pinShakeAnim);
                        break;
                    case -1:
                        onPinVerified();
                        break;
                    default:
                        break;
                }
            }

            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case android.R.id.home:
                onBackPressed();
                return  true;
        }

        return  super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Either button replaces the "4" placeholder in BankChoise, which lifts the keypad block in
     * handleKeyPress and the backspace handler.
     */
    private void showBankDialog() {
        final PrettyDialog pDialog = new PrettyDialog(this);
            pDialog
                    .setTitle(getString(R.string.payeravecvisa))
                    .setMessage(getString(R.string.payeravecvisacho))
                    .setTitleColor(R.color.pdlg_color_blue)
                    .setMessageColor(R.color.pdlg_color_gray)
                    .addButton("UBA", R.color.pdlg_color_white, R.color.pdlg_color_red, new PrettyDialogCallback() {
                        @Override
                        public void onClick() {
                            UserSession.setValue("BankChoise",  "UBA");
                            pDialog.dismiss();
                        }
                    })
                    .addButton("EquityBCDC", R.color.pdlg_color_white, R.color.pdlg_color_gray, new PrettyDialogCallback() {
                        @Override
                        public void onClick() {
                            UserSession.setValue("BankChoise", "Equity");
                            pDialog.dismiss();
                        }
                    })
                    .show();

    }

    // Returns -1 when the PIN is complete and correct, 0 after a normal key press,
    // 1 on backspace with an empty PIN and 2 when the complete PIN is wrong.
    public int handleKeyPress(View v) {
        // onCreate wires only the ten digit buttons here, so the tag is normally a digit. The
        // "clear" and "backspace" cases apply only to views tagged that way.
        Button b = (Button) v;
        String pin = pinHiddenText.getText().toString();
        // While no bank is chosen for a bank account, the press only reopens the picker. Control
        // then falls to the end, rewrites the unchanged PIN and returns 0, so the user still feels
        // a short vibration.
        if(UserSession.getValue("usedQSDefaultGateway").equals("0") && accountType.contains("Bancaire")) {
                if(UserSession.getValue("BankChoise").equals("4")) {
                    showBankDialog();
                }else {

                    final String keyPressed = b.getTag().toString();
                    switch (keyPressed) {
                        case "clear":
                            pin = "";
                            break;
                        case "backspace":
                            if (pin.length() > 0) {
                                pin = pin.substring(0, pin.length() - 1);
                            } else {
                                pinHiddenText.setText(pin);
                                return 1;
                            }
                            break;
                        default:
                            // Digits are appended only while the PIN is shorter than six, and a
                            // full PIN is checked on every press. "12345" plus "6" gives "123456".
                            // A mismatch returns 2 and leaves the wrong PIN shown, so it must be
                            // cleared or shortened before the next try.
                            if (pin.length() < 6) {
                                pin += keyPressed;
                            }
                            if (pin.length() == 6) {
                                if (!checkPin(pin)) {
                                    pinHiddenText.setText(pin);
                                    return 2;
                                }
                                pinHiddenText.setText(pin);
                                return -1;
                            }
                            break;
                    }

                }

        }else {

            // Same key handling as the bank branch, used when no bank choice gates the keypad.
            final String keyPressed = b.getTag().toString();
            switch (keyPressed) {
                case "clear":
                    pin = "";
                    break;
                case "backspace":
                    if (pin.length() > 0) {
                        pin = pin.substring(0, pin.length() - 1);
                    } else {
                        pinHiddenText.setText(pin);
                        return 1;
                    }
                    break;
                default:
                    if (pin.length() < 6) {
                        pin += keyPressed;
                    }
                    if (pin.length() == 6) {
                        if (!checkPin(pin)) {
                            pinHiddenText.setText(pin);
                            return 2;
                        }
                        pinHiddenText.setText(pin);
                        return -1;
                    }
                    break;
            }

        }
            // Reached after clear, a non-empty backspace, a digit that leaves fewer than six
            // characters, or the bank picker.
            pinHiddenText.setText(pin);
            return 0;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_ask);
        activity = this;

        Bundle extras;
        extras = getIntent().getExtras();

        if (extras != null) {
            accountType        = extras.getString("accountselected");
        }

        // Writing "4" on each open discards any earlier bank choice, so the picker must be
        // answered again every time. The picker opens only when usedQSDefaultGateway is "0", the
        // same condition under which handleKeyPress blocks the keypad.
        if(accountType.contains("Bancaire")) {
            UserSession.setValue("BankChoise", "4");
            if(UserSession.getValue("usedQSDefaultGateway").equals("0")){
                showBankDialog();
            }

        }

        pinHiddenText = (TextView) findViewById(R.id.pin_hidden_text);
        pinContainer = (LinearLayout) findViewById( R.id.pin_hidden_text_container);
        pinHint = (TextView) findViewById(R.id.pin_hidden_te);
        userImage = (CircleImageView) findViewById( R.id.userImage );
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.codepin));

        // Looks up numeric_pad_0 to numeric_pad_9 by name. A missing id yields 0, findViewById
        // returns null and setOnTouchListener throws NullPointerException.
        for (int i = 0; i < 10; i++) {
            final int id = this.getResources().getIdentifier("numeric_pad_" + i, "id",
                    this.getPackageName());
            final Button b = (Button) this.findViewById(id);
            b.setOnTouchListener(new VibrateTouchListener(30, 100));
        }

        // Empties the PIN directly, with no vibration and no bank-choice check.
        final ImageButton clearButton = (ImageButton) this.findViewById(R.id.numeric_pad_empty);
        clearButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String pin = pinHiddenText.getText().toString();
                pin = "";

                pinHiddenText.setText(pin);
            }
        });

        final ImageButton backspaceButton = (ImageButton) this.findViewById(R.id.numeric_pad_backspace);
        backspaceButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Mirrors the gating in handleKeyPress. On an already empty PIN it also resets the
                // two saved amounts to NaN.
                if(UserSession.getValue("usedQSDefaultGateway").equals("0") && accountType.contains("Bancaire")) {
                    if(UserSession.getValue("BankChoise").equals("4")) {
                        showBankDialog();
                    }else {

                        if (pinHiddenText.getText().length() > 0) {
                            CharSequence selectedText = pinHiddenText.getText();
                            pinHiddenText.setText(selectedText.subSequence(0, selectedText.length() - 1));
                        } else {
                            savedAmount = Double.NaN;
                            savedTotal = Double.NaN;
                            pinHiddenText.setText("");
                        }

                    }

                }else {

                    if (pinHiddenText.getText().length() > 0) {
                        CharSequence selectedText = pinHiddenText.getText();
                        pinHiddenText.setText(selectedText.subSequence(0, selectedText.length() - 1));
                    } else {
                        savedAmount = Double.NaN;
                        savedTotal = Double.NaN;
                        pinHiddenText.setText("");
                    }

                }
            }
        });


        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        UserSession.load();
        UserSession.sync();
    }

    public boolean checkPin(String givenPin) {
        // Exact string comparison, so "012345" does not match "12345".
        final String savedPin = PrefsStore.getPref(PinAskActivity.this, "pin");
        if (savedPin.equals(givenPin)) {
            return true;
        }
        return false;
    }


}
