package com.fenvolin.jalbelor.webview.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenvolin.android.lib.wdutils.WDPreferenceUtils;
import com.fenvolin.jalbelor.base.jump.JumpHelper;
import com.fenvolin.jalbelor.boostbus.api.IPageService;
import com.fenvolin.jalbelor.framework.SharedStorage;
import com.fenvolin.jalbelor.webview.init.WebViewInitTask;
import com.fenvolin.jalbelor.webview.init.X5PreDex2OatInitTask;
import com.fenvolin.jalbelor.webview.ui.activity.BaseWebViewActivity;
import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.qualator.framework.Framework;
import com.qualator.framework.init.InitTask;
import com.qualator.framework.util.ARTRuntimeUtil;
import com.qualator.lib.webview.WDWebX5;
import com.qualator.lib.webview.cookie.WDCookieManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

/** A1: the host creates WebViewApp from the manifest; its start sets everything up. */
@RunWith(RobolectricTestRunner.class)
public class WebViewAppStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AppConfigAgent.setConfig(null);
    }

    @Test
    public void hostStartSetsUpFrameworkJumpParserAndInitTasks() throws Exception {
        assertTrue(app instanceof WebViewApp);
        assertSame(app, Framework.app());
        assertNotNull(Framework.appContext());
        // page_service tracks activities from the start on
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(top, Framework.<IPageService>service("page_service").getTopActivity());
        // jump parser: an inner link of type 3 opens the web screen
        assertTrue(JumpHelper.jumpFromInnerLinker(app,
                "https://link.test/j?type=3&url=https%3A%2F%2Fshop.example%2Fp&title=T"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://shop.example/p", started.getStringExtra("url"));
        // WebViewInitTask: cache dir, X5 configuration, system core (no x5Switch), lazy cookie callback
        assertTrue(new File(app.getCacheDir(), "WebView").isDirectory());
        assertEquals(app.getPackageName(), WDWebX5.getInstance().getConfiguration().getAppId());
        assertTrue(WDWebX5.getInstance().isUseSystemCore());
        SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).edit()
                .putBoolean("sp_key_unit_account_isLogin", true)
                .putString("sp_key_unit_account_cookies", "[{\"name\":\"uid\",\"value\":\"7\",\"domain\":\".login.example\"}]")
                .commit();
        assertEquals("uid=7", WDCookieManager.getInstance().getCookie("https://login.example/a"));
    }

    @Test
    public void cacheClearKeepsTheCookieFileAndFollowsTheSetting() throws Exception {
        File dir = app.getDir("webview", Context.MODE_PRIVATE);
        File cache = new File(dir, "Default/Cache/a.bin");
        File cookies = new File(dir, "Default/Cookies");
        cache.getParentFile().mkdirs();
        assertTrue(cache.createNewFile() && cookies.createNewFile());

        AppConfigAgent.setConfig(new JSONObject("{\"system\":{\"clearWebviewCache\":\"0\"}}"));
        WebViewInitTask.clearWebViewCache(app);
        assertTrue(cache.exists());

        AppConfigAgent.setConfig(null); // default "1"
        WebViewInitTask.clearWebViewCache(app);
        assertFalse(cache.exists());
        assertTrue(cookies.exists());
    }

    @Test
    public void x5PreDex2OatRunsOnlyInPushProcessWithX5Core() throws Exception {
        AppConfigAgent.setConfig(new JSONObject("{\"system\":{\"x5Switch\":\"1\"}}"));
        assertFalse(dex2OatStarted()); // main process
        ShadowApplication.setProcessName(app.getPackageName() + ":pushservice");
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("key_default_browser", true).commit();
        assertFalse(dex2OatStarted()); // user chose the system browser core
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("key_default_browser", false).commit();
        assertTrue(dex2OatStarted());
        // the X5 core is not ready here, so the done flag stays unset and the next start retries
        assertFalse(WDPreferenceUtils.loadBoolean(app, "key_x5_init", false));
    }

    /** Runs the task as the start does (here on this thread) and reports whether dex2oat ran 10 s later. */
    private boolean dex2OatStarted() {
        ARTRuntimeUtil.setIsDex2oatEnabled(false);
        InitTask.runTasks(app, Collections.singletonList(new X5PreDex2OatInitTask() {
            @Override
            protected boolean isBackground() {
                return false;
            }
        }));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9999));
        assertFalse(ARTRuntimeUtil.isDex2oatEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        return ARTRuntimeUtil.isDex2oatEnabled();
    }
}
