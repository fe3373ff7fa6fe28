/*
 * Shows the privacy policy page in a WebView, loading a URL read from the session config. It uses
 * the English variant when the default locale's three-letter language code contains "eng", and the
 * general one otherwise. JavaScript and zoom are enabled, a blocking progress dialog covers each
 * page load, and onDestroyView stops loading and closes that dialog.
 */
package com.obrador.masolo.activities.settings;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obrador.masolo.R;

import java.util.Locale;

import app.store.UserSession;

public class PrivacyPolicyFragment extends PreferenceFragment {
    private WebView webView;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    private String TAG = PrivacyPolicyFragment.class.getName();

    /**
     * Method to bind layout views to class fields
     */
    private void bindViews(View rootView) {
        webView = rootView.findViewById(R.id.tv_privacy_policy);
        progressBar = rootView.findViewById(R.id.progressbar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    /**
     * bindViews must run first, because webView is used right after.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.privacy_policy_fragment, container, false);
        bindViews(rootView);

        // Only iso3Language affects behaviour; the other values are just logged.
        String displayLanguage = Locale.getDefault().getDisplayLanguage();
        String country = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();
        String iso3Country = Locale.getDefault().getISO3Country();
        String iso3Language = Locale.getDefault().getISO3Language();
        String displayCountry = Locale.getDefault().getDisplayCountry();


        Log.e(TAG, "language and country " + displayLanguage + " and " + country + " and " + language + " and " + iso3Country
                + " and " + iso3Language + " and " + displayCountry);


        String url = UserSession.getConfigValue("swimqspolicy");

        // For example, an English locale gives "eng" and selects the English policy value, while
        // French gives "fra" and keeps the general policy URL.
        if (iso3Language.contains("eng")) {
            url = UserSession.getConfigValue("swimqspolicyeng");

        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(url);
        // Makes this fragment object reachable from page scripts under the name "android".
        webView.addJavascriptInterface(this, "android");
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        // One progress dialog serves the whole client. It is shown on every page start and closed
        // at the first visible commit or when loading finishes. Because it is not cancelable, it
        // blocks input until then.
        progressDialog = new ProgressDialog(getActivity());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);

                // Either callback may close the dialog first, and calling dismiss on a dialog that
                // is already closed does nothing, so the second call is harmless.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Title and message are read from string resources, which needs the fragment to be
                // attached. The same dialog is set up and shown again each time the WebView starts
                // loading a page.
                progressDialog.setTitle(getString(R.string.chargma));
                progressDialog.setMessage(getString(R.string.veattente));
                progressDialog.setCancelable(false);
                progressDialog.show();

            }
        });

        return rootView;
    }

    /**
     * Stops any load and closes the dialog before the view is destroyed, so the page does not keep
     * loading and the dialog does not stay on screen without its fragment view.
     */
    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.stopLoading();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

}
