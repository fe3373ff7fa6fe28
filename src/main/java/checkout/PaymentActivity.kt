/*
 * Base screen that reads the UBA checkout's reply under PaymentLauncher.REQUEST_CODE and reports
 * it to the subclass as one PaymentResult.
 */
package checkout

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import org.json.JSONObject
import payment.PaymentLauncher

/** A screen that starts a UBA payment and is told its result through onPaymentResult. */
abstract class PaymentActivity : AppCompatActivity() {

    abstract fun onPaymentResult(result: PaymentResult)

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != PaymentLauncher.REQUEST_CODE) return
        val json = data?.getStringExtra("paymentResult")
        // Result code 981 with a paymentResult JSON extra counts as an answer, and its cause goes
        // into orderId. Any other code, or a missing extra, is reported as a user cancellation.
        if (resultCode == 981 && json != null) {
            val o = JSONObject(json)
            onPaymentResult(PaymentResult(o.optBoolean("success"), o.optString("cause")))
        } else {
            onPaymentResult(PaymentResult(false, "Payment cancelled by user"))
        }
    }
}
