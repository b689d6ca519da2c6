/*
 * Checks that the settings screen opens from the bridge and that a saved edition download choice
 * answers the edition modal directly. Also checks that startup work creates the four notification
 * channels with their names, importances and sounds.
 */
package com.zalvitro.androidreader;

import static org.junit.Assert.*;

import android.app.*;
import android.os.AsyncTask;
import androidx.preference.ListPreference;
import com.zalvitro.androidreader.fragments.SettingsFragment;
import com.zalvitro.androidreader.utils.NativeStrings;
import java.util.concurrent.*;
import org.junit.Test;

public class SettingsTest extends ReaderTestCase {

    @Test public void settingsSetEditionDownloadChoiceAndBackReturns() {
        Reader.getPreferences().putBoolean("sideWebViewShownOnce", true); // drawer closed
        launch();
        page.showSettings();
        idle();
        SettingsFragment s = (SettingsFragment) activity.currentFragment;
        assertTrue(s.isVisible());
        assertEquals(NativeStrings.get("native.settings.general.header"), s.findPreference("settings_general").getTitle());
        ((ListPreference) s.findPreference("editionDownloadChoice")).setValue("download");
        // With download chosen in settings, the modal is answered at once by telling the side web
        // view to download.
        page.showEditionModal("[\"t\",\"m\",\"c\",\"l\",\"d\",\"x\"]");
        idle();
        assertEquals("AppApi.openEditionModal.download()", lastSideJs());
        // Calls onBackPressed directly rather than back(), so the drawer is left as it is.
        activity.onBackPressed();
        idle();
        assertTrue(activity.mainFragment.isVisible());
    }

    @Test public void startCreatesFourNotificationChannels() throws Exception {
        launch();
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(done::countDown); // serial: runs after the initializer
        assertTrue(done.await(30, TimeUnit.SECONDS));
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        String s = "";
        for (String id : new String[]{"default", "high_priority", "default_silent", "high_priority_silent"}) {
            NotificationChannel c = nm.getNotificationChannel(id);
            // Each channel adds its name, its importance and whether it has a sound, so the silent
            // channels end in false.
            s += "," + c.getName() + c.getImportance() + (c.getSound() != null);
        }
        assertEquals(",Notifications3true,Important notifications4true,Silent notifications3false,Important silent notifications4false", s);
    }
}
