/*
 * Collects a currency and an amount for a quick payment to the recipient named in the launching
 * intent's extras, passes them on to CartPinAskActivity, and shows the outcome in a dialog.
 * onCreate copies the extras into fields. The radio group sets selectedCurrency and the symbol
 * shown beside the amount. Tapping the contact attachment sends the fields and the typed amount as
 * extras under request code 1986, and onActivityResult picks a success, pending or failure dialog
 * from the result code. If the intent has no extras, onCreate returns before any listener is
 * attached, so the radio group and the attachment buttons do nothing.
 */
package com.obrador.masolo.additions;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.User;

import store.DataManager;
import app.store.UserSession;

public class MoneyViewActivity extends AppCompatActivity {

    private EditText amountField;
    private AppCompatTextView currencyView;
    private LinearLayout audioAttachment, locationAttachment, contactAttachment;
    private RadioGroup modeGroup;
    User recipient;
    Dialog responseDialog;

    /**
     * selectedCurrency stays empty until the radio group reports a change or the send click reads
     * the checked button; currencySymbol is set to "$" in onCreate so it matches USD before any
     * pick.
     */
    private String selectedCurrency = "", currencySymbol;
    private TextView feeView;
    /**
     * These start as "" but take whatever the extras hold, and Bundle.getString gives null for a
     * missing key.
     */
    private String recipientName = "", recipientPhone = "", senderPhone = "";
    private String paymentAccount = "", quickAction = "";
    private String logTag = MoneyViewActivity.class.getName();

    /**
     * Each branch builds a new dialog from dialog_response, so responseDialog always refers to the
     * most recent one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1986 matches the startActivityForResult call below; result code 1983 shows
        // success, 1987 pending and 252 failure. Any other result shows no dialog.
        if ((requestCode == 1986) && (resultCode == 1983)) {

            String comments = data.getStringExtra("MESSAGE");

            responseDialog = new Dialog(MoneyViewActivity.this);
            responseDialog.setContentView(R.layout.dialog_response);
            // The transparent window background keeps the dialog's default frame from showing
            // around the layout.
            responseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView nm = responseDialog.findViewById(R.id.dialog_name_id);
            TextView pv = responseDialog.findViewById(R.id.dialog_phone_id);
            ImageView im = responseDialog.findViewById(R.id.dialog_img);
            im.setImageResource(R.drawable.icons8_ok_100);
            nm.setText("Transaction Effectué");
            pv.setText("");
            responseDialog.show();
        }
        else if ((requestCode == 1986) && (resultCode == 1987)) {

            String comments = data.getStringExtra("MESSAGE");
            // MESSAGE is read as id-state: for example "T42-PENDING" gives trid "T42" and trstate
            // "PENDING"; a message without a '-' leaves msg with one element, so msg[1] is out of
            // range.
            String[] msg = comments.split("\\-");
            String trid = msg[0].toString();
            String trstate = msg[1].toString();

            responseDialog = new Dialog(MoneyViewActivity.this);
            responseDialog.setContentView(R.layout.dialog_response);
            responseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView nm = responseDialog.findViewById(R.id.dialog_name_id);
            TextView pv = responseDialog.findViewById(R.id.dialog_phone_id);
            ImageView im = responseDialog.findViewById(R.id.dialog_img);
            im.setImageResource(R.drawable.icons8_donnees_en_attente_100);
            nm.setText("Transaction en attente.");
            // The second line tells the user the recipient's account is being created.
            pv.setText("Création du Compte du Destinataire");
            responseDialog.show();

        }

        else if ((requestCode == 1986) && (resultCode == 252)) {

            String comments = data.getStringExtra("MESSAGE");

            responseDialog = new Dialog(MoneyViewActivity.this);
            responseDialog.setContentView(R.layout.dialog_response);
            responseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView nm = responseDialog.findViewById(R.id.dialog_name_id);
            TextView pv = responseDialog.findViewById(R.id.dialog_phone_id);
            ImageView im = responseDialog.findViewById(R.id.dialog_img);
            im.setImageResource(R.drawable.icons8_annuler_100);
            nm.setText("Echec de la Transaction");
            pv.setText("");
            responseDialog.show();

        }
    }

    /**
     * Reformats the amount field after each edit and leaves other views alone.
     */
    TextWatcher amountWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        public void afterTextChanged(Editable s) {
            // Keep only the digits when the text is not a formatted dollar amount
            if (!s.toString().matches("^\\$(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{2})?$")) {
                String userInput = "" + s.toString().replaceAll("[^\\d]", "");
                StringBuilder cashAmountBuilder = new StringBuilder(userInput);
                // The watcher is detached while the text is rewritten; otherwise setText would
                // call afterTextChanged again from inside itself.
                amountField.removeTextChangedListener(this);
                amountField.setText(cashAmountBuilder.toString());
                // setTextKeepState applies the same text again while keeping the view's current
                // state, such as the selection.
                amountField.setTextKeepState(cashAmountBuilder.toString());
                amountField.addTextChangedListener(this);
            }
        }
    };

    /**
     * The toolbar's up arrow is handled as a back press, and returning true marks the item as
     * consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        switch (pItem.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(pItem);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        setContentView(R.layout.activity_quick_paiementsb);

        getSupportActionBar().setTitle("Entrer la devise et le montant");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        audioAttachment = findViewById(R.id.attachment_audio);
        locationAttachment = findViewById(R.id.attachment_location);
        contactAttachment = findViewById(R.id.attachment_contact);
        amountField = findViewById(R.id.amountopay);
        modeGroup = findViewById(R.id.radioGroupMode);
        currencyView = findViewById(R.id.txtcurrency);
        feeView = findViewById(R.id.frais);

        // Clears the fee label.
        feeView.setText(""); currencySymbol = "$";

        Intent intent = getIntent();
        String uid = intent.getStringExtra("uid");
        recipient = DataManager.getInstance().findUserByUid(uid);


        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        } else {
            recipientName = extras.getString("bname");
            recipientPhone = extras.getString("bmsisdn");
            senderPhone = extras.getString("amsisdn");
            paymentAccount = extras.getString("Comptepaiement");
            quickAction = extras.getString("Quickaction");
        }


        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                // checkedId is -1 when the group is cleared, and rb is null when no button has
                // that id; either case leaves the currency as it was.
                if (null != rb && checkedId > -1) {

                    selectedCurrency = rb.getText().toString();

                    // Only the labels "USD" and "CDF" change the symbol; any other label still
                    // becomes selectedCurrency but keeps the previous symbol.
                    if (selectedCurrency.equals("USD")) {
                        currencySymbol = "$";
                        currencyView.setText("$");

                    }

                    if (selectedCurrency.equals("CDF")) {
                        currencySymbol = "Fc";
                        currencyView.setText("Fc");
                    }

                }
            }
        });


        audioAttachment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                onBackPressed();
            }
        });

        contactAttachment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // This local value from UserSession, not the paymentAccount field filled from the
                // extras, is what goes out as Comptepaiement.
                String paymentAccount = UserSession.getPaymentAccount();
                Log.e(logTag, recipientName +"-" +recipientPhone);
                // If no change event has fired, the currency is taken from whichever button the
                // group shows as checked.
                if(selectedCurrency.isEmpty() || selectedCurrency == null){

                    int selectedId = modeGroup.getCheckedRadioButtonId();

                    // find the radiobutton by returned id
                    RadioButton currencyMode = (RadioButton) findViewById(selectedId);
                    Log.e(logTag, currencyMode.getText().toString());
                    selectedCurrency = currencyMode.getText().toString();
                }

                Intent intent1 = new Intent(MoneyViewActivity.this, CartPinAskActivity.class);
                // The amount is sent as the field's raw text, without parsing, and quickAction
                // fills three extras: userOrGroupId, Quickaction and trcomments_nbre.
                intent1.putExtra("amountpay", amountField.getText().toString());
                intent1.putExtra("currency", selectedCurrency);
                intent1.putExtra("bname", recipientName);
                intent1.putExtra("bmsisdn", recipientPhone);
                intent1.putExtra("amsisdn", senderPhone);
                intent1.putExtra("Comptepaiement", paymentAccount);
                intent1.putExtra("accountselected", "QuickShare");
                intent1.putExtra("chatChild", "Normal");
                intent1.putExtra("userOrGroupId", quickAction);
                intent1.putExtra("Quickaction", quickAction);
                intent1.putExtra("trcomments_nbre", quickAction);
                intent1.putExtra("classe", "MoneyViewActivity");

                // Request code 1986 routes the result back to the branches in onActivityResult.
                startActivityForResult(intent1, 1986);

                // The field is cleared as soon as the next screen is launched, so it is empty when
                // the user comes back.
                amountField.setText("");
            }

        });

    }

}
