/*
 * Runs card deposits through the UBA, Equity and Stripe gateway screens. Each checkout's WebView
 * loads a page from the backend. The test fetches that page itself with WalletFixture.http, picks
 * links out with MoneyFlow.find and feeds them to the WebView client as taps, then relays the
 * checkout's result to its launcher and checks the launcher's result code and tid. Other tests
 * start at CartPinAskActivity to check gateway choice by the BankAllowed session value, the amount
 * in cents, recreation and cancellation.
 */
package com.obrador.masolo.additions.ui;

import static com.obrador.masolo.additions.MoneyFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obrador.masolo.additions.CartPinAskActivity;
import com.obrador.masolo.additions.WalletFixture;
import com.obrador.masolo.additions.ui.equity.EquityBCDCPaymentActivity;
import com.obrador.masolo.additions.ui.equity.EquityBCDCWebActivity;
import com.obrador.masolo.additions.ui.stripe.CheckoutActivityJava;
import com.obrador.masolo.additions.ui.uba.UbaPaymentActivity;
import com.obrador.masolo.additions.ui.uba.UbaWebActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import app.store.UserSession;
import testsupport.Await;
import testsupport.Backend;

/** Card and bank deposits through the UBA and Equity web checkouts served by the backend. */
@RunWith(RobolectricTestRunner.class)
public class BankGatewayTest {
    @ClassRule public static Backend backend = new Backend();
    static final String ME = "+243812000003";

    @Before
    public void setUp() throws Exception {
        WalletFixture.loadConfig();
        WalletFixture.account(ME, "Luc", "Ilunga");
        WalletFixture.signIn(ME, "Luc", "Ilunga");
    }

    /** The extras CartPinAskActivity hands to a gateway screen for a 20 USD card deposit. */
    static Intent card(String amount, String currency) {
        // amountpaytot stays 20.60 and commission 0.6 whatever amount is passed; callers pass the
        // currency as "840" or "USD".
        return new Intent().putExtra("amountpay", amount).putExtra("amountpaytot", "20.60").putExtra("currency", currency)
                .putExtra("bname", "").putExtra("bmsisdn", ME).putExtra("amsisdn", ME).putExtra("Comptepaiement", "4503458755984")
                .putExtra("Quickaction", "eWalletQ-depot").putExtra("trcomments_nbre", "eWalletQ-depot").putExtra("commission", 0.6)
                .putExtra("merchantID", "MERCHANT001").putExtra("uniqueID", "");
    }

    /** The checkout screen's WebView; tap follows a link or form of its page, as a person tapping it would. */
    static WebView web(Activity a) {
        // Expects the content frame's first child to be a ViewGroup whose first child is the
        // WebView; any other layout makes these casts throw.
        return (WebView) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    static void tap(WebView w, String url) {
        // Calls the client's shouldOverrideUrlLoading directly, so the screen sees the URL as a
        // navigation and decides for itself whether to load it.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
    }

    @Test
    public void ubaCardPaymentIsApprovedWithItsOrderReference() throws Exception {
        UbaWebActivity launcher = Robolectric.buildActivity(UbaWebActivity.class, card("20.0", "840")).setup().get();
        UbaPaymentActivity checkout = next(launcher, UbaPaymentActivity.class);
        WebView w = web(checkout);
        String page = WalletFixture.http("GET", shadowOf(w).getLastLoadedUrl(), null);
        // The hidden Ref input carries the order reference, which the launcher must return as tid
        // at the end.
        String ref = find(page, "name=\"Ref\" value=\"([^\"]+)\"");
        String pay = "https://merchant-portal.example/uba/?Ref=" + ref + "&action=pay";
        tap(w, pay);
        assertEquals(pay, shadowOf(w).getLastLoadedUrl());
        // The pay page's link with id "next" is the one that finishes the checkout.
        String forward = find(WalletFixture.http("GET", pay, null), "id=\"next\" href=\"([^\"]+)\"");
        tap(w, forward);
        // After the forward link the checkout holds result code 981; relay hands it to the
        // launcher, which should end with 2013.
        assertEquals(981, shadowOf(checkout).getResultCode());

        relay(launcher, checkout);
        // The launcher finishes only after handling the relayed result, so the checks wait for it.
        Await.until(launcher::isFinishing);
        assertEquals(2013, shadowOf(launcher).getResultCode());
        assertEquals(ref, shadowOf(launcher).getResultIntent().getStringExtra("tid"));
    }

    /** Pays (or cancels) on the Equity page and hands the WebView's answer back to the launcher. */
    static void equity(Activity launcher, String action) throws Exception {
        EquityBCDCPaymentActivity checkout = next(launcher, EquityBCDCPaymentActivity.class);
        WebView w = web(checkout);
        // action picks the page link by its id, "pay" or "cancel".
        String link = find(WalletFixture.http("GET", shadowOf(w).getLastLoadedUrl(), null), "id=\"" + action + "\" href=\"([^\"]+)\"");
        tap(w, link);
        tap(w, find(WalletFixture.http("GET", link, null), "id=\"next\" href=\"([^\"]+)\""));
        relay(launcher, checkout);
        // 2013 means paid and 232 means cancelled.
        assertEquals(action.equals("pay") ? 2013 : 232, shadowOf(launcher).getResultCode());
        // The tid must match the Ref in the link's query: "...?Ref=ABC&action=pay" gives ABC.
        if (action.equals("pay")) assertEquals(find(link, "Ref=([^&]+)"), shadowOf(launcher).getResultIntent().getStringExtra("tid"));
    }

    @Test
    public void equityPaymentApprovedOrCancelled() throws Exception {
        equity(Robolectric.buildActivity(EquityBCDCWebActivity.class, card("2000", "840")).setup().get(), "pay");
        equity(Robolectric.buildActivity(EquityBCDCWebActivity.class, card("2000", "840")).setup().get(), "cancel");
        // EquityWebActivity, from this package, must reach the same checkout and answer as
        // EquityBCDCWebActivity.
        equity(Robolectric.buildActivity(EquityWebActivity.class, card("2000", "840")).setup().get(), "pay");
        // The payer's name travels to the checkout, not into the device log.
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) assertFalse(line.msg, line.msg.contains("Ilunga"));
    }

    /** After the PIN, a 19.99 USD card deposit routed to Equity is handed over as 1999 cents. */
    @Test
    public void equityGetsTheWholeCentsOfTheAmount() {
        // The BankAllowed session value decides which gateway CartPinAskActivity opens after the
        // PIN.
        UserSession.put("BankAllowed", "Equity");
        Intent in = card("19.99", "USD").putExtra("accountselected", "Carte Bancaire").putExtra("chatChild", "Normal");
        CartPinAskActivity pin = Robolectric.buildActivity(CartPinAskActivity.class, in).setup().get();
        SendMoneyActivityTest.typePin(pin, WalletFixture.PIN);
        Intent equity = shadowOf(pin).getNextStartedActivity();
        assertEquals(EquityBCDCWebActivity.class.getName(), equity.getComponent().getClassName());
        // As a double, 19.99 * 100 is 1998.9999999999998, so truncating it would give 1998; the
        // assertion requires 1999.
        assertEquals("1999", equity.getStringExtra("amountpay"));
    }

    /** The screen recreated (the phone turned) while the Equity checkout is open: the payment is sent once. */
    @Test
    public void equityPaymentIsSentOnceWhenRecreated() throws Exception {
        for (Class<? extends Activity> kind : List.of(EquityWebActivity.class, EquityBCDCWebActivity.class)) {
            ActivityController<? extends Activity> launcher = Robolectric.buildActivity(kind, card("2000", "840")).setup();
            // recreate destroys and rebuilds the launcher. The first assertion finds one started
            // checkout, and the second shows no other was queued after it.
            launcher.recreate();
            assertEquals(EquityBCDCPaymentActivity.class.getName(), shadowOf(launcher.get()).getNextStartedActivity().getComponent().getClassName());
            assertNull(shadowOf(launcher.get()).getNextStartedActivity());
        }
    }

    /** Back on the Stripe card form, which gives no answer, ends the payment as cancelled. */
    @Test
    public void stripeFormLeftWithBackCancelsThePayment() {
        UserSession.put("BankAllowed", "Stripe");
        Intent in = card("20", "USD").putExtra("accountselected", "Carte Bancaire").putExtra("chatChild", "Normal");
        CartPinAskActivity pin = Robolectric.buildActivity(CartPinAskActivity.class, in).setup().get();
        SendMoneyActivityTest.typePin(pin, WalletFixture.PIN);
        Intent stripe = shadowOf(pin).getNextStartedActivity();
        assertEquals(CheckoutActivityJava.class.getName(), stripe.getComponent().getClassName());
        // Delivers RESULT_CANCELED with null data, which is what Back on the form gives.
        shadowOf(pin).receiveResult(stripe, Activity.RESULT_CANCELED, null);
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pin).getResultCode());
    }
}
