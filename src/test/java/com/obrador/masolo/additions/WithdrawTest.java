/*
 * Drives the two withdrawal screens under Robolectric against the Backend class rule. Each
 * withdrawal test funds a wallet and opens its activity. It first tries an amount above the
 * balance and expects the insufficient-balance message, then withdraws a smaller amount through
 * the PIN step and checks the result code, the success message and the balance left on the
 * backend. Another test checks that a French number shows the mobile-money tab and opens the
 * payment picker. setUp registers and signs in ME before each test, and the other tests register
 * and sign in their own numbers on top of that.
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
import android.widget.EditText;
import android.widget.TextView;

import com.obrador.masolo.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import testsupport.Await;
import testsupport.Backend;

/** Withdrawal to a linked mobile-money account (balance check), and withdrawal by code. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
    /**
     * As a ClassRule, one Backend serves every test in this class.
     */
    @ClassRule public static Backend backend = new Backend();
    static final String ME = "+243812000002";

    @Before
    public void setUp() throws Exception {
        WalletFixture.loadConfig();
        WalletFixture.account(ME, "Anne", "Mbuyi");
        WalletFixture.signIn(ME, "Anne", "Mbuyi");
    }

    /**
     * Reads the message view of the dialog MoneyFlow.latest returns, so call it right after the
     * action that shows the dialog.
     */
    static String dialogText() {
        return ((TextView) latest().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void withdrawsFortyDollarsToOrangeMoneyAfterBalanceCheck() throws Exception {
        // Links a mobile-money account number to ME before the screen opens, so the lookup awaited
        // below through orangeAccount has an account to find.
        link(ME, "243840000021");
        WalletFixture.deposit(ME, "100", "USD");
        AddWalletBalanceActivityRetrait a = Robolectric.buildActivity(AddWalletBalanceActivityRetrait.class,
                new Intent().putExtra("action", "retrait")).setup().get();
        // The first touch comes before the account and balance lookups have answered; the wait and
        // the second touch below select the account once both fields are set.
        touch(a.findViewById(R.id.userImage1));
        Await.until(() -> ReflectionHelpers.getField(a, "orangeAccount") != null
                && ReflectionHelpers.getField(a, "usdBalance") != null);
        touch(a.findViewById(R.id.userImage1));

        ((EditText) a.findViewById(R.id.edtxt)).setText("140");
        a.findViewById(R.id.sendM).performClick();
        // 140 is more than the 100 USD deposited, so the balance check answers with the
        // insufficient-balance text.
        assertEquals(a.getString(R.string.quickbalanceinsuffisant), dialogText());

        ((EditText) a.findViewById(R.id.edtxt)).setText("40");
        a.findViewById(R.id.sendM).performClick();
        // Confirms the withdrawal dialog. payWithPin then enters the PIN and returns the result
        // code, and 1983 marks a completed payment in these tests.
        positive(latest());
        assertEquals(1983, payWithPin(a));
        assertEquals(a.getString(R.string.quicksuccessret), dialogText());
        // 100 deposited minus 40 withdrawn leaves 60, so no fee is taken from the wallet for this
        // withdrawal.
        assertEquals(60.0, WalletFixture.balance(ME, "USD"), 0.001);
    }

    /** Outside Congo the mobile money tab shows, and a tap on it opens the account picker. */
    @Test
    public void mobileMoneyTabOpensTheAccountPickerOutsideCongo() throws Exception {
        String me = "+33612345678";
        WalletFixture.account(me, "Claire", "Martin");
        WalletFixture.signIn(me, "Claire", "Martin");
        AddWalletBalanceActivityRetrait a = Robolectric.buildActivity(AddWalletBalanceActivityRetrait.class,
                new Intent().putExtra("action", "retrait")).setup().get();
        // With a +33 number the mobile-money tab container is shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.lyhr).getVisibility());
        a.findViewById(R.id.mobilemoney).performClick();
        // Runs the work posted to the main looper so the dialog fragment is committed before it is
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.getFragmentManager().findFragmentByTag("PaymentDialog"));
    }

    @Test
    public void withdrawsByCodeAndShowsTheCode() throws Exception {
        String me = "+243812000012";
        WalletFixture.account(me, "Anne", "Mbuyi");
        WalletFixture.signIn(me, "Anne", "Mbuyi");
        WalletFixture.deposit(me, "50", "USD");
        AddWalletBalanceActivityRetraitCode a = Robolectric.buildActivity(AddWalletBalanceActivityRetraitCode.class,
                new Intent().putExtra("action", "retraitcode")).setup().get();
        // The balance text fills in only after the balance request answers, so the checks below
        // run with a known balance.
        Await.until(() -> ((TextView) a.findViewById(R.id.retraitcodeSolde)).length() > 0);

        // With no amount typed, the empty-field message is shown.
        a.findViewById(R.id.retraitcodeValider).performClick();
        assertEquals(a.getString(R.string.quickchampsvide), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) a.findViewById(R.id.retraitcodeMontant)).setText("80");
        a.findViewById(R.id.retraitcodeValider).performClick();
        // 80 is more than the 50 deposited. After the message, no activity has been started for
        // the PIN step.
        assertEquals(a.getString(R.string.quickbalanceinsuffisant), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(a).peekNextStartedActivity());

        ((EditText) a.findViewById(R.id.retraitcodeMontant)).setText("30");
        a.findViewById(R.id.retraitcodeValider).performClick();
        assertEquals(1983, payWithPin(a));
        String code = ReflectionHelpers.getField(a, "withdrawalCode");
        // The success message is the retraitcode_code format filled with the code the activity
        // keeps in withdrawalCode.
        assertEquals(a.getString(R.string.retraitcode_code, code), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // 50 deposited minus 30 withdrawn leaves 20.
        assertEquals(20.0, WalletFixture.balance(me, "USD"), 0.001);
    }
}
