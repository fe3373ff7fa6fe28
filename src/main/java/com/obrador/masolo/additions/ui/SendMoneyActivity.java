/*
 * Runs a screen where the signed-in user sends money to a recipient whose name, number and
 * optional amount arrive as intent extras. onCreate works out the sender and recipient countries
 * and currencies, then starts three background calls: an account fetch that saves limits into
 * UserSession, a country check whose answer then triggers the fee and exchange-rate fetch, and a
 * balance fetch. Those calls fill shared fields (countryAllowed, appliedFees, exchangeRate,
 * cadBalance) that the pay button reads later, so pressing pay before they answer hits the "not
 * allowed" or "failed fetch" branch. The keypad and preset buttons write the amount and recompute
 * the converted amount as amount × exchangeRate. Pay opens a bank-account or creditor screen for
 * result code 1983, and onActivityResult shows a success or failure dialog.
 */
package com.obrador.masolo.additions.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import com.cottacush.android.currencyedittext.CurrencyEditText;
import com.google.i18n.phonenumbers.NumberParseException;
import com.obrador.masolo.R;
import com.obrador.masolo.additions.extraviews.MyTextView_Roboto_Regular;
import com.obrador.masolo.utils.MyApp;

import app.action.AppUtils;
import app.action.PrefsStore;

import app.store.NetworkUtils;
import app.store.UserSession;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import model.CreditorAgent;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import twobuttondialog.TwoButtonDialog;

public class SendMoneyActivity extends AppCompatActivity {

    /**
     * amount50 to amount200 are preset buttons that each write a fixed amount. The two currency
     * symbol views show the sender's and the recipient's currency codes.
     */
    private MyTextView_Roboto_Regular recipientNameView, recipientPhoneView, exchangeRateView, feesView, currencySymbolView, currencySymbolViewB, amount50, amount100, amount150, amount200;
    private ImageButton editNameButton, sendMButton, sendM1Button;
    /**
     * cadBalance stays null until the first balance response parses. The pay button treats null as
     * a failed fetch and compares the total only against this CAD value.
     */
    private Double cadBalance, cdfBalance;
    private Float cadBalanceFloat, cdfBalanceFloat;
    private Button payButton;
    private CurrencyEditText amountInput, convertedAmountInput;
    private AppCompatSpinner currencySpinner, currencySpinnerB;
    /**
     * Shared state filled by different paths. The recipient fields come from the intent or the
     * edit-name dialog. currencyA and currencyB come from the two countries. appliedFees,
     * feesStatus, feesCurrencyA and feesCurrencyB and exchangeRate come from fetchCountryFees. The
     * checked* fields and countryAllowed come from CountryCheckTask.
     */
    private String countryIsoA, countryIsoB, appliedFees, feesStatus, feesCurrencyA, feesCurrencyB, exchangeRate, commission, countryLocation, recipientCountry, userMsisdn, recipientName, recipientMsisdn, currencyA, currencyB, displayCurrency, groupCollectId, quickAction, accountType, accountId, email, isBankPay, expiredPeriod, expiredPeriodEnd, checkedCountryCode, checkedCountryName, checkedAppCode, countryStatus, countryAllowed, recipientAccountInfo;
    private String tag = SendMoneyActivity.class.getName();
    /**
     * Starts as NaN and is set back to NaN when backspace is pressed on an already empty amount.
     */
    private double amountValue = Double.NaN;
    private double convertedAmountValue;
    /**
     * Kept as a field so the cancel and send listeners created inside the edit-name click handler
     * can dismiss the same dialog instance.
     */
    Dialog changeNameDialog;

    /**
     * Fetches the balance array with Volley, using the sender's number without its "+" as a path
     * segment. Each array element overwrites the balance fields, so with several elements the last
     * one parsed wins. An element missing one of the three keys throws JSONException, which is
     * logged, and the loop moves on to the next element.
     */
    private void fetchBalance(String user) {

        final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://api.payments.example:8543/api/quicksre/" + user + "/v1/balance",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArrays) {
                        // A null array only shows a toast and leaves the balances unchanged, null
                        // on first load.
                        if (jsonArrays == null) {
                            Toast.makeText(SendMoneyActivity.this, getResources().getString(R.string.failed_fetch_data), Toast.LENGTH_LONG).show();
                        } else {
                            Log.e("INFO", "response categ : " + jsonArrays.toString());
                            JSONObject obj = new JSONObject();

                            for (int i = 0; i < jsonArrays.length(); i++) {
                                try {
                                    JSONObject jsn = jsonArrays.getJSONObject(i);
                                    Double balanceusd = Double.parseDouble(jsn.getString("balancequickusd"));
                                    Double balancecdf = Double.parseDouble(jsn.getString("balancequickcdf"));
                                    // The CAD string is parsed as a float and then widened, so
                                    // cadBalance keeps only float precision, unlike the CDF value,
                                    // which is parsed straight to double.
                                    Double balancecad = (double) Float.parseFloat(jsn.getString("balancequickcad"));
                                    Float balanceUsd = Float.parseFloat(jsn.getString("balancequickusd"));
                                    Float balanceCdf = Float.parseFloat(jsn.getString("balancequickcdf"));
                                    Float balanceCad = Float.parseFloat(jsn.getString("balancequickcad"));

                                    // The USD values parsed above are not stored anywhere. Only
                                    // the CAD and CDF balances are kept for the pay check.
                                    cadBalance = balancecad;
                                    cdfBalance = balancecdf;
                                    cadBalanceFloat = balanceCad;
                                    cdfBalanceFloat = balanceCdf;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error cadBalance keeps its old value, null on first load,
                // so the pay button then shows the failed-fetch message.
                Log.e("INFO", "Error: " + error.getMessage());
            }
        });
        // Queued on the app-wide Volley queue. Volley delivers the listeners on the main thread,
        // so they can touch views directly.
        MyApp.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Loads the sender's account profile on a worker thread. params[0] is only a label ("Json")
     * and params[1] is the number without "+". The result has the form "httpCode|number|RIEN"
     * whenever a response parses as JSON, and "UNDEFINED" on an I/O or JSON failure.
     */
    private class GetAccountInfoTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            com.squareup.okhttp.OkHttpClient client = new com.squareup.okhttp.OkHttpClient();
            // Only the connect timeout is set to 15 seconds. Reads use the client's default
            // timeout.
            client.setConnectTimeout(15L, TimeUnit.SECONDS);

            RequestBody.create(MediaType.parse("application/json"), params[0]);
            Log.d(tag, "Don Creation Request : " + params[1] + " - " + params[0]);
            try {
                com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder().url("https://api.payments.example:8543/api/quicksre/" + params[1] + "/v1/account")
                        .get()
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Cache-Control", "no-cache")
                        .addHeader("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                        .build();
                // execute() blocks until the response arrives, which is acceptable here because
                // doInBackground runs off the main thread.
                com.squareup.okhttp.Response response = client.newCall(request).execute();
                String rcode = response.body().string();
                // The status is read from the network response, the one actually received from the
                // server rather than one served from a cache.
                int httpres = response.networkResponse().code();
                Log.d(tag, "Don httpres avant getAccountInfoTask : " + httpres);
                Log.d(tag, "Don response getAccountInfoTask : " + rcode);
                // The body is parsed before the status is checked, so a non-JSON error body jumps
                // to the catch block and the task returns "UNDEFINED".
                JSONObject jsonObj = new JSONObject(rcode);

                Log.d(tag, "Payement httpres getAccountInfoTask: " + httpres);

                if (httpres == 200) {
                    // getString throws if any of these keys is missing. All reads happen before
                    // the first save, so one missing key means no setting is written at all.
                    String firstName = jsonObj.getString("noms");
                    String lastName = jsonObj.getString("prenom");
                    String idUploaded = jsonObj.getString("iduploaded");
                    String idTypeUpload = jsonObj.getString("idtypeupload");
                    String translimit = jsonObj.getString("translimit");
                    String limitj = jsonObj.getString("limitj");
                    String limitm = jsonObj.getString("limitm");
                    String limitcountj = jsonObj.getString("limitcountj");
                    String limitin = jsonObj.getString("limitin");
                    String limitout = jsonObj.getString("limitout");
                    String phoneSerial = jsonObj.getString("phoneserial");
                    String partyId = jsonObj.getString("partyid");
                    String aStatus = jsonObj.getString("astatus");
                    String promo = jsonObj.getString("promo");
                    String webPin = jsonObj.getString("webpin");
                    UserSession.saveSetting("iduploaded", idUploaded);
                    UserSession.saveSetting("idtypeupload", idTypeUpload);
                    UserSession.saveSetting("translimit", translimit);
                    UserSession.saveSetting("limitj", limitj);
                    UserSession.saveSetting("limitm", limitm);
                    UserSession.saveSetting("limitin", limitin);
                    UserSession.saveSetting("limitcountj", limitcountj);
                    UserSession.saveSetting("limitout", limitout);
                    UserSession.saveSetting("phoneserial", phoneSerial);
                    UserSession.saveSetting("partyid", partyId);
                    UserSession.saveSetting("astatus", aStatus);
                    UserSession.saveSetting("promo", promo);
                    UserSession.saveSetting("webpin", webPin);
                    Log.d(tag, "noms Response getAccountInfoTask: " + firstName);
                    Log.d(tag, "prenom Response getAccountInfoTask: " + lastName);
                    Log.d(tag, "iduploaded Response getAccountInfoTask: " + idUploaded);
                    Log.d(tag, "idtypeupload Response getAccountInfoTask: " + idTypeUpload);
                    Log.d(tag, "limitj Response getAccountInfoTask: " + limitj);
                    // The three id flags follow "iduploaded" only: exactly "yes" sets all three to
                    // "yes", and any other value sets all three to "no".
                    if (idUploaded.equals("yes")) {
                        UserSession.setIdUploaded("yes");
                        UserSession.setIdTypeUpload("yes");
                        UserSession.setIdChecked("yes");
                    } else {
                        UserSession.setIdUploaded("no");
                        UserSession.setIdTypeUpload("no");
                        UserSession.setIdChecked("no");
                    }
                    // Both status branches return the same format. Only the leading code tells
                    // them apart.
                    return httpres + "|" + params[1] + "|RIEN";
                } else {
                    return httpres + "|" + params[1] + "|RIEN";

                }

            } catch (IOException | JSONException ex) {
                ex.printStackTrace();

                Log.d(tag, "Payement IOException getAccountInfoTask: " + ex.getMessage());
            }
            return "UNDEFINED";
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d(tag, "Payement GETTING OnPost Code getAccountInfoTask : " + result);
            // The first "|" field is the HTTP code, or the whole string "UNDEFINED". It is only
            // logged, and nothing in the screen waits on it.
            String code = result.split("\\|")[0].toString();

            Log.d(tag, "Payement GETTING OnPost ON CODE ONLY  getAccountInfoTask : " + code);
        }
    }

    /**
     * Asks the server whether payments to a country are enabled. params[0] is the recipient's
     * region code with a leading space, and params[1] is the app id ("1" from onCreate).
     * doInBackground assigns the checked* fields and countryAllowed from the worker thread.
     * onPostExecute then stores the returned value and chains the fee fetch.
     */
    private class CountryCheckTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            com.squareup.okhttp.OkHttpClient client = new com.squareup.okhttp.OkHttpClient();
            client.setConnectTimeout(15L, TimeUnit.SECONDS);
            // Spaces are stripped from the code, so the " CA" passed by onCreate becomes "CA" in
            // the query string.
            String url = "https://api.payments.example:8543/ushop/countrycheck?CheckCountryCode&countryCode=" + params[0].replaceAll(" ", "") + "&appsId=" + params[1];

            RequestBody.create(MediaType.parse("application/json"), params[0]);
            Log.d(tag, "Don Creation Request : " + params[1] + " - " + params[0]);
            try {
                com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder().url(url)
                        .get()
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Cache-Control", "no-cache")
                        .addHeader("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                        .build();
                com.squareup.okhttp.Response response = client.newCall(request).execute();
                String rcode = response.body().string();
                int httpres = response.networkResponse().code();
                Log.d(tag, "Don httpres avant getAccountInfoTaskBCheck : " + httpres);
                Log.d(tag, "Don response getAccountInfoTaskBCheck : " + rcode);
                JSONObject jsonObj = new JSONObject(rcode);

                Log.d(tag, "Payement httpres getAccountInfoTaskBCheck: " + httpres);

                // A status other than 200 leaves countryAllowed as it was, which is "no" as set in
                // onCreate, so payments stay blocked.
                if (httpres == 200) {
                    checkedCountryCode = jsonObj.getString("countrycode");
                    checkedCountryName = jsonObj.getString("countryname");
                    checkedAppCode = jsonObj.getString("app_code");
                    countryStatus = jsonObj.getString("countrystatus");

                    // Only a countrystatus of exactly "1" allows the country. Any other value,
                    // such as "0" or "2", maps to "no".
                    if (countryStatus.equals("1")){
                        countryAllowed = "Y";
                    }else {
                        countryAllowed = "no";
                    }

                    Log.d(tag, "noms Response getAccountInfoTaskBCheck: " + checkedCountryCode);
                    Log.d(tag, "prenom Response getAccountInfoTaskBCheck: " + checkedCountryName);
                    Log.d(tag, "iduploaded Response getAccountInfoTaskBCheck: " + checkedAppCode);
                    Log.d(tag, "idtypeupload Response getAccountInfoTaskBCheck: " + countryStatus);
                    Log.d(tag, "limitj Response getAccountInfoTaskBCheck: " + countryAllowed);
                }

            } catch (IOException | JSONException ex) {
                ex.printStackTrace();

                // Any network or parse failure forces "no", so the pay button refuses the country.
                countryAllowed = "no";

                Log.d(tag, "Payement IOException getAccountInfoTaskBCheck: " + ex.getMessage());
            }
            return countryAllowed;
        }

        @Override
        protected void onPostExecute(String result) {
            // Reassigned on the main thread so the pay button sees the task's final answer.
            countryAllowed = result;

            // Same rule as in onCreate. A recipient string containing ";" is charged in the
            // sender's own country. Otherwise all "+" signs are removed and one is put back, so
            // both "++15551" and "15551" become "+15551".
            String new_userInfo = recipientMsisdn.contains(";") ? userMsisdn : "+" + recipientMsisdn.replaceAll("\\+", "");
            try {

                Log.e(tag, "now ========== fetchCountryFees " + AppUtils.regionCodeForPhone(userMsisdn));
                if (NetworkUtils.isOnline(SendMoneyActivity.this)) {
                    // Fees are always quoted for an amount of "100", whatever the user has typed,
                    // so the shown rate and fees refer to that fixed amount.
                    fetchCountryFees("" + AppUtils.regionCodeForPhone(userMsisdn), "" + AppUtils.regionCodeForPhone(new_userInfo), "100", userMsisdn.replaceAll("\\+", ""));
                }
            } catch (NumberParseException e) {
                e.printStackTrace();
                Log.e(tag, "now ========== fetchCountryFees " + e.getMessage());
            }
        }
    }

    /**
     * Binds every view this screen uses. It must run after setContentView and before anything that
     * touches these fields.
     */
    private void initViews() {
        payButton = findViewById(R.id.pay);
        recipientNameView = findViewById(R.id.send_to);
        recipientPhoneView = findViewById(R.id.send_to1);
        editNameButton = findViewById(R.id.image_button_edit_usernamebok);
        sendMButton = findViewById(R.id.sendM);
        sendM1Button = findViewById(R.id.sendM1);
        amountInput = findViewById(R.id.edtxt);
        convertedAmountInput = findViewById(R.id.edtxt1);
        currencySpinner = findViewById(R.id.sp_currency);
        currencySpinnerB = findViewById(R.id.sp_currency1);
        amount50 = findViewById(R.id.amount50);
        amount100 = findViewById(R.id.amount100);
        amount150 = findViewById(R.id.amount150);
        amount200 = findViewById(R.id.amount200);
        currencySymbolView = findViewById(R.id.symbol_currency);
        currencySymbolViewB = findViewById(R.id.symbol_currency1);
        exchangeRateView = findViewById(R.id.taux);
        feesView = findViewById(R.id.fees);

        // The amount fields take no focus or cursor, and both currency spinners are disabled. The
        // amount can then change only through the keypad and preset buttons, and the currencies
        // stay fixed to the two countries.
        amountInput.setFocusable(false);
        amountInput.setCursorVisible(false);
        currencySpinner.setFocusable(false);
        currencySpinner.setEnabled(false);
        currencySpinner.setClickable(false);
        convertedAmountInput.setFocusable(false);
        convertedAmountInput.setCursorVisible(false);
        currencySpinnerB.setFocusable(false);
        currencySpinnerB.setEnabled(false);
        currencySpinnerB.setClickable(false);
    }

    /**
     * Warns that the balance is too low. The positive button opens DepositActivity with action
     * "depot", and the single-top plus clear-top flags reuse an existing instance of that screen
     * in the task if one is there.
     */
    private void showInsufficientBalanceDialog() {
        TwoButtonDialog.warning(this)
                .setTitle(getString(R.string.alertetitr))
                .setMessage(getString(R.string.quickbalanceinsuffisant))
                .setIcon(R.drawable.ic_baseline_account_balance_wallet_24)
                .setNegativeText(getString(R.string.later))
                .setPositiveText(getString(R.string.fund))
                .setListener(new TwoButtonDialog.Listener() {
                    @Override
                    public void onPositive() {
                        Log.e(tag, "Compte pass 3 : ");
                        Intent cashout = new Intent(SendMoneyActivity.this, DepositActivity.class);
                        cashout.putExtra("action", "depot");
                        cashout.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        cashout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(cashout);
                    }

                    @Override
                    public void onNegative() {

                    }
                }).show();
    }

    /**
     * Builds the outcome dialog from the dialog_feedback layout. A failed value of 0 shows the
     * sent amount and the success image, and any other value shows the message alone.
     */
    private void showResultDialog(String headerTitle, String messageBody, int failed) {


        // Not cancelable, so it closes only through its positive button or the layout's btnSend.
        final MaterialDialog resultDialog = new MaterialDialog.Builder(this)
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
                }).build();

        View view = resultDialog.getCustomView();
        resultDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_transparent_background);
        AppCompatTextView message = view.findViewById(R.id.message);


        TextView tvMoney = view.findViewById(R.id.tvMoney);
        TextView tvto = view.findViewById(R.id.tvto);
        TextView tv_userName = view.findViewById(R.id.tv_userName);
        ImageView success = view.findViewById(R.id.success);

        Button btnSend = view.findViewById(R.id.btnSend);

        // Currency marks, separators and spaces are stripped before displayCurrency is appended,
        // so "$1,250" shown in CAD becomes "1250 CAD".
        tvMoney.setText(amountInput.getText().toString().replaceAll("\\$", "").replaceAll("Fc", "").replaceAll("\\.", "").replaceAll("\\,", "").replaceAll(" ", "") + " " + displayCurrency);
        tvto.setText(getString(R.string.msgadd));

        // In the failure case the success image, amount, "to" text and user name are hidden, so
        // only the message text is left.
        if (failed != 0) {
            success.setVisibility(View.GONE);
            tvMoney.setVisibility(View.GONE);
            tvto.setVisibility(View.GONE);
            tv_userName.setVisibility(View.GONE);

        }

        btnSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resultDialog.dismiss();
            }
        });

        message.setText(messageBody);

        resultDialog.show();
    }

    /**
     * Shows errorMsg in an error-style two-button dialog. Neither button takes any action beyond a
     * log line on the positive one.
     */
    private void showErrorDialog(String errorMsg, int errorPic) {

        TwoButtonDialog.error(this)
                .setTitle(getString(R.string.alertetitr))
                .setMessage(errorMsg)
                .setIcon(R.drawable.ic_baseline_cancel_24)
                .setNegativeText(getString(R.string.ok))
                .setPositiveText(getString(R.string.now))
                .setListener(new TwoButtonDialog.Listener() {
                    @Override
                    public void onPositive() {
                        Log.e(tag, "Compte pass 3 : ");
                    }

                    @Override
                    public void onNegative() {

                    }
                }).show();
    }

    /**
     * Asks for the user's first and last name, with setNoms shown as the dialog message. It cannot
     * be cancelled by touching outside, only through its buttons.
     */
    private void showCompleteInfoDialog(String setNoms) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View subView = inflater.inflate(R.layout.editnameprenom, null);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getString(R.string.compleinfos));
        dialog.setIcon(R.drawable.user_img);
        dialog.setCancelable(false);

        dialog.setMessage(setNoms);

        final EditText firstNameEdit = subView.findViewById(R.id.etfname);
        final EditText lastNameEdit = subView.findViewById(R.id.etlname);
        final TextView textv = subView.findViewById(R.id.textv);

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.e(tag, "Firstname etfname kotisa ddd " + firstNameEdit.getText().toString());
                Log.e(tag, "Firstname etlname kotisa ddd " + lastNameEdit.getText().toString());
                // The non-short-circuit "|" evaluates both emptiness checks. If either field is
                // empty, the warning is written into textv and nothing is saved.
                if ((TextUtils.isEmpty(firstNameEdit.getText().toString())) | (TextUtils.isEmpty(lastNameEdit.getText().toString()))) {
                    textv.setText(getString(R.string.quickchampsvidex));
                } else {
                    UserSession.setFirstName(firstNameEdit.getText().toString());
                    UserSession.setLastName(lastNameEdit.getText().toString());

                    // After saving the names, the account update screen opens only when the
                    // "enchaiEnregistrement" setting is exactly "1".
                    if (UserSession.getSetting("enchaiEnregistrement").equals("1")) {
                        Intent idscanImage = new Intent(SendMoneyActivity.this, AccountUpdateActivity.class);
                        idscanImage.putExtra("inapp", "yes");
                        idscanImage.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // setFlags replaces the flags set on the line above, so only
                        // FLAG_ACTIVITY_CLEAR_TOP is in effect when this intent starts.
                        idscanImage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(idscanImage);
                    }
                }
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setView(subView);

        dialog.show();
    }

    /**
     * Fetches the fee and exchange rate between two region codes for a given amount, with amsisdn
     * as the sender's number without "+". Spaces are stripped from both codes before they go into
     * the query string. A successful response fills the fee fields and rewrites the rate and fee
     * labels.
     */
    public void fetchCountryFees(final String countrya, final String countryb, String amountpaybon, final String amsisdn) {
        try {
            String url = "https://api.payments.example:8543/apimoney/quicksre/" + amsisdn + "/v1/countryfees?getCountryFeesABN&countrycodea=" + countrya.replaceAll(" ","") + "&countrycodeb=" + countryb.replaceAll(" ","") + "&amount="+amountpaybon;
            Log.e(tag, countrya + " url : " + url);

            final JSONObject[] jsonObject = new JSONObject[1];
            jsonObject[0] = new JSONObject();
            JsonObjectRequest jsonArrObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObjects) {
                            Log.e(tag, countrya + " response fetchCountryFees 1 : " + jsonObjects.toString());
                            try {
                                // Each getString can throw. Fields assigned before a missing key
                                // keep their new values, and the fields after it, including the
                                // two labels, keep their old ones.
                                appliedFees = jsonObjects.getString("fraisapplied");
                                feesStatus = jsonObjects.getString("qstatus");
                                feesCurrencyA = jsonObjects.getString("currencya");
                                feesCurrencyB = jsonObjects.getString("currencyb");
                                exchangeRate = jsonObjects.getString("qrateexchange");
                                Log.e(tag, countrya + " response fetchCountryFees qrateexchange : " + feesCurrencyA + " ; " + appliedFees + " ; " + feesCurrencyB + " ; " + exchangeRate);

                                // The rate label pairs the sender's currency with the server's
                                // currencyb, for example "1 CAD = 0.75 USD" if that is how
                                // R.string.exchrat is laid out.
                                exchangeRateView.setText(getString(R.string.exchrat, currencyA, exchangeRate, feesCurrencyB));
                                // The fee amount is shown in the sender's currency, the same
                                // currency the pay button adds it to.
                                feesView.setText(getString(R.string.fees, appliedFees, currencyA));

                                Log.e(tag, countrya + " response fetchCountryFees erererre : " + feesCurrencyA + " ; " + appliedFees + " ; " + feesCurrencyB);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError requestError) {
                    // On a request error the commission becomes "0", so the pay button's total is
                    // just the typed amount.
                    appliedFees = "0";
                    Log.e(tag, "Error : " + requestError.getMessage());
                }
            });
            MyApp.getInstance().addToRequestQueue(jsonArrObjRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_moneyx);
        initViews();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.sendmoney));

        // Starts as "no" so the pay button refuses to proceed until CountryCheckTask reports
        // countrystatus "1".
        countryAllowed = "no";
        userMsisdn = UserSession.getUserMsisdn();
        countryLocation = UserSession.getRegion();

        Bundle bn = getIntent().getExtras();
        if (bn != null) {
            recipientName = bn.getString("bname");
            recipientMsisdn = bn.getString("bmsisdn");
            quickAction = bn.getString("Quickaction");
            groupCollectId = bn.getString("groupcollectid");
            email = bn.getString("email");
            // "eamountpay" is used when present, with "amountpay" as the fallback. If neither
            // extra exists, null is set as the text.
            amountInput.setText(bn.getString("eamountpay", bn.getString("amountpay")));
        }

        // Looks up saved bank details for this recipient. A non-empty value later sends the pay
        // flow to the bank account screen.
        recipientAccountInfo = UserSession.getRecipientAccountInfo(recipientMsisdn);
        Log.e(tag, "iSreceipientIn  " + recipientAccountInfo);

        recipientNameView.setText(recipientName);
        recipientPhoneView.setText(recipientMsisdn);

        // A recipient whose number can't be parsed (one given without its "+", as a likelemba
        // withdrawal sends it) is taken to be in the sender's country.
        recipientCountry = countryLocation;
        try {
            // The phone number's region, as a two-letter code, replaces the default only when
            // parsing succeeds.
            recipientCountry = AppUtils.regionCodeForPhone(recipientMsisdn);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        // Three-letter codes for the sender's and recipient's countries, derived from the
        // two-letter region codes.
        countryIsoA = AppUtils.countryIso3ForCode(countryLocation);
        countryIsoB = AppUtils.countryIso3ForCode(recipientCountry);

        Log.e(tag, "countryISOA " + countryIsoA + " countryISOB " + countryIsoB + " countrylocation " + countryLocation);
        Log.e(tag, "getCurrencySymbol1 " + AppUtils.currencyCodeLogged(countryLocation) + " getCurrencySymbolB " + AppUtils.currencyCodeLogged(recipientCountry) + " countrylocation " + countryLocation);
        // The country picker library's country objects are used here only for their flag
        // drawables.
        com.mukesh.countrypicker.Country countryFlag = com.mukesh.countrypicker.Country.getCountryByISO(countryLocation);
        com.mukesh.countrypicker.Country countryFlag2 = com.mukesh.countrypicker.Country.getCountryByISO(recipientCountry);

        int flagA = countryFlag.getFlag();
        int flagB = countryFlag2.getFlag();

        boolean isOnline = NetworkUtils.isOnline(this);

        // The account profile is fetched only when the device is online. Offline, the session
        // keeps whatever limits it already had.
        if (isOnline) {
            new GetAccountInfoTask().execute("Json", userMsisdn.replaceAll("\\+", ""));
        }

        // The flags are drawn at the right end of each amount field: the sender's flag on the
        // typed amount and the recipient's on the converted one.
        amountInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, flagA, 0);
        convertedAmountInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, flagB, 0);
        currencySymbolView.setText(AppUtils.currencyCodeLogged(countryLocation));
        currencySymbolViewB.setText(AppUtils.currencyCodeLogged(recipientCountry));
        // currencyA and displayCurrency both hold the sender's currency. The first goes into
        // labels and extras, and the second into the result dialog.
        currencyA = AppUtils.currencyCodeLogged(countryLocation);
        currencyB = AppUtils.currencyCodeLogged(recipientCountry);
        displayCurrency = AppUtils.currencyCodeLogged(countryLocation);


        // The shop's merchant list ("category-price-supplier;" entries, no phone number) is checked and charged in the sender's country.
        String new_userInfo = recipientMsisdn.contains(";") ? userMsisdn : "+" + recipientMsisdn.replaceAll("\\+", "");
        CountryCheckTask task = new CountryCheckTask();

        // Runs the recipient's country check in the background; the fees are fetched once it has answered
        try {

            // The region code gets a leading space, which CountryCheckTask strips again when it
            // builds its URL. The fee fetch starts from that task's onPostExecute.
            task.execute(new String[]{" " + AppUtils.regionCodeForPhone(new_userInfo), "1"});

        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        Log.e(tag, "now ========== countryallowedFlag " + countryAllowed);

        if (NetworkUtils.isOnline(this)) {
            // The balance is requested only when online. Offline, cadBalance stays null and the
            // pay button reports a failed fetch.
            fetchBalance(userMsisdn.replaceAll("\\+", ""));
        }


        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Log.e(tag, "limit check === " + UserSession.getFirstName() + " dd " + UserSession.getLastName());

                // Takes the fee as it stands at click time. It is null if the fee fetch never
                // answered, or "0" if it failed.
                commission = appliedFees;

                Double montfinal = 0.0, montantTot = 0.0;
                try {


                    // Every character other than letters, digits and dots is turned into a space
                    // and then removed, so "$1,250.50" becomes "1250.50" before parsing.
                    montantTot = Double.parseDouble(amountInput.getText().toString().replaceAll("[^a-zA-Z0-9.]", " ").replaceAll(" ", ""));
                    // The total is the amount plus the fee. For example, an amount of 100 with
                    // fraisapplied "2.5" gives 102.5.
                    montfinal = montantTot + Double.parseDouble(commission);
                } catch (Exception exx) {
                    // If the fee is null or not numeric, the total is the amount alone. If the
                    // amount itself fails to parse, both stay 0.0.
                    montfinal = montantTot;
                }
                Log.e(tag, "montant tot " + montfinal + " avant " + amountInput.getText().toString().replaceAll("[^a-zA-Z0-9.]", " ").replaceAll(" ", "") + " commissionfinal " + commission);

                // The checks run in a fixed order: both names set, amount entered, country
                // allowed, balance loaded, and balance at least the total. Only the first failing
                // check shows a dialog.
                if ((UserSession.getFirstName().isEmpty()) || (UserSession.getFirstName() == null)) {
                    showCompleteInfoDialog(getString(R.string.enter_infosmanquand));
                } else if ((UserSession.getLastName().isEmpty()) || (UserSession.getLastName() == null)) {
                    showCompleteInfoDialog(getString(R.string.enter_infosmanquand));
                } else if (TextUtils.isEmpty(amountInput.getText().toString())) {
                    showErrorDialog(getString(R.string.quickchampsvidex), R.drawable.ic_app_icon_200dp);
                } else if (countryAllowed.equals("no")) {
                    showErrorDialog(getString(R.string.quickdcountrynotallowed, ""), R.drawable.ic_app_icon_200dp);
                } else if (cadBalance == null) {
                    showErrorDialog(getString(R.string.failed_fetch_data), R.drawable.ic_app_icon_200dp);
                } else if (cadBalance < montfinal) {
                    showInsufficientBalanceDialog();
                } else {

                    // Defaults are filled only when the intent did not supply them. groupCollectId
                    // becomes "Interact-" followed by the sender's number.
                    if (quickAction == null) quickAction = "WalletQ-InteractTrans";
                    accountType = "Interact";
                    if (groupCollectId == null) groupCollectId = accountType+"-" + userMsisdn;

                    // Saved bank details for the recipient lead to the bank account screen, and no
                    // details lead to the creditor selection screen.
                    if ((recipientAccountInfo != null) && (!TextUtils.isEmpty(recipientAccountInfo)) && (!recipientAccountInfo.equals(""))) {

                        CreditorAgent creditor = new CreditorAgent();
                        try {
                            // The saved string must have at least 8 ";"-separated fields. Field 3
                            // is the bank name, field 4 holds a "|"-separated list whose element 2
                            // is used as both the bank code and the creditor type, and fields 5 to
                            // 7 are the account name, branch and status.
                            String[] str = recipientAccountInfo.split("\\;");
                            String bankname = str[3].trim().toString();
                            String[] strinfos = str[4].trim().toString().split("\\|");
                            creditor.setBankName(bankname);
                            creditor.setBankCode(strinfos[2].trim().toString());
                            creditor.setCreditorType(strinfos[2].trim().toString());
                            creditor.setAccountName(str[5].trim().toString());
                            creditor.setBranch(str[6].trim().toString());
                            creditor.setStatus(str[7].trim().toString());
                        } catch (Exception e) {
                            // A short or malformed saved string shows the exception message and
                            // returns without leaving the screen.
                            showErrorDialog(getString(R.string.erreur2, e.getMessage()), R.drawable.ic_app_icon_200dp);
                            return;
                        }

                        Intent transintent = new Intent(SendMoneyActivity.this, AccountNumberActivity.class);
                        transintent.putExtra("bankname", "" + creditor.getBankName());
                        transintent.putExtra("bankmemberid", "" + creditor.getBankMemberId());
                        transintent.putExtra("creditorAgent", creditor);
                        transintent.putExtra("iSreceipientIn", "" + recipientAccountInfo);
                        transintent.putExtra("iSreceipientIn1", "yes");

                        // The amount extras are cleaned the same way as for the balance check.
                        // "amountpayb" is the converted amount from the second field.
                        transintent.putExtra("amountpay", "" + amountInput.getText().toString().replaceAll("[^a-zA-Z0-9.]", " ").replaceAll(" ", ""));
                        transintent.putExtra("amountpaybon", "" + amountInput.getText().toString().replaceAll("[^a-zA-Z0-9.]", " ").replaceAll(" ", ""));
                        transintent.putExtra("amountpayb", "" + convertedAmountInput.getText().toString().replaceAll("[^a-zA-Z0-9.]", " ").replaceAll(" ", ""));
                        transintent.putExtra("currency", currencyA);
                        transintent.putExtra("currencya", currencyA);
                        transintent.putExtra("currencyb", currencyB);
                        transintent.putExtra("bname", recipientName);
                        transintent.putExtra("bmsisdn", recipientMsisdn);
                        transintent.putExtra("amsisdn", userMsisdn);
                        transintent.putExtra("Comptepaiement", userMsisdn);
                        transintent.putExtra("comptebox", "comptebox");
                        transintent.putExtra("commission", "" + commission);
                        transintent.putExtra("chatChild", "Normal");
                        transintent.putExtra("chatChild", "Normal");
                        transintent.putExtra("groupcollectid", groupCollectId);
                        transintent.putExtra("userOrGroupId", groupCollectId);
                        transintent.putExtra("Quickaction", quickAction);
                        transintent.putExtra("trcomments_nbre", groupCollectId);
                        transintent.putExtra("classe", "MoneyViewActivity");
                        transintent.putExtra("accountselected", accountType + "-" + accountId);
                        transintent.putExtra("email", email);
                        transintent.putExtra("isbankpay", isBankPay);
                        transintent.putExtra("email", email);
                        transintent.putExtra("expiredperiod", expiredPeriod);
                        transintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // The request code 1983 is what onActivityResult checks, together with a
                        // result code of 1983, to decide on the success dialog.
                        startActivityForResult(transintent, 1983);
                    } else {
                        // With no saved bank details the recipient's account is chosen on the next
                        // screen, so "iSreceipientIn1" is "no" and the two expiry values are
                        // joined with ";".
                        Intent transintent = new Intent(SendMoneyActivity.this, AccountCreditorActivity.class);
                        transintent.putExtra("amountpay", "" + amountInput.getText().toString().replaceAll("[^a-zA-Z0-9.]", " ").replaceAll(" ", ""));
                        transintent.putExtra("amountpaybon", "" + amountInput.getText().toString().replaceAll("[^a-zA-Z0-9.]", " ").replaceAll(" ", ""));
                        transintent.putExtra("amountpayb", "" + convertedAmountInput.getText().toString().replaceAll("[^a-zA-Z0-9.]", " ").replaceAll(" ", ""));
                        transintent.putExtra("currency", currencyA);
                        transintent.putExtra("currencya", currencyA);
                        transintent.putExtra("currencyb", currencyB);
                        transintent.putExtra("bname", recipientName);
                        transintent.putExtra("bmsisdn", recipientMsisdn);
                        transintent.putExtra("amsisdn", userMsisdn);
                        transintent.putExtra("iSreceipientIn", "" + recipientAccountInfo);
                        transintent.putExtra("iSreceipientIn1", "no");
                        transintent.putExtra("Comptepaiement", userMsisdn);
                        transintent.putExtra("comptebox", "comptebox");
                        transintent.putExtra("commission", "" + commission);
                        transintent.putExtra("chatChild", "Normal");
                        transintent.putExtra("groupcollectid", groupCollectId);
                        transintent.putExtra("userOrGroupId", groupCollectId);
                        transintent.putExtra("Quickaction", quickAction);
                        transintent.putExtra("trcomments_nbre", groupCollectId);
                        transintent.putExtra("classe", "MoneyViewActivity");
                        transintent.putExtra("accountselected", accountType + "-" + accountId);
                        transintent.putExtra("email", email);
                        transintent.putExtra("isbankpay", isBankPay);
                        transintent.putExtra("expiredperiod", expiredPeriod + ";" + expiredPeriodEnd);
                        transintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // Uses the same request code as the bank path, so both screens report back
                        // through onActivityResult the same way.
                        startActivityForResult(transintent, 1983);
                    }
                }
            }
        });

        editNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A full-screen dialog with no title bar. A new one is created on every click and
                // stored in the field for the inner listeners.
                changeNameDialog = new Dialog(SendMoneyActivity.this, android.R.style.Theme_Black_NoTitleBar);
                changeNameDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_transparent_background);
                changeNameDialog.setContentView(R.layout.dialog_change_name);

                final EditText fname = (EditText) changeNameDialog.findViewById(R.id.fname);
                final EditText lname = (EditText) changeNameDialog.findViewById(R.id.lname);

                Button send = (Button) changeNameDialog.findViewById(R.id.btnSend);

                Button cancel = (Button) changeNameDialog.findViewById(R.id.cancel);

                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        changeNameDialog.dismiss();
                    }
                });

                send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The recipient name changes only when both parts are non-empty, and it
                        // becomes "first last". The dialog closes either way.
                        if (!(TextUtils.isEmpty(fname.getText())) && !(TextUtils.isEmpty(lname.getText()))) {

                            recipientNameView.setText(fname.getText().toString() + " " + lname.getText().toString());
                            recipientName = fname.getText().toString() + " " + lname.getText().toString();
                        }
                        changeNameDialog.dismiss();
                    }
                });

                changeNameDialog.show();
            }
        });

        // Each preset writes its amount and converts it at the fetched rate. For example,
        // exchangeRate "0.75" and 50 give 37.5. If the rate has not arrived, the exception is
        // swallowed and the converted field keeps its old text.
        amount50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountInput.setText("50");
                try {
                    Double nvxamou = (Double.parseDouble(exchangeRate)) * (Double.parseDouble(amountInput.getText().toString()));
                    convertedAmountInput.setText("" + nvxamou);
                }catch (Exception ex){

                }
            }
        });

        amount100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountInput.setText("100");
                try {
                    Double nvxamou = (Double.parseDouble(exchangeRate)) * (Double.parseDouble(amountInput.getText().toString()));
                    convertedAmountInput.setText("" + nvxamou);
                }catch (Exception ex){

                }
            }
        });

        amount150.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountInput.setText("150");
                try {
                    Double nvxamou = (Double.parseDouble(exchangeRate)) * (Double.parseDouble(amountInput.getText().toString()));
                    convertedAmountInput.setText("" + nvxamou);
                }catch (Exception ex){

                }
            }
        });

        amount200.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountInput.setText("200");
                try {
                    Double nvxamou = (Double.parseDouble(exchangeRate)) * (Double.parseDouble(amountInput.getText().toString()));
                    convertedAmountInput.setText("" + nvxamou);
                }catch (Exception ex){

                }
            }
        });

        // The ten digit buttons are found by their resource names "numeric_pad_0" to
        // "numeric_pad_9". Each gets a touch listener that updates the amount and vibrates for 30
        // ms, or for three times 100 ms.
        for (int i = 0; i < 10; ++i) {
            int resID = getResources().getIdentifier("numeric_pad_" + i, "id", getPackageName());
            Button numericKeypadButton = (Button) findViewById(resID);
            numericKeypadButton.setOnTouchListener(new VibrateOnTouchListener(30, 100));
        }

        ImageButton numeric_pad_empty = (ImageButton) findViewById(R.id.numeric_pad_empty);
        // Clears only the typed amount. The converted field keeps its last value.
        numeric_pad_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String str_switch = amountInput.getText().toString();
                amountInput.setText("");

            }
        });

        ImageButton numeric_pad_backspace = (ImageButton) findViewById(R.id.numeric_pad_backspace);
        numeric_pad_backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Removes the last character and reconverts, with commas dropped before parsing.
                // If the rest does not parse, for example when it becomes empty or the rate is
                // missing, the converted field is cleared.
                if (amountInput.getText().length() > 0) {

                    CharSequence text = amountInput.getText();
                    amountInput.setText(text.subSequence(0, text.length() - 1));
                    try {
                        Double nvxamou = (Double.parseDouble(exchangeRate)) * (Double.parseDouble(amountInput.getText().toString().replaceAll(",", "")));
                        convertedAmountInput.setText("" + nvxamou);
                    } catch (Exception ex) {
                        convertedAmountInput.setText("");
                    }
                }

                else {

                    // Backspace on an empty amount resets both stored values to NaN and clears
                    // both fields.
                    amountValue = Double.NaN;
                    convertedAmountValue = Double.NaN;

                    amountInput.setText("");
                    convertedAmountInput.setText("");
                }
            }
        });
    }

    /**
     * Handles a digit press on touch-down. It updates the amount through handleKeypadPress and
     * gives haptic feedback chosen by its return value.
     */
    private class VibrateOnTouchListener implements View.OnTouchListener {
        private final int longVibrationMs;
        private final int shortVibrationMs;

        public VibrateOnTouchListener(int shortVibrationMs, int longVibrationMs) {
            this.shortVibrationMs = shortVibrationMs;
            this.longVibrationMs = longVibrationMs;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // -1 (entry equals the PIN) shows a toast. 0 and 1 give a short vibration of
                // shortVibrationMs, 30 ms from onCreate. 2 gives longVibrationMs × 3, or 300 ms.
                switch (handleKeypadPress(view)) {
                    case -1:
                        Toast.makeText(SendMoneyActivity.this, "OOups XXX ! ", Toast.LENGTH_LONG).show();
                        break;
                    case 0:
                    case 1:
                        vibrator.vibrate(shortVibrationMs);
                        break;
                    case 2:
                        vibrator.vibrate(longVibrationMs*3);
                        break;
                }
            }
            // Returning true consumes every touch event, so the view's own click handling never
            // runs for these buttons.
            return true;
        }
    }

    // Returns -1 when the entry matches the PIN, 0 when the entry changed,
    // 1 when nothing changed and 2 when a full-length entry is not the PIN.
    public int handleKeypadPress(View view) {

        Button keypadButton = (Button) view;
        String amountText = amountInput.getText().toString();
        int result = 1;

        // The action comes from the button's tag, not its label: "clear", "backspace", or a digit
        // string that is appended.
        String buttonText = keypadButton.getTag().toString();
        switch (buttonText) {
            case "clear":
                amountText = "";
                result = 0;
                break;
            case "backspace":
                if (amountText.length() > 0) {
                    amountText = amountText.substring(0, amountText.length() - 1);
                    result = 0;
                }
                break;
            default:
                // The entry is capped at 12 characters. Once 12 are reached, further digits are
                // not appended, and each press repeats the PIN check.
                if (amountText.length() < 12) {
                    amountText += buttonText;
                }
                // For example, with 11 characters typed, one more digit makes 12 and triggers the
                // PIN comparison. With 5 typed, the digit is added and the result is 0.
                if (amountText.length() == 12) {
                    result = verifyPin(amountText) ? -1 : 2;
                } else {
                    result = 0;
                }
                break;
        }
        amountInput.setText(amountText);


        try {
            // Same conversion as the preset buttons, with commas dropped first. Any failure leaves
            // the converted field unchanged.
            Double nvxamou = (Double.parseDouble(exchangeRate)) * (Double.parseDouble(amountText.replaceAll(",", "")));
            convertedAmountInput.setText("" + nvxamou);
        } catch (Exception ex) {

        }

        return result;
    }

    public boolean verifyPin(String UserEnterPin) {
        // Reads the stored "pin" preference and compares it with the entry as exact strings.
        String pin = PrefsStore.getPref(SendMoneyActivity.this, "pin");

        if (pin.equals(UserEnterPin)) {
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the child screen's result code and data on to whoever started this screen.
        setResult(resultCode, data);
        Log.e(tag, "PICK_MONEY_REQUEST_CARTEOK requestCode : " + requestCode + " vs resultCode : " + resultCode);
        // Success needs both the request code and the result code to equal 1983. Anything else,
        // including the user backing out of the child screen, shows the failure dialog.
        if ((requestCode == 1983) && (resultCode == 1983)) {
            // The child's "MESSAGE" extra is only logged. The dialog uses fixed success strings.
            String result = data.getStringExtra("MESSAGE");
            Log.e(tag, "OOups XXX Cart 2! " + result);
            showResultDialog(getString(R.string.checkout_success_title), getString(R.string.quicksuccess), 0);

        } else {
            showResultDialog(getString(R.string.alertetitr), getString(R.string.quickechec) + "\n", 1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow closes this screen instead of navigating to a parent.
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back always just finishes this screen.
        finish();
    }
}
