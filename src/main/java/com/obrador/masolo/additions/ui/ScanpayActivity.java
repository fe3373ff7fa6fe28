/*
 * Reads a payment QR code through a BarcodeReader fragment and opens the matching payment screen
 * from the decoded text. onScanned pauses scanning, run-length decodes the raw value and splits it
 * on ';'. It then picks a target from the field count and the payment account's prefix:
 * SendMoneyActivity or CarteActivity for two fields, CartPinAskActivity or CarteActivity for three
 * fields ending in "web". When no screen is launched, scanning resumes, and onResume resumes it
 * again after a launched screen returns. Back and the up arrow both go through a confirmation
 * dialog that destroys the reader before finishing.
 */
package com.obrador.masolo.additions.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.fragments.ScanPayFragment;

import com.google.android.gms.vision.barcode.Barcode;
import com.obrador.masolo.R;
import com.obrador.masolo.additions.CartPinAskActivity;
import com.obrador.masolo.additions.CarteActivity;
import com.obrador.masolo.additions.ui.SendMoneyActivity;

import info.androidhive.barcode.BarcodeReader;

import java.util.List;

import app.action.AppUtils;
import app.crypto.CodeDecoder;
import app.store.UserSession;

public class ScanpayActivity extends AppCompatActivity implements BarcodeReader.BarcodeReaderListener {
    /**
     * Set in onCreate from the layout's barcode_scanner fragment. Every other method dereferences
     * it, so it is only usable from onCreate onward.
     */
    BarcodeReader barcodeReader;

    /**
     * The log tag is ScanPayFragment's class name, so this activity's entries appear under that
     * tag.
     */
    private String logTag = ScanPayFragment.class.getName();


    @Override
    public void onCameraPermissionDenied() {
        finish();
    }

    @Override
    public void onScannedMultiple(List<Barcode> list) {
    }

    @Override
    public void onScanned(Barcode barcode) {
        // Scanning is paused first so that no second callback arrives while this code is handled.
        // Every exit either launches a screen or resumes scanning.
        barcodeReader.pauseScanning();
        boolean launched = false;
        // The raw value is run-length decoded, and U+FFFD replacement characters are stripped
        // before the text is split.
        String decrypted = CodeDecoder.runLengthDecode(barcode.rawValue).replace("\ufffd", "");
        Log.e(this.logTag, "Decrypted : " + decrypted);
        // Fields are separated by ';'. For example, "a;b" gives two fields and takes the
        // send-money path, while "a;b;cweb" gives three and, because the whole text ends in "web",
        // takes the checkout path.
        String[] qcode = decrypted.split("\\;");
        String am = UserSession.getMsisdn();
        String cPay = UserSession.getPaymentAccount();
        // Accounts outside +243 use the card flow, only when international payments are allowed
        if (cPay.startsWith("+243") || cPay.startsWith("243")) {
            // The length tests here are nested negatively. Two fields reach the else block below,
            // three fields ending in "web" reach the checkout block, and any other shape launches
            // nothing.
            if (qcode.length != 2) {
                if (qcode.length != 3 || !decrypted.endsWith("web")) {
                    if (qcode.length == 6) {
                        decrypted.endsWith("rtrt");
                    }
                } else {
                    String bno = qcode[0].toString().replaceAll("http://", "");
                    String bnu = AppUtils.leftChars(qcode[1].toString(), 13);
                    // The third field is itself run-length encoded. After decoding and splitting
                    // on '-', part 0 becomes userOrGroupId and trcomments_nbre, part 1 becomes the
                    // amount and part 2 the currency; for example, "A-10-USD" gives amountpay 10
                    // and currency USD.
                    String[] varc = CodeDecoder.runLengthDecode(qcode[2].toString()).replace("\ufffd", "").split("\\-");
                    // With fewer than three parts, the index reads below would throw
                    // ArrayIndexOutOfBoundsException, so scanning resumes instead and nothing is
                    // launched.
                    if (varc.length < 3) {
                        barcodeReader.resumeScanning();
                        return;
                    }
                    Intent checkout = new Intent(this, CartPinAskActivity.class);
                    checkout.putExtra("amountpay", varc[1].toString());
                    checkout.putExtra("currency", varc[2].toString());
                    checkout.putExtra("bname", bno);
                    checkout.putExtra("bmsisdn", bnu);
                    checkout.putExtra("amsisdn", am);
                    checkout.putExtra("Comptepaiement", cPay);
                    checkout.putExtra("accountselected", "QuickShare");
                    checkout.putExtra("chatChild", "Normal");
                    checkout.putExtra("userOrGroupId", varc[0].toString());
                    checkout.putExtra("Quickaction", "ScanPay");
                    checkout.putExtra("trcomments_nbre", varc[0].toString());
                    checkout.putExtra("classe", "MoneyViewActivity");
                    launched = true;
                    // Started for a result with request code 1986. launched is true, so the final
                    // check does not resume scanning.
                    startActivityForResult(checkout, 1986);
                }
            } else {
                String bno2 = qcode[0].toString().replaceAll("http://", "");
                String bnu2 = AppUtils.leftChars(qcode[1].toString(), 13);
                Log.e(this.logTag, "First 13Ca " + AppUtils.leftChars(bnu2, 13));
                Intent checkout2 = new Intent(this, SendMoneyActivity.class);
                // The two-field flow passes the raw barcode.rawValue value as "code", and the receiver
                // number doubles as groupcollectid.
                checkout2.putExtra("code", barcode.rawValue);
                checkout2.putExtra("bname", bno2);
                checkout2.putExtra("bmsisdn", bnu2);
                checkout2.putExtra("amsisdn", am);
                checkout2.putExtra("Comptepaiement", cPay);
                checkout2.putExtra("groupcollectid", bnu2);
                checkout2.putExtra("chatChild", "Normal");
                checkout2.putExtra("userOrGroupId", "ScanPay");
                checkout2.putExtra("Quickaction", "ScanPay");
                launched = true;
                // This two-field path starts its screen without asking for a result, unlike the
                // three-field checkout.
                startActivity(checkout2);
            }
        } else if (UserSession.getValue("allowinternational").equals("1")) {
            if (qcode.length == 2) {
                String bno3 = qcode[0].toString().replaceAll("http://", "");
                String bnu3 = AppUtils.leftChars(qcode[1].toString(), 13);
                Log.e(this.logTag, "First 13Ca " + AppUtils.leftChars(bnu3, 13));
                Intent checkout3 = new Intent(this, CarteActivity.class);
                checkout3.putExtra("code", barcode.rawValue);
                checkout3.putExtra("bname", bno3);
                checkout3.putExtra("bmsisdn", bnu3);
                checkout3.putExtra("amsisdn", am);
                checkout3.putExtra("Comptepaiement", cPay);
                checkout3.putExtra("groupcollectid", bnu3);
                checkout3.putExtra("chatChild", "Normal");
                checkout3.putExtra("userOrGroupId", "ScanPay");
                checkout3.putExtra("Quickaction", "ScanPay");
                launched = true;
                startActivity(checkout3);
            } else if (qcode.length == 3 && decrypted.endsWith("web")) {
                String bno4 = qcode[0].toString().replaceAll("http://", "");
                String bnu4 = AppUtils.leftChars(qcode[1].toString(), 13);
                String[] varc2 = CodeDecoder.runLengthDecode(qcode[2].toString()).replace("\ufffd", "").split("\\-");
                if (varc2.length < 3) {
                    barcodeReader.resumeScanning();
                    return;
                }
                Intent checkout4 = new Intent(this, CarteActivity.class);
                checkout4.putExtra("amountpay", varc2[1].toString());
                checkout4.putExtra("currency", varc2[2].toString());
                checkout4.putExtra("bname", bno4);
                checkout4.putExtra("bmsisdn", bnu4);
                checkout4.putExtra("amsisdn", am);
                checkout4.putExtra("Comptepaiement", cPay);
                checkout4.putExtra("chatChild", "Normal");
                checkout4.putExtra("userOrGroupId", varc2[0].toString());
                checkout4.putExtra("Quickaction", "ScanPay");
                checkout4.putExtra("trcomments_nbre", varc2[0].toString());
                checkout4.putExtra("classe", "MoneyViewActivity");
                launched = true;
                startActivityForResult(checkout4, 1986);
            }
        }
        // Any code that matched no branch, such as a six-field one, ends here and scanning
        // continues.
        if (!launched) {
            barcodeReader.resumeScanning();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and after returning from a launched payment screen, since onScanned
        // leaves scanning paused whenever it launches one.
        barcodeReader.resumeScanning();
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // Back needs confirmation. If barcodeReader.onDestroy() throws, finish is skipped, the error is
        // logged and the screen stays open.
        alert.setMessage(getString(R.string.exisur)).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    ScanpayActivity.this.barcodeReader.onDestroy();
                    ScanpayActivity.this.finish();
                } catch (Exception e) {
                    Log.e(ScanpayActivity.this.logTag, " Exception " + e.getMessage());
                }
            }
        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanpay);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The action bar is dereferenced directly, so the theme must provide one. The up arrow it
        // enables is routed to onBackPressed by onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.scanpaypou));
        // The fragment must exist in activity_scanpay with id barcode_scanner. setListener routes
        // its callbacks to this activity's overrides.
        this.barcodeReader = (BarcodeReader) getSupportFragmentManager().findFragmentById(R.id.barcode_scanner);
        this.barcodeReader.setListener(this);
    }

    @Override
    protected void onDestroy() {
        // An exception from super.onDestroy is caught and logged, so destruction does not
        // propagate it.
        try {
            super.onDestroy();
        } catch (Exception e) {
            logging.Logger.log("Error on onDestroy %s", e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the home (up) item is handled here; it shows the same exit confirmation as Back
        // instead of finishing directly.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }
}
