/*
 * Starts a card payment in a WebView screen that returns a result, and separately pings a merchant
 * URL in the background. Before the screen opens, startPayment leaves its callback URL in the
 * package-level returnUrl and clears the stored order id.
 */
package payment

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.obrador.masolo.additions.ui.uba.UbaPaymentActivity
import java.net.HttpURLConnection
import java.net.URL

/**
 * Opens the UBA checkout page in UbaPaymentActivity; its answer comes back to
 * checkout.PaymentActivity.onActivityResult under REQUEST_CODE.
 */
object PaymentLauncher {
    const val REQUEST_CODE = 9810

    @JvmStatic
    fun startPayment(request: PaymentRequest, url: String, callbackUrl: String, activity: Activity) {
        Log.d(logTag, "startPayment $request")
        returnUrl = callbackUrl
        // Cleared so that an order id kept from an earlier payment is not read as this payment's
        // id.
        OrderStore.saveOrderId(null)
        val intent = Intent(activity, UbaPaymentActivity::class.java)
        intent.putExtra("redirectionUrl", url)
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    /** Tells the merchant's callback URL which order reference was paid. */
    @JvmStatic
    fun startPaymentWithReference(request: PaymentRequest, url: String, activity: Activity) {
        Log.d(logTag, "startPaymentWithReference $request $url")
        // Runs off the main thread. Reading responseCode sends the GET request, and any failure, a
        // timeout included, is only logged.
        Thread {
            try {
                val conn = URL(url).openConnection() as HttpURLConnection
                conn.connectTimeout = 15000
                conn.readTimeout = 15000
                Log.d(logTag, "callback " + conn.responseCode)
                conn.disconnect()
            } catch (e: Exception) {
                Log.e(logTag, "callback failed " + e.message)
            }
        }.start()
    }
}
