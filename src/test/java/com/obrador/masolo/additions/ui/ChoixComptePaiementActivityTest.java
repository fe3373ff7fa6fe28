/*
 * Follows send-money flows into ChoixComptePaiementActivity. The first test adds a new contact,
 * which writes five content-provider operations, then picks the wallet as the paying account. It
 * checks the fee in the PIN intent and both users' balances after paying. Two Canadian tests check
 * how many payment options load when the payer's own number is linked, and that choosing Interac
 * after a payout agent carries the agent into groupcollectid. Fields read by reflection
 * (balanceUsd, allowQuick, paymentOptions) show when the activity's background loads have
 * answered.
 */
package com.obrador.masolo.additions.ui;

import static com.obrador.masolo.additions.MoneyFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;
import com.obrador.masolo.R;
import com.obrador.masolo.additions.MoneyFlow;
import com.obrador.masolo.additions.WalletFixture;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import testsupport.Await;
import testsupport.Backend;

/** Send money, the other path: a new contact (ContactAddActivity), the paying account (ChoixComptePaiementActivity), PIN, payment. */
@RunWith(RobolectricTestRunner.class)
public class ChoixComptePaiementActivityTest {
    @ClassRule public static Backend backend = new Backend();

    @Test
    public void newContactIsPaidFromTheWalletWithTheConfiguredFee() throws Exception {
        // Each test uses its own numbers, so accounts on the shared class-level Backend don't mix
        // between tests.
        String me = "+243850000001", friend = "+243850000002";
        WalletFixture.loadConfig();
        WalletFixture.account(me, "Paul", "Kabeya");
        WalletFixture.account(friend, "Anne", "Lufuluabo");
        WalletFixture.deposit(me, "100", "USD");
        WalletFixture.signIn(me, "Paul", "Kabeya");

        Intent start = new Intent().putExtra("tinda", "tinda").putExtra("montant", "20").putExtra("currency", "USD");
        ContactAddActivity add = Robolectric.buildActivity(ContactAddActivity.class, start).setup().get();
        // An empty RoboCursor makes every contact query come back empty, so the typed person is
        // treated as a new contact.
        shadowOf(add.getContentResolver()).setCursor(new RoboCursor());
        ((TextView) add.findViewById(R.id.usernamecIdab)).setText("Anne");
        ((TextView) add.findViewById(R.id.usernamecIdab1)).setText("Lufuluabo");
        ((TextView) add.findViewById(R.id.useremailIdab)).setText("anne@mail.example");
        ((TextView) add.findViewById(R.id.userphonecodeIdab)).setText("850000002");
        ((CountryCodePicker) add.findViewById(R.id.cp)).setCountryForNameCode("CD");
        add.findViewById(R.id.suivant).performClick();
        // Saving the new contact submits five operations against the Contacts authority.
        assertEquals(5, shadowOf(add.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).size());

        ChoixComptePaiementActivity choose = next(add, ChoixComptePaiementActivity.class);
        Await.until(() -> ReflectionHelpers.getField(choose, "balanceUsd") != null
                && "Y".equals(ReflectionHelpers.getField(choose, "allowQuick")));
        // Pressing send before an account is chosen shows the choose-account message instead of
        // moving on.
        choose.findViewById(R.id.sendBongo).performClick();
        assertEquals(choose.getString(R.string.quickchoisircomptedeit), ((TextView) org.robolectric.shadows.ShadowDialog
                .getLatestDialog().findViewById(R.id.message)).getText().toString());
        View wallet = choose.findViewById(R.id.userImage);
        MoneyFlow.touch(wallet);
        // An explicit ACTION_UP follows MoneyFlow.touch, so the wallet view also receives the
        // release.
        wallet.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        choose.findViewById(R.id.sendBongo).performClick();

        Intent toPin = shadowOf(choose).peekNextStartedActivity();
        // 20 sent plus a 0.4 fee is 20.40, which is 2% of 20.
        assertEquals("20.40", toPin.getStringExtra("amountpay"));
        assertEquals(0.4, toPin.getDoubleExtra("commission", -1), 1e-9);
        assertEquals(1983, MoneyFlow.payWithPin(choose));
        // The payer loses 100 - 20.40 = 79.6, and the friend receives the 20 without the fee.
        assertEquals(79.6, WalletFixture.balance(me, "USD"), 0.001);
        assertEquals(20.0, WalletFixture.balance(friend, "USD"), 0.001);
    }
    /** A payer in Canada with the own eleven-digit mobile number linked: the accounts load, the number adds no operator choice. */
    @Test
    public void linkedNumberOutsideCongoLeavesTheWalletChoice() throws Exception {
        String me = "+15145550131";
        WalletFixture.loadConfig();
        WalletFixture.account(me, "Marie", "Tremblay");
        // Links the payer's own number as an account of type 1 through the v3 bank endpoint before
        // the screen loads.
        WalletFixture.http("POST", "https://api.wallet.example:8543/api/wallet/15145550131/v3/bank", new org.json.JSONObject()
                .put("accounttype", "1").put("accountnumber", me).put("accountname", "Marie").put("mobilesender", "15145550131").toString());
        WalletFixture.signIn(me, "Marie", "Tremblay");
        Intent start = new Intent().putExtra("tinda", "no").putExtra("operation", "envoie").putExtra("montant", "20")
                .putExtra("comptebox", "comptebox").putExtra("currency", "CAD").putExtra("action", "Transfert-eWalletQ").putExtra("bname", "Luc")
                .putExtra("bmsisdn", "+33612345678").putExtra("groupcollectid", me).putExtra("expiredperiod", "expiredperiod");
        ChoixComptePaiementActivity choose = Robolectric.buildActivity(ChoixComptePaiementActivity.class, start).setup().get();
        // Only one payment option must appear, so the linked number adds no operator entry.
        Await.until(() -> ((java.util.List<?>) ReflectionHelpers.getField(choose, "paymentOptions")).size() == 1);
    }

    /** The Interac choice of a payer in Canada (onCreate hides it, and both callers' "tinda" keeps only the wallet): the chosen payout agent rides to the PIN step. */
    @Test
    public void interacChoiceCarriesTheChosenAgent() throws Exception {
        String me = "+15145550121";
        WalletFixture.loadConfig();
        WalletFixture.account(me, "Marie", "Tremblay");
        WalletFixture.deposit(me, "100", "CAD");
        WalletFixture.signIn(me, "Marie", "Tremblay");
        Intent start = new Intent().putExtra("tinda", "no").putExtra("operation", "envoie").putExtra("montant", "20")
                .putExtra("comptebox", "comptebox").putExtra("currency", "CAD").putExtra("action", "Transfert-eWalletQ").putExtra("bname", "Luc")
                .putExtra("bmsisdn", "+33612345678").putExtra("groupcollectid", me).putExtra("expiredperiod", "expiredperiod");
        ChoixComptePaiementActivity choose = Robolectric.buildActivity(ChoixComptePaiementActivity.class, start).setup().get();
        // The screen opens a dialog listing payout agents; the test waits for its list and for
        // allowQuick to turn "Y".
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_assignment_users) != null
                && "Y".equals(ReflectionHelpers.getField(choose, "allowQuick")));
        // Picks the first agent in the list.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_assignment_users)).performItemClick(0);
        View interac = choose.findViewById(R.id.userImage7);
        MoneyFlow.touch(interac);
        interac.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        choose.findViewById(R.id.sendBongo).performClick();

        Intent toPin = shadowOf(choose).peekNextStartedActivity();
        assertEquals("WalletQ-InteractTrans", toPin.getStringExtra("Quickaction"));
        // The agent's fields are appended to groupcollectid after a "|"; the assertion message
        // shows the actual value if it fails.
        assertTrue(toPin.getStringExtra("groupcollectid"), toPin.getStringExtra("groupcollectid").endsWith("|Virement SEPA|Bank;FR;SE"));
    }
}
