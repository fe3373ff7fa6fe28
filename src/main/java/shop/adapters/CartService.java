/*
 * addToCart writes the local cart before any request, so the new count shows before the server
 * answers. An AsyncTask then sends the requests, and its onPostExecute, on the main thread,
 * corrects the local cart from the number that went through. The context serves the database, the
 * resources, the toast and the host callback.
 */
package shop.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.obrador.masolo.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import app.store.UserSession;
import database.CartDatabase;

/**
 * Adds articles to the user's cart: counted at once in the phone's cart, and raised on the server
 * one unit at a time with the same increaseProductQuantity request as the cart screen's "+". Units
 * the server did not take are taken back from the phone's cart, and the user is told.
 */
public class CartService {
    private final Context context;
    private final String logTag = CartService.class.getName();

    public CartService(Context context) {
        this.context = context;
    }

    public void addToCart(String productId, String qty) {
        // A qty that is not a number throws here, before anything is stored.
        final int count = Integer.parseInt(qty);
        CartDatabase db = new CartDatabase(context);
        db.addToCart(productId, count);
        db.close();

        String phone = UserSession.getPhoneNumber().replaceAll("\\+", "");
        // Strips '+' and, for numbers starting with 243, keeps the nine digits after that prefix:
        // "+243812345678" gives "812345678". Such a number needs at least 12 digits here.
        final String account = phone.startsWith("243") ? phone.substring(3, 12) : phone;
        final String baseLink = context.getResources().getString(R.string.base_url2);
        new AsyncTask<String, Void, String>() {
            // Counts the units the server accepted. It is written in doInBackground and read in
            // onPostExecute, which AsyncTask runs afterwards.
            int added;

            @Override
            protected String doInBackground(String... params) {
                String result = "";
                try {
                    // The same encoded pair goes on the URL query and is also written as the POST
                    // body.
                    String data = URLEncoder.encode("idaccount", "UTF-8") + "=" + URLEncoder.encode(params[0], "UTF-8") + "&"
                            + URLEncoder.encode("productid", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8");
                    // A failure jumps to the catch, so later units are not tried: with count 3 and
                    // the second request failing, added stays at 1.
                    for (int i = 0; i < count; i++) {
                        HttpURLConnection conn = (HttpURLConnection) new URL(baseLink + "?cart=increaseProductQuantity&" + data).openConnection();
                        try {
                            conn.setRequestMethod("POST");
                            conn.setDoOutput(true);
                            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
                            writer.write(data);
                            writer.close();
                            // getInputStream throws on an HTTP error status, so that unit is not
                            // counted.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                            try {
                                String line;
                                while ((line = reader.readLine()) != null) result += line;
                            } finally {
                                reader.close();
                            }
                            added++;
                        } finally {
                            conn.disconnect();
                        }
                    }
                } catch (Exception e) {
                    // The exception text replaces any response read so far and is only logged.
                    result = e.toString();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                Log.d(logTag, "addToCart " + result);
                if (added < count) {
                    CartDatabase db = new CartDatabase(context);
                    // Passes the shortfall as a negative amount: count 3 with added 1 gives -2.
                    db.addToCart(productId, added - count);
                    db.close();
                    Toast.makeText(context, R.string.erreurechecmgs, Toast.LENGTH_SHORT).show();
                    // The host refresh happens only on a shortfall; a full success does nothing
                    // more here.
                    if (context instanceof ShoppingHostActivity) ((ShoppingHostActivity) context).onCartChanged();
                }
            }
        }.execute(account, productId);
    }
}
