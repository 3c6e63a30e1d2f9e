/*
 * Shows an artist biography page in a WebView, loading the URL that newInstance placed under the
 * "url" argument. Loading waits until the fragment is both created and visible: initViews loads at
 * once if the page is already visible, otherwise setUserVisibleHint does it later. isRendered then
 * stops any second load. Links followed inside the page open in the same WebView.
 */
package com.meltedor.android.fragments;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meltedor.android.R;

import app.dialogs.AppUtils;
import app.prefs.Preferences;

public class ArtistBiographyFragment extends BaseFragment {

    private String biographyUrl;
    private WebView webView;

    public static ArtistBiographyFragment newInstance(String biographyUrl) {
        ArtistBiographyFragment fragment = new ArtistBiographyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", biographyUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("url")) {
            biographyUrl = bundle.getString("url");
        }
        // Set before initViews runs so that the visibility check there can pass.
        isCreated = true;
        View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragment_artist_biography,
                container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        webView = (WebView) view.findViewById(R.id.webview_biography);
        // When the saved language code is non-blank, it is applied before the page is loaded.
        String lang = Preferences.getInstance(getBaseActivity()).getString("langCode", "");
        if (lang != null && !lang.trim().isEmpty()) {
            AppUtils.setLocale(getBaseActivity(), lang);
        }
        // Loads now only under these conditions. Otherwise setUserVisibleHint() performs the
        // first load when the page becomes visible.
        if (getUserVisibleHint() && isCreated && !isRendered) {
            setupWebView();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The isCreated check covers calls that arrive before onCreateView, when webView is still
        // null.
        if (isVisibleToUser && isCreated && !isRendered) {
            setupWebView();
        }
    }

    private void setupWebView(){
        webView.setWebViewClient(mWebViewClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDefaultFontSize(20);
        webView.loadUrl(biographyUrl);
        // Marks the page as loaded so that later visibility changes do not reload it.
        isRendered = true;
    }

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every navigation inside this WebView
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    };
}
