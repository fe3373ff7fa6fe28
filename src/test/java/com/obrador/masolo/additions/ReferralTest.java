/*
 * Drives the add-member screen with referral codes and the member list's bonus withdrawal against
 * the test backend. Before each test the wallet config is loaded; each test creates its accounts
 * through WalletFixture and then signs one of them in, so the screens act for that user. The
 * withdrawal goes through MoneyFlow.payWithPin, which enters the PIN and passes the activity
 * results back up to the list screen.
 */
package com.obrador.masolo.additions;

import static com.obrador.masolo.additions.MoneyFlow.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;
import com.obrador.masolo.additions.view.RxListMemberActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import testsupport.Await;
import testsupport.Backend;

/** Adding a referral member by code, and the member list with its bonus withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class ReferralTest {
    @ClassRule public static Backend backend = new Backend();

    /**
     * Loaded before every test, since both screens read the wallet config.
     */
    @Before
    public void setUp() throws Exception {
        WalletFixture.loadConfig();
    }

    @Test
    public void addsAMemberByCodeAndRefusesUnknownOrRepeatedOnes() throws Exception {
        // A member code is "QS" followed by the member's number without the 243 prefix:
        // "QS812000008" names account 243812000008, as the assertion on accountchild shows.
        WalletFixture.account("+243812000007", "Guy", "Tshibanda");
        WalletFixture.account("+243812000008", "Ida", "Kalala");
        WalletFixture.signIn("+243812000007", "Guy", "Tshibanda");
        AjoutMembreActivity a = Robolectric.buildActivity(AjoutMembreActivity.class).setup().get();
        EditText code = a.findViewById(R.id.et_username);

        // No account ends in 000000000, so this code must fail with the wrong-code alert.
        code.setText("QS000000000");
        a.findViewById(R.id.btn_okay).performClick();
        Await.until(() -> "Ajout du Membre Echoué. Code Erroné !".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        code.setText("QS812000008");
        a.findViewById(R.id.btn_okay).performClick();
        // Success is shown in a custom dialog rather than an alert, so the wait is for its
        // dialog_name_id view to exist.
        Await.until(() -> latest().findViewById(R.id.dialog_name_id) != null);
        assertEquals("Votre Membre a été ajouter avec succès", ((TextView) latest().findViewById(R.id.dialog_name_id)).getText().toString());
        // The parent's referral records are read back with its 9-digit number in the path; the
        // first one must point at the new member.
        JSONArray rx = new JSONArray(WalletFixture.http("GET", WalletFixture.API + "812000007/v1/rx", null));
        assertEquals("243812000008", rx.getJSONObject(0).getString("accountchild"));

        // Adding the same member a second time must be refused with "Member already referred".
        code.setText("QS812000008");
        a.findViewById(R.id.btn_okay).performClick();
        Await.until(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("Member already referred"));
    }

    @Test
    public void withdrawsReferralBonusToTheWallet() throws Exception {
        WalletFixture.account("+243812000009", "Max", "Lukusa");
        WalletFixture.account("+243812000010", "Zoe", "Banza");
        // A referral record is written straight to the backend with a 20 USD bonus, so the list
        // should start with one row and a USD total of 20.
        WalletFixture.http("POST", "https://api.app.example:8543/api/members/812000009/v3/rx", new JSONObject()
                .put("accountparent", "812000009").put("accountchild", "812000010").put("bonususd", "20").put("bonuscdf", "0")
                .put("souscid", "0").put("statusparent", "1").toString());
        WalletFixture.signIn("+243812000009", "Max", "Lukusa");
        RxListMemberActivity a = Robolectric.buildActivity(RxListMemberActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.rx_recyclerview);
        // The total's amount field is private to its view, so it is read through reflection.
        Await.until(() -> list.getAdapter().getItemCount() == 1
                && (float) ReflectionHelpers.getField(a.findViewById(R.id.totalPriceamountusd), "amount") == 20f);

        // The click opens an amount dialog; 15 of the 20 USD bonus is requested, and positive
        // presses OK and then idles the main looper.
        a.findViewById(R.id.user_img_setup).performClick();
        ((EditText) latest().findViewById(R.id.et_msg)).setText("15");
        positive(latest());
        // The PIN screen's result code, passed back by payWithPin, must be 1983.
        assertEquals(1983, payWithPin(a));
        assertEquals("Transaction Effectué", ((TextView) latest().findViewById(R.id.dialog_name_id)).getText().toString());
        // Max has no deposit, so withdrawing 15 to the wallet must leave exactly 15 USD there.
        assertEquals(15.0, WalletFixture.balance("+243812000009", "USD"), 0.001);
    }
}
