/*
 * Collects a photo of an identity document together with its type, number and expiry date, and
 * posts them as JSON to a remote identity endpoint. A photo button opens showPhotoOptions, which
 * starts the camera or gallery; onActivityResult passes the result to a handler that puts the
 * bitmap into photoImage. The next button reads the bitmap back from that view, checks the fields,
 * builds requestJson, shows progressDialog and runs IdentityUploadTask off the main thread. Its
 * onPostExecute dismisses that dialog and either opens the selfie screen or shows a result dialog.
 * The spinner sets selectedCode, and selectedOption lets the permission callback repeat the photo
 * choice.
 */
package com.obrador.masolo.additions.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obrador.masolo.R;
import com.obrador.masolo.additions.DonCreationActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.action.AppUtils;
import app.store.NetworkUtils;
import app.store.UserSession;

import util.NetworkUtil;
import dialogs.DialogGravity;
import dialogs.ResultDialog;

import org.json.JSONObject;

import models.CategoryItem;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

public class IdentityTakePicActivity extends AppCompatActivity {

    /**
     * Id of the chosen document type from documentTypes, set by the spinner listener and sent as
     * "idtype".
     */
    private String selectedCode;
    /**
     * Remembers which photo source the user picked, so onRequestPermissionsResult can launch it
     * again after a grant.
     */
    private String selectedOption;

    private Button takePhotoButton;
    private Button takePhotoButton1;
    private EditText idNumberField;
    private EditText expiryDateField;
    private Spinner categorySpinner;
    private ImageView photoImage;
    private ImageView photoImage1;
    private Button nextButton;
    private String selectedLabel;

    /**
     * Spinner entries, indexed by the spinner position the listener receives.
     */
    private List<CategoryItem> documentTypes;

    DatePickerDialog datePickerDialog;

    //Variable Used To Distinguish Between The Gallery Open and The Camera
    private int CAPTURE_IMAGE_REQUEST_CODE = 0;
    /**
     * The two codes only need to differ, since onActivityResult tells camera and gallery results
     * apart by them.
     */
    private int GALLERY_IMAGE_REQUEST_CODE = 1;


    //Progress Dialog shown while the identity document is uploaded
    private ProgressDialog progressDialog;

    //Json Object holding the identity data sent to the server
    JSONObject requestJson;
    private String logTag = IdentityTakePicActivity.class.getName();


    /**
     * No output file is given, so the camera returns only a small bitmap in the "data" extra,
     * which handleCameraResult reads.
     */
    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * Asks any app that can return an image for a content Uri, shown through a chooser;
     * handleGalleryResult turns that Uri into a bitmap.
     */
    private void launchGalleryPicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.selcfich)), GALLERY_IMAGE_REQUEST_CODE);
    }

    /**
     * Must run after setContentView in onCreate, or every lookup returns null.
     */
    private void bindViews() {
        takePhotoButton = findViewById(R.id.takephoto);
        takePhotoButton1 = findViewById(R.id.takephoto1);
        idNumberField = findViewById(R.id.userpiecenumberIdab);
        expiryDateField = findViewById(R.id.userpieceexpiryIdab);
        categorySpinner = findViewById(R.id.categorie);
        nextButton = findViewById(R.id.suivant);
        photoImage = findViewById(R.id.ivImage);
        photoImage1 = findViewById(R.id.ivImage1);
    }

    /**
     * Shows the camera thumbnail in photoImage and also writes it as a JPEG at quality 90 into the
     * app's private files directory.
     */
    private void handleCameraResult(Intent data) {
        Bitmap photo = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        // The name is the current time in milliseconds, so each capture gets a new file rather
        // than overwriting an earlier one.
        File myDir = new File(getFilesDir(), System.currentTimeMillis() + ".jpg");
        try {
            myDir.createNewFile();
            try (FileOutputStream fo = new FileOutputStream(myDir)) {
                fo.write(stream.toByteArray());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs even when writing the file failed, because the preview does not depend on the saved
        // copy.
        photoImage.setVisibility(View.VISIBLE);
        photoImage.setImageBitmap(photo);
    }

    /**
     * Loads the chosen image at full size through the content resolver and shows it in the same
     * photoImage the camera uses.
     */
    private void handleGalleryResult(Intent data) {
        Bitmap bitmap = null;
        try {
            if (null != data) {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With no data or a failed load the bitmap is null, which clears the image; the next
        // button then reports a missing photo.
        photoImage.setVisibility(View.VISIBLE);
        photoImage.setImageBitmap(bitmap);
    }

    /**
     * Offers camera, gallery or cancel; the option texts double as the keys compared in the click
     * handler and in onRequestPermissionsResult.
     */
    private void showPhotoOptions() {
        final CharSequence[] options = { getString(R.string.prdrephot), getString(R.string.choiphot), getString(R.string.anuphot)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ajopho));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Permissions are requested on every choice, and the launch below runs straight
                // away as well; a later grant launches the same source again.
                NetworkUtil.requestPermissions(IdentityTakePicActivity.this);
                if (options[item].equals(getString(R.string.prdrephot))) {
                    selectedOption = getString(R.string.prdrephot);
                    launchCamera();
                }
                else if (options[item].equals(getString(R.string.choiphot))) {
                    selectedOption = getString(R.string.choiphot);
                    launchGalleryPicker();
                }
                else if (options[item].equals(getString(R.string.anuphot))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    /**
     * Shows a result dialog that can only be closed with its OK button; a non-zero
     * takesuccesimgeOut hides the success image, and 0 keeps it.
     */
    private void showResultDialog(String title, String message,int takesuccesimgeOut )

    {

        ResultDialog resultDialog = new ResultDialog.Builder(this)
                .title(title)
                .titleGravity(DialogGravity.CENTER)
                .customView(R.layout.success_dialog, true)
                .positiveText("OK")
                .cancelable(false)
                .colorRes(R.color.colorPrimary)
                .callback(new ResultDialog.ButtonCallback() {
                    @Override
                    public void onPositive(ResultDialog dialog) {
                        super.onPositive(dialog);
                        dialog.dismiss();
                    }
                })
                .build();

        View view = resultDialog.getCustomView();
        TextView messages = (TextView) view.findViewById(R.id.message);
        ImageView successimg = view.findViewById(R.id.success);

        if (takesuccesimgeOut != 0) {


            successimg.setVisibility(View.GONE);

        }

        messages.setText(message);

        resultDialog.show();

    }


    /**
     * Same dialog as showResultDialog, except that OK also finishes the activity; the upload's
     * success path uses it with 0 so the success image shows.
     */
    private void showResultDialogAndFinish(String title, String message, int takesuccesimgeOut)

    {

        ResultDialog resultDialog = new ResultDialog.Builder(this)
                .title(title)
                .titleGravity(DialogGravity.CENTER)
                .customView(R.layout.success_dialog, true)
                .positiveText("OK")
                .cancelable(false)
                .colorRes(R.color.colorPrimary)
                .callback(new ResultDialog.ButtonCallback() {
                    @Override
                    public void onPositive(ResultDialog dialog) {
                        super.onPositive(dialog);
                        dialog.dismiss();
                        // Closing the screen here returns the user to the previous activity once
                        // the success message is acknowledged.
                        finish();

                    }
                })
                .build();

        View view = resultDialog.getCustomView();
        TextView messages = (TextView) view.findViewById(R.id.message);
        ImageView successimg = view.findViewById(R.id.success);

        if (takesuccesimgeOut != 0) {


            successimg.setVisibility(View.GONE);

        }

        messages.setText(message);

        resultDialog.show();

    }

    /*
     * Encodes the bitmap as a Base64 PNG string.
     */
    public String encodeBitmap(Bitmap bitmap) {

        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();

        // PNG is lossless, so the quality argument 90 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, byteArrayBitmapStream);
        byte[] b = byteArrayBitmapStream.toByteArray();

        // DEFAULT flags insert line breaks into the Base64 text, and these breaks end up inside
        // the JSON "photo" value.
        return Base64.encodeToString(b, Base64.DEFAULT);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks have a result code other than RESULT_OK and leave the current
        // photo unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == GALLERY_IMAGE_REQUEST_CODE) {
                handleGalleryResult(data);
            }
            else if (requestCode == CAPTURE_IMAGE_REQUEST_CODE) {
                handleCameraResult(data);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, and both must come before any listener is
        // attached below.
        setContentView(R.layout.activity_identity_take_pic);
        bindViews();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.idenfic));

        //Populate documents types
        documentTypes = new ArrayList<>();
        // The first argument is the id later sent as idtype (values "1" to "4"); the spinner shows
        // these items through the adapter.
        documentTypes.add(new CategoryItem("1", getString(R.string.permitd),"RDC1"));
        documentTypes.add(new CategoryItem("2", getString(R.string.residencard),"RDC"));
        documentTypes.add(new CategoryItem("3", getString(R.string.citoyeb),"RDC"));
        documentTypes.add(new CategoryItem("4", getString(R.string.passpo),"RDC"));


        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String getServantId = documentTypes.get(position).getId();
                String getName = documentTypes.get(position).getName();

                selectedLabel = getName;
                selectedCode  = getServantId;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Creating adapter for spinner
        ArrayAdapter<CategoryItem> adapter = new ArrayAdapter<CategoryItem>(this, android.R.layout.simple_spinner_item, documentTypes);

        // Drop down layout style - list view with radio button
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        categorySpinner.setAdapter(adapter);

        // The listener in use when a selection happens; it copies the item's id and name, so
        // selectedCode always follows the visible choice.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String getServantId = documentTypes.get(position).getId();
                String getName = documentTypes.get(position).getName();

                selectedLabel = getName;
                selectedCode  = getServantId;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Both photo buttons open the same options, and every result lands in photoImage.
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoOptions();
            }
        });
        takePhotoButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoOptions();
            }
        });

       // When selfie photos are allowed and the identity step is already marked "yes", this screen
       // is skipped and the selfie screen opens in its place.
       if (UserSession.getValue("selfiePhotoAllowed").equals("1") && UserSession.getIdentityStatus().equals("yes")) {
           Intent goToSelfie = new Intent(this, IdentityTake1PicActivity.class);
           goToSelfie.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
           startActivity(goToSelfie);
           finish();
       }

        expiryDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens on today's date taken from the device calendar.
                final Calendar c = Calendar.getInstance();
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                int mMonth = c.get(Calendar.MONTH);
                int mYear = c.get(Calendar.YEAR);
                // date picker dialog
                datePickerDialog = new DatePickerDialog(IdentityTakePicActivity.this,R.style.MySpinnerDatePickerStyle,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, so day 5 with month index 2 is
                                // written as "5/3/<year>", with no zero padding.
                                expiryDateField.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //URL       idaccount	photo   datelog idnumber idtype expdte

                String todayDate = AppUtils.todayIso();

                // The phone number also becomes the account id and a path segment of the upload
                // URL.
                String phoneNumber = UserSession.getPhoneNumber();

                String phoneNumberIso = phoneNumber.replaceAll("\\+", "");
                String realAccount = phoneNumberIso;
                // For a number with the 243 prefix, the prefix is cut off: "+243812345678" becomes
                // "243812345678" and then "812345678". This needs at least 12 digits once the plus
                // is gone; other numbers keep all their digits.
                if (phoneNumber.replaceAll("\\+", "").startsWith("243")) {
                    realAccount = phoneNumber.replaceAll("\\+", "").substring(3, 12);
                }
                // Both the id number and the expiry date must be filled before anything is built
                // or sent.
                if (TextUtils.isEmpty(idNumberField.getText())||TextUtils.isEmpty(expiryDateField.getText())){
                    showResultDialog(getString(R.string.checkout_failed_title),getString(R.string.quickchampsvide1),1);
                }

                else {

                        try {
                            // An empty view means no camera or gallery result has loaded,
                            // including a gallery pick that produced a null bitmap.
                            if (photoImage.getDrawable() == null) {
                                showResultDialog(getString(R.string.checkout_failed_title),getString(R.string.selectionneimageid),1);

                            } else {

                                String donRandomIdCreated = DonCreationActivity.randomAlphanumeric(5);


                                final Drawable picDrawable = photoImage.getDrawable();
                                // The handlers always set the image through setImageBitmap, so the
                                // drawable is expected to be a BitmapDrawable.
                                final Bitmap picBitmap = ((BitmapDrawable) picDrawable).getBitmap();


                                Bitmap resizedBitmap = null;
                                // Scales to exactly 259 by 300 pixels with filtering, whatever the
                                // source aspect ratio is.
                                resizedBitmap = Bitmap.createScaledBitmap(picBitmap,
                                        259,
                                        300,
                                        true);
                                BitmapDrawable picDrawable1od = new BitmapDrawable(getResources(), resizedBitmap);

                                requestJson = new JSONObject();
                                requestJson.put("idaccount", realAccount.replaceAll("\\+", ""));
                                // The request carries the unscaled bitmap, encoded as Base64 PNG
                                // by encodeBitmap.
                                requestJson.put("photo", encodeBitmap(((BitmapDrawable) picDrawable).getBitmap()));
                                requestJson.put("datelog", todayDate);
                                requestJson.put("idnumber", idNumberField.getText().toString());
                                // Holds the id of the item the spinner last reported through its
                                // listener.
                                requestJson.put("idtype", selectedCode);
                                requestJson.put("expdte", expiryDateField.getText().toString());


                                String idaccount  =  realAccount.replaceAll("\\+", "");
                                String photo1 =      encodeBitmap(picDrawable1od.getBitmap());
                                String idnumber =    idNumberField.getText().toString();


                                // The serialized JSON is the POST body, the first argument
                                // IdentityUploadTask receives.
                                String requestBody = requestJson.toString();

                                Log.d(logTag, "Don Creation Json prepared");

                                // The progress dialog is created only on this path.
                                // IdentityUploadTask dismisses it, so the task must not run
                                // without it.
                                boolean isInternetAvailable = NetworkUtils.isOnline(IdentityTakePicActivity.this);
                                if (isInternetAvailable) {

                                    progressDialog = new ProgressDialog(IdentityTakePicActivity.this, R.style.MyAlertDialogStyle);
                                    progressDialog.setMessage(getString(R.string.payprocess));
                                    progressDialog.setIndeterminate(false);
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();


                                    // Argument 0 is the JSON body and argument 1 is the phone
                                    // number without its plus, which doInBackground puts into the
                                    // URL path.
                                    new IdentityUploadTask().execute(new String[]{requestBody, phoneNumber.replaceAll("\\+", "")});

                                } else {
                                    // Offline, nothing is sent and no progress dialog is created.
                                    showResultDialog("Echec","Pas des connection Internet. Veuillez réessayer",1);
                                }

                            }
                        } catch (Exception exception) {
                            // JSON errors and a drawable that is not a bitmap end here, and the
                            // exception message is appended to the missing-image text.
                            showResultDialog(getString(R.string.checkout_failed_title),getString(R.string.selectionneimageid)+" or " + exception.getMessage(),1);
                        }
                }

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow, enabled in onCreate, closes the screen.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a granted first permission for request code 123 triggers anything; it repeats the
        // source stored in selectedOption.
        if (requestCode == 123 && (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            if (getString(R.string.prdrephot).equals(selectedOption)) launchCamera();
            else if (getString(R.string.choiphot).equals(selectedOption)) launchGalleryPicker();
        }
    }


    @Override
    public void onBackPressed() {
        // Back finishes this screen directly and does not wait for a running upload.
        finish();
    }

    /**
     * Performs the blocking HTTP POST in doInBackground and returns a pipe-separated string that
     * onPostExecute turns into UI on the main thread.
     */
    private class IdentityUploadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... arg) {

            OkHttpClient client = new OkHttpClient();
            // Only the connect timeout is set; read and write use the client's defaults.
            client.setConnectTimeout(15L, TimeUnit.SECONDS);


            RequestBody body = RequestBody.create(MediaType.parse("application/json"), arg[0]);
            Request request = null;
            Response httpres = null;
            try {

                Log.d(logTag, "Don Creation Request sent");
                // The account's phone number, passed as arg[1], forms part of the URL path.
                request = new Request.Builder().url("https://api.appservice.example:8543/ushop/v1/" + arg[1] + "/identikyc?Idcreation")
                        .post(body)
                        .header("Content-Type", "application/json")
                        .header("Cache-Control", "no-cache")
                        .header("Postman-Token", "POSTMAN_TOKEN_PLACEHOLDER")
                        .build();

                httpres = client.newCall(request).execute();

                String don_response = httpres.body().string();


                // The status is read from the network response, the reply actually received from
                // the server.
                int http_res = httpres.networkResponse().code();

                Log.d(logTag, "Don httpres avant SendDonCreationTask : " + http_res);

                Log.d(logTag, "Don response SendDonCreationTask : " + don_response);

                Log.d(logTag, "Payement Response SendPaymentC2BTask: " + don_response);
                Log.d(logTag, "Payement responseCode SendPaymentC2BTask: " + don_response);
                Log.d(logTag, "Payement httpres SendPaymentC2BTask: " + http_res);

                // On HTTP 200 the result starts with the response body; any other status gives,
                // for example, "500|<phone>|RIEN".
                if (http_res == 200) {
                    return  don_response+ "|" +arg[1]+ "|" + don_response+"-"+don_response;
                } else {
                    return http_res +"|" +arg[1]+ "|" +"RIEN";
                }


            } catch (IOException e) {
                e.printStackTrace();
                Log.d(logTag, "Payement IOException SendPaymentC2BTask: " + e.getMessage());
                // A network failure returns "UNDEFINED", which has no "200" prefix and so leads to
                // the error dialog.
                return "UNDEFINED";

            }

        }

        @Override
        protected void onPostExecute(String result) {

            // The dialog created before execute is dismissed first, whatever the result.
            progressDialog.dismiss();

            Log.d(logTag, "Payement GETTING OnPost Code SendPaymentC2BTask : " + result);

            // The first pipe-separated segment is only logged; "UNDEFINED" has no pipe and is kept
            // whole.
            String Mycode = result.split("\\|")[0].toString();
            Log.d(logTag, "Payement GETTING OnPost ON CODE ONLY  SendPaymentC2BTask : " + Mycode);
            // After spaces are removed the result must start with "200". For an HTTP 200 reply
            // this depends on the body, because the body comes first in the string.
            if (result.replaceAll(" ", "").startsWith("200")) {

                // With selfies allowed, the upload is recorded in the session and the selfie
                // screen opens, without finishing this activity.
                if (UserSession.getValue("selfiePhotoAllowed").equals("1")) {
                    UserSession.setIdUploaded("yes");
                    Intent goToSelfie = new Intent(IdentityTakePicActivity.this, IdentityTake1PicActivity.class);
                    goToSelfie.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(goToSelfie);
                } else {
                    // With selfies off, the success text includes the session's "delaiIdCheck"
                    // value, and OK closes the screen.
                    showResultDialogAndFinish(getString(R.string.longognya), getString(R.string.photchargsucc, UserSession.getValue("delaiIdCheck")), 0);
                }

            } else {
                // Non-200 statuses, failures and bodies that do not begin with "200" all end in
                // this error dialog, which leaves the form open so the user can retry.
                showResultDialog(getString(R.string.erreur), getString(R.string.erreurechecmgs), 1);
            }
        }


    }
}
