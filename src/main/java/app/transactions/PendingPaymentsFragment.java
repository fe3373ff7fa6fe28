/*
 * Lists the user's pending payments, fetched from a transfers endpoint. onCreate builds the URL
 * from the session phone number, creates the shared items list and queues a Volley request.
 * onCreateView passes that same list to a PendingPaymentAdapter and sets up the RecyclerView. When
 * the JSON array arrives, each object becomes a Transaction appended to items and the adapter is
 * notified, so the response handler depends on onCreateView having already created the adapter.
 */
package app.transactions;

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

public class PendingPaymentsFragment extends Fragment {
    private static final String TAG = PendingPaymentsFragment.class.getSimpleName();
    private PendingPaymentAdapter adapter;
    private List<Transaction> items;
    String title="";
    String subtitle="";
    View rootView;
    private RecyclerView recyclerView;
    public ProgressBar progrssBar;

    private void loadPayments(String Url) {
        JsonArrayRequest moveReq = new JsonArrayRequest(Url,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {

                        if (response == null) {
                            Toast.makeText(getActivity(),
                                    "Couldn't fetch the Activities! Pleas try again.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Log.d(TAG, "Payments received: " + response.length());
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
                                etab.setCodePin(obj.getString("codepin"));

                                // Items are added one at a time and the adapter is refreshed after
                                // each, so entries parsed before a failing one remain listed.
                                items.add(etab);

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
                // getActivity() returns null once the fragment is detached, and no toast is shown
                // then.
                Log.e(TAG, "Error: " + error.getMessage());
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "Erreur: " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // The request goes through the app-wide queue in MyApp, and Volley delivers its callbacks
        // later on the main thread.
        MyApp.getInstance().addToRequestQueue(moveReq);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userMobile = UserSession.getPhoneNumber();
        // Every plus sign is stripped. A number starting with 243 is cut to the nine characters
        // after that prefix, e.g. +243900000001 becomes 900000001; other numbers are used whole.
        // The 243 branch needs at least 12 digits, or substring throws.
        userMobile = userMobile.replaceAll("\\+", "");
        // The path ends in /v2/payments/005, unlike the received list, which uses /v2/payments.
        String Url = "https://api.payments.example:8543/api/transfers/"+(userMobile.replaceAll("\\+", "").startsWith("243")?userMobile.replaceAll("\\+", "").substring(3,12):userMobile)+"/v2/payments/005";
        // Created before the request is queued, so the response always has a list to append to;
        // onCreateView hands this same list to the adapter.
        items = new ArrayList<>();
        loadPayments(Url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pending_fragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.contact_recyclerview);
        progrssBar = (ProgressBar) rootView.findViewById(R.id.progressBarx);
        // instantiate our adapter and pass it the list of items
        adapter = new PendingPaymentAdapter( getContext(),items);
        // define a layout manager for the RecyclerView




        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A vertical orientation with a 36 dp inset makes InsetDividerDecoration draw a line under
        // each row, starting 36 dp in from the left padding.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // to depict separation between list views, I define a divider between them
        recyclerView.addItemDecoration(new InsetDividerDecoration(getContext(), DividerItemDecoration.VERTICAL, 36));
        // allow the RecyclerView visualize the items by providing it the adapter
        recyclerView.setAdapter(adapter);
        return rootView;
    }
}
