/*
 * Turns the checkout screen's answer to PaymentService.REQUEST_CODE into a single PaymentResult
 * for the subclass. Results for other request codes are ignored. Anything other than result code
 * 981 with a parseable "paymentResult" JSON extra is reported as a cancellation.
 */
package equitypayment;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

/** A screen that starts an Equity payment and is told its result through onPaymentResult. */
public abstract class PaymentActivity extends AppCompatActivity {

    public abstract void onPaymentResult(PaymentResult result);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PaymentService.REQUEST_CODE) {
            return;
        }
        String json = data == null ? null : data.getStringExtra("paymentResult");
        if (resultCode == 981 && json != null) {
            try {
                JSONObject o = new JSONObject(json);
                // A missing key gives false and "", and the "cause" text fills PaymentResult's
                // orderId field.
                onPaymentResult(new PaymentResult(o.optBoolean("success"), o.optString("cause")));
                return;
            } catch (JSONException ignored) {
            }
        }
        // Reached for another result code, a missing extra, or unparseable JSON.
        onPaymentResult(new PaymentResult(false, "Payment cancelled by user"));
    }
}
