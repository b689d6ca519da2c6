/*
 * Shared setup for the Robolectric tests. launch builds and resumes the activity and fetches the
 * bridge, and the helpers read the web views' last loaded URL or evaluated JavaScript, so tests
 * must call launch before using page or any view helper.
 */
package com.zalvitro.androidreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import air.com.yudu.ReaderAIR3056267.R;

/** Launches the app from its manifest and reaches it the way its pages do: through the "Android" bridge. */
@RunWith(RobolectricTestRunner.class)
public abstract class ReaderTestCase {

    protected BaseActivity activity;
    protected PageBridge page;

    protected BaseActivity launch() {
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        idle();
        page = (PageBridge) shadowOf(sideWebView()).getJavascriptInterface("Android");
        return activity;
    }

    /**
     * Runs every task queued on the main looper, so posted fragment changes and callbacks have
     * taken effect before the next assertion.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system back key, with the drawer shut. */
    protected void back() {
        // Shutting the drawer without animation first keeps back from merely closing it.
        activity.getDrawerLayout().closeDrawer(3, false);
        activity.onBackPressed();
        idle();
    }

    protected WebView sideWebView() {
        return activity.findViewById(R.id.side_web_view);
    }

    protected WebView mainWebView() {
        return activity.findViewById(R.id.main_web_view);
    }

    protected String lastSideJs() {
        return shadowOf(sideWebView()).getLastEvaluatedJavascript();
    }

    protected String lastMainJs() {
        return shadowOf(mainWebView()).getLastEvaluatedJavascript();
    }

    protected String lastMainUrl() {
        return shadowOf(mainWebView()).getLastLoadedUrl();
    }

    protected AlertDialog latestDialog() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null if no dialog was shown; the cast fails if the latest dialog is not an AlertDialog.
        return (AlertDialog) dialog;
    }
}
