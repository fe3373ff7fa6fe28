/*
 * Collects two names, an email and a local phone number, builds a full number from the country
 * picker, and adds it to the device contacts unless a phone lookup already finds it. Whether the
 * contact existed or was just added, the click handler then starts ChoixComptePaiementActivity for
 * a result with request code 1986. It forwards the "tinda", "montant" and "currency" extras
 * captured in onCreate, along with the entered details. When that screen returns a handled result
 * code, onActivityResult hands its "MESSAGE" back to this screen's caller under the same code and
 * finishes.
 */
package com.obrador.masolo.additions.ui;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hbb20.CountryCodePicker;
import com.obrador.masolo.R;

import java.util.ArrayList;

import app.store.UserSession;

/**
 * Views are bound once in onCreate through initViews; the button listener reads them later on each
 * tap.
 */
public class ContactAddActivity extends AppCompatActivity {

    private EditText usernameField;
    private EditText secondUsernameField;
    private EditText emailField;
    private EditText phoneField;
    private CountryCodePicker countryCodePicker;
    private Button nextButton;

    private String logTag = ContactAddActivity.class.getName();
    /**
     * These three values are copied from the launching intent's extras and stay null when it
     * carries none; they are passed on unchanged as extras of the next screen.
     */
    private String tinda;
    private String montant;
    private String currency;
    /**
     * Holds the picker's country code followed by the typed digits, e.g. code "33" and "612345678"
     * give "33612345678"; it is shown in the toasts, while the formatted form is what gets stored
     * and forwarded.
     */
    private String fullPhoneNumber;

    /**
     * Builds a single batch in which the first operation creates the raw contact and the next four
     * add name, mobile phone, home phone and work email rows to it. Each data row is inserted even
     * when its value is an empty string.
     */
    private void insertContact(String firstname, String lastname, String mobileNumber, String homeNumber, String emailID) {
        // Creates a new array of ContentProviderOperation objects.
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();

        // A null account type and name make the raw contact local to the device. This insert must
        // stay at index 0, because every following row uses withValueBackReference(RAW_CONTACT_ID,
        // 0) to take the id it produces.
        contentProviderOperations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        //------------------------------------------------------ Names
        contentProviderOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstname).withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastname)
                .build());

        //------------------------------------------------------ Mobile Number
        contentProviderOperations.add(ContentProviderOperation.
                newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobileNumber)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());

        //------------------------------------------------------ Home Number
        contentProviderOperations.add(ContentProviderOperation.
                newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, homeNumber)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                .build());

        //------------------------------------------------------ Email
        contentProviderOperations.add(ContentProviderOperation.
                newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Email.DATA, emailID)
                .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                .build());

        try {
            // The rows are applied together against the contacts authority, so the data rows can
            // resolve the back reference to the new raw contact.
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, contentProviderOperations);
        } catch (Exception e) {
            // A failure is only printed, so the caller carries on and still shows its "added"
            // toast and opens the next screen.
            e.printStackTrace();
        }

    }

    /**
     * Must run after setContentView; before that, findViewById has no layout to search and returns
     * null.
     */
    private void initViews() {
        usernameField = findViewById(R.id.usernamecIdab);
        secondUsernameField = findViewById(R.id.usernamecIdab1);
        emailField = findViewById(R.id.useremailIdab);
        phoneField = findViewById(R.id.userphonecodeIdab);
        nextButton = findViewById(R.id.suivant);
        countryCodePicker = findViewById(R.id.cp);

    }

    /**
     * Shows a dialog that cannot be cancelled, with the success_dialog layout as its body and an
     * OK button that just dismisses it. The succes flag decides whether the success image stays
     * visible.
     */
    private void showMessageDialog(final String title, String message, int succes) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(title)
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.success_dialog, true)
                .positiveText("OK")
                .cancelable(false)
                .positiveColorRes(R.color.colorPrimary)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(final MaterialDialog dialog) {
                        super.onPositive(dialog);

                        dialog.dismiss();

                    }
                });

        MaterialDialog mSuccessDialog = builder.build();
        // The custom view is fetched after build() so the message text and icon can be set before
        // show().
        View v = mSuccessDialog.getCustomView();
        TextView text = v.findViewById(R.id.message);
        ImageView mimage = v.findViewById(R.id.success);

        // Any non-zero value hides the success image and 0 keeps it; the empty-field check passes
        // 1, so its warning has no success icon.
        if (succes != 0) {
            mimage.setVisibility(View.GONE);
        }

        text.setText(message);
        mSuccessDialog.show();
    }

    /**
     * Returns true when a PhoneLookup query on the URI-encoded number returns at least one row.
     * The finally block closes the cursor on both the true and the false path.
     */
    public boolean contactExists(Context context, String number) {
        Uri lookupUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        // Only whether a first row exists is used; the selected columns are never read.
        String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor cur = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
        try {
            if (cur.moveToFirst()) {
                return true;
            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return false;
    }

    /**
     * Handles only request code 1986. Result codes 1986, 1987, 252, 233, 232 and 234 copy the
     * returned "MESSAGE" into a new intent, set the same code as this screen's result and finish.
     * Any other code, such as a cancel, leaves this screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e(logTag, "PICK_MONEY_REQUEST_CARTEOK requestCode : " + requestCode + " - " + resultCode);

        if (requestCode == 1986 && resultCode == 1986) {

            String Result1 = data.getStringExtra("MESSAGE");


            Intent intent = new Intent();
            // attribuer une chaine de caractère à l'intent
            intent.putExtra("MESSAGE", Result1);
            intent.putExtra("Comptepaiement", "Comptepaiement");
            // attribuer notre intent ainsi que son code en resultat et passer à la finction onActivityResult
            setResult(resultCode, intent);
            finish();
        } else if (requestCode == 1986 && resultCode == 1987) {

            String Result1 = data.getStringExtra("MESSAGE");
            // The message must contain a "-" for separated[1] to exist, e.g. "ok-12" splits into
            // "ok" and "12". The intent still carries the unsplit message.
            String[] separated = Result1.split("\\-");
            String Result = separated[0];
            String numero = separated[1];

            Intent intent = new Intent();
            // attribuer une chaine de caractère à l'intent
            intent.putExtra("MESSAGE", Result1);
            intent.putExtra("Comptepaiement", "Comptepaiement");
            // attribuer notre intent ainsi que son code en resultat et passer à la finction onActivityResult
            setResult(resultCode, intent);
            finish();
        } else if (requestCode == 1986 && resultCode == 252) {

            // Unlike the other branches, this one adds no "Comptepaiement" extra.
            String Result1 = data.getStringExtra("MESSAGE");

            Intent intent = new Intent();
            // attribuer une chaine de caractère à l'intent
            intent.putExtra("MESSAGE", Result1);
            // attribuer notre intent ainsi que son code en resultat et passer à la finction onActivityResult
            setResult(resultCode, intent);
            finish();

        } else if (requestCode == 1986 && resultCode == 233) {
            Log.e(logTag, "PICK_MONEY_REQUEST_CARTEOK : 233");
            String Result1 = data.getStringExtra("MESSAGE");

            Intent intent = new Intent();
            // attribuer une chaine de caractère à l'intent
            intent.putExtra("MESSAGE", Result1);
            intent.putExtra("Comptepaiement", "Comptepaiement");
            // attribuer notre intent ainsi que son code en resultat et passer à la finction onActivityResult
            setResult(resultCode, intent);

            finish();

        } else if (requestCode == 1986 && resultCode == 232) {
            String Result1 = data.getStringExtra("MESSAGE");


            Log.e(logTag, "PICK_MONEY_REQUEST_CARTEOK : 232");
            Intent intent = new Intent();
            // attribuer une chaine de caractère à l'intent
            intent.putExtra("MESSAGE", Result1);
            intent.putExtra("Comptepaiement", "Comptepaiement");
            // attribuer notre intent ainsi que son code en resultat et passer à la finction onActivityResult
            setResult(resultCode, intent);
            finish();

        } else if (requestCode == 1986 && resultCode == 234) {
            Log.e(logTag, "PICK_MONEY_REQUEST_CARTEOK : 234");
            String Result1 = data.getStringExtra("MESSAGE");

            Intent intent = new Intent();
            // attribuer une chaine de caractère à l'intent
            intent.putExtra("MESSAGE", Result1);
            intent.putExtra("Comptepaiement", "Comptepaiement");
            // attribuer notre intent ainsi que son code en resultat et passer à la finction onActivityResult
            setResult(resultCode, intent);
            finish();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews binds the fields and before the listener below
        // uses them.
        setContentView(R.layout.activity_contact_add);
        initViews();

        Bundle extras = getIntent().getExtras();
        // When there are no extras, the three fields stay null and are later put into the next
        // intent as null strings.
        if (extras != null) {
            tinda = extras.getString("tinda");
            montant = extras.getString("montant");
            currency = extras.getString("currency");
        }

        Log.e(logTag, "Request montant : " + tinda + " -- " + montant + " - " + currency);


        // The up arrow this enables arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.bakisauser));

        // The current user's number is sent to the next screen as "amsisdn".
        String amsisdn = UserSession.getMsisdn();
        UserSession.getCompte();
        UserSession.getBudget();
        UserSession.getLastName();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty only checks for zero length, so a field holding just spaces
                // passes this check.
                if (TextUtils.isEmpty(usernameField.getText().toString()) || TextUtils.isEmpty(secondUsernameField.getText().toString()) || TextUtils.isEmpty(emailField.getText().toString()) || TextUtils.isEmpty(phoneField.getText().toString())) {
                    showMessageDialog(getString(R.string.quickstitre), getString(R.string.quickchampsvide), 1);
                } else {
                    // The code comes from getSelectedCountryCode, so fullPhoneNumber is the code
                    // followed by the digits.
                    fullPhoneNumber = countryCodePicker.getSelectedCountryCode() + phoneField.getText().toString();

                    // The picker's country name code and the full number go to
                    // AppUtils.formatPhone. Its result is used for the lookup, the insert and the
                    // "bmsisdn" and "groupcollectid" extras.
                    String numberfInal = app.action.AppUtils.formatPhone(ContactAddActivity.this, countryCodePicker.getSelectedCountryNameCode(), fullPhoneNumber);

                    Log.e(logTag, "Request phon : " + numberfInal + " -- " + countryCodePicker.getSelectedCountryCode() + " - " + countryCodePicker.getSelectedCountryNameCode() + " - " + fullPhoneNumber);

                    // Joins the first and second field with one space; it is sent as "bname".
                    String quickname = usernameField.getText().toString() + " " + secondUsernameField.getText().toString();
                    countryCodePicker.getSelectedCountryCode();
                    phoneField.getText().toString();

                    boolean exist = contactExists(ContactAddActivity.this, numberfInal);

                    if (exist) {
                        Toast.makeText(getApplicationContext(), getString(R.string.nbreaddexis, fullPhoneNumber), Toast.LENGTH_LONG).show();
                    } else {
                        // The second field is stored as the given name and the first as the family
                        // name, with an empty home number.
                        insertContact(secondUsernameField.getText().toString(), usernameField.getText().toString(), numberfInal, "", emailField.getText().toString());

                        Toast.makeText(getApplicationContext(), getString(R.string.nbreadd, fullPhoneNumber), Toast.LENGTH_LONG).show();

                    }

                    // Navigation happens in both branches, so an existing contact still proceeds
                    // to the payment screen.
                    Intent intent = new Intent(ContactAddActivity.this, ChoixComptePaiementActivity.class);
                    intent.putExtra("tinda", tinda);
                    intent.putExtra("operation", "envoie");
                    intent.putExtra("comptepasserel", "comptepasserel");
                    intent.putExtra("quick", "no");
                    intent.putExtra("comptebox", "comptebox");

                    intent.putExtra("action", "Transfert");
                    intent.putExtra("expiredperiod", "expiredperiod");

                    intent.putExtra("montant", montant);
                    intent.putExtra("currency", currency);
                    intent.putExtra("bname", quickname);
                    intent.putExtra("bmsisdn", numberfInal);
                    intent.putExtra("amsisdn", amsisdn);
                    intent.putExtra("groupcollectid", numberfInal);
                    intent.putExtra("email", emailField.getText().toString());

                    intent.putExtra("fromChat", "no");
                    intent.putExtra("comptebox", "no");
                    intent.putExtra("chatChild", "Normal");
                    intent.putExtra("userOrGroupId", "Transfert");
                    intent.putExtra("Quickaction", "Transfert");
                    // Request code 1986 is the only one onActivityResult acts on.
                    startActivityForResult(intent, 1986);
                }


            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing without setResult returns RESULT_CANCELED to the caller.
                finish();
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes without setting a result, exactly like the up arrow.
        finish();
    }
}
