package com.qualator.lib.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.widget.FrameLayout;

import com.qualator.lib.webview.cookie.CookieDatabaseManager;
import com.qualator.lib.webview.cookie.CookiePair;
import com.qualator.lib.webview.cookie.WDCookieManager;
import com.qualator.lib.webview.external.interceptor.WebRequestInterceptor;
import com.qualator.lib.webview.internal.WDWebViewClient;
import com.qualator.lib.webview.internal.WebViewPool;
import com.qualator.lib.webview.internal.lifecycle.WebLifeCycleManager;
import com.qualator.lib.webview.system.SystemWebView;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A4 global interceptors, A5 cookies, A6 pool and lifecycle fan-out. */
@RunWith(RobolectricTestRunner.class)
public class WebLibraryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void globalInterceptorsFirstClaimWins() {
        WDInterceptManager manager = WDInterceptManager.getInstance();
        List<String> asked = new ArrayList<>();
        manager.registerUrlInterceptor(url -> asked.add("late:" + url) && url.startsWith("https://a4.test/"));
        manager.registerUrlInterceptorInFirst(url -> url.equals("https://a4.test/first"));
        assertTrue(manager.handleUrlLoading("https://a4.test/first"));
        assertTrue(manager.handleUrlLoading("https://a4.test/late"));
        assertFalse(manager.handleUrlLoading("kdbridge://a4.test/x")); // not a network url: nobody asked
        assertEquals(Arrays.asList("late:https://a4.test/late"), asked);

        WebResourceResponse global = new WebResourceResponse("text/plain", "utf-8", null);
        manager.registerRequestInterceptor(new WebRequestInterceptor() {
            public WebResourceResponse onWebViewRequest(WebView v, String url) {
                return url.startsWith("https://a4.test/") ? global : null;
            }
            public WebResourceResponse onWebViewRequest(WebView v, WebResourceRequest r) {
                return null;
            }
        });
        WDWebViewClient client = (WDWebViewClient) WDWebCreator.with(activity).createWDWeb().getWebView().getWebViewClient();
        assertSame(global, client.shouldInterceptRequest(null, "https://a4.test/img.png"));
        assertNull(client.shouldInterceptRequest(null, "https://other.test/img.png"));
    }

    @Test
    public void cookiesAreReadBackAndGrownOnce() {
        WDCookieManager cookies = WDCookieManager.getInstance();
        int[] grown = {0};
        cookies.setGrowCookieCallback(() -> {
            grown[0]++;
            cookies.setCookies("https://grow.test", "g=1; Path=/");
        });
        assertEquals("g=1", cookies.getCookie("https://grow.test/a"));
        assertTrue(cookies.getCookie("https://none.test/a") == null || cookies.getCookie("https://none.test/a").isEmpty());
        assertEquals(1, grown[0]);
        cookies.setCookies("https://set.test", "k=v; Path=/");
        assertEquals("k=v", cookies.getCookie("https://set.test/p"));
    }

    @Test
    public void cookieDatabaseIsReadByDomain() {
        assertTrue(CookieDatabaseManager.getInstance().getCookiePairs(app, "shop").isEmpty()); // no database yet
        File file = new File(app.getDir("webview", Context.MODE_PRIVATE), "Cookies");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("create table cookies(host_key text, path text, name text, value text, expires_utc integer, httpOnly integer, secure integer)");
        db.execSQL("insert into cookies values('.shop.example','/','a','1',5,1,0), ('other.example','/','b','2',5,0,1)");
        db.close();
        List<CookiePair> pairs = CookieDatabaseManager.getInstance().getCookiePairs(app, "shop");
        assertEquals(1, pairs.size());
        assertEquals(".shop.example", pairs.get(0).getDomain());
        assertEquals("a=1; Path=/; Expires=5; HttpOnly", pairs.get(0).getCookie());
    }

    @Test
    public void poolHandsBackAResetViewAndDestroysOverflow() {
        WebViewPool pool = WebViewPool.getInstance();
        pool.resetPool();
        pool.setMaxSize(1);
        pool.initWebViewPool(app);
        WDWebView first = pool.getWebView(activity), second = pool.getWebView(activity);
        MutableContextWrapper context = (MutableContextWrapper) first.getContext();
        assertSame(activity, context.getBaseContext());
        FrameLayout parent = new FrameLayout(activity);
        WDWebCreator.with(first).setLayoutParent(parent, new FrameLayout.LayoutParams(-1, -1)).createWDWeb();
        parent.addView(second);

        pool.resetWebView(first);
        pool.resetWebView(second);
        assertNull(first.getParent());
        assertFalse(first.hasDestroyed());
        assertSame(app, context.getBaseContext());
        assertFalse(first.getWebViewClient() instanceof WDWebViewClient);
        assertTrue(second.hasDestroyed()); // the pool holds one
        assertSame(first, pool.getWebView(activity));
    }

    @Test
    public void lifeCycleManagerFansOutToEveryView() {
        WDWebCreator x5 = WDWebCreator.with(activity).createWDWeb();
        SystemWebView system = new SystemWebView(activity);
        WDWebCreator sys = WDWebCreator.with(system).createWDWeb();
        WebLifeCycleManager manager = new WebLifeCycleManager();
        manager.addWebLifeCycle(x5.getWebLifeCycle());
        manager.addWebLifeCycle(sys.getWebLifeCycle());
        android.webkit.WebView engine = (android.webkit.WebView) x5.getWebView().getView();
        manager.notifyPause();
        assertTrue(shadowOf(engine).wasOnPauseCalled() && shadowOf(system).wasOnPauseCalled());
        manager.notifyResume();
        assertTrue(shadowOf(engine).wasOnResumeCalled() && shadowOf(system).wasOnResumeCalled());
        assertTrue(manager.removeWebLifeCycle(sys.getWebLifeCycle()));
        manager.notifyDestroy();
        assertTrue(x5.getWebView().hasDestroyed());
        assertFalse(system.hasDestroyed());
    }
}
