package com.obrador.masolo.additions.ui;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.obrador.masolo.R;
import com.obrador.masolo.additions.AddWalletBalanceActivityb;
import com.obrador.masolo.additions.extraviews.MyTextView_Roboto_Regular;
import com.obrador.masolo.additions.ui.stripe.CheckoutActivityJava;
import alert.AppAlert;
import app.store.UserSession;
import app.action.AppUtils;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import org.json.JSONException;
import org.json.JSONObject;

// Screen for choosing the payment account: looks up country, fee and wallet details
// and passes the results of the payment flows back to the caller.
public class ChoixComptePaiementActivity extends AppCompatActivity {
    private ImageButton feesButton;
    private ImageButton beneficiaryButton;
    private ImageButton backButton, closeButton;
    private TextView amountLabel, convertedAmountText;
    private String phoneNumber = "";
    private String paymentAccount = "";
    private MyTextView_Roboto_Regular symbolCurrencyText;
    private LinearLayout fraisPromoLayout;
    private MyTextView_Roboto_Regular exchangeRateView;
    private String logTag = ChoixComptePaiementActivity.class.getName();
    private String action, bankName2, bankCode2, quickAction, groupCollectId, accountBox;
    /**
     * Filled by fetchCountryCheck. countryEnabled stays null unless the status was "1".
     */
    private String checkedCountryCode, checkedCountryName, checkedAppCode, countryStatus, countryEnabled;
    /**
     * Filled by fetchCountryFees. rateExchange is kept as text and parsed only when a conversion
     * is displayed.
     */
    private String feesApplied, feesStatus, currencyA, currencyB, rateExchange;
    /**
     * Stays null until a fee response with qstatus "1" has been processed.
     */
    private Double commission;
    private String operationType, responseCode, amountCurrency, amount, feesState, targetCurrency, sourceCurrency,
            conversionFlag, convertedCurrency;

    /**
     * Filled from the party lookup response and copied into UserSession under matching keys.
     */
    private String partyCountry, mobileCountryCode, mobileNumber, emailAddress, kycStatus, walletId, walletUuid,
            balance, actualBalance, pendingAmount, currencyCode, countryCode, loadWalletEmail, answer,
            transactionLimit, dailyLimit, weeklyLimit, monthlyLimit;

    /**
     * Reads country code, country name, app code and status from the response into fields. No
     * value is returned to the caller.
     */
    public void fetchCountryCheck(final String val1, final String val2){
        RequestQueue rq = Volley.newRequestQueue(getApplicationContext());
        try {
            // Spaces are removed from the country code only; val2 is appended as given. For
            // example, "C D" is sent as "CD".
            String url = "https://api.wallet-host.example:8543/ushop/countrycheck?CheckCountryCode&countryCode="+val1.replaceAll(" ","")+"&appsId="+val2;
            Log.e(logTag, "url : "+url);
            JSONObject jsonObject = new JSONObject();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    0,
                    url,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject res) {
                            Log.e(logTag, "response fetchCountryCheckCode : "+res.toString());
                            try {
                                checkedCountryCode = res.getString("countrycode");
                                checkedCountryName = res.getString("countryname");
                                checkedAppCode = res.getString("app_code");
                                countryStatus = res.getString("countrystatus");
                                // countryEnabled is only ever set to "Y", never reset. A later
                                // check returning a status other than "1" leaves a previous "Y" in
                                // place.
                                if(countryStatus.equals("1")){
                                    countryEnabled ="Y";
                                }

                                Log.e(logTag, "response fetchCountryCheckCode : "+checkedCountryCode+" "+checkedCountryName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(logTag, "Error : "+error.getMessage());
                }
            });

            rq.add(jsonObjectRequest);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the fee, currencies and exchange rate for a transfer from country val1 to country
     * val2. It then updates the converted amount display when conversion is enabled.
     */
    public void fetchCountryFees(final String val1, final String val2, final String valamount, final String appid){
        RequestQueue rq = Volley.newRequestQueue(getApplicationContext());
        try {
            // Both country codes have their spaces removed so they fit in the query string.
            // valamount and appid are appended unchanged.
            String url = "https://api.wallet-host.example:8543/api/quicksre/"+appid+"/v1/countryfees?getCountryFeesABN&countrycodea="+val1.replaceAll(" ","")
                    +"&countrycodeb="+val2.replaceAll(" ","")+"&amount="+valamount;
            Log.e(logTag, ""+val1+" url : "+url);
            JSONObject jsonObject = new JSONObject();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    0,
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
                                // When qstatus is not "1", commission keeps its previous value
                                // (null if never set) and feesState is marked "2". feesState is
                                // only written on this path.
                                if(feesStatus.equals("1")) {
                                    // The fee is a percentage of the amount field, so feesApplied
                                    // "2.5" with amount "200" gives a commission of 2.5 * 200 /
                                    // 100 = 5.0. The field amount is used here, not the valamount
                                    // sent in the URL.
                                    commission=Double.parseDouble(feesApplied)*Double.parseDouble(amount)/100;
                                    Log.e(logTag, ""+val1+" response fetchCountryFees commissionfinalSrv : "+(commission)+"  ");
                                } else {
                                    feesState="2";
                                }

                                // The converted amount is only displayed when conversionFlag is
                                // "1". Otherwise convertedAmountText keeps whatever it showed
                                // before.
                                if(conversionFlag.equals("1")) {
                                    // The branch order matters. A "CD" number and a number from
                                    // the session's own region both show the raw amount
                                    // unconverted and leave exchangeRateView as it was. Only other
                                    // regions get the rate applied and shown.
                                    if(AppUtils.regionCodeForPhone(phoneNumber).equals("CD")) {
                                        convertedAmountText.setText(amount + " " + convertedCurrency);
                                    } else if (AppUtils.regionCodeForPhone(phoneNumber).equals(UserSession.getRegionCode())) {
                                        Log.e(logTag, "A et B baza ndenge moko "+AppUtils.regionCodeForPhone(phoneNumber)+" vs "+UserSession.getRegionCode());
                                        convertedAmountText.setText(amount + " " + convertedCurrency);
                                    } else {
                                        Log.e(logTag, "A et B baza ndenge moko te "+AppUtils.regionCodeForPhone(phoneNumber)+" vs "+UserSession.getRegionCode());
                                        // In the foreign-region case the displayed value is the
                                        // amount multiplied by the rate, not divided by it: rate
                                        // "0.5" and amount "200" show "100.0 " plus
                                        // convertedCurrency.
                                        Double ncommission=Double.parseDouble(rateExchange)*Double.parseDouble(amount);
                                        convertedAmountText.setText(ncommission + " " + convertedCurrency);
                                        exchangeRateView.setText(getString(R.string.exchrat, sourceCurrency, rateExchange, targetCurrency));
                                    }

                                }
                                Log.e(logTag, ""+val1+" response fetchCountryFees erererre : "+currencyA+" ; "+feesApplied+" ; "+currencyB);

                            } catch (JSONException | NumberParseException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(logTag, "Error : "+error.getMessage());
                }
            });

            rq.add(jsonObjectRequest);
        } catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Reads the wallet and limit details for uphone into fields and copies them into UserSession.
     */
    public void fetchPartyInfos(final String countrycode, final String uphone){

        RequestQueue rq = Volley.newRequestQueue(getApplicationContext());
        try {
            // The country code goes into the path, so spaces are removed from it. uphone is
            // appended to the query as given.
            String url = "https://api.wallet-host.example:8543/api/quicksre/"+countrycode.replaceAll(" ","")+"/v1/buzyparties?qmsisdn="+uphone;
            Log.e(logTag, "url : "+url);
            JSONObject jsonObject = new JSONObject();
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    0,
                    url,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject res) {
                            Log.e(logTag, "response fetchPartyInfos : "+res.toString());
                            // Every key is read before any UserSession write. If one key is
                            // missing, nothing from this response is stored in the session,
                            // although earlier fields in this block are already overwritten.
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

                                // These session keys mirror the response fields. The response code
                                // is stored under "responseCodex", not "responseCode".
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
                    // On failure "404" is stored under the same "responseCodex" key as a
                    // successful response code. Readers of that key therefore see a failure marker
                    // instead of a stale value.
                    responseCode="404";
                    UserSession.setValue("responseCodex", responseCode);
                    Log.e(logTag, "Error fetchPartyInfos: "+error.getMessage()+" | "+responseCode);
                }
            });

            rq.add(jsonObjectRequest);
        } catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Shows the amount sent together with the message. The dialog cannot be dismissed by touching
     * outside it, so the send button or the dialog's own callback closes it.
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
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_transparent_background);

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

        // The amount line joins the current label text with amountCurrency. If amountCurrency was
        // never set, it shows the text "null".
        tt_1.setText(amountLabel.getText().toString() + " " + amountCurrency );
        tt_2.setText("Envoyé");

        // Any non-zero hasBtn hides the success icon and the three amount/recipient lines, leaving
        // only the message text and the button.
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
        // A non-zero hasBtn hides the success image and leaves only the message.
        if(hasBtn!=0)
            success.setVisibility(View.GONE);

        msgTxt.setText(msg);
        dialog.show();
    }

    private void showInsufficientBalanceDialog(){
        AppAlert.with(this).setTitle(getString(R.string.alertetitr)).setMessage(getString(R.string.quickbalanceinsuffisant))
                .setIcon(R.drawable.ic_app_icon_200dp).setNegativeText(getString(R.string.later))
                .setPositiveText(getString(R.string.now)).setClickListener(new AppAlert.ClickListener() {
            @Override
            public void onPositiveClick() {
                Log.e(logTag, "Compte pass 3 : ");
                Intent intent = new Intent(ChoixComptePaiementActivity.this, AddWalletBalanceActivityb.class);
                // Sends the user to top up the wallet with the "depot" action. Choosing the
                // negative option takes no action here.
                intent.putExtra("action", "depot");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void onNegativeClick() {

            }
        }).show();
    }

    private void showPromotionDialog() {
        final Dialog dialog = new Dialog(this, R.style.AppCompatAlertDialogStyleBig);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_promotion);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The dialog is not cancelable, so it only closes through the cancel or OK button.
        dialog.setCancelable(false);
        TextView userName = (TextView) dialog.findViewById(R.id.ivName);
        View dismiss = dialog.findViewById(R.id.tvCancel);
        View call = dialog.findViewById(R.id.tvOk);
        // The greeting is built from the stored first and last name, joined by a space.
        userName.setText(getString(R.string.helloname,UserSession.getFirstName()+" "+UserSession.getLastName()));
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChoixComptePaiementActivity.this, CheckoutActivityJava.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("sousc","sousc");
                // The same stored subscription amount is passed as both amountpay and
                // amountpaybon, and the currency is fixed to "USD".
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
        // The dialog has only a cancel button, which dismisses it.
        alertDialog.setNegativeButton(getString(R.string.annuler), (DialogInterface dialog, int which) -> dialog.dismiss());
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent extras) {
        super.onActivityResult(requestCode, resultCode, extras);

        Log.e(logTag, "PICK_MONEY_REQUEST_CARTEOK requestCode : " + requestCode + " vs resultCode : " + resultCode);
        // Only request code 1986 is handled; any other request code is ignored here. In every
        // branch that finishes, extras is read without a null check, so these results must arrive
        // with an Intent.
        if (requestCode == 1986 && resultCode == 1986) {
            // For "tinda" operations a success result is shown in place and this screen stays
            // open. Every other operation forwards the result to the caller and closes.
            if(operationType.equals("tinda")){
                showFeedbackDialog(getString(R.string.checkout_success_title), getString(R.string.quicksuccess), 0);
            } else {
                // The result code received is passed on unchanged, so the caller sees the same
                // code the payment screen returned.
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
            // MESSAGE for result 1987 is indexed at [1] after splitting on '-', so it must contain
            // at least one '-'. For example, "10-USD" splits into "10" and "USD". The caller still
            // receives the whole unsplit MESSAGE.
            String[] stringArray = amount.split("\\-");
            String fisrtPart = stringArray[0].toString();
            String secondPart = stringArray[1].toString();

            Intent intent = new Intent();
            intent.putExtra("MESSAGE", amount);
            intent.putExtra("Comptepaiement", paymentAccount);
            setResult(resultCode, intent);
            finish();

        } else if (requestCode == 1986 && resultCode == 252) {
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
}
