/*
 * Lists payments the user has received, loaded from the transfers endpoint into a RecyclerView.
 * onCreate builds the request URL from the session phone number, creates the items list, shows a
 * non-cancelable progress dialog and queues a Volley request. onCreateView passes the same list to
 * a ContactHistoryAdapter and adds an inset divider. Both the success and the error callback first
 * dismiss the dialog, so the screen stays blocked until the request ends either way. On success
 * each JSON object, including the sender names, becomes a Transaction appended to items, and the
 * adapter is notified.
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
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.obrador.masolo.R;
import com.obrador.masolo.utils.MyApp;

import java.util.ArrayList;
import java.util.List;

import app.model.Transaction;
import app.store.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceivePaymentsFragment extends Fragment {
    private static final String TAG = ReceivePaymentsFragment.class.getSimpleName();
    private ContactHistoryAdapter adapter;
    private List<Transaction> items;
    String title="";
    String subtitle="";
    View rootView;
    private RecyclerView recyclerView;
    /**
     * Created and shown in onCreate, before any view exists, and dismissed only by the request
     * callbacks.
     */
    private ProgressDialog pDialog;
    public ProgressBar progrssBar;

    private void loadReceipts(String Url) {
        JsonArrayRequest moveReq = new JsonArrayRequest(Url,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // Dismissed before the null check, so the dialog closes even when no list
                        // is shown.
                        pDialog.dismiss();
                        if (response == null) {
                            Toast.makeText(getActivity(),
                                    "Couldn't fetch the Activities! Pleas try again.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Log.d(TAG, "Receipts received: " + response.length());
                        // the first malformed entry stops the parsing of the remaining ones
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject obj = response.getJSONObject(i);
                                Transaction etab = new Transaction();
                                etab.setMobileSender(obj.getString("mobilesender"));
                                etab.setQuickAction(obj.getString("quickaction"));
                                etab.setAmountPaid(obj.getString("amountpaid"));
                                etab.setLogDate(obj.getString("logdate"));
                                etab.setMobileReceiver(obj.getString("mobilereceiver"));
                                etab.setTransactionId(obj.getString("transactionid"));
                                etab.setCurrency(obj.getString("udevise"));
                                etab.setAccountNumber(obj.getString("saccountnumber"));
                                etab.setResponseCode(obj.getString("responsecode"));
                                etab.setResponseDesc(obj.getString("responsedesc"));
                                // Unlike the pending list, this one also requires a noms field; an
                                // entry without it ends parsing there.
                                etab.setNames(obj.getString("noms"));
                                etab.setCodePin(obj.getString("codepin"));

                                items.add(etab);

                                // Notifying after each appended item means rows parsed before a
                                // failing entry are already displayed.
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            Log.d(TAG, "Balance Json Error " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissing here as well keeps the dialog from staying open after a network or
                // server error.
                pDialog.dismiss();
                Log.e(TAG, "Error: " + error.getMessage());
                Toast.makeText(getActivity(), "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        MyApp.getInstance().addToRequestQueue(moveReq);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userMobile = UserSession.getPhoneNumber();
        userMobile = userMobile.replaceAll("\\+", "");
        // Same number handling as the pending list: plus signs are removed, and a 243-prefixed
        // number is cut to the nine characters after the prefix (+243900000001 gives 900000001).
        // Other numbers are used whole, and a 243 number shorter than 12 digits makes substring
        // throw.
        String Url = "https://api.payments.example:8543/api/transfers/"+(userMobile.replaceAll("\\+", "").startsWith("243")?userMobile.replaceAll("\\+", "").substring(3,12):userMobile)+"/v2/payments";
        items = new ArrayList<>();
        pDialog = new ProgressDialog(getContext(), R.style.MyAlertDialogStyle);
        // Showing progress dialog before making http request
        pDialog.setMessage("Chargement En cours R..."


        );
        pDialog.setIndeterminate(false);
        // Not cancelable, so the back key cannot close it; only the request callbacks do.
        pDialog.setCancelable(false);
        pDialog.show();
        // The request is queued last, after the dialog is up, so its callbacks always find pDialog
        // set.
        loadReceipts(Url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.receive_fragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.contact_recyclerview);
        progrssBar = (ProgressBar) rootView.findViewById(R.id.progressBarx);
        // instantiate our adapter and pass it the list of items
        adapter = new ContactHistoryAdapter( getContext(),items);
        // define a layout manager for the RecyclerView




        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Uses the same 36 dp vertical InsetDividerDecoration as the pending list.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // to depict separation between list views, I define a divider between them
        recyclerView.addItemDecoration(new InsetDividerDecoration(getContext(), DividerItemDecoration.VERTICAL, 36));
        // allow the RecyclerView visualize the items by providing it the adapter
        recyclerView.setAdapter(adapter);
        return rootView;
    }
}
