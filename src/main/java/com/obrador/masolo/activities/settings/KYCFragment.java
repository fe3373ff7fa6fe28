/*
 * Shows a KYC screen whose image buttons either show a check icon or open the identity photo
 * screen. On view creation it derives an account number from the session phone number and starts a
 * background HTTP lookup of that account. When the session's KYC status is already "yes", it also
 * sets the session's three ID flags to "yes" and shows check icons. The lookup writes fields of
 * this fragment from its worker thread and, on a 200 reply, updates the same session flags from
 * the reply; its result is only logged.
 */
package com.obrador.masolo.activities.settings;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrador.masolo.R;
import com.obrador.masolo.additions.ui.IdentityTakePicActivity;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.store.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class KYCFragment extends PreferenceFragment implements View.OnClickListener {



    private String tag = KYCFragment.class.getName();
    private ImageView clientsMenuImage;
    private ImageView supplierMenuImage;
    private ImageView purchasesMenuImage;

    private void bindViews(View view) {
        purchasesMenuImage = (ImageView) view.findViewById(R.id.purchasesMenuImage);
        clientsMenuImage = (ImageView) view.findViewById(R.id.clientsMenuImage);
        supplierMenuImage = (ImageView) view.findViewById(R.id.supplierMenuImage);
    }

    private String argParam1;
    private String argParam2;
    private String transLimit;
    private String idUploaded;
    private String idType;

    public KYCFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argParam1 = getArguments().getString("param1");
            argParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_kyc, container, false);
        bindViews(view);


        clientsMenuImage.setOnClickListener(this);
        supplierMenuImage.setOnClickListener(this);

        // Reset before the lookup starts; the task overwrites it only when the server answers 200.
        idUploaded = "no";
        String phoneNumber = UserSession.getPhoneNumber();
        String compteNumero = phoneNumber.replaceAll("\\+", "");
        String countryCode = phoneNumber.replaceAll("\\+", "");
        // Drop the 243 country prefix to get the account number
        if (countryCode.startsWith("243") == true) {
            // Precondition: after the plus is removed the number has at least 12 characters, or
            // substring throws. Example: "+243812345678" becomes "243812345678", and characters 3
            // to 11 give "812345678"; other prefixes keep the whole stripped number.
            compteNumero = phoneNumber.replaceAll("\\+", "").substring(3, 12);


        }


        // params[0] is the text "Json" and params[1] is the account number, which goes into the
        // request path.
        new CheckAccountTask().execute("Json", compteNumero);

        // Checked at once from the stored status, without waiting for the lookup started above.
        if (UserSession.getKycStatus().equals("yes")) {

            UserSession.setIdUploaded("yes");
            UserSession.setIdTypeUpload("yes");
            UserSession.setIdChecked("yes");

            clientsMenuImage.setBackgroundResource(R.drawable.ic_baseline_check_circle_24);
            supplierMenuImage.setBackgroundResource(R.drawable.ic_baseline_check_circle_24);
            clientsMenuImage.setBackgroundResource(R.drawable.ic_baseline_check_circle_24);
        }


        return view;
    }


    /**
     * A non-static inner class, so it can write transLimit, idUploaded and idType and use tag;
     * AsyncTask runs doInBackground on a worker thread and onPostExecute on the main thread.
     */
    private class CheckAccountTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {


            OkHttpClient httpCli = new OkHttpClient();
            httpCli.setConnectTimeout(15,
                    TimeUnit.SECONDS);


            MediaType JSON = MediaType.parse("application/json");

            RequestBody body = RequestBody.create(JSON, params[0]);
            Log.d(tag, "Don Creation Request : " + params[1] + " - " + params[0]);

            // A GET in which the account number becomes the path segment just before /v1/account.
            Request request = new Request.Builder()
                    .url("https://api.app-backend.example:8543/api/app/" + params[1] + "/v1/account")
                   
                    .get()
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Cache-Control", "no-cache")
                    .addHeader("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                    .build();
            // Returned unchanged when the call or the JSON parsing throws.
            String httpres = "UNDEFINED";
            try {
                Response response = httpCli.newCall(request).execute();

                String respjson = response.body().string();

                int httpCode = response.networkResponse().code();
                Log.d(tag, "Don httpres avant SendLikelembaMembreCreationTask : " + httpCode);
                Log.d(tag, "Don response SendLikelembaMembreCreationTask : " + respjson);

                // Parsed before the status is checked, so a non-JSON error body throws here and
                // the task returns "UNDEFINED".
                JSONObject jsObjrespjson = new JSONObject(respjson);
                Log.d(tag, "Payement Response SendLikelembaMembreCreationTask: " + respjson);
                Log.d(tag, "Payement httpres SendLikelembaMembreCreationTask: " + httpCode);
                if (httpCode == 200) {


                    transLimit = jsObjrespjson.getString("translimit");
                    idUploaded = jsObjrespjson.getString("iduploaded");
                    idType = jsObjrespjson.getString("idtypeupload");

                    // Only "yes" or "no" change the session flags; any other iduploaded value
                    // leaves them as they were.
                    if (idUploaded.equals("yes")) {


                        UserSession.setIdUploaded("yes");
                        UserSession.setIdTypeUpload("yes");
                        UserSession.setIdChecked("yes");
                    }
                    if (idUploaded.equals("no")) {


                        UserSession.setIdUploaded("no");
                        UserSession.setIdTypeUpload("no");
                        UserSession.setIdChecked("no");
                    }

                    // On 200 the result is the translimit value alone, with no separator.
                    httpres = transLimit;
                } else {
                    // Example: a 404 for 812345678 gives "404|812345678|RIEN".
                    httpres = httpCode + "|" + params[1] + "|" + "RIEN";
                }

            } catch (IOException | JSONException e) {


                e.printStackTrace();

                Log.d(tag, "Payement IOException SendLikelembaMembreCreationTask: " + e.getMessage());
            }


            return httpres;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d(tag, "Payement GETTING OnPost Code SendLikelembaMembreCreationTask : " + result);
            // Keeps the part before the first "|": "404|812345678|RIEN" logs "404", while a 200
            // result or "UNDEFINED" has no "|" and is logged whole.
            String httpResult = result.split("\\|")[0].toString();
            Log.d(tag, "Payement GETTING OnPost ON CODE ONLY  SendLikelembaMembreCreationTask : " + httpResult);
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.clientsMenuImage:
                Log.e(tag, "OKDDDDDDDDDDDDDDDDDDDdd");
                // Opens the identity photo screen only while the stored KYC status is "no"; "yes"
                // or any other value makes the tap do nothing.
                if (UserSession.getKycStatus().equals("no")) {

                    Intent intent = new Intent(getActivity(), IdentityTakePicActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    intent.putExtra("action", "depot");
                    startActivity(intent);
                }
                break;
            case R.id.supplierMenuImage:
                Log.e(tag, "OKDDDDDDDDDDDDDDDDDDDddccc");
                // Same action as the clients image: both taps open the photo screen with action
                // "depot".
                if (UserSession.getKycStatus().equals("no")) {

                    Intent intent = new Intent(getActivity(), IdentityTakePicActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    intent.putExtra("action", "depot");
                    startActivity(intent);
                }
                break;
        }
    }
}
