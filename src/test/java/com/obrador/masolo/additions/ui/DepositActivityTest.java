/*
 * Covers deposits from Canada and the USA. DepositActivity takes the amount and currency from the
 * signed-in number: a Canadian number gets a fixed 3 CAD with the amount field hidden, and a US
 * number must type an amount. Tests follow the chain DepositActivity, CartPinAskActivity, then
 * InteractViewerActivity or BankPlaidActivity. They use relay to pass each result back up the
 * chain and then check the backend balance. setUp only loads config, and each test signs in its
 * own number.
 */
package com.obrador.masolo.additions.ui;

import static com.obrador.masolo.additions.MoneyFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrador.masolo.R;
import com.obrador.masolo.additions.CartPinAskActivity;
import com.obrador.masolo.additions.WalletFixture;
import com.obrador.masolo.additions.ui.buckzy.InteractViewerActivity;
import com.obrador.masolo.additions.ui.buckzy.BankPlaidActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Before;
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

/** Deposits for Canada and the USA (DepositActivity to the PIN step; the US bank transfer screen). */
@RunWith(RobolectricTestRunner.class)
public class DepositActivityTest {
    @ClassRule public static Backend backend = new Backend();

    @Before
    public void setUp() throws Exception {
        WalletFixture.loadConfig();
    }

    @Test
    public void canadaSendsTheFixedAmountAndUsaTheTypedOneToThePinStep() throws Exception {
        WalletFixture.signIn("+15145550111", "Marie", "Tremblay");
        DepositActivity ca = Robolectric.buildActivity(DepositActivity.class).setup().get();
        // For a Canadian number the amount field is hidden because the amount is fixed.
        assertEquals(View.GONE, ca.findViewById(R.id.et_status).getVisibility());
        ca.findViewById(R.id.fab_send).performClick();
        Intent pin = shadowOf(ca).getNextStartedActivity();
        assertEquals("3", pin.getStringExtra("amountpay"));
        assertEquals("CAD", pin.getStringExtra("currency"));
        assertEquals("eWalletQ-depot", pin.getStringExtra("Quickaction"));

        WalletFixture.signIn("+12025550112", "John", "Smith");
        DepositActivity us = Robolectric.buildActivity(DepositActivity.class).setup().get();
        us.findViewById(R.id.fab_send).performClick();
        // Without an amount, pressing send starts nothing.
        assertEquals("an empty amount goes nowhere", null, shadowOf(us).getNextStartedActivity());
        ((EditText) us.findViewById(R.id.et_status)).setText("25");
        us.findViewById(R.id.fab_send).performClick();
        pin = shadowOf(us).getNextStartedActivity();
        assertEquals("USD", pin.getStringExtra("currency"));
        // startsWith lets the amount carry any decimal formatting after 25.
        assertTrue(pin.getStringExtra("amountpay").startsWith("25"));
    }

    /** A first-time Canadian user's deposit: PIN, then Interac with the load address and answer from the backend; the 3 CAD shown are credited, the fee comes on top. */
    @Test
    public void canadianDepositGoesThroughInterac() throws Exception {
        String me = "+15145550114", m = me.substring(1);
        WalletFixture.account(me, "Marie", "Tremblay");
        WalletFixture.signIn(me, "Marie", "Tremblay");
        JSONObject account = new JSONObject(WalletFixture.http("GET", "https://api.wallet.example:8543/api/wallet/" + m + "/v1/account", null));
        // The account's partyid is put in the session before the deposit screen is built.
        UserSession.put("partyid", account.getString("partyid"));
        DepositActivity ca = Robolectric.buildActivity(DepositActivity.class).setup().get();
        ca.findViewById(R.id.fab_send).performClick();
        CartPinAskActivity pin = next(ca, CartPinAskActivity.class);
        SendMoneyActivityTest.typePin(pin, WalletFixture.PIN);

        InteractViewerActivity interac = next(pin, InteractViewerActivity.class);
        TextView answer = interac.findViewById(R.id.montantrecxux);
        // The answer field fills in when the backend replies, so the texts below are read only
        // after that.
        Await.until(() -> answer.length() > 0);
        assertEquals("load-" + m + "@walletservice.example", ((TextView) interac.findViewById(R.id.interactmessage2v)).getText().toString());
        assertEquals("3 CAD", ((TextView) interac.findViewById(R.id.interactmontant1v)).getText().toString());
        assertEquals("Frais inclus : 4.0 CAD", ((TextView) interac.findViewById(R.id.fraisdisp)).getText().toString());
        interac.findViewById(R.id.sendBongook).performClick();
        Await.until(interac::isFinishing);
        // Results go back innermost first: the Interac screen's to the PIN screen, then the PIN
        // screen's to the deposit screen.
        relay(pin, interac);
        relay(ca, pin);
        assertEquals(1983, shadowOf(pin).getResultCode());
        // The balance grows by exactly 3, so the 4.0 fee is not taken from the credited amount.
        assertEquals(3.0, WalletFixture.balance(me, "CAD"), 0.001);
    }

    /** With the balance check on, a fetched balance covering the amount and the direct mode, the deposit is posted once. */
    @Test
    public void directInteracDepositIsPostedOnce() throws Exception {
        String me = "+15145550115";
        WalletFixture.account(me, "Marie", "Tremblay");
        WalletFixture.signIn(me, "Marie", "Tremblay");
        // With direct mode on and a balance of 10.00 covering the 3 CAD, the viewer posts and
        // finishes without a tap.
        UserSession.put("InteractViewerDirect", "1");
        UserSession.put("balance", "10.00");
        DepositActivity ca = Robolectric.buildActivity(DepositActivity.class).setup().get();
        ca.findViewById(R.id.fab_send).performClick();
        CartPinAskActivity pin = next(ca, CartPinAskActivity.class);
        SendMoneyActivityTest.typePin(pin, WalletFixture.PIN);

        InteractViewerActivity interac = next(pin, InteractViewerActivity.class);
        Await.until(interac::isFinishing);
        AtomicBoolean tasksRan = new AtomicBoolean();
        // AsyncTask.SERIAL_EXECUTOR runs tasks in order, so once this marker has run every task
        // queued before it has finished; a second post would already show as 6.0.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> tasksRan.set(true));
        Await.until(tasksRan::get);
        assertEquals(3.0, WalletFixture.balance(me, "CAD"), 0.001);
    }

    /** A US deposit as the user makes it (amount, PIN, bank account), or left by Back on the bank screen; returns the amount the bank screen showed. */
    private static String usDeposit(String typed, boolean back) {
        DepositActivity us = Robolectric.buildActivity(DepositActivity.class).setup().get();
        ((EditText) us.findViewById(R.id.et_status)).setText(typed);
        us.findViewById(R.id.fab_send).performClick();
        CartPinAskActivity pin = next(us, CartPinAskActivity.class);
        SendMoneyActivityTest.typePin(pin, WalletFixture.PIN);
        BankPlaidActivity bank = next(pin, BankPlaidActivity.class);
        // This path leaves the bank screen with Back instead of entering an account.
        if (back) {
            bank.onBackPressed();
            relay(pin, bank);
            relay(us, pin);
            // The PIN screen ends with 252 when the bank screen is left with Back.
            assertEquals("Back on the bank screen returns to the deposit", 252, shadowOf(pin).getResultCode());
            return null;
        }
        bank.findViewById(R.id.bankplaidValider).performClick();
        // With no account entered, the bank screen shows the empty-field message.
        assertEquals(bank.getString(R.string.quickchampsvide), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The bank screen prefills the amount carried down from the deposit screen.
        String shown = ((EditText) bank.findViewById(R.id.bankplaidMontant)).getText().toString();
        ((EditText) bank.findViewById(R.id.bankplaidCompte)).setText("021000021 123456789");
        bank.findViewById(R.id.bankplaidValider).performClick();
        Await.until(() -> bank.getString(R.string.bankplaid_succes).equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Confirming the success dialog ends the bank screen, so its result can be relayed to the
        // PIN screen and then to the deposit screen.
        positive(ShadowAlertDialog.getLatestAlertDialog());
        relay(pin, bank);
        relay(us, pin);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(us.getString(R.string.quicksuccessinteract), message.getText().toString());
        return shown;
    }

    @Test
    public void usDepositsGoThroughThePinAndTheBankTransfer() throws Exception {
        String me = "+12025550113";
        WalletFixture.account(me, "Ann", "Lee");
        WalletFixture.signIn(me, "Ann", "Lee");
        // The Back run credits nothing; then 40 and 15.75 add up to 55.75.
        usDeposit("40", true);
        assertEquals(0.0, WalletFixture.balance(me, "USD"), 0.001);
        assertEquals("40", usDeposit("40", false));
        assertEquals(40.0, WalletFixture.balance(me, "USD"), 0.001);
        assertEquals("15.75", usDeposit("15.75", false));
        assertEquals(55.75, WalletFixture.balance(me, "USD"), 0.001);
    }
}
