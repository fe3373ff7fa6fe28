/*
 * Keeps the payment in progress in static fields shared by the whole process. Callers set the
 * values before the checkout URL is built and read them back through the getters. The class has no
 * reset, so each value stays until its setter is called again.
 */
package equitypayment;

/** The Equity payment in progress (older launcher), set before the checkout URL is built. */
public final class PaymentParams {
    /**
     * A new payment's setters overwrite the previous payment's values, because there is one set of
     * fields per process.
     */
    private static String bName, bMsisdn, aMsisdn, quickAction, paymentType, amount, amountPayBon;
    private static String currency, classe, account, comments, cardNumber, customer, orderId, firstName;

    /**
     * Never instantiated; all access goes through the static methods.
     */
    private PaymentParams() {
    }

    /**
     * The log tag PaymentService.send writes its "send" line under.
     */
    public static String tag() {
        return "equitypayment";
    }

    public static void setBName(String v) { bName = v; }
    public static void setBMsisdn(String v) { bMsisdn = v; }
    public static void setAMsisdn(String v) { aMsisdn = v; }
    public static void setQuickAction(String v) { quickAction = v; }
    public static void setPaymentType(String v) { paymentType = v; }
    public static void setAmount(String v) { amount = v; }
    public static void setAmountPayBon(String v) { amountPayBon = v; }
    public static void setCurrency(String v) { currency = v; }
    public static void setClasse(String v) { classe = v; }
    public static void setAccount(String v) { account = v; }
    public static void setComments(String v) { comments = v; }
    public static void setCardNumber(String v) { cardNumber = v; }

    /**
     * Values come back exactly as set, as strings, with no parsing or formatting.
     */
    public static String getAmount() { return amount; }
    public static String getAmountPayBon() { return amountPayBon; }
    public static String getCurrency() { return currency; }
    public static String getBMsisdn() { return bMsisdn; }
    /** The payer's number (set with setAMsisdn). */
    public static String getMsisdn() { return aMsisdn; }
    public static String getFirstName() { return firstName; }
    public static String getCustomer() { return customer; }
    public static String getOrderId() { return orderId; }
}
