/*
 * Lists the creditor agents returned by a Volley request and hands the one the user taps to the
 * account-number screen. onCreate reads the transfer details from the launching Intent and works
 * out a region code from the beneficiary or user number. It then queues the agent request and
 * attaches the adapter over the same list that the response fills. A tap goes through
 * onCreditorSelected, which forwards the details and the agent to AccountNumberActivity under
 * request code 1983; any result that comes back is passed up unchanged and this screen finishes.
 * Leaving through back or up asks for confirmation first.
 */
package com.obrador.masolo.additions.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.action.AppUtils;
import app.adapters2.CreditorAgentAdapter;
import app.store.UserSession;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.i18n.phonenumbers.NumberParseException;
import com.obrador.masolo.R;
import com.obrador.masolo.utils.MyApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.CreditorAgent;

public class AccountCreditorActivity extends AppCompatActivity implements CreditorAgentAdapter.OnAgentClickListener {

    /**
     * Static, so these values outlive this instance and can be read by other classes. onCreate
     * overwrites each of them from the bundle whenever the screen opens with extras; otherwise
     * they keep whatever was written last.
     */
    public static String senderMsisdn,trCommentsNumber,chatChild,cardNumber,className,beneficiaryName,paymentAccount,transactionId,amountPayBonus,currencyB;
    private String userMsisdn, beneficiaryMsisdn, amountPay, currencyA, isQuick, compteBox, userOrGroupId, expiredPeriod, selectedAccount, amountPayB, quickAction,commission,commentsNumber,receipientIn,receipientIn1,email;
    /**
     * Shared with the adapter: the Volley callback appends to this list and the adapter reads from
     * it, so both must use the same instance created in onCreate.
     */
    private List<CreditorAgent> creditorAgents;
    private CreditorAgentAdapter adapter;
    private String logTag = AccountCreditorActivity.class.getName();
    private RecyclerView payListView;
    private ProgressBar progressBar ;

    /**
     * Queues a GET for a JSON array of agents and turns each element into a CreditorAgent.
     * getString throws JSONException on any missing key, which ends the loop but keeps the agents
     * already added. Volley delivers responses on the main thread, so the callback cannot run
     * before onCreate has assigned adapter, even though this method is called first.
     */
    private void fetchCreditorAgent(String urlJsonObj) {
        JsonArrayRequest req = new JsonArrayRequest(urlJsonObj,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The spinner is hidden on every outcome: here for a response, in the JSON
                        // error path and in onErrorResponse.
                        progressBar.setVisibility(View.GONE);
                        if (response == null) {
                            Toast.makeText(AccountCreditorActivity.this,
                                    AccountCreditorActivity.this.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                            return;
                        }
                        String responseString = response.toString();
                        Log.e(logTag, "response categ " + "fetchCreditorAgent : " + responseString);
                        try {
                            for (int jj = 0; jj < response.length(); jj++) {
                                JSONObject categorieObj = response.getJSONObject(jj);
                                CreditorAgent creditorAgent = new CreditorAgent();
                                creditorAgent.setAccountId(categorieObj.getString("accountid"));
                                creditorAgent.setAccountCode(categorieObj.getString("accountcode"));
                                creditorAgent.setAccountImage(categorieObj.getString("accountimage"));
                                creditorAgent.setAccountName(categorieObj.getString("accountname"));
                                creditorAgent.setAccountPrefix(categorieObj.getString("accountprefix"));
                                creditorAgent.setCreditorType(categorieObj.getString("creditortype"));
                                creditorAgent.setMemberId(categorieObj.getString("memberid"));
                                creditorAgent.setCountryCode(categorieObj.getString("countrycode"));
                                creditorAgents.add(creditorAgent);
                                // Called after each added agent, so the list is refreshed once per
                                // element rather than once at the end.
                                adapter.notifyDataSetChanged();
                            }
                            // An empty array is only logged; the list stays blank with no message
                            // to the user.
                            if (creditorAgents.size() < 1) {
                                Log.e(logTag, "fetchCreditorAgent No data");
                            }
                        } catch (JSONException e) {
                            progressBar.setVisibility(View.GONE);
                            Log.e(logTag, "fetchCreditorAgent Json Error " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server failures hide the spinner and are logged only, with no retry
                // and no message on screen.
                progressBar.setVisibility(View.GONE);
                Log.e(logTag, "Error: " + error.getMessage());
            }
        });
        MyApp.getInstance().addToRequestQueue(req);
    }

    /**
     * Must run after setContentView, since findViewById searches the layout that call inflates.
     */
    private void bindViews () {
        payListView = (RecyclerView) findViewById(R.id.paylist);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(logTag, "PICK_MONEY_REQUEST_CARTEOK sdss requestCode : " + requestCode + " vs resultCode : " + resultCode );
        if(requestCode == 1983 && resultCode == 1983) {
            String dateTime = data.getStringExtra("MESSAGE");
            Log.e(logTag,   "OOups XXX Cart 2! "+dateTime);

            Intent intent = new Intent();
            intent.putExtra("MESSAGE", dateTime);
            setResult(resultCode, intent);
            finish();
            
        }else{
            String dateTime = data.getStringExtra("MESSAGE");
            Log.e(logTag,   "OOups XXX Cart 2! "+dateTime);

            Intent intent = new Intent();
            intent.putExtra("MESSAGE", dateTime);
            setResult(resultCode, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // setCancelable(false) means only the two buttons close the dialog. Yes ends this screen
        // with result code 252 and the plutard string as MESSAGE; No just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.exisur))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String dateTime = getString(R.string.plutard);
                        Intent intent = new Intent();
                        intent.putExtra("MESSAGE", dateTime);
                        setResult(252, intent);
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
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
        setContentView(R.layout.activity_account_creditor);
        bindViews();

        // Shows the up arrow, which onOptionsItemSelected sends to the same confirmation as the
        // back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        userMsisdn = UserSession.getMsisdn();

        // Keys missing from the bundle give null. With no extras at all, the static fields keep
        // what an earlier instance wrote.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            amountPay = bundle.getString("amountpay");
            currencyA = bundle.getString("currencya");
            currencyB = bundle.getString("currencyb");
            senderMsisdn = bundle.getString("amsisdn");
            beneficiaryMsisdn = bundle.getString("bmsisdn");
            email = bundle.getString("email");
            expiredPeriod = bundle.getString("expiredperiod");
            transactionId = bundle.getString("tid");
            selectedAccount = bundle.getString("accountselected");
            commission = bundle.getString("commission");
            amountPayBonus = bundle.getString("amountpaybon");
            isQuick = bundle.getString("isQuick");
            beneficiaryName = bundle.getString("bname");
            chatChild = bundle.getString("chatChild");
            userOrGroupId = bundle.getString("userOrGroupId");
            quickAction = bundle.getString("Quickaction");
            className = bundle.getString("classe");
            receipientIn = bundle.getString("iSreceipientIn");
            receipientIn1 = bundle.getString("iSreceipientIn1");
            paymentAccount = bundle.getString("Comptepaiement");
            trCommentsNumber = bundle.getString("trcomments_nbre");
            cardNumber = bundle.getString("cardNumber");
            compteBox = bundle.getString("comptebox");
            amountPayB = bundle.getString("amountpayb");
        }

        Log.e(logTag, "Commission "+commission);
        // commentsNumber keeps a copy for the trcomments_nbre extra, while trCommentsNumber itself
        // is sent as groupcollectid.
        commentsNumber = trCommentsNumber;

        // When AppUtils.isValidPhone returns "1", the first character is dropped and "243" is
        // prepended, so "0123" becomes "243123".
        if(AppUtils.isValidPhone(beneficiaryMsisdn, "").equals("1")){
            beneficiaryMsisdn = "243" + beneficiaryMsisdn.substring(1);
        }

        // The number is read in international form, with or without its "+". If regionCodeForPhone
        // throws NumberParseException, neither the fetch nor the list setup runs, and the
        // RecyclerView gets no adapter.
        try {
            // The shop's merchant list is paid through the agents of the sender's country.
            String regionCode = beneficiaryMsisdn.contains(";") ? AppUtils.regionCodeForPhone(userMsisdn)
                    : AppUtils.regionCodeForPhone("+" + beneficiaryMsisdn.replaceAll("\\+", ""));
            // Created inside the try together with the adapter, so on a parse failure both stay
            // null.
            creditorAgents = new ArrayList<>();
            // The path carries the user's own number with every "+" removed; the region code is
            // added as the countryCode query parameter on the next call.
            String urlCreditorAgent = "https://api.money-service.example:8543/apimoney/service/"
                    + userMsisdn.replaceAll("\\+", "")
                    + "/v1/creditoragentlist?CreditorAgentList";

            // This only queues the request. The list is still empty when the adapter is attached
            // below and fills in when the response arrives.
            fetchCreditorAgent(urlCreditorAgent+"&countryCode="+regionCode);

            // This activity is both the context and the click listener, so taps on a row come back
            // to onCreditorSelected.
            adapter = new CreditorAgentAdapter(this, creditorAgents, this);

            payListView.setLayoutManager(new LinearLayoutManager(this));
            payListView.setItemAnimator(new DefaultItemAnimator());
            payListView.setAdapter(adapter);
        } catch (NumberParseException e) {
            e.printStackTrace();
            Log.e(logTag, "now ========== NumberParseException 112 " + e.getMessage());
        }
    }

    /**
     * The toolbar up arrow gets the same exit confirmation as the back key; other items go to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            onBackPressed();
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Passes the transfer details and the chosen agent to AccountNumberActivity. Values built with
     * "" + turn a null into the text "null". A later putExtra with the same key replaces the
     * earlier one, so iSreceipientIn arrives as "no" whatever receipientIn held. Comptepaiement
     * carries the user's number, and comptebox, chatChild and classe carry fixed strings rather
     * than what this screen received. Request code 1983 is the one onActivityResult checks.
     */
    @Override
    public void onCreditorSelected(CreditorAgent creditorAgent) {
        Intent intent = new Intent(this, AccountNumberActivity.class);
        intent.putExtra("bankname", "" + creditorAgent.getAccountName());
        intent.putExtra("bankmemberid", "" + creditorAgent.getMemberId());
        intent.putExtra("creditorAgent", creditorAgent);
        intent.putExtra("amountpay", "" + amountPay);
        intent.putExtra("amountpayb", "" + amountPayB);
        intent.putExtra("amountpaybon", "" + amountPayBonus);
        intent.putExtra("iSreceipientIn1", receipientIn1);
        intent.putExtra("iSreceipientIn", receipientIn);
        intent.putExtra("currency", currencyA);
        intent.putExtra("currencyb", currencyB);
        intent.putExtra("bname", beneficiaryName);
        intent.putExtra("iSreceipientIn", "no");
        intent.putExtra("bmsisdn", beneficiaryMsisdn);
        intent.putExtra("amsisdn", userMsisdn);
        intent.putExtra("Comptepaiement", userMsisdn);
        intent.putExtra("comptebox", "comptebox");
        intent.putExtra("commission", ""+commission);
        intent.putExtra("chatChild", "Normal");
        intent.putExtra("groupcollectid", trCommentsNumber);
        intent.putExtra("userOrGroupId", userOrGroupId);
        intent.putExtra("Quickaction", quickAction);
        intent.putExtra("trcomments_nbre", commentsNumber);
        intent.putExtra("classe", "MoneyViewActivity");
        intent.putExtra("accountselected", selectedAccount);
        intent.putExtra("email", email);
        intent.putExtra("expiredperiod", expiredPeriod);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivityForResult(intent, 1983);
    }
}
