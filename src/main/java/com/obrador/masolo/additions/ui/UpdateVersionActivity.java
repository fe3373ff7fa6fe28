/*
 * Shown when an app update is offered: it displays a remote, language-specific text about new
 * features, with an update button and a later button. Update opens the link in
 * R.string.update_app_link and closes the screen. Later resumes the startup routing, checking
 * onboarding, registration, runtime permissions and sign-in in that order, and routeToNextScreen
 * then chooses the setup, main or second registration screen from the session. When permissions
 * are missing it requests them, and onRequestPermissionsResult continues with the same sign-in
 * check.
 */
package com.obrador.masolo.additions.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.obrador.masolo.R;
import com.obrador.masolo.activities.MainActivity;
import com.obrador.masolo.activities.authentication.AuthenticationActivity;
import com.obrador.masolo.activities.setup.SetupUserActivity;
import com.obrador.masolo.additions.intro.activities.OnboardingExample2Activity;

import java.util.Locale;

import app.store.FirebaseUsers;
import app.store.PermissionUtils;
import app.store.UserSession;

public class UpdateVersionActivity extends AppCompatActivity {

    /**
     * These static values are sent as extras to SetupUserActivity and hold whatever was last
     * assigned, empty by default.
     */
    public static String json="";
    public static String username="";
    public static String email="";
    private Button updateButton, laterButton;
    private TextView updateText;
    private String className = UpdateVersionActivity.class.getName();

    private void bindViews(){

        updateButton = findViewById(R.id.btn_update);
        laterButton = findViewById(R.id.btn_later);
        updateText = findViewById(R.id.tv_update);
    }


    /**
     * Each open helper finishes this screen after starting the next one, so Back does not return
     * here.
     */
    private void openOnboarding(){

        Intent intent= new Intent(this, OnboardingExample2Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void openAuthentication(){

        Intent intent= new Intent(this, AuthenticationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Checks registration, then setup, then the session code id, and opens the first screen whose
     * condition applies.
     */
    private void routeToNextScreen(){

        //check if user is registered
        if (!UserSession.isRegistered()){

            openRegistration();
            return;
        }

        //check if user is setup
        if (!UserSession.isSetupDone()){

            Intent intent = new Intent(this, SetupUserActivity.class);
            intent.putExtra("Json", json);
            intent.putExtra("etUsernameSetup", UpdateVersionActivity.username);
            intent.putExtra("UserEmailIdab", UpdateVersionActivity.email);
            startActivity(intent);
            finish();

            return;

        }

        // A non-empty code id leads to MainActivity; a null or empty one leads to
        // RegistrationActivity2.
        if (UserSession.getCodeId() != null && !UserSession.getCodeId().isEmpty()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }else {
            Log.e(className, "Go To MainActi getCodeId");
            startActivity(new Intent(this, RegistrationActivity2.class));
            finish();
        }

    }

    private void openRegistration(){

        Intent intent= new Intent(this, RegistrationActivity1.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_version);

        bindViews();

        // A default language of "fr" gives the lookup key "NouvelleFonctionnalitesQS_fr", and that
        // text fills the update_app string.
        String lang = Locale.getDefault().getLanguage();
        updateText.setText(getString(R.string.update_app, UserSession.getRemoteText("NouvelleFonctionnalitesQS_"+lang)));


        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Catches a failure to start the view intent, such as no app handling the link.
                // finish still runs either way.
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.update_app_link)));
                    startActivity(intent);
                }
                catch (Exception e){
                    Toast.makeText(UpdateVersionActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    Log.e(className, "Exception "+ e.getMessage());
                    e.printStackTrace();
                }

                finish();
            }
        });


        // The conditions are checked in order, and the first one that is not met decides the next
        // screen.
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                 //check if user onboarding is done

                if (!UserSession.isOnboarded()){

                    openOnboarding();

                } else if (!UserSession.isRegistered()) {

                    openRegistration();

                }
                else if(PermissionUtils.hasAllPermissions(UpdateVersionActivity.this)){


                    if (!FirebaseUsers.isSignedIn()){
                        openAuthentication();
                    }else {
                        routeToNextScreen();
                    }


                }
                else{
                    requestPermissions();
                }

            }
        });

    }

    /**
     * Requests all permissions the app needs.
     */
    private void requestPermissions(){

        // Request code 451 is what onRequestPermissionsResult matches to continue the routing.
        ActivityCompat.requestPermissions(this, PermissionUtils.ALL_PERMISSIONS, 451);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Continues only when every permission is now granted. If any is denied nothing happens,
        // and the screen stays open so Later can ask again.
        if (requestCode == 451 && PermissionUtils.hasAllPermissions(this)){

            if (!FirebaseUsers.isSignedIn()){
                openAuthentication();
            }else {
                routeToNextScreen();
            }
        }
    }
}
