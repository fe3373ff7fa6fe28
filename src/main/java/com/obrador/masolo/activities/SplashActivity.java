/*
 * Picks the first screen at launch by checking, in order, onboarding, registration, runtime
 * permissions and sign-in, and it finishes itself after each hand-off. Extras from the launching
 * intent go into static fields so the user-setup screen can receive them later. When the device is
 * online, a config request also runs in the background and stores the active parameters into
 * UserSession. Routing does not wait for that request. If permissions are missing, routing resumes
 * in onRequestPermissionsResult, and a dialog asks again until the user grants them or closes the
 * app.
 */
package com.obrador.masolo.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrador.masolo.R;
import com.obrador.masolo.activities.authentication.AuthenticationActivity;
import com.obrador.masolo.activities.setup.SetupUserActivity;
import com.obrador.masolo.additions.intro.activities.OnboardingExample2Activity;
import com.obrador.masolo.additions.ui.RegistrationActivity1;
import com.obrador.masolo.additions.ui.RegistrationActivity2;
import com.obrador.masolo.additions.ui.UpdateVersionActivity;
import com.obrador.masolo.utils.MyApp;

import java.util.ArrayList;
import java.util.Locale;

import app.store.FirebaseUsers;
import app.store.NetworkUtils;
import app.store.PermissionUtils;
import app.store.UserSession;
import app.store.WeakDialogListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    public static String TAG = SplashActivity.class.getName();
    /**
     * Static, so values from an earlier launch in the same process stay when a later launch has no
     * extras; a present extras bundle missing a key overwrites the field with null.
     */
    public static String pendingJson = "";
    public static String pendingUsername = "";
    public static String pendingEmail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pendingJson = extras.getString("Json");
            pendingUsername = extras.getString("etUsernameSetup");
            pendingEmail = extras.getString("UserEmailIdab");
        }

        // These locale values are only logged and affect no decision below.
        String language  = Locale.getDefault().getDisplayLanguage();
        String country  = Locale.getDefault().getCountry();
        String languageCode  = Locale.getDefault().getLanguage();
        String iso3Country  = Locale.getDefault().getISO3Country();
        String iso3Language  = Locale.getDefault().getISO3Language();
        String displayCountry  = Locale.getDefault().getDisplayCountry();
        Log.e(TAG , "language and country " + language  + " and " + country  + " and " + languageCode  + " and " + iso3Country  + " and " + iso3Language  + " and " + displayCountry);


        // Fetch the config parameters from the server when online
        if (NetworkUtils.isOnline(SplashActivity.this)) {
            // Asynchronous, and routing below does not wait for it, so parameters it stores are
            // only seen by reads of UserSession made after the response arrives.
            fetchConfig("https://api.config-host.example:8543/api/service/v1/1/config");
        }

        // Show the onboarding first if it was not done yet
        if (!UserSession.isOnboardingDone()) {
            // Each branch returns after starting its screen, so at most one activity is launched
            // from onCreate.
            openOnboarding();
            return;
        }

        // Check if the user is registered
        if (!UserSession.isRegistered()) {
            openRegistration();
            return;
        }

        // check if we have the permissions
        if (!PermissionUtils.hasAllPermissions(this)) {
            requestPermissions();
            return;
        }

        // Reached only with onboarding done, the user registered and all permissions granted.
        if (!FirebaseUsers.isSignedIn()) {
            openAuthentication();
        } else {
            routeToMain();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionUtils.allGranted(grantResults)) {
            if (!FirebaseUsers.isSignedIn()) {
                openAuthentication();
            } else {
                routeToMain();
            }
        } else {
            showPermissionDialog();
        }
    }

    /**
     * Shows a two-button dialog. OK asks for the permissions again, which comes back through
     * onRequestPermissionsResult, so the cycle repeats until they are granted. The negative button
     * finishes the activity.
     */
    private void showPermissionDialog() {
        WeakDialogListener okListener = WeakDialogListener.wrap(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermissions();
            }
        });


        WeakDialogListener closeListener = WeakDialogListener.wrap(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.missing_permissions)
                .setMessage(R.string.you_have_to_grant_permissions)
                .setPositiveButton(R.string.ok, okListener)
                .setNegativeButton(R.string.no_close_the_app, closeListener)
                .create();

        // Binding needs the dialog instance, so it can only happen after create().
        okListener.bindToDialog(dialog);
        closeListener.bindToDialog(dialog);

        dialog.show();
    }

    private void requestPermissions() {
        // Asks for the whole PermissionUtils.ALL_PERMISSIONS set at once, using request code 451.
        ActivityCompat.requestPermissions(this, PermissionUtils.ALL_PERMISSIONS, 451);
    }


    /**
     * Steps through further gates. If the user is unregistered, it goes to registration. If setup
     * is not done, it goes to user setup. If there is no code id, it goes to the second
     * registration screen. If the stored appVersion property differs from the installed version
     * name, it goes to the update screen. Only when every check passes does MainActivity open.
     */
    private void routeToMain() {
        Log.e(TAG, "Go To MainActi getCodeId 1x");
        if (!UserSession.isRegistered()) {
            openRegistration();
        } else {
            if (UserSession.isUserSetupDone()) {
                Log.e(TAG, "Go To MainActi getCodeId 1");
                // A null code id and an empty one are treated alike.
                if (UserSession.getCodeId() != null && !UserSession.getCodeId().isEmpty()) {
                    Log.e(TAG, "Go To MainActi getCodeId 1v");
                    // The comparison is exact, so a stored "1.2" against an installed "1.2.0"
                    // counts as a mismatch and opens the update screen.
                    if (UserSession.getProperty("appVersion").equals(getAppVersion())) {
                        startActivity(new Intent(this, MainActivity.class));
                        finish();
                    } else {
                        openUpdateVersion();
                    }
                } else {
                    Log.e(TAG, "Go To MainActi getCodeId 2");
                    Intent intent = new Intent(SplashActivity.this, RegistrationActivity2.class);
                    // Marks the second registration screen as opened from here, not from inside
                    // the app.
                    intent.putExtra("inapp", "no");
                    startActivity(intent);
                    finish();
                }
            } else {
                // Setup gets the extras captured in onCreate, or the values left in the static
                // fields.
                Intent i_setup = new Intent(SplashActivity.this, SetupUserActivity.class);
                i_setup.putExtra("Json", pendingJson);
                i_setup.putExtra("etUsernameSetup", pendingUsername);
                i_setup.putExtra("UserEmailIdab", pendingEmail);
                startActivity(i_setup);
                finish();
            }
        }
    }


    private void openOnboarding() {
        Intent intent = new Intent(this, OnboardingExample2Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Finishing keeps the splash screen out of the back stack; openRegistration,
        // openUpdateVersion and openAuthentication end the same way.
        finish();
    }

    private void openRegistration() {
        Intent intent = new Intent(this, RegistrationActivity1.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void openUpdateVersion() {
        Intent intent = new Intent(this, UpdateVersionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }


    private void openAuthentication() {
        Intent intent = new Intent(this, AuthenticationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }


    /**
     * Returns the version of the app but not the version code.
     */
    private String getAppVersion() {
        String appVersion;
        try {
            // Uses versionName, the display string, and not the numeric versionCode.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(getClass().getSimpleName(), "Name not found", e);
            // This "0" fallback matches a stored appVersion only if the stored value is also "0".
            appVersion = "0";
        }
        return appVersion;
    }


    /**
     * Sends a GET for the config parameters on the app-wide Volley queue. The response is expected
     * to be a JSON array of objects, each with parametername, parametervalue and parameterstatus
     * strings.
     */
    private void fetchConfig(String url) {
        // The application context is used so the queue
        // is not bound to the lifecycle of this activity
        RequestQueue requestQueue = MyApp.getInstance().getRequestQueue();

        final Request<String> request =new StringRequest(
                Request.Method.GET, url,
                new Response.Listener<String>() {

                    // If valid response is received
                    @Override
                    public void onResponse(String response) {
                        try
                        {
                            new ArrayList<>();
                            Log.d(TAG, "la reponse " + response.toString());

                            // A body that is not a JSON array throws at once, and nothing is
                            // stored.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jobj = jsonArray.getJSONObject(i);

                                // getString throws when a key is missing. That stops the loop at
                                // that entry, but parameters stored from earlier entries stay.
                                String ParameterName = jobj.getString("parametername");
                                String ParameterValue = jobj.getString("parametervalue");
                                String ParameterStatus = jobj.getString("parameterstatus");

                                Log.d(TAG,"Parameters : "+ParameterName+"-"+ParameterValue+"-"+ParameterStatus);

                                // Only active parameters are stored
                                if (ParameterStatus.equals("1"))
                                {
                                    UserSession.setProperty(ParameterName, ParameterValue);

                                }

                                Log.d(TAG , "Parameters : " + UserSession.getProperty(ParameterName));


                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG, "JSONException : " + e.getMessage());

                        }

                    }

                },
                new Response.ErrorListener() {

                    // If error is received
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // On a network or server error the failure is only printed, and previously
                        // stored parameters are left unchanged.
                        error.printStackTrace();
                    }
                }
        );

        // 30 second timeout with one retry
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        // Adding request to the requestQueue
        requestQueue.add(request);
    }



}
