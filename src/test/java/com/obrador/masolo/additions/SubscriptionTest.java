/*
 * Covers the card checkout screens and the wallet-paid MLM package. Before each test the config is
 * loaded and the account ME is created and signed in, so each screen acts for ME. The card screen
 * gets its token and card client, rejects an empty form, and with a card entered leaves the
 * progress bar hidden and starts no further screen. The package purchase goes through
 * MoneyFlow.payWithPin and then checks ME's balance.
 */
package com.obrador.masolo.additions;

import static com.obrador.masolo.additions.MoneyFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrador.masolo.R;
import com.obrador.masolo.additions.modeles.SouscrireMLMActivity;
import com.obrador.masolo.additions.ui.stripe.CheckoutActivityJava;
import com.obrador.masolo.additions.ui.stripe.CheckoutToActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import testsupport.Await;
import testsupport.Backend;

/** Card subscription through Stripe (no card processor here: it stays unpaid), and MLM packages. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    @ClassRule public static Backend backend = new Backend();
    static final String ME = "+243812000006";

    @Before
    public void setUp() throws Exception {
        WalletFixture.loadConfig();
        WalletFixture.account(ME, "Rose", "Ngalula");
        WalletFixture.signIn(ME, "Rose", "Ngalula");
    }

    @Test
    public void cardPaymentFromThePinStepStaysUnpaid() {
        // Extras as the PIN step would send them: 20 USD for ME, a payment account, and the quick
        // action.
        Intent card = new Intent().putExtra("amountpay", "20").putExtra("currency", "USD").putExtra("amsisdn", ME)
                .putExtra("Comptepaiement", "4503458755984").putExtra("Quickaction", "eWalletQ-depot");
        CheckoutActivityJava a = Robolectric.buildActivity(CheckoutActivityJava.class, card).setup().get();
        // The auth token arrives first; the looper is then advanced 3 seconds so delayed setup can
        // run, and after that the card client field must be set.
        Await.until(() -> ReflectionHelpers.getField(a, "authToken") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Await.until(() -> ReflectionHelpers.getField(a, "stripe") != null);

        a.findViewById(R.id.payButton).performClick();
        // Pressing pay with the card form empty must show the quickchampsvidex message in a
        // standard alert message view.
        assertEquals(a.getString(R.string.quickchampsvidex), ((TextView) latest().findViewById(android.R.id.message)).getText().toString());

        // The card form's first three children take the card number, the expiry and the CVC, in
        // that order.
        ViewGroup form = a.findViewById(R.id.cvStripe);
        ((EditText) form.getChildAt(0)).setText("4242424242424242");
        ((EditText) form.getChildAt(1)).setText("12/30");
        ((EditText) form.getChildAt(2)).setText("123");
        a.findViewById(R.id.payButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no card processor available, the progress bar must end INVISIBLE and no success
        // screen may be started.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.progressBar).getVisibility());
        assertNull("no success screen", shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void paymentSheetScreenLoadsItsKeys() {
        CheckoutToActivity a = Robolectric.buildActivity(CheckoutToActivity.class).setup().get();
        // Both the payment intent secret and the customer config must be set once the keys have
        // loaded.
        Await.until(() -> ReflectionHelpers.getField(a, "paymentIntentClientSecret") != null);
        assertNotNull(ReflectionHelpers.getField(a, "customerConfig"));
    }

    @Test
    public void mlmPackageIsPaidFromTheWalletAndRecorded() throws Exception {
        WalletFixture.deposit(ME, "60", "USD");
        SouscrireMLMActivity a = Robolectric.buildActivity(SouscrireMLMActivity.class).setup().get();
        Spinner packs = a.findViewById(R.id.package_mlm);
        // Three packages are expected; index 1 must set the selected item to "Silver$50".
        Await.until(() -> packs.getAdapter() != null && packs.getAdapter().getCount() == 3);
        packs.setSelection(1);
        Await.until(() -> "Silver$50".equals(ReflectionHelpers.getField(a, "selecItem")));
        a.findViewById(R.id.btn_okay).performClick();

        assertEquals(1983, payWithPin(a));
        Await.until(() -> "Souscription au réseau fait avec succes".equals(
                ((TextView) latest().findViewById(R.id.dialog_name_id)).getText().toString()));
        // 60 deposited minus the 50 package leaves 10 USD, and the PIN screen's result code must
        // be 1983.
        assertEquals(10.0, WalletFixture.balance(ME, "USD"), 0.001);
    }
}
