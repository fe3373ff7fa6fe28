package com.obrador.masolo.additions.ui;

import static com.obrador.masolo.additions.MoneyFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obrador.masolo.R;
import com.obrador.masolo.additions.WalletFixture;
import com.obrador.masolo.additions.ui.buckzy.BankPlaidActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.Await;
import testsupport.Backend;

/** J11: deposits for Canada and the USA (DepositActivity to the PIN step; the US bank transfer screen). */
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
        assertEquals(View.GONE, ca.findViewById(R.id.et_status).getVisibility());
        ca.findViewById(R.id.fab_send).performClick();
        Intent pin = shadowOf(ca).getNextStartedActivity();
        assertEquals("3", pin.getStringExtra("amountpay"));
        assertEquals("CAD", pin.getStringExtra("currency"));
        assertEquals("eWalletQ-depot", pin.getStringExtra("Quickaction"));

        WalletFixture.signIn("+12025550112", "John", "Smith");
        DepositActivity us = Robolectric.buildActivity(DepositActivity.class).setup().get();
        us.findViewById(R.id.fab_send).performClick();
        assertEquals("an empty amount goes nowhere", null, shadowOf(us).getNextStartedActivity());
        ((EditText) us.findViewById(R.id.et_status)).setText("25");
        us.findViewById(R.id.fab_send).performClick();
        pin = shadowOf(us).getNextStartedActivity();
        assertEquals("USD", pin.getStringExtra("currency"));
        assertTrue(pin.getStringExtra("amountpay").startsWith("25"));
    }

    @Test
    public void usBankTransferFundsTheWallet() throws Exception {
        String me = "+12025550113";
        WalletFixture.account(me, "Ann", "Lee");
        WalletFixture.signIn(me, "Ann", "Lee");
        BankPlaidActivity bank = Robolectric.buildActivity(BankPlaidActivity.class,
                new Intent().putExtra("action", "bank")).setup().get();
        bank.findViewById(R.id.bankplaidValider).performClick();
        assertEquals(bank.getString(R.string.quickchampsvide), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) bank.findViewById(R.id.bankplaidMontant)).setText("40");
        ((EditText) bank.findViewById(R.id.bankplaidCompte)).setText("021000021 123456789");
        bank.findViewById(R.id.bankplaidValider).performClick();
        Await.until(() -> bank.getString(R.string.bankplaid_succes).equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        positive(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1983, shadowOf(bank).getResultCode());
        assertEquals(40.0, WalletFixture.balance(me, "USD"), 0.001);
    }
}
