/*
 * Process-wide static store for one payment's details. Callers set the fields one by one before
 * the checkout starts, and other code reads them back through the getters. Every field starts as
 * null, and nothing here clears them between payments, so a field keeps its last value until it is
 * set again.
 */
package bcdcpayment;

/** The Equity BCDC payment in progress, set by the launcher screen before it builds the checkout URL. */
public final class PaymentParams {
    private static String bName, firstName, lastName, bMsisdn, aMsisdn, quickAction, email, paymentType;
    /**
     * The amount fields (amount, amountTot, amountPayC, amountPayBon) are held as text, so any
     * parsing or formatting is left to the caller.
     */
    private static String amount, amountTot, currency, classe, account, comments, cardNumber, merchantId;
    private static String uniqueId, amountPayC, amountPayBon, switchFlag, redirectUrl, customer, orderId, amv;
    /**
     * A boxed Double, so an unset commission reads as null rather than zero.
     */
    private static Double commission;

    private PaymentParams() {
    }

    /**
     * Log tag shared by the payment classes; PaymentSender logs each payload under it.
     */
    public static String tag() {
        return "bcdcpayment";
    }

    /**
     * Each setter overwrites its static field without checks; passing null simply clears the
     * field.
     */
    public static void setBName(String v) { bName = v; }
    public static void setFirstName(String v) { firstName = v; }
    public static void setLastName(String v) { lastName = v; }
    public static void setBMsisdn(String v) { bMsisdn = v; }
    public static void setAMsisdn(String v) { aMsisdn = v; }
    public static void setQuickAction(String v) { quickAction = v; }
    public static void setEmail(String v) { email = v; }
    public static void setPaymentType(String v) { paymentType = v; }
    public static void setAmount(String v) { amount = v; }
    public static void setAmountTot(String v) { amountTot = v; }
    public static void setCurrency(String v) { currency = v; }
    public static void setClasse(String v) { classe = v; }
    public static void setAccount(String v) { account = v; }
    public static void setComments(String v) { comments = v; }
    public static void setCardNumber(String v) { cardNumber = v; }
    public static void setMerchantId(String v) { merchantId = v; }
    public static void setUniqueId(String v) { uniqueId = v; }
    public static void setAmountPayC(String v) { amountPayC = v; }
    public static void setAmountPayBon(String v) { amountPayBon = v; }
    public static void setCommission(Double v) { commission = v; }
    public static void setSwitchFlag(String v) { switchFlag = v; }
    public static void setRedirectUrl(String v) { redirectUrl = v; }

    /**
     * Getters return whatever was stored last, or null if the field was never set.
     */
    public static String getFirstName() { return firstName; }
    public static String getLastName() { return lastName; }
    public static String getBMsisdn() { return bMsisdn; }
    /** The payer's number (set with setAMsisdn). */
    public static String getMsisdn() { return aMsisdn; }
    public static String getEmail() { return email; }
    public static String getAmount() { return amount; }
    public static String getAmountTot() { return amountTot; }
    public static String getCurrency() { return currency; }
    public static String getMerchantId() { return merchantId; }
    public static String getUniqueId() { return uniqueId; }
    public static String getAmountPayBon() { return amountPayBon; }
    public static Double getCommission() { return commission; }
    public static String getCustomer() { return customer; }
    public static String getOrderId() { return orderId; }
    public static String getAmv() { return amv; }
}
