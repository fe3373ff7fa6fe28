/*
 * Runs a withdrawal screen. It fetches the user's USD and CDF wallet balances and the accounts
 * linked to the user's phone number, then lets the user pick a destination account, a currency and
 * an amount. It then either hands the withdrawal to CartPinAskActivity or shows a QR code for a
 * cash withdrawal. Server calls go through the app-wide Volley queue, and their callbacks fill
 * shared fields (balances, per-operator account numbers, contacts, accountOptions) that the click
 * handlers read later. The chosen account's kind is kept in selectedAccountType, while its number
 * is kept only inside the text of selectedAccountText and pulled back out by keeping digits and
 * dots. Listeners, the currency spinner and the bank list are wired only when the intent carries
 * extras.
 */
package com.obrador.masolo.additions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obrador.masolo.R;
import com.obrador.masolo.additions.extraviews.MyTextView_Roboto_Regular;
import com.obrador.masolo.utils.MyApp;
import com.savvyapps.togglebuttonlayout.ToggleButtonLayout;

import app.adapters2.BankAdapter;

import app.store.NetworkUtils;
import app.store.UserSession;

import config.ApiConfig;
import qr.QrCodeGenerator;
import app.crypto.CodeDecoder;
import dialogs.ConfirmDialog;
import picker.PaymentDialog;
import picker.PaymentDialogBuilder;
import ui.sharedialog.PaymentMethodItem;
import picker.PaymentMethodListener;

import java.util.ArrayList;
import java.util.List;

import org.fabiomsr.moneytextview.MoneyTextView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import models.BankAccount;
import models.CurrencyItem;

/**
 * Implements BankAdapter.BankListener so that rows of the bank list built in onCreate report a
 * tapped BankAccount through onBankSelected, which keeps its number in accountNumber.
 */
public class AddWalletBalanceActivityRetrait extends AppCompatActivity implements BankAdapter.BankListener {
    /**
     * Three tabs. bankCardTab shows the linked-account list, mobileMoneyTab reloads accounts and
     * opens the account picker, and cashTab validates the amount and shows the QR dialog.
     */
    private Button bankCardTab, mobileMoneyTab, cashTab;
    /**
     * Kept as a field so the dismiss button's listener can close it; each cash tab tap builds and
     * assigns a new dialog.
     */
    Dialog qrDialog;
    private RecyclerView paymentMethodList;
    /**
     * Read in onCreate and by its own click listener only to log and toast which toggles are
     * selected.
     */
    private ToggleButtonLayout toggleLayout;
    /**
     * Made visible when loadBankAccounts queues its request and hidden again in both the success
     * and the error callback.
     */
    public ProgressBar progressBar;

    private ImageButton sendButton;

    /**
     * The same list instance is handed to BankAdapter in onCreate, so loadBankAccounts must clear
     * and refill it in place rather than replace it, or the adapter would keep showing the old
     * list.
     */
    private List<BankAccount> contacts;
    private BankAdapter contactAdapter;
    private AppCompatSpinner currencySpinner;
    /**
     * Spinner entries, filled once in onCreate according to the session country code; the spinner
     * listener reads the code of the selected entry from here.
     */
    private List<CurrencyItem> currencies;


    /**
     * ged, ged1 and mobileMoneyLayout are shown or hidden in onCreate depending on whether the
     * country code is CD.
     */
    private LinearLayout ged, geFd, detailsLayout, ged1,mobileMoneyLayout;

    private FloatingActionButton addCardFab, helpFab;
    private ImageButton accountImage, orangeMoneyOption, mpesaOption, airtelOption, africelOption;
    private ImageView bankCardOption;
    private TextView selectedAccountText;
    /**
     * One PaymentMethodItem per linked account whose local number matches an operator prefix;
     * loadBankAccounts replaces this list on every response and showAccountPicker passes whatever
     * list is current when it builds the dialog.
     */
    private List<PaymentMethodItem> accountOptions;
    /**
     * usdBalanceView and cdfBalanceView are set by both balance loaders, usdBalanceView2 only by
     * loadBalanceWithWallet.
     */
    private MoneyTextView usdBalanceView, cdfBalanceView, usdBalanceView2;
    /**
     * The four preset amount views change their own text with the selected currency and write a
     * preset into amountInput when tapped.
     */
    private MyTextView_Roboto_Regular textView, currencySymbol, amount50, amount100, amount150, amount200;
    /**
     * Checked only when the wallet option (accountImage) is chosen; every operator and bank card
     * selection unchecks it.
     */
    private CheckBox bankCheckBox;
    /**
     * Compared against the entered amount by the send and cash handlers; they stay 0.0 until a
     * balance response arrives, so before that any positive amount counts as more than the
     * balance.
     */
    private Double usdBalance = 0.0, cdfBalance = 0.0;
    /**
     * Boxed floats fed to the MoneyTextView widgets; null until a balance response has been
     * parsed.
     */
    private Float usdBalanceFloat, cdfBalanceFloat;
    private LinearLayout  addBalanceLayout;
    private Double  threshold = 0.0;
    /**
     * currency is null until the spinner listener first runs; prefix is prepended to every account
     * label; the currency strings and europeCountries are read from UserSession parameters in
     * onCreate; the four operator account fields are set only by loadBankAccounts.
     */
    private String phoneNumber = "", accountNumber, logTag = AddWalletBalanceActivityb.class.getName(), currency, prefix = "",
            selectedAccountType, acceptedCurrencies, rdcCurrency, bankCardLabel,
            canadaCurrency, defaultCurrency, usaCurrency, europeCountries, orangeAccount, mpesaAccount, airtelAccount, africelAccount;
    /**
     * True only after the bank card option is touched; any other option sets it back to false, and
     * it is passed on as the isbankpay extra and switches the confirm dialog icon.
     */
    private boolean isBankCard = false;
    String blank="";
    EditText amountInput;

    /**
     * Fetches the accounts linked to a number as a JSON array, rebuilds contacts and
     * accountOptions from it and records, per operator, the last account whose local number
     * carries that operator's prefix. Operator fields are only overwritten, never cleared, so a
     * value from an earlier load survives a response that no longer lists it.
     */
    private void loadBankAccounts(String URL_CONTACT_ITEM) {
        // Shown for the life of the request; both callbacks hide it again, including the
        // null-response path.
        progressBar.setVisibility(View.VISIBLE);
        JsonArrayRequest req = new JsonArrayRequest(URL_CONTACT_ITEM,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progressBar.setVisibility(View.INVISIBLE);
                        // A null body is reported with a toast and leaves the previous lists and
                        // operator fields untouched.
                        if (response == null) {
                            Toast.makeText(AddWalletBalanceActivityRetrait.this, "Couldn't fetch the contacts! Please try again.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Log.e(logTag, response.toString());
                        // A new list object is created rather than cleared, so a picker already
                        // built keeps the list it was given.
                        accountOptions=new ArrayList<>();
                        // Emptying and notifying before parsing means the list is blank even if
                        // the first element fails to parse.
                        contacts.clear();
                        contactAdapter.notifyDataSetChanged();
                        try {
                            // Parsing json array response
                            // loop through each json object
                            for (int ctg = 0; ctg < response.length(); ctg++) {
                                // getJSONObject and getString throw JSONException when an element
                                // or key is missing; the single try around the loop then stops at
                                // that element and keeps the accounts added before it.
                                JSONObject contactItem = response.getJSONObject(ctg);
                                BankAccount ct = new BankAccount();
                                ct.setBalance(contactItem.getString("account_bal"));
                                ct.setCreateDate(contactItem.getString("account_create"));
                                ct.setAccountName(contactItem.getString("accountname"));
                                ct.setAccountNumber(contactItem.getString("accountnumber"));
                                ct.setStatus(contactItem.getString("account_status"));
                                ct.setAccountType(contactItem.getString("accounttype"));
                                ct.setMobileSender(contactItem.getString("mobilesender"));

                                // The number is reduced to its nine local digits. The plus sign
                                // and spaces are stripped, then the first three characters (the
                                // country code) are dropped and the next nine kept. For example,
                                // "+243 84 123 4567" becomes "243841234567", then "841234567". A
                                // number shorter than twelve characters after stripping gives an
                                // empty cut, which matches no operator.
                                String localNumber=contactItem.getString("accountnumber").replaceAll("\\+", "").replaceAll(" ","");
                                localNumber = localNumber.length() >= 12 ? localNumber.substring(3,12) : "";
                                // Operator chosen by the local prefix: 84, 85 or 80 gives id 2, 81
                                // or 82 gives id 3, 97, 99 or 98 gives id 4. For example "+243 81
                                // 555 0000" cuts to "815550000" and lands in the second group. The
                                // groups share no prefix, so an account matches at most one, and
                                // two accounts of the same operator each add an option while the
                                // later one wins the field.
                                if(localNumber.startsWith("84")||
                                        localNumber.startsWith("85")|| localNumber.startsWith("80")) {
                                    orangeAccount = contactItem.getString("accountnumber");
                                    accountOptions.add(new PaymentMethodItem(2,
                                            contactItem.getString("accountnumber"),
                                            getResources().getDrawable(R.drawable.orangemoney372b)));
                                }
                                // Second prefix group, stored in mpesaAccount with picker id 3.
                                if(localNumber.startsWith("81")||
                                        localNumber.startsWith("82")) {
                                    mpesaAccount = contactItem.getString("accountnumber");
                                    accountOptions.add(new PaymentMethodItem(3,
                                            contactItem.getString("accountnumber"),
                                                    getResources().getDrawable(R.drawable.mpesalogo72b)));
                                }
                                // Third prefix group, stored in airtelAccount with picker id 4; an
                                // account matching no group still goes into contacts but gets no
                                // picker option.
                                if(localNumber.startsWith("97")||
                                        localNumber.startsWith("99")||localNumber.startsWith("98")) {
                                    airtelAccount = contactItem.getString("accountnumber");
                                    accountOptions.add(new PaymentMethodItem(4,
                                            contactItem.getString("accountnumber"),
                                            getResources().getDrawable( R.drawable.airtelmonb72)));
                                }
                                // Each parsed account is appended to the list the adapter was
                                // built on. That list is created in onCreate before the first
                                // loadBankAccounts call. Each response clears it first, so
                                // repeated loads do not show the same accounts twice.
                                contacts.add(ct);
                                // Notifies once per appended account, so the list redraws as each
                                // row is added rather than once at the end.
                                contactAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            Log.d(logTag, "Bank Json Error " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Any Volley failure, including timeouts and HTTP errors, shows the no-connection
            // dialog as well as a short toast with the error text.
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.INVISIBLE);
                showMessageDialog(getString(R.string.quickstitre),getString(R.string.no_internet_connection),1);

                Log.e(logTag, "Error: " + error.getMessage());
                Toast.makeText(AddWalletBalanceActivityRetrait.this, "Error: " + error.getMessage(),
                        Toast.LENGTH_SHORT).show();

            }
        });
        // Queued on the application-wide queue; Volley delivers both callbacks on the main thread,
        // which is why they can touch views directly.
        MyApp.getInstance().addToRequestQueue(req);
    }


    /**
     * Fetches the balance array for the given number and copies both currencies into the shared
     * balance fields and the two main views. onCreate calls it with the nine-digit local form of a
     * 243 number, while loadBalanceWithWallet gets the full digits, so both requests can be in
     * flight and whichever answers last sets the fields.
     */
    private void loadUsdCdfBalance(String p_no_account) {
        JsonArrayRequest req = new JsonArrayRequest(ApiConfig.BASE_URL + p_no_account + "/v1/balance",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A null body only produces a toast; the balance fields keep their
                        // previous values.
                        if (response == null) {
                            Toast.makeText(AddWalletBalanceActivityRetrait.this, getResources().getString(R.string.failed_fetch_data), Toast.LENGTH_LONG).show();
                            return;
                        }
                        Log.e("INFO", "response categ : " + response.toString());
                        JSONObject contactItem = new JSONObject();

                        // Each element is parsed inside its own try, so a malformed element is
                        // skipped and later ones are still read.
                        for (int ctg = 0; ctg < response.length(); ctg++) {
                            try {
                                contactItem = response.getJSONObject(ctg);
                                // The same fields are parsed as double for the balance checks and
                                // as float for the views. A value that is not numeric throws
                                // NumberFormatException, which this catch also handles. With
                                // several array elements, the last one wins.
                                double usdBalance = Double.parseDouble(contactItem.getString("balancequickusd"));
                                double cdfBalance = Double.parseDouble(contactItem.getString("balancequickcdf"));
                                float usdBalanceFloat = Float.parseFloat(contactItem.getString("balancequickusd"));
                                float cdfBalanceFloat = Float.parseFloat(contactItem.getString("balancequickcdf"));

                                // The qualified this is needed because the locals above shadow the
                                // fields of the same names.
                                AddWalletBalanceActivityRetrait.this.usdBalance = usdBalance;
                                AddWalletBalanceActivityRetrait.this.cdfBalance = cdfBalance;
                                AddWalletBalanceActivityRetrait.this.usdBalanceFloat = usdBalanceFloat;
                                AddWalletBalanceActivityRetrait.this.cdfBalanceFloat = cdfBalanceFloat;

                                usdBalanceView.setAmount(usdBalanceFloat);
                                cdfBalanceView.setAmount(cdfBalanceFloat);
                            }catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            // Failures are only logged, so the balances stay at their previous values, which is
            // 0.0 before any success.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("INFO", "Error: " + error.getMessage());
            }
        });
        MyApp.getInstance().addToRequestQueue(req);
    }


    /**
     * Same request and parsing as loadUsdCdfBalance, but it also writes the USD balance into
     * usdBalanceView2; onCreate calls it with the full number stripped of its plus sign.
     */
    private void loadBalanceWithWallet(String p_no_account) {
        JsonArrayRequest req = new JsonArrayRequest(ApiConfig.BASE_URL + p_no_account + "/v1/balance",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (response == null) {
                            Toast.makeText(AddWalletBalanceActivityRetrait.this, getResources().getString(R.string.failed_fetch_data), Toast.LENGTH_LONG).show();
                            return;
                        }
                        Log.e("INFO", "response categ : " + response.toString());


                        JSONObject contactItem = new JSONObject();

                        // A malformed element is skipped by its own try; with several elements the
                        // last valid one decides the balances.
                        for (int ctg = 0; ctg < response.length(); ctg++) {
                            try {
                                contactItem = response.getJSONObject(ctg);
                                double usdBalance = Double.parseDouble(contactItem.getString("balancequickusd"));
                                double cdfBalance = Double.parseDouble(contactItem.getString("balancequickcdf"));
                                float usdBalanceFloat = Float.parseFloat(contactItem.getString("balancequickusd"));
                                float cdfBalanceFloat = Float.parseFloat(contactItem.getString("balancequickcdf"));
                                AddWalletBalanceActivityRetrait.this.usdBalanceFloat = usdBalanceFloat;
                                AddWalletBalanceActivityRetrait.this.cdfBalanceFloat = cdfBalanceFloat;
                                AddWalletBalanceActivityRetrait.this.usdBalance = usdBalance;
                                AddWalletBalanceActivityRetrait.this.cdfBalance = cdfBalance;
                                usdBalanceView.setAmount(usdBalanceFloat);
                                cdfBalanceView.setAmount(cdfBalanceFloat);
                                // Only this loader updates the second USD view.
                                usdBalanceView2.setAmount(usdBalanceFloat);
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("INFO", "Error: " + error.getMessage());
            }
        });
        MyApp.getInstance().addToRequestQueue(req);
    }

    /**
     * Fetches the app configuration as a JSON array of name/value/status objects and stores each
     * parameter whose status is "1" in UserSession. onCreate reads several parameters right after
     * queuing this call, so that first pass sees whatever UserSession held before this response
     * arrives.
     */
    private void loadAppConfig(String CONFIG_URL) {
        Request<String> request = new StringRequest(Request.Method.GET, CONFIG_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            new ArrayList<>();
                            Log.d(logTag, "la reponse " + response.toString());
                            // The whole body must be a JSON array; otherwise JSONException is
                            // thrown here and nothing is stored.
                            JSONArray jsonArray = new JSONArray(response);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);

                                String parametername = obj.getString("parametername");
                                String parametervalue = obj.getString("parametervalue");
                                String parameterstatus = obj.getString("parameterstatus");

                                Log.d(logTag, "Parameters : " + parametername + "-" + parametervalue + "-" + parameterstatus);
                                // Only status "1" is stored; any other status leaves an earlier
                                // value for that name in place.
                                if (parameterstatus.equals("1")) {
                                    UserSession.putParam(parametername, parametervalue);

                                }
                                Log.d(logTag, "Parameters : " + UserSession.getParam(parametername));
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(logTag, "JSONException : " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            // Network failures are only printed, leaving the stored parameters as they were.
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // This request has a 30 second timeout and the default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApp.getInstance().addToRequestQueue(request);
    }
    /**
     * Shows a non-cancelable dialog with the success_dialog layout and an OK button that dismisses
     * it. error is a flag: 0 keeps the success image, and any other value hides it. Callers pass 0
     * only for a completed withdrawal.
     */
    private void showMessageDialog(String titre, String msg,int error){
        MaterialDialog dialog = new MaterialDialog.Builder(AddWalletBalanceActivityRetrait.this)
                .title(titre)
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.success_dialog, true)
                .positiveText("OK")
                .cancelable(false)
                .positiveColorRes(R.color.colorPrimary)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        dialog.dismiss();
                    }
                })
                .build();
        // getCustomView returns the layout inflated by the builder; the message and success views
        // are looked up inside it by id.
        View dialogLayout = dialog.getCustomView();
        TextView msgText = (TextView) dialogLayout.findViewById(R.id.message);
        ImageView succesImg=(ImageView) dialogLayout.findViewById(R.id.success) ;
        // With error 1, as every failure path passes, the image is GONE, so the dialog shows only
        // the title and message.
        if(error!=0){succesImg.setVisibility(View.GONE);}
        msgText.setText(msg);
        dialog.show();

    }

    /**
     * Asks whether to top up now; the positive answer opens AddWalletBalanceActivityb and the
     * negative one does nothing. It is used only by the cash tab when the entered amount exceeds
     * the balance.
     */
    private void showInsufficientBalanceDialog() {
        ConfirmDialog.builder(AddWalletBalanceActivityRetrait.this)
                .setTitle(getString(R.string.alertetitr))
                .setMessage(getString(R.string.quickbalanceinsuffisant))
                .setIcon(R.drawable.ic_app_icon_200dp)
                .setNegativeText(getString(R.string.later))
                .setPositiveText(getString(R.string.now))
                .setCallback(new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        Log.e(logTag, "Compte pass 3 : ");
                        Intent intent = new Intent(AddWalletBalanceActivityRetrait.this, AddWalletBalanceActivityb.class);
                        // SINGLE_TOP together with CLEAR_TOP reuses an existing
                        // AddWalletBalanceActivityb in the task and finishes every activity above
                        // it, instead of stacking a second copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }
    /**
     * Displays the given page in a WebView inside an AlertDialog with a single cancel button.
     */
    public void showHelpWebDialog(String title,String url){
        AlertDialog.Builder builder = new AlertDialog.Builder(AddWalletBalanceActivityRetrait.this);
        builder.setTitle(title);
        WebView webView =new WebView(AddWalletBalanceActivityRetrait.this);
        webView.loadUrl(url);
        // Returning true after loading the URL in the same view keeps link taps inside the dialog
        // instead of handing them to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        builder.setView(webView);
        builder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int i) {
                dialog.dismiss();
                }
        });
        builder.show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1986, started from the send confirmation, is handled. Result 1983
        // means success, 1987 means pending and 252 means failure. Any other code is ignored.
        if (requestCode == 1986 && resultCode == 1983) {
            String msg=data.getStringExtra("MESSAGE");
            showMessageDialog(getString(R.string.checkout_success_title),getString(R.string.quicksuccessret),0);
        }else if (requestCode == 1986 && resultCode == 1987) {
            // The pending branch requires data with a MESSAGE extra containing at least one
            // hyphen; without data getStringExtra cannot be reached, and without a hyphen msgs[1]
            // throws ArrayIndexOutOfBoundsException.
            String msg = data.getStringExtra("MESSAGE");
            String msgs[] = msg.split("\\-");

            msgs[0].toString();
            msgs[1].toString();
            showMessageDialog(getString(R.string.alertetitr),getString(R.string.quickpending),1);

        }else if (requestCode == 1986 && resultCode == 252) {
            String msg=data.getStringExtra("MESSAGE");
            showMessageDialog(getString(R.string.alertetitr),getString(R.string.quickechec),1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_wallet_balance_retrait);

        amountInput = findViewById(R.id.edtxt);
        paymentMethodList = findViewById(R.id.paimentmtdadd);

        progressBar=findViewById(R.id.progressBar);

        currencySpinner = findViewById(R.id.sp_currency);

        sendButton = findViewById(R.id.sendM);
        currencySymbol =  findViewById(R.id.symbol_currency);
        textView = findViewById(R.id.textv);
        amount50 = findViewById(R.id.amount50);
        amount100 = findViewById(R.id.amount100);
        amount150 = findViewById(R.id.amount150);
        amount200 = findViewById(R.id.amount200);


        bankCardTab = findViewById(R.id.cartebancaire);
        mobileMoneyTab = findViewById(R.id.mobilemoney);
        cashTab = findViewById(R.id.cashmoney);
        toggleLayout = (ToggleButtonLayout) findViewById(R.id.toggle_button_layout);

        accountImage = findViewById(R.id.userImage);
        accountImage = findViewById(R.id.userImage);
        orangeMoneyOption = findViewById(R.id.userImage1);
        mpesaOption = findViewById(R.id.userImage2);
        airtelOption = findViewById(R.id.userImage3);
        africelOption = findViewById(R.id.userImage4);
        bankCardOption = findViewById(R.id.userImage5);
        usdBalanceView = findViewById(R.id.balancemoneyusd);
        cdfBalanceView = findViewById(R.id.balancemoneycdf);

        ged1 = findViewById(R.id.ged1);
        ged = findViewById(R.id.ged);
        mobileMoneyLayout = findViewById(R.id.lyhr);
        usdBalanceView2 = findViewById(R.id.balancemoneyusd1);

        // Requests are queued only when NetworkUtils reports a connection; offline, nothing is
        // sent and no message is shown.
        if (NetworkUtils.isOnline(AddWalletBalanceActivityRetrait.this)) {
            loadAppConfig("https://api.service.example:8543/api/svc/v1/1/config");
        }
        accountImage.setVisibility(View.GONE);
        // Hidden first and shown again just below for non-CD countries, so only CD users lose this
        // layout.
        mobileMoneyLayout.setVisibility(View.GONE);
        if(!UserSession.getCountryCode().toUpperCase().equals("CD")){
            ged1.setVisibility(View.VISIBLE);
            ged.setVisibility(View.GONE);
            mobileMoneyLayout.setVisibility(View.VISIBLE);
        }
        // The cash tab disappears when the cashmoneyAllowed parameter is exactly "0"; any other
        // stored value keeps it.
        if(UserSession.getParam("cashmoneyAllowed").equals("0")){
            cashTab.setVisibility(View.GONE);
        }
        // An empty string means no account chosen yet; the send handler refuses to continue until
        // a selection replaces it.
        selectedAccountType = "";

        ged = (LinearLayout) findViewById(R.id.ged);
        geFd = (LinearLayout) findViewById(R.id.geFd);
        addBalanceLayout =  findViewById(R.id.addbalc);
        selectedAccountText = findViewById(R.id.editTextj);
        detailsLayout = findViewById(R.id.detailsshow);
        addCardFab = findViewById(R.id.addsendf_fab);
        helpFab = findViewById(R.id.addsendf_fabHelp);
        bankCheckBox = findViewById(R.id.checkb);
        currencies = new ArrayList<>();
        accountOptions = new ArrayList<>();

        // Keeps the soft keyboard closed when the screen opens, even though amountInput is
        // present.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String p_no_account = UserSession.getPhone();
        // For a number starting with 243 the local part is characters 3 to 11 after removing the
        // plus sign, for example "+243975550000" becomes "975550000"; such a number needs at least
        // twelve characters or substring throws. Other numbers keep all their digits.
        String accountTest = p_no_account.replaceAll("\\+", "");

        if (p_no_account.replaceAll("\\+", "").startsWith("243")) {
            accountTest = p_no_account.replaceAll("\\+", "").substring(3, 12);
        }

        // These values are read once here; a config response arriving later does not update them
        // for this screen.
        acceptedCurrencies = UserSession.getParam("deviseAccepted");
        rdcCurrency = UserSession.getParam("rdcCurrencymoney");
        canadaCurrency = UserSession.getParam("canadaCurrencymoney");
        defaultCurrency = UserSession.getParam("deviseAccepted");
        usaCurrency=UserSession.getParam("usaCurrencymoney");
        europeCountries=UserSession.getParam("allowedEuropeCountry");
        if (NetworkUtils.isOnline(AddWalletBalanceActivityRetrait.this)) {
            // Uses the full digits without the plus sign, unlike the nine-digit form passed to
            // loadUsdCdfBalance further down.
            loadBalanceWithWallet(p_no_account.replaceAll("\\+", ""));

        }

        UserSession.reload();

        // Without extras the method ends here, so none of the listeners, the currency spinner or
        // the bank list below are set up.
        Bundle b = getIntent().getExtras();
        if (b == null) {
            return;
        }
        // The extras must hold an action string; "depot" and "retrait" choose the title, and any
        // other value keeps the default.
        String action = b.getString("action");
        if (action.equals("depot")){
            getSupportActionBar().setTitle(getString(R.string.titre_depotbar));
        }
        if (action.equals("retrait")){
            getSupportActionBar().setTitle(getString(R.string.titre_retirebar));
        }
        List<?> toggleItems = toggleLayout.getSelectedToggles();

        Log.e(logTag, "toggleButtonLayout button selectedToggles size "+toggleItems.toString());
        for (int t=0;t<toggleItems.size();t++){
            Log.e(logTag, "toggleButtonLayout button selectedToggles "+toggleItems.get(t).toString());
        }

        // Logs and toasts the selected toggles; it indexes element 1, so with fewer than two
        // selected toggles get throws IndexOutOfBoundsException.
        toggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<?> toggleItems = toggleLayout.getSelectedToggles();

                Log.e(logTag, "toggleButtonLayout button selectedToggles size "+toggleItems.size());

                boolean isOn = toggleLayout.isActivated();

                if (isOn) {
                    Log.e(logTag, "toggleButtonLayout button is on "+toggleLayout.getSelectedToggles()+" OR "+toggleLayout.getSelectedToggles().get(1));

                    Toast.makeText(AddWalletBalanceActivityRetrait.this, "toggleButtonLayout button is on "+toggleLayout.getSelectedToggles()+" OR "+toggleLayout.getSelectedToggles().get(1), Toast.LENGTH_LONG).show();
                } else {
                    Log.e(logTag, "toggleButtonLayout button is Off "+toggleLayout.getSelectedToggles()+" OR "+toggleLayout.getSelectedToggles().get(1));

                    Toast.makeText(AddWalletBalanceActivityRetrait.this, "toggleButtonLayout button is Off "+toggleLayout.getSelectedToggles()+" OR "+toggleLayout.getSelectedToggles().get(1), Toast.LENGTH_LONG).show();

                }
            }
        });

        //account panel design
        if(UserSession.getParam("NoMMoneyallowedCountry").indexOf(UserSession.getCountryCode().toUpperCase())==-1){

            // Operator buttons are hidden when the NoMMoneyallowedCountry string does not contain
            // the upper-case country code; indexOf matches substrings, so a parameter of "CD,CA"
            // keeps them for both CD and CA.
            orangeMoneyOption.setVisibility(View.GONE);
            mpesaOption.setVisibility(View.GONE);
            airtelOption.setVisibility(View.GONE);
            africelOption.setVisibility(View.GONE);
        }
        // Both the press and the release select the wallet itself: highlight this button, reset
        // the others, clear isBankCard, tick the checkbox and write the wallet label with the
        // user's number.
        accountImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    accountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                    orangeMoneyOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    mpesaOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    airtelOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    africelOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    bankCardOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    isBankCard = false;
                    bankCheckBox.setChecked(true);
                    selectedAccountType = "QuickShare";
                    // The full phone number goes into the label because the send and cash handlers
                    // later recover the account number from this text.
                    selectedAccountText.setText(prefix + " QuickShare ( " + p_no_account + ") ");


                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    accountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                    orangeMoneyOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    mpesaOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    airtelOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    africelOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    bankCardOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    isBankCard = false;
                    bankCheckBox.setChecked(true);
                    selectedAccountType = "QuickShare";
                    selectedAccountText.setText(prefix + " QuickShare ( " + p_no_account + ") ");

                }

                // Returning false leaves the event unconsumed, so other handlers on the view still
                // see it.
                return false;
            }
        });
        // On press it recomputes the user's local number, preselects an operator from it and
        // reloads the linked accounts, then checks orangeAccount. The reload is asynchronous, so
        // the press still sees the value from an earlier load, while the release may see the new
        // one.
        orangeMoneyOption.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    String abcompte= UserSession.getPhone();
                    String abcd=p_no_account.replaceAll("\\+", "");
                    if (p_no_account.replaceAll("\\+", "").startsWith("243")) {
                        abcd = p_no_account.replaceAll("\\+", "").substring(3, 12);
                    }

                    // This may highlight another operator based on the user's own prefix; the
                    // block below overrides it whenever orangeAccount is set.
                    selectAccountByNumber(abcompte,abcd);

                    if (NetworkUtils.isOnline(AddWalletBalanceActivityRetrait.this)) {
                        // Reloads the linked accounts so that orangeAccount can be filled for
                        // later taps.
                        loadBankAccounts("https://api.service.example:8543/api/svc/"+abcd+"/v1/bank?type=1");
                    }
                    selectedAccountType = "Orange Money";
                    // Check if the orangeAccount is not empty
                    if (!TextUtils.isEmpty(orangeAccount) && orangeAccount != null
                            && !orangeAccount.equals(" ") && !orangeAccount.equals("")) {
                        orangeMoneyOption.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        accountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        mpesaOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        airtelOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        africelOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankCardOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));

                        isBankCard = false;
                        bankCheckBox.setChecked(false);

                        // The label carries orangeAccount, whose digits become the payment account
                        // in the send handler.
                        selectedAccountText.setText(prefix + " Orange Money ( " + orangeAccount + ") ");
                    } else {
                        // Without a known account, selectedAccountType is still set above, so the
                        // send button no longer reports a missing selection.
                        showMessageDialog(getString(R.string.erreur),getString(R.string.comptpb,"Orange Money"),1);
                    }


                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    // The release repeats the check without reloading, using whatever the load
                    // started on press has delivered by then.
                    selectedAccountType = "Orange Money";
                    // Check if the orangeAccount is not empty
                    if (!TextUtils.isEmpty(orangeAccount) && orangeAccount != null
                            && !orangeAccount.equals(" ") && !orangeAccount.equals("")) {
                        orangeMoneyOption.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        accountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        mpesaOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        airtelOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        africelOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankCardOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));

                        isBankCard = false;
                        bankCheckBox.setChecked(false);

                        selectedAccountText.setText(prefix + " Orange Money ( " + orangeAccount + ") ");
                    } else {
                        showMessageDialog(getString(R.string.erreur),getString(R.string.comptpb,"Orange Money"),1);
                    }



                }


                return false;
            }
        });
        // Same flow as the orangeAccount option, keyed on mpesaAccount: press reloads and checks,
        // release checks again.
        mpesaOption.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    String abcompte=UserSession.getPhone();
                    String abcd=p_no_account.replaceAll("\\+", "");

                    if (p_no_account.replaceAll("\\+", "").startsWith("243")) {
                        abcd = p_no_account.replaceAll("\\+", "").substring(3, 12);
                    }

                    // Preselects from the user's own prefix before mpesaAccount is checked below.
                    selectAccountByNumber(abcompte,abcd);
                    if (NetworkUtils.isOnline(AddWalletBalanceActivityRetrait.this)) {
                        loadBankAccounts("https://api.service.example:8543/api/svc/"+abcd+"/v1/bank?type=1");
                    }

                    selectedAccountType = "Mpesa";
                    // Check if the mpesaAccount is not empty
                    if (!TextUtils.isEmpty(mpesaAccount) && mpesaAccount != null
                            && !mpesaAccount.equals(" ") && !mpesaAccount.equals("")) {
                        mpesaOption.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        accountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        orangeMoneyOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        airtelOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        africelOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankCardOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));

                        isBankCard = false;
                        bankCheckBox.setChecked(false);

                        // The label carries mpesaAccount for the send handler to extract.
                        selectedAccountText.setText(prefix + " Mpesa ( " + mpesaAccount + ") ");
                    } else {
                        // If mpesaAccount is null or empty, display a message
                        showMessageDialog(getString(R.string.erreur),getString(R.string.comptpb,"Mpesa"),1);
                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    // Release path: no reload, only the check against the current mpesaAccount.
                    selectedAccountType = "Mpesa";
                    // Check if the mpesaAccount is not empty
                    if (!TextUtils.isEmpty(mpesaAccount) && mpesaAccount != null
                            && !mpesaAccount.equals(" ") && !mpesaAccount.equals("")) {
                        mpesaOption.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        accountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        orangeMoneyOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        airtelOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        africelOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankCardOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));

                        isBankCard = false;
                        bankCheckBox.setChecked(false);

                        selectedAccountText.setText(prefix + " Mpesa ( " + mpesaAccount + ") ");
                    } else { showMessageDialog(getString(R.string.erreur),getString(R.string.comptpb,"Mpesa"),1);}



                }

                return false;
            }
        });
        // Unlike the two options above, this neither reloads accounts nor preselects from the
        // user's number; it relies on airtelAccount from an earlier loadBankAccounts response.
        airtelOption.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    selectedAccountType = "Airtel Money";
                    // Check if the airtelAccount is not empty
                    if (!TextUtils.isEmpty(airtelAccount) && airtelAccount != null
                            && !airtelAccount.equals(" ") && !airtelAccount.equals("")) {
                        airtelOption.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        accountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        orangeMoneyOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        mpesaOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        africelOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankCardOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));

                        isBankCard = false;
                        bankCheckBox.setChecked(false);

                        // The label carries airtelAccount for the send handler.
                        selectedAccountText.setText(prefix + " Airtel Money ( " + airtelAccount + ") ");
                    }  else {
                        // If airtelAccount is null or empty, display a message
                        showMessageDialog(getString(R.string.erreur),getString(R.string.comptpb,"Airtel Money"),1);
                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    selectedAccountType = "Airtel Money";
                    // Check if the airtelAccount is not empty
                    if (!TextUtils.isEmpty(airtelAccount) && airtelAccount != null
                            && !airtelAccount.equals(" ") && !airtelAccount.equals("")) {
                        airtelOption.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        accountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        orangeMoneyOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        mpesaOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        africelOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankCardOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));

                        isBankCard = false;
                        bankCheckBox.setChecked(false);

                        selectedAccountText.setText(prefix + " Airtel Money ( " + airtelAccount + ") ");
                    }  else {
                        // If airtelAccount is null or empty, display a message
                        showMessageDialog(getString(R.string.erreur),getString(R.string.comptpb,"Airtel Money"),1);
                    }


                }

                return false;
            }
        });

        // Same highlight pattern keyed on africelAccount, with no reload; the error dialog shows
        // whenever that field is empty.
        africelOption.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    selectedAccountType = "Africel Money";
                    // Check if the africelAccount is not empty
                    if (!TextUtils.isEmpty(africelAccount) && africelAccount != null
                            && !africelAccount.equals(" ") && !africelAccount.equals("")) {

                        africelOption.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        accountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        orangeMoneyOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        mpesaOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        airtelOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankCardOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));

                        isBankCard = false;
                        bankCheckBox.setChecked(false);

                        selectedAccountText.setText(prefix + " Africel Money ( " + orangeAccount + ") ");
                    } else {
                        // If africelAccount is null or empty, display a message
                        showMessageDialog(getString(R.string.erreur),getString(R.string.comptpb,"Africel Money"),1);
                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    selectedAccountType = "Africel Money";
                    // Check if the africelAccount is not empty
                    if (!TextUtils.isEmpty(africelAccount) && africelAccount != null
                            && !africelAccount.equals(" ") && !africelAccount.equals("")) {

                        africelOption.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        accountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        orangeMoneyOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        mpesaOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        airtelOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankCardOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));

                        isBankCard = false;
                        bankCheckBox.setChecked(false);

                        selectedAccountText.setText(prefix + " Africel Money ( " + orangeAccount + ") ");
                    } else {
                        // If africelAccount is null or empty, display a message
                        showMessageDialog(getString(R.string.erreur),getString(R.string.comptpb,"Africel Money"),1);
                    }
                }


                return false;
            }
        });
        // Selecting the bank card sets isBankCard and writes a label whose card names the send
        // handler detects with contains.
        bankCardOption.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    bankCardOption.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                    accountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    orangeMoneyOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    mpesaOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    airtelOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    africelOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    isBankCard = true;
                    bankCheckBox.setChecked(false);
                    selectedAccountType = "la Carte Bancaire";
                    // The send handler searches the label for part of this text; changing it here
                    // changes whether the card branch is taken there.
                    bankCardLabel = "Visa,MasterCard,...";
                    selectedAccountText.setText(prefix + " " + selectedAccountType + " ( " + bankCardLabel + "). Apprêtez-la ");



                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    bankCardOption.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                    accountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    orangeMoneyOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    mpesaOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    airtelOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    africelOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    isBankCard = true;
                    bankCheckBox.setChecked(false);
                    selectedAccountType = "la Carte Bancaire";
                    bankCardLabel = "Visa,MasterCard,...";
                    selectedAccountText.setText(prefix + " " + selectedAccountType + " ( " + bankCardLabel + "). Apprêtez-la ");

                }

                return false;
            }
        });
        accountImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Opens AddNewCardActivity, the same screen the new_card_item menu entry opens.
        addCardFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle the click event to add a new card
                Intent intent = new Intent(AddWalletBalanceActivityRetrait.this, AddNewCardActivity.class);
                startActivity(intent);
            }
        });
        // Opens the help page inside the WebView dialog rather than an external browser.
        helpFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url="https://www.service.example/";
                showHelpWebDialog("Retrait d'argent--> Comment ?\n",url);
            }
        });

        // Validates the selection and amount, then asks for confirmation and starts
        // CartPinAskActivity for result. Its reply returns through onActivityResult with the same
        // request code.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(logTag, "Amount Normal " + amountInput.getText().toString());

                // The balance to check is usdBalance when acceptedCurrencies contains the currency
                // code and cdfBalance when the code is "CDF", the second test winning when both
                // hold; any other code leaves 0.0. currency must already be set by the spinner, or
                // both tests throw.
                Double ammount=0.0;
                if(acceptedCurrencies.contains(currency)){ammount=usdBalance;}
                if(currency.equals("CDF")){ammount=cdfBalance;}

                // An empty selectedAccountType means no option has been chosen; the dialog asks
                // for an account and nothing else runs.
                if(selectedAccountType.isEmpty() || selectedAccountType.equals("")){
                    showMessageDialog(getString(R.string.quickstitre),getString(R.string.quickchoisircomptedeit),1);

                }else {

                // The amount must be non-empty and the digits kept from the label must not start
                // with "0". For example, a label holding "+243815550000" keeps "243815550000" and
                // passes, and a label with no digits keeps "" and also passes.
                if (!(TextUtils.isEmpty(amountInput.getText().toString())) &&
                    !(selectedAccountText.getText().toString().replaceAll("[^0-9.]","").startsWith("0") ))
                {

                    // parseDouble throws NumberFormatException for text that is not a number. The
                    // test is strictly less than, so with a balance of 100.0 an amount of "100"
                    // goes through while "100.5" is refused.
                    if(ammount<Double.parseDouble(amountInput.getText().toString())){
                        showMessageDialog(getString(R.string.quickstitre),getString(R.string.quickbalanceinsuffisant),1);
                    }else {
                        // Digits and dots of the label become the destination account; for an
                        // operator label that is the full number without plus sign or spaces.
                        String paymentAccount = selectedAccountText.getText().toString().replaceAll("[^0-9.]","");
                        if(selectedAccountText.getText().toString().contains("Visa,MasterCard")){
                            paymentAccount = "4503458755984";
                        }
                        Bundle params = new Bundle();
                        Log.e(logTag, "Compte : "+selectedAccountText.getText().toString().replaceAll("[^0-9.]","")+" , Montant : " + amountInput.getText().toString()+" "+currency+" depot");
                        // Captured in a final local because the confirm callback runs later and
                        // reads it from there.
                        final String amountpay = amountInput.getText().toString();
                        // Cut to the nine local digits only when the number starts with 243,
                        // mirroring the derivation in onCreate.
                        String accountTestp = paymentAccount.replaceAll("\\+", "");
                        if (paymentAccount.replaceAll("\\+", "").startsWith("243")) {
                            accountTestp = paymentAccount.replaceAll("\\+", "").substring(3, 12);
                        }
                        // dialog icon follows the operator of the payment account prefix
                        int cpicon = 0;
                        int cpicon2 = 0;
                        int cpicon3 = 0;
                        int cpicon4 = 0;
                        // Each prefix group sets its own variable; the groups are disjoint, so at
                        // most one is non-zero and the sum below is that drawable id, or 0 when
                        // nothing matched.
                        if(accountTestp.startsWith("84")||accountTestp.startsWith("85")
                                ||accountTestp.startsWith("80")) {
                            cpicon =  R.drawable.orangemoney372b;
                        }
                        if(accountTestp.startsWith("81")||accountTestp.startsWith("82")) {
                            cpicon2 =  R.drawable.mpesalogo72b;
                        }
                        if(accountTestp.startsWith("97")||accountTestp.startsWith("99")||accountTestp.startsWith("98")) {
                            cpicon3 = R.drawable.airtelmonb72;
                        }
                        cpicon4 = cpicon+cpicon2+cpicon3;
                        String comptallowed=UserSession.getParam("allowedBuckzyCountry");
                        String dvseallowed=UserSession.getParam("FraisUBA");
                        String uba_allowed=UserSession.getParam("BankAllowed");
                        // A bank card overrides the operator icon and replaces
                        // selectedAccountType, which is sent as the accountselected extra.
                        if (isBankCard) {
                            cpicon4 =  R.drawable.visa_mastercard;
                            selectedAccountType = "Carte Bancaire";
                            if(uba_allowed.equals("UBA" )){
                            }
                        }
                        // Final copy of the destination for the confirm callback.
                        final String cmptepaiementSelected= paymentAccount;

                        // The title shows the amount and currency code as typed, for example "250
                        // USD".
                        ConfirmDialog.create(AddWalletBalanceActivityRetrait.this)
                                .setTitle(amountInput.getText().toString()+" "+currency)
                                .setMessage(getString(R.string.msgretrai1))
                                .setIcon(cpicon4)
                                .setNegativeText(getString(R.string.annuler))
                                .setPositiveText(getString(R.string.ok))
                                .setCallback(new ConfirmDialog.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        // Passes the amount, currency, the user's own number, the
                                        // destination account, the selected account kind and the
                                        // bank card flag; the constant strings mark the operation
                                        // for CartPinAskActivity.
                                        Intent intent = new Intent(AddWalletBalanceActivityRetrait.this, CartPinAskActivity.class);
                                        intent.putExtra("amountpay",amountpay);
                                        intent.putExtra("currency", currency);
                                        intent.putExtra("bname", "");
                                        intent.putExtra("bmsisdn", "");
                                        intent.putExtra("amsisdn", p_no_account);
                                        intent.putExtra("Comptepaiement", cmptepaiementSelected);

                                        intent.putExtra("chatChild", "Normal");
                                        intent.putExtra("userOrGroupId", "eWalletQ-retrait");
                                        intent.putExtra("Quickaction", "eWalletQ-retrait");
                                        intent.putExtra("trcomments_nbre", "eWalletQ-retrait");
                                        intent.putExtra("accountselected", selectedAccountType);
                                        intent.putExtra("isbankpay", isBankCard);
                                        intent.putExtra("classe", "MoneyViewActivity");
                                        // Request code 1986 is the only code onActivityResult
                                        // handles.
                                        startActivityForResult(intent, 1986);



                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                }).show();
                    }
                } else {
                    showMessageDialog(getString(R.string.quickstitre),getString(R.string.quickchampsvide),1);}
                }
            }
        });

        // Writes the small preset for a currency listed in acceptedCurrencies; the second test
        // then overrides it with 50000 when the code is exactly "CDF".
        amount50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(acceptedCurrencies.contains(currency)){amountInput.setText("50");}
                if(currency.equals("CDF")){amountInput.setText("50000");}
                Log.e("contact accounNumber Ch", accountNumber + " AND " + currency);

            }
        });
        // Unlike the 50 preset, the large value here is chosen by comparing with rdcCurrency
        // rather than the literal "CDF".
        amount100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(acceptedCurrencies.contains(currency)){amountInput.setText("100");}
                if(currency.equals(rdcCurrency)){amountInput.setText("100000");}
                Log.e("contact accounNumber Ch", accountNumber + " AND " + currency);

            }
        });
        // Same two-step choice as the 100 preset, giving 150 or 150000.
        amount150.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(acceptedCurrencies.contains(currency)){amountInput.setText("150");}
                if(currency.equals(rdcCurrency)){amountInput.setText("150000");}
                Log.e("contact accounNumber Ch", accountNumber + " AND " + currency);

            }
        });
        // Same two-step choice, giving 200 or 200000.
        amount200.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(acceptedCurrencies.contains(currency)){amountInput.setText("200");}
                if(currency.equals(rdcCurrency)){amountInput.setText("200000");}
                Log.e("contact accounNumber Ch", accountNumber + " AND " + currency);

            }
        });


        // The currency list follows the country code. CD offers usaCurrency and rdcCurrency. CA
        // offers canadaCurrency. A code found inside europeCountries offers deviseAccepted. Any
        // other code offers usaCurrency. Every code is a value read from UserSession above.
        if(UserSession.getCountryCode().toUpperCase().startsWith("CD")){
            currencies.add(new CurrencyItem("Id1", usaCurrency,"RDC1"));
            currencies.add(new CurrencyItem("Id2", rdcCurrency,"RDC"));
        }else  if (UserSession.getCountryCode().toUpperCase().startsWith("CA")) {

                currencies.add(new CurrencyItem("Id1", canadaCurrency, "RDC1"));
        }else  if (europeCountries.contains(UserSession.getCountryCode().toUpperCase())) {

            currencies.add(new CurrencyItem("Id1", defaultCurrency, "RDC1"));
        } else {
            currencies.add(new CurrencyItem("Id1", usaCurrency,"RDC1"));

        }
        // ArrayAdapter displays each entry through its toString.
        ArrayAdapter<CurrencyItem> currencyItemArrayAdapter = new ArrayAdapter<CurrencyItem>(AddWalletBalanceActivityRetrait.this, android.R.layout.simple_spinner_item,
                currencies);
        currencyItemArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currencySpinner.setAdapter(currencyItemArrayAdapter);
        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The spinner invokes this for its initial selection as well as for user choices,
                // which is how currency first gets a value.
                currencies.get(position).select();
                currency = currencies.get(position).getCode();
                // "USD" and "CAD" show "$" with presets 50 to 200, "Euro" shows the euro sign with
                // the same presets, and "CDF" shows "Fc" with presets 50000 to 200000; any other
                // code leaves the symbol and presets as they were.
                if (currency.equals("USD")||currency.equals("CAD")) {
                    currencySymbol.setText("$");
                    amount50.setText("50");
                    amount100.setText("100");
                    amount150.setText("150");
                    amount200.setText("200");
                }
                if (currency.equals("Euro")) {
                    currencySymbol.setText("€");
                    amount50.setText("50");
                    amount100.setText("100");
                    amount150.setText("150");
                    amount200.setText("200");
                }
                if (currency.equals("CDF")) {
                    currencySymbol.setText("Fc");
                    amount50.setText("50000");
                    amount100.setText("100000");
                    amount150.setText("150000");
                    amount200.setText("200000");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Created here, before the first loadBankAccounts call below. The adapter is attached to
        // the RecyclerView only when bankCardTab is tapped.
        contacts = new ArrayList<>();
        contactAdapter = new BankAdapter(AddWalletBalanceActivityRetrait.this, contacts, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        paymentMethodList.setLayoutManager(mLayoutManager);
        paymentMethodList.setItemAnimator(new DefaultItemAnimator());

        // Preselects the operator matching the user's own local number, for example "812345678"
        // highlights the second operator option.
        String abcompte=UserSession.getPhone();
        accountTest = p_no_account.replaceAll("\\+", "");
        if (p_no_account.replaceAll("\\+", "").startsWith("243")) {
            accountTest = p_no_account.replaceAll("\\+", "").substring(3, 12);
        }
        selectAccountByNumber(abcompte,accountTest);

        if (NetworkUtils.isOnline(AddWalletBalanceActivityRetrait.this)) {
            // This load fills contacts, accountOptions and the operator fields that the option
            // buttons and picker rely on.
            loadBankAccounts("https://api.service.example:8543/api/svc/"+accountTest+"/v1/bank?type=1");
        }
        if (NetworkUtils.isOnline(AddWalletBalanceActivityRetrait.this)) {
            // Uses the nine-digit form; loadBalanceWithWallet was given the full digits, and both
            // write the same balance fields.
            loadUsdCdfBalance(accountTest);
        }
        // Final copy so the mobile money tab's listener can build the accounts URL later.
        final String accountPhone = accountTest;
        // Shows the linked-account list and attaches the adapter on each tap; the rows are
        // whatever the last loadBankAccounts response left in contacts.
        bankCardTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bankCardTab.setBackgroundResource(R.drawable.border_rect);
                mobileMoneyTab.setBackgroundResource(R.color.white);
                paymentMethodList.setVisibility(View.VISIBLE);
                paymentMethodList.setAdapter(contactAdapter);
                Log.e("contact accounNumber Ch", accountNumber + " AND " + currency);

            }
        });
        // Runs the same amount and account checks as the send button. It offers a top-up when the
        // balance is short, and otherwise shows a QR code describing the cash withdrawal.
        cashTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bankCardTab.setBackgroundResource(R.drawable.border_rect);
                mobileMoneyTab.setBackgroundResource(R.color.white);
                paymentMethodList.setVisibility(View.GONE);
                Log.e("contact accounNumber Ch", accountNumber + " AND " + currency);

                // Balance chosen exactly as in the send handler: usdBalance for codes in
                // acceptedCurrencies, cdfBalance for "CDF", otherwise 0.0.
                Double balance=0.0;
                if(acceptedCurrencies.contains(currency)){balance=usdBalance;}
                if(currency.equals("CDF")){balance=cdfBalance;}
                if (!(TextUtils.isEmpty(amountInput.getText().toString())) &&
                    !(selectedAccountText.getText().toString().replaceAll("[^0-9.]","").startsWith("0") ))
                {

                    // An amount above the balance opens the top-up dialog instead of the error
                    // dialog used by the send button.
                    if(balance<Double.parseDouble(amountInput.getText().toString())){

                        showInsufficientBalanceDialog();
                    }else {

                Bundle params = new Bundle();
                params.putString("comptepasserel", selectedAccountText.getText().toString().replaceAll("[^0-9.]",""));
                params.putString("montant",  amountInput.getText().toString());
                params.putString("currency", currency);
                params.putString("action", "eWalletQ-retrait");

                Log.e(logTag, "Compte : "+selectedAccountText.getText().toString().replaceAll("[^0-9.]","")+" , Montant : " + amountInput.getText().toString()+" "+currency+" depot");

                        // A full-screen theme with a transparent background drawable, so only the
                        // card layout is visible.
                        qrDialog = new Dialog(AddWalletBalanceActivityRetrait.this, android.R.style.Theme_Black_NoTitleBar);
                        qrDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_transparent_background);
                        qrDialog.setContentView(R.layout.dialog_send_business_card);
                        ImageView businessCardQR = (ImageView) qrDialog.findViewById(R.id.ivBusinessCardQR);
                        // Payload fields are separated by semicolons: account digits, amount,
                        // currency code and the constant "rtrt".
                        String abc=selectedAccountText.getText().toString().replaceAll("[^0-9.]","")
                                +";"+ amountInput.getText().toString()+";"+currency+";rtrt";

                        String qrText;

                        // User name and phone number are placed in front, giving
                        // name;phone;account;amount;currency;rtrt before encoding.
                        qrText = UserSession.getUserName() +";"+ UserSession.getPhone() +";"+ abc;

                        // The encoded text has U+FFFD replacement characters removed, then the
                        // next filter keeps only letters, digits, semicolons, plus signs and
                        // spaces, so any dot left in it is dropped.
                        qrText = CodeDecoder.runLengthEncode(qrText).replace("\uFFFD", "");
                        qrText = qrText.replaceAll("[^a-zA-Z0-9;+ ]", "");

                        // The QR bitmap is built from the filtered text and cropped to fill the
                        // image view.
                        businessCardQR.setImageBitmap(QrCodeGenerator.generate(qrText));
                        businessCardQR.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        ((Button) qrDialog.findViewById(R.id.dismissDialogButton)).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                qrDialog.dismiss();
                            }
                        });
                        qrDialog.show();
                }} else {
                    showMessageDialog(getString(R.string.quickstitre),getString(R.string.quickchampsvide),1);}

            }
        });
        // Hides the list, queues a fresh load of the linked accounts and opens the picker straight
        // away. The picker is built before that response arrives, so it lists the accountOptions
        // from the previous load.
        mobileMoneyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bankCardTab.setBackgroundResource(R.color.white);
                mobileMoneyTab.setBackgroundResource(R.drawable.border_rect);
                paymentMethodList.setVisibility(View.GONE);

                Log.e("contact accounNumber", accountNumber + " AND " + currency);

                String url = "https://api.service.example:8543/api/svc/"+accountPhone+"/v1/bank?type=1";
                loadBankAccounts(url);
                AddWalletBalanceActivityRetrait.this.showAccountPicker(0, Gravity.BOTTOM, false, 0);


            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mainbxadd, menu);
        return true;
    }

    /**
     * The up arrow finishes the screen; new_card_item opens AddNewCardActivity; anything else goes
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.new_card_item:
                Intent intent = new Intent(this, AddNewCardActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds and shows the account picker over the current accountOptions. The given mode,
     * gravity, multi-select flag and preselected index are passed straight to the builder.
     */
    public void showAccountPicker(final int mode, final int gravity, final boolean isMultiSelect, final int selectedIndex) {

            List<PaymentMethodItem> items = new ArrayList<>();
            // Kept in the field so the item listener can show the user's number in the wallet
            // label.
            phoneNumber = UserSession.getPhone();
            // A Congo number keeps its nine local digits; other numbers keep all digits.
            String accountTest = phoneNumber.replaceAll("\\+", "");
            // substring(3, 12) requires at least twelve characters once the plus sign is removed.
            if (accountTest.startsWith("243")) accountTest = accountTest.substring(3, 12);

            items.add(new PaymentMethodItem(1, "Quick$hare", getResources().getDrawable(R.drawable.quicklogo)));
            if(accountTest.startsWith("84") || accountTest.startsWith("85")|| accountTest.startsWith("80")) {
                items.add(new PaymentMethodItem(2,"Orange Money",getResources().getDrawable(R.drawable.orangemoney3)));
            }
            if(accountTest.startsWith("81") || accountTest.startsWith("82")) {
                items.add(new PaymentMethodItem(3,"Mpesa",getResources().getDrawable(R.drawable.mpesalogo)));
            }
            if(accountTest.startsWith("97") || accountTest.startsWith("99")|| accountTest.startsWith("98")) {
                items.add(new PaymentMethodItem(4,"Airtel Money",getResources().getDrawable(R.drawable.airtelmon)));
            }

        // Three columns of options; the cancel and OK texts and the colours are fixed here.
        PaymentDialogBuilder builder = PaymentDialogBuilder.create(mode)
                .setTitle("Faites le choix du compte :")
                .setTitleColor(R.color.black)
                .setCancelText("Annuler")
                .setOkText("OK")
                .setColumns(3)
                .setCancelColor(R.color.colorAccent)
                .setOkColor(R.color.colorAccent)
                .setItems(accountOptions)
                .setTextColor(R.color.white)
                .setItemTextColor(R.color.white)
                .setBackgroundColor(R.color.black)
                .setMultiSelect(isMultiSelect)
                .setSelectedColor(R.color.white)
                .setSelectedTextColor(R.color.colorAccent)
                .setGravity(gravity)
                .setSelectionCallback(new PaymentDialog.SelectionCallback() {
                    @Override
                    public void onConfirm(List<PaymentMethodItem> selectedItems) {
                        if (selectedItems.size() > 0) {
                            String msg="";
                            for (PaymentMethodItem item : selectedItems) {
                                msg = msg +" "+item.getLabel();


                            }
                            Toast.makeText(AddWalletBalanceActivityRetrait.this, "Accepter "+msg, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AddWalletBalanceActivityRetrait.this, "ou Accep", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(AddWalletBalanceActivityRetrait.this, "Retourner", Toast.LENGTH_SHORT).show();
                    }
                })
                .setItemListener(new PaymentMethodListener.OnPaymentMethodSelected() {
                        @Override
                        public void onSelected(PaymentMethodItem item, PaymentDialog dialog) {
                            Toast.makeText(AddWalletBalanceActivityRetrait.this, item.getLabel(), Toast.LENGTH_SHORT).show();

                            if(item.getLabel().contains("Quick")) {
                                accountImage.setImageResource(R.drawable.quicklogo);
                                selectedAccountText.setText(prefix + " " + item.getLabel() + " ( " + phoneNumber + ") ");
                            }

                            // The cut needs at least twelve characters after stripping; a shorter
                            // label throws StringIndexOutOfBoundsException.
                            if(item.getLabel().replaceAll(" ","").replaceAll("\\+", "").substring(3,12).startsWith("84")
                                    || item.getLabel().replaceAll(" ","").replaceAll("\\+", "").substring(3,12).startsWith("85")
                                    || item.getLabel().replaceAll(" ","").replaceAll("\\+", "").substring(3,12).startsWith("80")
                            ) {
                                accountImage.setImageResource(R.drawable.orangemoney372b);
                                selectedAccountText.setText(prefix+" Orange Money ( " + item.getLabel() + ") ");

                            }
                            if(item.getLabel().replaceAll(" ","").replaceAll("\\+", "").substring(3,12).startsWith("81")
                                    || item.getLabel().replaceAll(" ","").replaceAll("\\+", "").substring(3,12).startsWith("82")
                            ) {
                                accountImage.setImageResource(R.drawable.mpesalogo72b);
                                selectedAccountText.setText(prefix+" Mpesa ( " + item.getLabel() + ") ");
                            }
                            if(item.getLabel().replaceAll(" ","").replaceAll("\\+", "").substring(3,12).startsWith("97")
                                    || item.getLabel().replaceAll(" ","").replaceAll("\\+", "").substring(3,12).startsWith("99")
                                    || item.getLabel().replaceAll(" ","").replaceAll("\\+", "").substring(3,12).startsWith("98")
                            ) {
                                accountImage.setImageResource(R.drawable.airtelmonb72);
                                selectedAccountText.setText(prefix+" Airtel Money ( " + item.getLabel() + ") ");
                            }


                            // In single-select mode the first tap both selects and closes the
                            // dialog.
                            if(!isMultiSelect) {
                                dialog.dismiss();
                            }
                        }
                    })
                .setSelectedIndex(selectedIndex);

            builder.show(getFragmentManager());

    }
    @Override
    public void onBankSelected(BankAccount contact) {
        Log.e(logTag, "contactxx.getAccountname() " + contact.getAccountName());
        Log.e(logTag, "contactxx.getId() " + contact.getId());
        Log.e(logTag, "contactxx.getPhone() " + contact.getId());
        Log.e(logTag, "contactxx.getAccountnumber() " + contact.getAccountNumber());
        accountNumber = contact.getAccountNumber();
    }
    @Override
    public void onBackPressed() {
        finish();
    }
    /**
     * Highlights the operator whose prefix starts accountNumber, the nine-digit local form, and
     * writes a label with abcompte, the displayed number. The three prefix groups are disjoint, so
     * at most one branch runs. A number matching none leaves every view and selectedAccountType
     * unchanged. The accountNumber parameter shadows the field of the same name.
     */
    public void selectAccountByNumber(final String abcompte,final String accountNumber) {


        // Orange Money
        if (accountNumber.startsWith("84") || accountNumber.startsWith("85")|| accountNumber.startsWith("80")) {

            orangeMoneyOption.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
            accountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            mpesaOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            airtelOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            africelOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            bankCardOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            // Hiding the linked-account list keeps it from showing alongside an operator
            // selection.
            paymentMethodList.setVisibility(View.GONE);
            isBankCard = false;
            bankCheckBox.setChecked(false);
            accountImage.setImageResource(R.drawable.orangemoney372b);
            selectedAccountType = "Orange Money";
            // The label carries abcompte, which the send handler later reduces to digits as the
            // destination account.
            selectedAccountText.setText(prefix + " Orange Money ( " + abcompte + ") ");

        }
        // Mpesa Account Number
        if (accountNumber.startsWith("81") || accountNumber.startsWith("82")) {

            mpesaOption.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
            accountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            orangeMoneyOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            airtelOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            africelOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            bankCardOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            paymentMethodList.setVisibility(View.GONE);
            isBankCard = false;
            bankCheckBox.setChecked(false);
            accountImage.setImageResource(R.drawable.mpesalogo72b);
            selectedAccountType = "Mpesa";
            selectedAccountText.setText(prefix + " Mpesa ( " + abcompte + ") ");

        }
        // Airtel Money Account Number
        if (accountNumber.startsWith("97") || accountNumber.startsWith("99")|| accountNumber.startsWith("98")) {

            airtelOption.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
            accountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            orangeMoneyOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            mpesaOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            africelOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            bankCardOption.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            paymentMethodList.setVisibility(View.GONE);
            isBankCard = false;
            bankCheckBox.setChecked(false);
            accountImage.setImageResource(R.drawable.airtelmonb72);
            selectedAccountType = "Airtel Money";
            selectedAccountText.setText(prefix + " Airtel Money ( " + abcompte + ") ");


        }

    }

}
