/*
 * Runs a two-step PIN reset for the signed-in user. Tapping the request button shows a progress
 * dialog. It builds a JSON account record from UserSession values and the Firebase token, and
 * AccountCreationTask sends it as a PUT on a background thread. The task stores the server's
 * pinapplication value in UserSession and returns "responseCode|email". onPostExecute, back on the
 * UI thread, hides layoutMain and shows layoutAlternate when the code starts with 001 or 002. In
 * the second step the user types the received PIN and a new PIN twice. If the received PIN matches
 * the session PIN, the new one is saved to preferences and the activity closes after a
 * confirmation dialog.
 */
package com.obrador.masolo.additions;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.action.PrefsStore;
import app.store.UserSession;

import com.google.firebase.iid.FirebaseInstanceId;
import com.obrador.masolo.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

public class PinResetActivity extends AppCompatActivity {

    private TextView txtFilePath;
    private TextView textPackView;
    private String logTag =  PinResetActivity.class.getName();
    private EditText etPhone;
    private Button btnUsername;
    private EditText etReceivedPin;
    private EditText etNewPin;
    private EditText etNewPinConfirm;
    /**
     * Holds the request step; onPostExecute hides it once the server accepts the request.
     */
    private LinearLayout layoutMain;
    /**
     * Holds the entry step for the received and new PINs; it is made visible only after a 001 or
     * 002 reply.
     */
    private LinearLayout layoutAlternate;
    private Button btnCancel;
    private Button btnOkay;
    private Button btnCancelA;
    private Button btnOkayA;
    /**
     * Shared by the click handler, which shows it before starting the task, and onPostExecute,
     * which dismisses it on every returned value.
     */
    private ProgressDialog progressDialog;


    /**
     * Builds a non-cancelable dialog on the success_dialog layout whose OK button only dismisses
     * it. Code 0 keeps the success image, and any other code hides it, so onPostExecute also uses
     * this with code 1 for the failure message.
     */
    private static void showSuccessDialog(Context context, String title, String content, int code){
        MaterialDialog resultDialog = new MaterialDialog.Builder(context)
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
        TextView textView = (TextView)view.findViewById(R.id.message);
        ImageView imageView = (ImageView)view.findViewById(R.id.success);
        if(code!=0){
            imageView.setVisibility(View.GONE);
        }
        textView.setText(content);
        resultDialog.show();
    }

    /**
     * Works like showSuccessDialog, except that OK also closes the activity; it is used once the
     * new PIN has been saved.
     */
    private void showSuccessDialogAndFinish(Context context, String title, String content, int code) {
        MaterialDialog resultDialog = new MaterialDialog.Builder(context)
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
                        // PinResetActivity.this is required because a plain this inside the
                        // callback refers to the anonymous ButtonCallback.
                        PinResetActivity.this.finish();
                    }
                })
                .build();

        View view = resultDialog.getCustomView();
        TextView textView = (TextView)view.findViewById(R.id.message);
        ImageView imageView = (ImageView)view.findViewById(R.id.success);
        if(code!=0){
            imageView.setVisibility(View.GONE);
        }
        textView.setText(content);
        resultDialog.show();
    }
    /**
     * The first argument becomes the dialog message and the second its title; callers pass the
     * message text first and the title string second. OK only closes the dialog.
     */
    public void showErrorDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(msg);
        builder.setMessage(title)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_reset);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txtFilePath = findViewById(R.id.txt_file_path);
        textPackView = findViewById(R.id.et_textpack);
        etPhone = findViewById(R.id.et_phone);
        btnUsername = findViewById(R.id.et_username);
        etReceivedPin = findViewById(R.id.et_usernamea);
        etNewPin = findViewById(R.id.et_phonea);
        etNewPinConfirm = findViewById(R.id.et_phoneaa);
        layoutMain = findViewById(R.id.ly);
        layoutAlternate = findViewById(R.id.lya);
        btnCancelA = findViewById(R.id.btn_cancela);
        btnOkayA = findViewById(R.id.btn_okaya);
        btnCancel = findViewById(R.id.btn_cancel);
        btnOkay = findViewById(R.id.btn_okay);
        // Created once and reused on every tap of the request button.
        progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);


        // The button bound to et_username starts the reset request.
        btnUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.setMessage(getString(R.string.payprocess));
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();

                String    numberP = UserSession.getPhoneNumber();
                        numberP.replaceAll("\\+","");
                if(numberP.replaceAll("\\+","").startsWith("243")){
                    numberP.replaceAll("\\+","").substring(3, 12);
                }
                String token1 = FirebaseInstanceId.getInstance().getToken();
                // The body carries the session name, email, current PIN, nationality and upload
                // token, the Firebase token and fixed defaults such as a translimit of 400. The
                // contact number has every '+' removed, so "+243812345678" is sent as
                // "243812345678".
                final String json = "{\n" +
                        "\t\"noms\": \""+UserSession.getName()+"\",\n" +
                        "\t\"prenom\": \"\",\n" +
                        "\t\"email\": \""+UserSession.getEmail()+"\",\n" +
                        "\t\"contactnumber\": \""+numberP.replaceAll("\\+","")+"\",\n" +
                        "\t\"pinapplication\": \""+UserSession.getPin()+"\",\n" +
                        "\t\"countrylocation\": \"\",\n" +
                        "\t\"tokenfcm\": \""+token1+"\",\n" +
                        "\t\"iduploaded\": \"no\",\n" +
                        "\t\"idtypeupload\": \"no\",\n" +
                        "\t\"translimit\": \"400\",\n" +
                        "\t\"datenaissance\": \"\",\n" +
                        "\t\"nationalite\": \""+UserSession.getNationality()+"\",\n" +
                        "\t\"residenceville\": \"\",\n" +
                        "\t\"phoneserial\": \"\",\n" +
                        "\t\"uptokensys\": \""+UserSession.getUpTokenSys()+", \"\n" +
                        "}";

                // The second argument only labels the task's log lines.
                new AccountCreationTask().execute(json, "email");
            }
        });
        // Confirms the reset on the second step.
        btnOkayA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields must be non-empty before any comparison is made.
                if (TextUtils.isEmpty(etReceivedPin.getText().toString()) ||
                        TextUtils.isEmpty(etNewPin.getText().toString()) ||
                        TextUtils.isEmpty(etNewPinConfirm.getText().toString()) ) {
                    showErrorDialog(getString(R.string.quickchampsvide1), getResources().getString(R.string.alertetitr));

                } else if (!etNewPin.getText().toString().equals(etNewPinConfirm.getText().toString())) {
                    showErrorDialog(getString(R.string.erpin), getResources().getString(R.string.alertetitr));
                } else {
                        // Spaces are removed from the typed PIN before comparing, so "12 34 56"
                        // matches a session PIN of "123456". The save and the dialog happen only
                        // on a match.
                        if(UserSession.getPin().equals(etReceivedPin.getText().toString().replaceAll(" ",""))){
                        // The new PIN is stored under the "pin" preference key, and the session
                        // PIN that was used for the check is then cleared.
                        PrefsStore.setPref(PinResetActivity.this, "pin",  etNewPin.getText().toString());
                            UserSession.setPin("");
                            showSuccessDialogAndFinish(PinResetActivity.this, getString(R.string.alertetitr), getString(R.string.pinchange), 0);


                            }
                }
            }
        });
        // Cancel on the second step closes the activity without saving.
        btnCancelA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



    }

    /**
     * The action-bar home arrow behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Takes the JSON body as params[0] and a log label as params[1]. It returns "code|email" on a
     * parsed reply, or "UNDEFINED" after an IO or JSON failure.
     */
    private class AccountCreationTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... strings) {

            Log.d(logTag ,"Account Creation Start : " + strings[1]);

            // A new client is built for each request, with 15-second connect and read timeouts.
            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(15L, TimeUnit.SECONDS);
            client.setReadTimeout(15L, TimeUnit.SECONDS);

            RequestBody body = RequestBody.create(MediaType.parse("application/json"), strings[0]);

            Log.d(logTag ,"Account Creation : " + strings[1]);

            Request request = new Request.Builder()
                    .url("https://api.app-service.example:8543/api/svc/v1/account")
                    .put(body)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Cache-Control", "no-cache")
                    .addHeader("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                    .build();

            String accountResponse;
            try {
                Response response = client.newCall(request).execute();
                Log.d(logTag ,"Account Creation Response StatusCode: "+response.code());

                // The reply must be a JSON object with responseCode, pinapplication and email
                // strings. If any of them is missing, a JSONException is thrown and the method
                // falls through to "UNDEFINED".
                accountResponse = response.body().string();

                JSONObject jsonObject = new JSONObject(accountResponse);
                String responseCode = jsonObject.getString("responseCode");
                String responseMessage = jsonObject.getString("pinapplication");
                String emails = jsonObject.getString("email");

                // The PIN returned by the server replaces the session PIN, and the second step
                // compares the typed PIN against it.
                UserSession.setPin(responseMessage);
                Log.d(logTag ,"Account Creation Response Code: "+responseCode);

                return responseCode+"|" +emails;

            } catch (IOException e) {
                e.printStackTrace();
                Log.d(logTag ,"Account Creation Response IOException: "+e.getMessage());

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(logTag ,"Account Creation Response JSONException: "+e.getMessage());

            }
            // Reached only after an IOException or JSONException has been caught and logged.
            return "UNDEFINED";
        }


        @Override
        protected void onPostExecute(String responseCode) {

            progressDialog.dismiss();
            Log.d(logTag ,"Account Creation Response O === : " + responseCode );


            if(responseCode.replaceAll(" ","").startsWith("001") || responseCode.replaceAll(" ","").startsWith("002") ){

                Log.d(logTag ,"Account Update Response OnPost Code SUCCESS: " + responseCode );
                // The pipe is escaped because split takes a regex; res[1] is the email that the
                // server returned.
                String[] res = responseCode.split("\\|");
                String pincode = res[0].toString();
                String emailsn = res[1].toString();

                Log.d(logTag ,"Account Update Response OnPost Code SUCCESS emails : " + emailsn );

                // Switches the screen to the PIN entry step.
                layoutAlternate.setVisibility(View.VISIBLE);
                layoutMain.setVisibility(View.GONE);

                // The returned email is formatted into the reinpin string to tell the user where
                // the PIN was sent.
                showSuccessDialog(PinResetActivity.this, getString(R.string.quickstitre), getString(R.string.reinpin, emailsn )+" ", 0);

            }else{
                Log.d(logTag ,"Account Updated OnPost Code FAILED: " + responseCode );
                // Code 1 hides the success image, so the same dialog shows a plain failure
                // message.
                showSuccessDialog(PinResetActivity.this, getString(R.string.alertetitr), getString(R.string.reinpinechec), 1);

            }

        }
    }
}
