/*
 * Robolectric tests that build web views through WDWebCreator the way screens do, then check what
 * the builder wired up. They cover placement in the parent, the user agent suffix added by the
 * protocol interceptor, the order in which the engine's url callback asks its handlers, the JS
 * bridge passing urls to the interceptor and staying silent after destroy, refusal of page
 * permission requests, and leaving fullscreen video. Each test instance has its own calls list,
 * and every hook appends a tagged entry to it, so one list assertion checks both the order of
 * hooks and which hooks were skipped.
 */
package com.qualator.lib.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qualator.lib.webview.external.IProtocolInterceptor;
import com.qualator.lib.webview.external.listener.ILoadListener;
import com.qualator.lib.webview.internal.*;
import com.qualator.lib.webview.system.SysWebChromeClient;
import com.qualator.lib.webview.system.SystemWebView;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

/** A3: WDWebCreator as the screens and fragments call it. */
@RunWith(RobolectricTestRunner.class)
public class WDWebCreatorTest {
    /**
     * setup() takes the activity through create, start and resume, so views built on it have a
     * live context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout parent = new FrameLayout(activity);
    /**
     * -1 is MATCH_PARENT for both width and height.
     */
    private final FrameLayout.LayoutParams fill = new FrameLayout.LayoutParams(-1, -1);
    private final List<String> calls = new ArrayList<>();

    /**
     * handle() returns the result of ArrayList.add, which is always true, so this interceptor
     * claims every bridge url it receives. Its entry records whether a view was passed, plus the
     * page url and the bridge url.
     */
    private final IProtocolInterceptor bridge = new IProtocolInterceptor() {
        public void extensionConfig(WDWebCreator creator) {
            creator.addUserAgent("kdbridge/1");
        }
        public boolean handle(WebView view, String pageUrl, String url) {
            return calls.add("bridge:" + (view != null) + ":" + pageUrl + ":" + url);
        }
    };

    /**
     * Only shouldOverrideUrlLoading records anything, and it always returns true. The other
     * callbacks are empty.
     */
    private final ILoadListener listener = new ILoadListener() {
        public boolean shouldOverrideUrlLoading(WebView v, String url) {
            return calls.add("listener:" + url);
        }
        public void onPageStarted(WebView v, String u, Bitmap b) {}
        public void onPageFinished(WebView v, String u) {}
        public void onProgressChanged(WebView v, int p) {}
        public void onReceivedTitle(WebView v, String t) {}
        public void doUpdateVisitedHistory() {}
        public void onGeolocationPermissionsShowPrompt(String o, GeolocationPermissionsCallback c) {}
    };

    @Test
    public void builderGivesConfiguredWebViewInItsParent() {
        WDInterceptManager.getInstance().registerUrlInterceptor(url ->
                url.startsWith("https://a3.test/") && calls.add("global:" + url) && url.endsWith("/claimed"));
        WDWebCreator creator = WDWebCreator.with(activity).setLayoutParent(parent, fill)
                .setLoadListener(listener).setProtocolInterceptor(bridge).createWDWeb();
        WDWebView view = creator.getWebView();
        assertSame(parent, view.getParent());
        // The interceptor's extensionConfig is expected to append its token to the default agent
        // string, separated by a space.
        assertTrue(view.getSettings().getUserAgentString().endsWith(" kdbridge/1"));

        // the engine's url callback: global interceptors, then the listener
        android.webkit.WebView engine = (android.webkit.WebView) view.getView();
        // The engine is the platform WebView here, so its Robolectric shadow exposes the client
        // the creator installed.
        android.webkit.WebViewClient client = shadowOf(engine).getWebViewClient();
        // The global interceptor records and claims this url, so the listener never sees it.
        assertTrue(client.shouldOverrideUrlLoading(engine, "https://a3.test/claimed"));
        // The global interceptor records this url but declines it, because it does not end in
        // /claimed. The url then goes to the listener, which records it and returns true.
        assertTrue(client.shouldOverrideUrlLoading(engine, "https://a3.test/other"));
        // a file url into the app's data is stopped first
        assertTrue(client.shouldOverrideUrlLoading(engine, "file://" + activity.getApplicationInfo().dataDir + "/shared_prefs/a.xml"));
        // Three entries: the file url added none, because it was refused before either handler was
        // asked.
        assertEquals(Arrays.asList("global:https://a3.test/claimed", "global:https://a3.test/other",
                "listener:https://a3.test/other"), calls);

        // the page's WDJSInterface hands bridge urls to the protocol interceptor
        calls.clear();
        // The url loaded here is the one the bridge later reports as the page url.
        view.loadUrl("https://shop.example/p");
        WDJSInterface js = (WDJSInterface) shadowOf(engine).getJavascriptInterface("WDJSInterface");
        js.handleBridge("kdbridge://m/i");
        // true means a non-null engine view reached the interceptor.
        assertEquals(Arrays.asList("bridge:true:https://shop.example/p:kdbridge://m/i"), calls);
        creator.getWebLifeCycle().onDestroy();
        // Destroying through the lifecycle also removes the view from its parent.
        assertNull(view.getParent());
        js.handleBridge("kdbridge://m/late"); // dropped after destroy
        // Still only the entry from before destroy.
        assertEquals(1, calls.size());
    }

    @Test
    public void systemWebViewGetsTheBridgeToo() {
        SystemWebView view = new SystemWebView(activity);
        // with(view) wraps an existing SystemWebView instead of creating one, and the interceptor
        // still gets installed.
        WDWebCreator.with(view).setLayoutParent(parent, fill).setProtocolInterceptor(bridge).createWDWeb();
        view.loadUrl("https://shop.example/s");
        ((WDJSInterface) shadowOf(view).getJavascriptInterface("WDJSInterface")).handleBridge("kdbridge://m/i");
        // false: for a SystemWebView the interceptor is handed a null view, because handle() takes
        // the tencent WebView type.
        assertEquals(Arrays.asList("bridge:false:https://shop.example/s:kdbridge://m/i"), calls);
    }

    @Test
    public void systemWebViewRefusesCameraAndMicrophoneToPages() {
        SystemWebView view = new SystemWebView(activity);
        WDWebCreator.with(view).setLayoutParent(parent, fill).createWDWeb();
        // The request asks for both camera and microphone. The expected list shows deny() called
        // once and grant() never called.
        shadowOf(view).getWebChromeClient().onPermissionRequest(new android.webkit.PermissionRequest() {
            public android.net.Uri getOrigin() { return android.net.Uri.parse("https://shop.example"); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
            public void grant(String[] resources) { calls.add("grant"); }
            public void deny() { calls.add("deny"); }
        });
        assertEquals(Arrays.asList("deny"), calls);
    }

    @Test
    public void chromeClientWithoutCreatorServesTheSystemWebView() {
        SystemWebView view = new SystemWebView(activity);
        // The chrome client is built without any creator. The test passes as long as these calls
        // do not throw and no new window is opened.
        SysWebChromeClient chrome = new SysWebChromeClient(new WDWebChromeClient());
        chrome.onReceivedTitle(view, "title");
        assertFalse(chrome.onCreateWindow(view, false, true, null));
    }

    @Test
    public void fullscreenVideoEndsOnBackOrWhenThePageSaysSo() {
        WDWebCreator creator = WDWebCreator.with(activity).setVideoFullscreenCompat(new WDWebCreator.VideoFullscreenCompat(
                activity.getWindow(), new FrameLayout(activity), new FrameLayout(activity))).createWDWeb();
        // With fullscreen compat set and no layout parent, the creator installs the video-compat
        // chrome client on the view.
        WDWebChromeClientVideoCompat chrome = (WDWebChromeClientVideoCompat) creator.getWebView().getWebChromeClient();
        chrome.onShowCustomView(new FrameLayout(activity), () -> calls.add("hidden"));
        // The first back press leaves fullscreen, fires the hide callback and reports the press as
        // consumed.
        assertTrue(creator.onBackPressed());
        // With nothing left to close, false lets the screen handle back itself.
        assertFalse(creator.onBackPressed());
        chrome.onShowCustomView(new FrameLayout(activity), () -> calls.add("hidden"));
        android.webkit.WebView engine = (android.webkit.WebView) creator.getWebView().getView();
        // the injected script calls _VideoEnabledWebView.notifyVideoEnd()
        ((WDWebChromeClientVideoCompat) shadowOf(engine).getJavascriptInterface("_VideoEnabledWebView")).notifyVideoEnd();
        // The hide may be posted to the main thread rather than run inline, so the looper is
        // drained before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // One hide comes from the back press and one from the page's end notice.
        assertEquals(Arrays.asList("hidden", "hidden"), calls);
    }
}
