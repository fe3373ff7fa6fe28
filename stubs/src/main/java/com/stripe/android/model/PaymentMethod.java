// Stand-in for Stripe's com.stripe.android.model.PaymentMethod (see PaymentConfiguration for why).
package com.stripe.android.model;

public final class PaymentMethod {

    public final String id;

    public PaymentMethod(String id) {
        this.id = id;
    }
}
