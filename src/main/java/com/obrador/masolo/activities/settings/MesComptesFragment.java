/*
 * Shows the user's wallet screen, with a horizontal card list of linked accounts, balance amounts
 * and action buttons, and lets the user add a mobile money account or activate an account through
 * phone-number dialogs. onCreateView binds the views, creates the accounts list and its adapter,
 * then queues two Volley requests whose callbacks fill the list and the balance views. Tapping
 * addAccount or sendMoney opens an options dialog, and the choice comes back through
 * onFruitSelected, which opens a PhoneInputDialog. On confirm, one of two AsyncTasks calls the
 * server off the main thread, and its onPostExecute reports the outcome through showMessageDialog.
 * In several places the session phone number has its '+' removed and, when it starts with 243, is
 * cut to the nine characters after that prefix.
 */
package com.obrador.masolo.activities.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;
import com.obrador.masolo.utils.MyApp;

import app.adapters2.CardAdapter;
import app.adapters2.ConfirmDialog;
import app.adapters2.ContributorsDialog;

import config.ApiConfig;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.store.ShareIntents;
import app.store.UserSession;

import dialogs.DialogGravity;
import dialogs.ResultDialog;

import com.android.volley.Response;

import com.android.volley.toolbox.JsonArrayRequest;

import org.fabiomsr.moneytextview.MoneyTextView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import models.BankAccount;

import input.PhoneInputDialog;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

public class MesComptesFragment extends PreferenceFragment
        implements View.OnClickListener, CardAdapter.CardListener, ContributorsDialog.FruitClickListener {
    /**
     * Made visible when loadAccounts queues its request, and made invisible again by whichever of
     * its two callbacks runs.
     */
    public ProgressBar progressBar;
    /**
     * Holds the options dialog most recently opened by onClick so that onFruitSelected can dismiss
     * it after a choice; it is null until the first such click.
     */
    ConfirmDialog optionsDialog;
    private RecyclerView paymentMethodList;
    private ImageButton emailButton, websiteButton, twitterButton, conditionButton;
    private String TAG = MesComptesFragment.class.getName();
    /**
     * Created in onCreateView and handed to accountAdapter; loadAccounts appends to it and then
     * calls notifyDataSetChanged on that adapter.
     */
    private List<BankAccount> accounts;
    private CardAdapter accountAdapter;
    private LinearLayout walletLayout, balanceLayout, altBalanceLayout;
    /**
     * balanceUsdAlt sits in the alternate layout that bindViews shows outside CD, and always
     * receives the same amount as balanceUsd.
     */
    private MoneyTextView balanceUsd, balanceCdf, balanceUsdAlt ;
    private TextView defaultAccountText;
    private ImageView addAccountView, sendMoneyView, reqMoneyView;

    // URL to get contacts JSON
    private String contactsUrl = "https://api.androidhive.info/json/contacts.json";

    /**
     * Fetches a JSON array of accounts and appends one BankAccount per element to accounts. The
     * list is never cleared here, so a second call would add the same accounts again. Volley
     * delivers both callbacks on the main thread, so they can touch views directly.
     */
    private void loadAccounts(String url) {
        Log.e(TAG, "url " + url);
        // Showing progress bar before making http request
        progressBar.setVisibility(View.VISIBLE);
        // Making a request to url and getting response
        JsonArrayRequest req = new JsonArrayRequest(url,
                (Response.Listener<JSONArray>) response -> {
                    MesComptesFragment.this.progressBar.setVisibility(View.INVISIBLE);

                    // A null array counts as a failed fetch: a toast is shown and nothing is
                    // added.
                    if (response == null) {
                        Toast.makeText(getActivity(),
                                "Couldn't fetch the contacts! Please try again.",
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    Log.e(TAG, response.toString());
                    try {
                        // Parsing the json response
                        for (int i = 0; i < response.length(); i++) {

                            // Every key below is read with getString, so an element missing any of
                            // them throws JSONException. That ends the whole loop: accounts added
                            // from earlier elements stay, and the remaining elements are dropped.
                            JSONObject bankar = response.getJSONObject(i);

                            BankAccount account = new BankAccount();

                            String accbalance = bankar.getString("account_bal");
                            String acccreate = bankar.getString("account_create");
                            String accname = bankar.getString("accountname");
                            String accnum = bankar.getString("accountnumber");
                            String accstatus = bankar.getString("account_status");
                            String acctype = bankar.getString("accounttype");
                            String acmobilesender = bankar.getString("mobilesender");

                            account.setAccountBalance(accbalance);
                            account.setAccountCreate(acccreate);
                            account.setAccountName(accname);
                            account.setAccountNumber(accnum);
                            account.setAccountStatus(accstatus);
                            account.setAccountType(acctype);
                            account.setMobileSender(acmobilesender);

                            // adding account to accounts list
                            accounts.add(account);

                            // refresh the adapter
                            accountAdapter.notifyDataSetChanged();

                        }
                    } catch (JSONException exx) {
                        Log.d(TAG, "Bank Json Error " + exx.getMessage());
                        exx.printStackTrace();

                    }
                },
                (Response.ErrorListener) error -> {
                    MesComptesFragment.this.progressBar.setVisibility(View.INVISIBLE);
                    Log.e(TAG, "Error: " + error.getMessage());
                    // The fragment may be detached by the time the error arrives. Without an
                    // activity there is no context for the toast, so the callback returns after
                    // logging.
                    if (getActivity() == null) {
                        return;
                    }
                    Toast.makeText(MesComptesFragment.this.getActivity(), "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                });
        // Adding request to request queue
        MyApp.getInstance().addToRequestQueue(req);
    }

    /**
     * Fetches balances for the given number and writes them into the MoneyTextViews. onCreateView
     * passes the full number with only '+' removed, country code included, unlike the shortened
     * form used for loadAccounts. Failures are only logged, and the views keep their previous
     * amounts.
     */
    private void loadBalance(String phone) {
        String balanceUrl = ApiConfig.BASE_URL + phone + "/v1/balance";
        // Making a request to url and getting response
        JsonArrayRequest req = new JsonArrayRequest(balanceUrl,
                (Response.Listener<JSONArray>) response -> {

                    if (response == null) {
                        Toast.makeText(getActivity(),
                                getResources().getString(R.string.failed_fetch_data),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    Log.e("INFO", "response BALANCE : " + response.toString());

                    JSONObject obj = new JSONObject();
                    // Parsing the json response
                    for (int i1 = 0; i1 < response.length(); i1++) {
                        try {

                            // Each element writes to the same views, so when the array has several
                            // elements, the last one that parses is what the user sees.
                            JSONObject obj1 = response.getJSONObject(i1);

                            double billing_due = Double.parseDouble(obj1.getString("balancequickusd"));
                            double billing_due1 = Double.parseDouble(obj1.getString("balancequickcdf"));
                            // The balances arrive as strings and are parsed to float; for example,
                            // "12.50" becomes 12.5f.
                            float usdbal = Float.parseFloat(obj1.getString("balancequickusd"));
                            float cdfbal = Float.parseFloat(obj1.getString("balancequickcdf"));
                            float cadbal = Float.parseFloat(obj1.getString("balancequickcad"));
                            // By default both USD views show the USD amount and the CDF view shows
                            // CDF. The block below may replace what the two USD views show.
                            balanceUsd.setAmount(usdbal);
                            balanceCdf.setAmount(cdfbal);
                            balanceUsdAlt.setAmount(usdbal);

                            Log.e(TAG, "logaaa1 : " + UserSession.getRegion());

                            // The allowed-country config value is checked with String.contains, a
                            // substring match, against the session country code. Inside that
                            // branch, a region containing "CD" keeps USD, and any other region
                            // shows the cad balance in both USD views. For example, usd 10 and cad
                            // 14 with region "CA" display 14.
                            if (UserSession.getConfigValue("allowedBuckZyCountryA").contains(UserSession.getCountryCode())) {

                                Log.e(TAG, "logaaa2 : " + UserSession.getConfigValue("allowedBuckZyCountryA") + " vs "
                                        + UserSession.getCountryCode());
                                if (UserSession.getRegion().contains("CD")) {
                                    Log.e(TAG, "logaaa3 : " + UserSession.getRegion());
                                    balanceUsd.setAmount(usdbal);
                                    balanceUsdAlt.setAmount(usdbal);
                                } else {
                                    Log.e(TAG, "logaaa4 : " + UserSession.getRegion());
                                    balanceUsd.setAmount(cadbal);
                                    balanceUsdAlt.setAmount(cadbal);

                                }
                            }

                            Log.e(TAG, "logaaa5 : " + cadbal + " vds " + usdbal);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },
                error -> {
                    // On a network or server error only a log line is written; no message is shown
                    // to the user.
                    Log.e("INFO", "Error: " + error.getMessage());
                });
        // Adding request to request queue
        MyApp.getInstance().addToRequestQueue(req);
    }

    /**
     * Looks up every view this fragment uses, so it must run before onCreateView registers
     * listeners or issues requests. When the country code is not CD (compared after upper-casing,
     * so "cd" also counts as CD), the alternate balance layout replaces the main one.
     */
    private void bindViews(View rootView) {
        emailButton = rootView.findViewById(R.id.email_btn);
        websiteButton = rootView.findViewById(R.id.website_btn);
        twitterButton = rootView.findViewById(R.id.twitter_btn);
        conditionButton = rootView.findViewById(R.id.condition_btn);
        paymentMethodList = rootView.findViewById(R.id.paimentmtd);
        progressBar = rootView.findViewById(R.id.progressBar);
        defaultAccountText = rootView.findViewById(R.id.comptedefaut);
        addAccountView = rootView.findViewById(R.id.addAccount);
        sendMoneyView = rootView.findViewById(R.id.sendMoney);
        reqMoneyView = rootView.findViewById(R.id.reqMoney);
        balanceUsd = rootView.findViewById(R.id.balancemoneyusd);
        balanceCdf = rootView.findViewById(R.id.balancemoneycdf);
        balanceUsdAlt = rootView.findViewById(R.id.balancemoneyusd1);
        altBalanceLayout = rootView.findViewById(R.id.balancemoney1);
        walletLayout = rootView.findViewById(R.id.balancemoneyx);
        balanceLayout = rootView.findViewById(R.id.balancemoney);
        if (!UserSession.getCountryCode().toUpperCase().equals("CD")) {
            // show alt balance
            altBalanceLayout.setVisibility(View.VISIBLE);
            balanceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a result dialog that cannot be cancelled, so only its OK button closes it. hideIcon is
     * a flag: callers pass 0 on success to keep the success icon and 1 on errors to hide it, and
     * any non-zero value hides it.
     */
    private void showMessageDialog(String title, String message, int hideIcon) {
        ResultDialog dialog = new ResultDialog.Builder(getActivity())
                .title(title)
                .titleGravity(DialogGravity.CENTER)
                .customView(R.layout.success_dialog, true)
                .positiveText("OK")
                .cancelable(false)
                .positiveColorRes(R.color.colorPrimary)
                .callback(new ResultDialog.ButtonCallback() {
                    @Override
                    public void onPositive(ResultDialog materialDialog) {
                        super.onPositive(materialDialog);
                        materialDialog.dismiss();
                    }
                })
                .build();

        View view = dialog.getCustomView();

        TextView msg = view.findViewById(R.id.message);

        ImageView success = view.findViewById(R.id.success);

        if (hideIcon != 0) {
            success.setVisibility(View.GONE);
        }

        msg.setText(message);
        dialog.show();
    }

    /**
     * Receives the option picked in the ContributorsDialog that onClick opened, matched by its
     * text. "Mobile Money" comes from the addAccount options and the supaccount string comes from
     * the sendMoney options. After any choice, even one that matches no branch, the options dialog
     * is dismissed.
     */
    @Override
    public void onFruitSelected(String fruit) {

        if (fruit.equals("Mobile Money")) {

            addMobileMoneyAccount(getString(R.string.addaccount));

        } else if (fruit.equals(getString(R.string.supaccount))) {

            activateAccount(getString(R.string.supaccount));

        } else if (fruit.equals("Carte Bancaire")) {

        }

        if (optionsDialog != null) {
            optionsDialog.dismiss();
        }

    }

    /**
     * Asks for a phone number. On confirm, it builds a JSON body for a new mobile money account
     * and sends it through AddBankAccountV3Task.
     */
    public void addMobileMoneyAccount(String description) {

        PhoneInputDialog phoneInputDialog = new PhoneInputDialog(getContext());
        phoneInputDialog.show();
        phoneInputDialog.setListener(new PhoneInputDialog.PhoneInputListener() {
            @Override
            public void onConfirm(String inputText) {

                // The input must be non-empty, must not start with 0 and must have at least nine
                // characters, spaces included. For example, "812 345 678" (11 characters) passes,
                // while "0812345678" is rejected with the errnbre toast.
                if (!TextUtils.isEmpty(inputText) && !inputText.startsWith("0") && inputText.length() >= 9) {

                    try {

                        String phonenumber_from = UserSession.getPhoneNumber();

                        // Builds the sender number: '+' is removed, and for numbers starting with
                        // 243 only the nine characters after the prefix are kept. For example,
                        // "+243812345678" becomes "243812345678" and then "812345678". A 243
                        // number shorter than twelve characters makes substring throw, and the
                        // catch below turns that into an error dialog.
                        String mobile = phonenumber_from.replaceAll("\\+", "");
                        if (phonenumber_from.replaceAll("\\+", "").startsWith("243")) {
                            mobile = phonenumber_from.replaceAll("\\+", "").substring(3, 12);
                        }

                        // Let's create a new account
                        String newAccount = "243" + inputText.replaceAll(" ", "");

                        // String format ex: yyyy-MM-dd HH:mm:ss
                        @SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date currentDate = new Date();
                        String newCurrentDate = df.format(currentDate);

                        // The account number is 243 followed by the input with its spaces removed,
                        // so "812 345 678" becomes "243812345678". The account number and user
                        // name pass through JSONObject.quote, which adds the quotes and escapes
                        // special characters. The date and mobile strings are placed between
                        // literal quotes as they are, and one timestamp fills both the expiry and
                        // creation fields.
                        String json = "{\n" +
                                "\t\"accounttype\": \"1\",\n" +
                                "\t\"accountnumber\": " + JSONObject.quote(newAccount) + ",\n" +
                                "\t\"accountname\": " + JSONObject.quote(UserSession.getUserName()) + ",\n" +
                                "\t\"accountpin_cvv\": \"333\",\n" +
                                "\t\"account_expdate\": \"" + newCurrentDate + "\",\n" +
                                "\t\"account_status\": \"1\",\n" +
                                "\t\"account_bal\": \"0\",\n" +
                                "\t\"account_create\": \"" + newCurrentDate + "\",\n" +
                                "\t\"mobilesender\": \"" + mobile + "\"\n" +
                                "}";

                        Log.e(TAG, "Json " + json + " num " + mobile);


                        // texts[0] is the JSON body and texts[1] is the sender number, which goes
                        // into the request URL.
                        AddBankAccountV3Task task = new AddBankAccountV3Task();
                        task.execute(json, mobile);


                    } catch (Exception e) {
                        // Any exception while the request is prepared, such as the substring case
                        // above, is shown in an error dialog with its message.
                        showMessageDialog(getString(R.string.erreur), "" + e.getMessage(), 1);

                    }
                } else {
                    Toast.makeText(getContext(), "" + getString(R.string.errnbre), Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onCancel(String inputText) {
                Toast.makeText(getContext(), "Annuler", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Applies the same input checks and number shortening as addMobileMoneyAccount, but gives
     * AddBankAccountTask the bare account number instead of a JSON body. description appears only
     * in the toast shown on confirm, before the input is checked.
     */
    public void activateAccount(String description) {

        PhoneInputDialog phoneInputDialog = new PhoneInputDialog(getContext());
        phoneInputDialog.show();
        phoneInputDialog.setListener(new PhoneInputDialog.PhoneInputListener() {
            @Override
            public void onConfirm(String inputText) {
                Toast.makeText(getContext(), "ACTIVER " + inputText + " - " + description, Toast.LENGTH_SHORT).show();

                if (!TextUtils.isEmpty(inputText) && !inputText.startsWith("0") && inputText.length() >= 9) {

                    try {

                        String phonenumber_from = UserSession.getPhoneNumber();

                        String mobile = phonenumber_from.replaceAll("\\+", "");
                        if (phonenumber_from.replaceAll("\\+", "").startsWith("243")) {
                            mobile = phonenumber_from.replaceAll("\\+", "").substring(3, 12);
                        }

                        // Let's create a new account
                        String newAccount = "243" + inputText.replaceAll(" ", "");

                        // String format ex: yyyy-MM-dd HH:mm:ss
                        @SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date currentDate = new Date();
                        String newCurrentDate = df.format(currentDate);
                        String accountName = UserSession.getUserName();


                        // texts[0] is the 243-prefixed account number and texts[1] is the
                        // shortened sender number; both end up in the request URL.
                        AddBankAccountTask task = new AddBankAccountTask();
                        task.execute(newAccount, mobile);


                    } catch (Exception e) {
                        showMessageDialog(getString(R.string.erreur), "" + e.getMessage(), 1);

                    }
                } else {
                    Toast.makeText(getContext(), "" + getString(R.string.errnbre), Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onCancel(String inputText) {
                Toast.makeText(getContext(), "Annuler", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Acts on the clicked view's id. Only the email button produces an intent to start. The
     * sendMoney and addAccount buttons open option lists whose choice returns through
     * onFruitSelected, and condition and reqMoney both pass the session number to
     * UserSession.handlePhoneAction. The website and twitter buttons have this listener but no
     * case here, so clicking them does nothing.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.email_btn:
                intent = ShareIntents.getEmailIntent(getActivity());
                break;
            case R.id.condition_btn:

                UserSession.handlePhoneAction(UserSession.getPhoneNumber());
                break;

            case R.id.sendMoney: {

                // array of strings which need to added to your recycle view
                String[] paymentMethodd = {getString(R.string.supaccount)};
                // The list has one entry, the supaccount string, which leads onFruitSelected to
                // activateAccount.
                ContributorsDialog optionsAdapter = new ContributorsDialog(paymentMethodd, this);
                // The dialog is stored in the field so that onFruitSelected can dismiss it.
                // Touches outside the dialog do not close it.
                optionsDialog = new ConfirmDialog(getActivity(), optionsAdapter);
                optionsDialog.show();
                optionsDialog.setCanceledOnTouchOutside(false);

                break;
            }

            case R.id.reqMoney:

                UserSession.handlePhoneAction(UserSession.getPhoneNumber());
                break;

            case R.id.addAccount: {

                // array of strings which need to added to your recycle view
                String[] paymentMethod = {"Mobile Money"};
                // The list has one entry, "Mobile Money", which leads onFruitSelected to
                // addMobileMoneyAccount.
                ContributorsDialog optionsAdapter = new ContributorsDialog(paymentMethod, this);
                optionsDialog = new ConfirmDialog(getActivity(), optionsAdapter);
                optionsDialog.show();
                optionsDialog.setCanceledOnTouchOutside(false);


                break;
            }
        }
        if (intent != null) {
            // startActivity throws when no app can handle the intent; that failure and any other
            // become a short error toast.
            try {
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opting into the options menu is what makes onOptionsItemSelected receive menu events.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mescomptes_fragment, container, false);
        bindViews(rootView);

        emailButton.setOnClickListener(this);
        websiteButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        conditionButton.setOnClickListener(this);
        addAccountView.setOnClickListener(this);
        sendMoneyView.setOnClickListener(this);
        reqMoneyView.setOnClickListener(this);

        // loadAccounts appends to accounts and notifies accountAdapter, so both must exist before
        // the requests below are issued.
        accounts = new ArrayList<>();
        accountAdapter = new CardAdapter(getActivity(), accounts, this);

        RecyclerView.LayoutManager horizontalLayoutManager
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        paymentMethodList.setLayoutManager(horizontalLayoutManager);

        paymentMethodList.setItemAnimator(new DefaultItemAnimator());
        paymentMethodList.setAdapter(accountAdapter);

        // The same shortening as in the dialogs: loadAccounts gets the nine-character form in its
        // URL, while loadBalance gets the full number with only '+' removed.
        String phonenumber_from = UserSession.getPhoneNumber();

        String mobile = phonenumber_from.replaceAll("\\+", "");

        if (phonenumber_from.replaceAll("\\+", "").startsWith("243")) {
            mobile = phonenumber_from.replaceAll("\\+", "").substring(3, 12);
        }

        // load the bank accounts
        loadAccounts("https://api.wallet.example:8543/api/wallet/" + mobile + "/v1/bank?type=1");

        // load the balance
        loadBalance(phonenumber_from.replaceAll("\\+", ""));

        // Shows the default account stored in the session as plain text.
        String compteDefaut = UserSession.getDefaultAccount();
        defaultAccountText.setText(compteDefaut);

        // hide the balances when the wallet is disabled
        if (UserSession.getConfigValue("isWalletEnabled").equals("0")) {
            walletLayout.setVisibility(View.GONE);
            balanceLayout.setVisibility(View.GONE);

        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returning false leaves the home item unconsumed so that another handler, such as the
        // hosting activity, can act on it. Other items go to the superclass.
        if (id == android.R.id.home) {
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Card taps from CardAdapter are only logged.
     */
    @Override
    public void onCardSelected(BankAccount bankAccount) {

        Log.e(TAG, bankAccount.getAccountCreate() + " and " + bankAccount.getAccountName());

    }

    /**
     * Sends the activation request on a background thread and reports the result on the UI thread.
     * doInBackground returns "responseCode;number;description" when the server answers with JSON
     * containing responseCode, responsedescription and transactionId. It returns "UNDEFINED" on
     * any IOException or JSONException, including a body that is not JSON or lacks one of those
     * keys.
     */
    private class AddBankAccountTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... texts) {
            OkHttpClient client = new OkHttpClient();
            // Only the connect timeout is set, to 15 seconds; reads and writes use the client's
            // defaults.
            client.setConnectTimeout(15L, TimeUnit.SECONDS);

            MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType,
                    texts[0]);

            Log.d(TAG, "AddBankAccount Request : " + texts[1] + " - " + texts[0]);

            // The request is a GET, and the account number is appended to the URL after "&acc=".
            com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                    .url(ApiConfig.BASE_URL + texts[1] + "/v1/banks&acc=" + texts[0])
                    .get()
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Cache-Control", "no-cache")
                    .addHeader("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                    .build();

            try {
                // execute blocks this background thread until the server answers or the call
                // fails.
                com.squareup.okhttp.Response httpres = client.newCall(request).execute();
                String responseJson = httpres.body().string();
                int httpCode = httpres.networkResponse().code();

                Log.d(TAG, "AddBankAccount httpres avant : " + httpCode);

                JSONObject json = new JSONObject(responseJson);
                String responseCode = json.getString("responseCode");
                String responseDescription = json.getString("responsedescription");
                String transactionId = json.getString("transactionId");

                Log.d(TAG, "AddBankAccount Response: " + responseJson);
                Log.d(TAG, "AddBankAccountk responseCode: " + responseCode);
                Log.d(TAG, "AddBankAccount responsedescription: " + responseDescription);
                Log.d(TAG, "AddBankAccount httpres: " + httpCode);

                if (httpCode == 200) {
                    return responseCode + ";" + texts[1] + ";" + responseDescription;
                } else {
                    return responseCode + ";" + texts[1] + ";" + responseDescription;
                }

            } catch (IOException e) {
                e.printStackTrace();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return "UNDEFINED";
        }

        @Override
        protected void onPostExecute(String result) {

            String phonenumber_from = UserSession.getPhoneNumber();

            Log.d(TAG, "AddBankAccount GETTING OnPost Code : " + result);

            // For example, "001;812345678;Compte ajoute" splits into three parts, so Msg is the
            // description. A description that itself contains ';' is cut at its first ';'.
            String[] Response = result.split("[;]");
            // a failed request returns a single value without description
            String Msg = Response.length > 2 ? Response[2] : result;

            Log.d(TAG, "AddBankAccount GETTING OnPost ON CODE ONLY  : " + Msg);

            // Shows the success dialog only for a "001" response code; anything else, "UNDEFINED"
            // included, shows an error dialog.
            if (result.replaceAll(" ", "").startsWith("001")) {
                showMessageDialog(getString(R.string.successful), getString(R.string.operationreussi), 0);
            } else {
                showMessageDialog(getString(R.string.erreur), Msg, 1);
            }

        }

    }

    /**
     * Follows the same flow and result format as AddBankAccountTask, but POSTs the prepared JSON
     * from texts[0] to the v3 bank path, with texts[1] in the URL. It reports the outcome with
     * fixed French titles and messages.
     */
    private class AddBankAccountV3Task extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... texts) {
            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(15L, TimeUnit.SECONDS);

            MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType,
                    texts[0]);

            Log.d(TAG, "AddBankAccount Request : " + texts[1] + " - " + texts[0]);

            com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                    .url(ApiConfig.BASE_URL + texts[1] + "/v3/bank")
                    .post(body)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Cache-Control", "no-cache")
                    .addHeader("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                    .build();

            try {
                com.squareup.okhttp.Response httpres = client.newCall(request).execute();
                String responseJson = httpres.body().string();
                int httpCode = httpres.networkResponse().code();

                Log.d(TAG, "AddBankAccount httpres avant : " + httpCode);

                JSONObject json = new JSONObject(responseJson);
                String responseCode = json.getString("responseCode");
                String responseDescription = json.getString("responsedescription");
                String transactionId = json.getString("transactionId");

                Log.d(TAG, "AddBankAccount Response: " + responseJson);
                Log.d(TAG, "AddBankAccountk responseCode: " + responseCode);
                Log.d(TAG, "AddBankAccount responsedescription: " + responseDescription);
                Log.d(TAG, "AddBankAccount httpres: " + httpCode);

                if (httpCode == 200) {
                    return responseCode + ";" + texts[1] + ";" + responseDescription;
                } else {
                    return responseCode + ";" + texts[1] + ";" + responseDescription;
                }

            } catch (IOException e) {
                e.printStackTrace();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return "UNDEFINED";
        }

        @Override
        protected void onPostExecute(String result) {

            String phonenumber_from = UserSession.getPhoneNumber();

            Log.d(TAG, "AddBankAccount GETTING OnPost Code : " + result);

            String[] Response = result.split("[;]");

            String ResponseCode = Response[0].toString();
            // a failed request returns a single value without description
            String Msg = Response.length > 2 ? Response[2].toString() : result;
            String ReceiverContact = phonenumber_from.replaceAll("\\+", "");
            if (ReceiverContact.startsWith("243")) {
                ReceiverContact = ReceiverContact.substring(3, 12);
            }

            Log.d(TAG, "AddBankAccount GETTING OnPost ON CODE ONLY  : " + Msg);

            // Success again depends only on the 001 prefix once spaces are removed. The failure
            // dialog appends Msg, which is "UNDEFINED" when the request or its parsing failed.
            if (result.replaceAll(" ", "").startsWith("001")) {

                Log.d(TAG, "AddBankAccount Response OnPost Code SUCCESS: " + result);
                showMessageDialog("Ajout Nouveau Compte", "Nouveau Compte Ajouter avec succes !", 0);

            } else {

                Log.d(TAG, "AddBankAccount Response OnPost Code FAILED: " + result);
                showMessageDialog("Ajout Nouveau Compte : ECHEC", "Ajout du Compte Echoué ! \n" + Msg, 1);

            }

        }

    }

}
