/*
 * Shows either the privacy policy or the terms in a WebView, depending on the "privacy_policy"
 * intent extra. Each page starts from a built-in default URL, which session values replace when
 * the matching session flag is "1", with English variants on English devices. Downloads are handed
 * to another app, and a progress dialog stays up from page start until content is visible.
 */
package com.obrador.masolo.additions.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.obrador.masolo.R;

import java.util.Locale;

import app.store.ShareIntents;
import app.store.UserSession;

public class PolicyPriverActivity extends AppCompatActivity {
    private WebView webView;
    /**
     * Read from the "privacy_policy" extra; it must be present, because the contains checks below
     * call methods on it.
     */
    private String policyType;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_priver);

        webView = findViewById(R.id.webView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The three-letter ISO 639 code, for example "eng" for English or "fra" for French.
        String langue = Locale.getDefault().getISO3Language();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            policyType = bundle.getString("privacy_policy");
        }

        //default urls
        String privacyUrl = "https://www.appservice.example/privacyPolicy";
        String termsUrl = "http://pay.appservice.example/ressources/Conditions.pdf";

        // An extra containing both "privacy" and "terms" runs both branches, and the terms URL
        // loads last.
        if (policyType.contains("privacy")) {

            getSupportActionBar().setTitle(getString(R.string.policy_title));

            // Session overrides apply only when the flag is "1"; otherwise the default URL stays.
            if (UserSession.getValue("urlPolicy").equals("1")) privacyUrl = UserSession.getValue("swimqspolicy");

            // English devices take the "eng" session URLs instead of the ones set just above.
            if (langue.contains("eng")) {
                if (UserSession.getValue("urlPolicy").equals("1")) privacyUrl = UserSession.getValue("swimqspolicyeng");
                if (UserSession.getValue("urlTerms").equals("1")) termsUrl = UserSession.getValue("swimqstermeseng");
            }
        }
        if (policyType.contains("terms")) {

            getSupportActionBar().setTitle(getString(R.string.termcondit));

            if (UserSession.getValue("urlTerms").equals("1")) termsUrl = UserSession.getValue("swimqstermes");

            if (langue.contains("eng")) {
                if (UserSession.getValue("urlPolicy").equals("1")) privacyUrl = UserSession.getValue("swimqspolicyeng");
                if (UserSession.getValue("urlTerms").equals("1")) termsUrl = UserSession.getValue("swimqstermeseng");
            }
        }

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // A document the WebView cannot show, such as the terms PDF, opens in a viewer app.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                startActivity(ShareIntents.getUrlIntent(url));
            }
        });

        if (policyType.contains("privacy")) {
            webView.loadUrl(privacyUrl);
        }
        if (policyType.contains("terms")) {
            webView.loadUrl(termsUrl);
        }


        webView.setWebViewClient(new WebViewClient() {

            // A single dialog per client is reused for every page start and dismissed once content
            // becomes visible.
            ProgressDialog progressDialog = new ProgressDialog(PolicyPriverActivity.this);


            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);

                // Closes the dialog opened in onPageStarted once the page's content is first
                // drawn.
                if (progressDialog!=null){
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                progressDialog.setTitle("Loading...");
                progressDialog.setMessage("Please wait...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
