// Stand-in for the app's wallet backend state: accounts, wallets, payments and the side services, in memory.
package backend;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import static backend.Json.map;
import static backend.Json.str;

/** All server state and the business rules; every method is called under the server's lock. */
final class Bank {
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String PLATFORM = "platform";

    final Map<String, String> config;                  // parameter name -> value (all served with status "1")
    final Map<String, Object> data;                    // reference data (countries, agents, shops, ...)
    final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();   // canonical msisdn -> account
    final Map<String, Map<String, Double>> wallets = new HashMap<>();          // wallet key -> currency -> balance
    final Map<String, Map<String, Double>> bonus = new HashMap<>();            // msisdn -> currency -> referral bonus
    final List<Map<String, String>> txs = new ArrayList<>();                   // payment rows, newest last
    final Map<String, List<Map<String, String>>> links = new HashMap<>();      // owner -> linked accounts
    final Map<String, Map<String, String>> kyc = new HashMap<>();              // msisdn -> latest KYC record
    final Map<String, Map<String, String>> groups = new LinkedHashMap<>();     // likelemba id -> group
    final Map<String, List<Map<String, String>>> members = new HashMap<>();    // likelemba id -> members
    final List<Map<String, String>> campaigns = new ArrayList<>();
    final Map<String, Map<String, Object>> bills = new LinkedHashMap<>();      // client code -> client (+ lines)
    final Map<String, Map<String, Integer>> carts = new HashMap<>();           // msisdn -> product id -> qty
    final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();     // order id -> order (+ lines)
    final List<Map<String, String>> referrals = new ArrayList<>();
    final List<Map<String, String>> mlm = new ArrayList<>();
    final Map<String, Map<String, String>> gatewayOrders = new LinkedHashMap<>();
    final Set<String> tokens = new HashSet<>();
    final Map<String, Map<String, String>> stripeCustomers = new LinkedHashMap<>();
    final List<Map<String, String>> subscriptions = new ArrayList<>();
    final List<String> crashReports = new ArrayList<>();
    final Set<String> controlled = new HashSet<>();
    private final Random rnd = new Random();
    private int seq;

    @SuppressWarnings("unchecked")
    Bank(Map<String, Object> configFile, Map<String, Object> data) {
        this.config = new LinkedHashMap<>();
        for (String k : configFile.keySet()) config.put(k, str(configFile, k));
        String v = System.getProperty("backend.appVersion");
        if (v != null) config.put("appVersion", v);
        this.data = data;
        for (Object c : list(data, "controlledClients")) controlled.add(canon(c.toString()));
        for (Map<String, Object> c : (List<Map<String, Object>>) (List<?>) list(data, "billClients")) {
            Map<String, Object> copy = new LinkedHashMap<>(c);
            List<Map<String, String>> lines = new ArrayList<>();
            for (Map<String, Object> l : (List<Map<String, Object>>) c.get("lines")) {
                Map<String, String> line = strings(l);
                line.put("paid", "0");
                lines.add(line);
            }
            copy.put("lines", lines);
            bills.put(str(c, "clientcode").toUpperCase(Locale.ROOT), copy);
        }
    }

    // ---------------------------------------------------------------- helpers

    @SuppressWarnings("unchecked")
    static List<Object> list(Map<String, Object> m, String k) {
        Object o = m.get(k);
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> rows(String k) { return (List<Map<String, Object>>) (List<?>) list(data, k); }

    static Map<String, String> strings(Map<String, Object> m) {
        Map<String, String> r = new LinkedHashMap<>();
        for (String k : m.keySet()) r.put(k, str(m, k));
        return r;
    }

    /** The MSISDN forms (812345678, 243812345678, +243812345678, 0812345678) give one key. */
    static String canon(String raw) {
        if (raw == null) return "";
        String d = raw.replaceAll("[^0-9]", "");
        if (d.startsWith("243") && d.length() >= 12) return d.substring(0, 12);
        if (d.length() == 9) return "243" + d;
        if (d.length() == 10 && d.startsWith("0")) return "243" + d.substring(1);
        return d;
    }

    static String s9(String canon) { return canon.startsWith("243") && canon.length() == 12 ? canon.substring(3) : canon; }

    /** Wallet key for a payee: a phone number, or a named holder (group, shop) kept as text. */
    static String walletKey(String raw) {
        if (raw == null || raw.trim().isEmpty() || raw.equals("null")) return "";
        return raw.matches(".*[A-Za-z].*") ? "id:" + raw.trim() : canon(raw);
    }

    static double num(String s) {
        try { return Double.parseDouble(s.trim().replace(",", ".")); } catch (RuntimeException e) { return Double.NaN; }
    }

    static String money(double d) { return String.format(Locale.ROOT, "%.2f", d); }

    static String now() { return LocalDateTime.now().format(TS); }

    String newTid() { return "TRX" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%06d", ++seq); }

    String code(int n) {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < n; k++) b.append(abc.charAt(rnd.nextInt(abc.length())));
        return b.toString();
    }

    double balance(String key, String cur) { return wallets.getOrDefault(key, new HashMap<>()).getOrDefault(cur, 0.0); }

    void credit(String key, String cur, double amt) {
        wallets.computeIfAbsent(key, k -> new HashMap<>()).merge(cur, amt, Double::sum);
    }

    /**
     * Credits a payment's beneficiary. The send screen's payment names what he receives, "bank;currencyB;amountPayB" (its
     * amount at the countryfees rate, in his currency): he gets that, less the fee's share. One that names nothing (the chat
     * panel's) keeps its currency where his wallet holds it, his own currency and, in a Congo wallet, dollars too; else it is
     * credited at the day's rates in his own currency.
     */
    void payee(String to, String cur, double amount, double net, String named) {
        String[] n = (named == null ? "" : named).split(";");
        String curB = n.length > 2 ? n[1].trim().toUpperCase(Locale.ROOT) : "";
        double amountB = n.length > 2 ? num(n[2]) : Double.NaN;
        @SuppressWarnings("unchecked") Map<String, Object> rates = (Map<String, Object>) data.get("ratesPerUsd");
        if (amountB > 0 && rates.containsKey(curB)) { credit(to, curB, amountB * net / amount); return; }
        String home = accounts.containsKey(to) ? homeCurrency(to) : cur;
        if (cur.equals(home) || home.equals("CDF") && cur.equals("USD")) { credit(to, cur, net); return; }
        credit(to, home, net * rate(home) / rate(cur));
    }

    /** The whole wallet, every purse at the day's rates, in one currency. */
    double worth(String key, String cur) {
        double w = 0;
        for (Map.Entry<String, Double> e : wallets.getOrDefault(key, new HashMap<>()).entrySet()) w += e.getValue() * rate(cur) / rate(e.getKey());
        return w;
    }

    /** Pays from the purse of that currency first, the rest from the other purses at the day's rates. */
    boolean debit(String key, String cur, double amt) {
        if (worth(key, cur) + 1e-9 < amt) return false;
        double rest = amt - Math.min(Math.max(balance(key, cur), 0), amt);
        credit(key, cur, rest - amt);
        for (Map.Entry<String, Double> e : wallets.getOrDefault(key, new HashMap<>()).entrySet()) {
            double take = e.getKey().equals(cur) ? 0 : Math.min(rest, e.getValue() * rate(cur) / rate(e.getKey()));
            if (take <= 0) continue;
            e.setValue(e.getValue() - take * rate(e.getKey()) / rate(cur));
            rest -= take;
        }
        return true;
    }

    Map<String, Object> country(String code) {
        String c = code == null ? "" : code.trim().toUpperCase(Locale.ROOT);
        for (Map<String, Object> m : rows("countries"))
            if (c.equals(str(m, "iso2")) || c.equals(str(m, "iso3")) || c.equalsIgnoreCase(str(m, "countryname"))) return m;
        return null;
    }

    double rate(String cur) {
        @SuppressWarnings("unchecked") Map<String, Object> r = (Map<String, Object>) data.get("ratesPerUsd");
        double v = num(str(r, cur == null ? "" : cur.toUpperCase(Locale.ROOT)));
        return Double.isNaN(v) ? 1 : v;
    }

    double cfg(String name) {
        double v = num(config.getOrDefault(name, "0"));
        return Double.isNaN(v) ? 0 : v;
    }

    // ---------------------------------------------------------------- config

    List<Object> configList() {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, String> e : config.entrySet())
            out.add(map("parametername", e.getKey(), "parametervalue", e.getValue(), "parameterstatus", "1"));
        return out;
    }

    // ---------------------------------------------------------------- accounts

    Map<String, String> account(String anyForm) { return accounts.get(canon(anyForm)); }

    Map<String, Object> accountView(Map<String, String> a) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"noms", "prenom", "email", "contactnumber", "iduploaded", "idtypeupload", "translimit", "limitj",
                "limitm", "limitcountj", "limitin", "limitout", "phoneserial", "partyid", "astatus", "promo", "webpin", "codeid",
                "countrylocation", "nationalite", "residenceville", "datenaissance", "langues"})
            m.put(k, a.getOrDefault(k, ""));
        m.put("responseCode", "001");
        return m;
    }

    /** Creates the account (001) or reports that it exists (002); the stored PIN is returned either way. */
    Map<String, Object> upsertAccount(Map<String, Object> b) {
        String key = canon(str(b, "contactnumber"));
        if (key.isEmpty()) return map("responseCode", "014", "responsedescription", "contactnumber missing", "codeid", "", "pinapplication", "", "email", "");
        Map<String, String> a = accounts.get(key);
        String rc = "002";
        if (a == null) {
            rc = "001";
            a = new LinkedHashMap<>();
            @SuppressWarnings("unchecked") Map<String, Object> def = (Map<String, Object>) data.get("accountDefaults");
            a.putAll(strings(def));
            a.put("contactnumber", key);
            a.put("pinapplication", str(b, "pinapplication"));
            a.put("codeid", "QS" + s9(key));
            a.put("partyid", "PTY" + s9(key));
            a.put("iduploaded", "no");
            a.put("idtypeupload", "no");
            a.put("interacanswer", code(6).toLowerCase(Locale.ROOT));
            a.put("createddate", now());
            accounts.put(key, a);
            for (String c : new String[]{"USD", "CDF", "CAD"}) credit(key, c, 0);
        }
        for (String k : new String[]{"noms", "prenom", "email", "countrylocation", "tokenfcm", "langues", "translimit", "datenaissance",
                "nationalite", "residenceville", "phoneserial", "uptokensys"}) {
            String v = str(b, k);
            if (!v.isEmpty() && !v.equals("null")) a.put(k, v);
        }
        if (a.getOrDefault("pinapplication", "").isEmpty()) a.put("pinapplication", str(b, "pinapplication"));
        return map("responseCode", rc, "responsedescription", rc.equals("001") ? "Account created" : "Account exists",
                "codeid", a.get("codeid"), "pinapplication", a.get("pinapplication"), "email", a.getOrDefault("email", ""));
    }

    /** Finds a member/referrer by account code or by any MSISDN form. */
    Map<String, String> byCode(String code) {
        String c = code == null ? "" : code.trim();
        for (Map<String, String> a : accounts.values())
            if (a.get("codeid").equalsIgnoreCase(c)) return a;
        return c.matches("\\+?[0-9 ]{9,15}") ? account(c) : null;
    }

    // ---------------------------------------------------------------- linked accounts

    Map<String, Object> link(String ownerSeg, Map<String, Object> b) {
        String owner = canon(ownerSeg.isEmpty() ? str(b, "mobilesender") : ownerSeg);
        String number = str(b, "accountnumber").replace(" ", "");
        if (owner.isEmpty() || number.isEmpty())
            return map("responseCode", "014", "responsedescription", "Owner or account number missing", "transactionId", "");
        if (!number.startsWith("4503") && number.replaceAll("[^0-9]", "").length() >= 9 && number.length() <= 13) number = canon(number);
        List<Map<String, String>> l = links.computeIfAbsent(owner, k -> new ArrayList<>());
        String tid = newTid();
        for (Map<String, String> x : l)
            if (x.get("accountnumber").equals(number))
                return map("responseCode", "002", "responsedescription", "Account already linked", "transactionId", tid);
        Map<String, String> acc = new LinkedHashMap<>();
        for (String k : new String[]{"accounttype", "accountname", "accountpin_cvv", "account_expdate", "account_status", "account_bal", "account_create"})
            acc.put(k, str(b, k));
        acc.put("accountnumber", number);
        acc.put("mobilesender", str(b, "mobilesender").isEmpty() ? owner : str(b, "mobilesender"));
        if (acc.get("accounttype").isEmpty()) acc.put("accounttype", "1");
        if (acc.get("account_status").isEmpty()) acc.put("account_status", "1");
        if (acc.get("account_bal").isEmpty()) acc.put("account_bal", "0");
        if (acc.get("account_create").isEmpty()) acc.put("account_create", now());
        if (acc.get("account_expdate").isEmpty()) acc.put("account_expdate", acc.get("account_create"));
        l.add(acc);
        return map("responseCode", "001", "responsedescription", "Account linked", "transactionId", tid);
    }

    List<Object> linked(String ownerSeg, String type) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> x : links.getOrDefault(canon(ownerSeg), new ArrayList<>()))
            if (type == null || type.isEmpty() || type.equals(x.get("accounttype"))) out.add(x);
        return out;
    }

    // ---------------------------------------------------------------- balances, countries, fees

    List<Object> balances(String seg) {
        String key = canon(seg);
        List<Object> out = new ArrayList<>();
        if (!accounts.containsKey(key)) return out;
        Map<String, Double> bb = bonus.getOrDefault(key, new HashMap<>());
        // Dollars are the purses other than francs at the day's rates, francs the CDF purse: MainActivity's header and quick-send
        // check read both side by side whatever the holder's country, and a Congo holder's balance tab the dollars.
        out.add(map("balancequickusd", money(worth(key, "USD") - balance(key, "CDF") / rate("CDF")), "balancequickcdf", money(balance(key, "CDF")),
                "balancequickcad", money(worth(key, homeCurrency(key))), "balancebonususd", money(bb.getOrDefault("USD", 0.0)),
                "balancebonuscdf", money(bb.getOrDefault("CDF", 0.0)), "balancedevice", "USD"));
        return out;
    }

    /** The currency of the holder's own country: the one registered, else the one its number dials. */
    String homeCurrency(String key) {
        Map<String, Object> c = country(accounts.get(key).getOrDefault("countrylocation", ""));
        for (Map<String, Object> m : rows("countries")) if (c == null && key.startsWith(str(m, "dial"))) c = m;
        return c == null ? "USD" : str(c, "countrycurrency");
    }

    Map<String, Object> countryView(Map<String, Object> c) {
        return map("id", str(c, "id"), "app_code", str(c, "app_code"), "countrycode", str(c, "iso2"),
                "countrycurrency", str(c, "countrycurrency"), "countryname", str(c, "countryname"), "countrystatus", str(c, "countrystatus"));
    }

    List<Object> countries() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : rows("countries")) out.add(countryView(c));
        return out;
    }

    Map<String, Object> fees(String a, String b, String amountText) {
        Map<String, Object> ca = country(a), cb = country(b);
        String curA = ca == null ? "USD" : str(ca, "countrycurrency"), curB = cb == null ? curA : str(cb, "countrycurrency");
        double amount = num(amountText);
        double fee = Double.isNaN(amount) ? 0 : Math.round(amount * cfg("commission")) / 100.0;
        double fx = rate(curB) / rate(curA);
        boolean ok = ca != null && cb != null && "1".equals(str(cb, "countrystatus"));
        return map("fraisapplied", money(fee), "qstatus", ok ? "1" : "0", "currencya", curA, "currencyb", curB,
                "qrateexchange", new java.math.BigDecimal(fx).setScale(6, java.math.RoundingMode.HALF_EVEN).stripTrailingZeros().toPlainString(), "commission", config.getOrDefault("commission", "0"),
                "countrycodea", a, "countrycodeb", b);
    }

    List<Object> states(String iso3, String name) {
        Map<String, Object> c = country(iso3 == null || iso3.isEmpty() ? name : iso3);
        List<Object> out = new ArrayList<>();
        if (c == null) return out;
        @SuppressWarnings("unchecked") Map<String, Object> st = (Map<String, Object>) data.get("states");
        int n = 0;
        for (Object s : list(st, str(c, "iso3")))
            out.add(map("statecode", str(c, "iso2") + "-" + (++n), "statename", s.toString(), "countryname", str(c, "countryname")));
        return out;
    }

    List<Object> agents(String countryCode) {
        Map<String, Object> c = country(countryCode);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : rows("agents")) {
            if (c != null && !str(c, "iso2").equals(str(a, "countrycode"))) continue;
            Map<String, Object> m = new LinkedHashMap<>(a);
            m.put("accountimage", "https://files.example/callback/dlfile?CreditorAgent&countryCode=" + str(a, "countrycode")
                    + "&creditorType=" + str(a, "creditortype") + "&accountPrefix=" + str(a, "accountprefix"));
            out.add(m);
        }
        return out;
    }

    // ---------------------------------------------------------------- Interac party

    Map<String, Object> party(String partySeg, String qmsisdn) {
        Map<String, String> a = account(qmsisdn);
        if (a == null) for (Map<String, String> x : accounts.values()) if (x.get("partyid").equals(partySeg)) a = x;
        if (a == null) return null;
        String key = a.get("contactnumber");
        Map<String, Object> c = country(a.getOrDefault("countrylocation", ""));
        if (c == null) c = key.startsWith("243") ? country("CD") : country("CA");
        String dial = str(c, "dial"), cur = str(c, "countrycurrency");
        double pending = 0;
        for (Map<String, String> t : txs)
            if (key.equals(t.get("_from")) && "005".equals(t.get("responsecode")) && cur.equals(t.get("udevise"))) pending += num(t.get("amountpaid"));
        double lim = num(a.getOrDefault("limitj", "0"));
        return map("country", str(c, "countryname"), "mobileCountryCode", dial,
                "mobileNumber", key.startsWith(dial) ? key.substring(dial.length()) : key, "emailAddress", a.getOrDefault("email", ""),
                "kycStatus", "yes".equals(a.get("iduploaded")) ? "VERIFIED" : "PENDING", "walletId", a.get("partyid"),
                "walletUUID", UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString(),
                "balance", money(balance(key, cur)), "actualBalance", money(balance(key, cur) + pending), "pendingAmount", money(pending),
                "currencyCode", cur, "countryCode", str(c, "iso2"), "loadWalletEmail", "load-" + s9(key) + "@walletservice.example",
                "answer", a.get("interacanswer"), "transactionLimit", a.getOrDefault("translimit", ""),
                "dailyLimit", a.getOrDefault("limitj", ""), "weeklyLimit", Double.isNaN(lim) ? "" : money(lim * 7),
                "monthlyLimit", a.getOrDefault("limitm", ""), "responseCode", "200");
    }

    // ---------------------------------------------------------------- payment engine

    /** Money from outside the wallet: the app names its card, bank and Interac sources by a paying account starting 4503. */
    static boolean external(String saccount) {
        return saccount.startsWith("4503");
    }

    Map<String, Object> payResult(String rc, String desc, String tid) {
        return map("responseCode", rc, "responsedescription", desc, "transactionId", tid);
    }

    void record(String tid, Map<String, Object> b, String rc, String desc, String from, String to, double amount, double fee, String cur) {
        Map<String, String> t = new LinkedHashMap<>();
        for (String k : new String[]{"mobilesender", "quickaction", "amountpaid", "mobilereceiver", "saccountnumber", "noms", "codepin", "trcomments", "trcomments_nbre"})
            t.put(k, str(b, k));
        t.put("amountpaid", money(amount));
        t.put("udevise", cur);
        t.put("logdate", now());
        t.put("transactionid", tid);
        t.put("responsecode", rc);
        t.put("responsedesc", desc);
        t.put("_from", from);
        t.put("_to", to);
        t.put("_fee", money(fee));
        txs.add(t);
    }

    /** POST …/v1/buzysend1: returns null for "try later" (HTTP 403), else the JSON answer. */
    Map<String, Object> pay(String pathSeg, Map<String, Object> b) {
        String qa = str(b, "quickaction");
        String sender = canon(str(b, "mobilesender"));
        if (sender.isEmpty()) sender = canon(str(b, "clientid").isEmpty() ? pathSeg : str(b, "clientid"));
        if (controlled.contains(sender)) return null;
        String tid = newTid();
        double amount = num(str(b, "amountpaid"));
        double fee = num(str(b, "countrylocation"));
        if (Double.isNaN(fee) || fee < 0) fee = 0;
        String cur = str(b, "udevise").trim().toUpperCase(Locale.ROOT);
        if (cur.isEmpty() || cur.equals("NULL")) cur = "USD";
        // The bill or campaign paid for is named before the "|" the send path adds (the agent chosen); a bill is paid in its own currency.
        String ref = str(b, "trcomments_nbre").split("\\|")[0];
        Map<String, String> bill = qa.equals("Shopping-SP") ? billLine(ref) : null;
        if (bill != null) cur = bill.get("currency");
        // DepositActivity's deposits (Interac, bank transfer) name no paying account but the deposit: the amount is what
        // the user deposits and the screen's fee comes on top of it.
        boolean feeOnTop = qa.equals("eWalletQ-depot") && str(b, "codepin").contains("eWalletQ-depot");
        if (Double.isNaN(amount) || amount <= 0 || fee > amount && !feeOnTop) return payResult("013", "Invalid amount", tid);
        if (!accounts.containsKey(sender)) return payResult("014", "Unknown sender account", tid);
        boolean ext = external(str(b, "saccountnumber"));
        double net = amount - fee;
        String recvRaw = str(b, "mobilereceiver");
        String to;
        switch (qa) {
            case "eWalletQ-depot":
                credit(sender, cur, feeOnTop ? amount : net);
                credit(PLATFORM, cur, fee);
                record(tid, b, "004", "Deposit credited", "", sender, amount, fee, cur);
                return payResult("001", "Deposit credited", tid);
            case "eWalletQ-retrait":
                if (!debit(sender, cur, amount)) return payResult("051", "Insufficient funds", tid);
                credit(PLATFORM, cur, fee);
                record(tid, b, "004", "Withdrawal paid out to " + str(b, "saccountnumber"), sender, "", amount, fee, cur);
                return payResult("001", "Withdrawal paid out", tid);
            case "Retirer": {
                Map<String, Double> bb = bonus.computeIfAbsent(sender, k -> new HashMap<>());
                if (bb.getOrDefault(cur, 0.0) + 1e-9 < amount) return payResult("051", "Insufficient bonus balance", tid);
                bb.merge(cur, -amount, Double::sum);
                credit(sender, cur, net);
                credit(PLATFORM, cur, fee);
                record(tid, b, "004", "Bonus withdrawn", sender, sender, amount, fee, cur);
                return payResult("001", "Bonus withdrawn", tid);
            }
            case "eLikelemba-retirer": {
                to = walletKey(recvRaw);
                Map<String, String> g = groupFor(sender, ref, true);
                if (g == null) return payResult("014", "No likelemba turn for this member", tid);
                // Paid out in the group's currency: the send screen names the group's figure in the sender's currency.
                String dev = g.get("devise");
                double cut = fee * rate(dev) / rate(cur);
                if (!debit(to, dev, amount)) return payResult("051", "Insufficient likelemba funds", tid);
                credit(sender, dev, amount - cut);
                credit(PLATFORM, dev, cut);
                nextCycle(g);
                record(tid, b, "004", "Likelemba payout", to, sender, amount, cut, dev);
                return payResult("001", "Likelemba payout", tid);
            }
            case "Shopping": {
                // What is paid is the buyer's cart held here, in its products' currency, each supplier for its lines: the send
                // screen pays the cart's total, with its fee, in the sender's currency.
                Map<String, Double> lines = new LinkedHashMap<>();
                String dev = cur;
                for (Map.Entry<String, Integer> e : carts.getOrDefault(sender, new HashMap<>()).entrySet()) {
                    Map<String, Object> p = product(e.getKey());
                    dev = str(p, "devise");
                    lines.merge(supplierWallet(str(p, "supplierid")), num(str(p, "prixunit")) * e.getValue(), Double::sum);
                }
                if (lines.isEmpty()) break;
                double total = 0, cut = fee * rate(dev) / rate(cur);
                for (double v : lines.values()) total += v;
                if (!ext && !debit(sender, dev, total)) return payResult("051", "Insufficient funds", tid);
                for (Map.Entry<String, Double> l : lines.entrySet()) credit(l.getKey(), dev, l.getValue() * (total - cut) / total);
                credit(PLATFORM, dev, cut);
                record(tid, b, "004", "Paid", ext ? "" : sender, lines.keySet().iterator().next(), total, cut, dev);
                return payResult("001", "Paid", tid);
            }
            case "SouscriptionMLM":
                if (!ext && !debit(sender, cur, amount)) return payResult("051", "Insufficient funds", tid);
                credit(PLATFORM, cur, amount);
                record(tid, b, "004", "MLM subscription paid", sender, PLATFORM, amount, fee, cur);
                return payResult("001", "MLM subscription paid", tid);
            case "WalletQ-InteractTrans":
            case "WalletQ-BankTrans": {
                String r = canon(recvRaw);
                to = accounts.containsKey(r) && !r.equals(sender) ? r : sender;
                // Paid from the sender's own wallet (SendMoneyActivity's path) rather than by the bank.
                boolean fromWallet = !to.equals(sender) && canon(str(b, "saccountnumber")).equals(sender);
                if (fromWallet && !debit(sender, cur, amount)) return payResult("051", "Insufficient funds", tid);
                payee(to, cur, amount, net, str(b, "trcomments"));
                credit(PLATFORM, cur, fee);
                record(tid, b, fromWallet ? "004" : "001", fromWallet ? "Paid" : "Funded by bank transfer", fromWallet ? sender : "", to, amount, fee, cur);
                return payResult("001", "Accepted", tid);
            }
            default:
                break;
        }
        // Transfers, scan-pay, likelemba contributions, donations, shop and bill payments.
        if (qa.startsWith("Shopping") && !qa.equals("Shopping-SP") && recvRaw.contains("-")) {
            String[] parts = recvRaw.split(";")[0].split("-");
            to = supplierWallet(parts.length > 2 ? parts[2] : parts[0]);
        } else {
            to = walletKey(recvRaw);
        }
        // A likelemba's pot is its creator's wallet: the creator's own contribution is taken like any member's.
        if (to.isEmpty() || to.equals(sender) && !qa.equals("eLikelemba-cotise")) return payResult("014", "Invalid beneficiary", tid);
        // A contribution is the one its group (named before the "|") holds, in the group's currency: the send screen pays
        // that figure, with its fee, in the sender's currency.
        Map<String, String> lik = qa.startsWith("eLikelemba") ? groupFor(sender, ref, false) : null;
        if (lik != null) {
            fee = fee * rate(lik.get("devise")) / rate(cur);
            cur = lik.get("devise");
            amount = num(lik.get("montant"));
            net = amount - fee;
        }
        if (!ext && !debit(sender, cur, amount)) return payResult("051", "Insufficient funds", tid);
        credit(PLATFORM, cur, fee);
        boolean holder = !to.matches("[0-9]+") || qa.startsWith("e") || qa.startsWith("Shopping");
        if (!holder && !accounts.containsKey(to)) {
            record(tid, b, "005", "Pending: beneficiary has no wallet yet", sender, to, amount, fee, cur);
            return payResult("005", "Pending: beneficiary has no wallet yet", tid);
        }
        if (holder) credit(to, cur, net); else payee(to, cur, amount, net, str(b, "trcomments"));
        if (lik != null) contribute(lik, sender, net, cur);
        if (qa.startsWith("eCollect")) collect(ref, net, cur);
        if (bill != null && amount + 0.005 >= num(bill.get("amount"))) bill.put("paid", "1");
        record(tid, b, "004", "Paid", ext ? "" : sender, to, amount, fee, cur);
        return payResult("001", "Paid", tid);
    }

    /** GET …/{tid}/v4/paiement: settles a held or bank-funded payment. */
    Map<String, Object> settle(String tid) {
        for (Map<String, String> t : txs) {
            if (!t.get("transactionid").equals(tid)) continue;
            String rc = t.get("responsecode");
            if ("005".equals(rc)) {
                String to = t.get("_to");
                if (!accounts.containsKey(to)) return map("responsecode", "005", "responsedesc", "Beneficiary has no wallet yet");
                payee(to, t.get("udevise"), num(t.get("amountpaid")), num(t.get("amountpaid")) - num(t.get("_fee")), t.get("trcomments"));
                t.put("responsecode", "004");
                t.put("responsedesc", "Paid");
                return map("responsecode", "002", "responsedesc", "Paid");
            }
            if ("001".equals(rc)) {
                t.put("responsecode", "004");
                t.put("responsedesc", "Paid");
                return map("responsecode", "004", "responsedesc", "Paid");
            }
            return map("responsecode", "002", "responsedesc", "Already paid");
        }
        return null;
    }

    // ---------------------------------------------------------------- history and reports

    static Map<String, Object> rowView(Map<String, String> t) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"mobilesender", "quickaction", "amountpaid", "logdate", "mobilereceiver", "transactionid", "udevise",
                "saccountnumber", "responsecode", "responsedesc", "noms", "codepin"}) m.put(k, t.getOrDefault(k, ""));
        return m;
    }

    boolean mine(Map<String, String> t, String key) {
        return key.equals(t.get("_from")) || key.equals(t.get("_to")) || key.equals(canon(t.get("mobilesender")));
    }

    /** tag 4: last dt1 days; 3 and 2: since dt1; 1: from dt1 to dt2; anything else: all. */
    List<Object> activities(String seg, String tag, String dt1, String dt2) {
        String key = canon(seg);
        LocalDate from = null, to = null;
        try {
            if ("4".equals(tag)) from = LocalDate.now().minusDays(Long.parseLong(dt1.trim()));
            else if ("3".equals(tag) || "2".equals(tag)) from = LocalDate.parse(dt1.trim());
            else if ("1".equals(tag)) { from = LocalDate.parse(dt1.trim()); to = LocalDate.parse(dt2.trim()); }
        } catch (RuntimeException e) { from = null; to = null; }
        List<Object> out = new ArrayList<>();
        for (int k = txs.size() - 1; k >= 0; k--) {
            Map<String, String> t = txs.get(k);
            if (!mine(t, key)) continue;
            LocalDate d = LocalDate.parse(t.get("logdate").substring(0, 10));
            if (from != null && d.isBefore(from)) continue;
            if (to != null && d.isAfter(to)) continue;
            out.add(rowView(t));
        }
        return out;
    }

    /** kind: "sent", "received" or "pending". */
    List<Object> report(String seg, String kind) {
        String key = canon(seg);
        List<Object> out = new ArrayList<>();
        for (int k = txs.size() - 1; k >= 0; k--) {
            Map<String, String> t = txs.get(k);
            boolean sent = key.equals(canon(t.get("mobilesender")));
            boolean ok = kind.equals("sent") ? sent
                    : kind.equals("pending") ? sent && "005".equals(t.get("responsecode"))
                    : key.equals(t.get("_to")) && !sent && !"005".equals(t.get("responsecode"));
            if (ok) out.add(rowView(t));
        }
        return out;
    }

    // ---------------------------------------------------------------- KYC

    boolean saveKyc(String seg, Map<String, Object> b, boolean selfie) {
        Map<String, String> a = account(seg.isEmpty() ? str(b, "idaccount") : seg);
        if (a == null) a = account(str(b, "idaccount"));
        if (a == null) return false;
        Map<String, String> r = kyc.computeIfAbsent(a.get("contactnumber"), k -> new LinkedHashMap<>());
        if (selfie) r.put("selfie", str(b, "photo"));
        else {
            for (String k : new String[]{"id", "idnumber", "idtype", "expdte", "datelog", "photo"}) r.put(k, str(b, k));
            a.put("iduploaded", "yes");
            a.put("idtypeupload", str(b, "idtype").isEmpty() ? "yes" : str(b, "idtype"));
        }
        r.put("updated", now());
        return true;
    }

    // ---------------------------------------------------------------- likelemba

    Map<String, Object> createGroup(String id, Map<String, Object> b) {
        String gid = id.isEmpty() ? str(b, "id") : id;
        if (gid.isEmpty()) return map("resultCode", "400", "resultDesc", "Missing group id");
        Map<String, String> g = strings(b);
        g.put("id", gid);
        g.put("adminnumber", canon(g.getOrDefault("adminnumber", "")));
        if (g.getOrDefault("cyclecount", "").isEmpty()) g.put("cyclecount", "1");
        if (g.getOrDefault("likstatus", "").isEmpty()) g.put("likstatus", "1");
        g.put("datecreation", now());
        g.put("dateupdate", now());
        boolean existed = groups.containsKey(gid);
        groups.put(gid, g);
        if (!existed) members.put(gid, new ArrayList<>());
        return map("resultCode", "200", "resultDesc", existed ? "Likelemba updated" : "Likelemba created", "id", gid);
    }

    int freqDays(Map<String, String> g) {
        double f = num(g.getOrDefault("frequencejours", ""));
        return Double.isNaN(f) || f <= 0 ? 30 : (int) f;
    }

    Map<String, Object> addMember(String id, Map<String, Object> b) {
        String gid = id.isEmpty() ? str(b, "likeid") : id;
        Map<String, String> g = groups.get(gid);
        if (g == null) return map("resultCode", "404", "resultDesc", "Unknown likelemba " + gid);
        List<Map<String, String>> l = members.get(gid);
        String number = canon(str(b, "membrenumber"));
        for (Map<String, String> m : l)
            if (m.get("membrenumber").equals(number)) return map("resultCode", "200", "resultDesc", "Member already in likelemba");
        int pos = l.size() + 1;
        Map<String, String> m = new LinkedHashMap<>();
        m.put("idm", Integer.toString(memberSeq()));
        m.put("likeid", gid);
        m.put("membrenumber", number);
        m.put("noms", str(b, "noms"));
        m.put("likposition", Integer.toString(pos));
        m.put("contricycle", g.get("cyclecount"));
        m.put("attribut", Integer.toString(pos).equals(g.get("cyclecount")) ? "1" : "0");
        // The end of the member's turn: as sent (a member taken over with its date), else one period per position.
        m.put("madate", str(b, "madate").isEmpty() ? LocalDate.now().plusDays((long) freqDays(g) * pos).toString() : str(b, "madate"));
        m.put("montantm", "0");
        m.put("devisem", str(b, "devisem").isEmpty() ? g.getOrDefault("devise", "USD") : str(b, "devisem"));
        m.put("balance", "0");
        m.put("mstatus", "1");
        l.add(m);
        return map("resultCode", "200", "resultDesc", "Member added");
    }

    private int memberSeq;

    private int memberSeq() { return ++memberSeq; }

    List<Object> memberList(String gid) {
        return new ArrayList<>(members.getOrDefault(gid, new ArrayList<>()));
    }

    /** The group a payment names, if the payer is a member of it (and, collecting, the member whose turn it is). */
    Map<String, String> groupFor(String member, String gid, boolean collector) {
        Map<String, String> g = groups.get(gid), m = g == null ? null : memberOf(g, member);
        return m == null || (collector && !"1".equals(m.get("attribut"))) ? null : g;
    }

    /** The groups a number belongs to, each with the date the current turn ends (datelimite). */
    List<Object> groupsOf(String number) {
        List<Object> out = new ArrayList<>();
        String key = canon(number);
        for (Map<String, String> g : groups.values()) {
            if (memberOf(g, key) == null) continue;
            Map<String, String> r = new LinkedHashMap<>(g);
            for (Map<String, String> m : members.get(g.get("id"))) if ("1".equals(m.get("attribut"))) r.put("datelimite", m.get("madate"));
            out.add(r);
        }
        return out;
    }

    Map<String, String> memberOf(Map<String, String> g, String number) {
        for (Map<String, String> m : members.getOrDefault(g.get("id"), new ArrayList<>()))
            if (m.get("membrenumber").equals(number)) return m;
        return null;
    }

    void contribute(Map<String, String> g, String member, double net, String cur) {
        Map<String, String> m = memberOf(g, member);
        m.put("montantm", money(num(m.get("montantm")) + net));
        m.put("balance", money(num(m.get("balance")) + net));
        m.put("devisem", cur);
    }

    void nextCycle(Map<String, String> g) {
        List<Map<String, String>> l = members.get(g.get("id"));
        int cycle = (int) num(g.get("cyclecount")) + 1;
        if (cycle > l.size()) cycle = 1;
        g.put("cyclecount", Integer.toString(cycle));
        g.put("dateupdate", now());
        for (Map<String, String> m : l) {
            m.put("montantm", "0");
            m.put("contricycle", Integer.toString(cycle));
            boolean turn = m.get("likposition").equals(Integer.toString(cycle));
            m.put("attribut", turn ? "1" : "0");
            m.put("madate", LocalDate.now().plusDays(freqDays(g)).toString());
        }
    }

    // ---------------------------------------------------------------- donations

    String createCampaign(String seg, Map<String, Object> b) {
        Map<String, String> c = strings(b);
        if (c.getOrDefault("nom", "").isEmpty()) return "400 Missing campaign name";
        c.put("adminnumber", canon(c.getOrDefault("adminnumber", seg)));
        c.put("balancecollect", "0");
        c.put("datecreation", now());
        campaigns.add(c);
        return "200 Campaign created " + c.getOrDefault("collectid", "");
    }

    /** The campaigns without their pictures (those come from callback/dlfile?id=). */
    List<Object> campaignList() {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> c : campaigns) {
            Map<String, String> r = new LinkedHashMap<>(c);
            r.remove("image");
            out.add(r);
        }
        return out;
    }

    /** A gift counts in the campaign's currency, at the day's rates. */
    void collect(String id, double net, String cur) {
        for (Map<String, String> c : campaigns) {
            if (id.equals(c.get("id")) || id.equals(c.get("collectid")) || id.equals(c.get("collectid_client"))) {
                c.put("balancecollect", money(num(c.get("balancecollect")) + net * rate(c.get("balancedevice")) / rate(cur)));
                return;
            }
        }
    }

    byte[] campaignImage(String id) {
        for (Map<String, String> c : campaigns) {
            if (!id.equals(c.get("id")) && !id.equals(c.get("collectid")) && !id.equals(c.get("collectid_client"))) continue;
            try { return Base64.getMimeDecoder().decode(c.getOrDefault("image", "")); } catch (IllegalArgumentException e) { return null; }
        }
        return null;
    }

    // ---------------------------------------------------------------- service bills

    Map<String, Object> boutiqueFor(String idmarchand) {
        for (Map<String, Object> m : rows("boutiques")) if (idmarchand.endsWith(str(m, "idmarchand"))) return m;
        return null;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> billClient(String clientcode) {
        Map<String, Object> c = bills.get(clientcode.replace(" ", "").toUpperCase(Locale.ROOT));
        if (c == null) return null;
        boolean paid = true;
        for (Map<String, String> l : (List<Map<String, String>>) c.get("lines")) paid &= "1".equals(l.get("paid"));
        return map("srvid", str(c, "srvid"), "merchandid", "243" + str(c, "idmarchand"), "clientcode", str(c, "clientcode"),
                "clientname", str(c, "clientname"), "paidstatus", paid ? "1" : "0");
    }

    @SuppressWarnings("unchecked")
    List<Object> billLines(String clientcode, String merchandid) {
        List<Object> out = new ArrayList<>();
        Map<String, Object> c = bills.get(clientcode.replace(" ", "").toUpperCase(Locale.ROOT));
        if (c == null) return out;
        String mid = merchandid == null ? "" : merchandid.replaceAll("[^0-9]", "");
        if (!mid.isEmpty() && !mid.endsWith(str(c, "idmarchand"))) return out;
        Map<String, Object> shop = boutiqueFor(str(c, "idmarchand"));
        int n = 0;
        for (Map<String, String> l : (List<Map<String, String>>) c.get("lines")) {
            n++;
            if ("1".equals(l.get("paid"))) continue;
            out.add(map("id", str(c, "srvid") + "-" + n, "name", l.get("name"), "description", l.get("name"), "amount", l.get("amount"),
                    "currency", l.get("currency"), "phoneNumber", shop == null ? "" : str(shop, "phoneNumber"),
                    "email", shop == null ? "" : str(shop, "email"), "merchantCode", str(c, "idmarchand"),
                    "serviceCode", l.get("serviceCode"), "referenceCode", l.get("referenceCode"),
                    "clientCode", str(c, "clientcode"), "paidStatus", "0"));
        }
        return out;
    }

    /** The unpaid bill line a payment names as merchant-service-reference (what ServicePayCodeListActivity hands the send screen). */
    @SuppressWarnings("unchecked")
    Map<String, String> billLine(String ref) {
        for (Map<String, Object> c : bills.values())
            for (Map<String, String> l : (List<Map<String, String>>) c.get("lines"))
                if ("0".equals(l.get("paid")) && ref.endsWith(str(c, "idmarchand") + "-" + l.get("serviceCode") + "-" + l.get("referenceCode"))) return l;
        return null;
    }

    List<Object> boutiques() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : rows("boutiques")) {
            Map<String, Object> b = new LinkedHashMap<>(m);
            b.put("image", Base64.getEncoder().encodeToString(Pages.png(str(m, "name"))));
            out.add(b);
        }
        return out;
    }

    // ---------------------------------------------------------------- shop

    Map<String, Object> product(String id) {
        for (Map<String, Object> p : rows("products")) if (str(p, "productid").equals(id)) return p;
        return null;
    }

    List<Object> cart(String client) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : carts.getOrDefault(canon(client), new LinkedHashMap<>()).entrySet()) {
            Map<String, Object> p = product(e.getKey());
            if (p == null) continue;
            Map<String, Object> m = new LinkedHashMap<>(p);
            m.put("photo", Base64.getEncoder().encodeToString(Pages.png(str(p, "marque"))));
            m.put("qty", Integer.toString(e.getValue()));
            out.add(m);
        }
        return out;
    }

    String cartOp(String op, Map<String, String> q) {
        String client = canon(q.getOrDefault("idaccount", ""));
        if (client.isEmpty()) return "error: idaccount missing";
        Map<String, Integer> c = carts.computeIfAbsent(client, k -> new LinkedHashMap<>());
        String pid = q.getOrDefault("productid", "");
        switch (op) {
            case "increaseProductQuantity":
                if (product(pid) == null) return "error: unknown product " + pid;
                c.merge(pid, 1, Integer::sum);
                return "quantity " + c.get(pid);
            case "decreaseProductQuantity":
                if (!c.containsKey(pid)) return "error: product not in cart";
                if (c.merge(pid, -1, Integer::sum) <= 0) c.remove(pid);
                return "quantity " + c.getOrDefault(pid, 0);
            case "deleteCartItem":
                return c.remove(pid) == null ? "error: product not in cart" : "deleted";
            case "PostOrder": {
                // The app posts the order once the cart is paid: the order is the cart held here, which the payment charged
                // (its lines, total and currency, as pay's "Shopping" counts them), not the lines the cart screen loaded.
                String oid = "ORD" + (orders.size() + 1);
                List<Map<String, String>> lines = new ArrayList<>();
                double total = 0;
                String dev = "";
                for (Map.Entry<String, Integer> e : c.entrySet()) {
                    Map<String, Object> p = product(e.getKey());
                    lines.add(orderLine(e.getKey(), e.getValue().toString()));
                    total += num(str(p, "prixunit")) * e.getValue();
                    dev = str(p, "devise");
                }
                if (lines.isEmpty()) return "error: empty order";
                orders.put(oid, map("order_id", oid, "idaccount", client, "supplierid", q.getOrDefault("supplierid", ""),
                        "ordertotal", money(total), "orderdevise", dev,
                        "orderdate", now(), "lines", lines));
                c.clear();
                return "order " + oid;
            }
            default:
                return "error: unknown cart operation " + op;
        }
    }

    String supplierWallet(String supplier) {
        @SuppressWarnings("unchecked") Map<String, Object> sup = (Map<String, Object>) data.get("suppliers");
        return str(sup, supplier).isEmpty() ? "id:supplier-" + supplier : canon(str(sup, supplier));
    }

    Map<String, String> orderLine(String pid, String qty) {
        Map<String, Object> p = product(pid);
        Map<String, String> l = new LinkedHashMap<>();
        l.put("id", pid);
        l.put("marque", str(p, "marque"));
        l.put("description", str(p, "description"));
        l.put("photo", Base64.getEncoder().encodeToString(Pages.png(str(p, "marque"))));
        l.put("prixunit", str(p, "prixunit"));
        l.put("devise", str(p, "devise"));
        l.put("productcount", qty);
        return l;
    }

    /** The catalogue (one product when productid is given), each with a picture. */
    List<Object> products(String productid) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : rows("products")) {
            if (!productid.isEmpty() && !str(p, "productid").equals(productid)) continue;
            Map<String, Object> m = new LinkedHashMap<>(p);
            m.put("photo", Base64.getEncoder().encodeToString(Pages.png(str(p, "marque"))));
            out.add(m);
        }
        return out;
    }

    /** An account's orders, newest last: id, total, currency, date and status. */
    List<Object> orderList(String clientid) {
        List<Object> out = new ArrayList<>();
        String key = canon(clientid);
        for (Map<String, Object> o : orders.values())
            if (key.equals(o.get("idaccount")))
                out.add(map("order_id", o.get("order_id"), "ordertotal", o.get("ordertotal"), "orderdevise", o.get("orderdevise"),
                        "orderdate", o.get("orderdate"), "totalsavings", "0", "status", "EN ATTENTE"));
        return out;
    }

    /** clientid is an order id, or an account whose order lines are all returned. */
    @SuppressWarnings("unchecked")
    List<Object> orderDetails(String clientid) {
        List<Object> out = new ArrayList<>();
        Map<String, Object> o = orders.get(clientid);
        if (o != null) { out.addAll((List<Object>) o.get("lines")); return out; }
        String key = canon(clientid);
        for (Map<String, Object> x : orders.values()) if (key.equals(x.get("idaccount"))) out.addAll((List<Object>) x.get("lines"));
        return out;
    }

    List<Object> payMethods(String boutiqueId) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : rows("payMethods")) {
            Map<String, Object> r = new LinkedHashMap<>(m);
            r.put("image", Base64.getEncoder().encodeToString(Pages.png(str(m, "operator"))));
            out.add(r);
        }
        return out;
    }

    // ---------------------------------------------------------------- subscription, MLM, referral

    String issueToken(Map<String, Object> b) {
        if (str(b, "userName").isEmpty() || str(b, "password").isEmpty()) return null;
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.add(t);
        return t;
    }

    Map<String, Object> stripeCustomer(Map<String, Object> b) {
        Map<String, String> c = strings(b);
        String id = "cus_" + code(14);
        c.put("id", id);
        stripeCustomers.put(id, c);
        return map("customer", Json.write(map("id", id, "object", "customer", "name", str(b, "name"), "email", str(b, "email"),
                "phone", str(b, "phone"), "description", str(b, "description"))));
    }

    Map<String, Object> recordSubscription(Map<String, Object> b) {
        String key = canon(str(b, "msisdn"));
        boolean paid = false;
        for (Map<String, String> s : subscriptions) if (key.equals(s.get("msisdn")) && "1".equals(s.get("paid"))) paid = true;
        Map<String, String> s = new LinkedHashMap<>();
        s.put("cusid", Integer.toString(subscriptions.size() + 1));
        s.put("msisdn", key);
        s.put("paid", paid ? "1" : "0");
        subscriptions.add(s);
        Map<String, String> a = accounts.get(key);
        if (paid && a != null && !a.get("partyid").endsWith("SOUSC")) a.put("partyid", a.get("partyid") + "SOUSC");
        return map("cusid", s.get("cusid"), "msisdn", key, "email", str(b, "email"), "ispay", paid,
                "exdatepay", paid ? LocalDate.now().plusMonths(1).toString() : "", "priceplan", str(b, "priceplan"),
                "cusstatus", paid ? "1" : "0", "createddate", now(), "appid", str(b, "appid"));
    }

    Map<String, Object> addMlm(String seg, Map<String, Object> b) {
        String key = canon(str(b, "accountid").isEmpty() ? seg : str(b, "accountid"));
        String tid = newTid();
        if (!accounts.containsKey(key)) return payResult("014", "Unknown account", tid);
        Map<String, String> m = strings(b);
        m.put("accountid", key);
        m.put("datesousc", now());
        mlm.add(m);
        return payResult("001", "Subscription " + str(b, "packagename") + " recorded", tid);
    }

    Map<String, Object> addReferral(String parentSeg, Map<String, Object> b) {
        String parent = canon(str(b, "accountparent").isEmpty() ? parentSeg : str(b, "accountparent"));
        Map<String, String> childAcc = byCode(str(b, "accountchild"));
        String tid = newTid();
        if (!accounts.containsKey(parent)) return payResult("014", "Unknown parent account", tid);
        if (childAcc == null) return payResult("014", "Unknown member code", tid);
        String child = childAcc.get("contactnumber");
        if (child.equals(parent)) return payResult("014", "An account cannot refer itself", tid);
        for (Map<String, String> r : referrals)
            if (r.get("accountchild").equals(child)) return payResult("002", "Member already referred", tid);
        Map<String, String> r = strings(b);
        r.put("accountparent", parent);
        r.put("accountchild", child);
        r.put("datecreation", now());
        referrals.add(r);
        bonus.computeIfAbsent(parent, k -> new HashMap<>()).merge("USD", num(str(b, "bonususd")) > 0 ? num(str(b, "bonususd")) : 0, Double::sum);
        bonus.get(parent).merge("CDF", num(str(b, "bonuscdf")) > 0 ? num(str(b, "bonuscdf")) : 0, Double::sum);
        return payResult("001", "Member added", tid);
    }

    List<Object> referralsOf(String seg) {
        String key = canon(seg);
        List<Object> out = new ArrayList<>();
        for (Map<String, String> r : referrals) if (r.get("accountparent").equals(key)) out.add(r);
        return out;
    }

    // ---------------------------------------------------------------- bank gateways (web checkouts)

    Map<String, String> gatewayOrder(String gateway, String ref, Map<String, String> q) {
        String r = ref == null || ref.isEmpty() ? code(9) : ref;
        Map<String, String> o = gatewayOrders.get(r);
        if (o != null) return o;
        o = new LinkedHashMap<>();
        o.put("ref", r);
        o.put("gateway", gateway);
        o.put("status", "PENDING");
        for (String k : new String[]{"amount", "currency", "amsisdn", "bmsisdn", "quickaction", "amttot", "email"}) o.put(k, q.getOrDefault(k, ""));
        o.put("created", now());
        gatewayOrders.put(r, o);
        return o;
    }

    void gatewayOutcome(String ref, String status) {
        Map<String, String> o = gatewayOrders.get(ref);
        if (o == null || !"PENDING".equals(o.get("status"))) return;
        o.put("status", status);
        o.put("transaction_id", newTid());
        o.put("updated", now());
    }

    Map<String, Object> refStatus(String ref) {
        Map<String, String> o = gatewayOrders.get(ref == null ? "" : ref);
        if (o == null) return map("Response", map("status", "FAILED", "info", "Unknown reference", "unique_value", ref,
                "reference_no", "", "transaction_id", "", "currency_code", ""));
        return map("Response", map("status", o.get("status"), "info", o.getOrDefault("updated", o.get("created")),
                "unique_value", o.get("ref"), "reference_no", "450345******5984",
                "transaction_id", o.getOrDefault("transaction_id", ""), "currency_code", o.get("currency")));
    }
}
