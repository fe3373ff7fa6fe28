package com.obrador.masolo.additions.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;

import com.google.i18n.phonenumbers.NumberParseException;
import com.hbb20.CountryCodePicker;
import com.obrador.masolo.R;
import com.obrador.masolo.additions.CartPinAskActivity;
import com.obrador.masolo.additions.extraviews.MyTextView_Roboto_Regular;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import app.action.AppUtils;
import app.action.MobileMoneyOperator;
import models.BankAccount;
import model.CreditorAgent;
import models.CurrencyItem;
import app.store.NetworkUtils;
import app.store.UserSession;

/**
 * Screen where the sender picks the account that pays a transfer: the QuickShare wallet
 * (cardButton), one of four mobile-money operators, a card (cardButton2), a bank account
 * (bankAccountButton2) or interactButton. Each choice shows its fee, and confirm checks limits or
 * balance before handing amount, fee and paying account to CartPinAskActivity. Most settings come
 * from UserSession preferences read as strings. The numeric ones are parsed with
 * Double.parseDouble, so any missing or non-numeric value other than "promo" throws during
 * onCreate.
 */
public class ChoixComptePaiementActivity extends AppCompatActivity {

    private String selectedPaymentType;
    private String balanceSwitch;
    private String bankAccountInfo;
    private CountryCodePicker countryCodePicker;
    private Double balanceUsd;
    private Double commissionQuickShare;
    private Button confirmButton;
    private Double balanceCdf;
    private Double commissionOtherOperators;
    private Double commissionVdcOthers;
    private Double commissionAirtelOthers;
    private List<BankAccount> bankAccounts;
    private Double commissionCardsOthers;
    private List<CreditorAgent> agentList;
    private Double commissionCardsOrange;
    private String allowQuick;
    private AppCompatSpinner currencySpinner;
    private Double commissionCardsVdc;
    private List<CurrencyItem> currencyList;
    private Double commissionCardsAirtel;
    private Double commissionCardsBanks;
    private String orangeMoneyNumber;
    private Double commissionCdf;
    private String mpesaNumber;
    private Double finalCommission;
    private String accountPrefix;
    private String airtelNumber;
    private ImageButton cardButton;
    private String cardLabel;
    private Double limitMinCardsUsd;
    private ImageButton orangeButton;
    private String africelNumber;
    private Double limitMinCardsCdf;
    private ImageButton mpesaButton;
    private String expiredPeriod;
    private Double limitMaxCardsUsd;
    private ImageButton airtelButton;
    private TextView receiverCountryText;
    private Double limitMaxCardsCdf;
    private ImageButton africelButton;
    private String autoPassCode;
    private Double limitMinTransferUsd;
    private ImageView cardButton2;
    private String creditorType;
    private Double limitMinTransferCdf;
    private String flowType;
    private Double limitMaxTransferUsd;
    private ImageView bankAccountButton2;
    private Double limitMaxTransferCdf;
    private ImageView interactButton;
    private String accountPrefixValue;
    private Double limitMinCards;
    private TextView phoneEditText;
    private String accountExists;
    private Double limitMaxCards;
    private TextView amountText;
    private String amountCurrency;
    private Double limitMinTransfer;
    private ImageButton backButton;
    private TextView amountLabel;
    private String amount;
    private Double limitMaxTransfer;
    private ImageButton feesButton;
    private TextView beneficiaryText;
    private String paymentReference;
    private Double commissionDirect;
    private ImageButton beneficiaryButton;
    private TextView convertedAmountText;
    private String accountSelected;
    private ImageButton closeButton;
    private TextView accountNumberText;
    private String acceptedDevise;
    private String bankName2;
    private TextView fraisPromoTextView;
    private String quoteCode;
    private String email;
    private TextView feeHintText;
    private String amountPayString;
    private String accountBox;
    private String payerPrefix;
    private String action;
    private String canadaCurrency;
    private String groupCollectId;
    private String acceptedDeviseCopy;
    private String operation;
    private String displayCurrency;
    private String quickAction;
    private String allowedBuckzyCountry;
    private String fraisUba;
    private LinearLayout feeLayout;
    private String allowedBuckzyVisa;
    private String bankFlag;
    private LinearLayout cashLayout;
    private String allowedBuckzyCountryA;
    private MyTextView_Roboto_Regular mainText;
    private String allowedBuckzyPlaidCad;
    private LinearLayout cardLayout;
    private String pendingTax;
    private LinearLayout fraisPromoLayout;
    private String exchangeCurrency;
    private String pendingLabel;
    private String exchangeBase;
    private String checkedBoxLabel;
    private String allowedVdc;
    private String compteBoxType;
    private String allowedOrange;
    private CheckBox promoCheckBox;
    private String allowedAirtel;
    private MyTextView_Roboto_Regular titleText;
    private String allowedAfricel;
    private MyTextView_Roboto_Regular robotoSubtitle;
    private String allowedOthers;
    private String paymentType;
    private String logTag = ChoixComptePaiementActivity.class.getName();
    /**
     * Every label written to phoneEditText starts with this prefix. Confirm searches those labels
     * for "Visa,MasterCard", "Interact", "Bank" and "compte bancaire", and strips them to digits
     * to get the paying account. The label wording is therefore part of the selection state, not
     * only display text.
     */
    private String labelPrefix = " ";
    private String actionName = "";
    private String beneficiaryName = "";
    private String phoneNumber = "";
    private String countryCode2 = "";
    private String paymentAccount = "";
    private String actionCode = "";
    private boolean isBankPay = false;
    private Double commission;
    /**
     * Chained assignment: commission and promo both start at 0.0. While commission keeps this
     * value, every SrvTariff "1" card or bank fee built from it (commission, or commission times
     * commissionCdf) is 0.0. The zero check that follows each such fee then falls back to the
     * per-card rate.
     */
    private Double promo = commission = 0.0;


    /**
     * The order of steps matters. Views are bound first, and extras are read before any fee is
     * computed because every percentage fee needs amount. The touch and click handlers registered
     * at the end read fields filled by all the earlier steps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choix_compte_paiement);
        bindViews();

        countryCode2 = UserSession.getMsisdn();

        String currentUserMsisdn = UserSession.getMsisdn();
        accountPrefixValue = "0";
        UserSession.getUserPrefix();
        // For numbers starting with 243, only the nine digits after the prefix are kept, e.g.
        // "+243812345678" becomes "812345678". This local form is what the bank-account URL and
        // AccountInfoSaveTask receive. substring(3, 12) throws StringIndexOutOfBoundsException
        // when fewer than twelve digits remain after removing "+", and any digits past the twelfth
        // are dropped.
        String currentUserMsisdnSansSigne = currentUserMsisdn.replaceAll("\\+", "");
        if (currentUserMsisdn.replaceAll("\\+", "").startsWith("243")) {
            currentUserMsisdnSansSigne = currentUserMsisdn.replaceAll("\\+", "").substring(3, 12);
        }
        // Configuration, balance and bank accounts are requested only while online. Offline, the
        // fields they would fill keep the defaults set in onCreate, and confirm reports the
        // missing connection on its own.
        if (NetworkUtils.isOnline(this)) {
            String url = "https://api.payments.example:8543/api/quicksre/v1/" + "1" + "/config";
            loadParameters(url);
        }
        if (NetworkUtils.isOnline(this)) {

            new AccountInfoSaveTask().execute("Json", currentUserMsisdnSansSigne);
        }

        // The promotion dialog is shown when codeidd ends with "PR" and partyid does not end with
        // "SOUSC". The card handler uses the opposite partyid case (both suffixes present) to show
        // fraisPromo as the fee.
        if (UserSession.getPreference("codeidd").endsWith("PR") && !UserSession.getPreference("partyid").endsWith("SOUSC")) {
            this.showPromotionDialog();
        }
        // extras stays null when the activity is started without extras. In that case amount stays
        // null, and the first Double.parseDouble(amount) below throws NullPointerException. A
        // "montant" extra holding a number is required.
        Bundle extras = getIntent().getExtras();
        // Default expiry is one day ahead. When extras exist, the "expiredperiod" extra replaces
        // it, even with null if that key is absent, because Bundle.getString returns null for
        // missing keys.
        expiredPeriod = AppUtils.dateAfterDays(1);
        bankAccounts = new ArrayList<>();

        accountSelected = "";
        // allowQuick starts at "No". Confirm refuses every payment while it stays "No", except
        // Shopping, eCollect and eLikelemba actions, which the confirm handler switches to "Y"
        // itself.
        allowQuick = "No";
        String currentUserMsisdnSansSigne3 = currentUserMsisdn.replaceAll("\\+", "");
        if (currentUserMsisdn.replaceAll("\\+", "").startsWith("243")) {
            currentUserMsisdnSansSigne3 = currentUserMsisdn.replaceAll("\\+", "").substring(3, 12);
        }

        if (NetworkUtils.isOnline(this)) {

            // The balance is requested with the full digit string including the country code. The
            // bank-account URL below uses the nine-digit local form instead.
            loadBalance(currentUserMsisdn.replaceAll("\\+", ""));

            String urlBank = "https://api.payments.example:8543/api/quicksre/" + currentUserMsisdnSansSigne + "/v1/bank?type=1";
            loadBankAccounts(urlBank);
        }
        balanceSwitch = "1";
        // With the wallet disabled, the QuickShare choice (cardButton) is hidden.
        // updateOperatorView receives both the raw and the local form of the sender number.
        if (UserSession.getPreference("isWalletEnabled").equals("0")) {
            cardButton.setVisibility(View.GONE);
            updateOperatorView(UserSession.getMsisdn(), currentUserMsisdnSansSigne);
        }
        flowType = "no";
        // "bname", "bmsisdn" and "action" are each read into two fields, so action and actionCode
        // always hold the same string. "comptebox" likewise fills both accountBox and
        // compteBoxType. "bmsisdn" and "action" must be present: phoneNumber and action have
        // string methods called on them later without null checks.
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
            isBankPay = extras.getBoolean("isbankpay");
            email = extras.getString("email");
            expiredPeriod = extras.getString("expiredperiod");
            groupCollectId = extras.getString("groupcollectid");
            operation = extras.getString("operation");
            // flowType starts as "no". A "tinda" extra equal to "tinda" later reduces the choices
            // to the wallet button only.
            flowType = extras.getString("tinda");
        }

        // promo is reset to 0.0 so that a missing or unparsable "promo" preference, caught below,
        // leaves no promotion.
        promo = 0.0;

        // Each preference is a percentage of the transfer amount. Example: commission "2" with
        // montant "150" gives 2 × 150 / 100 = 3.0. Names ending in Others are the rates used when
        // the payer's operator differs from the recipient's; the Cards rates are used for card and
        // bank payments.
        commissionQuickShare = (Double.parseDouble(UserSession.getPreference("commission")) * Double.parseDouble(amount)) / 100;
        commissionOtherOperators = (Double.parseDouble(UserSession.getPreference("commissionOrangeAutres")) * Double.parseDouble(amount)) / 100;
        commissionVdcOthers = (Double.parseDouble(UserSession.getPreference("commissionVDCAutres")) * Double.parseDouble(amount)) / 100;
        commissionAirtelOthers = (Double.parseDouble(UserSession.getPreference("commissionAirtelAutres")) * Double.parseDouble(amount)) / 100;
        commissionCardsOthers = (Double.parseDouble(UserSession.getPreference("commissionCartesAutres")) * Double.parseDouble(amount)) / 100;
        commissionCardsOrange = (Double.parseDouble(UserSession.getPreference("commissionCartesOrange")) * Double.parseDouble(amount)) / 100;
        commissionCardsVdc = (Double.parseDouble(UserSession.getPreference("commissionCartesVDC")) * Double.parseDouble(amount)) / 100;
        commissionCardsAirtel = (Double.parseDouble(UserSession.getPreference("commissionCartesAirtel")) * Double.parseDouble(amount)) / 100;
        commissionCardsBanks = (Double.parseDouble(UserSession.getPreference("commissionCartesBanques")) * Double.parseDouble(amount)) / 100;
        commissionCardsVdc = (Double.parseDouble(UserSession.getPreference("commissionCartesVDC")) * Double.parseDouble(amount)) / 100;

        // Minimum and maximum limits are absolute amounts, one pair per currency. Cards and
        // transfers have separate pairs. Confirm copies one pair into limitMinCards/limitMaxCards
        // and limitMinTransfer/limitMaxTransfer according to amountCurrency.
        limitMinCardsUsd = Double.parseDouble(UserSession.getPreference("limitMINCartesTransfertUSD"));
        limitMinCardsCdf = Double.parseDouble(UserSession.getPreference("limitMINCartesTransfertCDF"));
        limitMaxCardsUsd = Double.parseDouble(UserSession.getPreference("limitMAXCartesTransfertUSD"));

        limitMaxCardsCdf = Double.parseDouble(UserSession.getPreference("limitMAXCartesTransfertCDF"));
        limitMinTransferUsd = Double.parseDouble(UserSession.getPreference("limitMINTransfertUSD"));
        limitMinTransferCdf = Double.parseDouble(UserSession.getPreference("limitMINTransfertCDF"));
        limitMaxTransferUsd = Double.parseDouble(UserSession.getPreference("limitMAXTransfertUSD"));
        limitMaxTransferCdf = Double.parseDouble(UserSession.getPreference("limitMAXTransfertCDF"));
        // commissionDirect is used as the fee itself, not as a percentage. It applies when the
        // payer picks the same operator as the recipient.
        commissionDirect = Double.parseDouble(UserSession.getPreference("commissionDirect"));
        // commissionCdf is a multiplier. With SrvTariff "1", the non-Orange card and bank fees are
        // commission × commissionCdf.
        commissionCdf = Double.parseDouble(UserSession.getPreference("factorCoefficient"));
        // promo is the only optional numeric preference. A parse failure is logged and promo stays
        // 0.0, which also hides the promotion row below.
        try {
            promo = Double.parseDouble(UserSession.getPreference("promo"));
        } catch (Exception e) {
            Log.e(logTag, "Action promos --> " + e.getMessage());
        }

        // Checks whether the beneficiary already has an account
        accountExists = "no";
        // The recipient number goes through the same "+"-stripping and nine-digit cut as the
        // sender's, so a "bmsisdn" starting with 243 must carry at least twelve digits.
        if (NetworkUtils.isOnline(this)) {
            String bmsisdn3 = phoneNumber.replaceAll("\\+", "");

            String bmsisdnSansSigne = bmsisdn3.replaceAll("\\+", "");
            if (phoneNumber.replaceAll("\\+", "").startsWith("243")) {
                bmsisdnSansSigne = phoneNumber.replaceAll("\\+", "").substring(3, 12);
            }
            // AccountInfoTask runs without waiting. AccountInfoCheckTask is waited on with get(),
            // so accountExists holds its answer before any handler reads it. If the wait fails,
            // accountExists stays "no", and the wallet choice will show its warning dialog.
            new AccountInfoTask().execute("Json", bmsisdnSansSigne);
            AccountInfoCheckTask accountInfoCheck = new AccountInfoCheckTask();
            try {
                accountExists = accountInfoCheck.execute("Json", bmsisdnSansSigne).get();
            } catch (ExecutionException executionException) {
                executionException.printStackTrace();
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
        }

        creditorType = "";
        Log.e(logTag, "Action limitMINTransfertUSD --> " + limitMinTransferUsd);
        Log.e(logTag, "Action limitMINTransfertCDF --> " + limitMinTransferCdf);
        Log.e(logTag, "Action limitMAXTransfertUSD --> " + limitMaxTransferUsd);
        Log.e(logTag, "Action limitMAXTransfertCDF --> " + limitMaxTransferCdf);
        Log.e(logTag, "Action nonquicks --> " + accountExists);
        // Four currency codes from preferences. displayCurrency, canadaCurrency and
        // acceptedDeviseCopy map to the USD balance and limits on confirm; quoteCode maps to the
        // CDF ones.
        acceptedDevise = UserSession.getPreference("deviseAccepted");
        quoteCode = UserSession.getPreference("rdcCurrencymoney");
        canadaCurrency = UserSession.getPreference("canadaCurrencymoney");
        acceptedDeviseCopy = UserSession.getPreference("deviseAccepted");
        displayCurrency = UserSession.getPreference("usaCurrencymoney");
        fraisUba = UserSession.getPreference("FraisUBA");
        // SrvTariff selects the card and bank fee formula: "1" builds on commission, "2" uses the
        // per-card percentage rate. Any other value leaves finalCommission as the previous
        // selection set it.
        selectedPaymentType = UserSession.getPreference("SrvTariff");
        // The allowedoperatorInterop values become paymentType when the matching operator pair is
        // chosen. A paymentType of "0" makes confirm show the interoperability error instead of
        // paying.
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

        // payerPrefix starts as the transfer currency. The country checks further down may replace
        // it with the recipient's currency code or with "USD".
        payerPrefix = amountCurrency;
        bankFlag = "0";
        Log.e(logTag, "currencyb currencyb 11 -- > " + payerPrefix);

        String comm = UserSession.getPreference("commission");
        Log.e(logTag, "commission = " + comm);
        // With afficherFraisVers "1", four fees are stacked on separate lines before any account
        // is picked. Selecting an account then replaces the whole text with a single fee.
        if (UserSession.getPreference("afficherFraisVers").equals("1")) {
            amountText.setText(commissionQuickShare + " " + amountCurrency);
            amountText.append("\n" + commissionOtherOperators + " " + amountCurrency);
            amountText.append("\n" + commissionVdcOthers + " " + amountCurrency);
            amountText.append("\n" + commissionAirtelOthers + " " + amountCurrency);
        }

        // The test is whether the user's country code contains the preference value, not the
        // reverse. A single code such as "CD" matches country "CD", but a list value such as
        // "CD,CG" does not match.
        if (UserSession.getPreference("afficherFrais").equals("0")) {
            if (UserSession.getCountryCode().toUpperCase().contains(UserSession.getPreference("afficherNOTFraisCountry"))) {
                feeLayout.setVisibility(View.GONE);
            }
        }

        // Hidden here but made visible again inside the try below. Visibility is set before the
        // call that can throw, so closeButton ends up visible even when the recipient number fails
        // to parse.
        closeButton.setVisibility(View.GONE);
        // The promotion amount is shown in the transfer currency. The row is hidden when promo is
        // zero or negative. A positive promo also appends the hint text to feeHintText.
        fraisPromoTextView.setText(promo + " " + amountCurrency);
        if (promo <= 0.0) {
            fraisPromoLayout.setVisibility(View.GONE);
        }
        if (promo > 0.0) {
            feeHintText.append(" " + getString(R.string.fraish));
        }

        try {
            closeButton.setVisibility(View.VISIBLE);
            // The region is derived from the recipient number. NumberParseException is caught and
            // logged, and onCreate continues without operator data.
            loadOperatorData(AppUtils.regionCodeForPhone(phoneNumber), phoneNumber.replaceAll("\\+", ""), "WALLET", "23320");

        } catch (NumberParseException e) {
            e.printStackTrace();
            Log.e(logTag, "now ========== fetchCountryFees " + e.getMessage());

        }

        bankAccountButton2.setVisibility(View.GONE);
        interactButton.setVisibility(View.GONE);
        if (UserSession.getCountryCode().equals("CD")) {
            bankAccountButton2.setVisibility(View.GONE);
            interactButton.setVisibility(View.GONE);
        }

        // eCollect, Like and Shopping actions use contains, so any action name holding these words
        // hides the country picker and the card and cash sections.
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

        amountLabel.setText(amount + " " + amountCurrency);
        beneficiaryText.setText(beneficiaryName + " - " + phoneNumber);
        //In case tinda
        if (flowType.equals("tinda")) {
            cardButton.setVisibility(View.VISIBLE);
            orangeButton.setVisibility(View.GONE);
            mpesaButton.setVisibility(View.GONE);
            airtelButton.setVisibility(View.GONE);
            africelButton.setVisibility(View.GONE);
            cardButton2.setVisibility(View.GONE);
            bankAccountButton2.setVisibility(View.GONE);
            interactButton.setVisibility(View.GONE);
        }
        getSupportActionBar().setTitle(getString(R.string.tindana, beneficiaryName + " " + phoneNumber));

        // The fees request needs both region codes. A parse failure of either number skips the
        // request and only logs.
        try {
            Log.e(logTag, "now ========== fetchCountryFees " + AppUtils.regionCodeForPhone(currentUserMsisdn));
            if (NetworkUtils.isOnline(this)) {
                fetchCountryFees("" + AppUtils.regionCodeForPhone(currentUserMsisdn), "" + AppUtils.regionCodeForPhone(phoneNumber), amount, currentUserMsisdn.replaceAll("\\+", ""));
            }


        } catch (NumberParseException e) {
            e.printStackTrace();
            Log.e(logTag, "now ========== fetchCountryFees " + e.getMessage());

        }

        // Everything from here to the end of the try depends on parsing both numbers. A
        // NumberParseException skips the remaining steps, including fetchCountryCheck, and leaves
        // payerPrefix equal to amountCurrency.
        try {

            String countryName = AppUtils.countryNameForPhone(phoneNumber);
            receiverCountryText.setText(countryName);
            robotoSubtitle.setText(getString(R.string.envvers) + " ");
            Log.e(logTag, "Monc " + phoneNumber + " de " + AppUtils.regionCodeForPhone(phoneNumber));
            Log.e(logTag, "Monc A " + currentUserMsisdn + " de " + AppUtils.regionCodeForPhone(currentUserMsisdn));
            countryCodePicker.setCountryForNameCode(AppUtils.regionCodeForPhone(phoneNumber));
            String countryA = AppUtils.regionCodeForPhone(currentUserMsisdn);
            String countryB = AppUtils.regionCodeForPhone(phoneNumber);

            Log.e(logTag, "Monc A qrateexchange " + accountPrefix);
            Log.e(logTag, "Monc A qrateexchange ===  " + UserSession.getPreference("fraisapplied"));

            // payerPrefix becomes the currency code of the recipient's region. The two overrides
            // below take precedence over this value.
            payerPrefix = AppUtils.currencyCode(AppUtils.regionCodeForPhone(phoneNumber));

            exchangeBase = AppUtils.currencyCodeLogged(UserSession.getCountryCode());
            exchangeCurrency = AppUtils.currencyCodeLogged(AppUtils.regionCodeForPhone(phoneNumber));
            pendingTax = AppUtils.currencyCodeLogged(AppUtils.regionCodeForPhone(currentUserMsisdn));
            Log.e(logTag, "Monc A currecy " + pendingTax + " de B " + exchangeCurrency);

            // For users registered in CD, the exchange base is forced to "US", and payerPrefix
            // goes back to the transfer currency.
            if (UserSession.getCountryCode().equals("CD")) {
                exchangeBase = "US";
                payerPrefix = amountCurrency;


            }


            // Recipients in CD get the USD exchange pair. The converted text shows the unchanged
            // amount followed by "USD"; no conversion is applied to the number itself.
            if (countryB.equals("CD")) {
                bankAccountButton2.setVisibility(View.GONE);
                interactButton.setVisibility(View.GONE);
                if (AppUtils.regionCodeForPhone(phoneNumber).equals("CD")) {
                    exchangeBase = "US";
                    exchangeCurrency = "USD";
                    payerPrefix = "USD";

                }

                Log.e(logTag, "A et B baza ndenge moko " + AppUtils.regionCodeForPhone(phoneNumber) + " vs " + UserSession.getCountryCode());

                convertedAmountText.setText(amount + " " + payerPrefix);
            } else {
                // For recipients outside CD: a sender in CA with allowedBuckzyPlaidCad "0" loses
                // the bank-account choice, and a sender in US loses the interactButton choice.
                if (countryA.equals("CA") && allowedBuckzyPlaidCad.equals("0")) {
                    bankAccountButton2.setVisibility(View.GONE);
                }
                if (countryA.equals("US")) {
                    interactButton.setVisibility(View.GONE);
                }

                // A substring test on the allowed-country list, e.g. "CA,US" contains "CA".
                // Senders not in the list keep all visibilities as set above, and the converted
                // amount text is not filled.
                if (allowedBuckzyCountryA.contains(countryA)) {
                    Log.e(logTag, "Monc A & B Allowed ===== " + countryA + " in " + allowedBuckzyCountryA + " currency " + amountCurrency);

                    // With allowedBuckzyCountry "1", the card choice depends on allowedBuckzyVisa,
                    // and bankFlag becomes "1" when cards are allowed. With any other value the
                    // card choice is hidden. Either way the converted text repeats the amount in
                    // the transfer currency.
                    if (allowedBuckzyCountry.equals("1")) {
                        if (AppUtils.regionCodeForPhone(phoneNumber).equals("CD")) {
                            exchangeBase = "US";
                            exchangeCurrency = "USD";
                            payerPrefix = "USD";
                        }
                        convertedAmountText.setText(amount + " " + amountCurrency);
                        if (allowedBuckzyVisa.equals("0")) {
                            cardButton2.setVisibility(View.GONE);
                        } else {
                            bankFlag = "1";
                        }
                    } else {
                        cardButton2.setVisibility(View.GONE);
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
                // The number is normalised to exactly one leading "+": "243…" and "+243…" both
                // become "+243…". The leading space is part of the region argument passed on.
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
        // The mobile-money buttons stay visible only when the user's upper-cased country code
        // occurs in this preference. For example, "CG" in "CD,CG" is found at index 3 and the
        // buttons stay; a code absent from the list hides all four.
        if (UserSession.getPreference("NoMMoneyallowedCountry").indexOf(UserSession.getCountryCode().toUpperCase()) == -1) {
            orangeButton.setVisibility(View.GONE);
            mpesaButton.setVisibility(View.GONE);
            airtelButton.setVisibility(View.GONE);
            africelButton.setVisibility(View.GONE);
        }

        // The spinner holds a single entry, the transfer currency, so the selection listener only
        // ever sees position 0. Entries are displayed through CurrencyItem.toString().
        currencyList = new ArrayList<>();
        currencyList.add(new CurrencyItem("Id1", amountCurrency, "RDC1"));
        ArrayAdapter<CurrencyItem> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, currencyList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currencySpinner.setAdapter(dataAdapter);

        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                CurrencyItem Bank1 = currencyList.get(position);
                Bank1.getId();
                String Bankcodeb = Bank1.getCurrency();
                bankName2 = Bankcodeb;
                if (!bankName2.equals("USD")) {
                    acceptedDevise.contains(bankName2);
                }
                bankName2.equals("CDF");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        // Both help buttons open a web dialog whose title is a string resource followed by a
        // newline.
        feesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String urlcolis = "https://payments.example/frais";

                showWebDialog(getString(R.string.fraistrans) + "\n", urlcolis);
            }
        });

        beneficiaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String urlcolis = "https://payments.example/beneficiaire";

                showWebDialog(getString(R.string.bentrans) + "\n", urlcolis);

            }
        });


        // For recipients outside CD, the creditor-agent list is reset and reloaded for the
        // recipient's country. CD recipients trigger nothing, and a parse failure is only logged.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {

                try {
                    String countryB = AppUtils.regionCodeForPhone(phoneNumber);

                    if (!countryB.equals("CD")) {
                        agentList = new ArrayList<>();
                        String url = "https://api.payments.example:8543/api/quicksre/" + currentUserMsisdn.replaceAll("\\+", "") + "/v1/creditoragentlist?CreditorAgentList&countryCode=" + countryB;
                        loadCreditorAgents(url);
                    }

                } catch (NumberParseException e) {
                    e.printStackTrace();
                    Log.e(logTag, "now ========== NumberParseException 112 " + e.getMessage());
                }

            }
        });

        // Touch handlers rather than click handlers select an account. Each returns false, leaving
        // the event to the view's own handling, and repeats the selection on press and on release.
        cardButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("StringFormatMatches")
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // The pressed background marks the choice, and every other account button is reset
                // to the plain border, so only one choice appears selected.
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                    orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    cardButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    interactButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    bankAccountButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    // The wallet is the only choice that checks promoCheckBox. Confirm uses that
                    // flag to take the balance-check branch and to rename the action
                    // "Transfert-eWalletQ".
                    isBankPay = false;
                    promoCheckBox.setChecked(true);
                    String operator = MobileMoneyOperator.detectOperator(phoneNumber.replaceAll("\\+", ""));
                    accountSelected = "QuickShare";
                    // The wallet fee is always the QuickShare percentage, whatever the recipient's
                    // operator. paymentType takes the "others" interop value.
                    amountText.setText(String.valueOf(commissionQuickShare) + " " + amountCurrency);
                    finalCommission = commissionQuickShare;
                    paymentType = allowedOthers;
                    phoneEditText.setText(labelPrefix + " QuickShare (" + " " + currentUserMsisdn + ") ");
                    // When the account check found no account for the beneficiary, a warning
                    // dialog is shown on press. Shopping, eCollect and Like actions are exempt.
                    // The selection itself is still made.
                    if (accountExists.equals("no") && !actionCode.contains("Shopping") && !actionCode.contains("eCollect") && !actionCode.contains("Like")) {

                        showSuccessDialog(getString(R.string.alertetitr), getString(R.string.bnumbernoqs, "QuickShare", operator), 1);
                    }

                } else if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    // Release repeats the wallet selection without the warning dialog.
                    cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                    orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    cardButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    interactButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    bankAccountButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1));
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


        // The mobile-money handlers share one rule. If the recipient's detected operator matches
        // the button's own operator, the fee is commissionDirect and creditorType becomes
        // "Direct". Otherwise the operator's "Others" rate is used, and paymentType takes the
        // interop value of the recipient's operator. The operator tests are separate ifs, so when
        // the detected string contains several names, the last matching block wins.
        orangeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {

                    // accountSelected is set before the number check, so it keeps this choice even
                    // when the dialog below is shown and no fee is chosen.
                    accountSelected = "Orange Money";
                    // TextUtils.isEmpty already covers null and "". The extra test also treats a
                    // single space as no number. With no number, only the dialog is shown;
                    // backgrounds, fee and label keep their previous state.
                    if (TextUtils.isEmpty(orangeMoneyNumber) || orangeMoneyNumber == null || orangeMoneyNumber.equals(" ") || orangeMoneyNumber.equals("")) {
                        showSuccessDialog(getString(R.string.alertetitr), getString(R.string.passdcred, "Orange Money"), 1);
                    } else {
                        orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        cardButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        interactButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankAccountButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1));

                        Log.e(logTag, "longeur " + phoneNumber.length());
                        Log.e(logTag, "longeur " + phoneNumber);

                        String operator = MobileMoneyOperator.detectOperator(phoneNumber.replaceAll("\\+", ""));
                        if (operator.contains("Orange")) {
                            amountText.setText(String.valueOf(commissionDirect) + " " + amountCurrency);
                            finalCommission = commissionDirect;
                            // creditorType "Direct" turns a plain "Transfert" action into
                            // "Trans-Direct" on confirm.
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

                        isBankPay = false;
                        // Unchecking promoCheckBox sends confirm through the transfer-limit checks
                        // instead of the balance check.
                        promoCheckBox.setChecked(false);
                        phoneEditText.setText(labelPrefix + " Orange Money (" + " " + orangeMoneyNumber + ") ");
                    }


                } else if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    // Release repeats the fee choice and the "Direct" marking, but not the
                    // paymentType assignments. paymentType keeps the value set on press.
                    accountSelected = "Orange Money";
                    if (TextUtils.isEmpty(orangeMoneyNumber) || orangeMoneyNumber == null || orangeMoneyNumber.equals(" ") || orangeMoneyNumber.equals("")) {
                        showSuccessDialog(getString(R.string.alertetitr), getString(R.string.passdcred, "Orange Money"), 1);
                    } else {

                        orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        cardButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        interactButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankAccountButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1));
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

        // Fees for this operator are rounded up to whole units with Math.ceil, e.g. 2.3 becomes
        // 3.0. Non-matching recipients are charged commissionVdcOthers.
        mpesaButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    accountSelected = "Mpesa";
                    if (TextUtils.isEmpty(mpesaNumber) || mpesaNumber == null || mpesaNumber.equals(" ") || mpesaNumber.equals("")) {
                        showSuccessDialog(getString(R.string.alertetitr), getString(R.string.passdcred, "Mpesa"), 1);
                    } else {
                        mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        cardButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        interactButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankAccountButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1));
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
                    // On release, the rounded fees are chosen again but paymentType is left as the
                    // press set it.
                    accountSelected = "Mpesa";
                    if (TextUtils.isEmpty(mpesaNumber) || mpesaNumber == null || mpesaNumber.equals(" ") || mpesaNumber.equals("")) {
                        showSuccessDialog(getString(R.string.alertetitr), getString(R.string.passdcred, "Mpesa"), 1);
                    } else {
                        mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        cardButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        interactButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankAccountButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1));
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

        // Non-matching recipients are charged commissionAirtelOthers, without rounding.
        airtelButton.setOnTouchListener(new View.OnTouchListener() {
            @Override

            public boolean onTouch(View arg0, MotionEvent arg1) {

                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    accountSelected = "Airtel Money";

                    if (TextUtils.isEmpty(airtelNumber) || airtelNumber == null || airtelNumber.equals(" ") || airtelNumber.equals("")) {
                        showSuccessDialog(getString(R.string.alertetitr), getString(R.string.passdcred, "Airtel Money"), 1);
                    } else {
                        airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        cardButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        interactButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankAccountButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1));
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
                        cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        cardButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        interactButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankAccountButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1));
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


        // This operator also charges commissionAirtelOthers for non-matching recipients. Only a
        // matching recipient gets commissionDirect.
        africelButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    accountSelected = "Africel Money";

                    if (TextUtils.isEmpty(africelNumber) || africelNumber == null || africelNumber.equals(" ") || africelNumber.equals("")) {
                        showSuccessDialog(getString(R.string.alertetitr), getString(R.string.passdcred, "Africel Money"), 1);
                    } else {
                        africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        cardButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        interactButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankAccountButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1));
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
                        cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        cardButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        interactButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankAccountButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1));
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

        // Card payment. isBankPay true makes confirm rebuild groupCollectId and pick a card action
        // name. The fee depends on SrvTariff and the recipient's operator, and promo and bank fees
        // are applied below.
        cardButton2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    interactButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    bankAccountButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    cardButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                    cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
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
                        // SrvTariff "1" uses commission (times commissionCdf for the other
                        // operators); SrvTariff "2" uses the per-card percentage.
                        if (selectedPaymentType.equals("1")) {
                            finalCommission = commission;
                        }
                        if (selectedPaymentType.equals("2")) {
                            Log.e(logTag, "Currency check commissionCartesOrange --> " + String.valueOf(commissionCardsOrange));
                            finalCommission = commissionCardsOrange;
                        }
                        // A zero from the SrvTariff step is replaced by the card rate. With a
                        // SrvTariff other than "1" or "2", finalCommission keeps what the previous
                        // selection left, and only a zero is replaced.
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

                    // QuickShare recipients are charged the plain QuickShare percentage, with no
                    // SrvTariff step and no zero fallback.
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

                    // The promotion is taken off the fee before bank fees are added, e.g. a 1.0
                    // promo on a 3.0 fee leaves 2.0. The display lines below work from this
                    // reduced value.
                    finalCommission = finalCommission - promo;
                    Log.e(logTag, "Currency check commissionfinal apres promo --> " + String.valueOf(finalCommission));

                    // BankAllowed selects which bank's fee display applies. Only the first value
                    // adds a bank fee; the second only changes the displayed text for promo
                    // subscribers.
                    String bankAllowed = UserSession.getPreference("BankAllowed");
                    if (bankAllowed.equals("UBA")) {
                        // The bank fee is a percentage of amount plus fee. Example: amount 100,
                        // fee 3, fraisUba "2" gives (100 + 3) × 2 / 100 = 2.06. With
                        // BankAllowedFixedAmount "1" the fee is fraisUba itself, 2.0.
                        Double commAvecUba = ((Double.parseDouble(amount) + finalCommission) * Double.parseDouble(fraisUba)) / 100;
                        if (UserSession.getPreference("BankAllowedFixedAmount").equals("1")) {
                            commAvecUba = Double.parseDouble(fraisUba);
                        }
                        Log.e(logTag, "Currency check commAvecUba --> " + commAvecUba);

                        // The bank fee is added to finalCommission for display only.
                        // finalCommission itself is not changed, so confirm adds just the fee and
                        // promo result to the amount. Example: 2.06 + 3 = 5.06 shown.
                        commAvecUba = commAvecUba + finalCommission;

                        // DecimalFormat follows the device locale and may print a comma as the
                        // decimal separator; replacing it gives "5.06" rather than "5,06".
                        DecimalFormat df = new DecimalFormat("0.00");
                        String yourFormattedString = new DecimalFormat("0.00").format(commAvecUba);

                        Log.e(logTag, "Currency check1 --> " + yourFormattedString + " --- " + commAvecUba + " vs " + yourFormattedString.replace(",", "."));
                        Log.e(logTag, "Currency check commissionfinal ccccc --> " + String.valueOf(finalCommission));
                        String winner = yourFormattedString.replace(",", ".");
                        Log.e(logTag, "Currency check 2 --> " + winner);
                        // With afficherFraisBanque "1", the two-decimal total including the bank
                        // fee is shown; otherwise the raw finalCommission is shown. In both cases,
                        // promo subscribers (codeidd ending "PR", partyid ending "SOUSC") see the
                        // fraisPromo preference instead.
                        if (UserSession.getPreference("afficherFraisBanque").equals("1")) {
                            amountText.setText(winner + " " + amountCurrency);
                            Log.e(logTag, "Currency check 3--> " + winner);
                            if (UserSession.getPreference("codeidd").endsWith("PR") && UserSession.getPreference("partyid").endsWith("SOUSC")) {
                                amountText.setText(UserSession.getPreference("fraisPromo") + " " + amountCurrency);
                            }
                        } else {
                            amountText.setText(String.valueOf(finalCommission) + " " + amountCurrency);
                            if (UserSession.getPreference("codeidd").endsWith("PR") && UserSession.getPreference("partyid").endsWith("SOUSC")) {
                                amountText.setText(UserSession.getPreference("fraisPromo") + " " + amountCurrency);
                            }

                        }


                        // This amount-plus-fees total, rounded half-even to two decimals, is only
                        // printed and logged.
                        Double montBongoVAntUba = Double.parseDouble(amount) + commAvecUba;
                        BigDecimal bd = new BigDecimal(montBongoVAntUba).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                        System.out.println(bd);

                        Log.e(logTag, "Currency check 5--> " + amountCurrency + " converted to --> " + commAvecUba + " -- > " + String.valueOf(finalCommission) + " --> " + String.format("%.2f", commAvecUba) + " total " + bd);

                    }

                    if (bankAllowed.equals("Equity")) {
                        if (UserSession.getPreference("codeidd").endsWith("PR") && UserSession.getPreference("partyid").endsWith("SOUSC")) {
                            amountText.setText(UserSession.getPreference("fraisPromo") + " " + amountCurrency);
                        }

                    }

                    // Confirm applies card limits and the fixed card paying account only when the
                    // label contains "Visa,MasterCard", so this text must stay as it is.
                    cardLabel = "Visa,MasterCard,...";
                    phoneEditText.setText(labelPrefix + " Carte Bancaire ( " + cardLabel + ") ");

                } else if (arg1.getAction() == MotionEvent.ACTION_UP) {

                    // Release resets the plain card rates without the SrvTariff step, the zero
                    // fallback or the promo subtraction, and leaves the interactButton and
                    // bankAccountButton2 backgrounds unchanged.
                    cardButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                    cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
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

        // Bank-account payment. Fees follow the card handler's SrvTariff rules, except that
        // recipients on other networks with SrvTariff "1" pay commission plus the fixed
        // fraisBuckzy amount.
        bankAccountButton2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {

                    bankAccountButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                    interactButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    cardButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    isBankPay = true;
                    promoCheckBox.setChecked(false);
                    accountSelected = "Bank Account";

                    // fraisBuckzy is parsed only in the "autres" and SrvTariff "1" case below,
                    // where it must hold a number.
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
                            // Example: commission 0.0 with fraisBuckzy "4.5" gives 4.5.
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

                    // This before-promo fee is replaced below by the after-promo value, whichever
                    // display branch runs.
                    amountText.setText(String.valueOf(finalCommission) + " " + amountCurrency);

                    finalCommission = finalCommission - promo;

                    Double montantBongo = Double.parseDouble(amount);

                    Double commSansBuku = finalCommission;
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Same locale handling as the card path: two decimals, with any comma replaced
                    // by a dot.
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


                    // Amount plus fee, rounded half-even to two decimals, only printed and logged.
                    // No bank fee is added on this path.
                    Double montBongoVAnt = Double.parseDouble(amount) + commSansBuku;
                    BigDecimal bd = new BigDecimal(montBongoVAnt).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                    System.out.println(bd);

                    Log.e(logTag, "Currency check --> " + amountCurrency + " converted to --> " + commSansBuku + " -- > " + String.valueOf(finalCommission) + " --> " + String.format("%.2f", commSansBuku) + " total " + bd);

                    // The label always carries the literal "Bank Account", so confirm's "Bank"
                    // test matches whatever the bankacct resource says.
                    cardLabel = getString(R.string.bankacct);
                    phoneEditText.setText(labelPrefix + " Bank Account ( " + cardLabel + ") ");

                } else if (arg1.getAction() == MotionEvent.ACTION_UP) {

                    bankAccountButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                    interactButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    cardButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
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


        // interactButton mirrors the bank-account fee rules. Confirm tells the two apart through
        // accountSelected "Interact" and the " Interact" label.
        interactButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {

                    interactButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                    bankAccountButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    cardButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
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

                    // The label contains "Interact", which confirm uses to choose the interact
                    // action name and append the account details to groupCollectId.
                    cardLabel = getString(R.string.interact);
                    phoneEditText.setText(labelPrefix + " Interact ( " + cardLabel + ") ");

                } else if (arg1.getAction() == MotionEvent.ACTION_UP) {

                    interactButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                    bankAccountButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    cardButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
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
                    // On release, the label takes the bankacct resource but still starts with "
                    // Interact", so confirm keeps treating it as the interact choice.
                    cardLabel = getString(R.string.bankacct);
                    phoneEditText.setText(labelPrefix + " Interact ( " + cardLabel + ") ");

                }

                return false;

            }


        });

        // Confirm runs in this order: action overrides, online check, action name, balance and
        // limits by currency, then the gates (allowQuick, an account chosen, paymentType not "0")
        // before one of three launch paths. All three paths pass the same extras to
        // CartPinAskActivity.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {

                // Collect-type actions always pass the allowQuick and paymentType gates. Further
                // down they also skip the limit and balance checks.
                if (action.contains("Shopping") || action.contains("eCollect") || action.contains("eLikelemba")) {
                    allowQuick = "Y";
                    paymentType = "1";
                }

                if (NetworkUtils.isOnline(ChoixComptePaiementActivity.this)) {

                    // With sendAutoPass "1", a five-character upper-case code is generated.
                    // Otherwise autoPassCode stays null, and the "expiredperiod" extra ends in
                    // ";null".
                    if (UserSession.getPreference("sendAutoPass").equals("1")) {
                        autoPassCode = AppUtils.randomAlphanumeric(5).toUpperCase();
                    }

                    actionName = action;

                    // The checkbox is only checked by the wallet choice. It switches the payment
                    // to the wallet action and the balance-check branch.
                    if (promoCheckBox.isChecked()) {
                        compteBoxType = "quick";
                        checkedBoxLabel = "QuickAccompte";
                        actionName = "Transfert-eWalletQ";
                        Log.e(logTag, "checkb : isChecked");
                        Log.e(logTag, "Action : " + actionName);
                        Log.e(logTag, "Checkedbox : " + checkedBoxLabel);
                    }
                    if (isBankPay) {
                        Timestamp timestamp2 = new Timestamp(System.currentTimeMillis());
                        // groupCollectId is rebuilt for card and bank payments, replacing the
                        // value from extras. It drops the first six characters of action and
                        // appends the current time in milliseconds, e.g. "Transfert" gives "ert_"
                        // followed by the millis. substring(6) throws when action is shorter than
                        // six characters.
                        groupCollectId = action.substring(6) + "_" + timestamp2.getTime();
                        if (UserSession.getPreference("carteDirectTransactSrv").equals("0")) {
                            actionName = "WalletQ-CarteTrans";
                        }
                        if (UserSession.getPreference("carteDirectTransactSrv").equals("1")) {
                            actionName = "eWalletQ-CarteTransfert";
                        }
                        // For interactButton and bank payments, the account number text and
                        // bankAccountInfo are appended with "|" separators. "Bank Account" matches
                        // the "Bank" test and takes the bank action name.
                        if (accountSelected.contains("Interact")) {
                            actionName = "WalletQ-InteractTrans";
                            groupCollectId = groupCollectId + "|" + accountNumberText.getText().toString() + "|" + bankAccountInfo;
                        }
                        Log.e(logTag, "Action accountselected " + accountSelected);

                        if (accountSelected.contains("Bank") || accountSelected.contains("compte bancaire")) {
                            actionName = "WalletQ-BankTrans";
                            groupCollectId = groupCollectId + "|" + accountNumberText.getText().toString() + "|" + bankAccountInfo;
                            if (allowedBuckzyPlaidCad.equals("0")) {
                                bankAccountButton2.setVisibility(View.GONE);
                            }
                        }

                    }

                    // Collect-type actions keep their own name, replacing any wallet or card name
                    // set above.
                    if (action.contains("eCollect") || action.contains("eLikelemba") || action.contains("Shopping")) {
                        actionName = action;
                    }


                    // A plain transfer to the same operator carries creditorType, e.g.
                    // "Trans-Direct".
                    if ((actionName.equals("Transfert") || action.equals("Transfert")) && creditorType.equals("Direct")) {
                        actionName = "Trans-" + creditorType;
                    }

                    // The balance and limits are chosen by currency code. The checks are separate
                    // ifs, so a code matching several preferences takes the last match, with
                    // quoteCode (CDF) last. A currency matching none leaves balance at 0.0 and the
                    // limits at whatever they held before.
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

                    // The gates run in a fixed order: allowQuick, then an account chosen, then
                    // paymentType. Only the first failing gate shows its dialog.
                    if (allowQuick.equals("No")) {
                        showSuccessDialog(getString(R.string.quickstitre), getString(R.string.quicktransfecountrynoallow), 1);

                    } else {

                        if (accountSelected.isEmpty() || accountSelected.equals("")) {

                            showSuccessDialog(getString(R.string.quickstitre), getString(R.string.quickchoisircomptedeit), 1);

                        } else {

                            // paymentType "0" means the interop preference disallows this payer
                            // and recipient operator pair. The dialog names the chosen account and
                            // the recipient's operator.
                            if (paymentType.equals("0")) {
                                showSuccessDialog(getString(R.string.quickstitre), getString(R.string.quicktransfeerrorinterop, accountSelected, MobileMoneyOperator.detectOperator(phoneNumber.replaceAll("\\+", "")), getString(R.string.app_name)), 1);
                            } else {

                                if (promoCheckBox.isChecked()) {
                                    Double montant = Double.parseDouble(amount) + finalCommission;
                                    Log.e(logTag, "Action choix 4 " + currentUserMsisdn + ";" + paymentAccount + ";" + montant);
                                    // The wallet needs balance of at least amount plus fee;
                                    // equality passes. Example: balance 103, amount 100, fee 3 →
                                    // accepted.
                                    if (balance < montant) {
                                        showInsufficientBalanceDialog();
                                    } else {
                                        // The paying account is the label stripped to digits and
                                        // dots, e.g. " Orange Money ( 0812345678) " gives
                                        // "0812345678". Card and bank labels yield no usable
                                        // number, so they are overwritten below.
                                        String amountpay = phoneEditText.getText().toString().replaceAll("[^0-9.]", "");
                                        paymentAccount = amountpay;

                                        if (phoneEditText.getText().toString().contains("Visa,MasterCard")) {
                                            paymentAccount = "4503458755984";
                                        }

                                        // For bank-type labels, fetchPartyInfos is started with
                                        // the partyid preference and the sender's digits before
                                        // the payment activity opens. Its result is not awaited
                                        // here.
                                        if (phoneEditText.getText().toString().contains("Interact") || phoneEditText.getText().toString().contains("Bank") || phoneEditText.getText().toString().contains("compte bancaire")) {
                                            paymentAccount = "4503458755984";
                                            String inGroupeName = UserSession.getPreference("partyid");
                                            fetchPartyInfos(inGroupeName, currentUserMsisdn.replaceAll("\\+", ""));
                                        }
                                        // Rounding depends on the operator of the paying account,
                                        // not the recipient. For that operator, amount plus fee is
                                        // rounded up to whole units, e.g. 10.2 becomes 11.0.
                                        if (MobileMoneyOperator.detectOperator(paymentAccount.replaceAll("\\+", "")).contains("Mpesa")) {
                                            montant = Math.ceil(montant);
                                            Log.e(logTag, "Action Arrondir 4f " + Math.ceil(montant));
                                        }

                                        amountPayString = "";
                                        amountPayString = amountPayString + montant;
                                        // intValue runs after Math.ceil, so no fraction is lost:
                                        // 11.0 gives "11".
                                        int monpayement = montant.intValue();
                                        if (MobileMoneyOperator.detectOperator(paymentAccount.replaceAll("\\+", "")).contains("Mpesa")) {
                                            amountPayString = "" + monpayement;
                                        }

                                        // montant × 100 (e.g. 12.5 gives 1250.0) is only logged.
                                        Double amountpayvCarte = montant * 100;
                                        Log.e(logTag, "Action choix commissionfinal 1 " + String.valueOf(finalCommission) + " amountpayvCarte " + amountpayvCarte + " Action " + actionName);
                                        Log.e(logTag, "Action choix 4 == " + currentUserMsisdn + ";" + paymentAccount + ";" + montant + ";" + amountPayString);
                                        Log.e(logTag, "Action choix amountpay Montant 1 " + amountPayString);
                                        // Half-even rounding to two decimals: "11" gives 11.00 and
                                        // "10.255" gives 10.26. amountpay carries this rounded
                                        // total, while amountpaybon carries the original amount
                                        // and commission the unrounded fee.
                                        BigDecimal bd2 = new BigDecimal(amountPayString).setScale(2, BigDecimal.ROUND_HALF_EVEN);
                                        Log.e(logTag, "Action choix amountpay Montant roundOff 1 " + bd2);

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
                                        intent.putExtra("accountselected", accountSelected + "-" + creditorType);
                                        intent.putExtra("email", email);
                                        intent.putExtra("isbankpay", isBankPay);
                                        intent.putExtra("expiredperiod", expiredPeriod + ";" + autoPassCode);
                                        // All three launch paths use this same request code, so
                                        // the returned result does not tell them apart.
                                        int requestCode = 1986;
                                        startActivityForResult(intent, requestCode);
                                    }

                                } else {

                                    Log.e(logTag, "Action limitMINTransfert  ELS " + String.valueOf(limitMinTransfer));
                                    // Non-collect actions are checked against limits. Card labels
                                    // use the card limits; every other choice uses the transfer
                                    // limits.
                                    if (!action.contains("Shopping") && !action.contains("eCollect") && !action.contains("eLikelemba")) {
                                        if (phoneEditText.getText().toString().contains("Visa,MasterCard")) {

                                            // Both bounds are inclusive: with limits 1 and 500,
                                            // amounts of 1 and 500 are accepted.
                                            if (Double.parseDouble(amount) < limitMinCards) {
                                                showSuccessDialog(getString(R.string.quickstitre), getString(R.string.quickbalanceinférieuraumin), 1);
                                            } else if (Double.parseDouble(amount) > limitMaxCards) {
                                                showSuccessDialog(getString(R.string.quickstitre), getString(R.string.quickbalancesupérieuraumin), 1);
                                            } else {

                                                String amountpay = phoneEditText.getText().toString().replaceAll("[^0-9.]", "");
                                                paymentAccount = amountpay;
                                                if (phoneEditText.getText().toString().contains("Visa,MasterCard")) {
                                                    paymentAccount = "4503458755984";
                                                }

                                                if (phoneEditText.getText().toString().contains("Interact") || phoneEditText.getText().toString().contains("Bank") || phoneEditText.getText().toString().contains("compte bancaire")) {
                                                    paymentAccount = "4503458755984";
                                                    String inGroupeNameep = UserSession.getPreference("partyid");
                                                    fetchPartyInfos(inGroupeNameep, currentUserMsisdn.replaceAll("\\+", ""));
                                                }


                                                // The total is amount plus fee; the bank fee shown
                                                // on the card path is not included.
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

                                                final int result = 1986;
                                                startActivityForResult(intent, result);


                                            }
                                        } else {
                                            // Transfer limits apply to every non-card choice, with
                                            // the same inclusive bounds.
                                            if (Double.parseDouble(amount) < limitMinTransfer) {
                                                showSuccessDialog(getString(R.string.quickstitre), getString(R.string.quickbalanceinférieuraumin), 1);
                                            } else if (Double.parseDouble(amount) > limitMaxTransfer) {
                                                showSuccessDialog(getString(R.string.quickstitre), getString(R.string.quickbalancesupérieuraumin), 1);
                                            } else {

                                                boolean carteDetected = phoneEditText.getText().toString().contains("Visa,MasterCard");

                                                String amountpay = phoneEditText.getText().toString().replaceAll("[^0-9.]", "");
                                                paymentAccount = amountpay;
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

                                                final int result = 1986;
                                                startActivityForResult(intent, result);
                                            }

                                        }
                                    } else {
                                        // Shopping, eCollect and eLikelemba payments skip both the
                                        // limit checks and the balance check and go straight to
                                        // payment. The paying account, rounding and extras follow
                                        // the same rules as the other paths.
                                        allowQuick = "Y";
                                        String paymentAccountVal = phoneEditText.getText().toString().replaceAll("[^0-9.]", "");
                                        paymentAccount = paymentAccountVal;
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

                                        final int result = 1986;
                                        startActivityForResult(intent, result);

                                    }
                                }

                            }
                        }
                    }


                } else {
                    // Offline, confirm only shows the no-connection dialog and changes no
                    // selection state.
                    showSuccessDialog(getString(R.string.quickstitre), getString(R.string.no_internet_connection1), 1);
                }


            }

        });
    }

}
