// Stand-in for Stripe's com.stripe.android.Stripe (see PaymentConfiguration for why). There is no
// Stripe server here, so a payment always stays unpaid: createPaymentMethod answers onError on the main
// looper, there is never a next action to run, and a payment result is always an error.
package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;

public class Stripe {

    public static final int PAYMENT_REQUEST_CODE = 50000;

    private final Handler main = new Handler(Looper.getMainLooper());

    public Stripe(Context context, String publishableKey) {
    }

    public void createPaymentMethod(PaymentMethodCreateParams params, final ApiResultCallback<PaymentMethod> callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new IllegalStateException("No Stripe server: the payment method could not be created"));
            }
        });
    }

    /** Nothing to authenticate: no payment intent is ever confirmed here. */
    public void handleNextActionForPayment(Activity activity, String clientSecret) {
    }

    /** True for Stripe's own request code; its result is an error, as the payment was not made. */
    public boolean onPaymentResult(int requestCode, Intent data, final ApiResultCallback<PaymentIntentResult> callback) {
        if (requestCode != PAYMENT_REQUEST_CODE) {
            return false;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new IllegalStateException("No Stripe server: the payment was not made"));
            }
        });
        return true;
    }
}
