package com.obrador.masolo.additions.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;
import com.obrador.masolo.additions.WalletFixture;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Await;
import testsupport.Backend;

/** J16: the history lists the backend's rows; a row opens TransactionSummaryActivity through TransferLauncher. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsActivityTest {
    @ClassRule public static Backend backend = new Backend();

    @Test
    public void historyRowOpensItsSummary() throws Exception {
        String me = "+243830000001", friend = "+243830000002";
        WalletFixture.account(me, "Paul", "Kabeya");
        WalletFixture.account(friend, "Anne", "Lufuluabo");
        WalletFixture.deposit(me, "50", "USD");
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
        assertEquals(s.getString(R.string.amountSent) + " USD 12.0", ((TextView) s.findViewById(R.id.amountpaied)).getText().toString());
        assertEquals(s.getString(R.string.succesreq), ((TextView) s.findViewById(R.id.status)).getText().toString());
    }
}
