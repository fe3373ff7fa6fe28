/*
 * Prepares wallet test state over HTTP and in the app's session. loadConfig copies server
 * parameters into UserSession, account and deposit create and fund users on the backend, and
 * transfer moves money between two of them. balance reads one currency total back, and signIn
 * writes the user into UserSession and the preference file that holds the PIN. Every backend call
 * goes through http, which sends JSON and returns the response body whatever the status. The tests
 * below call loadConfig before account and signIn, and read balance after the screen under test
 * has paid.
 */
package com.obrador.masolo.additions;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import app.store.UserSession;

/** Wallet test data: the signed-in user, the server's config in the session, accounts and balances on the backend stand-in. */
public final class WalletFixture {
    /**
     * Every account made here gets this PIN and signIn stores it, so the tests' PIN screens accept
     * it.
     */
    public static final String PIN = "123456";
    static final String API = "https://api.wallet.example:8543/api/wallet/";

    private WalletFixture() {
    }

    /**
     * Returns the response body as UTF-8 text. For status 400 or above it reads the error stream
     * instead of getInputStream, so a rejected request reaches the caller as its error body rather
     * than as an exception from the input stream.
     */
    public static String http(String method, String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        // Output is enabled only when there is a body; GET callers pass null and nothing is
        // written.
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) { o.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /** What SplashActivity does at launch: every active parameter of /v1/1/config into the session. */
    public static void loadConfig() throws Exception {
        // Each array element must carry parametername and parametervalue as strings, because
        // getString throws on a missing field.
        JSONArray a = new JSONArray(http("GET", API + "v1/1/config", null));
        for (int i = 0; i < a.length(); i++) {
            JSONObject p = a.getJSONObject(i);
            UserSession.put(p.getString("parametername"), p.getString("parametervalue"));
        }
    }

    /**
     * The response is discarded, so the caller is not told whether the number was already
     * registered; setUp methods repeat this call before every test.
     */
    public static void account(String msisdn, String first, String last) throws Exception {
        http("POST", API + "v1/account", new JSONObject().put("contactnumber", msisdn).put("noms", first)
                .put("prenom", last).put("pinapplication", PIN).toString());
    }

    /** A mobile-money top-up of the wallet, as AddWalletBalanceActivityb's payment posts it. */
    public static void deposit(String msisdn, String amount, String currency) throws Exception {
        // The payment API takes the number without its plus sign, both in the path and as
        // mobilesender: "+243812000002" becomes "243812000002".
        String m = msisdn.replace("+", "");
        http("POST", "https://api.payservice.example:8543/api/payapi/" + m + "/v1/buzysend1", new JSONObject()
                .put("mobilesender", m).put("quickaction", "eWalletQ-depot").put("amountpaid", amount)
                .put("countrylocation", "0").put("udevise", currency).put("codepin", "Orange Money")
                .put("saccountnumber", "243840000009").toString());
    }

    /** A wallet-to-wallet transfer as FinalPayActivity posts it (no fee); a receiver without a wallet leaves it pending. */
    public static void transfer(String from, String to, String amount, String currency) throws Exception {
        // The sender number without the plus sign serves as the path, mobilesender and
        // saccountnumber; the receiver is stripped the same way.
        String m = from.replace("+", "");
        http("POST", "https://api.payservice.example:8543/api/payapi/" + m + "/v1/buzysend1", new JSONObject()
                .put("mobilesender", m).put("mobilereceiver", to.replace("+", "")).put("quickaction", "Transfert")
                .put("amountpaid", amount).put("countrylocation", "0").put("udevise", currency).put("codepin", "QuickShare")
                .put("saccountnumber", m).put("noms", "Paul Kabeya à- Transfert").toString());
    }

    /**
     * Reads only the first element of the balance array and the field "balancequick" plus the
     * lower-cased currency, so "USD" reads balancequickusd; an empty array throws.
     */
    public static double balance(String msisdn, String currency) throws Exception {
        JSONArray a = new JSONArray(http("GET", API + msisdn.replace("+", "") + "/v1/balance", null));
        return a.getJSONObject(0).getDouble("balancequick" + currency.toLowerCase());
    }

    /** The user as registration leaves them: number, country, names and the PIN ChargementDataActivity stores. */
    public static void signIn(String msisdn, String first, String last) {
        UserSession.setPhoneNumber(msisdn);
        // The country code is given the full international number, and UserSession works out the
        // country from it.
        UserSession.setCountryCode(msisdn);
        UserSession.setFirstName(first);
        UserSession.setLastName(last);
        Context ctx = RuntimeEnvironment.getApplication();
        // commit writes the preference synchronously, so the PIN is stored before the activity
        // under test reads it.
        ctx.getSharedPreferences("GlobalsFuta", Context.MODE_PRIVATE).edit().putString("pin", PIN).commit();
    }
}
