/*
 * Writes an edition's category list as JSON into categories.json inside that edition's download
 * folder. DownloadManager.refresh creates one Download per numeric folder, and each setCategories
 * call overwrites the file.
 */
package com.zalvitro.androidreader.downloads;

import com.google.gson.Gson;
import com.zalvitro.androidreader.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Download {
    private final File categoriesFile;

    Download(File dir) {
        categoriesFile = new File(dir, "categories.json");
    }

    public void setCategories(List<String> categories) {
        try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(categoriesFile), UTF_8)) {
            new Gson().toJson(categories, out);
        } catch (IOException e) {
            // A failed write is only logged, so callers cannot tell that the file is stale or
            // absent.
            Logger.error("Download", "Cannot save categories: " + e);
        }
    }
}
