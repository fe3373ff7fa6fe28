/*
 * Opens the accounts section of settings for a wallet user and checks the list of linked accounts
 * and the checks on a new mobile-money number. WalletFixture loads the config, creates the account
 * and signs the user in. MoneyFlow links one account on the server before the settings screen is
 * built, so the list must show exactly one row. enterNumber drives the input dialog the fragment
 * opens for the Mobile Money choice. The server's list of type 1 accounts is then read through
 * WalletFixture.http to confirm the valid number was added.
 */
package com.obrador.masolo.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;
import com.obrador.masolo.additions.MoneyFlow;
import com.obrador.masolo.additions.WalletFixture;

import org.json.JSONArray;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Await;
import testsupport.Backend;

/** My accounts in the settings: the linked accounts, adding a mobile-money number (with its checks). */
@RunWith(RobolectricTestRunner.class)
public class MesComptesFragmentTest {
    /**
     * A single Backend is set up once and shared by both tests.
     */
    @ClassRule public static Backend backend = new Backend();
    /**
     * User of the first test; the second test uses its own number, so its one linked card is not
     * mixed with this user's accounts.
     */
    static final String ME = "+243812000005";

    static void enterNumber(MesComptesFragment f, String number) {
        // The Mobile Money choice opens a dialog whose view is an EditText; the number typed there
        // is submitted with the positive button.
        f.onFruitSelected("Mobile Money");
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText(number);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the fragment's check, and any request it posts, run before the caller reads
        // the toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsLinkedAccountsAndAddsAMobileMoneyNumber() throws Exception {
        WalletFixture.loadConfig();
        WalletFixture.account(ME, "Jo", "Mwamba");
        WalletFixture.signIn(ME, "Jo", "Mwamba");
        MoneyFlow.link(ME, "243970000051");
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView sections = s.findViewById(R.id.settings_list);
        // Position 3 of the settings list puts MesComptesFragment in settings_container.
        sections.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        MesComptesFragment f = (MesComptesFragment) s.getFragmentManager().findFragmentById(R.id.settings_container);
        RecyclerView list = f.getView().findViewById(R.id.paimentmtd);
        // The list fills asynchronously with the one account linked above.
        Await.until(() -> list.getAdapter().getItemCount() == 1);

        // A number with a leading 0 and a four-digit one both get the errnbre toast, while the
        // nine-digit 840000052 below is accepted.
        enterNumber(f, "0840000052");
        assertEquals(s.getString(R.string.errnbre), ShadowToast.getTextOfLatestToast());
        enterNumber(f, "8400");
        assertEquals(s.getString(R.string.errnbre), ShadowToast.getTextOfLatestToast());

        enterNumber(f, "840000052");
        // Success is read from the message view of the latest MoneyFlow screen.
        Await.until(() -> MoneyFlow.latest().findViewById(R.id.message) != null && "Nouveau Compte Ajouter avec succes !".equals(
                ((TextView) MoneyFlow.latest().findViewById(R.id.message)).getText().toString()));
        // The server must now list two accounts, with the new one second, stored as 243 followed
        // by the nine digits entered.
        JSONArray linked = new JSONArray(WalletFixture.http("GET", "https://api.wallet.example:8543/api/wallet/812000005/v1/bank?type=1", null));
        assertEquals(2, linked.length());
        assertEquals("243840000052", linked.getJSONObject(1).getString("accountnumber"));
    }

    @Test
    public void listsACardWithAShortNumber() throws Exception {
        String me = "+243812000006";
        WalletFixture.loadConfig();
        WalletFixture.account(me, "Jo", "Mwamba");
        WalletFixture.signIn(me, "Jo", "Mwamba");
        // A ten-digit card number; its row must show the first four and last two digits with
        // asterisks between.
        MoneyFlow.link(me, "4503123456");
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListView) s.findViewById(R.id.settings_list)).performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        MesComptesFragment f = (MesComptesFragment) s.getFragmentManager().findFragmentById(R.id.settings_container);
        RecyclerView list = f.getView().findViewById(R.id.paimentmtd);
        Await.until(() -> list.getAdapter().getItemCount() == 1);
        // Measure and layout are needed before findViewHolderForAdapterPosition can return the
        // row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("4503* * * * *56", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.numero)).getText().toString());
    }
}
