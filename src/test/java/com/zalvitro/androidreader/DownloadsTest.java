/*
 * Robolectric tests for download bookkeeping: categories are written only into existing edition
 * folders, and per-user accesses survive a relaunch.
 */
package com.zalvitro.androidreader;

import static org.junit.Assert.*;

import android.content.Context;

import com.google.gson.Gson;
import com.zalvitro.androidreader.downloads.DownloadManager;
import com.zalvitro.androidreader.utils.UrlCodec;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DownloadsTest extends ReaderTestCase {

    @Test public void categoriesAreSavedForDownloadedEditionsOnly() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads"), five = new File(root, "5");
        five.mkdirs();
        launch();
        // The payload is a JSON string holding the array; edition 5 has a folder and edition 6 has
        // none.
        page.updateDownloadCategories(new Gson().toJson("[{\"editionId\":5,\"categories\":[\"A\",\"B\"]},{\"editionId\":6,\"categories\":[\"A\"]}]"));
        idle();
        DownloadManager.INSTANCE.refresh();
        assertTrue(DownloadManager.INSTANCE.hasDownload(5));
        assertEquals("[\"A\",\"B\"]", Files.readString(new File(five, "categories.json").toPath()));
        // No folder is created for an edition that was not downloaded.
        assertFalse(new File(root, "6").exists());
    }

    @Test public void userAccessesAreKeptAcrossRestart() throws Exception {
        launch();
        activity.getSharedPreferences("credentials", Context.MODE_PRIVATE).edit()
                .putString("currentAccount", "a").putString("a.username", "ann").commit();
        // Edition 12 is purchasable and edition 7 is free. After the purchase of 12 is verified,
        // both must be stored under user "ann".
        page.setBillingData(true, "[{\"editionId\":12,\"purchasable\":true}]");
        page.setEditionAccess("7", true, "free");
        idle();
        activity.inventory.addPurchase(PurchasesTest.buy(12));
        page.onPurchaseVerified(UrlCodec.encode("{\"editionId\":12,\"type\":\"postInventoryQuery\",\"success\":true}"));
        idle();
        launch();
        // Keys are edition ids as strings; edition 12 keeps PURCHASABLE while hasAccess becomes
        // true.
        assertEquals("{\"7\":{\"editionId\":7,\"hasAccess\":true,\"accessibility\":\"FREE\"},"
                        + "\"12\":{\"editionId\":12,\"hasAccess\":true,\"accessibility\":\"PURCHASABLE\"}}",
                activity.getSharedPreferences("downloadAccesses", Context.MODE_PRIVATE).getString("ann", null));
    }
}
