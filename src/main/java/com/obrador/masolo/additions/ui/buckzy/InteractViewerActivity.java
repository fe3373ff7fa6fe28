/*
 * Shows a payment confirmation screen built from the launching intent's extras and either sends
 * the payment or first loads the payer's wallet details. onCreate reads the extras into fields,
 * many of them public static and so shared by every instance. It then checks a session-gated
 * balance rule: when the stored balance covers the amount, it builds the JSON request early.
 * Otherwise it calls fetchPartyInfos, whose Volley GET fills the views and writes wallet values
 * into UserSession for later launches. PaymentTask posts the request with OkHttp off the main
 * thread, and its onPostExecute closes the screen with a result code chosen from the reply.
 */
package com.obrador.masolo.additions.ui.buckzy;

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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.i18n.phonenumbers.NumberParseException;
import com.hbb20.CountryCodePicker;
import com.obrador.masolo.R;
import com.obrador.masolo.additions.extraviews.MyTextView_Roboto_Regular;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.action.AppUtils;
import app.store.NetworkUtils;
import app.store.UserSession;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;

public class InteractViewerActivity extends AppCompatActivity {

    private static final String LOG_TAG = "InteractViewerActivity";
    /**
     * These public static fields hold the current payment's values. Being static, they are shared
     * by every instance of the activity and keep the last value written. PaymentTask.onPostExecute
     * reads quickAction, chatType and currency from here after the network call returns.
     */
    public static String senderMsisdn = "";
    public static String receiverMsisdn = "";
    public static String chatType = "";
    public static String amountPay = "";
    public static String currency = "";
    public static String quickAction = "";
    public static String localMsisdn = "";
    public static String paymentAccount = "";
    public static String transactionComments = "";
    public static String cardNumber = "";
    public static String transactionId = "";
    private static String serviceClass = "";
    /**
     * Amount shown back to the caller on success: amountPay minus commission. For example,
     * amountPay "100" with commission 2.5 gives 97.5, and the result message becomes "97.5 USD ".
     */
    Double finalAmount = 0.0;
    /**
     * Filled with Bundle.getDouble, which yields 0.0 when the "commission" extra is absent.
     */
    Double commission;
    /**
     * Each path that starts network work creates a new dialog here before the call. The Volley
     * listeners and onPostExecute then dismiss whichever dialog this field holds when they run.
     */
    private ProgressDialog progressDialog;
    private TextView message1View, message2View, message3View;
    private TextView receivedAmountView, finalView;
    private MyTextView_Roboto_Regular amountView, transferTitleView, feesView;
    private Button sendButton;
    private CountryCodePicker countryPicker;
    private String email;
    private String expiredPeriod;
    private String transactionRef;
    private String accountSelected;
    // fetchPartyInfos
    private String country;
    /**
     * Set from the fetchPartyInfos reply. Most of these values are also copied into UserSession,
     * where the next onCreate reads them.
     */
    private String mobileCountryCode;
    private String mobileNumber;
    private String recipientEmail;
    private String kycStatus;
    private String walletId;
    private String walletUUID;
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
    private String beneficiaryName;
    private String amountPayBon;

    /**
     * Holds the reply's responseCode, or "404" after any Volley error.
     */
    private String responseCode;

    /**
     * Must run after setContentView, because findViewById searches the layout that call inflated.
     * onCreate keeps that order.
     */
    private void bindViews() {

        amountView = (MyTextView_Roboto_Regular) findViewById(R.id.interactmontant1v);

        message1View = (TextView) findViewById(R.id.interactmessage1v);
        message2View = (TextView) findViewById(R.id.interactmessage2v);
        message3View = (TextView) findViewById(R.id.interactmessage3v);
        receivedAmountView = (TextView) findViewById(R.id.montantrecxux);
        finalView = (TextView) findViewById(R.id.finaltv);
        transferTitleView = (MyTextView_Roboto_Regular) findViewById(R.id.tv_versG);
        feesView = (MyTextView_Roboto_Regular) findViewById(R.id.fraisdisp);
        sendButton = (Button) findViewById(R.id.sendBongook);
        countryPicker = (CountryCodePicker) findViewById(R.id.cp);


    }

    // Quotes and escapes a value for the JSON payload
    private static String jsonValue(Object value) {
        // String.valueOf turns a null into the text "null", so a missing value is sent as the
        // string "null" rather than JSON null. A Double such as 2.5 is sent as the string "2.5".
        // JSONObject.quote adds the quotes and escapes quotes and backslashes inside the value.
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * The dialog cannot be cancelled, so OK is its only exit. OK clears the session's
     * loadWalletEmail and answer and ends the activity with result 252 and the plutard message.
     * Any iconVisibility other than 0 hides the success image; both callers pass 1.
     */
    private void showSuccessDialog(String title, String text, int iconVisibility) {

        MaterialDialog dialog = new MaterialDialog.Builder(InteractViewerActivity.this)
                .title(title)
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
                        UserSession.put("loadWalletEmail", "");
                        UserSession.put("answer", "");

                        String message = getString(R.string.plutard);
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("MESSAGE", message);
                        InteractViewerActivity.this.setResult(252, returnIntent);
                        finish();

                    }

                }).build();

        View customView = dialog.getCustomView();
        TextView messageTv = (TextView) customView.findViewById(R.id.message);
        ImageView success = (ImageView) customView.findViewById(R.id.success);

        // Only 0 keeps the success icon visible.
        if (iconVisibility != 0)
            success.setVisibility(View.GONE);

        messageTv.setText(text);
        dialog.show();

    }

    @Override
    public void onBackPressed() {

        // Asks before leaving. Yes clears the same two session keys and returns result 252, as the
        // success dialog's OK does. No only closes the prompt. The action bar's Up button also
        // routes here.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.exisur))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        UserSession.put("loadWalletEmail", "");
                        UserSession.put("answer", "");

                        String message = getString(R.string.plutard);
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("MESSAGE", message);
                        InteractViewerActivity.this.setResult(252, returnIntent);
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interact_viewer);
        bindViews();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.payinteract));

        Bundle b = this.getIntent().getExtras();

        // Without extras nothing is read, no view is filled and no click listener is attached, so
        // the send button does nothing.
        if (b == null) {

        } else {

            email = b.getString("email");
            expiredPeriod = b.getString("expiredperiod");
            transactionRef = b.getString("tid");
            accountSelected = b.getString("accountselected");
            commission = b.getDouble("commission");
            localMsisdn = UserSession.currentMsisdn();
            beneficiaryName = b.getString("bname");
            amountPay = b.getString("amountpay");
            amountPayBon = b.getString("amountpaybon");
            currency = b.getString("currency");
            serviceClass = b.getString("classe");


            // The "amsisdn" and "bmsisdn" extras must be present, because replaceAll is called on
            // them directly; a missing one throws NullPointerException. Every "+" is removed.
            senderMsisdn = b.getString("amsisdn").replaceAll("\\+", "");
            receiverMsisdn = b.getString("bmsisdn").replaceAll("\\+", "");
            paymentAccount = b.getString("Comptepaiement");
            transactionComments = b.getString("trcomments_nbre");
            cardNumber = b.getString("cardNumber");
            // Default before the "chatChild" extra overwrites it further down.
            chatType = "no";

            String countryCode = null;
            String cleanSender = localMsisdn.replaceAll("\\+", "");
            String cleanLSContact = cleanSender.replaceAll("\\+", "");

            String numberLS;
            // A number starting with 243 keeps characters 3 to 11, which needs at least twelve
            // characters. For example, "243812345678" becomes "812345678".
            if (cleanLSContact.startsWith("243")) {
                numberLS = cleanLSContact.substring(3, 12);
            } else {
                numberLS = cleanLSContact;
            }

            try {

                // Uses the receiver number to pick the country shown in the picker. On a parse
                // failure the picker keeps its current country and the rest of onCreate goes on.
                countryCode = AppUtils.regionCodeForPhone(receiverMsisdn);
                countryPicker.setCountryForNameCode(countryCode);
            } catch (NumberParseException e) {

                e.printStackTrace();
                Log.e(LOG_TAG, "now ========== NumberParseException 112 " + e.getMessage());
            }


            feesView.setText(getString(R.string.fraiinclus, commission + " " + currency));
            transferTitleView.setText(getString(R.string.transfertitrexd, getString(R.string.transfertitrexdse)));
            finalView.setText(getString(R.string.enfintitrexd, "" + beneficiaryName + " " + receiverMsisdn));

            // When the comments contain "eWalletQ-depot", the deposit title and closing text
            // replace the transfer texts set just above.
            if (!(transactionComments.contains("eWalletQ-depot"))) {
            } else {
                transferTitleView.setText(getString(R.string.transfertitrexd, getString(R.string.depotitrexdse)));
                finalView.setText(getString(R.string.enfintitrexdepot));
                String premi = getString(R.string.depos);
            }

            Log.e(LOG_TAG, "Action choix fetchPartyInfos answer " + UserSession.get("answer"));

            // Records whether the early block below built the request. The shared code after the
            // branches checks it so that accountSelected is not appended to twice and no second
            // direct PaymentTask starts.
            boolean balanceCovered = false;
            // The balance rule applies only when the session flag is exactly "1". Any other value
            // goes straight to the 404 check and the wallet fetch.
            if (UserSession.get("allowInteractBuckzyCheckBalance").equals("1")) {
                // Before any fetch has stored a balance, none reads as no balance.
                Double mybalance = Double.parseDouble(UserSession.get("balance").isEmpty() ? "0" : UserSession.get("balance"));
                // amountPay must parse as a number, or parseDouble throws NumberFormatException.
                // Example: a stored balance of "150" with amountPay "100" counts as covered.
                Double amountPayed = Double.parseDouble(amountPay);

                if (mybalance >= amountPayed) {
                    balanceCovered = true;

                    // When AppUtils reports "1", the first character is replaced by "243". For
                    // example, "0812345678" becomes "243812345678".
                    if (AppUtils.isValidPhone(receiverMsisdn, "").equals("1")) {
                        receiverMsisdn = "243" + receiverMsisdn.substring(1);
                    }

                    String isQuick = b.getString("isQuick");
                    String name = b.getString("bname");

                    chatType = b.getString("chatChild");
                    String chatGroup = b.getString("userOrGroupId");

                    quickAction = b.getString("Quickaction");

                    Log.e(LOG_TAG, "Action choix commissionfinal " + commission);


                    // The cleaned sender number becomes the request's clientid and the path
                    // segment of the payment URL in PaymentTask.
                    String cleanSender_active = senderMsisdn.replaceAll("\\+", "");
                    String cleanLSContact_active = cleanSender_active.replaceAll("\\+", "");

                    String local_sender_numberLS_active;
                    if (cleanLSContact_active.startsWith("243")) {
                        local_sender_numberLS_active = cleanLSContact_active.substring(3, 12);
                    } else {
                        local_sender_numberLS_active = cleanLSContact_active;
                    }

                    // Label for the names field: the depos string for a deposit, otherwise the
                    // beneficiary name. The retrait check comes second, so a withdrawal label
                    // overrides the first choice.
                    String premi_active = "";
                    if (quickAction.equals("eWalletQ-depot")) {

                        premi_active = premi_active + getString(R.string.depos);

                    } else {


                        premi_active = name;

                    }
                    if (quickAction.equals("eWalletQ-retrait")) {

                        premi_active = "" + getString(R.string.retrai);

                    }

                    // For example, user "Ana" sending to "Luc" gives "Ana à- Luc".
                    String mynames_active = "" + UserSession.name() + " à- " + premi_active + "";

                    finalAmount = Double.parseDouble(amountPay) - commission;

                    Log.e(LOG_TAG, "Action choix trcomments_nbre " + transactionComments);
                    // The original comments are joined to the account with "|" into the codepin
                    // field. This must happen before the next lines reuse transactionComments.
                    accountSelected = accountSelected + "|" + transactionComments;

                    Log.e(LOG_TAG, "Action choix accountselected " + transactionComments);

                    // From here transactionComments holds the session's walletUUID and email holds
                    // the session's emailAddress. These are sent as trcomments_nbre and
                    // trcomments.
                    transactionComments = UserSession.get("walletUUID");
                    email = UserSession.get("emailAddress");

                    // Every value goes through jsonValue, so all fields are JSON strings; even
                    // commission is sent as text under countrylocation.
                    String requestActive = "{\n" +
                            "\t\"mobilesender\": " + jsonValue(senderMsisdn) + ",\n" +
                            "\t\"codepin\": " + jsonValue(accountSelected) + ",\n" +
                            "\t\"expiredperiod\": " + jsonValue(expiredPeriod) + ",\n" +
                            "\t\"mobilereceiver\": " + jsonValue(receiverMsisdn) + ",\n" +
                            "\t\"amountpaid\": " + jsonValue(amountPay) + ",\n" +
                            "\t\"quickaction\": " + jsonValue(quickAction) + ",\n" +
                            "\t\"clientid\": " + jsonValue(local_sender_numberLS_active) + ",\n" +
                            "\t\"countrylocation\": " + jsonValue(commission) + ",\n" +
                            "\t\"trcomments_nbre\": " + jsonValue(transactionComments) + ",\n" +
                            "\t\"trcomments\": " + jsonValue(email) + ",\n" +
                            "\t\"udevise\": " + jsonValue(currency) + ",\n" +
                            "\t\"saccountnumber\": " + jsonValue(paymentAccount) + ",\n" +
                            "\t\"noms\": " + jsonValue(mynames_active) + "}";
                    Log.d(LOG_TAG, "Request Pay : " + requestActive);
                    Log.e(LOG_TAG, "Request Pay : " + requestActive);
                    // When "InteractViewerDirect" is "1", payment starts without waiting for the
                    // button. On this path no second PaymentTask starts further down in
                    // onCreate.
                    if (UserSession.get("InteractViewerDirect").equals("1")) {

                        progressDialog = new ProgressDialog(InteractViewerActivity.this, R.style.MyAlertDialogStyle);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage(getString(R.string.payprocess));
                        progressDialog.setTitle(getString(R.string.payprocessmsg));
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        new PaymentTask().execute(requestActive, local_sender_numberLS_active);
                    }
                } else {


                    // Balance too low. A "404" saved by an earlier failed fetch shows the
                    // cannot-use dialog. Otherwise, when online, a progress dialog is shown and
                    // the wallet details are fetched. When offline, nothing visible happens.
                    if (UserSession.get("responseCodex").equals("404")) {
                        showSuccessDialog(getString(R.string.quickstitre), getString(R.string.quickcanuseinteract), 1);
                    } else {
                        if (NetworkUtils.isOnline(InteractViewerActivity.this)) {
                            progressDialog = new ProgressDialog(InteractViewerActivity.this, R.style.MyAlertDialogStyle);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setMessage(getString(R.string.payprocess));
                            progressDialog.setTitle(getString(R.string.paychagrmentenco));
                            progressDialog.setIndeterminate(false);
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            // The progress dialog must exist before this call, because both Volley
                            // listeners dismiss it.
                            fetchPartyInfos(UserSession.get("partyid"), localMsisdn.replaceAll("\\+", ""));
                        }

                    }


                }
            } else {
                // Same handling as the low-balance case, reached when the balance rule is switched
                // off.
                if (UserSession.get("responseCodex").equals("404")) {
                    Log.e(LOG_TAG, "non autorise " + UserSession.get("responseCodex"));
                    showSuccessDialog(getString(R.string.quickstitre), getString(R.string.quickcanuseinteract), 1);
                } else {
                    if (NetworkUtils.isOnline(InteractViewerActivity.this)) {
                        progressDialog = new ProgressDialog(InteractViewerActivity.this, R.style.MyAlertDialogStyle);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage(getString(R.string.payprocess));
                        progressDialog.setTitle(getString(R.string.paychagrmentenco));
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        fetchPartyInfos(UserSession.get("partyid"), localMsisdn.replaceAll("\\+", ""));
                    }
                }


            }


            // This shared part runs for every launch that has extras, whichever branch ran above.
            // In the covered case it recomputes the same values over again.
            if (AppUtils.isValidPhone(receiverMsisdn, "").equals("1")) {
                receiverMsisdn = "243" + receiverMsisdn.substring(1);
            }

            String isQuick = b.getString("isQuick");
            String name = b.getString("bname");

            chatType = b.getString("chatChild");
            String chatGroup = b.getString("userOrGroupId");

            quickAction = b.getString("Quickaction");

            Log.e(LOG_TAG, "Action choix commissionfinal " + commission);


            String cleanSender_active = senderMsisdn.replaceAll("\\+", "");
            String cleanLSContact_active = cleanSender_active.replaceAll("\\+", "");

            String local_sender_numberLS_active;
            if (cleanLSContact_active.startsWith("243")) {
                local_sender_numberLS_active = cleanLSContact_active.substring(3, 12);
            } else {
                local_sender_numberLS_active = cleanLSContact_active;
            }

            String premi_active = "";
            if (quickAction.equals("eWalletQ-depot")) {

                premi_active = premi_active + getString(R.string.depos);

            } else {


                premi_active = name;

            }
            if (quickAction.equals("eWalletQ-retrait")) {

                premi_active = "" + getString(R.string.retrai);

            }

            String mynames_active = "" + UserSession.name() + " à- " + premi_active + "";

            // Recomputed here so the click handler and onPostExecute see it on every path,
            // including when the fetch branch ran.
            finalAmount = Double.parseDouble(amountPay) - commission;

            Log.e(LOG_TAG, "Action choix trcomments_nbre " + transactionComments);
            if (!balanceCovered) {
                accountSelected = accountSelected + "|" + transactionComments;
            }

            Log.e(LOG_TAG, "Action choix accountselected " + transactionComments);

            // In the covered case these already hold these session values. In the other cases they
            // take them here.
            transactionComments = UserSession.get("walletUUID");
            email = UserSession.get("emailAddress");

            String requestActive = "{\n" +
                    "\t\"mobilesender\": " + jsonValue(senderMsisdn) + ",\n" +
                    "\t\"codepin\": " + jsonValue(accountSelected) + ",\n" +
                    "\t\"expiredperiod\": " + jsonValue(expiredPeriod) + ",\n" +
                    "\t\"mobilereceiver\": " + jsonValue(receiverMsisdn) + ",\n" +
                    "\t\"amountpaid\": " + jsonValue(amountPay) + ",\n" +
                    "\t\"quickaction\": " + jsonValue(quickAction) + ",\n" +
                    "\t\"clientid\": " + jsonValue(local_sender_numberLS_active) + ",\n" +
                    "\t\"countrylocation\": " + jsonValue(commission) + ",\n" +
                    "\t\"trcomments_nbre\": " + jsonValue(transactionComments) + ",\n" +
                    "\t\"trcomments\": " + jsonValue(email) + ",\n" +
                    "\t\"udevise\": " + jsonValue(currency) + ",\n" +
                    "\t\"saccountnumber\": " + jsonValue(paymentAccount) + ",\n" +
                    "\t\"noms\": " + jsonValue(mynames_active) + "}";
            Log.d(LOG_TAG, "Request Pay : " + requestActive);
            Log.e(LOG_TAG, "Request Pay : " + requestActive);
            // The covered path has already started its own direct payment, so this one starts only
            // otherwise.
            if (UserSession.get("InteractViewerDirect").equals("1") && !balanceCovered) {

                progressDialog = new ProgressDialog(InteractViewerActivity.this, R.style.MyAlertDialogStyle);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.payprocess));
                progressDialog.setTitle(getString(R.string.payprocessmsg));
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
                new PaymentTask().execute(requestActive, local_sender_numberLS_active);
            }

            // Copied into an effectively final local so the anonymous listener can capture it.
            // requestActive is assigned once in this scope and is captured as it stands.
            String finalCleanLSContact_active = local_sender_numberLS_active;
            // The click always clears loadWalletEmail and answer first. With the direct flag, the
            // payment was already started in onCreate, so the click only returns result 1983 and
            // the amount message, and only when chatType is "chatChild" or "Normal". Any other
            // chatType leaves the screen open.
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Logs only whether a card number exists, masking its digits.
                    Log.d(LOG_TAG, "Request Pay cardNumber: " + (cardNumber == null ? "null" : "****"));
                    UserSession.put("loadWalletEmail", "");
                    UserSession.put("answer", "");
                    if (UserSession.get("InteractViewerDirect").equals("1")) {


                        if (chatType.equals("chatChild")) {
                            int resultCode = 1983;
                            String message = finalAmount + " " + currency + " ";
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("MESSAGE", message);
                            InteractViewerActivity.this.setResult(resultCode, returnIntent);
                            finish();
                        }

                        if (chatType.equals("Normal")) {
                            int resultCode = 1983;
                            String message = finalAmount + " " + currency + " ";
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("MESSAGE", message);
                            InteractViewerActivity.this.setResult(resultCode, returnIntent);
                            finish();
                        }
                    } else {


                        String montantapay = UserSession.get("allowpaiement").replaceAll(" ", "");
                        progressDialog = new ProgressDialog(InteractViewerActivity.this, R.style.MyAlertDialogStyle);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage(getString(R.string.payprocess));
                        progressDialog.setTitle(getString(R.string.payprocessmsg));
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        // Sends the request built in onCreate, using the cleaned sender number as
                        // the URL path segment.
                        new PaymentTask().execute(requestActive, finalCleanLSContact_active);
                    }

                }


            });


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up goes through the same confirmation as the back key instead of closing at
                // once.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the payer's wallet record with a GET request on a fresh Volley queue and returns at
     * once. Volley delivers both callbacks on the main thread, where the views and dialogs are
     * touched. Callers must show progressDialog first. A null part throws inside the try and is
     * only printed, which leaves that dialog showing.
     */
    public void fetchPartyInfos(String part, String phoneNumber) {
        // Instantiate the RequestQueue.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        try {
            String fetchpayurl = "https://api.payment-gateway.example:8543" +
                    "/api/quicksre/" + part.replaceAll(" ", "") + "/v1/buzyparties?qmsisdn=" + phoneNumber + "";
            Log.e(LOG_TAG, "url : " + fetchpayurl);
            JSONObject params = null;
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                    fetchpayurl, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.dismiss();

                    Log.e(LOG_TAG, "response fetchPartyInfos : " + response.toString());


                    // getString throws when a key is missing. All reads come before the first
                    // UserSession.put, so one missing key means nothing from this reply is stored
                    // in the session and no view is filled. The fields read before that key keep
                    // their new values.
                    try {
                        country = response.getString("country");
                        mobileCountryCode = response.getString("mobileCountryCode");
                        mobileNumber = response.getString("mobileNumber");
                        recipientEmail = response.getString("emailAddress");
                        kycStatus = response.getString("kycStatus");
                        walletId = response.getString("walletId");
                        walletUUID = response.getString("walletUUID");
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

                        // The next onCreate reads these stored values: balance for the covered
                        // check, walletUUID and emailAddress for the request, and responseCodex
                        // for the 404 gate.
                        UserSession.put("walletId", walletId);
                        UserSession.put("walletUUID", walletUUID);
                        UserSession.put("balance", balance);
                        UserSession.put("actualBalance", actualBalance);
                        UserSession.put("pendingAmount", pendingAmount);
                        UserSession.put("currencyCode", currencyCode);
                        UserSession.put("countryCode", countryCode);
                        UserSession.put("loadWalletEmail", loadWalletEmail);
                        UserSession.put("answer", answer);
                        UserSession.put("transactionLimit", transactionLimit);
                        UserSession.put("dailyLimit", dailyLimit);
                        UserSession.put("weeklyLimit", weeklyLimit);
                        UserSession.put("monthlyLimit", monthlyLimit);
                        UserSession.put("emailAddress", recipientEmail);

                        UserSession.put("responseCodex", responseCode);
                        // getString returns a JSON null as the text "null", so both an empty
                        // answer and a null answer show the error dialog. The views below are
                        // still filled, and the dialog's OK ends the activity.
                        if (UserSession.get("answer").isEmpty() || UserSession.get("answer").equals("null") ||
                                UserSession.get("answer") == null || UserSession.get("answer") == "") {
                            Log.e(LOG_TAG, "answer fetchPartyInfos empty");
                            Log.e(LOG_TAG, "non autorise s " + UserSession.get("answer"));
                            showSuccessDialog(getString(R.string.quickstitre), getString(R.string.quickcanuseinteracterreur), 1);
                        }

                        // The answer value fills the received-amount view; the account name comes
                        // from the session, not from this reply.
                        amountView.setText(amountPay + " " + currency);
                        message1View.setText(UserSession.get("loadWalletName"));
                        message2View.setText(loadWalletEmail);
                        message3View.setText(getString(R.string.qution));
                        receivedAmountView.setText(answer);

                        Log.e(LOG_TAG, "response fetchPartyInfos : " + mobileCountryCode + " "
                                + walletId + " " + answer + " " + recipientEmail + " " + loadWalletEmail);

                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    // Only an HTTP 404 reply is recorded as "404". On the next launch, onCreate
                    // then shows the "cannot use" dialog instead of fetching again.
                    responseCode = "404";
                    // networkResponse is null when no HTTP reply arrived, for example on a timeout
                    // or with no connection, so such errors never reach the session.
                    if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                        UserSession.put("responseCodex", responseCode);
                    }
                    Log.e(LOG_TAG, "Error fetchPartyInfos: " + error.getMessage() + " | " + responseCode);
                }
            });

            // The request runs asynchronously; every later step happens in the two listeners.
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * params[0] is the JSON body and params[1] is the client id placed in the URL path.
     * doInBackground runs on a worker thread and returns a result string, and onPostExecute
     * handles that string on the main thread.
     */
    private class PaymentTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            OkHttpClient client = new OkHttpClient();
            // Only the connect timeout is set; reading the reply uses the client's default
            // timeouts.
            client.setConnectTimeout(15L, TimeUnit.SECONDS);

            RequestBody body = RequestBody.create(MediaType.parse("application/json"), params[0]);
            String url = "https://api.payment-gateway.example:8543" + "/api/quicksre/" + params[1] + "/v1/buzysend1";
            Log.d(LOG_TAG, "Payement Request : " + params[1] + " - " + params[0]);
            com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                    .url(url)
                    .post(body)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Cache-Control", "no-cache")
                    .addHeader("Postman-Token", "POSTMAN_TOKEN_PLACEHOLDER")
                    .build();
            try {
                com.squareup.okhttp.Response response = client.newCall(request).execute();
                String responseData = response.body().string();
                // Uses the status of the network reply rather than a cached one.
                int httpres = response.networkResponse().code();


                Log.d(LOG_TAG, "Payement httpres avant SendPaymentC2BTaskRetrait : " + httpres);
                Log.d(LOG_TAG, "Payement response SendPaymentC2BTaskRetrait : " + responseData);


                // The body is parsed before the status is checked. A non-200 reply whose body
                // lacks responseCode or transactionId therefore ends in JSONException and returns
                // "UNDEFINED", not the status form below.
                JSONObject Jobject = new JSONObject(responseData);

                String ResponseCodex = Jobject.getString("responseCode");

                transactionId = Jobject.getString("transactionId");


                Log.d(LOG_TAG, "Payement Response SendPaymentC2BTaskRetrait: " + responseData);
                Log.d(LOG_TAG, "Payement responseCode SendPaymentC2BTaskRetrait: " + ResponseCodex);
                Log.d(LOG_TAG, "Payement httpres SendPaymentC2BTaskRetrait: " + httpres);

                // HTTP 200 gives "responseCode|clientid|transactionId-", for example
                // "001|812345678|T9-". Any other status gives, for example, "403|812345678|RIEN".
                if (httpres == 200) {

                    return ResponseCodex + "|" + params[1] + "|" + transactionId + "-";

                } else {
                    return httpres + "|" + params[1] + "|RIEN";
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(LOG_TAG, "Payement IOException SendPaymentC2BTaskRetrait: " + e.getMessage());
            } catch (JSONException e) {
                Log.d(LOG_TAG, "Payement JSONException SendPaymentC2BTaskRetrait: " + e.getMessage());
                e.printStackTrace();
            }

            // Reached after an IOException or JSONException. It falls into the failure branch of
            // onPostExecute.
            return "UNDEFINED";
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d(LOG_TAG, "Payement GETTING OnPost Code SendPaymentC2BTaskRetrait : " + result);

            String code = result.split("\\|")[0].toString();
            String cleanLSContact_active = paymentAccount.replaceAll("\\+", "");


            Log.d(LOG_TAG, "Payement GETTING OnPost ON CODE ONLY  SendPaymentC2BTask : " + code);

            // The decision rests only on the leading characters after spaces are removed. A 200
            // reply whose responseCode is "001" or "005" counts as success. A non-200 status of
            // 403, or a 200 reply whose responseCode starts with "403", takes the next branch.
            if ((result.replaceAll(" ", "").startsWith("001")) || (result.replaceAll(" ", "").startsWith("005"))) {
                Log.d(LOG_TAG, "Payement Response OnPost Code SUCCESS SendPaymentC2BTask: " + result);


                // The session's "delayf" is used, or "delayfQ" when quickAction contains eWalletQ,
                // eCollect or Carte. Both settings must hold integers, or parseInt throws on the
                // main thread.
                int DELAY = Integer.parseInt(UserSession.get("delayf"));
                if (quickAction.contains("eWalletQ") || quickAction.contains("eCollect") || quickAction.contains("Carte")) {
                    DELAY = Integer.parseInt(UserSession.get("delayfQ"));
                }
                Log.d(LOG_TAG, "Payement Waiting Time .......... : " + DELAY);


                progressDialog.dismiss();

                // On success the activity closes with 1983 and the finalAmount message only for
                // the chatChild and Normal chat types. For any other type the dialog is dismissed
                // and the screen stays open.
                if (chatType.equals("chatChild")) {
                    int resultCode = 1983;
                    String message = finalAmount + " " + currency + " ";
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("MESSAGE", message);
                    InteractViewerActivity.this.setResult(resultCode, returnIntent);
                    finish();
                }

                if (chatType.equals("Normal")) {
                    int resultCode = 1983;
                    String message = finalAmount + " " + currency + " ";
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("MESSAGE", message);
                    InteractViewerActivity.this.setResult(resultCode, returnIntent);
                    finish();
                }

            } else if ((result.replaceAll(" ", "").startsWith("403"))) {

                // A 403 prefix closes the screen with result 252 and the plutard message.
                progressDialog.dismiss();

                String message = getString(R.string.plutard);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("MESSAGE", message);
                InteractViewerActivity.this.setResult(252, returnIntent);
                finish();

            } else {
                // Any other result, including "UNDEFINED", ends with result 252 and the plutard
                // message, whether or not quickAction contains Carte.
                Log.d(LOG_TAG, "Payement Response OnPost Code FAILED: " + result);
                progressDialog.dismiss();

                if (quickAction.contains("Carte")) {

                    String message = getString(R.string.plutard);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("MESSAGE", message);
                    InteractViewerActivity.this.setResult(252, returnIntent);
                    finish();

                } else {

                    String message = getString(R.string.plutard);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("MESSAGE", message);
                    InteractViewerActivity.this.setResult(252, returnIntent);
                    finish();
                }


            }


        }
    }
}
