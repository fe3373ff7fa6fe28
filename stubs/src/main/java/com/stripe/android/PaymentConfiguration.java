// Stand-in for Stripe's com.stripe.android.PaymentConfiguration (stripe-android 16.10.2 is served but
// needs androidx viewbinding and play-services-wallet, which are not): keeps the publishable key.
package com.stripe.android;

import android.content.Context;

public final class PaymentConfiguration {

    private static PaymentConfiguration instance;

    private final String publishableKey;

    private PaymentConfiguration(String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public static void init(Context context, String publishableKey) {
        instance = new PaymentConfiguration(publishableKey);
    }
}
