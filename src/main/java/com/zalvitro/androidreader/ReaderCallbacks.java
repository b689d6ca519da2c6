/*
 * Each method receives one kind of message from a page or fragment. PageBridge posts JavaScript
 * calls onto the UI thread under the same names, and ContentWebViewClient uses onPageLoaded and
 * startActivitySafely. The grouping comments sort the methods by where the message comes from and
 * where it goes. Array parameters have already been parsed from JSON text by the time they arrive.
 */
package com.zalvitro.androidreader;

import android.content.Intent;

import java.util.List;

/**
 * What the app's pages and fragments ask of the activity: BaseActivity implements it, and the page bridge
 * calls it for the pages' JavaScript.
 */
public interface ReaderCallbacks {

    // Java -> JavaScript
    void openPage(String url);

    void openEdition(String url);

    void saveCategoryList(String categoryList);

    void sendEditionList(String editionList);

    void dismissSamlDialog();

    void sendWrapperAction(String jsonAction);

    void onPageLoaded(String url);

    void openRealUrl(String realUrl);

    void showMessage(String message);

    // JavaScript -> Java
    void loadCategoryList();

    void purchaseEdition(String editionId);

    void setCategories(String jsonEditions);

    void updateDownloadCategories(String editionList);

    // SideWebView -> MainWebView
    void openArticle(String url);

    void sendUserCredentials();

    void closeDrawer();

    void checkDeviceSecurity();

    void dismissLoginDialog();

    void updateBrowserBar();

    /**
     * This takes a dotted function path such as "AppApi.selectCategory", with each argument as a
     * separate string.
     */
    void callMainJs(String jsFuncPath, String... jsArgs);

    void openPdf(String url);

    void sendToSideWebView(String json);

    void onPurchaseVerified(String data);

    void showEditionModal(String[] strings);

    void resetPassword(String username);

    void checkReauthentication();

    void loadCustomTabs();

    /**
     * editionId is a boxed Long here, while onEditionOpened takes a primitive long.
     */
    void goToLatestEdition(Long editionId, String pageString, String puid);

    // Wrapper -> Java
    void onEditionOpened(long editionId, String arg);

    /**
     * This mirrors callMainJs, but for the side web view's page.
     */
    void callSideJs(String jsFuncPath, String... jsArgs);

    void openPageWithData(String url, String state, boolean force);

    void setLatestEdition(String editionId);

    void showPendingErrorMessage();

    void setPendingErrorMessage(String message);

    void openDrawer();

    void showSettings();

    // Other
    boolean startActivitySafely(Intent intent, int messageRes);

    void startActivitiesSafely(List<Intent> intentList, int messageRes);

    void showLoginDialog(String[] titleAndSubLabels);

    void openInAppBrowser(String url);

    /**
     * cancellable is text, not a boolean.
     */
    void showSamlDialog(String buttonLabel, String cancellable);

    void setNavigationLocked(boolean locked);

    void setSamlLoginStatus(String status);

    void showMainFragment();

    void showModal(String[] subLabelArgs);

    void showLoginIssue(String message, boolean status);

    void login(String username, String password);

    void setEditionAccess(String editionId, boolean userHasAccess, String accessibility);

    void setBillingData(boolean billingAvailable, String accesses);
}
