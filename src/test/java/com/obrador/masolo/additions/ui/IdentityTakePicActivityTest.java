/*
 * Drives the identity check through Robolectric. A KYC fragment in a bare host opens the document
 * screen. That screen runs its form checks before the photo check, and a simulated camera result
 * supplies the photo. The document upload then leads to the selfie screen, and a newly built KYC
 * fragment shows completion. Every screen is built directly except the selfie screen, which
 * receives the intent the document screen started.
 */
package com.obrador.masolo.additions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrador.masolo.R;
import com.obrador.masolo.activities.settings.KYCFragment;
import com.obrador.masolo.additions.WalletFixture;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.store.UserSession;
import testsupport.Await;
import testsupport.Backend;
import util.NetworkUtil;

/** Identity document (required fields, photo) then the selfie when the config asks; KYCFragment shows the state. */
@RunWith(RobolectricTestRunner.class)
public class IdentityTakePicActivityTest {
    /**
     * JUnit applies a class rule once around all tests in this class, not once per test.
     */
    @ClassRule public static Backend backend = new Backend();
    static final String ME = "+243840000011";

    /**
     * Reads the message view's text from the most recent dialog. It returns an empty string when
     * that dialog has no such view, so the assertion reports a mismatch instead of failing on
     * null.
     */
    static String dialogMessage() {
        TextView t = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        return t == null ? "" : t.getText().toString();
    }

    /** The camera app's answer, as the screen receives it: a thumbnail under "data". */
    static void takePhoto(Activity a, int button) {
        a.findViewById(button).performClick();
        // Item 0 of the chooser dialog that the button opens is the entry that leads to the
        // image-capture intent; the second test picks item 2 instead.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera;
        // Started intents are popped in order until the image-capture one turns up, and any intent
        // started before it is discarded.
        do {
            camera = shadowOf(a).getNextStartedActivity();
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
        // The 40 by 30 bitmap goes back under "data" with RESULT_OK. receiveResult matches it to
        // the intent the screen started, so the screen's own result handling receives it.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    /**
     * Adds a KYCFragment to a plain activity through the framework fragment manager. commitNow
     * attaches it synchronously, so its views can be looked up as soon as this returns.
     */
    static Activity kyc() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new KYCFragment()).commitNow();
        return host;
    }

    @Test
    public void documentThenSelfieAreRecordedAndKycShowsDone() throws Exception {
        WalletFixture.loadConfig();
        WalletFixture.account(ME, "Paul", "Kabeya");
        WalletFixture.signIn(ME, "Paul", "Kabeya");

        Activity host = kyc();
        // Waits until the session's KYC status reads "no" before the fragment's menu image is
        // clicked.
        Await.until(() -> "no".equals(UserSession.getKycStatus()));
        host.findViewById(R.id.clientsMenuImage).performClick();
        // The click only records the started intent; the identity screen below is built on its
        // own.
        assertEquals(IdentityTakePicActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        IdentityTakePicActivity id = Robolectric.buildActivity(IdentityTakePicActivity.class).setup().get();
        id.findViewById(R.id.suivant).performClick();
        // With both fields empty, the form check fires first. Once number and expiry are filled,
        // the next click reaches the photo check instead.
        assertEquals(id.getString(R.string.quickchampsvide1), dialogMessage());
        ((TextView) id.findViewById(R.id.userpiecenumberIdab)).setText("OP1234567");
        ((TextView) id.findViewById(R.id.userpieceexpiryIdab)).setText("31/12/2030");
        id.findViewById(R.id.suivant).performClick();
        assertEquals(id.getString(R.string.selectionneimageid), dialogMessage());

        takePhoto(id, R.id.takephoto);
        id.findViewById(R.id.suivant).performClick();
        Intent[] next = new Intent[1];
        // Each getNextStartedActivity call pops one intent, so the loop keeps polling and drops
        // intents without a component until one naming an activity arrives. The one-element array
        // lets the lambda hand that intent out.
        Await.until(() -> (next[0] = shadowOf(id).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(IdentityTake1PicActivity.class.getName(), next[0].getComponent().getClassName());
        // The upload is checked on the backend: the account JSON must contain iduploaded set to
        // yes. The JSON text itself serves as the failure message.
        String account = WalletFixture.http("GET", "https://api.wallet.example:8543/api/app/840000011/v1/account", null);
        assertTrue(account, account.contains("\"iduploaded\":\"yes\""));

        // The selfie screen is built from the intent the document screen started, so it receives
        // whatever extras that screen passed.
        IdentityTake1PicActivity self = Robolectric.buildActivity(IdentityTake1PicActivity.class, next[0]).setup().get();
        takePhoto(self, R.id.takephoto);
        self.findViewById(R.id.suivant).performClick();
        // The selfie upload ends asynchronously, so the test waits for the success dialog text
        // rather than for a started activity.
        Await.until(() -> self.getString(R.string.identloadsucce).equals(dialogMessage()));

        // A second KYC fragment is built so the status is read again. Its menu image must be
        // backed by the check-circle drawable resource.
        ImageView clients = kyc().findViewById(R.id.clientsMenuImage);
        assertEquals(R.drawable.ic_baseline_check_circle_24, shadowOf(clients.getBackground()).getCreatedFromResId());
    }

    /** The chooser cancelled, then the permission prompt it raised allowed: the screen stays and opens nothing. */
    @Test
    public void cancelledChooserThenAllowedPermissionOpensNothing() throws Exception {
        WalletFixture.loadConfig();
        WalletFixture.account(ME, "Paul", "Kabeya");
        WalletFixture.signIn(ME, "Paul", "Kabeya");
        IdentityTakePicActivity id = Robolectric.buildActivity(IdentityTakePicActivity.class).setup().get();
        id.findViewById(R.id.takephoto).performClick();
        // Item 2 of the chooser is picked here, rather than item 0, which takePhoto uses to reach
        // the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(id).getNextStartedActivity(); // the permission prompt
        // The permission result is delivered by hand, with CAMERA granted under
        // NetworkUtil.PERMISSIONS_REQUEST. Since it follows the cancelled chooser, it must start
        // nothing.
        id.onRequestPermissionsResult(NetworkUtil.PERMISSIONS_REQUEST, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(id).getNextStartedActivity());
    }
}
