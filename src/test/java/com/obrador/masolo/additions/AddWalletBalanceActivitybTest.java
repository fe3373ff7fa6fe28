/*
 * Tests for the two deposit screens. Each test links a mobile-money number to a fresh wallet
 * account, opens the screen with the "depot" action, selects an operator, enters an amount and
 * confirms. The tests check the fee-inclusive amount, the final wallet balance, the listed
 * accounts and the error dialogs. Reflection reads the screen's loaded balance and account list,
 * because the test must wait for both before it interacts.
 */
package com.obrador.masolo.additions;

import static com.obrador.masolo.additions.MoneyFlow.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obrador.masolo.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import models.BankAccount;
import testsupport.Await;
import testsupport.Backend;

/** Deposit to the wallet from a linked mobile-money account, and the screen's checks. */
@RunWith(RobolectricTestRunner.class)
public class AddWalletBalanceActivitybTest {
    @ClassRule public static Backend backend = new Backend();
    static final String ME = "+243850000001";

    @Before
    public void setUp() throws Exception {
        WalletFixture.loadConfig();
        WalletFixture.account(ME, "Paul", "Kabeya");
        WalletFixture.signIn(ME, "Paul", "Kabeya");
    }

    AddWalletBalanceActivityb open() {
        AddWalletBalanceActivityb a = Robolectric.buildActivity(AddWalletBalanceActivityb.class,
                new Intent().putExtra("action", "depot")).setup().get();
        // The screen loads the balance and the linked accounts asynchronously; opening only
        // returns once both are present, so no click lands on an empty list.
        Await.until(() -> ReflectionHelpers.getField(a, "balanceUsd") != null
                && ((java.util.List<?>) ReflectionHelpers.getField(a, "bankList")).size() > 0);
        return a;
    }

    /**
     * Reads the message view of the most recent dialog; the refusal tests compare it with the
     * expected string resource.
     */
    static String dialogText() {
        return ((TextView) latest().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void depositsFiftyDollarsFromLinkedOrangeMoney() throws Exception {
        link(ME, "243840000011");
        AddWalletBalanceActivityb a = open();
        // The userImage1 tile selects the Orange operator; touch taps it as a user would.
        touch(a.findViewById(R.id.userImage1));
        ((EditText) a.findViewById(R.id.edtxt)).setText("50");
        a.findViewById(R.id.sendM).performClick();
        positive(latest());

        // payWithPin continues through the PIN step; the test requires its fixed return value
        // before it checks the success dialog and the balance.
        assertEquals(1983, payWithPin(a));
        assertEquals(a.getString(R.string.quicksuccess1, a.getString(R.string.quicksuccess1d)), dialogText());
        // 3 % Orange fee on top: 51.50 charged to Orange Money, 50 credited to the wallet
        assertEquals(50.0, WalletFixture.balance(ME, "USD"), 0.001);
    }

    @Test
    public void mpesaUserDepositingFromOrangeMoneyPaysTheFeeInFull() throws Exception {
        String mpesa = "+243810000031";
        WalletFixture.account(mpesa, "Marie", "Ilunga");
        WalletFixture.signIn(mpesa, "Marie", "Ilunga");
        // Worked example: 50 plus a 3 % fee is 51.5, and the amountpay extra must keep that
        // fraction even though this account holder is an Mpesa user.
        link(mpesa, "243840000011");
        AddWalletBalanceActivityb a = open();
        touch(a.findViewById(R.id.userImage1));
        ((EditText) a.findViewById(R.id.edtxt)).setText("50");
        a.findViewById(R.id.sendM).performClick();
        positive(latest());
        // Only an Mpesa paying account is rounded to a whole number.
        assertEquals("51.5", shadowOf(a).peekNextStartedActivity().getStringExtra("amountpay"));
    }

    @Test
    public void listsALinkedNumberOfElevenDigits() throws Exception {
        // An 11-digit number, unlike the 12-digit ones used elsewhere, must be listed unchanged.
        link(ME, "15145550101");
        AddWalletBalanceActivityb a = open();
        java.util.List<BankAccount> banks = ReflectionHelpers.getField(a, "bankList");
        assertEquals("15145550101", banks.get(0).getAccountNumber());
    }

    @Test
    public void refusesWithoutAccountOrAmount() throws Exception {
        link(ME, "243970000012");
        AddWalletBalanceActivityb a = open();
        // Sending with no operator chosen shows the choose-an-account dialog.
        a.findViewById(R.id.sendM).performClick();
        assertEquals(a.getString(R.string.quickchoisircomptedeit), dialogText());

        touch(a.findViewById(R.id.userImage1));
        assertEquals("no Orange account is linked", a.getString(R.string.comptpb, "Orange Money"), dialogText());

        // With userImage3 chosen but the amount field empty, the screen shows the empty-field
        // message and starts no activity.
        touch(a.findViewById(R.id.userImage3));
        a.findViewById(R.id.sendM).performClick();
        assertEquals(a.getString(R.string.quickchampsvide), dialogText());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void olderDepositScreenShowsLinkedAccountsAndKeypadAmount() throws Exception {
        link(ME, "243840000013");
        AddWalletBalanceActivity a = Robolectric.buildActivity(AddWalletBalanceActivity.class,
                new Intent().putExtra("action", "depot")).setup().get();
        androidx.recyclerview.widget.RecyclerView list = a.findViewById(R.id.paimentmtdadd);
        Await.until(() -> list.getAdapter().getItemCount() > 0);
        // On the older screen the keypad buttons append digits, so two then five gives "25".
        a.findViewById(R.id.two).performClick();
        a.findViewById(R.id.five).performClick();
        assertEquals("25", ((EditText) a.findViewById(R.id.edtxt)).getText().toString());
    }
}
