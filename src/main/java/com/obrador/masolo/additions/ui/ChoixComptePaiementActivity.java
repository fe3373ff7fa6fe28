/*
 * Lets the sender choose the account that pays a transfer, works out the fee for that choice and
 * hands the payment to CartPinAskActivity, then passes that activity's result codes back to the
 * caller. onCreate reads the intent extras and UserSession preferences and turns the percentage
 * preferences into fee amounts for the given amount. It then queues network work (parameters,
 * balances, bank accounts, account checks, country fees, country check) whose callbacks fill
 * fields later. Touch handlers on each source button set accountSelected, finalCommission,
 * paymentType, isBankPay and the label in phoneEditText, and the confirm handler reads all of
 * them, so the user must tap a source before confirming. A queued reply only affects prices and
 * permissions if it arrives before the user taps.
 */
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import androidx.appcompat.widget.AppCompatTextView;
import com.google.i18n.phonenumbers.NumberParseException;
import com.obrador.masolo.additions.AddWalletBalanceActivityb;
import com.obrador.masolo.additions.ui.stripe.CheckoutActivityJava;
import app.dialog.CustomAlertDialog;
import app.action.AppUtils;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.toolbox.JsonObjectRequest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import com.obrador.masolo.additions.CartPinAskActivity;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import app.action.MobileMoneyOperator;
import app.store.NetworkUtils;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuItem;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

/**
 * Lets the user pick a payment source and a creditor. Wallet accounts, creditor agents, balances
 * and server parameters are loaded over Volley, and the parsed results are kept in fields.
 */
// Screen for choosing the payment account: looks up country, fee and wallet details
// and passes the results of the payment flows back to the caller.
/**
 * Screen where the sender picks the account that pays a transfer: the QuickShare wallet
 * (walletButton), one of four mobile-money operators, a card (cardButton), a bank account
 * (bankAccountButton) or interactButton. Each choice shows its fee, and confirm checks limits or
 * balance before handing amount, fee and paying account to CartPinAskActivity. Most settings come
 * from UserSession preferences read as strings. The numeric ones are parsed with
 * Double.parseDouble, so any missing or non-numeric value other than "promo" throws during
 * onCreate.
 */
public class ChoixComptePaiementActivity extends AppCompatActivity {
    private LinearLayout detailsLayout, feeLayout, montantLayout, destinataireLayout, cashLayout, cardLayout, versLayout, fraisPromoLayout,amountPreCritLayout;
    /**
     * phoneEditText is a TextView, not an input. Each source handler writes a label made of
     * labelPrefix, the source name and a number or card label in brackets. Confirm searches this
     * text for the card label, "Interact", "Bank" and "compte bancaire" to choose its branch, and
     * strips it to digits and dots to get paymentAccount. Renaming a label therefore changes which
     * branch confirm takes and which account is sent.
     */
    private TextView compteRecuTextView, receiverCountryText, fraisPromoTextView, phoneEditText, amountText, amountLabel, beneficiaryText, convertedAmountText, feeHintText;
    private MyTextView_Roboto_Regular robotoSubtitle, mainText, amount50Text, amount100Text, amount150Text, amount200Text, symbolCurrencyText, exchangeRateView;
    private ToggleButtonLayout paymentToggleLayout;
    /**
     * closeButton shows the recipient's operator logo or the chosen creditor's logo. Tapping it
     * reloads the creditor picker when the recipient is outside "CD".
     */
    private ImageButton backButton, feesButton, beneficiaryButton, closeButton, walletButton, orangeButton, mpesaButton, airtelButton, africelButton;
    private ImageView cardButton, userImageView1, bankAccountButton, interactButton, logoImageView;
    private Button cardPaymentButton, mobileMoneyButton, cashPaymentButton, bankAccountPaymentButton, confirmButton;
    private CountryCodePicker countryCodePicker;
    private AppCompatSpinner currencySpinner;
    /**
     * paymentOptions is rebuilt on every loadBankAccounts reply. It gets one entry for each
     * account number whose prefix matches an operator group (ids 2, 3 and 4), then a wallet entry
     * with id 1. bindViews starts it as an empty list, so it is non-null from the first frame.
     */
    private List<PaymentMethodItem> paymentOptions;
    /**
     * isBankPay starts from the "isbankpay" extra. It becomes true after the card, bank account or
     * interactButton choice and false after the wallet or any operator button. Confirm uses it to
     * build groupCollectId and a card, bank or interact action name, and forwards it as the
     * "isbankpay" extra.
     */
    private boolean isBankPay = false;
    private CheckBox promoCheckBox;
    /**
     * labelPrefix is a single space that starts every source label written to phoneEditText.
     * Confirm keeps only digits and dots from that label, so neither the prefix nor the source
     * name ever reaches paymentAccount.
     */
    private String logTag = ChoixComptePaiementActivity.class.getName(), labelPrefix = " ", placeholderText = "";
    /**
     * amount is the "montant" extra kept as text. It is parsed with Double.parseDouble wherever a
     * fee, total or limit check needs it, so it must hold a plain decimal number before onCreate
     * reaches the fee parsing. currencyCode, mobileNumber and mobileCountryCode are later filled
     * by fetchPartyInfos.
     */
    private String amount, currencyCode, paymentType, paymentReference, mobileCountryCode, displayCurrency, mobileNumber, tempAccount;
    private String answer, pendingAmount, pendingCommission, pendingTax, pendingLabel;
    /**
     * accountSelected stays "" until a source button is touched, and confirm refuses to continue
     * while it is empty. Confirm also matches it by substring: "Bank Account" passes the "Bank"
     * test and "Interact" the interact test. accountSelected is forwarded with creditorType in the
     * "accountselected" extra.
     */
    private String accountHolder, accountImageUrl, accountSelected;
    private String expiredPeriod, emailAddress, accountExists, accountStatus, accountType, exchangeCurrency, exchangeBase;
    /**
     * quoteCode holds the "rdcCurrencymoney" preference; when amountCurrency equals it, confirm
     * uses the CDF balance and limits. creditorType is "" until an operator handler finds the
     * paying and receiving operators equal and sets "Direct". It is then appended after "-" in the
     * "accountselected" extra and turns a plain transfer action into "Trans-Direct".
     */
    private String quoteCode, partyCountry, acceptedDevise, accountBox, allowQuick, creditorType;
    /**
     * autoPassCode gets five random upper-case alphanumerics only when the "sendAutoPass"
     * preference is "1" at confirm time. It is always appended after ";" to expiredPeriod in the
     * launch intent. accountPrefix is the "type;country;prefix" triple that onCreditorSelected
     * builds from the chosen creditor.
     */
    private String appCode, autoPassCode, kycStatus, actualBalance, balance, currencyText = "", amountCurrency, accountPrefix, flowType;
    private String actionName = "", canadaCurrency, correspondantCurrency, accountPrefixValue;
    /**
     * userMsisdn is the logged-in number from UserSession; the creditor logo request, the refresh
     * menu and loadOperatorData use it. phoneNumber is the recipient from the "bmsisdn" extra and
     * starts as "", so string calls on it do not fail before extras are read. amountPayString
     * holds the wallet-path total before it is rounded to two decimals.
     */
    private String userMsisdn = "", amountPayString, phoneNumber = "", code, cardLabel, dailyLimit, beneficiaryName = "";
    private String labelCode, groupCollectId, currency, phoneText = "", nameText = "", country, fraisUba;
    private String paiementType, exist, monthlyLimit, payerType, payerPrefix;
    /**
     * action and actionCode both come from the "action" extra. action drives the Shopping,
     * eCollect and Like layout rules and the confirm exemptions; actionCode is read only by the
     * wallet warning test. payerPrefix is the currency suffix shown after the converted amount.
     */
    private String sendCode, autoCode, action, countryCode, bankName, bankCode, bankFlag, bankAccount, payerCountry;
    private String loadWalletEmail;
    /**
     * These number fields are filled by loadBankAccounts when an account number falls in an
     * operator's prefix group, and stay null until that reply arrives. Each operator handler shows
     * a warning dialog instead of selecting while its number is empty.
     */
    private String africelNumber, airtelNumber, mpesaNumber, orangeMoneyNumber, tempData;
    /**
     * Copies of the "allowedoperatorInterop..." preferences. A source handler stores one of them
     * in paymentType according to the recipient's operator, and confirm refuses the payment when
     * the stored value is "0".
     */
    private String allowedOrange, allowedAfricel, allowedVdc, allowedAirtel, allowedOthers;
    private String fraisOrange, fraisAfricel, fraisVdc, fraisAirtel;
    private List<CurrencyItem> currencyList;
    private List<CreditorAgent> agentList;
    private List<BankAccount> bankAccounts;
    /**
     * limitMinCards, limitMaxCards, limitMinTransfer and limitMaxTransfer get no value of their
     * own. Confirm copies the USD or CDF variants into them according to amountCurrency, just
     * before comparing the amount.
     */
    private Double limitMaxCards, limitMinCards, feeFixedCdf, feeFixedUsd, limitMaxTransfer, limitMinTransfer;
    /**
     * balanceUsd and balanceCdf stay null until loadBalance gets a reply, and the wallet path in
     * confirm treats a null balance like a too-small one. commission is 0.0 until fetchCountryFees
     * computes it as a percentage of amount. The card, bank and interact handlers read it when
     * SrvTariff is "1".
     */
    private Double balanceUsd, balanceCdf, limitMinTransferCdf, limitMaxTransferCdf, commission, limitMinCardsUsd, limitMaxCardsUsd;
    /**
     * commissionCdf holds the "factorCoefficient" preference and serves only as a multiplier of
     * commission. commissionDirect is read as a flat fee, unlike the percentage-based fields. It
     * applies when the paying operator matches the recipient's.
     */
    private Double commissionCdf, commissionDirect, commissionOtherOperators, commissionVdcOthers;
    private Double commissionAirtelOthers, commissionInternal, commissionCardsOrange, commissionCardsAirtel, commissionCardsVdc;
    private Double commissionCardsOthers, commissionCardsBanks, limitMinCardsCdf, discountUsd;
    private Float balanceUsdFloat, balanceCdfFloat;
    /**
     * The chained assignment runs during field initialization. commission is set to 0.0 first,
     * then promo takes that value, so both start at 0.0 rather than null.
     */
    private Double promo = commission = 0.0;
    /**
     * finalCommission is the fee confirm adds to the amount and starts at 0.0. The card, bank and
     * interact press handlers compare it with 0.0 to decide whether to fall back to their local
     * card rates.
     */
    private Double finalCommission = promo = 0.0;
    /**
     * paymentAccount starts from the "comptepasserel" extra and is recomputed from phoneEditText
     * on each confirm. onActivityResult returns it as "Comptepaiement" with every relayed result
     * code except 252.
     */
    private String paymentAccount = "";
    private String selectedCurrency, bankCode2, quickAction;
    /**
     * Filled by fetchCountryCheck, which also sets allowQuick to "Y" when the status is "1".
     */
    private String checkedCountryCode, checkedCountryName, checkedAppCode, countryStatus;
    /**
     * Filled by fetchCountryFees. feesApplied is the fee percentage, and a feesStatus of "1" makes
     * it apply. rateExchange multiplies amount for the foreign-region conversion display.
     * currencyA and currencyB are only logged.
     */
    private String feesApplied, feesStatus, currencyA, currencyB, rateExchange;
    /**
     * feesState becomes "2" when fetchCountryFees gets a status other than "1". responseCode
     * mirrors the value fetchPartyInfos stores under "responseCodex", including "404" after a
     * not-found reply.
     */
    private String responseCode, feesState;

    /**
     * Filled and saved to UserSession by fetchPartyInfos. Confirm triggers that call for interact
     * and bank payments.
     */
    private String walletId, walletUuid, transactionLimit, weeklyLimit;

    /**
     * selectedPaymentType is the "SrvTariff" preference. "1" prices the card, bank and interact
     * choices from the server commission, and "2" from the local "commissionCartes..." rates.
     */
    private String selectedPaymentType;
    /**
     * balanceSwitch gates the converted-amount display inside fetchCountryFees; only "1" shows it.
     */
    private String balanceSwitch;
    /**
     * commissionQuickShare is the "commission" preference percentage applied to amount. It is the
     * wallet fee, and also the fee the card, bank and interact handlers charge when the
     * recipient's operator string contains "QuickShare".
     */
    private Double commissionQuickShare;
    private Double limitMaxCardsCdf;
    private Double limitMinTransferUsd;
    private Double limitMaxTransferUsd;
    private String email;
    private String acceptedDeviseCopy;
    private String operation;
    private String allowedBuckzyCountry;
    private String allowedBuckzyVisa;
    private String allowedBuckzyCountryA;
    private String allowedBuckzyPlaidCad;
    private String checkedBoxLabel;
    /**
     * compteBoxType comes from the "comptebox" extra and goes out in the "comptebox" extra.
     * Confirm replaces it with "quick" whenever promoCheckBox is checked, which happens for wallet
     * payments.
     */
    private String compteBoxType;
    private MyTextView_Roboto_Regular titleText;
    /**
     * actionCode holds the same extra as action. Only the wallet handler's warning test reads it.
     */
    private String actionCode = "";
    /**
     * currencyFlagImage is never looked up in bindViews, so updateOperatorView checks it for null
     * before each use.
     */
    private ImageView currencyFlagImage;

    private String mydriverReference, mydriverPhoneNumber, myDriverUsunrname, myDriverPrice;

    /**
     * partyId is written by AccountInfoSaveTask on its background thread, which also saves it
     * under "partyid" in UserSession.
     */
    private String partyId = "";

    /**
     * Requests the sender's accounts as a JSON array. Every element is stored as a BankAccount in
     * bankAccounts, and each account whose number falls in an operator prefix group is offered in
     * paymentOptions. bankAccounts must already exist; onCreate creates it before the first call.
     * Each call rebuilds paymentOptions but appends to bankAccounts. The reply arrives later on
     * the main thread, so nothing after the call can read the new numbers right away.
     */
    private void loadBankAccounts(String url) {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray arrMessages) {
                        // A null array ends the callback with a toast, leaving paymentOptions and
                        // the operator numbers as they were.
                        if (arrMessages == null) {
                            Toast.makeText(ChoixComptePaiementActivity.this, "Couldn't fetch the contacts! Please try again.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Log.e(logTag, arrMessages.toString());
                        // paymentOptions is replaced before parsing, so options from an earlier
                        // reply never mix with this one.
                        paymentOptions = new ArrayList<>();
                        try {
                            for (int messageIndex = 0; messageIndex < arrMessages.length(); messageIndex++) {

                            // getString throws JSONException when a key is missing. The catch
                            // below then ends the whole loop: elements already handled stay, and
                            // the trailing wallet option is not added.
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
                                // "243812345678", then "812345678". A stripped number shorter than
                                // 12 characters gives an empty string, so it adds no option.
                                String strippedNumber=jsonObject.getString("accountnumber").replaceAll("\\+","").replaceAll(" ", "");
                                String phoneNumber=strippedNumber.length() >= 12 ? strippedNumber.substring(3,12) : "";
                                // The prefix of the local part chooses the operator. The three
                                // groups share no prefix, so one account adds at most one option.
                                // When several accounts fall in the same group, each adds its own
                                // option but the number field keeps only the last one.
                                if ((phoneNumber.startsWith("84") || (phoneNumber.startsWith("85") || (phoneNumber.startsWith("80"))))) {
                                    Bitmap icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.orangemoney372b)).getBitmap();
                                    Log.e(logTag, "ACCOUNT NUMBER OM "+jsonObject.getString("accountnumber"));
                                    // Each logo is scaled to 50 by 50 pixels so all options show
                                    // one icon size.
                                    Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(icon, /*size*/50, 50, true));
                                    orangeMoneyNumber=jsonObject.getString("accountnumber");
                                    // Id 2 marks this prefix group. Ids 3 and 4 mark the other two
                                    // groups, and id 1 marks the wallet entry added after the
                                    // loop.
                                    paymentOptions.add(new PaymentMethodItem(2,  jsonObject.getString("accountnumber"), d));
                                }
                                if ((phoneNumber.startsWith("81") || (phoneNumber.startsWith("82")))) {
                                    Bitmap icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.mpesalogo72b)).getBitmap();
                                    Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(icon, /*size*/50, 50, true));
                                    Log.e(logTag, "ACCOUNT NUMBER MPESA "+jsonObject.getString("accountnumber"));
                                    mpesaNumber=jsonObject.getString("accountnumber");
                                    paymentOptions.add(new PaymentMethodItem(3, jsonObject.getString("accountnumber"), d));

                                }
                                if ((phoneNumber.startsWith("97") || (phoneNumber.startsWith("99")) || (phoneNumber.startsWith("98")))) {
                                    Bitmap icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.airtelmonb72)).getBitmap();
                                    Log.e(logTag, "ACCOUNT NUMBER AIRTEL "+jsonObject.getString("accountnumber"));
                                    Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(icon, /*size*/50, 50, true));
                                    airtelNumber=jsonObject.getString("accountnumber");
                                    paymentOptions.add(new PaymentMethodItem(4, jsonObject.getString("accountnumber"), d));
                                }

                            // Every element is kept in bankAccounts, including accounts whose
                            // number matched no prefix.
                            bankAccounts.add(mBankAccount);

                            }
                            // The wallet option is added after the loop, so it always comes last.
                            // It appears only when every element parsed without a JSONException.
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
                        // A failure only logs and shows a toast; numbers from an earlier reply
                        // keep their values.
                        Log.e(logTag, "Error: " + error.getMessage());
                        Toast.makeText(ChoixComptePaiementActivity.this, "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
        );

        // Add JsonArrayRequest to the RequestQueue
        MyApp.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Fetches the creditor agents for a country and opens the selection dialog when at least one
     * comes back. It appends to agentList, so callers assign a new list first; both callers in
     * this class do. Parsing stops at the first element with a missing key, and then the dialog is
     * not shown, even if earlier elements were added.
     */
    private void loadCreditorAgents(String url) {
        JsonArrayRequest jsonArrayCategRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray arrCateg) {
                if (arrCateg == null) {
                    // A null array ends the callback with a toast. agentList keeps whatever an
                    // earlier call added.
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

                        // The agent is added only after all eight keys were read, so a partly
                        // parsed element never reaches the list.
                        agentList.add(mCreditorAgent);

                    }

                    // An empty list only writes a log line; no dialog and no message appear.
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
                // Errors are logged only, so the user sees neither a message nor the picker.
                Log.e(logTag, "Error: " + error.getMessage());
            }
        });

        // Add JsonArrayRequest to the RequestQueue
        MyApp.getInstance().addToRequestQueue(jsonArrayCategRequest);
    }

    /**
     * Fetches the wallet balances from ApiConfig.BASE_URL for the account given as digits (the
     * sender number with "+" removed). The values go into balanceUsd and balanceCdf and their
     * float copies. Each array element overwrites the previous one, so the last element's values
     * remain. Only JSONException is caught, per element, so an element missing a key is skipped
     * and the loop goes on.
     */
    private void loadBalance(String accountH) {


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
                        for (int messageIndex = 0; messageIndex < arrMessages.length(); messageIndex++) {
                            try {
                                urlObj = arrMessages.getJSONObject(messageIndex);

                                // The same two strings are parsed twice: as double for the balance
                                // check in confirm, and as float for the float fields.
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
                        // An error leaves balanceUsd and balanceCdf unchanged. They stay null if
                        // no reply ever arrived, and the wallet path then reports an insufficient
                        // balance.
                        Log.e("INFO", "Error: " + error.getMessage());


                    }
                }
        );

        // Add JsonArrayRequest to the RequestQueue
        MyApp.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Looks up every view the listeners use. onCreate calls it right after setContentView, and
     * every handler assumes these fields are non-null. closeButton, walletButton and the four
     * operator buttons are ImageButtons; cardButton, bankAccountButton and interactButton are
     * ImageViews.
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
        bankAccountPaymentButton = findViewById(R.id.comptebancaire);
        confirmButton = findViewById(R.id.sendBongo);

        paymentToggleLayout = findViewById(R.id.toggle_button_layout);
        walletButton = findViewById(R.id.userImage);
        orangeButton = findViewById(R.id.userImage1);
        mpesaButton = findViewById(R.id.userImage2);
        airtelButton = findViewById(R.id.userImage3);
        africelButton = findViewById(R.id.userImage4);
        cardButton = findViewById(R.id.userImage5);
        userImageView1 = findViewById(R.id.userImage5x);
        bankAccountButton = findViewById(R.id.userImage6);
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
        // Starts paymentOptions empty so it is non-null before the first bank account reply.
        paymentOptions = new ArrayList<>();
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // getSupportActionBar is used without a null check, so the activity theme must provide an
        // action bar. onCreate relies on it again to set the title.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Handles a tap in the creditor dialog. It shows the agent's name in compteRecuTextView,
     * stores its creditor type, country code and prefix in accountPrefix, loads its logo into
     * closeButton and closes the dialog. For interact and bank payments, confirm later appends
     * both the shown name and accountPrefix to groupCollectId.
     */
    private void onCreditorSelected(List<CreditorAgent> assignmentList, Dialog
            assignmentDialog, AdapterView<?> parent, View view, int position, long id) {

        Log.e(logTag, "showAssignmentsList: " + assignmentList.get(position).getAccountName());


        String msisdn = userMsisdn;


        compteRecuTextView.setText(assignmentList.get(position).getAccountName());
        // Example: creditor type "B", country "CA" and prefix "001" give accountPrefix "B;CA;001".
        accountPrefix = assignmentList.get(position).getCreditorType() + ";" + assignmentList.get(position).getCountryCode() + ";" + assignmentList.get(position).getAccountPrefix();
        // The logo request carries the agent's country, type and prefix plus the sender number.
        // thumbnail(0.5f) shows a half-size preview first, and DiskCacheStrategy.ALL keeps both
        // the source and the resized image on disk.
        Glide.with(this)
                .load("https://walletapp.example/callback/dlfile?CreditorAgent&countryCode=" + assignmentList.get(position).getCountryCode() + "&creditorType=" + assignmentList.get(position).getCreditorType() + "&accountPrefix=" + assignmentList.get(position).getAccountPrefix() +
                        "&bmsisdn=" + msisdn)
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(closeButton);

        // The dialog is built non-cancelable, so this dismiss is the only way it closes.
        assignmentDialog.dismiss();

    }


    /**
     * Loads server parameters as a JSON array of name, value and status entries and saves each
     * active entry in UserSession under its name. The request is asynchronous, so the preference
     * reads in onCreate right after queuing see values saved by an earlier run, not this reply. A
     * parse error stops at the failing element, keeping values already saved.
     */
    private void loadParameters(String url) {

        Request<String> jsonCnxReq = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseT) {

                        try {
                            List<String> list = new ArrayList<>();

                            Log.d(logTag, "la reponse " + responseT.toString());
                            JSONArray jsonArray = new JSONArray(responseT);
                            for (int cpt = 0; cpt < jsonArray.length(); cpt++) {
                                JSONObject employee = jsonArray.getJSONObject(cpt);

                                String names=employee.getString("parametername");
                                String values=employee.getString("parametervalue");
                                String statuses=employee.getString("parameterstatus");
                                Log.d(logTag, "Parameters : "+names+"-"+values+"-"+statuses);
                                // Entries whose status is not "1" are skipped, so any older stored
                                // value under that name stays.
                                if(statuses.equals("1")){

                                UserSession.putString(names, values);}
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
                        // Errors are only printed, and the stored preferences stay as they were.
                        error.printStackTrace();

                    }
                });
        // adding request to request queue
        jsonCnxReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        // The retry policy set just above allows one retry. Volley grows the 30000 ms timeout by
        // timeout times the 1.0 multiplier first, so the retry may wait up to 60000 ms.
        MyApp.getInstance().addToRequestQueue(jsonCnxReq);

    }


    /**
     * Shows the agents in a list dialog that back and outside touches cannot close, so the user
     * must pick one. A pick goes to onCreditorSelected with this list and this dialog.
     */
    private void showCreditorDialog(List<CreditorAgent> mCreditorList) {
        final List<CreditorAgent> assignmentList = mCreditorList;

        final Dialog assignmentDialog = new Dialog(ChoixComptePaiementActivity.this);
        assignmentDialog.setContentView(R.layout.assignment_dialog_list_view);
        assignmentDialog.setCancelable(false);
        assignmentDialog.setCanceledOnTouchOutside(false);
        if (assignmentDialog.getWindow() != null) {
            // A transparent window background lets the layout draw its own frame.
            assignmentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        final ListView pointsLv = assignmentDialog.findViewById(R.id.lv_assignment_users);
        TextView popUpTitle = assignmentDialog.findViewById(R.id.tv_popup_title);

        AssignmentListAdapter assignmentListAdapter = new AssignmentListAdapter(ChoixComptePaiementActivity.this, R.layout.item_assignment_dialog_list_layout, assignmentList);
        pointsLv.setAdapter(assignmentListAdapter);

        // The lambda passes the same list the adapter shows, so the clicked position indexes the
        // right agent.
        pointsLv.setOnItemClickListener((adapterView, view, position, l) ->

                onCreditorSelected(assignmentList,assignmentDialog, adapterView,view, position, l));

        assignmentDialog.show();
    }

    /**
     * Asks the country-check endpoint whether the recipient's country is allowed for app id val2,
     * and stores the code, name, app code and status. Spaces in val1 are removed before the query
     * is built, which is why onCreate and the refresh menu can pass a space in front of the region
     * code. The reply arrives later on the main thread, so confirm sees allowQuick "Y" only once
     * it has arrived.
     */
    public void fetchCountryCheck(final String val1, final String val2){
        try {
            String url = "https://api.wallet.example:8543/ushop/countrycheck?CheckCountryCode&countryCode="+val1.replaceAll(" ","")+"&appsId="+val2;
            Log.e(logTag, "url : "+url);
            JSONObject jsonObject = new JSONObject();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    url,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject res) {
                            Log.e(logTag, "response fetchCountryCheckCode : "+res.toString());
                            try {
                                // A missing key throws before allowQuick is touched, so an
                                // incomplete reply leaves it unchanged.
                                checkedCountryCode = res.getString("countrycode");
                                checkedCountryName = res.getString("countryname");
                                checkedAppCode = res.getString("app_code");
                                countryStatus = res.getString("countrystatus");
                                // allowQuick is only ever set to "Y" here, never reset. A later
                                // check returning a status other than "1" leaves a previous "Y" in
                                // place.
                                if(countryStatus.equals("1")){
                                    allowQuick ="Y";
                                }

                                Log.e(logTag, "response fetchCountryCheckCode : "+checkedCountryCode+" "+checkedCountryName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are only logged. allowQuick then stays "No" unless an earlier reply
                    // or an exempt action set it.
                    Log.e(logTag, "Error : "+error.getMessage());
                }
            });

            MyApp.getInstance().addToRequestQueue(jsonObjectRequest);
        } catch(Exception e){
            // Failures while building the request, such as a null val1, are printed, and no
            // request is queued.
            e.printStackTrace();
        }
    }

    /**
     * Fetches the fee rule from sender region val1 to recipient region val2 for an amount and app
     * id. It sets commission from the returned percentage and updates the converted amount shown.
     * commission is computed from the amount field, and both callers also pass that field as
     * valamount. The card, bank and interact handlers read commission when SrvTariff is "1", so
     * their price depends on whether this reply came in before the tap.
     */
    public void fetchCountryFees(final String val1, final String val2, final String valamount, final String appid){
        try {
            String url = "https://api.wallet.example:8543/api/quicksre/"+appid+"/v1/countryfees?getCountryFeesABN&countrycodea="+val1.replaceAll(" ","")
                    +"&countrycodeb="+val2.replaceAll(" ","")+"&amount="+valamount;
            Log.e(logTag, ""+val1+" url : "+url);
            JSONObject jsonObject = new JSONObject();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    url,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject res) {
                            Log.e(logTag, ""+val1+" response fetchCountryFees 1 : "+res.toString());
                            try {
                                feesApplied=res.getString("fraisapplied");
                                feesStatus=res.getString("qstatus");
                                currencyA=res.getString("currencya");
                                currencyB=res.getString("currencyb");
                                rateExchange=res.getString("qrateexchange");

                                Log.e(logTag, ""+val1+" response fetchCountryFees qrateexchange : "+currencyA+" ; "+feesApplied+" ; "+currencyB+" ; "+rateExchange);
                                if(feesStatus.equals("1")) {
                                    // Example: fraisapplied "2.5" with amount "200" gives 2.5 ×
                                    // 200 / 100 = 5.0.
                                    commission=Double.parseDouble(feesApplied)*Double.parseDouble(amount)/100;
                                    Log.e(logTag, ""+val1+" response fetchCountryFees commissionfinalSrv : "+(commission)+"  ");
                                } else {
                                    // With any other status, commission keeps its last value, 0.0
                                    // if never set. The card-type handlers then fall back to their
                                    // local card rates.
                                    feesState="2";
                                }

                                // The converted amount is only displayed when balanceSwitch is
                                // "1". Otherwise convertedAmountText keeps whatever it showed
                                // before.
                                if(balanceSwitch.equals("1")) {
                                    // A recipient in "CD", or in the logged-in user's region, sees
                                    // the amount unconverted with payerPrefix. Only other regions
                                    // reach the multiplication below.
                                    if(AppUtils.regionCodeForPhone(phoneNumber).equals("CD")) {
                                        convertedAmountText.setText(amount + " " + payerPrefix);
                                    } else if (AppUtils.regionCodeForPhone(phoneNumber).equals(UserSession.getRegionCode())) {
                                        Log.e(logTag, "A et B baza ndenge moko "+AppUtils.regionCodeForPhone(phoneNumber)+" vs "+UserSession.getRegionCode());
                                        convertedAmountText.setText(amount + " " + payerPrefix);
                                    } else {
                                        Log.e(logTag, "A et B baza ndenge moko te "+AppUtils.regionCodeForPhone(phoneNumber)+" vs "+UserSession.getRegionCode());
                                        // In the foreign-region case the displayed value is the
                                        // amount multiplied by the rate, not divided by it: rate
                                        // "0.5" and amount "200" show "100.0 " plus
                                        // payerPrefix.
                                        Double ncommission=Double.parseDouble(rateExchange)*Double.parseDouble(amount);
                                        convertedAmountText.setText(ncommission + " " + payerPrefix);
                                        // The rate label combines exchangeBase, rateExchange and
                                        // exchangeCurrency. onCreate sets the two currency fields
                                        // before returning, and Volley delivers this reply on the
                                        // main thread afterwards, so the label uses onCreate's
                                        // values.
                                        exchangeRateView.setText(getString(R.string.exchrat, exchangeBase, rateExchange, exchangeCurrency));
                                    }

                                }
                                Log.e(logTag, ""+val1+" response fetchCountryFees erererre : "+currencyA+" ; "+feesApplied+" ; "+currencyB);

                            } catch (JSONException | NumberParseException e) {
                                // NumberParseException comes from AppUtils.regionCodeForPhone.
                                // After either exception the display keeps its previous text,
                                // while fields assigned before the failure stay set.
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(logTag, "Error : "+error.getMessage());
                }
            });

            MyApp.getInstance().addToRequestQueue(jsonObjectRequest);
        } catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Fetches the sender's party details and keeps them both in fields and in UserSession. The
     * first parameter becomes a path segment with spaces removed; every caller passes the
     * "partyid" preference. Confirm calls this and immediately starts CartPinAskActivity, so the
     * saved values may land after that activity has opened. A missing key stops the copy partway,
     * leaving earlier fields unchanged and nothing written to UserSession.
     */
    public void fetchPartyInfos(final String countrycode, final String uphone){

        try {
            String url = "https://api.wallet.example:8543/api/quicksre/"+countrycode.replaceAll(" ","")+"/v1/buzyparties?qmsisdn="+uphone;
            Log.e(logTag, "url : "+url);
            JSONObject jsonObject = new JSONObject();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    url,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject res) {
                            Log.e(logTag, "response fetchPartyInfos : "+res.toString());
                            try {
                                partyCountry = res.getString("country");
                                mobileCountryCode = res.getString("mobileCountryCode");
                                mobileNumber = res.getString("mobileNumber");
                                emailAddress = res.getString("emailAddress");
                                kycStatus = res.getString("kycStatus");
                                walletId = res.getString("walletId");
                                walletUuid = res.getString("walletUUID");
                                balance = res.getString("balance");
                                actualBalance = res.getString("actualBalance");
                                pendingAmount = res.getString("pendingAmount");
                                currencyCode = res.getString("currencyCode");
                                countryCode = res.getString("countryCode");
                                loadWalletEmail = res.getString("loadWalletEmail");
                                answer = res.getString("answer");
                                transactionLimit = res.getString("transactionLimit");
                                dailyLimit = res.getString("dailyLimit");
                                weeklyLimit = res.getString("weeklyLimit");
                                monthlyLimit = res.getString("monthlyLimit");
                                responseCode = res.getString("responseCode");

                                // Each value is saved under its own key. The reply's response code
                                // goes under "responseCodex", the same key the error handler uses
                                // for "404".
                                UserSession.setValue("walletId",walletId);
                                UserSession.setValue("walletUUID", walletUuid);
                                UserSession.setValue("balance", balance);
                                UserSession.setValue("actualBalance", actualBalance);
                                UserSession.setValue("pendingAmount", pendingAmount);
                                UserSession.setValue("currencyCode", currencyCode);
                                UserSession.setValue("countryCode", countryCode);
                                UserSession.setValue("loadWalletEmail", loadWalletEmail);
                                UserSession.setValue("answer", answer);
                                UserSession.setValue("transactionLimit", transactionLimit);
                                UserSession.setValue("dailyLimit", dailyLimit);
                                UserSession.setValue("weeklyLimit", weeklyLimit);
                                UserSession.setValue("monthlyLimit", monthlyLimit);
                                UserSession.setValue("emailAddress", emailAddress);
                                UserSession.setValue("responseCodex", responseCode);

                                Log.e(logTag, "response fetchPartyInfos : "+mobileCountryCode+" "+walletId);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On an HTTP 404 reply "404" is stored under the same "responseCodex" key as a
                    // successful response code. Other failures leave the stored code as it was.
                    responseCode="404";
                    if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                        UserSession.setValue("responseCodex", responseCode);
                    }
                    Log.e(logTag, "Error fetchPartyInfos: "+error.getMessage()+" | "+responseCode);
                }
            });

            MyApp.getInstance().addToRequestQueue(jsonObjectRequest);
        } catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Builds a non-cancelable dialog whose message is content. With hasBtn 0 it also shows the
     * amount line, "Envoyé" and the success icon. onActivityResult uses it with hasBtn 0 for a
     * successful tinda payment, when the screen stays open instead of finishing. Both the positive
     * callback and btnSend only dismiss it.
     */
    private void showFeedbackDialog(String title, String content, int hasBtn){
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.dialog_feedback, true)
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

        final View view = dialog.getCustomView();
        // getWindow is used on the built dialog before show, and the transparent background
        // drawable must exist.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_transparent_background);

        // The cast requires the layout's message view to be an AppCompatTextView.
        final TextView msgTxt = (AppCompatTextView) view.findViewById(R.id.message);
        final TextView tt_1 = (TextView) view.findViewById(R.id.tvMoney);
        final TextView tt_2 = (TextView) view.findViewById(R.id.tvto);
        final TextView tt_3 = (TextView) view.findViewById(R.id.tv_userName);
        final ImageView success = (ImageView) view.findViewById(R.id.success);
        Button sendbtn = (Button) view.findViewById(R.id.btnSend);
        try {
            Log.e(logTag, "Comptepaiement : "+paymentAccount);
        } catch (Exception e){
            Log.e(logTag, "Error"+e.getMessage());
        }

        tt_1.setText(amountLabel.getText().toString() + " " + amountCurrency );
        tt_2.setText("Envoyé");

        // Any non-zero hasBtn hides the icon and all three text lines, leaving only the message.
        if(hasBtn!=0) {
            success.setVisibility(View.GONE);
            tt_1.setVisibility(View.GONE);
            tt_2.setVisibility(View.GONE);
            tt_3.setVisibility(View.GONE);
        }

        sendbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        msgTxt.setText(content);
        dialog.show();
    }

    /**
     * Despite the name, this shows every warning and refusal in this class. Every call here passes
     * hasBtn 1, which hides the success icon, so only the title, message and OK button appear. The
     * dialog cannot be cancelled, so OK is the only way out.
     */
    private void showSuccessDialog(String title, String msg, int hasBtn){

        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(title)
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

        View view = dialog.getCustomView();

        TextView msgTxt = (TextView) view.findViewById(R.id.message);
        ImageView success = (ImageView) view.findViewById(R.id.success);
        if(hasBtn!=0)
            success.setVisibility(View.GONE);

        msgTxt.setText(msg);
        dialog.show();
    }

    /**
     * Offers a wallet top-up when the balance check on the wallet path fails. The positive button
     * opens AddWalletBalanceActivityb with action "depot"; SINGLE_TOP plus CLEAR_TOP reuse an
     * instance already in the task and close the activities above it. The negative callback is
     * empty, so the user stays on this screen with the same choice.
     */
    private void showInsufficientBalanceDialog(){
        CustomAlertDialog.with(this).setTitle(getString(R.string.alertetitr)).setMessage(getString(R.string.quickbalanceinsuffisant))
                .setIcon(R.drawable.ic_app_icon_200dp).setNegativeText(getString(R.string.later))
                .setPositiveText(getString(R.string.now)).setListener(new CustomAlertDialog.Listener() {
            @Override
            public void onPositiveClick() {
                Log.e(logTag, "Compte pass 3 : ");
                Intent intent = new Intent(ChoixComptePaiementActivity.this, AddWalletBalanceActivityb.class);
                intent.putExtra("action", "depot");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void onNegativeClick() {

            }
        }).show();
    }

    /**
     * Full-screen, non-cancelable dialog greeting the user by first and last name. The OK view
     * opens CheckoutActivityJava with "sousc", the "SouscriptionAmountSouscrQS" value as both
     * amount extras, and currency "USD". The cancel view only dismisses.
     */
    private void showPromotionDialog() {
        final Dialog dialog = new Dialog(this, R.style.AppCompatAlertDialogStyleBig);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_promotion);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);
        TextView userName = (TextView) dialog.findViewById(R.id.ivName);
        View dismiss = dialog.findViewById(R.id.tvCancel);
        View call = dialog.findViewById(R.id.tvOk);
        userName.setText(getString(R.string.helloname,UserSession.getFirstName()+" "+UserSession.getLastName()));
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChoixComptePaiementActivity.this, CheckoutActivityJava.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("sousc","sousc");
                intent.putExtra("amountpay",UserSession.getValue("SouscriptionAmountSouscrQS"));
                intent.putExtra("amountpaybon",UserSession.getValue("SouscriptionAmountSouscrQS"));
                intent.putExtra("currency","USD");
                startActivity(intent);
                dialog.dismiss();
            }
        });

        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows url in a WebView inside an alert dialog with a cancel button. shouldOverrideUrlLoading
     * loads each followed link in the same WebView and returns true, so navigation stays inside
     * the dialog. The fee and beneficiary help buttons use it.
     */
    public void showWebDialog(String title,String url){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        WebView webview = new WebView(this);
        webview.loadUrl(url);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // Set the view for the dialog
        alertDialog.setView(webview);
        alertDialog.setNegativeButton(getString(R.string.annuler), (DialogInterface dialog, int which) -> dialog.dismiss());
        alertDialog.show();
    }

    /**
     * Handles only request code 1986, the code confirm uses to start CartPinAskActivity. Other
     * request or result codes fall through, and the screen stays open. Most accepted results copy
     * "MESSAGE" and paymentAccount (as "Comptepaiement") into a new intent, set the same result
     * code and finish, so the caller receives CartPinAskActivity's code unchanged. These branches
     * read extras without a null check, so such results must carry data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent extras) {
        super.onActivityResult(requestCode, resultCode, extras);

        Log.e(logTag, "PICK_MONEY_REQUEST_CARTEOK requestCode : " + requestCode + " vs resultCode : " + resultCode);
        if (requestCode == 1986 && resultCode == 1986) {
            // In the tinda flow a 1986 result shows the success dialog and keeps this screen open;
            // any other flow passes it back like the other codes.
            if(flowType.equals("tinda")){
                showFeedbackDialog(getString(R.string.checkout_success_title), getString(R.string.quicksuccess), 0);
            } else {
                String amount = extras.getStringExtra("MESSAGE");
                Intent intent = new Intent();
                intent.putExtra("MESSAGE", amount);
                intent.putExtra("Comptepaiement", paymentAccount);
                setResult(resultCode, intent);
                finish();
            }

        } else if (requestCode == 1986 && resultCode == 1983) {
            String amount = extras.getStringExtra("MESSAGE");
            Intent intent = new Intent();
            intent.putExtra("MESSAGE", amount);
            intent.putExtra("Comptepaiement", paymentAccount);
            setResult(resultCode, intent);
            finish();

        } else if (requestCode == 1986 && resultCode == 1987) {
            String amount = extras.getStringExtra("MESSAGE");
            // MESSAGE must contain a "-": the split result is indexed at 1, so a value without one
            // throws ArrayIndexOutOfBoundsException before any result is set.
            String[] stringArray = amount.split("\\-");
            String fisrtPart = stringArray[0].toString();
            String secondPart = stringArray[1].toString();

            Intent intent = new Intent();
            intent.putExtra("MESSAGE", amount);
            intent.putExtra("Comptepaiement", paymentAccount);
            setResult(resultCode, intent);
            finish();

        } else if (requestCode == 1986 && resultCode == 252) {
            // Result 252 is returned with MESSAGE but without the "Comptepaiement" extra.
            String amount = extras.getStringExtra("MESSAGE");
            Intent intent = new Intent();
            intent.putExtra("MESSAGE", amount);
            setResult(resultCode, intent);
            finish();
        } else if (requestCode == 1986 && resultCode == 233) {
            Log.e(logTag, "PICK_MONEY_REQUEST_CARTEOK : 233");
            String amount = extras.getStringExtra("MESSAGE");
            Intent intent = new Intent();
            intent.putExtra("MESSAGE", amount);
            intent.putExtra("Comptepaiement", paymentAccount);
            setResult(resultCode, intent);
            finish();

        } else if (requestCode == 1986 && resultCode == 2013) {
            Log.e(logTag, "PICK_MONEY_REQUEST_CARTEOK : 2013");
            String amount = extras.getStringExtra("MESSAGE");
            Intent intent = new Intent();
            intent.putExtra("MESSAGE", amount);
            intent.putExtra("Comptepaiement", paymentAccount);
            setResult(resultCode, intent);
            finish();

        } else if (requestCode == 1986 && resultCode == 232) {
            String amount = extras.getStringExtra("MESSAGE");
            Log.e(logTag, "PICK_MONEY_REQUEST_CARTEOK : 232");
            Intent intent = new Intent();
            intent.putExtra("MESSAGE", amount);
            intent.putExtra("Comptepaiement", paymentAccount);
            setResult(resultCode, intent);
            finish();

        } else if (requestCode == 1986 && resultCode == 234) {
            Log.e(logTag, "PICK_MONEY_REQUEST_CARTEOK : 234");
            String amount = extras.getStringExtra("MESSAGE");
            Intent intent = new Intent();
            intent.putExtra("MESSAGE", amount);
            intent.putExtra("Comptepaiement", paymentAccount);
            setResult(resultCode, intent);
            finish();
        }
    }


    /**
     * Sets up the screen in a fixed order: views, sender number, background requests, intent
     * extras, fee and limit parsing, source visibility by country and action, and then every click
     * and touch listener. The extras "montant", "action", "bmsisdn" and "currency" must be
     * present. amount is parsed, and action and phoneNumber are used without null checks. The
     * listeners are attached last, so none of them can run before the fees and limits exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choix_compte_paiement);
        bindViews();

        userMsisdn = UserSession.getMsisdn();

        String currentUserMsisdn = UserSession.getMsisdn();
        accountPrefixValue = "0";
        UserSession.getUserPrefix();
        // Local form of the sender number: "+" is removed and, for numbers starting with 243,
        // characters 3 to 11 are kept. Example: "+243812345678" becomes "243812345678", then
        // "812345678". A 243 number shorter than 12 digits throws StringIndexOutOfBoundsException
        // here.
        String currentUserMsisdnSansSigne = currentUserMsisdn.replaceAll("\\+", "");
        if (currentUserMsisdn.replaceAll("\\+", "").startsWith("243")) {
            currentUserMsisdnSansSigne = currentUserMsisdn.replaceAll("\\+", "").substring(3, 12);
        }
        // Both online checks run before the extras are read. The parameters this request saves
        // reach UserSession only after onCreate has read its preferences below.
        if (NetworkUtils.isOnline(this)) {
            String url = "https://api.wallet.example:8543/api/quicksre/v1/" + "1" + "/config";
            loadParameters(url);
        }
        if (NetworkUtils.isOnline(this)) {

            // AccountInfoSaveTask refreshes the sender's own account details in UserSession.
            // AsyncTask.execute queues tasks on one serial background thread, so this task
            // finishes before the beneficiary tasks queued later start.
            new AccountInfoSaveTask().execute("Json", currentUserMsisdnSansSigne);
        }

        // Shown on every open while "codeidd" ends with "PR" and "partyid" does not yet end with
        // "SOUSC".
        if (UserSession.getPreference("codeidd").endsWith("PR") && !UserSession.getPreference("partyid").endsWith("SOUSC")) {
            this.showPromotionDialog();
        }
        Bundle extras = getIntent().getExtras();
        // A one-day expiry is the default. When extras are present it is replaced by the
        // "expiredperiod" extra, which is null if that key is missing.
        expiredPeriod = AppUtils.dateAfterDays(1);
        // Created before loadBankAccounts is queued, because that reply appends to it.
        bankAccounts = new ArrayList<>();

        accountSelected = "";
        // allowQuick starts at "No". Confirm refuses every payment while it stays "No", except
        // Shopping, eCollect and eLikelemba actions, which the confirm handler switches to "Y"
        // itself; the country check switches it to "Y" for an allowed destination.
        allowQuick = "No";
        String currentUserMsisdnSansSigne3 = currentUserMsisdn.replaceAll("\\+", "");
        if (currentUserMsisdn.replaceAll("\\+", "").startsWith("243")) {
            currentUserMsisdnSansSigne3 = currentUserMsisdn.replaceAll("\\+", "").substring(3, 12);
        }

        if (NetworkUtils.isOnline(this)) {

            // loadBalance gets the full international digits, while the bank account request uses
            // the local form computed above.
            loadBalance(currentUserMsisdn.replaceAll("\\+", ""));

            String urlBank = "https://api.wallet.example:8543/api/quicksre/" + currentUserMsisdnSansSigne + "/v1/bank?type=1";
            loadBankAccounts(urlBank);
        }
        // Set here, before fetchCountryFees is queued further down, and assigned nowhere else, so
        // that reply always takes the conversion branch.
        balanceSwitch = "1";
        // With the wallet disabled, the QuickShare choice (walletButton) is hidden.
        // updateOperatorView receives both the raw and the local form of the sender number.
        if (UserSession.getPreference("isWalletEnabled").equals("0")) {
            walletButton.setVisibility(View.GONE);
            updateOperatorView(UserSession.getMsisdn(), currentUserMsisdnSansSigne);
        }
        // flowType defaults to "no" so onActivityResult can compare it even without extras.
        // getString with a default also yields "no" when the "tinda" key is missing.
        flowType = "no";
        // Without extras, amount stays null and the fee parsing below throws, so callers must
        // always pass extras.
        if (extras != null) {
            beneficiaryName = extras.getString("bname");
            phoneNumber = extras.getString("bmsisdn");
            quickAction = extras.getString("Quickaction");
            action = extras.getString("action");
            accountBox = extras.getString("comptebox");
            paymentAccount = extras.getString("comptepasserel");
            beneficiaryName = extras.getString("bname");
            phoneNumber = extras.getString("bmsisdn");
            actionCode = extras.getString("action");
            amountCurrency = extras.getString("currency");
            amount = extras.getString("montant");
            paymentReference = extras.getString("quick");
            compteBoxType = extras.getString("comptebox");
            // The caller's isbankpay value is only a starting point; every source handler
            // overwrites it.
            isBankPay = extras.getBoolean("isbankpay");
            email = extras.getString("email");
            expiredPeriod = extras.getString("expiredperiod");
            groupCollectId = extras.getString("groupcollectid");
            operation = extras.getString("operation");
            flowType = extras.getString("tinda", "no");
        }

        // promo is reset before parsing so that a failed "promo" parse below leaves it at 0.0.
        promo = 0.0;

        // Each of these fees is a preference percentage applied to amount: a "commission" of 2
        // with amount 150 gives 2 × 150 / 100 = 3.0. The results are fixed for this screen; a
        // later change of amount would not update them.
        commissionQuickShare = (Double.parseDouble(UserSession.getPreference("commission")) * Double.parseDouble(amount)) / 100;
        // The "...Autres" rates apply when an operator button pays a recipient on a different
        // operator. The "commissionCartes..." rates are the local card rates the card, bank and
        // interact handlers choose from by the recipient's operator.
        commissionOtherOperators = (Double.parseDouble(UserSession.getPreference("commissionOrangeAutres")) * Double.parseDouble(amount)) / 100;
        commissionVdcOthers = (Double.parseDouble(UserSession.getPreference("commissionVDCAutres")) * Double.parseDouble(amount)) / 100;
        commissionAirtelOthers = (Double.parseDouble(UserSession.getPreference("commissionAirtelAutres")) * Double.parseDouble(amount)) / 100;
        commissionCardsOthers = (Double.parseDouble(UserSession.getPreference("commissionCartesAutres")) * Double.parseDouble(amount)) / 100;
        commissionCardsOrange = (Double.parseDouble(UserSession.getPreference("commissionCartesOrange")) * Double.parseDouble(amount)) / 100;
        commissionCardsVdc = (Double.parseDouble(UserSession.getPreference("commissionCartesVDC")) * Double.parseDouble(amount)) / 100;
        commissionCardsAirtel = (Double.parseDouble(UserSession.getPreference("commissionCartesAirtel")) * Double.parseDouble(amount)) / 100;
        commissionCardsBanks = (Double.parseDouble(UserSession.getPreference("commissionCartesBanques")) * Double.parseDouble(amount)) / 100;
        commissionCardsVdc = (Double.parseDouble(UserSession.getPreference("commissionCartesVDC")) * Double.parseDouble(amount)) / 100;

        // Card and transfer limits per currency, read as-is from the preferences. Confirm later
        // copies either the USD set or the CDF set into the working limit fields.
        limitMinCardsUsd = Double.parseDouble(UserSession.getPreference("limitMINCartesTransfertUSD"));
        limitMinCardsCdf = Double.parseDouble(UserSession.getPreference("limitMINCartesTransfertCDF"));
        limitMaxCardsUsd = Double.parseDouble(UserSession.getPreference("limitMAXCartesTransfertUSD"));

        limitMaxCardsCdf = Double.parseDouble(UserSession.getPreference("limitMAXCartesTransfertCDF"));
        limitMinTransferUsd = Double.parseDouble(UserSession.getPreference("limitMINTransfertUSD"));
        limitMinTransferCdf = Double.parseDouble(UserSession.getPreference("limitMINTransfertCDF"));
        limitMaxTransferUsd = Double.parseDouble(UserSession.getPreference("limitMAXTransfertUSD"));
        limitMaxTransferCdf = Double.parseDouble(UserSession.getPreference("limitMAXTransfertCDF"));
        // These two are not scaled by amount: a "commissionDirect" of 1.5 means a fee of 1.5
        // whatever the amount. "factorCoefficient" multiplies the server commission in the
        // card-type handlers.
        commissionDirect = Double.parseDouble(UserSession.getPreference("commissionDirect"));
        commissionCdf = Double.parseDouble(UserSession.getPreference("factorCoefficient"));
        try {
            promo = Double.parseDouble(UserSession.getPreference("promo"));
        } catch (Exception e) {
            Log.e(logTag, "Action promos --> " + e.getMessage());
        }

        // Checks whether the beneficiary already has an account
        accountExists = "no";
        if (NetworkUtils.isOnline(this)) {
            // The beneficiary gets the same local-number rule as the sender, and the two account
            // tasks below look the account up by this local form.
            String bmsisdn3 = phoneNumber.replaceAll("\\+", "");

            String bmsisdnSansSigne = bmsisdn3.replaceAll("\\+", "");
            if (phoneNumber.replaceAll("\\+", "").startsWith("243")) {
                bmsisdnSansSigne = phoneNumber.replaceAll("\\+", "").substring(3, 12);
            }
            // AccountInfoTask and AccountInfoCheckTask both run without waiting. AccountInfoCheckTask
            // sets accountExists when it completes; until then accountExists stays "no", and the
            // wallet choice will show its warning dialog.
            new AccountInfoTask().execute("Json", bmsisdnSansSigne);
            AccountInfoCheckTask accountInfoCheck = new AccountInfoCheckTask();
            accountInfoCheck.execute("Json", bmsisdnSansSigne);
        }

        creditorType = "";
        Log.e(logTag, "Action limitMINTransfertUSD --> " + limitMinTransferUsd);
        Log.e(logTag, "Action limitMINTransfertCDF --> " + limitMinTransferCdf);
        Log.e(logTag, "Action limitMAXTransfertUSD --> " + limitMaxTransferUsd);
        Log.e(logTag, "Action limitMAXTransfertCDF --> " + limitMaxTransferCdf);
        Log.e(logTag, "Action nonquicks --> " + accountExists);
        // These preferences are copied once here. A later refresh saves new parameters to
        // UserSession but does not update these fields.
        acceptedDevise = UserSession.getPreference("deviseAccepted");
        quoteCode = UserSession.getPreference("rdcCurrencymoney");
        canadaCurrency = UserSession.getPreference("canadaCurrencymoney");
        acceptedDeviseCopy = UserSession.getPreference("deviseAccepted");
        displayCurrency = UserSession.getPreference("usaCurrencymoney");
        fraisUba = UserSession.getPreference("FraisUBA");
        selectedPaymentType = UserSession.getPreference("SrvTariff");
        allowedVdc = UserSession.getPreference("allowedoperatorInteropVDC");
        allowedOrange = UserSession.getPreference("allowedoperatorInteropOrange");
        allowedAirtel = UserSession.getPreference("allowedoperatorInteropAirtel");
        allowedAfricel = UserSession.getPreference("allowedoperatorInteropAfricel");
        allowedOthers = UserSession.getPreference("allowedoperatorInteropOthers");
        allowedBuckzyCountryA = UserSession.getPreference("allowedBuckZyCountryA");
        allowedBuckzyVisa = UserSession.getPreference("allowedBuckzyVisaCard");
        allowedBuckzyPlaidCad = UserSession.getPreference("allowedBuckzyBankPlaidCAD");
        allowedBuckzyCountry = UserSession.getPreference("allowedBuckzyCountry");

        Log.e(logTag, "currency currency 11 -- > " + amountCurrency + " Et " + amount);

        // payerPrefix starts as the payment currency. The try block below replaces it with the
        // recipient region's currency, and the "CD" rules can change it again.
        payerPrefix = amountCurrency;
        // bankFlag becomes "1" only when the recipient allow rules below keep the card choice
        // available.
        bankFlag = "0";
        Log.e(logTag, "currencyb currencyb 11 -- > " + payerPrefix);

        String comm = UserSession.getPreference("commission");
        Log.e(logTag, "commission = " + comm);
        // With "afficherFraisVers" at "1", the fee text lists four fees on separate lines: wallet,
        // then the three "...Autres" rates. Each line carries amountCurrency, e.g. "3.0 USD" for a
        // wallet fee of 3.0.
        if (UserSession.getPreference("afficherFraisVers").equals("1")) {
            amountText.setText(commissionQuickShare + " " + amountCurrency);
            amountText.append("\n" + commissionOtherOperators + " " + amountCurrency);
            amountText.append("\n" + commissionVdcOthers + " " + amountCurrency);
            amountText.append("\n" + commissionAirtelOthers + " " + amountCurrency);
        }

        // The fee block is hidden only when "afficherFrais" is "0" and the upper-cased user
        // country code contains the "afficherNOTFraisCountry" text.
        if (UserSession.getPreference("afficherFrais").equals("0")) {
            if (UserSession.getCountryCode().toUpperCase().contains(UserSession.getPreference("afficherNOTFraisCountry"))) {
                feeLayout.setVisibility(View.GONE);
            }
        }

        // closeButton is hidden here, but the try block below makes it visible again before
        // anything in it can throw, so it ends up visible.
        closeButton.setVisibility(View.GONE);
        // The promo line is shown only for a positive promo, and only then does the fee hint gain
        // the fraish suffix.
        fraisPromoTextView.setText(promo + " " + amountCurrency);
        if (promo <= 0.0) {
            fraisPromoLayout.setVisibility(View.GONE);
        }
        if (promo > 0.0) {
            feeHintText.append(" " + getString(R.string.fraish));
        }

        try {
            closeButton.setVisibility(View.VISIBLE);
            // The recipient's international digits pick the logo and label in loadOperatorData.
            // For numbers outside the three operator prefix groups, that method fetches creditor
            // agents for the region, which opens the picker as soon as the screen starts.
            loadOperatorData(AppUtils.regionCodeForPhone(phoneNumber), phoneNumber.replaceAll("\\+", ""), "WALLET", "23320");

        } catch (NumberParseException e) {
            e.printStackTrace();
            Log.e(logTag, "now ========== fetchCountryFees " + e.getMessage());

        }

        // Both buttons start hidden. The country rules below only hide them again, never show
        // them.
        bankAccountButton.setVisibility(View.GONE);
        interactButton.setVisibility(View.GONE);
        if (UserSession.getCountryCode().equals("CD")) {
            bankAccountButton.setVisibility(View.GONE);
            interactButton.setVisibility(View.GONE);
        }

        // Shopping, eCollect and Like actions hide the country picker and the card and cash
        // layouts. action must be non-null by this point.
        if (action.contains("eCollect")) {
            countryCodePicker.setVisibility(View.GONE);
            cardLayout.setVisibility(View.GONE);
            cashLayout.setVisibility(View.GONE);
        }

        if (action.contains("Like")) {
            countryCodePicker.setVisibility(View.GONE);
            cardLayout.setVisibility(View.GONE);
            cashLayout.setVisibility(View.GONE);
        }

        if (action.contains("Shopping")) {
            countryCodePicker.setVisibility(View.GONE);
            cardLayout.setVisibility(View.GONE);
            cashLayout.setVisibility(View.GONE);
        }

        // amountLabel gets amount and currency, and the feedback dialog later reuses this text.
        amountLabel.setText(amount + " " + amountCurrency);
        beneficiaryText.setText(beneficiaryName + " - " + phoneNumber);
        //In case tinda
        if (flowType.equals("tinda")) {
            // A tinda payment can only use the wallet, even when the wallet-disabled rule above
            // hid it. Confirm therefore takes the wallet path, and onActivityResult shows the
            // feedback dialog instead of finishing.
            walletButton.setVisibility(View.VISIBLE);
            orangeButton.setVisibility(View.GONE);
            mpesaButton.setVisibility(View.GONE);
            airtelButton.setVisibility(View.GONE);
            africelButton.setVisibility(View.GONE);
            cardButton.setVisibility(View.GONE);
            bankAccountButton.setVisibility(View.GONE);
            interactButton.setVisibility(View.GONE);
        }
        // The title names the beneficiary and number, using the action bar that bindViews already
        // requires.
        getSupportActionBar().setTitle(getString(R.string.tindana, beneficiaryName + " " + phoneNumber));

        try {
            Log.e(logTag, "now ========== fetchCountryFees " + AppUtils.regionCodeForPhone(currentUserMsisdn));
            if (NetworkUtils.isOnline(this)) {
                // The sender and recipient regions come from parsing both numbers, and the app id
                // parameter is the sender's digits. The reply fills commission and the converted
                // amount.
                fetchCountryFees("" + AppUtils.regionCodeForPhone(currentUserMsisdn), "" + AppUtils.regionCodeForPhone(phoneNumber), amount, currentUserMsisdn.replaceAll("\\+", ""));
            }


        } catch (NumberParseException e) {
            e.printStackTrace();
            Log.e(logTag, "now ========== fetchCountryFees " + e.getMessage());

        }

        try {

            String countryName = AppUtils.countryNameForPhone(phoneNumber);
            receiverCountryText.setText(countryName);
            robotoSubtitle.setText(getString(R.string.envvers) + " ");
            Log.e(logTag, "Monc " + phoneNumber + " de " + AppUtils.regionCodeForPhone(phoneNumber));
            Log.e(logTag, "Monc A " + currentUserMsisdn + " de " + AppUtils.regionCodeForPhone(currentUserMsisdn));
            // The country picker shows the recipient's region even where the rules above hid it.
            countryCodePicker.setCountryForNameCode(AppUtils.regionCodeForPhone(phoneNumber));
            String countryA = AppUtils.regionCodeForPhone(currentUserMsisdn);
            String countryB = AppUtils.regionCodeForPhone(phoneNumber);

            Log.e(logTag, "Monc A qrateexchange " + accountPrefix);
            Log.e(logTag, "Monc A qrateexchange ===  " + UserSession.getPreference("fraisapplied"));

            // The recipient region's currency code becomes the suffix for the converted amount.
            payerPrefix = AppUtils.currencyCode(AppUtils.regionCodeForPhone(phoneNumber));

            // exchangeBase and exchangeCurrency feed the rate label in fetchCountryFees.
            // pendingTax holds the value currencyCodeLogged returns for the sender's region.
            exchangeBase = AppUtils.currencyCodeLogged(UserSession.getCountryCode());
            exchangeCurrency = AppUtils.currencyCodeLogged(AppUtils.regionCodeForPhone(phoneNumber));
            pendingTax = AppUtils.currencyCodeLogged(AppUtils.regionCodeForPhone(currentUserMsisdn));
            Log.e(logTag, "Monc A currecy " + pendingTax + " de B " + exchangeCurrency);

            // For a logged-in user in "CD" the base becomes "US" and payerPrefix goes back to the
            // payment currency.
            if (UserSession.getCountryCode().equals("CD")) {
                exchangeBase = "US";
                payerPrefix = amountCurrency;


            }


            // Recipients in "CD" get no bank or interact choice and see the amount unconverted.
            // The inner test repeats the outer one, so inside this branch it always sets the USD
            // values.
            if (countryB.equals("CD")) {
                bankAccountButton.setVisibility(View.GONE);
                interactButton.setVisibility(View.GONE);
                if (AppUtils.regionCodeForPhone(phoneNumber).equals("CD")) {
                    exchangeBase = "US";
                    exchangeCurrency = "USD";
                    payerPrefix = "USD";

                }

                Log.e(logTag, "A et B baza ndenge moko " + AppUtils.regionCodeForPhone(phoneNumber) + " vs " + UserSession.getCountryCode());

                convertedAmountText.setText(amount + " " + payerPrefix);
            } else {
                // Outside "CD", a sender in "CA" loses bankAccountButton when
                // allowedBuckzyPlaidCad is "0", and a sender in "US" loses interactButton.
                if (countryA.equals("CA") && allowedBuckzyPlaidCad.equals("0")) {
                    bankAccountButton.setVisibility(View.GONE);
                }
                if (countryA.equals("US")) {
                    interactButton.setVisibility(View.GONE);
                }

                // contains is a substring test on the preference text: "CA,US" contains "US", so a
                // sender in "US" passes.
                if (allowedBuckzyCountryA.contains(countryA)) {
                    Log.e(logTag, "Monc A & B Allowed ===== " + countryA + " in " + allowedBuckzyCountryA + " currency " + amountCurrency);

                    // With allowedBuckzyCountry "1", the card choice stays unless
                    // allowedBuckzyVisa is "0", and bankFlag records that it stayed. Any other
                    // value hides the card choice. Either way the amount is shown unconverted in
                    // amountCurrency.
                    if (allowedBuckzyCountry.equals("1")) {
                        if (AppUtils.regionCodeForPhone(phoneNumber).equals("CD")) {
                            exchangeBase = "US";
                            exchangeCurrency = "USD";
                            payerPrefix = "USD";
                        }
                        convertedAmountText.setText(amount + " " + amountCurrency);
                        if (allowedBuckzyVisa.equals("0")) {
                            cardButton.setVisibility(View.GONE);
                        } else {
                            bankFlag = "1";
                        }
                    } else {
                        cardButton.setVisibility(View.GONE);
                        if (AppUtils.regionCodeForPhone(phoneNumber).equals("CD")) {
                            exchangeBase = "US";
                            exchangeCurrency = "USD";
                            payerPrefix = "USD";
                        }
                        convertedAmountText.setText(amount + " " + amountCurrency);
                    }

                }
            }

            if (NetworkUtils.isOnline(this)) {
                // The "+" is put back so the number parses as international, e.g. "243812345678"
                // becomes "+243812345678". fetchCountryCheck strips the leading space, and app id
                // "1" is fixed.
                fetchCountryCheck(" " + AppUtils.regionCodeForPhone("+" + phoneNumber.replaceAll("\\+", "")), "1");
            }
        } catch (NumberParseException e) {
            e.printStackTrace();
            Log.e(logTag, "now ========== NumberParseException 112 " + e.getMessage());

        }
        Log.e(logTag, "now ========== fetchCountryFees 111 " + currentUserMsisdn.replaceAll("\\+", "") + " and " + phoneNumber.replaceAll("\\+", ""));
        Log.e(logTag, "now ========== fetchCountryFees 112 " + currentUserMsisdn + " and " + phoneNumber);


        Log.e(logTag, "conn.responseCode " + accountBox);
        Log.e(logTag, "Quick " + accountBox);

        Log.e(logTag, "Action : " + actionName);
        Log.e(logTag, "quickaction fff  : " + action);
        Log.e(logTag, "Checkedbox : " + checkedBoxLabel);
        Log.e(logTag, "email : " + email);


        Log.e(logTag, "currencyb 11 -- > " + payerPrefix);

        Log.e(logTag, "currency 11 -- > " + amountCurrency);
        // indexOf returns -1 when the user's upper-cased country code is absent from
        // "NoMMoneyallowedCountry"; all four operator buttons are then hidden.
        if (UserSession.getPreference("NoMMoneyallowedCountry").indexOf(UserSession.getCountryCode().toUpperCase()) == -1) {
            orangeButton.setVisibility(View.GONE);
            mpesaButton.setVisibility(View.GONE);
            airtelButton.setVisibility(View.GONE);
            africelButton.setVisibility(View.GONE);
        }

        // The spinner lists one item, the payment currency, so once it reports its first selection
        // selectedCurrency equals amountCurrency.
        currencyList = new ArrayList<>();
        currencyList.add(new CurrencyItem("Id1", amountCurrency, "RDC1"));
        ArrayAdapter<CurrencyItem> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, currencyList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currencySpinner.setAdapter(dataAdapter);

        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                CurrencyItem currencyItem = currencyList.get(position);
                currencyItem.getId();
                selectedCurrency = currencyItem.getCurrency();
                if (!selectedCurrency.equals("USD")) {
                    acceptedDevise.contains(selectedCurrency);
                }
                selectedCurrency.equals("CDF");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        // Opens the fee help page in a WebView dialog; the beneficiary button below does the same
        // with its own page.
        feesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String urlcolis = "https://walletapp.example/frais";

                showWebDialog(getString(R.string.fraistrans) + "\n", urlcolis);
            }
        });

        beneficiaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String urlcolis = "https://walletapp.example/beneficiaire";

                showWebDialog(getString(R.string.bentrans) + "\n", urlcolis);

            }
        });


        // For recipients outside "CD", a tap fetches a fresh agent list and shows the picker. For
        // "CD" recipients it does nothing. A NumberParseException from the recipient number is
        // only logged.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {

                try {
                    String countryB = AppUtils.regionCodeForPhone(phoneNumber);

                    if (!countryB.equals("CD")) {
                        agentList = new ArrayList<>();
                        String url = "https://api.wallet.example:8543/api/quicksre/" + currentUserMsisdn.replaceAll("\\+", "") + "/v1/creditoragentlist?CreditorAgentList&countryCode=" + countryB;
                        loadCreditorAgents(url);
                    }

                } catch (NumberParseException e) {
                    e.printStackTrace();
                    Log.e(logTag, "now ========== NumberParseException 112 " + e.getMessage());
                }

            }
        });

        // The press and the release both select the wallet, so one tap runs the selection twice.
        // Returning false leaves the event for normal handling. Selecting the wallet checks
        // promoCheckBox, which sends confirm down the balance path instead of the limit checks.
        // The fee is commissionQuickShare without any promo subtraction.
        walletButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("StringFormatMatches")
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    walletButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                    orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    interactButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    bankAccountButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    isBankPay = false;
                    promoCheckBox.setChecked(true);
                    // The recipient's operator name fills the warning text shown when the
                    // beneficiary has no wallet account.
                    String operator = MobileMoneyOperator.detectOperator(phoneNumber.replaceAll("\\+", ""));
                    accountSelected = "QuickShare";
                    amountText.setText(String.valueOf(commissionQuickShare) + " " + amountCurrency);
                    finalCommission = commissionQuickShare;
                    // paymentType takes allowedOthers whatever the recipient's operator, so
                    // confirm's "0" refusal for the wallet depends only on that preference.
                    paymentType = allowedOthers;
                    phoneEditText.setText(labelPrefix + " QuickShare (" + " " + currentUserMsisdn + ") ");
                    if (accountExists.equals("no") && !actionCode.contains("Shopping") && !actionCode.contains("eCollect") && !actionCode.contains("Like")) {

                        showSuccessDialog(getString(R.string.alertetitr), getString(R.string.bnumbernoqs, "QuickShare", operator), 1);
                    }

                } else if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    // The release repeats the selection without the warning, so the dialog appears
                    // at most once per tap.
                    walletButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                    orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    interactButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    bankAccountButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    isBankPay = false;
                    promoCheckBox.setChecked(true);
                    accountSelected = "QuickShare";
                    amountText.setText(String.valueOf(commissionQuickShare) + " " + amountCurrency);
                    finalCommission = commissionQuickShare;
                    paymentType = allowedOthers;
                    phoneEditText.setText(labelPrefix + " QuickShare (" + " " + currentUserMsisdn + ") ");


                }

                return false;

            }


        });


        // Selects this button's operator number from loadBankAccounts and shows a warning instead
        // while that number is missing. The fee depends on the recipient's operator: the same
        // operator uses the flat commissionDirect and sets creditorType "Direct", any other uses
        // commissionOtherOperators. The operator tests are separate ifs, so with several matches
        // the last one wins. Unchecking promoCheckBox sends confirm to the limit checks.
        orangeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {

                    accountSelected = "Orange Money";
                    // TextUtils.isEmpty already covers null and ""; the extra comparison also
                    // treats a single space as missing.
                    if (TextUtils.isEmpty(orangeMoneyNumber) || orangeMoneyNumber == null || orangeMoneyNumber.equals(" ") || orangeMoneyNumber.equals("")) {
                        showSuccessDialog(getString(R.string.alertetitr), getString(R.string.passdcred, "Orange Money"), 1);
                    } else {
                        orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        walletButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        interactButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankAccountButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));

                        Log.e(logTag, "longeur " + phoneNumber.length());
                        Log.e(logTag, "longeur " + phoneNumber);

                        // detectOperator receives the recipient number without "+".
                        String operator = MobileMoneyOperator.detectOperator(phoneNumber.replaceAll("\\+", ""));
                        if (operator.contains("Orange")) {
                            amountText.setText(String.valueOf(commissionDirect) + " " + amountCurrency);
                            finalCommission = commissionDirect;
                            creditorType = "Direct";
                            paymentType = allowedOthers;
                        }
                        if (operator.contains("Mpesa")) {
                            amountText.setText(String.valueOf(commissionOtherOperators) + " " + amountCurrency);
                            finalCommission = commissionOtherOperators;
                            paymentType = allowedVdc;
                        }
                        if (operator.contains("Airtel")) {
                            amountText.setText(String.valueOf(commissionOtherOperators) + " " + amountCurrency);
                            finalCommission = commissionOtherOperators;
                            paymentType = allowedAirtel;
                        }
                        if (operator.contains("Africel")) {
                            amountText.setText(String.valueOf(commissionOtherOperators) + " " + amountCurrency);
                            finalCommission = commissionOtherOperators;
                            paymentType = allowedAfricel;
                        }

                        if (operator.contains("QuickShare")) {
                            amountText.setText(String.valueOf(commissionOtherOperators) + " " + amountCurrency);
                            finalCommission = commissionOtherOperators;
                            paymentType = allowedOthers;
                        }
                        if (operator.contains("autres")) {
                            amountText.setText(String.valueOf(commissionOtherOperators) + " " + amountCurrency);
                            finalCommission = commissionOtherOperators;
                            paymentType = allowedOthers;
                        }

                        // isBankPay false keeps confirm away from the card and bank action names.
                        isBankPay = false;
                        promoCheckBox.setChecked(false);
                        phoneEditText.setText(labelPrefix + " Orange Money (" + " " + orangeMoneyNumber + ") ");
                    }


                } else if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    // The release sets the same fee but not paymentType, so paymentType keeps what
                    // the press assigned.
                    accountSelected = "Orange Money";
                    if (TextUtils.isEmpty(orangeMoneyNumber) || orangeMoneyNumber == null || orangeMoneyNumber.equals(" ") || orangeMoneyNumber.equals("")) {
                        showSuccessDialog(getString(R.string.alertetitr), getString(R.string.passdcred, "Orange Money"), 1);
                    } else {

                        orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        walletButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        interactButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankAccountButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        String operator = MobileMoneyOperator.detectOperator(phoneNumber.replaceAll("\\+", ""));
                        if (operator.contains("Orange")) {
                            amountText.setText(String.valueOf(commissionDirect) + " " + amountCurrency);
                            finalCommission = commissionDirect;
                            creditorType = "Direct";
                        }
                        if (operator.contains("Mpesa")) {
                            amountText.setText(String.valueOf(commissionOtherOperators) + " " + amountCurrency);
                            finalCommission = commissionOtherOperators;
                        }
                        if (operator.contains("Airtel")) {
                            amountText.setText(String.valueOf(commissionOtherOperators) + " " + amountCurrency);
                            finalCommission = commissionOtherOperators;
                        }
                        if (operator.contains("Africel")) {
                            amountText.setText(String.valueOf(commissionOtherOperators) + " " + amountCurrency);
                            finalCommission = commissionOtherOperators;
                        }

                        if (operator.contains("QuickShare")) {
                            amountText.setText(String.valueOf(commissionOtherOperators) + " " + amountCurrency);
                            finalCommission = commissionOtherOperators;
                        }
                        if (operator.contains("autres")) {
                            amountText.setText(String.valueOf(commissionOtherOperators) + " " + amountCurrency);
                            finalCommission = commissionOtherOperators;
                        }

                        isBankPay = false;
                        promoCheckBox.setChecked(false);
                        phoneEditText.setText(labelPrefix + " Orange Money (" + " " + orangeMoneyNumber + ") ");
                    }


                }

                return false;

            }


        });

        // Works like orangeButton, but every fee is rounded up with Math.ceil, and other operators
        // are charged commissionVdcOthers. Example: a rate that gives 2.3 becomes 3.0. The same
        // operator uses the ceiling of commissionDirect and sets creditorType "Direct".
        mpesaButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    accountSelected = "Mpesa";
                    if (TextUtils.isEmpty(mpesaNumber) || mpesaNumber == null || mpesaNumber.equals(" ") || mpesaNumber.equals("")) {
                        showSuccessDialog(getString(R.string.alertetitr), getString(R.string.passdcred, "Mpesa"), 1);
                    } else {
                        mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        walletButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        interactButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankAccountButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        String operator = MobileMoneyOperator.detectOperator(phoneNumber.replaceAll("\\+", ""));
                        if (operator.contains("Orange")) {
                            amountText.setText(Math.ceil(commissionVdcOthers) + " " + amountCurrency);
                            finalCommission = Math.ceil(commissionVdcOthers);
                            paymentType = allowedOrange;
                        }
                        if (operator.contains("Mpesa")) {
                            amountText.setText(Math.ceil(commissionDirect) + " " + amountCurrency);
                            finalCommission = Math.ceil(commissionDirect);
                            creditorType = "Direct";
                            paymentType = allowedOthers;
                        }
                        if (operator.contains("Airtel")) {
                            amountText.setText(Math.ceil(commissionVdcOthers) + " " + amountCurrency);
                            finalCommission = Math.ceil(commissionVdcOthers);
                            paymentType = allowedAirtel;
                        }
                        if (operator.contains("Africel")) {
                            amountText.setText(Math.ceil(commissionVdcOthers) + " " + amountCurrency);
                            finalCommission = Math.ceil(commissionVdcOthers);
                            paymentType = allowedAfricel;
                        }

                        if (operator.contains("QuickShare")) {
                            amountText.setText(Math.ceil(commissionVdcOthers) + " " + amountCurrency);
                            finalCommission = Math.ceil(commissionVdcOthers);
                            paymentType = allowedOthers;
                        }
                        if (operator.contains("autres")) {
                            amountText.setText(Math.ceil(commissionVdcOthers) + " " + amountCurrency);
                            finalCommission = Math.ceil(commissionVdcOthers);
                            paymentType = allowedOthers;
                        }


                        isBankPay = false;
                        promoCheckBox.setChecked(false);
                        phoneEditText.setText(labelPrefix + " Mpesa (" + " " + mpesaNumber + ") ");
                    }


                } else if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    accountSelected = "Mpesa";
                    if (TextUtils.isEmpty(mpesaNumber) || mpesaNumber == null || mpesaNumber.equals(" ") || mpesaNumber.equals("")) {
                        showSuccessDialog(getString(R.string.alertetitr), getString(R.string.passdcred, "Mpesa"), 1);
                    } else {
                        mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        walletButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        interactButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankAccountButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        String operator = MobileMoneyOperator.detectOperator(phoneNumber.replaceAll("\\+", ""));
                        if (operator.contains("Orange")) {
                            amountText.setText(Math.ceil(commissionVdcOthers) + " " + amountCurrency);
                            finalCommission = Math.ceil(commissionVdcOthers);
                        }
                        if (operator.contains("Mpesa")) {
                            amountText.setText(Math.ceil(commissionDirect) + " " + amountCurrency);
                            finalCommission = Math.ceil(commissionDirect);
                            creditorType = "Direct";
                        }
                        if (operator.contains("Airtel")) {
                            amountText.setText(Math.ceil(commissionVdcOthers) + " " + amountCurrency);
                            finalCommission = Math.ceil(commissionVdcOthers);
                        }
                        if (operator.contains("Africel")) {
                            amountText.setText(Math.ceil(commissionVdcOthers) + " " + amountCurrency);
                            finalCommission = Math.ceil(commissionVdcOthers);
                        }

                        if (operator.contains("QuickShare")) {
                            amountText.setText(Math.ceil(commissionVdcOthers) + " " + amountCurrency);
                            finalCommission = Math.ceil(commissionVdcOthers);
                        }
                        if (operator.contains("autres")) {
                            amountText.setText(Math.ceil(commissionVdcOthers) + " " + amountCurrency);
                            finalCommission = Math.ceil(commissionVdcOthers);
                        }

                        isBankPay = false;
                        promoCheckBox.setChecked(false);
                        phoneEditText.setText(labelPrefix + " Mpesa (" + " " + mpesaNumber + ") ");
                    }


                }

                return false;

            }


        });

        // Other operators are charged commissionAirtelOthers; this button's own operator is
        // charged commissionDirect with creditorType "Direct". No rounding applies.
        airtelButton.setOnTouchListener(new View.OnTouchListener() {
            @Override

            public boolean onTouch(View arg0, MotionEvent arg1) {

                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    accountSelected = "Airtel Money";

                    if (TextUtils.isEmpty(airtelNumber) || airtelNumber == null || airtelNumber.equals(" ") || airtelNumber.equals("")) {
                        showSuccessDialog(getString(R.string.alertetitr), getString(R.string.passdcred, "Airtel Money"), 1);
                    } else {
                        airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        walletButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        interactButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankAccountButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        String operator = MobileMoneyOperator.detectOperator(phoneNumber.replaceAll("\\+", ""));
                        if (operator.contains("Orange")) {
                            amountText.setText(String.valueOf(commissionAirtelOthers) + " " + amountCurrency);
                            finalCommission = commissionAirtelOthers;
                            paymentType = allowedOrange;
                        }
                        if (operator.contains("Mpesa")) {
                            amountText.setText(String.valueOf(commissionAirtelOthers) + " " + amountCurrency);
                            finalCommission = commissionAirtelOthers;
                            paymentType = allowedVdc;
                        }
                        if (operator.contains("Airtel")) {
                            amountText.setText(String.valueOf(commissionDirect) + " " + amountCurrency);
                            finalCommission = commissionDirect;
                            creditorType = "Direct";
                            paymentType = allowedOthers;
                        }
                        if (operator.contains("Africel")) {
                            amountText.setText(String.valueOf(commissionAirtelOthers) + " " + amountCurrency);
                            finalCommission = commissionAirtelOthers;
                            paymentType = allowedAfricel;
                        }

                        if (operator.contains("QuickShare")) {
                            amountText.setText(String.valueOf(commissionAirtelOthers) + " " + amountCurrency);
                            finalCommission = commissionAirtelOthers;
                            paymentType = allowedOthers;
                        }
                        if (operator.contains("autres")) {
                            amountText.setText(String.valueOf(commissionAirtelOthers) + " " + amountCurrency);
                            finalCommission = commissionAirtelOthers;
                            paymentType = allowedOthers;
                        }


                        isBankPay = false;
                        promoCheckBox.setChecked(false);
                        phoneEditText.setText(labelPrefix + " Airtel Money (" + " " + airtelNumber + ") ");
                    }
                } else if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    accountSelected = "Airtel Money";
                    if (TextUtils.isEmpty(airtelNumber) || airtelNumber == null || airtelNumber.equals(" ") || airtelNumber.equals("")) {
                        showSuccessDialog(getString(R.string.alertetitr), getString(R.string.passdcred, "Airtel Money"), 1);
                    } else {
                        airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        walletButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        interactButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankAccountButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        String operator = MobileMoneyOperator.detectOperator(phoneNumber.replaceAll("\\+", ""));
                        if (operator.contains("Orange")) {
                            amountText.setText(String.valueOf(commissionAirtelOthers) + " " + amountCurrency);
                            finalCommission = commissionAirtelOthers;
                        }
                        if (operator.contains("Mpesa")) {
                            amountText.setText(String.valueOf(commissionAirtelOthers) + " " + amountCurrency);
                            finalCommission = commissionAirtelOthers;
                        }
                        if (operator.contains("Airtel")) {
                            amountText.setText(String.valueOf(commissionDirect) + " " + amountCurrency);
                            finalCommission = commissionDirect;
                            creditorType = "Direct";
                        }
                        if (operator.contains("Africel")) {
                            amountText.setText(String.valueOf(commissionAirtelOthers) + " " + amountCurrency);
                            finalCommission = commissionAirtelOthers;
                        }
                        if (operator.contains("QuickShare")) {
                            amountText.setText(String.valueOf(commissionAirtelOthers) + " " + amountCurrency);
                            finalCommission = commissionAirtelOthers;
                        }
                        if (operator.contains("autres")) {
                            amountText.setText(String.valueOf(commissionAirtelOthers) + " " + amountCurrency);
                            finalCommission = commissionAirtelOthers;
                        }
                        isBankPay = false;
                        promoCheckBox.setChecked(false);
                        phoneEditText.setText(labelPrefix + " Airtel Money (" + " " + airtelNumber + ") ");
                    }


                }

                return false;

            }


        });


        // Same fee pattern as airtelButton: commissionAirtelOthers for other operators and
        // commissionDirect with creditorType "Direct" for its own. It selects africelNumber.
        africelButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    accountSelected = "Africel Money";

                    if (TextUtils.isEmpty(africelNumber) || africelNumber == null || africelNumber.equals(" ") || africelNumber.equals("")) {
                        showSuccessDialog(getString(R.string.alertetitr), getString(R.string.passdcred, "Africel Money"), 1);
                    } else {
                        africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        walletButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        interactButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankAccountButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        String operator = MobileMoneyOperator.detectOperator(phoneNumber.replaceAll("\\+", ""));
                        if (operator.contains("Orange")) {
                            amountText.setText(String.valueOf(commissionAirtelOthers) + " " + amountCurrency);
                            finalCommission = commissionAirtelOthers;
                            paymentType = allowedOrange;
                        }
                        if (operator.contains("Mpesa")) {
                            amountText.setText(String.valueOf(commissionAirtelOthers) + " " + amountCurrency);
                            finalCommission = commissionAirtelOthers;
                            paymentType = allowedVdc;
                        }
                        if (operator.contains("Airtel")) {
                            amountText.setText(String.valueOf(commissionAirtelOthers) + " " + amountCurrency);
                            finalCommission = commissionAirtelOthers;
                            paymentType = allowedAirtel;
                        }
                        if (operator.contains("Africel")) {
                            amountText.setText(String.valueOf(commissionDirect) + " " + amountCurrency);
                            finalCommission = commissionDirect;
                            creditorType = "Direct";
                            paymentType = allowedOthers;
                        }

                        if (operator.contains("QuickShare")) {
                            amountText.setText(String.valueOf(commissionAirtelOthers) + " " + amountCurrency);
                            finalCommission = commissionAirtelOthers;
                            paymentType = allowedOthers;
                        }
                        if (operator.contains("autres")) {
                            amountText.setText(String.valueOf(commissionAirtelOthers) + " " + amountCurrency);
                            finalCommission = commissionAirtelOthers;
                            paymentType = allowedOthers;
                        }


                        isBankPay = false;
                        promoCheckBox.setChecked(false);
                        phoneEditText.setText(labelPrefix + " Africel Money (" + " " + africelNumber + ") ");
                    }


                } else if (arg1.getAction() == MotionEvent.ACTION_UP) {

                    accountSelected = "Africel Money";
                    if (TextUtils.isEmpty(africelNumber) || africelNumber == null || africelNumber.equals(" ") || africelNumber.equals("")) {
                        showSuccessDialog(getString(R.string.alertetitr), getString(R.string.passdcred, "Africel Money"), 1);
                    } else {
                        africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        walletButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        interactButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankAccountButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        String operator = MobileMoneyOperator.detectOperator(phoneNumber.replaceAll("\\+", ""));
                        if (operator.contains("Orange")) {
                            amountText.setText(String.valueOf(commissionAirtelOthers) + " " + amountCurrency);
                            finalCommission = commissionAirtelOthers;
                        }
                        if (operator.contains("Mpesa")) {
                            amountText.setText(String.valueOf(commissionAirtelOthers) + " " + amountCurrency);
                            finalCommission = commissionAirtelOthers;
                        }
                        if (operator.contains("Airtel")) {
                            amountText.setText(String.valueOf(commissionAirtelOthers) + " " + amountCurrency);
                            finalCommission = commissionAirtelOthers;
                        }
                        if (operator.contains("Africel")) {
                            amountText.setText(String.valueOf(commissionDirect) + " " + amountCurrency);
                            finalCommission = commissionDirect;
                            creditorType = "Direct";
                        }
                        if (operator.contains("QuickShare")) {
                            amountText.setText(String.valueOf(commissionAirtelOthers) + " " + amountCurrency);
                            finalCommission = commissionAirtelOthers;
                        }
                        if (operator.contains("autres")) {
                            amountText.setText(String.valueOf(commissionAirtelOthers) + " " + amountCurrency);
                            finalCommission = commissionAirtelOthers;
                        }
                        isBankPay = false;
                        promoCheckBox.setChecked(false);
                        phoneEditText.setText(labelPrefix + " Africel Money (" + " " + africelNumber + ") ");
                    }


                }

                return false;

            }


        });

        // The fee depends on SrvTariff and on the recipient's operator. With "1" it is the server
        // commission, multiplied by commissionCdf for every operator but the first. With "2" it is
        // the matching "commissionCartes..." amount. If the result is still 0.0, the card amount
        // is used. promo is then subtracted. Example: SrvTariff "1", commission 5.0, factor 1.2
        // and promo 1.0 give 6.0 − 1.0 = 5.0.
        cardButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    interactButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    bankAccountButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                    walletButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    isBankPay = true;
                    promoCheckBox.setChecked(false);
                    accountSelected = "Carte Bancaire";

                    Log.e(logTag, "Currency check SrvTariffswitch --> " + balanceSwitch + " dv " + selectedPaymentType);
                    String operator = MobileMoneyOperator.detectOperator(phoneNumber.replaceAll("\\+", ""));
                    if (operator.contains("Orange")) {
                        amountText.setText(String.valueOf(commissionCardsOrange) + " " + amountCurrency);
                        // With a SrvTariff other than "1" or "2", finalCommission keeps the
                        // previous selection's value unless that value was 0.0.
                        if (selectedPaymentType.equals("1")) {
                            finalCommission = commission;
                        }
                        if (selectedPaymentType.equals("2")) {
                            Log.e(logTag, "Currency check commissionCartesOrange --> " + String.valueOf(commissionCardsOrange));
                            finalCommission = commissionCardsOrange;
                        }
                        // Covers the case where fetchCountryFees has not answered or did not
                        // enable fees, leaving commission at 0.0.
                        if (finalCommission == 0.0) {
                            Log.e(logTag, "Currency check commissionCartesOrange 0.0 --> " + String.valueOf(commissionCardsOrange));
                            finalCommission = commissionCardsOrange;
                        }
                        paymentType = allowedOrange;
                    }
                    if (operator.contains("Mpesa")) {
                        amountText.setText(String.valueOf(commissionCardsVdc) + " " + amountCurrency);
                        if (selectedPaymentType.equals("1")) {
                            finalCommission = commission * commissionCdf;
                        }
                        if (selectedPaymentType.equals("2")) {
                            finalCommission = commissionCardsVdc;
                        }
                        if (finalCommission == 0.0) {
                            Log.e(logTag, "Currency check commissionCartesOrange 0.0 --> " + String.valueOf(commissionCardsVdc));
                            finalCommission = commissionCardsVdc;
                        }
                        paymentType = allowedVdc;
                    }
                    if (operator.contains("Airtel")) {
                        amountText.setText(String.valueOf(commissionCardsAirtel) + " " + amountCurrency);
                        if (selectedPaymentType.equals("1")) {
                            finalCommission = commission * commissionCdf;
                        }
                        if (selectedPaymentType.equals("2")) {
                            finalCommission = commissionCardsAirtel;
                        }
                        if (finalCommission == 0.0) {
                            Log.e(logTag, "Currency check commissionCartesAirtel 0.0 --> " + String.valueOf(commissionCardsAirtel));
                            finalCommission = commissionCardsAirtel;
                        }
                        paymentType = allowedAirtel;
                    }
                    if (operator.contains("Africel")) {
                        amountText.setText(String.valueOf(commissionCardsAirtel) + " " + amountCurrency);
                        if (selectedPaymentType.equals("1")) {
                            finalCommission = commission * commissionCdf;
                        }
                        if (selectedPaymentType.equals("2")) {
                            finalCommission = commissionCardsAirtel;
                        }
                        if (finalCommission == 0.0) {
                            Log.e(logTag, "Currency check commissionCartesAirtel 0.0 --> " + String.valueOf(commissionCardsAirtel));
                            finalCommission = commissionCardsAirtel;
                        }
                        paymentType = allowedAfricel;
                    }

                    // A recipient whose operator string contains "QuickShare" is charged
                    // commissionQuickShare directly, with no SrvTariff step or zero fallback.
                    if (operator.contains("QuickShare")) {
                        amountText.setText(String.valueOf(commissionCardsAirtel) + " " + amountCurrency);
                        finalCommission = commissionQuickShare;
                        paymentType = allowedOthers;
                    }
                    if (operator.contains("autres")) {
                        amountText.setText(String.valueOf(commissionCardsAirtel) + " " + amountCurrency);
                        if (selectedPaymentType.equals("1")) {
                            finalCommission = commission * commissionCdf;
                        }
                        if (selectedPaymentType.equals("2")) {
                            finalCommission = commissionCardsBanks;
                        }
                        if (finalCommission == 0.0) {
                            Log.e(logTag, "Currency check commissionCartesBanques 0.0 --> " + String.valueOf(commissionCardsBanks));
                            finalCommission = commissionCardsBanks;
                        }
                        paymentType = allowedOthers;
                    }

                    Log.e(logTag, "Currency check commissionfinalxx --> " + String.valueOf(finalCommission));

                    // The promo discount is subtracted after the rate is chosen: a promo of 1.0
                    // turns 5.0 into 4.0.
                    finalCommission = finalCommission - promo;
                    Log.e(logTag, "Currency check commissionfinal apres promo --> " + String.valueOf(finalCommission));

                    // The "BankAllowed" preference picks an extra bank charge for the first value
                    // tested here. The second value, tested further down, only changes the fee
                    // text.
                    String bankAllowed = UserSession.getPreference("BankAllowed");
                    if (bankAllowed.equals("UBA")) {
                        // The bank charge is a percentage of amount plus fee. Amount 100,
                        // finalCommission 3.0 and fraisUba "2" give 103 × 2 / 100 = 2.06. When
                        // "BankAllowedFixedAmount" is "1", fraisUba itself is the charge.
                        Double commAvecUba = ((Double.parseDouble(amount) + finalCommission) * Double.parseDouble(fraisUba)) / 100;
                        if (UserSession.getPreference("BankAllowedFixedAmount").equals("1")) {
                            commAvecUba = Double.parseDouble(fraisUba);
                        }
                        Log.e(logTag, "Currency check commAvecUba --> " + commAvecUba);

                        // The shown fee adds finalCommission: 2.06 + 3.0 = 5.06. finalCommission
                        // itself stays 3.0, and that is what confirm adds to the amount.
                        commAvecUba = commAvecUba + finalCommission;

                        // DecimalFormat follows the device locale and may write a comma, e.g.
                        // "5,06"; the replace below turns it into "5.06".
                        DecimalFormat df = new DecimalFormat("0.00");
                        String yourFormattedString = new DecimalFormat("0.00").format(commAvecUba);

                        Log.e(logTag, "Currency check1 --> " + yourFormattedString + " --- " + commAvecUba + " vs " + yourFormattedString.replace(",", "."));
                        Log.e(logTag, "Currency check commissionfinal ccccc --> " + String.valueOf(finalCommission));
                        String winner = yourFormattedString.replace(",", ".");
                        Log.e(logTag, "Currency check 2 --> " + winner);
                        if (UserSession.getPreference("afficherFraisBanque").equals("1")) {
                            amountText.setText(winner + " " + amountCurrency);
                            Log.e(logTag, "Currency check 3--> " + winner);
                            // Promotion subscribers ("codeidd" ending "PR" and "partyid" ending
                            // "SOUSC") see the "fraisPromo" preference as their fee text.
                            if (UserSession.getPreference("codeidd").endsWith("PR") && UserSession.getPreference("partyid").endsWith("SOUSC")) {
                                amountText.setText(UserSession.getPreference("fraisPromo") + " " + amountCurrency);
                            }
                        } else {
                            amountText.setText(String.valueOf(finalCommission) + " " + amountCurrency);
                            if (UserSession.getPreference("codeidd").endsWith("PR") && UserSession.getPreference("partyid").endsWith("SOUSC")) {
                                amountText.setText(UserSession.getPreference("fraisPromo") + " " + amountCurrency);
                            }

                        }


                        // The total with the bank charge is rounded half-even to two decimals, for
                        // the log only.
                        Double montBongoVAntUba = Double.parseDouble(amount) + commAvecUba;
                        BigDecimal bd = new BigDecimal(montBongoVAntUba).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                        System.out.println(bd);

                        Log.e(logTag, "Currency check 5--> " + amountCurrency + " converted to --> " + commAvecUba + " -- > " + String.valueOf(finalCommission) + " --> " + String.format("%.2f", commAvecUba) + " total " + bd);

                    }

                    // The second "BankAllowed" value adds no charge; it only swaps in the
                    // promotional fee text for subscribers.
                    if (bankAllowed.equals("Equity")) {
                        if (UserSession.getPreference("codeidd").endsWith("PR") && UserSession.getPreference("partyid").endsWith("SOUSC")) {
                            amountText.setText(UserSession.getPreference("fraisPromo") + " " + amountCurrency);
                        }

                    }

                    // Confirm searches phoneEditText for this card label to choose the card limits
                    // and to replace paymentAccount with the fixed card number string.
                    cardLabel = "Visa,MasterCard,...";
                    phoneEditText.setText(labelPrefix + " Carte Bancaire ( " + cardLabel + ") ");

                } else if (arg1.getAction() == MotionEvent.ACTION_UP) {

                    // Release resets the plain card rates without the SrvTariff step, the zero
                    // fallback or the promo subtraction, and leaves the interactButton and
                    // bankAccountButton backgrounds unchanged.
                    cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                    walletButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    isBankPay = true;
                    promoCheckBox.setChecked(false);
                    accountSelected = "Carte Bancaire";
                    String operator = MobileMoneyOperator.detectOperator(phoneNumber.replaceAll("\\+", ""));
                    if (operator.contains("Orange")) {
                        amountText.setText(String.valueOf(commissionCardsOrange) + " " + amountCurrency);
                        finalCommission = commissionCardsOrange;
                    }
                    if (operator.contains("Mpesa")) {
                        amountText.setText(String.valueOf(commissionCardsVdc) + " " + amountCurrency);
                        finalCommission = commissionCardsVdc;
                    }
                    if (operator.contains("Airtel")) {
                        amountText.setText(String.valueOf(commissionCardsAirtel) + " " + amountCurrency);
                        finalCommission = commissionCardsAirtel;
                    }
                    if (operator.contains("Africel")) {
                        amountText.setText(String.valueOf(commissionCardsAirtel) + " " + amountCurrency);
                        finalCommission = commissionCardsAirtel;
                    }
                    if (operator.contains("QuickShare")) {
                        amountText.setText(String.valueOf(commissionCardsAirtel) + " " + amountCurrency);
                        finalCommission = commissionQuickShare;
                    }
                    if (operator.contains("autres")) {
                        amountText.setText(String.valueOf(commissionCardsAirtel) + " " + amountCurrency);
                        finalCommission = commissionCardsBanks;
                    }

                    cardLabel = "Visa,MasterCard,...";
                    phoneEditText.setText(labelPrefix + " Carte Bancaire ( " + cardLabel + ") ");
                }

                return false;

            }


        });

        // Same pricing as the card press, except for an "autres" recipient with SrvTariff "1": the
        // fee is then commission plus the flat "fraisBuckzy" preference, e.g. 4.0 + 2 = 6.0. After
        // the promo subtraction, the fee is shown formatted to two decimals when
        // "afficherFraisBanque" is "1", and as the raw double otherwise.
        bankAccountButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {

                    bankAccountButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                    interactButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    walletButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    isBankPay = true;
                    promoCheckBox.setChecked(false);
                    accountSelected = "Bank Account";

                    String fraisBuckzy = UserSession.getPreference("fraisBuckzy");

                    Log.e(logTag, "Currency check SrvTariffswitch --> " + balanceSwitch);
                    String operator = MobileMoneyOperator.detectOperator(phoneNumber.replaceAll("\\+", ""));
                    if (operator.contains("Orange")) {
                        amountText.setText(String.valueOf(commissionCardsOrange) + " " + amountCurrency);
                        if (selectedPaymentType.equals("1")) {
                            finalCommission = commission;
                        }
                        if (selectedPaymentType.equals("2")) {
                            Log.e(logTag, "Currency check commissionCartesOrange --> " + String.valueOf(commissionCardsOrange));
                            finalCommission = commissionCardsOrange;
                        }
                        if (finalCommission == 0.0) {
                            Log.e(logTag, "Currency check commissionCartesOrange 0.0 --> " + String.valueOf(commissionCardsOrange));
                            finalCommission = commissionCardsOrange;
                        }
                        paymentType = allowedOrange;
                    }
                    if (operator.contains("Mpesa")) {
                        amountText.setText(String.valueOf(commissionCardsVdc) + " " + amountCurrency);
                        if (selectedPaymentType.equals("1")) {
                            finalCommission = commission * commissionCdf;
                        }
                        if (selectedPaymentType.equals("2")) {
                            finalCommission = commissionCardsVdc;
                        }
                        if (finalCommission == 0.0) {
                            Log.e(logTag, "Currency check commissionCartesOrange 0.0 --> " + String.valueOf(commissionCardsVdc));
                            finalCommission = commissionCardsVdc;
                        }
                        paymentType = allowedVdc;
                    }
                    if (operator.contains("Airtel")) {
                        amountText.setText(String.valueOf(commissionCardsAirtel) + " " + amountCurrency);
                        if (selectedPaymentType.equals("1")) {
                            finalCommission = commission * commissionCdf;
                        }
                        if (selectedPaymentType.equals("2")) {
                            finalCommission = commissionCardsAirtel;
                        }
                        if (finalCommission == 0.0) {
                            Log.e(logTag, "Currency check commissionCartesAirtel 0.0 --> " + String.valueOf(commissionCardsAirtel));
                            finalCommission = commissionCardsAirtel;
                        }
                        paymentType = allowedAirtel;
                    }
                    if (operator.contains("Africel")) {
                        amountText.setText(String.valueOf(commissionCardsAirtel) + " " + amountCurrency);
                        if (selectedPaymentType.equals("1")) {
                            finalCommission = commission * commissionCdf;
                        }
                        if (selectedPaymentType.equals("2")) {
                            finalCommission = commissionCardsAirtel;
                        }
                        if (finalCommission == 0.0) {
                            Log.e(logTag, "Currency check commissionCartesAirtel 0.0 --> " + String.valueOf(commissionCardsAirtel));
                            finalCommission = commissionCardsAirtel;
                        }
                        paymentType = allowedAfricel;
                    }
                    if (operator.contains("QuickShare")) {
                        amountText.setText(String.valueOf(commissionCardsAirtel) + " " + amountCurrency);
                        finalCommission = commissionQuickShare;
                        paymentType = allowedOthers;
                    }
                    if (operator.contains("autres")) {
                        amountText.setText(String.valueOf(commissionCardsAirtel) + " " + amountCurrency);
                        if (selectedPaymentType.equals("1")) {
                            finalCommission = commission + Double.parseDouble(fraisBuckzy);
                        }
                        if (selectedPaymentType.equals("2")) {
                            finalCommission = commissionCardsBanks;
                        }
                        if (finalCommission == 0.0) {
                            Log.e(logTag, "Currency check commissionCartesBanques 0.0 --> " + String.valueOf(commissionCardsBanks));
                            finalCommission = commissionCardsBanks;
                        }
                        paymentType = allowedOthers;
                        Log.e(logTag, "Currency check commissionfinal 1 --> " + String.valueOf(finalCommission));
                    }

                    // The fee shown here is the value before promo; the display step below
                    // replaces it with the value after promo.
                    amountText.setText(String.valueOf(finalCommission) + " " + amountCurrency);

                    // From here on finalCommission is the fee confirm adds to amount: 6.0 with a
                    // promo of 0.5 becomes 5.5.
                    finalCommission = finalCommission - promo;

                    Double montantBongo = Double.parseDouble(amount);

                    Double commSansBuku = finalCommission;
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Same formatting as the card press: a locale comma becomes a dot, so 5.5
                    // shows as "5.50".
                    String yourFormattedString = new DecimalFormat("0.00").format(commSansBuku);

                    Log.e(logTag, "Currency check --> " + yourFormattedString + " --- " + commSansBuku + " vs " + yourFormattedString.replace(",", "."));
                    Log.e(logTag, "Currency check commissionfinal --> " + String.valueOf(finalCommission));
                    String winner = yourFormattedString.replace(",", ".");
                    Log.e(logTag, "Currency check --> " + winner);
                    if (UserSession.getPreference("afficherFraisBanque").equals("1")) {
                        amountText.setText(winner + " " + amountCurrency);
                        Log.e(logTag, "Currency check --> " + winner);
                    } else {
                        amountText.setText(String.valueOf(finalCommission) + " " + amountCurrency);
                    }


                    Double montBongoVAnt = Double.parseDouble(amount) + commSansBuku;
                    BigDecimal bd = new BigDecimal(montBongoVAnt).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                    System.out.println(bd);

                    Log.e(logTag, "Currency check --> " + amountCurrency + " converted to --> " + commSansBuku + " -- > " + String.valueOf(finalCommission) + " --> " + String.format("%.2f", commSansBuku) + " total " + bd);

                    // The label contains "Bank Account", which confirm's "Bank" test matches, so
                    // the payment is treated as a bank payment with the creditor details appended.
                    cardLabel = getString(R.string.bankacct);
                    phoneEditText.setText(labelPrefix + " Bank Account ( " + cardLabel + ") ");

                } else if (arg1.getAction() == MotionEvent.ACTION_UP) {

                    // The release resets the fee to the plain card rate for the operator, without
                    // the SrvTariff step, the zero fallback or the promo.
                    bankAccountButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                    interactButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    walletButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    isBankPay = true;
                    promoCheckBox.setChecked(false);
                    accountSelected = "Bank Account";
                    String operator = MobileMoneyOperator.detectOperator(phoneNumber.replaceAll("\\+", ""));
                    if (operator.contains("Orange")) {
                        amountText.setText(String.valueOf(commissionCardsOrange) + " " + amountCurrency);
                        finalCommission = commissionCardsOrange;
                    }
                    if (operator.contains("Mpesa")) {
                        amountText.setText(String.valueOf(commissionCardsVdc) + " " + amountCurrency);
                        finalCommission = commissionCardsVdc;
                    }
                    if (operator.contains("Airtel")) {
                        amountText.setText(String.valueOf(commissionCardsAirtel) + " " + amountCurrency);
                        finalCommission = commissionCardsAirtel;
                    }
                    if (operator.contains("Africel")) {
                        amountText.setText(String.valueOf(commissionCardsAirtel) + " " + amountCurrency);
                        finalCommission = commissionCardsAirtel;
                    }
                    if (operator.contains("QuickShare")) {
                        amountText.setText(String.valueOf(commissionCardsAirtel) + " " + amountCurrency);
                        finalCommission = commissionQuickShare;
                    }
                    if (operator.contains("autres")) {
                        amountText.setText(String.valueOf(commissionCardsAirtel) + " " + amountCurrency);
                        finalCommission = commissionCardsBanks;
                    }
                    cardLabel = getString(R.string.bankacct);
                    phoneEditText.setText(labelPrefix + " Bank Account ( " + cardLabel + ") ");

                }

                return false;

            }


        });


        // Prices exactly like the bank account press. Only accountSelected "Interact" and the
        // label differ, and that makes confirm use the interact action name.
        interactButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {

                    interactButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                    bankAccountButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    walletButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    isBankPay = true;
                    promoCheckBox.setChecked(false);
                    accountSelected = "Interact";

                    String fraisBuckzy = UserSession.getPreference("fraisBuckzy");

                    Log.e(logTag, "Currency check SrvTariffswitch --> " + balanceSwitch);
                    String operator = MobileMoneyOperator.detectOperator(phoneNumber.replaceAll("\\+", ""));
                    if (operator.contains("Orange")) {
                        amountText.setText(String.valueOf(commissionCardsOrange) + " " + amountCurrency);
                        if (selectedPaymentType.equals("1")) {
                            finalCommission = commission;
                        }
                        if (selectedPaymentType.equals("2")) {
                            Log.e(logTag, "Currency check commissionCartesOrange --> " + String.valueOf(commissionCardsOrange));
                            finalCommission = commissionCardsOrange;
                        }
                        if (finalCommission == 0.0) {
                            Log.e(logTag, "Currency check commissionCartesOrange 0.0 --> " + String.valueOf(commissionCardsOrange));
                            finalCommission = commissionCardsOrange;
                        }
                        paymentType = allowedOrange;
                    }
                    if (operator.contains("Mpesa")) {
                        amountText.setText(String.valueOf(commissionCardsVdc) + " " + amountCurrency);
                        if (selectedPaymentType.equals("1")) {
                            finalCommission = commission * commissionCdf;
                        }
                        if (selectedPaymentType.equals("2")) {
                            finalCommission = commissionCardsVdc;
                        }
                        if (finalCommission == 0.0) {
                            Log.e(logTag, "Currency check commissionCartesOrange 0.0 --> " + String.valueOf(commissionCardsVdc));
                            finalCommission = commissionCardsVdc;
                        }
                        paymentType = allowedVdc;
                    }
                    if (operator.contains("Airtel")) {
                        amountText.setText(String.valueOf(commissionCardsAirtel) + " " + amountCurrency);
                        if (selectedPaymentType.equals("1")) {
                            finalCommission = commission * commissionCdf;
                        }
                        if (selectedPaymentType.equals("2")) {
                            finalCommission = commissionCardsAirtel;
                        }
                        if (finalCommission == 0.0) {
                            Log.e(logTag, "Currency check commissionCartesAirtel 0.0 --> " + String.valueOf(commissionCardsAirtel));
                            finalCommission = commissionCardsAirtel;
                        }
                        paymentType = allowedAirtel;
                    }
                    if (operator.contains("Africel")) {
                        amountText.setText(String.valueOf(commissionCardsAirtel) + " " + amountCurrency);
                        if (selectedPaymentType.equals("1")) {
                            finalCommission = commission * commissionCdf;
                        }
                        if (selectedPaymentType.equals("2")) {
                            finalCommission = commissionCardsAirtel;
                        }
                        if (finalCommission == 0.0) {
                            Log.e(logTag, "Currency check commissionCartesAirtel 0.0 --> " + String.valueOf(commissionCardsAirtel));
                            finalCommission = commissionCardsAirtel;
                        }
                        paymentType = allowedAfricel;
                    }
                    if (operator.contains("QuickShare")) {
                        amountText.setText(String.valueOf(commissionCardsAirtel) + " " + amountCurrency);
                        finalCommission = commissionQuickShare;
                        paymentType = allowedOthers;
                    }
                    if (operator.contains("autres")) {
                        amountText.setText(String.valueOf(commissionCardsAirtel) + " " + amountCurrency);
                        if (selectedPaymentType.equals("1")) {
                            finalCommission = commission + Double.parseDouble(fraisBuckzy);
                        }
                        if (selectedPaymentType.equals("2")) {
                            finalCommission = commissionCardsBanks;
                        }
                        if (finalCommission == 0.0) {
                            Log.e(logTag, "Currency check commissionCartesBanques 0.0 --> " + String.valueOf(commissionCardsBanks));
                            finalCommission = commissionCardsBanks;
                        }
                        paymentType = allowedOthers;
                    }

                    amountText.setText(String.valueOf(finalCommission) + " " + amountCurrency);

                    finalCommission = finalCommission - promo;

                    Double montantBongo = Double.parseDouble(amount);

                    Double commSansBuku = finalCommission;

                    DecimalFormat df = new DecimalFormat("0.00");
                    String yourFormattedString = new DecimalFormat("0.00").format(commSansBuku);


                    Log.e(logTag, "Currency check --> " + yourFormattedString + " --- " + commSansBuku + " vs " + yourFormattedString.replace(",", "."));
                    Log.e(logTag, "Currency check commissionfinal --> " + String.valueOf(finalCommission));
                    String winner = yourFormattedString.replace(",", ".");
                    Log.e(logTag, "Currency check --> " + winner);
                    if (UserSession.getPreference("afficherFraisBanque").equals("1")) {
                        amountText.setText(winner + " " + amountCurrency);
                        Log.e(logTag, "Currency check --> " + winner);
                    } else {
                        amountText.setText(String.valueOf(finalCommission) + " " + amountCurrency);

                    }

                    Double montBongoVAnt = Double.parseDouble(amount) + commSansBuku;
                    BigDecimal bd = new BigDecimal(montBongoVAnt).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                    System.out.println(bd);

                    Log.e(logTag, "Currency check --> " + amountCurrency + " converted to --> " + commSansBuku + " -- > " + String.valueOf(finalCommission) + " --> " + String.format("%.2f", commSansBuku) + " total " + bd);

                    // The " Interact (" label lets confirm's interact substring test match, and
                    // confirm then uses the fixed card number string as paymentAccount.
                    cardLabel = getString(R.string.interact);
                    phoneEditText.setText(labelPrefix + " Interact ( " + cardLabel + ") ");

                } else if (arg1.getAction() == MotionEvent.ACTION_UP) {

                    interactButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                    bankAccountButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    walletButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    isBankPay = true;
                    promoCheckBox.setChecked(false);
                    accountSelected = "Interact";
                    String operator = MobileMoneyOperator.detectOperator(phoneNumber.replaceAll("\\+", ""));
                    if (operator.contains("Orange")) {
                        amountText.setText(String.valueOf(commissionCardsOrange) + " " + amountCurrency);
                        finalCommission = commissionCardsOrange;
                    }
                    if (operator.contains("Mpesa")) {
                        amountText.setText(String.valueOf(commissionCardsVdc) + " " + amountCurrency);
                        finalCommission = commissionCardsVdc;
                    }
                    if (operator.contains("Airtel")) {
                        amountText.setText(String.valueOf(commissionCardsAirtel) + " " + amountCurrency);
                        finalCommission = commissionCardsAirtel;
                    }
                    if (operator.contains("Africel")) {
                        amountText.setText(String.valueOf(commissionCardsAirtel) + " " + amountCurrency);
                        finalCommission = commissionCardsAirtel;
                    }
                    if (operator.contains("QuickShare")) {
                        amountText.setText(String.valueOf(commissionCardsAirtel) + " " + amountCurrency);
                        finalCommission = commissionQuickShare;
                    }
                    if (operator.contains("autres")) {
                        amountText.setText(String.valueOf(commissionCardsAirtel) + " " + amountCurrency);
                        finalCommission = commissionCardsBanks;
                    }
                    // The release uses the bank account string as cardLabel, but the label still
                    // begins with " Interact (", so confirm's interact test still matches.
                    cardLabel = getString(R.string.bankacct);
                    phoneEditText.setText(labelPrefix + " Interact ( " + cardLabel + ") ");

                }

                return false;

            }


        });

        // Validates the chosen source and launches CartPinAskActivity with request code 1986. The
        // steps run in order: action overrides, the online check, the action name, balance and
        // limits chosen by currency, three refusals (country not allowed, no source, operator pair
        // not allowed), and then either the balance path (promoCheckBox checked) or the limit
        // path. Every launch sends the same extras; only the amount text and the account differ.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {

                // Shopping, eCollect and eLikelemba skip the country and operator-pair refusals by
                // forcing allowQuick "Y" and paymentType "1".
                if (action.contains("Shopping") || action.contains("eCollect") || action.contains("eLikelemba")) {
                    allowQuick = "Y";
                    paymentType = "1";
                }

                if (NetworkUtils.isOnline(ChoixComptePaiementActivity.this)) {

                    // A new code is drawn on each confirm only when "sendAutoPass" is "1".
                    // Otherwise autoPassCode keeps its earlier value, null if never set, and
                    // string concatenation then writes "null" into the expiredperiod extra.
                    if (UserSession.getPreference("sendAutoPass").equals("1")) {
                        autoPassCode = AppUtils.randomAlphanumeric(5).toUpperCase();
                    }

                    actionName = action;

                    // A checked box marks a wallet payment: compteBoxType "quick" and action name
                    // "Transfert-eWalletQ".
                    if (promoCheckBox.isChecked()) {
                        compteBoxType = "quick";
                        checkedBoxLabel = "QuickAccompte";
                        actionName = "Transfert-eWalletQ";
                        Log.e(logTag, "checkb : isChecked");
                        Log.e(logTag, "Action : " + actionName);
                        Log.e(logTag, "Checkedbox : " + checkedBoxLabel);
                    }
                    if (isBankPay) {
                        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
                        // groupCollectId drops the first six characters of action and appends "_"
                        // and the current milliseconds: "Transfert" gives "ert_" followed by the
                        // time. action must be at least six characters long here.
                        groupCollectId = action.substring(6) + "_" + timestamp.getTime();
                        // "carteDirectTransactSrv" set to "0" or "1" picks the card action name.
                        // Any other value keeps the name chosen before.
                        if (UserSession.getPreference("carteDirectTransactSrv").equals("0")) {
                            actionName = "WalletQ-CarteTrans";
                        }
                        if (UserSession.getPreference("carteDirectTransactSrv").equals("1")) {
                            actionName = "eWalletQ-CarteTransfert";
                        }
                        // For interactButton and bank payments, the chosen creditor's name and
                        // details (accountPrefix) are appended with "|" separators. "Bank Account" matches
                        // the "Bank" test and takes the bank action name.
                        if (accountSelected.contains("Interact")) {
                            actionName = "WalletQ-InteractTrans";
                            groupCollectId = groupCollectId + "|" + compteRecuTextView.getText().toString() + "|" + accountPrefix;
                        }
                        Log.e(logTag, "Action accountselected " + accountSelected);

                        // The bank action name appends the creditor name shown in
                        // compteRecuTextView and accountPrefix with "|" separators, e.g. "ert_"
                        // plus the time, then "|Name|B;CA;001".
                        if (accountSelected.contains("Bank") || accountSelected.contains("compte bancaire")) {
                            actionName = "WalletQ-BankTrans";
                            groupCollectId = groupCollectId + "|" + compteRecuTextView.getText().toString() + "|" + accountPrefix;
                            // bankAccountButton is also hidden here when allowedBuckzyPlaidCad is
                            // "0", after the choice was already made.
                            if (allowedBuckzyPlaidCad.equals("0")) {
                                bankAccountButton.setVisibility(View.GONE);
                            }
                        }

                    }

                    // These three actions keep their own name, replacing any wallet, card or bank
                    // name chosen above.
                    if (action.contains("eCollect") || action.contains("eLikelemba") || action.contains("Shopping")) {
                        actionName = action;
                    }


                    // A plain "Transfert" between matching operators becomes "Trans-Direct".
                    if ((actionName.equals("Transfert") || action.equals("Transfert")) && creditorType.equals("Direct")) {
                        actionName = "Trans-" + creditorType;
                    }

                    // balance starts at 0.0, and the four currency tests copy in the USD or CDF
                    // values. If amountCurrency matches none, the limit fields keep their earlier
                    // values, null on the first confirm, yet the limit comparisons below need them
                    // set. With several matches the last one applies, and the CDF test comes last.
                    Double balance = 0.0;
                    Log.e(logTag, "Action balanceusd " + String.valueOf(balanceUsd) + " ANd " + String.valueOf(balanceCdf) + " cur " + amountCurrency + " bongo init " + amount);
                    if (amountCurrency.equals(displayCurrency)) {
                        balance = balanceUsd;
                        limitMinCards = limitMinCardsUsd;
                        limitMaxCards = limitMaxCardsUsd;
                        limitMinTransfer = limitMinTransferUsd;
                        limitMaxTransfer = limitMaxTransferUsd;
                    }

                    if (amountCurrency.equals(canadaCurrency)) {
                        balance = balanceUsd;
                        limitMinCards = limitMinCardsUsd;
                        limitMaxCards = limitMaxCardsUsd;
                        limitMinTransfer = limitMinTransferUsd;
                        limitMaxTransfer = limitMaxTransferUsd;
                    }
                    if (amountCurrency.equals(acceptedDeviseCopy)) {
                        balance = balanceUsd;
                        limitMinCards = limitMinCardsUsd;
                        limitMaxCards = limitMaxCardsUsd;
                        limitMinTransfer = limitMinTransferUsd;
                        limitMaxTransfer = limitMaxTransferUsd;
                    }
                    if (amountCurrency.equals(quoteCode)) {
                        balance = balanceCdf;
                        limitMinCards = limitMinCardsCdf;
                        limitMaxCards = limitMaxCardsCdf;
                        limitMinTransfer = limitMinTransferCdf;
                        limitMaxTransfer = limitMaxTransferCdf;
                    }

                    Log.e(logTag, "Action limitMINCartesTransfert " + String.valueOf(limitMinCards));
                    Log.e(logTag, "Action limitMAXCartesTransfert " + String.valueOf(limitMaxCards));
                    Log.e(logTag, "Action limitMINTransfert " + String.valueOf(limitMinTransfer));
                    Log.e(logTag, "Action limitMAXTransfert " + String.valueOf(limitMaxTransfer));
                    Log.e(logTag, "Action choix " + actionCode + ";" + groupCollectId + ";" + compteBoxType + ";" + actionName);

                    Log.e(logTag, "Action choix 2 " + amount + ";" + amountCurrency + ";" + isBankPay + ";" + action);

                    Log.e(logTag, "Action choix 3 " + currentUserMsisdn + ";" + paymentAccount + ";" + email + ";" + accountSelected);
                    Log.e(logTag, "Action choix commissionfinal " + String.valueOf(finalCommission));

                    Log.e(logTag, "Action choix b " + balance);

                    // allowQuick stays "No" until fetchCountryCheck reports status "1" or one of
                    // the three exempt actions sets it.
                    if (allowQuick.equals("No")) {
                        showSuccessDialog(getString(R.string.quickstitre), getString(R.string.quicktransfecountrynoallow), 1);

                    } else {

                        // isEmpty and equals("") are the same test; either way "" means no source
                        // was touched.
                        if (accountSelected.isEmpty() || accountSelected.equals("")) {

                            showSuccessDialog(getString(R.string.quickstitre), getString(R.string.quickchoisircomptedeit), 1);

                        } else {

                            // A "0" here comes from an "allowedoperatorInterop..." preference. It
                            // refuses paying the recipient's operator from the chosen source, and
                            // the message names both.
                            if (paymentType.equals("0")) {
                                showSuccessDialog(getString(R.string.quickstitre), getString(R.string.quicktransfeerrorinterop, accountSelected, MobileMoneyOperator.detectOperator(phoneNumber.replaceAll("\\+", "")), getString(R.string.app_name)), 1);
                            } else {

                                if (promoCheckBox.isChecked()) {
                                    // Example: amount "100" and finalCommission 2.0 give 102.0;
                                    // with balance 101.5 the insufficient-balance dialog opens
                                    // instead of the launch.
                                    Double montant = Double.parseDouble(amount) + finalCommission;
                                    Log.e(logTag, "Action choix 4 " + currentUserMsisdn + ";" + paymentAccount + ";" + montant);
                                    if (balance == null || balance < montant) {
                                        showInsufficientBalanceDialog();
                                    } else {
                                        // paymentAccount keeps only the digits and dots of the
                                        // label: a wallet label ending "( +243810000000) " gives
                                        // "243810000000".
                                        paymentAccount = phoneEditText.getText().toString().replaceAll("[^0-9.]", "");

                                        if (phoneEditText.getText().toString().contains("Visa,MasterCard")) {
                                            // Card labels replace the stripped text with the fixed
                                            // card number string.
                                            paymentAccount = "4503458755984";
                                        }

                                        if (phoneEditText.getText().toString().contains("Interact") || phoneEditText.getText().toString().contains("Bank") || phoneEditText.getText().toString().contains("compte bancaire")) {
                                            paymentAccount = "4503458755984";
                                            String inGroupeName = UserSession.getPreference("partyid");
                                            // Interact and bank payments also refresh the party
                                            // details in the background; the launch below does not
                                            // wait for them.
                                            fetchPartyInfos(inGroupeName, currentUserMsisdn.replaceAll("\\+", ""));
                                        }
                                        if (MobileMoneyOperator.detectOperator(paymentAccount.replaceAll("\\+", "")).contains("Mpesa")) {
                                            // When detectOperator puts the paying account under
                                            // the operator shown on mpesaButton, the total is
                                            // rounded up and sent as an integer: 102.3 becomes
                                            // 103.0, then "103".
                                            montant = Math.ceil(montant);
                                            Log.e(logTag, "Action Arrondir 4f " + Math.ceil(montant));
                                        }

                                        amountPayString = "";
                                        amountPayString = amountPayString + montant;
                                        int monpayement = montant.intValue();
                                        if (MobileMoneyOperator.detectOperator(paymentAccount.replaceAll("\\+", "")).contains("Mpesa")) {
                                            amountPayString = "" + monpayement;
                                        }

                                        Double amountpayvCarte = montant * 100;
                                        Log.e(logTag, "Action choix commissionfinal 1 " + String.valueOf(finalCommission) + " amountpayvCarte " + amountpayvCarte + " Action " + actionName);
                                        Log.e(logTag, "Action choix 4 == " + currentUserMsisdn + ";" + paymentAccount + ";" + montant + ";" + amountPayString);
                                        Log.e(logTag, "Action choix amountpay Montant 1 " + amountPayString);
                                        // The total text is set to two decimals, rounding
                                        // half-even: "102.5" becomes "102.50" and "103" becomes
                                        // "103.00".
                                        BigDecimal bd2 = new BigDecimal(amountPayString).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                                        Log.e(logTag, "Action choix amountpay Montant roundOff 1 " + bd2);

                                        // onActivityResult handles whatever result this launch
                                        // returns under code 1986.
                                        Intent intent = new Intent(ChoixComptePaiementActivity.this, CartPinAskActivity.class);
                                        intent.putExtra("amountpay", "" + bd2);
                                        intent.putExtra("amountpaybon", "" + amount);
                                        intent.putExtra("currency", amountCurrency);
                                        intent.putExtra("bname", beneficiaryName);
                                        intent.putExtra("bmsisdn", phoneNumber);
                                        intent.putExtra("amsisdn", currentUserMsisdn);
                                        intent.putExtra("Comptepaiement", paymentAccount);
                                        intent.putExtra("comptebox", compteBoxType);
                                        intent.putExtra("commission", finalCommission);
                                        intent.putExtra("chatChild", "Normal");
                                        intent.putExtra("groupcollectid", groupCollectId);
                                        intent.putExtra("userOrGroupId", groupCollectId);
                                        intent.putExtra("Quickaction", actionName);
                                        intent.putExtra("trcomments_nbre", groupCollectId);
                                        intent.putExtra("classe", "MoneyViewActivity");
                                        // Example: "Bank Account" with creditorType "" is sent as
                                        // "Bank Account-".
                                        intent.putExtra("accountselected", accountSelected + "-" + creditorType);
                                        intent.putExtra("email", email);
                                        intent.putExtra("isbankpay", isBankPay);
                                        // The expiry and the auto code travel in one extra, e.g.
                                        // the expiry text, ";" and then a five-character code.
                                        intent.putExtra("expiredperiod", expiredPeriod + ";" + autoPassCode);
                                        int requestCode = 1986;
                                        startActivityForResult(intent, requestCode);
                                    }

                                } else {

                                    Log.e(logTag, "Action limitMINTransfert  ELS " + String.valueOf(limitMinTransfer));
                                    // The three exempt actions skip the limits here and go to the
                                    // last branch below.
                                    if (!action.contains("Shopping") && !action.contains("eCollect") && !action.contains("eLikelemba")) {
                                        // The card label selects the card limits; every other
                                        // source uses the transfer limits. Example: limits 1 and
                                        // 500 refuse 600 as too high and 0.5 as too low, while 1
                                        // and 500 themselves pass.
                                        if (phoneEditText.getText().toString().contains("Visa,MasterCard")) {

                                            if (Double.parseDouble(amount) < limitMinCards) {
                                                showSuccessDialog(getString(R.string.quickstitre), getString(R.string.quickbalanceinférieuraumin), 1);
                                            } else if (Double.parseDouble(amount) > limitMaxCards) {
                                                showSuccessDialog(getString(R.string.quickstitre), getString(R.string.quickbalancesupérieuraumin), 1);
                                            } else {

                                                paymentAccount = phoneEditText.getText().toString().replaceAll("[^0-9.]", "");
                                                if (phoneEditText.getText().toString().contains("Visa,MasterCard")) {
                                                    paymentAccount = "4503458755984";
                                                }

                                                if (phoneEditText.getText().toString().contains("Interact") || phoneEditText.getText().toString().contains("Bank") || phoneEditText.getText().toString().contains("compte bancaire")) {
                                                    paymentAccount = "4503458755984";
                                                    String inGroupeNameep = UserSession.getPreference("partyid");
                                                    fetchPartyInfos(inGroupeNameep, currentUserMsisdn.replaceAll("\\+", ""));
                                                }


                                                // Same total rule as the wallet path: amount plus
                                                // finalCommission, rounded up to an integer only for
                                                // that one operator.
                                                Double montantA = Double.parseDouble(amount) + finalCommission;
                                                Log.e(logTag, "Action choix 4 " + currentUserMsisdn + ";" + paymentAccount + ";" + montantA);
                                                String amountPayText = "" + montantA;
                                                if (MobileMoneyOperator.detectOperator(paymentAccount.replaceAll("\\+", "")).contains("Mpesa")) {
                                                    montantA = Math.ceil(montantA);
                                                    amountPayText = "" + montantA.intValue();
                                                    Log.e(logTag, "Action Arrondir 4 " + Math.ceil(montantA));
                                                }

                                                Double amountpayvCarte = montantA * 100;
                                                Log.e(logTag, "Action choix 4 ==xx " + currentUserMsisdn + ";" + paymentAccount + ";" + montantA + " entier " + amountPayText + " Action " + actionName);

                                                Log.e(logTag, "Action choix commissionfinal 2 " + String.valueOf(finalCommission) + " amountpayvCarte " + amountpayvCarte);

                                                Log.e(logTag, "Action choix 4 " + currentUserMsisdn + ";" + paymentAccount);
                                                Log.e(logTag, "Action choix amountpay Montant 2 " + amountPayText);
                                                BigDecimal bd3 = new BigDecimal(amountPayText).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                                                Log.e(logTag, "Action choix amountpay Montant roundOff 2 " + bd3);

                                                Intent intent = new Intent(ChoixComptePaiementActivity.this, CartPinAskActivity.class);
                                                intent.putExtra("amountpay", "" + bd3);
                                                intent.putExtra("amountpaybon", "" + amount);
                                                intent.putExtra("currency", amountCurrency);
                                                intent.putExtra("bname", beneficiaryName);
                                                intent.putExtra("bmsisdn", phoneNumber);
                                                intent.putExtra("amsisdn", currentUserMsisdn);
                                                intent.putExtra("Comptepaiement", paymentAccount);
                                                intent.putExtra("comptebox", compteBoxType);
                                                intent.putExtra("commission", finalCommission);
                                                intent.putExtra("chatChild", "Normal");
                                                intent.putExtra("groupcollectid", groupCollectId);
                                                intent.putExtra("userOrGroupId", groupCollectId);
                                                intent.putExtra("Quickaction", actionName);
                                                intent.putExtra("trcomments_nbre", groupCollectId);
                                                intent.putExtra("classe", "MoneyViewActivity");
                                                intent.putExtra("accountselected", accountSelected + "-" + creditorType);
                                                intent.putExtra("email", email);
                                                intent.putExtra("isbankpay", isBankPay);
                                                intent.putExtra("expiredperiod", expiredPeriod + ";" + autoPassCode);

                                                final int requestCode = 1986;
                                                startActivityForResult(intent, requestCode);


                                            }
                                        } else {
                                            // Transfer limits apply to the operator, bank and
                                            // interact choices in the chosen currency.
                                            if (Double.parseDouble(amount) < limitMinTransfer) {
                                                showSuccessDialog(getString(R.string.quickstitre), getString(R.string.quickbalanceinférieuraumin), 1);
                                            } else if (Double.parseDouble(amount) > limitMaxTransfer) {
                                                showSuccessDialog(getString(R.string.quickstitre), getString(R.string.quickbalancesupérieuraumin), 1);
                                            } else {

                                                boolean carteDetected = phoneEditText.getText().toString().contains("Visa,MasterCard");

                                                paymentAccount = phoneEditText.getText().toString().replaceAll("[^0-9.]", "");
                                                if (phoneEditText.getText().toString().contains("Visa,MasterCard")) {
                                                    paymentAccount = "4503458755984";

                                                }

                                                if (phoneEditText.getText().toString().contains("Interact") || phoneEditText.getText().toString().contains("Bank") || phoneEditText.getText().toString().contains("compte bancaire")) {
                                                    paymentAccount = "4503458755984";
                                                    String inGroupeNameep = UserSession.getPreference("partyid");
                                                    fetchPartyInfos(inGroupeNameep, currentUserMsisdn.replaceAll("\\+", ""));
                                                }


                                                Double montantA = Double.parseDouble(amount) + finalCommission;
                                                Log.e(logTag, "Action choix 4 === " + currentUserMsisdn + ";" + paymentAccount + ";" + montantA);
                                                String amountPayText = "" + montantA;
                                                if (MobileMoneyOperator.detectOperator(paymentAccount.replaceAll("\\+", "")).contains("Mpesa")) {
                                                    montantA = Math.ceil(montantA);
                                                    amountPayText = "" + montantA.intValue();
                                                    Log.e(logTag, "Action Arrondir 4 " + Math.ceil(montantA));
                                                }

                                                Double amountpayvCarte = montantA * 100;
                                                Log.e(logTag, "Action choix 4 ==xx " + currentUserMsisdn + ";" + paymentAccount + ";" + montantA + " entier " + amountPayText + " Action " + actionName);

                                                Log.e(logTag, "Action choix commissionfinal 2 " + String.valueOf(finalCommission) + " amountpayvCarte " + amountpayvCarte);

                                                Log.e(logTag, "Action choix 4 " + currentUserMsisdn + ";" + paymentAccount);
                                                Log.e(logTag, "Action choix amountpay Montant 3 " + amountPayText);
                                                BigDecimal bd3 = new BigDecimal(amountPayText).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                                                Log.e(logTag, "Action choix amountpay Montant roundOff 3 " + bd3);

                                                Intent intent = new Intent(ChoixComptePaiementActivity.this, CartPinAskActivity.class);
                                                intent.putExtra("amountpay", "" + bd3);
                                                intent.putExtra("amountpaybon", "" + amount);
                                                intent.putExtra("currency", amountCurrency);
                                                intent.putExtra("bname", beneficiaryName);
                                                intent.putExtra("bmsisdn", phoneNumber);
                                                intent.putExtra("amsisdn", currentUserMsisdn);
                                                intent.putExtra("Comptepaiement", paymentAccount);
                                                intent.putExtra("comptebox", compteBoxType);
                                                intent.putExtra("commission", finalCommission);
                                                intent.putExtra("chatChild", "Normal");
                                                intent.putExtra("groupcollectid", groupCollectId);
                                                intent.putExtra("userOrGroupId", groupCollectId);
                                                intent.putExtra("Quickaction", actionName);
                                                intent.putExtra("trcomments_nbre", groupCollectId);
                                                intent.putExtra("classe", "MoneyViewActivity");
                                                intent.putExtra("accountselected", accountSelected + "-" + creditorType);
                                                intent.putExtra("email", email);
                                                intent.putExtra("isbankpay", isBankPay);
                                                intent.putExtra("expiredperiod", expiredPeriod + ";" + autoPassCode);

                                                final int requestCode = 1986;
                                                startActivityForResult(intent, requestCode);
                                            }

                                        }
                                    } else {
                                        // Exempt actions pay without balance or limit checks and
                                        // keep allowQuick at "Y".
                                        allowQuick = "Y";
                                        paymentAccount = phoneEditText.getText().toString().replaceAll("[^0-9.]", "");
                                        if (phoneEditText.getText().toString().contains("Visa,MasterCard")) {
                                            paymentAccount = "4503458755984";
                                        }

                                        if (phoneEditText.getText().toString().contains("Interact") || phoneEditText.getText().toString().contains("Bank") || phoneEditText.getText().toString().contains("compte bancaire")) {
                                            paymentAccount = "4503458755984";
                                            String inGroupeNameep = UserSession.getPreference("partyid");
                                            fetchPartyInfos(inGroupeNameep, currentUserMsisdn.replaceAll("\\+", ""));
                                        }

                                        Double montantA = Double.parseDouble(amount) + finalCommission;
                                        Log.e(logTag, "Action choix 4 " + currentUserMsisdn + ";" + paymentAccount + ";" + montantA);
                                        String amountPayText = "" + montantA;
                                        if (MobileMoneyOperator.detectOperator(paymentAccount.replaceAll("\\+", "")).contains("Mpesa")) {
                                            montantA = Math.ceil(montantA);
                                            amountPayText = "" + montantA.intValue();
                                            Log.e(logTag, "Action Arrondir 4 " + Math.ceil(montantA));
                                        }

                                        Double amountpayvCarte = montantA * 100;
                                        Log.e(logTag, "Action choix 4 ==xx " + currentUserMsisdn + ";" + paymentAccount + ";" + montantA + " entier " + amountPayText + " Action " + actionName);

                                        Log.e(logTag, "Action choix commissionfinal 2 " + String.valueOf(finalCommission) + " amountpayvCarte " + amountpayvCarte);

                                        Log.e(logTag, "Action choix 4 " + currentUserMsisdn + ";" + paymentAccount);
                                        Log.e(logTag, "Action choix amountpay Montant 2 " + amountPayText);
                                        BigDecimal bd3 = new BigDecimal(amountPayText).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                                        Log.e(logTag, "Action choix amountpay Montant roundOff 2 " + bd3);

                                        Intent intent = new Intent(ChoixComptePaiementActivity.this, CartPinAskActivity.class);
                                        intent.putExtra("amountpay", "" + bd3);
                                        intent.putExtra("amountpaybon", "" + amount);
                                        intent.putExtra("currency", amountCurrency);
                                        intent.putExtra("bname", beneficiaryName);
                                        intent.putExtra("bmsisdn", phoneNumber);
                                        intent.putExtra("amsisdn", currentUserMsisdn);
                                        intent.putExtra("Comptepaiement", paymentAccount);
                                        intent.putExtra("comptebox", compteBoxType);
                                        intent.putExtra("commission", finalCommission);
                                        intent.putExtra("chatChild", "Normal");
                                        intent.putExtra("groupcollectid", groupCollectId);
                                        intent.putExtra("userOrGroupId", groupCollectId);
                                        intent.putExtra("Quickaction", actionName);
                                        intent.putExtra("trcomments_nbre", groupCollectId);
                                        intent.putExtra("classe", "MoneyViewActivity");
                                        intent.putExtra("accountselected", accountSelected + "-" + creditorType);
                                        intent.putExtra("email", email);
                                        intent.putExtra("isbankpay", isBankPay);
                                        intent.putExtra("expiredperiod", expiredPeriod + ";" + autoPassCode);

                                        final int requestCode = 1986;
                                        startActivityForResult(intent, requestCode);

                                    }
                                }

                            }
                        }
                    }


                } else {
                    showSuccessDialog(getString(R.string.quickstitre), getString(R.string.no_internet_connection1), 1);
                }


            }

        });
    }

    /**
     * Inflates menu_mainbxadd; returning true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        this.getMenuInflater().inflate(R.menu.menu_mainbxadd, menu);
        return true;
    }


    /**
     * Home closes the screen and new_card_item does nothing. Refresh reloads the parameters,
     * balance, bank accounts, country check and fees, then shows a notice at once while those
     * requests are still running. The local number is cut out the same way onCreate does it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                this.finish();
                break;
            case R.id.new_card_item:

                break;



            case R.id.new_refresh_item:

                if (NetworkUtils.isOnline(this)) {
                    // Refresh reads a different configuration path than the parameter request in
                    // onCreate.
                    loadParameters("https://api.wallet.example:8543/api/transfer/v1/1/config");
                }
                // Refresh takes the account from UserSession.loggedAccount, not getMsisdn, for the
                // balance and bank account requests.
                String loggedAccounthh = UserSession.loggedAccount();
                String myRealPhone2 = UserSession.loggedAccount();
                myRealPhone2 = myRealPhone2.replaceAll("\\+", "");
                String temprhone2 = myRealPhone2.replaceAll("\\+", "");

                // Local number without the 243 country code
                if (temprhone2.startsWith("243")) {
                    myRealPhone2 = temprhone2.replaceAll("\\+", "").substring(3, 12);
                }

                if (NetworkUtils.isOnline(this)) {
                    loadBalance(loggedAccounthh.replaceAll("\\+", ""));
                    // The new reply replaces paymentOptions and the operator numbers.
                    loadBankAccounts("https://api.wallet.example:8543/api/transfer/" + myRealPhone2 + "/v1/bank?type=1");
                }


                try {
                    if (NetworkUtils.isOnline(this)) {
                        String countryCodeb22 = "" + " " + AppUtils.regionCodeForPhone("+" + phoneNumber.replaceAll("\\+", ""));
                        fetchCountryCheck(countryCodeb22, "1");
                    }
                }
                catch (NumberParseException e) {
                    e.printStackTrace();
                    Log.e(logTag, "now ========== NumberParseException 112 " + e.getMessage());
                }
                Log.e(logTag, "now ========== fetchCountryFees 111 " + userMsisdn.replaceAll("\\+", "") + " and " + phoneNumber.replaceAll("\\+", ""));

                Log.e(logTag, "now ========== fetchCountryFees 112 " + userMsisdn + " and " + phoneNumber);

                try {
                    Log.e(logTag, "now ========== fetchCountryFees " + AppUtils.regionCodeForPhone(userMsisdn));
                    if (NetworkUtils.isOnline(this)) {
                        String fromRegion = "" + AppUtils.regionCodeForPhone(userMsisdn);
                        String toRegion = "" + AppUtils.regionCodeForPhone(phoneNumber);
                        fetchCountryFees(fromRegion, toRegion, amount, userMsisdn.replaceAll("\\+", ""));
                    }

                }
                catch (NumberParseException e) {
                    e.printStackTrace();
                    Log.e(logTag, "now ========== fetchCountryFees " + e.getMessage());
                }

                // The notice appears immediately, and the reloaded values arrive afterwards.
                showSuccessDialog(getString(R.string.alertetitr), getString(R.string.passrefres), 1);

                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    // Highlights the operator matching the local number prefix
    public void updateOperatorView(String phoneNumberLocally, String localNumber) {

        // Called only when the wallet is disabled, with the sender's full and local numbers. It
        // highlights the button whose prefix group matches the local number and writes that label
        // into phoneEditText. It sets neither accountSelected nor a fee, so confirm still asks for
        // a source until one is tapped. Only the first and third groups also set
        // compteRecuTextView.
        if (localNumber.startsWith("84") || localNumber.startsWith("85") || localNumber.startsWith("80")) {
            orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
            walletButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            if (currencyFlagImage != null) currencyFlagImage.setVisibility(View.GONE);
            compteRecuTextView.setText("Orange Money");

            isBankPay = false;
            promoCheckBox.setChecked(false);
            phoneEditText.setText(labelPrefix + " Orange Money ( " + phoneNumberLocally + ") ");
        }
        if (localNumber.startsWith("81") || localNumber.startsWith("82")) {
            mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
            walletButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            if (currencyFlagImage != null) currencyFlagImage.setVisibility(View.GONE);

            isBankPay = false;
            promoCheckBox.setChecked(false);
            phoneEditText.setText(labelPrefix + " Mpesa ( " + phoneNumberLocally + ") ");
        }
        if (localNumber.startsWith("97") || localNumber.startsWith("99") || localNumber.startsWith("98")) {
            airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
            walletButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            if (currencyFlagImage != null) currencyFlagImage.setVisibility(View.GONE);

            compteRecuTextView.setText("Airtel Money");

            isBankPay = false;
            promoCheckBox.setChecked(false);
            phoneEditText.setText(labelPrefix + " Airtel Money ( " + phoneNumberLocally + ") ");
        }
    }


    /**
     * Matches the recipient's international digits against "243" plus the operator prefixes to
     * show the operator's label and logo in closeButton. Any other number, including "243" numbers
     * outside these groups, fetches creditor agents for regionCode through the logged-in number,
     * and the picker opens if any come back. Glide failures are only printed.
     */
    public void loadOperatorData(String regionCode, String recipientNumber, String whatsappanums, String genderGender) {

        Log.e(logTag, "load file 1 " + recipientNumber + " cc " + regionCode);

        if (recipientNumber.startsWith("24384") || recipientNumber.startsWith("24385") || recipientNumber.startsWith("24380")) {
            compteRecuTextView.setText("Orange Money");
            try {
                Glide.with(ChoixComptePaiementActivity.this).load(R.drawable.orangemoney3).into(closeButton);
            }
            catch (Exception exc) {

                exc.printStackTrace();
            }
        } else if (recipientNumber.startsWith("24381") || recipientNumber.startsWith("24382") ) {
            compteRecuTextView.setText("Mpesa");
            try {
                Glide.with(ChoixComptePaiementActivity.this).load(R.drawable.mpesalogo).into(closeButton);
            }
            catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        else if (recipientNumber.startsWith("24397") || recipientNumber.startsWith("24399") || recipientNumber.startsWith("24398") ) {
            compteRecuTextView.setText("Airtel Money");
            try {
                Glide.with(ChoixComptePaiementActivity.this).load(R.drawable.airtelmonb72).into(closeButton);
            }
            catch (Exception exc) {
                exc.printStackTrace();
            }
        } else {
            Log.e(logTag, "load file " + regionCode);
            // A fresh list is needed because loadCreditorAgents appends.
            agentList = new ArrayList<>();
            loadCreditorAgents("https://api.wallet.example:8543/api/transfer/" + userMsisdn.replaceAll("\\+","") + "/v1/creditoragentlist?CreditorAgentList&countryCode=" + regionCode);
        }

    }
    /**
     * Finishing without setResult returns RESULT_CANCELED to the caller, the same as a plain back
     * press.
     */
    @Override
    public void onBackPressed() {

        this.finish();
    }

    /**
     * Looks up the beneficiary's account by local number on a background thread. It sets
     * accountExists to "no" when the reply's responseCode is "1050" and to "yes" otherwise, and
     * copies the account status into accountPrefixValue. It returns "code|number|RIEN", or
     * "UNDEFINED" after a network or JSON error. onPostExecute only logs the code part, and the
     * fields it set are read later on the main thread.
     */
    private class AccountInfoTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String responseCode = "500";
            String finalResult = "500";

            OkHttpClient client2 = new OkHttpClient();
            // Only the connect timeout is set to 15 seconds; reads use the client default.
            client2.setConnectTimeout(15L, TimeUnit.SECONDS);
            RequestBody.create(MediaType.parse("application/json"), params[0]);

            Log.d(logTag,"Don Creation Request : "+ params[1] + " - "+params[0]);

            // A GET without a body, with fixed request headers. The first parameter, "Json", is
            // used only in logs and in a RequestBody that is never sent.
            com.squareup.okhttp.Request request2 = new com.squareup.okhttp.Request.Builder().url("https://api.wallet.example:8543/api/transfer/" + params[1] + "/v1/account").get()
                    .addHeader("Content-Type", "application/json").addHeader("Cache-Control", "no-cache")
                    .addHeader("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                    .build();
            try {
                com.squareup.okhttp.Response response2 = client2.newCall(request2).execute();

                String accountResponse = response2.body().string();

                // The status code is taken from networkResponse.
                responseCode = Integer.toString(response2.networkResponse().code());

                Log.d(logTag,"Don httpres avant getAccountInfoTaskB : "+ responseCode);

                // The body is parsed before the status is checked, so a non-JSON error body ends
                // in the catch with "UNDEFINED".
                JSONObject theResponse = new JSONObject(accountResponse);


                Log.d(logTag,"Payement httpres getAccountInfoTaskB: "+ responseCode);


                // Only a 200 reply reads the fields. A missing key in any getString throws into
                // the catch, and accountExists then stays as it was.
                if(responseCode.equals("200"))
                {
                    String myPhone = params[1];

                    String reponsenoms =  theResponse.getString("noms");
                    String reponseprenom =  theResponse.getString("prenom");
                    String reponseiduploaded =  theResponse.getString("iduploaded");
                    String reponseidtypeupload =  theResponse.getString("idtypeupload");
                    String reponseiptranslimit =  theResponse.getString("translimit");
                    String reponseiplimitj =  theResponse.getString("limitj");
                    String reponseiplimitm =  theResponse.getString("limitm");
                    String reponseilimitcountj =  theResponse.getString("limitcountj");
                    String reponseiplimitin =  theResponse.getString("limitin");
                    String reponseiplimitout =  theResponse.getString("limitout");
                    String reponseiphoneserial =  theResponse.getString("phoneserial");
                    String reponseipartyid =  theResponse.getString("partyid");
                    String reponseastatus =  theResponse.getString("astatus");
                    String reponseipromo =  theResponse.getString("promo");
                    String reponseipwebpin =  theResponse.getString("webpin");


                    String reponseCodeB =  theResponse.getString("responseCode");

                    accountPrefixValue = reponseastatus;

                    // "1050" is the only reply code that marks the beneficiary as having no
                    // account.
                    if(reponseCodeB.equals("1050"))
                    {
                        accountExists = "no";
                    }
                    else
                    {
                        accountExists = "yes";
                    }


                    Log.d(logTag,"noms Response getAccountInfoTaskB: "+ reponsenoms);
                    Log.d(logTag,"prenom Response getAccountInfoTaskB: "+ reponseprenom);
                    Log.d(logTag,"iduploaded Response getAccountInfoTaskB: "+ reponseiduploaded);
                    Log.d(logTag,"idtypeupload Response getAccountInfoTaskB: "+ reponseidtypeupload);
                    Log.d(logTag,"limitj Response getAccountInfoTaskB: "+ reponseiplimitj);


                    // Example: "200|812345678|RIEN".
                    finalResult = responseCode + "|" + myPhone + "|RIEN";

                }
                else
                {
                    String myPhone = params[1];
                    finalResult = responseCode + "|" + myPhone + "|RIEN";
                }

            } catch (IOException | JSONException e) {
                e.printStackTrace();
                Log.d(logTag,"Payement IOException getAccountInfoTask: "+ e.getMessage());

                finalResult ="UNDEFINED";
            }
            return finalResult;
        }

        @Override
        protected void onPostExecute(String result) {

            Log.d(logTag,"Payement GETTING OnPost Code getAccountInfoTask : "+ result);
            // For "UNDEFINED" the split returns the whole string as its first part.
            String responseCode = result.split("\\|")[0].toString();
            Log.d(logTag,"Payement GETTING OnPost ON CODE ONLY  getAccountInfoTask : "+ responseCode);

        }

    }

    /**
     * Fetches the sender's own account the same way and saves its fields in UserSession under
     * their names, also keeping partyId in the field. When "iduploaded" is "yes" it sets three id
     * flags as well. Nothing is saved on a non-200 reply, and a missing key stops the saving
     * partway. Queued first in onCreate, it runs before the beneficiary tasks on the serial
     * executor.
     */
    private class AccountInfoSaveTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String responseCode = "500";
            String finalResult = "500";

            OkHttpClient client2 = new OkHttpClient();
            client2.setConnectTimeout(15L, TimeUnit.SECONDS);
            RequestBody.create(MediaType.parse("application/json"), params[0]);

            Log.d(logTag,"Don Creation Request : "+ params[1] + " - "+params[0]);

            com.squareup.okhttp.Request request2 = new com.squareup.okhttp.Request.Builder().url("https://api.wallet.example:8543/api/transfer/" + params[1] + "/v1/account").get()
                    .addHeader("Content-Type", "application/json").addHeader("Cache-Control", "no-cache")
                    .addHeader("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                    .build();
            try {
                com.squareup.okhttp.Response response2 = client2.newCall(request2).execute();

                String accountResponse = response2.body().string();

                responseCode = Integer.toString(response2.networkResponse().code());

                Log.d(logTag,"Don httpres avant getAccountInfoTask : "+ responseCode);

                JSONObject theResponse = new JSONObject(accountResponse);


                Log.d(logTag,"Payement httpres getAccountInfoTask: "+ responseCode);


                if(responseCode.equals("200"))
                {
                    String myPhone = params[1];

                    String reponsenoms =  theResponse.getString("noms");
                    String reponseprenom =  theResponse.getString("prenom");
                    String reponseiduploaded =  theResponse.getString("iduploaded");
                    String reponseidtypeupload =  theResponse.getString("idtypeupload");
                    String reponseiptranslimit =  theResponse.getString("translimit");
                    String reponseiplimitj =  theResponse.getString("limitj");
                    String reponseiplimitm =  theResponse.getString("limitm");
                    String reponseilimitcountj =  theResponse.getString("limitcountj");
                    String reponseiplimitin =  theResponse.getString("limitin");
                    String reponseiplimitout =  theResponse.getString("limitout");
                    String reponseiphoneserial =  theResponse.getString("phoneserial");
                    partyId =  theResponse.getString("partyid");
                    String reponseastatus =  theResponse.getString("astatus");
                    String reponseipromo =  theResponse.getString("promo");
                    String reponseipwebpin =  theResponse.getString("webpin");

                    UserSession.saveValue("iduploaded",reponseiduploaded);
                    UserSession.saveValue("idtypeupload",reponseidtypeupload);
                    UserSession.saveValue("translimit",reponseiptranslimit);
                    UserSession.saveValue("limitj",reponseiplimitj);
                    UserSession.saveValue("limitj",reponseiplimitj);
                    UserSession.saveValue("limitin",reponseiplimitin);
                    UserSession.saveValue("limitcountj",reponseilimitcountj);
                    UserSession.saveValue("limitout",reponseiplimitout);
                    UserSession.saveValue("phoneserial",reponseiphoneserial);
                    UserSession.saveValue("partyid",partyId);
                    UserSession.saveValue("astatus",reponseastatus);
                    UserSession.saveValue("promo",reponseipromo);
                    UserSession.saveValue("webpin",reponseipwebpin);


                    Log.d(logTag,"noms Response getAccountInfoTask: "+ reponsenoms);
                    Log.d(logTag,"prenom Response getAccountInfoTask: "+ reponseprenom);
                    Log.d(logTag,"iduploaded Response getAccountInfoTask: "+ reponseiduploaded);
                    Log.d(logTag,"idtypeupload Response getAccountInfoTask: "+ reponseidtypeupload);
                    Log.d(logTag,"limitj Response getAccountInfoTask: "+ reponseiplimitj);


                    // Only "yes" sets the three flags; any other value leaves them as they were.
                    if(reponseiduploaded.equals("yes"))
                    {
                        UserSession.setIdUploaded("yes");
                        UserSession.setIdTypeUpload("yes");
                        UserSession.setIdChecked("yes");
                    }

                    finalResult = responseCode + "|" + myPhone + "|RIEN";

                }
                else
                {
                    String myPhone = params[1];
                    finalResult = responseCode + "|" + myPhone + "|RIEN";
                }

            } catch (IOException | JSONException e) {
                e.printStackTrace();
                Log.d(logTag,"Payement IOException getAccountInfoTask: "+ e.getMessage());

                finalResult ="UNDEFINED";
            }
            return finalResult;
        }

        @Override
        protected void onPostExecute(String result) {

            Log.d(logTag,"Payement GETTING OnPost Code getAccountInfoTask : "+ result);
            String responseCode = result.split("\\|")[0].toString();
            Log.d(logTag,"Payement GETTING OnPost ON CODE ONLY  getAccountInfoTask : "+ responseCode);

        }

    }


    /**
     * Repeats AccountInfoTask's request for the same beneficiary, but handles errors differently
     * and returns accountExists itself. Queued right after AccountInfoTask on the serial executor,
     * it runs second, so its outcome is the value accountExists keeps. A non-200 reply leaves
     * accountExists as the earlier task set it.
     */
    private class AccountInfoCheckTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String responseCode = "500";
            String finalResult = "500";

            OkHttpClient client2 = new OkHttpClient();
            client2.setConnectTimeout(15L, TimeUnit.SECONDS);
            RequestBody.create(MediaType.parse("application/json"), params[0]);

            Log.d(logTag,"Don Creation Request : "+ params[1] + " - "+params[0]);

            com.squareup.okhttp.Request request2 = new com.squareup.okhttp.Request.Builder().url("https://api.wallet.example:8543/api/transfer/" + params[1] + "/v1/account").get()
                    .addHeader("Content-Type", "application/json").addHeader("Cache-Control", "no-cache")
                    .addHeader("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                    .build();
            try {
                com.squareup.okhttp.Response response2 = client2.newCall(request2).execute();

                String accountResponse = response2.body().string();

                responseCode = Integer.toString(response2.networkResponse().code());

                Log.d(logTag,"Don httpres avant getAccountInfoTaskBCheck : "+ responseCode);

                JSONObject theResponse = new JSONObject(accountResponse);


                Log.d(logTag,"Payement httpres getAccountInfoTaskBCheck: "+ responseCode);


                if(responseCode.equals("200"))
                {
                    String myPhone = params[1];

                    String reponsenoms =  theResponse.getString("noms");
                    String reponseprenom =  theResponse.getString("prenom");
                    String reponseiduploaded =  theResponse.getString("iduploaded");
                    String reponseidtypeupload =  theResponse.getString("idtypeupload");
                    String reponseiptranslimit =  theResponse.getString("translimit");
                    String reponseiplimitj =  theResponse.getString("limitj");
                    String reponseiplimitm =  theResponse.getString("limitm");
                    String reponseilimitcountj =  theResponse.getString("limitcountj");
                    String reponseiplimitin =  theResponse.getString("limitin");
                    String reponseiplimitout =  theResponse.getString("limitout");
                    String reponseiphoneserial =  theResponse.getString("phoneserial");
                    String reponseipartyid =  theResponse.getString("partyid");
                    String reponseastatus =  theResponse.getString("astatus");
                    String reponseipromo =  theResponse.getString("promo");
                    String reponseipwebpin =  theResponse.getString("webpin");


                    String reponseCodeB =  theResponse.getString("responseCode");

                    accountPrefixValue = reponseastatus;

                    if(reponseCodeB.equals("1050"))
                    {
                        accountExists = "no";
                    }
                    else
                    {
                        accountExists = "yes";
                    }


                    Log.d(logTag,"noms Response getAccountInfoTaskBCheck: "+ reponsenoms);
                    Log.d(logTag,"prenom Response getAccountInfoTaskBCheck: "+ reponseprenom);
                    Log.d(logTag,"iduploaded Response getAccountInfoTaskBCheck: "+ reponseiduploaded);
                    Log.d(logTag,"idtypeupload Response getAccountInfoTaskBCheck: "+ reponseidtypeupload);
                    Log.d(logTag,"limitj Response getAccountInfoTaskBCheck: "+ reponseiplimitj);


                    finalResult = responseCode + "|" + myPhone + "|RIEN";

                }
                else
                {
                    String myPhone = params[1];
                    finalResult = responseCode + "|" + myPhone + "|RIEN";
                }

            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // Any exception first marks the account as absent. The test below turns it back to
                // "yes" only when the message names the missing "responseCode" key, as
                // JSONObject.getString reports it; a different missing key, such as "noms", leaves
                // "no".
                accountExists = "no";

                // A missing responseCode still means the account exists
                if(e.getMessage() != null && e.getMessage().contains("No value for responseCode"))
                {
                    accountExists = "yes";
                }
                Log.d(logTag,"Payement IOException getAccountInfoTaskBCheck: "+ e.getMessage());


            }
            // Returns "yes" or "no", or after a non-200 reply whatever the earlier task set. The
            // task has no onPostExecute, so only the field change matters.
            return accountExists;
        }

    }
}
