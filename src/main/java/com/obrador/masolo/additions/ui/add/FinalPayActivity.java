/*
 * Sends one payment to the payment server and returns the outcome to the calling screen. onCreate
 * reads the details from the extras, derives the net amount and builds a JSON payload. It then
 * shows a loading dialog and, after 4000 ms, starts SendPaymentTask with the payload and the
 * user's phone. The task posts to a URL containing that phone and reduces the reply to a
 * code|phone|transaction string or "UNDEFINED". onPostExecute finishes with result 1983 and the
 * net amount on codes 001 or 005, when chatChild is chatChild or Normal, and with 252 and a string
 * resource otherwise.
 */
package com.obrador.masolo.additions.ui.add;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.obrador.masolo.R;

import dialog.LoadingDialog;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import app.action.AppUtils;
import app.store.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

public class FinalPayActivity extends AppCompatActivity {
    private String email;
    private String expiredPeriod;
    private String tid;
    private String accountSelected;
    private String bankName;

    private String userOrGroupId;

    private String lastTransactionId;
    private String countryCode;
    private String bankNameDetails;
    private String currencyB;
    private String commission;
    private String amountPayB;
    Double commissionValue;
    public static String senderMsisdn = "";
    LoadingDialog loadingDialog;
    private Handler handler;
    /**
     * These are static, so values from an earlier payment persist across instances until onCreate
     * overwrites them from the extras.
     */
    public static String userPhone = "", paymentAccount = "", trCommentsNumber = "", cardNumber = "", amountPay = "", currency = "", quickAction = "";
    public static String receiverMsisdn = "", chatChild = "";
    /**
     * The payment amount minus the commission, returned to the caller as MESSAGE on success.
     */
    Double netAmount = 0.00;
    private static String amountPayBon, classe = "";
    private static final String TAG = FinalPayActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_pay);
        //Initialisation des informations
        userPhone = UserSession.getUserPhone();
        countryCode = UserSession.getCountryCode();

        // Without extras the layout stays on screen and no payment is sent.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        email = bundle.getString("email");
        expiredPeriod = bundle.getString("expiredperiod");
        tid = bundle.getString("tid");
        accountSelected = bundle.getString("accountselected");
        // getDouble yields 0.0 when the key is absent, so commission then becomes "0.0".
        commission = String.valueOf(bundle.getDouble("commission"));
        amountPayBon = bundle.getString("amountpaybon");
        userPhone = UserSession.getUserPhone();
        amountPay = bundle.getString("amountpay");
        currency = bundle.getString("currency");
        currencyB = bundle.getString("currencyb");
        classe = bundle.getString("classe");
        // Plus signs are stripped, e.g. "+243812345678" becomes "243812345678". The amsisdn and
        // bmsisdn extras must be present, since replaceAll is called on them.
        senderMsisdn = bundle.getString("amsisdn").replaceAll("\\+", "");
        receiverMsisdn = bundle.getString("bmsisdn").replaceAll("\\+", "");
        paymentAccount = bundle.getString("Comptepaiement");
        trCommentsNumber = bundle.getString("trcomments_nbre");
        cardNumber = bundle.getString("cardNumber");
        bankNameDetails = bundle.getString("bnamedetails");
        // Replace the leading digit with the 243 country code
        if (AppUtils.isValidPhone(receiverMsisdn, "").equals("1")) {
            receiverMsisdn = "243" + receiverMsisdn.substring(1);
        }

        bundle.getString("isQuick");
        bankName = bundle.getString("bname");
        chatChild = bundle.getString("chatChild");
        userOrGroupId = bundle.getString("userOrGroupId");
        quickAction = bundle.getString("Quickaction");
        amountPayB = bundle.getString("amountpayb");


        // With a commission of 0.0, the net amount equals the full amount.
        commissionValue = Double.parseDouble(commission);
        Log.e(TAG, "Action choix commissionfinal " + commissionValue);
        String clientId = senderMsisdn.replaceAll("\\+", "");
        String causeQuickaction = bankName;
        // The cause defaults to the bank name. The two wallet actions, matched with equals, use a
        // string resource instead.
        if (quickAction.equals("eWalletQ-depot")) {
            causeQuickaction = "" + getString(R.string.depos);
        }

        if (quickAction.equals("eWalletQ-retrait")) {
            causeQuickaction = "" + getString(R.string.retrai);
        }
        String noms = UserSession.getFirstName() + " " + UserSession.getLastName() + " à- " + causeQuickaction;

        double amountpay = Double.parseDouble(amountPay);

        // BigDecimal.valueOf works from each double's string form. An amount of 0.3 less a
        // commission of 0.1 therefore gives 0.2, not the 0.19999999999999998 of plain double
        // subtraction.
        netAmount = BigDecimal.valueOf(amountpay).subtract(BigDecimal.valueOf(commissionValue)).doubleValue();

        Log.e(TAG, "Action choix trcomments_nbre " + trCommentsNumber);
        // The caller's comment names what is paid for (a bill, a campaign, a group); a payment without one gets a random number.
        if (trCommentsNumber == null) trCommentsNumber = "" + AppUtils.randomDigits(15);

        JSONObject payload = new JSONObject();
        try {
            payload.put("mobilesender", String.valueOf(senderMsisdn));
            payload.put("codepin", String.valueOf(accountSelected));
            payload.put("expiredperiod", String.valueOf(expiredPeriod));
            payload.put("mobilereceiver", String.valueOf(receiverMsisdn));
            payload.put("amountpaid", String.valueOf(amountPay));
            payload.put("quickaction", String.valueOf(quickAction));
            payload.put("clientid", String.valueOf(clientId));
            // countrylocation carries the rounded commission value, e.g. "1.24".
            payload.put("countrylocation", "" + commissionValue);
            payload.put("trcomments_nbre", String.valueOf(trCommentsNumber));
            // Joins three fields with semicolons, and absent ones appear as "null", e.g.
            // "Bank;USD;null".
            payload.put("trcomments", bankNameDetails + ";" + currencyB + ";" + amountPayB);
            payload.put("udevise", String.valueOf(currency));
            payload.put("saccountnumber", String.valueOf(paymentAccount));
            payload.put("noms", String.valueOf(noms));
        } catch (JSONException e) {
            Log.e(TAG, "JSONException : " + e.getMessage());
        }
        final String requestBody = payload.toString();

        loadingDialog = new LoadingDialog(this);
        // The dialog stays up until onPostExecute dismisses it, on every outcome.
        loadingDialog.show(getString(R.string.payprocess));

        handler = new Handler();
        // The request goes out 4000 ms after the dialog appears. The session's payment flag is set
        // to "1" just before the task starts.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Payement First Execution of GetPaiementConfirmationC2BTask .......... : ");
                UserSession.setPaymentProcessing("1");
                // params[0] is the JSON body. params[1] is the user's phone without plus signs,
                // and it becomes part of the URL path.
                new SendPaymentTask().execute(requestBody, userPhone.replaceAll("\\+", ""));
            }
        }, 4000);
    }

    @Override
    protected void onDestroy() {
        // Only when recreated (rotation): the new instance posts the payment again; a screen left
        // by the user still sends it.
        if (handler != null && isChangingConfigurations()) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Runs the POST off the main thread and returns a single string that onPostExecute parses by
     * prefix.
     */
    private class SendPaymentTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String result;
            OkHttpClient client = new OkHttpClient();
            // Only the connect timeout is set, to 15 s. Reads and writes use the client's
            // defaults.
            client.setConnectTimeout(15, TimeUnit.SECONDS);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), params[0]);

            Log.d(TAG, "Payement Request : " + params[1]);
            Request request = new Request.Builder()
                    .url("https://api.payservice.example:8543/api/payapi/" + params[1] + "/v1/buzysend1")
                    .post(body)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Cache-Control", "no-cache")
                    .addHeader("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                    .build();
            try {
                Response response = client.newCall(request).execute();
                String body_res = response.body().string();
                int httpres = response.networkResponse().code();
                Log.d(TAG, "Payement httpres avant SendPaymentC2BTaskRetrait : " + httpres);
                Log.d(TAG, "Payement response SendPaymentC2BTaskRetrait : " + body_res);

                // The body is parsed before the HTTP code is checked. A non-JSON reply or a
                // missing responseCode or transactionId throws here, and the method returns
                // UNDEFINED.
                JSONObject responseJsonObject = new JSONObject(body_res);
                String responseCode = responseJsonObject.getString("responseCode");
                String transactionId = responseJsonObject.getString("transactionId");
                lastTransactionId = transactionId;

                Log.d(TAG, "Payement Response SendPaymentC2BTaskRetrait: " + body_res);
                Log.d(TAG, "Payement responseCode SendPaymentC2BTaskRetrait: " + responseCode);
                Log.d(TAG, "Payement httpres SendPaymentC2BTaskRetrait: " + httpres);

                // On HTTP 200 the result is responseCode|phone|transactionId-, e.g.
                // "001|243812345678|T1-". Otherwise the HTTP code leads, e.g.
                // "500|243812345678|RIEN".
                if (httpres == 200) {
                    result = responseCode + "|" + params[1] + "|" + transactionId + "-";
                } else {
                    result = httpres + "|" + params[1] + "|" + "RIEN";
                }

                return result;
            } catch (IOException e1) {
                e1.printStackTrace();
                Log.d(TAG, "Payement IOException SendPaymentC2BTaskRetrait: " + e1.getMessage());
            } catch (JSONException e2) {
                Log.d(TAG, "Payement JSONException SendPaymentC2BTaskRetrait: " + e2.getMessage());
                e2.printStackTrace();
            }

            // Reached after any IOException or JSONException. Its prefix matches no success code,
            // so the caller gets result 252.
            return "UNDEFINED";
        }

        @Override
        protected void onPostExecute(String result) {

            Log.d(TAG, "Payement GETTING OnPost Code SendPaymentC2BTaskRetrait : " + result);
            String codeOnly = result.split("\\|")[0].toString();
            String cleanAccount = paymentAccount.replaceAll("\\+", "");
            Log.d(TAG, "Payement GETTING OnPost ON CODE ONLY  SendPaymentC2BTask : " + codeOnly);
            // Spaces are removed before the prefix test. Success means the string starts with 001
            // or 005.
            if (result.replaceAll(" ", "").startsWith("001") || result.replaceAll(" ", "").startsWith("005")) {

                Log.d(TAG, "Payement Response OnPost Code SUCCESS SendPaymentC2BTask: " + result);
                final int timeWaiting = 65;
                Log.d(TAG, "Payement Waiting Time .......... : " + timeWaiting);
                loadingDialog.dismiss();
                // Both chatChild values finish with 1983 and a MESSAGE of the net amount and
                // currency, e.g. "0.2 USD ". Any other value only closes the dialog.
                if (chatChild.equals("chatChild")) {
                    String s = netAmount + " " + currency
                            + " "
                    ;
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("MESSAGE", s);
                    setResult(1983, resultIntent);
                    finish();
                }

                if (chatChild.equals("Normal")) {
                    String s = netAmount + " " + currency
                            + " "  ;
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("MESSAGE", s);
                    setResult(1983, resultIntent);
                    finish();
                }
            } else {
                // A 403, whether from responseCode or the HTTP code, finishes with 252 and the
                // plutard string.
                if (result.replaceAll(" ", "").startsWith("403")) {
                    loadingDialog.dismiss();
                    String s = getString(R.string.plutard);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("MESSAGE", s);
                    setResult(252, resultIntent);
                    finish();

                } else {
                    Log.d(TAG, "Payement Response OnPost Code FAILED: " + result);
                    loadingDialog.dismiss();
                    // Every other result, UNDEFINED included, finishes with 252 and the same
                    // message whether or not the quick action contains Carte.
                    if (quickAction.contains("Carte")) {
                        String s = getString(R.string.plutard);
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("MESSAGE", s);
                        setResult(252, resultIntent);
                        finish();
                    } else {
                        String s = getString(R.string.plutard);
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("MESSAGE", s);
                        setResult(252, resultIntent);
                        finish();
                    }
                }

            }
        }
    }
}
