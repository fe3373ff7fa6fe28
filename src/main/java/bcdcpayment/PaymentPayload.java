/*
 * Plain mutable holder that the caller fills before PaymentSender.send, which logs it.
 */
package bcdcpayment;

/** What is paid through the Equity BCDC checkout. */
public class PaymentPayload {
    public String customer;
    public String amount;
    public String orderId;
    public String description;
    public String currencyCode;

    /**
     * The description is left out of this text.
     */
    @Override
    public String toString() {
        return "PaymentPayload{customer=" + customer + ", amount=" + amount + ", orderId=" + orderId
                + ", currencyCode=" + currencyCode + "}";
    }
}
