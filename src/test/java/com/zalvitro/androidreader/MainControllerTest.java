/*
 * Drives the main screen's native chrome through the page bridge and checks the views it changes:
 * the category bar filled from a JSON list, the page title, the message overlay and the in-app
 * browser bar. Each test calls launch first, since that is what sets page.
 */
package com.zalvitro.androidreader;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvitro.androidreader.utils.NativeStrings;

import org.junit.Test;

import air.com.yudu.ReaderAIR3056267.R;

public class MainControllerTest extends ReaderTestCase {

    private View v(int id) {
        return activity.findViewById(id);
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void editionsPageShowsItsCategoriesAndHelpPageItsTitleOnly() {
        launch();
        page.openPage("https://reader.example.com/editionList.html");
        // The list mixes an object with a name field and a bare string, and both become buttons,
        // so the second child reads "Sport".
        page.setCategories("[{\"name\":\"News\"},\"Sport\"]");
        assertEquals(View.VISIBLE, v(R.id.category_bar).getVisibility());
        ViewGroup categories = (ViewGroup) v(R.id.categories);
        assertEquals(2, categories.getChildCount());
        assertEquals("Sport", text(categories.getChildAt(1)));
        // Leaving the edition list for the help page swaps in a localized title and hides the
        // category bar again.
        page.openPage("https://reader.example.com/help.html");
        assertEquals(NativeStrings.get("title.help-page"), text(v(R.id.title)));
        assertEquals(View.GONE, v(R.id.category_bar).getVisibility());
    }

    @Test
    public void pickingACategoryTellsTheMainPage() {
        launch();
        page.setCategories("[{\"name\":\"News\"}]");
        ((ViewGroup) v(R.id.categories)).getChildAt(0).performClick();
        // The click is reported to the main web view as JavaScript, with the category name quoted.
        assertEquals("AppApi.selectCategory(\"News\")", lastMainJs());
    }

    @Test
    public void showMessageOpensTheOverlayAndBackClosesIt() {
        launch();
        page.showMessage("Hi");
        assertEquals("Hi", text(v(R.id.overlay)));
        assertEquals(View.VISIBLE, v(R.id.overlay).getVisibility());
        // The open overlay consumes back, so the activity keeps running.
        back();
        assertEquals(View.GONE, v(R.id.overlay).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theBrowserBarsCloseReturnsToThePageBefore() {
        launch();
        page.openInAppBrowser("https://example.com/");
        idle();
        assertEquals(View.VISIBLE, v(R.id.browser_bar).getVisibility());
        v(R.id.browser_close).performClick();
        idle();
        assertTrue(activity.mainFragment.isVisible());
        assertNull(activity.inAppBrowserFragment);
        assertEquals(View.GONE, v(R.id.browser_bar).getVisibility());
    }
}
