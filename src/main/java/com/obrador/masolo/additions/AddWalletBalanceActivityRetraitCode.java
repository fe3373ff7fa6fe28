/*
 * Lets the user withdraw wallet money against a generated code. onCreate loads both balances in a
 * BalanceTask. The OK button checks the amount against the balance of the chosen currency, creates
 * the code and hands the payment to CartPinAskActivity, and onActivityResult then shows the code
 * or a failure. The code is kept in a field and in the saved state so it survives recreation while
 * the PIN screen is on top.
 */
package com.obrador.masolo.additions;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obrador.masolo.R;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import app.action.AppUtils;
import app.store.UserSession;
import config.ApiConfig;

/**
 * Withdrawal by code: the amount is taken from the wallet (eWalletQ-retrait) through the PIN and
 * payment screens, paid out to a withdrawal code that is shown to the user once the payment passed.
 */
public class AddWalletBalanceActivityRetraitCode extends AppCompatActivity {

    private String logTag = AddWalletBalanceActivityRetraitCode.class.getName();
    private EditText amountInput;
    private Spinner currencySpinner;
    private TextView balanceText;
    private ProgressBar progressBar;
    /**
     * Both stay 0 until BalanceTask succeeds, so before then any positive amount is refused as
     * insufficient.
     */
    private double balanceUsd, balanceCdf;
    /**
     * Set just before the PIN screen opens and read back in onActivityResult; null until the first
     * request that passes both checks.
     */
    private String withdrawalCode;

    private void showMessageDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), null)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the code across recreation so the success dialog after a rotation still shows
        // it.
        if (savedInstanceState != null) {
            withdrawalCode = savedInstanceState.getString("withdrawalCode");
        }
        setContentView(R.layout.activity_add_wallet_balance_retrait_code);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.retraitcode_titre));

        amountInput = findViewById(R.id.retraitcodeMontant);
        currencySpinner = findViewById(R.id.retraitcodeDevise);
        balanceText = findViewById(R.id.retraitcodeSolde);
        progressBar = findViewById(R.id.retraitcodeProgress);
        Button okButton = findViewById(R.id.retraitcodeValider);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new String[]{"USD", "CDF"});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currencySpinner.setAdapter(adapter);

        // Strips '+' and keeps characters 3 to 11: "+243812345678" becomes "243812345678", then
        // "812345678". The number must have at least 12 characters after stripping, or substring
        // throws.
        String localNumber = UserSession.getPhoneNumber().replaceAll("\\+", "").substring(3, 12);
        progressBar.setVisibility(View.VISIBLE);
        new BalanceTask().execute(localNumber);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = amountInput.getText().toString();
                // Empty input stops here with a dialog, before parseDouble runs.
                if (TextUtils.isEmpty(amount)) {
                    showMessageDialog(getString(R.string.quickstitre), getString(R.string.quickchampsvide));
                    return;
                }
                String currency = currencySpinner.getSelectedItem().toString();
                // The spinner holds only USD and CDF, so anything not CDF is checked against the
                // USD balance; for example, 50 USD with balanceUsd 40.0 is refused.
                double balance = currency.equals("CDF") ? balanceCdf : balanceUsd;
                if (balance < Double.parseDouble(amount)) {
                    showMessageDialog(getString(R.string.quickstitre), getString(R.string.quickbalanceinsuffisant));
                    return;
                }
                // A new code is made on each tap once both checks pass, so a refused request keeps
                // the previous code.
                withdrawalCode = "RC" + AppUtils.randomDigits(8);
                Intent intent = new Intent(AddWalletBalanceActivityRetraitCode.this, CartPinAskActivity.class);
                intent.putExtra("amountpay", amount);
                intent.putExtra("currency", currency);
                intent.putExtra("bname", "");
                intent.putExtra("bmsisdn", "");
                intent.putExtra("amsisdn", UserSession.getPhoneNumber());
                intent.putExtra("Comptepaiement", withdrawalCode);
                intent.putExtra("chatChild", "Normal");
                // The same eWalletQ-retrait value is sent as the group id, the quick action and
                // the comment, and the withdrawal code goes in Comptepaiement.
                intent.putExtra("userOrGroupId", "eWalletQ-retrait");
                intent.putExtra("Quickaction", "eWalletQ-retrait");
                intent.putExtra("trcomments_nbre", "eWalletQ-retrait");
                intent.putExtra("accountselected", getString(R.string.retraitcode_titre));
                intent.putExtra("classe", "MoneyViewActivity");
                // Request code 1986 is the only one onActivityResult handles.
                startActivityForResult(intent, 1986);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("withdrawalCode", withdrawalCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1986) {
            return;
        }
        // Result 1983 shows the saved code in the success dialog, 252 shows a failure dialog, and
        // any other result, such as a cancel, shows nothing.
        if (resultCode == 1983) {
            showMessageDialog(getString(R.string.checkout_success_title), getString(R.string.retraitcode_code, withdrawalCode));
        } else if (resultCode == 252) {
            showMessageDialog(getString(R.string.alertetitr), getString(R.string.quickechec));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** GET {wallet}/{localNumber}/v1/balance: [{balancequickusd, balancequickcdf, ...}]. */
    private class BalanceTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
            // Builds a fresh client on each call with a 15 second connect timeout; the read
            // timeout is left at the client default.
            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(15, TimeUnit.SECONDS);
            Request request = new Request.Builder()
                    .url(ApiConfig.BASE_URL + args[0] + "/v1/balance")
                    .get()
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // Returns the raw body whatever the status code; any exception becomes the string
                // UNDEFINED.
                return response.body().string();
            } catch (Exception e) {
                Log.e(logTag, "balance " + e.getMessage());
                return "UNDEFINED";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            // Expects an array whose first object holds both balances as strings; UNDEFINED, an
            // empty array or a missing field all throw here and end in the failure dialog, with
            // the balances unchanged.
            try {
                JSONObject b = new JSONArray(result).getJSONObject(0);
                balanceUsd = Double.parseDouble(b.getString("balancequickusd"));
                balanceCdf = Double.parseDouble(b.getString("balancequickcdf"));
                // The text shows the server strings as sent, not the parsed doubles.
                balanceText.setText(b.getString("balancequickusd") + " USD / " + b.getString("balancequickcdf") + " CDF");
            } catch (Exception e) {
                Log.e(logTag, "balance " + result);
                showMessageDialog(getString(R.string.alertetitr), getString(R.string.failed_fetch_data));
            }
        }
    }
}
