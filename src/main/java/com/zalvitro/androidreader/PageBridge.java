package com.zalvitro.androidreader;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.zalvitro.androidreader.utils.AppConfig;

// window.Android, run on the UI thread; String[] and callMainJs/callSideJs args come as JSON array text.
public class PageBridge {

    private final BaseActivity a;

    public PageBridge(BaseActivity activity) {
        a = activity;
    }

    private void ui(Runnable r) {
        a.runOnUiThread(r);
    }

    private static String[] arr(String json) {
        return new Gson().fromJson(json, String[].class);
    }

    @JavascriptInterface public void openPage(String s) { ui(() -> a.openPage(s)); }
    @JavascriptInterface public void openEdition(String s) { ui(() -> a.openEdition(s)); }
    @JavascriptInterface public void saveCategoryList(String s) { ui(() -> a.saveCategoryList(s)); }
    @JavascriptInterface public void sendEditionList(String s) { ui(() -> a.sendEditionList(s)); }
    @JavascriptInterface public void dismissSamlDialog() { ui(a::dismissSamlDialog); }
    @JavascriptInterface public void sendWrapperAction(String s) { ui(() -> a.sendWrapperAction(s)); }
    @JavascriptInterface public void onPageLoaded(String s) { ui(() -> a.onPageLoaded(s)); }
    @JavascriptInterface public void openRealUrl(String s) { ui(() -> a.openRealUrl(s)); }
    @JavascriptInterface public void showMessage(String s) { ui(() -> a.showMessage(s)); }
    @JavascriptInterface public void loadCategoryList() { ui(a::loadCategoryList); }
    @JavascriptInterface public void purchaseEdition(String s) { ui(() -> a.purchaseEdition(s)); }
    @JavascriptInterface public void setCategories(String s) { ui(() -> a.setCategories(s)); }
    @JavascriptInterface public void updateDownloadCategories(String s) { ui(() -> a.updateDownloadCategories(s)); }
    @JavascriptInterface public void openArticle(String s) { ui(() -> a.openArticle(s)); }
    @JavascriptInterface public void sendUserCredentials() { ui(a::sendUserCredentials); }
    @JavascriptInterface public void closeDrawer() { ui(a::closeDrawer); }
    @JavascriptInterface public void checkDeviceSecurity() { ui(a::checkDeviceSecurity); }
    @JavascriptInterface public void dismissLoginDialog() { ui(a::dismissLoginDialog); }
    @JavascriptInterface public void updateBrowserBar() { ui(a::updateBrowserBar); }
    @JavascriptInterface public void callMainJs(String s, String t) { ui(() -> a.callMainJs(s, arr(t))); }
    @JavascriptInterface public void openPdf(String s) { ui(() -> a.openPdf(s)); }
    @JavascriptInterface public void sendToSideWebView(String s) { ui(() -> a.sendToSideWebView(s)); }
    @JavascriptInterface public void onPurchaseVerified(String s) { ui(() -> a.onPurchaseVerified(s)); }
    @JavascriptInterface public void showEditionModal(String s) { ui(() -> a.showEditionModal(arr(s))); }
    @JavascriptInterface public void resetPassword(String s) { ui(() -> a.resetPassword(s)); }
    @JavascriptInterface public void checkReauthentication() { ui(a::checkReauthentication); }
    @JavascriptInterface public void loadCustomTabs() { ui(a::loadCustomTabs); }
    @JavascriptInterface public void goToLatestEdition(long n, String s, String t) { ui(() -> a.goToLatestEdition(n, s, t)); }
    @JavascriptInterface public void onEditionOpened(long n, String s) { ui(() -> a.onEditionOpened(n, s)); }
    @JavascriptInterface public void callSideJs(String s, String t) { ui(() -> a.callSideJs(s, arr(t))); }
    @JavascriptInterface public void openPageWithData(String s, String t, boolean b) { ui(() -> a.openPageWithData(s, t, b)); }
    @JavascriptInterface public void setLatestEdition(String s) { ui(() -> a.setLatestEdition(s)); }
    @JavascriptInterface public void showPendingErrorMessage() { ui(a::showPendingErrorMessage); }
    @JavascriptInterface public void setPendingErrorMessage(String s) { ui(() -> a.setPendingErrorMessage(s)); }
    @JavascriptInterface public void openDrawer() { ui(a::openDrawer); }
    @JavascriptInterface public void showSettings() { ui(a::showSettings); }
    @JavascriptInterface public void showLoginDialog(String s) { ui(() -> a.showLoginDialog(arr(s))); }
    @JavascriptInterface public void openInAppBrowser(String s) { ui(() -> a.openInAppBrowser(s)); }
    @JavascriptInterface public void showSamlDialog(String s, String t) { ui(() -> a.showSamlDialog(s, t)); }
    @JavascriptInterface public void setNavigationLocked(boolean b) { ui(() -> a.setNavigationLocked(b)); }
    @JavascriptInterface public void setSamlLoginStatus(String s) { ui(() -> a.setSamlLoginStatus(s)); }
    @JavascriptInterface public void showMainFragment() { ui(a::showMainFragment); }
    @JavascriptInterface public void showModal(String s) { ui(() -> a.showModal(arr(s))); }
    @JavascriptInterface public void showLoginIssue(String s, boolean b) { ui(() -> a.showLoginIssue(s, b)); }
    @JavascriptInterface public void login(String s, String t) { ui(() -> a.login(s, t)); }
    @JavascriptInterface public void setEditionAccess(String s, boolean b, String t) { ui(() -> a.setEditionAccess(s, b, t)); }
    // file pages may not read one another, so the menu page gets content/config.json here
    @JavascriptInterface public String getConfig() { return AppConfig.toJson(); }
    @JavascriptInterface public void setBillingData(boolean b, String s) { ui(() -> a.setBillingData(b, s)); }
}
