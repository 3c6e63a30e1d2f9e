/*
 * Shows a web page whose address comes from the "webViewUrl" argument, with a progress indicator
 * while pages load. onCreate reads the address, and onCreateView inflates the layout and calls
 * initWebView. initWebView applies the saved language, installs PageWebViewClient, enables
 * JavaScript and loads the page. PageWebViewClient shows progress when a page starts and dismisses
 * it when the page finishes, which includes links followed inside the view.
 */
package com.meltedor.android.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meltedor.android.R;

import app.dialogs.AppUtils;
import app.prefs.Preferences;

public class SettingWebViewFragment extends BaseFragment {

    private String url;

    /**
     * Initialize the webview
     * @param view
     */
    private void initWebView(View view) {

        WebView webView = (WebView) view.findViewById(R.id.webview);


        // An empty default or blank code skips the locale change; otherwise it is applied before
        // the page loads.
        String langCode = Preferences.getInstance(getBaseActivity()).getString("langCode", "");
        if (langCode != null && !langCode.trim().isEmpty())
            AppUtils.setLocale(getBaseActivity(), langCode);

        // With a WebViewClient set, links open inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new PageWebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl(url);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isCreated = true;

        View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragment_setting_webview, container, false);

        initWebView(view);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in onCreate so the address is ready before onCreateView calls initWebView.
        url = getArguments().getString("webViewUrl");
    }

    private class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            AppUtils.dismissProgress();

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            AppUtils.showProgress(getBaseActivity());
        }
    }
}
