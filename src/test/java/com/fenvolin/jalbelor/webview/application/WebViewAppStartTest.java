/*
 * Checks with Robolectric that the manifest's application start wires up the framework, the page
 * service, the jump parser and the init tasks. tearDown resets the app config, so a config set in
 * one test does not carry into the next. The dex2oat test runs the X5 pre-dex2oat task inline and
 * uses the paused main looper to see whether its delayed work fires at ten seconds.
 */
package com.fenvolin.jalbelor.webview.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;

import com.fenvolin.android.lib.wdutils.WDPreferenceUtils;
import com.fenvolin.jalbelor.base.jump.JumpHelper;
import com.fenvolin.jalbelor.boostbus.api.IPageService;
import com.fenvolin.jalbelor.framework.SharedStorage;
import com.fenvolin.jalbelor.webview.init.*;
import com.fenvolin.jalbelor.webview.ui.activity.BaseWebViewActivity;
import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.qualator.framework.Framework;
import com.qualator.framework.init.InitTask;
import com.qualator.framework.util.ARTRuntimeUtil;
import com.qualator.lib.webview.WDWebX5;
import com.qualator.lib.webview.cookie.WDCookieManager;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

/** A1: the host creates WebViewApp from the manifest; its start sets everything up. */
@RunWith(RobolectricTestRunner.class)
public class WebViewAppStartTest {
    /**
     * Robolectric creates the manifest's application before each test, so its start has already
     * run when a test body begins.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AppConfigAgent.setConfig(null);
    }

    @Test
    public void hostStartSetsUpFrameworkJumpParserAndInitTasks() {
        assertTrue(app instanceof WebViewApp);
        assertSame(app, Framework.app());
        // Building an activity makes it the top one, and the page service must report that same
        // instance.
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(top, Framework.<IPageService>service("page_service").getTopActivity());
        // An inner link of type 3 carrying an encoded url must start the web view activity with
        // that url decoded.
        assertTrue(JumpHelper.jumpFromInnerLinker(app, "https://l.test/j?type=3&url=https%3A%2F%2Fshop.example%2Fp"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://shop.example/p", started.getStringExtra("url"));
        // WebViewInitTask: cache dir, X5 configuration, system core (no x5Switch), cookie callback
        assertTrue(new File(app.getCacheDir(), "WebView").isDirectory());
        assertEquals(app.getPackageName(), WDWebX5.getInstance().getConfiguration().getAppId());
        assertTrue(WDWebX5.getInstance().isUseSystemCore());
        // The login flag and a cookie JSON written to account storage must come back from the
        // cookie manager as "uid=7" for a host under the cookie's domain.
        SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).edit().putBoolean("sp_key_unit_account_isLogin", true)
                .putString("sp_key_unit_account_cookies", "[{\"name\":\"uid\",\"value\":\"7\",\"domain\":\".login.example\"}]").commit();
        assertEquals("uid=7", WDCookieManager.getInstance().getCookie("https://login.example/a"));
    }

    @Test
    public void cacheClearEmptiesTheEngineCacheButKeepsTheCookieFile() throws Exception {
        File dir = app.getDir("webview", Context.MODE_PRIVATE);
        File cache = new File(dir, "Cache/a.bin"), cookies = new File(dir, "Cookies");
        // && stops at the first step that fails, so the assertion fails if any directory or file
        // could not be created.
        assertTrue(cache.getParentFile().mkdir() && cache.createNewFile() && cookies.createNewFile());
        WebViewInitTask.clearWebViewCache(app); // system.clearWebviewCache defaults to "1"
        assertFalse(cache.exists());
        assertTrue(cookies.exists());
    }

    @Test
    public void x5PreDex2OatRunsOnlyInPushProcessWithX5Core() throws Exception {
        AppConfigAgent.setConfig(new JSONObject("{\"system\":{\"x5Switch\":\"1\"}}"));
        assertFalse(dex2OatStarted()); // main process
        // The main-process run above started nothing. From here on the process name is the push
        // service one, and only the preference below can still block the task.
        ShadowApplication.setProcessName(app.getPackageName() + ":pushservice");
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        prefs.edit().putBoolean("key_default_browser", true).commit();
        assertFalse(dex2OatStarted()); // the user chose the system core
        prefs.edit().putBoolean("key_default_browser", false).commit();
        assertTrue(dex2OatStarted());
        // no X5 core here: the done flag stays unset, so the next start tries again
        assertFalse(WDPreferenceUtils.loadBoolean(app, "key_x5_init", false));
    }

    /** Runs the task as the start does (but on this thread): did dex2oat run 10 s later? */
    private boolean dex2OatStarted() {
        // Reset first, so the result reflects only this run of the task.
        ARTRuntimeUtil.setIsDex2oatEnabled(false);
        InitTask.runTasks(app, Collections.singletonList(new X5PreDex2OatInitTask() {
            @Override
            protected boolean isBackground() {
                // Returning false keeps the task on the calling thread, so the looper idling below
                // drives its posted work.
                return false;
            }
        }));
        // 9999 ms stays short of the delay. The next millisecond makes it 10000 ms, by which point
        // the task's posted work must have run if the task chose to run it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9999));
        assertFalse(ARTRuntimeUtil.isDex2oatEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        return ARTRuntimeUtil.isDex2oatEnabled();
    }
}
