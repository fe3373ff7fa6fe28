/*
 * Checks the payment QR flow. The code ActivityQRCode draws is decoded with ZXing and fed to the
 * scan screen. Run-length-encoded texts are fed straight to the barcode reader fragment of
 * ScanpayActivity or of ScanPayFragment. The scan helper drives the reader's detection callback,
 * runs the main looper and returns the next started intent, so null means the text opened nothing.
 * setUp grants the camera permission and sets a default payer before each test.
 */
package com.obrador.masolo.additions.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obrador.masolo.R;
import com.obrador.masolo.additions.ActivityQRCode;
import com.obrador.masolo.additions.CarteActivity;
import com.obrador.masolo.additions.CartPinAskActivity;
import com.obrador.masolo.additions.MoneyViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.crypto.CodeDecoder;
import app.fragments.ScanPayFragment;
import app.store.UserSession;
import info.androidhive.barcode.BarcodeReader;

/** My QR code, and scan and pay routing its decoded text (open amount, fixed amount, international payers). */
@RunWith(RobolectricTestRunner.class)
public class ScanpayActivityTest {
    /**
     * Merchant code with a fixed amount. Its encoded part holds the dash-separated fields that the
     * assertions below expect back: F77 as trcomments_nbre, 25 as amountpay and USD as currency,
     * with the phone as bmsisdn.
     */
    static final String MERCHANT = "http://Boulangerie;+243810000101;" + CodeDecoder.runLengthEncode("F77-25-USD-") + "web";

    @Before
    public void setUp() {
        // Granted on the application, so the screens that open the scanner find the camera
        // permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        UserSession.setPhoneNumber("+243812345678");
        UserSession.setLastName("Mukendi");
    }

    /**
     * Detection goes through onBarcodeDetected, as a live scan would. Any work it posts to the
     * main looper runs on idle before the started intent is read.
     */
    static Intent scan(Activity a, BarcodeReader reader, String rawValue) {
        Barcode b = new Barcode();
        b.rawValue = rawValue;
        reader.onBarcodeDetected(b);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    static BarcodeReader reader(ScanpayActivity a) {
        // The scanner is the fragment with id barcode_scanner in the activity's support fragment
        // manager.
        return (BarcodeReader) a.getSupportFragmentManager().findFragmentById(R.id.barcode_scanner);
    }

    @Test
    public void myQrCodeScansIntoAnOpenAmountPaymentToMe() throws Exception {
        // The session first belongs to the payee, so the drawn code carries that phone and last
        // name. It is switched to the payer before scanning.
        UserSession.setPhoneNumber("+243860000002");
        UserSession.setLastName("Anne");
        ActivityQRCode mine = Robolectric.buildActivity(ActivityQRCode.class, new Intent().putExtra("action", "qrcode")).setup().get();
        Bitmap qr = ((BitmapDrawable) ((ImageView) mine.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
        // The QR bitmap is read back pixel by pixel and decoded with ZXing, so the test scans
        // exactly the text the screen encoded.
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String raw = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();

        UserSession.setPhoneNumber("+243812345678");
        ScanpayActivity scan = Robolectric.buildActivity(ScanpayActivity.class).setup().get();
        Intent send = scan(scan, reader(scan), raw);
        assertEquals(SendMoneyActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("Anne", send.getStringExtra("bname"));
        assertEquals("+243860000002", send.getStringExtra("bmsisdn"));
        assertEquals("ScanPay", send.getStringExtra("Quickaction"));
    }

    @Test
    public void fixedAmountGoesToPinStepAndInternationalPayersToCardEntry() {
        ScanpayActivity scan = Robolectric.buildActivity(ScanpayActivity.class).setup().get();
        // The whole merchant text is run-length-encoded before scanning, even though its middle
        // field was already encoded inside it.
        Intent pin = scan(scan, reader(scan), CodeDecoder.runLengthEncode(MERCHANT));
        assertEquals(CartPinAskActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("25", pin.getStringExtra("amountpay"));
        assertEquals("USD", pin.getStringExtra("currency"));
        assertEquals("+243810000101", pin.getStringExtra("bmsisdn"));
        assertEquals("F77", pin.getStringExtra("trcomments_nbre"));
        // A text of another shape starts nothing.
        scan = Robolectric.buildActivity(ScanpayActivity.class).setup().get();
        // Boulangerie alone carries no phone or amount and starts nothing. Each case here builds a
        // new screen.
        assertNull(scan(scan, reader(scan), CodeDecoder.runLengthEncode("Boulangerie")));

        // The fragment version: an open amount asks it on MoneyViewActivity.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ScanPayFragment f = new ScanPayFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        BarcodeReader child = (BarcodeReader) f.getChildFragmentManager().findFragmentById(R.id.barcode_scanner);
        // name;phone with no amount is the open-amount form.
        assertEquals(MoneyViewActivity.class.getName(), scan(host, child, CodeDecoder.runLengthEncode("Anne;+243860000002"))
                .getComponent().getClassName());

        // Payers outside the Congo pay by card, and only when international payments are allowed.
        UserSession.setPhoneNumber("+15145550100");
        // A +1 payer with allowinternational set to 0 gets nothing from the same merchant code.
        // With 1, the card-entry screen opens with the same amount.
        UserSession.put("allowinternational", "0");
        scan = Robolectric.buildActivity(ScanpayActivity.class).setup().get();
        assertNull(scan(scan, reader(scan), CodeDecoder.runLengthEncode(MERCHANT)));
        UserSession.put("allowinternational", "1");
        scan = Robolectric.buildActivity(ScanpayActivity.class).setup().get();
        Intent card = scan(scan, reader(scan), CodeDecoder.runLengthEncode(MERCHANT));
        assertEquals(CarteActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("25", card.getStringExtra("amountpay"));
    }

    /** A code that opens nothing leaves the scanner reading: the next code on the same screen is paid. */
    @Test
    public void codeThatOpensNothingLeavesTheScannerReading() {
        ScanpayActivity scan = Robolectric.buildActivity(ScanpayActivity.class).setup().get();
        // The same reader instance receives both codes, so the unmatched first code must not stop
        // it from handling the merchant code.
        assertNull(scan(scan, reader(scan), CodeDecoder.runLengthEncode("Boulangerie")));
        assertEquals(CartPinAskActivity.class.getName(), scan(scan, reader(scan), CodeDecoder.runLengthEncode(MERCHANT))
                .getComponent().getClassName());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ScanPayFragment f = new ScanPayFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        BarcodeReader child = (BarcodeReader) f.getChildFragmentManager().findFragmentById(R.id.barcode_scanner);
        // The fragment's reader is held to the same rule: the unmatched code opens nothing and the
        // open-amount code after it still starts a screen.
        assertNull(scan(host, child, CodeDecoder.runLengthEncode("Boulangerie")));
        assertNotNull(scan(host, child, CodeDecoder.runLengthEncode("Anne;+243860000002")));
    }
}
