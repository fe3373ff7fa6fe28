package com.obrador.masolo.additions.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.i18n.phonenumbers.NumberParseException;
import com.obrador.masolo.R;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.action.AppUtils;
import app.store.NetworkUtils;
import app.store.UserSession;
import org.json.JSONException;
import org.json.JSONObject;

import model.CreditorAgent;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

public class ChoixComptePaiementActivity extends AppCompatActivity
{
    private String logTag = ChoixComptePaiementActivity.class.getName();
    private ImageView currencyFlagImage;
    private ImageButton orangeButton, mpesaButton, airtelButton,  africelButton, feesButton, beneficiaryButton, closeButton,backButton;


    private ImageButton cardButton;
    private ImageView cardButton2;


    private String labelPrefix = " ";

    private TextView compteRecuTextView;

    private TextView phoneEditText;

    private String phoneNumber = "";
    private String countryCode2 = "";

    private List<CreditorAgent> agentList;

    private CheckBox promoCheckBox;

    private String mydriverReference, mydriverPhoneNumber, myDriverUsunrname, myDriverPrice;
    private  boolean isBankPay = false;
    private  String amount;

    private String accountPrefixValue;

    private String accountExists;

    private String partyId = "";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        this.getMenuInflater().inflate(R.menu.menu_mainbxadd, menu);
        return true;
    }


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
                    loadParameters("https://api.transfer.example:8543/api/transfer/v1/1/config");
                }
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
                    loadBankAccounts("https://api.transfer.example:8543/api/transfer/" + myRealPhone2 + "/v1/bank?type=1");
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
                Log.e(logTag, "now ========== fetchCountryFees 111 " + countryCode2.replaceAll("\\+", "") + " and " + phoneNumber.replaceAll("\\+", ""));

                Log.e(logTag, "now ========== fetchCountryFees 112 " + countryCode2 + " and " + phoneNumber);

                try {
                    Log.e(logTag, "now ========== fetchCountryFees " + AppUtils.regionCodeForPhone(countryCode2));
                    if (NetworkUtils.isOnline(this)) {
                        String fromRegion = "" + AppUtils.regionCodeForPhone(countryCode2);
                        String toRegion = "" + AppUtils.regionCodeForPhone(phoneNumber);
                        fetchCountryFees(fromRegion, toRegion, amount, countryCode2.replaceAll("\\+", ""));
                    }

                }
                catch (NumberParseException e) {
                    e.printStackTrace();
                    Log.e(logTag, "now ========== fetchCountryFees " + e.getMessage());
                }

                showSuccessDialog(getString(R.string.alertetitr), getString(R.string.passrefres), 1);

                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    // Highlights the operator matching the local number prefix
    public void updateOperatorView(String phoneNumberLocally, String countryCodeb) {

        if (countryCodeb.startsWith("84") || countryCodeb.startsWith("85") || countryCodeb.startsWith("80")) {
            orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
            cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            cardButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            currencyFlagImage.setVisibility(View.GONE);
            compteRecuTextView.setText("Orange Money");

            isBankPay = false;
            promoCheckBox.setChecked(false);
            String phoneNumber2 = labelPrefix + " Orange Money ( " + phoneNumberLocally + ") ";
            phoneEditText.setText(phoneNumber2);
        }
        if (countryCodeb.startsWith("81") || countryCodeb.startsWith("82")) {
            mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
            cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            cardButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            currencyFlagImage.setVisibility(View.GONE);

            isBankPay = false;
            promoCheckBox.setChecked(false);
            String phoneNumber2 = labelPrefix + " Mpesa ( " + phoneNumberLocally + ") ";
            phoneEditText.setText(phoneNumber2);
        }
        if (countryCodeb.startsWith("97") || countryCodeb.startsWith("99") || countryCodeb.startsWith("98")) {
            airtelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1_pressed));
            cardButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            orangeButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            mpesaButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            africelButton.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            cardButton2.setBackground(getResources().getDrawable(R.drawable.border_rect1));
            currencyFlagImage.setVisibility(View.GONE);

            compteRecuTextView.setText("Airtel Money");

            isBankPay = false;
            promoCheckBox.setChecked(false);
            String phoneNumber2 = labelPrefix + " Airtel Money ( " + phoneNumberLocally + ") ";
            phoneEditText.setText(phoneNumber2);
        }
    }


    public void loadOperatorData(String cycodes, String remittanceInformations, String whatsappanums, String genderGender) {

        Log.e(logTag, "load file 1 " + remittanceInformations + " cc " + cycodes);

        if (remittanceInformations.startsWith("24384") || remittanceInformations.startsWith("24385") || remittanceInformations.startsWith("24380")) {
            compteRecuTextView.setText("Orange Money");
            try {
                Glide.with(ChoixComptePaiementActivity.this).load(R.drawable.orangemoney3).into(closeButton);
            }
            catch (Exception exc) {

                exc.printStackTrace();
            }
        } else if (remittanceInformations.startsWith("24381") || remittanceInformations.startsWith("24382") ) {
            compteRecuTextView.setText("Mpesa");
            try {
                Glide.with(ChoixComptePaiementActivity.this).load(R.drawable.mpesalogo).into(closeButton);
            }
            catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        else if (remittanceInformations.startsWith("24397") || remittanceInformations.startsWith("24399") || remittanceInformations.startsWith("24398") ) {
            compteRecuTextView.setText("Airtel Money");
            try {
                Glide.with(ChoixComptePaiementActivity.this).load(R.drawable.airtelmonb72).into(closeButton);
            }
            catch (Exception exc) {
                exc.printStackTrace();
            }
        } else {
            Log.e(logTag, "load file " + cycodes);
            agentList = new ArrayList<>();
            loadCreditorAgents("https://api.transfer.example:8543/api/transfer/" + countryCode2.replaceAll("\\+","") + "/v1/creditoragentlist?CreditorAgentList&countryCode=" + cycodes);
        }

    }
    @Override
    public void onBackPressed() {

        this.finish();
    }

    private class AccountInfoTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String responseCode = "500";
            String finalResult = "500";

            OkHttpClient client2 = new OkHttpClient();
            client2.setConnectTimeout(15L, TimeUnit.SECONDS);
            RequestBody.create(MediaType.parse("application/json"), params[0]);

            Log.d(logTag,"Don Creation Request : "+ params[1] + " - "+params[0]);

            Request request2 = new Request.Builder().url("https://api.transfer.example:8543/api/transfer/" + params[1] + "/v1/account").get()
                    .addHeader("Content-Type", "application/json").addHeader("Cache-Control", "no-cache")
                    .addHeader("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                    .build();
            try {
                Response response2 = client2.newCall(request2).execute();

                String accountResponse = response2.body().string();

                responseCode = Integer.toString(response2.networkResponse().code());

                Log.d(logTag,"Don httpres avant getAccountInfoTaskB : "+ responseCode);

                JSONObject theResponse = new JSONObject(accountResponse);


                Log.d(logTag,"Payement httpres getAccountInfoTaskB: "+ responseCode);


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


                    Log.d(logTag,"noms Response getAccountInfoTaskB: "+ reponsenoms);
                    Log.d(logTag,"prenom Response getAccountInfoTaskB: "+ reponseprenom);
                    Log.d(logTag,"iduploaded Response getAccountInfoTaskB: "+ reponseiduploaded);
                    Log.d(logTag,"idtypeupload Response getAccountInfoTaskB: "+ reponseidtypeupload);
                    Log.d(logTag,"limitj Response getAccountInfoTaskB: "+ reponseiplimitj);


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

    private class AccountInfoSaveTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String responseCode = "500";
            String finalResult = "500";

            OkHttpClient client2 = new OkHttpClient();
            client2.setConnectTimeout(15L, TimeUnit.SECONDS);
            RequestBody.create(MediaType.parse("application/json"), params[0]);

            Log.d(logTag,"Don Creation Request : "+ params[1] + " - "+params[0]);

            Request request2 = new Request.Builder().url("https://api.transfer.example:8543/api/transfer/" + params[1] + "/v1/account").get()
                    .addHeader("Content-Type", "application/json").addHeader("Cache-Control", "no-cache")
                    .addHeader("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                    .build();
            try {
                Response response2 = client2.newCall(request2).execute();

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


                    if(reponseiduploaded.equals("yes"))
                    {
                        UserSession.setKycDone("yes");
                        UserSession.setAccountLinked("yes");
                        UserSession.setProfileComplete("yes");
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


    private class AccountInfoCheckTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String responseCode = "500";
            String finalResult = "500";

            OkHttpClient client2 = new OkHttpClient();
            client2.setConnectTimeout(15L, TimeUnit.SECONDS);
            RequestBody.create(MediaType.parse("application/json"), params[0]);

            Log.d(logTag,"Don Creation Request : "+ params[1] + " - "+params[0]);

            Request request2 = new Request.Builder().url("https://api.transfer.example:8543/api/transfer/" + params[1] + "/v1/account").get()
                    .addHeader("Content-Type", "application/json").addHeader("Cache-Control", "no-cache")
                    .addHeader("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                    .build();
            try {
                Response response2 = client2.newCall(request2).execute();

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
                accountExists = "no";

                // A missing responseCode still means the account exists
                if(e.getMessage().contains("No value for responseCode"))
                {
                    accountExists = "yes";
                }
                Log.d(logTag,"Payement IOException getAccountInfoTaskBCheck: "+ e.getMessage());


            }
            return accountExists;
        }

    }
}
