/*
 * Walks the splash screen through its routing decisions: first launch, refused permissions, and
 * the chain from sign-in through profile setup and registration step two to either the update
 * screen or the main screen. Each step builds a fresh SplashActivity and checks which screen it
 * starts next. Between steps, the test changes UserSession flags, the signed-in Firebase user or
 * the installed package version before the next build. The Backend class rule is set up once for
 * the whole class.
 */
package com.obrador.masolo.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.next;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.store.PermissionUtils;
import app.store.UserSession;
import testsupport.*;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @ClassRule
    public static Backend backend = new Backend();

    /**
     * setup runs create, start and resume, so the launch routing has run by the time this returns.
     */
    private static SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Clears the active network, grants every permission in ALL_PERMISSIONS and marks intro and
     * PIN as done, so the sign-in chain below starts past onboarding and the permission request.
     */
    private static void offlineWithPermissions() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.ALL_PERMISSIONS);
        UserSession.setIntroStarted(true);
        UserSession.setPinCreated(true);
    }

    @Test
    public void freshInstallStoresTheConfigAndOpensOnboardingThenRegistration() {
        // With nothing set, the first launch routes to onboarding; the config arrives
        // asynchronously, so limitAge is awaited and appVersion is read only after it.
        assertEquals("com.obrador.masolo.additions.intro.activities.OnboardingExample2Activity", next(splash()));
        Await.until(() -> "18".equals(UserSession.getProperty("limitAge")));
        assertEquals("1.0", UserSession.getProperty("appVersion"));
        // With intro marked as started, the next launch routes to registration step one instead.
        UserSession.setIntroStarted(true);
        assertEquals("com.obrador.masolo.additions.ui.RegistrationActivity1", next(splash()));
    }

    @Test
    public void refusedPermissionsAskAgainOrClose() {
        // Intro and PIN are set so the splash reaches its permission request, which is expected
        // under request code 451.
        UserSession.setIntroStarted(true);
        UserSession.setPinCreated(true);
        SplashActivity splash = splash();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(451, asked.requestCode);
        int[] denied = {android.content.pm.PackageManager.PERMISSION_DENIED};
        // The denial is delivered by calling the callback directly; the positive button of the
        // resulting dialog must ask again, which shows as a different PermissionsRequest object.
        splash.onRequestPermissionsResult(451, PermissionUtils.ALL_PERMISSIONS, denied);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(asked, shadowOf(splash).getLastRequestedPermission());
        // A second denial followed by the negative button must finish the splash.
        splash.onRequestPermissionsResult(451, PermissionUtils.ALL_PERMISSIONS, denied);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signInThenSetupThenStepTwoThenUpdateOrMain() {
        offlineWithPermissions();
        // Signing out routes the next launch to authentication.
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        assertEquals("com.obrador.masolo.activities.authentication.AuthenticationActivity", next(splash()));
        Screens.signIn("+243812345678");
        // Once signed in, but without saved user info, setup comes next.
        assertEquals("com.obrador.masolo.activities.setup.SetupUserActivity", next(splash()));
        UserSession.setUserInfoSaved(true);
        // The intent is read directly here to check its inapp extra, since next returns only the
        // class name.
        Intent step2 = shadowOf(splash()).getNextStartedActivity();
        assertEquals("com.obrador.masolo.additions.ui.RegistrationActivity2", step2.getComponent().getClassName());
        assertEquals("no", step2.getStringExtra("inapp"));
        // With a code id set, an installed versionName of 1.0 against a stored appVersion of 0.9
        // routes to the update screen, and equal values route to MainActivity.
        UserSession.setCodeId("QS0001");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.obrador.masolo").versionName = "1.0";
        UserSession.setProperty("appVersion", "0.9");
        assertEquals("com.obrador.masolo.additions.ui.UpdateVersionActivity", next(splash()));
        UserSession.setProperty("appVersion", "1.0");
        assertEquals(MainActivity.class.getName(), next(splash()));
    }
}
