package com.zalvitro.androidreader.downloads;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvitro.androidreader.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Download {
    private final File categoriesFile;

    Download(File dir) {
        categoriesFile = new File(dir, "categories.json");
    }

    public List<String> getCategories() {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(categoriesFile), UTF_8)) {
            return new Gson().fromJson(in, new TypeToken<List<String>>() {}.getType());
        } catch (IOException e) {
            return null; // none saved
        }
    }

    public void setCategories(List<String> categories) {
        try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(categoriesFile), UTF_8)) {
            new Gson().toJson(categories, out);
        } catch (IOException e) {
            Logger.error("Download", "Cannot save categories: " + e);
        }
    }
}
