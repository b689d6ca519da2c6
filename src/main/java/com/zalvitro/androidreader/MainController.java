/*
 * The bar views are looked up once, in initialize, and are then shown, hidden or filled in when
 * the activity asks. Titles come either from NativeStrings keys or from the app name, and every
 * title change also brings the toolbar back. The category list arrives as JSON and becomes one
 * button per entry, and each button sends its name back to the main page's JavaScript. The public
 * overlayOpen flag follows the overlay's visibility.
 */
package com.zalvitro.androidreader;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitro.androidreader.fragments.InAppBrowserFragment;
import com.zalvitro.androidreader.utils.JsEscaper;
import com.zalvitro.androidreader.utils.Logger;
import com.zalvitro.androidreader.utils.NativeStrings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import air.com.yudu.ReaderAIR3056267.R;

// Drives the bars of activity_base: toolbar with title, category bar, in-app browser bar and message overlay.
public class MainController {
    private final BaseActivity activity;
    private View bars, categoryBar, browserBar, browserBack;
    private TextView title, overlay;
    private LinearLayout categories;
    public boolean overlayOpen;

    public MainController(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * This must run after the activity's content view is set, because every other method uses the
     * views found here and they are null until then.
     */
    public void initialize() {
        bars = activity.findViewById(R.id.bars);
        title = activity.findViewById(R.id.title);
        categoryBar = activity.findViewById(R.id.category_bar);
        categories = activity.findViewById(R.id.categories);
        browserBar = activity.findViewById(R.id.browser_bar);
        browserBack = activity.findViewById(R.id.browser_back);
        overlay = activity.findViewById(R.id.overlay);
        activity.findViewById(R.id.menu_button).setOnClickListener(v -> activity.openDrawer());
        browserBack.setOnClickListener(v -> {
            InAppBrowserFragment browser = activity.inAppBrowserFragment;
            // nothing left to go back to: disable Back until the next page
            browserBack.setEnabled(browser != null && browser.goBack());
        });
        activity.findViewById(R.id.browser_close).setOnClickListener(v -> activity.navigateBack());
        showDefaultTitle();
    }

    public void showToolbar() {
        bars.setVisibility(View.VISIBLE);
    }

    public void hideToolbar() {
        bars.setVisibility(View.GONE);
    }

    // the bars keep their own visibility while hidden, so showing them again restores them
    public void restoreToolbar() {
        showToolbar();
    }

    /**
     * Any title change shows the whole bar group again, even after hideToolbar.
     */
    private void setTitle(CharSequence text) {
        title.setText(text);
        showToolbar();
    }

    public void showPageTitle(String pageKey) {
        // The page key becomes a lookup key, so "downloads-page" reads "title.downloads-page".
        setTitle(NativeStrings.get("title." + pageKey));
    }

    public void showDefaultTitle() {
        setTitle(activity.getString(R.string.app_name));
    }

    public void showCategoryBar(String pageKey) {
        showPageTitle(pageKey);
        categoryBar.setVisibility(View.VISIBLE);
    }

    public void hideCategoryBar() {
        categoryBar.setVisibility(View.GONE);
    }

    public void setCategories(String json) {
        // Old buttons are removed first, so a repeated call replaces the list instead of adding to
        // it. On bad JSON, any buttons added before the failing entry stay in place.
        categories.removeAllViews();
        try {
            JSONArray list = new JSONArray(json);
            for (int i = 0; i < list.length(); i++) {
                Object item = list.get(i);
                // An entry can be an object with a "name" field or a plain value, so ["News",
                // {"name": "Sport"}] gives the buttons News and Sport. An object without "name"
                // throws, which ends the loop in the catch below.
                String name = item instanceof JSONObject ? ((JSONObject) item).getString("name") : item.toString();
                Button button = new Button(activity);
                button.setText(name);
                // The name goes through JsEscaper before it reaches AppApi.selectCategory as a
                // script argument.
                button.setOnClickListener(v -> activity.callMainJs("AppApi.selectCategory", JsEscaper.escape(name)));
                categories.addView(button);
            }
        } catch (JSONException e) {
            Logger.error("MainController", "Bad category list: " + e);
        }
    }

    public void showCombinedDownloads(String url) {
        showCategoryBar("downloads-page");
    }

    public void showBrowserBar() {
        browserBar.setVisibility(View.VISIBLE);
    }

    public void hideBrowserBar() {
        browserBar.setVisibility(View.GONE);
    }

    public void resetBrowserBar() {
        // This undoes the disabling that the Back handler applies once the browser has no history
        // left.
        browserBack.setEnabled(true);
    }

    public void handleMessage(String message) {
        overlay.setText(message);
        overlay.setVisibility(View.VISIBLE);
        // The flag changes together with the overlay's visibility, so callers can read overlayOpen
        // instead of checking the view.
        overlayOpen = true;
    }

    public void closeOverlay() {
        overlay.setVisibility(View.GONE);
        overlayOpen = false;
    }

    public void showEdition(String arg) {
        // An edition view drops the category bar and uses the given text as the title.
        hideCategoryBar();
        setTitle(arg);
    }
}
