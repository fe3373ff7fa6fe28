/*
 * Walks the sign-up screens under Robolectric: the first form's checks, both PIN screens, the
 * second form with its province list, and the loading screen that creates or reuses the account.
 * It also covers country selection, the account update form and the update prompt. Each step
 * builds the next screen itself, sometimes from the intent the previous screen started, then
 * checks what the session, stored preferences and backend hold. click, type, next, dialogText and
 * signIn come from testsupport.Screens, and newUser prepares a signed-in session with a PIN for
 * the second-stage tests.
 */
package com.obrador.masolo.additions.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.*;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;
import com.obrador.masolo.additions.ChargementDataActivity;
import com.obrador.masolo.additions.WalletFixture;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.action.PrefsStore;
import app.store.UserSession;
import testsupport.*;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    @ClassRule
    public static Backend backend = new Backend();
    /**
     * Class name of the main screen, compared as a string with what next() returns.
     */
    private static final String MAIN = "com.obrador.masolo.activities.MainActivity";

    /**
     * Puts the whole PIN as text into the first child of the OTP view. The PIN screens react to
     * that text alone, either starting the next screen or showing the mismatch dialog, with no
     * click needed.
     */
    private static void pin(Activity a, String pin) {
        ((EditText) ((ViewGroup) a.findViewById(R.id.otp_viewx)).getChildAt(0)).setText(pin);
    }

    /**
     * Returns the URL of the first URLSpan in the view's text. The text must be Spanned and hold
     * at least one such span, otherwise the cast or the index fails.
     */
    private static String link(Activity a, int id) {
        android.text.Spanned t = (android.text.Spanned) ((TextView) a.findViewById(id)).getText();
        return t.getSpans(0, t.length(), android.text.style.URLSpan.class)[0].getURL();
    }

    /**
     * Prepares a signed-in session for the second-stage screens. It loads the config, passes the
     * phone number as the country code too, sets the user name and sets PIN 482913, which the
     * account-creation test later expects to find in the stored preferences.
     */
    private static void newUser(String phone) throws Exception {
        signIn(phone);
        WalletFixture.loadConfig();
        UserSession.setPhoneNumber(phone);
        UserSession.setCountryCode(phone);
        UserSession.saveUserName("kabeya");
        UserSession.setPin("482913");
    }

    @Test
    public void stepOneChecksTheFormThenBothPinsMustMatch() throws Exception {
        WalletFixture.loadConfig();
        RegistrationActivity1 reg = Robolectric.buildActivity(RegistrationActivity1.class).setup().get();
        assertEquals("http://pay.appservice.example/ressources/Conditions.pdf", link(reg, R.id.check_agreetermt));
        assertEquals("https://www.appservice.example/privacyPolicy", link(reg, R.id.check_agreeprivacyt));
        // The checks run in a fixed order. An empty form reports the email first. With terms
        // checked but privacy unchecked, the agreement error shows. With both checked, the
        // malformed address paul@ gives the email format error.
        click(reg, R.id.suivant);
        assertEquals(reg.getString(R.string.invalemail), dialogText());
        type(reg, R.id.userEmailIdab, "paul@");
        ((CheckBox) reg.findViewById(R.id.check_agreeterm)).setChecked(true);
        click(reg, R.id.suivant);
        assertEquals(reg.getString(R.string.errorcondit), dialogText());
        ((CheckBox) reg.findViewById(R.id.check_agreeprivacy)).setChecked(true);
        click(reg, R.id.suivant);
        assertEquals(reg.getString(R.string.emailerror), dialogText());
        type(reg, R.id.userEmailIdab, "paul@mail.example");
        click(reg, R.id.suivant);
        assertEquals(EntrepinActivity.class.getName(), next(reg));
        assertEquals("paul@mail.example", UserSession.getEmail());

        EntrepinActivity first = Robolectric.buildActivity(EntrepinActivity.class).setup().get();
        pin(first, "482913");
        // Typing the first PIN starts the confirmation screen at once, carrying that PIN as the
        // pin1 extra.
        Intent confirm = shadowOf(first).getNextStartedActivity();
        assertEquals("482913", confirm.getStringExtra("pin1"));
        Entrepin2Activity second = Robolectric.buildActivity(Entrepin2Activity.class, confirm).setup().get();
        // A PIN that differs in its last digit shows the mismatch dialog and leaves the user
        // unregistered. The matching PIN registers the user, stores the PIN and moves on to
        // authentication.
        pin(second, "482914");
        assertEquals("Les deux PIN ne sont pas identiques.", dialogText());
        assertFalse(UserSession.isRegistered());
        pin(second, "482913");
        assertTrue(UserSession.isRegistered());
        assertEquals("482913", UserSession.getPin());
        assertEquals("com.obrador.masolo.activities.authentication.AuthenticationActivity", next(second));
    }

    @Test
    public void stepTwoChecksTheFormThenTheAccountIsCreatedAndTheCountryPicked() throws Exception {
        newUser("+14165550101");
        // Opens the screen as in sign-up, with inapp set to no and the full name passed as an
        // extra.
        Intent start = new Intent().putExtra("inapp", "no").putExtra("et_username_setupLas", "Paul Kabeya");
        RegistrationActivity2 reg = Robolectric.buildActivity(RegistrationActivity2.class, start).setup().get();
        Spinner provinces = reg.findViewById(R.id.userprovince);
        // The province list fills asynchronously. This +1 number gets 5 entries, whereas the +243
        // test below expects 8.
        Await.until(() -> provinces.getAdapter() != null && provinces.getAdapter().getCount() == 5);
        click(reg, R.id.suivant);
        assertEquals(reg.getString(R.string.quickchampsvidex), dialogText());
        type(reg, R.id.useradressIdab, "12 King Street");
        type(reg, R.id.userpostalcodeIdab, "M5V 2T6");
        type(reg, R.id.userregion, "Toronto");
        // 31/02/1990 has the right shape but names a day that does not exist, so it fails as an
        // invalid date. A birth date ten years back from the current year fails the age check
        // instead.
        type(reg, R.id.userbodIdab, "31/02/1990");
        click(reg, R.id.suivant);
        assertEquals(reg.getString(R.string.quickdtinvalid), dialogText());
        type(reg, R.id.userbodIdab, "01/01/" + (Calendar.getInstance().get(Calendar.YEAR) - 10));
        click(reg, R.id.suivant);
        assertEquals(reg.getString(R.string.quickdtinvalidage), dialogText());
        type(reg, R.id.userbodIdab, "15/06/1990");
        // AB1234 is refused as a referral code, while an empty field lets the form through.
        type(reg, R.id.userreferacode, "AB1234");
        click(reg, R.id.suivant);
        assertEquals(reg.getString(R.string.quickcodeparainincorrect), dialogText());
        type(reg, R.id.userreferacode, "");
        click(reg, R.id.suivant);
        Intent load = shadowOf(reg).getNextStartedActivity();
        // No province was picked, so the extra carries the spinner's selected entry, Ontario.
        assertEquals("Ontario", load.getStringExtra("userprovince"));

        ChargementDataActivity create = Robolectric.buildActivity(ChargementDataActivity.class, load).setup().get();
        // The loading screen creates the account in the background. peek waits for its started
        // activity without removing it, so next() can still read it.
        Await.until(() -> shadowOf(create).peekNextStartedActivity() != null);
        assertEquals(CountrySelectActivity.class.getName(), next(create));
        JSONObject account = new JSONObject(WalletFixture.http("GET", "https://api.mobile-wallet.example:8543/api/wallet/14165550101/v1/account", null));
        assertEquals("15/06/1990", account.getString("datenaissance"));
        // The session's code id must equal the one the backend stored with the new account.
        assertEquals(account.getString("codeid"), UserSession.getCodeId());
        assertEquals("482913", PrefsStore.getPref(create, "pin"));
        // The bank record is awaited separately from the account. WalletFixture.http throws
        // checked exceptions, so the condition rethrows them as AssertionError, which ends the
        // wait as a failure.
        Await.until(() -> {
            try {
                return WalletFixture.http("GET", "https://api.mobile-wallet.example:8543/api/wallet/14165550101/v1/bank", null).contains("14165550101");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        CountrySelectActivity select = Robolectric.buildActivity(CountrySelectActivity.class).setup().get();
        RecyclerView list = select.findViewById(R.id.paylist);
        // Rows are bound asynchronously. The row at index 1 is clicked, and the assertions tie it
        // to country code CA.
        Await.until(() -> list.getChildCount() > 1);
        list.getChildAt(1).performClick();
        assertTrue(UserSession.isCountrySelected());
        assertEquals("CA", UserSession.getCountryCode());
        assertEquals(MAIN, next(select));
    }

    /** A user whose account the server already knows goes on, and the stored account keeps its details. */
    @Test
    public void existingAccountGoesOnAndKeepsItsDetails() throws Exception {
        newUser("+14165550102");
        String url = "https://api.mobile-wallet.example:8543/api/wallet/";
        // The account is posted straight to the backend with residenceville Toronto|Ontario, so it
        // already exists when the loading screen runs with userexisted set to yes.
        WalletFixture.http("POST", url + "v1/account", new JSONObject().put("contactnumber", "14165550102").put("noms", "Kabeya")
                .put("prenom", "Paul").put("pinapplication", "482913").put("residenceville", "Toronto|Ontario").toString());
        ChargementDataActivity load = Robolectric.buildActivity(ChargementDataActivity.class,
                new Intent().putExtra("userexisted", "yes")).setup().get();
        assertEquals(CountrySelectActivity.class.getName(), next(load));
        // AsyncTask.SERIAL_EXECUTOR runs tasks one at a time in order. Once this marker task has
        // run, every task queued there before it has also finished.
        AtomicBoolean tasksRan = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> tasksRan.set(true));
        Await.until(tasksRan::get);
        assertEquals("Toronto|Ontario", new JSONObject(WalletFixture.http("GET", url + "14165550102/v1/account", null)).getString("residenceville"));
    }

    @Test
    public void stepTwoListsTheProvincesOfACongoUser() throws Exception {
        newUser("+243812345670");
        RegistrationActivity2 reg = Robolectric.buildActivity(RegistrationActivity2.class,
                new Intent().putExtra("inapp", "no").putExtra("et_username_setupLas", "Paul Kabeya")).setup().get();
        Spinner provinces = reg.findViewById(R.id.userprovince);
        // A +243 number gets 8 provinces, with Kinshasa selected.
        Await.until(() -> provinces.getAdapter() != null && provinces.getAdapter().getCount() == 8);
        assertEquals("Kinshasa", provinces.getSelectedItem().toString());
    }

    @Test
    public void accountUpdateAsksForTheNameThenTakesAReferralCode() throws Exception {
        newUser("+14165550102");
        AccountUpdateActivity form = Robolectric.buildActivity(AccountUpdateActivity.class).setup().get();
        Spinner provinces = form.findViewById(R.id.userprovince);
        Await.until(() -> provinces.getAdapter() != null && provinces.getAdapter().getCount() == 5);
        type(form, R.id.useradressIdab, "12 King Street");
        type(form, R.id.userpostalcodeIdab, "M5V 2T6");
        type(form, R.id.userregion, "Toronto");
        type(form, R.id.userbodIdab, "15/06/1990");
        // newUser sets no first name, so suivant asks for it in a dialog whose custom view holds
        // an EditText as its first child.
        click(form, R.id.suivant);
        assertEquals(form.getString(R.string.enter_your_lname), dialogText());
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) ask.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("Paul");
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's work runs on the main looper, and idling it lets that work finish
        // before the session is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Paul", UserSession.getFirstName());
        // The referral code passes with its plus sign removed: QS+14165550101 arrives as
        // QS14165550101.
        type(form, R.id.userreferacode, "QS+14165550101");
        click(form, R.id.suivant);
        Intent load = shadowOf(form).getNextStartedActivity();
        assertEquals(ChargementDataActivity.class.getName(), load.getComponent().getClassName());
        assertEquals("QS14165550101", load.getStringExtra("userreferacode"));
    }

    @Test
    public void updateOpensTheStoreAndLaterGoesOn() {
        UpdateVersionActivity update = Robolectric.buildActivity(UpdateVersionActivity.class).setup().get();
        click(update, R.id.btn_update);
        assertEquals(update.getString(R.string.update_app_link), shadowOf(update).getNextStartedActivity().getDataString());
        // For the second screen, every permission is granted and the session flags, code id and
        // sign-in are set beforehand. With all of that in place, later goes straight to the main
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.store.PermissionUtils.ALL_PERMISSIONS);
        UserSession.setIntroStarted(true);
        UserSession.setPinCreated(true);
        UserSession.setUserInfoSaved(true);
        UserSession.setCodeId("QS0001");
        signIn("+243833333333");
        UpdateVersionActivity later = Robolectric.buildActivity(UpdateVersionActivity.class).setup().get();
        click(later, R.id.btn_later);
        assertEquals(MAIN, next(later));
    }

    @Test
    public void laterAsksForThePermissionsAndGoesOnOnceGranted() {
        UserSession.setIntroStarted(true);
        UserSession.setPinCreated(true);
        UserSession.setUserInfoSaved(true);
        UserSession.setCodeId("QS0001");
        signIn("+243833333334");
        UpdateVersionActivity later = Robolectric.buildActivity(UpdateVersionActivity.class).setup().get();
        click(later, R.id.btn_later);
        // Without the permissions, later requests them under request code 451.
        assertEquals(451, shadowOf(later).getLastRequestedPermission().requestCode);
        // Everything started so far is discarded, so next() below sees only what the permission
        // result leads to.
        shadowOf(later).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.store.PermissionUtils.ALL_PERMISSIONS);
        // new int[n] is all zeros, and PackageManager.PERMISSION_GRANTED is 0, so every permission
        // is reported as granted.
        later.onRequestPermissionsResult(451, app.store.PermissionUtils.ALL_PERMISSIONS,
                new int[app.store.PermissionUtils.ALL_PERMISSIONS.length]);
        assertEquals(MAIN, next(later));
    }
}
