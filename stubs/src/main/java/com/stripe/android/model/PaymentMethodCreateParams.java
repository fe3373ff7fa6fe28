// Stand-in for Stripe's com.stripe.android.model.PaymentMethodCreateParams (see PaymentConfiguration
// for why): the card the user entered.
package com.stripe.android.model;

public final class PaymentMethodCreateParams {

    private final String number;
    private final int expiryMonth;
    private final int expiryYear;
    private final String cvc;

    public PaymentMethodCreateParams(String number, int expiryMonth, int expiryYear, String cvc) {
        this.number = number;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cvc = cvc;
    }
}
