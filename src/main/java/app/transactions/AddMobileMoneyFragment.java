/*
 * Lets the user register a mobile-money number as an account on a remote service. The save
 * button's listener checks the typed number and builds a JSON account record from it and from
 * UserSession. It then shows a blocking progress dialog and starts AddBankAccountTask, which POSTs
 * the record off the main thread. The task's onPostExecute dismisses that same dialog and reports
 * success or failure through showDialog, so onCreateView must create the progress dialog before
 * the button can be tapped.
 */
package app.transactions;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obrador.masolo.R;
import com.obrador.masolo.additions.extraviews.MyTextView_Roboto_Regular;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.store.UserSession;

import util.NetworkUtil;

import config.ApiConfig;

import dialogs.DialogGravity;
import dialogs.ResultDialog;

import org.json.JSONException;
import org.json.JSONObject;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

public class AddMobileMoneyFragment extends Fragment {
    //...................................Define Layout ViewsFragment....................................
    View rootView;
    private MyTextView_Roboto_Regular saveButton;
    private EditText numberField;
    private String phoneNumber;
    private String logTag = AddMobileMoneyFragment.class.getName();
    /**
     * Shared with AddBankAccountTask: the click handler shows it and onPostExecute dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * Description: Dialog Alerte
     */
    private void showDialog(String titre, final String message, int failure) {
        // Builds and shows a result dialog from the success_dialog layout. titre becomes the title
        // and message fills the message view; a nonzero failure hides the success image. The
        // single OK button dismisses it, and it is built with cancelable(false).
        View dialog;
        ResultDialog.Builder paddu = new ResultDialog.Builder(getActivity())
                .title(titre)
                .gravity(DialogGravity.CENTER)
                .customView(R.layout.success_dialog, true)
                .buttonText("OK").cancelable(false)
                .colorRes(R.color.colorPrimary)
                .callback(new ResultDialog.ButtonCallback() {
                    @Override
                    public void onClick(ResultDialog dialog) {
                        super.onClick(dialog);
                        dialog.dismiss();
                    }
                });
        ResultDialog modpad = paddu.build();
        dialog = modpad.getCustomView();
        final TextView sendchat = (TextView) dialog.findViewById(R.id.message);
        final ImageView successDialog = (ImageView) dialog.findViewById(R.id.success);

        if (failure != 0) {
            successDialog.setVisibility(View.GONE);
        }
        sendchat.setText(message);
        modpad.show();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
//--------------------NEW MOBILE-MONEY------------------------------
        rootView = inflater.inflate(R.layout.fragment_add_mobile_money, container, false);
        saveButton = (MyTextView_Roboto_Regular) rootView.findViewById(R.id.enregistrert);
        numberField = (EditText) rootView.findViewById(R.id.numberom);
        // Read once while the view is built; the click handler reads numberField again instead of
        // using this value.
        phoneNumber = numberField.getText().toString();

        // Not cancelable, so it stays up until onPostExecute dismisses it.
        progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        progressDialog.setMessage("Envoie de la Transactions En cours ... \nVeuillez patienter.");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(logTag, "valeur mise " + numberField.getText().toString() + " LAST " + NetworkUtil.lastChars(numberField.getText().toString(), 9));
                //---------------------Check the number entered
                if (!TextUtils.isEmpty(numberField.getText().toString()) && numberField.getText().toString().length() >= 9) {

                    // The stored phone number needs at least 12 characters once "+" is removed, or
                    // substring throws. Example: "+243812345678" becomes "243812345678", and
                    // substring(3, 12) keeps "812345678". This value goes into both the body and
                    // the request URL.
                    String senderaddress = UserSession.getPhoneNumber().replaceAll("\\+", "").substring(3, 12);
                    // Any typed number with 9 or more characters passes the check above. The
                    // receiver is "243" followed by what NetworkUtil.lastChars returns for 9, with
                    // spaces removed.
                    String reciveraddress = "243" + NetworkUtil.lastChars(numberField.getText().toString(), 9).replaceAll(" ", "");
                    String cardholdername = UserSession.getAccountName();
                    // The same current timestamp fills both account_expdate and account_create;
                    // the amount and the account type are fixed at "0" and "1".
                    String expirydate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
                    String amount = "0";
                    String typeTranfert = "1";

                    // The JSON is assembled as text. Only the three variable strings go through
                    // JSONObject.quote, which adds surrounding quotes and escapes characters such
                    // as quotes and backslashes, so a name containing a quote still yields valid
                    // JSON.
                    String mycard = "{\n" +
                            "\t\"accounttype\": \"" + typeTranfert + "\",\n" +
                            "\t\"accountnumber\": " + JSONObject.quote(reciveraddress) + ",\n" +
                            "\t\"accountname\": " + JSONObject.quote(cardholdername) + ",\n" +
                            "\t\"accountpin_cvv\": \"333\",\n" +
                            "\t\"account_expdate\": \"" + expirydate + "\",\n" +
                            "\t\"account_status\": \"1\",\n" +
                            "\t\"account_bal\": \"" + amount + "\",\n" +
                            "\t\"account_create\": \"" + expirydate + "\",\n" +
                            "\t\"mobilesender\": " + JSONObject.quote(senderaddress) + "\n" +
                            "}";

                    progressDialog.show();

                    //------------Add New Card or bank Account
                    new AddBankAccountTask().execute(mycard, senderaddress);

                } else {
                    // Shown for an empty number or one shorter than 9 characters: a toast plus a
                    // failure dialog with the same message (failure 1, so no success image).
                    Toast.makeText(getContext(), getString(R.string.incornumber), Toast.LENGTH_SHORT).show();
                    showDialog(getString(R.string.alertetitr), getString(R.string.incornumber), 1);
                }

            }
        });

        return rootView;
    }


    /**
     * Description: Add New Bank Account
     */
    private class AddBankAccountTask extends AsyncTask<String, Void, String> {
        /**
         * Takes args[0] as the JSON body and args[1] as the sender id, which becomes a path
         * segment of the URL. Returns "code;sender;description" when the reply parses, or
         * "UNDEFINED" on an I/O or JSON error.
         */
        @Override
        protected String doInBackground(String... args) {

            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(15, TimeUnit.SECONDS);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), args[0]);
            Log.d(logTag, "AddBankAccount Request : " + args[1] + " - " + args[0]);
            Request request = new Request.Builder()
                    .url(ApiConfig.baseUrl + args[1] + "/v3/bank")
                    .post(body)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Cache-Control", "no-cache")
                    .addHeader("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                    .build();
            try {
                Response response = client.newCall(request).execute();

                // The body can be read only once, so it is kept in brut for both parsing and
                // logging.
                String brut = response.body().string();
                int httpres = response.networkResponse().code();
                Log.d(logTag, "AddBankAccount httpres avant : " + httpres);
                JSONObject jObj = new JSONObject(brut);
                // All three keys must be present; a missing one throws JSONException and the task
                // returns "UNDEFINED".
                String statuscode = jObj.getString("responseCode");
                String statusmesage = jObj.getString("responsedescription");
                String transactionid = jObj.getString("transactionId");
                Log.d(logTag, "AddBankAccount Response: " + brut);
                Log.d(logTag, "AddBankAccountk responseCode: " + statuscode);
                Log.d(logTag, "AddBankAccount responsedescription: " + statusmesage);
                Log.d(logTag, "AddBankAccount httpres: " + httpres);
                // The same joined string is returned for any HTTP status, so success is judged
                // later from the response code alone.
                if (httpres == 200) {
                    return statuscode + ";" + args[1] + ";" + statusmesage;
                }
                return statuscode + ";" + args[1] + ";" + statusmesage;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "UNDEFINED";
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so dialogs can be touched here; the progress
            // dialog is dismissed before the result is examined.
            progressDialog.dismiss();
            String mabiesomsisdn = UserSession.getPhoneNumber();
            Log.d(logTag, "AddBankAccount GETTING OnPost Code : " + result);
            String resPonse[] = result.split(";");
            // Example: "001;812345678;Done" splits into code "001" and message "Done". "UNDEFINED"
            // splits into a single part, so the whole string becomes the message.
            String getResponseCode = resPonse[0].toString();
            // "UNDEFINED" carries no description part
            String getResponsemessage = resPonse.length > 2 ? resPonse[2].toString() : result;
            String sender = mabiesomsisdn.replaceAll("\\+", "").substring(3, 12);

            Log.d(logTag, "AddBankAccount GETTING OnPost ON CODE ONLY  : " + getResponsemessage);
           //--------------------HANDLE THE SUCCESS RESPONSE HERE
            if (result.replaceAll(" ", "").startsWith("001")) {
                // Success means the result, with spaces removed, begins with "001". Any other
                // code, including "UNDEFINED", goes to the failure dialog with the description
                // appended to R.string.erreurechec.
                Log.d(logTag, "AddBankAccount Response OnPost Code SUCCESS: " + result);
                showDialog(getString(R.string.ajoutnouveaucompte), getString(R.string.compteajoutersuccess), 0);

            } else {
                Log.d(logTag, "AddBankAccount Response OnPost Code FAILED: " + result);
                showDialog(getString(R.string.erreur), getString(R.string.erreurechec) + getResponsemessage, 1);
            }
        }
    }

}
