/*
 * Collects the settings for a Likelemba savings group that belongs to an existing chat group, then
 * registers it with a backend in two stages. onCreate reads the group id, name and member list
 * from the launching intent and shows the name as read-only. Spinner listeners copy the chosen
 * currency, frequency, method and notification type into fields. The Create button turns those
 * fields into a JSON body and runs LikelembaCreationTask. When that succeeds, it queues one
 * MemberCreationTask for the current user and one for each group member, and each member result
 * opens its own success or error dialog.
 */
package com.obrador.masolo.additions;

import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;

import com.obrador.masolo.R;
import com.obrador.masolo.activities.ChatActivity;
import com.obrador.masolo.additions.extraviews.EditText_Roboto_Regular;
import com.obrador.masolo.additions.extraviews.MyTextView_Roboto_Regular;
import com.obrador.masolo.model.realms.User;

import app.action.AppUtils;
import app.store.UserSession;

import io.realm.RealmList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;

import models.CategoryItem;
import models.CurrencyItem;
import items.EventItem;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

public class CreateLikelembaActivity extends AppCompatActivity {
    private MyTextView_Roboto_Regular textView, amount50View, amount100View, amount150View, amount200View;
    private MyTextView_Roboto_Regular userNameView, userPhoneView, currencySymbolView;
    private EditText_Roboto_Regular amountField, nameField;
    private Button cancelButton, createButton;
    private AppCompatSpinner currencySpinner;
    private Spinner frequencySpinner, methodSpinner, notificationSpinner;
    /**
     * Written only by the spinner listeners below, so each stays null until its spinner has
     * reported a selection; the Create handler and the member requests read whatever value is
     * current at click time.
     */
    private String currency, paymentMethod, frequency, notificationType;
    private List<CurrencyItem> currencyItems;
    private List<EventItem> frequencyItems, methodItems;
    private List<CategoryItem> notificationItems;
    /**
     * Recreated on every Create click and dismissed only in LikelembaCreationTask.onPostExecute,
     * so exactly one creation request is expected to be in flight per dialog.
     */
    private ProgressDialog progressDialog;
    private String logTag = CreateLikelembaActivity.class.getName();
    private String groupId;
    private String groupName;
    /**
     * Filled from the "usergrp" parcelable list extra; it stays null when the intent carries no
     * "uid" extra, and its entries are later sent one by one as member records.
     */
    List<User> members;

    /**
     * A non-zero connect hides the success image so the dialog reads as a warning;
     * cancelable(false) means only OK closes it, and OK just dismisses, leaving the form as it
     * was.
     */
    private void showErrorDialog(String title, String content, int connect) {
        MaterialDialog resultDialog = new MaterialDialog.Builder(this)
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
        View view = resultDialog.getCustomView();
        TextView textView = (TextView) view.findViewById(R.id.message);
        ImageView img = (ImageView) view.findViewById(R.id.success);
        if (connect != 0) {
            img.setVisibility(View.GONE);
        }

        textView.setText(content);
        resultDialog.show();
    }

    /**
     * Same layout as the error dialog, but OK opens ChatActivity for groupId and finishes this
     * screen, so this should only run after the group has been created on the server.
     */
    private void showSuccessDialog(String title, String content, int connect) {
        MaterialDialog resultDialog = new MaterialDialog.Builder(this)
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
                        // The chat screen receives the group id under the same "uid" key this
                        // activity reads in onCreate.
                        Intent mainIntent = new Intent(CreateLikelembaActivity.this,ChatActivity.class);
                        mainIntent.putExtra("uid",groupId);
                        CreateLikelembaActivity.this.startActivity(mainIntent);
                        CreateLikelembaActivity.this.finish();
                        dialog.dismiss();
                    }
                })
                .build();
        View view = resultDialog.getCustomView();
        TextView textView = (TextView) view.findViewById(R.id.message);
        ImageView img = (ImageView) view.findViewById(R.id.success);
        if (connect != 0) {
            img.setVisibility(View.GONE);
        }

        textView.setText(content);
        resultDialog.show();
    }

    /**
     * Must run after setContentView, because findViewById can only resolve these ids in the
     * inflated layout; the lists are created empty here and filled later in onCreate.
     */
    public void init() {
        amountField = (EditText_Roboto_Regular) findViewById(R.id.edtxt);
        nameField = (EditText_Roboto_Regular) findViewById(R.id.edtxtName);
        userNameView =  (MyTextView_Roboto_Regular) findViewById(R.id.send_to);
        userPhoneView = (MyTextView_Roboto_Regular) findViewById(R.id.send_to1);
        currencySpinner = (AppCompatSpinner) findViewById(R.id.sp_currency);
        currencySymbolView = (MyTextView_Roboto_Regular) findViewById(R.id.symbol_currency);
        textView =  (MyTextView_Roboto_Regular) findViewById(R.id.textv);
        amount50View =  (MyTextView_Roboto_Regular) findViewById(R.id.amount50);
        amount100View =  (MyTextView_Roboto_Regular) findViewById(R.id.amount100);
        amount150View =  (MyTextView_Roboto_Regular) findViewById(R.id.amount150);
        amount200View =  (MyTextView_Roboto_Regular) findViewById(R.id.amount200);
        cancelButton = (Button) findViewById(R.id.annuler);
        createButton =  (Button) findViewById(R.id.creation);
        frequencySpinner = (Spinner) findViewById(R.id.spinnerfrequence);
        methodSpinner =  (Spinner) findViewById(R.id.spinnermethode);
        notificationSpinner = (Spinner) findViewById(R.id.spinnernotification);
        currencyItems = new ArrayList<>();
        frequencyItems = new ArrayList<>();
        notificationItems = new ArrayList<>();
        methodItems = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_likelemba);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Likelemba - Création ");
        init();
        // Extras are read only when "uid" is present; otherwise groupId, groupName and members
        // remain null.
        if (getIntent().hasExtra("uid")) {
            this.groupId   = getIntent().getStringExtra("uid");
            this.groupName = getIntent().getStringExtra("groupname");
            this.members   = getIntent().getParcelableArrayListExtra("usergrp");
            Log.d(logTag,"UIDLIKEGROUPE "+this.groupId);
        }

        Log.d(logTag,"UIDLIKEGROUPE EXTERIEUR "+this.groupId+" AND Name : "+this.groupName);
        Log.d(logTag,"UIDLIKEGROUPE EXTERIEUR CC "+this.members);

        // A null groupName leaves the field empty (TextView shows null as ""), which makes the
        // Create check below fail and show the "all fields" alert.
        nameField.setText(this.groupName);
        // The name comes from the chat group and is shown but not editable.
        nameField.setFocusable(false);
        nameField.setCursorVisible(false);
        final String adminPhone = UserSession.getPhoneNumber();
        final String adminName = UserSession.getUserName();
        userNameView.setText(adminName);
        userPhoneView.setText(adminPhone);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the amount and the group name must be non-empty before anything is sent.
                if (!TextUtils.isEmpty(amountField.getText().toString()) && !TextUtils.isEmpty(nameField.getText().toString())) {
                    // The amount is parsed as a double and truncated toward zero, so "150.75" is
                    // sent as 150.
                    int montant = (int) Double.parseDouble(amountField.getText().toString());
                    adminPhone.replaceAll("\\+", "");
                    final String likelembaRequest;
                    try {
                        JSONObject likelembaJson = new JSONObject();
                        likelembaJson.put("adminnumber", String.valueOf(adminPhone));
                        likelembaJson.put("cyclecount", 1);
                        likelembaJson.put("cyclereset", 1);
                        likelembaJson.put("datecreation", "2020-08-03 10:20:18");
                        likelembaJson.put("dateupdate", "2020-08-03 10:20:18");
                        likelembaJson.put("devise", String.valueOf(currency));
                        // frequency holds the day count chosen in the spinner, such as "7", which
                        // becomes the integer 7. A null frequency is sent as JSON null, and a
                        // non-numeric value throws NumberFormatException, which the catch below
                        // handles.
                        likelembaJson.put("frequencejours", frequency == null ? JSONObject.NULL : Integer.valueOf(frequency));
                        likelembaJson.put("id", String.valueOf(groupId));
                        likelembaJson.put("likstatus", 1);
                        likelembaJson.put("method", String.valueOf(paymentMethod));
                        likelembaJson.put("montant", montant);
                        likelembaJson.put("name", String.valueOf(groupName));
                        likelembaJson.put("notification", String.valueOf(notificationType));
                        // systid is whatever AppUtils.randomAlphanumeric returns for the argument
                        // 8, so it is produced anew on every click.
                        likelembaJson.put("systid", AppUtils.randomAlphanumeric(8));
                        likelembaRequest = likelembaJson.toString();
                    } catch (JSONException | NumberFormatException e) {
                        Log.d(logTag, "Request build error : " + e.getMessage());
                        return;
                    }

                    Log.d(logTag, likelembaRequest);
                    // The progress dialog is non-cancelable, which blocks further taps until the
                    // creation task's onPostExecute dismisses it.
                    progressDialog = new ProgressDialog(CreateLikelembaActivity.this, R.style.MyAlertDialogStyle);

                    progressDialog.setMessage("Création en cours Veuillez patienter... \n");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    // Le parametre est l'id du groupe
                    new LikelembaCreationTask().execute(likelembaRequest,groupId);
                } else {
                    showErrorDialog("Alerte","Tous les champs doivent être rempli.",1);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateLikelembaActivity.this.finish();
            }
        });

        // The shortcut fills the amount according to the current currency. USD gives 50 and CDF
        // gives 50000, a factor of 1000, and any other code leaves the field unchanged.
        amount50View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currency.equals("USD")) {
                    amountField.setText("50");
                }
                if (currency.equals("CDF")) {
                    amountField.setText("50000");
                }
            }
        });

        // Same rule as the 50 shortcut: USD gives 100 and CDF gives 100000.
        amount100View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currency.equals("USD")) {
                    amountField.setText("100");
                }
                if (currency.equals("CDF")) {
                    amountField.setText("100000");
                }
            }
        });

        // USD gives 150 and CDF gives 150000.
        amount150View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currency.equals("USD")) {
                    amountField.setText("150");
                }
                if (currency.equals("CDF")) {
                    amountField.setText("150000");
                }
            }
        });

        // USD gives 200 and CDF gives 200000.
        amount200View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currency.equals("USD")) {
                    amountField.setText("200");
                }
                if (currency.equals("CDF")) {
                    amountField.setText("200000");
                }
            }
        });

        // Only two currencies are offered; the listener compares each item's getCode() with "USD"
        // and "CDF", so new entries need matching branches in the listener and in the four amount
        // shortcuts.
        currencyItems.add(new CurrencyItem("Id1","USD","RDC1"));
        currencyItems.add(new CurrencyItem("Id2","CDF","RDC"));
        // new spinner adapter with default layout
        ArrayAdapter<CurrencyItem> _spinnerArrayAdapter = new ArrayAdapter<CurrencyItem>(this,
                android.R.layout.simple_spinner_item, currencyItems);
        _spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currencySpinner.setAdapter(_spinnerArrayAdapter);
        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String label = currencyItems.get(position).getId();
                String value = currencyItems.get(position).getCode();
                // Setting currency here is what the amount shortcuts and both request bodies later
                // read.
                currency = value;
                // The symbol and the four shortcut labels are switched together, so the displayed
                // presets always match what a tap on them writes into the amount field.
                if (currency.equals("USD")) {
                    currencySymbolView.setText("$");
                    amount50View.setText("50");
                    amount100View.setText("100");
                    amount150View.setText("150");
                    amount200View.setText("200");
                }
                if (currency.equals("CDF")) {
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

        // Each frequency item is built from a day-count string and a French label ("7" weekly,
        // "30" monthly, "1" daily). The listener stores getValue(), which the Create handler
        // parses with Integer.valueOf, so that value must be numeric.
        frequencyItems.add(new EventItem("7","Chaque Semaine","RDC1"));
        frequencyItems.add(new EventItem("30","Chaque Mois","RDC"));
        frequencyItems.add(new EventItem("1","Chaque Jour","RDC"));
        // new spinner adapter with default layout
        ArrayAdapter<EventItem> _spinnerArrayAdapterFF= new ArrayAdapter<EventItem>(this,
                android.R.layout.simple_spinner_item, frequencyItems);
        _spinnerArrayAdapterFF.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        frequencySpinner.setAdapter(_spinnerArrayAdapterFF);
        frequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String value = frequencyItems.get(position).getValue();
                String label = frequencyItems.get(position).getLabel();
                frequency = value;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only one method option exists, so the spinner has a single choice.
        methodItems.add(new EventItem("now","Aujourdhui","RDC1"));
        // new spinner adapter with default layout
        ArrayAdapter<EventItem> _spinnerArrayAdapterDD = new ArrayAdapter<EventItem>(this,
                android.R.layout.simple_spinner_item, methodItems);
        _spinnerArrayAdapterDD.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        methodSpinner.setAdapter(_spinnerArrayAdapterDD);
        methodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
              String label = methodItems.get(position).getValue();
                String value =methodItems.get(position).getLabel();
                // paymentMethod receives the item's getLabel() result, while the variable named
                // label holds getValue().
                paymentMethod = value;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The notification options are stored through getValue(), and that string is sent
        // unchanged in the "notification" field.
        notificationItems.add(new CategoryItem("TOUS","TOUS","RDC"));
        notificationItems.add(new CategoryItem("Email-SMS","Email et SMS","RDC"));
        notificationItems.add(new CategoryItem("SMS","SMS","RDC1"));
        notificationItems.add(new CategoryItem("Email","Email","RDC"));
        // new spinner adapter with default layout
        ArrayAdapter<CategoryItem> _spinnerArrayAdapterN = new ArrayAdapter<CategoryItem>(this,
                android.R.layout.simple_spinner_item, notificationItems);
        _spinnerArrayAdapterN.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        notificationSpinner.setAdapter(_spinnerArrayAdapterN);
        notificationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String value = notificationItems.get(position).getValue();
                String label = notificationItems.get(position).getLabel();
                notificationType = value;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow closes this screen without passing any result back.
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Back simply finishes the activity, so an unfinished form is discarded.
        this.finish();
        // Code here will be triggered once the back button is pressed

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mainbx, menu);
        return true;
    }

    /**
     * Registers one member record for the group with a POST; it is started only from
     * LikelembaCreationTask.onPostExecute after the group itself has been created.
     */
    private class MemberCreationTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient httpClient = new OkHttpClient();
            // Only the connect timeout is set to 15 seconds; read and write keep the client's
            // defaults.
            httpClient.setConnectTimeout(15L, TimeUnit.SECONDS);
            final MediaType mediaType = MediaType.parse("application/json");
            String resp;
            // params[0] is the member JSON body and params[1] is the group id appended to the
            // query string.
            RequestBody body = RequestBody.create(mediaType, params[0]);
            Log.d(logTag, "Don Creation Request : " + params[1] + " - " + params[0]);
            Request request = new Request.Builder()
                    .url("https://api.backend.example:8543/api/service/likelembamembres?createlikembyadmin&id=" + params[1])
                    .post(body)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Cache-Control", "no-cache")
                    .addHeader("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                    .build();
            try {
                Response response = httpClient.newCall(request).execute();
                String resbody = response.body().string();
                int httpcode = response.networkResponse().code();
                Log.d(logTag, "Don httpres avant SendLikelembaMembreCreationTask : " + httpcode);
                Log.d(logTag, "Don response SendLikelembaMembreCreationTask : " + resbody);
                // The body is parsed as JSON before the HTTP code is checked, so any response
                // whose body is not JSON, including an error page, ends in the catch and yields
                // "UNDEFINED".
                JSONObject json = new JSONObject(resbody);
                String responseCode = json.getString("resultCode");
                String responseMessage = json.getString("resultDesc");
                Log.d(logTag, "Payement Response SendLikelembaMembreCreationTask: " + resbody);
                Log.d(logTag, "Payement responseCode SendLikelembaMembreCreationTask: " + responseCode);
                Log.d(logTag, "Payement httpres SendLikelembaMembreCreationTask: " + httpcode);
                // The result string has the form "resultCode|groupId|resultDesc-body" on HTTP 200
                // and "httpCode|groupId|RIEN" otherwise. For example, HTTP 200 with resultCode
                // "200" gives "200|g1|OK-{...}", which counts as success, while HTTP 500 gives
                // "500|g1|RIEN".
                resp = httpcode == 200 ? responseCode + "|" + params[1] + "|" + responseMessage + "-" + resbody : httpcode + "|" + params[1] + "|" + "RIEN";
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                Log.d(logTag, "Payement IOException SendLikelembaMembreCreationTask: " + e.getMessage());
                resp = "UNDEFINED";
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String paystatus) {
            // Once OK on a success dialog has finished the screen, later members show no dialog.
            if (isFinishing()) return;

            Log.d(logTag, "Payement GETTING OnPost Code SendLikelembaMembreCreationTask : " + paystatus);
            String badcode = paystatus.split("|")[0].toString();
            Log.d(logTag, "Payement GETTING OnPost ON CODE ONLY  SendLikelembaMembreCreationTask : " + badcode);
            // Spaces are removed from the whole string before the "200" prefix test, so success
            // needs HTTP 200 and a resultCode that starts with 200; "UNDEFINED" and other HTTP
            // codes show the error dialog.
            if (paystatus.replaceAll(" ", "").startsWith("200")) {
                // Each successful member opens its own success dialog, and tapping OK on the first
                // one finishes the screen.
                showSuccessDialog("Félicitation", "Votre Likelemba a été crée avec Succès. \nLes membres ajouter aussi avec succès.",0);
            } else {
                showErrorDialog("Echec", "la création du Likelemba/membres échoué. Veuillez réessayer",1);
            }
        }
    }

    /**
     * Creates the group on the server with a PUT and, if that succeeds, fans out member
     * registration; the Create button passes it the group JSON and the group id.
     */
    private class LikelembaCreationTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Starting with "UNDEFINED" means any IO or JSON failure below leaves this value as
            // the result, and onPostExecute treats it as a failure.
            String resp = "UNDEFINED";
            OkHttpClient httpClient = new OkHttpClient();
            httpClient.setConnectTimeout(15L, TimeUnit.SECONDS);
            final MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType, params[0]);
            Log.d(logTag, "Don Creation Request : " + params[1] + " - " + params[0]);
            Request request = new Request.Builder()
                    .url("https://api.backend.example:8543/api/service/likelemba?createlikebyadmin&id=" + params[1])
                    .put(body)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Cache-Control", "no-cache")
                    .addHeader("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                    .build();
            try {
                Response response = httpClient.newCall(request).execute();
                String resbody = response.body().string();
                int httpcode = response.networkResponse().code();
                Log.d(logTag, "Don httpres avant SendLikelembaCreationTask : " + httpcode);
                Log.d(logTag, "Don response SendLikelembaCreationTask : " + resbody);
                JSONObject json = new JSONObject(resbody);
                String responseCode = json.getString("resultCode");
                String responseMessage = json.getString("resultDesc");
                Log.d(logTag, "Payement Response SendLikelembaCreationTask: " + resbody);
                Log.d(logTag, "Payement responseCode SendLikelembaCreationTask: " + responseCode);
                Log.d(logTag, "Payement httpres SendLikelembaCreationTask: " + httpcode);
                // Same result format as the member task: the result starts with "200" only when
                // the HTTP status is 200 and resultCode begins with 200.
                resp = httpcode == 200 ? responseCode + "|" + params[1] + "|" + responseMessage + "-" + resbody : httpcode + "|" + params[1] + "|" + "RIEN";
                Log.d(logTag, "Payement weather SendLikelembaCreationTask: --> " + resp);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                Log.d(logTag, "Payement IOException SendLikelembaCreationTask: " + e.getMessage());
            }
            Log.d(logTag, "Payement weather SendLikelembaCreationTask 333 : --> " + resp);
            return resp;
        }

        @Override
        protected void onPostExecute(String paystatus) {
            // Dismissed first so the progress dialog closes on both the success and the failure
            // branch.
            progressDialog.dismiss();
            Log.d(logTag, "Payement GETTING OnPost Code SendLikelembaCreationTask : " + paystatus);
            String badcode = paystatus.split("|")[0].toString();
            Log.d(logTag, "Payement GETTING OnPost ON CODE ONLY  SendLikelembaCreationTask : " + badcode);
            if (paystatus.replaceAll(" ", "").startsWith("200")) {
                Log.d(logTag, "Payement SUCCESSFULY CONNECTED  SendLikelembaCreationTask : " + paystatus);

                // User.toMap is called on the member list before the list is copied below.
                User.toMap(members,true);
                // The current user is built from the session and placed first, so the person
                // creating the group is registered as a member along with the group's users.
                // Photo, thumbnail and status stay empty because only the phone number and name
                // are sent.
                RealmList<User> cc = new RealmList<>();
                User liker = new User();
                liker.setUserName(UserSession.getUserName());
                liker.setStatus("");
                liker.setPhone(UserSession.getPhoneNumber());
                liker.setPhoto("");
                liker.setThumbImg("");
                cc.add(liker);
                cc.addAll(members);
                // Each user gets its own MemberCreationTask; execute() queues them on AsyncTask's
                // default serial executor, so the requests run one after another.
                for (User member : cc) {
                    String memberRequest;
                    try {
                        JSONObject memberJson = new JSONObject();
                        // Every member starts with zero balance, zero amount and position 0. The
                        // currency is the one selected at the time the group was created, and the
                        // phone number and name come from each User.
                        memberJson.put("attribut", "0");
                        memberJson.put("contricycle", 1);
                        memberJson.put("devisem", String.valueOf(currency));
                        memberJson.put("idm", 0);
                        memberJson.put("likeid", String.valueOf(groupId));
                        memberJson.put("madate", "");
                        memberJson.put("membrenumber", String.valueOf(member.getPhone()));
                        memberJson.put("balance", 0);
                        memberJson.put("likposition", 0);
                        memberJson.put("montantm", 0.0);
                        memberJson.put("mstatus", 1);
                        memberJson.put("noms", String.valueOf(member.getUserName()));
                        memberRequest = memberJson.toString();
                    } catch (JSONException e) {
                        Log.d(logTag, "Request build error : " + e.getMessage());
                        // A member whose JSON cannot be built is skipped, and the remaining
                        // members are still sent.
                        continue;
                    }

                    // Le parametre est l'id du groupe
                    new MemberCreationTask().execute(memberRequest,groupId);
                }
            } else {
                // When group creation fails, no member requests are made and the form stays open
                // for another try.
                showErrorDialog("Echec", "la création du Likelemba échoué. Veuillez réessayer",1);
            }
        }
    }
}
