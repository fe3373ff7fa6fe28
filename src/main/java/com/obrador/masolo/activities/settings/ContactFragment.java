/*
 * Shows support contacts (email, phone, WhatsApp and a fourth number) read from stored session
 * parameters, and turns taps on them into email, dial or WhatsApp intents. When online it also
 * asks the server for a configuration list and stores each active name/value pair in the session.
 * The request runs asynchronously, so the texts shown come from values stored before this view was
 * created, and fresh values appear the next time the view is built. onClick relies on the contact
 * fields that onCreateView fills.
 */
package com.obrador.masolo.activities.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrador.masolo.R;
import com.obrador.masolo.utils.MyApp;

import java.util.ArrayList;

import app.store.NetworkUtils;
import app.store.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragment extends PreferenceFragment implements View.OnClickListener {

    private TextView emailText, phoneText, whatsappText, quicksText;
    private LinearLayout phoneCallLayout, whatsappCallLayout, emailLayout, quicksCallLayout;
    private ImageButton whatsappImage;
    private String argParam1;
    private String argParam2;
    private String tag = ContactFragment.class.getName();

    private void bindViews(View view) {
        emailText = (TextView) view.findViewById(R.id.couriel);
        phoneText = (TextView) view.findViewById(R.id.phonn);

        whatsappText = (TextView) view.findViewById(R.id.phonwhats);
        quicksText = (TextView) view.findViewById(R.id.phonquicks);
        whatsappImage = (ImageButton) view.findViewById(R.id.whasppimg);
        phoneCallLayout = (LinearLayout) view.findViewById(R.id.phoncall);
        whatsappCallLayout = (LinearLayout) view.findViewById(R.id.whasppcall);
        emailLayout = (LinearLayout) view.findViewById(R.id.emailid);
        quicksCallLayout = (LinearLayout) view.findViewById(R.id.quickscall);

    }

    /**
     * Sent on the app's shared request queue, as the other loaders do.
     */
    private void fetchConfig(String url) {
        // Runs a GET on Volley's queue; the listeners below are called back later on the main
        // thread, after onCreateView has already read the parameters.
        Request<String> request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            new ArrayList<>();

                            Log.d(tag, "la reponse " + response.toString());
                            // The body must be a JSON array of objects, each with string keys
                            // parametername, parametervalue and parameterstatus; any other shape
                            // throws and ends in the catch below.
                            JSONArray parameters = new JSONArray(response);

                            for (int i = 0; i < parameters.length(); i++) {


                                JSONObject parameterJson = parameters.getJSONObject(i);
                                String parametername = parameterJson.getString("parametername");
                                String parametervalue = parameterJson.getString("parametervalue");
                                String parameterstatus = parameterJson.getString("parameterstatus");

                                Log.d(tag, "Parameters : " + parametername + "-" + parametervalue + "-" + parameterstatus);
                                // Only active parameters are stored
                                if (parameterstatus.equals("1")) {
                                    UserSession.saveParameter(parametername, parametervalue);
                                }

                                Log.d(tag, "Parameters : " + UserSession.getParameter(parametername));
                            }
                        } catch (JSONException e)

                        {
                            // A missing key stops the loop at that entry: parameters saved for
                            // earlier entries stay, and later ones are skipped.
                            e.printStackTrace();

                            Log.e(tag, "JSONException : " + e.getMessage());
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // A 30 s initial timeout and one retry; with multiplier 1.0 Volley doubles the timeout for
        // the retry, so the second attempt waits 60 s.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));

        MyApp.getInstance().addToRequestQueue(request);
    }

    private void shareToWhatsapp(String number) {
        // The text greets with the session user name, and setPackage sends the intent to that one
        // app only, skipping the chooser.
        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hi, This is " + UserSession.getUserName());
        sendIntent.putExtra("jid", number + "@s.whatsapp.net");//phone number without "+" prefix
        sendIntent.setPackage("com.whatsapp");
        startActivity(sendIntent);
    }


    public void sendEmail(String[] recipients, String subject) {
        // SENDTO with a bare mailto: URI restricts the choice to email apps; the addresses and
        // subject travel as extras.
        Intent mEmailIntent = new Intent(Intent.ACTION_SENDTO);
        mEmailIntent.setData(Uri.parse("mailto:"));

        mEmailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
        mEmailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        startActivity(mEmailIntent);

    }

    public void dialNumber(String number) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent mIntent = new Intent(Intent.ACTION_DIAL);
        mIntent.setData(Uri.parse("tel:" + number));
        startActivity(mIntent);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phoncall:
                dialNumber(phone);
                break;
            case R.id.whasppcall:
                // Strips every plus sign, so "+15550100" becomes "15550100", the form
                // shareToWhatsapp builds its jid from.
                shareToWhatsapp(whatsapp.replace("+", ""));
                break;
            case R.id.whasppimg:
                shareToWhatsapp(whatsapp.replace("+", ""));
                break;
            case R.id.emailid:
                // The subject is the string resource formatted with one argument: user name and
                // phone joined by a dash, such as "name-15550100".
                sendEmail(new String[]{email}, getString(R.string.suppotdmde, UserSession.getUserName() + "-" + UserSession.getPhoneNumber()));
                break;
        }
    }

    /**
     * Filled in onCreateView from the session and read by onClick, so a click always uses the
     * values shown when the view was created.
     */
    private String email;
    private String whatsapp;
    private String quicks;
    private String phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argParam1 = getArguments().getString("param1");
            argParam2 = getArguments().getString("param2");
        }
    }

    public ContactFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        bindViews(view);

        // Skipped when offline; the screen then shows whatever the session already holds.
        if (NetworkUtils.isOnline(getActivity())) {
            fetchConfig("https://api.app-backend.example:8543/api/app/v1/1/config");
        }

        // Read right after the request is queued, before its response can arrive.
        email = UserSession.getParameter("contactdmailsupport");
        phone = UserSession.getParameter("contactdphonesupport");
        whatsapp = UserSession.getParameter("contactdwhatsappssupport");
        quicks = UserSession.getParameter("contactdquickssupport");


        Log.d(tag, "Parameters ok  ==== : " + phone + "-" + whatsapp + "-" + email);

        emailText.setText(email);
        phoneText.setText(phone);
        whatsappText.setText(whatsapp);
        quicksText.setText(quicks);

        whatsappImage.setOnClickListener(this);
        phoneCallLayout.setOnClickListener(this);
        whatsappCallLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        quicksCallLayout.setOnClickListener(this);

        return view;
    }


}
