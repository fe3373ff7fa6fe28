package equitypayment;

/** What is paid through the Equity checkout (older launcher). */
public class PaymentPayload {
    public String customer;
    public String amount;
    public String orderId;
    public String description;
    public String currencyCode;

    @Override
    public String toString() {
        return "PaymentPayload{customer=" + customer + ", amount=" + amount + ", orderId=" + orderId
                + ", currencyCode=" + currencyCode + "}";
    }
}
