/*
 * Walks the shop's cart and order flow against the shared Backend. Products are added from the
 * list and detail screens, quantities are changed and a line is deleted on MyCart, the cart is
 * paid through the send screen, and the order is checked on the order screens. cart() reads the
 * server-side cart over HTTP so each step can wait until the server agrees with the screen. Some
 * steps change the server cart behind the screen to see how the screen reacts. rows waits for an
 * exact row count, tap lays a list out and clicks one view inside a row, and yes confirms the
 * latest dialog.
 */
package com.obrador.masolo.shopping.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;
import com.obrador.masolo.additions.MoneyFlow;
import com.obrador.masolo.additions.WalletFixture;
import com.obrador.masolo.additions.gloce.MyCart;
import com.obrador.masolo.additions.gloce.ProductDetailActivity;
import com.obrador.masolo.additions.ui.ChoisirPaiementActivity;
import com.obrador.masolo.additions.ui.SendMoneyActivity;

import org.json.JSONArray;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import database.CartDatabase;
import testsupport.Await;
import testsupport.Backend;

/** Products into the cart, quantities, delete, pay on the send screen, the merchant paid, the order placed and listed; shop screens. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * A class rule, so one backend holds the accounts, carts and orders for every test in the
     * class.
     */
    @ClassRule public static Backend backend = new Backend();
    static final String ME = "+243890000001", MERCHANT = "+243800000000", SHOP = "http://api.shop.example/ecommerce/api/api.php?";

    /**
     * The default client id is ME without its plus sign.
     */
    static JSONArray cart() {
        return cart("890000001");
    }

    /**
     * Checked exceptions are rethrown unchecked so cart can be called inside Await.until lambdas.
     */
    static JSONArray cart(String client) {
        try {
            return new JSONArray(WalletFixture.http("GET", SHOP + "GetCartProducts&clientid=" + client, null));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static RecyclerView rows(Activity a, int id, int n) {
        RecyclerView rv = a.findViewById(id);
        // The null check covers an adapter attached only after an asynchronous load, and the count
        // must match exactly.
        Await.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n);
        return rv;
    }

    /**
     * Measures and lays out first so the row's holder is bound, then clicks the child view with
     * the given id.
     */
    static void tap(RecyclerView rv, int position, int id) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        rv.layout(0, 0, 1000, rv.getMeasuredHeight());
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    /**
     * Idles the main looper so the dialog is shown, then MoneyFlow.positive presses its positive
     * button.
     */
    static void yes() {
        shadowOf(Looper.getMainLooper()).idle();
        MoneyFlow.positive(ShadowDialog.getLatestDialog());
    }

    @Test
    public void fillsCartChangesItPaysAndPlacesTheOrder() throws Exception {
        WalletFixture.account(ME, "Paul", "Kabeya");
        WalletFixture.deposit(ME, "100", "USD");
        WalletFixture.account(MERCHANT, "Kin", "Marche");
        WalletFixture.signIn(ME, "Paul", "Kabeya");
        BoutiqueActivity shop = Robolectric.buildActivity(BoutiqueActivity.class).setup().get();
        // The first menu entry starts the product list, and HomeActivity is built from that
        // started intent.
        shadowOf((android.widget.ListView) shop.findViewById(R.id.boutique_menu)).performItemClick(0);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        tap(rows(home, R.id.products_list, 4), 0, R.id.product_add);
        // After the first add, the header badge counts one item.
        assertEquals("1", ((TextView) home.findViewById(R.id.item_count)).getText().toString());
        tap(rows(home, R.id.products_list, 4), 2, R.id.product_add);
        // Rows 0 and 2 were added, so the server cart must hold two lines.
        Await.until(() -> cart().length() == 2);
        // The detail screen loads product P2 by id; the test waits for its name before adding it
        // as the third line.
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, new Intent().putExtra("p_id", "P2")).setup().get();
        Await.until(() -> ((TextView) detail.findViewById(R.id.product_name)).getText().toString().equals("Riz Parfume"));
        detail.findViewById(R.id.product_add).performClick();
        Await.until(() -> cart().length() == 3);

        MyCart my = Robolectric.buildActivity(MyCart.class).setup().get();
        RecyclerView lines = rows(my, R.id.recyclerview_item_products, 3);
        TextView total = my.findViewById(R.id.total_amount);
        // Totals are written as currency, a space and the amount with two decimals.
        assertEquals("USD 15.25", total.getText().toString());
        // + and - on the whole-number price (Riz Parfume, 9) change the line and the totals, written with their currency.
        tap(lines, 2, R.id.add);
        // The quantity view is taken once from row 2, and the later checks read the same view.
        TextView qty = lines.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.product_qty);
        // Worked example: one more at 9 takes the total from 15.25 to 24.25.
        Await.until(() -> qty.getText().toString().equals("2") && cart().optJSONObject(2).optString("qty").equals("2"));
        assertEquals("USD 24.25", total.getText().toString());
        // The line removed from the cart elsewhere: the shop refuses the -, and the line and totals stay as they were.
        WalletFixture.http("POST", SHOP + "cart=deleteCartItem&idaccount=890000001&productid=P2", null);
        tap(lines, 2, R.id.remove);
        // The progress bar going away marks the end of the refused request.
        View progress = lines.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.progressbar);
        Await.until(() -> progress.getVisibility() == View.GONE);
        assertEquals("2", qty.getText().toString());
        assertEquals("USD 24.25", total.getText().toString());
        // Two increases put the deleted line back on the server at quantity 2, matching the
        // screen, so the next minus succeeds: 24.25 − 9 = 15.25.
        for (int i = 0; i < 2; i++) WalletFixture.http("POST", SHOP + "cart=increaseProductQuantity&idaccount=890000001&productid=P2", null);
        tap(lines, 2, R.id.remove);
        Await.until(() -> qty.getText().toString().equals("1") && cart().optJSONObject(2).optString("qty").equals("1"));
        assertEquals("USD 15.25", total.getText().toString());
        // Delete asks for confirmation. Once confirmed, the server cart must drop to two lines and
        // MyCart must start another screen.
        tap(lines, 2, R.id.product_del);
        yes();
        Await.until(() -> cart().length() == 2 && shadowOf(my).getNextStartedActivity() != null);

        // + on the two-product cart (Savon x2 + Huile, 8.75 USD) and Proceed on the same screen: the send screen gets the
        // cart's currency and amount, the total is charged in dollars, the supplier paid for its lines.
        MyCart paid = Robolectric.buildActivity(MyCart.class).setup().get();
        // A fresh MyCart must show the two remaining lines before its first row is increased.
        tap(rows(paid, R.id.recyclerview_item_products, 2), 0, R.id.add);
        Await.until(() -> cart().optJSONObject(0).optString("qty").equals("2")
                && ((TextView) paid.findViewById(R.id.total_amount)).getText().toString().equals("USD 8.75"));
        // Proceed asks for confirmation before the send screen starts.
        paid.findViewById(R.id.proceed).performClick();
        yes();
        SendMoneyActivity pay = MoneyFlow.next(paid, SendMoneyActivity.class);
        assertEquals("Shopping", pay.getIntent().getStringExtra("Quickaction"));
        assertEquals("8.75", pay.getIntent().getStringExtra("amountpay"));
        assertEquals("USD", pay.getIntent().getStringExtra("currency"));
        // The send-screen result is compared with the same 1983 used by the bill tests.
        assertEquals(1983, MoneyFlow.sendScreen(paid, pay));
        // Worked example: the buyer's 100 less 8.75 leaves 91.25, and the merchant account goes
        // from nothing to 8.75.
        assertEquals(91.25, WalletFixture.balance(ME, "USD"), 0.001);
        assertEquals(8.75, WalletFixture.balance(MERCHANT, "USD"), 0.001);
        // After payment the cart is emptied and a dialog shows. The ProgressDialog check skips the
        // loading dialog, so the wait ends on the final confirmation.
        Await.until(() -> cart().length() == 0 && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        yes();
        // Confirming starts the orders screen, which is built from that started intent.
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class, shadowOf(paid).getNextStartedActivity()).setup().get();
        RecyclerView placed = rows(orders, R.id.orders_list, 1);
        // Tapping the order's cart view starts the order details, which are built from that intent
        // next.
        tap(placed, 0, R.id.order_history_cart);
        // The order is the cart that was charged: its quantities and its total.
        assertEquals("USD 8.75", ((TextView) placed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.payableAmount)).getText().toString());
        OrderDetailsActivity order = Robolectric.buildActivity(
                OrderDetailsActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
        rows(order, R.id.recyclerview_item_orders, 2);
        // The details total has no space between the currency and the amount, unlike the cart
        // screen.
        assertEquals("USD8.75", ((TextView) order.findViewById(R.id.total_amount)).getText().toString());

        ShoppingActivity tabs = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
        // The badge shows 3, the same count the phone's CartDatabase is checked for below.
        assertEquals("3", ((TextView) tabs.findViewById(R.id.item_count)).getText().toString());
        // A product the shop no longer sells: the shop refuses it, so the phone's cart does not count it and the user is told.
        ProductDetailActivity gone = Robolectric.buildActivity(ProductDetailActivity.class, new Intent().putExtra("p_id", "P9")).setup().get();
        gone.findViewById(R.id.product_add).performClick();
        Await.until(() -> ShadowToast.showedToast(gone.getString(R.string.erreurechecmgs)));
        // The refused product leaves the local cart count at 3.
        assertEquals(3, new CartDatabase(gone).getCartCount());
        // The cart is empty once ordered: its screen offers no Proceed.
        MyCart empty = Robolectric.buildActivity(MyCart.class).setup().get();
        Await.until(() -> empty.findViewById(R.id.empty_cart).getVisibility() == View.VISIBLE);
        // isShown is false when the button or any of its ancestors is not visible.
        assertFalse(empty.findViewById(R.id.proceed).isShown());
    }

    @Test
    public void buyerOutsideCongoGetsTheOrderPlacedOnceTheCartIsPaid() throws Exception {
        // The client id is the number without its plus sign; this buyer has no deposit.
        String me = "+15145550177", client = "15145550177";
        WalletFixture.account(me, "Marie", "Tremblay");
        WalletFixture.signIn(me, "Marie", "Tremblay");
        // The product is put in this buyer's server cart before the screen opens, so MyCart shows
        // one row.
        WalletFixture.http("POST", SHOP + "cart=increaseProductQuantity&idaccount=" + client + "&productid=P2", null);
        MyCart my = Robolectric.buildActivity(MyCart.class).setup().get();
        tap(rows(my, R.id.recyclerview_item_products, 1), 0, R.id.add);
        Await.until(() -> cart(client).optJSONObject(0).optString("qty").equals("2"));
        my.findViewById(R.id.proceed).performClick();
        yes();
        Intent pay = shadowOf(my).getNextStartedActivity();
        assertEquals(SendMoneyActivity.class.getName(), pay.getComponent().getClassName());
        // The send screen reports the cart paid: the order is placed for this buyer.
        shadowOf(my).receiveResult(pay, 1983, new Intent().putExtra("MESSAGE", "OK"));
        Await.until(() -> ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        // The order history for this buyer must hold exactly one order.
        assertEquals(1, new JSONArray(WalletFixture.http("GET", SHOP + "GetHistoryOrders&clientid=" + client, null)).length());
    }

    @Test
    public void merchantPaymentMethodsComeFromTheShopHost() {
        // The shop host is set as a system property before the screen is built, and the only check
        // is the wait for exactly four payment methods.
        System.setProperty("shop.tekela.host", "api.shop.example");
        ChoisirPaiementActivity methods = Robolectric.buildActivity(ChoisirPaiementActivity.class).setup().get();
        rows(methods, R.id.paylist, 4);
    }
}
