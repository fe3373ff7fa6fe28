/*
 * Collects a user's address, postal code, region, province, birth date and optional referral code,
 * checks them, and passes them as intent extras to ChargementDataActivity. On creation it fills
 * UserSession from the signed-in Firebase user when no user id is stored. It then fetches the
 * states of the user's country through Volley into stateList, which backs the province spinner,
 * and the spinner's selection sets provinceName and provinceCode. The Next button checks, in
 * order: four filled text fields, a stored user id, a valid date, the "limitAge" minimum age, a
 * stored first name, then the referral code. A referral code starting with QS also starts
 * SendMembershipTask in the background.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.obrador.masolo.R;
import com.obrador.masolo.additions.ChargementDataActivity;
import com.obrador.masolo.utils.MyApp;

import app.action.AppUtils;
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

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AccountUpdateActivity extends AppCompatActivity {

    private String logTag = AccountUpdateActivity.class.getName();
    private EditText addressField, regionField, postalCodeField, birthDateField, referralCodeField;
    private Button nextButton, refreshButton;
    private Spinner provinceSpinner;
    /**
     * accountId and userNames are written by SendMembershipTask on its background thread.
     * firstName starts from UserSession and is replaced by the name dialog. provinceName and
     * provinceCode stay null until the spinner reports a selection.
     */
    private String accountId, firstName, minAge, inAppFlag, provinceName, provinceCode, userNames;
    /**
     * Backs the province spinner's adapter, so a spinner position is also an index into this list.
     */
    private List<CategoryItem> stateList;
    /**
     * Replaced on every state load; the loadStates callbacks dismiss whichever dialog the field
     * holds when the response arrives.
     */
    private ProgressDialog progressDialog;
    DatePickerDialog datePickerDialog;

    private void bindViews() {
        nextButton          = (Button) findViewById(R.id.suivant);
        refreshButton       = (Button) findViewById(R.id.refreshs);
        addressField        = (EditText) findViewById(R.id.useradressIdab);
        referralCodeField   = (EditText) findViewById(R.id.userreferacode);
        postalCodeField     = (EditText) findViewById(R.id.userpostalcodeIdab);
        birthDateField      = (EditText) findViewById(R.id.userbodIdab);
        regionField         = (EditText) findViewById(R.id.userregion);
        provinceSpinner     = (Spinner) findViewById(R.id.userprovince);

        // Not focusable, so the keyboard cannot type into it; its text is set only by the date
        // picker opened from its click listener in onCreate.
        birthDateField.setFocusable(false);
    }

    /**
     * Fetches a JSON array of state objects and replaces stateList's contents with them. Each
     * object needs "statecode", "statename" and "countryname", passed to CategoryItem in that
     * order. A progress dialog must already be in the field, because both callbacks dismiss it.
     */
    private void loadStates(String url) {
        Log.e(logTag, url);
        JsonArrayRequest providerReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progressDialog.dismiss();
                        // A null response returns after the dialog is dismissed and leaves the
                        // previous list untouched.
                        if (response == null) return;
                        Log.e(logTag, response.toString());
                        try {
                            // Cleared first so that a refresh replaces the states instead of
                            // appending duplicates.
                            stateList.clear();
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject obj = response.getJSONObject(i);
                                CategoryItem categoryItem = new CategoryItem(
                                        obj.getString("statecode"),
                                        obj.getString("statename"),
                                        obj.getString("countryname")
                                );

                                // adding states to states array
                                stateList.add(categoryItem);
                                // The adapter is rebuilt and set after each added state, so after
                                // the loop the spinner shows the full list. A JSONException
                                // partway through keeps the states added before it. An empty array
                                // clears stateList without setting a new adapter.
                                ArrayAdapter<CategoryItem> countryAdapter = new ArrayAdapter<CategoryItem>(AccountUpdateActivity.this, android.R.layout.simple_spinner_item, stateList);
                                countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                provinceSpinner.setAdapter(countryAdapter);
                            }
                        } catch (JSONException e) {
                            // A malformed entry is reported three ways: in the log, as a toast and
                            // as a snackbar.
                            Log.e(logTag, "State Json Error " + e.getMessage());
                            Toast.makeText(AccountUpdateActivity.this, "Error req : "+e.getMessage(), Toast.LENGTH_SHORT).show();
                            Snackbar.make(findViewById(android.R.id.content), "Error req : "+e.getMessage(), Snackbar.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is dismissed on failure too, so the non-cancelable spinner never
                // stays on screen.
                progressDialog.dismiss();

                Log.e(logTag, "Error: " + error.getMessage());
                Snackbar.make(findViewById(android.R.id.content), "Error: " + error.getMessage(), Snackbar.LENGTH_SHORT).show();
                Toast.makeText(AccountUpdateActivity.this, "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // Adding request to request queue
        MyApp.getInstance().addToRequestQueue(providerReq);
    }

    /**
     * Parses the Firebase phone number with an empty default region, so only a number in
     * international form with a leading '+' can be read. libphonenumber then derives a region code
     * from it, which is stored as the session's country ISO. On NumberParseException the stack
     * trace is printed and the country ISO stays unchanged.
     */
    private void saveUserInfo(){
        try {
            UserSession.setCountryIso(
                    PhoneNumberUtil.getInstance().getRegionCodeForNumber(
                            PhoneNumberUtil.getInstance().parse(
                                    FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber(), ""
                            )
                    )
            );
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for a name in a plain EditText. OK stores the text in both firstName and UserSession's
     * first name, while Cancel changes nothing. Next must be pressed again to continue after the
     * name is given.
     */
    private void showNameDialog(String addrs) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        final EditText input = new EditText(AccountUpdateActivity.this);
        alertDialogBuilder
            .setMessage(addrs)
            .setView(input)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Log.e(logTag, "Firstname kotisa " +input.getText().toString());
                    firstName = input.getText().toString();

                    // update user name if needed
                    UserSession.setFirstName(
                        input.getText().toString()
                    );
                }
            });
        alertDialogBuilder.setNegativeButton(R.string.cancel, null);
        // show alert
        alertDialogBuilder.show();
    }

    /**
     * The first argument is the message and the second is the title; OK only closes the dialog.
     */
    public void showErrorDialog(String addrs, String titre)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titre);
        builder.setMessage(addrs).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_update);
        bindViews();

        /*Activating top back button*/
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // init variables
        accountId = "";
        // Runs only when the session has no user id yet, copying the id and phone number of the
        // current Firebase user.
        if(TextUtils.isEmpty(UserSession.getUserId())){
            UserSession.setUserId(FirebaseAuth.getInstance().getCurrentUser().getUid());
            UserSession.setPhoneNumber(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
            UserSession.setUserPhone(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
            // The phone digits are the Firebase number with '+' removed.
            UserSession.setPhoneDigits(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().replace("+", ""));
            UserSession.setStatus(String.format(MyApp.getContext().getString(R.string.default_status), MyApp.getContext().getString(R.string.app_name)));
            UserSession.setInitialized(true);
            // Runs after the phone number is stored, so the country ISO read just below comes from
            // it.
            saveUserInfo();
        }
        // uuid and cuiso are captured once here. The listeners below use these captured values,
        // not later changes to the session.
        final String uuid = UserSession.getUserId(), cuiso = UserSession.getCountryIso();
        final String countrycode = UserSession.getSetting("allowedBuckzyCountry");
        // The "limitAge" setting is parsed as an int in the Next button's age check.
        minAge          = UserSession.getSetting("limitAge");
        Log.e(logTag, "Spineer " + uuid + " iso " + cuiso);
        stateList = new ArrayList<CategoryItem>();
        inAppFlag = "no";

        final Bundle b = getIntent().getExtras();
        if(b != null) {
            // Replaced by the "inapp" extra whenever the intent carries any extras.
            inAppFlag = b.getString("inapp");
        }

        // Init firstName
        firstName = UserSession.getFirstName();

        Log.e(logTag, "getAccountInfoDetailsTask out " + UserSession.getUserId());
        Log.e(logTag, "getAccountInfoDetailsTask out " + UserSession.getUserId());

        // Country name and ISO3 are derived from the session ISO and become query parameters of
        // the states request.
        final String cuName = AppUtils.countryNameForCode(cuiso);
        final String cIso3 = AppUtils.countryIso3ForCode(cuiso);
        Log.e(logTag, "Spineer " + cuName + " iso " + cIso3);

        progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.payprocess));
        progressDialog.setTitle(getString(R.string.paychagrmentenco));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        // Shown before the request and not cancelable, so it stays until a loadStates callback
        // dismisses it.
        progressDialog.show();
        // The user id, with every '+' removed, is a path segment; the country name and ISO3 are
        // URI-encoded query values.
        loadStates("https://api.shop.example:8543/ushop/svc/"+UserSession.getUserId().replaceAll("\\+", "")+"/v1/countrystates?getCheckCountryStates=dd&countryName="+Uri.encode(cuName)+"&countryIso3="+Uri.encode(cIso3));

        birthDateField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // calender class's instance and get current date , month and year from calender
                final Calendar c = Calendar.getInstance();
                int mDay  = c.get(Calendar.DAY_OF_MONTH); // current day
                int mMonth    = c.get(Calendar.MONTH); // current month
                final int mYear   = c.get(Calendar.YEAR); // current year

                // The picker opens on today's date.
                datePickerDialog = new DatePickerDialog(AccountUpdateActivity.this, R.style.MySpinnerDatePickerStyle, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1, and no zero padding is added.
                        // Picking 5 March 2000 gives "5/3/2000", which the dd/MM/yyyy parser in
                        // the Next button still accepts.
                        birthDateField.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                    }
                }, mYear, mMonth, mDay);

                datePickerDialog.show();
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String cuName = AppUtils.countryNameForCode(cuiso);
                final String cIso3 = AppUtils.countryIso3ForCode(cuiso);
                Log.e(logTag, "Spineer " + cuName + " iso " + cIso3);
                // A fresh dialog replaces the field before the reload, which uses the same URL as
                // onCreate.
                progressDialog = new ProgressDialog(AccountUpdateActivity.this, R.style.MyAlertDialogStyle);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.payprocess));
                progressDialog.setTitle(getString(R.string.paychagrmentenco));
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
                loadStates("https://api.shop.example:8543/ushop/svc/" + UserSession.getUserId().replaceAll("\\+", "") + "/v1/countrystates?getCheckCountryStates=dd&countryName=" + Uri.encode(cuName) + "&countryIso3=" + Uri.encode(cIso3));
            }
        });

        // When select click
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Indexes stateList directly, which works because the spinner's adapter wraps that
                // same list.
                final String provinceCode = stateList.get(position).getCode();
                final String provinceName = stateList.get(position).getName();
                AccountUpdateActivity.this.provinceName = provinceName;
                AccountUpdateActivity.this.provinceCode = provinceCode;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Date d_birthdt = null;
                AgeInfo ageInfo = null;
                try {
                    // If the text cannot be parsed, the birth date falls back to today's date from
                    // AppUtils.todayDisplay().
                    d_birthdt = sdf.parse(birthDateField.getText().toString());
                } catch (ParseException e) {
                    try {
                        d_birthdt = sdf.parse(AppUtils.todayDisplay());
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
                try {
                    // The age is first computed from today's date. It is replaced by the birth
                    // date's age below only when the field is not empty.
                    ageInfo = AgeCalculator.calculateAge(sdf.parse(AppUtils.todayDisplay()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if(!TextUtils.isEmpty(birthDateField.getText())) {
                    ageInfo = AgeCalculator.calculateAge(d_birthdt);
                }
                Log.e(logTag, "pesa prenom yango " + UserSession.getFirstName());


                // Address, postal code, birth date and region are required; the referral code is
                // optional.
                if (!TextUtils.isEmpty(addressField.getText().toString())
                        && !TextUtils.isEmpty(postalCodeField.getText().toString())
                        && !TextUtils.isEmpty(birthDateField.getText().toString())
                        && !TextUtils.isEmpty(regionField.getText().toString())) {
                    // uuid is the value captured in onCreate, so this branch runs whenever that
                    // value was empty. It fills the session from Firebase and shows an error that
                    // names the empty id.
                    if(TextUtils.isEmpty(uuid))
                    {
                        UserSession.setUserId(FirebaseAuth.getInstance().getCurrentUser().getUid());
                        UserSession.setPhoneNumber(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
                        UserSession.setUserPhone(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
                        UserSession.setPhoneDigits(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
                        UserSession.setStatus(String.format(MyApp.getContext().getString(R.string.default_status), MyApp.getContext().getString(R.string.app_name)));
                        UserSession.setInitialized(true);
                        saveUserInfo();
                        showErrorDialog(getString(R.string.quickchampsvidexnumer, uuid), getString(R.string.erreur));

                    }  else {
                        // AppUtils.isValidDate checks the date text first. Only then is the age,
                        // as the integer parsed from ageInfo's string form, compared with minAge,
                        // and an age below it shows the age error.
                        if(!AppUtils.isValidDate(birthDateField.getText().toString())) {
                            showErrorDialog(getString(R.string.quickdtinvalid), getString(R.string.erreur));
                        } else {
                            // if age is below the minimum age
                            if (Integer.parseInt("" + ageInfo) < Integer.parseInt(minAge)) {
                                showErrorDialog(getString(R.string.quickdtinvalidage), getString(R.string.erreur));
                            } else {
                                // First name verification
                                if (UserSession.getFirstName().isEmpty() || UserSession.getFirstName() == null) {
                                    showNameDialog(getString(R.string.enter_your_lname));
                                } else {
                                    // An empty referral code goes straight on. A non-empty one
                                    // must pass the QS prefix check first.
                                    Log.e(logTag, "usr "+provinceName+" vv "+provinceCode+" dd "+regionField.getText().toString());
                                    // Saving address and referral code
                                    if(TextUtils.isEmpty(referralCodeField.getText())){
                                        UserSession.setAddress(addressField.getText().toString());
                                        UserSession.setReferralCode(referralCodeField.getText().toString());

                /*Sending potential parrain*/
                                        Intent chargIntent = new Intent(AccountUpdateActivity.this, ChargementDataActivity.class);
                                        // Starts ChargementDataActivity in a new task and clears
                                        // the current one, so this screen is not left on the back
                                        // stack.
                                        chargIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        chargIntent.putExtra("userexisted", "no");
                                        chargIntent.putExtra("useradressIdab", addressField.getText().toString());
                                        chargIntent.putExtra("userreferacode", referralCodeField.getText().toString());
                                        chargIntent.putExtra("userbodIdab", birthDateField.getText().toString());
                                        chargIntent.putExtra("eadressecode", postalCodeField.getText().toString());
                                        chargIntent.putExtra("userregion", regionField.getText().toString());
                                        // provinceName is still null here if the spinner never
                                        // reported a selection.
                                        chargIntent.putExtra("userprovince", provinceName);
                                        chargIntent.putExtra("et_username_setupLas", firstName);
                                        startActivity(chargIntent);
                                    } else {
                                        // '+' is removed and the text upper-cased before the
                                        // prefix test. For example, "+qs1234" becomes "QS1234" and
                                        // is accepted, and the membership lookup then gets "1234",
                                        // since only digits and dots are kept.
                                        if(referralCodeField.getText().toString().replaceAll("\\+", "").toUpperCase().startsWith("QS")){
                                            // The task runs in the background, and the next
                                            // activity starts right away without waiting for its
                                            // result.
                                            new AccountUpdateActivity.SendMembershipTask().execute("Json", referralCodeField.getText().toString().replaceAll("[^0-9.]", ""));
                                            UserSession.setAddress(addressField.getText().toString());
                                            UserSession.setReferralCode(referralCodeField.getText().toString().replaceAll("\\+", ""));

                    /*Sending potential parrain*/
                                            Intent chargIntent = new Intent(AccountUpdateActivity.this, ChargementDataActivity.class);
                                            chargIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            chargIntent.putExtra("userexisted", "no");
                                            chargIntent.putExtra("useradressIdab", addressField.getText().toString());
                                            chargIntent.putExtra("userreferacode", referralCodeField.getText().toString().replaceAll("\\+", ""));
                                            chargIntent.putExtra("userbodIdab", birthDateField.getText().toString());
                                            chargIntent.putExtra("eadressecode", postalCodeField.getText().toString());
                                            chargIntent.putExtra("et_username_setupLas", firstName);
                                            chargIntent.putExtra("userregion", regionField.getText().toString());
                                            chargIntent.putExtra("userprovince", provinceName);
                                            startActivity(chargIntent);

                                        } else {
                                            // Any non-empty code without the QS prefix stops here
                                            // with an error.
                                            showErrorDialog(getString(R.string.quickcodeparainincorrect), getString(R.string.erreur));
                                        }

                                    }

                                }
                            }}

                    }


                } else {
                    // Shown when any of the four required fields is empty.
                    showErrorDialog(getString(R.string.quickchampsvidex), getString(R.string.erreur));
                }

            }
        });

    }

    /**
     * Looks up an account over HTTP GET, with the second argument as a path segment of the URL. It
     * returns the account id on status 200, "status|segment|RIEN" on any other status, and
     * "UNDEFINED" on an I/O or JSON error.
     */
    private class SendMembershipTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... createaccountreqComponents) {
            String terror = "UNDEFINED";

            final OkHttpClient client = new OkHttpClient();
            // Only the connect timeout is set, to 15 seconds.
            client.setConnectTimeout(15, TimeUnit.SECONDS);

            final MediaType m_JSON = MediaType.parse("application/json");
            String Jbody = createaccountreqComponents[0];
            RequestBody body = RequestBody.create(m_JSON, Jbody);
            Log.d(logTag, "Don Creation Request : " + createaccountreqComponents[1] + " - " + createaccountreqComponents[0]);

            com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                    .url("https://api.shop.example:8543/api/svc/" + createaccountreqComponents[1] + "/v3/acc")
                    .get()
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Cache-Control", "no-cache")
                    .addHeader("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                    .build();

            int httpres;
            String resp_brute;
            try {
                com.squareup.okhttp.Response response = client.newCall(request).execute();
                resp_brute = response.body().string();
                // The status code is taken from the network response.
                httpres = response.networkResponse().code();
                Log.d(logTag, "Don httpres avant SendLikelembaMembreCreationTask : " + httpres);
                Log.d(logTag, "Don response SendLikelembaMembreCreationTask : " + resp_brute);

                // The body is parsed as JSON before the status is checked, so a non-JSON body on
                // any status ends in the catch and returns "UNDEFINED".
                JSONObject jobj1 = new JSONObject(resp_brute);
                Log.d(logTag, "Payement Response SendLikelembaMembreCreationTask: " + resp_brute);
                Log.d(logTag, "Payement httpres SendLikelembaMembreCreationTask: " + httpres);

                if(httpres == 200) {
                    // Both fields are set on the background thread before the id is returned.
                    userNames = jobj1.getString("noms");
                    accountId = jobj1.getString("id");

                    return accountId;
                } else {
                    // For example, status 404 for segment "1234" gives "404|1234|RIEN".
                    terror = "" + httpres + "|" + createaccountreqComponents[1] + "|RIEN";
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                Log.d(logTag, "Payement IOException SendLikelembaMembreCreationTask: " + e.getMessage());
            }

            return terror;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d(logTag,"Payement GETTING OnPost Code SendLikelembaMembreCreationTask : " + s);

            // Keeps the text before the first '|'. That is the status code for an error result
            // such as "404", and the whole string for an id or "UNDEFINED". The code is only
            // logged.
            String messageCode = s.split("\\|")[0].toString();
            Log.d(logTag,"Payement GETTING OnPost ON CODE ONLY  SendLikelembaMembreCreationTask : " + messageCode);

        }
    }
}
