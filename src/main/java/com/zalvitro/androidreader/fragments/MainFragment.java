/*
 * Hosts the reader's main web view. It inflates the layout, then configures the WebView with
 * JavaScript and DOM storage enabled and file access allowed, but universal access from file URLs
 * turned off. Navigation is routed through a ContentWebViewClient tagged MAIN_FRAGMENT. The
 * webView, context and loadUrl members come from WebFragment.
 */
package com.zalvitro.androidreader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.zalvitro.androidreader.BaseActivity;
import com.zalvitro.androidreader.ContentWebViewClient;
import com.zalvitro.androidreader.utils.StateFilter;
import com.zalvitro.androidreader.utils.UrlCodec;

import air.com.yudu.ReaderAIR3056267.R;

public class MainFragment extends WebFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_main, container, false);
        initWebView(rootView);
        return rootView;
    }

    public WebViewClient createWebViewClient() {
        return new ContentWebViewClient(context, FragmentKind.MAIN_FRAGMENT);
    }

    public WebView initWebView(LinearLayout rootView) {
        webView = rootView.findViewById(R.id.main_web_view);

        webView.setWebViewClient(createWebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccess(true);

        webView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.backgroundColor));
        return webView;
    }

    /**
     * The URL is loaded exactly as given, and the caller gets back the result of
     * StateFilter.filter applied with BaseActivity.PRESERVED_STATE_KEYS.
     */
    public String openRealUrl(String realUrl) {
        loadUrl(realUrl);
        return StateFilter.filter(realUrl, BaseActivity.PRESERVED_STATE_KEYS);
    }

    public void loadPage(String url, String state, boolean force) {
        // The state goes in as a query parameter, so "a.html" becomes "a.html?state=…", while
        // "a.html?p=1" becomes "a.html?p=1&state=…".
        String page = url + (url.contains("?") ? "&" : "?") + "state=" + UrlCodec.encode(state);
        // An unchanged page is not reloaded unless force is set. A null webView still reaches
        // loadUrl.
        if (force || webView == null || !page.equals(webView.getUrl())) loadUrl(page);
    }

}
