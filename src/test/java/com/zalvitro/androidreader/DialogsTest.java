/*
 * Robolectric tests for the dialogs and device-security flows that page calls trigger on
 * BaseActivity. They check the dialogs shown and the JavaScript sent to the main and side web
 * views. Config flags are switched on by set, which edits AppConfig's cached map through
 * reflection. restoreConfig clears that cache after each test, so the next test rereads the
 * assets.
 */
package com.zalvitro.androidreader;

import static androidx.appcompat.app.AlertDialog.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricPrompt;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zalvitro.androidreader.utils.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.Map;

import air.com.yudu.ReaderAIR3056267.R;

public class DialogsTest extends ReaderTestCase {
    @After
    public void restoreConfig() throws Exception {
        set(null);
    }

    /**
     * Calling getString first ensures the map is loaded before the flag is forced to "true"; a
     * null key clears the field.
     */
    @SuppressWarnings("unchecked")
    static void set(String key) throws Exception {
        Field f = AppConfig.class.getDeclaredField("config");
        f.setAccessible(true);
        if (key == null) f.set(null, null);
        else {
            AppConfig.getString(key);
            ((Map<String, String>) f.get(null)).put(key, "true");
        }
    }

    static ShadowKeyguardManager keyguard() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class));
    }

    @Test
    public void categoriesSavedAndLoadedOrBadCacheError() throws Exception {
        launch();
        page.loadCategoryList(); // nothing saved: silent
        assertNull(latestDialog());
        // A JSON string whose content is itself a JSON array; the same text must come back in
        // categoriesList.
        String list = "\"[\\\"News\\\",\\\"Sport\\\"]\"";
        page.saveCategoryList(list);
        page.loadCategoryList();
        assertEquals("AppApi.categoriesList(" + list + ")", lastMainJs());
        ViewGroup bar = activity.findViewById(R.id.categories);
        assertEquals("Sport", ((Button) bar.getChildAt(1)).getText().toString());
        // "garbage" is too short to hold an IV and a block, so decrypting fails and the error
        // dialog appears.
        Reader.getEncryptedCache().save("garbage", "categoryList");
        page.loadCategoryList();
        assertEquals(activity.getString(R.string.error_cannot_load_data), ((TextView) latestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void loginDialogSendsTypedValuesAndShowsIssues() throws Exception {
        launch();
        page.showLoginDialog("[\"Sign in\",\"User\",\"Password\",\"Forgot\",\"Log in\"]");
        // The username holds a quote and a non-ASCII letter to test escaping; the password is left
        // empty and is sent as "".
        AlertDialog d = latestDialog();
        ((EditText) d.findViewById(R.id.usernameField)).setText("a\"b ü");
        d.getButton(BUTTON_POSITIVE).performClick();
        assertEquals("AppApi.session.login(\"a\\\"b ü\",\"\")", lastSideJs());
        d.getButton(BUTTON_NEUTRAL).performClick();
        assertEquals("AppApi.session.resetPassword(\"a\\\"b ü\")", lastSideJs());
        page.showLoginIssue("Wrong", true);
        TextView status = d.findViewById(R.id.loginStatus);
        assertTrue(status.isShown());
        assertEquals("Wrong", status.getText().toString());
        set("useStaticLoginPage");
        // With the static login page flag set, the issue goes to the main page instead, and false
        // is reported as "info".
        page.showLoginIssue("No \"x\"", false);
        assertEquals("onLoginIssue(\"No \\\"x\\\"\",\"info\")", lastMainJs());
    }

    @Test
    public void modalButtonsCallBackTheirIndex() {
        launch();
        // A title and a message, followed by one more button label per round, so round n should
        // show n+1 buttons.
        String labels = "[\"T\",\"M\"";
        for (int n = 0; n < 3; n++) {
            labels += ",\"" + n + "\"";
            int shown = 0;
            for (int b : new int[]{BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL}) {
                page.showModal(labels + "]");
                Button button = latestDialog().getButton(b);
                if (!button.isShown()) continue;
                shown++;
                button.performClick();
                idle();
                // The button labels are "0", "1" and "2", so each button's text equals the index
                // it must send back.
                assertEquals("AppApi.modal.callActionWithIndex(" + button.getText() + ")", lastSideJs());
            }
            assertEquals(n + 1, shown);
        }
    }

    @Test
    public void editionModalRemembersTickedChoice() {
        launch();
        String labels = "[\"T\",\"M\",\"Remember\",\"Live\",\"Download\",\"Cancel\"]";
        // The first round leaves the box unticked and the second ticks it, so only the second
        // round remembers the choice.
        for (boolean tick : new boolean[]{false, true}) {
            page.showEditionModal(labels);
            AlertDialog d = latestDialog();
            assertTrue(d.isShowing());
            page.showEditionModal(labels);
            assertSame(d, latestDialog()); // no second dialog over the first
            ((CheckBox) d.findViewById(R.id.checkbox)).setChecked(tick);
            d.getButton(BUTTON_POSITIVE).performClick();
            idle();
        }
        ShadowDialog.reset();
        sideWebView().evaluateJavascript("", null);
        page.showEditionModal(labels);
        // With the choice remembered, no dialog opens and the download call goes straight to the
        // side page.
        assertNull(latestDialog());
        assertEquals("AppApi.openEditionModal.download()", lastSideJs());
    }

    @Test
    public void forcedSecurityLocksUntilScreenLock() throws Exception {
        set("forceDeviceAuthentication");
        // The flag is set before the activity is built, while no secure screen lock is reported.
        var app = Robolectric.buildActivity(BaseActivity.class).setup();
        activity = app.get();
        assertEquals("AppApi.showForcedSecurityPage()", lastSideJs());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.getDrawerLayout().getDrawerLockMode(Gravity.LEFT));
        keyguard().setIsKeyguardSecure(true);
        // Once a lock is set, restarting the activity must continue startup and unlock the drawer.
        app.pause().stop().restart();
        assertEquals("AppApi.continueStartup()", lastSideJs());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.getDrawerLayout().getDrawerLockMode(Gravity.LEFT));
    }

    @Test
    public void reauthHidesContentUntilSuccess() throws Exception {
        set("enableDeviceReauthentication");
        keyguard().setIsKeyguardSecure(true);
        keyguard().setIsDeviceSecure(true);
        // Each run launches anew. Run 0 passes biometrics directly; run 1 fails them and answers
        // the device-credential activity with RESULT_OK.
        for (int run = 0; run < 2; run++) {
            launch();
            View content = activity.findViewById(R.id.main_container);
            // Content stays hidden until authentication succeeds.
            assertEquals(View.INVISIBLE, content.getVisibility());
            if (run == 0) ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            else { // biometric error: device credential, request 2
                ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.ERROR_LOCKOUT, "");
                idle();
                ShadowActivity a = shadowOf(activity);
                a.receiveResult(a.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
            }
            idle();
            assertEquals(View.VISIBLE, content.getVisibility());
        }
    }

    @Test
    public void credentialsReachMainPageIfEnabled() throws Exception {
        launch();
        activity.getSharedPreferences("credentials", Context.MODE_PRIVATE).edit().putString("currentAccount", "a")
                .putString("a.username", "u\"1").putString("a.password", "p").commit();
        page.sendUserCredentials();
        // Without the flag, nothing is sent to the main page.
        assertNull(lastMainJs());
        set("sendUserCredentialsToInAppPages");
        page.sendUserCredentials();
        assertEquals("onUserCredentialsAvailable(\"u\\\"1\",\"p\")", lastMainJs());
    }
}
