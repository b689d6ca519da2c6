/*
 * Base for fragments that hold one web view. Subclasses create webView in onCreateView;
 * onViewCreated then exposes a PageBridge to page scripts as "Android" and loads any URL requested
 * before the view existed. Subclasses keep the loaded flag.
 */
package com.zalvitro.androidreader.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.zalvitro.androidreader.BaseActivity;
import com.zalvitro.androidreader.PageBridge;

public class WebFragment extends Fragment {

    protected WebView webView;
    protected Context context;
    protected boolean loaded;
    private String pendingUrl;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        webView.addJavascriptInterface(new PageBridge((BaseActivity) context), "Android");
        // A loadUrl before onCreateView only stores the URL, and a later call replaces it, so only
        // the last one loads here.
        if (pendingUrl != null) webView.loadUrl(pendingUrl);
        pendingUrl = null;
    }

    public void loadUrl(String url) {
        if (webView == null) pendingUrl = url;
        else webView.loadUrl(url);
    }

    public void callJs(String function, String... args) {
        // Arguments are joined raw, so each must already be a JS literal: JsEscaper.escape("a")
        // and "1" give f("a",1).
        webView.evaluateJavascript(function + "(" + String.join(",", args) + ")", null);
    }

    public boolean isLoaded() {
        return loaded;
    }
}
