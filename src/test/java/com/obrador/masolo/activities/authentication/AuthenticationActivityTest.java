/*
 * Runs the phone sign-in screen. The test picks a country, enters a local number, confirms the
 * number in a dialog and types the code issued for it. Codes come from
 * PhoneAuthProvider.lastIssuedCode, so the test can type both a wrong code and the right one.
 * After each dialog click or code entry, the main looper is idled so posted work runs before the
 * assertions.
 */
package com.obrador.masolo.activities.authentication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.*;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import com.hbb20.CountryCodePicker;
import com.obrador.masolo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {

    @Test
    public void theSmsCodeSignsInAndAWrongOneIsRefused() {
        FirebaseAuth.getInstance().signOut();
        // Country CD puts +243 in front of the local number, so 812345678 becomes +243812345678,
        // which the code screen must show.
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        ((CountryCodePicker) auth.findViewById(R.id.countryCodePicker)).setCountryForNameCode("CD");
        type(auth, R.id.phoneEditText, "812345678");
        click(auth, R.id.continueButton);
        // The positive button confirms the number; idling lets the code request finish before the
        // message is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) auth.findViewById(R.id.otpMessage)).getText().toString().contains("+243812345678"));

        String code = PhoneAuthProvider.lastIssuedCode("+243812345678");
        // The wrong code changes only the first digit: a leading 9 becomes 0 and anything else
        // becomes 9, so it always differs from the issued code.
        type(auth, R.id.otpEditText, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        shadowOf(Looper.getMainLooper()).idle();
        // A wrong code must leave nobody signed in and show the invalid-code message.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(auth.getString(R.string.invalid_verification_code), dialogText());

        type(auth, R.id.otpEditText, code);
        shadowOf(Looper.getMainLooper()).idle();
        // The right code signs in and the screen starts itself again; a fresh screen with a user
        // already signed in goes on to the splash.
        assertEquals("+243812345678", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
        assertEquals(AuthenticationActivity.class.getName(), next(auth));
        AuthenticationActivity again = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        assertEquals("com.obrador.masolo.activities.SplashActivity", next(again));
    }

    @Test
    public void aNewCodeSignsInAfterTheUserBackedOutOfTheFirst() {
        FirebaseAuth.getInstance().signOut();
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        ((CountryCodePicker) auth.findViewById(R.id.countryCodePicker)).setCountryForNameCode("CD");
        type(auth, R.id.phoneEditText, "812345679");
        click(auth, R.id.continueButton);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Backing out and confirming returns to number entry, so the second request for the same
        // number issues a new code.
        auth.getOnBackPressedDispatcher().onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ((CountryCodePicker) auth.findViewById(R.id.countryCodePicker)).setCountryForNameCode("CD");
        type(auth, R.id.phoneEditText, "812345679");
        click(auth, R.id.continueButton);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // lastIssuedCode now returns the second code, which must sign in even though the first was
        // never used.
        type(auth, R.id.otpEditText, PhoneAuthProvider.lastIssuedCode("+243812345679"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+243812345679", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
    }
}
