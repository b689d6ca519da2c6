/*
 * Hosts the side panel web view. It uses the same WebView settings as the main fragment and a
 * ContentWebViewClient tagged SIDE_FRAGMENT. Unlike the main fragment, it loads a fixed wrapper
 * page bundled in the app's assets directly in onCreateView.
 */
package com.zalvitro.androidreader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalvitro.androidreader.ContentWebViewClient;

import air.com.yudu.ReaderAIR3056267.R;

public class SideFragment extends WebFragment {

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_side, container, false);
        webView = rootView.findViewById(R.id.side_web_view);

        // The client is set before loadUrl so that the first load is already handled by it.
        webView.setWebViewClient(new ContentWebViewClient(context, FragmentKind.SIDE_FRAGMENT));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        //Thats local URL in your assets folder
        webView.loadUrl("file:///android_asset/content/wrapper/index.html");

        return rootView;

    }

}
