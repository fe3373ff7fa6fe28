/*
 * Builds a wallet history through WalletFixture deposits and transfers, signs the user in, and
 * checks the transaction screens against it. The report's ViewPager must hold three tabs whose
 * lists show the expected row counts; the shared tab helper opens a page and readies its list for
 * clicks. A pending transfer is then paid from its detail dialog, a history row opens its summary,
 * the history's loading dialog must be dismissed once rows arrive, and one adapter row is bound
 * twice to check the row's visibility.
 */
package com.obrador.masolo.additions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obrador.masolo.R;
import com.obrador.masolo.additions.ui.TransactionSummaryActivity;
import com.obrador.masolo.additions.ui.TransactionsActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.model.Transaction;
import app.transactions.TransactionHistoryAdapter;
import testsupport.Await;
import testsupport.Backend;

/** The report's three tabs (sent, received, pending), a pending payment's request, and a history row opening its summary. */
@RunWith(RobolectricTestRunner.class)
public class ReportingActivityTest {
    @ClassRule public static Backend backend = new Backend();

    /**
     * Opens the given page, waits for its fragment's view and then for exactly rows items in its
     * list, then measures and lays the list out at 1000x3000. RecyclerView only creates view
     * holders during layout, so without this findViewHolderForAdapterPosition would return null.
     */
    static RecyclerView tab(ReportingActivity a, int page, int rows) {
        ViewPager pager = a.findViewById(R.id.viewpager_id);
        pager.setCurrentItem(page);
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        Await.until(() -> f.getView() != null);
        RecyclerView list = f.getView().findViewById(R.id.contact_recyclerview);
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    @Test
    public void tabsListSentReceivedAndPendingAndTheRequestPaysThePendingOne() throws Exception {
        String me = "+243820000001", friend = "+243820000002", newcomer = "+243820000003";
        WalletFixture.account(me, "Paul", "Kabeya");
        WalletFixture.account(friend, "Anne", "Lufuluabo");
        WalletFixture.deposit(friend, "100", "USD");
        // The user ends with one received transfer (25) and two outgoing ones (10 and 7); the 7
        // goes to a number with no account yet, and the test expects it in the pending tab.
        WalletFixture.transfer(friend, me, "25", "USD");
        WalletFixture.transfer(me, friend, "10", "USD");
        WalletFixture.transfer(me, newcomer, "7", "USD");
        WalletFixture.signIn(me, "Paul", "Kabeya");

        ReportingActivity report = Robolectric.buildActivity(ReportingActivity.class).setup().get();
        ViewPager pager = report.findViewById(R.id.viewpager_id);
        assertEquals(3, pager.getAdapter().getCount());
        // Expected counts: sent 2, received 1, pending 1.
        tab(report, 0, 2);
        tab(report, 1, 1);
        RecyclerView pending = tab(report, 2, 1);

        // The newcomer's account is only created now, after the pending tab has loaded, so that
        // paying the request from the dialog can credit it.
        WalletFixture.account(newcomer, "Rose", "Mbuyi");
        pending.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtTransactionDescription).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        // The report shows the amount with two decimals, so 7 appears as "7.00".
        assertEquals("Montant : 7.00 USD", ((TextView) details.findViewById(R.id.dialog_phone_id)).getText().toString());
        details.findViewById(R.id.dialog_btn_call).performClick();
        // balance throws checked exceptions, so inside the wait condition they are rethrown as
        // AssertionError; the wait ends once the newcomer holds 7 USD.
        Await.until(() -> {
            try {
                return WalletFixture.balance(newcomer, "USD") == 7.0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void historyRowOpensItsSummary() throws Exception {
        String me = "+243830000001", friend = "+243830000002";
        WalletFixture.account(me, "Paul", "Kabeya");
        WalletFixture.account(friend, "Anne", "Lufuluabo");
        WalletFixture.deposit(me, "50", "USD");
        // The deposit of 50 and the transfer of 12 give two history rows.
        WalletFixture.transfer(me, friend, "12", "USD");
        WalletFixture.signIn(me, "Paul", "Kabeya");

        TransactionsActivity history = Robolectric.buildActivity(TransactionsActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.contact_recyclerview);
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lytc).performClick();

        Intent summary = shadowOf(history).getNextStartedActivity();
        assertEquals(TransactionSummaryActivity.class.getName(), summary.getComponent().getClassName());
        TransactionSummaryActivity s = Robolectric.buildActivity(TransactionSummaryActivity.class, summary).setup().get();
        // The summary for row 0 must be the 12 USD transfer, written with one decimal as "USD
        // 12.0", unlike the report's two decimals.
        assertEquals(s.getString(R.string.amountSent) + " USD 12.0", ((TextView) s.findViewById(R.id.amountpaied)).getText().toString());
        assertEquals(s.getString(R.string.succesreq), ((TextView) s.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void historyHidesItsLoadingDialogOnceLoaded() throws Exception {
        String me = "+243830000021";
        WalletFixture.account(me, "Paul", "Kabeya");
        WalletFixture.deposit(me, "50", "USD");
        WalletFixture.signIn(me, "Paul", "Kabeya");

        TransactionsActivity history = Robolectric.buildActivity(TransactionsActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.contact_recyclerview);
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Every dialog shown so far, the loading one included, must be closed by the time the
        // single row has loaded.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertEquals(false, d.isShowing());
        }
    }

    @Test
    public void aRowReusedFromAHiddenEntryShowsTheNextTransaction() {
        WalletFixture.signIn("+243830000011", "Paul", "Kabeya");
        ReportingActivity report = Robolectric.buildActivity(ReportingActivity.class).setup().get();
        List<Transaction> rows = new ArrayList<>();
        // The two rows are the same except for their response codes, "009" and then "004".
        for (String status : new String[]{"009", "004"}) {
            Transaction t = new Transaction();
            t.setResponseCode(status);
            t.setMobileSender("243830000011");
            t.setMobileReceiver("243830000012");
            t.setNames("Anne-243830000012");
            t.setQuickAction("transfert");
            t.setLogDate("2026-12-01");
            t.setAmountPaid("12");
            t.setCurrency("USD");
            t.setAccountNumber("243830000012");
            rows.add(t);
        }
        TransactionHistoryAdapter adapter = new TransactionHistoryAdapter(report, rows);
        // One holder is created with a bare FrameLayout parent and view type 0, then bound to row
        // 0 and then to row 1, as a recycled row would be.
        TransactionHistoryAdapter.TransactionViewHolder row = adapter.onCreateViewHolder(new FrameLayout(report), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        // Whatever visibility binding row 0 gave lytc must not carry over: after row 1 is bound,
        // lytc must be visible.
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.lytc).getVisibility());
    }
}
