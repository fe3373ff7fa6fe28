/*
 * Shows the signed-in user's transaction history as a list, fetched with Volley as a JSON array
 * from a URL built from the session phone number, a tag and two date parameters. onCreate binds
 * the views, starts a first load, then wires a category spinner whose selection rebuilds the URL
 * with another tag and date window, cancels any request still in flight and reloads. Every
 * response clears the shared transactions list, refills it and switches between the list and the
 * empty-state views. pendingRequest holds the request in flight so that a newer selection can
 * cancel it.
 */
package com.obrador.masolo.additions.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;
import com.obrador.masolo.additions.extraviews.MyTextView_Roboto_Regular;
import com.obrador.masolo.utils.MyApp;

import dialog.LoadingDialog;

import app.transactions.InsetDividerDecoration;
import app.transactions.TransactionHistoryAdapter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import models.CategoryItem;
import app.model.Transaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.fabiomsr.moneytextview.MoneyTextView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.toolbox.JsonArrayRequest;

import app.store.UserSession;

import app.action.AppUtils;

public class TransactionsActivity extends AppCompatActivity{
    String  sourceLabel="", sourceTag="";
    LoadingDialog progressDialog;
    /**
     * Request currently in flight, or null. Both callbacks clear it, and the spinner listener uses
     * it to cancel a load that a newer selection has replaced.
     */
    private JsonArrayRequest pendingRequest;

    private String phone, accountId;
    private boolean firstLoad = true;

    private static final String TAG = TransactionsActivity.class.getSimpleName();
    /**
     * The adapter holds this same instance, so the list is cleared and refilled in place and then
     * announced with notifyDataSetChanged; it is never replaced.
     */
    private List<Transaction> transactions;
    private RecyclerView recyclerView;
    private TransactionHistoryAdapter adapter;
    private List<CategoryItem> categories;
    private  String categoryId, categoryName;
    private Spinner checkActivitySpinner, categorySpinner;
    private MoneyTextView balanceView;
    private ImageView emptyImage;
    private TextView checkInOutView;
    private MyTextView_Roboto_Regular emptyText;

    /**
     * Toggles the loading dialog, builds a GET for a JSON array at the given URL and queues it on
     * the app's shared queue. The callbacks then refill transactions and close the dialog.
     */
    private void loadTransactions(String transactionFilterUrl){

        progressDialog.toggle();
        JsonArrayRequest request = new JsonArrayRequest(transactionFilterUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Cleared first, so a later spinner selection does not try to cancel a
                        // request that has already completed.
                        pendingRequest = null;

                        // Returns before the list is cleared, so whatever entries were shown
                        // before stay on screen.
                        if (response == null){
                            Toast.makeText(TransactionsActivity.this, "Couldn't fetch the Activities! Pleas try again.",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        Log.e(TAG, "Transactions: " + response.length());

                        // Cleared before parsing, so the list holds only this response's entries.
                        // An empty array leaves it empty, and the check after the try block then
                        // shows the empty state.
                        transactions.clear();

                        // A malformed entry stops the parsing of the remaining ones
                        try {
                            for (int i=0; i<response.length();i++) {

                                // getString throws JSONException when a key is absent. That ends
                                // the loop, and the entries added so far stay in the list.
                                JSONObject obj = response.getJSONObject(i);

                                Transaction transaction = new Transaction();

                                transaction.setSender(obj.getString("mobilesender"));
                                transaction.setAction(obj.getString("quickaction"));
                                transaction.setAmount(obj.getString("amountpaid"));
                                transaction.setDate(obj.getString("logdate"));

                                String receiver = obj.getString("mobilereceiver");
                                String action = obj.getString("quickaction");

                                // Shopping entries show a fixed merchant label in place of the
                                // receiver number.
                                if (action.equals("Shopping")) {
                                    receiver = "Marchands-Quick";
                                }

                                transaction.setReceiver(receiver );
                                transaction.setTransactionId(obj.getString("transactionid"));
                                transaction.setUdevise(obj.getString("udevise"));
                                transaction.setAccountNumber(obj.getString("saccountnumber"));
                                transaction.setResponseCode(obj.getString("responsecode"));
                                transaction.setResponseDesc(obj.getString("responsedesc"));
                                transaction.setNames(obj.getString("noms"));
                                transaction.setCodePin(obj.getString("codepin"));


                                transactions.add(transaction);

                                // The add just above makes the size at least 1, so this check
                                // shows the list. The visibility changes and notifyDataSetChanged
                                // run once for each entry.
                                if(transactions.size()<1){
                                    Log.e(TAG," Json vide kota "+response.length());
                                    emptyImage.setVisibility(View.VISIBLE);
                                    emptyText.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }else{
                                    emptyImage.setVisibility(View.GONE);
                                    emptyText.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                }

                                adapter.notifyDataSetChanged();
                            }
                            // Reached once every entry has parsed, including for an empty array.
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            Log.d(TAG, "Balance Json Error " +e.getMessage());
                            // On a parse failure the dialog is toggled here; on success it is
                            // dismissed at the end of the try block.
                            progressDialog.toggle();
                            e.printStackTrace();
                        }




                        Log.e(TAG," Json vide "+response.length());
                        Log.e(TAG," Json lstContact vide "+transactions.size());

                        // Runs after both success and a parse failure. Entries parsed before a
                        // failure keep the list visible; with zero entries, for example an empty
                        // array, the image and text replace the list.
                        if(transactions.size()<1){
                            Log.e(TAG," Json vide kota "+response.length());
                            emptyImage.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }else{
                            emptyImage.setVisibility(View.GONE);
                            emptyText.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the list is left as it is: still cleared if a spinner
                // selection started this load, otherwise holding the earlier entries.
                pendingRequest = null;
                progressDialog.toggle();
                Log.e(TAG, "Error: " + error.getMessage());
                Toast.makeText(TransactionsActivity.this, "Error: " + error.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        }


        );

        // Stored before queuing, so the spinner listener can cancel it.
        pendingRequest = request;
        MyApp.getInstance().getRequestQueue().add(request);

    }

    /**
     * Looks up the views and starts with the list visible and the empty state hidden until a
     * response decides otherwise.
     */
    private void bindViews(){

        checkActivitySpinner = findViewById(R.id.checkactivi);
        categorySpinner = findViewById(R.id.spinner);
        emptyImage = findViewById(R.id.contacttvs);
        emptyText = findViewById(R.id.contacttvs1);
        recyclerView = findViewById(R.id.contact_recyclerview);
        balanceView = findViewById(R.id.balancemoneyusd);
        checkInOutView = findViewById(R.id.checkInOutView);


        recyclerView.setVisibility(View.VISIBLE);
        emptyImage.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions);



        bindViews();

        // The up arrow's tap reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.recenttrans));



        phone = UserSession.getPhone();
        accountId = UserSession.getAccountId();

        // The first load uses a fixed dt1 of "7" and, as dt2, today plus 20 days from
        // AppUtils.addDaysToDate.
        String dt1 = "7";
        String lastMonth = "";

        String dtnow = AppUtils.todayIso();

        String dtFirstMonth, dtLastMonth;

        String dt5recent = "";
        String dt7recent = "";
        String dt7recent2 = "";
        // A ParseException is only logged. lastMonth then stays empty and the first URL carries an
        // empty dt2.
        try {
            dt5recent = AppUtils.addDaysToDate(dtnow, -3);
            dt7recent = AppUtils.addDaysToDate(dtnow, -1);
            dt7recent2 = AppUtils.addDaysToDate(dtnow, -5);
            lastMonth = AppUtils.addDaysToDate(dtnow, 20);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        dtFirstMonth = AppUtils.firstDayOfMonth();
        dtLastMonth = AppUtils.lastDayOfMonth();



        // Numbers with the 243 prefix keep only their nine local digits
        String plainPhone = this.phone.replaceAll("\\+", "");
        // With the plus removed, a number of "243" followed by nine digits is 12 characters long,
        // and substring(3, 12) keeps indices 3 to 11. A stripped number that starts with 243 but
        // is shorter than 12 characters makes substring throw. The first load uses the v4 endpoint
        // with tag 4.
        String url = "https://api.wallet-service.example:8543/api/service/" +
                (this.phone.replaceAll("\\+", "").startsWith("243") ? this.phone.replaceAll("\\+", "").substring(3, 12) : plainPhone) +
                "/v4/activities?tag="+ 4 +"&dt1=" + dt1 + "&dt2=" + lastMonth;




        // Created before loadTransactions, because the response callback clears and fills it.
        transactions = new ArrayList<>();

        // Has to exist before loadTransactions, which toggles it at once.
        progressDialog = new LoadingDialog(this);
        progressDialog.setMessage(getString(R.string.payprocess) + "\n" + getString(R.string.paychagrmentenco));

        // Started before the adapter is attached below. The response callback calls
        // adapter.notifyDataSetChanged, so the adapter must be in place by the time a response is
        // delivered.
        loadTransactions(url); // ajout des donnees

        categories = new ArrayList<CategoryItem>();
        // The ids "1" to "6" are parsed as integers in the listener's switch to choose the tag and
        // the dates. Every item shares the same third field.
        categories.add(new CategoryItem("1", getString(R.string.fiflastrecent), "RDC1"));
        categories.add(new CategoryItem("2", getString(R.string.lelotrans), "RDC1"));
        categories.add(new CategoryItem("3", getString(R.string.lobitrans), "RDC1"));
        categories.add(new CategoryItem("4", getString(R.string.cikjrstrans), "RDC1"));
        categories.add(new CategoryItem("5", getString(R.string.zanzaoyotrans), "RDC1"));
        categories.add(new CategoryItem("6", getString(R.string.ponadatetrans), "RDC1"));

        // Creating adapter for spinner
        ArrayAdapter<CategoryItem> cateAdapter = new ArrayAdapter<CategoryItem>(this, android.R.layout.simple_spinner_item, categories);

        // Drop down layout style - list view with radio button
        cateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);



        categorySpinner.setAdapter(cateAdapter);

        // Runs for each selection, including the initial one a Spinner reports after layout. It
        // rebuilds the filter URL and reloads the list.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String newcategoryId, dt1;
                String dtnow, dtFirstMonth, dtLastMonth;
                String tag = "3";

                recyclerView.setVisibility(View.VISIBLE);

                // The position indexes categories directly because the spinner's adapter wraps
                // this same list.
                newcategoryId = categories.get(position).getId();
                categoryName = categories.get(position).getName();
                categoryId = newcategoryId;

                Log.e(TAG,"cat "+categoryName + " -- catId "+ categoryId);


                dtnow = AppUtils.todayIso();


                String dt5recent = "";
                String dt7recent = "";
                String dtLobi = "";
                // A ParseException is only logged, and any date that was not computed stays empty
                // in the URL.
                try {
                    dt7recent = AppUtils.addDaysToDate(dtnow, -7);
                    dtLobi = AppUtils.addDaysToDate(dtnow, -1);
                    dt5recent = AppUtils.addDaysToDate(dtnow, -5);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                dtFirstMonth = AppUtils.firstDayOfMonth();
                dtLastMonth = AppUtils.lastDayOfMonth();


                Log.e(TAG, "dtnow " +dtnow +" -- dt7recent " +dt7recent +" dtLobi "+ dtLobi +" -- dt5recent " +dt5recent +" dtFirstMonth "+ dtFirstMonth +" -- dtLastMonth " +dtLastMonth);



                // 1 gives tag 4 and dt1 "7"; 2 gives tag 3 and dt1 today; 3 gives tag 3 and
                // yesterday; 4 gives tag 2 and five days back. Each of these uses a fixed dt2.
                // Both 5 and 6 give tag 1 with the first and last day of the current month. The
                // default branch is reached only by an id outside 1 to 6.
                switch(Integer.parseInt(categoryId))
                {
                    case 1:
                        dt1 = "7";
                        tag = "4";
                        dtnow = dt1;
                        dtLastMonth = "2021-04-08";
                        break;

                    case 2:
                        tag = "3";
                        dtLastMonth = "2021-04-08";
                        break;

                    case 3:
                        tag = "3";
                        dtnow = dtLobi;
                        dtLastMonth = "2021-04-08";
                        break;
                    case 4:
                        dtnow = dt5recent;
                        tag = "2";
                        dtLastMonth = "2021-04-08";
                        break;

                    case 5:
                        dtnow = dtFirstMonth;
                        tag = "1";
                        break;


                    case 6:
                        dtnow = dtFirstMonth;
                        tag = "1";
                        break;

                    default:
                        dtnow = "";
                        tag = "1";
                        dtLastMonth = "2021-04-08";
                        break;
                }

                // The session is read again on each selection, so the URL uses the current phone
                // number.
                phone = UserSession.getPhone();
                accountId = UserSession.getAccountId();

                String plainPhone = phone.replaceAll("\\+", "");
                // The v5 endpoint takes the local digits, as in onCreate, and then the full number
                // without its plus as an extra path segment. For category 4 the query becomes
                // tag=2, with dt1 set to five days before today.
                String transactionFilterUrl = "https://api.wallet-service.example:8543/api/service/" +
                        (phone.replaceAll("\\+", "").startsWith("243") ? phone.replaceAll("\\+", "").substring(3, 12) : plainPhone) +
                        "/v5/activities/"+phone.replaceAll("\\+", "")+"?tag="+ tag +"&dt1=" + dtnow + "&dt2=" + dtLastMonth;

                Log.e(TAG, "URLPayment " + transactionFilterUrl + " -- catId " + categoryId);


                // Volley does not deliver callbacks for a cancelled request, so an older response
                // cannot overwrite the list for the newly chosen filter.
                if (pendingRequest != null) {
                    pendingRequest.cancel();
                    pendingRequest = null;
                    progressDialog.dismiss();
                }
                // The old entries disappear at once instead of staying until the new response
                // arrives.
                transactions.clear();
                adapter.notifyDataSetChanged();
                // A new dialog is made for each load, since the one for the cancelled request was
                // dismissed just above.
                progressDialog = new LoadingDialog(TransactionsActivity.this);
                progressDialog.setMessage(getString(R.string.payprocess) + "\n" + getString(R.string.paychagrmentenco));
                loadTransactions(transactionFilterUrl);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

                // Wraps the same transactions instance that loadTransactions refills.
                adapter = new TransactionHistoryAdapter(this, transactions);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.addItemDecoration(new InsetDividerDecoration(
                        TransactionsActivity.this,
                        LinearLayoutManager.VERTICAL,
                        36
                ));
                recyclerView.setAdapter(adapter);
                phone = UserSession.getPhone();
                accountId = UserSession.getAccountId();

    }

    /**
     * The home (up) button takes the same path as Back, which finishes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //Check if it's the home button and if so close the activity
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

}
