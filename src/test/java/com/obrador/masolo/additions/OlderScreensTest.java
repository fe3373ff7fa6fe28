/*
 * Runs the activities of the older sign-up path under Robolectric against the test backend: the
 * update screen's buttons, the register form's checks, PIN reset by email, and profile setup with
 * and without a photo. Screens are driven through the static helpers click, type, next,
 * dialogText, signIn and cropPhoto, which act on a view by id, read the text of the latest dialog,
 * or read the class name of the next started activity. The tests share the signed-in user and the
 * UserSession values, so each test sets the sign-in or session state its screen reads before
 * building that screen.
 */
package com.obrador.masolo.additions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.*;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.obrador.masolo.R;
import com.obrador.masolo.activities.SetupUserActivity;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.action.PrefsStore;
import app.store.UserSession;
import testsupport.*;

/** The screens of the older sign-up path, which nothing starts any more. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    /**
     * As a JUnit class rule it wraps the whole class once, so every test talks to the same
     * backend; each test uses its own phone number.
     */
    @ClassRule
    public static Backend backend = new Backend();
    /**
     * Kept as a plain class-name string because started intents are only compared by name here.
     */
    private static final String LOGIN = "com.obrador.masolo.activities.authentication.AuthenticationActivity";

    @Test
    public void updateScreenOpensTheStoreOrGoesToSignInOrSetup() {
        // Signing out first makes the first dl click find no user, so it must lead to the sign-in
        // screen; after signIn the same button must lead to setup instead.
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        MiseaJourActivity update = Robolectric.buildActivity(MiseaJourActivity.class).setup().get();
        click(update, R.id.register);
        assertEquals("https://play.google.com/store/apps/details?id=com.obrador.masolo", shadowOf(update).getNextStartedActivity().getDataString());
        click(update, R.id.dl);
        assertEquals(LOGIN, next(update));
        signIn("+243844444444");
        // A new screen is built after signing in, so the dl button is tried again with a user
        // present.
        update = Robolectric.buildActivity(MiseaJourActivity.class).setup().get();
        click(update, R.id.dl);
        assertEquals(SetupUserActivity.class.getName(), next(update));
    }

    @Test
    public void registerFormChecksFieldsPinAndConsent() {
        UserSession.setSubmitted(true);
        // The fields are checked in a fixed order, traced below: all fields empty, then the two id
        // fields matching, then the privacy checkbox, and only then does the screen start sign-in.
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(reg, R.id.fab_setup_userx);
        assertEquals("Il faudra remplir tous les Champs", dialogText());
        type(reg, R.id.et_username_setup, "Kabeya");
        type(reg, R.id.userEmailIdab, "paul@mail.example");
        type(reg, R.id.locationab, "Kinshasa");
        type(reg, R.id.idcard, "123");
        type(reg, R.id.idcard1, "123456");
        type(reg, R.id.et_phone, "0812345678");
        click(reg, R.id.fab_setup_userx);
        // The id field holds "123" and its confirmation holds "123456", so the mismatch message is
        // expected; it is matched only on its opening words.
        assertTrue(dialogText().startsWith("Pas d'espace"));
        type(reg, R.id.idcard, "123456");
        click(reg, R.id.fab_setup_userx);
        assertEquals("Merci de lire et cocher pour la politique de confidentialité.", dialogText());
        ((CheckBox) reg.findViewById(R.id.check_text_view_numberx)).setChecked(true);
        click(reg, R.id.fab_setup_userx);
        Intent login = shadowOf(reg).getNextStartedActivity();
        assertEquals(LOGIN, login.getComponent().getClassName());
        // The phone was typed in local form as "0812345678", and the Json extra must carry it as
        // "243812345678", with the leading 0 replaced by 243.
        assertTrue(login.getStringExtra("Json").contains("\"243812345678\""));
    }

    @Test
    public void pinResetGetsTheStoredPinByEmailThenChangesIt() throws Exception {
        WalletFixture.account("243855555555", "Paul", "Kabeya");
        UserSession.setPhoneNumber("+243855555555");
        UserSession.setEmail("paul@mail.example");
        PinResetActivity reset = Robolectric.buildActivity(PinResetActivity.class).setup().get();
        // The click sends the stored PIN by email; the ly layout turning GONE marks the end of
        // that request, and only then is the dialog read.
        click(reset, R.id.et_username);
        Await.until(() -> reset.findViewById(R.id.ly).getVisibility() == View.GONE);
        // The expected message is reinpin formatted with the session email, plus one trailing
        // space.
        assertEquals(reset.getString(R.string.reinpin, "paul@mail.example") + " ",
                ((android.widget.TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        assertEquals(WalletFixture.PIN, UserSession.getPin());
        type(reset, R.id.et_usernamea, WalletFixture.PIN);
        type(reset, R.id.et_phonea, "654321");
        // The confirmation 654320 differs from the new PIN 654321, so the erpin message must
        // appear and nothing may be saved yet.
        type(reset, R.id.et_phoneaa, "654320");
        click(reset, R.id.btn_okaya);
        assertEquals(reset.getString(R.string.erpin), dialogText());
        type(reset, R.id.et_phoneaa, "654321");
        click(reset, R.id.btn_okaya);
        // Once the confirmation matches, the new PIN must be in preferences under "pin".
        assertEquals("654321", PrefsStore.getPref(reset, "pin"));
    }

    @Test
    public void setupFormSavesTheProfileAndCreatesTheAccount() throws Exception {
        signIn("+243866666666");
        SetupUserActivity setup = Robolectric.buildActivity(SetupUserActivity.class).setup().get();
        type(setup, R.id.et_username_setup, "Kabeya");
        type(setup, R.id.userEmailIdab, "paul@mail.example");
        type(setup, R.id.locationab, "Kinshasa");
        type(setup, R.id.idcard, "246810");
        // The id confirmation 246811 differs from 246810, so the setup button must show the error
        // dialog first.
        type(setup, R.id.idcard1, "246811");
        click(setup, R.id.fab_setup_userx);
        assertEquals("Erreur ... ", dialogText());
        type(setup, R.id.idcard1, "246810");
        click(setup, R.id.user_img_setup);
        cropPhoto(setup);
        click(setup, R.id.fab_setup_userx);
        // A non-empty codeId shows that account creation on the backend has finished; the backend
        // record must then agree with the session on name and codeid.
        Await.until(() -> !UserSession.getCodeId().isEmpty());
        JSONObject account = new JSONObject(WalletFixture.http("GET", "https://api.backend.example:8543/api/service/243866666666/v1/account", null));
        assertEquals("Kabeya", account.getString("noms"));
        assertEquals(account.getString("codeid"), UserSession.getCodeId());
        assertFalse(UserSession.getProfileThumb().isEmpty());
    }

    /**
     * No photo is picked here, yet the profile thumbnail must still be non-empty, and the name
     * must be stored under users/<uid>/name for the signed-in user.
     */
    @Test
    public void setupWithNoPhotoSavesTheProfileWithTheDefaultPhoto() {
        signIn("+243866666677");
        SetupUserActivity setup = Robolectric.buildActivity(SetupUserActivity.class).setup().get();
        type(setup, R.id.et_username_setup, "Mbuyi");
        type(setup, R.id.userEmailIdab, "mbuyi@mail.example");
        type(setup, R.id.locationab, "Goma");
        type(setup, R.id.idcard, "135791");
        type(setup, R.id.idcard1, "135791");
        click(setup, R.id.fab_setup_userx);
        Await.until(() -> !UserSession.getCodeId().isEmpty());
        String me = com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("Mbuyi", store.CoreFixture.read("users/" + me + "/name"));
        assertFalse(UserSession.getProfileThumb().isEmpty());
    }
}
