/*
 * Handles the step after the PIN is accepted. onPinAccepted reads the payment details from the
 * launching intent's extras and normalises the receiver number. It rounds the commission to two
 * decimals and starts a background fetch of server parameters into UserSession. It then forwards
 * the payment to a next screen chosen by the quick action and the session's country code, using
 * request code 1983. onActivityResult either passes the child's MESSAGE extra and result code back
 * to this activity's caller and finishes, or, for request 2014 with result 2013, can start
 * FinalPayActivity again, depending on the carteQuueingProcessing parameter. Back and Up finish
 * with result 252.
 */
package com.obrador.masolo.additions.ui.add;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.obrador.masolo.R;
import com.obrador.masolo.additions.ui.buckzy.BankPlaidActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.action.AppUtils;
import app.store.NetworkUtils;
import app.store.UserSession;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.obrador.masolo.utils.MyApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits the PIN entry from PinAskActivity and only overrides what happens once the PIN is
 * accepted and how results and Back are returned.
 */
public class CartPinAskActivity extends PinAskActivity {

    /**
     * These are static, so their values are shared by every instance and stay set after the
     * activity finishes. Each call to onPinAccepted overwrites them from the extras.
     */
    public static String senderMsisdn, receiverMsisdn, chatChild, trCommentsNumber, cardNumber, classe, bankName, paymentAccount, transactionId, amountPayBon, currencyB;

    /**
     * Read from the extras in onPinAccepted. onActivityResult reads quickAction and
     * paymentAccount, so onPinAccepted must have run in this instance first.
     */
    private String amountPay, currency, countryCode, commission, amountPayB, quickAction, compteBox;

    private String isQuick, bankNameDetails, expiredPeriod, userOrGroupId, accountSelected, email;

    private String logTag = CartPinAskActivity.class.getName();
    /**
     * The commission after half-even rounding to two places. It is forwarded as its Double string,
     * e.g. 2.50 becomes "2.5".
     */
    Double commissionValue = 0.00;


    /**
     * Sends an asynchronous GET through the app-wide Volley queue and expects a JSON array of
     * objects with parametername, parametervalue and parameterstatus. Volley delivers the reply
     * later on the main thread, so code that runs right after this call still sees the parameters
     * stored earlier.
     */
    private void fetchConfig(String serviceEndpoint) {
        RequestQueue reqQueue = MyApp.getInstance().getRequestQueue();
        Request reqVolGet = new StringRequest(Request.Method.GET, serviceEndpoint, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    List<Map<String, String>> parameters = new ArrayList<>();
                    Log.e(logTag, "la reponse " + response.toString());
                    // Parsing JSON array response
                    JSONArray array = new JSONArray(response);

                    // Loop through JSON array elements
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String parameterName = object.getString("parametername");
                        String parameterValue = object.getString("parametervalue");
                        String parameterStatus = object.getString("parameterstatus");

                        Log.d(logTag, "Parameters : " + parameterName + "-" + parameterValue + "-" + parameterStatus);
                        // Only the exact string "1" stores the value. Any other status leaves the
                        // parameter's earlier stored value in place and is only logged.
                        if (parameterStatus.equals("1")) {
                            UserSession.setParameter(parameterName, parameterValue);
                        }
                        Log.d(logTag, "Parameters : " + UserSession.getParameter(parameterName));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(logTag, "JSONException : " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures are only printed, and UserSession keeps its current
                // parameters.
                error.printStackTrace();
            }
        });
        // The first attempt times out after 30000 ms, and one retry is allowed with a backoff
        // multiplier of 1.0.
        reqVolGet.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        reqQueue.add(reqVolGet);
    }

    /**
     * Called once the PIN is accepted. It copies every detail from the extras into fields, picks a
     * parameter name by quick action, then builds the next screen's intent from those fields. When
     * the intent carries no extras it returns before starting anything.
     */
    @Override
    public void onPinAccepted() {
        // The country comes from the stored session, not the extras. It later chooses between the
        // CA and US screens.
        countryCode = UserSession.getCountryCode();
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        amountPay = bundle.getString("amountpay");
        currency = bundle.getString("currency");
        senderMsisdn = bundle.getString("amsisdn");
        receiverMsisdn = bundle.getString("bmsisdn");

        // Replace the leading digit with the 243 country code
        if (AppUtils.isValidPhone(receiverMsisdn, "").equals("1")) {
            // When AppUtils.isValidPhone answers "1", the first character is dropped before the
            // prefix is added, e.g. 0812345678 becomes 243812345678.
            String codeThree3 = receiverMsisdn.substring(1);
            receiverMsisdn = "243" + codeThree3;
        }
        email = bundle.getString("email");
        expiredPeriod = bundle.getString("expiredperiod");
        transactionId = bundle.getString("tid");
        accountSelected = bundle.getString("accountselected");
        commission = bundle.getString("commission");
        amountPayBon = bundle.getString("amountpaybon");
        Log.e(logTag, "Action choix amountpay 1 " + amountPay);

        isQuick = bundle.getString("isQuick");
        bankName = bundle.getString("bname");
        chatChild = bundle.getString("chatChild");
        userOrGroupId = bundle.getString("userOrGroupId");
        quickAction = bundle.getString("Quickaction");
        classe = bundle.getString("classe");
        paymentAccount = bundle.getString("Comptepaiement");
        trCommentsNumber = bundle.getString("trcomments_nbre");
        cardNumber = bundle.getString("cardNumber");
        compteBox = bundle.getString("comptebox");
        bankNameDetails = bundle.getString("bnamedetails");

        currencyB = bundle.getString("currencyb");
        amountPayB = bundle.getString("amountpayb");

        // The fetch only starts when online and finishes asynchronously. The parameter lookups
        // below therefore read what UserSession held before this response.
        if (NetworkUtils.isOnline(this)) {
            String configEndPoint = "https://api.payservice.example:8543/api/payapi/v1/1/config";
            fetchConfig(configEndPoint);
        }

        Log.e(logTag, "Action choix Quickaction xx1 " + quickAction);
        // Rounds the commission string half-even to two places and parses it back. For example,
        // "1.235" gives 1.24 and "1.245" also gives 1.24. The commission extra must be a decimal
        // string for new BigDecimal to accept it.
        commissionValue = Double.parseDouble("" + new BigDecimal(commission).setScale(2, BigDecimal.ROUND_HALF_EVEN));
        Log.e(logTag, "Action choix commissionfinal 2 " + commissionValue);

        // This is the default parameter name. The quick-action checks below can replace it. Each
        // check uses contains, so a later match wins: an action containing both eCollect and
        // Shopping ends with shoppingBank.
        String licence = UserSession.getParameter("BankAllowed");

        // For eCollect and eLikelemba, the comment number becomes the user or group id.
        if (quickAction.contains("eCollect")) {
            trCommentsNumber = userOrGroupId;
            licence = UserSession.getParameter("donationBank");
        }

        if (quickAction.contains("eLikelemba")) {
            trCommentsNumber = userOrGroupId;
            licence = UserSession.getParameter("likelembaBank");
        }

        if (quickAction.contains("Shopping")) {
            licence = UserSession.getParameter("shoppingBank");
        }
        Log.e(logTag, "Compte PAy " + paymentAccount);
        Log.e(logTag, "Action choix Quickaction 1 " + quickAction);
        Log.e(logTag, "Action choix trcomments_nbre 1 " + trCommentsNumber);
        Log.e(logTag, "Action choix amountpay 1 " + amountPay + " vs " + commission);

        // Only actions containing eWalletQ-depot go to a bank screen: InteractViewerActivity for
        // CA and BankPlaidActivity for US. Any other country code starts no screen and leaves this
        // activity open.
        if (quickAction.contains("eWalletQ-depot")) {
            if (countryCode.equals("CA")) {
                Intent PayActivity = new Intent(this, InteractViewerActivity.class);
                PayActivity.putExtra("amountpay", amountPay);
                PayActivity.putExtra("amountpaybon", amountPayBon);
                PayActivity.putExtra("currency", currency);
                PayActivity.putExtra("currencyb", currencyB);
                PayActivity.putExtra("bname", bankName);
                PayActivity.putExtra("bmsisdn", receiverMsisdn);
                PayActivity.putExtra("amsisdn", senderMsisdn);
                PayActivity.putExtra("Comptepaiement", paymentAccount);
                PayActivity.putExtra("comptebox", compteBox);
                PayActivity.putExtra("chatChild", chatChild);
                PayActivity.putExtra("tid", transactionId);
                PayActivity.putExtra("Quickaction", quickAction);
                PayActivity.putExtra("commission", commissionValue + "");
                PayActivity.putExtra("userOrGroupId", userOrGroupId);
                // trcomments_nbre carries accountSelected, the same value as accountselected, not
                // trCommentsNumber.
                PayActivity.putExtra("trcomments_nbre", accountSelected);
                PayActivity.putExtra("accountselected", accountSelected);
                PayActivity.putExtra("bnamedetails", bankNameDetails);
                PayActivity.putExtra("email", email);
                PayActivity.putExtra("classe", classe);
                PayActivity.putExtra("cardNumber", cardNumber);
                PayActivity.putExtra("expiredperiod", expiredPeriod);
                // Request code 1983 sends this screen's result to the first branch of
                // onActivityResult.
                startActivityForResult(PayActivity, 1983);
            } else if (countryCode.equals("US")) {
                Intent plaidActivity = new Intent(this, BankPlaidActivity.class);
                plaidActivity.putExtra("amountpay", amountPay);
                plaidActivity.putExtra("amountpaybon", amountPayBon);
                plaidActivity.putExtra("currency", currency);
                plaidActivity.putExtra("currencyb", currencyB);
                plaidActivity.putExtra("bname", bankName);
                plaidActivity.putExtra("bmsisdn", receiverMsisdn);
                plaidActivity.putExtra("amsisdn", senderMsisdn);
                plaidActivity.putExtra("Comptepaiement", paymentAccount);
                plaidActivity.putExtra("comptebox", compteBox);
                plaidActivity.putExtra("chatChild", chatChild);
                plaidActivity.putExtra("tid", transactionId);
                plaidActivity.putExtra("Quickaction", quickAction);
                plaidActivity.putExtra("commission", commissionValue + "");
                plaidActivity.putExtra("userOrGroupId", userOrGroupId);
                plaidActivity.putExtra("trcomments_nbre", accountSelected);
                plaidActivity.putExtra("accountselected", accountSelected);
                plaidActivity.putExtra("bnamedetails", bankNameDetails);
                plaidActivity.putExtra("email", email);
                plaidActivity.putExtra("classe", classe);
                plaidActivity.putExtra("cardNumber", cardNumber);
                plaidActivity.putExtra("expiredperiod", expiredPeriod);
                startActivityForResult(plaidActivity, 1983);
            }
        } else {
            // Every other quick action goes straight to FinalPayActivity. Only this intent adds
            // amountpayb, whose string form is "null" when that extra was absent, because of the +
            // "".
            Intent FinalPayActivity = new Intent(this, FinalPayActivity.class);
            FinalPayActivity.putExtra("amountpay", amountPay);
            FinalPayActivity.putExtra("amountpaybon", amountPayBon);
            FinalPayActivity.putExtra("amountpayb", amountPayB + "");
            FinalPayActivity.putExtra("currency", currency);
            FinalPayActivity.putExtra("currencyb", currencyB);
            FinalPayActivity.putExtra("bname", bankName);
            FinalPayActivity.putExtra("bmsisdn", receiverMsisdn);
            FinalPayActivity.putExtra("amsisdn", senderMsisdn);
            FinalPayActivity.putExtra("Comptepaiement", paymentAccount);
            FinalPayActivity.putExtra("comptebox", compteBox);
            FinalPayActivity.putExtra("chatChild", chatChild);
            FinalPayActivity.putExtra("tid", transactionId);
            FinalPayActivity.putExtra("Quickaction", quickAction);
            FinalPayActivity.putExtra("commission", commissionValue + "");
            FinalPayActivity.putExtra("userOrGroupId", userOrGroupId);
            FinalPayActivity.putExtra("trcomments_nbre", accountSelected);
            FinalPayActivity.putExtra("accountselected", accountSelected);
            FinalPayActivity.putExtra("bnamedetails", bankNameDetails);
            FinalPayActivity.putExtra("email", email);
            FinalPayActivity.putExtra("classe", classe);
            FinalPayActivity.putExtra("cardNumber", cardNumber);
            FinalPayActivity.putExtra("expiredperiod", expiredPeriod);
            startActivityForResult(FinalPayActivity, 1983);
        }
    }

    /**
     * Passes the child's outcome back to this activity's caller by copying the MESSAGE extra and
     * result code into a new intent and finishing. The 2014 branch may instead start
     * FinalPayActivity again. Every branch reads from data, so the child must return an intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(logTag, "OK COOL XXX Cart ! " + requestCode + " AND resultCode " + resultCode);
        // This matches every result of the screens started in onPinAccepted, whatever their result
        // code.
        if (requestCode == 1983) {
            String s = data.getStringExtra("MESSAGE");
            Log.e(logTag, "OOups XXX Cart 2! " + s);
            Intent resultIntent = new Intent();
            resultIntent.putExtra("MESSAGE", s);
            setResult(resultCode, resultIntent);
            finish();
        } else if (requestCode == 2014 && resultCode == 2013) {
            Log.e(logTag, "OOups XXX Cart 2! " + "========= ");
            String tid = data.getStringExtra("tid");
            Log.e(logTag, "OOups XXX Cart 2 TID ! " + "========= " + tid);
            if (quickAction.contains("eCollect")
                    || quickAction.contains("eLikelemba")
                    || quickAction.contains("Shopping")) {
                // For eCollect, eLikelemba and Shopping, only a payment account starting with 4503
                // can start the payment again. Other accounts pass the result back and finish.
                if (paymentAccount.startsWith("4503")) {
                    // A stored value of "0" starts FinalPayActivity with request 1983, whose
                    // result then returns through the first branch. Any other value passes the
                    // current result back.
                    if (UserSession.getParameter("carteQuueingProcessing").equals("0")) {
                        Intent FinalPayActivity = new Intent(this, FinalPayActivity.class);
                        FinalPayActivity.putExtra("amountpay", amountPay);
                        // The bon amount goes under amountpayc here, not amountpaybon as in
                        // onPinAccepted.
                        FinalPayActivity.putExtra("amountpayc", amountPayBon);
                        FinalPayActivity.putExtra("currency", currency);
                        FinalPayActivity.putExtra("bname", bankName);
                        FinalPayActivity.putExtra("bmsisdn", receiverMsisdn);
                        FinalPayActivity.putExtra("amsisdn", senderMsisdn);
                        // Comptepaiement is put twice. The later put with paymentAccount replaces
                        // this receiver number in the extras.
                        FinalPayActivity.putExtra("Comptepaiement", receiverMsisdn);
                        FinalPayActivity.putExtra("comptebox", compteBox);
                        FinalPayActivity.putExtra("chatChild", chatChild);
                        FinalPayActivity.putExtra("Quickaction", quickAction);
                        // Here commission is the raw extra string, not the rounded
                        // commissionValue.
                        FinalPayActivity.putExtra("commission", commission);
                        FinalPayActivity.putExtra("userOrGroupId", userOrGroupId);
                        FinalPayActivity.putExtra("trcomments_nbre", tid);
                        FinalPayActivity.putExtra("accountselected", accountSelected);
                        FinalPayActivity.putExtra("Comptepaiement", paymentAccount);
                        FinalPayActivity.putExtra("email", email);
                        FinalPayActivity.putExtra("tid", tid);
                        FinalPayActivity.putExtra("classe", classe);
                        FinalPayActivity.putExtra("cardNumber", cardNumber);
                        FinalPayActivity.putExtra("expiredperiod", expiredPeriod);
                        startActivityForResult(FinalPayActivity, 1983);
                    } else {
                        String s = data.getStringExtra("MESSAGE");
                        Log.e(logTag, "OOups XXX Cart 2! " + s);
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("MESSAGE", s);
                        setResult(resultCode, resultIntent);
                        finish();
                    }

                } else {
                    String s = data.getStringExtra("MESSAGE");
                    Log.e(logTag, "OOups XXX Cart 2! " + s);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("MESSAGE", s);
                    setResult(resultCode, resultIntent);
                    finish();
                }
            } else {
                // Other quick actions skip the 4503 check and depend only on the queueing
                // parameter.
                if (UserSession.getParameter("carteQuueingProcessing").equals("0")) {
                    Intent FinalPayActivity = new Intent(this, FinalPayActivity.class);
                    FinalPayActivity.putExtra("amountpay", amountPay);
                    FinalPayActivity.putExtra("amountpayc", amountPayBon);
                    FinalPayActivity.putExtra("currency", currency);
                    FinalPayActivity.putExtra("bname", bankName);
                    FinalPayActivity.putExtra("bmsisdn", receiverMsisdn);
                    FinalPayActivity.putExtra("amsisdn", senderMsisdn);
                    FinalPayActivity.putExtra("Comptepaiement", receiverMsisdn);
                    FinalPayActivity.putExtra("comptebox", compteBox);
                    FinalPayActivity.putExtra("chatChild", chatChild);
                    FinalPayActivity.putExtra("Quickaction", quickAction);
                    FinalPayActivity.putExtra("commission", commission);
                    FinalPayActivity.putExtra("userOrGroupId", userOrGroupId);
                    FinalPayActivity.putExtra("trcomments_nbre", tid);
                    FinalPayActivity.putExtra("accountselected", accountSelected);
                    FinalPayActivity.putExtra("Comptepaiement", paymentAccount);
                    FinalPayActivity.putExtra("email", email);
                    FinalPayActivity.putExtra("tid", tid);
                    FinalPayActivity.putExtra("classe", classe);
                    FinalPayActivity.putExtra("cardNumber", cardNumber);
                    FinalPayActivity.putExtra("expiredperiod", expiredPeriod);
                    startActivityForResult(FinalPayActivity, 1983);
                } else {
                    String s = data.getStringExtra("MESSAGE");
                    Log.e(logTag, "OOups XXX Cart 2! " + s);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("MESSAGE", s);
                    setResult(resultCode, resultIntent);
                    finish();
                }
            }
        } else if (requestCode == 1983 && resultCode == 1983) {
            String s = data.getStringExtra("MESSAGE");
            Log.e(logTag, "OOups XXX Cart 2! " + s);
            Intent resultIntent = new Intent();
            resultIntent.putExtra("MESSAGE", s);
            setResult(resultCode, resultIntent);
            finish();
        } else {
            String s = data.getStringExtra("MESSAGE");
            Log.e(logTag, "OOups XXX Cart 2! " + s);
            Intent resultIntent = new Intent();
            resultIntent.putExtra("MESSAGE", s);
            setResult(resultCode, resultIntent);
            finish();
        }
    }


    /**
     * Finishes with result 252 and the plutard string as MESSAGE, so the caller gets a message
     * even when the user backs out.
     */
    @Override
    public void onBackPressed() {
        String s = getString(R.string.plutard);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("MESSAGE", s);
        setResult(252, resultIntent);
        finish();
    }

    /**
     * The action bar's Up arrow takes the same path as Back, returning 252.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
