package com.obrador.masolo.additions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;
import com.obrador.masolo.additions.CartPinAskActivity;
import com.obrador.masolo.additions.WalletFixture;
import com.obrador.masolo.additions.ui.add.FinalPayActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.store.UserSession;
import testsupport.Await;
import testsupport.Backend;

/** J10/J6: send money to a contact, payout agent, beneficiary, PIN, control check and payment; and the send screen's checks. */
@RunWith(RobolectricTestRunner.class)
public class SendMoneyActivityTest {
    @ClassRule public static Backend backend = new Backend();
    static final String FRIEND = "+243812345678";

    @Before
    public void setUp() throws Exception {
        WalletFixture.loadConfig();
        WalletFixture.account(FRIEND, "Jean", "Mukendi");
    }

    static void me(String msisdn, String balanceCad) throws Exception {
        WalletFixture.account(msisdn, "Marie", "Tremblay");
        WalletFixture.deposit(msisdn, balanceCad, "CAD");
        WalletFixture.signIn(msisdn, "Marie", "Tremblay");
    }

    static SendMoneyActivity openSend(String to) {
        Intent i = new Intent().putExtra("bname", "Jean Mukendi").putExtra("bmsisdn", to);
        SendMoneyActivity a = Robolectric.buildActivity(SendMoneyActivity.class, i).setup().get();
        Await.until(() -> ReflectionHelpers.getField(a, "cadBalance") != null
                && ((TextView) a.findViewById(R.id.fees)).length() > 0);
        return a;
    }

    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    public static void typePin(Activity a, String pin) {
        for (char c : pin.toCharArray()) {
            int id = a.getResources().getIdentifier("numeric_pad_" + c, "id", a.getPackageName());
            a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
    }

    public static void relay(Activity caller, Activity callee) {
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    @Test
    public void sendsFiftyDollarsThroughAgentBeneficiaryPinAndPayment() throws Exception {
        String me = "+15145550101";
        me(me, "300");
        SendMoneyActivity send = openSend(FRIEND);
        send.findViewById(R.id.amount50).performClick();
        send.findViewById(R.id.pay).performClick();

        AccountCreditorActivity creditor = next(send, AccountCreditorActivity.class);
        RecyclerView agents = creditor.findViewById(R.id.paylist);
        Await.until(() -> agents.getAdapter().getItemCount() == 5);
        agents.measure(0, 0);
        agents.layout(0, 0, 1000, 4000);
        agents.findViewHolderForAdapterPosition(0).itemView.performClick();

        AccountNumberActivity number = next(creditor, AccountNumberActivity.class);
        ((TextView) number.findViewById(R.id.accounnumber)).setText("243812345678");
        ((TextView) number.findViewById(R.id.senderfname)).setText("Jean");
        ((TextView) number.findViewById(R.id.senderlname)).setText("Mukendi");
        number.findViewById(R.id.suivant).performClick();

        CartPinAskActivity pin = next(number, CartPinAskActivity.class);
        typePin(pin, "111111");
        assertNull("a wrong PIN goes no further", shadowOf(pin).peekNextStartedActivity());
        pin.findViewById(R.id.numeric_pad_empty).performClick();
        typePin(pin, WalletFixture.PIN);

        FinalPayActivity pay = next(pin, FinalPayActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Await.until(pay::isFinishing);
        assertEquals(1983, shadowOf(pay).getResultCode());
        relay(pin, pay);
        relay(number, pin);
        relay(creditor, number);
        relay(send, creditor);

        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(send.getString(R.string.quicksuccess), message.getText().toString());
        assertEquals(248.0, WalletFixture.balance(me, "CAD"), 0.001);
        assertEquals(48.0, WalletFixture.balance(FRIEND, "CAD"), 0.001);
        assertTrue(UserSession.getRecipientAccountInfo(FRIEND).startsWith("243812345678;Jean;Mukendi;Orange Money;"));
    }

    @Test
    public void refusesMissingNameEmptyAmountClosedCountryAndLowBalance() throws Exception {
        String me = "+15145550102";
        me(me, "20");
        WalletFixture.signIn(me, "", "");
        SendMoneyActivity send = openSend(FRIEND);
        send.findViewById(R.id.pay).performClick();
        assertEquals(send.getString(R.string.enter_infosmanquand), alertMessage());

        WalletFixture.signIn(me, "Marie", "Tremblay");
        send.findViewById(R.id.pay).performClick();
        assertEquals(send.getString(R.string.quickchampsvidex), alertMessage());

        send.findViewById(R.id.amount50).performClick();
        send.findViewById(R.id.pay).performClick();
        assertEquals(send.getString(R.string.quickbalanceinsuffisant), alertMessage());

        SendMoneyActivity angola = openSend("+244923456789");
        angola.findViewById(R.id.amount50).performClick();
        angola.findViewById(R.id.pay).performClick();
        assertEquals(angola.getString(R.string.quickdcountrynotallowed, ""), alertMessage());
        assertNull(shadowOf(send).getNextStartedActivity());
        assertNull(shadowOf(angola).getNextStartedActivity());
    }

    static String alertMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(d).getMessage().toString();
    }
}
