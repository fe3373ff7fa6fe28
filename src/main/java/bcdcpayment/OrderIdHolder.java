package bcdcpayment;

/** The order id read from the Equity pages, and the checkout page to reload. */
public final class OrderIdHolder {
    private static String orderId;
    private static String redirectUrl;

    private OrderIdHolder() {
    }

    public static String getOrderId() {
        return orderId;
    }

    public static void setOrderId(String id) {
        orderId = id;
    }

    public static String getRedirectUrl() {
        return redirectUrl;
    }

    public static void setRedirectUrl(String url) {
        redirectUrl = url;
    }
}
