package com.obrador.masolo.additions.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.action.AppUtils;
import app.store.NetworkUtils;
import app.store.UserSession;

import util.NetworkUtil;

import com.obrador.masolo.R;
import com.obrador.masolo.additions.DonCreationActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import dialogs.DialogGravity;
import dialogs.ResultDialog;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

/**
 * Screen that gets one identity photo from the camera or gallery, shows it, and posts it as Base64
 * inside a JSON body to the identity endpoint for the signed-in phone's account, then reports the
 * outcome in a dialog that closes the screen.
 */
public class IdentityTake1PicActivity extends AppCompatActivity {

    private Button takePhotoButton;
    private Button takePhotoAltButton;

    private Button nextButton;
    private ImageView photoView;
    private ImageView secondPhotoView;
    /**
     * Holds the text of the last camera or gallery choice from the source dialog, so that
     * onRequestPermissionsResult can repeat that same action; it stays null until a choice is
     * made.
     */
    private String selectedOption;

    // Progress dialog shown during the upload
    private ProgressDialog progressDialog;
    /**
     * These two codes tell onActivityResult which launcher a result came from: 0 is the camera and
     * 1 is the gallery chooser.
     */
    private int cameraRequestCode = 0, galleryRequestCode = 1;
    /**
     * The fully qualified class name, used as the tag for every log line written by the upload
     * task.
     */
    private String logTag = IdentityTake1PicActivity.class.getName();

    // launch camera & gallery
    private void launchCamera() {
        Intent cameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, this.cameraRequestCode);
    }

    private void openGallery() {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(photoPickerIntent,
                this.getString(R.string.selcfich)), this.galleryRequestCode);
    }

    private void bindViews() {
        this.takePhotoButton = (Button) this.findViewById(R.id.takephoto);

        this.takePhotoAltButton = (Button) this.findViewById(R.id.takephoto1);

        this.nextButton = (Button) this.findViewById(R.id.suivant);

        this.photoView = (ImageView) this.findViewById(R.id.ivImage);

        this.secondPhotoView = (ImageView) this.findViewById(R.id.ivImage1);

    }

    // save the camera thumbnail to the app's private storage and show it
    private void saveCameraBitmap(Intent lastResultIntent) {
        // With no output location in the capture intent, the camera returns only a small thumbnail
        // bitmap in the "data" extra. That thumbnail is both the saved copy and the image shown.
        Bitmap thumbnail = (Bitmap) lastResultIntent.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        // Naming the file by the current time in milliseconds gives each capture its own file in
        // private storage, so earlier captures are not overwritten.
        File imageFile = new File(this.getFilesDir(),
                System.currentTimeMillis() + ".jpg");

        // A failed write is only printed. The thumbnail is still shown below, so the upload can go
        // ahead without a saved file.
        try {
            imageFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(imageFile);
            try {
                fos.write(bytes.toByteArray());
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        this.photoView.setVisibility(View.VISIBLE);
        this.photoView.setImageBitmap(thumbnail);
    }

    // show image from gallery as bitmap
    private void showGalleryImage(Intent lastResultIntent) {
        Bitmap bitmap = null;
        // A null result intent, or a failed load, leaves the bitmap null, and the view is then
        // given null.
        if (lastResultIntent != null) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(this
                        .getContentResolver(), lastResultIntent.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        this.photoView.setVisibility(View.VISIBLE);
        this.photoView.setImageBitmap(bitmap);
    }

    // show dialog for selection of image source (camera, gallery or cancel)
    private void showImageSourceDialog() {
        // The options are matched by their displayed text rather than by index, so each branch
        // below compares against the same string resources used to build this array.
        final CharSequence[] options = new CharSequence[]{
                this.getString(R.string.prdrephot),
                this.getString(R.string.choiphot),
                this.getString(R.string.anuphot)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.ajopho));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                NetworkUtil.hideKeyboard(IdentityTake1PicActivity.this);
                if (options[which].equals(IdentityTake1PicActivity.this
                        .getString(R.string.prdrephot))) {
                    // The choice is stored before launching, so a later permission callback knows
                    // which action to repeat.
                    selectedOption = IdentityTake1PicActivity.this
                            .getString(R.string.prdrephot);
                    launchCamera();
                } else if (options[which].equals(IdentityTake1PicActivity.this
                        .getString(R.string.choiphot))) {
                    selectedOption = IdentityTake1PicActivity.this
                            .getString(R.string.choiphot);
                    openGallery();
                } else if (options[which].equals(IdentityTake1PicActivity.this
                        .getString(R.string.anuphot))) {
                    // Cancel only closes the dialog and leaves any earlier photo and choice in
                    // place.
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * A fail value of 0 keeps the success image visible, and any other value hides it. Whichever
     * path is taken, pressing OK finishes the activity, so failure dialogs also leave this screen.
     */
    private void showResultDialog(String title, String message, int fail) {

        // The dialog cannot be cancelled, so its OK button is the only way out, and that button
        // runs finish().
        ResultDialog resultDialog = new ResultDialog.Builder(this)
                .title(title).gravity(DialogGravity.CENTER)
                .layout(R.layout.success_dialog, true).positiveText("OK")
                .cancelable(false).headerColor(R.color.colorPrimary)
                .callback(new ResultDialog.ButtonCallback() {

                    @Override
                    public void onPositiveClick(ResultDialog dailog) {

                        super.onPositiveClick(dailog);
                        dailog.dismiss();
                        IdentityTake1PicActivity.this.finish();
                    }

                }).create();

        final View resultDialogView = resultDialog.getView();

        TextView messageTv = (TextView) resultDialogView.findViewById(
                R.id.message);

        ImageView imageSuccess = (ImageView) resultDialogView
                .findViewById(R.id.success);

        if (fail != 0) {
            imageSuccess.setVisibility(View.GONE);
        }
        messageTv.setText(message);
        resultDialog.show();

    }

    /**
     * Encode the given bitmap to a Base64 string.
     *
     * @param bitmap The bitmap to be encoded.
     * @return The Base64 encoded string.
     */
    public String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 90 here. The encoded size
        // depends only on the bitmap's pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, byteArrayOS);
        byte[] arrayImage = byteArrayOS.toByteArray();
        return Base64.encodeToString(arrayImage, Base64.DEFAULT);
    }

    // activity result callback
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers are ignored, so the view keeps whatever image it showed
        // before.
        if (resultCode == RESULT_OK) {
            if (requestCode == this.galleryRequestCode) {
                this.showGalleryImage(data);
            } else if (requestCode == this.cameraRequestCode) {
                this.saveCameraBitmap(data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before bindViews, because findViewById only finds views in the
        // content already set.
        this.setContentView(R.layout.activity_identity_take1_pic);
        this.bindViews();

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle(this.getString(R.string.idenfic));

        // event takePhotoButton click
        this.takePhotoButton
                .setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        IdentityTake1PicActivity.this.showImageSourceDialog();
                    }

                });

        // event takePhotoAltButton click
        this.takePhotoAltButton
                .setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        IdentityTake1PicActivity.this.showImageSourceDialog();
                    }

                });

        // event nextButton click
        this.nextButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String dateLog = AppUtils.todayIso();

                // Local Shop data
                String telephone = UserSession.phoneNumber();

                // Every '+' is removed, so "+243812345678" becomes "243812345678".
                String iddonator = telephone.replaceAll("\\+", "");

                // For numbers with the 243 prefix, characters 3 to 11 are kept, giving nine
                // digits: "243812345678" becomes "812345678". A stripped number shorter than 12
                // characters makes substring throw, and this step runs outside the try block
                // below.
                if (telephone.replaceAll("\\+", "").startsWith("243")) {
                    iddonator = telephone.replaceAll("\\+", "").substring(3, 12);
                }

                // With no image in the main photo view, a failure dialog is shown, and its OK
                // button closes the screen.
                if (IdentityTake1PicActivity.this.photoView.getDrawable() == null) {
                    IdentityTake1PicActivity.this.showResultDialog(IdentityTake1PicActivity.this.getString(R.string.checkout_failed_title), IdentityTake1PicActivity.this.getString(R.string.selectionneimage), 1);

                } else {
                    try {

                        if (IdentityTake1PicActivity.this.photoView.getDrawable() == null) {
                            IdentityTake1PicActivity.this.showResultDialog(IdentityTake1PicActivity.this.getString(R.string.checkout_failed_title), IdentityTake1PicActivity.this.getString(R.string.selectionneimageid), 1);
                        } else {
                            // A five-character value from DonCreationActivity.randomAlphanumeric
                            // becomes the "id" field of the request body.
                            String i = DonCreationActivity.randomAlphanumeric(5);

                            // The JSON is built by string concatenation, so none of these values
                            // is escaped. Base64.DEFAULT inserts line breaks into the encoded
                            // photo, and they are removed before it goes into the "photo" string.
                            String donToKadima = "{\t\"id\": \"" + i + "\",\n" +
                                    "\t\"idaccount\": \"" + iddonator.replaceAll("\\+", "") + "\",\n" +
                                    "\t\"photo\": \"" + encodeBitmapToBase64(((BitmapDrawable) IdentityTake1PicActivity.this.photoView.getDrawable()).getBitmap()).replace("\n", "") + "\",\n" +
                                    "\t\"datelog\": \"" + dateLog + "\"\n" +
                                    "}";

                            // The progress dialog is kept in a field so that onPostExecute, which
                            // runs later on the main thread, can dismiss it.
                            if (NetworkUtils.isOnline(IdentityTake1PicActivity.this)) {
                                IdentityTake1PicActivity.this.progressDialog = new ProgressDialog(
                                        IdentityTake1PicActivity.this, R.style.MyAlertDialogStyle);
                                IdentityTake1PicActivity.this.progressDialog
                                        .setMessage(IdentityTake1PicActivity.this.getString(R.string.payprocess));
                                IdentityTake1PicActivity.this.progressDialog.setIndeterminate(false);
                                IdentityTake1PicActivity.this.progressDialog.setCancelable(false);
                                IdentityTake1PicActivity.this.progressDialog.show();
                                // The order matters: params[0] is the JSON body and params[1] is
                                // the account id that the task puts into the URL and the result
                                // string.
                                new IdentityUploadTask().execute(new String[]{donToKadima, iddonator});
                            } else {
                                // When offline, no request is made and a failure dialog with fixed
                                // text is shown.
                                IdentityTake1PicActivity.this.showResultDialog("Echec",
                                        "Pas des connection Internet. Veuillez réessayer", 1);
                            }

                        }

                    } catch (Exception e) {
                        // Any exception thrown while building or sending, including a bad cast or
                        // encoding error, is shown as the image-selection message followed by " or
                        // " and the exception message.
                        IdentityTake1PicActivity.this.showResultDialog(IdentityTake1PicActivity.this.getString(R.string.checkout_failed_title), IdentityTake1PicActivity.this.getString(R.string.selectionneimageids) + " or " + e.getMessage(), 1);
                    }
                }
            }

        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar up arrow closes the screen directly instead of navigating to a parent.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only request code 123 is handled. When the first permission is granted, the stored
        // camera or gallery choice is launched again, and a denial does nothing.
        if (requestCode == 123) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (this.selectedOption.equals(this
                        .getString(R.string.prdrephot))) {
                    this.launchCamera();
                } else if (this.selectedOption.equals(this
                        .getString(R.string.choiphot))) {
                    this.openGallery();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always finishes this activity, even while a dialog from this screen is showing.
        this.finish();
    }

    /**
     * Sends the upload off the main thread and returns a pipe-separated status string, which
     * onPostExecute reads back on the main thread to pick the result dialog.
     */
    private class IdentityUploadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String codePaiment;

            OkHttpClient client = new OkHttpClient();

            // Only the connect timeout is set, to 15 seconds; reads and writes keep the client's
            // defaults.
            client.setConnectTimeout(15L, TimeUnit.SECONDS);

            MediaType mediaType = MediaType.parse("application/json");

            RequestBody body = RequestBody.create(mediaType, params[0]);

            // The logged body includes the entire Base64 photo.
            Log.d(logTag, "Don Creation Request : " + params[1] + " - " + params[0]);

            // The account id becomes a path segment of the URL, which is built exactly as written,
            // including its double slash and query text.
            Request request = new Request.Builder()
                    .url("https://api.service.example:8543/ushop//v1/" + params[1] + "/identikyc1?Idcreation")
                    .post(body)
                    .header("Content-Type", "application/json")
                    .header("Cache-Control", "no-cache")
                    .header("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                    .build();

            try {
                Response response = client.newCall(request).execute();

                // The body is read as a string before the status code is taken, so the body text
                // is available to both branches below.
                String responseCode = response.body().string();

                final int httpres = response.networkResponse().code();//get the status code

                Log.d(logTag, "Don httpres avant SendDonCreationTask : " + httpres);

                Log.d(logTag, "Don response SendDonCreationTask : " + responseCode);
                Log.d(logTag, "Payement Response SendPaymentC2BTask: " + responseCode);
                Log.d(logTag, "Payement responseCode SendPaymentC2BTask: " + responseCode);
                Log.d(logTag, "Payement httpres SendPaymentC2BTask: " + httpres);

                // With status 200, body "OK" and account "812345678", the result is
                // "OK|812345678|OK-OK".
                if (httpres == 200) {

                    // The result is pipe-separated, with the account id in the second field. The
                    // body appears twice more after it.
                    codePaiment = responseCode + "|" + params[1] + "|" + responseCode + "-" + responseCode;

                } else {

                    // Any other status puts the code first: a 500 for account "812345678" gives
                    // "500|812345678|RIEN".
                    codePaiment = httpres + "|" + params[1] + "|" + "RIEN";

                }

            } catch (IOException e) {
                e.printStackTrace();
                Log.d(logTag, "Payement IOException SendPaymentC2BTask: " + e.getMessage());
                // On a network or I/O failure the result is just "UNDEFINED", with no account
                // field.
                codePaiment = "UNDEFINED";
            }


            return codePaiment;
        }

        @Override
        protected void onPostExecute(String result) {

            // The dialog is dismissed first, so it closes on every outcome, including "UNDEFINED".
            progressDialog.dismiss();
            Log.d(logTag, "Payement GETTING OnPost Code SendPaymentC2BTask : " + result);

            // The first pipe-separated field is either the response body or the status code, and
            // it is used only for logging.
            String codePaiment = result.split("\\|")[0].toString();

            Log.d(logTag, "Payement GETTING OnPost ON CODE ONLY  SendPaymentC2BTask : " + codePaiment);


            // Success is decided from the result text, not the status. For a 200, the result
            // starts with the body, so the success dialog shows only when the body, with spaces
            // removed, begins with "200". A non-200 result such as "500|..." or "UNDEFINED" gets
            // the error dialog.
            if (result.replaceAll(" ", "").startsWith("200")) {
                showResultDialog(getString(R.string.longognya), getString(R.string.identloadsucce), 0);

            } else {
                showResultDialog(getString(R.string.erreur), getString(R.string.erreurechecmgs), 1);
            }

        }
    }

}
