// Stand-in for the app's own backend services (wallet API, shop PHP API, bank checkouts, static files, crash reports):
// one in-memory HTTP/HTTPS server on 127.0.0.1, written from what the app's code sends and parses.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static backend.Json.map;
import static backend.Json.str;

/**
 * Local replacement of every backend the app names. Ports: 8543 and 443 (HTTPS, key store from
 * -Dtest.tls.keystore / -Dtest.tls.password, PKCS12, SunJSSE), 80 and 3000 (HTTP). Host names are
 * told apart by path; the Host header is only read where two hosts share a path.
 */
public final class WalletServer {
    static final int[] HTTPS_PORTS = {8543, 443};
    static final int[] HTTP_PORTS = {80, 3000};

    private static final List<HttpServer> servers = new ArrayList<>();
    private static ExecutorService pool;
    private static Bank bank;

    private WalletServer() {}

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("WalletServer listening on 127.0.0.1 ports 8543, 443 (https) and 80, 3000 (http)");
        Thread.currentThread().join();
    }

    /** Starts all listeners with fresh state. Safe to call twice (the second call does nothing). */
    public static synchronized void start() throws Exception {
        if (!servers.isEmpty()) return;
        bank = new Bank(Json.obj(resource("config-params.json")), Json.obj(resource("data.json")));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "wallet-server");
            t.setDaemon(true);
            return t;
        });
        String host = System.getProperty("backend.bind", "127.0.0.1");
        try {
            SSLContext ssl = sslContext();
            for (int p : HTTPS_PORTS) {
                if (ssl == null) break;
                HttpsServer s = HttpsServer.create(new InetSocketAddress(host, p), 0);
                s.setHttpsConfigurator(new HttpsConfigurator(ssl));
                add(s);
            }
            for (int p : HTTP_PORTS) add(HttpServer.create(new InetSocketAddress(host, p), 0));
        } catch (Exception e) {
            stop();
            throw e;
        }
    }

    public static synchronized void stop() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
        if (pool != null) pool.shutdownNow();
        pool = null;
    }

    private static void add(HttpServer s) {
        s.createContext("/", WalletServer::handle);
        s.setExecutor(pool);
        s.start();
        servers.add(s);
    }

    private static SSLContext sslContext() throws Exception {
        String file = System.getProperty("test.tls.keystore");
        if (file == null || file.isEmpty()) {
            System.err.println("WalletServer: -Dtest.tls.keystore not set, HTTPS ports are not opened");
            return null;
        }
        char[] pw = System.getProperty("test.tls.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = WalletServer.class.getResourceAsStream("/backend/" + name)) {
            if (in == null) throw new IOException("missing resource backend/" + name);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ------------------------------------------------------------------ request/reply plumbing

    static final class Req {
        String method, host, path, rawQuery, body, contentType, auth;
        final Map<String, String> q = new LinkedHashMap<>();
        Map<String, Object> json() { return Json.obj(body); }
        String p(String k) { return q.getOrDefault(k, ""); }
        boolean has(String k) { return q.containsKey(k); }
    }

    static final class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        static Reply json(int status, Object o) { return new Reply(status, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8)); }
        static Reply json(Object o) { return json(200, o); }
        static Reply text(int status, String s) { return new Reply(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
        static Reply html(String s) { return new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Req q = new Req();
            q.method = ex.getRequestMethod();
            q.host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
            String rawPath = ex.getRequestURI().getRawPath();
            q.path = decode(rawPath).replaceAll("/{2,}", "/");
            q.rawQuery = ex.getRequestURI().getRawQuery();
            q.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            q.auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer\\s+", "");
            q.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            parseForm(q.rawQuery, q.q);
            String b = q.body.trim();
            if (q.contentType.contains("x-www-form-urlencoded") || (!b.isEmpty() && !b.startsWith("{") && !b.startsWith("[") && b.contains("=") && !b.contains("\n")))
                parseForm(b, q.q);
            Bank bk = bank;
            synchronized (bk) { r = route(bk, q); }
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = Reply.json(500, map("responseCode", "500", "responsedescription", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        if (r.body.length > 0) ex.getResponseBody().write(r.body);
        ex.close();
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8); } catch (RuntimeException e) { return s; }
    }

    /** "a&b=1&c=x%20y": keys without '=' are kept with an empty value (the shop API's verb style). */
    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String part : s.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                into.put(k, v);
            }
        }
    }

    private static Matcher m(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    // ------------------------------------------------------------------ routes, grouped by endpoint family

    static Reply route(Bank b, Req q) {
        String p = q.path;
        Matcher g;
        boolean post = !q.method.equals("GET");

        // configuration
        if (p.endsWith("/v1/1/config")) return Reply.json(b.configList());

        // accounts, account codes
        if ((g = m("/(?:api|apimoney)/[^/]+/v1/account", p)) != null && post) return Reply.json(b.upsertAccount(q.json()));
        if ((g = m(".*/([^/]+)/v1/account", p)) != null) {
            Map<String, String> a = b.account(g.group(1));
            return a == null ? Reply.json(404, map("responseCode", "1050", "responsedescription", "Account not found"))
                    : Reply.json(b.accountView(a));
        }
        if ((g = m(".*/([^/]+)/v3/acc", p)) != null) {
            Map<String, String> a = b.byCode(g.group(1));
            return a == null ? Reply.json(404, map("noms", "", "id", "", "uptokensys", "", "responseCode", "404"))
                    : Reply.json(map("noms", (a.getOrDefault("noms", "") + " " + a.getOrDefault("prenom", "")).trim(),
                    "id", Bank.s9(a.get("contactnumber")), "uptokensys", a.getOrDefault("uptokensys", ""), "codeid", a.get("codeid")));
        }

        // linked accounts
        if ((g = m(".*/([^/]+)/v3/bank", p)) != null) return Reply.json(b.link(g.group(1), q.json()));
        if ((g = m(".*/([^/]+)/v1/banks&acc=(.*)", p)) != null) {
            Map<String, String> a = b.account(g.group(1));
            return Reply.json(b.link(g.group(1), map("accountnumber", g.group(2), "accounttype", "1",
                    "accountname", a == null ? "" : a.getOrDefault("noms", ""), "account_status", "1")));
        }
        if ((g = m(".*/([^/]+)/v1/bank", p)) != null) return Reply.json(b.linked(g.group(1), q.p("type")));

        // balances, countries, fees, states, payout agents
        if ((g = m(".*/([^/]+)/v1/balance", p)) != null) return Reply.json(b.balances(g.group(1)));
        if (p.endsWith("/countrycheck/all")) return Reply.json(b.countries());
        if (p.endsWith("/countrycheck")) {
            Map<String, Object> c = b.country(q.p("countryCode"));
            return c == null ? Reply.json(404, map("countrycode", q.p("countryCode").trim(), "countryname", "", "app_code", q.p("appsId"), "countrystatus", "0"))
                    : Reply.json(b.countryView(c));
        }
        if (p.endsWith("/v1/countryfees")) return Reply.json(b.fees(q.p("countrycodea"), q.p("countrycodeb"), q.p("amount")));
        if (p.endsWith("/v1/countrystates")) return Reply.json(b.states(q.p("countryIso3"), q.p("countryName")));
        if (p.endsWith("/v1/creditoragentlist")) return Reply.json(b.agents(q.p("countryCode")));

        // control, payments, Interac party, settle
        if ((g = m(".*/([^/]+)/v1/controleclient", p)) != null) {
            String key = Bank.canon(g.group(1));
            if (!b.controlled.contains(key)) return Reply.text(404, "Client not under control");
            return Reply.json(map("contactnumber", key, "montantmin", "0", "montantmax", "0", "montnonpriscum", "0",
                    "montpriscum", "0", "createddate", Bank.now(), "counteur", "0", "email", b.accounts.containsKey(key) ? b.accounts.get(key).getOrDefault("email", "") : ""));
        }
        if ((g = m(".*/([^/]+)/v1/buzysend1", p)) != null) {
            Map<String, Object> r = b.pay(g.group(1), q.json());
            return r == null ? Reply.json(403, map("responseCode", "403", "responsedescription", "Client blocked, try later", "transactionId", "")) : Reply.json(r);
        }
        if ((g = m(".*/([^/]+)/v1/buzyparties", p)) != null) {
            Map<String, Object> r = b.party(g.group(1), q.p("qmsisdn"));
            return r == null ? Reply.json(404, map("responseCode", "404", "responsedescription", "No party for " + q.p("qmsisdn"))) : Reply.json(r);
        }
        if ((g = m(".*/([^/]+)/v4/paiement", p)) != null) {
            Map<String, Object> r = b.settle(g.group(1));
            return r == null ? Reply.json(404, map("responsecode", "404", "responsedesc", "Unknown transaction")) : Reply.json(r);
        }

        // history and reports
        if ((g = m(".*/([^/]+)/v[45]/activities(?:/?\\d*)", p)) != null) return Reply.json(b.activities(g.group(1), q.p("tag"), q.p("dt1"), q.p("dt2")));
        if ((g = m(".*/([^/]+)/v2/payments/005", p)) != null) return Reply.json(b.report(g.group(1), "pending"));
        if ((g = m(".*/([^/]+)/v2/payments", p)) != null) return Reply.json(b.report(g.group(1), "received"));
        if ((g = m(".*/([^/]+)/v4/payments", p)) != null) return Reply.json(b.report(g.group(1), "sent"));

        // KYC
        if ((g = m(".*/([^/]+)/identikyc(1?)", p)) != null) {
            boolean ok = b.saveKyc(g.group(1), q.json(), "1".equals(g.group(2)));
            return ok ? Reply.text(200, "200 Document recorded") : Reply.text(404, "404 Unknown account");
        }

        // likelemba
        if (p.endsWith("/likelemba")) {
            if (q.has("createlikebyadmin")) return Reply.json(b.createGroup(q.p("id"), q.json()));
            if (q.has("likelembalist")) return Reply.json(b.groupsOf(q.p("membrenumber")));
            Map<String, String> grp = b.groups.get(q.p("id"));
            return grp == null ? Reply.json(404, map("resultCode", "404", "resultDesc", "Unknown likelemba")) : Reply.json(grp);
        }
        if (p.endsWith("/likelembamembres")) {
            if (q.has("createlikembyadmin")) return Reply.json(b.addMember(q.p("id"), q.json()));
            return Reply.json(b.memberList(q.p("id")));
        }

        // donation campaigns
        if ((g = m(".*/([^/]+)/donation", p)) != null) {
            if (q.has("donlist")) return Reply.json(b.campaignList());
            String r = b.createCampaign(g.group(1), q.json());
            return Reply.text(Integer.parseInt(r.substring(0, 3)), r.substring(4));
        }

        // service bills
        if (p.endsWith("/boutique")) return Reply.json(b.boutiques());
        if (p.endsWith("/productservice")) {
            if (q.has("getServProducts")) return Reply.json(b.billLines(q.p("clientcode"), q.p("merchandid")));
            Map<String, Object> c = b.billClient(q.p("clientcode"));
            return c == null ? Reply.json(404, map("responseCode", "404", "responsedescription", "Unknown client code")) : Reply.json(c);
        }

        // shop
        if (p.endsWith("/orderdetails")) return Reply.json(b.orderDetails(q.p("clientid")));
        if (p.endsWith("/bankapi/api.php")) return equityCheckout(b, q);
        if (p.endsWith("/api.php") || p.endsWith("/api_tekela.php")) {
            if (q.has("GetCartProducts")) return Reply.json(b.cart(q.p("clientid")));
            if (q.has("GetProducts")) return Reply.json(b.products(q.p("productid")));
            if (q.has("GetHistoryOrders")) return Reply.json(b.orderList(q.p("clientid")));
            if (q.has("cart")) {
                String r = b.cartOp(q.p("cart"), q.q);
                return Reply.text(r.startsWith("error") ? 400 : 200, r);
            }
            if (q.has("get_tax_currency")) return Reply.json(map("currency_code", str(b.data, "taxCurrency"), "tax", "0"));
            if (q.has("getpaymethodlist")) return Reply.json(b.payMethods(q.p("boutiqueid")));
            return Reply.text(400, "unknown shop request");
        }

        // subscription (no card processor here: payments stay unpaid)
        if (p.startsWith("/serviceapi/")) return serviceApi(b, q);
        if (p.endsWith("/v1/createcustomer")) return Reply.json(201, b.recordSubscription(q.json()));
        if (p.equals("/stripe-key")) return Reply.json(map("publishableKey", str(b.data, "publishableKey"), "customer", "cus_" + b.code(14),
                "ephemeralKey", "ek_test_" + b.code(20), "paymentIntentClientSecret", "pi_" + b.code(16) + "_secret_" + b.code(12)));

        // MLM, referral
        if (p.endsWith("/v1/mlmpack")) return Reply.json(Bank.list(b.data, "mlmPackages"));
        if ((g = m(".*/([^/]+)/v1/mlm", p)) != null) return Reply.json(b.addMlm(g.group(1), q.json()));
        if ((g = m(".*/([^/]+)/v3/rx", p)) != null) return Reply.json(b.addReferral(g.group(1), q.json()));
        if ((g = m(".*/([^/]+)/v1/rx", p)) != null) return Reply.json(b.referralsOf(g.group(1)));

        // the gateway order status and the bank web checkouts
        if (p.endsWith("/gateway/api/order/refstatus")) return Reply.json(b.refStatus(q.p("ref")));
        return web(b, q);
    }

    private static Reply serviceApi(Bank b, Req q) {
        String p = q.path;
        if (p.endsWith("/authenticate")) {
            String t = b.issueToken(q.json());
            return t == null ? Reply.text(401, "Bad credentials") : Reply.text(200, t);
        }
        if (!b.tokens.contains(q.auth)) return Reply.json(401, map("error", "Missing or unknown bearer token"));
        if (p.endsWith("/stripe-key")) return Reply.json(map("publishableKey", str(b.data, "publishableKey")));
        if (p.endsWith("/create-customer")) return Reply.json(b.stripeCustomer(q.json()));
        if (p.endsWith("/create-subscription"))
            return Reply.json(map("error", "The payment could not be confirmed: no card processor is reachable from this server"));
        return Reply.json(404, map("error", "Unknown service call"));
    }

    private static Reply equityCheckout(Bank b, Req q) {
        String ref = q.p("uniqueID").isEmpty() || q.p("uniqueID").equals("null") ? "" : q.p("uniqueID");
        return Reply.html(Pages.equityCheckout(b.gatewayOrder("Equity", ref, q.q)));
    }

    /** Pages and files: bank checkouts, legal/help pages, logos and media, crash reports, demo contacts. */
    private static Reply web(Bank b, Req q) {
        String p = q.path;
        if (p.endsWith("/checkout/ubamobile.jsp")) {
            String ref = q.p("uniqueID").isEmpty() || q.p("uniqueID").equals("null") ? "" : q.p("uniqueID");
            return Reply.html(Pages.ubaCheckout(b.gatewayOrder("UBA", ref, q.q)));
        }
        if (p.endsWith("/callback/uba")) {
            Map<String, String> o = b.gatewayOrders.get(q.p("ref"));
            return Reply.html(Pages.page("Retour UBA", "<p id=\"status\">" + (o == null ? "UNKNOWN" : o.get("status")) + "</p>"));
        }
        if (p.equals("/uba/download.html")) {
            Map<String, String> o = b.gatewayOrders.get(q.p("Ref"));
            return Reply.html(Pages.page("Recu de paiement", "<p id=\"status\">" + (o == null ? "UNKNOWN" : o.get("status")) + "</p><p>Ref "
                    + Pages.esc(q.p("Ref")) + "</p>"));
        }
        if (p.equals("/uba/") || p.equals("/uba")) {
            String ref = q.p("Ref");
            boolean pay = !"cancel".equals(q.p("action"));
            b.gatewayOutcome(ref, pay ? "SUCCESSFUL" : "CANCELLED");
            if (q.host.contains("payhub")) {
                String url = "https://payportal.example/webappli/response?st=" + (pay ? "a" : "c") + "&Ref=" + Pages.enc(ref);
                return Reply.html(Pages.forward("Equity", pay ? "Paiement accepte" : "Paiement annule", url));
            }
            if (!pay) return Reply.html(Pages.page("Paiement annule", "<p id=\"status\">CANCELLED</p>"));
            return Reply.html(Pages.forward("UBA", "Paiement accepte", "https://merchant-portal.example/uba/download.html?Ref=" + Pages.enc(ref)));
        }
        if (p.equals("/webappli/response")) {
            String st = q.p("st"), ref = q.p("Ref");
            b.gatewayOutcome(ref, "a".equals(st) ? "SUCCESSFUL" : "c".equals(st) ? "CANCELLED" : "REFUSED");
            Map<String, String> o = b.gatewayOrders.get(ref);
            return Reply.html(Pages.page("Resultat du paiement", "<p id=\"status\">" + (o == null ? "UNKNOWN" : o.get("status")) + "</p>"));
        }
        if (p.equals("/initpay")) return Reply.html(Pages.page("Initialisation du paiement", "<p>Veuillez patienter...</p>"));
        if (p.endsWith("/callback/dlfile")) {
            byte[] img = q.has("id") ? b.campaignImage(q.p("id")) : null;
            String label = q.has("id") ? q.p("id") : q.p("countryCode") + q.p("creditorType") + q.p("accountPrefix") + q.p("payMethod");
            return new Reply(200, "image/png", img != null && img.length > 0 ? img : Pages.png(label));
        }
        if (p.endsWith("/callback/acrarep")) {
            b.crashReports.add(q.body);
            return Reply.text(200, "OK");
        }
        if (p.equals("/json/contacts.json")) {
            List<Object> out = new ArrayList<>();
            for (Map<String, String> a : b.accounts.values())
                out.add(map("name", (a.getOrDefault("noms", "") + " " + a.getOrDefault("prenom", "")).trim(), "email", a.getOrDefault("email", ""),
                        "image", "https://files.example/callback/dlfile?contact=" + a.get("contactnumber"), "phone", "+" + a.get("contactnumber")));
            return Reply.json(out);
        }
        if (p.endsWith(".pdf")) return new Reply(200, "application/pdf", Pages.pdf("Conditions generales d'utilisation"));
        if (p.endsWith("/privacy_policy.html") || p.equals("/privacyPolicy"))
            return Reply.html(Pages.page("Politique de confidentialite", "<p>Les donnees du portefeuille sont conservees sur ce serveur de test uniquement.</p>"));
        if (p.equals("/frais")) return Reply.html(Pages.page("Frais", "<p>Commission de transfert : " + b.config.get("commission")
                + " %. Frais carte : " + b.config.get("FraisUBA") + " %.</p>"));
        if (p.equals("/beneficiaire")) return Reply.html(Pages.page("Beneficiaire", "<p>Le beneficiaire recoit le montant net des frais.</p>"));
        if (p.equals("/don")) return Reply.html(Pages.page("Campagne de dons", "<p>Campagne " + Pages.esc(q.p("id")) + "</p>"));
        if (p.startsWith("/store/apps/details")) return Reply.html(Pages.page("Mise a jour", "<p>" + Pages.esc(q.p("id")) + "</p>"));
        if (p.equals("/") || p.isEmpty()) {
            String title = q.host.contains("service") ? "Aide : retrait" : q.host.contains("wallet") ? "Aide : depot" : "Accueil";
            return Reply.html(Pages.page(title, "<p>Choisissez un compte, saisissez le montant puis confirmez avec votre PIN.</p>"));
        }
        return Reply.json(404, map("responseCode", "404", "responsedescription", "No route for " + q.method + " " + p));
    }
}
