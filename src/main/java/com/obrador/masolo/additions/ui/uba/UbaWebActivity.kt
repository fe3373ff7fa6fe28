/*
 * Starts a checkout from extras in the launching intent and checks the outcome with a status
 * query. onCreate copies the extras and session fields into shared properties of the payment
 * package. It then builds a checkout URL and a callback URL and hands them with a PaymentRequest
 * to PaymentLauncher.startPayment. When PaymentActivity delivers onPaymentResult, a verification
 * launch is made for every result. A successful result then goes to sendPaymentStatusRequest,
 * which reads the server's status and finishes with result 2013 for "SUCCESSFUL" or 232 otherwise.
 * Every failure path finishes with 232 and MESSAGE set to the reference it has, so callers tell
 * outcomes apart by result code.
 */
package com.obrador.masolo.additions.ui.uba

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import checkout.PaymentActivity
import checkout.PaymentResult
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.obrador.masolo.R
import com.obrador.masolo.additions.CartPinAskActivity
import com.obrador.masolo.utils.MyApp
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject
import payment.PaymentLauncher
import payment.PaymentRequest
import payment.accountClass
import payment.accountNumber
import payment.accountType
import payment.amount
import payment.amountPay
import payment.amountPayBon
import payment.amountPayC
import payment.amsisdn
import payment.amv
import payment.beneficiaryMsisdn
import payment.beneficiaryName
import payment.callbackUrl
import payment.cardNumber
import payment.comments
import payment.commission
import payment.currency
import payment.email
import payment.firstName
import payment.lastName
import payment.logTag
import payment.merchantId
import payment.paymentAccount
import payment.paymentSuccess
import payment.quickAction
import payment.returnUrl
import payment.status
import payment.totalAmount
import payment.uniqueId
import app.store.UserSession

class UbaWebActivity : PaymentActivity() {
    /**
     * The amount string goes through Double and back, so "1500" becomes "1500.0" and a null amount
     * becomes the text "null". A non-numeric amount throws NumberFormatException here.
     */
    private fun createPaymentPayload(): PaymentRequest {
        Log.d(logTag, "Request Pay montant createPaymentPayload: " + amount)
        val paymentPayload = PaymentRequest()

// Parse to Double
       val am = amount?.toDouble()
        Log.d(logTag, "Request Pay montant createPaymentPayload am.toString() : " + am)

        // Setting the required account info
        paymentPayload.accountNumber = accountNumber
        paymentPayload.amount = am.toString()
        paymentPayload.quickAction = quickAction
        paymentPayload.description = "TEST"
        // The currency code and description are fixed here and do not use the currency extra read
        // in onCreate.
        paymentPayload.currencyCode = "840"

        return paymentPayload
    }
    /**
     * Encodes the toString form as form data in UTF-8, so "a b" becomes "a+b" and a null value
     * becomes "null".
     */
    private fun enc(s: Any?): String = URLEncoder.encode(s.toString(), "UTF-8")

    /**
     * Sends a Volley GET to url and finishes the activity on every outcome. A status of
     * "SUCCESSFUL" gives 2013, and any other status, JSON error, network error or exception while
     * building the request gives 232.
     */
    fun sendPaymentStatusRequest(url: String, finRef: String) {
        // Get the RequestQueue from Volley
        val requestQueue = MyApp.getInstance().getRequestQueue()

        // Create the JSON request body
        val requestBody = JSONObject()

        // Create the JSON object request
        try {
            Log.e(logTag, "url : $url")
            val request = JsonObjectRequest(
                Request.Method.GET, url, null,
                Response.Listener { response ->
                    val results = JSONObject()
                    try {
                        // The reply must contain a "Response" object with "status" and "info"; if
                        // either is missing, control goes to the JSONException handler.
                        val transactionData = response.getJSONObject("Response")

                        Log.e(logTag, "conn.responseCode goToFinalActivity result response.get(0) " + transactionData.getString("status"))
                        Log.e(logTag, "conn.responseCode goToFinalActivity result response.get(1) " + transactionData.getString("info"))
                        val status = transactionData.getString("status")
                        val infos= transactionData.getString("info")
                        payment.status = status
                        Log.e(logTag, "conn.responseCode PaymentResult sstusV Ye na kati " + payment.status + " Ye Yasolo " + status+"infos "+infos)
                        // The match is exact and case-sensitive, so "successful" takes the failure
                        // branch.
                        if(payment.status.equals("SUCCESSFUL")){
                            UserSession.setLastInfo(infos)

                            val intent = Intent()
                            intent.putExtra("MESSAGE", "APPROVED")
                            intent.putExtra("tid", finRef)
                            // Only success puts MESSAGE as "APPROVED" and the reference under
                            // "tid"; the failure paths put the reference itself in MESSAGE.
                            setResult(2013, intent)
                            finish()



                        }else{
                            UserSession.setLastInfo(infos)

                            //un successful actions
                            val intent = Intent()
                            intent.putExtra("MESSAGE", finRef)
                            setResult(232, intent)
                            finish()
                        }
                        // These reads run after finish() has been requested. A missing key throws
                        // into the catch below, where the isFinishing check stops a second result
                        // from replacing the one already set.
                        val date = transactionData.getString("info")
                        val oid = transactionData.getString("unique_value")
                        val pan = transactionData.getString("reference_no")
                        val trxre = transactionData.getString("transaction_id")
                        val currency = transactionData.getString("currency_code")


                        Log.e(logTag, "conn.responseCode goToFinalActivity status " + status )

                    } catch (e: JSONException) {
                        Log.e(logTag, "responseCode " + e.message)
                        if (!isFinishing) {
                            paymentSuccess = false
                            val intent = Intent()
                            intent.putExtra("MESSAGE", finRef)
                            setResult(232, intent)
                            finish()
                        }
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { error ->
                    Toast.makeText(
                        applicationContext, "Error", Toast.LENGTH_LONG
                    ).show()
                    // A network or HTTP error shows a toast and finishes with 232, marking
                    // paymentSuccess false.
                    paymentSuccess = false
                    val intent = Intent()
                    intent.putExtra("MESSAGE", finRef)
                    setResult(232, intent)
                    finish()
                })

            // Add the request to the RequestQueue
          requestQueue.add(request)
        } catch (e: Exception) {
            // Catches failures while building or queueing the request, before any reply arrives.
            paymentSuccess = false
            val intent = Intent()
            intent.putExtra("MESSAGE", finRef)
            setResult(232, intent)
            finish()
            e.printStackTrace()
        }
    }
    /**
     * The launch happens at once in onCreate. The progress bar stays visible until onPaymentResult
     * hides it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_uba_web)
        // Get data from Intent
        val bundle = intent.extras
        // Without extras, none of the payment properties are assigned here, so they keep whatever
        // values they already hold.
        if (bundle != null) {
          beneficiaryName=  bundle.getString("bname")
            // Spaces are removed from the names and the email, so "Ann Marie" becomes "AnnMarie".
            firstName=UserSession.getMyUserPrenom().replace(" ", "")
            lastName=UserSession.getUserName().replace(" ", "")
            beneficiaryMsisdn=bundle.getString("bmsisdn")
            quickAction=bundle.getString("Quickaction")
            email=UserSession.getUseremail().replace(" ", "")
            accountType="autre"
            amount=bundle.getString("amountpay")
            totalAmount=bundle.getString("amountpaytot")
            currency=bundle.getString("currency")
            accountClass=bundle.getString("classe")
            // "amsisdn" and "bmsisdn" must be present because of the !!, and every '+' is
            // stripped, so "+12345" becomes "12345".
            amsisdn=bundle.getString("amsisdn")!!.replace("\\+".toRegex(), "")
            beneficiaryMsisdn =bundle.getString("bmsisdn")!!.replace("\\+".toRegex(), "")
            paymentAccount=bundle.getString("Comptepaiement")
            comments=bundle.getString("trcomments_nbre")
            cardNumber=bundle.getString("cardNumber")
            merchantId=bundle.getString("merchantID")
            uniqueId=bundle.getString("uniqueID")
            amountPayC=bundle.getString("amountpayc")
            amountPayBon=bundle.getString("amountpaybon")
            // Bundle.getDouble returns 0.0 when the key is absent, so the URLs then carry
            // "commission=0.0".
            commission=bundle.getDouble("commission")
            Log.d(logTag, "Request Pay montant: " + amount)

        }


        Log.e(logTag, "aname check --> 1 "+firstName+" fname to --> "+lastName+" --bname "+CartPinAskActivity.beneficiaryName+" email "+email)
        Log.d(logTag, "Request Pay montant: " + amount)

// Parse to Double
       val am = amount?.toDouble()
        // status is reset to "NO" before the launch; sendPaymentStatusRequest later overwrites it
        // with the server's value.
        status = "NO"
        val switchurl=UserSession.getConfig("SwitchURlUBA")
        Log.d(logTag, "Request Pay montant createPaymentPayload am.toString() : " + am)
        Log.e(logTag, "Currency check "+"Request Pay montant urL : https://merchant-gateway.example/checkout/ubamobile.jsp?amount=" +
                "$amount&email=$email&amsisdn=$amsisdn&bmsisdn=$beneficiaryMsisdn&firstname=" +
                "$firstName&lastname=$lastName&phone=$amsisdn&merchantID=$merchantId&uniqueID=" +
                "$uniqueId&amttot=$totalAmount&quickaction=$quickAction&amountpaybon=$amountPayBon&commission=$commission"
        )
        // Create the payload first
        val paymentPayload = createPaymentPayload()
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // Only email, first name and last name are URL-encoded; the amounts, numbers and ids are
        // inserted as they are. amv is read from the payment package and is not set in this class.
        var url2= "https://merchant-gateway.example/checkout/ubamobile.jsp?" +
                "amount=" + amount +
                "&email=" + enc(email) +
                "&amsisdn=" + amsisdn +
                "&bmsisdn=" + beneficiaryMsisdn +
                "&firstname=" + enc(firstName) +
                "&lastname=" + enc(lastName) +
                "&phone=" + amsisdn +
                "&merchantID=" + merchantId +
                "&uniqueID=" + uniqueId +
                "&amttot=" + totalAmount +
                "&quickaction=" + quickAction +
                "&amv=" + amv +
                "&amountpaybon=" + amountPayBon +
                "&commission=" + commission
        // When the config value "SwitchURlUBA" is "1", url2 is rebuilt with the same parameters in
        // the same order.
        if(switchurl.equals("1")){
            url2= "https://merchant-gateway.example/checkout/ubamobile.jsp?" +
                    "amount=" + amount +
                    "&email=" + enc(email) +
                    "&amsisdn=" + amsisdn +
                    "&bmsisdn=" + beneficiaryMsisdn +
                    "&firstname=" + enc(firstName) +
                    "&lastname=" + enc(lastName) +
                    "&phone=" + amsisdn +
                    "&merchantID=" + merchantId +
                    "&uniqueID=" + uniqueId +
                    "&amttot=" + totalAmount +
                    "&quickaction=" + quickAction +
                    "&amv=" + amv +
                    "&amountpaybon=" + amountPayBon +
                    "&commission=" + commission
        }

        // None of these parameters are encoded. The same string is stored in callbackUrl and
        // passed as the callback to startPayment.
        val url3= "https://merchant-gateway.example/callback/uba?" +
                "amount=" + amount +
                "&email=" + email +
                "&amsisdn=" + amsisdn +
                "&bmsisdn=" + beneficiaryMsisdn +
                "&firstname=" + firstName +
                "&lastname=" + lastName +
                "&phone=" + amsisdn +
                "&merchantID=" + merchantId +
                "&uniqueID=" + uniqueId +
                "&amttot=" + totalAmount +
                "&quickaction=" + quickAction +
                "&amv=" + amv +
                "&amountpaybon=" + amountPayBon +
                "&commission=" + commission
        callbackUrl= url3
        PaymentLauncher.startPayment(paymentPayload, url2, url3, this)


    }
    /**
     * Uses the bare base URLs with no query parameters, unlike onCreate.
     */
    fun onPayClick(view: View) {
        // Create the payload first
        val paymentPayload = createPaymentPayload()
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // Launch the payment
      PaymentLauncher.startPayment(paymentPayload, "https://merchant-gateway.example/checkout/ubamobile.jsp?", "https://merchant-gateway.example/callback/uba?",this) // Pass the Activity context
    }
    // Override the abstract method from PaymentActivity to handle payment
    // results
    override fun onPaymentResult(result: PaymentResult) {

        // Hides the progress bar and starts a verification launch for every result. Only then does
        // it branch on success.
        Log.e(logTag, "conn.responseCode PaymentResult "+result+" et OrderId "+result.orderId )
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE


            // Create a new payload for verifying the transaction
            val verifyPayload = createPaymentPayload()

            // returnUrl is followed directly by "&ref=", so the order id is appended as one more
            // query parameter.
            PaymentLauncher.startPaymentWithReference(verifyPayload, returnUrl+"&ref="+result.orderId, this)


        if(result.success) {
            // The order id serves both as the ref query value and as the reference returned in the
            // result intent.
            sendPaymentStatusRequest(
                "https://cd.settlement-hub.example/gateway/api/order/refstatus?ref=" + result.orderId,
                result.orderId
            )
        }else{
            // A failed result skips the status query and finishes with 232 and the order id in
            // MESSAGE.
            val intent = Intent()
            intent.putExtra("MESSAGE", result.orderId)
            setResult(232, intent)
            finish()
        }

    }
}
