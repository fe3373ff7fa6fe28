// Stand-in for Stripe's com.stripe.android.model.PaymentIntent (see PaymentConfiguration for why).
package com.stripe.android.model;

/**
 * Only the id, status and last error are held, where Stripe's PaymentIntent also carries the
 * amount, currency and client secret.
 */
public final class PaymentIntent implements StripeIntent {

    private final String id;
    private final Status status;
    private final Error lastPaymentError;

    public PaymentIntent(String id, Status status, Error lastPaymentError) {
        this.id = id;
        this.status = status;
        this.lastPaymentError = lastPaymentError;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public Error getLastPaymentError() {
        return lastPaymentError;
    }

    public static final class Error {
        private final String message;

        public Error(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
