/*
 * Collects the account number and holder names for the chosen creditor agent and passes the
 * completed transfer on to CartPinAskActivity. onCreate reads the transfer details and the
 * CreditorAgent from the Intent and appends the agent's identifiers to groupCollectId and
 * selectedAccount. It then fills and locks the form, either from the iSreceipientIn extra when
 * iSreceipientIn1 is "yes" or from the beneficiary's number and name when the agent type is
 * exactly "WALLET". The edit button unlocks the fields and opens a dialog whose values replace the
 * form's. The next button requires all three fields, saves the details in UserSession under the
 * beneficiary number and starts CartPinAskActivity with request code 1983, whose result is
 * forwarded upward before this screen finishes.
 */
package com.obrador.masolo.additions.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.action.AppUtils;
import app.store.UserSession;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obrador.masolo.R;
import com.obrador.masolo.additions.extraviews.MyTextView_Roboto_Light;
import com.obrador.masolo.additions.extraviews.MyTextView_Roboto_Regular;
import com.obrador.masolo.additions.CartPinAskActivity;

import model.CreditorAgent;

public class AccountNumberActivity extends AppCompatActivity {

    /**
     * Static, so other classes can read the last values written. onCreate writes them from the
     * bundle, and beneficiaryDetails is also written on each valid press of the next button.
     */
    public static String senderMsisdn, trCommentsNumber, chatChild, cardNumber, className, paymentAccount, transactionId, amountPayBonus, beneficiaryDetails,currencyB,email;
    private String userMsisdn, beneficiaryMsisdn, beneficiaryName, bankName, amountPay, amountPayB, currencyA, isQuick, compteBox, groupCollectId, selectedAccount,commission;
    private String userOrGroupId, quickAction, expiredPeriod, userId;
    private String bankMemberId, receipientIn, receipientIn1;
    private String logTag = AccountNumberActivity.class.getName();
    private Button nextButton;
    private ImageButton editButton;
    private TextInputEditText senderFirstNameField, senderLastNameField, accountNumberField;
    private TextInputLayout lastNameLayout;
    private MyTextView_Roboto_Light titleView;
    private MyTextView_Roboto_Regular recipientView;
    /**
     * Rebuilt on every press of the edit button; the cancel and validate handlers dismiss
     * whichever instance is current.
     */
    Dialog editDialog;

    /**
     * Must run after setContentView, since findViewById searches the layout that call inflates.
     */
    private void bindViews() {
        nextButton = (Button) findViewById(R.id.suivant);
        accountNumberField = (TextInputEditText) findViewById(R.id.accounnumber);
        senderFirstNameField = (TextInputEditText) findViewById(R.id.senderfname);
        senderLastNameField = (TextInputEditText) findViewById(R.id.senderlname);
        lastNameLayout = (TextInputLayout) findViewById(R.id.senderlnamef);
        editButton = (ImageButton) findViewById(R.id.image_button_edit_usernamebok);
        recipientView = (MyTextView_Roboto_Regular) findViewById(R.id.edtrecip);
        titleView = (MyTextView_Roboto_Light) findViewById(R.id.accounnumbertitle);
    }

    /**
     * Shows a titled message whose single OK button only closes the dialog. The next button uses
     * it for the empty-field error.
     */
    public void showMessageDialog(String mesage, String titleDialog) {

        AlertDialog.Builder builderInner = new AlertDialog.Builder(this);

        builderInner.setTitle(titleDialog);
        builderInner.setMessage(mesage)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data ){
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(logTag, "PICK_MONEY_REQUEST_CARTEOK === requestCode : "+requestCode+ " vs resultCode : "+resultCode);
        if(requestCode == 1983 && resultCode == 1983){

            String dateTime = data.getStringExtra("MESSAGE");
            Log.e(logTag,   "OOups XXX Cart 2! "+dateTime);

            Intent intent = new Intent();
            intent.putExtra("MESSAGE", dateTime);
            setResult(resultCode, intent);
            finish();
        }else{
            String dateTime = null;
            try {
                dateTime = data.getStringExtra("MESSAGE");
            }catch(Exception e){

            }
            Log.e(logTag,   "OOups XXX Cart 2! "+dateTime);

            Intent intent = new Intent();
            intent.putExtra("MESSAGE", dateTime);
            setResult(resultCode, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Only the buttons close this dialog. Yes finishes with result code 252 and the plutard
        // text as MESSAGE; No just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.exisur))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String dateTime = getString(R.string.plutard);
                        Intent intent = new Intent();
                        intent.putExtra("MESSAGE", dateTime);
                        setResult(252, intent);
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_number);
        bindViews();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        userMsisdn = UserSession.getMsisdn();
        userId = UserSession.getUserId();

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            beneficiaryName = bundle.getString("bname");
            beneficiaryMsisdn = bundle.getString("bmsisdn");
            bankName = bundle.getString("bankname");
            bankMemberId = bundle.getString("bankmemberid");
            amountPay = bundle.getString("amountpay");
            currencyA = bundle.getString("currency");
            currencyB = bundle.getString("currencyb");
            senderMsisdn = bundle.getString("amsisdn");
            email = bundle.getString("email");
            expiredPeriod = bundle.getString("expiredperiod");
            transactionId = bundle.getString("tid");
            selectedAccount = bundle.getString("accountselected");
            commission = bundle.getString("commission");
            amountPayBonus = bundle.getString("amountpaybon");
            isQuick = bundle.getString("isQuick");
            chatChild = bundle.getString("chatChild");
            userOrGroupId = bundle.getString("userOrGroupId");
            quickAction = bundle.getString("Quickaction");
            className = bundle.getString("classe");
            receipientIn = bundle.getString("iSreceipientIn");
            receipientIn1 = bundle.getString("iSreceipientIn1");
            paymentAccount = bundle.getString("Comptepaiement");
            trCommentsNumber = bundle.getString("trcomments_nbre");
            cardNumber = bundle.getString("cardNumber");
            compteBox = bundle.getString("comptebox");
            amountPayB = bundle.getString("amountpayb");
            groupCollectId = bundle.getString("groupcollectid");
        }


        Log.e(logTag, "Inte test les montant  --> " + amountPayB
                + " currencyb " + currencyB
                + " amountpaybon " + amountPayBonus
                + " currency " + currencyA
                + " commission " + commission);

        // Read with getSerializableExtra under the key the previous screen used. Every later step
        // in onCreate and in the listeners dereferences it, so this screen relies on the extra
        // being present.
        CreditorAgent creditorAgent = (CreditorAgent) AccountNumberActivity.this.getIntent().getSerializableExtra("creditorAgent");
        Log.e(logTag, "Inte test get --> " + creditorAgent.getMemberId() + " commission " + commission);
        Log.e(logTag, "Inte test convertObjectToJson --> " + AppUtils.toJson(creditorAgent));

        // Appends the bank name and the agent identifiers. With groupCollectId "G", bankName "B",
        // type "BANK_X", member "M", code "C" and id "I", the result is "G|B|BANK_X;M;C;I". A null
        // part is written as the text "null".
        groupCollectId = groupCollectId+"|"+bankName+"|"+creditorAgent.getCreditorType()+";"+
                creditorAgent.getMemberId()+";"+
                creditorAgent.getAccountCode()+";"+
                creditorAgent.getAccountId();

        Log.e(logTag, "Inte test groupcollectid --> " + groupCollectId);
        Log.e(logTag, "Inte test iSreceipientIn1 --> " + receipientIn1+" v iSreceipientIn "+receipientIn);

        // Built the same way from the incoming accountselected value. This extended form goes into
        // both the saved UserSession value and the accountselected extra.
        selectedAccount = selectedAccount+"|"+bankName+"|"+creditorAgent.getCreditorType()+";"+
                creditorAgent.getMemberId()+";"+
                creditorAgent.getAccountCode()+";"+
                creditorAgent.getAccountId();

        Log.e(logTag, "Inte test accountselected --> " + selectedAccount);

        // Defaults for agent types that start with neither prefix; they fill the accounnbretitle
        // string together with the agent's name.
        String titre_1 = "autre";
        String titre_2 = "";

        // for banks only
        if (creditorAgent.getCreditorType().startsWith("BANK")) {
            titre_1 = getString(R.string.prbanque);
            titre_2 = getString(R.string.cptbanque);
        }
        //for wallet
        if (creditorAgent.getCreditorType().startsWith("WALLET")) {
            titre_1 = getString(R.string.prwallet);
            titre_2 = getString(R.string.cptmobile);
        }

        titleView.setText(getString(R.string.accounnbretitle,titre_2,titre_1,creditorAgent.getAccountName()));
        // The edit button and recipient label stay hidden unless one of the two prefill branches
        // below shows them.
        editButton.setVisibility(View.INVISIBLE);
        recipientView.setVisibility(View.INVISIBLE);

        // For recipient details
        if(receipientIn1.equals("yes")){
            String[] recipient = receipientIn.split("\\;");
            accountNumberField.setText(recipient[0].trim().toString());
            senderFirstNameField.setText(recipient[1].trim().toString());
            senderLastNameField.setText(recipient[2].trim().toString());

            // Disabled, unfocusable and with no cursor, so the prefilled values can change only
            // after the edit button unlocks them.
            accountNumberField.setEnabled(false);
            accountNumberField.setFocusable(false);
            accountNumberField.setCursorVisible(false);

            senderFirstNameField.setEnabled(false);
            senderFirstNameField.setFocusable(false);
            senderFirstNameField.setCursorVisible(false);

            senderLastNameField.setEnabled(false);
            senderLastNameField.setFocusable(false);
            senderLastNameField.setCursorVisible(false);

            editButton.setVisibility(View.VISIBLE);
            recipientView.setVisibility(View.VISIBLE);

        }

        // Runs after the recipient branch, so for an exact "WALLET" type its title and values
        // replace any recipient prefill. The account number becomes the beneficiary's number, and
        // the full name goes into the first-name field.
        if(creditorAgent.getCreditorType().equals("WALLET")){
            titleView.setText(getString(R.string.accounnbretitlewallet,creditorAgent.getAccountName()));

            accountNumberField.setText(beneficiaryMsisdn);
            accountNumberField.setEnabled(false);
            accountNumberField.setFocusable(false);
            accountNumberField.setCursorVisible(false);

            senderFirstNameField.setHint(R.string.fullname);
            senderFirstNameField.setText(beneficiaryName);
            senderFirstNameField.setEnabled(false);
            senderFirstNameField.setFocusable(false);
            senderFirstNameField.setCursorVisible(false);

            // The hidden last-name field still gets the name, so the next button's three-field
            // check passes whenever beneficiaryName is not empty.
            senderLastNameField.setText(beneficiaryName);
            senderLastNameField.setVisibility(View.INVISIBLE);
            senderLastNameField.setHint("");

            lastNameLayout.setVisibility(View.INVISIBLE);

            editButton.setVisibility(View.VISIBLE);
            recipientView.setVisibility(View.VISIBLE);
        }

        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlocks all three form fields, so they can also be typed in directly after the
                // dialog closes.
                accountNumberField.setEnabled(true);
                accountNumberField.setFocusable(true);
                accountNumberField.setCursorVisible(true);

                senderFirstNameField.setEnabled(true);
                senderFirstNameField.setFocusable(true);
                senderFirstNameField.setCursorVisible(true);

                senderLastNameField.setEnabled(true);
                senderLastNameField.setFocusable(true);
                senderLastNameField.setCursorVisible(true);

                // Stores an empty string under the beneficiary number, the key the next button
                // later fills with the full details.
                UserSession.saveValue(beneficiaryMsisdn, "");

                editDialog =  new Dialog(AccountNumberActivity.this, android.R.style.Theme_Black_NoTitleBar);
                editDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_transparent_background);
                editDialog.setContentView(R.layout.dialog_change_name_account);

                final EditText accountNumberEdit = (EditText) editDialog.findViewById(R.id.accounnbre);
                // For wallets the dialog hides its account-number input, since the form's account
                // number stays the beneficiary's number.
                if(creditorAgent.getCreditorType().equals("WALLET")) {
                    Log.e(logTag, "Inte test WALLET dgfdgdf --> " + creditorAgent.getCreditorType());
                    accountNumberEdit.setEnabled(false);
                    accountNumberEdit.setFocusable(false);
                    accountNumberEdit.setCursorVisible(false);
                    accountNumberEdit.setVisibility(View.GONE);
                }
                final EditText firstNameEdit = (EditText) editDialog.findViewById(R.id.fname);
                final EditText lastNameEdit = (EditText) editDialog.findViewById(R.id.lname);
                final Button validButton = (Button) editDialog.findViewById(R.id.btnSend);

                final Button cancelButton = (Button) editDialog.findViewById(R.id.cancel);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editDialog.dismiss();
                    }
                });

                validButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Wallets need both names, and other types also need the account number.
                        // If any required input is empty, the form keeps its old values, but the
                        // dialog still closes.
                        if(creditorAgent.getCreditorType().equals("WALLET")) {
                            if (!TextUtils.isEmpty(firstNameEdit.getText()) && !TextUtils.isEmpty(lastNameEdit.getText())) {

                                senderFirstNameField.setText(firstNameEdit.getText().toString());
                                senderLastNameField.setText(lastNameEdit.getText().toString());
                            }
                        }else {
                            if (!TextUtils.isEmpty(firstNameEdit.getText()) && !TextUtils.isEmpty(lastNameEdit.getText())
                                    && !TextUtils.isEmpty(accountNumberEdit.getText())) {
                                accountNumberField.setText(accountNumberEdit.getText().toString());
                                senderFirstNameField.setText(firstNameEdit.getText().toString());
                                senderLastNameField.setText(lastNameEdit.getText().toString());
                            }
                        }
                        editDialog.dismiss();
                    }
                });
                editDialog.show();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three form fields must be non-empty; otherwise an error dialog is shown and
                // nothing is saved or started.
                if (!TextUtils.isEmpty(accountNumberField.getText().toString()) &&
                        !TextUtils.isEmpty(senderFirstNameField.getText().toString()) &&
                        !TextUtils.isEmpty(senderLastNameField.getText().toString())) {

                    beneficiaryDetails = accountNumberField.getText().toString()+";"+
                            senderFirstNameField.getText().toString()+";"+
                            senderLastNameField.getText().toString();

                    // groupCollectId is a field, so each valid press appends another "|bankName|"
                    // plus the agent as JSON to whatever the previous press left.
                    groupCollectId = groupCollectId+"|"+bankName+"|"+AppUtils.toJson(creditorAgent);

                    // The name sent on takes the form "first, last", as in "F, L".
                    beneficiaryName = senderFirstNameField.getText().toString()+", "+senderLastNameField.getText().toString();

                    // The saved value has the form account;first;last;bankName;selectedAccount
                    // under the beneficiary number, replacing the empty string written by the edit
                    // button.
                    UserSession.saveValue(beneficiaryMsisdn,beneficiaryDetails+";"+bankName+";"+selectedAccount);

                    // Make an Intent
                    Intent intent = new Intent(AccountNumberActivity.this, CartPinAskActivity.class);
                    intent.putExtra("amountpay", "" + amountPay);
                    // Both amountpay and amountpaybon carry amountPay, so the incoming
                    // amountPayBonus is not passed on.
                    intent.putExtra("amountpaybon", "" + amountPay);
                    intent.putExtra("amountpayb", "" + amountPayB);
                    intent.putExtra("currency", currencyA);
                    intent.putExtra("currencyb", currencyB);
                    intent.putExtra("bname", beneficiaryName);
                    intent.putExtra("bnamedetails", beneficiaryDetails);
                    intent.putExtra("bmsisdn", beneficiaryMsisdn);
                    intent.putExtra("amsisdn", userMsisdn);
                    intent.putExtra("Comptepaiement", userMsisdn);
                    intent.putExtra("comptebox", "comptebox");
                    // Sent as a double, so commission must hold a numeric string; null or text
                    // such as "null" makes parseDouble throw.
                    intent.putExtra("commission", Double.parseDouble(commission));
                    intent.putExtra("chatChild", "Normal");
                    intent.putExtra("groupcollectid", groupCollectId);
                    // userOrGroupId and trcomments_nbre also carry the extended groupCollectId,
                    // not the values this screen received.
                    intent.putExtra("userOrGroupId", groupCollectId);
                    intent.putExtra("Quickaction", quickAction);
                    intent.putExtra("trcomments_nbre", groupCollectId);
                    intent.putExtra("classe", "MoneyViewActivity");
                    intent.putExtra("accountselected", selectedAccount);
                    intent.putExtra("email", email);
                    intent.putExtra("expiredperiod", expiredPeriod);

                    // Start the Intent
                    startActivityForResult(intent, 1983);
                }else{
                    showMessageDialog(getString(R.string.quickchampsvidex),getString(R.string.erreur));
                }
            }
        });
    }

    /**
     * The toolbar up arrow gets the same exit confirmation as the back key; other items go to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            onBackPressed();
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
