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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;
import testsupport.Await;
import testsupport.Backend;

/** J17: a likelemba created with its members on the backend, listed, and a member contributing; turn rules. */
@RunWith(RobolectricTestRunner.class)
public class LikelembaTest {
    @ClassRule public static Backend backend = new Backend();
    static final String ADMIN = "+243870000001", ANNE = "+243870000002", GID = "grp-famille";

    static String materialMessage() {
        return ((TextView) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.message)).getText().toString();
    }

    static int members() {
        try {
            return new JSONArray(WalletFixture.http("GET", "https://api.service.example:8543/api/app/likelembamembres?likemembrebyadmin&id=" + GID, null)).length();
        } catch (Exception e) {
            return -1;
        }
    }

    static LokelembaListeActivity members(Intent i) {
        LokelembaListeActivity a = Robolectric.buildActivity(LokelembaListeActivity.class, i).setup().get();
        Await.until(() -> ((TextView) a.findViewById(R.id.totalLabel)).getText().toString().equals("2 Membres"));
        RecyclerView rv = a.findViewById(R.id.dataRecyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        rv.layout(0, 0, 1000, rv.getMeasuredHeight());
        return a;
    }

    static void tapMember(Activity a, int position) {
        RecyclerView rv = a.findViewById(R.id.dataRecyclerView);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cotisermoney).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createsGroupListsItAndMemberContributes() throws Exception {
        WalletFixture.account(ADMIN, "Paul", "Kabeya");
        WalletFixture.account(ANNE, "Anne", "Lufuluabo");
        WalletFixture.signIn(ADMIN, "Paul", "Kabeya");
        User anne = new User();
        anne.setUserName("Anne");
        anne.setPhone(ANNE);
        ArrayList<User> grp = new ArrayList<>();
        grp.add(anne);
        Intent i = new Intent().putExtra("uid", GID).putExtra("groupname", "Famille-Likelemba").putParcelableArrayListExtra("usergrp", grp);
        CreateLikelembaActivity create = Robolectric.buildActivity(CreateLikelembaActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) create.findViewById(R.id.edtxt)).setText("50");
        create.findViewById(R.id.creation).performClick();
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && materialMessage().contains("succès"));
        Await.until(() -> members() == 2);

        // Anne sees the group and opens its members.
        WalletFixture.signIn(ANNE, "Anne", "Lufuluabo");
        LokelembaActivity groups = Robolectric.buildActivity(LokelembaActivity.class).setup().get();
        ListView list = groups.findViewById(R.id.lokelemba_list);
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(groups).getNextStartedActivity();
        assertEquals("50", open.getStringExtra("montantc"));
        groups.findViewById(R.id.fab_new_lokelemba).performClick();
        assertEquals(NewLikelembaActivity.class.getName(), shadowOf(groups).getNextStartedActivity().getComponent().getClassName());
        User g = new User();
        g.setUid(GID);
        g.setGroupBool(true);
        Group3 g3 = new Group3();
        g3.setGroupId(GID);
        g3.setGroupName("Famille-Likelemba");
        g.setGroup(g3);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.insertOrUpdate(g);
        realm.commitTransaction();
        LokelembaListeActivity liste = members(open);
        tapMember(liste, 1);
        MoneyFlow.positive(ShadowDialog.getLatestDialog());
        Intent send = shadowOf(liste).getNextStartedActivity();
        assertEquals(SendMoneyActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("eLikelemba-cotise", send.getStringExtra("Quickaction"));
        assertEquals("50", send.getStringExtra("eamountpay"));
        assertEquals(GID, send.getStringExtra("trcomments_nbre"));
    }

    @Test
    public void turnHolderWaitsForCycleEndAndMembersPayOncePerCycle() throws Exception {
        String BOB = "+243870000011", EVE = "+243870000012";
        WalletFixture.http("POST", "https://api.backend.example:8543/api/service/likelemba?createlikebyadmin&id=g2",
                new JSONObject().put("name", "Amis").put("montant", 10).put("devise", "USD").put("frequencejours", 7).toString());
        for (String m : new String[]{BOB, EVE})
            WalletFixture.http("POST", "https://api.backend.example:8543/api/service/likelembamembres?createlikembyadmin&id=g2",
                    new JSONObject().put("membrenumber", m.substring(1)).put("noms", m).toString());
        WalletFixture.account(EVE, "Anne", "Lufuluabo");
        WalletFixture.deposit(EVE, "30", "USD");
        WalletFixture.http("POST", "https://api.payservice.example:8543/api/payapi/" + EVE.substring(1) + "/v1/buzysend1", new JSONObject()
                .put("mobilesender", EVE.substring(1)).put("mobilereceiver", "Amis").put("quickaction", "eLikelemba-cotise")
                .put("amountpaid", "10").put("countrylocation", "0").put("udevise", "USD").put("codepin", "QuickShare")
                .put("trcomments_nbre", "g2").toString());
        Intent i = new Intent().putExtra("likeid", "g2").putExtra("montantc", "10").putExtra("devises", "USD")
                .putExtra("noms", "Amis").putExtra("datelimite", "2030-01-01");

        WalletFixture.signIn(BOB, "Bob", "Kabeya");
        tapMember(members(i), 0);
        assertEquals("Vous ne pouvez retirer qu'à la fin du cycle !", materialMessage());
        WalletFixture.signIn(EVE, "Anne", "Lufuluabo");
        tapMember(members(i), 1);
        assertEquals("Vous avez déjà cotisé à ce likelemba pour ce cycle en cours !", materialMessage());
    }
}
