/*
 * Shows a payment page in a WebView built in code and screens every navigation it attempts through
 * handleUrl. That method copies order ids found in some URLs into OrderIdHolder, sends listed
 * pages to an outside app, and on the callback URL reads the status marker and finishes. Every
 * exit, back included, goes through finishWithResult, which returns one JSON string under result
 * code 981. OrderIdHolder carries the redirect URL and the order id between onCreate, handleUrl
 * and goToFinalActivity.
 */
package com.obrador.masolo.additions.ui.equity

import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import bcdcpayment.OrderIdHolder
import app.store.UserSession
import app.action.AppUtils.leftChars
import org.json.JSONObject
import java.io.UnsupportedEncodingException

class EquityBCDCPaymentActivity : AppCompatActivity() {
    /**
     * Set in onCreate and again whenever handleUrl rebuilds the content. The WebView client hides
     * it when a page finishes.
     */
    private lateinit var progressBar: ProgressBar

    private val TAG = EquityBCDCPaymentActivity::class.java.name

    /**
     * Substring checks, tried in this order, decide the outcome. For example, "…?st=c&x=1" ends as
     * cancelled with code 5, and a URL with none of the markers ends as unknown error 1.
     */
    private fun goToFinalActivity(result: String, orderId: String) {
        Log.e(TAG, "conn.responseCode goToFinalActivity result " + result)

        // Déterminer le succès ou l'échec en fonction de l'URL
        when {
            result.contains("st=a") -> {
                Log.e(TAG, "conn.responseCode goToFinalActivity result a ")

                finishWithResult(success = true, cause = orderId)

            }
            result.contains("st=c") -> {
                Log.e(TAG, "conn.responseCode goToFinalActivity result c ")
                finishWithResult(success = false, errorCode = 5, cause = "Payment cancelled by user")
            }
            result.contains("st=d") -> {
                Log.e(TAG, "conn.responseCode goToFinalActivity result dddd ")
                finishWithResult(success = false, errorCode = 6, cause = "Payment refused")
            }
            else -> finishWithResult(success = false, errorCode = 1, cause = "Unknown error")
        }
    }
    /**
     * Centered through FrameLayout parameters, because it sits in the same FrameLayout as the
     * WebView.
     */
    private fun createProgressBar(): ProgressBar {

        val _progressBar = ProgressBar(this)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.CENTER
        _progressBar.isIndeterminate = true
        _progressBar.layoutParams = params
        return _progressBar
    }

    private fun createWebView(url: String): WebView {
        val _webView = WebView(this)
        _webView.loadUrl(url)
        _webView.settings.javaScriptEnabled = true
        WebView.setWebContentsDebuggingEnabled(false)
        _webView.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                progressBar.visibility = View.GONE
                super.onPageFinished(view, url)

            }
            // Both overloads pass the WebView built here to handleUrl, so the same rules apply
            // whichever one the platform calls.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

                return handleUrl(_webView,url)
            }
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return handleUrl(_webView,request.url.toString())
            }
        }
        _webView.canGoForward()
        return _webView
    }

    /**
     * When IscallBackEquityUrl is "1", the check uses the configured callBackEquityUrl prefix. Any
     * other value keeps the built-in prefix.
     */
    private fun isCallbackUrl(url: String): Boolean {

        val callbackCheck = UserSession.getParametersDefaut("IscallBackEquityUrl")
        if (callbackCheck.equals("1")) {
            // L'URL configurée est utilisée pour la vérification
            val callbackUrl: String = UserSession.getParametersDefaut("callBackEquityUrl")
            return url.startsWith(callbackUrl)
        }
        return url.startsWith("https://payportal.example/webappli/response")
    }

    private fun isExternalUrl(url: String): Boolean {
        val externalUrls = "%2Fpdf, /mentions-paiement, /paiement-securise, getticket".split(", ")
        return externalUrls.any { url.contains(it) }
    }

    /**
     * On failure, errorCode is added and cause is written again. Android's org.json removes a key
     * that is given null. For example, finishWithResult(false, 6, "Payment refused") gives
     * {"success":false,"cause":"Payment refused","errorCode":6}. The result code is 981 in every
     * case, so callers must read success from the JSON.
     */
    private fun finishWithResult(success: Boolean, errorCode: Int? = null, cause: String? = null) {
        val intent = Intent()
        Log.e(TAG, "conn.responseCode Payment " + success +          " et OrderId " + cause )

        val paymentResultJson = JSONObject()
            .put("success", success)
            .put("cause", cause)

        if (!success) {
            paymentResultJson
                .put("errorCode", errorCode)
                .put("cause", cause)
        }

        intent.putExtra("paymentResult", paymentResultJson.toString())
        setResult(981, intent)

        finish()
    }
    /**
     * Returns !success. It is false only for a callback URL, which lets the WebView continue. It
     * is true otherwise, because the branches below open or load the URL themselves.
     */
    private fun handleUrl(_webView:WebView,url: String): Boolean {
        val success = isCallbackUrl(url)
        Log.e(TAG, "conn.responseCode Payment URL Global " +  url)
        if(url.contains("mpi.quipugmbh"))
        {
            Log.e(TAG, "conn.responseCode Payment URL " +  url)
            val GetFirstNCaracters = leftChars(url,51)
            Log.e(TAG, "conn.responseCode Payment URL GetFirstNCaracters " + GetFirstNCaracters)
            // Takes the text after the first equals sign, before the first ampersand. For example,
            // "h/x?oid=12&y=3" gives "12". With no equals sign the result is null and the holder
            // is left untouched.
            val orderIds = url.split("&")[0].split("=").getOrNull(1)
            if (orderIds != null) OrderIdHolder.setOrderId(orderIds)
            Log.e(TAG, "conn.responseCode Payment URL GetLastNCaracters " + orderIds)
        }
        if(url.contains("payhub.example/uba/"))
        {
            Log.e(TAG, "conn.responseCode Payment URL uba " +  url)
            val decodedUrl = Uri.parse(url)
            var orderIds:String? = null
            try {
                // Récupérer le paramètre "Ref" et le décoder
                orderIds = decodedUrl.getQueryParameter("Ref")
            } catch (e: UnsupportedEncodingException) {
                Log.e(TAG, "exception Payment URL orderIds === " +  e.message)

                e.printStackTrace()
            }
            // getQueryParameter returns Ref already decoded, or null when absent, and the value is
            // stored either way.
            OrderIdHolder.setOrderId(orderIds)
            Log.e(TAG, "conn.responseCode Payment URL orderIds === " + OrderIdHolder.getOrderId())
        }
        if(url.contains("payment.instantbillspay.com/initpay"))
        {
            // Replaces the content with a fresh WebView on the stored redirect URL plus a new
            // progressBar. The dispatch below still acts on the WebView that raised this call.
            FrameLayout(this)
                .apply {
                    setContentView(this)

                    val webUrl = OrderIdHolder.getRedirectUrl()
                    addView(if (webUrl == null) null else createWebView(webUrl))
                    progressBar = createProgressBar()
                    addView(progressBar)
                }
        }


        Log.e(TAG, "conn.responseCode Payment 111 URL orderIds " + OrderIdHolder.getOrderId() )
        when {
            success -> {
                _webView.stopLoading()
                val orderIds = OrderIdHolder.getOrderId()
                // Without a stored order id the status markers are not read, and the result is
                // unknown error 1.
                if(orderIds!=null)
                    goToFinalActivity(url,orderIds)
                else
                    finishWithResult(success = false, errorCode = 1, cause = "Unknown error")
            }
            isExternalUrl(url) -> {
                _webView.stopLoading()
                // Tries the named browser package first. If no activity matches, the package is
                // cleared so any ACTION_VIEW handler can open the URL.
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        setPackage("com.android.chrome")
                        try {
                            startActivity(this)
                        } catch (ex: ActivityNotFoundException) {
                            setPackage(null)
                            startActivity(this)
                        }
                    }
            }
            else -> {

                // The URL is loaded here directly, and the true returned below stops the WebView
                // from loading it again.
                _webView.loadUrl(url)
            }
        }

        return !success
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val webUrl = intent.getStringExtra("redirectionUrl")
        // Stored so the rebuild in handleUrl can reopen the same page.
        OrderIdHolder.setRedirectUrl(webUrl)
        FrameLayout(this)
            .apply {
                setContentView(this)
                addView(if (webUrl == null) null else createWebView(webUrl))
                progressBar = createProgressBar()
                // Added after the WebView, so the FrameLayout draws it on top.
                addView(progressBar)
            }
    }

    override fun onBackPressed() {
        // Back never steps through WebView history. It ends with the same code 5 as an st=c
        // callback.
        finishWithResult(false, 5, "Payment cancelled by user")
    }
}
