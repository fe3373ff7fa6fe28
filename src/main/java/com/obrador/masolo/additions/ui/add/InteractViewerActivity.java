/*
 * Shows a payment confirmation screen and returns the outcome to the screen that started it
 * through setResult. onCreate copies intent extras into static and instance fields, starts a
 * config download into UserSession, and runs two account lookups for the sender phone; it blocks
 * on the second lookup to get a party id. When online, a non-"yes" party id triggers
 * fetchPartyInfos, which caches wallet fields in UserSession, fills the balance panel and
 * dismisses the loading dialog created just before it. The send button ends with code 1983 and the
 * net amount. The confirmed back action and the error dialog end with code 252; each of these
 * paths first clears the "loadWalletEmail" and "answer" session keys.
 */
package com.obrador.masolo.additions.ui.add;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.i18n.phonenumbers.NumberParseException;
import com.hbb20.CountryCodePicker;
import com.obrador.masolo.R;
import com.obrador.masolo.additions.extraviews.MyTextView_Roboto_Regular;

import dialog.LoadingDialog;

import app.action.AppUtils;
import app.store.NetworkUtils;
import app.store.UserSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

public class InteractViewerActivity extends AppCompatActivity {

    /**
     * Static, so these values are shared by every instance and outlive the activity; onCreate
     * overwrites them from the extras on each launch.
     */
    public static String senderMsisdn = "";
    public static String receiverMsisdn = "";

    public static String chatType = "";
    public static String amountPay = "";
    public static String currency = "";
    public static String quickAction ="";
    public static String senderPhone = "";
    public static String paymentAccount = "";
    public static String comments = "";
    public static String cardNumber = "";
    private static String className = "";



    private static final String LOG_TAG = InteractViewerActivity.class.getSimpleName();

    private String country;
    private String mobileCountryCode;
    private String mobileNumber;
    private String emailAddress;
    private String kycStatus;
    private String walletId;
    private String walletUuid;
    private String balance;
    private String actualBalance;
    private String pendingAmount;
    private String currencyCode;
    private String countryCode;
    private String loadWalletEmail;
    private String answer;
    private String transactionLimit;
    private String dailyLimit;
    private String weeklyLimit;
    private String monthlyLimit;

    /**
     * Read with Bundle.getDouble, so it is 0.0 when the "commission" extra is absent; it feeds the
     * fee label, amountDifference and the "countrylocation" body field.
     */
    Double commission;

    private ProgressDialog progressDialog;
    /**
     * Created in onCreate only when the device is online; the fetchPartyInfos callbacks dismiss
     * it, so it must exist before fetchPartyInfos is called.
     */
    LoadingDialog loadingDialog;

    private TextView messageView1;
    private TextView messageView2;
    private TextView messageView3;
    private TextView amountView;
    private TextView finalTextView;
    private LinearLayout addBalanceLayout;

    private MyTextView_Roboto_Regular amountHintView;
    private MyTextView_Roboto_Regular titleView;
    private MyTextView_Roboto_Regular feesView;

    private Button sendButton;

    private CountryCodePicker countryCodePicker;
    private String email;
    private String expiredPeriod;
    private String transactionId;
    private String bankName;
    private String accountSelected;
    private String selectedCountry;
    private String amountPayBonus;
    private String partyId;
    private String responseCode;


    /**
     * Amount minus commission, e.g. amountPay "100" with commission 2.5 gives 97.5; it stays 0.0
     * when amountPay cannot be parsed.
     */
    Double amountDifference = 0.0;







    /**
     * Must run after setContentView, because findViewById searches the layout inflated there;
     * every later view access relies on these fields.
     */
    private void bindViews() {

        amountHintView = findViewById(R.id.interactmontant1v);
        messageView1 = findViewById(R.id.interactmessage1v);
        messageView2 = findViewById(R.id.interactmessage2v);
        messageView3 = findViewById(R.id.interactmessage3v);
        amountView = findViewById(R.id.montantrecxux);
        addBalanceLayout = findViewById(R.id.addbalxxx);
        finalTextView = findViewById(R.id.finaltv);
        titleView = findViewById(R.id.tv_versG);
        feesView = findViewById(R.id.fraisdisp);
        sendButton = findViewById(R.id.sendBongook);
        countryCodePicker = findViewById(R.id.cp);

    }

    /**
     * Downloads a JSON array of {parametername, parametervalue, parameterstatus} objects and
     * stores each value under its name in UserSession, but only for entries whose status is "1".
     * An entry missing any of the three keys throws JSONException, which stops the loop; entries
     * stored before it stay stored. Network errors are only printed, and a new request queue is
     * built for each call.
     */
    private void loadConfig(String url){
        // Instantiate the RequestQueue.
        RequestQueue queue = Volley.newRequestQueue(this.getApplicationContext());

        // Request a string response from the provided URL.
        Request<String> stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            List<String> CurrencyList1 = new ArrayList<>();

                            String parametername;
                            String parametervalue;
                            String parameterstatus;
                            Log.e(LOG_TAG, "la reponse " + response.toString());
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jasonObject = jsonArray.getJSONObject(i);

                                parametername = jasonObject.getString("parametername");
                                parametervalue = jasonObject.getString("parametervalue");
                                parameterstatus = jasonObject.getString("parameterstatus");

                                Log.d(LOG_TAG, "Parameters : " + parametername + "-" + parametervalue + "-" + parameterstatus);

                                // Entries with any other status are logged but not stored, so an
                                // existing session value under that name stays as it was.
                                if (parameterstatus.equals("1")){

                                    UserSession.put(parametername,parametervalue);

                                }
                                Log.d(LOG_TAG, "Parameters : " +  UserSession.get(parametername));

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                            Log.e(LOG_TAG, "JSONException : " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        // 30 s initial timeout, one retry and backoff multiplier 1; Volley adds timeout ×
        // multiplier on retry, so the single retry waits up to 60 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1F));
        // Add the request to the RequestQueue.
        queue.add(stringRequest);

    }

    /**
     * Builds a non-cancelable dialog, so tapping outside or pressing back does not close it; only
     * OK ends it, and OK also ends the activity. A non-zero isGone hides the success image, which
     * is how the error case in fetchPartyInfos reuses this dialog.
     */
    private void showSuccessDialog(String alertTitle, String message,  int isGone){

        MaterialDialog dialog = new MaterialDialog
                .Builder(this)
                .title(alertTitle)
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.success_dialog, true)
                .positiveText("OK")
                .cancelable(false)
                .positiveColorRes(R.color.colorPrimary)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        dialog.dismiss();

                        UserSession.put("loadWalletEmail","");
                        UserSession.put("answer","");


                        String result = getString(R.string.plutard);
                        Intent resultIntentData = new Intent();
                        resultIntentData.putExtra("MESSAGE", result);
                        // Same result code and MESSAGE text as the confirmed back action in
                        // onBackPressed.
                        setResult(252, resultIntentData);


                        finish();
                    }
                })
                .build();

        View view = dialog.getCustomView();


        TextView responseMessage = view.findViewById(R.id.message);
        ImageView img = view.findViewById(R.id.success);

        // With isGone 0 the image keeps the visibility set in the success_dialog layout.
        if(isGone != 0){
            img.setVisibility(View.GONE);
        }

        responseMessage.setText(message);


        dialog.show();

    }

    @Override
    public void onBackPressed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getString(R.string.exisur))
                .setCancelable(false)

                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                        UserSession.put("loadWalletEmail","");
                        UserSession.put("answer","");

                        // Yes clears the two session keys and returns code 252 with the plutard
                        // string, matching the OK path of showSuccessDialog.
                        String result = getString(R.string.plutard);
                        Intent resultIntentData = new Intent();
                        resultIntentData.putExtra("MESSAGE", result);
                        setResult(252, resultIntentData);

                        finish();
                    }
                })

                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // No only closes the dialog and leaves the activity open.
                        dialog.cancel();

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interact_view);

        bindViews();

        selectedCountry = UserSession.getSelectedCountry();

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getString(R.string.payinteract));

        Bundle extras = getIntent().getExtras();
        // Without extras the method stops after setting up the action bar: the views keep their
        // layout defaults and the send button gets no listener.
        if (extras == null) {
            return;
        }

        email = extras.getString("email");

        expiredPeriod = extras.getString("expiredperiod");
        transactionId = extras.getString("tid");
        accountSelected = extras.getString("accountselected");
        commission = extras.getDouble("commission");
        senderPhone = UserSession.getSenderPhone();

        bankName = extras.getString("bname");
        amountPay = extras.getString("amountpay");
        amountPayBonus = extras.getString("amountpaybon");

        currency = extras.getString("currency");
        className = extras.getString("classe");
        // Both msisdn extras must be present, because replaceAll runs directly on the result;
        // every "+" is stripped, e.g. "+243812345678" becomes "243812345678".
        senderMsisdn = extras.getString("amsisdn").replaceAll("\\+","");
        receiverMsisdn = extras.getString("bmsisdn").replaceAll("\\+","");
        paymentAccount = extras.getString("Comptepaiement");
        comments = extras.getString("trcomments_nbre");
        cardNumber = extras.getString("cardNumber");
        // Placeholder values; chatType is replaced later from the "chatChild" extra. partyId "yes"
        // is the value that means no party lookup.
        chatType = "no";
        partyId = "yes";

        // loadConfig does not wait for its reply, and its response is handled after onCreate
        // returns.
        if (NetworkUtils.isOnline(this)) {
            loadConfig("https://api.wallet.example:8543/api/walletsvc/v1/1/config");
        }


        // Runs in the background without being awaited; its results go only into UserSession and
        // its onPostExecute log.
        new AccountInfoTask().execute("Json", senderPhone.replaceAll("\\+",""));


        // This task also writes the partyId field itself on its background thread, and the value
        // it returns is the same field. If get throws, the field keeps its current value; the
        // online branch below falls back to dismissing the dialog only when that value is "yes".
        AsyncTask step11xBCheck = new AccountInfoBCheckTask();
        try {
           // Waits for the account check to return the party id
           partyId = (String) step11xBCheck.execute("Json", senderPhone.replaceAll("\\+","")).get();

        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {

            // Sets the picker to the region that AppUtils derives from the receiver number; on
            // NumberParseException the picker is left unchanged and only a log is written.
            countryCodePicker.setCountryForNameCode(AppUtils.regionCodeForPhone(receiverMsisdn));

        } catch (NumberParseException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "now ========== NumberParseException 112 " + e.getMessage());
        }

        // Fee label argument is commission and currency joined by a space, e.g. 2.5 and "USD" give
        // "2.5 USD".
        feesView.setText(getString(R.string.fraiinclus, commission + " " + currency));
        titleView.setText(getString(R.string.transfertitrexd, getString(R.string.transfertitrexdse)));
        finalTextView.setText(getString(R.string.enfintitrexd, bankName + " " + receiverMsisdn));

        // A comment extra containing "eWalletQ-depot" switches both titles to the deposit wording,
        // with the currency taken from the selected country.
        if (comments.contains("eWalletQ-depot")){

            titleView.setText(getString(R.string.transfertitrexdx, AppUtils.currencyCodeLogged(selectedCountry)));
            finalTextView.setText(getString(R.string.enfintitrexdepot));
            getString(R.string.depos);

        }

        Log.e(LOG_TAG, "Action choix fetchPartyInfos answer " + UserSession.get("answer"));
        Log.e(LOG_TAG, "Request chechhhhh allowInteractBuckzyCheckBalance : " + UserSession.get("allowInteractBuckzyCheckBalance"));

        // The balance panel stays hidden until a successful fetchPartyInfos response makes it
        // visible.
        addBalanceLayout.setVisibility(View.GONE);

        if (NetworkUtils.isOnline(this)) {

            // The dialog is only created on this online path; offline, no lookup is made and
            // nothing needs dismissing.
            loadingDialog = new LoadingDialog(this);
            loadingDialog.showWithMessage(getString(R.string.payprocess) + "\n" + getString(R.string.paychagrmentenco));

            Log.e(LOG_TAG, "Request chechhhhh partyId : " + partyId);

            // "yes" is the default set earlier and also the error sentinel from
            // AccountInfoBCheckTask. Only a real id or "no" leads to the party lookup, which
            // dismisses the loading dialog shown above; without it the dialog is dismissed here.
            if (!partyId.equals("yes")) {
                fetchPartyInfos(partyId, senderPhone.replaceAll("\\+",""));
            } else {
                loadingDialog.dismiss();
            }
        }



        // When AppUtils.isValidPhone returns "1", the first character of the receiver number is
        // dropped and "243" is put in front, e.g. "0812345678" becomes "243812345678".
        String bPrefix = AppUtils.isValidPhone(receiverMsisdn, "");

        if (bPrefix.equals("1")) {

            receiverMsisdn = "243" + receiverMsisdn.substring(1);

        }


        extras.getString("isQuick");
        extras.getString("bname");
        // chatType decides what the send button does; only "chatChild" and "Normal" lead to a
        // result.
        chatType = extras.getString("chatChild");
        extras.getString("userOrGroupId");
        quickAction = extras.getString("Quickaction");

        Log.e(LOG_TAG, "Action choix commissionfinal " + commission);


        String clientid = senderMsisdn.replaceAll("\\+","");


        String mmt = getString(R.string.depos);
        // Display name plus " à- " plus the deposit label; it is sent as the "noms" field.
        String trcomments = UserSession.getDisplayName()+ " à- " + mmt;

        try {

            // A null or non-numeric amountPay throws here; the catch leaves amountDifference at
            // 0.0, so the send message then reads "0.0 <currency> ".
            amountDifference = Double.parseDouble(amountPay) - commission;

        } catch (Exception e) {
            Log.e(LOG_TAG, "Action amountpayv Error --> " + e.getMessage());
        }

        Log.e(LOG_TAG, "Action choix trcomments_nbre " + comments);

        // The account and the comment are joined with "|", e.g. "ACC1|eWalletQ-depot", and sent as
        // "codepin".
        accountSelected = accountSelected + "|" + comments;

        Log.e(LOG_TAG, "Action choix accountselected " + comments);

        // Volley delivers responses on the main thread, so the fetchPartyInfos reply cannot have
        // arrived yet; these keys still hold whatever was cached before this screen opened.
        comments = UserSession.get("walletUUID");
        email = UserSession.get("emailAddress");

        // Body keys do not match their sources: "codepin" carries the joined account,
        // "countrylocation" the commission, "trcomments_nbre" the wallet UUID and "trcomments" the
        // email. String.valueOf turns a null value into the text "null".
        JSONObject payToStoreBody = new JSONObject();
        try {
            payToStoreBody.put("mobilesender", String.valueOf(senderMsisdn));
            payToStoreBody.put("codepin", String.valueOf(accountSelected));
            payToStoreBody.put("expiredperiod", String.valueOf(expiredPeriod));
            payToStoreBody.put("mobilereceiver", String.valueOf(receiverMsisdn));
            payToStoreBody.put("amountpaid", String.valueOf(amountPay));
            payToStoreBody.put("quickaction", String.valueOf(quickAction));
            payToStoreBody.put("clientid", String.valueOf(clientid));
            payToStoreBody.put("countrylocation", String.valueOf(commission));
            payToStoreBody.put("trcomments_nbre", String.valueOf(comments));
            payToStoreBody.put("trcomments", String.valueOf(email));
            payToStoreBody.put("udevise", String.valueOf(currency));
            payToStoreBody.put("saccountnumber", String.valueOf(paymentAccount));
            payToStoreBody.put("noms", String.valueOf(trcomments));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSONException : " + e.getMessage());
        }

        String jsonPayToStoreStringBody = payToStoreBody.toString();

        // Each click first clears the two session keys; any chatType other than "chatChild" or
        // "Normal" does nothing more, and the activity stays open.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(LOG_TAG, "Request Pay cardNumber present: " + (cardNumber != null));

                UserSession.put("loadWalletEmail","");
                UserSession.put("answer","");

                if (chatType.equals("chatChild")) {
                    // Message is the net amount, the currency and a trailing space, e.g. 97.5 and
                    // "USD" give "97.5 USD ".
                    String mmt = amountDifference + " " + currency + " ";
                    Intent resultIntentData = new Intent();
                    resultIntentData.putExtra("MESSAGE", mmt);
                    setResult(1983, resultIntentData);

                    // finish does not leave onClick, so the next check still runs; chatType cannot
                    // equal both values, so only one result is set.
                    finish();
                }

                if (chatType.equals("Normal")) {
                    String mmt = amountDifference + " " + currency + " ";
                    Intent resultIntentData = new Intent();
                    resultIntentData.putExtra("MESSAGE", mmt);
                    setResult(1983, resultIntentData);
                    finish();

                }


            }

        });


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it asks for the same confirmation as
        // the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed(); //User presses back button
            return true;
        }

        return super.onOptionsItemSelected(item);
    }





    /**
     * Loads the wallet details for the party, caches them in UserSession, and fills the balance
     * panel. Every path dismisses the loading dialog. On an HTTP 404 reply, "responseCodex" is set
     * to "404". Spaces are removed from the party id before it goes into the path.
     */
    public void fetchPartyInfos(String partyId, String mobileNumber){
        // Instantiate the RequestQueue.
        RequestQueue queue = Volley.newRequestQueue(this.getApplicationContext());


        try {
            // Spaces are removed only from the party id, e.g. "AB 12" becomes "AB12"; the phone is
            // appended to the query unencoded.
            String url = "https://api.wallet.example:8543/api/walletsvc/" +
                    partyId.replaceAll(" ", "") +
                    "/v1/buzyparties?qmsisdn=" + mobileNumber;

            Log.e(LOG_TAG, "url : " + url);
            JSONObject jsonBody = new JSONObject();



            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // Dismissed first, so the dialog closes even when parsing below fails.
                            loadingDialog.dismiss();

                            Log.e(LOG_TAG, "response fetchPartyInfos : " + response.toString());

                            try {
                                // getString throws on any missing key, so one absent field jumps
                                // to the catch; fields read before it stay set on the activity,
                                // and no UserSession write happens.
                                country = response.getString("country");
                                mobileCountryCode = response.getString("mobileCountryCode");
                                // Qualified because the mobileNumber parameter hides the field of
                                // the same name.
                                InteractViewerActivity.this.mobileNumber = response.getString("mobileNumber");
                                emailAddress = response.getString("emailAddress");
                                kycStatus = response.getString("kycStatus");
                                walletId = response.getString("walletId");
                                walletUuid = response.getString("walletUUID");
                                balance = response.getString("balance");
                                actualBalance = response.getString("actualBalance");
                                pendingAmount = response.getString("pendingAmount");
                                currencyCode = response.getString("currencyCode");
                                countryCode = response.getString("countryCode");
                                loadWalletEmail = response.getString("loadWalletEmail");
                                answer = response.getString("answer");
                                transactionLimit = response.getString("transactionLimit");
                                dailyLimit = response.getString("dailyLimit");
                                weeklyLimit = response.getString("weeklyLimit");
                                monthlyLimit = response.getString("monthlyLimit");
                                responseCode = response.getString("responseCode");

                                UserSession.put("walletId",walletId);
                                UserSession.put("walletUUID",walletUuid);
                                UserSession.put("balance",balance);
                                UserSession.put("actualBalance",actualBalance);
                                UserSession.put("pendingAmount",pendingAmount);
                                UserSession.put("currencyCode",currencyCode);
                                UserSession.put("countryCode",countryCode);
                                UserSession.put("loadWalletEmail",loadWalletEmail);
                                UserSession.put("answer",answer);
                                UserSession.put("transactionLimit",transactionLimit);
                                UserSession.put("dailyLimit",dailyLimit);
                                UserSession.put("weeklyLimit",weeklyLimit);
                                UserSession.put("monthlyLimit",monthlyLimit);
                                UserSession.put("emailAddress",emailAddress);
                                UserSession.put("responseCodex",responseCode);

                                // With Android's org.json, a JSON null answer reads as the text
                                // "null", so a null or empty answer opens the non-cancelable error
                                // dialog without its image. The panel below is still filled behind
                                // that dialog.
                                if (UserSession.get("answer").isEmpty()
                                        || UserSession.get("answer").equals("null")
                                        || UserSession.get("answer") == null
                                        || UserSession.get("answer") == "") {

                                    Log.e(LOG_TAG, "answer fetchPartyInfos empty");

                                    Log.e(LOG_TAG, "non autorise s " + UserSession.get("answer"));


                                    showSuccessDialog(
                                            getString(R.string.quickstitre),
                                            getString(R.string.quickcanuseinteracterreur), 1);

                                }


                                // The hint always states the fixed range 10.00 to 3,000.00 in the
                                // currency from the extras.
                                amountHintView.setText(getString(R.string.entremn) + "10.00 et 3,000.00 " + currency);
                                // The name comes from an earlier cached session value, not from
                                // this response.
                                messageView1.setText(UserSession.get("loadWalletName"));
                                messageView2.setText(loadWalletEmail);
                                messageView3.setText(getString(R.string.qution));
                                amountView.setText(answer);
                                addBalanceLayout.setVisibility(View.VISIBLE);

                                Log.e(LOG_TAG, "response fetchPartyInfos : " + mobileCountryCode + " " + walletId + " "  + answer  + " "
                                        + emailAddress + " " + loadWalletEmail);

                            } catch (JSONException e) {

                                // On a parse error the panel stays hidden and nothing is cached.
                                loadingDialog.dismiss();
                                e.printStackTrace();

                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingDialog.dismiss();

                            // The field is set to "404" on every error, but the session key only
                            // on a real HTTP 404; e.g. a timeout has no networkResponse, so
                            // "responseCodex" keeps its old value.
                            responseCode = "404";
                            if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                                UserSession.put("responseCodex",responseCode);
                            }

                            Log.e(LOG_TAG, "Error fetchPartyInfos: " + error.getMessage() + " | " + responseCode);
                        }
                    });

            queue.add(jsonObjectRequest);

        } catch (Exception e) {

            // Catches failures while building or queueing the request, e.g. a null partyId failing
            // on replaceAll.
            e.printStackTrace();

        }
    }



    /**
     * Calls GET {phone}/v1/account synchronously with OkHttp, using a 15 s connect timeout, and
     * reports the party id through the outer partyId field, which it also returns. On HTTP 200 the
     * field takes the body's "partyid". On any other status it keeps the "yes" set in onCreate, so
     * no lookup follows. On an IO or JSON error it becomes "yes" or "no" depending on the
     * exception message.
     */
    private class AccountInfoBCheckTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            OkHttpClient httpclient = new OkHttpClient();
            httpclient.setConnectTimeout(15, TimeUnit.SECONDS);
            MediaType mediaType = MediaType.parse("application/json");
            RequestBody.create(mediaType, params[0]);
            Log.d(LOG_TAG, "Don Creation Request : " + params[1] + " - " + params[0]);

            com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                    .url("https://api.wallet.example:8543/api/walletsvc/" + params[1] + "/v1/account")
                    .get()
                    .header("Content-Type", "application/json")
                    .header("Cache-Control", "no-cache")
                    .header("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                    .build();

            int httpres;
            String httpResBody;
            String data = "RIEN";


            try {

                // A blocking call, which is allowed here because doInBackground runs off the main
                // thread.
                com.squareup.okhttp.Response response = httpclient.newCall(request).execute();
                httpResBody = response.body().string();
                httpres = response.networkResponse().code();

                Log.d(LOG_TAG, "Don httpres avant getAccountInfoTaskBCheck : " + httpres);

                // The body is parsed before the status is checked, so a non-JSON error body throws
                // JSONException and takes the catch path instead of the else branch.
                JSONObject data1 = new JSONObject(httpResBody);
                Log.d(LOG_TAG, "Payement httpres getAccountInfoTaskBCheck: " + httpres);

                if (httpres == 200) {

                    // Any one of these keys missing throws JSONException, so partyId is only
                    // updated when all fifteen are present.
                    String noms = data1.getString("noms");
                    String prenom = data1.getString("prenom");
                    String iduploaded = data1.getString("iduploaded");
                    String idtypeupload = data1.getString("idtypeupload");
                    String translimit = data1.getString("translimit");
                    String limitj = data1.getString("limitj");
                    String limitm = data1.getString("limitm");
                    String limitcountj = data1.getString("limitcountj");
                    String limitin = data1.getString("limitin");
                    String limitout = data1.getString("limitout");
                    String phoneserial = data1.getString("phoneserial");
                    String partyid = data1.getString("partyid");
                    String astatus = data1.getString("astatus");
                    String promo = data1.getString("promo");
                    String webpin = data1.getString("webpin");

                    // Writes the activity's field from the background thread; onCreate reads the
                    // same value through the return value of get.
                    partyId = partyid;


                    Log.d(LOG_TAG, "noms Response getAccountInfoTaskBCheck: " + noms);
                    Log.d(LOG_TAG, "prenom Response getAccountInfoTaskBCheck: " + prenom);
                    Log.d(LOG_TAG, "iduploaded Response getAccountInfoTaskBCheck: " + iduploaded);
                    Log.d(LOG_TAG, "idtypeupload Response getAccountInfoTaskBCheck: " + idtypeupload);
                    Log.d(LOG_TAG, "limitj Response getAccountInfoTaskBCheck: " + limitj);

                    data = params[1];



                } else {

                    // A JSON reply with a non-200 status, e.g. 404, leaves partyId as "yes", so
                    // onCreate only dismisses the loading dialog.
                    data = params[1];

                }


            } catch (final IOException | JSONException e) {
                e.printStackTrace();

                // Only an exception message containing "No value for responseCode" maps to "yes";
                // every other IO or JSON failure gives "no", which onCreate still passes to
                // fetchPartyInfos as the party id.
                if (e.getMessage() != null && e.getMessage().contains("No value for responseCode")) {
                    partyId = "yes";
                } else {
                    partyId = "no";

                }

                Log.d(LOG_TAG, "Payement IOException getAccountInfoTaskBCheck: " + e.getMessage());
            }

            return partyId;
        }
    }

    /**
     * Sends the same account request as AccountInfoBCheckTask, but caches the limit and ID fields
     * in UserSession instead of reporting the party id. It returns status, phone and a filler
     * joined by "|", e.g. "200|243812345678|RIEN", or "UNDEFINED" when the request or parsing
     * fails.
     */
    private class AccountInfoTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            OkHttpClient httpclient = new OkHttpClient();
            httpclient.setConnectTimeout(15, TimeUnit.SECONDS);
            MediaType mediaType = MediaType.parse("application/json");
            RequestBody.create(mediaType, params[0]);
            Log.d(LOG_TAG, "Don Creation Request : " + params[1] + " - " + params[0]);

            com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                    .url("https://api.wallet.example:8543/api/walletsvc/" + params[1] + "/v1/account")
                    .get()
                    .header("Content-Type", "application/json")
                    .header("Cache-Control", "no-cache")
                    .header("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                    .build();

            int httpres;
            String httpResBody;
            String data = "RIEN";

            try {

                com.squareup.okhttp.Response response = httpclient.newCall(request).execute();
                httpResBody = response.body().string();
                httpres = response.networkResponse().code();

                Log.d(LOG_TAG, "Don httpres avant getAccountInfoTask : " + httpres);

                JSONObject data1 = new JSONObject(httpResBody);
                Log.d(LOG_TAG, "Payement httpres getAccountInfoTask: " + httpres);

                if (httpres == 200) {

                    String noms = data1.getString("noms");
                    String prenom = data1.getString("prenom");
                    String iduploaded = data1.getString("iduploaded");
                    String idtypeupload = data1.getString("idtypeupload");
                    String translimit = data1.getString("translimit");
                    String limitj = data1.getString("limitj");
                    String limitm = data1.getString("limitm");
                    String limitcountj = data1.getString("limitcountj");
                    String limitin = data1.getString("limitin");
                    String limitout = data1.getString("limitout");
                    String phoneserial = data1.getString("phoneserial");
                    String partyid = data1.getString("partyid");
                    String astatus = data1.getString("astatus");
                    String promo = data1.getString("promo");
                    String webpin = data1.getString("webpin");

                    UserSession.put("iduploaded", iduploaded);
                    UserSession.put("idtypeupload", idtypeupload);
                    UserSession.put("translimit", translimit);
                    UserSession.put("limitj", limitj);
                    UserSession.put("limitj", limitj);
                    UserSession.put("limitin", limitin);
                    UserSession.put("limitcountj", limitcountj);
                    UserSession.put("limitout", limitout);
                    UserSession.put("phoneserial", phoneserial);
                    UserSession.put("partyid", partyid);
                    UserSession.put("astatus", astatus);
                    UserSession.put("promo", promo);
                    UserSession.put("webpin", webpin);


                    Log.d(LOG_TAG, "noms Response getAccountInfoTask: " + noms);
                    Log.d(LOG_TAG, "prenom Response getAccountInfoTask: " + prenom);
                    Log.d(LOG_TAG, "iduploaded Response getAccountInfoTask: " + iduploaded);
                    Log.d(LOG_TAG, "idtypeupload Response getAccountInfoTask: " + idtypeupload);
                    Log.d(LOG_TAG, "limitj Response getAccountInfoTask: " + limitj);

                    // An uploaded ID also marks the ID type and ID check as "yes" through the
                    // UserSession setters.
                    if (iduploaded.equals("yes")) {

                        UserSession.setIdUploaded("yes");
                        UserSession.setIdTypeUpload("yes");
                        UserSession.setIdChecked("yes");

                    }

                    data = httpres + "|" + params[1] + "|" + data;



                } else {
                    // Non-200 replies with a JSON body produce the same three-part result without
                    // caching anything.
                    data = httpres + "|" + params[1] + "|" + data;

                }


            } catch (final IOException | JSONException e) {
                e.printStackTrace();

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                Log.d(LOG_TAG, "Payement IOException getAccountInfoTask: " + e.getMessage());
                data = "UNDEFINED";
            }

            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d(LOG_TAG, "Payement GETTING OnPost Code getAccountInfoTask : " + s);

            // Keeps the text before the first "|", e.g. "200" from "200|243812345678|RIEN";
            // "UNDEFINED" has no bar and is kept whole. The code is only logged.
            String splitResult = s.split("\\|")[0];
            String Code = splitResult.toString();

            Log.d(LOG_TAG, "Payement GETTING OnPost ON CODE ONLY  getAccountInfoTask : " + Code);



        }
    }

}
