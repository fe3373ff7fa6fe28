/*
 * Reads the payment details passed in the launching intent once the PIN is accepted, picks a
 * payment route from session settings, and starts the matching payment activity for a result.
 * onPinVerified copies the extras into fields and runs ControlCheckTask synchronously to get a
 * control number for the session phone number. It then builds a gateway key by applying settings
 * in a fixed order, where each later rule overrides the earlier ones. onActivityResult either
 * chains to FinalPayActivity after a gateway success or passes the child's MESSAGE extra and
 * result code back to its own caller and finishes. onSaveInstanceState and onRestoreInstanceState
 * carry the fields shared by both callbacks across activity recreation.
 */
package com.obrador.masolo.additions;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import app.action.AppUtils;
import app.store.UserSession;

import com.obrador.masolo.additions.ui.buckzy.BankPlaidActivity;
import com.obrador.masolo.additions.ui.buckzy.InteractViewerActivity;
import com.obrador.masolo.additions.ui.equity.EquityBCDCWebActivity;
import com.obrador.masolo.additions.ui.add.FinalPayActivity;
import com.obrador.masolo.additions.ui.stripe.CheckoutActivityJava;
import com.obrador.masolo.additions.ui.uba.UbaWebActivity;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Currency;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import text.TextCleaner;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

/**
 * The parent PinAskActivity decides when onPinVerified runs; this subclass adds routing and result
 * handling.
 */
public class CartPinAskActivity extends PinAskActivity {
    @Override
    public void onPinVerified() {
        Bundle inExtras = getIntent().getExtras();
        // Without extras the method returns before launching anything, so this activity stays on
        // screen with its fields unset.
        if (inExtras == null) return;
        amountPay = inExtras.getString("amountpay");
        currency = inExtras.getString("currency");
        payerMsisdn = inExtras.getString("amsisdn");
        payeeMsisdn = inExtras.getString("bmsisdn");
        // When isValidPhone returns "1", the leading character is dropped and "243" is prepended,
        // so "0123" becomes "243123". Every later intent sends this normalized value as bmsisdn.
        if (AppUtils.isValidPhone(payeeMsisdn,"").equals("1")){
            payeeMsisdn = "243"+payeeMsisdn.substring(1);
        }
        customerEmail = inExtras.getString("email");
        expiredPeriod = inExtras.getString("expiredperiod");
        transactionId = inExtras.getString("tid");
        accountSelected = inExtras.getString("accountselected");
        // Bundle.getDouble yields 0.0 when the key is absent, so commission is never null here.
        commission = inExtras.getDouble("commission");
        bonusAmount = inExtras.getString("amountpaybon");
        Log.e(logTag, "Action choix amountpay 1 " + amountPay);
        quickMode = inExtras.getString("isQuick");
        beneficiaryName = inExtras.getString("bname");
        chatChild = inExtras.getString("chatChild");
        userOrGroupId = inExtras.getString("userOrGroupId");
        quickAction = inExtras.getString("Quickaction");
        classCode = inExtras.getString("classe");
        paymentAccount = inExtras.getString("Comptepaiement");
        transactionComment = inExtras.getString("trcomments_nbre");
        cardNumber = inExtras.getString("cardNumber");
        accountBox = inExtras.getString("comptebox");
        AsyncTask<String, Void, String> controlTask = new ControlCheckTask();
        try {
            // The lookup blocks this thread until the task returns, because the routing below
            // compares its result with the session number. If the task is interrupted or fails,
            // controlNumber falls back to "no", as the task does on its own errors.
            controlNumber = controlTask.execute("Json", UserSession.getMsisdn().replaceAll("\\+", "")).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            controlNumber = "no";
        } catch (InterruptedException e) {
            e.printStackTrace();
            controlNumber = "no";
        }
        Log.e(logTag, "Action choix Quickaction xx1 " + quickAction);
        // The double passes through BigDecimal at two decimals with half-even rounding and is
        // parsed back. For example, 2.125, which a double holds exactly, becomes 2.12, and 2.135
        // becomes 2.14 only if its binary value lies above the midpoint.
        BigDecimal bff = new BigDecimal(commission).setScale(2, BigDecimal.ROUND_HALF_EVEN);
        commission = Double.parseDouble(bff+"");
        Log.e(logTag, "Action choix commissionfinal 2 " + commission);
        Log.e(logTag, "Action choix controlenumber 2 " + controlNumber);
        // The route key starts from BankAllowed, and each block below may replace it. The last
        // rule that matches decides the gateway, so the order of these blocks matters.
        String bankPayement = UserSession.getSetting("BankAllowed");
        // These are substring checks, so any action text containing the word matches. If several
        // match, the Shopping block runs last and its setting wins. For eCollect and eLikelemba
        // the group or user id also replaces the transaction comment sent onward.
        if (quickAction.contains("eCollect")) {
            transactionComment = userOrGroupId;
            bankPayement = UserSession.getSetting("donationBank");
        }
        if (quickAction.contains("eLikelemba")) {
            transactionComment = userOrGroupId;
            bankPayement = UserSession.getSetting("likelembaBank");
        }
        if (quickAction.contains("Shopping")) {
            bankPayement = UserSession.getSetting("shoppingBank");
        }

        Log.e(logTag, "Compte PAy " + paymentAccount);
        Log.e(logTag, "Action choix Quickaction 1 " + quickAction);
        Log.e(logTag, "Action choix trcomments_nbre 1 " + transactionComment);
        Log.e(logTag, "Action choix accountselected 1 " + accountSelected);
        Log.e(logTag, "Action choix amountpay 1 " + amountPay + " vs " + commission);
        Log.e(logTag, "Action choix commissionfinal 2 " + commission);
        // parseDouble throws if amountpay is missing or not numeric, and nothing here catches it.
        Double montantPay = Double.parseDouble(amountPay);
        Log.e(logTag, "Action choix BankAllowed 1 " + amountPay + " vs " + montantPay + " bank " + bankPayement);
        // With amountRedirect1 at 50 and amountRedirect2 at 500, an amount of 30 takes
        // BankAllowed1, 200 keeps the earlier key, and 600 takes BankAllowed2. In each case
        // BankAllowedUSA replaces the key when the session country code appears in
        // allowedCCRoutingBank.
        if(UserSession.getSetting("BankSplitt").equals("1")){
            if (montantPay <= Double.parseDouble(UserSession.getSetting("amountRedirect1"))) {
                bankPayement = UserSession.getSetting("BankAllowed1");
                if(UserSession.getSetting("allowedCCRoutingBank").contains(UserSession.getCountryCode()))
                bankPayement = UserSession.getSetting("BankAllowedUSA");
                Log.e(logTag, "Action choix amountpay XXXXX1 " + amountPay + " vs " + commission + " BankAllowed " + bankPayement);
            }
            if (montantPay >= Double.parseDouble(UserSession.getSetting("amountRedirect2"))) {
                bankPayement = UserSession.getSetting("BankAllowed2");
                if(UserSession.getSetting("allowedCCRoutingBank").contains(UserSession.getCountryCode()))
                bankPayement = UserSession.getSetting("BankAllowedUSA");
                Log.e(logTag, "Action choix amountpay XXXXX2 " + amountPay + " vs " + commission + " BankAllowed " + bankPayement);
            }
        }
        // With usedQSDefaultGateway set to "0", BankChoise replaces every earlier choice,
        // including the split thresholds above. The same country-code rule can still move it to
        // BankAllowedUSA.
        if(UserSession.getSetting("usedQSDefaultGateway").equals("0")){
            bankPayement = UserSession.getSetting("BankChoise");
            if(UserSession.getSetting("allowedCCRoutingBank").contains(UserSession.getCountryCode()))
            bankPayement = UserSession.getSetting("BankAllowedUSA");
        }

        // A control number equal to the session number without '+' forces BankAllowedEquity. The
        // same equality makes onActivityResult report failure later.
        if (controlNumber.equals(UserSession.getMsisdn().replaceAll("\\+", ""))) {
            bankPayement = UserSession.getSetting("BankAllowedEquity");
        }
        // The test override comes last, so a listed test number gets BankAllowedTest whatever the
        // rules above chose.
        if(UserSession.getSetting("iSBankAllowedTest").equals("1")) {
            if (UserSession.getSetting("BankAllowedTestNumber").contains(UserSession.getMsisdn().replaceAll("\\+", ""))) {
                bankPayement = UserSession.getSetting("BankAllowedTest");
            }
        }
        Log.e(logTag, "Action choix amountpay XXXXXMain " + amountPay + " vs " + commission + " BankAllowed " + bankPayement);

        // A deposit from Canada goes through Interac, one from the USA through a bank transfer.
        String country = UserSession.getCountryCode();
        if (quickAction.contains("eWalletQ-depot") && (country.equals("CA") || country.equals("US"))) {
            Intent intent = new Intent(this, country.equals("CA") ? InteractViewerActivity.class : BankPlaidActivity.class);
            // The whole incoming bundle is forwarded. The next three puts then replace bmsisdn
            // with the normalized number, commission with the rounded value, and trcomments_nbre
            // with the selected account.
            intent.putExtras(inExtras);
            intent.putExtra("bmsisdn", payeeMsisdn);
            intent.putExtra("commission", commission);
            intent.putExtra("trcomments_nbre", accountSelected);
            startActivityForResult(intent, 1983);
        } else if (paymentAccount.startsWith("4503")) {
            // For a ServicePay comment, quickAction becomes "Shopping-Carte" when
            // carteDirectTransactSrv is "0" or "1"; other values leave it as it was. The Shopping
            // substring then matters again in onActivityResult.
            if(transactionComment.contains("ServicePay")){
                if (UserSession.getSetting("carteDirectTransactSrv").equals("0")) quickAction="Shopping-Carte";
                if (UserSession.getSetting("carteDirectTransactSrv").equals("1")) quickAction="Shopping-Carte";
            }
            Log.e(logTag, "Action choix Quickaction xx1 " + quickAction);
            // The two WalletQ transfer actions are checked before bankPayement, so for them the
            // route key from the settings is not used.
            if (quickAction.contains("WalletQ-InteractTrans")) {
                Log.e(logTag, "Action choix Quickaction xx2 IN " + quickAction);
                customerEmail = UserSession.getEmail();
                String firstNameS = UserSession.getAccountName();
                String firstNameF = UserSession.getFirstName();
                Double dd = Double.parseDouble(amountPay);
                String fraisUsed = UserSession.getSetting("FraisUBA");
                Double dfrais = Double.parseDouble(fraisUsed);
                // The fee is a percentage from FraisUBA. With amountpay "100" and FraisUBA "3",
                // the fee is 3.0 and the total is 103.0, which is sent as "103.00" in amountpaytot
                // while amountpay stays "100.0".
                Double dfrais1 = dd * dfrais / 100;
                Double totaMontant = dfrais1 + dd;
                DecimalFormat df = new DecimalFormat("0.00");
                BigDecimal bff1 = new BigDecimal(totaMontant).setScale(2, BigDecimal.ROUND_HALF_EVEN);

                Intent intent = new Intent(this, InteractViewerActivity.class);
                intent.putExtra("amountpay", dd + "");
                intent.putExtra("amountpayc", amountPay);
                intent.putExtra("amountpaybon", bonusAmount);
                intent.putExtra("amountpaytot", bff1 + "");
                intent.putExtra("currency", currency);
                intent.putExtra("aname", firstNameS);
                intent.putExtra("fname", TextCleaner.clean(firstNameF.trim()));
                intent.putExtra("bname", TextCleaner.clean(beneficiaryName.trim()));
                intent.putExtra("bmsisdn", payeeMsisdn);
                intent.putExtra("amsisdn", payerMsisdn);
                intent.putExtra("Comptepaiement", paymentAccount);
                intent.putExtra("comptebox", accountBox);
                intent.putExtra("chatChild", chatChild);
                intent.putExtra("Quickaction", quickAction);
                intent.putExtra("commission", commission);
                intent.putExtra("userOrGroupId", userOrGroupId);
                intent.putExtra("trcomments_nbre", transactionComment);
                intent.putExtra("accountselected", accountSelected);
                intent.putExtra("email", customerEmail);
                intent.putExtra("tid", transactionId);
                intent.putExtra("classe", classCode);
                intent.putExtra("cardNumber", cardNumber);
                intent.putExtra("expiredperiod", expiredPeriod);
                startActivityForResult(intent, 1983);
            } else if (quickAction.contains("WalletQ-BankTrans")) {
                customerEmail = UserSession.getEmail();
                String firstNameS = UserSession.getAccountName();
                String firstNameF = UserSession.getFirstName();
                // Same fee arithmetic as the branch above; only the target activity differs.
                Double dd = Double.parseDouble(amountPay);
                String fraisUsed = UserSession.getSetting("FraisUBA");
                Double dfrais = Double.parseDouble(fraisUsed);
                Double dfrais1 = dd * dfrais / 100;
                Double totaMontant = dfrais1 + dd;
                DecimalFormat df = new DecimalFormat("0.00");
                BigDecimal bff1 = new BigDecimal(totaMontant).setScale(2, BigDecimal.ROUND_HALF_EVEN);

                Intent intent = new Intent(this, BankPlaidActivity.class);
                intent.putExtra("amountpay", dd + "");
                intent.putExtra("amountpayc", amountPay);
                intent.putExtra("amountpaybon", bonusAmount);
                intent.putExtra("amountpaytot", bff1 + "");
                intent.putExtra("currency", currency);
                intent.putExtra("aname", firstNameS);
                intent.putExtra("fname", TextCleaner.clean(firstNameF.trim()));
                intent.putExtra("bname", TextCleaner.clean(beneficiaryName.trim()));
                intent.putExtra("bmsisdn", payeeMsisdn);
                intent.putExtra("amsisdn", payerMsisdn);
                intent.putExtra("Comptepaiement", paymentAccount);
                intent.putExtra("comptebox", accountBox);
                intent.putExtra("chatChild", chatChild);
                intent.putExtra("Quickaction", quickAction);
                intent.putExtra("commission", commission);
                intent.putExtra("userOrGroupId", userOrGroupId);
                intent.putExtra("trcomments_nbre", transactionComment);
                intent.putExtra("accountselected", accountSelected);
                intent.putExtra("email", customerEmail);
                intent.putExtra("tid", transactionId);
                intent.putExtra("classe", classCode);
                intent.putExtra("cardNumber", cardNumber);
                intent.putExtra("expiredperiod", expiredPeriod);
                startActivityForResult(intent, 1983);
            } else if (bankPayement.equals("Equity")) {
                Double dd = Double.parseDouble(amountPay);
                // convert amount to base 100
                int amount = (int) Math.round(dd * 100);
                // The ISO 4217 alphabetic code is replaced by its numeric code as text, for
                // example "USD" becomes "840". getInstance throws on an unknown or null code.
                String currencyz = Currency.getInstance(currency).getNumericCode() + "";
                Log.e(logTag, "Currency check --> " + currency + " converted to --> " + currencyz);
                // For a partyid ending in SOUSC, the amount becomes the bonus plus FraisGateway in
                // hundredths, so "10" and "2" give 1200. Both must be whole-number strings, or
                // parseInt throws.
                if(UserSession.getSetting("partyid").endsWith("SOUSC")){
                    int vvbonusAmount = Integer.parseInt(bonusAmount);
                    int defraisEquity = Integer.parseInt(UserSession.getSetting("FraisGateway"));
                    amount = (vvbonusAmount + defraisEquity) * 100;
                }
                Log.e(logTag, "montant envoyer Equity " + amount);
                Intent intent = new Intent(this, EquityBCDCWebActivity.class);
                intent.putExtra("amountpay", amount + "");
                intent.putExtra("amountpaybon", bonusAmount);
                intent.putExtra("currency", currencyz);
                intent.putExtra("bname", beneficiaryName);
                intent.putExtra("bmsisdn", payeeMsisdn);
                intent.putExtra("amsisdn", payerMsisdn);
                intent.putExtra("Comptepaiement", paymentAccount);
                intent.putExtra("comptebox", accountBox);
                intent.putExtra("chatChild", chatChild);
                intent.putExtra("Quickaction", quickAction);
                intent.putExtra("commission", commission);
                intent.putExtra("userOrGroupId", userOrGroupId);
                intent.putExtra("trcomments_nbre", transactionComment);
                intent.putExtra("accountselected", accountSelected);
                intent.putExtra("email", customerEmail);
                intent.putExtra("tid", transactionId);
                intent.putExtra("classe", classCode);
                intent.putExtra("cardNumber", cardNumber);
                intent.putExtra("expiredperiod", expiredPeriod);
                startActivityForResult(intent, 2014);
            } else if (bankPayement.equals("UBA")) {
                Double dd = Double.parseDouble(amountPay);
                // A random nine-character token, upper-cased, is sent to UbaWebActivity as
                // uniqueID next to the merchant id taken from settings.
                String uniqueID = AppUtils.randomAlphanumericToken(9).toUpperCase();
                String merchantID = UserSession.getSetting("UbamerchantID");
                String currencyz = Currency.getInstance(currency).getNumericCode() + "";
                customerEmail = UserSession.getEmail();
                String firstNameS = UserSession.getAccountName();
                String firstNameF = UserSession.getFirstName();
                String fraisUsed = UserSession.getSetting("FraisUBA");
                Double dfrais = Double.parseDouble(fraisUsed);
                Double dfrais1 = dd * dfrais / 100;
                Double totaMontant = dfrais1 + dd;
                DecimalFormat df = new DecimalFormat("0.00");
                BigDecimal bff1 = new BigDecimal(totaMontant).setScale(2, BigDecimal.ROUND_HALF_EVEN);

                Log.e(logTag, "aname check --> 1 " + firstNameS + " fname to --> " + firstNameF + " --bname " + beneficiaryName);
                Log.e(logTag, "Currency check --> " + currency + " converted to --> " + currencyz + " uniqueID --> " + uniqueID + " --> " + beneficiaryName + " -->" + firstNameS + " -- > " + firstNameF + " --> dd " + commission);
                Log.e(logTag, "Currency check --> 1 " + dd + " converted to --> " + totaMontant+ " --then "+df.format(totaMontant));
                // For SOUSC parties amountpay carries the bonus amount, while amountpaytot is
                // still derived from the original amount.
                if(UserSession.getSetting("partyid").endsWith("SOUSC")){
                    dd = Double.parseDouble(bonusAmount);
                }
                Log.e(logTag, "montant envoyer UBA " + dd);
                Intent intent = new Intent(this, UbaWebActivity.class);
                intent.putExtra("amountpay", dd + "");
                intent.putExtra("amountpayc", amountPay);
                intent.putExtra("amountpaybon", bonusAmount);
                intent.putExtra("amountpaytot", bff1 + "");
                intent.putExtra("currency", currencyz);
                intent.putExtra("aname", TextCleaner.clean(firstNameS.trim()));
                intent.putExtra("fname", TextCleaner.clean(firstNameF.trim()));
                intent.putExtra("bname", TextCleaner.clean(beneficiaryName.trim()));
                intent.putExtra("bmsisdn", payeeMsisdn);
                intent.putExtra("amsisdn", payerMsisdn);
                intent.putExtra("Comptepaiement", paymentAccount);
                intent.putExtra("comptebox", accountBox);
                intent.putExtra("chatChild", chatChild);
                intent.putExtra("Quickaction", quickAction);
                intent.putExtra("commission", commission);
                intent.putExtra("userOrGroupId", userOrGroupId);
                intent.putExtra("trcomments_nbre", transactionComment);
                intent.putExtra("accountselected", accountSelected);
                intent.putExtra("email", customerEmail);
                intent.putExtra("tid", transactionId);
                intent.putExtra("classe", classCode);
                intent.putExtra("cardNumber", cardNumber);
                intent.putExtra("expiredperiod", expiredPeriod);
                intent.putExtra("merchantID", merchantID);
                intent.putExtra("uniqueID", uniqueID);
                startActivityForResult(intent, 2014);
            } else if (!bankPayement.equals("BuckZy") && bankPayement.equals("Stripe")) {
                Intent intent = new Intent(this, CheckoutActivityJava.class);
                intent.putExtra("amountpay", amountPay + "");
                intent.putExtra("amountpaybon", bonusAmount);
                intent.putExtra("currency", currency);
                intent.putExtra("bname", beneficiaryName);
                intent.putExtra("bmsisdn", payeeMsisdn);
                intent.putExtra("amsisdn", payerMsisdn);
                intent.putExtra("Comptepaiement", paymentAccount);
                intent.putExtra("comptebox", accountBox);
                intent.putExtra("chatChild", chatChild);
                intent.putExtra("tid", transactionId);
                intent.putExtra("commission", commission);
                intent.putExtra("Quickaction", quickAction);
                intent.putExtra("userOrGroupId", userOrGroupId);
                intent.putExtra("trcomments_nbre", transactionComment);
                intent.putExtra("accountselected", accountSelected);
                intent.putExtra("email", customerEmail);
                intent.putExtra("classe", classCode);
                intent.putExtra("cardNumber", cardNumber);
                intent.putExtra("expiredperiod", expiredPeriod);
                startActivityForResult(intent, 2014);
            }
        } else {
            // Accounts that do not start with "4503" skip the gateways. This path alone also
            // forwards bnamedetails, currencyb and amountpayb unchanged from the incoming extras.
            Intent intent = new Intent(this, FinalPayActivity.class);
            intent.putExtra("amountpay", amountPay + "");
            intent.putExtra("amountpaybon", bonusAmount);
            intent.putExtra("currency", currency);
            intent.putExtra("bname", beneficiaryName);
            intent.putExtra("bmsisdn", payeeMsisdn);
            intent.putExtra("amsisdn", payerMsisdn);
            intent.putExtra("Comptepaiement", paymentAccount);
            intent.putExtra("comptebox", accountBox);
            intent.putExtra("chatChild", chatChild);
            intent.putExtra("tid", transactionId);
            intent.putExtra("Quickaction", quickAction);
            intent.putExtra("commission", commission);
            intent.putExtra("userOrGroupId", userOrGroupId);
            intent.putExtra("trcomments_nbre", transactionComment);
            intent.putExtra("accountselected", accountSelected);
            intent.putExtra("email", customerEmail);
            intent.putExtra("classe", classCode);
            intent.putExtra("cardNumber", cardNumber);
            intent.putExtra("expiredperiod", expiredPeriod);
            intent.putExtra("bnamedetails", inExtras.getString("bnamedetails"));
            intent.putExtra("currencyb", inExtras.getString("currencyb"));
            intent.putExtra("amountpayb", inExtras.getString("amountpayb"));
            // The request code 1986 sends the result to the branch in onActivityResult that relays
            // it and finishes.
            startActivityForResult(intent, 1986);
        }
    }

    /**
     * These fields are filled in onPinVerified and read again in onActivityResult, so they must
     * hold across the child activity's lifetime.
     */
    private String controlNumber, customerEmail, accountSelected, expiredPeriod, amountPay, currency, userOrGroupId, quickAction, accountBox;
    private String logTag = CartPinAskActivity.class.getName();
    /**
     * Holds the rounded commission after onPinVerified. It is sent as a double extra and saved
     * separately from the string array.
     */
    Double commission = 0.0;
    /**
     * Being static, these are shared by every instance of this activity, and a new launch
     * overwrites them. transactionComment and transactionId are not in the saved array and keep
     * their values only while the class stays loaded.
     */
    public static String payerMsisdn, payeeMsisdn,chatChild,transactionComment,cardNumber,classCode,beneficiaryName,paymentAccount,transactionId,bonusAmount;
    private String quickMode;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Array positions are the contract with onRestoreInstanceState. A field added or moved
        // here must take the same index there, or the values restore into the wrong fields.
        outState.putStringArray("cartState", new String[]{controlNumber, customerEmail, accountSelected, expiredPeriod, amountPay, currency, userOrGroupId, quickAction, accountBox, quickMode,
                payerMsisdn, payeeMsisdn, chatChild, cardNumber, classCode, beneficiaryName, paymentAccount, bonusAmount});
        outState.putDouble("cartCommission", commission);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The indices 0 to 17 mirror the array written in onSaveInstanceState, one to one.
        String[] s = savedInstanceState.getStringArray("cartState");
        controlNumber = s[0]; customerEmail = s[1]; accountSelected = s[2]; expiredPeriod = s[3]; amountPay = s[4];
        currency = s[5]; userOrGroupId = s[6]; quickAction = s[7]; accountBox = s[8]; quickMode = s[9];
        payerMsisdn = s[10]; payeeMsisdn = s[11]; chatChild = s[12]; cardNumber = s[13]; classCode = s[14];
        beneficiaryName = s[15]; paymentAccount = s[16]; bonusAmount = s[17];
        commission = savedInstanceState.getDouble("cartCommission");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e(logTag, "OK COOL XXX Cart ! " + requestCode + " AND resultCode " + resultCode + " controlenumber : "+controlNumber+" vs "+UserSession.getMsisdn().replaceAll("\\+", ""));
        // This check runs before any request code is looked at. A control number equal to the
        // session number always answers 252 with a failure message, whatever the child returned.
        if (controlNumber.equals(UserSession.getMsisdn().replaceAll("\\+", ""))) {
            Log.e(logTag, "OOups echec transaction  ");
            Intent inT = new Intent();
            inT.putExtra("MESSAGE", "echec transaction ");
            setResult(252, inT);
            finish();
        } else if (requestCode == 1986) {
            String message ="";
            // This branch and the last one allow for a null data intent. The other branches read
            // data directly, so a child that finishes without sending an intent will throw there.
            try { message = data.getStringExtra("MESSAGE");} catch (Exception e){}
            Log.e(logTag, "OOups XXX Cart 2! " + message);
            Intent inT = new Intent();
            inT.putExtra("MESSAGE", message);
            setResult(resultCode, inT);
            finish();
        } else if (requestCode == 2014 && resultCode == 2013) {
            // send money to beneficiaire select at this step back to new activity Final Launcher!
            Log.e(logTag, "OOups XXX Cart 2! ========= ");
            // A gateway activity reports success with result code 2013 and gives the transaction
            // id, which is then passed on as both tid and trcomments_nbre.
            String transactionID = data.getStringExtra("tid");
            Log.e(logTag, "OOups XXX Cart 2 TID ! ========= " + transactionID);
            // For collect, likelemba and shopping actions, FinalPayActivity follows only for
            // "4503" accounts with carteQuueingProcessing at "0". Other accounts relay the gateway
            // message and finish.
            if (quickAction.contains("eCollect") || quickAction.contains("eLikelemba") || quickAction.contains("Shopping")) {
                if(paymentAccount.startsWith("4503")) {
                    if (UserSession.getSetting("carteQuueingProcessing").equals("0")) {
                        Intent intent = new Intent(this, FinalPayActivity.class);
                        intent.putExtra("amountpay", amountPay + "");
                        // Here amountpayc carries the bonus amount, while amountpay keeps the
                        // original amount.
                        intent.putExtra("amountpayc", bonusAmount);
                        intent.putExtra("currency", currency);
                        intent.putExtra("bname", beneficiaryName);
                        intent.putExtra("bmsisdn", payeeMsisdn);
                        intent.putExtra("amsisdn", payerMsisdn);
                        // The second Comptepaiement put, further down, replaces this one, so
                        // FinalPayActivity receives paymentAccount and not the payee number.
                        intent.putExtra("Comptepaiement", payeeMsisdn);
                        intent.putExtra("comptebox", accountBox);
                        intent.putExtra("chatChild", chatChild);
                        intent.putExtra("Quickaction", quickAction);
                        intent.putExtra("commission", commission);
                        intent.putExtra("userOrGroupId", userOrGroupId);
                        intent.putExtra("trcomments_nbre", transactionID);
                        intent.putExtra("accountselected", accountSelected);
                        intent.putExtra("Comptepaiement", paymentAccount);
                        intent.putExtra("email", customerEmail);
                        intent.putExtra("tid", transactionID);
                        intent.putExtra("classe", classCode);
                        intent.putExtra("cardNumber", cardNumber);
                        intent.putExtra("expiredperiod", expiredPeriod);
                        startActivityForResult(intent, 1986);
                    } else {
                        String message = data.getStringExtra("MESSAGE");
                        Log.e(logTag, "OOups XXX Cart 2! " + message);
                        Intent inT = new Intent();
                        inT.putExtra("MESSAGE", message);
                        setResult(resultCode, inT);
                        finish();
                    }
                } else {
                    String message = data.getStringExtra("MESSAGE");
                    Log.e(logTag, "OOups XXX Cart 2! " + message);
                    Intent inT = new Intent();
                    inT.putExtra("MESSAGE", message);
                    setResult(resultCode, inT);
                    finish();
                }
            } else if (UserSession.getSetting("carteQuueingProcessing").equals("0")) {
                Intent intent = new Intent(this, FinalPayActivity.class);
                intent.putExtra("amountpay", amountPay + "");
                intent.putExtra("amountpayc", bonusAmount);
                intent.putExtra("currency", currency);
                intent.putExtra("bname", beneficiaryName);
                intent.putExtra("bmsisdn", payeeMsisdn);
                intent.putExtra("amsisdn", payerMsisdn);
                intent.putExtra("Comptepaiement", payeeMsisdn);
                intent.putExtra("comptebox", accountBox);
                intent.putExtra("chatChild", chatChild);
                intent.putExtra("Quickaction", quickAction);
                intent.putExtra("commission", commission);
                intent.putExtra("userOrGroupId", userOrGroupId);
                intent.putExtra("trcomments_nbre", transactionID);
                intent.putExtra("accountselected", accountSelected);
                intent.putExtra("Comptepaiement", paymentAccount);
                intent.putExtra("email", customerEmail);
                intent.putExtra("tid", transactionID);
                intent.putExtra("classe", classCode);
                intent.putExtra("cardNumber", cardNumber);
                intent.putExtra("expiredperiod", expiredPeriod);
                startActivityForResult(intent, 1986);
            } else {
                String message = data.getStringExtra("MESSAGE");
                Log.e(logTag, "OOups XXX Cart 2! " + message);
                Intent inT = new Intent();
                inT.putExtra("MESSAGE", message);
                setResult(resultCode, inT);
                finish();
            }
        } else if (requestCode == 1983 && resultCode == 1983) {
            // The result of a deposit or transfer screen started with 1983 is handed up with the
            // same result code 1983.
            String message = data.getStringExtra("MESSAGE");
            Log.e(logTag, "OOups XXX Cart 2! " + message);
            Intent inT = new Intent();
            inT.putExtra("MESSAGE", message);
            setResult(resultCode, inT);
            finish();
        } else {
            // Every other combination, such as a cancelled gateway or an unknown code, relays the
            // child's result code. The message is empty when no data intent came back.
            String message = data != null ? data.getStringExtra("MESSAGE") : "";
            Log.e(logTag, "OOups XXX Cart 2! " + message);
            Intent inT = new Intent();
            inT.putExtra("MESSAGE", message);
            setResult(resultCode, inT);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back press always reports 252 with the plutard string as the message, so the caller sees
        // the same code as for a failed control check.
        Intent inT = new Intent();
        inT.putExtra("MESSAGE", getString(com.obrador.masolo.R.string.plutard));
        setResult(252, inT);
        finish();
    }

    /**
     * Looks up the control record for the phone number in strings[1]. It writes the outer
     * controlNumber field as well as returning it, and onPinVerified waits on get() for this
     * result.
     */
    private class ControlCheckTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // A new client is built for each lookup, with a 15-second connect timeout and no read
            // timeout set here.
            final OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(15L, TimeUnit.SECONDS);
            final MediaType JSON
                    = MediaType.parse("application/json");
            // strings[0] is wrapped as a JSON body, but the builder below uses a GET request
            // without that body.
            RequestBody body = RequestBody.create(JSON, strings[0]);
            Log.d(logTag, "Don Creation Request : " + strings[1] + " - " + strings[0]);

            // The number goes into the URL path, so the caller strips '+' before passing it in.
            Request request = new Request.Builder()
                    .url("https://api.wallet.example:8543/api/gateway/" + strings[1] + "/v1/controleclient")
                    .get()
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Cache-Control", "no-cache")
                    .addHeader("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                    .build();
            try {
                Response httpres = client.newCall(request).execute();
                String responseBody = httpres.body().string();
                // The status is read from the network response, and the JSON is parsed before the
                // status is checked. A non-JSON body therefore lands in the catch even when the
                // status is not 200.
                int responseCode = httpres.networkResponse().code();
                Log.d(logTag, "Don httpres avant getAccountInfoTaskBCheck : " + responseCode);
                Log.d(logTag, "Don response getAccountInfoTaskBCheck : " + responseBody);
                JSONObject responseJson = new JSONObject(responseBody);
                Log.d(logTag, "Payement httpres getAccountInfoTaskBCheck: " + responseCode);
                // On status 200 each of the eight keys is read with getString, which throws
                // JSONException if any key is missing. That sends the task to the catch and
                // returns "no".
                if (responseCode == 200) {
                    String contactnumber = responseJson.getString("contactnumber");
                    String montantmin = responseJson.getString("montantmin");
                    String montantmax = responseJson.getString("montantmax");
                    String montnonpriscum = responseJson.getString("montnonpriscum");
                    String montpriscum = responseJson.getString("montpriscum");
                    String createddate = responseJson.getString("createddate");
                    String counteur = responseJson.getString("counteur");
                    String email = responseJson.getString("email");
                    // Only contactnumber is kept. The other values are read solely for logging.
                    controlNumber = contactnumber;
                    Log.d(logTag, "contactnumber Response getAccountInfoTaskBCheck: " + contactnumber);
                    Log.d(logTag, "montantmin Response getAccountInfoTaskBCheck: " + montantmin);
                    Log.d(logTag, "montantmax Response getAccountInfoTaskBCheck: " + montantmax);
                    Log.d(logTag, "montnonpriscum Response getAccountInfoTaskBCheck: " + montnonpriscum);
                    Log.d(logTag, "email Response getAccountInfoTaskBCheck: " + email);
                } else {
                    // On any other status this local variable is discarded, so the field and the
                    // return value keep whatever controlNumber held before.
                    String contactnumber = strings[1];
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // Any network or parse failure makes the result "no", which never equals a session
                // number and so cannot trigger the Equity route or the forced failure.
                controlNumber = "no";
                // getMessage can be null for some IOExceptions, so it is checked before contains.
                if (e.getMessage() != null && e.getMessage().contains("No value for "+"responseCode")) {
                    controlNumber = "no";
                }
                Log.d(logTag, "Payement IOException getAccountInfoTaskBCheck: " + e.getMessage());
            }
            // Returns the field itself, which onPinVerified then assigns back to the same field.
            return controlNumber;
        }
    }

}
