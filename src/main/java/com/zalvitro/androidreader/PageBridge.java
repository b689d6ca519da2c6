/*
 * Gives page JavaScript access to the activity. Each annotated method posts a call to the activity
 * method of the same name onto the UI thread, because WebView calls interface methods on its own
 * background thread. Array arguments arrive as JSON text and are parsed with Gson inside the
 * posted action. getConfig is the only method that answers on the calling thread and hands its
 * value straight back to the page.
 */
package com.zalvitro.androidreader;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.zalvitro.androidreader.utils.AppConfig;

// window.Android, run on the UI thread; String[] and callMainJs/callSideJs args come as JSON array text.
public class PageBridge {

    /**
     * Every call is forwarded to this activity, and the bridge itself keeps no state.
     */
    private final BaseActivity activity;

    public PageBridge(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * runOnUiThread runs the action at once if it is already on the UI thread and otherwise queues
     * it. Either way the JavaScript caller gets no result back.
     */
    private void ui(Runnable action) {
        activity.runOnUiThread(action);
    }

    /**
     * '["a","b"]' gives {"a","b"}, and the text "null" gives null. Malformed JSON throws inside
     * the posted action on the UI thread, so the error never reaches the page.
     */
    private static String[] stringArray(String json) {
        return new Gson().fromJson(json, String[].class);
    }

    @JavascriptInterface public void openPage(String url) { ui(() -> activity.openPage(url)); }
    @JavascriptInterface public void openEdition(String url) { ui(() -> activity.openEdition(url)); }
    @JavascriptInterface public void saveCategoryList(String categoryList) { ui(() -> activity.saveCategoryList(categoryList)); }
    @JavascriptInterface public void sendEditionList(String editionList) { ui(() -> activity.sendEditionList(editionList)); }
    @JavascriptInterface public void dismissSamlDialog() { ui(activity::dismissSamlDialog); }
    @JavascriptInterface public void sendWrapperAction(String jsonAction) { ui(() -> activity.sendWrapperAction(jsonAction)); }
    @JavascriptInterface public void onPageLoaded(String url) { ui(() -> activity.onPageLoaded(url)); }
    @JavascriptInterface public void openRealUrl(String realUrl) { ui(() -> activity.openRealUrl(realUrl)); }
    @JavascriptInterface public void showMessage(String message) { ui(() -> activity.showMessage(message)); }
    @JavascriptInterface public void loadCategoryList() { ui(activity::loadCategoryList); }
    @JavascriptInterface public void purchaseEdition(String editionId) { ui(() -> activity.purchaseEdition(editionId)); }
    @JavascriptInterface public void setCategories(String jsonEditions) { ui(() -> activity.setCategories(jsonEditions)); }
    @JavascriptInterface public void updateDownloadCategories(String editionList) { ui(() -> activity.updateDownloadCategories(editionList)); }
    @JavascriptInterface public void openArticle(String url) { ui(() -> activity.openArticle(url)); }
    @JavascriptInterface public void sendUserCredentials() { ui(activity::sendUserCredentials); }
    @JavascriptInterface public void closeDrawer() { ui(activity::closeDrawer); }
    @JavascriptInterface public void checkDeviceSecurity() { ui(activity::checkDeviceSecurity); }
    @JavascriptInterface public void dismissLoginDialog() { ui(activity::dismissLoginDialog); }
    @JavascriptInterface public void updateBrowserBar() { ui(activity::updateBrowserBar); }
    /**
     * For example, Android.callMainJs("AppApi.x", '["1","2"]') becomes callMainJs("AppApi.x", "1",
     * "2") on the activity.
     */
    @JavascriptInterface public void callMainJs(String jsFuncPath, String jsArgs) { ui(() -> activity.callMainJs(jsFuncPath, stringArray(jsArgs))); }
    @JavascriptInterface public void openPdf(String url) { ui(() -> activity.openPdf(url)); }
    @JavascriptInterface public void sendToSideWebView(String json) { ui(() -> activity.sendToSideWebView(json)); }
    @JavascriptInterface public void onPurchaseVerified(String data) { ui(() -> activity.onPurchaseVerified(data)); }
    @JavascriptInterface public void showEditionModal(String strings) { ui(() -> activity.showEditionModal(stringArray(strings))); }
    @JavascriptInterface public void resetPassword(String username) { ui(() -> activity.resetPassword(username)); }
    @JavascriptInterface public void checkReauthentication() { ui(activity::checkReauthentication); }
    @JavascriptInterface public void loadCustomTabs() { ui(activity::loadCustomTabs); }
    /**
     * WebView converts the JavaScript number to long here, and it is boxed for the activity
     * method, which takes a Long.
     */
    @JavascriptInterface public void goToLatestEdition(long editionId, String pageString, String puid) { ui(() -> activity.goToLatestEdition(editionId, pageString, puid)); }
    @JavascriptInterface public void onEditionOpened(long editionId, String arg) { ui(() -> activity.onEditionOpened(editionId, arg)); }
    @JavascriptInterface public void callSideJs(String jsFuncPath, String jsArgs) { ui(() -> activity.callSideJs(jsFuncPath, stringArray(jsArgs))); }
    @JavascriptInterface public void openPageWithData(String url, String state, boolean force) { ui(() -> activity.openPageWithData(url, state, force)); }
    @JavascriptInterface public void setLatestEdition(String editionId) { ui(() -> activity.setLatestEdition(editionId)); }
    @JavascriptInterface public void showPendingErrorMessage() { ui(activity::showPendingErrorMessage); }
    @JavascriptInterface public void setPendingErrorMessage(String message) { ui(() -> activity.setPendingErrorMessage(message)); }
    @JavascriptInterface public void openDrawer() { ui(activity::openDrawer); }
    @JavascriptInterface public void showSettings() { ui(activity::showSettings); }
    @JavascriptInterface public void showLoginDialog(String titleAndSubLabels) { ui(() -> activity.showLoginDialog(stringArray(titleAndSubLabels))); }
    @JavascriptInterface public void openInAppBrowser(String url) { ui(() -> activity.openInAppBrowser(url)); }
    /**
     * cancellable arrives as text and is passed on without being parsed.
     */
    @JavascriptInterface public void showSamlDialog(String buttonLabel, String cancellable) { ui(() -> activity.showSamlDialog(buttonLabel, cancellable)); }
    @JavascriptInterface public void setNavigationLocked(boolean locked) { ui(() -> activity.setNavigationLocked(locked)); }
    @JavascriptInterface public void setSamlLoginStatus(String status) { ui(() -> activity.setSamlLoginStatus(status)); }
    @JavascriptInterface public void showMainFragment() { ui(activity::showMainFragment); }
    @JavascriptInterface public void showModal(String subLabelArgs) { ui(() -> activity.showModal(stringArray(subLabelArgs))); }
    @JavascriptInterface public void showLoginIssue(String message, boolean status) { ui(() -> activity.showLoginIssue(message, status)); }
    @JavascriptInterface public void login(String username, String password) { ui(() -> activity.login(username, password)); }
    @JavascriptInterface public void setEditionAccess(String editionId, boolean userHasAccess, String accessibility) { ui(() -> activity.setEditionAccess(editionId, userHasAccess, accessibility)); }
    // file pages may not read one another, so the menu page gets content/config.json here
    @JavascriptInterface public String getConfig() { return AppConfig.toJson(); }
    /**
     * accesses is forwarded as raw text, unlike the array arguments, which are parsed above.
     */
    @JavascriptInterface public void setBillingData(boolean billingAvailable, String accesses) { ui(() -> activity.setBillingData(billingAvailable, accesses)); }
}
