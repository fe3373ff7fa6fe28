/*
 * Builds wallet accounts and movements through WalletFixture and signs both the app and the wallet
 * in as the account owner. It then opens MainActivity and reads the fragment at position 1 of its
 * ViewPager. The balance view's content description and the history list are awaited, because the
 * fragment fills them only after the backend answers.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obrador.masolo.R;
import com.obrador.masolo.activities.MainActivity;
import com.obrador.masolo.additions.WalletFixture;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.adapters.TabsPagerAdapter;
import testsupport.Await;
import testsupport.Backend;
import testsupport.Screens;

/** The transactions tab shows the wallet balance from the backend, in the user's currency, and the recent history. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsFragmentTest {
    @ClassRule public static Backend backend = new Backend();

    @Test
    public void transactionsTabShowsBalanceAndHistory() throws Exception {
        String me = "+243870000001", friend = "+243870000002";
        WalletFixture.loadConfig();
        WalletFixture.account(me, "Paul", "Kabeya");
        WalletFixture.account(friend, "Anne", "Lufuluabo");
        // The deposit of 42.5 minus the transfer of 2.5 gives the expected USD 40.00, and these
        // two movements make the two history rows awaited below.
        WalletFixture.deposit(me, "42.5", "USD");
        WalletFixture.transfer(me, friend, "2.5", "USD");
        Screens.signIn(me);
        WalletFixture.signIn(me, "Paul", "Kabeya");

        Fragment tab = balanceTab();
        Await.until(() -> tab.getView() != null
                && "USD 40.00".contentEquals(tab.getView().findViewById(R.id.balancemoneyusd).getContentDescription()));
        RecyclerView history = tab.getView().findViewById(R.id.contact_recyclerview);
        Await.until(() -> history.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, history.getVisibility());
    }

    /**
     * Selects page 1, then returns the fragment that the pager adapter gives for position 1; the
     * tests read their views from that fragment.
     */
    static Fragment balanceTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        return ((TabsPagerAdapter) pager.getAdapter()).getItem(1);
    }

    @Test
    public void aCanadianSeesTheBalanceInCad() throws Exception {
        String me = "+15145550141";
        WalletFixture.loadConfig();
        WalletFixture.account(me, "Marie", "Tremblay");
        WalletFixture.deposit(me, "25", "CAD");
        Screens.signIn(me);
        WalletFixture.signIn(me, "Marie", "Tremblay");
        Fragment tab = balanceTab();
        // Only the currency differs from the first test: a CAD deposit of 25 must show as CAD
        // 25.00 in the same view.
        Await.until(() -> "CAD 25.00".contentEquals(tab.getView().findViewById(R.id.balancemoneyusd).getContentDescription()));
    }
}
