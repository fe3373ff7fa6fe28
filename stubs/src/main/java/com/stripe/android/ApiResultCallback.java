// Stand-in for Stripe's com.stripe.android.ApiResultCallback (see PaymentConfiguration for why).
package com.stripe.android;

public interface ApiResultCallback<ResultType> {
    void onSuccess(ResultType result);

    void onError(Exception e);
}
