/*
 * Collects a new user's name, email, location and six-character PIN plus an optional cropped
 * profile photo. It writes the profile to the user's Firebase node, caches it in UserSession and
 * registers the account with a remote HTTP service. submitSetup validates input and then resolves
 * a photo in one of three ways: the default photo from constants, the stored photoUrl downloaded
 * to the local user image file, or a freshly picked image uploaded to storage. Once the user map
 * is written it calls finishSetup, which saves session data and runs CreateAccountTask; a success
 * code there starts a group fetch. The resulting UserGroupsUpdatedEvent, delivered by EventBus
 * only while the activity is resumed, opens MainActivity. The fields photoUrl, imagePath and
 * thumbImage carry state between the onCreate photo read, the crop result and submission.
 */
package com.obrador.masolo.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import errors.BackupMismatchException;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.obrador.masolo.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.action.PrefsStore;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.target.Target;

import io.realm.exceptions.RealmMigrationNeededException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import app.store.AppInfo;
import app.store.BackupRestorer;
import app.store.CropOptions;
import app.store.FileUtils;
import app.store.FirebaseRefs;
import app.store.FirebaseUsers;
import app.store.ImageUtils;
import app.store.MediaFiles;
import app.store.ServiceLauncher;
import app.store.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import events.UserGroupsUpdatedEvent;

public class SetupUserActivity extends AppCompatActivity{

    private static final String TAG = "SetupUserActivity";

    /**
     * Shown by finishSetup and kept up until the groups event arrives or account creation fails;
     * onPause and onResume also dismiss it when it is set.
     */
    private ProgressDialog progressDialog;
    private ProgressBar progressBar;
    private TextView privacyText;
    private EditText emailField,locationField,pinField,confirmPinField;



    EditText usernameField;
    private CircleImageView profileImage;
    /**
     * Null until the users/photo read in onCreate answers, "" when that node has no value,
     * otherwise the stored URL; submitSetup chooses its photo branch from these three states.
     */
    String photoUrl;
    /**
     * Local path of the cropped image copied in onActivityResult; when non-null, submitSetup
     * uploads this file instead of using photoUrl.
     */
    String imagePath;
    private Button submitButton;
    /**
     * Encoded thumbnail filled by buildUserDataWithThumb; finishSetup reuses it and builds one
     * itself only while it is still null.
     */
    private String thumbImage;
    /**
     * The backup restore in submitSetup runs only when this box is both visible and checked.
     */
    private CheckBox restoreBackupCheckBox;

    /**
     * Validates and saves the user's username and profile photo to network
     */
    private void submitSetup() {

        // Validate inputs
        if (TextUtils.isEmpty(usernameField.getText().toString())  || TextUtils.isEmpty(emailField.getText().toString())
                || TextUtils.isEmpty(locationField.getText().toString()) || TextUtils.isEmpty(pinField.getText().toString())
                || TextUtils.isEmpty(confirmPinField.getText().toString())){

            // Only the username gets an inline error; the dialog below covers every other empty
            // field.
            if (TextUtils.isEmpty(usernameField.getText().toString()))
                usernameField.setError(getString(R.string.username_is_empty));

            showErrorDialog("Il faudra remplir tous les Champs", "Erreur Parametres");
            return;
        }

        // A PIN containing any space or shorter than six characters is rejected, e.g. "12345"
        // (five characters) or "123 456".
        if(pinField.getText().toString().contains(" ") || pinField.getText().toString().length() < 6){
            showErrorDialog("Pas d'espace dans le champs du PIN ou il faut 6 caractères.", "Erreur Parametres");
            return;
        }

        if(confirmPinField.getText().toString().contains(" ") || confirmPinField.getText().toString().length() < 6){
            showErrorDialog("Pas d'espace dans le champs du PIN ou il faut 6 caractères.", "Erreur Parametres");
            return;
        }

        // Both fields already passed the space checks, so this is effectively an equality test,
        // e.g. "123456" against "123465" stops here.
        if(!pinField.getText().toString().replaceAll(" ","").equals(confirmPinField.getText().toString().replaceAll(" ",""))) {
            showErrorDialog("Erreur ... ", "Erreur Parametres");
            return;
        }

        // Non-cancelable dialog for the Firebase phase; each branch below dismisses it on both
        // success and failure before finishSetup shows progressDialog.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.loading));
        dialog.setCancelable(false);
        dialog.show();

        // Restore errors only show a toast, and setup goes on to the photo steps either way.
        if(restoreBackupCheckBox.getVisibility() == View.VISIBLE && restoreBackupCheckBox.isChecked()){
            try {
                new BackupRestorer(this).restore();
            } catch (IOException | RealmMigrationNeededException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.error_restoring_backup, Toast.LENGTH_SHORT).show();
            } catch (BackupMismatchException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.backup_file_mismatched, Toast.LENGTH_SHORT).show();
            }
        }

        // "" means the onCreate read found no stored photo and no image was picked, so the default
        // photo from constants is fetched and used.
        if(imagePath == null && (photoUrl != null && photoUrl.equals(""))){
            final File destFile = MediaFiles.getUserImageFile();

            // No photo yet: use the default profile photo
            FirebaseRefs.constantsRef.child("defaultUserProfilePhoto").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // With no default photo configured, the dialog closes and setup stops without
                    // any message.
                    if(dataSnapshot.getValue() == null){
                        dialog.dismiss();
                        return;
                    }

                    final String imageUrl = dataSnapshot.getValue(String.class);

                    // The default image is downloaded into the local user image file, and its URL
                    // itself is saved as the user's photo.
                    FirebaseStorage.getInstance().getReferenceFromUrl(imageUrl)
                            .getFile(destFile)
                            .addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
                                @Override
                                public void onComplete(Task<FileDownloadTask.TaskSnapshot> task) {
                                    if(!task.isSuccessful()){
                                        dialog.dismiss();
                                        showNoInternetSnackbar();
                                        return;
                                    }

                                    String userName = usernameField.getText().toString();

                                    // Passing the downloaded file's path makes the thumbnail come
                                    // from that image and caches it in thumbImage.
                                    HashMap<String, Object> userMap = buildUserDataWithThumb(userName, imageUrl, destFile.getPath());

                                    // updateChildren merges only these keys into the user's node
                                    // and leaves its other children in place.
                                    FirebaseRefs.usersRef.child(FirebaseUsers.currentUid()).updateChildren(userMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            dialog.dismiss();
                                            if(!task.isSuccessful()){
                                                showNoInternetSnackbar();
                                                return;
                                            }

                                            finishSetup(destFile);
                                        }
                                    });
                                }
                            });
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    dialog.dismiss();
                    showNoInternetSnackbar();
                }
            });
        }
        else if(imagePath == null && photoUrl == null){
            // photoUrl is still null when the onCreate read has not answered or was cancelled, so
            // nothing is written and a connectivity error is shown.
            dialog.dismiss();
            showNoInternetSnackbar();
        }
        else if(imagePath == null){
            // No picked image and a non-empty stored URL: the existing photo is downloaded so
            // finishSetup has a local file for the session and the thumbnail.
            final File destFile = MediaFiles.getUserImageFile();

            FirebaseStorage.getInstance().getReferenceFromUrl(photoUrl)
                    .getFile(destFile)
                    .addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onComplete(Task<FileDownloadTask.TaskSnapshot> task) {
                            if(!task.isSuccessful()){
                                dialog.dismiss();
                                showNoInternetSnackbar();
                                return;
                            }

                            // buildUserData adds no thumbImg and leaves thumbImage null, so
                            // finishSetup builds the thumbnail from destFile instead.
                            HashMap<String, Object> userMap = buildUserData(usernameField.getText().toString(), photoUrl);

                            FirebaseRefs.usersRef.child(FirebaseUsers.currentUid()).updateChildren(userMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    dialog.dismiss();
                                    if(!task.isSuccessful()){
                                        showNoInternetSnackbar();
                                        return;
                                    }
                                    finishSetup(destFile);
                                }
                            });
                        }
                    });
        }
        else {

            // Each upload gets a random UUID name under the images reference, so every submission
            // stores a separate object.
            final StorageReference photoRef = FirebaseRefs.images.child(UUID.randomUUID().toString()+".jpg");

            photoRef.putFile(Uri.fromFile(new File(imagePath)))
                    .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                        @Override
                        public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                            // Rethrowing makes the chained task fail, which sends the listener
                            // below into its failure branch.
                            if(!task.isSuccessful()){
                                throw task.getException();
                            }

                            Log.e(TAG, "File Up "+photoRef.getDownloadUrl().toString());

                            // Chains into the download URL request; the resulting Uri becomes the
                            // stored photo value.
                            return photoRef.getDownloadUrl();
                        }
                    })
                    .addOnCompleteListener(new OnCompleteListener<Uri>() {
                        @Override
                        public void onComplete(Task<Uri> task) {
                            if(task.isSuccessful()){
                                Uri downloadUrl = task.getResult();

                                // The thumbnail is made from the local imagePath file, not from
                                // the uploaded copy.
                                HashMap<String, Object> userMap = buildUserDataWithThumb(usernameField.getText().toString(), downloadUrl.toString(), imagePath);
                                FirebaseRefs.usersRef.child(FirebaseUsers.currentUid()).updateChildren(userMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        // Dismiss and remove progress dialog
                                        dialog.dismiss();
                                        if (!task.isSuccessful()) {
                                            showNoInternetSnackbar();
                                            return;
                                        }

                                        finishSetup(new File(imagePath));
                                    }
                                });
                            }
                            else {
                                dialog.dismiss();
                                showNoInternetSnackbar();
                            }
                        }
                    });
        }
    }

    /**
     * Builds the keys merged into the user's node: photo, name, phone and the default status; ver
     * is added only when AppInfo returns a non-empty version.
     */
    final HashMap<String, Object> buildUserData(String name, String img){
        HashMap<String, Object> userMap = new HashMap<>();
        userMap.put("photo", img);
        userMap.put("name", name);

        userMap.put("phone", FirebaseUsers.getPhoneNumber());
        userMap.put("status", getString(R.string.default_status));

        String appVersion = AppInfo.getAppVersion(SetupUserActivity.this);
        if (!appVersion.equals(""))
            userMap.put("ver", appVersion);

        return userMap;
    }

    /**
     * Same keys as buildUserData plus thumbImg. A non-null path is loaded, shrunk to a thumbnail,
     * encoded and also kept in thumbImage for finishSetup. A null path adds no thumbImg and leaves
     * thumbImage unchanged.
     */
    final HashMap<String, Object> buildUserDataWithThumb(String name, String photo, String destFile){
        HashMap<String, Object> userMap = new HashMap<>();
        userMap.put("photo", photo);
        userMap.put("name", name);
        userMap.put("phone", FirebaseUsers.getPhoneNumber());
        userMap.put("status", getString(R.string.default_status));

        String appVersion = AppInfo.getAppVersion(SetupUserActivity.this);
        if (!appVersion.equals(""))
            userMap.put("ver", appVersion);

        if(destFile != null){
            thumbImage = ImageUtils.encodeToString(ImageUtils.makeThumbnail(ImageUtils.loadBitmap(destFile)));
            userMap.put("thumbImg", thumbImage);
        }

        return userMap;
    }

    /**
     * Parsing with an empty default region means the number must carry a leading + and country
     * code; it is then formatted INTERNATIONAL, e.g. +33612345678 becomes +33 6 12 34 56 78. A
     * parse failure is only logged and nothing is saved.
     */
    private void saveLocalData(){
        PhoneNumberUtil formatter = PhoneNumberUtil.getInstance();
        try
        {
            UserSession.setFormattedPhoneNumber(formatter.format(formatter.parse(FirebaseUsers.getPhoneNumber(),""), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the profile in UserSession and then starts account creation; when thumbImage is null,
     * destFile must be a readable image because the thumbnail is rebuilt from it.
     */
    final void finishSetup(File destFile){
        // Save data to shared preferences to be used later
        UserSession.setUserPhotoPath(destFile.getPath());

        if (thumbImage==null)
            thumbImage = ImageUtils.encodeToString(ImageUtils.makeThumbnail(ImageUtils.loadBitmap(destFile.getPath())));
        UserSession.setThumbImage(thumbImage);

        UserSession.setUserName(usernameField.getText().toString());
        UserSession.setPhoneNumber(FirebaseUsers.getPhoneNumber());
        UserSession.setCountryCode(FirebaseUsers.getPhoneNumber());
        UserSession.setStatus(getString(R.string.default_status));
        saveLocalData();

        // Held in the field so that the groups event handler, onPause, onResume and
        // CreateAccountTask's failure path can dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Create the user account on the remote server
        String tokenfcm = FirebaseInstanceId.getInstance().getToken();
        // countrylocation is read from the session, and contactnumber is the phone number stored a
        // few lines above.
        String countrylocation = UserSession.getCountryLocation();
        String contactnumber = UserSession.getPhoneNumber();

        // Values passed through JSONObject.quote arrive escaped and quoted; contactnumber has
        // every + removed, e.g. +33612345678 is sent as 33612345678.
        String json = "{"+"\n"+
                "\t"+"\"noms\": "+JSONObject.quote(usernameField.getText().toString())+","+"\n"+
                "\t"+"\"prenom\": "+JSONObject.quote(emailField.getText().toString())+","+"\n"+
                "\t"+"\"email\": "+JSONObject.quote(emailField.getText().toString())+","+"\n"+
                "\t"+"\"contactnumber\": \""+contactnumber.replaceAll("\\+","")+"\","+"\n"+
                "\t"+"\"pinapplication\": "+JSONObject.quote(pinField.getText().toString())+","+"\n"+
                "\t"+"\"countrylocation\": \""+countrylocation+"\","+"\n"+
                "\t"+"\"tokenfcm\": \""+tokenfcm+"\","+"\n"+
                "\t"+"\"phoneserial\": \"1111111\","+"\n"+
                "\t"+"\"uptokensys\": null"+"\n"+
                "}";

        // Index 0 is the JSON body; index 1, the email, is used only in log lines.
        new CreateAccountTask().execute(json, emailField.getText().toString());
    }



    /**
     * Posts the account JSON off the main thread and returns the server's responseCode, or
     * "UNDEFINED" when the call or its parsing fails; onPostExecute decides success on the main
     * thread.
     */
    private class CreateAccountTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {

            Log.d(TAG, "Account Creation Start : "+strings[1]);

            OkHttpClient client = new OkHttpClient();
            // Connect and read timeouts of 15 seconds each cap the wait before an IOException
            // turns the result into UNDEFINED.
            client.setConnectTimeout(15, TimeUnit.SECONDS);
            client.setReadTimeout(15, TimeUnit.SECONDS);
            String json = strings[0];
            RequestBody body = RequestBody.create(MediaType.parse("application/json"),json);

            Log.d(TAG, "Account Creation : "+strings[1]);

            Request request = new Request.Builder()
                    .url("https://api.backend.example:8543/api/service/v1/account")
                    .post(body )
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Cache-Control", "no-cache")
                    .addHeader("Postman-Token", "00000000-0000-0000-0000-000000000000")
                    .build();
            try {
                // Blocking call; the body must be a JSON object holding both responseCode and
                // codeid, or getString throws JSONException and UNDEFINED is returned.
                String responseString = client.newCall(request).execute().body().string();
                JSONObject jsonObject = new JSONObject(responseString);
                String responsecode = jsonObject.getString("responseCode");
                String codeid = jsonObject.getString("codeid");
                // codeid is stored before the response code is checked, so it is kept even when
                // creation is later treated as failed.
                UserSession.setCodeId(codeid);
                Log.d(TAG, "Account Creation Response: "+responseString);
                Log.d(TAG, "Account Creation Response Code: "+responsecode);
                return responsecode;
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "Account Creation IOException ERREUR : "+e.getMessage());
            } catch (JSONException e) {
                Log.d(TAG, "Account Creation JSONException ERREUR : "+e.getMessage());
                e.printStackTrace();
            }
            return "UNDEFINED";
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d(TAG, "Account Creation Response O: "+s);
            // uName is saved whatever the response code turns out to be.
            PrefsStore.setPref(SetupUserActivity.this, "uName",usernameField.getText().toString());
            // Only 001 or 002 count as success once spaces are stripped, e.g. " 001" passes and
            // UNDEFINED fails. On success progressDialog stays open until the groups event
            // arrives.
            if(s.replaceAll(" ","").equals("001") || s.replaceAll(" ","").equals("002")){
                Log.d(TAG, "Account Creation Response OnPost Code SUCCESS: "+s);
                PrefsStore.setPref(SetupUserActivity.this, "pin", pinField.getText().toString());
                Toast.makeText(getApplicationContext(),"Compte Créer avec Succes ", Toast.LENGTH_LONG).show();
                UserSession.setUserInfoSaved(true);
                // Completion comes back as UserGroupsUpdatedEvent at
                // fetchingGroupsAndBroadcastsComplete, which only runs while this activity is
                // registered between onResume and onPause.
                ServiceLauncher.fetchUserGroups(SetupUserActivity.this);
            }
            else{
                Log.d(TAG, "Account Creation OnPost Code FAILED: "+s);
                progressDialog.dismiss();
                showErrorDialog("Erreur de Création Utilisateur", "Erreur Utilisateur");
            }


        }
    }


    private void openMainActivity(){
        Intent mainIntent = new Intent(this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK removes the current task, so Back from MainActivity
        // does not return to setup.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainIntent);
        finish();
    }


    public void showErrorDialog(String message, String title)
    {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setTitle(title);
        // The OK button does nothing beyond closing the dialog.
        bld.setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Invoked by EventBus once the fetch started in onPostExecute finishes; it marks groups as
     * fetched and leaves setup.
     */
    @Subscribe
    public void fetchingGroupsAndBroadcastsComplete(UserGroupsUpdatedEvent event){
        UserSession.setGroupsFetched(true);
        progressDialog.dismiss();
        openMainActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only crop results are handled; a cancelled crop, neither OK nor the error code, changes
        // nothing.
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImageView.CropResult result = CropImage.getActivityResult(data);

            if(resultCode == Activity.RESULT_OK){
                Uri uri = result.getUri();

                File destImageFile = MediaFiles.getUserImageFile();

                try {
                    // Copies the crop output into the shared user image file; imagePath is set
                    // only after a successful copy, so a failed copy keeps the previous choice.
                    FileUtils.copyFile(uri.getPath(), destImageFile);

                    Glide.with(this).load(destImageFile).into(profileImage);
                    imagePath = destImageFile.getPath();
                    progressBar.setVisibility(View.GONE);

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.could_not_get_this_image, Toast.LENGTH_SHORT).show();
                }
            }
            else if(resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, R.string.could_not_get_this_image, Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_register);


        usernameField = (EditText) findViewById(R.id.et_username_setup);
        profileImage = (CircleImageView) findViewById(R.id.user_img_setup);
        submitButton = (Button) findViewById(R.id.fab_setup_userx);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_setup_user_img);
        restoreBackupCheckBox = (CheckBox) findViewById(R.id.check_text_view_number);


        emailField = (EditText) findViewById(R.id.userEmailIdab);
        locationField = (EditText) findViewById(R.id.locationab);
        pinField = (EditText) findViewById(R.id.idcard);
        confirmPinField = (EditText) findViewById(R.id.idcard1);
        privacyText = (TextView) findViewById(R.id.txt_privacyx);



        // One-time read of the stored photo that sets photoUrl for submitSetup; a cancelled read
        // leaves photoUrl null and the progress bar visible.
        FirebaseRefs.usersRef.child(FirebaseUsers.currentUid()).child("photo").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // "" marks "read answered, no photo", which submitSetup tells apart from the null
                // "not answered yet".
                if(dataSnapshot.getValue() == null){
                    photoUrl = "";
                    progressBar.setVisibility(View.GONE);
                    return;
                }

                photoUrl = dataSnapshot.getValue(String.class);

                // The listener hides the spinner on both load failure and success; returning false
                // lets Glide still place the image or its error drawable.
                Glide.with(SetupUserActivity.this)
                        .load(photoUrl)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(profileImage);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        /**
         * Sets the click listener for submitButton
         */
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSetup();
            }
        });

        /**
         * Opens the image picker when the profile image is tapped
         */
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImagePicker();
            }
        });

        /**
         * Submits when the keyboard's done action is pressed in usernameField
         */
        usernameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitSetup();
                    return true;
                }

                return false;
            }
        });

        if(BackupRestorer.backupExists()){
            restoreBackupCheckBox.setVisibility(View.GONE);
        }
        else {
            restoreBackupCheckBox.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with the registration in onResume; an event posted while paused
        // is not delivered to this activity.
        super.onPause();
        // unregister for EventBus
        EventBus.getDefault().unregister(this);

        // Dismiss dialog if activity is no longer in focus
        if(progressDialog != null)
            progressDialog.dismiss();
    }


    @Override
    protected void onResume() {
        // register to EventBus to get notified when the user's groups have been fetched
        EventBus.getDefault().register(this);
        super.onResume();
        // If setup is already complete, for example on returning to this screen, the activity goes
        // straight to MainActivity.
        if (UserSession.isSetupComplete()) {
            if(progressDialog != null)
                progressDialog.dismiss();
            UserSession.setGroupsFetched(true);
            openMainActivity();
        }
    }

    /**
     * Opens image picker activity
     */
    private void openImagePicker() {
        // The crop result returns through onActivityResult with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropOptions.defaultOptions().start(this);
    }

    /**
     * Shown on every network failure path in submitSetup, including a photo read that has not
     * answered yet.
     */
    final void showNoInternetSnackbar(){
        Snackbar.make(findViewById(android.R.id.content), R.string.no_internet_connection, Snackbar.LENGTH_SHORT).show();
    }

}
