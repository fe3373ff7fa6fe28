/*
 * Shows the signed-in user's wallet balance and a list of past transactions, both fetched as JSON
 * arrays through the app's Volley request queue. onCreate creates the shared transactions list and
 * sends a first activities request. onCreateView binds the views, picks the currency flag and
 * symbol, fills a six-entry period spinner, and wires the list adapter and refresh button. Each
 * spinner selection turns its period into a tag and a date range, clears the list and requests
 * that range. First view creation and the refresh button request only the balance, and both
 * response handlers write straight into the views and the shared list.
 */
package app.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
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
import com.obrador.masolo.activities.MainActivity;
import com.obrador.masolo.additions.extraviews.MyTextView_Roboto_Regular;
import com.obrador.masolo.utils.MyApp;

import app.action.AppUtils;
import app.store.NetworkUtils;
import app.store.UserSession;
import app.transactions.InsetDividerDecoration;
import app.transactions.TransactionHistoryAdapter;

import dialog.LoadingDialog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.fabiomsr.moneytextview.MoneyTextView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import models.CategoryItem;
import app.model.Transaction;

/**
 * Needs a MainActivity host, because onCreateView casts getActivity() to MainActivity to register
 * a callback; any other host throws ClassCastException there.
 */
public class TransactionsFragment extends Fragment {
    private static final String TAG = TransactionsFragment.class.getSimpleName();
    String statusTextA ="";
    String statusTextB ="";
    /**
     * Set by the spinner listener from the selected CategoryItem; categoryId must hold a decimal
     * string because the listener passes it to Integer.parseInt.
     */
    private String categoryName;
    private String categoryId;
    private Spinner categorySpinner;
    /**
     * Six fixed period choices built in onCreateView; the spinner's position is used directly as
     * an index into this list.
     */
    private List<CategoryItem> categories;

    private Spinner activitySpinner;

    private RecyclerView transactionsList;

    /**
     * Created in onCreate and handed to TransactionHistoryAdapter in onCreateView; cleared on each
     * spinner selection and again when each activities response arrives, then refilled from that
     * response.
     */
    private List<Transaction> transactions;
    private TransactionHistoryAdapter adapter;
    private ProgressDialog progressDialog;
    private ImageView emptyImage;
    private MyTextView_Roboto_Regular emptyText;
    /**
     * msisdn is refreshed from UserSession in onCreate, onCreateView and on each spinner
     * selection, and every '+' is stripped before it is put into a URL.
     */
    private String msisdn,countryCode;
    /**
     * Replaced by a new LoadingDialog before every request; the callbacks dismiss whichever dialog
     * the field holds at the moment they run.
     */
    LoadingDialog loader;
    private boolean firstLoad=true;
    /**
     * Filled from the last row of the latest balance response; the double and float fields are
     * parsed separately from the same JSON strings.
     */
    private Double balanceUsd,balanceCdf;
    private Float balanceUsdFloat,balanceCdfFloat;
    /**
     * Shows a single amount: its currency symbol is chosen once in onCreateView, and its value is
     * chosen again on each balance response in loadBalance.
     */
    private MoneyTextView balanceView;
    /**
     * helpButton shows the currency flag set in onCreateView; refreshButton requests the balance
     * again.
     */
    private ImageButton refreshButton,helpButton;
    public TransactionsFragment() {
    }

    /**
     * Binds the different views in this fragment
     *
     * @param view
     */
    private void bindViews(View view) {
        activitySpinner = (Spinner) view.findViewById(R.id.checkactivi);
        categorySpinner = (Spinner) view.findViewById(R.id.spinner);
        emptyImage = (ImageView) view.findViewById(R.id.contacttvs);
        refreshButton = (ImageButton) view.findViewById(R.id.et_refresh);

        emptyText = (MyTextView_Roboto_Regular) view.findViewById(R.id.contacttvs1);
        transactionsList = (RecyclerView) view.findViewById(R.id.contact_recyclerview);
        balanceView = (MoneyTextView) view.findViewById(R.id.balancemoneyusd);
        helpButton = (ImageButton) view.findViewById(R.id.helpfrais);

        // Starts with the list visible and the empty-state image and text hidden; loadTransactions
        // swaps them when a response yields no rows.
        transactionsList.setVisibility(View.VISIBLE);
        emptyImage.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tinda_bongo_trans,
                container, false);
        bindViews(rootView);
        // The Canada flag and CAD are used only when the country code is in the
        // allowedBuckZyCountryA list, the ISO code is not in allowedBuckZyCountryB, and the code
        // equals CA. Example: code CA in list A with an ISO code outside list B gives CAD. Code US
        // in the same case, an ISO code inside list B, or any code outside list A gives USD.
        if (UserSession.getAllowedCountries("allowedBuckZyCountryA").contains(UserSession.getCountryCode())) {
            if (UserSession.getAllowedCountries("allowedBuckZyCountryB").contains(UserSession.getCountryIso())) {
                helpButton.setImageResource(R.drawable.flag_usd);
                balanceView.setSymbol("USD");
            } else {
                if (UserSession.getCountryCode().equals("CA")) {
                    helpButton.setImageResource(R.drawable.flag_canada);
                    balanceView.setSymbol("CAD");
                } else if (UserSession.getCountryCode().equals("US")) {
                    helpButton.setImageResource(R.drawable.flag_usd);
                    balanceView.setSymbol("USD");
                } else {

                    helpButton.setImageResource(R.drawable.flag_usd);
                    balanceView.setSymbol("USD");
                }

            }
        } else {
            helpButton.setImageResource(R.drawable.flag_usd);
            balanceView.setSymbol("USD");
        }

        // Ids are the strings 1 to 6 in display order and match the cases of the switch in the
        // listener below. The third constructor argument is the same for every item.
        categories = new ArrayList<>();
        categories.add(new CategoryItem("1", getString(R.string.fiflastrecent), "RDC1"));
        categories.add(new CategoryItem("2", getString(R.string.lelotrans), "RDC1"));
        categories.add(new CategoryItem("3", getString(R.string.lobitrans), "RDC1"));
        categories.add(new CategoryItem("4", getString(R.string.cikjrstrans), "RDC1"));
        categories.add(new CategoryItem("5", getString(R.string.zanzaoyotrans), "RDC1"));
        categories.add(new CategoryItem("6", getString(R.string.ponadatetrans), "RDC1"));


        // This local ArrayAdapter shadows the TransactionHistoryAdapter field, which is why the
        // listener and the code below reach the field through TransactionsFragment.this and this.
        ArrayAdapter<CategoryItem> adapter = new ArrayAdapter<CategoryItem>(getActivity(), android.R.layout.simple_spinner_item, categories);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(adapter);
        // Android's Spinner also reports its initial selection once it is laid out. The first
        // request, for position 0, therefore runs after onCreateView returns, by which time the
        // adapter field below has been set.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                transactionsList.setVisibility(View.VISIBLE);
                String category_id = categories.get(position).getId();
                String category_name = categories.get(position).getName();

                categoryName = category_name;
                categoryId = category_id;
                Log.e(TAG, "cat " + categoryName + " -- catId " + categoryId);

                // The dates are ISO strings from AppUtils. If addDaysToDate throws, the dates it
                // would have produced stay empty, and a category that uses one sends an empty dt1.
                String dtnow = AppUtils.todayIso();

                String dt7recent = "", dtLobi = "", dt5recent = "", dtFirstMonth = "", dtLastMonth = "";

                try {
                    dt7recent = AppUtils.addDaysToDate(dtnow, -7);
                    dtLobi = AppUtils.addDaysToDate(dtnow, -1);
                    dt5recent = AppUtils.addDaysToDate(dtnow, -5);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                dtFirstMonth = AppUtils.firstDayOfMonth();
                dtLastMonth = AppUtils.lastDayOfMonth();

                Log.e(TAG, "dtnow " + dtnow + " -- dt7recent " + dt7recent + " dtLobi " + dtLobi + " -- dt5recent " + dt5recent
                        + " dtFirstMonth " + dtFirstMonth + " -- dtLastMonth " + dtLastMonth);

                // Every id in the fixed list is numeric, so this parse succeeds for any selection.
                int cId = Integer.parseInt(categoryId);
                // dateTo is today for every category except 5 and 6, which replace
                // it with the last day of the current month.
                String datFrom = "", dateTo = dtnow, tag = "";
                // Worked cases: id 1 sends tag=4 with the literal 7 as dt1 rather than a date. Id
                // 3 sends tag=3 from yesterday to today, and id 4 sends tag=2 from five days ago
                // to today. Ids 5 and 6 both send tag=1 over the current calendar month.
                switch (cId) {
                    case 1:
                        tag = "4";
                        datFrom = "7";
                        break;
                    case 2:
                        tag = "3";
                        datFrom = dtnow;
                        break;
                    case 3:
                        tag = "3";
                        datFrom = dtLobi;
                        break;
                    case 4:
                        tag = "2";
                        datFrom = dt5recent;
                        break;

                    case 5:
                        tag = "1";
                        datFrom = dtFirstMonth;
                        dateTo = dtLastMonth;
                        break;

                    case 6:
                        tag = "1";
                        datFrom = dtFirstMonth;
                        dateTo = dtLastMonth;
                        break;
                    default:
                        tag = "1";
                        break;
                }
                msisdn = UserSession.getMsisdn();
                countryCode = UserSession.getCountryCode();
                // The first path segment takes the national part of a 243-prefixed number. For
                // example, +243123456789 becomes 243123456789, and substring(3, 12) then gives
                // 123456789. Other numbers are used whole, and a 243-prefixed number shorter than
                // 12 digits makes substring throw StringIndexOutOfBoundsException.
                String firstMsisdnDigits = msisdn.replaceAll("\\+", "");
                if (firstMsisdnDigits.startsWith("243")) {
                    firstMsisdnDigits = msisdn.replaceAll("\\+", "").substring(3, 12);
                } else firstMsisdnDigits = msisdn.replaceAll("\\+", "");

                String URLPayment = "https://api.wallet-service.example:8543/api/quicksre/" + firstMsisdnDigits + "/v5/activities/"
                        + msisdn.replaceAll("\\+", "") + "?tag=" + tag + "&dt1=" + datFrom + "&dt2=" + dateTo;

                Log.e(TAG, "URLPayment " + URLPayment + " -- catId " + categoryId);
                // Empties the list and redraws before the request is sent, so the rows of the
                // previous period disappear at once instead of staying up during the wait.
                transactions.clear();
                TransactionsFragment.this.adapter.notifyDataSetChanged();
                // loadTransactions closes this dialog at its start, before it queues the request.
                loader = new LoadingDialog(getActivity());
                loader.show(getString(R.string.payprocess) + "\n" + getString(R.string.paychagrmentenco));
                loadTransactions(URLPayment);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Wired after the spinner listener is set; that listener reads the field only when it
        // fires, and the initial selection comes later.
        this.adapter = new TransactionHistoryAdapter(getContext(), transactions);
        transactionsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        transactionsList.setItemAnimator(new DefaultItemAnimator());
        transactionsList.addItemDecoration(
                new InsetDividerDecoration(getContext(), DividerItemDecoration.VERTICAL,
                        36));
        transactionsList.setAdapter(this.adapter);

        progressDialog = new ProgressDialog(getContext(), R.style.MyAlertDialogStyle);

        msisdn = UserSession.getMsisdn();
        countryCode = UserSession.getCountryCode();

        // The balance is requested only when NetworkUtils reports a connection. Offline, no dialog
        // is shown and the amount view is left unset.
        if (NetworkUtils.isOnline(getActivity())) {
            loader = new LoadingDialog(getActivity());
            loader.show(getString(R.string.payprocess) + "\n" + getString(R.string.paychagrmentenco));

            loadBalance(msisdn.replaceAll("\\+", ""));
        }

        // Refresh reloads only the balance, using the msisdn last stored by onCreateView or a
        // spinner selection; the transaction list is not requested again.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isOnline(getActivity())) {
                    loader = new LoadingDialog(getActivity());
                    loader.show(getString(R.string.payprocess) + "\n" + getString(R.string.paychagrmentenco));
                    loadBalance(msisdn.replaceAll("\\+", ""));
                }
            }
        });


        ((MainActivity) getActivity())
                .setCallback(new MainActivity.Callback() {
                });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists and sends the first activities request with tag=4, dt1=7 and
        // dt2 set twenty days after today. If addDaysToDate throws, dt2 is sent empty. This URL
        // uses the apimoney path segment, while spinner selections use api.
        msisdn = UserSession.getMsisdn();
        countryCode = UserSession.getCountryCode();

        String dtnow = AppUtils.todayIso();
        String dt7recent = "", dtLobi = "", dt5recent = "", dtFirstMonth = "", dtLastMonth = "";

        try {
            dt7recent = AppUtils.addDaysToDate(dtnow, -3);
            dtLobi = AppUtils.addDaysToDate(dtnow, -1);
            dt5recent = AppUtils.addDaysToDate(dtnow, -5);
            dtLastMonth = AppUtils.addDaysToDate(dtnow, 20);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dtFirstMonth = AppUtils.firstDayOfMonth();
        AppUtils.lastDayOfMonth();

        String firstMsisdnDigits = msisdn.replaceAll("\\+", "");
        if (firstMsisdnDigits.startsWith("243")) {
            firstMsisdnDigits = msisdn.replaceAll("\\+", "").substring(3, 12);
        } else firstMsisdnDigits = msisdn.replaceAll("\\+", "");

        String URLPayment = "https://api.wallet-service.example:8543/apimoney/quicksre/" + firstMsisdnDigits + "/v5/activities/"
                + msisdn.replaceAll("\\+", "") + "?tag=4&dt1=7&dt2=" + dtLastMonth;

        // Must exist before onCreateView hands it to the adapter, and before any response handler
        // clears or fills it.
        transactions = new ArrayList<>();
        loader = new LoadingDialog(getActivity());
        loader.show(getString(R.string.payprocess) + "\n" + getString(R.string.paychagrmentenco));
        loadTransactions(URLPayment);

    }

    /**
     * Load transactions data from backend
     */

    private void loadTransactions(String url) {
        // Closes the dialog opened by the caller before the request is built, so it does not stay
        // up during the network wait; the error callback dismisses it again.
        loader.dismiss();
        final JsonArrayRequest request = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // Volley delivers these callbacks on the main thread, which lets them
                        // update views directly. A null array only shows a toast and leaves the
                        // current list as it was.
                        if (response == null) {
                            Toast.makeText(getActivity(),
                                    "Couldn't fetch the Activities! Pleas try again.",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }

                        // the response carries PIN codes, so only its size is logged
                        Log.e(TAG, "items: " + response.length());

                        // The list is rebuilt from this response alone, so rows from an earlier
                        // response are dropped.
                        transactions.clear();
                        JSONObject jsonObject;
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                // getString throws JSONException when a key is missing. The loop
                                // then stops, rows already added stay in the list, and the check
                                // after the catch still picks between the empty view and the list.
                                jsonObject = response.getJSONObject(i);
                                final Transaction trans = new Transaction();
                                trans.setMobileSender(jsonObject.getString("mobilesender"));
                                trans.setQuickAction(jsonObject.getString("quickaction"));
                                trans.setAmountPaid(jsonObject.getString("amountpaid"));
                                trans.setLogDate(jsonObject.getString("logdate"));
                                String mobilereceiver=jsonObject.getString("mobilereceiver");
                                // Rows whose quickaction is Shopping show a fixed label as the
                                // receiver instead of the mobilereceiver value that was sent.
                                if(jsonObject.getString("quickaction").equals("Shopping"))mobilereceiver="Marchands-Quick";
                                trans.setMobileReceiver(mobilereceiver);
                                trans.setTransactionId(jsonObject.getString("transactionid"));
                                trans.setCurrency(jsonObject.getString("udevise"));
                                trans.setAccountNumber(jsonObject.getString("saccountnumber"));
                                trans.setResponseCode(jsonObject.getString("responsecode"));
                                trans.setResponseDesc(jsonObject.getString("responsedesc"));
                                trans.setNames(jsonObject.getString("noms"));
                                trans.setCodePin(jsonObject.getString("codepin"));
                                Log.e(TAG, " Json dataLink " + jsonObject.getString("mobilesender")+" - "+jsonObject.getString("amountpaid")+" - "+jsonObject.getString("responsecode")
                                    +" - "+jsonObject.getString("noms"));

                                // binding recycler view
                                transactions.add(trans);
                                if (transactions.size() < 1) {
                                    Log.e(TAG, " Json vide kota " + response.length());
                                    emptyImage.setVisibility(View.VISIBLE);
                                    emptyText.setVisibility(View.VISIBLE);
                                    transactionsList.setVisibility(View.GONE);
                                } else {
                                    emptyImage.setVisibility(View.GONE);
                                    emptyText.setVisibility(View.GONE);
                                    transactionsList.setVisibility(View.VISIBLE);
                                }
                                // Redraws after each added row, so the list grows while the array
                                // is read.
                                adapter.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            Log.d(TAG, "Balance Json Error " + e.getMessage());
                            loader.dismiss();
                            e.printStackTrace();
                        }

                        Log.e(TAG, " Json vide " + response.length());
                        Log.e(TAG, " Json lstContact vide " + transactions.size());
                        // An empty array, or one whose first row fails to parse, leaves the list
                        // empty; the empty image and text are then shown in place of the list.
                        if (transactions.size() < 1) {
                            Log.e(TAG, " Json vide kota " + response.length());
                            emptyImage.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.VISIBLE);
                            transactionsList.setVisibility(View.GONE);
                        } else {
                            emptyImage.setVisibility(View.GONE);
                            emptyText.setVisibility(View.GONE);
                            transactionsList.setVisibility(View.VISIBLE);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the list keeps its current rows; only the dialog is
                // closed and the error is logged.
                loader.dismiss();
                Log.e(TAG, "fetchTransactionsData Error: " + error.getMessage());
            }
        });
        MyApp.getInstance().addToRequestQueue(request);

    }

    /**
     * Fetches User Balance data from Backend
     *
     * @param msisdn
     */
    private void loadBalance(String msisdn) {
        // As in loadTransactions, the caller's dialog is closed before the request is queued.
        loader.dismiss();

        // msisdn arrives with '+' already stripped. Unlike the activities URL, the whole number is
        // used here, with no 243 trimming.
        String url = "https://api.wallet-service.example:8543/api/quicksre/" + msisdn + "/v1/balance";

        final JsonArrayRequest request = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (response == null) {
                            Toast.makeText(getActivity(),
                                    getResources().getString(R.string.failed_fetch_data),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        Log.e(TAG, "response categ : " + response.toString());
                        JSONObject jsonObject = new JSONObject();
                        // Each row overwrites the balance fields and the shown amount, so the last
                        // row of the array is what stays on screen.
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                jsonObject = response.getJSONObject(i);
                                // Only JSONException is caught for each row. A row missing
                                // balancequickcad fails at its parseFloat line, before any field
                                // is assigned, so that row changes nothing.
                                double usdValue = Double.parseDouble(jsonObject.getString("balancequickusd"));
                                double cdfValue = Double.parseDouble(jsonObject.getString("balancequickcdf"));

                                float fbalancequickusd = Float.parseFloat(jsonObject.getString("balancequickusd"));
                                float fbalancequickcdf = Float.parseFloat(jsonObject.getString("balancequickcdf"));
                                float fbalancequickcad = Float.parseFloat(jsonObject.getString("balancequickcad"));

                                balanceUsd = usdValue;
                                balanceCdf = cdfValue;

                                balanceUsdFloat = fbalancequickusd;
                                balanceCdfFloat = fbalancequickcdf;

                                // usd Balance
                                balanceView.setAmount(fbalancequickusd);
                                Log.e(TAG,"logaaa1 : "+UserSession.getCountryIso());
                                // Outside the allowedBuckZyCountryA list, the USD amount set above
                                // stays. The symbol set in onCreateView comes from a different
                                // test, using the allowedBuckZyCountryB list, so amount and symbol
                                // are chosen separately.
                                if (UserSession.getAllowedCountries("allowedBuckZyCountryA").contains(UserSession.getCountryCode())) {
                                    // inside the allowed countries: USD for CD, CAD otherwise
                                    Log.e(TAG,"logaaa2 : "+UserSession.getAllowedCountries("allowedBuckZyCountryA")+" vs "+UserSession.getCountryCode());
                                    if (UserSession.getCountryIso().contains("CD")) {
                                        Log.e(TAG,"logaaa3 : "+UserSession.getCountryIso());
                                        balanceView.setAmount(fbalancequickusd);
                                    } else {
                                        Log.e(TAG,"logaaa4 : "+UserSession.getCountryIso());
                                        balanceView.setAmount(fbalancequickcad);
                                    }
                                }
                                Log.e(TAG,"logaaa5 : "+fbalancequickcad+" vds "+fbalancequickusd);

                            } catch (JSONException e) {
                                Log.e(TAG, "Error " + "JSONException : " + e.getMessage());
                                loader.dismiss();
                                e.printStackTrace();

                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, the amount already shown is left in place.
                loader.dismiss();
                Log.e(TAG, "Error: " + error.getMessage());
            }
        });
        MyApp.getInstance().addToRequestQueue(request);
    }

}
