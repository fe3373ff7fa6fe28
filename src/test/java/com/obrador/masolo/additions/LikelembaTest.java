/*
 * End-to-end tests for rotating savings groups, called likelemba in this code. The backend's
 * likelemba and member endpoints hold the groups and their members, and a device record names each
 * group's creator. The members screen tells whether someone may contribute or withdraw. Every
 * payment goes through the send screen with a likelemba action and the group id. The tests cover
 * creating a group from contacts, contributing once per cycle, a holder refused before the turn
 * ends, and a withdrawal that moves the turn on.
 */
package com.obrador.masolo.additions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obrador.masolo.R;
import com.obrador.masolo.additions.ui.SendMoneyActivity;
import com.obrador.masolo.model.realms.Group3;
import com.obrador.masolo.model.realms.User;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.store.FirebaseRefs;
import store.CoreFixture;
import store.DataManager;
import testsupport.Await;
import testsupport.Backend;

/** A likelemba created with its members on the backend, listed, a member contributing and the holder withdrawing through the send screen; turn rules. */
@RunWith(RobolectricTestRunner.class)
public class LikelembaTest {
    @ClassRule public static Backend backend = new Backend();
    static final String ADMIN = CoreFixture.MY_PHONE, ANNE = "+243870000002";

    static String materialMessage() {
        return ((TextView) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.message)).getText().toString();
    }

    static JSONArray memberRows(String gid) throws Exception {
        return new JSONArray(WalletFixture.http("GET", "https://api.service.example:8543/api/app/likelembamembres?likemembrebyadmin&id=" + gid, null));
    }

    /**
     * Returns -1 when the request or parsing fails, so the waits below keep polling instead of
     * throwing while the backend catches up.
     */
    static int memberCount(String gid) {
        try {
            return memberRows(gid).length();
        } catch (Exception e) {
            return -1;
        }
    }

    static LokelembaListeActivity members(Intent i) {
        LokelembaListeActivity a = Robolectric.buildActivity(LokelembaListeActivity.class, i).setup().get();
        // The "2 Membres" label shows the member list has loaded. The list is then laid out so
        // that its rows have view holders.
        Await.until(() -> ((TextView) a.findViewById(R.id.totalLabel)).getText().toString().equals("2 Membres"));
        RecyclerView rv = a.findViewById(R.id.dataRecyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        rv.layout(0, 0, 1000, rv.getMeasuredHeight());
        return a;
    }

    static void tapMember(Activity a, int position, int button) {
        RecyclerView rv = a.findViewById(R.id.dataRecyclerView);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(button).performClick();
        // The click usually posts a dialog or a start, so the looper is drained before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The group's record on the device, named by its creator's number as GroupSync writes it. */
    static void groupRecord(String gid, String creator) {
        User g = new User();
        g.setUid(gid);
        g.setGroupBool(true);
        Group3 g3 = new Group3();
        g3.setGroupId(gid);
        g3.setGroupName(creator);
        g.setGroup(g3);
        DataManager.getInstance().saveRecord(g);
    }

    @Test
    public void newGroupCreatedListedAndMemberContributes() throws Exception {
        CoreFixture.signedIn();
        WalletFixture.account(ADMIN, "Paul", "Kabeya");
        WalletFixture.account(ANNE, "Anne", "Lufuluabo");
        WalletFixture.signIn(ADMIN, "Paul", "Kabeya");
        // The second member must exist both in Firebase and as a local contact record, so the
        // group picker lists them at position 0.
        FirebaseRefs.users.child("anneuid").setValue(Map.of("name", "Anne", "phone", ANNE));
        User anne = new User();
        anne.setUid("anneuid");
        anne.setUserName("Anne");
        anne.setPhone(ANNE);
        anne.setStoredInContacts(true);
        DataManager.getInstance().saveRecord(anne);

        // The contacts picker: Anne picked, the group named, then the likelemba's terms.
        NewLikelembaActivity pick = Robolectric.buildActivity(NewLikelembaActivity.class).setup().get();
        RecyclerView rv = pick.findViewById(R.id.rv_group);
        // Measure specs of 0 are unspecified, and the explicit layout gives the picker room for
        // its first row.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container_layout).performClick();
        pick.findViewById(R.id.fab_next).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_group_title)).setText("Famille");
        // Confirming the title dialog creates the group; the next screen starts asynchronously, so
        // the test waits for its intent.
        MoneyFlow.positive(ShadowDialog.getLatestDialog());
        Intent[] next = new Intent[1];
        Await.until(() -> (next[0] = shadowOf(pick).getNextStartedActivity()) != null);
        assertEquals(CreateLikelembaActivity.class.getName(), next[0].getComponent().getClassName());
        // The typed title "Famille" must arrive with "-Likelemba" appended.
        assertEquals("Famille-Likelemba", next[0].getStringExtra("groupname"));
        // The group id comes from the "uid" extra and is used below to count the members on the
        // backend.
        String gid = next[0].getStringExtra("uid");
        CreateLikelembaActivity create = Robolectric.buildActivity(CreateLikelembaActivity.class, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) create.findViewById(R.id.edtxt)).setText("50");
        create.findViewById(R.id.creation).performClick();
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && materialMessage().contains("succès"));
        // Two members are expected: the creator and the picked contact.
        Await.until(() -> memberCount(gid) == 2);

        // Anne sees the group and opens its members.
        WalletFixture.deposit(ANNE, "100", "CAD");
        WalletFixture.signIn(ANNE, "Anne", "Lufuluabo");
        LokelembaActivity groups = Robolectric.buildActivity(LokelembaActivity.class).setup().get();
        ListView list = groups.findViewById(R.id.lokelemba_list);
        // The second member belongs to exactly one group, so the list must show a single row.
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(groups).getNextStartedActivity();
        // The opened group carries the contribution amount typed at creation, "50".
        assertEquals("50", open.getStringExtra("montantc"));
        groups.findViewById(R.id.fab_new_lokelemba).performClick();
        assertEquals(NewLikelembaActivity.class.getName(), shadowOf(groups).getNextStartedActivity().getComponent().getClassName());
        LokelembaListeActivity liste = members(open);
        // Position 1 is the second member's own row; cotisermoney asks to contribute, and the
        // dialog must be confirmed first.
        tapMember(liste, 1, R.id.cotisermoney);
        MoneyFlow.positive(ShadowDialog.getLatestDialog());
        Intent send = shadowOf(liste).getNextStartedActivity();
        assertEquals(SendMoneyActivity.class.getName(), send.getComponent().getClassName());
        // The send intent must carry the contribute action, the group's amount and, in
        // trcomments_nbre, the group id the payment belongs to.
        assertEquals("eLikelemba-cotise", send.getStringExtra("Quickaction"));
        assertEquals("50", send.getStringExtra("eamountpay"));
        assertEquals(gid, send.getStringExtra("trcomments_nbre"));
        SendMoneyActivity sendScreen = Robolectric.buildActivity(SendMoneyActivity.class, send).setup().get();
        // The amount arrives prefilled in the send screen's field.
        assertEquals("50", ((TextView) sendScreen.findViewById(R.id.edtxt)).getText().toString());
        assertEquals(1983, MoneyFlow.sendScreen(liste, sendScreen));
        assertEquals(liste.getString(R.string.quicksuccess), materialMessage());
        // The pot is the creator's wallet (the group's number), paid the group's 50 USD less the 2 CDF fee; Anne has now paid for this cycle.
        assertEquals(50.0, WalletFixture.balance(ADMIN, "USD"), 0.001);
        // A freshly opened members screen must refuse a second contribution in the same cycle.
        tapMember(members(open), 1, R.id.cotisermoney);
        assertEquals("Vous avez déjà cotisé à ce likelemba pour ce cycle en cours !", materialMessage());
    }

    @Test
    public void turnHolderWaitsForCycleEndAndMembersPayOncePerCycle() throws Exception {
        String BOB = "+243870000011", EVE = "+243870000012";
        // Eve created two groups of the same members: each pot is her own wallet.
        for (String g : new String[]{"g2", "g2b"}) {
            WalletFixture.http("POST", "https://api.backend.example:8543/api/service/likelemba?createlikebyadmin&id=" + g,
                    new JSONObject().put("name", "Amis").put("montant", 10).put("devise", "USD").put("frequencejours", 7).toString());
            for (String m : new String[]{BOB, EVE})
                WalletFixture.http("POST", "https://api.backend.example:8543/api/service/likelembamembres?createlikembyadmin&id=" + g,
                        new JSONObject().put("membrenumber", m.substring(1)).put("noms", m).toString());
            // Each group's device record names EVE as creator, the number whose wallet the
            // contributions go to.
            groupRecord(g, EVE);
        }
        WalletFixture.account(EVE, "Anne", "Lufuluabo");
        // EVE's 30 USD covers both 10 USD contributions with room to spare.
        WalletFixture.deposit(EVE, "30", "USD");
        // The intent carries the group's terms as the members screen expects them, with a limit
        // date that is still to come.
        Intent i = new Intent().putExtra("likeid", "g2").putExtra("montantc", "10").putExtra("devises", "USD")
                .putExtra("noms", "Amis").putExtra("datelimite", "2030-01-01");

        WalletFixture.signIn(BOB, "Bob", "Kabeya");
        // Position 0 is the holder's row. Because the cycle has not ended, the withdraw button
        // gives a message instead of a payment.
        tapMember(members(i), 0, R.id.cashmoney);
        assertEquals("Vous ne pouvez retirer qu'à la fin du cycle !", materialMessage());
        WalletFixture.signIn(EVE, "Anne", "Lufuluabo");
        // Copying the intent and replacing likeid reuses the same terms for the second group.
        for (Intent ig : new Intent[]{i, new Intent(i).putExtra("likeid", "g2b")}) {
            LokelembaListeActivity liste = members(ig);
            tapMember(liste, 1, R.id.cotisermoney);
            MoneyFlow.positive(ShadowDialog.getLatestDialog());
            assertEquals(1983, MoneyFlow.sendScreen(liste, MoneyFlow.next(liste, SendMoneyActivity.class)));
            // The list is reopened so that the row reflects the backend; the payer's row must now
            // read "Déjà cotisé".
            RecyclerView rv = members(ig).findViewById(R.id.dataRecyclerView);
            assertEquals("Déjà cotisé", ((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvDate)).getText().toString());
        }
        // After paying in both groups, the first group must still refuse a repeat contribution in
        // the same cycle.
        tapMember(members(i), 1, R.id.cotisermoney);
        assertEquals("Vous avez déjà cotisé à ce likelemba pour ce cycle en cours !", materialMessage());
    }

    @Test
    public void holderWithdrawsOnceTurnEndedAndTurnMovesOn() throws Exception {
        String ADMIN3 = "+243870000020", HOLD = "+243870000021", PAY = "+243870000022", LIKE = "https://api.backend.example:8543/api/service/likelemba";
        // The group and its two members are created straight on the backend; only the holder has a
        // turn date set.
        WalletFixture.http("POST", LIKE + "?createlikebyadmin&id=g3",
                new JSONObject().put("name", "Voisins").put("montant", 10).put("devise", "USD").put("frequencejours", 7).toString());
        // The holder's turn ended on 6 January 2020: the app lets them withdraw only after that date.
        WalletFixture.http("POST", LIKE + "membres?createlikembyadmin&id=g3",
                new JSONObject().put("membrenumber", HOLD.substring(1)).put("noms", "Bob").put("madate", "2020-01-06").toString());
        WalletFixture.http("POST", LIKE + "membres?createlikembyadmin&id=g3",
                new JSONObject().put("membrenumber", PAY.substring(1)).put("noms", "Eve").toString());
        WalletFixture.account(ADMIN3, "Paul", "Kabeya");
        WalletFixture.account(HOLD, "Bob", "Kabeya");
        WalletFixture.account(PAY, "Eve", "Mbuyi");
        // The holder's only funds before this are in CAD, so the USD check below compares against
        // the balance read just before the withdrawal.
        WalletFixture.deposit(HOLD, "50", "CAD");
        WalletFixture.deposit(PAY, "30000", "CDF"); // Eve pays the USD group from her francs, at the day's rates
        // The payer's contribution is posted straight to the payment API, so the pot holds 10 USD
        // before the holder withdraws.
        JSONObject pay = new JSONObject().put("mobilesender", PAY.substring(1)).put("mobilereceiver", ADMIN3)
                .put("quickaction", "eLikelemba-cotise").put("amountpaid", "10").put("countrylocation", "0")
                .put("udevise", "CDF").put("codepin", "QuickShare").put("trcomments_nbre", "g3");
        WalletFixture.http("POST", "https://api.payservice.example:8543/api/payapi/" + PAY.substring(1) + "/v1/buzysend1", pay.toString());
        groupRecord("g3", ADMIN3);
        Intent i = new Intent().putExtra("likeid", "g3").putExtra("montantc", "10").putExtra("devises", "USD")
                .putExtra("noms", "Voisins").putExtra("datelimite", "2020-01-06");

        WalletFixture.signIn(HOLD, "Bob", "Kabeya");
        // The balance is read before the withdrawal so that the check below can require exactly 10
        // more.
        double before = WalletFixture.balance(HOLD, "USD");
        LokelembaListeActivity liste = members(i);
        // The holder is at position 0, and since the turn date has passed, withdrawing opens the
        // send screen rather than a refusal.
        tapMember(liste, 0, R.id.cashmoney);
        MoneyFlow.positive(ShadowDialog.getLatestDialog());
        Intent send = shadowOf(liste).getNextStartedActivity();
        // A withdrawal uses the "eLikelemba-retirer" action, with the full 10 as the amount.
        assertEquals("eLikelemba-retirer", send.getStringExtra("Quickaction"));
        assertEquals("10", send.getStringExtra("eamountpay"));
        assertEquals(1983, MoneyFlow.sendScreen(liste, Robolectric.buildActivity(SendMoneyActivity.class, send).setup().get()));
        assertEquals(before + 10, WalletFixture.balance(HOLD, "USD"), 0.001); // the 10 USD paid in, less the 2 CDF fee

        // Eve's turn now; Bob contributes again and, his first date long past, reads the new cycle's.
        liste = members(i);
        RecyclerView rv = liste.findViewById(R.id.dataRecyclerView);
        // After the withdrawal the turn has moved on, and the second row must read "Bénéficiaire".
        assertEquals("Bénéficiaire", ((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvDate)).getText().toString());
        // The former holder now contributes like any other member, and their row must then read
        // "Déjà cotisé".
        tapMember(liste, 0, R.id.cotisermoney);
        MoneyFlow.positive(ShadowDialog.getLatestDialog());
        assertEquals(1983, MoneyFlow.sendScreen(liste, MoneyFlow.next(liste, SendMoneyActivity.class)));
        rv = members(i).findViewById(R.id.dataRecyclerView);
        assertEquals("Déjà cotisé", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvDate)).getText().toString());
    }
}
