/*
 * Shows the details of one transaction, passed in as a serializable "payment" extra. onCreate
 * binds the views and then derives each shown value from the Transaction. It parses the
 * counterparty name out of the party-names text and reformats the amount through BigDecimal. It
 * decides sender and receiver by comparing both numbers with the logged-in user's phone. It also
 * maps the type and status to localized labels, shortens the reference and picks an operator logo
 * from number prefixes and the transaction type. Checks are applied in sequence with no else, so
 * for each label and for the logo, the last matching rule decides.
 */
package com.obrador.masolo.additions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.obrador.masolo.R;
import com.obrador.masolo.additions.extraviews.MyTextView_Roboto_Bold;
import com.obrador.masolo.additions.extraviews.MyTextView_Roboto_Medium;

import app.store.UserSession;

import app.model.Transaction;

import app.action.AppUtils;

import logging.Logger;

import java.math.BigDecimal;

public class TransactionSummaryActivity extends AppCompatActivity {


    private MyTextView_Roboto_Medium actionView;
    private MyTextView_Roboto_Medium statusView;
    private MyTextView_Roboto_Medium dateTimeView;
    private MyTextView_Roboto_Medium referenceView;
    private MyTextView_Roboto_Medium receiverNumberView;
    private MyTextView_Roboto_Medium expeditorView;
    private MyTextView_Roboto_Bold amountView;
    private ImageView operatorLogo;

    private String userPhone;
    private String userName;
    private String logTag = TransactionSummaryActivity.class.getName();

    /**
     * This must run after setContentView, because findViewById searches the inflated layout.
     */
    private void bindViews() {
        receiverNumberView  = (MyTextView_Roboto_Medium) findViewById(R.id.receivernumber);
        expeditorView       = (MyTextView_Roboto_Medium) findViewById(R.id.expedi);

        actionView          = (MyTextView_Roboto_Medium) findViewById(R.id.action);
        statusView          = (MyTextView_Roboto_Medium) findViewById(R.id.status);
        dateTimeView        = (MyTextView_Roboto_Medium) findViewById(R.id.datetime);
        referenceView       = (MyTextView_Roboto_Medium) findViewById(R.id.reference);
        operatorLogo        = (ImageView) findViewById(R.id.operationImage5);
        amountView          = (MyTextView_Roboto_Bold) findViewById(R.id.amountpaied);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_summary);
        this.bindViews();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.recenttrans));

        this.userPhone = UserSession.getPhoneNumber();
        this.userName        = UserSession.getUserName();
        Intent intent = getIntent();
        // Assumes the extra is present, since every following line calls methods on payment.
        Transaction payment = (Transaction) intent.getSerializableExtra("payment");

        Logger.debug("paymaaa transac %s", payment.getReference());

        String transactiontype          = payment.getTransactionType();
        String exprotename              = "";
        // Plus signs are stripped so the prefix checks below compare digits only; "+24381..."
        // becomes "24381...".
        String receivernumber           = payment.getPaymentNumber().replaceAll("\\+","");



        try {
            // The party-names text is split on hyphens and the second piece is kept, so "X-Y,Z"
            // gives "Y,Z" and then "Y" after the comma cut. "X-Y-Z" gives only "Y". Text with no
            // hyphen throws, is caught, and leaves the name empty.
            exprotename = payment.getPartyNames().split("\\-")[1];
        }
        catch (Exception e ) {
            e.printStackTrace();
        }

        if (exprotename.contains(",")) {
            exprotename = exprotename.split("\\,")[0];
        }

        // BigDecimal throws on a missing or non-numeric amount, and prints the amount with all its
        // digits, at least one decimal (such as 10.0) and without an exponent.
        BigDecimal amount = new BigDecimal(payment.getAmount().trim()).stripTrailingZeros();
        // "1500.00" strips to 1.5E+3 with scale -2, and setScale(max(1, -2)) turns it back into
        // "1500.0"; "12.50" becomes "12.5".
        amountView.setText(getString(R.string.amountSent)+" "+payment.getCurrency() +" "+ amount.setScale(Math.max(1, amount.scale())).toPlainString());

        // When the user is the sender, the other party is the receiver, and the first hyphen
        // piece, passed through AppUtils.removeLastChar, is the sender. The two checks are
        // independent, so if both numbers equal the user's, the second block wins.
        if (payment.getSenderNumber().equals(UserSession.getPhoneNumber().replaceAll("\\+",""))) {
            receiverNumberView.setText(exprotename +" ("+payment.getReceiverNumber()+")");

            expeditorView.setText(AppUtils.removeLastChar(payment.getPartyNames().split("\\-")[0]) +" ("+payment.getSenderNumber()+")");
        }

        if (payment.getReceiverNumber().equals(UserSession.getPhoneNumber().replaceAll("\\+",""))) {
            receiverNumberView.setText(AppUtils.removeLastChar(payment.getPartyNames().split("\\-")[0]) +" ("+payment.getReceiverNumber()+")");

            expeditorView.setText(exprotename +" ("+payment.getSenderNumber()+")");
        }

        // For withdrawal- or deposit-like names, or party-names text that contains a fixed
        // literal, the receiver shows the name alone without a number.
        if (exprotename.contains("retrait") || String.valueOf(payment.getPartyNames()).contains("Paul Martin \u00e0- deposit") || exprotename.contains("depot")) {
            receiverNumberView.setText(exprotename);
        }

        // The three checks run in order, so a type matching more than one keeps the last label. A
        // type matching none shows the raw transaction type.
        if ((payment.getTransactionType()).contains("Trans")) {
            transactiontype =  getString(R.string.transfertype);
        }

        if ((payment.getTransactionType()).contains("depo")) {
            transactiontype =  getString(R.string.depotype);
        }

        if ((payment.getTransactionType()).contains("retrai")) {
            transactiontype =  getString(R.string.retraitype);
        }

        actionView.setText(transactiontype);

        String statusStr = payment.getStatus();

        // "001" shows echecreque, or echecpending when the type is WalletQ-InteractTrans; "004"
        // shows succesreq; "005" shows echecpendingb. Any other code leaves the status view as the
        // layout set it.
        if (statusStr.equals("001")) {
            this.statusView.setText(getString(R.string.echecreque));

            if (payment.getTransactionType().equals("WalletQ-InteractTrans")) {
                this.statusView.setText(getString(R.string.echecpending));
            }
        }

        if (statusStr.equals("004")) {
            this.statusView.setText(getString(R.string.succesreq));
        }

        if (statusStr.equals("005")) {
            this.statusView.setText(getString(R.string.echecpendingb));
        }

        dateTimeView.setText(payment.getDateTime());

        String reference = payment.getReference();
        // Only the text before the first hyphen is kept, so "R1-x" shows "R1"; a reference with no
        // hyphen stays whole.
        reference       = reference.split("\\-")[0];
        referenceView.setText(reference);

        // These two checks use the unstripped payment number, so the "D"-prefixed form needs its
        // own test.
        if (payment.getPaymentNumber().startsWith("45034")) {
            operatorLogo.setBackgroundResource(R.drawable.visa_mastercard);
        }

        if (payment.getPaymentNumber().startsWith("D45034")) {
            operatorLogo.setBackgroundResource(R.drawable.visa_mastercard);
        }

        if (payment.getTransactionType().equals("WalletQ-InteractTrans")) {
            operatorLogo.setBackgroundResource(R.drawable.interac_online);
        }
        // Each group of receiver prefixes maps to its own drawable. These checks come after the
        // type check above, so a matching prefix replaces that logo.
        if (
            receivernumber.startsWith("24384") ||
            receivernumber.startsWith("24385") ||
            receivernumber.startsWith("24380") ||
            receivernumber.startsWith("24389")
           ) {
            operatorLogo.setBackgroundResource(R.drawable.orangemoney372b);
        }
         if (receivernumber.startsWith("24381") || receivernumber.startsWith("24382")) {
            operatorLogo.setBackgroundResource(R.drawable.mpesalogo72b);
        }
         if (receivernumber.startsWith("24397") || receivernumber.startsWith("24399") || receivernumber.startsWith("24398")) {
            operatorLogo.setBackgroundResource(R.drawable.airtelmonb72);
        }
         if (receivernumber.startsWith("24390")) {
            operatorLogo.setBackgroundResource(R.drawable.africell);
        }

         // This check runs last, so for this type it overrides any prefix-based logo.
         if ((payment.getTransactionType()).equals("Transfert-eWalletQ")) {
            operatorLogo.setBackgroundResource(R.mipmap.ic_launcher_pay);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes only this screen by finishing it directly.
        this.finish();
    }
}
