/*
 * Lets the signed-in user add a member to their network in two server round trips. Tapping OK
 * starts FetchAccountTask, which looks up the typed username and returns a pipe-separated result.
 * Its onPostExecute either shows a failure dialog or builds a JSON body and starts
 * SendMemberAddTask. That task posts the body and returns a semicolon-separated result for the
 * final dialog. Both tasks share one progress dialog, shown before each request and dismissed when
 * each finishes, and the parent account in every body comes from the session phone number.
 */
package com.obrador.masolo.additions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obrador.masolo.R;
import com.obrador.masolo.activities.settings.SettingsActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.crypto.CodeDecoder;
import app.store.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

public class AjoutMembreActivity extends AppCompatActivity {

    /**
     * Tag used by every Log call in this activity and in its two tasks.
     */
    private String logTag = AjoutMembreActivity.class.getName();
    private EditText usernameInput;
    private Button okayButton;
    private Button cancelButton;
    private ProgressDialog progressDialog;
    private TextView titleText;
    private TextView textPackView;
    /**
     * Both task references are kept so onDestroy can cancel a lookup or post that is still
     * running.
     */
    private FetchAccountTask fetchTask;
    private SendMemberAddTask sendTask;


    /**
     * Plain alert used for failures. Its OK handler does nothing extra because an AlertDialog
     * button dismisses the dialog itself, and touches outside are ignored so the user must press
     * OK.
     */
    private void showMessageDialog(String message) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(message);

        builder1.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        final Dialog alert = builder1.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ajout_membre);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleText = (TextView) findViewById(R.id.txt_file_path);
        titleText.setText("Ajout membre du réseau");
        textPackView = (TextView) findViewById(R.id.et_textpack);
        usernameInput = (EditText) findViewById(R.id.et_username);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        okayButton = (Button) findViewById(R.id.btn_okay);

        //recuperation parent

        String accountParentM = UserSession.getPhoneNumber();
        // Strips any '+' and keeps characters 3 to 11, nine characters: +123456789012 becomes
        // 123456789012 and then 456789012. The stripped number must have at least 12 characters,
        // or substring throws.
        String accountParent = accountParentM.replaceAll("\\+","").substring(3,12);



        // Created once and reused by both tasks, so its message is reset before each show.
        progressDialog = new ProgressDialog(this,R.style.MyAlertDialogStyle);


        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // JSONObject.quote escapes the values, so a username containing quotes or
                // backslashes still yields valid JSON.
                String MsisdnAffilier ="{\"accountparent\":"+JSONObject.quote(accountParent)+",\n" +
                        "\"accountchild\":"+JSONObject.quote(usernameInput.getText().toString())+",\n" +
                        "\"bonususd\":\"0\",\n" +
                        "\"bonuscdf\":\"0\",\n" +
                        "\"souscid\":\"0\",\n" +
                        "\"statusparent\":\"1\"}";

                progressDialog.setMessage("Etapes Ajout En cours ...");
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                // Not cancelable, so the user waits until the task's onPostExecute dismisses it.
                progressDialog.show();
                fetchTask = new FetchAccountTask();
                // Argument 0 is the JSON text and argument 1 is the raw username, which
                // FetchAccountTask places in the lookup path.
                fetchTask.execute(new String[]{MsisdnAffilier,usernameInput.getText().toString()});
            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in onCreate is handled the same way as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Custom-layout confirmation used on success. It is not cancelable, so only its button closes
     * it, and the transparent window background lets the layout's own shape show.
     */
    public void showResponseDialog(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_response);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView titre= (TextView) dialog.findViewById(R.id.dialog_name_id);
        TextView textDet= (TextView) dialog.findViewById(R.id.dialog_phone_id);
        Button dialogButton = (Button) dialog.findViewById(R.id.dialog_btn_message);
        titre.setText(message);
        textDet.setText("Merci pour votre confiance!");
        UserSession.getPhoneNumber().replaceAll("\\+","").substring(3,12);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });
        dialog.show();

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the worker thread, and a cancelled AsyncTask does not get
        // onPostExecute, so no dialog is shown on a destroyed activity. Dismissing the progress
        // dialog keeps its window from outliving the activity.
        if (fetchTask != null) fetchTask.cancel(true);
        if (sendTask != null) sendTask.cancel(true);
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Posts the member JSON to the add endpoint for the parent account and reports the server's
     * verdict as responseCode;account;description.
     */
    private class SendMemberAddTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... uri) {
            int httpres = 0;
            // A new client is made for each call, with a 15-second connect timeout. The call runs
            // synchronously on the AsyncTask worker thread, never on the UI thread.
            OkHttpClient httpClient = new OkHttpClient();
            httpClient.setConnectTimeout(15L, TimeUnit.SECONDS);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), uri[0]);

            Log.d(logTag, "AddMember Request : "+uri[1]+" - "+uri[0]);
            // uri[1] is URI-encoded before it goes into the path, so characters such as '/' or '?'
            // stay inside one path segment.
            Request request = new Request.Builder()
                    .url("https://api.app.example:8543/api/members/"+Uri.encode(uri[1])+"/v3/rx")
                    .post(body)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Cache-Control", "no-cache")
                    .addHeader("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                    .build();
            Response response = null;
            String responseCode = null;
            String responseDescription = null;
            String transactionId = null;

            try {
                response = httpClient.newCall(request).execute();
                String resp = response.body().string();
                httpres = response.networkResponse().code();
                Log.d(logTag, "AddMember SendMemberAddTask httpres avant : "+httpres);
                // The body is parsed before the status is used. A non-JSON body, or a body missing
                // responseCode, responsedescription or transactionId, raises JSONException and
                // ends in UNDEFINED.
                JSONObject jsonObject = new JSONObject(resp);
                responseCode = jsonObject.getString("responseCode");
                responseDescription = jsonObject.getString("responsedescription");
                transactionId = jsonObject.getString("transactionId");
                Log.d(logTag, "AddMember SendMemberAddTask Response: " + resp);
                Log.d(logTag, "AddMember SendMemberAddTask responseCode: " + responseCode);
                Log.d(logTag, "AddMember SendMemberAddTask responsedescription: " + responseDescription);
                Log.d(logTag, "AddMember SendMemberAddTask httpres: " + httpres);

                // Any status whose body parses yields the same three-field string, so
                // onPostExecute judges success by the server code alone.
                if (httpres == 200) {

                    return responseCode + ";" + uri[1] + ";" + responseDescription;
                }else{
                    return responseCode + ";" + uri[1] + ";" + responseDescription;
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached only after an IOException or a JSONException.
            return "UNDEFINED";
        }

        @Override
        protected void onPostExecute(String code) {
            // Dismissed first so the progress dialog never stays over the result dialogs.
            progressDialog.dismiss();
            String Owncode = UserSession.getPhoneNumber();
            Log.d(logTag, "AddMember SendMemberAddTask GETTING OnPost Code : " + code);
            // Expects three ';'-separated fields. Field 2, when present, is the server's
            // description, shown to the user on failure.
            String[] codesarray = code.split(";");
            // A result such as UNDEFINED splits into one field, so the detail falls back to empty
            // and the failure dialog shows only its fixed text.
            String codeEnvoi = codesarray.length > 2 ? codesarray[2] : "";

            String accomptePays = Owncode.replaceAll("\\+","").substring(3,12);
            Log.d(logTag, "AddMember GETTING SendMemberAddTask OnPost ON CODE ONLY  : " + codeEnvoi);

            // Success is decided by the server code with spaces removed. For example
            // 001;456789012;Done passes, while UNDEFINED or any other code fails.
            if(code.replaceAll(" ", "").startsWith("001")) {
                Log.d(logTag, "AddMember Response SendMemberAddTask OnPost Code SUCCESS: " + code);

                SettingsActivity Stat = new SettingsActivity();

                showResponseDialog("Votre Membre a été ajouter avec succès");
                // The field is cleared in both outcomes so the next entry starts empty.
                usernameInput.setText("");

            }else {
                Log.d(logTag, "AddMember Response OnPost Code FAILED: "+code);
                SettingsActivity Stat = new SettingsActivity();
                showMessageDialog("Ajout du Membre Echoué ! "+"\n"+codeEnvoi);
                usernameInput.setText("");
            }

        }
    }


    /**
     * Looks up the typed username. It returns id|username|uptokensys on status 200,
     * status|username|RIEN on any other status, and UNDEFINED on a network or JSON error.
     */
    private class FetchAccountTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... uri) {
            int httpres = 0;
            OkHttpClient httpClient = new OkHttpClient();
            httpClient.setConnectTimeout(15L, TimeUnit.SECONDS);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), uri[0]);

            Log.d(logTag, "AddMember Request : "+uri[1]+" - "+uri[0]);
            // No method is set on this builder, so OkHttp sends a GET to the account endpoint.
            Request request = new Request.Builder()
                    .url("https://api.app.example:8543/api/members/"+Uri.encode(uri[1])+"/v3/acc")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Cache-Control", "no-cache")
                    .addHeader("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                    .build();
            Response response = null;
            String id = null;
            String uptokensys = null;

            try {
                response = httpClient.newCall(request).execute();
                String resp = response.body().string();
                httpres = response.networkResponse().code();
                Log.d(logTag, "AddMember httpres avant : "+httpres);
                // A missing id or uptokensys key throws here, so even a 200 response without them
                // returns UNDEFINED.
                JSONObject jsonObject = new JSONObject(resp);
                id = jsonObject.getString("id");
                uptokensys = jsonObject.getString("uptokensys");
                Log.d(logTag, "AddMember responseCode: " + id);
                Log.d(logTag, "AddMember httpres: " + httpres);

                if (httpres == 200) {

                    return id + "|" + uri[1]+ "|" + uptokensys;
                }else{
                    // The RIEN marker lets onPostExecute tell a non-200 status from a usable
                    // result; for example, a 404 gives 404|name|RIEN.
                    return httpres + "|" + uri[1]+ "|" + "RIEN";
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "UNDEFINED";
        }

        @Override
        protected void onPostExecute(String code) {
            progressDialog.dismiss();
            String Owncode = UserSession.getPhoneNumber();
            Log.d(logTag, "AddMember GETTING OnPost Code : " + code);
            // The whole result string and the value 9 go to CodeDecoder.truncate, and its output
            // becomes the child account in the add request.
            String decodeUid= CodeDecoder.truncate(code,9);
            // the separator is a literal pipe, not a regex alternation
            String[] codesarray = code.split("\\|");
            String codeEnvoi = (codesarray[0]);

            String accomptePays = Owncode.replaceAll("\\+","").substring(3,12);
            Log.d(logTag, "AddMember GETTING OnPost ON CODE ONLY  : " + codeEnvoi);

            // A result starting with 404 reports a wrong code. Other statuses and "UNDEFINED"
            // stop the flow with a failure message.
            if(codeEnvoi.replaceAll(" ", "").startsWith("404")) {
                // This check must run before the RIEN branch, because 404|name|RIEN also ends in
                // |RIEN and would otherwise get the generic message.
                showMessageDialog("Ajout du Membre Echoué. Code Erroné !");
            }else if ("UNDEFINED".equals(code) || code.endsWith("|RIEN")) {
                // UNDEFINED contains no pipe, so codeEnvoi is the whole string and the result
                // falls through to this branch rather than the 404 one.
                showMessageDialog("Ajout du Membre Echoué !");
            }else {

                // The second request uses the session's nine-character account as parent and the
                // decoded value as child.
                String MsisdnAffiliate ="{\"accountparent\":"+JSONObject.quote(accomptePays)+",\n" +
                        "\"accountchild\":"+JSONObject.quote(decodeUid)+",\n" +
                        "\"bonususd\":\"0\",\n" +
                        "\"bonuscdf\":\"0\",\n" +
                        "\"souscid\":\"0\",\n" +
                        "\"statusparent\":\"1\"}";

                progressDialog.setMessage("Ajout Membre En cours ...");
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                // The same dialog is shown again with a new message, and SendMemberAddTask
                // dismisses it.
                progressDialog.show();
                sendTask = new SendMemberAddTask();
                // The parent account, not the typed username, goes into the add endpoint's path.
                sendTask.execute(new String[]{MsisdnAffiliate, accomptePays});

            }

        }
    }
}
