package com.zalvitro.androidreader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zalvitro.androidreader.ContentWebViewClient;

import air.com.yudu.ReaderAIR3056267.R;

public class MainFragment extends WebFragment {

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setAllowFileAccess(true);

        webView.setBackgroundColor(a.d.e.a_2.a(n(), R.color.backgroundColor));
        return webView;
    }

}
