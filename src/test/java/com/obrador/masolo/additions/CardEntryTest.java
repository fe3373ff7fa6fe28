/*
 * Tests for entering cards and linking accounts. The card preview must mirror the typed number,
 * name and expiry, and a submitted card form must hand a combined card string to the PIN step. On
 * the mobile-money tab, a short number must be rejected and a valid one saved with the country
 * prefix, which the test confirms by reading the backend's bank list.
 */
package com.obrador.masolo.additions;

import static com.obrador.masolo.additions.MoneyFlow.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obrador.masolo.R;

import org.json.JSONArray;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Await;
import testsupport.Backend;

/** Card entry screens and adding a payment account (mobile-money tab of AddNewCardActivity). */
@RunWith(RobolectricTestRunner.class)
public class CardEntryTest {
    @ClassRule public static Backend backend = new Backend();

    /**
     * Appends one character at a time, so edit listeners see the text grow as it would from a
     * keyboard. That is how the expiry field comes to insert its slash.
     */
    static void type(EditText e, String text) {
        for (char c : text.toCharArray()) e.append(String.valueOf(c));
    }

    @Test
    public void cardPreviewFollowsTheTypedCard() {
        CarteActivity a = Robolectric.buildActivity(CarteActivity.class).setup().get();
        // The 16-digit number splits into groups: the first field must show the first four digits
        // and tvCardNumber4 the last four.
        type(a.findViewById(R.id.etCardNumber), "4111222233334444");
        type(a.findViewById(R.id.etCardName), "LUC ILUNGA");
        type(a.findViewById(R.id.etCardValidThru), "1230");
        assertEquals("4111", ((TextView) a.findViewById(R.id.tvCardNumber)).getText().toString());
        assertEquals("4444", ((TextView) a.findViewById(R.id.tvCardNumber4)).getText().toString());
        assertEquals("LUC ILUNGA", ((TextView) a.findViewById(R.id.tvCardName)).getText().toString());
        // Typing "1230" must end as "12/30"; the card flag must also become visible once a number
        // is present.
        assertEquals("12/30", ((EditText) a.findViewById(R.id.etCardValidThru)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.cardFlag).getVisibility());
    }

    @Test
    public void submittedCardGoesToThePinStep() {
        Intent in = new Intent().putExtra("amountpay", "20").putExtra("currency", "USD").putExtra("amsisdn", "+33612345678")
                .putExtra("bmsisdn", "+243812345678").putExtra("Quickaction", "ScanPay").putExtra("chatChild", "Normal");
        CardProcessingActivity1 a = Robolectric.buildActivity(CardProcessingActivity1.class, in).setup().get();
        // The card form's fields are reached by child index: number, expiry, CVV, amount, then a
        // row whose second child is the submit button.
        ViewGroup card = a.findViewById(R.id.card);
        ((EditText) card.getChildAt(0)).setText("4111111111111111");
        ((EditText) card.getChildAt(1)).setText("12/30");
        ((EditText) card.getChildAt(2)).setText("123");
        ((EditText) card.getChildAt(3)).setText("20");
        ((ViewGroup) card.getChildAt(4)).getChildAt(1).performClick();
        Intent pin = shadowOf(a).getNextStartedActivity();
        assertEquals(CartPinAskActivity.class.getName(), pin.getComponent().getClassName());
        // The PIN step gets number, expiry and amount as a single string, "number/expiry -
        // amount"; the CVV does not appear in it.
        assertEquals("4111111111111111/12/30 - 20", pin.getStringExtra("cardNumber"));
    }

    @Test
    public void mobileMoneyTabLinksANumber() throws Exception {
        String me = "+243812000004";
        WalletFixture.account(me, "Eve", "Kasongo");
        WalletFixture.signIn(me, "Eve", "Kasongo");
        AddNewCardActivity a = Robolectric.buildActivity(AddNewCardActivity.class).setup().get();
        // The pager must hold exactly two tabs; the mobile-money views are found through the pager
        // itself.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.addnewcardPager)).getAdapter().getCount());
        View page = a.findViewById(R.id.addnewcardPager);
        ((EditText) page.findViewById(R.id.numberom)).setText("12");
        // A two-digit number is refused with the incorrect-number message.
        page.findViewById(R.id.enregistrert).performClick();
        assertEquals(a.getString(R.string.incornumber), ((TextView) latest().findViewById(R.id.message)).getText().toString());

        ((EditText) page.findViewById(R.id.numberom)).setText("840000041");
        // Saving goes to the backend, so the test waits until the success message appears in the
        // latest dialog.
        page.findViewById(R.id.enregistrert).performClick();
        Await.until(() -> latest().findViewById(R.id.message) != null && ((TextView) latest().findViewById(R.id.message))
                .getText().toString().equals(a.getString(R.string.compteajoutersuccess)));
        // The bank list is read under the account's number without its "+243"; the saved entry
        // must carry the 243 prefix in front of the nine typed digits.
        JSONArray linked = new JSONArray(WalletFixture.http("GET", WalletFixture.API + "812000004/v1/bank?type=1", null));
        assertEquals("243840000041", linked.getJSONObject(0).getString("accountnumber"));
    }
}
