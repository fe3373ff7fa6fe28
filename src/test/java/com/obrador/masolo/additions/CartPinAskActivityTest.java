package com.obrador.masolo.additions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obrador.masolo.additions.ui.SendMoneyActivityTest;
import com.obrador.masolo.additions.ui.add.FinalPayActivity;

import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.action.MobileMoneyOperator;
import testsupport.Await;
import testsupport.Backend;

/** J24: a payment started from a chat (the intent ChatActivity sends) pays and hands the chat its message. */
@RunWith(RobolectricTestRunner.class)
public class CartPinAskActivityTest {
    @ClassRule public static Backend backend = new Backend();

    @Test
    public void chatPaymentPaysAndReturnsTheChatMessage() throws Exception {
        String me = "+243860000001", friend = "+243860000002";
        WalletFixture.loadConfig();
        WalletFixture.account(me, "Paul", "Kabeya");
        WalletFixture.account(friend, "Anne", "Lufuluabo");
        WalletFixture.deposit(me, "50", "USD");
        WalletFixture.signIn(me, "Paul", "Kabeya");

        Intent fromChat = new Intent().putExtra("amountpay", "15").putExtra("currency", "USD").putExtra("bname", "Anne")
                .putExtra("bmsisdn", friend).putExtra("amsisdn", me).putExtra("Comptepaiement", me)
                .putExtra("accountselected", MobileMoneyOperator.detectOperator(me.replaceAll("\\+", "")))
                .putExtra("chatChild", "chatChild").putExtra("fromChat", "yes").putExtra("comptebox", "quick")
                .putExtra("userOrGroupId", "uid-anne").putExtra("groupcollectid", "uid-anne").putExtra("expiredperiod", "2030-01-01;null")
                .putExtra("Quickaction", "Transfert-eWalletQ").putExtra("trcomments_nbre", "uid-anne").putExtra("cardNumber", "No");
        CartPinAskActivity pin = Robolectric.buildActivity(CartPinAskActivity.class, fromChat).setup().get();
        SendMoneyActivityTest.typePin(pin, WalletFixture.PIN);

        FinalPayActivity pay = SendMoneyActivityTest.next(pin, FinalPayActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Await.until(pay::isFinishing);
        SendMoneyActivityTest.relay(pin, pay);

        assertEquals(1983, shadowOf(pin).getResultCode());
        assertEquals("15.0 USD ", shadowOf(pin).getResultIntent().getStringExtra("MESSAGE"));
        assertEquals(35.0, WalletFixture.balance(me, "USD"), 0.001);
        assertEquals(15.0, WalletFixture.balance(friend, "USD"), 0.001);
    }
}
