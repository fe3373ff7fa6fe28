/*
 * Shows a keypad for typing an amount, labels the screen with the sender's mobile money operator,
 * and lets the user pick a currency before paying or requesting money. onCreate reads the sender
 * and recipient numbers from the launching intent's extras and strips their spaces. It takes the
 * part after '_' for group recipients and derives a nine-digit local number from the sender, then
 * wires every button. The digit, decimal and backspace buttons edit the amount field's text
 * directly. The radio group sets the currency that the pay and request handlers read. Both
 * handlers prefix the recipient with the country code when the helper accepts it, check the amount
 * and clear the status text.
 */
package com.obrador.masolo.additions;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.action.AppUtils;
import app.action.MobileMoneyOperator;

import com.obrador.masolo.R;
import com.wajahatkarim3.easymoneywidgets.EasyMoneyEditText;

import de.hdodenhof.circleimageview.CircleImageView;

public class PaiementActivity extends AppCompatActivity {

    /**
     * Receives each keypad character as text and shows the currency label chosen in the radio
     * group.
     */
    EasyMoneyEditText amountField;
    private Button btnZero;
    private Button btnOne;
    private Button btnTwo;
    private Button btnThree;
    private Button btnFour;
    private Button btnFive;
    private Button btnSix;
    private Button btnSeven;
    private Button btnEight;
    private Button btnNine;
    private Button btnDecimal;
    private Button btnRequest;
    private Button btnPay;
    private ImageButton btnBackspace;
    private Spinner accountSpinner;
    private CircleImageView userImage;
    private RadioGroup modeGroup;
    private TextView statusText;
    /**
     * Only the backspace handler writes this, setting it to NaN when the field is already empty.
     */
    private double amountValue;
    /**
     * Holds the chosen radio button's label, or empty until one is chosen. The pay handler
     * rewrites "$", "Fc" and "E" to "USD", "CDF" and "Euro", so after one pay press it holds a
     * code until another radio button is picked.
     */
    private String currency = "";
    private double lastAmount = Double.NaN;
    private String extraInfo = "";
    /**
     * Set in onCreate and kept across presses; the pay and request handlers may overwrite it with
     * a "243"-prefixed form.
     */
    private String recipientMsisdn = "";
    private String senderMsisdn = "";
    private String paymentFlag = "0";

    /**
     * Returns true only if the permission is already granted at call time. Otherwise it starts a
     * request and returns false at once, and the user's answer arrives later in
     * onRequestPermissionsResult under the same request code. The same request is made whether or
     * not a rationale should be shown.
     */
    private boolean requestContactsPermission(String permission, Integer requestCode) {
        boolean granted = true;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            granted = false;

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,permission)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        requestCode);
            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        requestCode);
            }
        }
        return granted;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_paiement);

        Bundle extras;
        extras = getIntent().getExtras();

        // Without extras the layout is shown but no views are looked up and no listeners are
        // attached.
        if (extras == null) {
            return;
        }
        String ssname = extras.getString("bname");
        // The regex matches a single space and replaceAll removes every one, so "+243 81 234"
        // becomes "+24381234". A missing extra makes getString return null, and replaceAll then
        // throws NullPointerException.
        String msisdn_to = extras.getString("bmsisdn").replaceAll("\\ ","");
        String msisdn_from = extras.getString("amsisdn").replaceAll("\\ ","");
        senderMsisdn = msisdn_from;
        extras.getString("chatChild");
        extras.getString("userOrGroupId");
        Log.e("amsisdnLL", msisdn_from+" VERS "+msisdn_to+" - "+ssname);

        Toolbar toolbar = findViewById(R.id.toolbar);

        // Must run before the getSupportActionBar calls below, which configure the bar installed
        // here.
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_white_36dp);
        toolbar.setTitleTextColor(Color.WHITE);

        recipientMsisdn = msisdn_to;
        // Group recipients are split on '_' and the second piece is kept, so "group_24381" becomes
        // "24381". A value with no '_' after "group" throws ArrayIndexOutOfBoundsException.
        // msisdn_to keeps the unsplit form, which is still used to hide the request button.
        if(recipientMsisdn.contains("group")){
            recipientMsisdn = msisdn_to.split("\\_")[1].toString();
        }
        Log.e("msisdn_to",recipientMsisdn);
        Log.e("bmsisdn",msisdn_to);

        amountField     =   findViewById(R.id.amountpay);
        btnZero         =   findViewById(R.id.btn_0);
        btnOne          =   findViewById(R.id.btn_1);
        btnTwo          =   findViewById(R.id.btn_2);
        btnThree        =   findViewById(R.id.btn_3);
        btnFour         =   findViewById(R.id.btn_4);
        btnFive         =   findViewById(R.id.btn_5);
        btnSix          =   findViewById(R.id.btn_6);
        btnSeven        =   findViewById(R.id.btn_7);
        btnEight        =   findViewById(R.id.btn_8);
        btnNine         =   findViewById(R.id.btn_9);
        btnDecimal      =   findViewById(R.id.btn_decimal);
        btnBackspace    =   findViewById(R.id.btn_plus);
        btnRequest      =   findViewById(R.id.btn_demander);
        btnPay          =   findViewById(R.id.btn_payer);
        modeGroup       =   findViewById(R.id.radioGroupMode);
        statusText      =   findViewById(R.id.editTextj);
        accountSpinner  =   findViewById(R.id.compte);
        userImage       =   findViewById(R.id.userImage);

        // Clears the request button's label; the button stays clickable unless hidden for groups.
        btnRequest.setText("");

        // Removes every '+' and then keeps characters 3 to 11. For example, "+123456789012"
        // becomes "123456789012", which becomes "456789012". Fewer than 12 characters left after
        // removing '+' keeps the last nine characters instead, so a ten-digit local number drops
        // its leading zero.
        String telephoneDigits = msisdn_from.replaceAll("\\+","");
        String telephone = telephoneDigits.length() >= 12 ? telephoneDigits.substring(3,12)
                : AppUtils.rightChars(telephoneDigits, 9);

        // The sender's nine-digit number goes into the balance path; here the address is only
        // logged.
        String urlD = "https://api.wallet.example:8543/api/wallet/"
                +telephone+"/v1/balance";

        Log.e("url", urlD);

        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(PaiementActivity.this,"Clicked On Image.",Toast.LENGTH_LONG).show();

            }
        });

        if(Integer.parseInt("0") > 0 && currency.equals("$")) {

            userImage.setImageResource(R.mipmap.ic_launcher);
            statusText.setText("Payer avec Paywise$ ("+msisdn_from+") \".");
            paymentFlag = "1";
        }

        if(Integer.parseInt("0") > 0 && currency.equals("Fc")) {
            userImage.setImageResource(R.mipmap.ic_launcher);
            statusText.setText("Payer avec Paywise$ ("+msisdn_from+") \".");
            paymentFlag = "1";
        }

        if(msisdn_to.contains("group")){
            btnRequest.setVisibility(View.GONE);
        }

        // Each check calls detectOperator again and the checks are independent. If several match,
        // the last one decides the logo and text; if none match, the layout's own image and text
        // stay.
        if(MobileMoneyOperator.detectOperator(telephone).contains("Mpesa")) {
            userImage.setImageResource(R.drawable.mpesalogo);
            statusText.setText(" Payer avec " + MobileMoneyOperator.detectOperator(telephone) + " (" + msisdn_from + ") \".");
        }
        if(MobileMoneyOperator.detectOperator(telephone).contains("Airtel")) {
            userImage.setImageResource(R.drawable.airtelmon);
            statusText.setText("Payer avec " + MobileMoneyOperator.detectOperator(telephone) + " (" + msisdn_from + ") \".");
        }
        if(MobileMoneyOperator.detectOperator(telephone).contains("Orange")) {
            userImage.setImageResource(R.drawable.orangemoney3);
            statusText.setText("Payer avec " + MobileMoneyOperator.detectOperator(telephone) + " (" + msisdn_from + ") \".");
        }
        if(MobileMoneyOperator.detectOperator(telephone).contains("Africel")) {
            userImage.setImageResource(R.drawable.africell);
            statusText.setText("Payer avec " + MobileMoneyOperator.detectOperator(telephone) + " (" + msisdn_from + ") \".");
        }
        if(MobileMoneyOperator.detectOperator(telephone).contains("autres")) {
            userImage.setImageResource(R.drawable.ic_noti_icon);
            statusText.setText("Payer avec " + MobileMoneyOperator.detectOperator(telephone) + " (" + msisdn_from + ") \".");
        }

        // The boolean result is ignored; request code 1 is the one handled in
        // onRequestPermissionsResult.
        requestContactsPermission( Manifest.permission.READ_CONTACTS, 1 );

        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @SuppressLint("ResourceType")
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // RadioGroup reports -1 when the selection is cleared, so findViewById gives null
                // and the guard below returns. Choosing a button labelled "Fc" sets both the
                // field's currency label and currency to "Fc".
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);

                boolean isChecked = radioButton != null && checkedId > -1;

                if(!isChecked){
                    return;
                };

                Toast.makeText(PaiementActivity.this, radioButton.getText(), Toast.LENGTH_SHORT).show();
                amountField.setCurrency(radioButton.getText().toString());
                currency = radioButton.getText().toString();


            }
        });


        // Each digit button appends its digit to the current text and writes the whole string
        // back. Pressing 1, 2 and 5 in turn gives "125".
        btnZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountField.setText(amountField.getText()+"0");
            }
        });

        btnOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountField.setText(amountField.getText()+"1");

            }
        });

        btnTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountField.setText(amountField.getText()+"2");

            }
        });


        btnThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountField.setText(amountField.getText()+"3");

            }
        });

        btnFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountField.setText(amountField.getText()+"4");

            }
        });

        btnFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountField.setText(amountField.getText()+"5");

            }
        });

        btnSix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountField.setText(amountField.getText()+"6");

            }
        });

        btnSeven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountField.setText(amountField.getText()+"7");

            }
        });


        btnEight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountField.setText(amountField.getText()+"8");

            }
        });


        btnNine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountField.setText(amountField.getText()+"9");

            }
        });


        // Appends '.' the same way the digit buttons append digits.
        btnDecimal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountField.setText(amountField.getText()+".");

            }
        });


        btnBackspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the last character, so "125" becomes "12". On an already empty field it
                // instead resets the two stored amounts to NaN.
                if (amountField.getText().length() > 0) {
                    CharSequence selectedText = amountField.getText();
                    amountField.setText(selectedText.subSequence(0, selectedText.length() - 1));
                } else {
                    lastAmount = Double.NaN;
                    amountValue = Double.NaN;
                    amountField.setText("");
                }

            }
        });


        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("-msisdn_to1", recipientMsisdn);
                Log.e("-bmsisdn1",msisdn_to);

                // Replace the leading digit with the country code
                if(AppUtils.isValidPhone(recipientMsisdn, "").equals("1")) {
                    // "0812345678" becomes "243812345678". Because the field keeps the result, a
                    // later press checks the prefixed number.
                    recipientMsisdn = "243" + recipientMsisdn.substring(1);

                }
               // Goes on only with a non-empty recipient and an amount whose value string is not
               // "0"; otherwise the press does nothing more.
               if (!recipientMsisdn.isEmpty() && !recipientMsisdn.equals("")
                       && !amountField.getValueString().equals("0")) {

                        // An empty currency falls through the chain in one press: "" becomes "$",
                        // which then becomes "USD".
                        if(currency.isEmpty()){
                            currency = "$";
                        }

                         if(currency.equals("$")){
                             currency = "USD";
                         }

                         if(currency.equals("Fc")){
                             currency = "CDF";
                         }
                         if(currency.equals("E")){
                             currency = "Euro";
                         }
                        // Clears the operator label once the checks pass.
                        statusText.setText("");

                }


            }
        });


        btnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Replace the leading digit with the country code
                if(AppUtils.isValidPhone(recipientMsisdn, "").equals("1")) {
                    recipientMsisdn = "243" + recipientMsisdn.substring(1);

                }
                // Unlike pay, a zero amount produces a prompt, and the currency gets only the "$"
                // default with no mapping to a code.
                if (!recipientMsisdn.isEmpty() && !recipientMsisdn.equals("")) {

                    if(amountField.getValueString().equals("0")){
                        statusText.setText("Merci de mettre le montant d'envoie !");
                    }else{

                        if(currency.isEmpty()){
                            currency = "$";
                        }

                        statusText.setText("");
                    }

                }


            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home item is the up arrow enabled in onCreate; it acts like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        // Only request code 1, sent from onCreate, is handled. An empty grantResults array, as
        // Android delivers for an interrupted request, is reported as denied.
        switch (requestCode) {

            case 1: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText( this, "Permission Granted, Now your application can access CONTACTS.", Toast.LENGTH_LONG ).show();

                }  else {
                    Toast.makeText( this, "Permission Canceled, Now application cannot access your CONTACTS.", Toast.LENGTH_LONG ).show();

                }

                break;
            }
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }



}
