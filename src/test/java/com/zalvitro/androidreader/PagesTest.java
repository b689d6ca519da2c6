/*
 * Exercises navigation across the reader's pages: history and back, opening and closing editions,
 * the article, PDF and in-app browser fragments, chunked delivery of the edition list, external
 * links and launching into an edition. Results are read from what the shadow web views last loaded
 * or evaluated, so each check sees only the latest call.
 */
package com.zalvitro.androidreader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvitro.androidreader.fragments.SettingsFragment;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import air.com.yudu.ReaderAIR3056267.R;

public class PagesTest extends ReaderTestCase {
    static final String U = "https://reader.example.com/";

    private void open(String p) {
        page.openPage(U + p);
        idle();
    }

    private String loaded(int id) {
        return shadowOf((WebView) activity.findViewById(id)).getLastLoadedUrl();
    }

    @Test
    public void openPageShowsThePageAndBackReturnsAlongTheHistory() {
        launch();
        open("home.html");
        open("help.html");
        assertEquals(U + "help.html", lastMainUrl());
        back();
        // Going back from help to home is done by JavaScript in the side web view, not by loading
        // a URL.
        assertEquals("AppApi.magicLinks.goHome()", lastSideJs());
    }

    @Test
    public void historyKeepsCustomTabsOnlyOnceLoadedNoRepeatsAndLeavesAtItsStart() {
        launch();
        open("news.html");
        open("home.html");
        page.loadCustomTabs();
        open("news.html");
        open("news.html");
        open("help.html");
        // Only the later news.html, opened after custom tabs were loaded, is kept, and it is kept
        // once despite two opens, so back from help goes to it and a second back finishes the
        // activity.
        back();
        assertEquals("AppApi.magicLinks.goCustomTab(\"news.html\")", lastSideJs());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesAnEditionAndResendsTheLatestOnceThePageLoads() {
        launch();
        open("editionList.html?state=1&x=2");
        page.setLatestEdition("42");
        page.openEdition(U + "e/42");
        assertEquals(U + "e/42", lastMainUrl());
        // The wrapper action is sent while the edition shows, and the assertions below see it
        // reach the main web view when the edition URL finishes loading.
        page.sendWrapperAction("{}");
        back();
        assertEquals("AppApi.viewState.closedEdition()", lastSideJs());
        // Back rebuilds the edition list URL with only its state parameter, so x=2 is dropped.
        String url = U + "editionList.html?state=1";
        assertEquals(url, lastMainUrl());
        WebViewClient c = shadowOf(mainWebView()).getWebViewClient();
        c.onPageFinished(mainWebView(), U + "e/42");
        assertEquals("wrapperAction.handleMessage(\"{}\")", lastMainJs());
        c.onPageFinished(mainWebView(), url);
        // The latest edition id from setLatestEdition is sent once the reloaded list finishes, as
        // a bare number.
        assertEquals("setLatestEdition(42)", lastMainJs());
    }

    @Test
    public void openArticleShowsItAndBackReturnsToMain() {
        launch();
        page.openArticle(U + "a/1");
        idle();
        assertTrue(activity.articleFragment.isVisible());
        assertEquals(U + "a/1", loaded(R.id.article_web_view));
        page.openInAppBrowser("https://example.com/");
        idle();
        // With the in-app browser over the article, the first back closes only the browser.
        back();
        assertTrue(activity.articleFragment.isVisible());
        back();
        assertTrue(activity.mainFragment.isVisible());
        assertNull(activity.articleFragment);
    }

    @Test
    public void openPdfShowsTheViewerWithTheFileAndBackReturnsToThePageBefore() {
        launch();
        page.showSettings();
        page.openPdf("https://x.org/a b.pdf");
        idle();
        // The PDF URL is percent-encoded as the viewer's file parameter, with the space becoming
        // %20.
        assertEquals("file:///android_asset/content/pdfjs/web/viewer.html?file=https%3A%2F%2Fx.org%2Fa%20b.pdf",
                loaded(R.id.in_app_browser_web_view));
        back();
        assertTrue(activity.currentFragment instanceof SettingsFragment);
        assertTrue(activity.currentFragment.isVisible());
        assertNull(activity.inAppBrowserFragment);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sendEditionListArrivesInChunksThatNeverCutAnEscape() throws Exception {
        launch();
        page.sendEditionList("[]");
        assertTrue(lastMainJs().matches("AppApi\\.editionList\\(\"%5B%5D\",\"%7B%7D\",\\d+,0,1\\)"));
        // Each ä encodes to the six characters %C3%A4, so 150001 of them give 900006. The list
        // therefore splits into a 900000-character chunk and a last chunk holding one escape, sent
        // as index 1 of 2 with an empty second string.
        page.sendEditionList("ä".repeat(150001)); // 900006 encoded characters
        assertTrue(lastMainJs().matches("AppApi\\.editionList\\(\"%C3%A4\",\"\",\\d+,1,2\\)"));
        Method m = BaseActivity.class.getDeclaredMethod("splitChunks", String.class);
        m.setAccessible(true);
        // The escape %41 starts at index n, so at n = 899997 it ends exactly at the 900000 limit,
        // and at 899998 or 899999 a plain split would cut it. Each chunk must stay within the
        // limit and not end inside an escape, and the chunks must rejoin to the input.
        for (int n = 899997; n < 900000; n++) {
            String s = "a".repeat(n) + "%41b";
            List<String> chunks = (List<String>) m.invoke(activity, s);
            assertEquals(s, String.join("", chunks));
            for (String c : chunks) assertTrue(c.length() <= 900000 && c.lastIndexOf('%') < Math.max(0, c.length() - 2));
        }
    }

    @Test
    public void anExternalLinkWithNoAppShowsAToast() {
        launch();
        // Makes Robolectric fail to start an activity that no installed app resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebViewClient c = shadowOf(mainWebView()).getWebViewClient();
        assertFalse(c.shouldOverrideUrlLoading(mainWebView(), U));
        assertTrue(c.shouldOverrideUrlLoading(mainWebView(), "mailto:a@b.c"));
        assertEquals(activity.getString(R.string.error_no_app_for_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void launchingWithAnEditionIdSendsTheMenuToThatEdition() {
        activity = Robolectric.buildActivity(BaseActivity.class, new Intent().putExtra("editionId", "7")).setup().get();
        idle();
        assertEquals("file:///android_asset/content/wrapper/index.html?goToEditionListWithEdition=7",
                shadowOf(sideWebView()).getLastLoadedUrl());
    }
}
