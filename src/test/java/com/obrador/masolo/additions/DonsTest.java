/*
 * End-to-end tests for donation campaigns. The create helper fills the form, takes a camera
 * picture and waits for the success dialog. The open helper lists the campaigns and opens one. In
 * the main test one account creates two campaigns, a second account gives to each through the send
 * screen, and the campaign balances and the share text are checked. The second test shows that a
 * campaign without a picture is refused.
 */
package com.obrador.masolo.additions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obrador.masolo.R;
import com.obrador.masolo.additions.ui.SendMoneyActivity;

import org.json.JSONArray;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Await;
import testsupport.Backend;
import util.NetworkUtil;

/** Two campaigns created with their pictures, listed, opened, each given to through the send screen, shared; no picture, no campaign. */
@RunWith(RobolectricTestRunner.class)
public class DonsTest {
    @ClassRule public static Backend backend = new Backend();
    static final String ME = "+243880000001", DONOR = "+243880000002";

    /**
     * The result dialog is posted to the main looper, so it is drained before the message view is
     * read.
     */
    static String resultMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.message)).getText().toString();
    }

    static DonCreationActivity form(String name) {
        DonCreationActivity a = Robolectric.buildActivity(DonCreationActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.etName)).setText(name);
        ((EditText) a.findViewById(R.id.etEmail)).setText("Soins de Maman");
        ((EditText) a.findViewById(R.id.edtxt)).setText("500");
        return a;
    }

    static void create(String name) {
        // Clearing the recorded dialogs matters for the second campaign: otherwise the first
        // campaign's success dialog would satisfy the wait at once.
        ShadowDialog.reset();
        DonCreationActivity create = form(name);
        // Position 0 of the photo choice dialog asks for the camera; the test then returns a
        // 40-by-40 bitmap in the "data" extra as the capture result.
        create.findViewById(R.id.tvAddImage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(create).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        create.findViewById(R.id.btnSave).performClick();
        // Saving is asynchronous; the wait ends only on a MaterialDialog whose message contains
        // "Succès".
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && resultMessage().contains("Succès"));
    }

    static DonDetailsActivity open(int position) {
        DonsActivity dons = Robolectric.buildActivity(DonsActivity.class).setup().get();
        RecyclerView rv = dons.findViewById(R.id.dons_list);
        // Both campaigns must be loaded before a row is picked by its position.
        Await.until(() -> rv.getAdapter().getItemCount() == 2);
        // The RecyclerView builds no view holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition would return null. A height spec of 0 means
        // unspecified.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        rv.layout(0, 0, 1000, rv.getMeasuredHeight());
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent open = shadowOf(dons).getNextStartedActivity();
        // Opening a campaign must carry the "eCollect-participe" action, which the details and
        // send screens receive.
        assertEquals("eCollect-participe", open.getStringExtra("Quickaction"));
        return Robolectric.buildActivity(DonDetailsActivity.class, open).setup().get();
    }

    @Test
    public void createsListsOpensContributesAndShares() throws Exception {
        WalletFixture.account(ME, "Paul", "Kabeya");
        WalletFixture.signIn(ME, "Paul", "Kabeya");
        create("Aide \"Maman\"");
        create("Ecole Kintambo");

        // Another user gives 2802 CDF to the first campaign and 5602 to the second, each through the send screen.
        WalletFixture.account(DONOR, "Anne", "Lufuluabo");
        WalletFixture.deposit(DONOR, "100", "USD");
        WalletFixture.signIn(DONOR, "Anne", "Lufuluabo");
        // Index k pairs each campaign position with its amount, so campaign 0 gets 2802 and
        // campaign 1 gets 5602.
        String[] amounts = {"2802", "5602"};
        for (int k = 0; k < 2; k++) {
            DonDetailsActivity details = open(k);
            details.findViewById(R.id.don_contribute).performClick();
            SendMoneyActivity send = MoneyFlow.next(details, SendMoneyActivity.class);
            // The send screen must target the creator's number without its leading "+".
            assertEquals(ME.substring(1), send.getIntent().getStringExtra("bmsisdn"));
            ((EditText) send.findViewById(R.id.edtxt)).setText(amounts[k]);
            assertEquals(1983, MoneyFlow.sendScreen(null, send));
        }
        // Each USD campaign holds its own gift, less the 2 fee, in dollars.
        JSONArray list = new JSONArray(WalletFixture.http("GET", "https://api.campaigns.example:8543/ushop//v1/" + ME.substring(1) + "/donation?donlist", null));
        assertEquals("Aide \"Maman\"", list.getJSONObject(0).getString("nom"));
        // Worked numbers: 2802 − 2 = 2800 gives 1.00 and 5602 − 2 = 5600 gives 2.00, so the
        // expected balances imply 2800 CDF per dollar.
        assertEquals("1.00", list.getJSONObject(0).getString("balancecollect"));
        assertEquals("2.00", list.getJSONObject(1).getString("balancecollect"));

        DonDetailsActivity details = open(0);
        assertEquals("Aide \"Maman\"", ((TextView) details.findViewById(R.id.don_name)).getText().toString());
        details.findViewById(R.id.don_share).performClick();
        Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Sharing wraps the text intent in a chooser; the inner text must hold a link with
        // "sid=1&id=".
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("sid=1&id="));
    }

    @Test
    public void campaignWithoutPictureIsRefused() {
        DonCreationActivity create = form("Sans Photo");
        // "Annuler" in the photo choice, answered by the permission grant, opens nothing.
        create.findViewById(R.id.tvAddImage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // Robolectric records a permission request as a started intent whose action ends in
        // REQUEST_PERMISSIONS.
        assertTrue(shadowOf(create).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS"));
        // Granting the camera permission here must start nothing, because the choice made was
        // "Annuler".
        create.onRequestPermissionsResult(NetworkUtil.PERMISSIONS_REQUEST, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(create).getNextStartedActivity());
        create.findViewById(R.id.btnSave).performClick();
        // Saving with no picture must show the select-an-image message instead of creating the
        // campaign.
        assertEquals(create.getString(R.string.selectionneimage), resultMessage());
    }
}
