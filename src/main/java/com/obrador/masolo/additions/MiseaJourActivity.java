/*
 * An update screen with two buttons. One opens this package's Play Store listing. The other
 * continues into the app based on session state: a complete profile leads to MainActivity, a
 * signed-out user goes to login with the task cleared, and a signed-in user with an incomplete
 * profile goes to SetupUserActivity.
 */
package com.obrador.masolo.additions;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.obrador.masolo.R;
import com.obrador.masolo.activities.authentication.AuthenticationActivity;
import com.obrador.masolo.activities.MainActivity;
import com.obrador.masolo.activities.SetupUserActivity;

import app.store.FirebaseUsers;
import app.store.UserSession;

public class MiseaJourActivity extends AppCompatActivity {

    private Button downloadButton;
    private Button registerButton;
    private ImageView logoView;

    /**
     * NEW_TASK together with CLEAR_TASK clears the existing task, so back cannot return to this
     * screen after login.
     */
    private void redirectToLogin() {
        Intent intent = new Intent(MiseaJourActivity.this, AuthenticationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_misea_jour);

        registerButton = (Button) findViewById(R.id.register);
        downloadButton = (Button) findViewById(R.id.dl);
        logoView =  findViewById(R.id.logo);


        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listing URL is built from the running package name, so it follows whatever
                // id the app is installed under.
                String URL = "https://play.google.com/store/apps/details?id=" + MiseaJourActivity.this.getPackageName();
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
                startActivity(i);
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiseaJourActivity.this.getPackageName();

                // The profile check runs before the sign-in check, so a complete profile goes
                // straight to MainActivity.
                if (UserSession.isProfileComplete()) {
                    Intent intent = new Intent(MiseaJourActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    if (!FirebaseUsers.isSignedIn())
                        redirectToLogin();
                    else {
                        Intent intent = new Intent(MiseaJourActivity.this, SetupUserActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }



            }
        });


    }


}
