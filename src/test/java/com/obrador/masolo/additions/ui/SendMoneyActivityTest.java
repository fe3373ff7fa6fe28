/*
 * Runs money transfers end to end under Robolectric with the Backend rule. It covers the send
 * screen, the payout agent list, the beneficiary screen, the PIN pad and the final payment screen.
 * It also covers the quick send from MainActivity, a donation started through TransferLauncher and
 * the chat's money panel. Screens are chained with MoneyFlow.next, results go back with relay from
 * the innermost screen outward, and balances and records are then read through WalletFixture.
 * Several helpers wait on private fields such as cadBalance or balanceUsd, because these screens
 * load balances asynchronously. Every payment here is expected to end with result code 1983.
 */
package com.obrador.masolo.additions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.obrador.masolo.additions.MoneyFlow.next;
import static com.obrador.masolo.additions.MoneyFlow.relay;
import static com.obrador.masolo.additions.MoneyFlow.touch;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obrador.masolo.R;
import com.obrador.masolo.activities.ChatActivity;
import com.obrador.masolo.activities.MainActivity;
import com.obrador.masolo.additions.AddWalletBalanceActivityb;
import com.obrador.masolo.additions.CartPinAskActivity;
import com.obrador.masolo.additions.MoneyFlow;
import com.obrador.masolo.additions.WalletFixture;
import com.obrador.masolo.additions.ui.add.FinalPayActivity;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.adapters.TabsPagerAdapter;
import app.store.UserSession;
import com.obrador.masolo.model.realms.User;
import store.DataManager;
import testsupport.Await;
import testsupport.Backend;
import testsupport.Screens;

/** Send money to a contact, payout agent, beneficiary, PIN, control check and payment; and the send screen's checks. */
@RunWith(RobolectricTestRunner.class)
public class SendMoneyActivityTest {
    @ClassRule public static Backend backend = new Backend();
    static final String FRIEND = "+243812345678";

    /**
     * Every test gets the config and the recipient's account. Each test then uses a payer number
     * of its own.
     */
    @Before
    public void setUp() throws Exception {
        WalletFixture.loadConfig();
        WalletFixture.account(FRIEND, "Jean", "Mukendi");
    }

    /**
     * Creates the payer's account, funds it in CAD only and signs in under the same names.
     * balanceCad is a decimal string such as 300.
     */
    static void me(String msisdn, String balanceCad) throws Exception {
        WalletFixture.account(msisdn, "Marie", "Tremblay");
        WalletFixture.deposit(msisdn, balanceCad, "CAD");
        WalletFixture.signIn(msisdn, "Marie", "Tremblay");
    }

    /**
     * Opens the send screen for the contact and waits until both the private cadBalance field and
     * the fee text have loaded. Pressing pay before that takes the error path tested in
     * payBeforeTheBalanceShowsAnError.
     */
    static SendMoneyActivity openSend(String to) {
        Intent i = new Intent().putExtra("bname", "Jean Mukendi").putExtra("bmsisdn", to);
        SendMoneyActivity a = Robolectric.buildActivity(SendMoneyActivity.class, i).setup().get();
        Await.until(() -> ReflectionHelpers.getField(a, "cadBalance") != null
                && ((TextView) a.findViewById(R.id.fees)).length() > 0);
        return a;
    }

    /**
     * Clicks the view whose resource name is numeric_pad_ followed by each character.
     * quickSendTwice also types amounts with it, so every character needs a matching key.
     */
    static void typePin(Activity a, String pin) {
        for (char c : pin.toCharArray()) {
            touch(a.findViewById(a.getResources().getIdentifier("numeric_pad_" + c, "id", a.getPackageName())));
        }
    }

    @Test
    public void sendsFiftyDollarsThroughAgentBeneficiaryPinAndPayment() throws Exception {
        String me = "+15145550101";
        me(me, "300");
        SendMoneyActivity send = openSend(FRIEND);
        // With a 300 CAD balance, the 50 preset passes every check, and the debit later shows as
        // 300 - 50 = 250 CAD.
        send.findViewById(R.id.amount50).performClick();
        send.findViewById(R.id.pay).performClick();

        AccountCreditorActivity creditor = next(send, AccountCreditorActivity.class);
        AccountNumberActivity number = MoneyFlow.firstAgentBeneficiary(creditor);
        // The creditor screen lists 5 payout agents for this recipient.
        assertEquals(5, ((RecyclerView) creditor.findViewById(R.id.paylist)).getAdapter().getItemCount());

        CartPinAskActivity pin = next(number, CartPinAskActivity.class);
        typePin(pin, "111111");
        // peek leaves the queue as it is, so null here means the wrong PIN started nothing.
        assertNull("a wrong PIN goes no further", shadowOf(pin).peekNextStartedActivity());
        pin.findViewById(R.id.numeric_pad_empty).performClick();
        typePin(pin, WalletFixture.PIN);

        FinalPayActivity pay = next(pin, FinalPayActivity.class);
        // Five seconds of main-looper time let the payment screen's delayed work run. The screen
        // then finishes with result code 1983.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Await.until(pay::isFinishing);
        assertEquals(1983, shadowOf(pay).getResultCode());
        // Results are relayed from the innermost screen outward, ending at the send screen, whose
        // success dialog is read next.
        relay(pin, pay);
        relay(number, pin);
        relay(creditor, number);
        relay(send, creditor);

        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(send.getString(R.string.quicksuccess), message.getText().toString());
        assertEquals(250.0, WalletFixture.balance(me, "CAD"), 0.001);
        // The recipient's stored account info starts with the number without its plus sign, the
        // two names and the chosen agent.
        assertTrue(UserSession.getRecipientAccountInfo(FRIEND).startsWith("243812345678;Jean;Mukendi;Orange Money;"));
    }

    /** The phone turned while the payment waits to be sent: it is sent once. */
    @Test
    public void paymentIsSentOnceWhenTheScreenTurns() throws Exception {
        String me = "+15145550107";
        me(me, "300");
        SendMoneyActivity send = openSend(FRIEND);
        send.findViewById(R.id.amount50).performClick();
        send.findViewById(R.id.pay).performClick();
        CartPinAskActivity pin = next(MoneyFlow.firstAgentBeneficiary(next(send, AccountCreditorActivity.class)), CartPinAskActivity.class);
        typePin(pin, WalletFixture.PIN);

        // The payment screen is built from the PIN screen's intent and recreated before its
        // delayed work runs, so two instances exist. The balance must still drop by exactly 50.
        ActivityController<FinalPayActivity> pay = Robolectric.buildActivity(FinalPayActivity.class, shadowOf(pin).getNextStartedActivity()).setup();
        pay.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Await.until(pay.get()::isFinishing);
        assertEquals(250.0, WalletFixture.balance(me, "CAD"), 0.001);
    }

    @Test
    public void refusesMissingNameEmptyAmountClosedCountryAndLowBalance() throws Exception {
        String me = "+15145550102";
        // The payer holds only 20 CAD.
        me(me, "20");
        // Signing in again with empty names makes the missing name the first refusal.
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

        // The +244 recipient gets the same 50 against the same 20 CAD balance, yet the country
        // error is what shows, so the country check runs before the balance check.
        SendMoneyActivity angola = openSend("+244923456789");
        angola.findViewById(R.id.amount50).performClick();
        angola.findViewById(R.id.pay).performClick();
        assertEquals(angola.getString(R.string.quickdcountrynotallowed, ""), alertMessage());
        // None of the refusals started a screen.
        assertNull(shadowOf(send).getNextStartedActivity());
        assertNull(shadowOf(angola).getNextStartedActivity());
    }

    /** MainActivity's quick send, twice to one contact (then a saved beneficiary), by a Congo user holding dollars: the screen works in CDF against the whole wallet. */
    @Test
    public void congoUserQuickSendsTwiceFromMain() throws Exception {
        String me = "+243850000041", anne = "+243850000042";
        WalletFixture.account(me, "Paul", "Kabeya");
        WalletFixture.account(anne, "Anne", "Lufuluabo");
        WalletFixture.deposit(me, "120", "USD");
        Screens.signIn(me);
        WalletFixture.signIn(me, "Paul", "Kabeya");
        quickSendTwice("Anne Quick", anne, "3000");
        // Two sends of 3000 CDF credit the contact 5996 CDF in all. The payer holds only USD and
        // is charged 6000 / 2800.0 ≈ 2.143 dollars, leaving about 117.857 within 0.01.
        assertEquals(5996.0, WalletFixture.balance(anne, "CDF"), 0.001);
        assertEquals(120 - 6000 / 2800.0, WalletFixture.balance(me, "USD"), 0.01);
    }

    /** MainActivity's quick send, twice, to a saved contact: the button, the contact, the amount, the agent (the first time) and the PIN. */
    static MainActivity quickSendTwice(String name, String phone, String amount) {
        // The contact is saved with its name as both uid and user name, and is marked as stored in
        // contacts.
        User contact = new User();
        contact.setUid(name);
        contact.setUserName(name);
        contact.setPhone(phone);
        contact.setStoredInContacts(true);
        DataManager.getInstance().saveRecord(contact);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until MainActivity's private balanceUsd is positive before the quick send starts.
        Await.until(() -> (double) ReflectionHelpers.getField(main, "balanceUsd") > 0);
        for (int n = 0; n < 2; n++) {
            main.findViewById(R.id.open_new_chat_fabx).performClick();
            ContactQuickSelectActivity pick = next(main, ContactQuickSelectActivity.class);
            RecyclerView list = pick.findViewById(R.id.rv_new_chat);
            // Measuring the list and laying it out at 1000 by 20000 pixels binds its rows as
            // children, and the loop then searches those rows for the contact's name.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 20000);
            for (int k = 0; k < list.getChildCount(); k++)
                if (name.contentEquals(((TextView) list.getChildAt(k).findViewById(R.id.tv_name)).getText()))
                    list.getChildAt(k).findViewById(R.id.container_layout).performClick();
            SendMoneyActivity send = next(pick, SendMoneyActivity.class);
            // The same wait as in openSend: the CAD balance field and the fee text must both be
            // loaded.
            Await.until(() -> ReflectionHelpers.getField(send, "cadBalance") != null && ((TextView) send.findViewById(R.id.fees)).length() > 0);
            // The amount is typed digit by digit on the pad keys.
            typePin(send, amount);
            send.findViewById(R.id.pay).performClick();
            // The first send goes through the agent list, while the second goes straight to the
            // beneficiary screen.
            AccountNumberActivity number = n == 0 ? MoneyFlow.firstAgentBeneficiary(next(send, AccountCreditorActivity.class))
                    : next(send, AccountNumberActivity.class);
            number.findViewById(R.id.suivant).performClick();
            // suivant on the beneficiary screen leads to the PIN step, and payWithPin must return
            // 1983.
            assertEquals(1983, MoneyFlow.payWithPin(number));
        }
        return main;
    }

    /** A Canadian holding CAD passes the quick send and sends twice to a Congo contact holding dollars, credited in CDF: each header, his balance tab and deposit screen show each purse once. */
    @Test
    public void canadianQuickSendsTwiceToCongoContact() throws Exception {
        String me = "+15145550104", luc = "+243850000043";
        WalletFixture.account(luc, "Luc", "Ilunga");
        WalletFixture.deposit(luc, "25", "USD");
        me(me, "50");
        Screens.signIn(me);
        // 50 CAD less two sends of 20 leaves 10 CAD.
        MainActivity main = quickSendTwice("Luc Quick", luc, "20");
        assertEquals("$ 36.5", ((TextView) main.findViewById(R.id.balancequickusd)).getText().toString());
        assertEquals(10.0, WalletFixture.balance(me, "CAD"), 0.001);

        Screens.signIn(luc);
        WalletFixture.signIn(luc, "Luc", "Ilunga");
        MainActivity his = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The recipient's own screens are opened under his sign-in. His USD stays at 25, so both
        // credits landed in CDF.
        Await.until(() -> "Fc 73576.64".contentEquals(((TextView) his.findViewById(R.id.balancequickcdf)).getText()));
        assertEquals("$ 25.0", ((TextView) his.findViewById(R.id.balancequickusd)).getText().toString());
        ViewPager pager = his.findViewById(R.id.view_pager);
        // Tab 1 is selected and its fragment is taken from the adapter. The loaded balance is read
        // from the content description.
        pager.setCurrentItem(1);
        Fragment tab = ((TabsPagerAdapter) pager.getAdapter()).getItem(1);
        Await.until(() -> tab.getView() != null && "USD 25.00".contentEquals(tab.getView().findViewById(R.id.balancemoneyusd).getContentDescription()));
        AddWalletBalanceActivityb deposit = Robolectric.buildActivity(AddWalletBalanceActivityb.class, new Intent().putExtra("action", "depot")).setup().get();
        Await.until(() -> "$ 25.00".contentEquals(deposit.findViewById(R.id.balancemoneyusd).getContentDescription()));
    }

    /** A donation (TransferLauncher's intent): the caller's action and group reach the backend; the caller gets the result. */
    @Test
    public void donationKeepsItsActionAndReturnsTheResult() throws Exception {
        String me = "+15145550103";
        me(me, "300");
        // TransferLauncher starts the send screen from this plain caller, and the screen is built
        // from that intent so the caller's extras are kept.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        new app.action.TransferLauncher().openSendMoney("don-7", "Aide Maman", FRIEND, caller);
        SendMoneyActivity send = Robolectric.buildActivity(SendMoneyActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        Await.until(() -> ((TextView) send.findViewById(R.id.fees)).length() > 0);
        send.findViewById(R.id.amount50).performClick();
        send.findViewById(R.id.pay).performClick();

        AccountCreditorActivity creditor = next(send, AccountCreditorActivity.class);
        // The donation's action and group id travel on as the Quickaction and trcomments_nbre
        // extras.
        assertEquals("eCollect-participe", creditor.getIntent().getStringExtra("Quickaction"));
        assertEquals("don-7", creditor.getIntent().getStringExtra("trcomments_nbre"));
        AccountNumberActivity number = MoneyFlow.firstAgentBeneficiary(creditor);
        assertEquals(5, ((RecyclerView) creditor.findViewById(R.id.paylist)).getAdapter().getItemCount());
        // The beneficiary screen's outgoing userOrGroupId begins with the group id and the agent,
        // separated by '|'.
        assertTrue(shadowOf(number).peekNextStartedActivity().getStringExtra("userOrGroupId").startsWith("don-7|Orange Money|"));
        int code = MoneyFlow.payWithPin(number);
        // Relay passes the result up to the send screen, which finishes with the same code and a
        // MESSAGE extra.
        relay(creditor, number);
        relay(send, creditor);

        assertEquals(1983, code);
        assertEquals(1983, shadowOf(send).getResultCode());
        assertEquals("48.0 CAD ", shadowOf(send).getResultIntent().getStringExtra("MESSAGE"));
        // The recipient's activity list is addressed by the number without its plus sign. Its
        // first row must be this donation, with the full 50.00 paid.
        JSONObject row = new JSONArray(WalletFixture.http("GET", "https://api.wallet.example:8543/api/wallet/" + FRIEND.substring(1)
                + "/v5/activities/" + FRIEND.substring(1) + "?tag=0&dt1=&dt2=", null)).getJSONObject(0);
        assertEquals("eCollect-participe", row.getString("quickaction"));
        assertEquals("50.00", row.getString("amountpaid"));
    }

    /** Offline the balance never comes: pay then shows an error instead of crashing. */
    @Test
    public void payBeforeTheBalanceShowsAnError() throws Exception {
        me("+15145550106", "300");
        // With no active network, the balance never loads, but countryAllowed still reaches Y.
        // That field is all the test waits for before pressing pay.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SendMoneyActivity send = Robolectric.buildActivity(SendMoneyActivity.class, new Intent().putExtra("bname", "Jean Mukendi").putExtra("bmsisdn", FRIEND)).setup().get();
        Await.until(() -> "Y".equals(ReflectionHelpers.getField(send, "countryAllowed")));
        send.findViewById(R.id.amount50).performClick();
        send.findViewById(R.id.pay).performClick();
        assertEquals(send.getString(R.string.failed_fetch_data), alertMessage());
        assertNull(shadowOf(send).getNextStartedActivity());
    }

    /**
     * Message of the latest framework AlertDialog, read through its shadow.
     */
    static String alertMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(d).getMessage().toString();
    }

    /** The chat's money panel, in dollars then francs to a Congo contact and in dollars to a Canadian: the payer's wallet pays, each is credited in the payment's currency where his wallet holds it. */
    @Test
    public void chatMoneyPanelPaysInEachCurrency() throws Exception {
        String me = "+243810000201", bob = "+243810000202", cal = "+15145550105";
        WalletFixture.account(me, "Paul", "Kabeya");
        WalletFixture.account(bob, "Bob", "Mbuyi");
        WalletFixture.account(cal, "Cal", "Roy");
        WalletFixture.deposit(me, "50", "USD");
        WalletFixture.deposit(me, "20000", "CDF");
        Screens.signIn(me);
        WalletFixture.signIn(me, "Paul", "Kabeya");
        UserSession.setIdUploaded("yes"); // identity checked earlier, as MainActivity stores it
        ChatActivity chat = chatWith("bob-uid", bob);
        TextView amount = chat.findViewById(R.id.attachment_viewx).findViewById(R.id.amountopay);
        // The digits are sent as key events, so the field's own input rules apply to what was
        // typed.
        for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("6.5".toCharArray())) amount.dispatchKeyEvent(e);
        assertEquals("the amount is read as a whole number", "65", amount.getText().toString());
        payFromChat(chat, 0, "15"); // the panel opens on dollars
        payFromChat(chat, R.id.cdf, "14000");
        payFromChat(chatWith("cal-uid", cal), R.id.usd, "10");
        // The payer's balances: 50 - 15 - 10 = 25 USD and 20000 - 14000 = 6000 CDF. The
        // recipients' figures are the amounts the backend credited.
        assertEquals(25.0, WalletFixture.balance(me, "USD"), 0.001);
        assertEquals(6000.0, WalletFixture.balance(me, "CDF"), 0.001);
        assertEquals(14.47, WalletFixture.balance(bob, "USD"), 0.001);
        assertEquals(13510.0, WalletFixture.balance(bob, "CDF"), 0.001);
        // The +1 recipient's balance is read from the buzyparties endpoint, using the number
        // without its plus sign.
        JSONObject party = new JSONObject(WalletFixture.http("GET", "https://api.wallet.example:8543/api/quicksre/CA/v1/buzyparties?qmsisdn=" + cal.substring(1), null));
        assertEquals("CAD 13.15", party.getString("currencyCode") + " " + party.getString("balance"));
    }

    /**
     * Saves the contact with the uid as its user name too, opens the chat by that uid and waits
     * until the private balanceUsd is positive.
     */
    static ChatActivity chatWith(String uid, String phone) {
        User contact = new User();
        contact.setUid(uid);
        contact.setUserName(uid);
        contact.setPhone(phone);
        DataManager.getInstance().saveRecord(contact);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("uid", uid)).setup().get();
        Await.until(() -> (Double) ReflectionHelpers.getField(chat, "balanceUsd") > 0);
        return chat;
    }

    /** The money panel: the currency (none: the one it opens on), the amount, pay, then the PIN. */
    static void payFromChat(ChatActivity chat, int currencyButton, String amount) {
        View panel = chat.findViewById(R.id.attachment_viewx);
        chat.findViewById(R.id.paychat).performClick();
        if (currencyButton != 0) panel.findViewById(currencyButton).performClick();
        ((TextView) panel.findViewById(R.id.amountopay)).setText(amount);
        // attachment_contact sends the payment, and payWithPin completes the PIN step on the chat
        // and returns the result code.
        panel.findViewById(R.id.attachment_contact).performClick();
        assertEquals(1983, MoneyFlow.payWithPin(chat));
    }
}
