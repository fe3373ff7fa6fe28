// Stand-in for Stripe's com.stripe.android.paymentsheet.PaymentSheet (see
// com.stripe.android.PaymentConfiguration for why). With no Stripe server a payment stays unpaid:
// presenting the sheet answers the callback with PaymentSheetResult.Failed on the main looper.
package com.stripe.android.paymentsheet;

import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;

public final class PaymentSheet {

    private final PaymentSheetResultCallback callback;

    public PaymentSheet(ComponentActivity activity, PaymentSheetResultCallback callback) {
        this.callback = callback;
    }

    public void presentWithPaymentIntent(String paymentIntentClientSecret) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPaymentSheetResult(new PaymentSheetResult.Failed(
                        new IllegalStateException("No Stripe server: the payment was not made")));
            }
        });
    }

    public static final class CustomerConfiguration {
        private final String id;
        private final String ephemeralKeySecret;

        public CustomerConfiguration(String id, String ephemeralKeySecret) {
            this.id = id;
            this.ephemeralKeySecret = ephemeralKeySecret;
        }
    }
}
