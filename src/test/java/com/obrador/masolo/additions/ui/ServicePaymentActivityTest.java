/*
 * Drives the bill-payment flow for a single signed-in, funded wallet: a merchant is picked from
 * the grid by search, a client code is entered, and a bill line is chosen and paid on the send
 * screen. Results are then read back from the shared Backend over HTTP. payBill chains the screens
 * by taking each activity's started intent through MoneyFlow.next, so every click must come after
 * the previous screen has started its successor. list waits for an exact row count and lays the
 * list out so that its rows can be clicked.
 */
package com.obrador.masolo.additions.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;
import com.obrador.masolo.additions.MoneyFlow;
import com.obrador.masolo.additions.WalletFixture;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Await;
import testsupport.Backend;

/** A bill paid by client code: merchants grid and search, the code, the bill lines, the payment. */
@RunWith(RobolectricTestRunner.class)
public class ServicePaymentActivityTest {
    /**
     * A class rule, so one backend serves every test in the class, and the account, deposit and
     * sign-in made in setUp all land on it.
     */
    @ClassRule public static Backend backend = new Backend();
    static final String ME = "+243812340001", SHOP = "https://api.shop-service.example:8543/ushop/productservice?";

    @Before
    public void setUp() throws Exception {
        // Runs before each test in a fixed order: config, then the account, then the deposit into
        // it, then the sign-in.
        WalletFixture.loadConfig();
        WalletFixture.account(ME, "Jean", "Mukendi");
        WalletFixture.deposit(ME, "100", "USD");
        WalletFixture.signIn(ME, "Jean", "Mukendi");
    }

    /**
     * Await.until polls until the adapter holds exactly n rows, so a click never lands on a stale
     * list. Measuring at 1000 px wide and laying out at the measured height makes the RecyclerView
     * bind its holders, and without that findViewHolderForAdapterPosition returns null.
     */
    static RecyclerView list(android.app.Activity a, int n) {
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        Await.until(() -> rv.getAdapter().getItemCount() == n);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        rv.layout(0, 0, 1000, rv.getMeasuredHeight());
        return rv;
    }

    /**
     * Idling the main looper first lets a dialog posted by the last click be shown before the
     * latest one is read, and its text is taken from the platform message view.
     */
    static String dialogMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** From the merchants grid, as the wallet tab opens it: search, client code, the bill's first line paid on the send screen. */
    static int payBill(String merchant, String client, int lines) {
        // The grid must show three merchants before the search narrows it to one.
        ServicePaymentActivity grid = Robolectric.buildActivity(ServicePaymentActivity.class).setup().get();
        list(grid, 3);
        // The options menu is built by hand on a MenuBuilder so the search action view exists, and
        // setQuery with submit false filters the grid as typed.
        Menu menu = new MenuBuilder(grid);
        grid.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery(merchant, false);
        list(grid, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        ServicePayCodeActivity code = MoneyFlow.next(grid, ServicePayCodeActivity.class);
        ((EditText) code.findViewById(R.id.userEmailIdab)).setText(client);
        code.findViewById(R.id.suivant).performClick();
        // The code lookup answers asynchronously, so this waits until the next activity is started
        // before MoneyFlow.next looks for it.
        Await.until(() -> shadowOf(code).peekNextStartedActivity() != null);
        ServicePayCodeListActivity bill = MoneyFlow.next(code, ServicePayCodeListActivity.class);
        // The bill screen must show exactly the given number of lines, and only the first is
        // tapped and paid.
        list(bill, lines).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Returns what MoneyFlow.sendScreen yields for the send screen, which the test compares
        // with 1983.
        return MoneyFlow.sendScreen(bill, MoneyFlow.next(bill, SendMoneyActivity.class));
    }

    @Test
    public void paysTwoBillsFoundByClientCode() throws Exception {
        double usd = WalletFixture.balance(ME, "USD");
        // REG001 has two bill lines and SNEL001 has one; each call pays only the first line.
        assertEquals(1983, payBill("regi", "REG001", 2));
        assertEquals(1983, payBill("snel", "SNEL001", 1));
        // Each bill is settled in its own currency (12.50 USD, 45000 CDF): the line is gone, the client paid, the payer debited.
        JSONArray left = new JSONArray(WalletFixture.http("GET", SHOP + "getServProducts&clientcode=REG001&merchandid=243810000101", null));
        // One of REG001's two lines was paid, so exactly one remains, and it must carry the second
        // reference.
        assertEquals(1, left.length());
        assertEquals("F2024-02", left.getJSONObject(0).getString("referenceCode"));
        assertEquals("1", new JSONObject(WalletFixture.http("GET", SHOP + "getServClient&clientcode=SNEL001", null)).getString("paidstatus"));
        // Worked example: the CDF bill is counted in dollars as 45000 / 2800 ≈ 16.07, so the
        // balance must drop by about 12.50 + 16.07 = 28.57, within 0.01.
        assertEquals(usd - 12.5 - 45000 / 2800.0, WalletFixture.balance(ME, "USD"), 0.01);
    }

    @Test
    public void codeRequiredAndPaidOrUnknownCodeRefused() throws Exception {
        // The merchant is passed directly in the intent extras, so this screen opens without going
        // through the grid.
        Intent merchant = new Intent().putExtra("title", "Canal TV").putExtra("b_number", "810000103");
        ServicePayCodeActivity code = Robolectric.buildActivity(ServicePayCodeActivity.class, merchant).setup().get();
        // With the code field still empty, the click must show the required-field message.
        code.findViewById(R.id.suivant).performClick();
        assertEquals(code.getString(R.string.quickchampsvide1), dialogMessage());

        // A payment to this merchant is posted first through the pay API. The loop then expects
        // TV001 to get the same refusal as the unknown NOPE42.
        WalletFixture.http("POST", "https://api.payservice.example:8543/api/payapi/" + ME.substring(1) + "/v1/buzysend1", new JSONObject()
                .put("mobilesender", ME.substring(1)).put("mobilereceiver", "243810000103").put("quickaction", "Shopping-SP")
                .put("amountpaid", "20").put("countrylocation", "0").put("udevise", "USD").put("codepin", "QuickShare")
                .put("trcomments_nbre", "810000103-TV-TV2024-04").toString());
        // Both codes must produce the same message, which is filled in with the merchant title.
        for (String c : new String[]{"TV001", "NOPE42"}) {
            // The reset makes the wait below see only the dialog from this click, not the one from
            // the previous pass.
            ShadowDialog.reset();
            ((EditText) code.findViewById(R.id.userEmailIdab)).setText(c);
            code.findViewById(R.id.suivant).performClick();
            Await.until(() -> ShadowDialog.getLatestDialog() != null);
            assertEquals(code.getString(R.string.quickchampscodenotexis, "Canal TV"), dialogMessage());
        }
        // Neither refused code may start the next screen.
        assertEquals(null, shadowOf(code).getNextStartedActivity());
    }
}
