// Stand-in for Stripe's com.stripe.android.paymentsheet.PaymentSheetResultCallback (see
// com.stripe.android.PaymentConfiguration for why).
package com.stripe.android.paymentsheet;

public interface PaymentSheetResultCallback {
    void onPaymentSheetResult(PaymentSheetResult paymentSheetResult);
}
