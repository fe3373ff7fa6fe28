/*
 * Shows the user's payment history in a RecyclerView. onCreate derives a sender id from the stored
 * phone number, creates the shared items list and starts a Volley request through loadPayments.
 * onCreateView later builds the adapter over that same list. When the JSON array arrives, each
 * element becomes a Transaction appended to items and the adapter is told to redraw, so the
 * response handler relies on onCreateView having run first.
 */
package app.transactions;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;
import com.obrador.masolo.utils.MyApp;

import java.util.ArrayList;
import java.util.List;

import app.store.UserSession;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonArrayRequest;

import app.model.Transaction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentListFragment extends Fragment {





    /**
     * Notre objet RecyclerView
     *
     */
    private  RecyclerView recyclerView;

    /**
     *La liste des transactions
     *
     */
    private List<Transaction> items;

    /**
     * Notre cutomer adapter
     *
     */
    private TransactionHistoryAdapter adapter;


    String queryPrefix = "",querySuffix = "";



    private  ProgressDialog progressDialog;

    /**
     * Tag utilisé pour le logging
     *
     */
    private final static String  logTag = PaymentListFragment.class.getSimpleName();

    private boolean isFirstLoad = true;

    //...................................Define Layout ViewsFragment....................................
    View rootView;

    /**
     * THe loader progress
     *
     */
    public  ProgressBar progressBar;


    /**
     * Queues a GET for a JSON array on the app-wide Volley queue. Volley calls either listener on
     * the main thread, so views and items can be changed there.
     */
    private void loadPayments(String url ) {
        // fetch the payments as a JSON array
        JsonArrayRequest jsonreq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        JSONObject transObj;
                        //--------------------------------------------------
                        if(null == response ) {
                            // getActivity() is null once the fragment is detached, so the toast is
                            // skipped in that case.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "Couldn't fetch the Activities! Pleas try again.", Toast.LENGTH_LONG).show();
                            }
                            return;
                        }
                        Log.d(logTag, "Payments received: " + response.length());
                        try {

                            // Every listed key must be present in each element. The first missing
                            // key throws JSONException, which ends the loop: transactions already
                            // added are kept and the rest are dropped.
                            for (int i = 0; i < response.length(); i++) {
                                transObj = response.getJSONObject(i);


                                Transaction pmodel = new Transaction();
                                pmodel.setMobileSender(transObj.getString("mobilesender"));
                                pmodel.setQuickAction(transObj.getString("quickaction"));
                                pmodel.setAmountPaid(transObj.getString("amountpaid"));
                                pmodel.setLogDate(transObj.getString("logdate"));
                                String toTel = transObj.getString("mobilereceiver");
                                // Rows whose quickaction is "Shopping" show a fixed merchant label
                                // instead of the receiver number.
                                if (transObj.getString("quickaction").equals("Shopping")) {
                                    toTel = "Marchands-PayLink";
                                }
                                pmodel.setMobileReceiver(toTel);
                                pmodel.setTransactionId(transObj.getString("transactionid"));
                                pmodel.setCurrency(transObj.getString("udevise"));
                                pmodel.setAccountNumber(transObj.getString("saccountnumber"));
                                pmodel.setResponseCode(transObj.getString("responsecode"));
                                pmodel.setResponseDesc(transObj.getString("responsedesc"));
                                pmodel.setNames(transObj.getString("noms"));
                                pmodel.setCodePin(transObj.getString("codepin"));

                                //-----reload the items as the history
                                items.add(pmodel);
                                // Redraws after every appended item rather than once at the end;
                                // the adapter must already exist at this point.
                                adapter.notifyDataSetChanged();
                            }
                        }
                      catch (JSONException e) {
                            Log.d(logTag, "Balance Json Error " + e.getMessage());
                        e.printStackTrace();

                            }
                        //-----------end of loop items
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(logTag, "Error: " + error.getMessage());
                // Same detach guard as above; the error is logged in either case.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(),
                        "Error: " + error.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        // add the request to the app's request queue
        MyApp.getInstance().addToRequestQueue(jsonreq);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        String getSenderOf = UserSession.getPhoneNumber();
        String finalsender = getSenderOf.replaceAll("\\+", "");
        // Example: "+243812345678" becomes "243812345678", starts with "243" and is cut to
        // "812345678". A number without that prefix is used with only "+" removed. The "243"
        // branch needs 12 characters, or substring throws.
        if(getSenderOf.replaceAll("\\+", "").startsWith("243") ){
            getSenderOf= getSenderOf.replaceAll("\\+","").substring(3,12);
        }else{
            getSenderOf= finalsender;
        }

        // The sender id is a path segment of the payments endpoint. The list is created before the
        // request so the listener has somewhere to add rows.
        String payshop = "https://api.payments.example:8543/api/service/"+getSenderOf+"/v4/payments";
        items = new ArrayList<Transaction>();
        loadPayments(payshop);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.contact_fragment, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.contact_recyclerview);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBarx);
        // Hidden from the start; nothing in this file shows it again.
        progressBar.setVisibility(View.GONE);
        //------loader

        adapter  = new TransactionHistoryAdapter(getContext(),items);
        // The adapter shares the items list with loadPayments, so rows added there appear after
        // notifyDataSetChanged.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Adds InsetDividerDecoration for a vertical list, with 36 as its third argument.
        recyclerView.addItemDecoration(new InsetDividerDecoration(getContext(),LinearLayoutManager.VERTICAL, 36));
        recyclerView.setAdapter(adapter);
        progressDialog = new ProgressDialog(getContext(), R.style.MyAlertDialogStyle);
        return rootView;
    }




}
