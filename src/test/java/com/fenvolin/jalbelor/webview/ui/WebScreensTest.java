/*
 * Robolectric tests that start the web module's screens and fragments from Intents or argument
 * Bundles, then check what they load, show, start and return. Activities are built and resumed by
 * start(), which then drains the main looper so work posted during creation has run before any
 * assertion. Fragments are added to a bare AppCompatActivity by host(). Bridge messages are fed in
 * as kdbridge URLs built by bridge() and passed to handleBridgeUrl, followed by a looper idle.
 * Network-backed tests run a local HttpServer whose address serve() writes into AppConfigAgent,
 * poll with waitFor(), and in finally stop the server and clear the config so later tests see no
 * base URL.
 */
package com.fenvolin.jalbelor.webview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.fenvolin.jalbelor.base.jump.JumpInfo;
import com.fenvolin.jalbelor.base.jump.JumpParamsException;
import com.fenvolin.jalbelor.webview.R;
import com.fenvolin.jalbelor.webview.application.WebViewApp;
import com.fenvolin.jalbelor.webview.cache.WebPageOptionsManager;
import com.fenvolin.jalbelor.webview.model.WebPageOption;
import com.fenvolin.jalbelor.webview.model.WebPageShareInfo;
import com.fenvolin.jalbelor.webview.plugin.service.WebViewPopup;
import com.fenvolin.jalbelor.webview.plugin.service.WebViewScancodePopup;
import com.fenvolin.jalbelor.webview.ui.activity.BaseWebViewActivity;
import com.fenvolin.jalbelor.webview.ui.activity.NewTaskWebViewActivity;
import com.fenvolin.jalbelor.webview.ui.activity.WebEditTextActivity;
import com.fenvolin.jalbelor.webview.util.LengthInputFilter;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** B- and E-jobs: the module's screens started from their Intents. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /**
     * Shared page address; tests append query parameters such as showTitle=0 or
     * transparentStatusBar=1 to it to switch screen options.
     */
    private static final String PAGE = "https://h5.qq.com/test/page.html";

    /**
     * Builds an explicit Intent for the given screen class with a "url" extra, and a "title" extra
     * only when title is non-null.
     */
    private static Intent webIntent(Class<?> cls, String url, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        intent.putExtra("url", url);
        // A null title leaves the extra absent rather than set to null, which the jtype and popup
        // tests rely on.
        if (title != null) {
            intent.putExtra("title", title);
        }
        return intent;
    }

    /**
     * setup() drives the activity through create, start, postCreate and resume and makes it
     * visible.
     */
    private static <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        // Runs tasks posted to the main looper during setup, such as handler posts from onCreate,
        // so the returned activity reflects them.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @Test
    public void webScreenLoadsTheUrlAndShowsTheIntentTitle() {
        // The topbar title is expected to come from the "title" extra and the web view URL from
        // the "url" extra unchanged.
        BaseWebViewActivity activity = start(BaseWebViewActivity.class, webIntent(BaseWebViewActivity.class, PAGE, "Hello"));
        assertNotNull(activity.getTopbar());
        assertEquals("Hello", activity.getTopbar().getTitle().toString());
        WebView webView = activity.getWebView();
        assertNotNull(webView);
        assertEquals(PAGE, webView.getUrl());
        assertEquals(View.VISIBLE, activity.getTopbar().getVisibility());
    }

    @Test
    public void recreatedWebScreenKeepsItsOneWebFragment() {
        ActivityController<BaseWebViewActivity> controller = Robolectric.buildActivity(BaseWebViewActivity.class,
                webIntent(BaseWebViewActivity.class, PAGE, "T")).setup();
        // recreate() destroys the activity and builds a new one from the saved state, including
        // the saved fragment state.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // Exactly one fragment is expected, so the recreated activity must reuse the restored web
        // fragment rather than add a second.
        List<androidx.fragment.app.Fragment> fragments = controller.get().getSupportFragmentManager().getFragments();
        assertEquals(1, fragments.size());
        // The activity's getWebView must return the restored fragment's view, not a view of its
        // own.
        assertSame(((com.fenvolin.jalbelor.webview.ui.fragment.BaseWebViewFragment) fragments.get(0)).getWebView(), controller.get().getWebView());
    }

    @Test
    public void localFileUrlLoadsInTheWebScreenAndFragments() {
        String file = "file:///android_asset/page.html";
        BaseWebViewActivity activity = start(BaseWebViewActivity.class, webIntent(BaseWebViewActivity.class, file, "T"));
        assertFalse(activity.isFinishing());
        assertEquals(file, activity.getWebView().getUrl());
        com.fenvolin.jalbelor.webview.ui.fragment.BaseWebViewCompatFragment compat =
                host(new com.fenvolin.jalbelor.webview.ui.fragment.BaseWebViewCompatFragment(), file, true);
        com.fenvolin.jalbelor.webview.ui.fragment.BaseLazyWebViewFragmentNew lazy =
                host(new com.fenvolin.jalbelor.webview.ui.fragment.BaseLazyWebViewFragmentNew(), file, true);
        com.fenvolin.jalbelor.webview.ui.fragment.BaseLazyWebViewFragment old =
                host(new com.fenvolin.jalbelor.webview.ui.fragment.BaseLazyWebViewFragment(), file, true);
        // Each fragment runs in its own host activity, and none of those hosts may be finishing.
        assertFalse(compat.getActivity().isFinishing() || lazy.getActivity().isFinishing() || old.getActivity().isFinishing());
        assertEquals(file, compat.getWebView().getUrl());
        assertEquals(file, lazy.getWebView().getUrl());
        assertEquals(file, old.getWebView().getUrl());
    }

    @Test
    public void pageTitleAndLifecycleEventsReachThePage() {
        ActivityController<BaseWebViewActivity> controller = Robolectric.buildActivity(BaseWebViewActivity.class,
                webIntent(BaseWebViewActivity.class, PAGE, "Intent title")).setup();
        BaseWebViewActivity activity = controller.get();
        WebView view = activity.getWebView();
        // Calling the chrome client directly stands in for the page reporting its title; the page
        // title is expected to replace the Intent title in the topbar.
        view.getWebChromeClient().onReceivedTitle(view, "Page title");
        assertEquals("Page title", activity.getTopbar().getTitle().toString());
        // Finishing the page load is expected to push a javascript: URL into the view that calls
        // WDJSBridge.receive with a webViewLifecycle payload whose lifecycle is onInit.
        view.getWebViewClient().onPageFinished(view, PAGE);
        ShadowLooper.idleMainLooper();
        String prefix = "javascript:window.WDJSBridge&&WDJSBridge.receive(\"WDJSBridge\",\"webViewLifecycle\",";
        // getView() unwraps the SDK WebView to the platform android.webkit.WebView, whose shadow
        // records the last URL passed to loadUrl, including javascript: URLs.
        String sent = org.robolectric.Shadows.shadowOf((android.webkit.WebView) view.getView()).getLastLoadedUrl();
        assertTrue(sent, sent.startsWith(prefix) && sent.contains("\"lifecycle\":\"onInit\""));
        // A full leave-and-return cycle; on coming back the last bridge call sent to the page must
        // carry lifecycle onVisible.
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        sent = org.robolectric.Shadows.shadowOf((android.webkit.WebView) view.getView()).getLastLoadedUrl();
        assertTrue(sent, sent.startsWith(prefix) && sent.contains("\"lifecycle\":\"onVisible\""));
    }

    /**
     * A showTitle=0 query parameter on the page URL is expected to hide the topbar entirely (GONE,
     * not INVISIBLE).
     */
    @Test
    public void showTitleZeroHidesTheTopbar() {
        BaseWebViewActivity activity = start(BaseWebViewActivity.class,
                webIntent(BaseWebViewActivity.class, PAGE + "?showTitle=0", "T"));
        assertEquals(View.GONE, activity.getTopbar().getVisibility());
    }

    /**
     * With jtype set to "1", each #name# placeholder in the URL is filled from the Intent extra of
     * that name: ?id=#shopId# with shopId "42" loads ?id=42.
     */
    @Test
    public void jtypeReplacesPlaceholders() {
        Intent intent = webIntent(BaseWebViewActivity.class, PAGE + "?id=#shopId#", null);
        // jtype is passed as a String extra, not an int.
        intent.putExtra("jtype", "1");
        intent.putExtra("shopId", "42");
        BaseWebViewActivity activity = start(BaseWebViewActivity.class, intent);
        assertEquals(PAGE + "?id=42", activity.getWebView().getUrl());
    }

    /**
     * With no page history to go back through, the back key is expected to finish the screen.
     */
    @Test
    public void backWithoutHistoryFinishes() {
        BaseWebViewActivity activity = start(BaseWebViewActivity.class, webIntent(BaseWebViewActivity.class, PAGE, "T"));
        // A complete back press, key down then key up, is dispatched so the handler sees the same
        // pair a real press produces.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    private static String bridge(String module, String identifier, String json) throws Exception {
        return "kdbridge://" + module + "/" + identifier + "?param=" + java.net.URLEncoder.encode(json, "UTF-8") + "&callbackId=cb1";
    }

    /**
     * A webPageBack call from the page registers a quit callback that takes the next back press
     * instead of the screen closing.
     */
    @Test
    public void pageQuitCallbackRunsBeforeClosing() throws Exception {
        BaseWebViewActivity activity = start(BaseWebViewActivity.class, webIntent(BaseWebViewActivity.class, PAGE, "T"));
        // handleBridgeUrl returns true when it recognises and consumes the kdbridge URL.
        assertTrue(activity.handleBridgeUrl(bridge("WDJSBridge", "webPageBack", "{}")));
        ShadowLooper.idleMainLooper();
        // The first back press goes to the page's callback, so the screen must stay open.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        // the callback is used once: the next back closes the screen
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    /**
     * A webPageOptions call replaces the topbar overflow menu with the page's entries, in the
     * order given.
     */
    @Test
    public void pageOptionsBuildTheOverflowMenu() throws Exception {
        BaseWebViewActivity activity = start(BaseWebViewActivity.class, webIntent(BaseWebViewActivity.class, PAGE + "?a=1", "T"));
        // Entry type 0 is titled Refresh and type 1 Copy; the test checks that type 1 copies the
        // page link.
        String options = "{\"options\":[{\"type\":0,\"title\":\"Refresh\"},{\"type\":1,\"title\":\"Copy\"}]}";
        assertTrue(activity.handleBridgeUrl(bridge("WDJSBridge", "webPageOptions", options)));
        ShadowLooper.idleMainLooper();
        // Two entries in, two menu items out: no default entries are expected to be added
        // alongside the page's list.
        android.view.Menu menu = activity.getTopbar().getMenu();
        assertEquals(2, menu.size());
        assertEquals("Refresh", menu.getItem(0).getTitle().toString());
        assertEquals("Copy", menu.getItem(1).getTitle().toString());
        ((androidx.appcompat.view.menu.MenuItemImpl) menu.getItem(1)).invoke();
        // Invoking the Copy item is expected to put the current page URL, query included, on the
        // system clipboard.
        android.content.ClipboardManager cm = (android.content.ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals(PAGE + "?a=1", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * The copied link must keep percent-encoded query values as they are and drop the token
     * parameter.
     */
    @Test
    public void copyLinkKeepsEncodedQueryValuesAndDropsTheToken() throws Exception {
        // Here the q value is a%26b%3Dc; decoding it would turn it into a&b=c and split it into
        // extra parameters.
        BaseWebViewActivity activity = start(BaseWebViewActivity.class, webIntent(BaseWebViewActivity.class, PAGE + "?q=a%26b%3Dc&token=x", "T"));
        assertTrue(activity.handleBridgeUrl(bridge("WDJSBridge", "webPageOptions", "{\"options\":[{\"type\":1,\"title\":\"Copy\"}]}")));
        ShadowLooper.idleMainLooper();
        ((androidx.appcompat.view.menu.MenuItemImpl) activity.getTopbar().getMenu().getItem(0)).invoke();
        android.content.ClipboardManager cm = (android.content.ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // Expected result: ?q=a%26b%3Dc&token=x copies as ?q=a%26b%3Dc.
        assertEquals(PAGE + "?q=a%26b%3Dc", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Menu entries can also navigate: type 3 starts an Intent with action SDCoverHomePage, and
     * type 4 opens its param url either in a new web screen or, with newPage "0", in the current
     * view.
     */
    @Test
    public void coverAndCustomLinkEntriesOpenPagesOrLoadInPlace() throws Exception {
        BaseWebViewActivity activity = start(BaseWebViewActivity.class, webIntent(BaseWebViewActivity.class, PAGE, "T"));
        // The second entry has no newPage field, so it takes the new-screen path; the third sets
        // newPage to "0".
        String options = "{\"options\":[{\"type\":3,\"title\":\"Cover\"},"
                + "{\"type\":4,\"title\":\"New\",\"param\":{\"title\":\"N\",\"url\":\"https://h5.qq.com/new\"}},"
                + "{\"type\":4,\"title\":\"Same\",\"param\":{\"url\":\"https://h5.qq.com/same\",\"newPage\":\"0\"}}]}";
        assertTrue(activity.handleBridgeUrl(bridge("WDJSBridge", "webPageOptions", options)));
        ShadowLooper.idleMainLooper();
        android.view.Menu menu = activity.getTopbar().getMenu();
        // getNextStartedActivity removes the Intent it returns from the shadow's queue, so each
        // check sees only starts made since the previous one.
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(activity);
        ((androidx.appcompat.view.menu.MenuItemImpl) menu.getItem(0)).invoke();
        // The cover entry carries no url, so only the Intent action is checked.
        assertEquals("SDCoverHomePage", shadow.getNextStartedActivity().getAction());
        ((androidx.appcompat.view.menu.MenuItemImpl) menu.getItem(1)).invoke();
        // The new-page entry must start BaseWebViewActivity with the param url as its "url" extra.
        Intent opened = shadow.getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://h5.qq.com/new", opened.getStringExtra("url"));
        ((androidx.appcompat.view.menu.MenuItemImpl) menu.getItem(2)).invoke();
        // The same-page entry must start nothing and instead load its url into the existing web
        // view.
        assertNull(shadow.getNextStartedActivity());
        assertEquals("https://h5.qq.com/same", activity.getWebView().getUrl());
    }

    /** A local server for the network replacement: answers every POST with the given JSON, records the paths. */
    private static com.sun.net.httpserver.HttpServer serve(final String answer, final List<String> paths) throws Exception {
        // Binding to port 0 lets the system choose a free port; the actual port is read back when
        // the base URL is written into the config below.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // A single context at "/" matches every request path, and the handler does not check the
        // method; each request has its path recorded and gets status 200 with the canned JSON
        // body.
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            // The Content-Length passed to sendResponseHeaders is the UTF-8 byte count, which
            // matches the bytes written.
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        // The server handles requests on its own threads, so paths is filled from those threads
        // while the test thread waits in waitFor.
        server.start();
        // Points the app's network base_url at the local server so the module's requests reach it
        // instead of a real host.
        com.fenvolin.lib.appconfig.AppConfigAgent.setConfig(new org.json.JSONObject().put("network",
                new org.json.JSONObject().put("base_url", "http://127.0.0.1:" + server.getAddress().getPort())));
        return server;
    }

    /**
     * Polls a condition up to 100 times, sleeping 50 ms between checks, so about five seconds at
     * most; on timeout it returns quietly and the caller's next assertion fails.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The condition is checked before the first sleep, so an already-true condition returns at
        // once.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            // Idling the main looper on each round lets callbacks posted from network threads run,
            // which is what eventually makes the condition true.
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * The external screen does not load its Intent URL directly; it first asks the server to check
     * it and loads the URL returned in result.data.
     */
    @Test
    public void externalScreenLoadsTheUrlTheRiskCheckReturns() throws Exception {
        List<String> paths = new ArrayList<>();
        // The answer has status code 0 and result.data set to the address the screen is expected
        // to load.
        com.sun.net.httpserver.HttpServer server = serve(
                "{\"status\":{\"code\":0,\"message\":\"\"},\"result\":{\"data\":\"https://h5.qq.com/checked\"}}", paths);
        try {
            final com.fenvolin.jalbelor.webview.ui.activity.ExternalWebViewActivity activity = start(
                    com.fenvolin.jalbelor.webview.ui.activity.ExternalWebViewActivity.class,
                    webIntent(com.fenvolin.jalbelor.webview.ui.activity.ExternalWebViewActivity.class, "https://other.example/x", "E"));
            // The web view may not exist yet, or may have no URL until the check answer arrives,
            // hence both null checks.
            waitFor(() -> activity.getWebView() != null && activity.getWebView().getUrl() != null);
            assertEquals("https://h5.qq.com/checked", activity.getWebView().getUrl());
            // The first request the screen makes must be to the check endpoint path.
            assertEquals("/wdappser/fengkong.checkFkUrl/1.0", paths.get(0));
        } finally {
            // Stopping the server and clearing the config in finally keeps the base URL from
            // leaking into later tests even when an assertion fails.
            server.stop(0);
            com.fenvolin.lib.appconfig.AppConfigAgent.setConfig(null);
        }
    }

    @Test
    public void externalScreenFallsBackWhenTheCheckFails() throws Exception {
        // With no config there is no base URL, so the check request cannot succeed.
        com.fenvolin.lib.appconfig.AppConfigAgent.setConfig(null);
        final com.fenvolin.jalbelor.webview.ui.activity.ExternalWebViewActivity activity = start(
                com.fenvolin.jalbelor.webview.ui.activity.ExternalWebViewActivity.class,
                webIntent(com.fenvolin.jalbelor.webview.ui.activity.ExternalWebViewActivity.class, "https://other.example/x", "E"));
        waitFor(() -> activity.getWebView() != null && activity.getWebView().getUrl() != null);
        // When the check fails, the screen is expected to load a fixed fallback address rather
        // than the Intent URL.
        assertEquals("https://www.storefront.example", activity.getWebView().getUrl());
    }

    /**
     * A share call with copy_to_diary "1" shows the reprint button; clicking it posts to the
     * shareAsDiary endpoint, and the answer opens a ReprintDiaryDialog.
     */
    @Test
    public void reprintButtonRequestsShareAsDiaryAndShowsTheDialog() throws Exception {
        List<String> paths = new ArrayList<>();
        com.sun.net.httpserver.HttpServer server = serve(
                "{\"status\":{\"code\":0,\"message\":\"\"},\"result\":{\"id\":\"9\",\"title\":\"D\",\"url\":\"https://h5.qq.com/d\"}}", paths);
        try {
            BaseWebViewActivity activity = start(BaseWebViewActivity.class, webIntent(BaseWebViewActivity.class, PAGE, "T"));
            // action_immediately is "0", so the share is only configured here, and the button is
            // what triggers the request.
            String share = "{\"title\":\"S\",\"copy_to_diary\":\"1\",\"id\":\"9\",\"action_immediately\":\"0\"}";
            assertTrue(activity.handleBridgeUrl(bridge("WDJSBridge", "share", share)));
            ShadowLooper.idleMainLooper();
            // The button must be visible once the share call has been handled and the looper
            // idled.
            View reprint = activity.findViewById(R.id.reprint_button);
            assertEquals(View.VISIBLE, reprint.getVisibility());
            // performClick returns true only when a click listener is attached and ran.
            assertTrue(reprint.performClick());
            // ShadowDialog tracks the most recently shown dialog, so the wait ends once the
            // network answer has been turned into the reprint dialog.
            waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.fenvolin.jalbelor.webview.ui.dialog.ReprintDiaryDialog);
            assertEquals("/tt/shareAsDiary/1.0", paths.get(0));
            assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.fenvolin.jalbelor.webview.ui.dialog.ReprintDiaryDialog);
        } finally {
            server.stop(0);
            com.fenvolin.lib.appconfig.AppConfigAgent.setConfig(null);
        }
    }

    /**
     * When the reprint answer arrives after the screen has been destroyed, no dialog may be shown,
     * but the locate_first_tab local broadcast must still be sent exactly once.
     */
    @Test
    public void reprintAnswerAfterTheScreenClosedShowsNoDialog() throws Exception {
        com.sun.net.httpserver.HttpServer server = serve(
                "{\"status\":{\"code\":0,\"message\":\"\"},\"result\":{\"id\":\"9\",\"title\":\"D\",\"url\":\"https://h5.qq.com/d\"}}", new ArrayList<>());
        try {
            // The controller is kept so the activity can be paused, stopped and destroyed while
            // the request is in flight.
            ActivityController<BaseWebViewActivity> controller = Robolectric.buildActivity(BaseWebViewActivity.class,
                    webIntent(BaseWebViewActivity.class, PAGE, "T")).setup();
            String share = "{\"title\":\"S\",\"copy_to_diary\":\"1\",\"id\":\"9\",\"action_immediately\":\"0\"}";
            assertTrue(controller.get().handleBridgeUrl(bridge("WDJSBridge", "share", share)));
            ShadowLooper.idleMainLooper();
            final List<Intent> located = new ArrayList<>();
            // The receiver is registered before the click so that the broadcast caused by the
            // answer cannot be missed.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
                    new android.content.BroadcastReceiver() {
                        @Override
                        public void onReceive(android.content.Context context, Intent intent) { located.add(intent); }
                    }, new android.content.IntentFilter("com.fenvolin.jalbelor.action.locate_first_tab"));
            assertTrue(controller.get().findViewById(R.id.reprint_button).performClick());
            // Destroying right after the click means the server's answer arrives for a screen that
            // no longer exists.
            controller.pause().stop().destroy();
            // The broadcast is the only sign the answer was processed, so the wait is on it rather
            // than on a dialog.
            waitFor(() -> !located.isEmpty());
            assertEquals(1, located.size());
            // The latest dialog must not be a ReprintDiaryDialog, since no dialog may be shown
            // over a destroyed screen.
            assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.fenvolin.jalbelor.webview.ui.dialog.ReprintDiaryDialog);
        } finally {
            server.stop(0);
            com.fenvolin.lib.appconfig.AppConfigAgent.setConfig(null);
        }
    }

    /**
     * Adds a fragment to a plain AppCompatActivity, with its URL in the "url" argument, and
     * returns it once attached.
     */
    private static <F extends androidx.fragment.app.Fragment> F host(F fragment, String url, boolean visible) {
        // A bare host activity shows that the fragments load their URL without any of the module's
        // own activities around them.
        androidx.appcompat.app.AppCompatActivity activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        // The visibility hint is set before the fragment is added, so the lazy fragments see their
        // starting visibility when their views are first created.
        fragment.setUserVisibleHint(visible);
        // commitNow runs the transaction synchronously, so the fragment's view exists, inside the
        // content frame, when this returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    /**
     * The compat fragment is expected to load its URL and read showTitle=0 from it to hide its own
     * topbar.
     */
    @Test
    public void compatFragmentLoadsItsUrlInAnotherModulesActivity() {
        com.fenvolin.jalbelor.webview.ui.fragment.BaseWebViewCompatFragment fragment =
                host(new com.fenvolin.jalbelor.webview.ui.fragment.BaseWebViewCompatFragment(), PAGE + "?showTitle=0", true);
        // The query parameter stays in the loaded URL; it is read, not stripped.
        assertEquals(PAGE + "?showTitle=0", fragment.getWebView().getUrl());
        assertEquals(View.GONE, fragment.getTopbar().getVisibility());
        // the loading plugin's start/finish do not recurse
        fragment.startLoading();
        fragment.finishLoading();
    }

    /**
     * A lazy fragment added while not visible must not load; setting the hint to true loads its
     * URL at once, with no looper idle needed.
     */
    @Test
    public void lazyFragmentLoadsOnceVisible() {
        com.fenvolin.jalbelor.webview.ui.fragment.BaseLazyWebViewFragmentNew fragment =
                host(new com.fenvolin.jalbelor.webview.ui.fragment.BaseLazyWebViewFragmentNew(), PAGE, false);
        // getWebView is non-null before loading, so the view is created eagerly and only the load
        // is deferred.
        assertNull(fragment.getWebView().getUrl());
        fragment.setUserVisibleHint(true);
        assertEquals(PAGE, fragment.getWebView().getUrl());
    }

    /**
     * The older lazy fragment must follow the same rule: no load while hidden, an immediate load
     * once visible.
     */
    @Test
    public void oldLazyFragmentLoadsOnceVisible() {
        com.fenvolin.jalbelor.webview.ui.fragment.BaseLazyWebViewFragment fragment =
                host(new com.fenvolin.jalbelor.webview.ui.fragment.BaseLazyWebViewFragment(), PAGE, false);
        assertNull(fragment.getWebView().getUrl());
        fragment.setUserVisibleHint(true);
        assertEquals(PAGE, fragment.getWebView().getUrl());
    }

    /** The shape of the platform WebView delegate's getPackageId that WebViewHook's proxy wraps. */
    public interface PackageIdDelegate {
        /**
         * Declares a method with the same parameters as the delegate method named in the
         * interface's doc, so the proxy below can be built from it.
         */
        int getPackageId(android.content.res.Resources resources, String packageName);
    }

    @Test
    public void webViewHookProxyForwardsGetPackageIdWithoutALocalChromeArchive() {
        // A stub delegate that always answers 7, so any other return value would show the proxy
        // did not forward the call.
        PackageIdDelegate delegate = (resources, packageName) -> 7;
        // java.lang.reflect.Proxy sends every call on the interface to InterceptionHandler, which
        // wraps the stub delegate.
        PackageIdDelegate proxy = (PackageIdDelegate) java.lang.reflect.Proxy.newProxyInstance(PackageIdDelegate.class.getClassLoader(),
                new Class<?>[]{PackageIdDelegate.class}, new com.fenvolin.jalbelor.webview.util.WebViewHook.InterceptionHandler<>(delegate));
        // Null Resources and a package name for which no local archive exists must still reach the
        // delegate, giving 7.
        assertEquals(7, proxy.getPackageId(null, "com.google.android.webview"));
    }

    /**
     * Both fragment families are expected to allow mixed content in compatibility mode and to
     * answer a location request only after the user responds to a dialog.
     */
    @Test
    public void fragmentsBlockInsecureScriptsAndAskBeforeSharingLocation() {
        List<String> answers = new ArrayList<>();
        com.fenvolin.jalbelor.webview.ui.fragment.WebViewFragment old =
                host(new com.fenvolin.jalbelor.webview.ui.fragment.BaseLazyWebViewFragment(), PAGE, true);
        com.fenvolin.jalbelor.webview.ui.fragment.WebViewFragmentNew compat =
                host(new com.fenvolin.jalbelor.webview.ui.fragment.BaseWebViewCompatFragment(), PAGE, true);
        // The mode is read from the platform WebSettings of each fragment's web view.
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, old.getWebView().getSettings().getMixedContentMode());
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, compat.getWebView().getSettings().getMixedContentMode());
        // The prompt handler must not call the callback itself; the answer comes only from the
        // dialog buttons.
        old.onGeolocationPermissionsShowPrompt("https://a.example", (origin, allow, retain) -> answers.add(origin + ":" + allow));
        // Nothing is recorded yet, because the dialog is still open.
        assertTrue(answers.isEmpty());
        // The positive button grants access, recorded as origin:true.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The same prompt from the compat fragment family, this time refused.
        compat.onGeolocationPermissionsShowPrompt("https://b.example", (origin, allow, retain) -> answers.add(origin + ":" + allow));
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The expected order matches the order of the button presses: a.example allowed, then
        // b.example refused.
        assertEquals(java.util.Arrays.asList("https://a.example:true", "https://b.example:false"), answers);
    }

    /**
     * A lazy fragment made visible while detached has no view to load into, so it must wait and
     * load only when its view is created again on attach.
     */
    @Test
    public void lazyFragmentsLoadOnlyIntoARecreatedView() {
        com.fenvolin.jalbelor.webview.ui.fragment.BaseLazyWebViewFragmentNew lazy =
                host(new com.fenvolin.jalbelor.webview.ui.fragment.BaseLazyWebViewFragmentNew(), PAGE, false);
        com.fenvolin.jalbelor.webview.ui.fragment.BaseLazyWebViewFragment old =
                host(new com.fenvolin.jalbelor.webview.ui.fragment.BaseLazyWebViewFragment(), PAGE, false);
        // Both fragment kinds go through the same detach-then-show sequence.
        for (androidx.fragment.app.Fragment f : new androidx.fragment.app.Fragment[]{lazy, old}) {
            // Detaching destroys the fragment's view but keeps the fragment in its manager.
            f.getParentFragmentManager().beginTransaction().detach(f).commitNow();
            f.setUserVisibleHint(true);
        }
        // No URL yet, even though both fragments now report themselves visible.
        assertNull(lazy.getWebView().getUrl());
        assertNull(old.getWebView().getUrl());
        // Attaching creates the views again; the pending visible state must now lead to a load.
        for (androidx.fragment.app.Fragment f : new androidx.fragment.app.Fragment[]{lazy, old}) {
            f.getParentFragmentManager().beginTransaction().attach(f).commitNow();
        }
        assertEquals(PAGE, lazy.getWebView().getUrl());
        assertEquals(PAGE, old.getWebView().getUrl());
    }

    /**
     * A web page intent for a URL that passes the check opens BaseWebViewActivity directly, with
     * url and title extras.
     */
    @Test
    public void webPageIntentOpensTheWebScreenForASafeUrl() {
        androidx.appcompat.app.AppCompatActivity caller = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        // webPage builds the request, toPageIntent converts it, and open starts it from the
        // caller.
        com.fenvolin.jalbelor.webview.intent.WebPageIntent.webPage(caller, "T", PAGE).toPageIntent().open();
        Intent started = org.robolectric.Shadows.shadowOf(caller).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(BaseWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(PAGE, started.getStringExtra("url"));
        assertEquals("T", started.getStringExtra("title"));
    }

    /**
     * For a URL that fails the check, open must show a warning dialog and start nothing until the
     * user confirms.
     */
    @Test
    public void webPageIntentWarnsBeforeAnUnsafeUrl() {
        androidx.appcompat.app.AppCompatActivity caller = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        // evil.example is used as a host the check does not accept.
        com.fenvolin.jalbelor.webview.intent.WebPageIntent.webPage(caller, "T", "https://evil.example/x").toPageIntent().open();
        ShadowLooper.idleMainLooper();
        // No activity may be started before the dialog is answered.
        assertNull(org.robolectric.Shadows.shadowOf(caller).getNextStartedActivity());
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The positive button confirms, after which the web screen is started with the original
        // URL unchanged.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = org.robolectric.Shadows.shadowOf(caller).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("https://evil.example/x", started.getStringExtra("url"));
    }

    /**
     * The pay service forwards its ct and token extras to a payment page started for a result,
     * then finishes with that page's result.
     */
    @Test
    public void payServiceHandsOnThePaymentPagesUnpaidResult() throws Exception {
        // ct and token are the only extras the service is given here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.fenvolin.jalbelor.webview.ui.activity.WebPayServiceActivity.class);
        intent.putExtra("ct", "c1");
        intent.putExtra("token", "t1");
        com.fenvolin.jalbelor.webview.ui.activity.WebPayServiceActivity activity =
                start(com.fenvolin.jalbelor.webview.ui.activity.WebPayServiceActivity.class, intent);
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(activity);
        // getNextStartedActivityForResult returns the Intent together with its request code; only
        // the Intent is needed.
        Intent pay = shadow.getNextStartedActivityForResult().intent;
        assertEquals("c1", pay.getStringExtra("ct"));
        assertEquals("t1", pay.getStringExtra("token"));
        // PluginTestSupport runs the started page and delivers its result back to the activity
        // that started it.
        com.fenvolin.jalbelor.webview.plugin.PluginTestSupport.runStartedPage(activity, pay);
        assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadow.getResultCode());
        // A non-zero code with a message is what an unpaid result looks like; the service still
        // returns RESULT_OK and carries the outcome in the extras.
        assertTrue(shadow.getResultIntent().getIntExtra("code", 0) != 0);
        assertNotNull(shadow.getResultIntent().getStringExtra("message"));
    }

    /**
     * The new-task screen must behave like the base screen, loading the URL and showing the Intent
     * title.
     */
    @Test
    public void newTaskScreenIsTheSameScreen() {
        NewTaskWebViewActivity activity = start(NewTaskWebViewActivity.class, webIntent(NewTaskWebViewActivity.class, PAGE, "N"));
        assertEquals(PAGE, activity.getWebView().getUrl());
        assertEquals("N", activity.getTopbar().getTitle().toString());
    }

    /**
     * WebPageOptionsManager builds the overflow entries: refresh by default, copy link and share
     * appended when share info is set, and an empty list from the page kept as it is.
     */
    @Test
    public void optionsManagerKeepsEmptyListAndAddsShareEntries() {
        BaseWebViewActivity activity = start(BaseWebViewActivity.class, webIntent(BaseWebViewActivity.class, PAGE, "T"));
        // The manager is built on the activity's own web view but kept apart from the activity's
        // menu.
        WebPageOptionsManager manager = new WebPageOptionsManager(activity, activity.getWebView());
        // default: refresh only
        manager.refreshOptions();
        // With no page options and no share info, refresh is the only entry.
        assertEquals(1, manager.getOptions().size());
        assertEquals(WebPageOption.TYPE_REFRESH, manager.getOptions().get(0).type);
        // share info present: copy link + share appended
        WebPageShareInfo info = new WebPageShareInfo();
        // An empty WebPageShareInfo is enough to add the share entries; its fields are not
        // checked.
        manager.setShareInfo(info);
        manager.notifyShareInfoChanged();
        List<WebPageOption> options = manager.getOptions();
        assertEquals(3, options.size());
        assertEquals(WebPageOption.TYPE_COPY_LINK, options.get(1).type);
        assertEquals(WebPageOption.TYPE_SHARE, options.get(2).type);
        // The manager keeps the same share info instance it was given.
        assertTrue(info == manager.getShareInfo());
        // page sets an empty list: kept as empty (no entries at all)
        manager.setOptions(new ArrayList<WebPageOption>());
        // The empty list must stay empty rather than fall back to the default refresh entry.
        manager.updatePageOptions();
        assertTrue(manager.getOptions().isEmpty());
    }

    /**
     * The edit screen copies content and placeholder into the EditText as text and hint, and a
     * limit extra installs exactly one LengthInputFilter.
     */
    @Test
    public void editTextScreenShowsContentAndLimits() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebEditTextActivity.class);
        intent.putExtra("title", "Edit");
        intent.putExtra("content", "abc");
        intent.putExtra("placeholder", "type here");
        // The limit is passed as a String extra.
        intent.putExtra("limit", "5");
        WebEditTextActivity activity = start(WebEditTextActivity.class, intent);
        EditText content = activity.findViewById(R.id.content);
        assertEquals("abc", content.getText().toString());
        assertEquals("type here", content.getHint().toString());
        // getFilters must list only the length filter, with no others added alongside it.
        InputFilter[] filters = content.getFilters();
        assertEquals(1, filters.length);
        assertTrue(filters[0] instanceof LengthInputFilter);
    }

    /**
     * Text already longer than the limit may still be edited when an edit does not make it longer.
     */
    @Test
    public void editTextLimitLetsATypedOverSelectionStayWithinTheLimit() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebEditTextActivity.class);
        intent.putExtra("content", "abcdefghij");
        intent.putExtra("limit", "5");
        // The starting content has 10 characters, twice the limit of 5.
        EditText content = start(WebEditTextActivity.class, intent).findViewById(R.id.content);
        // Replacing the last character with one character keeps the length at 10; the filter must
        // count the replaced range, so the edit is accepted and the text becomes abcdefghiz.
        content.getText().replace(9, 10, "z");
        assertEquals("abcdefghiz", content.getText().toString());
    }

    /**
     * The done action must finish the screen with RESULT_OK and the current text in the "content"
     * extra.
     */
    @Test
    public void editTextDoneReturnsTheContent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebEditTextActivity.class);
        intent.putExtra("title", "Edit");
        intent.putExtra("content", "abc");
        WebEditTextActivity activity = start(WebEditTextActivity.class, intent);
        ((EditText) activity.findViewById(R.id.content)).setText("new text");
        // The done control is found by its label, webview_complete, so the test does not depend on
        // its view id.
        String done = activity.getString(R.string.webview_complete);
        // The search starts at the decor view so that views in the toolbar are included as well as
        // the content.
        View doneView = findByText(activity.getWindow().getDecorView(), done);
        assertNotNull(doneView);
        // The edited text "new text" must be returned, not the starting "abc".
        doneView.performClick();
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("new text", shadow.getResultIntent().getStringExtra("content"));
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals the given
     * string; returns null when none matches.
     */
    private static View findByText(View view, String text) {
        // contentEquals compares characters, so styled or Spanned text still matches plain text
        // with the same characters.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        // A view that is neither a match nor a ViewGroup has no children to search and falls
        // through to null.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // Children are searched in order, and the first match found deeper in the tree wins
            // over later siblings.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A popup started without a url extra finishes during setup.
     */
    @Test
    public void popupWithoutUrlFinishes() {
        // buildActivity is used directly so the popup is checked right after setup, with no looper
        // idle.
        WebViewPopup popup = Robolectric.buildActivity(WebViewPopup.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewPopup.class)).setup().get();
        assertTrue(popup.isFinishing());
    }

    /**
     * With a URL, the popup stays open, dims the calling screen, hides its app bar and puts a web
     * view with compatibility mixed content into its container.
     */
    @Test
    public void popupLoadsTheUrlWithItsAppBarHiddenOverADimmedCaller() {
        WebViewPopup popup = start(WebViewPopup.class, webIntent(WebViewPopup.class, PAGE, null));
        assertFalse(popup.isFinishing());
        android.view.WindowManager.LayoutParams window = popup.getWindow().getAttributes();
        // The dim amount is a float, so it is compared within a small tolerance.
        assertEquals(0.3f, window.dimAmount, 0.001f);
        assertTrue((window.flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
        // The popup was started with no title extra, and its app bar must be GONE.
        assertEquals(View.GONE, popup.findViewById(R.id.layout_appbar).getVisibility());
        FrameLayout container = popup.findViewById(R.id.webview_container);
        // The web view is added at run time, so the container must have at least one child.
        assertTrue(container.getChildCount() > 0);
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE,
                ((WebView) container.getChildAt(0)).getSettings().getMixedContentMode());
    }

    /**
     * The scan popup must start and show its web view and title even when no camera is available,
     * and its scan controls must not throw.
     */
    @Test
    public void scanPopupStartsWithoutACamera() {
        Intent intent = webIntent(WebViewScancodePopup.class, PAGE, "Scan");
        // Height is passed as a String extra.
        intent.putExtra("height", "300");
        WebViewScancodePopup popup = start(WebViewScancodePopup.class, intent);
        assertFalse(popup.isFinishing());
        FrameLayout scanner = popup.findViewById(R.id.scanner_group);
        // The scanner group is expected to hold two children even without a camera.
        assertEquals(2, scanner.getChildCount());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.layout_appbar).getVisibility());
        assertEquals("Scan", popup.getTopbar().getTitle().toString());
        FrameLayout container = popup.findViewById(R.id.webview_container);
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE,
                ((WebView) container.getChildAt(0)).getSettings().getMixedContentMode());
        // Pause, resume, torch and vibrate are called only to show they complete without a camera;
        // nothing is asserted about them.
        popup.pauseScan();
        popup.resumeScan();
        popup.setTorch(true);
        popup.playVibrate();
    }

    /**
     * A hideNav extra of 1 hides the scan popup's app bar.
     */
    @Test
    public void scanPopupHidesNavWhenAsked() {
        Intent intent = webIntent(WebViewScancodePopup.class, PAGE, "Scan");
        // hideNav is passed as an int, unlike height and the other extras.
        intent.putExtra("hideNav", 1);
        WebViewScancodePopup popup = start(WebViewScancodePopup.class, intent);
        assertEquals(View.GONE, popup.findViewById(R.id.layout_appbar).getVisibility());
    }

    /**
     * Like the plain popup, the scan popup finishes during setup when no url extra is given.
     */
    @Test
    public void scanPopupWithoutUrlFinishes() {
        WebViewScancodePopup popup = Robolectric.buildActivity(WebViewScancodePopup.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewScancodePopup.class)).setup().get();
        assertTrue(popup.isFinishing());
    }

    /**
     * The transparentStatusBar query parameter chooses the status bar icon style.
     */
    @Test
    public void transparentStatusBarQuerySetsTheIconStyle() {
        BaseWebViewActivity dark = start(BaseWebViewActivity.class,
                webIntent(BaseWebViewActivity.class, PAGE + "?transparentStatusBar=1", "T"));
        // A value of 1 must set SYSTEM_UI_FLAG_LIGHT_STATUS_BAR on the decor view.
        assertTrue((dark.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        BaseWebViewActivity light = start(BaseWebViewActivity.class,
                webIntent(BaseWebViewActivity.class, PAGE + "?transparentStatusBar=2", "T"));
        // A value of 2 must leave that flag clear.
        assertEquals(0, light.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Linker code 3 maps to the webView page alias, with the url parameter percent-decoded into
     * the params Bundle.
     */
    @Test
    public void linkerCodeThreeOpensTheWebScreen() throws Exception {
        WebViewApp app = new WebViewApp();
        Map<String, String> params = new HashMap<>();
        params.put("url", "https%3A%2F%2Fh5.qq.com%2Fa");
        params.put("title", "A");
        // The app object is created directly, not taken from Robolectric, since parseLinkerData is
        // called on it as a plain object.
        JumpInfo info = app.parseLinkerData(3, params);
        assertEquals("webView", info.getPageAlias());
        Bundle bundle = info.getParams();
        assertEquals("https://h5.qq.com/a", bundle.getString("url"));
        assertEquals("A", bundle.getString("title"));
        // login-gated code without login: nothing
        assertNull(app.parseLinkerData(4, params));
    }

    /**
     * Push tags give null while the account is signed out; once the login flag is set, tag 6 opens
     * the decoded param1 URL and tag 12 opens a fixed address.
     */
    @Test
    public void pushTagsOpenTheWebScreenOnlyWhenSignedIn() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("param1", "https%3A%2F%2Fh5.qq.com%2Fp");
        WebViewApp app = (WebViewApp) RuntimeEnvironment.getApplication();
        // Before the login flag is written, tag 4 is expected to give null.
        assertNull(app.parsePushData("4", params));
        // Writes the login flag into the account module's shared storage; commit() writes
        // synchronously, so the next parse sees it.
        com.fenvolin.jalbelor.framework.SharedStorage.getSharedStorage(com.fenvolin.jalbelor.framework.SharedStorage.ModuleName.ACCOUNT)
                .edit().putBoolean("sp_key_unit_account_isLogin", true).commit();
        assertEquals("https://h5.qq.com/p", app.parsePushData("6", params).getParams().getString("url"));
        // Tag 12 ignores param1 and always yields the same fixed address.
        assertEquals("https://shop.example/retailer/index.html", app.parsePushData("12", params).getParams().getString("url"));
    }

    /**
     * The test passes only if JumpParamsException is thrown.
     */
    @Test(expected = JumpParamsException.class)
    public void linkerWithEmptyUrlThrows() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("url", "");
        // An empty url for linker code 3 must throw rather than return a jump with no address.
        new WebViewApp().parseLinkerData(3, params);
    }
}
