/*
 * Checks the first launch: the side web view loads the wrapper page and the main fragment shows.
 * Neither web view allows universal file access, and the drawer opens.
 */
package com.zalvitro.androidreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.zalvitro.androidreader.fragments.MainFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends ReaderTestCase {

    @Test
    public void launchShowsMenuAndMainFragmentAndOpensTheDrawerOnFirstLaunchOnly() {
        launch();
        assertEquals("file:///android_asset/content/wrapper/index.html",
                shadowOf(sideWebView()).getLastLoadedUrl());
        assertTrue(activity.currentFragment instanceof MainFragment);
        assertTrue(activity.currentFragment.isVisible());
        assertFalse(sideWebView().getSettings().getAllowUniversalAccessFromFileURLs());
        assertFalse(mainWebView().getSettings().getAllowUniversalAccessFromFileURLs());
        DrawerLayout drawer = activity.getDrawerLayout();
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        // A second activity built after the first must start with the drawer closed, which shows
        // the drawer opens on the first launch only.
        BaseActivity second = Robolectric.buildActivity(BaseActivity.class).setup().get();
        idle();
        assertFalse(second.getDrawerLayout().isDrawerOpen(Gravity.LEFT));
    }
}
