/*
 * Shows an article in a web view with JavaScript on, routing its navigation through a
 * ContentWebViewClient built for the main fragment. WebFragment.onViewCreated then adds the bridge
 * and loads any queued URL.
 */
package com.zalvitro.androidreader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvitro.androidreader.ContentWebViewClient;

import air.com.yudu.ReaderAIR3056267.R;

public class ArticleFragment extends WebFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_article, container, false);
        webView = rootView.findViewById(R.id.article_web_view);
        // context is already set here because onAttach runs before onCreateView.
        webView.setWebViewClient(new ContentWebViewClient(context, FragmentKind.MAIN_FRAGMENT));
        webView.getSettings().setJavaScriptEnabled(true);
        return rootView;
    }
}
