package com.obrador.masolo.additions.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hbb20.CountryCodePicker;
import com.obrador.masolo.R;
import com.obrador.masolo.additions.extraviews.MyTextView_Roboto_Regular;
import com.obrador.masolo.utils.MyApp;
import com.savvyapps.togglebuttonlayout.ToggleButtonLayout;

import java.util.ArrayList;
import java.util.List;
import app.store.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapters2.AssignmentListAdapter;
import config.ApiConfig;
import models.BankAccount;
import model.CreditorAgent;
import models.CurrencyItem;
import ui.sharedialog.PaymentMethodItem;

/**
 * Lets the user pick a payment source and a creditor. Wallet accounts, creditor agents, balances
 * and server parameters are loaded over Volley, and the parsed results are kept in fields.
 */
public class ChoixComptePaiementActivity extends AppCompatActivity {
    private LinearLayout detailsLayout, feeLayout, montantLayout, destinataireLayout, cashLayout, cardLayout, versLayout, fraisPromoLayout,amountPreCritLayout;
    private TextView compteRecuTextView, receiverCountryText, fraisPromoTextView, phoneEditText, amountText, amountLabel, beneficiaryText, convertedAmountText, feeHintText;
    private MyTextView_Roboto_Regular robotoSubtitle, mainText, amount50Text, amount100Text, amount150Text, amount200Text, symbolCurrencyText, exchangeRateView;
    private ToggleButtonLayout paymentToggleLayout;
    private ImageButton backButton, feesButton, beneficiaryButton, closeButton, cardButton, orangeButton, mpesaButton, airtelButton, africelButton;
    private ImageView cardButton2, userImageView1, bankAccountButton2, interactButton, logoImageView;
    private Button cardPaymentButton, mobileMoneyButton, cashPaymentButton, bankAccountButton, confirmButton;
    private CountryCodePicker countryCodePicker;
    private AppCompatSpinner currencySpinner;
    private List<PaymentMethodItem> paymentOptions;
    private boolean isBankPay = false;
    private CheckBox promoCheckBox;
    private String logTag = ChoixComptePaiementActivity.class.getName(), labelPrefix = " ", placeholderText = "";
    private String amount, currencyCode, paymentType, paymentReference, mobileCountryCode, displayCurrency, mobileNumber, tempAccount;
    private String answer, pendingAmount, pendingCommission, pendingTax, pendingLabel;
    private String accountHolder, accountImageUrl, accountSelected;
    private String expiredPeriod, emailAddress, accountExists, accountStatus, accountType, exchangeCurrency, exchangeBase;
    private String quoteCode, partyCountry, acceptedDevise, accountBox, allowQuick, creditorType;
    private String appCode, autoPassCode, kycStatus, actualBalance, balance, currencyText = "", amountCurrency, accountPrefix, flowType;
    private String actionName = "", canadaCurrency, correspondantCurrency, accountPrefixValue;
    private String countryCode2 = "", amountPayString, phoneNumber = "", code, cardLabel, dailyLimit, beneficiaryName = "";
    private String labelCode, groupCollectId, currency, phoneText = "", nameText = "", country, fraisUba;
    private String paiementType, exist, monthlyLimit, payerType, payerPrefix;
    private String sendCode, autoCode, action, countryCode, bankName, bankCode, bankFlag, bankAccount, payerCountry;
    private String loadWalletEmail;
    private String africelNumber, airtelNumber, mpesaNumber, orangeMoneyNumber, tempData;
    private String allowedOrange, allowedAfricel, allowedVdc, allowedAirtel, allowedOthers;
    private String fraisOrange, fraisAfricel, fraisVdc, fraisAirtel;
    private List<CurrencyItem> currencyList;
    private List<CreditorAgent> agentList;
    private List<BankAccount> bankAccounts;
    private Double limitMaxCards, limitMinCards, feeFixedCdf, feeFixedUsd, limitMaxTransfer, limitMinTransfer;
    private Double balanceUsd, balanceCdf, limitMinTransferCdf, limitMaxTransferCdf, commission, limitMinCardsUsd, limitMaxCardsUsd;
    private Double commissionCdf, commissionDirect, commissionOtherOperators, commissionVdcOthers;
    private Double commissionAirtelOthers, commissionInternal, commissionCardsOrange, commissionCardsAirtel, commissionCardsVdc;
    private Double commissionCardsOthers, commissionCardsBanks, limitMinCardsCdf, discountUsd;
    private Float balanceUsdFloat, balanceCdfFloat;
    private Double promo;
    /**
     * The chained assignment also sets promo, so both fields start at 0.0 rather than null.
     */
    private Double finalCommission = promo = 0.0;

    /**
     * Fetches the user's accounts as a JSON array and rebuilds paymentOptions. Mobile-money
     * numbers are sorted by prefix, and the wallet option is appended last.
     */
    private void loadBankAccounts(String url) {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray arrMessages) {
                        // A null array shows a toast and leaves paymentOptions and bankAccounts as
                        // they were.
                        if (arrMessages == null) {
                            Toast.makeText(ChoixComptePaiementActivity.this, "Couldn't fetch the contacts! Please try again.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Log.e(logTag, arrMessages.toString());
                        // Replaces the list created in bindViews, so every response rebuilds the
                        // options from scratch. bankAccounts, by contrast, is only appended to and
                        // grows with each call.
                        paymentOptions = new ArrayList<>();
                        try {
                            for (int messageIndex = 0; messageIndex < arrMessages.length(); messageIndex++) {

                            JSONObject jsonObject = arrMessages.getJSONObject(messageIndex);
                            BankAccount mBankAccount = new BankAccount();

                            mBankAccount.setAccountBalance(jsonObject.getString("account_bal"));
                            mBankAccount.setAccountCreate(jsonObject.getString("account_create"));
                            mBankAccount.setAccountName(jsonObject.getString("accountname"));
                            mBankAccount.setAccountNumber(jsonObject.getString("accountnumber"));
                            mBankAccount.setAccountStatus(jsonObject.getString("account_status"));
                            mBankAccount.setAccountType(jsonObject.getString("accounttype"));
                            mBankAccount.setMobileSender(jsonObject.getString("mobilesender"));

                                Log.e(logTag, "ACCOUNT NUMBER "+jsonObject.getString("accountnumber"));


                                // Strips every "+" and space, drops the first three characters and
                                // keeps the next nine. For example, "+243 812 345 678" becomes
                                // "243812345678", then "812345678". The stripped number needs at
                                // least 12 characters; a shorter one throws
                                // StringIndexOutOfBoundsException, which the JSONException handler
                                // below does not catch.
                                String phoneNumber=jsonObject.getString("accountnumber").replaceAll("\\+","").replaceAll(" ", "").substring(3,12);
                                // The two-digit prefix of the nine-digit number picks the option:
                                // 84, 85 or 80 gives type 2, 81 or 82 gives type 3, and 97, 98 or
                                // 99 gives type 4. A number with any other prefix adds no option
                                // but is still stored in bankAccounts.
                                if ((jsonObject.getString("accountnumber").replaceAll("\\+","").replaceAll(" ", "").substring(3,12).startsWith("84") || (phoneNumber.startsWith("85") || (phoneNumber.startsWith("80"))))) {
                                    // The cast needs a bitmap resource. The icon is scaled to
                                    // 50x50 px with filtering before it is wrapped as a Drawable.
                                    Bitmap icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.orangemoney372b)).getBitmap();
                                    Log.e(logTag, "ACCOUNT NUMBER OM "+jsonObject.getString("accountnumber"));
                                    Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(icon, /*size*/50, 50, true));
                                    // Each matching account overwrites this field, so after the
                                    // loop it holds the last matching number in response order.
                                    // The same holds for mpesaNumber and airtelNumber.
                                    orangeMoneyNumber=jsonObject.getString("accountnumber");
                                    paymentOptions.add(new PaymentMethodItem(2,  jsonObject.getString("accountnumber"), d));
                                }
                                if ((jsonObject.getString("accountnumber").replaceAll("\\+","").replaceAll(" ", "").substring(3,12).startsWith("81") || (phoneNumber.startsWith("82")))) {
                                    Bitmap icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.mpesalogo72b)).getBitmap();
                                    Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(icon, /*size*/50, 50, true));
                                    Log.e(logTag, "ACCOUNT NUMBER MPESA "+jsonObject.getString("accountnumber"));
                                    mpesaNumber=jsonObject.getString("accountnumber");
                                    paymentOptions.add(new PaymentMethodItem(3, jsonObject.getString("accountnumber"), d));

                                }
                                if ((jsonObject.getString("accountnumber").replaceAll("\\+","").replaceAll(" ", "").substring(3,12).startsWith("97") || (phoneNumber.startsWith("99")) || (phoneNumber.startsWith("98")))) {
                                    Bitmap icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.airtelmonb72)).getBitmap();
                                    Log.e(logTag, "ACCOUNT NUMBER AIRTEL "+jsonObject.getString("accountnumber"));
                                    Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(icon, /*size*/50, 50, true));
                                    airtelNumber=jsonObject.getString("accountnumber");
                                    paymentOptions.add(new PaymentMethodItem(4, jsonObject.getString("accountnumber"), d));
                                }

                            bankAccounts.add(mBankAccount);

                            }
                            // The type 1 entry is added after all account entries, so it is always
                            // last. If a JSONException stops the loop, execution jumps to the
                            // catch, this entry is never added, and paymentOptions keeps only the
                            // entries built so far.
                            Bitmap icon = ((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher_foregroundxxx)).getBitmap();
                            Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(icon, /*size*/50, 50, true));
                            paymentOptions.add(new PaymentMethodItem(1, "MonWalletApp", d));
                        } catch (JSONException e) {
                            Log.d(logTag, "Bank Json Error " + e.getMessage());
                            e.printStackTrace();
                        }

                    }

                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(logTag, "Error: " + error.getMessage());
                        Toast.makeText(ChoixComptePaiementActivity.this, "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
        );

        // Add JsonArrayRequest to the RequestQueue
        MyApp.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Fetches creditor agents, appends them to agentList and opens the picker dialog when at least
     * one is present.
     */
    private void loadCreditorAgents(String url) {
        JsonArrayRequest jsonArrayCategRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray arrCateg) {
                if (arrCateg == null) {
                    Toast.makeText(ChoixComptePaiementActivity.this, "" + getResources().getString(R.string.failed_fetch_data), Toast.LENGTH_LONG).show();
                    return;
                }
                Log.e(logTag, "response categ fetchCreditorAgent : " + arrCateg.toString());
                try {
                    for (int messageIndex = 0; messageIndex < arrCateg.length(); messageIndex++) {
                        JSONObject jsonObject = arrCateg.getJSONObject(messageIndex);
                        CreditorAgent mCreditorAgent = new CreditorAgent();

                        mCreditorAgent.setAccountId(jsonObject.getString("accountid"));
                        mCreditorAgent.setAccountCode(jsonObject.getString("accountcode"));
                        mCreditorAgent.setAccountImage(jsonObject.getString("accountimage"));
                        mCreditorAgent.setAccountName(jsonObject.getString("accountname"));
                        mCreditorAgent.setAccountPrefix(jsonObject.getString("accountprefix"));
                        mCreditorAgent.setCreditorType(jsonObject.getString("creditortype"));
                        mCreditorAgent.setMemberId(jsonObject.getString("memberid"));
                        mCreditorAgent.setCountryCode(jsonObject.getString("countrycode"));

                        // agentList is appended to and never cleared. A second call shows earlier
                        // agents again, next to the new ones.
                        agentList.add(mCreditorAgent);

                    }

                    // The picker opens only when at least one agent was parsed. An empty array is
                    // only logged, and a JSONException skips the dialog entirely.
                    if (agentList.size() >= 1) {
                        showCreditorDialog(agentList);
                    } else {
                        Log.e(logTag, "fetchCreditorAgent No data");
                    }
                } catch (JSONException e) {
                    Log.e(logTag, "fetchCreditorAgent Json Error " + e.getMessage());
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(logTag, "Error: " + error.getMessage());
            }
        });

        // Add JsonArrayRequest to the RequestQueue
        MyApp.getInstance().addToRequestQueue(jsonArrayCategRequest);
    }

    /**
     * Fetches the quick balances in USD and CDF for the given account holder and stores them both
     * as Double and as Float.
     */
    private void loadBalance(String accountH) {


        // The account holder is inserted as a path segment between BASE_URL and "/v1/balance".
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(ApiConfig.BASE_URL + accountH + "/v1/balance",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray arrMessages) {
                        if (arrMessages == null) {
                            Toast.makeText(ChoixComptePaiementActivity.this, "" + getResources().getString(R.string.failed_fetch_data), Toast.LENGTH_LONG).show();
                            return;
                        }
                        Log.e("INFO", "response categ : " + arrMessages.toString());

                        JSONObject urlObj = new JSONObject();
                        // Each element overwrites the four balance fields, so the last element in
                        // the array wins. An empty array leaves them unchanged.
                        for (int messageIndex = 0; messageIndex < arrMessages.length(); messageIndex++) {
                            try {
                                urlObj = arrMessages.getJSONObject(messageIndex);

                                // The Double and Float fields are parsed from the same strings. A
                                // non-numeric value throws NumberFormatException, which the
                                // JSONException handler does not catch.
                                double balanceUsdV = Double.parseDouble(urlObj.getString("balancequickusd"));
                                double balanceCdV = Double.parseDouble(urlObj.getString("balancequickcdf"));
                                float balanceUsdF = Float.parseFloat(urlObj.getString("balancequickusd"));
                                float balanceCdF = Float.parseFloat(urlObj.getString("balancequickcdf"));

                                balanceUsd = balanceUsdV;
                                balanceCdf = balanceCdV;

                                balanceUsdFloat = balanceUsdF;
                                balanceCdfFloat = balanceCdF;

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("INFO", "Error: " + error.getMessage());


                    }
                }
        );

        // Add JsonArrayRequest to the RequestQueue
        MyApp.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Binds every view from the current layout, so it must run after setContentView.
     */
    private void bindViews() {
        backButton = findViewById(R.id.sendM);
        feesButton = findViewById(R.id.helpfrais);
        beneficiaryButton = findViewById(R.id.helpben);
        closeButton = findViewById(R.id.comptelogo);
        symbolCurrencyText = findViewById(R.id.symbol_currency);
        mainText = findViewById(R.id.textv);
        amount50Text = findViewById(R.id.amount50);
        amount100Text = findViewById(R.id.amount100);
        amount150Text = findViewById(R.id.amount150);
        amount200Text = findViewById(R.id.amount200);
        cardPaymentButton = findViewById(R.id.cartebancaire);
        mobileMoneyButton = findViewById(R.id.mobilemoney);
        cashPaymentButton = findViewById(R.id.cashmoney);
        bankAccountButton = findViewById(R.id.comptebancaire);
        confirmButton = findViewById(R.id.sendBongo);

        paymentToggleLayout = findViewById(R.id.toggle_button_layout);
        cardButton = findViewById(R.id.userImage);
        orangeButton = findViewById(R.id.userImage1);
        mpesaButton = findViewById(R.id.userImage2);
        airtelButton = findViewById(R.id.userImage3);
        africelButton = findViewById(R.id.userImage4);
        cardButton2 = findViewById(R.id.userImage5);
        userImageView1 = findViewById(R.id.userImage5x);
        bankAccountButton2 = findViewById(R.id.userImage6);
        interactButton = findViewById(R.id.userImage7);
        feeHintText = findViewById(R.id.hfrais);
        amountText = findViewById(R.id.frais);
        amountLabel = findViewById(R.id.montant);
        beneficiaryText = findViewById(R.id.destinataire);
        convertedAmountText = findViewById(R.id.montantrecu);
        compteRecuTextView = findViewById(R.id.compterecu);
        currencySpinner = findViewById(R.id.sp_currency);

        feeLayout = findViewById(R.id.fraisly);
        montantLayout = findViewById(R.id.montantly);
        destinataireLayout = findViewById(R.id.destinatairely);
        cashLayout = findViewById(R.id.montantreculy);
        cardLayout = findViewById(R.id.comptereculy);
        versLayout = findViewById(R.id.versly);
        receiverCountryText = findViewById(R.id.vers);
        robotoSubtitle = findViewById(R.id.tv_versG);
        exchangeRateView = findViewById(R.id.tv_taux);
        phoneEditText = findViewById(R.id.editTextj);
        detailsLayout = findViewById(R.id.detailsshow);
        fraisPromoLayout = findViewById(R.id.fraispromotly);
        fraisPromoTextView = findViewById(R.id.fraispromot);
        promoCheckBox = findViewById(R.id.checkb);
        countryCodePicker = findViewById(R.id.cp);
        amountPreCritLayout = findViewById(R.id.amountpreecrit);
        // Starts empty so paymentOptions is non-null before the account response arrives.
        paymentOptions = new ArrayList<>();
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Applies the tapped creditor: it shows the name, builds accountPrefix, loads the logo into
     * closeButton and then closes the dialog.
     */
    private void onCreditorSelected(List<CreditorAgent> assignmentList, Dialog
            assignmentDialog, AdapterView<?> parent, View view, int position, long id) {

        Log.e(logTag, "showAssignmentsList: " + assignmentList.get(position).getAccountName());


        // countryCode2 starts as "", so the image request sends an empty bmsisdn until something
        // assigns it.
        String msisdn = countryCode2;


        compteRecuTextView.setText(assignmentList.get(position).getAccountName());
        // Packs the creditor into one semicolon-separated string: creditorType, countryCode and
        // accountPrefix, in that order. For example, "A", "CD" and "81" give "A;CD;81". Code that
        // splits this value depends on that order and on none of the parts containing ";".
        accountPrefix = assignmentList.get(position).getCreditorType() + ";" + assignmentList.get(position).getCountryCode() + ";" + assignmentList.get(position).getAccountPrefix();
        // The values are concatenated into the query string without URL encoding. Because every
        // parameter is part of the URL, each distinct creditor and msisdn gets its own disk-cache
        // entry.
        Glide.with(this)
                .load("https://walletapp.example/callback/dlfile?CreditorAgent&countryCode=" + assignmentList.get(position).getCountryCode() + "&creditorType=" + assignmentList.get(position).getCreditorType() + "&accountPrefix=" + assignmentList.get(position).getAccountPrefix() +
                        "&bmsisdn=" + msisdn)
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(closeButton);

        // Dismisses only after the text, accountPrefix and image load have been set from the
        // chosen item.
        assignmentDialog.dismiss();

    }


    /**
     * Loads server parameters as name/value/status rows and saves the active ones in UserSession.
     */
    private void loadParameters(String url) {

        // Builds a new queue on each call instead of using the shared MyApp queue that the other
        // loaders use.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

        Request<String> jsonCnxReq = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseT) {

                        try {
                            List<String> list = new ArrayList<>();

                            Log.d(logTag, "la reponse " + responseT.toString());
                            // A response that is not a JSON array throws JSONException here and
                            // stores no parameters.
                            JSONArray jsonArray = new JSONArray(responseT);
                            for (int cpt = 0; cpt < jsonArray.length(); cpt++) {
                                JSONObject employee = jsonArray.getJSONObject(cpt);

                                String names=employee.getString("parametername");
                                String values=employee.getString("parametervalue");
                                String statuses=employee.getString("parameterstatus");
                                Log.d(logTag, "Parameters : "+names+"-"+values+"-"+statuses);
                                // Only parameters whose status is "1" are stored. Others leave any
                                // value already in UserSession untouched.
                                if(statuses.equals("1")){

                                UserSession.putString(names, values);}
                                // Logs the stored value even for skipped parameters, so it can
                                // show an older value or nothing.
                                Log.d(logTag, "Parameters : "+UserSession.getString(names));

                            }

                        } catch (JSONException e) {

                            e.printStackTrace();
                            Log.e(logTag, "JSONException : " + e.getMessage());
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();

                    }
                });
        // adding request to request queue
        jsonCnxReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(jsonCnxReq);

    }


    /**
     * Shows a non-cancelable list of creditor agents. Tapping an item forwards it to
     * onCreditorSelected.
     */
    private void showCreditorDialog(List<CreditorAgent> mCreditorList) {
        // Held in a final local so the item-click lambda below can capture it.
        final List<CreditorAgent> assignmentList = mCreditorList;

        final Dialog assignmentDialog = new Dialog(ChoixComptePaiementActivity.this);
        assignmentDialog.setContentView(R.layout.assignment_dialog_list_view);
        // The dialog ignores back presses and outside touches. Picking a list item is the only
        // path in this class that dismisses it.
        assignmentDialog.setCancelable(false);
        assignmentDialog.setCanceledOnTouchOutside(false);
        // setBackgroundDrawable is called only when the dialog has a window.
        if (assignmentDialog.getWindow() != null) {
            assignmentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // The ListView and title are looked up in the dialog's own content view, not in the
        // activity layout.
        final ListView pointsLv = assignmentDialog.findViewById(R.id.lv_assignment_users);
        TextView popUpTitle = assignmentDialog.findViewById(R.id.tv_popup_title);

        AssignmentListAdapter assignmentListAdapter = new AssignmentListAdapter(ChoixComptePaiementActivity.this, R.layout.item_assignment_dialog_list_layout, assignmentList);
        pointsLv.setAdapter(assignmentListAdapter);

        pointsLv.setOnItemClickListener((adapterView, view, position, l) ->

                onCreditorSelected(assignmentList,assignmentDialog, adapterView,view, position, l));

        assignmentDialog.show();
    }


}
