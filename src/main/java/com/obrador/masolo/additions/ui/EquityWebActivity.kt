/*
 * Copies a payment request from the intent extras into PaymentParams, then builds a PaymentPayload
 * and a query-string URL from the PaymentParams getters and passes both to PaymentService.send
 * with this activity. The answer arrives in onPaymentResult, which hides the progress bar and
 * finishes with a result intent. The setters must run before the payload and URL are built,
 * because both read their values back through the getters.
 */
package com.obrador.masolo.additions.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import java.net.URLEncoder
import equitypayment.PaymentActivity
import equitypayment.PaymentParams
import equitypayment.PaymentPayload
import equitypayment.PaymentResult
import equitypayment.PaymentService
import com.obrador.masolo.R

class EquityWebActivity : PaymentActivity() {

    /**
     * Views already found by findCachedView, keyed by view id.
     */
    @JvmField
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    private fun createPaymentPayload(): PaymentPayload {
        Log.d(PaymentParams.tag(), "Request Pay montant createPaymentPayload: " + PaymentParams.getAmount())

        val payload = PaymentPayload()

        val am = PaymentParams.getAmount()

        val am2 = am?.toDouble()

        Log.d(
            PaymentParams.tag(),
            "Request Pay montant createPaymentPayload am.toString() : $am2"
        )

        payload.customer = PaymentParams.getCustomer()
        payload.amount = am2.toString()
        payload.orderId = PaymentParams.getOrderId()
        payload.description = "TEST"
        payload.currencyCode = "840"

        return payload
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_equity_web)
        val extras = intent.extras
        if (extras != null) {

            PaymentParams.setBName(extras.getString("bname"))
            PaymentParams.setBMsisdn(extras.getString("bmsisdn"))
            PaymentParams.setQuickAction(extras.getString("Quickaction"))
            PaymentParams.setPaymentType("autre")
            PaymentParams.setAmount(extras.getString("amountpay"))
            PaymentParams.setAmountPayBon(extras.getString("amountpaybon"))
            PaymentParams.setCurrency(extras.getString("currency"))
            PaymentParams.setClasse(extras.getString("classe"))
            // The !! requires the amsisdn and bmsisdn extras to be present. Every plus sign is
            // removed, so "+12 3" becomes "12 3", and bmsisdn is passed a second time in that
            // stripped form.
            PaymentParams.setAMsisdn(extras.getString("amsisdn")!!.replace("\\+".toRegex(), ""))
            PaymentParams.setBMsisdn(extras.getString("bmsisdn")!!.replace("\\+".toRegex(), ""))
            PaymentParams.setAccount(extras.getString("Comptepaiement"))
            PaymentParams.setComments(extras.getString("trcomments_nbre"))
            PaymentParams.setCardNumber(extras.getString("cardNumber"))

            Log.d(PaymentParams.tag(), "Request Pay montant: " + PaymentParams.getAmount())

        }
        Log.d(PaymentParams.tag(), "Request Pay montant: " + PaymentParams.getAmount())

        val am = PaymentParams.getAmount()

        val am2 = am?.toDouble()

        Log.d( PaymentParams.tag(),
            "Request Pay montant createPaymentPayload am.toString() : $am2"
        )

        Log.d( PaymentParams.tag(),
                "Request Pay montant: " + PaymentParams.getAmount()
                        + " currency: " +PaymentParams.getCurrency()
        )

        // This block runs only on first creation, so a recreated activity does not send the
        // request a second time.
        if (savedInstanceState == null) {
            val payload = createPaymentPayload()
            // The cast requires progressBar in the layout; a null lookup makes it throw.
            val pb = findCachedView(R.id.progressBar) as ProgressBar
            pb.visibility = View.VISIBLE
            // Every query value goes through enc, so spaces and reserved characters are escaped.
            PaymentService.send(payload,
                "http://apib.payhub.example/bankapi/api.php?amount=" + enc(PaymentParams.getAmount())
                            + "&currency=" + enc(PaymentParams.getCurrency())
                            + "&amsisdn=" + enc(PaymentParams.getMsisdn())
                            + "&bmsisdn=" + enc(PaymentParams.getBMsisdn())
                            + "&firstname=" + enc(PaymentParams.getFirstName())
                            + "&amountpaybon=" + enc(PaymentParams.getAmountPayBon()),
                                 this)
        }


    }

    /**
     * Sends a fresh payload to the base URL with no query parameters.
     */
    fun onPayClick(v: View) {

        val payload = createPaymentPayload()
        val pb = findCachedView(R.id.progressBar) as ProgressBar
        pb.visibility = View.VISIBLE
        PaymentService.send(payload,
                "http://apib.payhub.example/bankapi/api.php?",
                this)


    }

    /**
     * On success the intent carries MESSAGE APPROVED and tid set to the order id, under code 2013.
     * Otherwise the order id travels as MESSAGE under code 232.
     */
    override fun onPaymentResult(result: PaymentResult) {
        Log.e(PaymentParams.tag(), "conn.responseCode PaymentResult " + result          + " et OrderId " + result.orderId)
        val pb = findCachedView(R.id.progressBar) as ProgressBar
        pb.visibility = View.GONE


        if (result.isSuccess) {
            val intent = Intent()
            intent.putExtra("MESSAGE", "APPROVED")
            intent.putExtra("tid", result.orderId)
            setResult(2013, intent)
            finish()
        } else {

            val intent = Intent()
            intent.putExtra("MESSAGE", result.orderId)
            setResult(232, intent)

            finish()

        }
    }

    /**
     * Form-encodes the toString text as UTF-8, so "a b&c" becomes "a+b%26c" and null becomes
     * "null".
     */
    private fun enc(s: Any?): String = URLEncoder.encode(s.toString(), "UTF-8")

    // Cache des vues déjà trouvées par id
    fun findCachedView(id: Int): View? {
        // Only views that are found get cached, so a missing id is searched again on every call.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

}
