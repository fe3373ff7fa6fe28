/*
 * Shows a payment page in a WebView and sends every navigation through handleUrlLoading, which
 * acts on the target URL. On some URLs it saves an order id to OrderStore. On the /initpay path it
 * rebuilds the screen around the stored payment URL. Some URLs go to an external browser, and a
 * download URL ends the activity. onCreate stores the redirection URL in OrderStore before
 * building the first WebView, so that the /initpay branch can reload it later. Every exit goes
 * through finishWithResult, which returns a JSON string with result code 981, and a back press
 * reports failure.
 */
package com.obrador.masolo.additions.ui.uba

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
import org.json.JSONObject
import payment.OrderStore
import app.action.AppUtils
import java.io.UnsupportedEncodingException

class UbaPaymentActivity : AppCompatActivity() {
    private val TAG = UbaPaymentActivity::class.java.name
    /**
     * onPageFinished reads this property when the callback fires, so it points at whichever bar
     * was assigned last; onCreate and the /initpay branch each assign it right after adding a
     * WebView.
     */
    private lateinit var progressBar  : ProgressBar
    /**
     * Reports success with no error code for the given order id; the html argument is only logged.
     */
    private fun goToFinalActivity(html: String, orderId: String  ) {
        val errorCode: Int? = null

        Log.e(TAG, "conn.responseCode goToFinalActivity result " + html)

        // Utiliser finishWithResult pour fermer l'activité
        finishWithResult(true, errorCode,orderId)

    }

    private fun createProgressBar() = ProgressBar(this).apply {
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply { gravity = Gravity.CENTER }
        isIndeterminate = true
    }

    /**
     * JavaScript is enabled and contents debugging is turned off. Both overloads of
     * shouldOverrideUrlLoading hand the URL to handleUrlLoading, so old and new API levels follow
     * the same routing.
     */
    private fun createWebView(url: String): WebView {
        return WebView(this).apply {

            loadUrl(url)
            settings.javaScriptEnabled = true
            WebView.setWebContentsDebuggingEnabled(false)
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    progressBar.visibility = View.GONE
                    super.onPageFinished(view, url)


                }

                override fun shouldOverrideUrlLoading(
                    view: WebView, url: String
                ): Boolean {
                    return handleUrlLoading(this@apply, url)
                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    webResourceRequest: WebResourceRequest
                ): Boolean {
                    val url = webResourceRequest.url.toString()
                    return handleUrlLoading(this@apply, url)
                }

            }
            canGoForward()


        }
    }
    /**
     * This is a case-sensitive substring match anywhere in the URL, so "%2Fpdf" also matches an
     * encoded "/pdf" inside a query value.
     */
    private fun shouldOpenInBrowser(url: String): Boolean {
        val browserTriggers = listOf(
            "%2Fpdf", "/mentions-paiement", "/paiement-securise","getticket"
        )
        return browserTriggers.any { url.contains(it) }

    }
    /**
     * Builds JSON with "success" and "cause" (the oid argument), and adds "errorCode" only on
     * failure. For example, a back press gives success false, cause "Payment cancelled by user"
     * and errorCode 5.
     */
    private fun finishWithResult(
        success: Boolean, errorCode: Int?, oid: String
    ) {
        val resultIntent = Intent()
        Log.e(TAG, "conn.responseCode Payment " + success+ " et OrderId " + oid)
        val resultJson = JSONObject().apply {
            put("success", success)
            put("cause",oid)
            if (!success) {
                put("errorCode", errorCode)
                put("cause", oid)
            }
        }
        resultIntent.putExtra("paymentResult", resultJson.toString())
        // Success and failure share result code 981, so the caller must read "success" from the
        // JSON in the "paymentResult" extra.
        setResult(981, resultIntent)
        finish()
    }

    /**
     * Order-id extraction runs first, then the /initpay rebuild, then exactly one of download,
     * external browser or in-view load.
     */
    private fun handleUrlLoading(
        webView: WebView, url: String
    ): Boolean {
        val isDownload = isDownloadUrl(url)
        var orderIds: String? = null
        Log.e(TAG, "conn.responseCode Payment "+ "URL Global " + url)
        val parsedUri = Uri.parse(url)
        if(parsedUri.host?.contains("mpi.quipugmbh", ignoreCase = true) == true)
        {
            Log.e(TAG, "conn.responseCode Payment "+ "URL " + url)
            val FirstNCaracters= AppUtils.leftChars(url,50)
            Log.e(TAG, "conn.responseCode Payment "+ "URL GetFirstNCaracters " + FirstNCaracters)
            // The saved id is AppUtils.rightChars with 6 applied to AppUtils.leftChars(url, 50).
            orderIds = AppUtils.rightChars(FirstNCaracters,6)
            Log.e(TAG, "conn.responseCode Payment "+ "URL GetLastNCaracters " + orderIds)

            OrderStore.saveOrderId(orderIds)

        }
        if(isHostPath(parsedUri, "merchant-portal.example", "/uba/")) {
            Log.e(TAG, "conn.responseCode Payment " + "URL uba " + url)
            // EXTRACTION ORDERID ICI – CONDITION SPÉCIFIQUE
            val uri = Uri.parse(url)




            // A URL without a Ref parameter yields null, and that null is still passed to
            // saveOrderId.
            orderIds = try {
                uri.getQueryParameter("Ref")
            } catch (e: UnsupportedEncodingException) {
                Log.e(TAG, "exception Payment " + "URL orderIds === " + e.message)
                e.printStackTrace()
                null
            }
            // STOCKAGE VOLONTAIRE ICI
            OrderStore.saveOrderId(orderIds)
            Log.e(TAG, "conn.responseCode Payment " + "URL orderIds === " + OrderStore.getOrderId())
        }


        // Replaces the whole content view with a fresh layout, WebView and progress bar loaded
        // from the URL saved in onCreate.
        if(isHostPath(parsedUri, "payment.settlement-hub.example", "/initpay")){

            val rootLayout = FrameLayout(this)

            setContentView(rootLayout)

            val pageUrl =OrderStore.getPaymentUrl()

            rootLayout.addView(pageUrl?.let { createWebView(it) })
            progressBar = createProgressBar()
            rootLayout.addView(progressBar)

        }
        // This is read after the branches above, so an id saved from this same URL is used.
        val oid= OrderStore.getOrderId()

        Log.e(TAG, "conn.responseCode Payment "+ "111 URL orderIds "+oid)
        if (isDownload) {
            webView.stopLoading() // Stop further loading
            // If no order id is stored, the download stops the page but does not finish the
            // activity.
            oid?.let { goToFinalActivity(url, it) }
        }

        else if (shouldOpenInBrowser(url)) {
            webView.stopLoading()
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The named package is tried first; on ActivityNotFoundException the package is
            // cleared so any handler of ACTION_VIEW can open the URL.
            intent.setPackage("com.android.chrome") // Try Chrome first
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                intent.setPackage(null) // If Chrome not found, use default browser
                startActivity(intent)
            }
        }
        else {
            // Allow normal loading for other URLs (callbacks, etc.)
            webView.loadUrl(url)
        }
        // Returns true for every non-download URL, so the WebView does not load it itself; the
        // else branch loads it into the same view instead.
        return !isDownload // Prevent WebView from loading the URL
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val urlRedirect = intent.getStringExtra("redirectionUrl")
        OrderStore.setPaymentUrl(urlRedirect)
        val rootLayout = FrameLayout(this)
        setContentView(rootLayout)

        rootLayout.addView(urlRedirect?.let { createWebView(it) })

        // Add a ProgressBar to indicate loading
        progressBar = createProgressBar()
        rootLayout.addView(progressBar)

    }
    /**
     * Matches on the full string, scheme included, so a query after download.html still counts as
     * a download.
     */
    private fun isDownloadUrl(url: String): Boolean {
        return url.startsWith("https://merchant-portal.example/uba/download.html")
    }
    private fun isHostPath(uri: Uri, host: String, pathPrefix: String): Boolean {
        return uri.host.equals(host, ignoreCase = true) &&
            (uri.path ?: "").startsWith(pathPrefix)
    }
    override fun onBackPressed() {
        // Return success = false when user cancels
        finishWithResult(
            success = false, errorCode = 5, oid = "Payment cancelled by user"
        )
    }
}
