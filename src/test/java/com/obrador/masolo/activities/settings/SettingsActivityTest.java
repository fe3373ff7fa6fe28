/*
 * A Robolectric test that walks the settings screen. The helper open clicks a row of the settings
 * list, drains the main looper and returns whatever fragment now fills the container. The test
 * opens every section and goes back each time. It then follows the contact section to a dial
 * intent and the about section to the two policy pages, including the hand-off of the terms PDF to
 * a viewer app, and checks the locally bundled policy page.
 */
package com.obrador.masolo.activities.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.obrador.masolo.R;
import com.obrador.masolo.additions.PrivacyPolicyActivity;
import com.obrador.masolo.additions.WalletFixture;
import com.obrador.masolo.additions.ui.PolicyPriverActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Backend;

/** Settings host their sections; about leads to the policy pages, contact to the support numbers. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @ClassRule public static Backend backend = new Backend();

    /**
     * Clicking the row only queues the fragment change, so the main looper is idled before reading
     * the container; without that, findFragmentById would still return the previous fragment or
     * null.
     */
    static Fragment open(SettingsActivity a, int position) {
        shadowOf((ListView) a.findViewById(R.id.settings_list)).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        return a.getFragmentManager().findFragmentById(R.id.settings_container);
    }

    @Test
    public void sectionsOpenAndLeadToPoliciesAndSupport() throws Exception {
        WalletFixture.loadConfig();
        WalletFixture.signIn("+243810000555", "Paul", "Kabeya");
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Class<?>[] sections = {AboutFragment.class, ContactFragment.class, PrivacyPolicyFragment.class,
                MesComptesFragment.class, KYCFragment.class};
        // Positions run from last to first. Each one must map to the section class at the same
        // index, and pressing back must show the list again, so each open starts from the list.
        for (int i = sections.length - 1; i >= 0; i--) {
            assertEquals(sections[i], open(a, i).getClass());
            a.onBackPressed();
            assertEquals(View.VISIBLE, a.findViewById(R.id.settings_list).getVisibility());
        }

        // Position 1 is the contact section; its call button must start an intent whose data
        // contains the support number.
        open(a, 1).getView().findViewById(R.id.phoncall).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().contains("243810000000"));
        a.onBackPressed();
        // Position 0 is the about section. The intent that its privacy button starts is passed
        // straight to PolicyPriverActivity, so the test checks the URL the page actually loads
        // rather than the intent's extras.
        open(a, 0).getView().findViewById(R.id.privacy_btn).performClick();
        Intent policy = shadowOf(a).getNextStartedActivity();
        PolicyPriverActivity page = Robolectric.buildActivity(PolicyPriverActivity.class, policy).setup().get();
        assertEquals("https://www.appservice.example/privacyPolicy", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // The terms are a PDF, which the WebView hands over as a download: a viewer app opens it.
        a.onBackPressed();
        open(a, 0).getView().findViewById(R.id.condition_btn).performClick();
        PolicyPriverActivity terms = Robolectric.buildActivity(PolicyPriverActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        WebView termsView = terms.findViewById(R.id.webView);
        String pdf = shadowOf(termsView).getLastLoadedUrl();
        // The download listener is called directly with the PDF MIME type, as the WebView would
        // call it, and the terms page must answer with an ACTION_VIEW for the same URL.
        shadowOf(termsView).getDownloadListener().onDownloadStart(pdf, "", "", "application/pdf", 0);
        Intent viewer = shadowOf(terms).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(pdf, viewer.getDataString());

        // PrivacyPolicyActivity needs no intent, because it loads a page bundled in the app's
        // assets.
        PrivacyPolicyActivity local = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertEquals("file:///android_asset/privacy_policyv.html",
                shadowOf((WebView) local.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
