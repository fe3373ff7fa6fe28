/*
 * Creates a fundraising campaign from a form and sends it to a web service. The user types a name
 * and a target, edits the description in a pop-up dialog, picks an event, a category and a
 * currency from fixed spinner lists, and adds a photo from the camera or the gallery, which
 * onActivityResult shows in imageView. On save, the click handler reads the photo back from
 * imageView, scales it, encodes it as Base64 PNG and builds a JSON body by joining strings. When
 * the device is online, CreateDonationTask posts that body on a background thread, and
 * onPostExecute shows a success or failure dialog based on the HTTP code at the start of its
 * result string.
 */
package com.obrador.masolo.additions;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;

import com.obrador.masolo.R;
import com.obrador.masolo.additions.extraviews.MyTextView_Roboto_Regular;

import util.DateUtils;
import config.ApiConfig;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.store.NetworkUtils;
import app.store.UserSession;

import dialogs.DialogGravity;
import dialogs.ResultDialog;

import models.CategoryItem;
import models.CurrencyItem;
import items.EventItem;
import pd.RequestConfig;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.RequestBody;

public class DonCreationActivity extends AppCompatActivity {

    private EditText nameField, descriptionField, targetField;
    private TextView addImageLabel;
    private Button saveButton;
    private List<CurrencyItem> currencies;
    private List<EventItem> events;
    private String logTag = DonCreationActivity.class.getName();
    /**
     * Set by the spinner listeners in onCreate and read by the save handler, which joins event and
     * category into the videourl field, for example "Diplôme|Education"; a value still null at
     * save time would be joined as the text "null".
     */
    String selectedCurrency, selectedEvent, selectedCategory;
    private ProgressDialog progressDialog;
    private Spinner eventSpinner, categorySpinner;

    private AppCompatSpinner currencySpinner;
    private List<CategoryItem> categories;
    private ImageView imageView;
    private MyTextView_Roboto_Regular currencySymbolView;
    /**
     * Request code that onActivityResult uses to send the result to saveCameraPhoto; it must stay
     * different from galleryRequestCode, or the earlier branch there would catch both results.
     */
    private int cameraRequestCode = 0;
    /**
     * Holds the option label picked in showPhotoOptions, so onRequestPermissionsResult can open
     * the same camera or gallery flow again once a permission is granted.
     */
    private String selectedSource;
    private int galleryRequestCode = 1;

    /**
     * ACTION_IMAGE_CAPTURE is given no output file, so the camera app returns only a small preview
     * bitmap in the "data" extra, which saveCameraPhoto reads.
     */
    private void launchCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, cameraRequestCode);
    }

    /**
     * Keeps the field clickable but stops focus and the cursor, so a tap goes to its click
     * listener, which opens showDescriptionDialog, instead of the keyboard.
     */
    private void disableEditing(EditText editText) {
        editText.setFocusable(false);
        editText.setCursorVisible(false);
    }

    private void launchGalleryPicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser lets the user pick any app that can return an image; galleryRequestCode
        // sends the chosen content URI to loadGalleryPhoto.
        startActivityForResult(Intent.createChooser(intent, "Selectionner Fichier"), galleryRequestCode);
    }

    /**
     * Must run after setContentView and before any listener or helper touches these fields, since
     * each findViewById looks up the inflated layout.
     */
    private void bindViews() {
        addImageLabel = findViewById(R.id.tvAddImage);
        nameField = findViewById(R.id.etName);
        descriptionField = findViewById(R.id.etEmail);
        targetField = findViewById(R.id.edtxt);
        eventSpinner = findViewById(R.id.spinner);
        categorySpinner = findViewById(R.id.spinnercategorie);
        currencySpinner = findViewById(R.id.sp_currency);
        currencySymbolView = findViewById(R.id.symbol_currency);
        imageView = findViewById(R.id.ivImage);
        saveButton = findViewById(R.id.btnSave);
    }

    /**
     * Takes the preview bitmap from the camera result, compresses it to JPEG at quality 50 and
     * writes it to the root of external storage under a name made from the current time in
     * milliseconds; any write error is only printed, and the bitmap is shown either way.
     */
    private void saveCameraPhoto(Intent data) {
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);

        File destination = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");

        FileOutputStream fo;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The view gets the in-memory bitmap, not the saved file, and the save handler later reads
        // the image from this view.
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Decodes the picked content URI into a full bitmap; when the result intent is null or
     * decoding throws, the view is still made visible and given a null bitmap.
     */
    private void loadGalleryPhoto(Intent data) {
        Bitmap bitmap = null;
        if (data != null) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Returns an empty string for a count of zero or less; otherwise it returns count characters,
     * each taken at random from the pool string. The save handler asks for 13 characters per
     * collection id and 5 for the record id, and any exception in the loop makes it return the
     * empty initial result.
     */
    public static String randomAlphanumeric(int count) {

        if (count <= 0) {
            return "";
        }

        String alphabet = new StringBuffer().append("1234567890").append("1234567890".toUpperCase()).append("0123456789")
                .toString();

        StringBuffer randomSB = new StringBuffer();

        String result = "";

        Random random = new Random();
        try {
            for (int i = 0; i < count; i++)
                randomSB.append(Character.toString(alphabet.charAt(random.nextInt(alphabet.length() - 1))));
            result = randomSB.toString();
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * checkPermissions runs before either picker opens; the chosen label is stored in
     * selectedSource first, so a later permission grant can repeat the same action.
     */
    private void showPhotoOptions() {
        final CharSequence[] options = {"Prendre Photo", "Choisir dans la Galerie", "Annuler"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Ajout Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                DateUtils.checkPermissions(DonCreationActivity.this);
                if (options[item].equals("Prendre Photo")) {
                    selectedSource = "Prendre Photo";
                    launchCamera();
                } else if (options[item].equals("Choisir dans la Galerie")) {
                    selectedSource = "Choisir dans la Galerie";
                    launchGalleryPicker();
                } else if (options[item].equals("Annuler")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Shows a dialog the user cannot cancel, made from the success_dialog layout, with the given
     * title and message; callers in this class pass 0 for success and 1 for each failure.
     */
    private void showResultDialog(String resultTile, String message, int resultCode) {
        ResultDialog myResultDialog = new ResultDialog.Builder(DonCreationActivity.this)
                .title(resultTile)
                .titleGravity(DialogGravity.CENTER)
                .customView(R.layout.success_dialog, true)
                .positiveText("OK")
                .cancelable(false)
                .positiveColorRes(R.color.colorPrimary)
                .callback(new ResultDialog.ButtonCallback() {
                    @Override
                    public void onPositive(ResultDialog resultDialog) {
                        super.onPositive(resultDialog);
                        resultDialog.dismiss();
                    }
                }).build();
        View resultDialogView = myResultDialog.getCustomView();
        TextView txtvContinuerSmsInfos = resultDialogView.findViewById(R.id.message);
        ImageView imgVicon = resultDialogView.findViewById(R.id.success);
        // only a result code of 0 keeps the success icon
        if (resultCode != 0) {
            imgVicon.setVisibility(View.GONE);
        }
        txtvContinuerSmsInfos.setText(message);
        myResultDialog.show();
    }

    /**
     * Opens a multi-line editor filled with the current description text; Valider copies the
     * edited text back into descriptionField and Annuler drops it, and the dialog cannot be
     * dismissed any other way.
     */
    public void showDescriptionDialog(String FIELD_TITLE, String FIELD_MSG) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(FIELD_TITLE);
        alertDialog.setMessage(FIELD_MSG);
        final EditText inputField = new EditText(this);
        inputField.setText(descriptionField.getText().toString());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        //*** Ca permet d'avoir un EditText plusieurs ligne
        inputField.setSingleLine(false);
        // This flag makes the Enter key insert a line break rather than run an editor action,
        // which the multi-line input type below relies on.
        inputField.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Starts with five visible lines and grows to at most ten; past that, the scrolling
        // movement method and the vertical scroll bar let the user scroll the text.
        inputField.setLines(5);
        inputField.setMaxLines(10);
        inputField.setVerticalScrollBarEnabled(true);/** ca place un barre vertical si on trop de texte */
        inputField.setMovementMethod(ScrollingMovementMethod.getInstance());
        inputField.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        inputField.setLayoutParams(params);
        alertDialog.setView(inputField);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Valider",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        descriptionField.setText(inputField.getText().toString());
                        dialog.cancel();
                    }
                });
        alertDialog.setNegativeButton("Annuler",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Compresses the bitmap to PNG bytes and returns them as Base64 text; PNG is lossless, so the
     * quality argument of 90 has no effect on the output.
     */
    public String encodeBitmapToBase64(Bitmap pBitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        pBitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
        byte[] byteArray = baos.toByteArray();

        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled capture or pick leaves any earlier image
     * in place; the request code chooses between the gallery and camera handlers.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == galleryRequestCode) {
                loadGalleryPhoto(data);
            } else if (requestCode == cameraRequestCode) {
                saveCameraPhoto(data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campagnecreation);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Creer une campagne");

        bindViews();

        disableEditing(descriptionField);

        currencies = new ArrayList<CurrencyItem>();
        events = new ArrayList<EventItem>();
        categories = new ArrayList<CategoryItem>();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session phone number becomes the admin number and the URL path segment once
                // every '+' is removed, for example "+123456" turns into "123456".
                String mobileNumber = UserSession.getPhoneNumber();
                String collectid = randomAlphanumeric(13);
                String donid = randomAlphanumeric(13);

                // Makes the client-side group id by joining the cleaned number and 13 random
                // characters, for example "group_+123456_" followed by those characters; the raw
                // number, '+' included, is used here.
                String collectid_client = "group_" + mobileNumber + "_" + collectid;
                String coverName = nameField.getText().toString();
                String coverDescription = descriptionField.getText().toString();
                String coverTarget = targetField.getText().toString();
                // The event and category names go into a single field, joined by '|', and are sent
                // as videourl.
                String coverVideoUrl = selectedEvent + "|" + selectedCategory;

                String id = randomAlphanumeric(5);

                RequestConfig rCconfig = new RequestConfig();
                ApiConfig bCapiConfig = new ApiConfig();

                // An image is required; without a drawable the handler shows a failure dialog and
                // sends nothing.
                if (imageView.getDrawable() == null) {
                    // no image selected
                    showResultDialog(getString(R.string.checkout_failed_title), getString(R.string.selectionneimage), 1);
                } else {

                    // The cast relies on imageView holding a BitmapDrawable, which is what
                    // setImageBitmap installs; the bitmap is then scaled to exactly 259 by 300
                    // pixels with filtering, whatever its aspect ratio.
                    Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                    BitmapDrawable finalImage = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 259, 300, true));

                    // Built only for the log line below; JSONObject.quote adds quotes and escapes
                    // the free-text fields, while the fixed values and generated ids are placed
                    // straight between literal quotes.
                    String camp_prevdata = "{	\"id\": \"" + id + "\",\n" +
                            "	\"adminnumber\": \"" + mobileNumber.replaceAll("\\+", "") + "\",\n" +
                            "	\"balancecollect\": \"" + 0 + "\",\n" +
                            "	\"balancedevice\": \"" + "USD" + "\",\n" +
                            "	\"collectid\": \"" + donid + "\",\n" +
                            "	\"cstatus\": \"" + "1" + "\",\n" +
                            "	\"collectid_client\": \"" + collectid_client + "\",\n" +
                            "	\"image\": " + JSONObject.quote(coverName) + ",\n" +
                            "	\"nom\": " + JSONObject.quote(coverName) + ",\n" +
                            "	\"description\": " + JSONObject.quote(coverDescription) + ",\n" +
                            "	\"target\": " + JSONObject.quote(coverTarget) + ",\n" +
                            "	\"typec\": \"" + "1" + "\",\n" +
                            "	\"videourl\": " + JSONObject.quote(coverVideoUrl) + "\n" +
                            "}";

                    Log.e(logTag, "Don Json avant SendDonCreationTask : " + camp_prevdata);

                    // This is the body that is actually sent; it has the same fields as the logged
                    // version, except that image holds the Base64 PNG of the scaled bitmap.
                    String camp_uploaddata = "{	\"id\": \"" + id + "\",\n" +
                            "	\"adminnumber\": \"" + mobileNumber.replaceAll("\\+", "") + "\",\n" +
                            "	\"balancecollect\": \"" + 0 + "\",\n" +
                            "	\"balancedevice\": \"" + "USD" + "\",\n" +
                            "	\"collectid\": \"" + donid + "\",\n" +
                            "	\"cstatus\": \"" + "1" + "\",\n" +
                            "	\"collectid_client\": \"" + collectid_client + "\",\n" +
                            "	\"image\": \"" + encodeBitmapToBase64(finalImage.getBitmap()) + "\",\n" +
                            "	\"nom\": " + JSONObject.quote(coverName) + ",\n" +
                            "	\"description\": " + JSONObject.quote(coverDescription) + ",\n" +
                            "	\"target\": " + JSONObject.quote(coverTarget) + ",\n" +
                            "	\"typec\": \"" + "1" + "\",\n" +
                            "	\"videourl\": " + JSONObject.quote(coverVideoUrl) + "\n" +
                            "}";

                    // Becomes uri[1] in CreateDonationTask, where it is placed in the request path
                    // and echoed back in the result string.
                    String ADDITIONNALURL = mobileNumber.replaceAll("\\+", "");
                    // The progress dialog cannot be cancelled and stays up until onPostExecute
                    // dismisses it; the task gets the JSON body as its first argument and the path
                    // segment as its second.
                    if (NetworkUtils.isOnline(DonCreationActivity.this)) {
                        progressDialog = new ProgressDialog(DonCreationActivity.this, R.style.MyAlertDialogStyle);
                        progressDialog.setMessage("Creation en cours Veuillez patienter.... \n");
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        new CreateDonationTask().execute(camp_uploaddata, ADDITIONNALURL);
                    } else {
                        showResultDialog("Echec", "Pas des connection Internet. Veuillez réessayer", 1);
                    }
                }
            }
        });
        addImageLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoOptions();
            }
        });
        descriptionField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDescriptionDialog("Decrivez votre campagne", "");
            }
        });

        // ArrayAdapter shows each item by its toString; a spinner reports its first selection once
        // it is laid out, so position 0 is stored before the user touches it.
        currencies.add(new CurrencyItem("Id1", "USD", "RDC1"));
        ArrayAdapter<CurrencyItem> adapter0 = new ArrayAdapter<CurrencyItem>(this, android.R.layout.simple_spinner_item, currencies);
        adapter0.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currencySpinner.setAdapter(adapter0);
        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the item name is kept in the shared field; the id read here is not stored.
                String txnid = currencies.get(position).getId();
                selectedCurrency = currencies.get(position).getName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // These fixed entries feed the event spinner, and the chosen name becomes the first half
        // of videourl.
        events.add(new EventItem("Id1", "Accident de route", "RDC1"));
        events.add(new EventItem("Id2", "Aniversaire de mariage", "RDC"));
        events.add(new EventItem("Id3", "Naissance d'un enfant", "RDC"));
        events.add(new EventItem("Id4", "Diplôme", "RDC"));
        events.add(new EventItem("Id5", "Soutiens", "RDC"));
        events.add(new EventItem("Id6", "Autres", "RDC"));
        ArrayAdapter<EventItem> adapter = new ArrayAdapter<EventItem>(this, android.R.layout.simple_spinner_item, events);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        eventSpinner.setAdapter(adapter);
        eventSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String txnid = events.get(position).getId();
                selectedEvent = events.get(position).getName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The chosen category name becomes the part of videourl after the '|'.
        categories.add(new CategoryItem("Id1", "Cause Humanitaire", "RDC1"));
        categories.add(new CategoryItem("Id2", "Education", "RDC"));
        categories.add(new CategoryItem("Id3", "Volontariat et services", "RDC"));
        categories.add(new CategoryItem("Id4", "Science et recherche", "RDC"));
        categories.add(new CategoryItem("Id5", "Santé", "RDC"));
        categories.add(new CategoryItem("Id6", "Autres", "RDC"));
        ArrayAdapter<CategoryItem> adapter2 = new ArrayAdapter<CategoryItem>(this, android.R.layout.simple_spinner_item, categories);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(adapter2);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String txnid = categories.get(position).getId();
                selectedCategory = categories.get(position).getName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen without saving anything.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 123 is handled; the permission request itself is made outside this
        // class.
        switch (requestCode) {
            case 123: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Only the first grant result is checked; a grant opens the camera or gallery
                    // again, depending on the label stored in showPhotoOptions.
                    if ("Prendre Photo".equals(selectedSource)) {
                        launchCamera();
                    } else if ("Choisir dans la Galerie".equals(selectedSource)) {
                        launchGalleryPicker();
                    }

                }
                return;
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly; any text typed into the form is dropped.
        finish();
    }

    /**
     * Receives the JSON body in uri[0] and the path segment in uri[1], and returns a '|'-separated
     * result for onPostExecute. On HTTP 200 it returns "200|" plus the segment plus "|" plus the
     * response body twice, joined by '-'. Any other code gives that code plus the segment and
     * "RIEN", and an IOException leaves "UNDEFINED".
     */
    private class CreateDonationTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... uri) {

            String responseCode = "UNDEFINED";

            //run request
            OkHttpClient client = new OkHttpClient();
            // Only the connect timeout is set here; read and write waits keep the client's
            // defaults.
            client.setConnectTimeout(15L, TimeUnit.SECONDS);

            RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                    uri[0]);

            Log.d(logTag, "Don Creation Request : " + uri[1] + " - " + uri[0]);

            // The cleaned phone number from uri[1] is placed in the path, and the body is posted
            // as JSON.
            Request request = new Request.Builder()
                    .url("https://api.campaigns.example:8543/ushop//v1/" + uri[1] + "/donation?doncreation")
                    .post(body)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Cache-Control", "no-cache")
                    .addHeader("Postman-Token", "61f5eec2-9c45-4ff4-82d8-624173699e0f")
                    .build();

            try {
                // The call is made synchronously, which is allowed because doInBackground runs on
                // a worker thread; string() reads the whole response body into memory.
                Response response = client.newCall(request).execute();
                String responsental = response.body().string();
                int httpres = response.networkResponse().code();

                Log.d(logTag, "Don httpres avant SendDonCreationTask : " + httpres);
                Log.d(logTag, "Don response SendDonCreationTask : " + responsental);


                Log.d(logTag, "Payement Response SendPaymentC2BTask: " + responsental);
                Log.d(logTag, "Payement responseCode SendPaymentC2BTask: " + responsental);
                Log.d(logTag, "Payement httpres SendPaymentC2BTask: " + httpres);

                // Only exactly 200 counts as success; any other status, 201 included, takes the
                // "RIEN" branch.
                if(httpres==200){
                    //cREATED
                    responseCode = httpres+ "|"+uri[1]+"|"+responsental+"-"+responsental;
                }else{
                    responseCode = ""+httpres+"|"+uri[1]+"|"+"RIEN";
                }

            } catch (IOException e) {
                e.printStackTrace();
                Log.d(logTag, "Payement IOException SendPaymentC2BTask: " + e.getMessage());
            }

            return responseCode;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so the progress dialog is dismissed before the result
            // dialog is shown.
            progressDialog.dismiss();

            Log.d(logTag, "Payement GETTING OnPost Code SendPaymentC2BTask : " + result);
            // The code part is extracted only for logging; the decision below tests the whole
            // result string.
            String responseCode = result.split("\\|")[0].toString();
            Log.d(logTag, "Payement GETTING OnPost ON CODE ONLY  SendPaymentC2BTask : " + responseCode);
            // Spaces are removed before the "200" prefix test, so "200|…" succeeds, while
            // "UNDEFINED" or "500|…" shows the failure dialog.
            if (result.replaceAll(" ", "").startsWith("200")) {
                // Campagne CreatED
                showResultDialog("Félicitation", "Votre Compte de Collecte de Fonds \n" +
                        "a été créer avec Succès.", 0);

            } else {
                showResultDialog("Echec", "la création du Compte de Collecte de Fonds échoué. Veuillez réessayer", 1);
            }
        }
    }
}
