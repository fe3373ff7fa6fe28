package bcdcpayment;

/** The Equity BCDC checkout's answer: success, and the order id (or the cause of failure). */
public class PaymentResult {
    private final boolean success;
    private final String orderId;

    public PaymentResult(boolean success, String orderId) {
        this.success = success;
        this.orderId = orderId;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getOrderId() {
        return orderId;
    }

    @Override
    public String toString() {
        return "PaymentResult{success=" + success + ", orderId=" + orderId + "}";
    }
}
