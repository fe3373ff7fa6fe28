/*
 * Collects the second sign-up step (address, postal code, birth date, region, province and an
 * optional referral code), checks it, and passes the values as extras to ChargementDataActivity.
 * onCreate fills the user session from the signed-in Firebase user when no phone is stored. It
 * then starts AccountInfoTask to look up the account for the local phone digits and loads the
 * province spinner through loadCountryStates. The spinner's selection listener reads the shared
 * stateList by position to set provinceName and provinceCode, which the next button forwards. The
 * next button checks the fields and the age, and for a referral code starting with QS it also
 * starts MembreCreationTask, whose result is kept in fields and only logged.
 */
package com.obrador.masolo.additions.ui;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.obrador.masolo.R;
import com.obrador.masolo.additions.ChargementDataActivity;
import com.obrador.masolo.additions.extraviews.MyTextView_Roboto_Regular;
import com.obrador.masolo.utils.MyApp;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.action.AppUtils;
import app.store.NetworkUtils;
import app.store.UserSession;

import dates.AgeCalculator;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.AgeInfo;
import models.CategoryItem;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

/**
 * Screen state lives in fields shared by the click listeners, the Volley callbacks and the two
 * AsyncTask subclasses; their doInBackground methods run off the main thread, and
 * MembreCreationTask writes accountId and accountNames there.
 */
public class RegistrationActivity2 extends AppCompatActivity {

    private String logTag = RegistrationActivity2.class.getName();
    private Button nextButton, refreshButton;

    private EditText addressInput, postalCodeInput, birthDateInput, regionInput, referralCodeInput;
    private Spinner provinceSpinner;
    /**
     * Set only by the spinner selection listener and null until a selection is reported; sent as
     * the userprovince extra.
     */
    private String provinceName;
    private ProgressDialog progressDialog;
    private String iso;
    /**
     * Backs the province spinner: loadCountryStates clears and refills it, and the selection
     * listener indexes it by position, so it must stay the same list the adapter wraps.
     */
    private List<CategoryItem> stateList;
    private String usrName;
    /**
     * Minimum age as text from the limitAge preference; the next button parses it with
     * Integer.parseInt, so it must hold a whole number.
     */
    private String minimumAge;
    private String provinceCode;
    /**
     * Emptied in onCreate and overwritten from the server reply by MembreCreationTask on its
     * background thread.
     */
    private String accountId;
    private String accountNames;
    /**
     * Defaults to no and is replaced by the inapp extra when extras exist; AccountInfoTask skips
     * its redirect only when this equals yes.
     */
    private String inAppFlag;
    private MyTextView_Roboto_Regular devise;

    /**
     * Rebuilt on each tap of the birth date field, preset to today.
     */
    DatePickerDialog datePicker;

    /**
     * Fetches the state list for a country as a JSON array with Volley and rebinds the province
     * spinner to it; the listeners run on the main thread, so they may touch views and the
     * progress dialog directly.
     */
    private void loadCountryStates(String url) {
        Log.e(logTag, url);
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Dismissed first so the dialog closes even when the array is null or
                        // parsing fails below.
                        progressDialog.dismiss();
                        if(response == null) {
                            return;
                        }
                        Log.e(logTag, response.toString());
                        try {
                            // Parsing json array response
                            // loop through each json object
                            stateList.clear();
                            // Each element must carry statecode, statename and countryname. A
                            // missing key throws JSONException, which leaves the items read so far
                            // in the list and the spinner.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject person = response.getJSONObject(i);
                                CategoryItem idTypeFull = new CategoryItem(person.getString("statecode"),
                                        person.getString("statename"),
                                        person.getString("countryname"));
                                stateList.add(idTypeFull);

                                // The adapter wraps stateList itself and is rebuilt and set on
                                // every pass, so after the loop the spinner shows every parsed
                                // state.
                                ArrayAdapter<CategoryItem> stateAdapter = new ArrayAdapter<CategoryItem>(RegistrationActivity2.this, android.R.layout.simple_spinner_item,stateList);
                                stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                provinceSpinner.setAdapter(stateAdapter);
                            }
                        } catch (JSONException e) {
                            Log.e(logTag, "CountryStates Json Error " + e.getMessage());
                            Toast.makeText(RegistrationActivity2.this, "CountryStates req : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            Snackbar.make(findViewById(android.R.id.content), "CountryStates req : " + e.getMessage(), Snackbar.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e(logTag, "CountryStates Error: " + error.getMessage());
                Snackbar.make(findViewById(android.R.id.content), "CountryStates Error: " + error.getMessage(), Snackbar.LENGTH_SHORT).show();
                Toast.makeText(RegistrationActivity2.this, "CountryStates Error -- : " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // Adding request to request queue
        MyApp.getInstance().addToRequestQueue(req);
    }


    /**
     * Must run after setContentView, since each lookup searches the inflated layout.
     */
    private void bindViews() {
        nextButton = findViewById(R.id.suivant);
        refreshButton = (Button) findViewById(R.id.refreshs);
        addressInput = findViewById(R.id.useradressIdab);
        referralCodeInput = (EditText) findViewById(R.id.userreferacode);
        postalCodeInput = findViewById(R.id.userpostalcodeIdab);
        birthDateInput = findViewById(R.id.userbodIdab);
        regionInput = (EditText) findViewById(R.id.userregion);
        provinceSpinner = (Spinner) findViewById(R.id.userprovince);
        // Not focusable, so tapping the field opens no keyboard and goes to the date picker
        // listener instead.
        birthDateInput.setFocusable(false);
        devise = (MyTextView_Roboto_Regular) findViewById(R.id.devise);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration2);

        bindViews();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Log.e(logTag, "limit check oui === " + UserSession.getFirstName() + " dd " + UserSession.getLastName());
        accountId = "";
        // With no stored phone, the session is filled from the signed-in Firebase user: the name
        // gets the uid, uid and phone get the phone number, the clean phone drops its plus sign,
        // and the account ISO is derived. A signed-in user is required, and this must come before
        // phoned is read, because the digit stripping below calls replaceAll on it.
        if(TextUtils.isEmpty(UserSession.getPhone())) {
            UserSession.setName(FirebaseAuth.getInstance().getCurrentUser().getUid());
            UserSession.setUid(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
            UserSession.setPhone(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
            UserSession.setPhoneClean(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().replace("+", ""));

            UserSession.setStatus(String.format(MyApp.getAppContext().getString(R.string.default_status), MyApp.getAppContext().getString(R.string.app_name)));

            UserSession.setLoggedIn(true);
            fetchAccountIso();
        }
        String phoned = UserSession.getPhone();
        iso = UserSession.getCountryIso();
        // Compared with "0" below, so this preference must not be null.
        String simCountryAllows = UserSession.getPref("allowedBuckzyCountry");
        this.minimumAge = UserSession.getPref("limitAge");
        Log.e(logTag, "Spineer " + phoned + " iso " + iso);
        this.stateList = new ArrayList<>();
        this.inAppFlag = "no";
        // Without extras, usrName stays null and inAppFlag stays no.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.usrName = extras.getString("et_username_setupLas");
            this.inAppFlag =  extras.getString("inapp");

        }
        // Lookup key is the phone without plus signs; for numbers starting with 243 only the nine
        // digits after the prefix are kept, e.g. +243 followed by 812345678 gives 812345678.
        // substring(3, 12) needs at least twelve digits.
        String msisdnI = phoned.replaceAll("\\+", "");
        if(phoned.replaceAll("\\+","").startsWith("243")) {
            msisdnI = phoned.replaceAll("\\+", "").substring(3, 12);
        }
        Log.e(logTag, "getAccountInfoDetailsTask " +  msisdnI);
        // get_account_info_details
        if(NetworkUtils.isOnline(this)) {
            new AccountInfoTask().execute("Json", msisdnI);
        }
        Log.e(logTag, "getAccountInfoDetailsTask out " + UserSession.getPhone());
        // Same refill as above, applied again only if the session phone is still empty.
        if(TextUtils.isEmpty(UserSession.getPhone())) {
            UserSession.setName(FirebaseAuth.getInstance().getCurrentUser().getUid());
            UserSession.setUid(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
            UserSession.setPhone(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
            UserSession.setPhoneClean(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().replace("+", ""));

            UserSession.setStatus(String.format(MyApp.getAppContext().getString(R.string.default_status), MyApp.getAppContext().getString(R.string.app_name)));

            UserSession.setLoggedIn(true);
            fetchAccountIso();
        }
        // Country name and ISO3 code come from the session ISO and go into the query string;
        // Uri.encode escapes spaces and accented letters in the name.
        String country = AppUtils.countryNameForCode(iso);
        String countryIso3 = AppUtils.countryIso3ForCode(iso);
        Log.e(logTag, "Spineer " + country + " iso " + countryIso3);
        // Creating a ProgressDialog
        progressDialog = new ProgressDialog(RegistrationActivity2.this, R.style.MyAlertDialogStyle);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.payprocess));
        progressDialog.setTitle(getString(R.string.paychagrmentenco));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        // The path carries the phone digits without plus signs; the spinner fills when the reply
        // arrives.
        loadCountryStates("https://api.backend.example:8543/ushop/quicksre/" + UserSession.getPhone().replaceAll("\\+", "") + "/v1/countrystates?getCheckCountryStates=dd&countryName=" + Uri.encode(country) + "&countryIso3=" + countryIso3);


        // The currency label and postal code field depend on the phone prefix and the ISO. For a
        // +243 phone or a CD ISO, the postal code is hidden and filled with placeholder text so
        // the non-empty check on the next button still passes.
        if(simCountryAllows.equals("0")) {
            if (phoned.startsWith("+243")) {
                devise.setText("USD | CDF");
                postalCodeInput.setVisibility(View.GONE);
                postalCodeInput.setText("RDC No Code");
            }

            // Runs after the +243 check and can overwrite its label: a +243 phone with ISO US ends
            // with the label USD, yet the postal code stays hidden.
            if (iso.toUpperCase().startsWith("CD")) {
                devise.setText("USD | CDF");
                postalCodeInput.setVisibility(View.GONE);
                postalCodeInput.setText("RDC No Code");
            } else {
                devise.setText("USD");
            }
        } else {
            if (phoned.startsWith("+243")) {
                devise.setText("USD | CDF");
                postalCodeInput.setVisibility(View.GONE);
                postalCodeInput.setText("RDC No Code");
            }

            if (iso.toUpperCase().startsWith("CD")) {
                devise.setText("USD | CDF");
                postalCodeInput.setVisibility(View.GONE);
                postalCodeInput.setText("RDC No Code");
            } else if(iso.toUpperCase().startsWith("CAN")) {
                devise.setText("CAD");
            } else  if(iso.toUpperCase().startsWith("CA")){
                devise.setText("CAD");
            } else if(iso.toUpperCase().startsWith("US")) {
                devise.setText("USD");
            } else {
                devise.setText("USD");
            }

            // Runs last, so any ISO starting with CA, such as CA or CAN, ends with an empty label
            // rather than CAD.
            if(iso.toUpperCase().startsWith("CA")) {
                devise.setText("");
            }

        }



        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Birth date text is parsed as day/month/year; if parsing fails, strDate falls
                // back to today's date from AppUtils.todayDisplay.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date strDate = null;
                try {
                    // Parsing ignores pattern letter counts for numbers, so the unpadded picker
                    // text 5/3/1990 parses.
                    strDate = dateFormat.parse(birthDateInput.getText().toString());

                } catch (ParseException e) {
                    try {
                        strDate = dateFormat.parse(AppUtils.todayDisplay());
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
                SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd/MM/yyyy");
                AgeInfo ageToday = null;
                try {
                    Date todayD = dateFormat1.parse(AppUtils.todayDisplay());
                    ageToday = AgeCalculator.calculate(todayD);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Age defaults to the one computed from today and is replaced by the birth date's
                // age only when the field has text.
                AgeInfo age = ageToday;
                if (!TextUtils.isEmpty(birthDateInput.getText())) {
                    age = AgeCalculator.calculate(strDate);
                }

                // Checks run in order: four required fields, stored phone, date format, minimum
                // age, then the referral code. The first failing check shows its alert, and
                // nothing further runs.
                if(!TextUtils.isEmpty(addressInput.getText().toString()) && !TextUtils.isEmpty(postalCodeInput.getText().toString())
                        && !TextUtils.isEmpty(birthDateInput.getText().toString()) && !TextUtils.isEmpty(regionInput.getText().toString())) {
                    if(!TextUtils.isEmpty(phoned)) {
                        if(AppUtils.isValidDate(birthDateInput.getText().toString())) {
                            // The AgeInfo value is turned into its string form and parsed as an
                            // integer, so that form must be a bare whole number; with a minimum of
                            // 18, age 17 shows the invalid-age alert and 18 continues.
                            String theAge = age + "";
                            if(Integer.parseInt(theAge) < Integer.parseInt(minimumAge)) {
                                showAlert(getString(R.string.quickdtinvalidage), getString(R.string.erreur));
                            } else {
                                Log.e(logTag, "usr " + provinceName + " vv " + provinceCode + " dd " + regionInput.getText().toString());
                                // An empty referral code skips the referral lookup and stores an
                                // empty code in the session.
                                if(TextUtils.isEmpty(referralCodeInput.getText())) {
                                    UserSession.setAddress(addressInput.getText().toString());
                                    UserSession.setReferralCode(referralCodeInput.getText().toString());

                                    Intent registrationIntent = new Intent(RegistrationActivity2.this, ChargementDataActivity.class);
                                    // NEW_TASK with CLEAR_TASK clears the task's back stack, so
                                    // Back on the next screen does not return here.
                                    registrationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    registrationIntent.putExtra("userexisted", "no");
                                    registrationIntent.putExtra("useradressIdab", addressInput.getText().toString());

                                    registrationIntent.putExtra("userreferacode", referralCodeInput.getText().toString());
                                    registrationIntent.putExtra("userbodIdab", birthDateInput.getText().toString());
                                    // The postal code travels under the eadressecode key, not
                                    // under its field id.
                                    registrationIntent.putExtra("eadressecode", postalCodeInput.getText().toString());

                                    registrationIntent.putExtra("userregion", regionInput.getText().toString());
                                    registrationIntent.putExtra("userprovince", provinceName);


                                    registrationIntent.putExtra("et_username_setupLas", usrName);

                                    startActivity(registrationIntent);
                                } else if(referralCodeInput.getText().toString().replaceAll("\\+", "").toUpperCase().startsWith("QS")) {
                                    MembreCreationTask membreCreationTask = new MembreCreationTask();
                                    // Only digits and dots are sent, so QS1234 becomes 1234. The
                                    // task is not awaited: the next screen starts at once, and the
                                    // result reaches only accountId, accountNames and the log.
                                    membreCreationTask.execute("Json", referralCodeInput.getText().toString().replaceAll("[^0-9.]", ""));
                                    UserSession.setAddress(addressInput.getText().toString());
                                    UserSession.setReferralCode(referralCodeInput.getText().toString().replaceAll("\\+", ""));

                                    Intent registrationIntent = new Intent(RegistrationActivity2.this, ChargementDataActivity.class);
                                    registrationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    registrationIntent.putExtra("userexisted", "no");
                                    registrationIntent.putExtra("useradressIdab", addressInput.getText().toString());

                                    registrationIntent.putExtra("userreferacode", referralCodeInput.getText().toString().replaceAll("\\+", ""));
                                    registrationIntent.putExtra("eadressecode", postalCodeInput.getText().toString());
                                    registrationIntent.putExtra("userbodIdab", birthDateInput.getText().toString());
                                    registrationIntent.putExtra("et_username_setupLas", usrName);

                                    registrationIntent.putExtra("userregion", regionInput.getText().toString());
                                    registrationIntent.putExtra("userprovince", provinceName);


                                    startActivity(registrationIntent);

                                } else {
                                    showAlert(getString(R.string.quickcodeparainincorrect), getString(R.string.erreur));
                                }
                            }
                        } else {
                            showAlert(getString(R.string.quickdtinvalid), getString(R.string.erreur));
                        }
                    } else {
                        // With no stored phone, the session is refilled from Firebase as in
                        // onCreate, except that the clean phone keeps its plus sign. The alert is
                        // then formatted with phoned as read in onCreate.
                        UserSession.setName(FirebaseAuth.getInstance().getCurrentUser().getUid());
                        UserSession.setUid(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
                        UserSession.setPhone(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
                        UserSession.setPhoneClean(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());

                        UserSession.setStatus(String.format(MyApp.getAppContext().getString(R.string.default_status), MyApp.getAppContext().getString(R.string.app_name)));

                        UserSession.setLoggedIn(true);
                        fetchAccountIso();
                        showAlert(getString(R.string.quickchampsvidexnumer, phoned), getString(R.string.erreur));

                    }
                } else {
                    showAlert(getString(R.string.quickchampsvidex), getString(R.string.erreur));
                }

            }
        });
        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar cldr = Calendar.getInstance();
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);
                // date picker dialog
                datePicker = new DatePickerDialog(RegistrationActivity2.this, R.style.MySpinnerDatePickerStyle,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, so March arrives as 2 and is written
                                // as 3; day and month are not zero-padded, e.g. 5/3/1990.
                                birthDateInput.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);

                            }
                        }, year, month, day);
                datePicker.show();

            }
        });



        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty ISO is first derived again from the Firebase phone number, so the
                // country lookup below has a code to map.
                if(TextUtils.isEmpty(iso)) {
                    fetchAccountIso();
                }
                String country = AppUtils.countryNameForCode(iso);
                String countryIso3 = AppUtils.countryIso3ForCode(iso);
                Log.e(logTag, "Spineer " + country + " iso " + countryIso3);
                // Creating a ProgressDialog
                progressDialog = new ProgressDialog(RegistrationActivity2.this, R.style.MyAlertDialogStyle);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.payprocess));
                progressDialog.setTitle(getString(R.string.paychagrmentenco));
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);

                loadCountryStates("https://api.backend.example:8543/ushop/quicksre/" + UserSession.getPhone().replaceAll("\\+", "") + "/v1/countrystates?getCheckCountryStates=dd&countryName=" + Uri.encode(country) + "&countryIso3=" + countryIso3);

            }
        });

        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The position indexes stateList directly, so the adapter must wrap that same
                // list.
                String idTypec = stateList.get(position).getCode();
                String names = stateList.get(position).getName();
                provinceName = names;
                provinceCode = idTypec;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

    }

    /**
     * Parses the Firebase phone number with an empty default region, so only numbers written in
     * international form with a leading plus resolve. The region code is stored both in the
     * session and in iso; on NumberParseException both keep their previous values.
     */
    private void fetchAccountIso() {

        try {
            String iso2 = PhoneNumberUtil.getInstance()
                    .getRegionCodeForNumber(
                            PhoneNumberUtil.getInstance().parse(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber(), "")
                    );
            UserSession.setAccountIso(iso2);
            iso = iso2;
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the account for params[1] with a blocking GET on a background thread; params[0]
     * appears only in the log. It returns status|key|RIEN for any reply that parses as JSON and
     * UNDEFINED on an I/O or JSON failure.
     */
    private class AccountInfoTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String respfiltered = "";
            OkHttpClient client = new OkHttpClient();
            // Only the connect timeout is set; reads use the client default.
            client.setConnectTimeout(15, TimeUnit.SECONDS);
            RequestBody.create(MediaType.parse("application/json"), params[0]);
            Log.e(logTag, "Don Creation Request : " + params[1] + " - " + params[0]);

            com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                    .url("https://api.backend.example:8543/api/quicksre/" +
                            params[1] +
                            "/v1/account")
                    .get()
                    .header("Content-Type", "application/json")
                    .header("Cache-Control", "no-cache")
                    .header("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                    .build();
            try {


                com.squareup.okhttp.Response httpres = client.newCall(request).execute();
                String responseBody = httpres.body().string();
                int statusCodeResp = httpres.networkResponse().code();
                Log.e(logTag, "Don httpres avant getAccountInfoTask : " + statusCodeResp);
                // The body must be JSON whatever the status: an error page that is not JSON throws
                // JSONException, and the task returns UNDEFINED.
                JSONObject jRsp = new JSONObject(responseBody);

                Log.e(logTag, "Payement httpres getAccountInfoTask: " + statusCodeResp);
                if(statusCodeResp == 200) {

                    // Every listed key must be present on a 200 reply; getString throws on the
                    // first missing one, which skips the redirect and yields UNDEFINED.
                    String noms = jRsp.getString("noms");
                    String prenom = jRsp.getString("prenom");
                    String iduploaded = jRsp.getString("iduploaded");
                    String idtypeupload = jRsp.getString("idtypeupload");
                    String translimit = jRsp.getString("translimit");
                    String limitj = jRsp.getString("limitj");
                    String limitm = jRsp.getString("limitm");
                    String limitcountj = jRsp.getString("limitcountj");
                    String limitin = jRsp.getString("limitin");
                    String limitout = jRsp.getString("limitout");
                    String phoneserial = jRsp.getString("phoneserial");
                    String partyid = jRsp.getString("partyid");
                    String astatus = jRsp.getString("astatus");
                    String promo = jRsp.getString("promo");
                    String webpin = jRsp.getString("webpin");

                    Log.e(logTag, "noms Response getAccountInfoTask: " + noms );
                    Log.e(logTag, "prenom Response getAccountInfoTask: " + prenom);
                    Log.e(logTag, "iduploaded Response getAccountInfoTask: " + iduploaded );
                    Log.e(logTag, "idtypeupload Response getAccountInfoTask: " + idtypeupload);
                    Log.e(logTag, "limitj Response getAccountInfoTask: " + limitj);
                    Log.e(logTag, "astatus Response getAccountInfoTask: " + astatus);

                        // contains is a substring test on the preference text, e.g. a list
                        // ACTIVE,BLOCKED matches astatus ACTIVE. On a match, unless the screen was
                        // opened with inapp yes, the user goes straight to ChargementDataActivity
                        // with userexisted yes and no form extras.
                        if(UserSession.getPref("astatusAvalaibleList").contains(astatus)) {
                        Log.e(logTag, "innnnn Response getAccountInfoTask: " + limitj);
                            if(!inAppFlag.equals("yes")) {
                                UserSession.setAddress(addressInput.getText().toString());
                                UserSession.setReferralCode(referralCodeInput.getText().toString());

                                Intent registrationIntent = new Intent(RegistrationActivity2.this, ChargementDataActivity.class);
                                registrationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                registrationIntent.putExtra("userexisted", "yes");

                                startActivity(registrationIntent);
                            }


                        }

                    // Same format as the non-200 branch, so the status is always the first
                    // segment.
                    respfiltered = statusCodeResp + "|" + params[1] + "|" + "RIEN";



                } else {

                    respfiltered = statusCodeResp + "|" + params[1] + "|" + "RIEN";

                }


            } catch (IOException | JSONException e) {
                e.printStackTrace();
                Log.e(logTag, "Payement IOException getAccountInfoTask: " + e.getMessage());

                respfiltered = "UNDEFINED";
            }

            return respfiltered;
        }

        @Override
        protected void onPostExecute(String status) {
            Log.e(logTag, "Payement GETTING OnPost Code getAccountInfoTask : " + status);
            // Splitting UNDEFINED yields one segment, so index 0 exists for every value
            // doInBackground returns.
            String[] stsrun = status.split("\\|");
            String onlyCode = stsrun[0].toString();
            Log.e(logTag, "Payement GETTING OnPost ON CODE ONLY  getAccountInfoTask : " + onlyCode);
        }
    }

    /**
     * Builds a one-button dialog whose OK only cancels it, so the caller's flow ends at the alert.
     */
    public void showAlert(String message, String title) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_user_register, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Home acts as Back. refrescountry reloads the states from the session country ISO rather
        // than the iso field and shows the dialog until a callback dismisses it. Returning true
        // marks both items handled; other items go to the superclass.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.refrescountry:
                final String country = AppUtils.countryNameForCode(UserSession.getCountryIso());
                String countryIso3 = AppUtils.countryIso3ForCode(UserSession.getCountryIso());
                Log.e(logTag, "Spineer Refresh " + country + " iso " + countryIso3);

                // Creating a ProgressDialog
                progressDialog = new ProgressDialog(RegistrationActivity2.this, R.style.MyAlertDialogStyle);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.payprocess));
                progressDialog.setTitle(getString(R.string.paychagrmentenco));
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
                loadCountryStates("https://api.backend.example:8543/ushop/quicksre/" + UserSession.getPhone().replaceAll("\\+", "") + "/v1/countrystates?getCheckCountryStates=dd&countryName=" + Uri.encode(country) + "&countryIso3=" + countryIso3);


                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Looks up the referral account by the code's digits with a GET to the v3 path. On 200 it
     * stores the reply's noms and id in accountNames and accountId and returns the id; otherwise
     * it returns status|key|RIEN, or UNDEFINED on failure.
     */
    private class MembreCreationTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String respfiltered = "";
            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(15, TimeUnit.SECONDS);
            RequestBody.create(MediaType.parse("application/json"), params[0]);
            Log.e(logTag, "Don Creation Request : " + params[1] + " - " + params[0]);

            com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                    .url("https://api.backend.example:8543/api/quicksre/" +
                            params[1] +
                            "/v3/acc")
                    .get()
                    .header("Content-Type", "application/json")
                    .header("Cache-Control", "no-cache")
                    .header("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                    .build();
            try {


                com.squareup.okhttp.Response httpres = client.newCall(request).execute();
                String responseBody = httpres.body().string();
                int statusCodeResp = httpres.networkResponse().code();
                Log.e(logTag, "Don httpres avant SendLikelembaMembreCreationTask : " + statusCodeResp);
                Log.e(logTag, "Don response SendLikelembaMembreCreationTask : " + responseBody);
                JSONObject jRsp = new JSONObject(responseBody);

                Log.e(logTag, "Payement Response SendLikelembaMembreCreationTask: " +  responseBody);
                Log.e(logTag, "Payement httpres SendLikelembaMembreCreationTask: " + statusCodeResp);

                // Both keys must exist on a 200 reply; if id is missing, JSONException is thrown
                // after accountNames has already been set.
                if(statusCodeResp == 200) {
                    accountNames = jRsp.getString("noms");
                    accountId = jRsp.getString("id");

                    respfiltered = accountId;
                } else {

                    respfiltered = statusCodeResp + "|" + params[1] + "|" + "RIEN";

                }


            } catch (IOException | JSONException e) {
                e.printStackTrace();
                Log.e(logTag, "Payement IOException SendLikelembaMembreCreationTask: " + e.getMessage());

                respfiltered = "UNDEFINED";
            }

            return respfiltered;
        }

        @Override
        protected void onPostExecute(String status) {
            Log.e(logTag, "Payement GETTING OnPost Code SendLikelembaMembreCreationTask : " + status);
            // A returned id containing no pipe is logged whole as the code.
            String[] stsrun = status.split("\\|");
            String onlyCode = stsrun[0].toString();
            Log.e(logTag, "Payement GETTING OnPost ON CODE ONLY  SendLikelembaMembreCreationTask : " + onlyCode);
        }
    }

}
