/*
 * Hosts the reader's single activity: a side drawer web view plus a container that switches
 * between the main, article, in-app browser and settings fragments. It relays calls from both web
 * views to native code, and sends results back through callMainJs and callSideJs. Billing starts
 * only after setBillingData supplies edition accesses. Setup, inventory queries and server
 * verification then update purchaseStore, which is pushed back to JavaScript and to
 * DownloadAccessManager. Back navigation is resolved in a fixed order from the drawer, fragment,
 * edition state and a private page stack. Lifecycle hooks start and stop download services, run
 * optional reauthentication or lock-screen checks, and tear billing down.
 */
package com.zalvitro.androidreader;

import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zalvitro.androidreader.billing.Purchase;
import com.zalvitro.androidreader.billing.PurchaseVerificationResult;
import com.zalvitro.androidreader.billing.BillingHelper;
import com.zalvitro.androidreader.billing.EditionIds;
import com.zalvitro.androidreader.billing.EditionPurchaseStore;
import com.zalvitro.androidreader.billing.Inventory;
import com.zalvitro.androidreader.billing.PurchaseReceiver;
import com.zalvitro.androidreader.billing.exceptions.AsyncOperationInProgressException;
import com.zalvitro.androidreader.billing.listeners.BillingListener;
import com.zalvitro.androidreader.billing.listeners.SetupListener;
import com.zalvitro.androidreader.billing.listeners.PurchaseListener;
import com.zalvitro.androidreader.billing.listeners.InventoryListener;
import com.zalvitro.androidreader.billing.listeners.InventoryQueryListener;
import com.zalvitro.androidreader.callbacks.PurchaseCallback;
import com.zalvitro.androidreader.callbacks.JsCallback;
import com.zalvitro.androidreader.downloads.Access;
import com.zalvitro.androidreader.downloads.Download;
import com.zalvitro.androidreader.downloads.DownloadAccessManager;
import com.zalvitro.androidreader.downloads.DownloadManager;
import com.zalvitro.androidreader.downloads.DownloadNotifier;
import com.zalvitro.androidreader.downloads.enums.AccessibilityType;
import com.zalvitro.androidreader.prefs.EditionDownloadChoice;
import com.zalvitro.androidreader.utils.AppConfig;
import com.zalvitro.androidreader.utils.JsEscaper;
import com.zalvitro.androidreader.utils.NativeStrings;
import com.zalvitro.androidreader.utils.Logger;
import com.zalvitro.androidreader.utils.FragmentRegistry;
import com.zalvitro.androidreader.utils.CredentialStore;
import com.zalvitro.androidreader.utils.EncryptedCache;
import com.zalvitro.androidreader.utils.JsonCodec;
import com.zalvitro.androidreader.utils.UrlCodec;
import com.zalvitro.androidreader.utils.StateFilter;
import com.zalvitro.androidreader.firebase.FirebaseInitializer;
import com.zalvitro.androidreader.fragments.SideFragment;
import com.zalvitro.androidreader.fragments.InAppBrowserFragment;
import com.zalvitro.androidreader.fragments.SettingsFragment;
import com.zalvitro.androidreader.fragments.ArticleFragment;
import com.zalvitro.androidreader.fragments.MainFragment;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import air.com.yudu.ReaderAIR3056267.R;

public class BaseActivity extends AppCompatActivity implements
        ReaderCallbacks, BillingListener {

    //Layout related fields
    protected DrawerLayout drawerLayout;
    private SideFragment sideFragment;
    protected MainFragment mainFragment;
    protected ArticleFragment articleFragment;
    protected InAppBrowserFragment inAppBrowserFragment;
    private SettingsFragment settingsFragment;
    private Map<Class<? extends Fragment>, String> fragmentTags;
    /**
     * Fragment currently shown in base_container. showFragment hides it before showing another,
     * and removeFragment nulls it when it is removed, so no hide is issued on a fragment being
     * taken away.
     */
    protected Fragment currentFragment = null;
    /**
     * Set by openInAppBrowser to whatever was showing before the browser opened. navigateBack
     * returns to it, or to the main fragment when it is null, and keeps the article fragment alive
     * when the article is the target.
     */
    protected Fragment pendingFragment = null;

    //Billing and Payments related fields
    private PurchaseReceiver billingReceiver;
    private BillingHelper billingHelper;
    /**
     * Three states. Null means billing is not set up, failed setup or was disposed in onDestroy;
     * true means setup succeeded; false means setBillingData reported billing unavailable.
     * queryInventory proceeds only on true, and setBillingData starts setup only on null.
     */
    public Boolean billingReady = null;
    private EditionPurchaseStore purchaseStore;
    /**
     * Replaced whole by each successful inventory query. It is reset to an empty inventory when
     * setup begins or a query fails, so it is non-null once setupBilling has run.
     */
    public Inventory inventory;

    //Dialogs
    AlertDialog loginDialog;
    AlertDialog samlDialog;
    AlertDialog editionDialog;

    //Misc. fields
    private String pendingClosedEdition;
    private MainController mainController;
    private String latestEdition;
    private String pendingErrorMessage = null;
    /**
     * Filtered URL of the last page opened through openPage or openRealUrl; onBackPressed reopens
     * it when leaving an edition.
     */
    private String currentUrl = "";
    protected Boolean inEdition = false;
    /**
     * Page paths used for back navigation. pushNavigation never stores the same path twice in a
     * row, and popNavigationStack is only called while the stack holds more than one entry.
     */
    private ArrayList<String> navigationStack = new ArrayList<>();
    /**
     * Filled by loadCustomTabs with the src of every custom tab that is not external;
     * recordNavigation and popNavigationStack compare against it.
     */
    private ArrayList<String> customTabUrls = new ArrayList<>();
    private EncryptedCache categoryCache = Reader.getEncryptedCache();


    /**
     * Query keys passed to StateFilter.filter when openPage stores currentUrl, the URL that back
     * navigation out of an edition reopens.
     */
    public static final Set<String> PRESERVED_STATE_KEYS = new HashSet<>(Arrays.asList(
            "purchaseViewEditionId",
            "state",
            "accessibility"));

    //Authentication
    private long lastAuthenticatedTime = 0L;
    /**
     * Stops checkReauthentication from starting a second prompt when onStart runs again while one
     * is showing; only onReauthenticated clears it. lastAuthenticatedTime starts at 0, so the
     * first check after launch normally counts as expired.
     */
    private boolean reauthInProgress = false;
    /**
     * True while the forced-security page is displayed and navigation is locked.
     * checkKeyguardSecurity uses it to resume startup and unlock navigation only after the user
     * has since set a secure lock screen.
     */
    private boolean forcedSecurityShown = false;

    /**
     * Weak biometrics are accepted. Success completes reauthentication. Any error, including the
     * negative button, which BiometricPrompt reports as an error, falls back to the device
     * credential screen. A single unrecognised attempt only reaches onAuthenticationFailed, and
     * the prompt stays open for another try.
     */
    private void showBiometricPrompt() {
        final BiometricPrompt biometricPrompt = new BiometricPrompt(this, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(final BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                onReauthenticated();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                startDeviceCredentialConfirm();
            }
        });

        BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
        builder.setTitle(NativeStrings.get("app.reauthenticate.title"));
        builder.setSubtitle(NativeStrings.get("app.reauthenticate.message"));
        builder.setNegativeButtonText(NativeStrings.get("app.reauthenticate.exit"));
        builder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK);
        biometricPrompt.authenticate(builder.build());
    }

    // Utilities /////////////////////////////////////////////////////////

    private void clearTransientFragments() {
        // Called after main-page navigation so the article and in-app browser fragments do not
        // linger hidden behind the main fragment. Each removal also nulls its field, so the next
        // show builds a fresh fragment.
        removeArticleFragment();
        removeInAppBrowserFragment();
    }

    // Factories /////////////////////////////////////////////////////////

    private ArticleFragment createArticleFragment() {
        // Each factory assigns its field before adding the fragment, so the show method that
        // called it finds the instance at once; addFragment tags it through getFragmentTags.
        articleFragment = new ArticleFragment();
        addFragment(articleFragment);
        return articleFragment;
    }

    private InAppBrowserFragment createInAppBrowserFragment() {
        inAppBrowserFragment = new InAppBrowserFragment();
        addFragment(inAppBrowserFragment);
        return inAppBrowserFragment;
    }

    private MainFragment createMainFragment() {
        mainFragment = new MainFragment();
        addFragment(mainFragment);
        FragmentRegistry.INSTANCE.register(mainFragment);
        return mainFragment;
    }

    private SettingsFragment createSettingsFragment() {
        settingsFragment = new SettingsFragment();
        addFragment(settingsFragment);
        return settingsFragment;
    }

    /**
     * Precondition: at least two entries, which onBackPressed checks. The top entry is the page
     * being left, and the entry below it becomes the replacement and is also removed. Example:
     * [home, downloads, help] becomes [home] with replacement downloads, which calls
     * goToMyDownloads on the side page.
     */
    private void popNavigationStack() {
        navigationStack.remove(navigationStack.size() - 1);
        String replacement = navigationStack.remove(navigationStack.size() - 1);

        // Only the first custom tab URL equal to the replacement triggers goCustomTab. The
        // configured-page checks below still run, so a URL equal to both a custom tab and a
        // configured page causes two calls.
        if (!customTabUrls.isEmpty()) {
            for (String url : customTabUrls) {
                if (replacement.equals(url)) {
                    callSideJs("AppApi.magicLinks.goCustomTab",
                            new String[]{JsEscaper.escape(url)});
                    break;
                }
            }
        }

        // Start and home pages both lead to goHome. A replacement that matches no configured page
        // and no custom tab causes no JavaScript call.
        if (replacement.equals(AppConfig.getString("start-page"))) {
            callSideJs("AppApi.magicLinks.goHome");
        } else if (replacement.equals(AppConfig.getString("home-page"))) {
            callSideJs("AppApi.magicLinks.goHome");
        } else if (replacement.equals(AppConfig.getString("downloads-page"))) {
            callSideJs("AppApi.magicLinks.goToMyDownloads");
        } else if (replacement.equals(AppConfig.getString("editions-page"))) {
            callSideJs("AppApi.magicLinks.goToMyEditions");
        } else if (replacement.equals(AppConfig.getString("help-page"))) {
            callSideJs("AppApi.magicLinks.goHelp");
        }
    }

    private void removeArticleFragment() {
        removeFragment(articleFragment);
        articleFragment = null;
    }

    private void removeInAppBrowserFragment() {
        // The browser bar is hidden even when no browser fragment exists, because removeFragment
        // simply ignores null.
        mainController.hideBrowserBar();
        removeFragment(inAppBrowserFragment);
        inAppBrowserFragment = null;
    }

    /**
     * Runs from onStart when forceDeviceAuthentication is set. With a secure lock screen it acts
     * only if the forced-security page is up: it resumes startup and unlocks navigation. Without
     * one it shows that page and locks navigation again on every start.
     */
    private void checkKeyguardSecurity() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

        //has security on keyguard
        if (keyguardManager.isKeyguardSecure()) {
            if (forcedSecurityShown) {
                callSideJs("AppApi.continueStartup");
                setNavigationLocked(false);
                forcedSecurityShown = false;
            }
        } else {
            callSideJs("AppApi.showForcedSecurityPage");
            setNavigationLocked(true);
            forcedSecurityShown = true;
        }
    }

    // Billing and Payments //////////////////////////////////////////////

    private void sendPurchaseData() {
        // Sends the whole serialized purchase store to the side page. sendPurchaseUpdate is the
        // main-page counterpart and also carries an edition id.
        callSideJs("AppApi.user.setEditionPurchaseData",
                new String[]{purchaseStore.toJson()});
    }

    private void setupBilling() {
        // A non-null helper means setup has already started, whether or not it finished, so
        // repeated calls never create a second helper.
        if (billingHelper != null) {
            return;
        }

        // Inventory starts empty so that purchase handling has an object to add to even if the
        // first query never succeeds.
        inventory = Inventory.createEmpty();
        billingHelper = new BillingHelper(this);
        billingHelper.startSetup(new SetupListener() {
            @Override
            public void onSetupFinished(Boolean success, String message) {
                if (success) {
                    Logger.info("BaseActivity", "In-app billing set up successfully.");

                    billingReady = true;

                    //Ensure we have a billing receiver
                    billingReceiver = new PurchaseReceiver(BaseActivity.this);
                    IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    registerReceiver(billingReceiver, filter);

                    Logger.info("BaseActivity", "Set up billing helper. Querying inventory.");

                    //query the inventory
                    queryInventory();
                } else {
                    Logger.error("BaseActivity", "There was a problem with setting up in-app billing: " + message);
                    // Failure resets billingReady to null. billingHelper stays assigned, so later
                    // calls to setupBilling return early.
                    billingReady = null;
                }
            }
        });
    }

    /**
     * Rebuilds the access map for every edition in the purchase store under the current account's
     * username and hands it to DownloadAccessManager in one call. An edition is typed PURCHASABLE
     * while the store marks it purchasable, otherwise PURCHASED, and its hasAccess flag is carried
     * separately. Does nothing before setBillingData has created the store.
     */
    private void syncDownloadAccesses() {
        if (purchaseStore == null) return;
        CredentialStore credentialStore = Reader.getCredentialStore();
        String username = credentialStore.getUsername(credentialStore.getCurrentAccount());
        List<Long> editionIds = purchaseStore.getEditionIds();
        HashMap<Long, Access> accesses = new HashMap<>();
        for (Long editionId : editionIds) {
            boolean hasAccess = this.purchaseStore.hasAccess(editionId);
            boolean isPurchasable = this.purchaseStore.isPurchasable(editionId);
            AccessibilityType accessibilityType =
                    isPurchasable ? AccessibilityType.PURCHASABLE : AccessibilityType.PURCHASED;
            accesses.put(editionId, Access.create(editionId, hasAccess, accessibilityType));
        }
        DownloadAccessManager.INSTANCE.updateAccesses(username, accesses);
    }

    /**
     * Only consecutive duplicates are skipped. Pushing help onto [home, help] leaves it unchanged,
     * but pushing home gives [home, help, home].
     */
    private void pushNavigation(String path) {
        if (!navigationStack.isEmpty() && navigationStack.get(navigationStack.size() - 1).equals(path)) {
            return;
        }

        navigationStack.add(path);
    }

    /**
     * Matches by substring, so query strings around a path do not prevent a match. At most one
     * custom tab path and one configured page are pushed, the custom tab first. A URL matching
     * neither leaves the stack unchanged. The configured pages are tested in a fixed order, so a
     * URL containing both the start and home paths records the start page.
     */
    private void recordNavigation(String url) {
        for (String path : customTabUrls) {
            if (url.contains(path)) {
                pushNavigation(path);
                break;
            }
        }

        if (url.contains(AppConfig.getString("start-page"))) {
            pushNavigation(AppConfig.getString("start-page"));
        } else if (url.contains(AppConfig.getString("home-page"))) {
            pushNavigation(AppConfig.getString("home-page"));
        } else if (url.contains(AppConfig.getString("downloads-page"))) {
            pushNavigation(AppConfig.getString("downloads-page"));
        } else if (url.contains(AppConfig.getString("editions-page"))) {
            pushNavigation(AppConfig.getString("editions-page"));
        } else if (url.contains(AppConfig.getString("help-page"))) {
            pushNavigation(AppConfig.getString("help-page"));
        }
    }

    /**
     * Unlike sendPurchaseData, this handles a missing store by sending an empty string. It targets
     * the main page with the edition id that changed, or null after an inventory change.
     */
    private void sendPurchaseUpdate(String editionId) {
        String purchases = purchaseStore == null ? "" : purchaseStore.toJson();
        callMainJs("AppApi.updatePurchaseData", purchases, editionId);
    }


    /**
     * Cuts a URL-encoded string into pieces of at most 900000 characters, one per JavaScript call.
     * If a '%' sits in the last two characters of a piece that is not the final one, the piece
     * ends just before it, so all three characters of the escape land in the next piece. Example:
     * a '%' at offset 899999 leaves a first piece of 899999 characters, and the next piece starts
     * at the '%'. Empty input yields an empty list.
     */
    private List<String> splitChunks(String text) {
        int CHUNK_SIZE = 900000;
        int startIndex = 0;
        List<String> chunkList = new ArrayList<>();
        while (startIndex < text.length()) {
            int endIndex = Math.min(startIndex + CHUNK_SIZE, text.length());
            String subString = text.substring(startIndex, endIndex);
            // Avoid cutting a percent-encoded sequence in two
            int i = subString.indexOf("%", subString.length() - 2);
            // The final piece is never trimmed, because no further piece follows it.
            if (i >= 0 && subString.length() + startIndex < text.length()) {
                subString = text.substring(startIndex, startIndex + i);
                startIndex = startIndex + i;
            } else {
                startIndex = endIndex;
            }
            chunkList.add(subString);
        }
        return chunkList;
    }

    /**
     * On success the purchase is handed to billingHelper, added to the inventory and sent for
     * verification tagged postPurchase, the tag that onPurchaseVerified branches on. Verification
     * JavaScript goes to the side page. Exceptions raised while starting the flow, including a
     * null billingHelper before setup, are logged and swallowed, and the page receives no reply.
     */
    private void launchPurchase(String editionIdString) {
        try {
            billingHelper.launchPurchaseFlow(BaseActivity.this, editionIdString, new PurchaseListener() {
                @Override
                public void onPurchaseFinished(Boolean success, String message, Boolean showErrorDialog, Purchase purchase) {
                    // The listener can fire after onDestroy has disposed of the helper and nulled
                    // it, so billing state must not be touched then.
                    if (billingHelper == null) {
                        Logger.error("BaseActivity", "Attempted a purchase but billing helper was previously, disposed off");
                        return; // we've disposed of billing helper - no need to continue
                    }

                    if (!success) {
                        logPurchaseFailure(message, showErrorDialog);
                        return;
                    }

                    billingHelper.handlePurchase(purchase.getOriginalPurchase());
                    inventory.addPurchase(purchase);
                    inventory.verifyPurchase(
                            purchase,
                            "postPurchase",
                            new JsCallback() {
                                @Override
                                public void call(String funcName, String... params) {
                                    BaseActivity.this.callSideJs(funcName, params);
                                }
                            });
                }
            });
        } catch (Exception e) {
            Logger.error("BaseActivity", "Could not launch purchase flow: " + e);
        }
    }

    // Device Credential /////////////////////////////////////////////////

    public void startDeviceCredentialConfirm() {
        // Shows the system lock-screen confirmation. Its result comes back to onActivityResult
        // under request code 2, where success completes reauthentication and anything else
        // finishes this activity and those below it with the same affinity. The intent is null
        // when no secure lock screen exists, and then nothing is started.
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(
                NativeStrings.get("app.reauthenticate.title"),
                NativeStrings.get("app.reauthenticate.message")
        );

        if (intent != null) {
            try {
                startActivityForResult(intent, 2);
            } catch (ActivityNotFoundException e) {
                // With no activity able to confirm the credential, the app closes rather than
                // staying with its content hidden.
                finishAffinity();
            }
        }
    }

    // Getters and Setters ///////////////////////////////////////////////

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    /**
     * Built on first use. addFragment looks each fragment's tag up by class, so a class missing
     * from this map would be added with a null tag.
     */
    public Map<Class<? extends Fragment>, String> getFragmentTags() {
        if (fragmentTags == null) {
            fragmentTags = new HashMap<>(3);
            fragmentTags.put(MainFragment.class, "mainFragment");
            fragmentTags.put(ArticleFragment.class, "articleFragment");
            fragmentTags.put(InAppBrowserFragment.class, "inAppBrowserFragment");
            fragmentTags.put(SettingsFragment.class, "settingsFragment");
        }
        return fragmentTags;
    }

    /**
     * Shared end point of the biometric and credential paths. It restores the container that
     * checkReauthentication hid, starts a new timeout window from now, and lets the next check
     * prompt again.
     */
    public void onReauthenticated() {
        showMainContainer();
        lastAuthenticatedTime = System.currentTimeMillis();
        reauthInProgress = false;
    }

    /**
     * INVISIBLE keeps the container's layout space while hiding its content; the drawer is closed
     * first so neither the drawer nor the content stays on screen during reauthentication.
     */
    public void hideMainContainer() {
        closeDrawer();
        findViewById(R.id.main_container).setVisibility(View.INVISIBLE);
    }

    /**
     * Requires setup to have succeeded. The query covers the purchase store's SKUs. On success the
     * result replaces the inventory field, its purchases are copied into the store, and every
     * purchase is sent for verification through the side page. A failed query resets to an empty
     * inventory and leaves the store as it was. The second listener republishes the store to both
     * pages when the inventory changes. A query made while another async billing operation runs is
     * logged and dropped.
     */
    public void queryInventory() {
        if (billingReady == null
                || !billingReady
                || billingHelper == null) {
            Logger.error("BaseActivity", "Did not query inventory: Billing not set up");
            return;
        }

        try {
            billingHelper.queryInventoryAsync(
                    true,
                    purchaseStore.getSkus(),
                    new InventoryQueryListener() {
                        @Override
                        public void onQueryFinished(Boolean success, String message, Inventory inv) {
                            if (!success) {
                                Logger.error("BaseActivity", "Failed to query inventory: " + message);
                                inventory = Inventory.createEmpty();
                                return;
                            }

                            Logger.info("BaseActivity", "Finished Querying Inventory");
                            inventory = inv;
                            purchaseStore.setPurchases(inventory.getPurchases());
                            inventory.verifyPurchases(
                                    new JsCallback() {
                                        @Override
                                        public void call(String funcName, String... params) {
                                            BaseActivity.this.callSideJs(funcName, params);
                                        }
                                    });
                        }
                    },
                    new InventoryListener() {
                        @Override
                        public void onInventoryChanged(Inventory changed) {
                            purchaseStore.setPurchases(changed.getPurchases());
                            sendPurchaseData();
                            sendPurchaseUpdate(null);
                        }
                    });
        } catch (AsyncOperationInProgressException e) {
            Logger.error("BaseActivity", "Error querying inventory. Another async operation in progress: " + e);
        }
    }

    /**
     * Returns from the in-app browser to the fragment that was showing when the browser opened,
     * and hides the toolbar again inside an edition. The browser fragment is always removed. The
     * article fragment is also removed unless it is the one being returned to, so its page
     * survives a browser detour.
     */
    protected void navigateBack() {
        if (pendingFragment == null) {
            showMainFragment();
        } else {
            showFragment(pendingFragment);
        }
        if (inEdition) {
            mainController.hideToolbar();
        }
        removeInAppBrowserFragment();
        if (pendingFragment != articleFragment) removeArticleFragment();
    }

    public void sendLatestEdition() {
        callMainJs("setLatestEdition", new String[]{latestEdition});
    }

    /**
     * The article fragment is created on first use and then reused until removeArticleFragment
     * discards it; the toolbar is hidden while it shows.
     */
    public void showArticleFragment() {
        if (articleFragment == null)
            createArticleFragment();
        showFragment(articleFragment);
        mainController.hideToolbar();
    }

    public void showInAppBrowser() {
        if (inAppBrowserFragment == null) createInAppBrowserFragment();
        showFragment(inAppBrowserFragment);
    }

    public void showMainContainer() {
        findViewById(R.id.main_container).setVisibility(View.VISIBLE);
    }

    /**
     * Java -> JavaScript /////////////////////////////////////////////////
     */

    @Override
    public void openPage(String url) {
        // Blanks the existing main page before showing it, so the previous document is cleared
        // before the new load starts.
        if (mainFragment != null)
            mainFragment.loadUrl("about:blank");
        showMainFragment();
        // currentUrl keeps a filtered form of the URL for returning from an edition, while
        // navigation recording and the load itself use the full URL.
        currentUrl = StateFilter.filter(url, PRESERVED_STATE_KEYS);
        recordNavigation(url);
        inEdition = false;
        mainFragment.loadUrl(url);
        // Edition lists choose between a category bar, a plain title and the combined downloads
        // view. For a downloadsOnly list: categories enabled with combined view off gives the
        // downloads category bar; combined view on outside preview gives the combined view;
        // otherwise the bar is hidden and the downloads title shown. Example: both flags false
        // leads to the plain title.
        if (url.contains("editionList")) {
            if (url.contains("downloadsOnly")) {
                if (!AppConfig.getBoolean("enableCategoriesInDownloadsView")
                        || AppConfig.getBoolean("enableCombinedDownloadsView")) {
                    if (!AppConfig.getBoolean("enableCombinedDownloadsView")
                            || AppConfig.getBoolean("isPreview")) {
                        mainController.hideCategoryBar();
                        mainController.showPageTitle("downloads-page");
                    } else {
                        mainController.showCombinedDownloads(url);
                    }
                } else {
                    mainController.showCategoryBar("downloads-page");
                }
            } else {
                mainController.showCategoryBar(url.contains("downloadsOnly") ?
                        "downloads-page" : "editions-page");
            }
        } else {
            // Other pages hide the category bar and take their title from the first configured
            // path the URL contains, in the order help, home, login, start, falling back to the
            // default title.
            mainController.hideCategoryBar();
            if (url.contains(AppConfig.getString("help-page"))) {
                mainController.showPageTitle("help-page");
            } else if (url.contains(AppConfig.getString("home-page"))) {
                mainController.showPageTitle("home-page");
            } else if (url.contains(AppConfig.getString("login-page"))) {
                mainController.showPageTitle("login-page");
            } else if (url.contains(AppConfig.getString("start-page"))) {
                mainController.showPageTitle("start-page");
            } else {
                mainController.showDefaultTitle();
            }
        }
        // Runs last, so a main-page navigation started from the article or the browser leaves only
        // the main fragment.
        clearTransientFragments();
    }

    @Override
    public void openEdition(String url) {
        // Unlike openPage, this records no navigation and leaves currentUrl alone, so back from
        // the edition returns to the page last opened through openPage.
        showMainFragment();
        inEdition = true;
        mainController.hideToolbar();
        mainFragment.loadUrl(url);
    }

    @Override
    public void saveCategoryList(String categoryList) {
        // The list is encrypted with Reader's cipher and saved in the encrypted cache under
        // categoryList, the key loadCategoryList reads. Any crypto or IO failure shows a
        // save-error dialog.
        try {
            categoryCache.save(Reader.getCipher().encrypt(categoryList), "categoryList");
        } catch (IOException | NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            showError(R.string.error_cannot_save_data, R.string.error_fix_contact_support);
        }
    }

    @Override
    public void sendEditionList(String editionList) {
        // Both payloads are URL-encoded and split into chunks, then sent as paired calls. Call i
        // carries chunk i of each payload, or an empty quoted string once that payload has run
        // out, plus a shared timestamp, the index and the total. Example: a 2,000,000-character
        // encoded list and a 500-character purchase payload give three calls, 0 to 2, with
        // purchase data only in call 0. A missing store sends an empty JSON object.
        String purchaseData = (purchaseStore == null) ? "{}" : purchaseStore.toJson();
        String encodedEditionList = UrlCodec.encode(editionList);
        String encodedPurchaseData = UrlCodec.encode(purchaseData);

        List<String> editionListChunks = splitChunks(encodedEditionList);
        List<String> purchaseDataChunks = splitChunks(encodedPurchaseData);

        // One timestamp for all chunks of this send, so the page can tell the chunks of one send
        // from those of another.
        long date = new Date().getTime();

        int chunks = Math.max(editionListChunks.size(), purchaseDataChunks.size());
        for (int i = 0; i < chunks; i++) {
            callMainJs("AppApi.editionList",
                    String.format("\"%s\"", i < editionListChunks.size() ?
                            editionListChunks.get(i) :
                            ""
                    ),
                    String.format("\"%s\"", i < purchaseDataChunks.size() ?
                            purchaseDataChunks.get(i) :
                            ""),
                    String.valueOf(date),
                    String.valueOf(i),
                    String.valueOf(chunks));
        }
    }

    @Override
    public void dismissSamlDialog() {
        if (samlDialog != null && samlDialog.isShowing()) {
            samlDialog.dismiss();
        }
    }

    @Override
    public void sendWrapperAction(String jsonAction) {
        // Messages are dropped outside an edition; inside one they are escaped and passed to the
        // main page's wrapperAction.handleMessage.
        if (!inEdition)
            return;
        String escapedJS = JsEscaper.escape(jsonAction);
        mainFragment.callJs("wrapperAction.handleMessage", escapedJS);
    }

    @Override
    public void onPageLoaded(String url) {
        // Works with the back-from-edition path in onBackPressed. Only a load of exactly the
        // stored URL sends the latest edition, and only once, since the field is then cleared.
        if (pendingClosedEdition != null &&
                url.equals(pendingClosedEdition)) {

            sendLatestEdition();
            pendingClosedEdition = null;
        }
    }

    @Override
    public void openRealUrl(String realUrl) {
        showMainFragment();
        // currentUrl takes whatever the main fragment returns, not the argument passed in.
        currentUrl = mainFragment.openRealUrl(realUrl);
    }

    @Override
    public void showMessage(String message) {
        mainController.handleMessage(message);
    }

    // Activity Lifecycle //////////////////////////////////////////////////


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 belongs to startDeviceCredentialConfirm. A cancelled or failed
        // confirmation closes the app instead of leaving the container hidden. Other codes go to
        // the superclass, so results meant for fragments still arrive.
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    onReauthenticated();
                } else {
                    finishAffinity();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Order of precedence: open drawer, in-app browser, open edition, article, settings,
        // overlay, then the page stack. The first case that applies consumes the press. Only a
        // stack of one page or fewer lets the system handle back itself.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            if (currentFragment != null &&
                    currentFragment.equals(inAppBrowserFragment)) {
                navigateBack();
            } else if (inEdition) {
                // Leaving an edition reloads the page it was opened from and marks that URL, so
                // onPageLoaded sends the latest edition once the reload finishes.
                pendingClosedEdition = currentUrl;
                callSideJs("AppApi.viewState.closedEdition");
                openPage(currentUrl);
            } else if (currentFragment != null &&
                    currentFragment.equals(articleFragment)) {
                showMainFragment();
                mainController.restoreToolbar();
                // Closing an article reports closedEdition to the side page just as leaving an
                // edition does, then discards the article fragment.
                callSideJs("AppApi.viewState.closedEdition");
                removeArticleFragment();
            } else if (currentFragment != null &&
                    currentFragment.equals(settingsFragment)) {
                showMainFragment();
                mainController.restoreToolbar();
            } else if (mainController.overlayOpen) {
                mainController.closeOverlay();
            } else {
                if (navigationStack.size() > 1) {
                    popNavigationStack();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any view lookup. The main fragment is created here through
        // showMainFragment, and handleIntent runs last because it needs sideFragment.
        setContentView(R.layout.activity_base);

        drawerLayout = findViewById(R.id.drawer_layout);
        mainController = new MainController(this);
        mainController.initialize();

        showMainFragment();
        // The side fragment is declared in the layout, so it is looked up rather than created, and
        // it is never added or removed through this class.
        sideFragment = (SideFragment)
                getSupportFragmentManager().findFragmentById(R.id.base_drawer);

        //Opens App Menu if it's not been shown before.
        if (!Reader.getPreferences().getBoolean("sideWebViewShownOnce", false)) {
            // The drawer opens automatically only on first launch; the flag is stored right away,
            // so later launches start with it closed.
            openDrawer();
            Reader.getPreferences().putBoolean("sideWebViewShownOnce", true);
        }

        // The download singletons are initialised once here; onStart and onStop start and stop
        // them with the activity's visibility.
        DownloadManager.INSTANCE.init(this);
        DownloadNotifier.INSTANCE.init(this);
        DownloadAccessManager.INSTANCE.init(this);

        // On Lollipop and later the status bar is drawn by the window in the app's dark primary
        // colour instead of translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        setTheme(R.style.AppTheme);
        final Context appContext = getApplicationContext();
        // Firebase setup runs on a background thread with the application context, which outlives
        // this activity.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                FirebaseInitializer.initialize(appContext);
            }
        });

        handleIntent(getIntent());
    }

    @Override
    public void onDestroy() {
        Logger.info("BaseActivity", "Destroying activity...");

        super.onDestroy();

        // very important:
        try {
            // Unregistering a receiver that is not registered throws, so the failure is logged
            // rather than allowed to break teardown.
            if (billingReceiver != null) {
                unregisterReceiver(billingReceiver);
            }
        } catch (Exception e) {
            Logger.error("BaseActivity", "Failed to unregister billingBroadcastReceiver - it was probably already unregistered");
        }

        // very important:
        Logger.info("BaseActivity", "Destroying billing helper.");
        if (billingHelper != null) {
            // Nulling the helper makes any late purchase callback return early, and resetting
            // billingReady stops further inventory queries.
            billingHelper.dispose();
            billingHelper = null;
            billingReady = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent from now on. An editionId extra in it
        // opens the edition list at that edition in the side page.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onStart() {
        // Reauthentication and lock-screen checks run on every start, so returning from the
        // background can prompt again once the configured time has passed.
        super.onStart();
        DownloadManager.INSTANCE.start();
        DownloadManager.INSTANCE.refresh();
        DownloadAccessManager.INSTANCE.start();
        if (AppConfig.getBoolean("enableDeviceReauthentication")) {
            checkReauthentication();
        }
        if (AppConfig.getBoolean("forceDeviceAuthentication")) {
            checkKeyguardSecurity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        DownloadManager.INSTANCE.stop();
        DownloadAccessManager.INSTANCE.stop();
    }

    /**
     * JavaScript -> Java /////////////////////////////////////////////////
     */

    @Override
    public void loadCategoryList() {
        // Reads and decrypts the cached list, sends it to the main page and then applies it
        // natively. A FileNotFoundException means nothing has been saved yet and is ignored; other
        // failures show a load-error dialog.
        try {
            String json = Reader.getCipher().decrypt(
                    categoryCache.load("categoryList")
            );
            callMainJs("AppApi.categoriesList", new String[]{json});
            setCategories(JsonCodec.decode(json));
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException | IOException e) {
            if (!(e instanceof FileNotFoundException))
                showError(R.string.error_cannot_load_data, R.string.error_fix_contact_support);
        }
    }

    @Override
    public void purchaseEdition(String editionId) {
        // The id arrives as text; a non-numeric value makes Long.parseLong throw
        // NumberFormatException before any billing call is made.
        String sku = EditionIds.toSku(Long.parseLong(editionId));
        launchPurchase(sku);
    }

    /*
    The method below does not throw any javascript.
    onPurchasesUpdated will query the inventory,
    which will trigger callbacks to be invoked,
    which will trigger javascript to be evaluated
    */
    @Override
    public void onPurchasesUpdated() {
        Logger.debug("BaseActivity", "Broadcast notification received - querying inventory.");
        queryInventory();
    }

    @Override
    public void setCategories(String jsonEditions) {
        mainController.setCategories(jsonEditions);
    }

    @Override
    public void updateDownloadCategories(String editionList) {
        // Decodes the list into a JSON array. For each edition that already has a download, that
        // download's categories are replaced with the edition's categories array; editions without
        // downloads are skipped. Example: [{editionId: 12, categories: [News]}] sets [News] on
        // download 12 only if download 12 exists.
        JsonArray editionListArray = new JsonParser()
                .parse(JsonCodec.decode(editionList)).getAsJsonArray();
        for (int i = 0; i < editionListArray.size(); i++) {
            JsonObject editionObject = editionListArray.get(i).getAsJsonObject();
            long editionId = editionObject.get("editionId").getAsLong();
            if (DownloadManager.INSTANCE.hasDownload(editionId)) {
                Download download = DownloadManager.INSTANCE.getDownload(editionId);
                JsonArray categoryJson = editionObject.getAsJsonArray("categories");
                Type listType = new TypeToken<List<String>>() {
                }.getType();
                List<String> categoryList =
                        new Gson().fromJson(categoryJson, listType);
                download.setCategories(categoryList);
            }
        }
    }

    /**
     * SideWebView -> MainWebView //////////////////////////////////////////
     */

    private void addFragment(Fragment fragment) {
        // Every fragment goes into base_container and stays visible until showFragment hides it.
        // commit is asynchronous, so the fragment is not yet attached when this method returns.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.base_container,
                fragment, getFragmentTags().get(fragment.getClass()));
        transaction.commit();
    }

    private void removeFragment(Fragment fragment) {
        if (fragment == null) return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Clearing currentFragment here stops showFragment from later issuing a hide for a
        // fragment that is being removed.
        if (currentFragment == fragment) {
            currentFragment = null;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
    }

    /**
     * Showing the fragment that is already current does nothing. Otherwise the previous fragment
     * is hidden, not removed, so its web view keeps its page, and the new one becomes current.
     * Hide and show are separate commits that run in order.
     */
    private void showFragment(Fragment fragment) {
        if (fragment == null) return;

        if (fragment.equals(currentFragment)) return;

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (currentFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(currentFragment);
            transaction.commit();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.show(fragment);
        transaction.commit();
        currentFragment = fragment;
    }

    @Override
    public void openArticle(String url) {
        // A reused article fragment is blanked first, so the previous article is cleared before
        // the new URL loads.
        if (articleFragment != null) {
            articleFragment.loadUrl("about:blank");
        }
        showArticleFragment();
        mainController.hideToolbar();
        articleFragment.loadUrl(url);
    }

    @Override
    public void sendUserCredentials() {
        // Runs only when the config flag allows it and an account is selected. Username and
        // password are JSON-quoted before being passed to onUserCredentialsAvailable.
        if (!AppConfig.getBoolean("sendUserCredentialsToInAppPages")) {
            return;
        }
        CredentialStore credentialStore = Reader.getCredentialStore();
        String account = credentialStore.getCurrentAccount();
        if (account != null && !account.isEmpty()) {
            callMainJs("onUserCredentialsAvailable",
                    JSONObject.quote(credentialStore.getUsername(account)),
                    JSONObject.quote(credentialStore.getPassword(account)));
        }
    }

    @Override
    public void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Override
    public void checkDeviceSecurity() {
        // Startup variant of checkKeyguardSecurity. It always calls continueStartup when the lock
        // screen is secure, whereas the onStart check resumes only after the forced page has been
        // shown.
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (keyguardManager.isKeyguardSecure()) {
            callSideJs("AppApi.continueStartup");
        } else {
            callSideJs("AppApi.showForcedSecurityPage");
            setNavigationLocked(true);
            forcedSecurityShown = true;
        }
    }

    @Override
    public void dismissLoginDialog() {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
    }

    @Override
    public void updateBrowserBar() {
        // The bar is reset only while a browser fragment exists and reports that its page has not
        // loaded.
        if (inAppBrowserFragment != null && !inAppBrowserFragment.isLoaded()) {
            mainController.resetBrowserBar();
        }
    }

    private void handleIntent(Intent intent) {
        // Intents without an editionId extra are ignored. The extra is cast to String, so a value
        // of another type throws ClassCastException. The wrapper index page loads in the side
        // fragment with the id as its goToEditionListWithEdition parameter.
        if (intent.getExtras() != null && intent.getExtras().containsKey("editionId")) {
            String editionId = (String) intent.getExtras().get("editionId");
            Uri uri = Uri.parse("file:///android_asset/content/wrapper/index.html").buildUpon()
                    .appendQueryParameter("goToEditionListWithEdition", editionId).build();
            sideFragment.loadUrl(uri.toString());
        }
    }

    @Override
    public void callMainJs(String jsFuncPath, String... jsArgs) {
        // Relies on mainFragment, which onCreate creates through showMainFragment; no method in
        // this class removes it.
        mainFragment.callJs(jsFuncPath, jsArgs);
    }

    @Override
    public void openPdf(String url) {
        // PDFs open in the bundled pdf.js viewer inside the in-app browser, with the document URL
        // encoded as its file parameter.
        openInAppBrowser(
                "file:///android_asset/content/pdfjs/web/viewer.html?file=" +
                        UrlCodec.encode(url)
        );
    }

    @Override
    public void sendToSideWebView(String json) {
        String escapedJSON = JsEscaper.escape(json);
        sideFragment.callJs("AppApi.handleMessage", escapedJSON);
    }

    @Override
    public void onPurchaseVerified(String data) {
        PurchaseVerificationResult result =
                PurchaseVerificationResult.createFromEncodedJson(data);

        long editionId = result.getEditionId();

        if (!result.verificationSucceeded()) {
            if (result.requestFailedToSend()) {
                inventory.onVerificationRequestFailed();
                Logger.error("BaseActivity", "Purchase verification request failed to send to server. " +
                        "Error status: " + result.getErrorStatus() +
                        "; Error thrown: " + result.getErrorThrown());
                showAlert(
                        NativeStrings.get("msg.error"),
                        result.getMessageForErrorStatus());
                return;
            }
            inventory.setVerificationState(EditionIds.toSku(editionId),
                    Purchase.VerificationState.FAILED);
            Logger.error("BaseActivity", "Purchase verification failed on server for edition " + editionId + " with code " + result.getErrorCode());
        }


        // The access key is overwritten only when the result includes one, while the URLs and the
        // decryption key are always replaced.
        if (result.hasAccessKey()) {
            purchaseStore.setAccessKey(editionId, result.getAccessKey());
        }
        purchaseStore.setUrl(editionId, result.getUrl());
        purchaseStore.setWrapperZipUrl(editionId, result.getWrapperZipUrl());
        purchaseStore.setArticleViewUrl(editionId, result.getArticleViewUrl());
        purchaseStore.setContentDecryptionKey(editionId, result.getContentDecryptionKey());

        String sku = EditionIds.toSku(editionId);
        String type = result.getPurchaseVerificationType();

        // Any other verification type only updates the store fields above and publishes nothing.
        if (type.equals("postPurchase")) {
            inventory.setVerificationState(sku, result.verificationSucceeded() ?
                    Purchase.VerificationState.VERIFIED : Purchase.VerificationState.FAILED);
            purchaseStore.setVerifiedPurchases(inventory.getVerifiedPurchases());
            sendPurchaseData();
            sendPurchaseUpdate(String.valueOf(result.getEditionId()));
        } else if (type.equals("postInventoryQuery")) {
            Purchase.VerificationState state = result.verificationSucceeded() ?
                    Purchase.VerificationState.VERIFIED : Purchase.VerificationState.FAILED;
            inventory.setVerificationState(sku, state, new PurchaseCallback() {
                @Override
                public void onUpdated() {
                    purchaseStore.setPurchases(inventory.getPurchases());
                    purchaseStore.setVerifiedPurchases(inventory.getVerifiedPurchases());
                    syncDownloadAccesses();
                    sendPurchaseData();
                }
            });
        }
    }

    /**
     * Always logs the message. The dialog appears only when the billing layer asks for one, and it
     * uses the same string for title and message.
     */
    private void logPurchaseFailure(String message, Boolean showErrorDialog) {
        Logger.error("BaseActivity",
                String.format(Locale.UK, "Purchase failed with error: %s", message));
        if (showErrorDialog) {
            showError(R.string.error_purchase_unsuccessful,
                    R.string.error_purchase_unsuccessful);
        }
    }

    @Override
    public void showEditionModal(String[] strings) {
        // An already open dialog suppresses a second one, and a stored choice skips the dialog and
        // answers the side page at once. Otherwise strings holds, in order, title, message,
        // checkbox text, and labels for open live, download and cancel. Ticking the box makes the
        // chosen option permanent; cancel never stores a choice.
        if (editionDialog != null && editionDialog.isShowing()) return;
        EditionDownloadChoice choice = Reader.getPreferences().getEditionDownloadChoice();
        if (choice.isAlwaysDownload()) {
            sideFragment.callJs("AppApi.openEditionModal.download");
        } else if (choice.isAlwaysOpenLive()) {
            sideFragment.callJs("AppApi.openEditionModal.openLive");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(strings[0]); // Title
            builder.setMessage(strings[1]); // Message
            View checkboxLayout = View.inflate(this, R.layout.checkbox, null);
            final CheckBox checkBox = checkboxLayout.findViewById(R.id.checkbox);
            checkBox.setText(strings[2]); // Check Box Message
            builder.setView(checkboxLayout);

            builder.setNegativeButton(strings[3], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    sideFragment.callJs("AppApi.openEditionModal.openLive");
                    if (checkBox.isChecked()) {
                        choice.setAlwaysOpenLive();
                    }
                }
            });
            builder.setPositiveButton(strings[4], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    sideFragment.callJs("AppApi.openEditionModal.download");
                    if (checkBox.isChecked()) {
                        choice.setAlwaysDownload();
                    }
                }
            });
            builder.setNeutralButton(strings[5], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sideFragment.callJs("AppApi.openEditionModal.cancel");
                }
            });
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // AlertDialog builder requires UIThread
                    (editionDialog = builder.create()).show();
                }
            });
        }
    }

    @Override
    public void resetPassword(String username) {
        // The username is decoded from its JSON form and quoted again as a JSON string before
        // being passed to the side page.
        callSideJs("AppApi.session.resetPassword",
                new String[]{JSONObject.quote(JsonCodec.decode(username))});
    }

    /**
     * Built on the calling thread but created and shown on the UI thread. The OK button has an
     * empty listener, so clicking it only dismisses the dialog.
     */
    private void showAlert(String title, String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.error_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.create().show();
            }
        });
    }

    @Override
    public void checkReauthentication() {
        final KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // deviceReauthenticationTime is read in seconds and scaled to milliseconds. Example: 300
        // gives 300000; if the last authentication was at time T, a check at T+400000 is expired
        // and prompts, while one at T+200000 does not.
        boolean isTimeAuthenticationExpired = System.currentTimeMillis() - Long.parseLong(AppConfig.getString("deviceReauthenticationTime")) * 1000 > lastAuthenticatedTime;
        //has security on keyguard
        if (isTimeAuthenticationExpired && !reauthInProgress && keyguardManager.isKeyguardSecure()) {
            // Set before the content is hidden, so a second start during the prompt returns early.
            // The biometric prompt is used from Android P onward, and the credential screen on
            // older versions.
            reauthInProgress = true;
            hideMainContainer();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                showBiometricPrompt();
            } else {
                startDeviceCredentialConfirm();
            }
        }
    }

    @Override
    public void loadCustomTabs() {
        try {
            // Keeps only tabs whose isExternal is false. A parse error stops the loop, keeps the
            // tabs added so far, and is logged. The list is appended to without clearing, so each
            // call adds its entries again.
            JSONArray array = new JSONArray(AppConfig.getString("customTabs"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.get(i);
                if (!obj.getBoolean("isExternal")) {
                    customTabUrls.add(obj.getString("src"));
                }
            }
        } catch (JSONException e) {
            Logger.debug("BaseActivity", "Error parsing custom tabs: " + e);
        }
    }

    @Override
    public void goToLatestEdition(Long editionId, String pageString, String puid) {
        callSideJs("AppApi.magicLinks.goLatestEdition",
                editionId.toString(),
                JsEscaper.escape(puid),
                JsEscaper.escape(pageString)
        );
    }

    /** Wrapper -> Java */

    @Override
    public void onEditionOpened(long editionId, String arg) {
        mainController.showEdition(arg);
    }

    @Override
    public void callSideJs(String jsFuncPath, String... jsArgs) {
        sideFragment.callJs(jsFuncPath, jsArgs);
    }

    @Override
    public void openPageWithData(String url, String state, boolean force) {
        if (mainFragment != null) {
            mainFragment.loadUrl("about:blank");
        }
        showMainFragment();
        inEdition = false;
        mainFragment.loadPage(url, state, force);
        mainController.hideCategoryBar();
        mainController.showDefaultTitle();
        clearTransientFragments();
    }

    @Override
    public void setLatestEdition(String editionId) {
        // Stored so sendLatestEdition can resend it later, when a page reopened after closing an
        // edition finishes loading.
        latestEdition = editionId;
        sendLatestEdition();
    }

    @Override
    public void showPendingErrorMessage() {
        // Delivered at most once: the message is cleared after sending, and an empty message is
        // never sent.
        if (pendingErrorMessage != null && !pendingErrorMessage.isEmpty()) {
            callSideJs("AppApi.session.displayErrorMessage",
                    new String[]{JSONObject.quote(pendingErrorMessage)});
            pendingErrorMessage = null;
        }
    }

    @Override
    public void setPendingErrorMessage(String message) {
        pendingErrorMessage = message;
    }

    @Override
    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    @Override
    public void showSettings() {
        // The settings fragment is kept after first creation and only hidden when another fragment
        // shows; back from it restores the toolbar.
        if (settingsFragment == null)
            createSettingsFragment();
        showFragment(settingsFragment);
        mainController.hideCategoryBar();
        mainController.showDefaultTitle();
    }

    /** Other */

    @Override
    public boolean startActivitySafely(Intent intent, int messageRes) {
        // When no activity handles the intent, shows the given toast and returns false; other
        // exceptions propagate to the caller.
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(BaseActivity.this, messageRes, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public void startActivitiesSafely(List<Intent> intentList, int messageRes) {
        try {
            startActivities(intentList.toArray(new Intent[intentList.size()]));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(BaseActivity.this, messageRes, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showLoginDialog(String[] titleAndSubLabels) {
        // Labels arrive as title, username hint, password hint, forgot-password label and login
        // label. Button handlers are attached after show because handlers set on the builder
        // dismiss the dialog on click; attaching them afterwards keeps it open so showLoginIssue
        // can display errors in loginStatus.
        if (loginDialog != null && loginDialog.isShowing()) return;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleAndSubLabels[0]);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_login, null);
        builder.setView(view);
        final EditText username = view.findViewById(R.id.usernameField);
        final EditText password = view.findViewById(R.id.passwordField);
        username.setHint(titleAndSubLabels[1]);
        password.setHint(titleAndSubLabels[2]);
        // The empty builder listeners only make the buttons exist; their real handlers are set
        // once the dialog is shown.
        builder.setNeutralButton(titleAndSubLabels[3], new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setPositiveButton(titleAndSubLabels[4], new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        // Dismissal clears the field, so the next request builds a new dialog and showLoginIssue
        // stops writing to a closed one.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loginDialog = null;
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // AlertDialog builder requires UIThread
                loginDialog = builder.create();
                loginDialog.show();

                loginDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //password forgot case
                        callSideJs("AppApi.session.resetPassword",
                                new String[]{JSONObject.quote(username.getText().toString())});
                    }
                });

                loginDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //login case
                        callSideJs("AppApi.session.login",
                                new String[]{JSONObject.quote(username.getText().toString()),
                                        JSONObject.quote(password.getText().toString())});
                    }
                });
            }
        });
    }

    @Override
    public void openInAppBrowser(String url) {
        // Remembers the current fragment before the browser takes over, so navigateBack can return
        // there. Opening a URL over an existing browser resets its bar first.
        pendingFragment = currentFragment;
        if (inAppBrowserFragment != null)
            mainController.resetBrowserBar();
        mainController.showBrowserBar();
        showInAppBrowser();
        inAppBrowserFragment.loadUrl(url);
    }

    @Override
    public void showSamlDialog(final String buttonLabel, String cancellable) {
        // cancellable arrives as text, and only the exact string true makes the dialog
        // cancellable. That adds a button, wired after show so the dialog stays open, which sends
        // a session action with three null strings to the side page; dismissSamlDialog closes it.
        final boolean isCancellable = cancellable.equals("true");
        if (samlDialog != null && samlDialog.isShowing()) return;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View samlWebView = LayoutInflater.from(this).inflate(R.layout.layout_saml_login, null);
        builder.setView(samlWebView);
        if (isCancellable) {
            builder.setPositiveButton(buttonLabel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
        }
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                samlDialog = null;
            }
        });
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // AlertDialog builder requires UIThread
                samlDialog = builder.create();
                samlDialog.show();
                if (isCancellable) {
                    samlDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callSideJs("AppApi.session.onSessionAction", "\"null\"", "\"null\"", "\"null\"");
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setNavigationLocked(boolean locked) {
        // Locking hides the toolbar and keeps the drawer closed, so the forced-security page
        // cannot be left through either.
        if (locked) {
            mainController.hideToolbar();
            // disable swipe gesture to the side drawer
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            mainController.showToolbar();
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public void setSamlLoginStatus(String status) {
        if (samlDialog != null && samlDialog.isShowing()) {
            // Status text is written only while the SAML dialog is showing; otherwise it is
            // dropped.
            TextView statusTextView = samlDialog.findViewById(R.id.loginStatus);
            statusTextView.setVisibility(View.VISIBLE);
            statusTextView.setText(status);
        }
    }

    @Override
    public void showMainFragment() {
        if (mainFragment == null)
            createMainFragment();
        showFragment(mainFragment);
    }

    @Override
    public void showModal(final String[] subLabelArgs) {
        // subLabelArgs holds the title, the message and then one to three button labels. The last
        // label becomes the positive button, the one before it the negative, and, only when there
        // are exactly three, the first becomes neutral. Each button reports its index in the label
        // array. Example: [T, M, Later, No, Yes] gives Yes index 2, No index 1, Later index 0.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(subLabelArgs[0]); // title
        builder.setMessage(subLabelArgs[1]); // message
        final String[] subLabelsArray = Arrays.copyOfRange(subLabelArgs, 2, subLabelArgs.length);
        builder.setPositiveButton(subLabelsArray[subLabelsArray.length - 1], new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                sideFragment.callJs("AppApi.modal.callActionWithIndex",
                        Integer.toString(subLabelsArray.length - 1));
            }
        });
        if (subLabelsArray.length >= 2) {
            builder.setNegativeButton(subLabelsArray[subLabelsArray.length - 2], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    sideFragment.callJs("AppApi.modal.callActionWithIndex",
                            Integer.toString(subLabelsArray.length - 2));
                }
            });
        }
        if (subLabelsArray.length == 3) {
            builder.setNeutralButton(subLabelsArray[subLabelsArray.length - 3], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    sideFragment.callJs("AppApi.modal.callActionWithIndex",
                            Integer.toString(subLabelsArray.length - 3));
                }
            });
        }
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // AlertDialog builder requires UIThread
                builder.create().show();
            }
        });
    }

    public void showError(final int titleRes, final int messageRes) {
        // Resolves both string resources on the calling thread and hands them to showAlert, which
        // shows the dialog on the UI thread.
        showAlert(getString(titleRes), getString(messageRes));
    }

    @Override
    public void showLoginIssue(final String message, boolean status) {
        // With a static login page the message goes to the main page, tagged error or info.
        // Otherwise it appears in the login dialog's status text, and it is dropped if no dialog
        // is showing.
        if (AppConfig.getBoolean("useStaticLoginPage")) {
            callMainJs("onLoginIssue",
                    JSONObject.quote(message), status ? "\"error\"" : "\"info\"");
        } else {
            if (loginDialog != null && loginDialog.isShowing()) {
                TextView statusTextView = loginDialog.findViewById(R.id.loginStatus);
                statusTextView.setVisibility(View.VISIBLE);
                statusTextView.setText(message);
            }
        }
    }

    @Override
    public void login(String username, String password) {
        // Both credentials are decoded from their JSON form and quoted again as JSON strings for
        // the side page's login call.
        callSideJs("AppApi.session.login",
                new String[]{JSONObject.quote(JsonCodec.decode(username)),
                        JSONObject.quote(JsonCodec.decode(password))});
    }

    @Override
    public void setEditionAccess(String editionId, boolean userHasAccess, String accessibility) {
        // Records this one edition's access, then resends the whole map built from the purchase
        // store, which does nothing before billing data has arrived.
        DownloadAccessManager.INSTANCE.setAccess(editionId,
                accessibility, userHasAccess);
        syncDownloadAccesses();
    }

    @Override
    public void setBillingData(boolean billingAvailable, String accesses) {
        // The first call with billing available creates the store and starts setup; later calls
        // made while billing is ready merge the new accesses and republish. An unavailable report
        // sets false, after which neither branch runs, so later calls change nothing. While setup
        // is pending, billingReady is still null, so a repeat call replaces the store but
        // setupBilling returns early.
        if (!billingAvailable) {
            billingReady = false;
            return;
        }

        if (billingReady == null) {
            purchaseStore = EditionPurchaseStore.fromJson(accesses);
            setupBilling();
        } else if (billingReady) {
            if (purchaseStore != null) {
                purchaseStore.update(accesses);
                sendPurchaseData();
            }
        }
    }
}
