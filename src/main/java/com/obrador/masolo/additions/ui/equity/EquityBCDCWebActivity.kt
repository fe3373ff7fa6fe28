/*
 * Collects a payment request from the intent extras and the user session into PaymentParams. It
 * then builds a PaymentPayload and two query-string URLs from the PaymentParams getters and passes
 * them to PaymentSender.send with this activity. The reply returns through onPaymentResult, which
 * hides the progress bar and finishes with a result intent. The URL built first is also handed to
 * PaymentParams.setRedirectUrl. The setters must run before the payload and URLs are built,
 * because both read back through the getters.
 */
package com.obrador.masolo.additions.ui.equity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import bcdcpayment.PaymentActivity
import bcdcpayment.PaymentParams
import bcdcpayment.PaymentPayload
import bcdcpayment.PaymentResult
import bcdcpayment.PaymentSender
import app.store.UserSession
import com.obrador.masolo.R
import java.net.URLEncoder

class EquityBCDCWebActivity : PaymentActivity() {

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
        setContentView(R.layout.activity_uba_web)
        val extras = intent.extras
        if (extras != null) {

            PaymentParams.setBName(extras.getString("bname"))
            // The names and email come from UserSession, not from the extras, with every space
            // removed, so "a b" becomes "ab".
            PaymentParams.setFirstName(UserSession.getMyUserPrenom().replace(" ",""))
            PaymentParams.setLastName(UserSession.getUserName().replace(" ",""))
            PaymentParams.setBMsisdn(extras.getString("bmsisdn"))
            PaymentParams.setQuickAction(extras.getString("Quickaction"))
            PaymentParams.setEmail(UserSession.getUseremail().replace(" ",""))
            PaymentParams.setPaymentType("autre")
            PaymentParams.setAmount(extras.getString("amountpay"))
            PaymentParams.setAmountTot(extras.getString("amountpaytot"))
            PaymentParams.setCurrency(extras.getString("currency"))
            PaymentParams.setClasse(extras.getString("classe"))
            // The !! requires the amsisdn and bmsisdn extras to be present. Plus signs are
            // stripped, and bmsisdn is passed again in that stripped form.
            PaymentParams.setAMsisdn(extras.getString("amsisdn")!!.replace("\\+".toRegex(), ""))
            PaymentParams.setBMsisdn(extras.getString("bmsisdn")!!.replace("\\+".toRegex(), ""))
            PaymentParams.setAccount(extras.getString("Comptepaiement"))
            PaymentParams.setComments(extras.getString("trcomments_nbre"))
            PaymentParams.setCardNumber(extras.getString("cardNumber"))
            PaymentParams.setMerchantId(extras.getString("merchantID"))
            PaymentParams.setUniqueId(extras.getString("uniqueID"))
            PaymentParams.setAmountPayC(extras.getString("amountpayc"))
            PaymentParams.setAmountPayBon(extras.getString("amountpaybon"))
            // Bundle.getDouble returns 0.0 when commission is absent.
            PaymentParams.setCommission(extras.getDouble("commission"))

            Log.d(PaymentParams.tag(), "Request Pay montant: " + PaymentParams.getAmount())

        }
        Log.d(PaymentParams.tag(), "Request Pay montant: " + PaymentParams.getAmount())

        val am = PaymentParams.getAmount()

        val am2 = am?.toDouble()

        PaymentParams.setSwitchFlag("NO")
        val switchParam = UserSession.getParametersDefaut("SwitchURlUBA")
        Log.d( PaymentParams.tag(),
            "Request Pay montant createPaymentPayload am.toString() : $am2"
        )

        Log.e( PaymentParams.tag(),
            "Currency check Request Pay montant: " + PaymentParams.getAmount()
                        + " currency: " +PaymentParams.getCurrency()
        )

        // The payload and the visible spinner are prepared on every creation, even when the send
        // below is skipped.
        val payload = createPaymentPayload()
        val pb = findCachedView(R.id.progressBar) as ProgressBar
        pb.visibility = View.VISIBLE
        // Only email, firstname and lastname pass through enc. Every other value is appended as
        // its raw toString text, so a null getter adds "null" and reserved characters go in
        // unescaped.
        val webViewAmountUrl = ("http://apib.payhub.example/bankapi/api.php?amount=" + PaymentParams.getAmount()
                    + "&currency=" +PaymentParams.getCurrency()
                    + "&email=" +enc(PaymentParams.getEmail())
                    + "&amsisdn=" +PaymentParams.getMsisdn()
                    + "&bmsisdn=" +PaymentParams.getBMsisdn()
                    + "&firstname=" +enc(PaymentParams.getFirstName())
                    + "&lastname=" +enc(PaymentParams.getLastName())
                    + "&phone=" +PaymentParams.getMsisdn()
                    +"&merchantID=" +PaymentParams.getMerchantId()
                    +"&uniqueID=" +PaymentParams.getUniqueId()
                    +"&amttot=" +PaymentParams.getAmountTot()
                    +"&quickaction="+ PaymentParams.getOrderId()
                    +"&amv="+PaymentParams.getAmv()
                    +"&amountpaybon="+PaymentParams.getAmountPayBon()
                    +"&commission="+PaymentParams.getCommission()
                    +"&sw=" + UserSession.getParametersDefaut("QSSwitch"))
        // When switchParam is "1", the URL is rebuilt from the same getters. Any other value
        // reuses webViewAmountUrl. Either way the result reaches PaymentSender.send as its second
        // argument.
        val webViewUrl = if(switchParam.equals("1")) {
            "http://apib.payhub.example/bankapi/api.php?amount=" + PaymentParams.getAmount() +
                    "&currency=" + PaymentParams.getCurrency() +
                    "&email=" + enc(PaymentParams.getEmail()) +
                    "&amsisdn=" + PaymentParams.getMsisdn() +
                    "&bmsisdn=" + PaymentParams.getBMsisdn() +
                    "&firstname=" + enc(PaymentParams.getFirstName()) +
                    "&lastname=" + enc(PaymentParams.getLastName()) +
                    "&phone=" + PaymentParams.getMsisdn() +
                    "&merchantID=" + PaymentParams.getMerchantId() +
                    "&uniqueID=" + PaymentParams.getUniqueId() +
                    "&amttot=" + PaymentParams.getAmountTot() +
                    "&quickaction=" + PaymentParams.getOrderId() +
                    "&amv=" + PaymentParams.getAmv() +
                    "&amountpaybon=" + PaymentParams.getAmountPayBon() +
                    "&commission=" + PaymentParams.getCommission() +
                    "&sw=" + UserSession.getParametersDefaut("QSSwitch")
        } else {
           webViewAmountUrl
        }
        // The redirect URL kept in PaymentParams is always webViewAmountUrl, whichever branch
        // produced webViewUrl.
        PaymentParams.setRedirectUrl(webViewAmountUrl)
        // Recreated (the phone turned), the screen waits for the page already open.
        if (savedInstanceState == null) PaymentSender.send(payload,webViewUrl,webViewAmountUrl,this)


    }

    /**
     * Sends a fresh payload with the bare base URL, with no query parameters, in both URL slots.
     */
    fun onPayClick(v: View) {
        val payload = createPaymentPayload()
        val pb = findCachedView(R.id.progressBar) as ProgressBar
        pb.visibility = View.VISIBLE
        PaymentSender.send(
            payload,
            "http://apib.payhub.example/bankapi/api.php?",
            "http://apib.payhub.example/bankapi/api.php?",
            this
        )
    }

    override fun onPaymentResult(result: PaymentResult) {
        Log.e(PaymentParams.tag(), "conn.responseCode PaymentResult " + result          + " et OrderId " + result.orderId)
        // The cast requires progressBar in the layout; a null lookup makes it throw.
        val pb = findCachedView(R.id.progressBar) as ProgressBar
        pb.visibility = View.GONE


        // On success the intent carries MESSAGE APPROVED and tid set to the order id, under code
        // 2013. Otherwise the order id is returned as MESSAGE under code 232.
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
     * UTF-8 form encoding of the toString text: "a b&c" becomes "a+b%26c", and null becomes
     * "null".
     */
    private fun enc(s: Any?): String = URLEncoder.encode(s.toString(), "UTF-8")

    // Cache des vues déjà trouvées par id
    fun findCachedView(id: Int): View? {
        // A lookup that finds nothing is not cached, so a missing id is searched again on every
        // call.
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
