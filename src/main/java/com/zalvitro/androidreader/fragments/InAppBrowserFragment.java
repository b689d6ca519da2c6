/*
 * Browser screen inside the app. Its client extends ContentWebViewClient to track loading: it
 * flips the inherited loaded flag at page start and finish and asks the activity to redraw its
 * browser bar each time. goBack lets a caller step back through the web view history and learn
 * when there is none.
 */
package com.zalvitro.androidreader.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalvitro.androidreader.ContentWebViewClient;
import com.zalvitro.androidreader.ReaderCallbacks;

import air.com.yudu.ReaderAIR3056267.R;

public class InAppBrowserFragment extends WebFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_in_app_browser, container, false);
        webView = rootView.findViewById(R.id.in_app_browser_web_view);
        webView.setWebViewClient(new ContentWebViewClient(context, FragmentKind.MAIN_FRAGMENT) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The activity must implement ReaderCallbacks or this cast throws. The bar is
                // refreshed after the flag changes, so it sees the new state.
                loaded = false;
                ((ReaderCallbacks) context).updateBrowserBar();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loaded = true;
                ((ReaderCallbacks) context).updateBrowserBar();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // Unlike the main and side web views, which LaunchTest checks have this off, pages loaded
        // from file URLs here may reach content from any origin.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        return rootView;
    }

    public boolean goBack() {
        // Returns false when there is no history, leaving the caller to handle back itself.
        if (!webView.canGoBack()) return false;
        webView.goBack();
        return true;
    }
}
