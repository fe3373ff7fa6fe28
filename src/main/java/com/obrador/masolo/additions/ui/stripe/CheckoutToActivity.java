/*
 * Prepares a Stripe PaymentSheet checkout. onCreate builds the sheet with onPaymentResult as its
 * callback, then fetches payment details as JSON over HTTP with Fuel. On success the response
 * fills the customer configuration and client-secret fields and initialises Stripe with the
 * publishable key. On failure a toast is shown.
 */
package com.obrador.masolo.additions.ui.stripe;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.stripe.android.PaymentConfiguration;
import com.stripe.android.paymentsheet.PaymentSheet;
import com.stripe.android.paymentsheet.PaymentSheetResult;

import org.json.JSONException;
import org.json.JSONObject;

import com.github.kittinunf.fuel.Fuel;
import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Handler;

public class CheckoutToActivity extends AppCompatActivity {

    PaymentSheet paymentSheet;
    PaymentSheet.CustomerConfiguration customerConfig;
    String paymentIntentClientSecret;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The sheet is created in onCreate because PaymentSheet registers for an activity result,
        // which must happen before the activity starts.
        paymentSheet = new PaymentSheet(this, this::onPaymentResult);

        String url = "https://payments-backend.example/stripe-key";

        Fuel.INSTANCE.get(url, null).responseString(new Handler<String>()
        {
            @Override
            public void success(String response) {
                try {
                    JSONObject json = new JSONObject(response);

                    // getString throws JSONException for any missing key. Fields assigned before
                    // that key keep their values, and later ones stay unset.
                    customerConfig = new PaymentSheet.CustomerConfiguration(
                            json.getString("customer"),
                            json.getString("ephemeralKey")
                    );

                    paymentIntentClientSecret = json.getString("paymentIntentClientSecret");

                    PaymentConfiguration.init(getApplicationContext(), json.getString("publishableKey"));

                } catch (JSONException ignored) { }
            }

            @Override
            public void failure(FuelError error)
            {
                Toast.makeText(CheckoutToActivity.this, "Unable to load payment details. Please try again.", Toast.LENGTH_LONG).show();
            }
        });


    }

    /**
     * Receives the sheet's outcome, with one branch for each of the three result kinds.
     */
    void onPaymentResult(PaymentSheetResult paymentSheetResult)
    {
        if(paymentSheetResult instanceof PaymentSheetResult.Canceled){
        }else if(paymentSheetResult instanceof PaymentSheetResult.Failed){
        }else if(paymentSheetResult instanceof PaymentSheetResult.Completed){
        }
    }
}
