/*
 * Robolectric tests for the library's shared services. They cover global url interception, cookie
 * reading, seeding and writing, reading the engine's cookie database, the view pool, lifecycle
 * fan-out, the file chooser's capture path, the financial plugin's location answer, image encoding
 * and restoring login cookies. Most services are singletons fetched with getInstance, so pool
 * tests call resetPool before initWebViewPool to start from a known state. Callbacks from the code
 * under test are collected in local lists, and asserting on a list checks both how many answers
 * came and which kind.
 */
package com.qualator.lib.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.*;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.fenvolin.jalbelor.framework.SharedStorage;
import com.fenvolin.jalbelor.webview.web.WebFileChooser;
import com.qualator.lib.wdfinancial.plugin.FinancialPlugin;
import com.qualator.lib.wdfinancial.util.ImageUtils;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.webview.cookie.*;
import com.qualator.lib.webview.internal.*;
import com.qualator.lib.webview.internal.lifecycle.WebLifeCycleManager;

import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.*;

/** A4 global interceptors, A5 cookies, A6 pool and lifecycle fan-out. */
@RunWith(RobolectricTestRunner.class)
public class WebLibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void globalUrlInterceptorsFirstClaimWins() {
        WDInterceptManager manager = WDInterceptManager.getInstance();
        List<String> asked = new ArrayList<>();
        manager.registerUrlInterceptor(url -> asked.add(url) && url.startsWith("https://a4.test/"));
        // InFirst puts this interceptor ahead of the recording one, so it is asked first.
        manager.registerUrlInterceptorInFirst(url -> url.equals("https://a4.test/first"));
        // The front interceptor claims this url, so the recording one is never asked.
        assertTrue(manager.handleUrlLoading("https://a4.test/first"));
        // The front interceptor declines this url, so it falls through to the recording one, which
        // claims it.
        assertTrue(manager.handleUrlLoading("https://a4.test/late"));
        assertFalse(manager.handleUrlLoading("kdbridge://a4.test/x")); // no network url: nobody asked
        // Only the url that got past the front interceptor was recorded.
        assertEquals(Arrays.asList("https://a4.test/late"), asked);
    }

    @Test
    public void cookiesAreReadBackAndGrownOnce() {
        WDCookieManager cookies = WDCookieManager.getInstance();
        // A one-element array lets the lambda change the counter.
        int[] grown = {0};
        // Each call of the callback writes g=N for grow.test, where N counts the calls.
        cookies.setGrowCookieCallback(() -> cookies.setCookies("https://grow.test", "g=" + ++grown[0]));
        // grow.test has no cookie yet, so reading it runs the callback once, which sets g=1, and
        // the value is then read back.
        assertEquals("g=1", cookies.getCookie("https://grow.test/a"));
        cookies.getCookie("https://none.test/a");
        // The second miss, on none.test, does not run the callback again, so the count stays 1.
        assertEquals(1, grown[0]);
        cookies.setCookies("https://set.test", "k=v; Path=/");
        // Attributes such as Path are not returned, only name=value.
        assertEquals("k=v", cookies.getCookie("https://set.test/p"));
    }

    @Test
    public void hookedCookieManagerStoresTheCookieAndAnswersOnce() {
        HookCookieManagerAdapter hook = new HookCookieManagerAdapter(android.webkit.CookieManager.getInstance());
        // Each check runs with the X5 init flag off and then on, covering the adapter's path for
        // each engine state.
        for (boolean x5 : new boolean[]{false, true}) {
            WDWebX5.getInstance().setX5FinishInit(x5);
            List<Boolean> answers = new ArrayList<>();
            hook.setCookie("https://hook.test/", "x5=" + x5, answers::add);
            assertEquals("x5=" + x5, hook.getCookie("https://hook.test/"));
            // setCookie answers its callback exactly once, with true.
            assertEquals(Arrays.asList(true), answers);
        }
    }

    @Test
    public void cookieDatabaseIsReadByDomain() {
        // Builds the engine's Cookies database file under the app's webview directory. SQLite
        // accepts untyped columns.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(app.getDir("webview", 0), "Cookies"), null);
        db.execSQL("create table cookies(host_key, path, name, value, expires_utc, httpOnly, secure)");
        // The first row is httpOnly for .shop.example. The second is secure for other.example,
        // which does not contain "shop".
        db.execSQL("insert into cookies values('.shop.example','/','a','1',5,1,0), ('other.example','/','b','2',5,0,1)");
        db.close();
        List<CookiePair> pairs = CookieDatabaseManager.getInstance().getCookiePairs(app, "shop");
        assertEquals(1, pairs.size());
        // expires_utc is copied as its raw number, HttpOnly appears because its flag is 1, and
        // Secure is absent because its flag is 0.
        assertEquals("a=1; Path=/; Expires=5; HttpOnly", pairs.get(0).getCookie());
    }

    @Test
    public void poolHandsBackAResetViewAndDestroysOverflow() {
        WebViewPool pool = WebViewPool.getInstance();
        pool.resetPool();
        pool.initWebViewPool(app);
        // Each view lent out is wrapped in a MutableContextWrapper whose base context is the
        // borrowing activity.
        WDWebView first = pool.getWebView(activity), second = pool.getWebView(activity);
        MutableContextWrapper context = (MutableContextWrapper) first.getContext();
        assertSame(activity, context.getBaseContext());
        FrameLayout parent = new FrameLayout(activity);
        // first is attached through the creator, which installs its WDWebViewClient. second is
        // added to the parent by hand.
        WDWebCreator.with(first).setLayoutParent(parent, new FrameLayout.LayoutParams(-1, -1)).createWDWeb();
        parent.addView(second);
        pool.resetWebView(first);
        pool.resetWebView(second);
        assertNull(first.getParent());
        // Reset switches the base context back to the application, so the pooled view does not
        // keep the activity.
        assertSame(app, context.getBaseContext());
        assertFalse(first.getWebViewClient() instanceof WDWebViewClient);
        // The pool keeps only one view, so the second view handed back is destroyed.
        assertTrue(second.hasDestroyed()); // the pool keeps one
        // The kept view is lent out again on the next request.
        assertSame(first, pool.getWebView(activity));
    }

    @Test
    public void poolLetsGoOfAViewItsCallerDetachedFirst() {
        WebViewPool pool = WebViewPool.getInstance();
        pool.resetPool();
        pool.initWebViewPool(app);
        WDWebView view = pool.getWebView(activity);
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(view);
        parent.removeView(view);
        pool.resetWebView(view);
        // A view its caller already detached is destroyed on reset instead of kept, but its
        // context is still switched back to the application.
        assertTrue(view.hasDestroyed());
        assertSame(app, ((MutableContextWrapper) view.getContext()).getBaseContext());
    }

    @Test
    public void fileInputCaptureOfSoundOrAnyFileAnswersTheReturnedUri() {
        // With camera permission already granted, the chooser can start the capture intent right
        // away.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebFileChooser chooser = new WebFileChooser(host);
        for (String type : new String[]{"audio/*", "application/pdf"}) {
            List<Uri[]> answers = new ArrayList<>();
            // The view argument is null. The call is expected to return true and start an activity
            // for result.
            assertTrue(chooser.onShowFileChooser(null, answers::add, captureParams(type)));
            ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
            // Only the audio type is checked for the record-sound action. For application/pdf the
            // test checks just the returned uri.
            if (type.startsWith("audio")) {
                assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, started.intent.getAction());
            }
            Uri returned = Uri.parse("content://media/external/file/7");
            // The request code comes from the started intent, so the result is routed back to the
            // same pending callback.
            chooser.handleActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().setData(returned));
            // The type is the failure message, so a failure names the case that failed.
            assertArrayEquals(type, new Uri[]{returned}, answers.get(0));
        }
    }

    /**
     * The params enable capture with a single accept type. Title and filename hint are null.
     */
    private static com.tencent.smtt.sdk.WebChromeClient.FileChooserParams captureParams(String type) {
        return new com.tencent.smtt.sdk.WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return true; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType(type); }
        };
    }

    @Test
    public void financialLocationWithoutAnyFixAnswersFail() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission is granted but location is turned off, so no fix can be found.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        List<String> answers = new ArrayList<>();
        new FinancialPlugin(Robolectric.buildActivity(FragmentActivity.class).setup().get()).handle("getLocation", new JSONObject(), new ICallback() {
            public void onSuccess(JSONObject result) { answers.add("success"); }
            public void onFail(String message) { answers.add("fail"); }
            public void onCancel() { answers.add("cancel"); }
        });
        // Runs one second of posted main-thread work, so a delayed answer also arrives. Exactly
        // one fail is expected, with no success or cancel.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(Arrays.asList("fail"), answers);
    }

    @Test
    public void smallImageIsEncodedAsItIs() throws Exception {
        File file = new File(app.getCacheDir(), "small.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 20 by 10 PNG, well under the size limit.
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The arguments are 0.95 and 400 * 1024 = 409600 bytes. The base64 result is decoded back
        // into bytes and then into a bitmap.
        byte[] jpeg = Base64.decode(ImageUtils.encodeImage(file.getPath(), 0.95, 400 * 1024), Base64.DEFAULT);
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Width 20 shows the small image was not scaled down.
        assertEquals(20, decoded.getWidth());
    }

    @Test
    public void lifeCycleManagerFansOut() {
        // Two creators with no parent, each with its own lifecycle.
        WDWebCreator one = WDWebCreator.with(activity).createWDWeb(), two = WDWebCreator.with(activity).createWDWeb();
        WebLifeCycleManager manager = new WebLifeCycleManager();
        manager.addWebLifeCycle(one.getWebLifeCycle());
        manager.addWebLifeCycle(two.getWebLifeCycle());
        manager.notifyPause();
        // The pause reaches the second registered lifecycle, not just the first.
        assertTrue(shadowOf((android.webkit.WebView) two.getWebView().getView()).wasOnPauseCalled());
        manager.notifyDestroy();
        assertTrue(one.getWebView().hasDestroyed() && two.getWebView().hasDestroyed());
    }

    @Test
    public void signedInCookiesAreRestoredWhenMissing() {
        // No account state has been stored yet.
        assertFalse(CookieUtil.isLogin());
        // Stores the login flag, the user id and a JSON list of two cookies, uid=42 and sid=new.
        // commit() writes synchronously before the checks.
        SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).edit()
                .putBoolean("sp_key_unit_account_isLogin", true).putString("sp_key_unit_account_userId", "42")
                .putString("sp_key_unit_account_cookies", "[{\"name\":\"uid\",\"value\":\"42\",\"domain\":\"c5.test\",\"path\":\"/\",\"maxAge\":3600},"
                        + "{\"name\":\"sid\",\"value\":\"new\",\"domain\":\"c5.test\",\"path\":\"/\",\"maxAge\":3600}]").commit();
        // sid already exists with another value before the check runs.
        WDCookieManager.getInstance().setCookies("c5.test", "sid=old; Path=/");
        assertTrue(CookieUtil.isLogin());
        assertEquals("42", CookieUtil.getLoginUID());
        CookieUtil.checkCookie();
        String cookies = WDCookieManager.getInstance().getCookie("c5.test");
        assertTrue(cookies, cookies.contains("uid=42"));
        // The missing uid is added, while the existing sid keeps its old value instead of taking
        // the stored one.
        assertTrue(cookies, cookies.contains("sid=old") && !cookies.contains("sid=new"));
    }
}
