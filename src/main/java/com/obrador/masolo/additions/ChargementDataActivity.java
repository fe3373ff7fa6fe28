/*
 * Finishes user setup. It copies setup values from the launching intent into UserSession, builds
 * an account-creation JSON payload, and then moves on, shows an error dialog, or posts the payload
 * in the background. Three AsyncTask subclasses do the OkHttp calls on a background thread and
 * report back on the UI thread. AccountInfoTask copies an existing account's fields into
 * UserSession params. AccountCreationTask posts the new account and, on an accepted reply code,
 * routes onward and chains AddBankAccountTask. UserSession is the state all of them share, and the
 * button listener reuses values that onCreate captured.
 */
package com.obrador.masolo.additions;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.obrador.masolo.R;
import com.obrador.masolo.activities.MainActivity;
import com.obrador.masolo.additions.ui.CountrySelectActivity;

import app.action.PrefsStore;

import app.store.NetworkUtils;
import app.store.UserSession;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import dialogs.DialogGravity;
import dialogs.ResultDialog;

import org.json.JSONException;
import org.json.JSONObject;

import config.ApiConfig;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

public class ChargementDataActivity extends AppCompatActivity {

    /**
     * Hidden when account creation finishes, whatever its result; nothing in this activity shows
     * it again.
     */
    private ProgressBar progressBar;

    private Button setupButton;

    private String logTag = ChargementDataActivity.class.getName();

    /**
     * Filled from intent extras in onCreate and null when the intent has no extras or a key is
     * absent; a null then reaches the payloads as the text "null", through String.valueOf in
     * jsonOf or through string concatenation such as region + "|" + province.
     */
    private String accountExisted, user_addressId, user_bodId, username, referralCode, province, region, addressCode;


    /**
     * From API 29 (Q) onward reads ANDROID_ID directly. Below that it tries
     * TelephonyManager.getDeviceId(), which on those versions needs the READ_PHONE_STATE
     * permission, and falls back to ANDROID_ID when that call returns null.
     */
    public static String getDeviceId(Context context) {
        String deviceId;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            final TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephony.getDeviceId() != null) {
                deviceId = mTelephony.getDeviceId();
            } else {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }

        return deviceId;
    }

    /**
     * Treats the arguments as alternating key/value pairs and stringifies both, so every value
     * arrives as a JSON string, even numbers. A repeated key overwrites the earlier one because
     * JSONObject.put replaces it.
     */
    private static String jsonOf(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            // The i + 1 < length test drops an unpaired trailing argument: with 5 arguments, pairs
            // start at indexes 0 and 2 and argument 4 is ignored.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                json.put(String.valueOf(pairs[i]), String.valueOf(pairs[i + 1]));
            }
        } catch (JSONException e) {
            // Rethrown unchecked so the callers can build payloads inline without their own try
            // block.
            throw new IllegalArgumentException(e);
        }
        return json.toString();
    }

    /**
     * Builds a dialog that cannot be cancelled, on the success_dialog layout, so it closes only
     * through OK. A non-zero erreur hides the success image; every caller here passes 1, giving a
     * text-only error box.
     */
    private void showMessageDialog(String titremsg, String leMsg, int erreur) {

        ResultDialog afterCanceled = new ResultDialog.Builder(this)
                .title(titremsg)
                .titleGravity(DialogGravity.CENTER)
                .customView(R.layout.success_dialog, true)
                .positiveText("OK")
                .cancelable(false)
                .positiveColorRes(R.color.colorPrimary)
                .callback(new ResultDialog.ButtonCallback() {
                    @Override
                    public void onPositive(ResultDialog dialog) {
                        super.onPositive(dialog);
                        dialog.dismiss();
                    }
                })
                .build();

        // The custom view exists only after build(), so the message and image are looked up here
        // and filled in before show().
        View positiveAction = afterCanceled.getCustomView();
        TextView textView = positiveAction.findViewById(R.id.message);
        ImageView imageView = positiveAction.findViewById(R.id.success);
        if (erreur != 0) {
            imageView.setVisibility(View.GONE);
        }
        textView.setText(leMsg);
        afterCanceled.show();
    }

    /**
     * Chooses the next screen from the "allowedBuckZyCountryA" parameter. If it contains the
     * location country, a user with no selected country goes to CountrySelectActivity and everyone
     * else to MainActivity. Outside that list the country is forced to "CD" and MainActivity
     * opens.
     */
    private void goToNextScreen() {
        Log.e(logTag, "allowedBuckZyCountryA " + UserSession.isCountrySelected() + " vs " + UserSession.getCountryLocation());

        Log.e(logTag, "allowedBuckZyCountryA 0 ====== " + UserSession.isCountrySelected());
        Log.e(logTag, "allowedBuckZyCountryA 0a ====== " + UserSession.getCountry());

        if (UserSession.getParam("allowedBuckZyCountryA").contains(UserSession.getCountryLocation())) {
            Log.e(logTag, "allowedBuckZyCountryA 1 ====== " + UserSession.isCountrySelected());
            if (!UserSession.isCountrySelected()) {
                Log.e(logTag, "allowedBuckZyCountryA 1a ====== " + UserSession.isCountrySelected());

                // No finish() on this path, so pressing back from country selection returns to
                // this screen.
                startActivity(new Intent(ChargementDataActivity.this, CountrySelectActivity.class));
            } else {

                Log.e(logTag, "allowedBuckZyCountryA 2 ====== " + UserSession.isCountrySelected());

                Intent intent = new Intent(ChargementDataActivity.this, MainActivity.class);
                // CLEAR_TASK only takes effect together with NEW_TASK; the pair empties the task
                // so back from MainActivity cannot reach the setup screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();

            }
        } else {
            UserSession.setCountry("CD");
            Log.e(logTag, "allowedBuckZyCountryA ====== on Main");
            Intent intent = new Intent(ChargementDataActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The work order matters. Extras are read first, UserSession flags are reset, the payload is
     * built, the account lookup is queued, and then one of the creation branches runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chargement_data);
        bindViews();
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_setup_user_img);
        Log.e(logTag, "limit check ouiddee === " + UserSession.getFirstName() + " dd " + UserSession.getLastName());
        // May be null when no token has been generated yet; it then goes into the payload as
        // "null".
        String token = FirebaseInstanceId.getInstance().getToken();
        String countryCode = UserSession.getCountryLocation();
        String phoneNumber = UserSession.getPhoneNumber();

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            user_addressId = extras.getString("useradressIdab");
            referralCode = extras.getString("userreferacode");
            user_bodId = extras.getString("userbodIdab");
            addressCode = extras.getString("eadressecode");
            username = extras.getString("et_username_setupLas");
            region = extras.getString("userregion");
            province = extras.getString("userprovince");
            accountExisted = extras.getString("userexisted");


        }

        // One default limit is applied to both USD and CAD and is also sent to the server as
        // translimit.
        String translimit = UserSession.getParam("translimitDefaut");
        // The local ID flags start at "no" here. AccountInfoTask may overwrite them later from its
        // background thread once the server answers.
        UserSession.setIdUploaded("no");
        UserSession.setAddressId(user_addressId);
        UserSession.setIdUploaded("no");
        UserSession.setIdTypeUpload("no");
        UserSession.setIdChecked("yes");
        UserSession.setTransLimit("USD", translimit);
        UserSession.setTransLimit("CAD", translimit);
        UserSession.setBirthDate(user_bodId);
        String androidId = getDeviceId(this);
        // Sent as "phoneserial" in the form deviceName|deviceId.
        String phoneserial = UserSession.getDeviceName() + "|" + androidId;
        String langueapp = Locale.getDefault().getLanguage();
        UserSession.setParam("langues", langueapp);
        PrefsStore.setPref(ChargementDataActivity.this, "pin", UserSession.getPin());
        // This first payload includes "langues"; the copy rebuilt by the setup button does not.
        String createUserJsonString = jsonOf(
                "noms", UserSession.getLastName(),
                "prenom", UserSession.getFirstName(),
                "email", UserSession.getEmail(),
                "contactnumber", phoneNumber.replaceAll("\\+", ""),
                "pinapplication", UserSession.getPin(),
                "countrylocation", countryCode,
                "tokenfcm", token,
                "iduploaded", "no",
                "idtypeupload", "no",
                "langues", langueapp,
                "translimit", translimit,
                "datenaissance", user_bodId,
                "nationalite", UserSession.getNationality(),
                "residenceville", region + "|" + province,
                "phoneserial", phoneserial,
                "uptokensys", UserSession.getUpToken() + ", " + addressCode);
        // Numbers starting with the 243 country code keep only the 9 local digits
        String accountNumber = phoneNumber.replaceAll("\\+", "");
        // After the "+" is stripped, "243812345678" becomes "812345678" (indexes 3 to 11). The
        // substring needs at least 12 digits, or it throws.
        if (phoneNumber.replaceAll("\\+", "").startsWith("243")) {
            accountNumber = phoneNumber.replaceAll("\\+", "").substring(3, 12);
        }
        // Queued whatever the branch below chooses. Plain execute() uses AsyncTask's serial
        // executor, so this lookup finishes before any creation task queued next starts; its
        // result only updates UserSession.
        if (NetworkUtils.isOnline(ChargementDataActivity.this)) {
            new AccountInfoTask().execute("Json", accountNumber);
        }
        // An existing account skips creation entirely. Otherwise an empty phone number shows an
        // error, an online device posts the payload, and an offline one gets a no-connection
        // dialog.
        if ("yes".equals(accountExisted)) {
            goToNextScreen();
        } else if (TextUtils.isEmpty(phoneNumber)) {
            showMessageDialog(getString(R.string.erreur), getString(R.string.phonenpas_la, phoneNumber), 1);

        } else if (NetworkUtils.isOnline(ChargementDataActivity.this)) {
            // params[0] is the request body; params[1], the email, is used only in logs.
            new AccountCreationTask().execute(new String[]{createUserJsonString, UserSession.getEmail()});

        } else {
            showMessageDialog(getString(R.string.quickstitre), getString(R.string.no_internet_connection1), 1);
        }

        // Retry path. Each click reads the name, email, PIN and nationality from UserSession
        // again, but reuses the token, country, limit and serial captured when the screen was
        // created.
        setupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(phoneNumber)) {
                    showMessageDialog(getString(R.string.erreur), getString(R.string.phonenpas_la, phoneNumber), 1);
                } else if (NetworkUtils.isOnline(ChargementDataActivity.this)) {
                    // The PIN is saved to preferences again, so a PIN changed since onCreate is
                    // what gets stored.
                    PrefsStore.setPref(ChargementDataActivity.this, "pin", UserSession.getPin());
                    try {
                        String createUserJsonString = jsonOf(
                                "noms", UserSession.getLastName(),
                                "prenom", UserSession.getFirstName(),
                                "email", UserSession.getEmail(),
                                "contactnumber", phoneNumber.replaceAll("\\+", ""),
                                "pinapplication", UserSession.getPin(),
                                "countrylocation", countryCode,
                                "tokenfcm", token,
                                "iduploaded", "no",
                                "idtypeupload", "no",
                                "translimit", translimit,
                                "datenaissance", user_bodId,
                                "nationalite", UserSession.getNationality(),
                                "residenceville", region + "|" + province,
                                "phoneserial", phoneserial,
                                "uptokensys", UserSession.getUpToken() + ", " + addressCode);

                        // Each successful click starts its own creation request.
                        new AccountCreationTask().execute(new String[]{createUserJsonString, UserSession.getEmail()});


                    } catch (Exception e) {
                        // Any exception while building or launching is turned into a toast, so a
                        // bad payload does not crash the screen.
                        Log.d(logTag, " Exception " + e.getMessage());
                        Toast.makeText(getApplicationContext(), getString(R.string.erreur) + " " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    showMessageDialog(getString(R.string.quickstitre), getString(R.string.no_internet_connection1), 1);
                }
            }
        });
    }


    private void bindViews() {
        setupButton = (Button) findViewById(R.id.fab_setup_user);
    }

    /**
     * Posts the account JSON and returns the server's responseCode, or "UNDEFINED" when the call
     * or the parsing fails. It also stores the returned codeid in UserSession from the background
     * thread.
     */
    private class AccountCreationTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            Log.d(logTag, "Account Creation Start : " + params[1]);

            OkHttpClient okHttpClient = new OkHttpClient();
            // Both connect and read wait at most 15 seconds before an IOException ends up as
            // "UNDEFINED".
            okHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);
            okHttpClient.setReadTimeout(15, TimeUnit.SECONDS);

            MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType, params[0]);

            Log.d(logTag, "Account Creation : " + params[1]);

            Request request = new Request.Builder()
                    .url("https://api.mobile-wallet.example:8543/api/wallet/v1/account")
                    .post(body)
                    .header("Content-Type", "application/json")
                    .header("Cache-Control", "no-cache")
                    .header("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                    .build();

            try {

                // execute() blocks, which is allowed here only because doInBackground runs off the
                // main thread.
                Response response = okHttpClient.newCall(request).execute();
                String responseString = response.body().string();
                // The HTTP status is not checked. A non-JSON body, or a reply missing responseCode
                // or codeid, throws JSONException and yields "UNDEFINED".
                JSONObject jsonObject = new JSONObject(responseString);
                String responseCode = jsonObject.getString("responseCode");
                UserSession.setCodeId(jsonObject.getString("codeid"));

                Log.d(logTag, "Account Creation Response: " + responseString);
                Log.d(logTag, "Account Creation Response Code: " + responseCode);

                return responseCode;
            } catch (IOException e) {
                e.printStackTrace();

                Log.d(logTag, "Account Creation IOException ERREUR : " + e.getMessage());
            } catch (JSONException e) {
                Log.d(logTag, "Account Creation JSONException ERREUR : " + e.getMessage());

                e.printStackTrace();
            }

            return "UNDEFINED";
        }

        /**
         * Runs on the UI thread, so it can touch views, dialogs and toasts.
         */
        @Override
        protected void onPostExecute(String response) {
            progressBar.setVisibility(View.GONE);
            Log.d(logTag, "Account Creation Response O: " + response);
            PrefsStore.setPref(ChargementDataActivity.this, "uName", UserSession.getLastName());

            // Spaces are removed before comparing, so " 001" counts as success; "UNDEFINED" and
            // every other code fall to the error dialog.
            if (response.replaceAll(" ", "").equals("001") || response.replaceAll(" ", "").equals("002")) {
                Log.d(logTag, "Account Creation Response OnPost Code SUCCESS: " + response);
                PrefsStore.setPref(ChargementDataActivity.this, "pin", UserSession.getPin());
                // Navigation happens before the bank account request. goToNextScreen may finish
                // this activity, but the task still runs, and its toast uses the application
                // context.
                goToNextScreen();
                Toast.makeText(getApplicationContext(), getString(R.string.comptecreersuccess), Toast.LENGTH_LONG).show();

                String gmemberPhone = UserSession.getPhoneNumber();
                String lastPhone = gmemberPhone.replaceAll("\\+", "");

                // Same rule as in onCreate: numbers with the 243 prefix keep the 9 digits at
                // indexes 3 to 11, which become the account number and the URL path segment.
                if (gmemberPhone.replaceAll("\\+", "").startsWith("243")) {
                    lastPhone = gmemberPhone.replaceAll("\\+", "").substring(3, 12);
                }
                // Formats in the device's default locale and time zone; the one timestamp fills
                // both the creation and expiry fields.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentDateandTime = sdf.format(new Date());

                String bankAccountJson = jsonOf(
                        "accounttype", "1",
                        "accountnumber", lastPhone,
                        "accountname", UserSession.getLastName(),
                        "accountpin_cvv", "333",
                        "account_expdate", currentDateandTime,
                        "account_status", "1",
                        "account_bal", "0",
                        "account_create", currentDateandTime,
                        "mobilesender", gmemberPhone);

                // params[1] goes into the request path, so it must be the stripped local number.
                new AddBankAccountTask().execute(new String[]{bankAccountJson, lastPhone});

            } else {
                Log.d(logTag, "Account Creation OnPost Code FAILED: " + response);
                // The failure message includes the phone number that was submitted.
                showMessageDialog(getString(R.string.erreur), getString(R.string.phonenpas_la, UserSession.getPhoneNumber()), 1);
            }
        }

    }

    /**
     * Fetches an existing account with a GET whose path contains params[1], the account number;
     * params[0] only appears in a log. It returns "status|number|RIEN", or "UNDEFINED" on an IO or
     * JSON error.
     */
    private class AccountInfoTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);

            MediaType mediaType = MediaType.parse("application/json");
            RequestBody.create(mediaType, params[0]);

            Log.d(logTag, "Don Creation Request : " + params[1] + " - " + params[0]);

            Request request = new Request.Builder()
                    .url("https://api.mobile-wallet.example:8543/api/wallet/" + params[1] + "/v1/account")
                    .get()
                    .header("Content-Type", "application/json")
                    .header("Cache-Control", "no-cache")
                    .header("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                    .build();

            try {
                Response response = okHttpClient.newCall(request).execute();
                String responseString = response.body().string();
                // Uses the status of the network response rather than the overall response.
                int httpres = response.networkResponse().code();

                Log.d(logTag, "Don httpres avant getAccountInfoTask : " + httpres);
                Log.d(logTag, "Don response getAccountInfoTask received");

                // The body is parsed before the status is checked, so an error reply whose body is
                // not JSON yields "UNDEFINED" instead of the status string.
                JSONObject jsonObject = new JSONObject(responseString);
                Log.d(logTag, "Payement httpres getAccountInfoTask: " + httpres);

                // A non-200 status returns without touching UserSession.
                if (httpres != 200) {
                    return httpres + "|" + params[1] + "|" + "RIEN";
                }
                // Every key is read before any setParam call. One missing key throws, so none of
                // these params is stored; the update is all or nothing. noms and prenom are only
                // logged.
                String noms = jsonObject.getString("noms");
                String prenom = jsonObject.getString("prenom");
                String iduploaded = jsonObject.getString("iduploaded");
                String idtypeupload = jsonObject.getString("idtypeupload");
                String translimit = jsonObject.getString("translimit");
                String limitj = jsonObject.getString("limitj");
                String limitm = jsonObject.getString("limitm");
                String limiti = jsonObject.getString("limitcountj");
                String limitin = jsonObject.getString("limitin");
                String limitout = jsonObject.getString("limitout");
                String phoneserial = jsonObject.getString("phoneserial");

                String partyid = jsonObject.getString("partyid");
                String astatus = jsonObject.getString("astatus");
                String promo = jsonObject.getString("promo");
                String webpin = jsonObject.getString("webpin");

                UserSession.setParam("iduploaded", iduploaded);
                UserSession.setParam("idtypeupload", idtypeupload);
                UserSession.setParam("translimit", translimit);
                UserSession.setParam("limitj", limitj);
                UserSession.setParam("limitm", limitm);
                UserSession.setParam("limitin", limitin);
                UserSession.setParam("limitcountj", limiti);
                UserSession.setParam("limitout", limitout);
                UserSession.setParam("phoneserial", phoneserial);
                UserSession.setParam("partyid", partyid);
                UserSession.setParam("astatus", astatus);
                UserSession.setParam("promo", promo);
                UserSession.setParam("webpin", webpin);


                Log.d(logTag, "noms Response getAccountInfoTask: " + noms);
                Log.d(logTag, "prenom Response getAccountInfoTask: " + prenom);
                Log.d(logTag, "iduploaded Response getAccountInfoTask: " + iduploaded);
                Log.d(logTag, "idtypeupload Response getAccountInfoTask: " + idtypeupload);
                Log.d(logTag, "limitj Response getAccountInfoTask: " + limitj);
                // Only an exact "yes" sets all three flags to yes. Any other value resets them,
                // including idChecked, which onCreate had set to "yes".
                if (iduploaded.equals("yes")) {
                    UserSession.setIdUploaded("yes");
                    UserSession.setIdTypeUpload("yes");
                    UserSession.setIdChecked("yes");
                } else {
                    UserSession.setIdUploaded("no");
                    UserSession.setIdTypeUpload("no");
                    UserSession.setIdChecked("no");
                }

                return httpres + "|" + params[1] + "|" + "RIEN";
            } catch (IOException | JSONException e) {
                e.printStackTrace();

                Log.d(logTag, "Payement IOException getAccountInfoTask: " + e.getMessage());
            }

            return "UNDEFINED";
        }

        @Override
        protected void onPostExecute(String response) {
            Log.d(logTag, "Payement GETTING OnPost Code getAccountInfoTask : " + response);
            String accountCode = response.split("\\|")[0].toString();
            Log.d(logTag, "Payement GETTING OnPost ON CODE ONLY  getAccountInfoTask : " + accountCode);

        }

    }

    /**
     * Posts the bank account JSON to ApiConfig.BASE_URL + number + "/v3/bank" and returns
     * "code;number;description", or "UNDEFINED" on failure.
     */
    private class AddBankAccountTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);

            MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType, params[0]);

            Log.d(logTag, "AddBankAccount Request : " + params[1] + " - " + params[0]);

            Request request = new Request.Builder()
                    .url(ApiConfig.BASE_URL + params[1] + "/v3/bank")
                    .post(body)
                    .header("Content-Type", "application/json")
                    .header("Cache-Control", "no-cache")
                    .header("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                    .build();

            try {
                Response response = okHttpClient.newCall(request).execute();
                String responseBody = response.body().string();
                int httpres = response.networkResponse().code();

                Log.d(logTag, "AddBankAccount httpres avant : " + httpres);

                JSONObject jsonObject = new JSONObject(responseBody);

                String responseCode = jsonObject.getString("responseCode");
                String responseDescp = jsonObject.getString("responsedescription");
                // The value is thrown away, but the key must be present; without it JSONException
                // turns the result into "UNDEFINED".
                jsonObject.getString("transactionId");

                Log.d(logTag, "AddBankAccount Response: " + responseBody);
                Log.d(logTag, "AddBankAccountk responseCode: " + responseCode);
                Log.d(logTag, "AddBankAccount responsedescription: " + responseDescp);
                Log.d(logTag, "AddBankAccount httpres: " + httpres);

                // The HTTP status does not change the result; the server's responseCode alone
                // decides success in onPostExecute.
                if (httpres != 200) {
                    return responseCode + ";" + params[1] + ";" + responseDescp;
                }

                return responseCode + ";" + params[1] + ";" + responseDescp;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return "UNDEFINED";
        }

        /**
         * "UNDEFINED" splits into a single element, so reading index 2 throws. The outer catch
         * only logs that, and the user sees no toast.
         */
        @Override
        protected void onPostExecute(String response) {
            try {
                String lastPhn = UserSession.getPhoneNumber();
                Log.d(logTag, "AddBankAccount GETTING OnPost Code : " + response);

                String[] toBeStored = response.split(";");
                toBeStored[0].toString();
                String respDescr = toBeStored[2].toString();

                if (lastPhn.replaceAll("\\+", "").startsWith("243")) {
                    lastPhn.replaceAll("\\+", "").substring(3, 12);
                }

                Log.d(logTag, "AddBankAccount GETTING OnPost ON CODE ONLY  : " + respDescr);

                // For example, "001;812345678;OK" starts with "001" and shows the success toast;
                // any other code is only logged.
                if (response.replaceAll(" ", "").startsWith("001")) {
                    Log.d(logTag, "AddBankAccount Response OnPost Code SUCCESS: " + response);
                    Toast.makeText(getApplicationContext(), getString(R.string.compteajoutersuccess), Toast.LENGTH_LONG).show();
                } else {
                    Log.d(logTag, "AddBankAccount Response OnPost Code FAILED: " + response);
                }

            } catch (Exception e) {
                Log.d(logTag, "AddBankAccount Response OnPost Code FAILED Exception: " + e.getMessage());
            }

        }
    }

}
