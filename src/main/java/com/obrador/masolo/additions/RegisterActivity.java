/*
 * Collects a new user's registration details, validates them and hands them on to
 * AuthenticationActivity. onCreate first checks UserSession.isRegistered. When that is false, it
 * opens the login screen or the splash screen depending on FirebaseUsers.isSignedIn. The submit
 * handler checks the required fields, the PIN rules and the privacy checkbox. It then builds a
 * JSON registration body and passes it, with the raw field values, as intent extras. A profile
 * image is picked through the cropper, and onActivityResult copies the cropped file into the user
 * image file.
 */
package com.obrador.masolo.additions;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.obrador.masolo.R;
import com.obrador.masolo.activities.authentication.AuthenticationActivity;
import com.obrador.masolo.activities.SplashActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import app.store.CropOptions;
import app.store.FileUtils;
import app.store.MediaFiles;
import app.store.UserSession;
import app.store.FirebaseUsers;

public class RegisterActivity extends AppCompatActivity {

    private static final String TAG = "RegisterActivity";

    private EditText etUsernameSetup;
    private EditText etUserEmail;
    private EditText etLocation;
    private CircleImageView userImage;
    private Button submitButton;
    private EditText etPin;
    private EditText etPinConfirm;
    private EditText etAge;
    private EditText etPhone;
    private ProgressBar progressBar;
    private CheckBox privacyCheckBox;
    private TextView privacyText;

    String imagePath;

    /**
     * Returns the last numberOfChars characters, or the whole string when it is not longer. For
     * example, lastChars(9, "0812345678") gives "812345678".
     */
    private String lastChars(int numberOfChars, String inputString) {
        return inputString.length() > numberOfChars ? inputString.substring(inputString.length() - numberOfChars) : inputString;
    }

    /**
     * NEW_TASK together with CLEAR_TASK empties the back stack, so pressing back from login does
     * not return here.
     */
    private void openLoginScreen() {
        Intent loginIntent = new Intent(RegisterActivity.this, AuthenticationActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
        this.finish();
    }

    /**
     * Opens the splash screen on top of the current stack and closes this screen.
     */
    private void openSplashScreen() {
        startActivity(new Intent(RegisterActivity.this, SplashActivity.class));
        this.finish();
    }
    /**
     * The first argument is shown as the message and the second as the title, matching how every
     * caller passes its text.
     */
    public void showMessageDialog(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(msg);
        builder.setMessage(title)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the image cropper
        if (requestCode == 203) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // The cropped image is copied into the user image file. imagePath and the preview
                // change only after the copy succeeds; on an IOException both keep their previous
                // state.
                File file = MediaFiles.getUserImageFile();
                try {
                    FileUtils.copyPathToFile(resultUri.getPath(), file);
                    Glide.with(this).load(file).into(userImage);
                    imagePath = file.getPath();
                    progressBar.setVisibility(View.GONE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == 204) {
                Toast.makeText(this, R.string.could_not_get_this_image, Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        etUsernameSetup = (EditText) findViewById(R.id.et_username_setup);
        userImage = (CircleImageView) findViewById(R.id.user_img_setup);
        submitButton = (Button) findViewById(R.id.fab_setup_userx);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_setup_user_img);

        privacyCheckBox = (CheckBox) findViewById(R.id.check_text_view_numberx);
        etUserEmail = (EditText) findViewById(R.id.userEmailIdab);
        etLocation = (EditText) findViewById(R.id.locationab);
        etPin = (EditText) findViewById(R.id.idcard);
        etPinConfirm = (EditText) findViewById(R.id.idcard1);
        etAge = (EditText) findViewById(R.id.et_age);
        etPhone = (EditText) findViewById(R.id.et_phone);
        privacyText = (TextView) findViewById(R.id.txt_privacyx);
        Log.e(TAG, "User ReGe : " + UserSession.isRegistered());

        // finish() inside these helpers does not stop onCreate, so the views below are still set
        // up before the activity closes.
        if (!UserSession.isRegistered()) {
            Log.e(TAG, "IN");
            if (!FirebaseUsers.isSignedIn()) {
                openLoginScreen();
            } else {
                openSplashScreen();
            }
        }
        Log.e(TAG, "OUT");

        // Html.fromHtml turns the anchor into a link span, and LinkMovementMethod on the next
        // lines makes it clickable inside the checkbox label.
        privacyCheckBox.setText(Html.fromHtml("En cochant ceci et en cliquant sur 'COMMENCER', vous acceptez la collecte et l'utilisation d'informations conformément à cette <a href='https://www.app-service.example/privacy_policy.html' > politique de confidentialité </a> et confirmez l'avoir lu."));
        privacyText .setText("");
        privacyCheckBox.setMovementMethod(LinkMovementMethod.getInstance());

        progressBar.setVisibility(View.GONE);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Name, email, location, PIN and confirmation are required; the phone field is not
                // part of this check.
                if (TextUtils.isEmpty(etUsernameSetup.getText().toString()) ||
                        TextUtils.isEmpty(etUserEmail.getText().toString()) ||
                        TextUtils.isEmpty(etLocation.getText().toString()) ||
                        TextUtils.isEmpty(etPin.getText().toString()) ||
                        TextUtils.isEmpty(etPinConfirm.getText().toString())) {
                    etUsernameSetup.setError(getString(R.string.username_is_empty));

                    showMessageDialog("Il faudra remplir tous les Champs", "Erreur Parametres");

                } else if (etPin.getText().toString().contains(" ") || etPin.getText().toString().length()<6) {
                    showMessageDialog("Pas d'espace dans le champs du PIN ou il faut 6 charactères.", "Erreur Parametres");

                }
                else if (etPinConfirm.getText().toString().contains(" ") || etPinConfirm.getText().toString().length()<6) {
                    showMessageDialog("Pas d'espace dans le champs du PIN ou il faut 6 charactères.", "Erreur Parametres");

                } else if (!etPin.getText().toString().equals(etPinConfirm.getText().toString())) {
                    showMessageDialog("Les deux PIN ne correspondent pas.", "Erreur Parametres");

                } else {

                    // Nothing is built or sent unless the privacy checkbox is ticked.
                    if (privacyCheckBox.isChecked()) {



                    String token = FirebaseInstanceId.getInstance().getToken();

                        // Keeps only the last nine characters typed and prefixes +243. For
                        // example, "0812345678" becomes "+243812345678", which is sent as
                        // "243812345678" after the '+' is removed below.
                        String phoneNo1 = "+243" + lastChars(9, etPhone.getText().toString());

                        // User-entered values pass through JSONObject.quote so that quotes and
                        // backslashes are escaped; the country is fixed to CD.
                        String json = "{\n" +
                                "\t\"noms\": "+ JSONObject.quote(etUsernameSetup.getText().toString())+",\n" +
                                "\t\"prenom\": "+ JSONObject.quote(etUserEmail.getText().toString())+",\n" +
                                "\t\"email\": "+ JSONObject.quote(etUserEmail.getText().toString())+",\n" +
                                "\t\"contactnumber\": "+JSONObject.quote(phoneNo1.replaceAll("\\+",""))+",\n" +
                                "\t\"pinapplication\": "+JSONObject.quote(etPin.getText().toString())+",\n" +
                                "\t\"countrylocation\": \"CD\",\n" +
                                "\t\"tokenfcm\": \""+token+"\",\n" +
                                "\t\"phoneserial\": \"1111111\",\n" +
                                "\t\"uptokensys\": null\n" +
                                "}";

                        // The submitted flag is set before the hand-off, so the session records it
                        // even if the next screen is left.
                        UserSession.setSubmitted(true);


                            // This activity is not finished here, so pressing back from the
                            // authentication screen returns to the filled-in form.
                            Intent intent = new Intent(RegisterActivity.this, AuthenticationActivity.class);
                            intent.putExtra("etUsernameSetup",  etUsernameSetup.getText().toString());
                            intent.putExtra("UserEmailIdab", etUserEmail.getText().toString());
                            intent.putExtra("Locationab", etLocation.getText().toString());
                            intent.putExtra("Idcard", etPin.getText().toString());
                            intent.putExtra("Json", json);

                            startActivity(intent);

                } else {
                    showMessageDialog("Merci de lire et cocher pour la politique de confidentialité.","Conditions");

                }
                }
            }
        });

        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pickImage();
            }
        });
    }

    /**
     * Starts the cropper with the default options; its result arrives in onActivityResult.
     */
    private void pickImage() {
        CropOptions.defaultOptions().start(this);
    }
}
