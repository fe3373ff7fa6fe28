package com.obrador.masolo.additions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;
import com.obrador.masolo.additions.ui.AccountCreditorActivity;
import com.obrador.masolo.additions.ui.AccountNumberActivity;
import com.obrador.masolo.additions.ui.SendMoneyActivity;
import com.obrador.masolo.additions.ui.add.FinalPayActivity;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import testsupport.Await;

/** Steps shared by the deposit, withdrawal and payment tests: next screen, PIN, payment, results back. */
public final class MoneyFlow {
    private MoneyFlow() {
    }

    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    public static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    public static void relay(Activity caller, Activity callee) {
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** Presses the positive button of the given dialog (framework or AppCompat alert). */
    public static void positive(Dialog d) {
        if (d instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the first payout agent and names the beneficiary; returns the account-number screen once it has gone on. */
    public static AccountNumberActivity firstAgentBeneficiary(AccountCreditorActivity creditor) {
        RecyclerView agents = creditor.findViewById(R.id.paylist);
        Await.until(() -> agents.getAdapter() != null && agents.getAdapter().getItemCount() > 0);
        agents.measure(0, 0);
        agents.layout(0, 0, 1000, 4000);
        agents.findViewHolderForAdapterPosition(0).itemView.performClick();
        AccountNumberActivity number = next(creditor, AccountNumberActivity.class);
        ((TextView) number.findViewById(R.id.accounnumber)).setText("243812345678");
        ((TextView) number.findViewById(R.id.senderfname)).setText("Jean");
        ((TextView) number.findViewById(R.id.senderlname)).setText("Mukendi");
        number.findViewById(R.id.suivant).performClick();
        return number;
    }

    /** From the screen that started the PIN step: the PIN, the control check, the payment, and the results relayed back. */
    public static int payWithPin(Activity caller) {
        CartPinAskActivity pin = next(caller, CartPinAskActivity.class);
        for (char c : WalletFixture.PIN.toCharArray()) {
            touch(pin.findViewById(pin.getResources().getIdentifier("numeric_pad_" + c, "id", pin.getPackageName())));
        }
        FinalPayActivity pay = next(pin, FinalPayActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Await.until(pay::isFinishing);
        relay(pin, pay);
        relay(caller, pin);
        return shadowOf(pin).getResultCode();
    }

    /**
     * Pays on the send screen through the agent (none for a saved beneficiary), account-number and PIN steps; the result goes
     * back to a caller that asked for it.
     */
    public static int sendScreen(Activity caller, SendMoneyActivity send) {
        Await.until(() -> ReflectionHelpers.getField(send, "cadBalance") != null && ((TextView) send.findViewById(R.id.fees)).length() > 0);
        send.findViewById(R.id.pay).performClick();
        Activity agents = shadowOf(send).peekNextStartedActivity().getComponent().getClassName().endsWith("CreditorActivity")
                ? next(send, AccountCreditorActivity.class) : send;
        AccountNumberActivity number = agents != send ? firstAgentBeneficiary((AccountCreditorActivity) agents) : next(send, AccountNumberActivity.class);
        if (agents == send) number.findViewById(R.id.suivant).performClick();
        int code = payWithPin(number);
        relay(agents, number);
        if (agents != send) relay(send, agents);
        if (caller != null) relay(caller, send);
        return code;
    }

    /** Links a mobile-money or card account to the owner on the backend, as the accounts screen does. */
    public static void link(String owner, String number) throws Exception {
        String s9 = owner.replace("+", "").substring(3, 12);
        WalletFixture.http("POST", WalletFixture.API + s9 + "/v3/bank", new JSONObject().put("accounttype", "1")
                .put("accountnumber", number).put("accountname", "Test").put("mobilesender", s9).toString());
    }

    /** What a browser would find in the page: the first match of the pattern's group 1. */
    public static String find(String page, String regex) {
        Matcher m = Pattern.compile(regex).matcher(page);
        if (!m.find()) throw new AssertionError("no " + regex + " in " + page);
        return m.group(1).replace("&amp;", "&");
    }
}
