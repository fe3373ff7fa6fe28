/*
 * Shows a list of payment methods fetched from a server in a RecyclerView. When the user picks an
 * entry of operator type 1, it opens CartPinAskActivity with the payment details and waits for the
 * result under request code 1986. The Volley response fills operators, the same list given to
 * LinkAccountAdapter, so each new entry shows after notifyDataSetChanged. A successful result
 * applies a period, in days, derived from periodDays.
 */
package com.obrador.masolo.additions.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;
import com.obrador.masolo.additions.CartPinAskActivity;
import com.obrador.masolo.utils.MyApp;

import app.adapters2.LinkAccountAdapter;
import app.transactions.InsetDividerDecoration;

import util.NetworkUtil;
import java.util.ArrayList;
import java.util.List;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.LinkedAccount;

public class ChoisirPaiementActivity extends AppCompatActivity implements LinkAccountAdapter.LinkAccountListener {

    private String logTag = ChoisirPaiementActivity.class.getName();
    private String boutiqueId, selectedAccount, msisdn, action, amount, currency, periodDays;
    private ProgressDialog progressDialog;
    private List<LinkedAccount> operators;
    private RecyclerView recyclerView;
    private LinkAccountAdapter adapter;

    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.paylist);
    }

    /**
     * Expects entries with "pid", "accountMerchant", "operator", "image", "pstatus" and
     * "type_operator". The three numeric values arrive as strings and are parsed to int.
     */
    private void loadPaymentMethods(String url) {
        Log.e(logTag, url);
        JsonArrayRequest providerReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progressDialog.dismiss();
                        if (response == null) return;
                        Log.e(logTag, response.toString());
                        for (int i = 0; i < response.length(); i++) {
                            // The try sits inside the loop, so a JSONException skips only that
                            // entry and the rest are still added.
                            try {
                                JSONObject obj = response.getJSONObject(i);

                                LinkedAccount operand = new LinkedAccount();
                                operand.setId(Integer.parseInt(obj.getString("pid")));
                                operand.setAccountMerchant(obj.getString("accountMerchant"));
                                operand.setOperator(obj.getString("operator"));
                                operand.setImage(obj.getString("image"));
                                operand.setStatus(Integer.parseInt(obj.getString("pstatus")));
                                operand.setOperatorType(Integer.parseInt(obj.getString("type_operator")));

                                operators.add(operand);

                                Log.e(logTag, "Bank Operator " + obj.getString("operator"));
                                // The adapter is notified after each addition, since it reads the
                                // same operators list.
                                adapter.notifyDataSetChanged();

                            } catch (JSONException e) {
                                Log.e(logTag, "Bank Json Error " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e(logTag, "Error: " + error.getMessage());
            }
        });

        // Adding request to request queue
        MyApp.getInstance().addToRequestQueue(providerReq);
    }

    @Override
    public void onLinkAccountSelected(LinkedAccount product) {
        Log.e(logTag, "product.getInvid() "+ product.getOperator());
        // Only operator type 1 opens the cart screen; type 2 and every other type do nothing.
        if(product.getOperatorType() == 1) {
            selectedAccount = product.getOperator();
            Intent cartIntent = new Intent(ChoisirPaiementActivity.this, CartPinAskActivity.class);
            cartIntent.putExtra("operator", "" + product.getOperator());
            cartIntent.putExtra("operatortype", product.getOperatorType());
            cartIntent.putExtra("merchant", "" + product.getAccountMerchant());
            cartIntent.putExtra("amountpay", amount);
            cartIntent.putExtra("currency", currency);
            cartIntent.putExtra("chatChild", "Normal");
            cartIntent.putExtra("Quickaction", "SouscriptionMLM");
            cartIntent.putExtra("commission", "0");
            cartIntent.putExtra("userOrGroupId", product.getAccountMerchant());
            cartIntent.putExtra("trcomments_nbre", product.getOperatorType());
            cartIntent.putExtra("accountselected", product.getOperator());
            cartIntent.putExtra("action", action);
            cartIntent.putExtra("amsisdn", msisdn);
            cartIntent.putExtra("expiredperiod", "Tekela");
            // The request code 1986 must match the check in onActivityResult.
            startActivityForResult(cartIntent, 1986);
        } else if (product.getOperatorType() == 2) {

        } else {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(logTag, "OK COOL XXX Cart ! "+requestCode + " AND resultCode " + resultCode);
        // Acts only on request 1986 with RESULT_OK. The "MESSAGE" extra is only logged.
        if(requestCode == 1986 && resultCode == RESULT_OK){
            // Get message sent from compressorResult intent
            String message = data.getStringExtra("MESSAGE");
            Log.e(logTag, "OOups XXX Cart 2! "+message);

            if (periodDays != null) {
                // periodDays is read as months of 30 days each; for example, "3" applies 90.
                NetworkUtil.applyPeriod(Integer.parseInt(periodDays) * 30);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choisir_paiement);

        /*Activating top back button*/
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bindViews();

        boutiqueId = "1";
        operators = new ArrayList<LinkedAccount>();

        // The request is queued before the dialog and adapter exist. Volley delivers responses on
        // the main thread, which is busy until onCreate returns, so both exist when a callback
        // runs. The host comes from the "shop.tekela.host" system property, with a fixed default,
        // and boutiqueId is always "1".
        loadPaymentMethods("http://" + System.getProperty("shop.tekela.host", "203.0.113.10") + "/ecommerce/api/api_tekela.php?getpaymethodlist&boutiqueid="+boutiqueId);
        progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        progressDialog.setMessage("Chargement En cours ...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        adapter = new LinkAccountAdapter(this, operators, this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new InsetDividerDecoration(this, DividerItemDecoration.VERTICAL, 3));
        recyclerView.setAdapter(adapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow just finishes this screen, like the back button.
        switch(item.getItemId()){
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

}
