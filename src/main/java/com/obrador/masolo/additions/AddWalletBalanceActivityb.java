/*
 * Runs a screen that tops up a wallet, or withdraws from it, depending on the action extra.
 * onCreate binds the views and uses UserSession flags and the country code to hide payment tiles.
 * It also queues Volley requests for config parameters, linked accounts and balances. Touching a
 * tile records accountType, isBankPay and a label in selectedAccountText; the card, bank and
 * interact tiles also fetch a server fee into feeApplied, qStatus and commissionSrv. The send
 * button reads commission percentages from UserSession, picks the commission by the paying
 * account's operator, confirms in an ActionDialog and starts CartPinAskActivity with request code
 * 1986, whose result codes onActivityResult turns into dialogs.
 */
package com.obrador.masolo.additions;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.i18n.phonenumbers.NumberParseException;
import com.obrador.masolo.R;
import com.obrador.masolo.additions.extraviews.MyTextView_Roboto_Regular;
import com.obrador.masolo.additions.ui.stripe.CheckoutActivityJava;
import com.obrador.masolo.utils.MyApp;
import com.savvyapps.togglebuttonlayout.ToggleButtonLayout;

import app.adapters2.CreditAccountAdapter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.action.AppUtils;
import app.action.MobileMoneyOperator;
import app.store.NetworkUtils;
import app.store.UserSession;

import dialogs.DialogGravity;
import dialogs.ResultDialog;

import org.fabiomsr.moneytextview.MoneyTextView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import models.BankAccount;
import models.CurrencyItem;

import picker.PaymentMethodDialog;
import picker.PaymentMethodDialogBuilder;
import ui.sharedialog.PaymentMethodItem;

import qr.QrCodeGenerator;
import app.crypto.CodeDecoder;
import config.ApiConfig;
import dialogs.ActionDialog;

/**
 * Implements CreditAccountAdapter.CreditAccountListener so that a tapped row in paymentRecycler
 * reaches onCreditAccountSelected. The fields hold view references and also the selection and fee
 * state. Touch listeners and Volley callbacks write that state, and the send button reads it
 * later, so the order in which the user touches tiles decides what gets sent.
 */
public class AddWalletBalanceActivityb extends AppCompatActivity implements CreditAccountAdapter.CreditAccountListener {
    /**
     * Holds the amount as free text. The send path passes it to Double.parseDouble, so by then it
     * must contain a plain number such as "150" or "12.5".
     */
    EditText amountInput;
    private MyTextView_Roboto_Regular currencySymbolView;
    private TextView messageText;
    private TextView selectedAccountText;
    private Button cardButton;
    private Button mobileMoneyButton;
    private Button cashMoneyButton;
    private Button bankAccountButton;
    private RecyclerView paymentRecycler;
    /**
     * Payment tiles. Each touch listener gives its own tile the border_rect1_pressed background
     * and resets the other seven to border_rect1, so after a successful touch only one tile looks
     * chosen.
     */
    private ImageButton sendButton, selectedAccountImage, orangeMoneyImage, mpesaImage, airtelMoneyImage, africelMoneyImage;
    private ImageView cardImage, bankImage, interactImage;
    public ProgressBar progressBar;
    private MyTextView_Roboto_Regular textView,amount50View,amount100View,amount150View,amount200View;
    private MoneyTextView balanceUsdView,balanceCdfView,balanceUsdView1;

    private List<BankAccount> bankList;
    private CreditAccountAdapter bankAdapter;

    private ToggleButtonLayout toggleLayout;
    /**
     * Items for the account-choice dialog. loadBankAccounts rebuilds this list on every reply with
     * one entry per account whose number falls in a known prefix group, using ids 2, 3 and 4 for
     * the three groups. showAccountChoice displays this list.
     */
    private List<PaymentMethodItem> paymentOptions;
    private AppCompatSpinner currencySpinner;

    private List<CurrencyItem> currencyList;
    /**
     * fetchCountryFees fills the fee fields; qStatus "1" marks feeApplied as a usable percentage.
     * onCreate fills the currency strings from UserSession keys, and they feed the currency
     * spinner and the preset amount buttons.
     */
    private String feeApplied,qStatus,currencyA,currencyB,rateExchange,acceptedCurrencies,rdcCurrency,canadaCurrency,defaultCurrency,usaCurrency,europeCountries;
    String emptyString = "";
    /**
     * prefixText stays empty in this class and is only prepended to the selected-account label.
     * showAccountChoice overwrites countryPrefix with the stored phone number.
     */
    private String countryPrefix="",prefixText="";
    /**
     * Only loadBankAccounts assigns the per-group account numbers. A tile whose number is null or
     * blank shows an error dialog and is not selected. accountType stays empty until a tile is
     * touched, and the send button refuses to go on while it is empty.
     */
    private String selectedAccountNumber, mpesaAccount, africelAccount, orangeAccount, airtelAccount,paymentAmountText,amountPayString,currency,accountType,accountLabel;
    private String partyEmail,partyKycStatus,partyWalletId,partyWalletUuid,partyBalance,partyActualBalance,partyPendingAmount,
            partyCurrencyCode,partyCountryCode,partyLoadEmail,partyAnswer,
            partyTransactionLimit,partyDailyLimit,partyWeeklyLimit,partyMonthlyLimit,partyResponseCode;
    /**
     * amountValue holds the raw amount text, captured when a card, bank or interact tile is
     * touched and again at send. fetchCountryFees parses it when it computes commissionSrv.
     */
    private String partyMobileNumber,partyMobileCode,partyCountry,amountValue,fraisUba,srvTariff,feeStatusCode;
    private LinearLayout addBalanceLayout,detailsLayout,ged1Layout,gedLayout,geLayout;
    private FloatingActionButton addCardFab,helpFab;
    /**
     * Each commission is a percentage of the amount divided by 100. The trailing initializer
     * assigns 0.0 to promoAmount and then to zeroAmount, and the other Doubles start null.
     * commissionSrv stays null until a fee reply with qstatus "1" or the send path sets it.
     */
    private Double balanceCdf,balanceUsd,promoAmount,commissionAmount,orangeCommission,vodacomCommission,airtelCommission,cardsOtherCommission,cardsOrangeCommission,cardsVodacomCommission,cardsAirtelCommission,cardsBankCommission,commissionFinal,commissionSrv,zeroAmount=promoAmount=0.0;
    private Float balanceUsdValue,balanceCdfValue;
    /**
     * Holds the QR dialog that the cash button builds, so that the dialog's own dismiss button can
     * close it.
     */
    Dialog dialog;
    private CheckBox selectedCheckBox;
    private String logTag = AddWalletBalanceActivityb.class.getName();
    /**
     * Set to true when the card, bank or interact tile is chosen, and back to false by the wallet
     * and mobile money tiles and by updateSelectedAccount. It goes into the checkout extras and
     * decides which block picks the confirmation icon.
     */
    private boolean isBankPay=false;


    /**
     * Fetches the JSON array of linked accounts from url. It rebuilds bankList and paymentOptions
     * and records the last account seen in each prefix group in orangeAccount, mpesaAccount or
     * airtelAccount. The progress bar stays visible until one of the two callbacks runs. An error
     * reply shows a toast and leaves the lists as they were.
     */
    private void loadBankAccounts(String url) {
        progressBar.setVisibility(View.VISIBLE);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progressBar.setVisibility(View.INVISIBLE);
                        if (response == null){
                            Toast.makeText(AddWalletBalanceActivityb.this,"Couldn't fetch the contacts! Please try again.",Toast.LENGTH_LONG).show();
                            return;
                        }

                        Log.e(logTag,response.toString());
                        // The option list and bankList are both rebuilt on every response.
                        paymentOptions = new ArrayList<>();
                        // The list is cleared before parsing. If a JSONException stops the loop
                        // part way, the accounts read before it stay in the list and the previous
                        // reply's accounts are gone.
                        bankList.clear();
                        bankAdapter.notifyDataSetChanged();
                        try {
                            // Every element needs all seven keys read below. org.json getString
                            // throws JSONException on a missing key, which ends the loop for the
                            // rest of the array.
                            for (int i =0; i < response.length();i++) {
                                JSONObject obj = response.getJSONObject(i);
                                BankAccount bank = new BankAccount();
                                bank.setAccountBalance(obj.getString("account_bal"));
                                bank.setAccountCreate(obj.getString("account_create"));
                                bank.setAccountName(obj.getString("accountname"));
                                bank.setAccountNumber(obj.getString("accountnumber"));
                                bank.setAccountStatus(obj.getString("account_status"));
                                bank.setAccountType(obj.getString("accounttype"));
                                bank.setMobileSender(obj.getString("mobilesender"));


                                // Both the plus sign and spaces are stripped before the cut, so
                                // "+243 812345678" becomes "243812345678" and substring(3,12)
                                // yields "812345678". Numbers shorter than 12 characters after
                                // stripping give an empty cut, which matches no operator.
                                String strippedAcco = obj.getString("accountnumber").replaceAll("\\+","").replaceAll(" ","");
                                String numberAcco = strippedAcco.length() >= 12 ? strippedAcco.substring(3,12) : "";
                                // The three prefix groups share no prefix, so at most one branch
                                // adds a picker entry for an account. A later account in the same
                                // group overwrites the stored number, so the last match wins. For
                                // "+243 812345678" the cut is "812345678", which falls in the
                                // 81/82 group with id 3.
                                if(numberAcco.startsWith("84") || numberAcco.startsWith("85")|| numberAcco.startsWith("80")) {
                                    orangeAccount = obj.getString("accountnumber");
                                    paymentOptions.add(new PaymentMethodItem(2, obj.getString("accountnumber"), getResources().getDrawable(R.drawable.orangemoney372b)));
                                }
                                if(numberAcco.startsWith("81") || numberAcco.startsWith("82")) {
                                    mpesaAccount = obj.getString("accountnumber");
                                    paymentOptions.add(new PaymentMethodItem(3, obj.getString("accountnumber"), getResources().getDrawable(R.drawable.mpesalogo72b)));
                                }
                                if(numberAcco.startsWith("97") || numberAcco.startsWith("99")|| numberAcco.startsWith("98")) {
                                    airtelAccount = obj.getString("accountnumber");
                                    paymentOptions.add(new PaymentMethodItem(4, obj.getString("accountnumber"), getResources().getDrawable(R.drawable.airtelmonb72)));
                                }
                                // Every parsed account goes into bankList, whether or not its
                                // number matched a prefix group, so the recycler can list accounts
                                // that the picker does not.
                                bankList.add(bank);
                                bankAdapter.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            Log.d(logTag,"Bank Json Error "+e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.INVISIBLE);
                Log.e(logTag, "Error: " + error.getMessage());
                Toast.makeText(AddWalletBalanceActivityb.this, "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApp.getInstance().addToRequestQueue(jsonArrayRequest);

    }

    /**
     * Requests the balance array for msisdn and copies the two balance figures into the Double and
     * Float fields and the three money views. Each element overwrites the previous one, so the
     * last element that parses wins, and a bad element is skipped. A failed request is only logged
     * and leaves the views as they were.
     */
    private void loadBalance(String msisdn) {
        String url = ApiConfig.baseUrl+msisdn+"/v1/balance";
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (response == null){
                            Toast.makeText(AddWalletBalanceActivityb.this,getResources().getString(R.string.failed_fetch_data),Toast.LENGTH_LONG).show();
                            return;
                        }
                        Log.e("INFO", "response categ : " + response.toString());
                        JSONObject obj = new JSONObject();
                        for (int i = 0; i < response.length(); i++){
                            try {
                                obj = response.getJSONObject(i);

                                // A non-numeric balance string throws NumberFormatException, which
                                // the catch below handles along with JSONException.
                                double balanceusdvalue = Double.parseDouble(obj.getString("balancequickusd"));
                                double balancecdfvalue = Double.parseDouble(obj.getString("balancequickcdf"));
                                // The Float copies are parsed separately from the same strings for
                                // MoneyTextView.setAmount. For "12.5" both the Double and the
                                // Float hold 12.5.
                                float balanceusdvaluef = Float.parseFloat(obj.getString("balancequickusd"));
                                float balancecdfvaluef = Float.parseFloat(obj.getString("balancequickcdf"));

                                balanceUsd = balanceusdvalue;
                                balanceCdf = balancecdfvalue;

                                balanceUsdValue = balanceusdvaluef;
                                balanceCdfValue = balancecdfvaluef;

                                balanceUsdView.setAmount(balanceusdvaluef);
                                balanceCdfView.setAmount(balancecdfvaluef);
                                balanceUsdView1.setAmount(balanceusdvaluef);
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
        MyApp.getInstance().addToRequestQueue(jsonArrayRequest);

    }
    /**
     * Downloads the configuration array and saves each parametervalue under its parametername in
     * UserSession. The request is asynchronous, so code in onCreate that reads UserSession right
     * after queuing sees the values already stored, not this reply. The send button runs later and
     * sees the reply's values if it has arrived.
     */
    private void loadParameters(String url) {

        Request<String> request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray array;
                        try {
                            new ArrayList<>();
                            Log.d(logTag,"la reponse "+response.toString());
                            // A body that is not a JSON array saves nothing. A bad row stops the
                            // loop after the rows before it were already saved.
                            array = new JSONArray(response);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                String parametername =object.getString("parametername");
                                String parametervalue =object.getString("parametervalue");

                                String parameterstatus =object.getString("parameterstatus");


                                Log.d(logTag,"Parameters : "+parametername +"-"+parametervalue+"-"+parameterstatus);
                                // Only rows whose parameterstatus is exactly "1" are saved, so a
                                // disabled row leaves any earlier value for that key in the store.
                                if (parameterstatus.equals("1")) {
                                    UserSession.save(parametername, parametervalue);
                                }
                                Log.d(logTag,"Parameters : "+UserSession.get(parametername));

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(logTag,"JSONException : "+e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        // The timeout is 30 000 ms with one retry. Volley's DefaultRetryPolicy adds timeout ×
        // multiplier before retrying, so the retry waits up to 60 000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        MyApp.getInstance().addToRequestQueue(request);
    }
    /**
     * Shows a non-cancelable result dialog with msg. info 0 keeps the success image and any other
     * value hides it, which is how callers turn this into an error or notice dialog. The OK button
     * only dismisses it.
     */
    private void showSuccessDialog(String title, String msg,int info) {
        // create custom dialog
        ResultDialog dialog = new ResultDialog.Builder(AddWalletBalanceActivityb.this)
                .title(title)
                .gravity(DialogGravity.CENTER)
                .customView(R.layout.success_dialog, true)
                .positiveText("OK")
                .cancelable(false)
                .primaryColor(R.color.colorPrimary)
                .callback(new ResultDialog.ButtonCallback() {
                    @Override
                    public void onPositive(ResultDialog dialog) {
                        super.onPositive(dialog);
                        dialog.dismiss();
                    }
                })
                .build();

        View view = dialog.getCustomView();
        TextView tvMessage = (TextView)view.findViewById(R.id.message);
        ImageView ivSuccess = (ImageView)view.findViewById(R.id.success);


        // Callers pass 1 for errors and notices and 0 for completed deposits.
        if (info != 0){
            ivSuccess.setVisibility(View.GONE);
        }
        tvMessage.setText(msg);

        dialog.show();

    }
    /**
     * Shows the dialog that follows checkout, with the typed amount and currency. A non-zero info
     * hides the image, amount and recipient rows and keeps only the message. The dialog's button
     * clears the session message, closes the dialog and may open ReportingActivity.
     */
    private void showFeedbackDialog(String title, String msg,int info) {
        // create custom dialog
        final ResultDialog dialog = new ResultDialog.Builder(AddWalletBalanceActivityb.this)
                .gravity(DialogGravity.CENTER)
                .customView(R.layout.dialog_feedback, true)
                .cancelable(false)
                .primaryColor(R.color.colorPrimary)
                .callback(new ResultDialog.ButtonCallback() {
                    @Override
                    public void onPositive(ResultDialog dialog) {
                        super.onPositive(dialog);
                        dialog.dismiss();
                    }
                })
                .build();

        View view = dialog.getCustomView();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_transparent_background);

        AppCompatTextView tvMessage = (AppCompatTextView) view.findViewById(R.id.message);
        TextView tvMonney = (TextView)view.findViewById(R.id.tvMoney);
        TextView tvto = (TextView)view.findViewById(R.id.tvto);
        TextView tvuserName = (TextView)view.findViewById(R.id.tv_userName);
        ImageView ivSuccess = (ImageView)view.findViewById(R.id.success);
        Button avatarButton = (Button)view.findViewById(R.id.btnSend);

        try {
            Log.e(logTag,"Comptepaiement : " );
        } catch (Exception e) {
            Log.e(logTag,"Error" +e.getMessage() );
        }
        // Strips dollar signs, "Fc", dots, commas and spaces from the typed amount and then
        // appends the currency. For example, "1,250.50" with currency USD shows as "125050 USD".
        tvMonney.setText(amountInput.getText().toString().replaceAll("\\$","").replaceAll("Fc","").replaceAll("\\.","").replaceAll("\\,","").replaceAll(" ","")+" "+currency);
        tvto.setText("Envoyé");

        if (info != 0){
            ivSuccess.setVisibility(View.GONE);
            tvMonney.setVisibility(View.GONE);
            tvto.setVisibility(View.GONE);
            tvuserName.setVisibility(View.GONE);
        }

        avatarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UserSession.setMessage("");
                dialog.dismiss();

                // Any message containing "succes" opens ReportingActivity. That includes every
                // message containing "successfully", so the second test runs only for messages
                // without that text.
                if (msg.contains("succes")){
                    Intent intent = new Intent(AddWalletBalanceActivityb.this, ReportingActivity.class);
                    startActivity(intent);

                }

                else if (msg.contains("successfully")){
                    Intent intent = new Intent(AddWalletBalanceActivityb.this, ReportingActivity.class);
                    startActivity(intent);
                }

                UserSession.setMessage("");
            }

        });


        tvMessage.setText(msg);
        dialog.show();

    }
    /**
     * Shows a full-screen, non-cancelable greeting with the user's first and last name. OK starts
     * CheckoutActivityJava, passing the value of the UserSession key SouscriptionAmountSouscrQS as
     * both amount extras and "USD" as the currency, and then closes the greeting. Cancel only
     * closes it.
     */
    private void showPromotionDialog() {
        final Dialog dialogSoldeClient = new Dialog(this, R.style.AppCompatAlertDialogStyleBig);
        dialogSoldeClient.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSoldeClient.setContentView(R.layout.activity_promotion);
        dialogSoldeClient.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialogSoldeClient.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
        dialogSoldeClient.setCancelable(false);

        TextView tvname = (TextView) dialogSoldeClient.findViewById(R.id.ivName);


        tvname.setText(getString(R.string.helloname,UserSession.getFirstName()+" "+UserSession.getLastName()));

        View tvSend = dialogSoldeClient. findViewById(R.id.tvOk);
        View tvCancel = dialogSoldeClient. findViewById(R.id.tvCancel);

        tvSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent regiViewIndent = new Intent(AddWalletBalanceActivityb.this, CheckoutActivityJava.class);

                regiViewIndent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                regiViewIndent.putExtra("sousc","sousc");
                // Both amount extras carry the same stored subscription amount, and the currency
                // is fixed to USD whatever the spinner shows.
                regiViewIndent.putExtra("amountpay",UserSession.get("SouscriptionAmountSouscrQS"));
                regiViewIndent.putExtra("amountpaybon",UserSession.get("SouscriptionAmountSouscrQS"));
                regiViewIndent.putExtra("currency","USD");

                startActivity(regiViewIndent);
                dialogSoldeClient.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogSoldeClient.dismiss();
            }
        });

        dialogSoldeClient.show();
    }
    /**
     * CreditAccountAdapter calls this when a row is chosen. It only stores the row's account
     * number in selectedAccountNumber. The preset and option buttons log that field, and the send
     * path does not read it.
     */
    @Override
    public void onCreditAccountSelected(BankAccount contactxx) {
        Log.e(logTag,"contactxx.getAccountname() "+contactxx.getAccountName());
        Log.e(logTag,"contactxx.getId() "+contactxx.getId());
        Log.e(logTag,"contactxx.getPhone() "+contactxx.getId());
        Log.e(logTag,"contactxx.getAccountnumber() "+contactxx.getAccountNumber());
        selectedAccountNumber = contactxx.getAccountNumber();

    }
    /**
     * Shows url in a WebView inside an AlertDialog titled title. The only button is a cancel
     * button that dismisses the dialog.
     */
    public void showWebDialog(String title, String url){
        //Creating new AlertDialog and setting title
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        //Using WebView as view
        WebView wv = new WebView(this);

        //Loading URL into WebView
        wv.loadUrl(url);

        //Add a WebViewClient
        wv.setWebViewClient(new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url){
                                    // Loading the link in this same WebView and returning true
                                    // keeps navigation inside the dialog instead of handing the
                                    // URL to another app.
                                    view.loadUrl(url);
                                    return true;
                                }
                            }
        );
        //Setting WebView as AlertDialog view
        alertDialog.setView(wv);

        //Adding a close button
        alertDialog.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        //Finally displaying the dialog
        alertDialog.show();
    }

    /**
     * Asks the server for the fee on amountrequested from country countrycodea to countrycodeb,
     * and stores fraisapplied, qstatus, currencya, currencyb and qrateexchange in fields. The
     * request is asynchronous, so the send button can run before the reply arrives, and it then
     * uses whatever fee state an earlier reply left.
     */
    public void fetchCountryFees(final String countrycodea, final String countrycodeb, final String amountrequested, final String fqmsisdn) {

        try {

            // Spaces are removed from the two country codes. fqmsisdn and amountrequested are
            // appended exactly as given.
            String url ="https://api.wallet.example:8543/api/wallet/"+fqmsisdn+"/v1/countryfees?getCountryFeesABN&countrycodea="+countrycodea.replaceAll(" ","")+"&countrycodeb="+countrycodeb.replaceAll(" ","")+"&amount="+amountrequested;
            Log.e(logTag, countrycodea+" url : " + url);
            JSONObject obj = new JSONObject();
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e(logTag, countrycodea+" response fetchCountryFees 1 : " + response.toString());
                            try {
                                feeApplied = response.getString("fraisapplied");
                                qStatus = response.getString("qstatus");

                                currencyA = response.getString("currencya");
                                currencyB = response.getString("currencyb");

                                rateExchange = response.getString("qrateexchange");

                                Log.e(logTag, countrycodea+" response fetchCountryFees qrateexchange : " + currencyA + " ; "+feeApplied+" ; "+currencyB+" ; "+rateExchange );

                                // With qstatus "1", commissionSrv is feeApplied percent of
                                // amountValue. The callers pass amountValue as amountrequested, so
                                // both hold the same text. For example, fee "3" and amount "150"
                                // give 4.5.
                                if (qStatus.equals("1")){
                                    commissionSrv = (Double.parseDouble(feeApplied) * Double.parseDouble(amountValue)) / 100;

                                    Log.e(logTag, countrycodea+" response fetchCountryFees commissionfinalSrv : " + commissionSrv+"  " );
                                }else {
                                    // Any other status sets feeStatusCode to "2" and leaves
                                    // commissionSrv with whatever value it had before.
                                    feeStatusCode = "2";

                                }

                                Log.e(logTag, countrycodea+" response fetchCountryFees erererre : " + currencyA + " ; "+feeApplied+" ; "+currencyB );

                            } catch(JSONException e){
                                e.printStackTrace();

                            }
                        }
                    }, new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(logTag, "Error : " + error.getMessage());
                }
            });
            MyApp.getInstance().addToRequestQueue(request);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads the party details for msisdn from the path built from fqmsisdn. It copies them into
     * fields and into UserSession under fixed keys, and stores the response code under
     * "responseCodex". The send button calls this only for bank and interact choices, and nothing
     * in this class waits for the reply.
     */
    public void fetchPartyInfos(final String fqmsisdn, final String  msisdn) {

        try {

            String url ="https://api.wallet.example:8543/api/wallet/"+fqmsisdn.replaceAll(" ","")+"/v1/buzyparties?qmsisdn="+msisdn;
            Log.e(logTag, "url : " + url);
            JSONObject obj = new JSONObject();
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e(logTag, "response fetchPartyInfos : " + response.toString());
                            try {
                                // All the reads come before the UserSession saves. A missing key
                                // throws here, so fields read earlier are set but none of the
                                // values reach UserSession.
                                partyCountry = response.getString("country");
                                partyMobileCode = response.getString("mobileCountryCode");
                                partyMobileNumber = response.getString("mobileNumber");
                                partyEmail = response.getString("emailAddress");
                                partyKycStatus = response.getString("kycStatus");
                                partyWalletId = response.getString("walletId");
                                partyWalletUuid = response.getString("walletUUID");
                                partyBalance = response.getString("balance");
                                partyActualBalance = response.getString("actualBalance");
                                partyPendingAmount = response.getString("pendingAmount");
                                partyCurrencyCode = response.getString("currencyCode");
                                partyCountryCode = response.getString("countryCode");
                                partyLoadEmail = response.getString("loadWalletEmail");
                                partyAnswer = response.getString("answer");
                                partyTransactionLimit = response.getString("transactionLimit");
                                partyDailyLimit = response.getString("dailyLimit");
                                partyWeeklyLimit = response.getString("weeklyLimit");
                                partyMonthlyLimit = response.getString("monthlyLimit");
                                partyResponseCode = response.getString("responseCode");
                                UserSession.save("walletId",partyWalletId);
                                UserSession.save("walletUUID",partyWalletUuid);
                                UserSession.save("balance",partyBalance);
                                UserSession.save("actualBalance",partyActualBalance);
                                UserSession.save("pendingAmount",partyPendingAmount);
                                UserSession.save("currencyCode",partyCurrencyCode);
                                UserSession.save("countryCode",partyCountryCode);
                                UserSession.save("loadWalletEmail",partyLoadEmail);
                                UserSession.save("answer",partyAnswer);
                                UserSession.save("transactionLimit",partyTransactionLimit);
                                UserSession.save("dailyLimit",partyDailyLimit);
                                UserSession.save("weeklyLimit",partyWeeklyLimit);
                                UserSession.save("monthlyLimit",partyMonthlyLimit);
                                UserSession.save("emailAddress",partyEmail);

                                UserSession.save("responseCodex",partyResponseCode);
                                Log.e(logTag, "response fetchPartyInfos : "+ partyMobileCode+" "+partyWalletId);

                            } catch(JSONException e){
                                e.printStackTrace();

                            }
                        }
                    },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Only on an HTTP 404 reply is "responseCodex" set to "404"; other failures
                    // leave the stored code as it was.
                    partyResponseCode = "404";
                    if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                        UserSession.save("responseCodex",partyResponseCode);
                    }
                    Log.e(logTag, "Error fetchPartyInfos: " + error.getMessage()+" | "+partyResponseCode);
                }
            });
            MyApp.getInstance().addToRequestQueue(request);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a three-column picker titled for choosing the account. selectedIndex and gravity are
     * passed through, and keepOpen sets multi-select. The dialog lists paymentOptions as the
     * latest loadBankAccounts reply left them. The local items list is built from the phone's own
     * prefix group and is not handed to the builder.
     */
    public void showAccountChoice(int style,int selectedIndex,boolean keepOpen,int gravity) {

        List<PaymentMethodItem> items = new ArrayList<>();

        // A number starting with 243 after the plus sign is removed keeps characters 3 to 12. For
        // example, "+243812345678" becomes "812345678". Other numbers keep all their characters.
        countryPrefix =UserSession.getPhoneNumber();
        String qmsisna = countryPrefix.replaceAll("\\+","");
        if (countryPrefix.replaceAll("\\+","").startsWith("243")){
            qmsisna = countryPrefix.replaceAll("\\+","").substring(3,12);
        }


        // Ids 2, 3 and 4 match the ids that loadBankAccounts gives the same prefix groups.
        items.add(new PaymentMethodItem(1, "Quick$hare", getResources().getDrawable(R.drawable.quicklogo)));

        if(qmsisna.startsWith("84") || qmsisna.startsWith("85") || qmsisna.startsWith("80")) {
            items.add(new PaymentMethodItem(2, "Orange Money", getResources().getDrawable(R.drawable.orangemoney3)));
        }

        if(qmsisna.startsWith("81") || qmsisna.startsWith("82")) {
            items.add(new PaymentMethodItem(3, "Mpesa", getResources().getDrawable(R.drawable.mpesalogo)));
        }
        if(qmsisna.startsWith("97") || qmsisna.startsWith("99") || qmsisna.startsWith("98")){
            items.add(new PaymentMethodItem(4, "Airtel Money", getResources().getDrawable(R.drawable.airtelmon)));
        }

        PaymentMethodDialogBuilder.create(style)
                .title("Faites le choix du compte :")
                .titleColor(R.color.black)
                .negativeText("Annuler")
                .positiveText("OK")
                .columns(3)
                .negativeColor(R.color.colorAccent)
                .positiveColor(R.color.colorAccent)
                .items(paymentOptions)
                .itemColor(R.color.white)
                .itemTextColor(R.color.white)
                .backgroundColor(R.color.black)
                .multiSelect(keepOpen)
                .dividerColor(R.color.white)
                .buttonColor(R.color.colorAccent)
                .selectedIndex(selectedIndex)
                .callback(new PaymentMethodDialog.SelectionListener() {
                    @Override
                    public void onSelected(List<PaymentMethodItem> selectedItems) {
                        if (selectedItems.size() > 0) {
                            String names = "";
                            for (PaymentMethodItem item : selectedItems)
                                names = names + " " + item.getLabel();

                            Toast.makeText(AddWalletBalanceActivityb.this, "Accepter " + names, Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(AddWalletBalanceActivityb.this, "ou Accep", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onBack() {
                        Toast.makeText(AddWalletBalanceActivityb.this, "Retourner", Toast.LENGTH_SHORT).show();
                    }
                })
                .itemClickListener((item, dialog) -> {
                    // The label tests below are independent ifs. Each one that matches overwrites
                    // the icon and label text, so the last match decides what is shown.
                    if(item.getLabel().contains("Quick")) {

                        selectedAccountImage.setImageResource(R.drawable.quicklogo);
                        selectedAccountText.setText(prefixText + " "+item.getLabel()+" ( "  + countryPrefix + ") ");

                    }

                    // The label is stripped of spaces and plus signs and then cut to characters 3
                    // to 12 before the prefix test. Labels are expected to hold at least 12
                    // characters after stripping. For example, "+243 991234567" yields
                    // "991234567", which is in the 97/99/98 group.
                    if (item.getLabel().replaceAll(" ","").replaceAll("\\+","").substring(3,12).startsWith("84") || item.getLabel().replaceAll(" ","").replaceAll("\\+","").substring(3,12).startsWith("85") || item.getLabel().replaceAll(" ","").replaceAll("\\+","").substring(3,12).startsWith("80")) {
                        selectedAccountImage.setImageResource(R.drawable.orangemoney372b);
                        selectedAccountText.setText(prefixText + " Orange Money ( " + item.getLabel() + ") ");


                    }

                    if (item.getLabel().replaceAll(" ","").replaceAll("\\+","").substring(3,12).startsWith("81") || item.getLabel().replaceAll(" ","").replaceAll("\\+","").substring(3,12).startsWith("82")) {
                        selectedAccountImage.setImageResource(R.drawable.mpesalogo72b);

                        selectedAccountText.setText(prefixText + " Mpesa ( " + item.getLabel() + ") ");

                    }

                    if (item.getLabel().replaceAll(" ","").replaceAll("\\+","").substring(3,12).startsWith("97") || item.getLabel().replaceAll(" ","").replaceAll("\\+","").substring(3,12).startsWith("99")|| item.getLabel().replaceAll(" ","").replaceAll("\\+","").substring(3,12).startsWith("98")) {
                        selectedAccountImage.setImageResource(R.drawable.airtelmonb72);

                        selectedAccountText.setText(prefixText + " Airtel Money ( " + item.getLabel() + ") ");

                    }

                    // In single-select mode, when keepOpen is false, a click closes the picker. In
                    // multi-select mode the picker stays open until OK or Cancel.
                    if (!keepOpen)
                        dialog.dismiss();
                })
                .gravity(gravity)
                .show(getFragmentManager());
    }
    /**
     * Handles the results of the CartPinAskActivity started with request code 1986. Result 1983
     * shows the feedback dialog with the success strings, 1986 shows a success dialog, 1987 shows
     * a pending notice without the image, and 252 shows a failure notice. Other codes, and other
     * request codes, show nothing.
     */
    @Override
    @SuppressLint("StringFormatInvalid")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The four tests are separate ifs, but each result code matches at most one of them, so at
        // most one dialog appears.
        if (requestCode == 1986 && resultCode == 1983){

            showFeedbackDialog(getString(R.string.checkout_success_title), getString(R.string.quicksuccess1,getString(R.string.quicksuccess1d)),0);

        }
        if (requestCode == 1986 && resultCode == 1986){

            data.getStringExtra("MESSAGE");
            showSuccessDialog(getString(R.string.checkout_success_title), getString(R.string.quicksuccessdepot),0);

        }

        if (requestCode == 1986 && resultCode == 1987){

            String messageDetails = data.getStringExtra("MESSAGE");
            // MESSAGE is split on '-', so "50-abc" gives "50" and "abc". The branch relies on
            // MESSAGE holding at least one '-', because parts[1] is read.
            String[] parts = messageDetails.split("\\-");

            String amount = parts[0].toString();
            String name = parts[1].toString();

            showSuccessDialog(getString(R.string.alertetitr), getString(R.string.quickpending),1);

        }

        if (requestCode == 1986 && resultCode == 252){

            data.getStringExtra("MESSAGE");
            showSuccessDialog(getString(R.string.quickechec), getString(R.string.quickechec),1);

        }

    }

    /**
     * Binds every view, hides tiles according to UserSession flags and the country code, and sets
     * the title from the action extra. It then preselects the account that matches the phone
     * prefix, starts the network loads, and wires the listeners and the currency spinner. Without
     * extras it returns early, before any of that selection, loading or listener set-up happens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_wallet_balanceb);
        amountInput = (EditText)findViewById(R.id.edtxt);
        paymentRecycler = (RecyclerView)findViewById(R.id.paimentmtdadd);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        currencySpinner = (AppCompatSpinner) findViewById(R.id.sp_currency);
        sendButton = (ImageButton)findViewById(R.id.sendM);
        currencySymbolView = (MyTextView_Roboto_Regular)findViewById(R.id.symbol_currency);
        textView = (MyTextView_Roboto_Regular)findViewById(R.id.textv);
        amount50View = (MyTextView_Roboto_Regular)findViewById(R.id.amount50);
        amount100View = (MyTextView_Roboto_Regular)findViewById(R.id.amount100);
        amount150View = (MyTextView_Roboto_Regular)findViewById(R.id.amount150);
        amount200View = (MyTextView_Roboto_Regular)findViewById(R.id.amount200);
        cardButton = (Button)findViewById(R.id.cartebancaire);
        mobileMoneyButton = (Button)findViewById(R.id.mobilemoney);
        cashMoneyButton = (Button)findViewById(R.id.cashmoney);
        bankAccountButton = (Button)findViewById(R.id.comptebancaire);

        toggleLayout = (ToggleButtonLayout) findViewById(R.id.toggle_button_layout);

        selectedAccountImage = (ImageButton)findViewById(R.id.userImage);

        selectedAccountImage = (ImageButton)findViewById(R.id.userImage);
        orangeMoneyImage = (ImageButton)findViewById(R.id.userImage1);
        mpesaImage = (ImageButton)findViewById(R.id.userImage2);
        airtelMoneyImage = (ImageButton)findViewById(R.id.userImage3);
        africelMoneyImage = (ImageButton)findViewById(R.id.userImage4);
        cardImage = (ImageView)findViewById(R.id.userImage5);
        bankImage = (ImageView)findViewById(R.id.userImage6);
        interactImage = (ImageView)findViewById(R.id.userImage7);
        balanceUsdView = (MoneyTextView)findViewById(R.id.balancemoneyusd);
        balanceCdfView = (MoneyTextView)findViewById(R.id.balancemoneycdf);

        messageText = (TextView)findViewById(R.id.tv_selectedmessage);
        messageText.setVisibility(View.GONE);

        ged1Layout = (LinearLayout)findViewById(R.id.ged1);
        gedLayout = (LinearLayout)findViewById(R.id.ged);
        balanceUsdView1 = (MoneyTextView)findViewById(R.id.balancemoneyusd1);

        // The parameter load is queued only when the device is online. The flags read below come
        // from the store as it is now, not from this reply.
        if (NetworkUtils.isOnline(AddWalletBalanceActivityb.this)) {
            loadParameters("https://api.wallet.example:8543/api/wallet/v1/1/config");
        }

        // Outside CD the ged1 layout is shown in place of ged.
        if (!UserSession.getCountryCode().toUpperCase().equals("CD")) {
            ged1Layout.setVisibility(View.VISIBLE);
            gedLayout.setVisibility(View.GONE);
        }

        // A stored "0" hides the cash button. Any other value keeps it visible.
        if (UserSession.get("cashmoneyAllowed").equals("0")){
            cashMoneyButton.setVisibility(View.GONE);
        }

        gedLayout = (LinearLayout)findViewById(R.id.ged);
        geLayout = (LinearLayout)findViewById(R.id.geFd);
        addBalanceLayout = (LinearLayout)findViewById(R.id.addbalc);
        selectedAccountText = (TextView)findViewById(R.id.editTextj);
        detailsLayout = (LinearLayout)findViewById(R.id.detailsshow);

        addCardFab = (FloatingActionButton)findViewById(R.id.addsendf_fab);
        helpFab = (FloatingActionButton)findViewById(R.id.addsendf_fabHelp);
        selectedCheckBox = (CheckBox)findViewById(R.id.checkb);


        currencyList = new ArrayList<>();
        paymentOptions = new ArrayList<>();
        accountType="";
        // The wallet's own tile starts hidden, and accountType starts empty, so the send button
        // asks for a choice until a tile is touched.
        selectedAccountImage.setVisibility(View.GONE);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String qmssiddn = UserSession.getPhoneNumber();
        String userMsisdn = UserSession.getMsisdn();

        acceptedCurrencies = UserSession.get("deviseAccepted");
        rdcCurrency = UserSession.get("rdcCurrencymoney");
        canadaCurrency = UserSession.get("canadaCurrencymoney");
        defaultCurrency = UserSession.get("deviseAccepted");
        usaCurrency = UserSession.get("usaCurrencymoney");
        europeCountries=UserSession.get("allowedEuropeCountry");

        // Country code CD hides both the bank and interact tiles. CA hides each tile whose
        // UserSession flag is "0", and US hides the interact tile. The country-flag block further
        // down can hide more tiles, based on the phone number's region.
        if (UserSession.getCountryCode().toUpperCase().equals("CD")) {
            bankImage.setVisibility(View.GONE);
            interactImage.setVisibility(View.GONE);
        }else {
            if (UserSession.getCountryCode().toUpperCase().equals("CA")) {
                if (UserSession.get("allowedBuckzyBankInteractCAD").equals("0")) {
                    interactImage.setVisibility(View.GONE);
                }

                if (UserSession.get("allowedBuckzyBankPlaidCAD").equals("0")) {
                    bankImage.setVisibility(View.GONE);
                }

            }
            if (UserSession.getCountryCode().toUpperCase().equals("US")) {
                interactImage.setVisibility(View.GONE);
            }
        }

        // With no extras the method returns here. Listeners, presets, the currency spinner,
        // bankList and the network loads are then never set up.
        Bundle extras = getIntent().getExtras();
        if (extras == null){
            return;
        }
        // The action extra is expected whenever extras exist. "depot" and "retrait" each set the
        // bar title, and only "retrait" also changes the prompt text.
        String action = extras.getString("action");
        if (action.equals("depot")){
            getSupportActionBar().setTitle(getString(R.string.titre_depotbar));
        }
        if (action.equals("retrait")){
            getSupportActionBar().setTitle(getString(R.string.titre_retirebar));

            textView.setText("Envoyer vers le compte (faites le choix ci-dessus):");

        }

        // The greeting appears when the stored codeidd ends with "PR" and partyid does not end
        // with "SOUSC".
        if(UserSession.get("codeidd").endsWith("PR") && !UserSession.get("partyid").endsWith("SOUSC")){
            //Dialogue du welcome
            showPromotionDialog();
        }

        String selectedAccount = UserSession.getPhoneNumber();
        // qmsisdn keeps the nine characters after a leading 243. For example, "+243991234567"
        // gives "991234567". updateSelectedAccount tests this value by prefix, and the bank URL
        // uses it as its path.
        String qmsisdn = qmssiddn.replaceAll("\\+","");
        if (qmssiddn.replaceAll("\\+","").startsWith("243")){
            qmsisdn = qmssiddn.replaceAll("\\+","").substring(3,12);
        }


        // The preselected tile comes from the phone's own prefix group. accountType is not set
        // here, so this preselection alone does not let the send button proceed.
        updateSelectedAccount(selectedAccount, qmsisdn);

        // Both loads run only when online. Offline, the mobile money account fields stay null, so
        // touching those tiles shows the error dialog.
        if (NetworkUtils.isOnline(AddWalletBalanceActivityb.this)) {
            String url = "https://api.wallet.example:8543/api/wallet/" + qmsisdn + "/v1/bank?type=1";
            loadBankAccounts(url);
            loadBalance(qmssiddn.replaceAll("\\+",""));
        }

        String allowedBuckzyBankPlaidCAD = UserSession.get("allowedBuckzyBankPlaidCAD");

        // When the country flag is "1", tile visibility also follows the region that
        // AppUtils.regionCodeForPhone derives from the phone number, which can differ from the
        // stored country code. A NumberParseException keeps the visibility set above. When the
        // flag is not "1", both bank-type tiles are hidden.
        if (UserSession.get("allowedBuckzyCountry").equals("1")) {
            try {
                String countryCodeA = AppUtils.regionCodeForPhone(qmssiddn);


                if (countryCodeA.equals("CD")) {
                    bankImage.setVisibility(View.GONE);
                    interactImage.setVisibility(View.GONE);
                }else {

                    if (countryCodeA.equals("CA")) {

                        Log.e(logTag,"Monc countryCodeA "+countryCodeA );
                        if (UserSession.get("allowedBuckzyBankInteractCAD").equals("0")) {
                            interactImage.setVisibility(View.GONE);
                        }

                        if (UserSession.get("allowedBuckzyBankPlaidCAD").equals("0")) {
                            bankImage.setVisibility(View.GONE);
                        }

                    }

                    // In this region check, US hides bankImage. The stored-country check above hid
                    // interactImage for US, so a US user can lose both tiles.
                    if (countryCodeA.equals("US")) {

                        bankImage.setVisibility(View.GONE);

                    }
                }


            } catch (NumberParseException e) {
                e.printStackTrace();
                Log.e(logTag,"now ========== NumberParseException 112 "+e.getMessage() );
            }
        } else {
            bankImage.setVisibility(View.GONE);
            interactImage.setVisibility(View.GONE);
        }

        // Logs the toggles that start selected. The loop below only writes log lines.
        List<?> selectedToggles = toggleLayout.getSelectedToggles();
        Log.e(logTag, "toggleButtonLayout button selectedToggles size "+selectedToggles.toString());

        for (int i=0;i<selectedToggles.size();i++){
            Log.e(logTag, "toggleButtonLayout button selectedToggles "+ selectedToggles.get(i).toString());
        }

        String allowedBuckzyCountry = UserSession.get("allowedBuckzyCountry");

        // A click reports the layout's activation state and its selected toggles in a log line and
        // a long toast. It changes no payment state.
        toggleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<?> selectedToggles = toggleLayout.getSelectedToggles();
                Log.e(logTag, "toggleButtonLayout button selectedToggles size "+selectedToggles.size());
                // The layout's activation state decides which message is shown. The second
                // selected toggle is shown only when at least two are selected.
                Object secondToggle = selectedToggles.size() > 1 ? selectedToggles.get(1) : "";
                if (toggleLayout.isActivated()) {
                    Log.e(logTag, "toggleButtonLayout button is on "+toggleLayout.getSelectedToggles()+" OR "+secondToggle);
                    Toast.makeText(AddWalletBalanceActivityb.this, "toggleButtonLayout button is on "+toggleLayout.getSelectedToggles()+" OR "+secondToggle , Toast.LENGTH_LONG).show();
                } else {
                    Log.e(logTag, "toggleButtonLayout button is Off "+toggleLayout.getSelectedToggles()+" OR "+secondToggle);
                    Toast.makeText(AddWalletBalanceActivityb.this, "toggleButtonLayout button is Off "+toggleLayout.getSelectedToggles()+" OR "+secondToggle, Toast.LENGTH_LONG).show();
                }
            }
        });

        // indexOf makes this a substring test on the allowed-country string. The four mobile money
        // tiles are hidden unless the upper-case country code appears somewhere in it, for example
        // "CD" inside "CD,CG".
        if (UserSession.get("NoMMoneyallowedCountry").indexOf(UserSession.getCountryCode().toUpperCase())==-1){
            orangeMoneyImage.setVisibility(View.GONE);
            mpesaImage.setVisibility(View.GONE);
            airtelMoneyImage.setVisibility(View.GONE);
            africelMoneyImage.setVisibility(View.GONE);
        }

        // A stored "0" for the card flag hides the card tile.
        if (UserSession.get("depotParCartes").equals("0")){
            cardImage.setVisibility(View.GONE);
        }
        // ACTION_DOWN and ACTION_UP run the same steps, so one tap applies them twice. Returning
        // false leaves the event unconsumed, so the click listener set further down still fires.
        // This is the only tile that checks selectedCheckBox.
        selectedAccountImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                        selectedAccountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        orangeMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        mpesaImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        airtelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        africelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        cardImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        interactImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));

                        paymentRecycler.setVisibility(View.GONE);
                        isBankPay = false;
                        selectedCheckBox.setChecked(true);
                        accountType="QuickShare";

                        qmssiddn.replaceAll("\\+","").substring(3,12);

                        // The label shows the full stored phone number in brackets. The send path
                        // later keeps the digits of this label as the paying account.
                        selectedAccountText.setText(prefixText + " QuickShare ( " + qmssiddn + ") ");
                        messageText.setVisibility(View.GONE);
                    }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    selectedAccountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                    orangeMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    mpesaImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    airtelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    africelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    cardImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    bankImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    interactImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));

                    paymentRecycler.setVisibility(View.GONE);
                    isBankPay = false;
                    selectedCheckBox.setChecked(true);
                    accountType="QuickShare";

                        qmssiddn.replaceAll("\\+","").substring(3,12);

                        selectedAccountText.setText(prefixText + " QuickShare ( " + qmssiddn + ") ");
                        messageText.setVisibility(View.GONE);

                }
                return false;
            }
        });
        // accountType is set before the account check, so it stays set even when the tile is
        // refused with the error dialog. The send button tests only accountType, not whether a
        // tile was accepted.
        orangeMoneyImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    accountType="Orange Money";
                    // A null, empty or single-space number means no account in this prefix group
                    // was loaded, so the tile is refused.
                    if (TextUtils.isEmpty(orangeAccount) || orangeAccount == null || orangeAccount.equals(" ") || orangeAccount.equals("")){
                        showSuccessDialog(getString(R.string.erreur), getString(R.string.comptpb,"Orange Money"),1);
                    }else {
                        orangeMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        selectedAccountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        mpesaImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        airtelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        africelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        cardImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        interactImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));

                        paymentRecycler.setVisibility(View.GONE);
                        isBankPay = false;
                        selectedCheckBox.setChecked(false);

                        selectedAccountText.setText(prefixText + " Orange Money ( " + orangeAccount + ") ");
                        messageText.setVisibility(View.GONE);

                    }
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    accountType="Orange Money";
                    if (TextUtils.isEmpty(orangeAccount) || orangeAccount == null || orangeAccount.equals(" ") || orangeAccount.equals("")){
                        showSuccessDialog(getString(R.string.erreur), getString(R.string.comptpb,"Orange Money"),1);
                    }else {
                        orangeMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        selectedAccountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        mpesaImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        airtelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        africelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        cardImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        interactImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));

                        paymentRecycler.setVisibility(View.GONE);
                        isBankPay = false;
                        selectedCheckBox.setChecked(false);

                        selectedAccountText.setText(prefixText + " Orange Money ( " + orangeAccount+ ") ");
                        messageText.setVisibility(View.GONE);

                    }
                }
                return false;
            }
        });
        // Same pattern as the tile above, checked against mpesaAccount. On success the label
        // carries that account's full number, and the send path keeps its digits as the paying
        // account.
        mpesaImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    accountType="Mpesa";
                    if (TextUtils.isEmpty(mpesaAccount) || mpesaAccount == null || mpesaAccount.equals(" ") || mpesaAccount.equals("")){
                        showSuccessDialog(getString(R.string.erreur), getString(R.string.comptpb,"Mpesa"),1);
                    }else {
                        mpesaImage.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        selectedAccountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        orangeMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        airtelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        africelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        cardImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        interactImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));

                        paymentRecycler.setVisibility(View.GONE);
                        isBankPay = false;
                        selectedCheckBox.setChecked(false);

                        selectedAccountText.setText(prefixText + " Mpesa ( " + mpesaAccount + ") ");
                        messageText.setVisibility(View.GONE);

                    }
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    accountType="Mpesa";
                    if (TextUtils.isEmpty(mpesaAccount) || mpesaAccount == null || mpesaAccount.equals(" ") || mpesaAccount.equals("")){
                        showSuccessDialog(getString(R.string.erreur), getString(R.string.comptpb,"Mpesa"),1);
                    }else {
                        mpesaImage.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        selectedAccountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        orangeMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        airtelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        africelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        cardImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        interactImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));

                        paymentRecycler.setVisibility(View.GONE);
                        isBankPay = false;
                        selectedCheckBox.setChecked(false);

                        selectedAccountText.setText(prefixText + " Mpesa ( " + mpesaAccount + ") ");
                        messageText.setVisibility(View.GONE);

                    }
                }
                return false;
            }
        });

        // Same pattern, checked against airtelAccount from the 97/99/98 prefix group.
        airtelMoneyImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    accountType="Airtel Money";
                    if (TextUtils.isEmpty(airtelAccount) || airtelAccount == null || airtelAccount.equals(" ") || airtelAccount.equals("")){
                        showSuccessDialog(getString(R.string.erreur), getString(R.string.comptpb,"Airtel Money"),1);
                    }else {
                        airtelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        selectedAccountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        orangeMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        mpesaImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        africelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        cardImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        interactImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));

                        paymentRecycler.setVisibility(View.GONE);
                        isBankPay = false;
                        selectedCheckBox.setChecked(false);

                        selectedAccountText.setText(prefixText + " Airtel Money ( " + airtelAccount + ") ");
                        messageText.setVisibility(View.GONE);

                    }
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    accountType="Airtel Money";
                    if (TextUtils.isEmpty(airtelAccount) || airtelAccount == null || airtelAccount.equals(" ") || airtelAccount.equals("")){
                        showSuccessDialog(getString(R.string.erreur), getString(R.string.comptpb,"Airtel Money"),1);
                    }else {
                        airtelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        selectedAccountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        orangeMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        mpesaImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        africelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        cardImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        interactImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));

                        paymentRecycler.setVisibility(View.GONE);
                        isBankPay = false;
                        selectedCheckBox.setChecked(false);

                        selectedAccountText.setText(prefixText + " Airtel Money ( " + airtelAccount + ") ");
                        messageText.setVisibility(View.GONE);

                    }
                }
                return false;
            }
        });

        // Same pattern, checked against africelAccount. That field is filled by no prefix group in
        // loadBankAccounts.
        africelMoneyImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    accountType="Africel Money";
                    if (TextUtils.isEmpty(africelAccount) || africelAccount == null || africelAccount.equals(" ") || africelAccount.equals("")){
                        showSuccessDialog(getString(R.string.erreur), getString(R.string.comptpb,"Africel Money"),1);
                    }else {
                        africelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        selectedAccountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        orangeMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        mpesaImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        airtelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        cardImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        interactImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));

                        paymentRecycler.setVisibility(View.GONE);
                        isBankPay = false;
                        selectedCheckBox.setChecked(false);

                        selectedAccountText.setText(prefixText + " Africel Money ( " + orangeAccount + ") ");
                        messageText.setVisibility(View.GONE);

                    }
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    accountType="Africel Money";
                    if (TextUtils.isEmpty(africelAccount) || africelAccount == null || africelAccount.equals(" ") || africelAccount.equals("")){
                        showSuccessDialog(getString(R.string.erreur), getString(R.string.comptpb,"Africel Money"),1);
                    }else {
                        africelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        selectedAccountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        orangeMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        mpesaImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        airtelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        cardImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        interactImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));

                        paymentRecycler.setVisibility(View.GONE);
                        isBankPay = false;
                        selectedCheckBox.setChecked(false);

                        selectedAccountText.setText(prefixText + " Africel Money ( " + orangeAccount + ") ");
                        messageText.setVisibility(View.GONE);

                    }
                }
                return false;
            }
        });

        // ACTION_DOWN requires a non-empty amount and asks for the fee from the phone's region to
        // "CD". ACTION_UP selects the tile again without the amount check or the fee call, so the
        // tile ends up selected on release even after the empty-amount error.
        cardImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    // amountValue is captured here so that the fee reply computes commissionSrv
                    // from the amount typed at selection time. The send button reads the field
                    // again before computing.
                    amountValue = amountInput.getText().toString();

                    Log.e(logTag, "montantdddd xxxx  "+amountValue);


                    if (TextUtils.isEmpty(amountInput.getText().toString()) ){
                        showSuccessDialog(getString(R.string.erreur), getString(R.string.quickchampsvide),1);
                    }else {

                        cardImage.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        selectedAccountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        orangeMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        mpesaImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        airtelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        africelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        interactImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));

                        paymentRecycler.setVisibility(View.GONE);
                        // isBankPay becomes true, which later makes the send path pick its icon
                        // from the label and rewrite accountType for the extras.
                        isBankPay = true;
                        selectedCheckBox.setChecked(false);
                        accountType="la Carte Bancaire";
                        accountLabel= " Visa,MasterCard,...";

                        selectedAccountText.setText(prefixText + " la Carte Bancaire ( " + accountLabel + ")." + getString(R.string.ready));
                        messageText.setVisibility(View.GONE);
                        try {
                            Log.e(logTag,"now ========== fetchCountryFees "+AppUtils.regionCodeForPhone(qmssiddn));

                            if (NetworkUtils.isOnline(AddWalletBalanceActivityb.this)){
                                // The fee request is queued only when online and when the phone
                                // number parses to a region. Otherwise the fee fields keep their
                                // earlier values.
                                fetchCountryFees(AppUtils.regionCodeForPhone(qmssiddn)+"", "CD", amountValue, qmssiddn.replaceAll("\\+",""));
                            }

                        } catch (NumberParseException e) {
                            e.printStackTrace();
                            Log.e(logTag,"now ========== fetchCountryFees "+e.getMessage());
                        }

                    }
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {

                    // The release branch repeats the selection with a slightly different label
                    // spacing, which the send path ignores because it looks only for the card
                    // label's text.
                    cardImage.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                    selectedAccountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    orangeMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    mpesaImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    airtelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    africelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    bankImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    interactImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));

                    paymentRecycler.setVisibility(View.GONE);
                    isBankPay = true;
                    selectedCheckBox.setChecked(false);
                    accountType="la Carte Bancaire";
                    accountLabel= "Visa,MasterCard,...";

                    selectedAccountText.setText(prefixText  + "  la Carte Bancaire ( " + accountLabel  + ")." + getString(R.string.ready));

                    messageText.setVisibility(View.GONE);
                }
                return false;
            }
        });

        // Same flow as the card tile with the bank label. ACTION_DOWN checks the amount and
        // requests the fee, and ACTION_UP selects the tile without either step.
        bankImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    amountValue = amountInput.getText().toString();

                    Log.e(logTag, "montantdddd xxxx  "+amountValue);

                    if (TextUtils.isEmpty(amountInput.getText().toString()) ){
                        showSuccessDialog(getString(R.string.erreur), getString(R.string.quickchampsvide),1);
                    }else {
                        bankImage.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        selectedAccountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        orangeMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        mpesaImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        airtelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        africelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        cardImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        interactImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));

                        paymentRecycler.setVisibility(View.GONE);
                        isBankPay = true;
                        selectedCheckBox.setChecked(false);
                        accountType="Bank Account";
                        accountLabel= getString(R.string.bankacct);

                        selectedAccountText.setText(prefixText + " Bank Account ( " + accountLabel + ")." + getString(R.string.ready));

                        messageText.setVisibility(View.GONE);

                        try {
                            Log.e(logTag,"now ========== fetchCountryFees "+AppUtils.regionCodeForPhone(qmssiddn));

                            if (NetworkUtils.isOnline(AddWalletBalanceActivityb.this)){
                                fetchCountryFees(AppUtils.regionCodeForPhone(qmssiddn)+"", "CD", amountValue, qmssiddn.replaceAll("\\+",""));
                            }

                        } catch (NumberParseException e) {
                            e.printStackTrace();
                            Log.e(logTag,"now ========== fetchCountryFees "+e.getMessage());
                        }

                    }
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    bankImage.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                    selectedAccountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    orangeMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    mpesaImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    airtelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    africelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    cardImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    interactImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));

                    paymentRecycler.setVisibility(View.GONE);
                    isBankPay = true;
                    selectedCheckBox.setChecked(false);
                    accountType="Bank Account";
                    accountLabel= getString(R.string.bankacct);

                    selectedAccountText.setText(prefixText + "  Bank Account ( " + accountLabel + "). " + getString(R.string.ready));

                    messageText.setVisibility(View.GONE);

                }
                return false;
            }
        });

        // Same flow as the card tile with the interact label. The fee request and the amount check
        // run only on ACTION_DOWN.
        interactImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    amountValue = amountInput.getText().toString();

                    Log.e(logTag, "montantdddd xxxx  "+amountValue);

                    if (TextUtils.isEmpty(amountInput.getText().toString()) ){
                        showSuccessDialog(getString(R.string.erreur), getString(R.string.quickchampsvide),1);
                    }else {

                        interactImage.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                        selectedAccountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        orangeMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        mpesaImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        airtelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        africelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        bankImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                        cardImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));

                        paymentRecycler.setVisibility(View.GONE);
                        isBankPay = true;
                        selectedCheckBox.setChecked(false);
                        accountType="Interact";
                        accountLabel= getString(R.string.interact);

                        selectedAccountText.setText(prefixText + " Interact ( " + accountLabel + ")." + getString(R.string.ready));
                        // With the PasCongomessage flag at "1", a notice shows the stored country
                        // list. Other tiles hide this notice again when touched.
                        if (UserSession.get("PasCongomessage").equals("1")) {
                            messageText.setVisibility(View.VISIBLE);
                            messageText.setText(getString(R.string.interactmessagecongo, UserSession.get("PasCongomessageCountryList")));
                        }
                        try {
                            Log.e(logTag,"now ========== fetchCountryFees "+AppUtils.regionCodeForPhone(qmssiddn));

                            if (NetworkUtils.isOnline(AddWalletBalanceActivityb.this)){
                                fetchCountryFees(AppUtils.regionCodeForPhone(qmssiddn)+"", "CD", amountValue, qmssiddn.replaceAll("\\+",""));
                            }

                        } catch (NumberParseException e) {
                            e.printStackTrace();
                            Log.e(logTag,"now ========== fetchCountryFees "+e.getMessage());
                        }

                    }
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {

                    interactImage.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
                    selectedAccountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    orangeMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    mpesaImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    airtelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    africelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    bankImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
                    cardImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));

                    paymentRecycler.setVisibility(View.GONE);
                    isBankPay = true;
                    selectedCheckBox.setChecked(false);
                    accountType="Interact";
                    accountLabel= getString(R.string.interact);

                    selectedAccountText.setText(prefixText + "  Interact ( " + accountLabel + ")." + getString(R.string.ready));

                }
                return false;
            }
        });

        selectedAccountImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }


        });

        // The floating button opens AddNewCardActivity, as the menu item does.
        addCardFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddWalletBalanceActivityb.this, AddNewCardActivity.class);
                startActivity(intent);
            }
        });

        // Opens the help page in the WebView dialog.
        helpFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showWebDialog("Depot d'argent--> Comment ?\n","https://www.wallet.example/");

            }
        });

        // effectively final copy of the short number for the listeners below
        String accountMsisdn = qmsisdn;
        // Checks that a tile was chosen and an amount typed, works out the total and commission,
        // asks for confirmation, and starts CartPinAskActivity for request code 1986. The values
        // it reads come from fields left by earlier touches and fee replies.
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty accountType means no tile was touched, so a notice asks for an account
                // choice.
                if (accountType.isEmpty() || accountType.equals("")) {
                    showSuccessDialog(getString(R.string.quickstitre), getString(R.string.quickchoisircomptedeit),1);

                }else {
                    // The check keeps only the digits and dots of the label. For a label ending "(
                    // +243812345678) " that gives "243812345678", which passes. A label whose kept
                    // digits start with 0 is rejected like an empty amount.
                    if (TextUtils.isEmpty(amountInput.getText().toString()) || selectedAccountText.getText().toString().replaceAll("[^0-9.]","").startsWith("0")) {
                        showSuccessDialog(getString(R.string.erreur), getString(R.string.quickchampsvide),1);
                    }else {
                        amountValue = amountInput.getText().toString();

                        // comptepass is the paying account. For mobile money and wallet choices it
                        // becomes the label's digits. For card choices amountpass is replaced by
                        // the constant, and for bank and interact choices the copy is skipped, so
                        // all three keep the constant.
                        String amountpass = selectedAccountText.getText().toString().replaceAll("[^0-9.]","");
                        String comptepass = "4503458755984";
                        if (selectedAccountText.getText().toString().contains("Visa,MasterCard")) {

                            amountpass = "4503458755984";

                        }
                        if (!selectedAccountText.getText().toString().contains("Interact") && !selectedAccountText.getText().toString().contains("Bank") && !selectedAccountText.getText().toString().contains("compte bancaire")) {
                            comptepass = amountpass;
                        } else {
                            String partyId = UserSession.get("partyid");

                            // The party lookup runs only for bank and interact choices. It is
                            // asynchronous, and nothing below waits for it.
                            fetchPartyInfos(partyId, qmssiddn.replaceAll("\\+",""));
                        }


                        promoAmount = 0.0;


                        // Each percentage key must parse as a number. With "commission" set to "2"
                        // and amount "150", commissionAmount is 3.0, and each other rate works the
                        // same way on the same amount.
                        commissionAmount = (Double.parseDouble(UserSession.get("commission")) * Double.parseDouble(amountValue)) / 100;

                        orangeCommission = (Double.parseDouble(UserSession.get("commissionOrangeAutres")) * Double.parseDouble(amountValue)) / 100;
                        vodacomCommission = (Double.parseDouble(UserSession.get("commissionVDCAutres")) * Double.parseDouble(amountValue)) / 100;
                        airtelCommission = (Double.parseDouble(UserSession.get("commissionAirtelAutres")) * Double.parseDouble(amountValue)) / 100;
                        cardsOtherCommission = (Double.parseDouble(UserSession.get("commissionCartesAutres")) * Double.parseDouble(amountValue)) / 100;
                        cardsOrangeCommission = (Double.parseDouble(UserSession.get("commissionCartesOrange")) * Double.parseDouble(amountValue)) / 100;
                        cardsVodacomCommission = (Double.parseDouble(UserSession.get("commissionCartesVDC")) * Double.parseDouble(amountValue)) / 100;
                        cardsAirtelCommission = (Double.parseDouble(UserSession.get("commissionCartesAirtel")) * Double.parseDouble(amountValue)) / 100;
                        cardsBankCommission = (Double.parseDouble(UserSession.get("commissionCartesBanques")) * Double.parseDouble(amountValue)) / 100;

                        // FraisUBA is read here for the bonus calculation in the branch below.
                        // SrvTariff is only stored in a field.
                        fraisUba = UserSession.get("FraisUBA");
                        srvTariff=UserSession.get("SrvTariff");


                        try {
                            // Any parse failure, including a missing key, is caught and leaves
                            // promoAmount at the 0.0 set above.
                            promoAmount = Double.parseDouble(UserSession.get("promo"));

                        } catch (Exception exception) {
                            Log.e(logTag, "Action promos --> " + exception.getMessage());
                        }

                        // The operator checks are separate ifs on the name that
                        // MobileMoneyOperator.detectOperator returns for comptepass, so when
                        // several match, the last matching check wins. When none match,
                        // commissionFinal keeps its value from an earlier send.
                        if (MobileMoneyOperator.detectOperator(comptepass.replaceAll("\\+","")).contains("Orange")) {

                            commissionFinal = orangeCommission;

                        }
                        if (MobileMoneyOperator.detectOperator(comptepass.replaceAll("\\+","")).contains("Mpesa")) {

                            // This group's commission is rounded up to a whole unit: 4.2 becomes
                            // 5.0.
                            commissionFinal = Math.ceil(vodacomCommission);

                        }
                        if (MobileMoneyOperator.detectOperator(comptepass.replaceAll("\\+","")).contains("Airtel")) {

                            commissionFinal = airtelCommission;

                        }
                        if (MobileMoneyOperator.detectOperator(comptepass.replaceAll("\\+","")).contains("Africel")) {

                            commissionFinal = airtelCommission;

                        }
                        if (MobileMoneyOperator.detectOperator(comptepass.replaceAll("\\+","")).contains("QuickShare")) {

                            commissionFinal = commissionAmount;

                        }
                        // In this branch the final commission is the server fee on the current
                        // amount, or the card commission without a fee reply, minus the
                        // promotion. The earlier assignments are overwritten. The bonus totals
                        // below are only logged. With fee 6.0, promo 1.0, amount 200 and FraisUBA
                        // "2", commission is 5.0, the base is 205.0, fees are 4.1 and totalpassbon
                        // is 9.1.
                        if (MobileMoneyOperator.detectOperator(comptepass.replaceAll("\\+","")).contains("autres")){
                            commissionFinal = cardsOtherCommission;

                            // When the stored fee reply has qStatus "1", commissionSrv is
                            // recomputed from the current amountValue, so an amount changed since
                            // the tile touch is still counted. Otherwise any commissionSrv from an
                            // earlier reply is used unchanged.
                            if ("1".equals(qStatus) && feeApplied != null) {
                                commissionSrv = (Double.parseDouble(feeApplied) * Double.parseDouble(amountValue)) / 100;
                            }
                            if (commissionSrv != null) {
                                commissionFinal = commissionSrv;
                            }
                            commissionFinal = commissionFinal-promoAmount;

                            Double CalcultotalBonus = commissionFinal+Double.parseDouble(amountValue);
                            Double CalcultotalBonuswithfees = (CalcultotalBonus * Double.parseDouble(fraisUba))/100;

                            Double totalpassbon = CalcultotalBonuswithfees+commissionFinal;
                            new DecimalFormat("0.00");
                            DecimalFormat formatto2 = new DecimalFormat("0.00");
                            String formattedBonus = formatto2.format(totalpassbon);

                            Log.e(logTag, "Currency check autres --> " + formattedBonus+" --- "+totalpassbon+" vs "+formattedBonus.replace(",","."));
                            Log.e(logTag, "Currency check commissionfinal autres --> " + commissionFinal);

                            String convertedBonus = formattedBonus.replace(",",".");
                            Log.e(logTag, "Currency check --> " + convertedBonus);

                            Double totalWithAmount = Double.parseDouble(amountValue)+totalpassbon;

                            // The BigDecimal value is only logged. With fee 3.0, promo 1.0, amount
                            // 200 and FraisUBA "2", commissionFinal is 5.0, totalpassbon is 9.1,
                            // totalWithAmount is 209.1, and setScale(2, ROUND_HALF_EVEN) logs
                            // 209.10.
                            BigDecimal ed = new BigDecimal(totalWithAmount);
                            ed = ed.setScale(2, BigDecimal.ROUND_HALF_EVEN);
                            System.out.println(ed);
                            Log.e(logTag, "Currency check --> " + ed+" converted to --> " + totalpassbon+" -- > " + commissionFinal+" --> "+String.format("%.2f", totalpassbon)+" total "+ed);

                        }

                        // The total to pay is the typed amount plus commissionFinal. For example,
                        // 200 + 5.0 gives 205.0, and amountpaybon is "205.0".
                        Double amountpay = Double.parseDouble(amountValue) + commissionFinal;
                        String amountpaybon =amountpay+"";
                        // For this operator group the total and the commission are both rounded
                        // up. Amount 50 with commission 1.2 gives a total of 51.2, which becomes
                        // 52.0 and "52", and the commission becomes 2.0.
                        if (MobileMoneyOperator.detectOperator(comptepass.replaceAll("\\+","")).contains("Mpesa")) {
                            amountpay = Math.ceil(amountpay);

                            commissionFinal = Math.ceil(commissionFinal);

                            int amountpaybondd = amountpay.intValue();
                            amountpaybon = amountpaybondd+"" ;

                            Log.e(logTag, "Action Arrondir 4ds "+Math.ceil(amountpay));


                        }
                        Log.e(logTag, "Compte amountpayv : "+amountpay+" commission "+commissionFinal+" ent "+amountpaybon);

                        android.os.Bundle b = new android.os.Bundle();
                        b.putString("comptepasserel", comptepass);
                        b.putDouble("montant",amountpay);
                        b.putString("currency",currency);
                        b.putBoolean("isbankpay",isBankPay);
                        b.putString("accountselected",accountType);
                        b.putDouble("commission",commissionFinal);
                        b.putString("action", "eWalletQ-depot");
                        Log.e(logTag,"Compte : "+selectedAccountText.getText().toString().replaceAll("[^0-9.]","")+" , Montant : "+amountInput.getText().toString()+" "+currency+" depot");
                        Log.e(logTag,"Compte pass : "+accountMsisdn+" dd "+ comptepass);

                        // The confirmation icon comes from the paying account's prefix group,
                        // using the same groups as loadBankAccounts. For a +243 number the nine
                        // digits after 243 are tested.
                        String quickShareAccount = comptepass.replaceAll("\\+","");

                        if (quickShareAccount.replaceAll("\\+","").startsWith("243")){
                            quickShareAccount = comptepass.replaceAll("\\+","").substring(3,12);
                        }

                        Log.e(logTag,"Compte pass2 : "+accountMsisdn+" dd "+ comptepass+" --- "+quickShareAccount);

                        // The icon stays 0 when no group matches and the choice is not a bank
                        // payment.
                        Integer logo_quickMobile = 0;

                        if(quickShareAccount.startsWith("84") || quickShareAccount.startsWith("85") || quickShareAccount.startsWith("80")) {
                            logo_quickMobile = R.drawable.orangemoney372b;
                        }

                        if(quickShareAccount.startsWith("81") || quickShareAccount.startsWith("82")) {
                            logo_quickMobile = R.drawable.mpesalogo72b;
                        }
                        if(quickShareAccount.startsWith("97") || quickShareAccount.startsWith("99") || quickShareAccount.startsWith("98")){
                            logo_quickMobile = R.drawable.airtelmonb72;
                        }
                        if (quickShareAccount.startsWith("84") || quickShareAccount.startsWith("85") || quickShareAccount.startsWith("80")) {
                            logo_quickMobile = R.drawable.orangemoney372b;
                        }

                        String ge = UserSession.get("allowedBuckzyCountry");
                        String FraisUBA = UserSession.get("FraisUBA");
                        String BankAllowedallowed = UserSession.get("BankAllowed");


                        // For card, bank and interact choices, accountType is rewritten to the
                        // card label before it goes into the extras. The icon is the interact icon
                        // when the label names interact and the card icon otherwise, and a label
                        // naming the bank then overrides both.
                        if (isBankPay) {
                            accountType = "Carte Bancaire";
                            if (BankAllowedallowed.equals("UBA")) {
                            }
                            if (selectedAccountText.getText().toString().contains("Interact")){
                                accountType="Carte Bancaire";
                                logo_quickMobile = R.drawable.interac_online;
                            }else {
                                logo_quickMobile = R.drawable.visa_mastercard;
                            }
                            if (selectedAccountText.getText().toString().contains("Bank")){
                                logo_quickMobile = R.drawable.ic_online_banking;
                                accountType="Carte Bancaire";
                                if (allowedBuckzyBankPlaidCAD.equals("0")){
                                    bankImage.setVisibility(View.GONE);
                                }

                            }
                        }
                        amountPayString =amountpay+"";
                        // intValue truncates toward zero. After the rounding above it turns 52.0
                        // into 52, which the next block uses as the amount string.
                        int amountpayv = amountpay.intValue();

                        // An Mpesa paying account, whose amount was rounded up above, is passed
                        // as a whole number: 52.0 becomes "52".
                        if (MobileMoneyOperator.detectOperator(comptepass.replaceAll("\\+","")).contains("Mpesa")) {
                            amountPayString = amountpayv+"";

                        }

                        Double serviceCost = amountpay-commissionFinal;
                        BigDecimal ed = new BigDecimal(serviceCost);
                        ed = ed.setScale(2, BigDecimal.ROUND_HALF_EVEN);

                        // An effectively final copy of the paying account for the dialog callback.
                        // It also goes into both the bmsisdn and Comptepaiement extras.
                        String comptepaiement = comptepass;

                        // The title shows the amount exactly as typed. The computed total is
                        // passed only in the extras, and the negative button does nothing beyond
                        // closing the dialog.
                        ActionDialog.with(AddWalletBalanceActivityb.this)
                                .title(amountInput.getText().toString()+" "+currency)
                                .message(getString(R.string.msgdepo1))
                                .icon(logo_quickMobile)
                                .negativeText(getString(R.string.annuler))
                                .positiveText(getString(R.string.ok))

                                .callback(new ActionDialog.Callback() {
                                    @Override
                                    public void onPositive() {

                                        // Both tags default to the deposit tag. Interact and bank
                                        // labels replace them, and the bank test runs last, so it
                                        // wins when a label names both. For a bank label
                                        // trcomments_nbre becomes
                                        // "WalletQ-BankTrans|eWalletQ-depot".
                                        String userOrGroupId = "eWalletQ-depot";
                                        String trcomments_nbre = "eWalletQ-depot";
                                        if (selectedAccountText.getText().toString().contains("Interact")){
                                            userOrGroupId = "WalletQ-InteractTrans";
                                            trcomments_nbre = "WalletQ-InteractTrans"+"|eWalletQ-depot";
                                        }
                                        if (selectedAccountText.getText().toString().contains("Bank")){
                                            userOrGroupId = "WalletQ-BankTrans";
                                            trcomments_nbre = "WalletQ-BankTrans"+"|eWalletQ-depot";
                                        }

                                        // paymentAmountText is read only when OK is pressed, so an
                                        // amount edited while the dialog is open is the one sent
                                        // as amountpaybon.
                                        paymentAmountText = amountInput.getText().toString();

                                        Log.e(logTag,"Compte pass 3 : "+accountMsisdn+" dd "+ comptepaiement+" "+userOrGroupId);

                                        // amountpay carries the computed total string, while
                                        // amountpaybon carries the text as typed. commission
                                        // travels as a Double extra, and amsisdn carries the full
                                        // phone number.
                                        Intent intentm = new Intent(AddWalletBalanceActivityb.this, CartPinAskActivity.class);
                                        intentm.putExtra("amountpay",amountPayString);
                                        intentm.putExtra("currency",currency);
                                        intentm.putExtra("amountpaybon",paymentAmountText);
                                        intentm.putExtra("bname","");
                                        intentm.putExtra("bmsisdn",comptepaiement);
                                        intentm.putExtra("amsisdn",qmssiddn);
                                        intentm.putExtra("Comptepaiement",comptepaiement);
                                        intentm.putExtra("chatChild","Normal");
                                        intentm.putExtra("commission",commissionFinal);
                                        intentm.putExtra("userOrGroupId",userOrGroupId);
                                        intentm.putExtra("Quickaction",userOrGroupId);
                                        intentm.putExtra("trcomments_nbre",trcomments_nbre);
                                        intentm.putExtra("accountselected",accountType);
                                        intentm.putExtra("isbankpay",isBankPay);
                                        intentm.putExtra("classe","MoneyViewActivity");


                                        // The result comes back through onActivityResult with
                                        // request code 1986.
                                        startActivityForResult(intentm, 1986);

                                    }

                                    @Override
                                    public void onNegative() {

                                    }
                                })
                                .show();
                    }
                }
            }
        });


        // The preset depends on the spinner's currency. An accepted currency sets the small
        // figure, and the second test then overrides it with the thousands figure, because it runs
        // after the first. For example, with acceptedCurrencies "USD,CDF" and currency "CDF" the
        // field ends at "50000".
        amount50View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // contains is a substring test on the accepted-currency string. currency is set by
                // the spinner's first onItemSelected call.
                if (acceptedCurrencies.contains(currency)){
                        amountInput.setText("50");};
                // This button compares with the literal "CDF". The other three presets compare
                // with rdcCurrency from UserSession.
                if (currency.equals("CDF")){
                    amountInput.setText("50000");}

                Log.e("contact accounNumber Ch", selectedAccountNumber+" AND "+currency);

            }
        });

        // Same two-step preset as above: 100 for an accepted currency, replaced by 100000 when the
        // currency equals rdcCurrency.
        amount100View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (acceptedCurrencies.contains(currency)){
                        amountInput.setText("100");};
                if (currency.equals(rdcCurrency)){
                    amountInput.setText("100000");}

                Log.e("contact accounNumber Ch", selectedAccountNumber+" AND "+currency);

            }
        });

        amount150View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (acceptedCurrencies.contains(currency)){
                    amountInput.setText("150");}
                if (currency.equals(rdcCurrency)){
                    amountInput.setText("150000");}


                Log.e("contact accounNumber Ch", selectedAccountNumber+" AND "+currency);

            }
        });

        amount200View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (acceptedCurrencies.contains(currency)){
                    amountInput.setText("200");}
                if (currency.equals(rdcCurrency)){
                    amountInput.setText("200000");}


                Log.e("contact accounNumber Ch", selectedAccountNumber+" AND "+currency);

            }
        });

        // Currency choices depend on the country flag and country code. CD always gets USD and
        // CDF, Canada gets the Canadian currency, and other countries get the default or USD. The
        // europe test checks whether europeCountries contains the country code.
        if (UserSession.get("allowedBuckzyCountry").equals("1")) {
            if ( UserSession.getCountryCode().toUpperCase().startsWith("CD")) {

                currencyList.add(new CurrencyItem("Id1", usaCurrency,"RDC1"));
                currencyList.add(new CurrencyItem("Id2", rdcCurrency,"RDC"));


            }else {
                if ( UserSession.getCountryCode().toUpperCase().startsWith("CA")) {

                    currencyList.add(new CurrencyItem("Id1", canadaCurrency,"RDC1"));

                }else {
                    if ( europeCountries.contains(UserSession.getCountryCode().toUpperCase())) {
                        currencyList.add(new CurrencyItem("Id1", defaultCurrency,"RDC1"));

                    }else {
                            currencyList.add(new CurrencyItem("Id1", usaCurrency,"RDC1"));

                    }


                }


            }


        }else {
            if ( UserSession.getCountryCode().toUpperCase().startsWith("CD")) {
                currencyList.add(new CurrencyItem("Id1", usaCurrency,"RDC1"));
                currencyList.add(new CurrencyItem("Id2", rdcCurrency,"RDC"));

            }else {
                    currencyList.add(new CurrencyItem("Id1", usaCurrency,"RDC1"));

            }
        }
        // ArrayAdapter shows each CurrencyItem's toString() as its row text.
        final ArrayAdapter<CurrencyItem> adapter = new ArrayAdapter<>(AddWalletBalanceActivityb.this,android.R.layout.simple_spinner_item,currencyList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currencySpinner.setAdapter(adapter);

        // Once the adapter is set and laid out, the spinner reports position 0, and that call sets
        // currency for the first time. A code other than USD, CAD, Euro or CDF still changes
        // currency but leaves the symbol and preset labels as they were.
        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // activate() is called on each selected item and never reversed here, so items
                // stay activated after the selection moves on.
                currencyList.get(position).activate();
                currency = currencyList.get(position).getCode();
                if (currency.equals("USD") ||currency.equals("CAD")){
                    currencySymbolView.setText("$");
                    amount50View.setText("50");
                    amount100View.setText("100");
                    amount150View.setText("150");
                    amount200View.setText("200");

                }
                if (currency.equals("Euro")){
                    currencySymbolView.setText("€");
                    amount50View.setText("50");
                    amount100View.setText("100");
                    amount150View.setText("150");
                    amount200View.setText("200");

                }
                if (currency.equals("CDF")){
                    currencySymbolView.setText("Fc");

                    amount50View.setText("50000");
                    amount100View.setText("100000");
                    amount150View.setText("150000");
                    amount200View.setText("200000");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // bankList and bankAdapter are created here, after loadBankAccounts was queued above.
        // Volley delivers the reply on the main thread after onCreate returns, so both exist when
        // the reply arrives.
        bankList = new ArrayList<>();
        // The cast holds because bankList was just created as an ArrayList. The adapter gets this
        // activity as its CreditAccountListener.
        bankAdapter = new CreditAccountAdapter(AddWalletBalanceActivityb.this, (ArrayList<BankAccount>) bankList,this);
        RecyclerView.LayoutManager mLayoutManagerSent = new LinearLayoutManager(AddWalletBalanceActivityb.this, LinearLayoutManager.VERTICAL, false);
        paymentRecycler.setLayoutManager(mLayoutManagerSent);
        paymentRecycler.setItemAnimator(new DefaultItemAnimator());

        // Shows the account list and reloads it. Each reload rebuilds bankList.
        bankAccountButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cardButton.setBackgroundResource(R.drawable.border_rect);
                mobileMoneyButton.setBackgroundResource(R.color.white);

                paymentRecycler.setVisibility(View.VISIBLE);

                paymentRecycler.setAdapter(bankAdapter);

                // The path uses the same short number as the load in onCreate, so the list shows
                // the user's own accounts.
                String url = "https://api.wallet.example:8543/api/wallet/"+accountMsisdn+"/v1/bank?type=1";

                loadBankAccounts( url);
            }
        });

        // Builds a QR code instead of starting a payment. The same label-digit check as the send
        // button guards it, and paymentRecycler is hidden.
        cashMoneyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cardButton.setBackgroundResource(R.drawable.border_rect);
                mobileMoneyButton.setBackgroundResource(R.color.white);
                paymentRecycler.setVisibility(View.GONE);
                Log.e("contact accounNumber Ch", selectedAccountNumber + " AND " + currency);
                if (TextUtils.isEmpty(amountInput.getText().toString()) || selectedAccountText.getText().toString().replaceAll("[^0-9.]","").startsWith("0")) {
                    showSuccessDialog("Echec", "Veuillez introduire le MONTANT à déposer ! ",1);
                } else {
                    Bundle b = new Bundle();
                    b.putString("comptepasserel", selectedAccountText.getText().toString().replaceAll("[^0-9.]", ""));
                    b.putString("montant", amountInput.getText().toString());
                    b.putString("currency", currency);
                    b.putString("action", "eWalletQ-retrait");
                    Log.e(logTag, "Compte : " + selectedAccountText.getText().toString().replaceAll("[^0-9.]", "") + " , Montant : " + amountInput.getText().toString() + " " + currency + " depot");
                    // The payload joins the label digits, the amount, the currency and 1 with ';'.
                    // For example, a label ending "( +243812345678) " with 50 USD gives
                    // "243812345678;50;USD;1".
                    String amountpassdepose = selectedAccountText.getText().toString().replaceAll("[^0-9.]", "") + ";" + amountInput.getText().toString() + ";" + currency + ";1";

                    // The dialog is kept in the field so its dismiss button, set below, can reach
                    // it.
                    dialog = new Dialog(AddWalletBalanceActivityb.this, android.R.style.Theme_Black_NoTitleBar);
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_transparent_background);
                    dialog.setContentView(R.layout.dialog_send_business_card);
                    ImageView qrImageView = (ImageView) dialog.findViewById(R.id.ivBusinessCardQR);

                    // The first name and phone number are prefixed with ';' separators. The text
                    // is run-length encoded, U+FFFD characters are removed, and everything except
                    // letters, digits, ';', '+' and space is dropped before the bitmap is
                    // generated.
                    Bitmap bitmap = QrCodeGenerator.encode(CodeDecoder.runLengthEncode(UserSession.getFirstName() + ";" + UserSession.getPhoneNumber() + ";" + amountpassdepose).replace("\uFFFD", "").replaceAll("[^a-zA-Z0-9;+ ]",""));
                    qrImageView.setImageBitmap(bitmap);
                    qrImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    Button dismissDialogButton = (Button) dialog.findViewById(R.id.dismissDialogButton);
                    dismissDialogButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    //now that the dialog is set up, it's time to show it
                    dialog.show();
                }
            }
        });

        // Only switches the highlight between the two option buttons and logs. No tile or account
        // state changes.
        cardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cardButton.setBackgroundResource(R.drawable.border_rect);
                mobileMoneyButton.setBackgroundResource(R.color.white);
                Log.e("contact accounNumber Ch", selectedAccountNumber + " AND " + currency);
            }
        });

        // Reloads the accounts and opens the picker straight away. The picker shows paymentOptions
        // as they are at that moment, so it lists the previous reply's accounts until a reload
        // finishes and the picker is opened again.
        mobileMoneyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cardButton.setBackgroundResource(R.color.white);
                mobileMoneyButton.setBackgroundResource(R.drawable.border_rect);

                Log.e("contact accounNumber", selectedAccountNumber+" AND "+currency);

                String url = "https://api.wallet.example:8543/api/wallet/"+accountMsisdn+"/v1/bank?type=1";

                loadBankAccounts( url);

                // Style 0, selectedIndex 80, single-select, so a click closes the picker, and
                // gravity 0.
                showAccountChoice(0,80,false,0);


            }
        });
    }

    /**
     * Home finishes the screen, and the new-card item opens AddNewCardActivity. Other items go to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            case R.id.new_card_item:
                Intent intent = new Intent(AddWalletBalanceActivityb.this, AddNewCardActivity.class);
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }
    /**
     * Preselects the tile for mobileNum's prefix group and writes fullmobileno into the label. A
     * number in no group leaves the tiles and label untouched. Unlike the touch listeners, it
     * leaves bankImage, interactImage and accountType alone, so the send button still asks for a
     * choice.
     */
    public void updateSelectedAccount(String fullmobileno, String  mobileNum) {

        // The groups share no prefix, so at most one of the three blocks runs. onCreate passes the
        // nine digits after 243, which it cuts for +243 numbers and otherwise passes whole.
        if (mobileNum.startsWith("84") || mobileNum.startsWith("85") || mobileNum.startsWith("80")) {


            orangeMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
            selectedAccountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            mpesaImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            airtelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            africelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            cardImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            paymentRecycler.setVisibility(View.GONE);
            isBankPay = false;
            selectedCheckBox.setChecked(false);


            selectedAccountImage.setImageResource(R.drawable.orangemoney372b);
            selectedAccountText.setText(prefixText + " Orange Money ( " + fullmobileno + ") ");
        }

        if (mobileNum.startsWith("81") || mobileNum.startsWith("82")) {


            mpesaImage.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
            selectedAccountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            orangeMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            airtelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            africelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            cardImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            paymentRecycler.setVisibility(View.GONE);
            isBankPay = false;
            selectedCheckBox.setChecked(false);
            selectedAccountImage.setImageResource(R.drawable.mpesalogo72b);
            selectedAccountText.setText(prefixText + " Mpesa ( " + fullmobileno + ") ");

        }

        if (mobileNum.startsWith("97") || mobileNum.startsWith("99") || mobileNum.startsWith("98")) {

            airtelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
            selectedAccountImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            orangeMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            mpesaImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            africelMoneyImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            cardImage.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            paymentRecycler.setVisibility(View.GONE);
            isBankPay = false;
            selectedCheckBox.setChecked(false);

            selectedAccountImage.setImageResource(R.drawable.airtelmonb72);
            selectedAccountText.setText(prefixText + " Airtel Money ( " + fullmobileno + ") ");

        }
    }
    /**
     * Closes the screen directly with finish(), the same as the home button.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Inflates menu_mainbxadd. Its new_card_item is handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mainbxadd, menu);
        return true;

    }
}
