/*
 * Checks that each entry of the pay list starts its screen and that the statistics screen sums the
 * month's sent and received amounts from a real deposit and transfer. It then builds several
 * activities directly through the full Robolectric lifecycle, and constructs and draws some custom
 * views inside one of them as host. Most checks only need a screen to build, draw or respond to
 * one action without throwing; a few assert a toast, a result code or a child count.
 */
package com.obrador.masolo.additions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.obrador.masolo.R;
import com.obrador.masolo.additions.extraviews.CustomTabLayout;
import com.obrador.masolo.additions.paiementUI.FacturesActivity;
import com.obrador.masolo.additions.ui.PromotionActivity;
import com.obrador.masolo.additions.ui.ResumeEnvoieActivity;
import com.obrador.masolo.additions.ui.ScanpayActivity;
import com.obrador.masolo.additions.ui.ServicePaymentActivity;
import com.obrador.masolo.additions.ui.StatistiquesActivity;
import com.obrador.masolo.additions.view.SendingView;
import com.obrador.masolo.shopping.activities.BoutiqueActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.Await;
import testsupport.Backend;

/** The pay and statistics tiles' screens, and the screens and views nothing starts yet: they open and work. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @ClassRule public static Backend backend = new Backend();

    @Test
    public void payerListOpensEachWayToPayAndStatisticsSumTheMonth() throws Exception {
        String me = "+243810000777";
        WalletFixture.account(me, "Paul", "Kabeya");
        WalletFixture.account("+243810000778", "Anne", "Lufuluabo");
        WalletFixture.deposit(me, "40", "USD");
        WalletFixture.transfer(me, "+243810000778", "15", "USD");
        WalletFixture.signIn(me, "Paul", "Kabeya");

        PayerListActivity payer = Robolectric.buildActivity(PayerListActivity.class).setup().get();
        // The order matches list positions 0, 1 and 2, since the item at index i must start
        // targets[i].
        Class<?>[] targets = {ScanpayActivity.class, ServicePaymentActivity.class, BoutiqueActivity.class};
        for (int i = 0; i < targets.length; i++) {
            shadowOf((ListView) payer.findViewById(R.id.payer_list)).performItemClick(i);
            assertEquals(targets[i].getName(), shadowOf(payer).getNextStartedActivity().getComponent().getClassName());
        }

        StatistiquesActivity stats = Robolectric.buildActivity(StatistiquesActivity.class).setup().get();
        ListView rows = stats.findViewById(R.id.stats_list);
        Await.until(() -> rows.getAdapter() != null);
        // The user deposited 40 and sent 15, so the list must hold two rows. Each row is formatted
        // with a two-decimal amount, the currency and a count: "15.00", USD, 1 sent, then "40.00",
        // USD, 1 received.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(stats.getString(R.string.stats_sent, "15.00", "USD", 1), rows.getAdapter().getItem(0));
        assertEquals(stats.getString(R.string.stats_received, "40.00", "USD", 1), rows.getAdapter().getItem(1));
    }

    @Test
    public void unstartedScreensAndViewsWork() {
        Class<?>[] screens = {AskingActivity.class, PromotionActivity.class, ResultSetActivity.class, ResumeEnvoieActivity.class,
                TextInputsActivity.class, FacturesActivity.class};
        // Class<?> is cast to Class<Activity> without a check so that one loop can build all of
        // them; each must reach setup with a decor view.
        for (Class<?> c : screens) assertTrue(Robolectric.buildActivity((Class<Activity>) c).setup().get().getWindow().getDecorView() != null);
        AskingActivity asking = Robolectric.buildActivity(AskingActivity.class).setup().get();
        ((EditText) asking.findViewById(R.id.pin_view)).setText("2468");
        asking.findViewById(R.id.validate_button).performClick();
        // The validate button must show the entered PIN, 2468, in a toast.
        assertEquals("2468", ShadowToast.getTextOfLatestToast());
        Intent pay = new Intent().putExtra("bname", "Anne").putExtra("bmsisdn", "+243810000778").putExtra("amsisdn", "+243810000777");
        // Only built with its extras; it passes if setup does not throw.
        Robolectric.buildActivity(PaiementActivity.class, pay).setup();
        NameDialogActivity name = Robolectric.buildActivity(NameDialogActivity.class).setup().get();
        // Pressing ok with nothing entered must finish the screen with RESULT_CANCELED.
        name.findViewById(R.id.ok).performClick();
        assertTrue(name.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(name).getResultCode());

        Activity host = Robolectric.buildActivity(FacturesActivity.class).setup().get();
        AttachmentViewQ attach = new AttachmentViewQ(host, null);
        SendingView ticket = new SendingView(host, null);
        // The view is measured to exactly 300x400 and drawn onto an ARGB bitmap of that size;
        // willNotDraw being false means the view does its own drawing.
        ticket.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        ticket.layout(0, 0, 300, 400);
        ticket.draw(new Canvas(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)));
        assertFalse(ticket.willNotDraw());
        // Collapsed to nothing, as an animation can leave it, and drawn again.
        ticket.layout(0, 0, 300, 0);
        ticket.draw(new Canvas(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)));
        // Only checks that the custom tab layout accepts a tab like a stock TabLayout; the
        // attachment view must have built child views in its constructor.
        CustomTabLayout tabs = new CustomTabLayout(host, null);
        TabLayout.Tab tab = tabs.newTab().setText("Factures");
        tabs.addTab(tab);
        assertEquals(1, tabs.getTabCount());
        assertTrue(attach.getChildCount() > 0);
    }
}
