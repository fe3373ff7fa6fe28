/*
 * Collects an amount and a bank account, posts them as a JSON transfer in the background, then
 * reports the outcome to the calling activity. onCreate reads defaults from the intent extras and
 * prefills the fields. The send button checks both fields, disables itself, shows progress and
 * starts BankTransferTask with the payload and the sender number. onPostExecute picks the result
 * code and hands it to finishWith, which sets the result only when the user taps OK in the dialog.
 */
package com.obrador.masolo.additions.ui.buckzy;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.obrador.masolo.R;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import app.store.UserSession;

/**
 * Bank transfer from the user's bank account (USA): the amount and the bank account number are
 * confirmed here and posted to buzysend1. The caller gets 1983 with MESSAGE on success, 252
 * otherwise, once the user closed the result dialog, or on Back.
 */
public class BankPlaidActivity extends AppCompatActivity {

    private String logTag = BankPlaidActivity.class.getName();
    private EditText amountInput, accountInput;
    private ProgressBar progressBar;
    private Button sendButton;
    private String quickAction, currency, senderMsisdn, receiverMsisdn, accountSelected, transactionComment, beneficiaryName;
    private double commission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_plaid);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.bankplaid_titre));

        amountInput = findViewById(R.id.bankplaidMontant);
        accountInput = findViewById(R.id.bankplaidCompte);
        progressBar = findViewById(R.id.bankplaidProgress);
        sendButton = findViewById(R.id.bankplaidValider);

        // A start without extras gets an empty Bundle, so every field below takes its default.
        Bundle b = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        quickAction = b.getString("Quickaction", "WalletQ-BankTrans");
        currency = b.getString("currency", "USD");
        // Plus signs are dropped. The receiver defaults to the sender when bmsisdn is absent.
        senderMsisdn = b.getString("amsisdn", UserSession.getMsisdn()).replaceAll("\\+", "");
        receiverMsisdn = b.getString("bmsisdn", senderMsisdn).replaceAll("\\+", "");
        accountSelected = b.getString("accountselected", "Bancaire");
        transactionComment = b.getString("trcomments_nbre", quickAction);
        beneficiaryName = b.getString("bname", "");
        // getDouble returns 0.0 when the extra is missing.
        commission = b.getDouble("commission");
        if (b.getString("amountpay") != null) {
            amountInput.setText(b.getString("amountpay"));
        }
        String account = b.getString("Comptepaiement");
        // The account field is prefilled only for a value starting with 4503. Otherwise it stays
        // empty for the user to fill.
        if (account != null && account.startsWith("4503")) {
            accountInput.setText(account);
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = amountInput.getText().toString();
                // Spaces are removed, e.g. "12 34 56" becomes "123456".
                String bankAccount = accountInput.getText().toString().replaceAll(" ", "");
                // Both fields must be non-empty. Otherwise an alert is shown and nothing is sent.
                if (TextUtils.isEmpty(amount) || TextUtils.isEmpty(bankAccount)) {
                    new AlertDialog.Builder(BankPlaidActivity.this)
                            .setTitle(getString(R.string.quickstitre))
                            .setMessage(getString(R.string.quickchampsvide))
                            .setPositiveButton(getString(R.string.ok), null)
                            .show();
                    return;
                }
                try {
                    JSONObject payload = new JSONObject();
                    payload.put("mobilesender", senderMsisdn);
                    payload.put("codepin", accountSelected);
                    payload.put("expiredperiod", "");
                    payload.put("mobilereceiver", receiverMsisdn);
                    payload.put("amountpaid", amount);
                    payload.put("quickaction", quickAction);
                    payload.put("clientid", senderMsisdn);
                    // The commission is sent as text, e.g. 2.5 becomes "2.5" and a missing extra
                    // gives "0.0".
                    payload.put("countrylocation", "" + commission);
                    payload.put("trcomments_nbre", transactionComment);
                    // Name, currency and amount are joined with semicolons, e.g. an empty name
                    // with USD and 100 gives ";USD;100".
                    payload.put("trcomments", beneficiaryName + ";" + currency + ";" + amount);
                    payload.put("udevise", currency);
                    payload.put("saccountnumber", bankAccount);
                    payload.put("noms", UserSession.getFirstName() + " " + UserSession.getLastName() + " à- " + quickAction);
                    // The button is disabled before the task starts, so taps cannot start a second
                    // transfer while it runs.
                    sendButton.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    // args[0] is the JSON body and args[1] is the sender number placed in the URL
                    // path.
                    new BankTransferTask().execute(payload.toString(), senderMsisdn);
                } catch (Exception e) {
                    Log.e(logTag, "payload " + e.getMessage());
                }
            }
        });
    }

    private void finishWith(int resultCode, String message, String text) {
        // The dialog cannot be cancelled, so the result is set and the screen closed only through
        // its OK button. Code 1983 picks the success title.
        new AlertDialog.Builder(this)
                .setTitle(getString(resultCode == 1983 ? R.string.checkout_success_title : R.string.alertetitr))
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("MESSAGE", message);
                    setResult(resultCode, returnIntent);
                    finish();
                })
                .show();
    }

    /** Back returns 252 with MESSAGE, as a payment that was not made. */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("MESSAGE", getString(R.string.plutard));
        setResult(252, returnIntent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow goes through onBackPressed, so it also returns 252.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** POST …/{m}/v1/buzysend1 → {responseCode, transactionId}; 001 or 005 is accepted. */
    private class BankTransferTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
            OkHttpClient client = new OkHttpClient();
            // Only the connect timeout is set, to 15 seconds.
            client.setConnectTimeout(15, TimeUnit.SECONDS);
            Request request = new Request.Builder()
                    .url("https://api.payment-gateway.example:8543/api/quicksre/" + args[1] + "/v1/buzysend1")
                    .post(RequestBody.create(MediaType.parse("application/json"), args[0]))
                    .build();
            try {
                Response response = client.newCall(request).execute();
                JSONObject json = new JSONObject(response.body().string());
                // Returns "code;transactionId". optString gives an empty id when the field is
                // absent.
                return json.getString("responseCode") + ";" + json.optString("transactionId");
            } catch (Exception e) {
                Log.e(logTag, "buzysend1 " + e.getMessage());
                // Any failure, whether network or parsing, becomes this marker, which then fails
                // the code check in onPostExecute.
                return "UNDEFINED;";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            // The limit -1 keeps trailing empty parts, so "UNDEFINED;" still yields an empty
            // parts[1].
            String[] parts = result.split(";", -1);
            if (parts[0].equals("001") || parts[0].equals("005")) {
                // The message is the amount now in the field, then the currency, then the
                // transaction id, e.g. "100 USD T42".
                finishWith(1983, amountInput.getText().toString() + " " + currency + " " + parts[1], getString(R.string.bankplaid_succes));
            } else {
                sendButton.setEnabled(true);
                // On failure the raw result string, such as "UNDEFINED;", is returned as MESSAGE.
                finishWith(252, result, getString(R.string.quickechec));
            }
        }
    }
}
