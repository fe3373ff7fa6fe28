/*
 * Lets the user enter a deposit amount and hands it to CartPinAskActivity for PIN confirmation.
 * onCreate reads the phone number and country code from UserSession, adjusts the form for CA and
 * US, and wires the send button. The button checks the amount, strips its formatting and starts
 * the PIN screen for a result under code 1983. onActivityResult shows the success dialog when that
 * screen answers with the same code. Back asks for confirmation and clears two session entries
 * before closing.
 */
package com.obrador.masolo.additions.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import app.action.AppUtils;
import app.store.UserSession;

import com.cottacush.android.currencyedittext.CurrencyEditText;
import com.obrador.masolo.R;
import com.obrador.masolo.additions.extraviews.MyTextView_Roboto_Light;
import com.obrador.masolo.additions.CartPinAskActivity;
import com.robertlevonyan.views.customfloatingactionbutton.FloatingActionButton;

import twobuttondialog.TwoButtonDialog;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

public class DepositActivity extends AppCompatActivity {

    private FloatingActionButton sendButton;
    private CurrencyEditText amountEdit;
    private ImageButton sendMoneyButton, emojiButton;
    private ImageView countryFlag;
    /**
     * Set from the launching intent's extras; it stays null when the intent has none and is then
     * forwarded as null.
     */
    private String beneficiaryName;
    private String beneficiaryMsisdn;
    private String countryCode;
    private String accountNumber;
    private String currency;
    /**
     * Fixed commission kept as text and parsed to a double only when the PIN screen starts, so it
     * must stay a valid number.
     */
    private String commission;
    private MyTextView_Roboto_Light accountNumberTitle;
    private String logTag = DepositActivity.class.getName();
    private TextView titleText;

    private void bindViews() {

        sendButton = (FloatingActionButton) findViewById(R.id.fab_send);
        amountEdit = (CurrencyEditText) findViewById(R.id.et_status);
        sendMoneyButton = (ImageButton) findViewById(R.id.sendM);
        countryFlag = (ImageView) findViewById(R.id.et_statuscc);
        emojiButton = (ImageButton) findViewById(R.id.btn_emoji);
        titleText = (TextView) findViewById(R.id.tv_fontd);

        // When the session flag is "0", the emoji button and the title are hidden with INVISIBLE,
        // so they keep their place in the layout. equals is called on the value read from
        // UserSession, so that value must not be null.
        if(UserSession.getString("buckzypowered").equals("0")) {

            emojiButton.setVisibility(View.INVISIBLE);
            titleText.setVisibility(View.INVISIBLE);
        }

        // Focus goes to the amount field as soon as the views are bound, so the user can type
        // straight away.
        amountEdit.setFocusableInTouchMode(true);
        amountEdit.requestFocus();
        accountNumberTitle = (MyTextView_Roboto_Light) findViewById(R.id.accounnumbertitle);
    }

    /**
     * Builds a feedback dialog from a custom layout; it cannot be cancelled, so it closes only
     * through the positive action or the layout's own button.
     */
    private void showSuccessDialog(String beneficiarymsg, String msg, int status) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.dialog_feedback, true)
                .cancelable(false)
                .positiveColorRes(R.color.colorPrimary)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        dialog.dismiss();
                    }
                });

        final MaterialDialog dialog = builder.build();

        View view = dialog.getCustomView();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_transparent_background);
        TextView txtConfirmation = (AppCompatTextView) view.findViewById(R.id.message);
        TextView tvMoney = (TextView) view.findViewById(R.id.tvMoney);
        TextView tvto = (TextView) view.findViewById(R.id.tvto);
        TextView tv_userName = (TextView) view.findViewById(R.id.tv_userName);
        ImageView success = (ImageView) view.findViewById(R.id.success);
        Button btnSend = (Button) view.findViewById(R.id.btnSend);

        tvto.setText(getString(R.string.merci));
        tvMoney.setText("");

        // Status 0 keeps the success icon, the amount and the thank-you lines; any other value
        // hides them, leaving only the message text.
        if (status != 0) {

            success.setVisibility(View.GONE);
            tvMoney.setVisibility(View.GONE);
            tvto.setVisibility(View.GONE);
            tv_userName.setVisibility(View.GONE);
        }

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        txtConfirmation.setText(msg);
        dialog.show();
    }

    /**
     * Only the message comes from the caller. The positive button just writes a log line and the
     * negative one does nothing.
     */
    private void showErrorDialog(String message, int status) {

        TwoButtonDialog.error(this)
                .setTitle(getString(R.string.alertetitr))
                .setMessage(message)
                .setIcon(R.drawable.ic_baseline_cancel_24)
                .setNegativeText(getString(R.string.ok))
                .setPositiveText(getString(R.string.now))
                .setListener(new TwoButtonDialog.Listener() {
                    @Override
                    public void onPositive() {
                        Log.e(logTag, "Compte pass 3 : ");
                    }

                    @Override
                    public void onNegative() {
                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e(logTag, "PICK_MONEY_REQUEST_CARTEOK requestCode : " + requestCode + " vs resultCode : " + resultCode);

        // 1983 is both the request code of the PIN screen and its success result code
        if (requestCode == 1983 && resultCode == 1983) {

            // A success result from the PIN screen must come with an intent, because data is read
            // here without a guard.
            String contactName = data.getStringExtra("MESSAGE");
            Log.e(logTag, "OOups XXX Cart 2! " + contactName);

            showSuccessDialog(getString(R.string.checkout_success_title1), getString(R.string.quicksuccessinteract), 0);

        } else {

            // Other results, such as the user leaving the PIN screen, can arrive with no intent.
            // The try block absorbs the resulting exception, so only a log line is written.
            try {
                String contactName = data.getStringExtra("MESSAGE");
                Log.e(logTag, "OOups XXX Cart 2! " + contactName);
            } catch (Exception e) {
                Log.e(logTag, "Exception " + e.getMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {

        // setCancelable(false) means only Yes or No closes the prompt. Yes empties the
        // loadWalletEmail and answer session entries before finishing, so their values are not
        // kept for the next visit.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(getString(R.string.exisur))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        UserSession.putString("loadWalletEmail", "");
                        UserSession.putString("answer", "");
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //  Action for 'NO' Button
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder1.create();
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);

        bindViews();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.makedepositw));

        // Both values come from the session. countryCode is compared with equals below, so it must
        // be set before this screen opens.
        accountNumber = UserSession.getPhoneNumber();
        countryCode = UserSession.getCountryCode();

        accountNumberTitle.setText(getString(R.string.entremontant, getString(R.string.app_name)));

        // For CA the amount field is hidden and preset to "3", so the emptiness check on send
        // always passes and that fixed amount is sent; the title switches to the entremontantb
        // text.
        if (countryCode.equals("CA")) {

            amountEdit.setVisibility(View.GONE);
            countryFlag.setVisibility(View.VISIBLE);
            amountEdit.setText("3");
            accountNumberTitle.setText(getString(R.string.entremontantb, getString(R.string.app_name)));

        }

        // For US the send-money button shows the US flag and the separate flag view is hidden.
        // Neither branch runs for other codes, which keep the layout defaults.
        if (countryCode.equals("US")) {

            sendMoneyButton.setImageResource(R.drawable.flag_us);
            countryFlag.setVisibility(View.GONE);
        }

        // The currency derived from the country code is sent unchanged as both currency and
        // currencyb.
        currency = AppUtils.currencyCodeLogged(countryCode);
        commission = "4";

        /**
         * Retrieve extra data (beneficiaryMsisdn, beneficiaryName) from the Intent
         */
        Bundle extras = getIntent().getExtras();
        // Without extras, both beneficiary fields stay null.
        if (extras != null) {

            beneficiaryName = extras.getString("bname");
            beneficiaryMsisdn = extras.getString("bmsisdn");
        }

        /**
         * SUBMIT BUTTON
         * Get Amount to Send and open the PIN screen
         */
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Rejects an empty field, and one that holds only the dollar sign once spaces are
                // removed. For example, "$ " becomes "$" and opens the error dialog, while "$ 5"
                // becomes "$5" and passes.
                if (TextUtils.isEmpty(amountEdit.getText().toString())
                        || amountEdit.getText().toString().replaceAll(" ", "").equals("$")) {

                    showErrorDialog(getString(R.string.quickchampsvidex), R.drawable.ic_app_icon_200dp);

                } else {

                    Log.e(logTag, "Amount --> " + amountEdit.getText().toString() + " vs "
                            + amountEdit.getText().toString().replaceAll("[^a-zA-Z0-9.]", " ").replaceAll(" ", ""));

                    Intent payquicki = new Intent(DepositActivity.this, CartPinAskActivity.class);
                    // Every character but letters, digits and the decimal point is removed.
                    // For example, "$1,250.50" becomes "1250.50".
                    payquicki.putExtra("amountpay", "" + amountEdit.getText().toString().replaceAll("[^a-zA-Z0-9.]", " ").replaceAll(" ", ""));
                    // amountpaybon carries the same cleaned amount as amountpay.
                    payquicki.putExtra("amountpaybon", "" + amountEdit.getText().toString().replaceAll("[^a-zA-Z0-9.]", " ").replaceAll(" ", ""));
                    payquicki.putExtra("currency", currency);
                    payquicki.putExtra("currencyb", currency);
                    payquicki.putExtra("bname", beneficiaryName);
                    payquicki.putExtra("bnamedetails", "eWalletQ-depot");
                    // The user's own phone number from the session, not the beneficiary's, fills
                    // bmsisdn, amsisdn and Comptepaiement.
                    payquicki.putExtra("bmsisdn", accountNumber);
                    payquicki.putExtra("amsisdn", accountNumber);
                    payquicki.putExtra("Comptepaiement", accountNumber);
                    payquicki.putExtra("comptebox", "comptebox");
                    // With commission "4", this puts the double 4.0 in the extras.
                    payquicki.putExtra("commission", Double.parseDouble(commission));
                    payquicki.putExtra("chatChild", "Normal");
                    payquicki.putExtra("groupcollectid", "eWalletQ-depot");
                    payquicki.putExtra("userOrGroupId", "eWalletQ-depot");
                    payquicki.putExtra("Quickaction", "eWalletQ-depot");
                    payquicki.putExtra("trcomments_nbre", "eWalletQ-depot");
                    payquicki.putExtra("classe", "MoneyViewActivity");
                    payquicki.putExtra("accountselected", "eWalletQ-depot");
                    payquicki.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // onActivityResult matches this request code, 1983, against the result code.
                    startActivityForResult(payquicki, 1983);
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //respond to menu item selection
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through the same confirmation prompt as the back button.
            this.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

}
