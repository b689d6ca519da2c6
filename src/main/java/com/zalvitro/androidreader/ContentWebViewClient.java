/*
 * Connects a WebView's page events to the activity. Finished loads are reported only for the main
 * fragment. Links whose scheme is not http, https, file, about, javascript or data are sent out as
 * an ACTION_VIEW intent.
 */
package com.zalvitro.androidreader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvitro.androidreader.fragments.FragmentKind;

import air.com.yudu.ReaderAIR3056267.R;

public class ContentWebViewClient extends WebViewClient {

    private final Context context;
    private final FragmentKind kind;

    public ContentWebViewClient(Context context, FragmentKind kind) {
        this.context = context;
        this.kind = kind;
    }

    // the activity follows the main pages' loads
    @Override
    public void onPageFinished(WebView view, String url) {
        if (kind == FragmentKind.MAIN_FRAGMENT) ((ReaderCallbacks) context).onPageLoaded(url);
    }

    // the WebResourceRequest variant (API 24+) calls this one
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.matches("(?is)(https?|file|about|javascript|data):.*")) return false;
        ((ReaderCallbacks) context).startActivitySafely(new Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                R.string.error_no_app_for_link);
        return true;
    }
}
