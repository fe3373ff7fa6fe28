/*
 * Hosts each wallet fragment in a bare FragmentActivity, clicks one view by id and reads the
 * activity that the click started from Robolectric's shadow. The first test sets a Congolese phone
 * and country code in UserSession. It checks a table of tile ids against their expected screens,
 * then two tiles of MoreOptionsFragment. The second test signs in a Canadian wallet user and picks
 * the second row of CountrySelectActivity. It then expects the deposit tile of MoreOptionsFragment
 * to open DepositActivity.
 */
package app.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;
import com.obrador.masolo.activities.settings.SettingsActivity;
import com.obrador.masolo.additions.ActivityQRCode;
import com.obrador.masolo.additions.AddWalletBalanceActivityRetrait;
import com.obrador.masolo.additions.AddWalletBalanceActivityRetraitCode;
import com.obrador.masolo.additions.DonsActivity;
import com.obrador.masolo.additions.LokelembaActivity;
import com.obrador.masolo.additions.PayerListActivity;
import com.obrador.masolo.additions.WalletFixture;
import com.obrador.masolo.additions.ui.CountrySelectActivity;
import com.obrador.masolo.additions.ui.DepositActivity;
import com.obrador.masolo.additions.ui.ScanpayActivity;
import com.obrador.masolo.additions.ui.ServicePaymentActivity;
import com.obrador.masolo.additions.ui.StatistiquesActivity;
import com.obrador.masolo.additions.ui.TransactionsActivity;
import com.obrador.masolo.shopping.activities.BoutiqueActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.store.UserSession;
import app.transactions.MoreOptionsFragment;
import testsupport.Await;
import testsupport.Backend;

/** Wallet tab: each tile of WalletFragment (Congo) and MoreOptionsFragment opens its screen; a Canadian's deposit tile. */
@RunWith(RobolectricTestRunner.class)
public class WalletFragmentTest {
    @ClassRule public static Backend backend = new Backend();

    static FragmentActivity host(Fragment f) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The app theme is set before the fragment is added, so its layout inflates with the app's
        // attributes.
        a.setTheme(R.style.AppTheme);
        // commitNow adds the fragment synchronously, so getView is ready as soon as host returns.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return a;
    }

    static Class<?> click(FragmentActivity a, Fragment f, int id) throws Exception {
        f.getView().findViewById(id).performClick();
        // getNextStartedActivity takes the queued intent off the queue, so each click is checked
        // against the activity it started, and null means it started nothing.
        Intent next = shadowOf(a).getNextStartedActivity();
        // The class is loaded without being initialised, only to compare it with the expected
        // class object.
        return next == null ? null : Class.forName(next.getComponent().getClassName(), false, WalletFragmentTest.class.getClassLoader()) ;
    }

    @Test
    public void everyTileOpensItsScreen() throws Exception {
        UserSession.setPhoneNumber("+243812345678");
        UserSession.setCountryCode("CD");
        WalletFragment wallet = new WalletFragment();
        FragmentActivity a = host(wallet);
        // Pairs of tile view id and expected activity class; two different ids both lead to
        // ActivityQRCode.
        Object[][] tiles = {
                {R.id.depot, ScanpayActivity.class}, {R.id.donlyt, TransactionsActivity.class},
                {R.id.myqrcodelyt, ActivityQRCode.class}, {R.id.privacylyt, ActivityQRCode.class},
                {R.id.payerlyt, PayerListActivity.class}, {R.id.retraitAccountp, AddWalletBalanceActivityRetrait.class},
                {R.id.retraitAccountpiTid, AddWalletBalanceActivityRetraitCode.class}, {R.id.ristournelyt, LokelembaActivity.class},
                {R.id.paramters, SettingsActivity.class}, {R.id.paymentservices, ServicePaymentActivity.class},
                {R.id.sendMoneyl, BoutiqueActivity.class}, {R.id.reqMoneyl, DonsActivity.class},
                {R.id.statsly, StatistiquesActivity.class}};
        // Every tile is clicked on the same fragment and host; a tile that starts nothing fails
        // with null against its expected class.
        for (Object[] t : tiles) assertEquals(t[1], click(a, wallet, (Integer) t[0]));

        MoreOptionsFragment more = new MoreOptionsFragment();
        FragmentActivity b = host(more);
        assertEquals(TransactionsActivity.class, click(b, more, R.id.transc));
        assertEquals(SettingsActivity.class, click(b, more, R.id.paramters));
    }

    /** A Canadian who chose Canada on the country screen (ChargementDataActivity opens it) deposits through DepositActivity. */
    @Test
    public void aCanadianReachesDepositFromTheDepositTile() throws Exception {
        WalletFixture.loadConfig();
        WalletFixture.signIn("+15145550151", "Marie", "Tremblay");
        UserSession.setIdUploaded("yes"); // identity checked earlier, as MainActivity stores it
        CountrySelectActivity select = Robolectric.buildActivity(CountrySelectActivity.class).setup().get();
        RecyclerView list = select.findViewById(R.id.paylist);
        // The click below needs a second row, so the test waits until the list holds more than one
        // child.
        Await.until(() -> list.getChildCount() > 1);
        list.getChildAt(1).performClick();

        MoreOptionsFragment more = new MoreOptionsFragment();
        assertEquals(DepositActivity.class, click(host(more), more, R.id.depot));
    }
}
