/*
 * Starts the web screens under Robolectric and plays the engine's part by hand. It calls the web
 * view client and chrome client methods the engine would call, then checks overlays, dialogs,
 * toasts, started intents, and what the engine was told to load or evaluate. Other apps are
 * registered in the shadow package manager before the screen starts, so link and download handling
 * finds an app for its intent; the mailto case registers none and gets a toast instead. App config
 * is set through AppConfigAgent before web() and reset after each test. Asynchronous work is
 * drained by idling the main looper, or by polling with waitFor when it runs off the main thread.
 */
package com.fenvolin.jalbelor.webview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.jalbelor.framework.SharedStorage;
import com.fenvolin.jalbelor.webview.R;
import com.fenvolin.jalbelor.webview.plugin.service.WebViewScancodePopup;
import com.fenvolin.jalbelor.webview.ui.activity.BaseWebViewActivity;
import com.fenvolin.jalbelor.webview.ui.activity.WebPaySDKServiceActivity;
import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.qualator.lib.webview.WDTBSVideoActivity;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** B4-B6, E3, E5, E6: what a page (or the engine under it) hands the web screens. */
@RunWith(RobolectricTestRunner.class)
public class WebPageEventsTest {

    /**
     * Page address for every web() screen. The SSL test treats its host as the page's own, and the
     * config prefixes and schemeFinishUrl below are written against it.
     */
    private static final String PAGE = "https://h5.qq.com/test/page.html";

    @After
    public void clearConfig() {
        // The config is set through a static call, so clearing it here keeps one test's redirect,
        // scheme or base_url settings out of the next test.
        AppConfigAgent.setConfig(null);
    }

    private BaseWebViewActivity activity;
    private WebView view;

    /** The web screen started for the page, and its web view. */
    private void web() {
        // The screen reads its address from the url extra. setup() takes the activity through
        // create, start and resume, and idling the looper lets posted start-up work run before the
        // web view is read.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebViewActivity.class).putExtra("url", PAGE);
        activity = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        view = activity.getWebView();
    }

    /** The page follows a link: the engine asks the web view client. */
    private boolean open(String url) {
        // Returns the client's answer. Every link test below expects true, whether the screen
        // starts another app, routes the link or loads it in place.
        return view.getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    private String errorTitle() {
        return ((TextView) activity.findViewById(R.id.error_title_view)).getText().toString();
    }

    private static ShadowWebView engine(WebView view) {
        // The web view wrapper hands out the platform WebView underneath. Its shadow records
        // reloads, loaded URLs, evaluated script and listeners.
        return shadowOf((android.webkit.WebView) view.getView());
    }

    /** Another app on the device that takes this action and scheme. */
    private static void installHandler(String action, String scheme) {
        // Registers an activity whose filter takes this action with the default category and this
        // scheme, so an implicit intent of that kind resolves to it.
        ComponentName cn = new ComponentName("com.other." + scheme, "Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(cn);
        pm.addIntentFilterForActivity(cn, filter);
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The activity started for result with this request code (skips e.g. permission requests). */
    private static ShadowActivity.IntentForResult startedFor(Activity activity, int requestCode) {
        ShadowActivity.IntentForResult next;
        // Drains started-for-result intents until one carries the wanted request code. It returns
        // null once the queue is empty, so a test can assert that no picker started.
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null && next.requestCode != requestCode) { }
        return next;
    }

    private static ArrayList<String> paths(File file) {
        ArrayList<String> paths = new ArrayList<>();
        // The picker's result extra is a list of file paths; this builds a one-element list.
        paths.add(file.getPath());
        return paths;
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Polls up to 100 times with a 50 ms sleep between checks, about five seconds in all. Each
        // round idles the main looper so results posted back from background work get delivered.
        // On timeout it returns quietly and leaves the assertion after it to fail.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    // ---- B4 page errors ----

    @Test
    public void weakNetworkShowsTheRetryOverlayAndRetryReloads() {
        web();
        View error = activity.findViewById(R.id.net_error_view);
        // an error of a sub resource leaves the page alone
        view.getWebViewClient().onReceivedError(view, -2, "dns", "https://h5.qq.com/other.js");
        assertEquals(View.GONE, error.getVisibility());

        // The same kind of call with the page's own URL shows the overlay, with the slow-network
        // title and a visible retry button.
        view.getWebViewClient().onReceivedError(view, -8, "timeout", PAGE);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.webview_net_slowly), errorTitle());
        View retry = error.findViewById(R.id.error_retry_view);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // Retry makes the engine reload exactly once. The looper is then advanced 600 ms so that
        // any delayed hide of the overlay runs before visibility is checked.
        retry.performClick();
        assertEquals(1, engine(view).getReloadInvocations());
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void badAddressOverlayHasNoRetryAndNoNetworkShowsRetry() {
        web();
        View error = activity.findViewById(R.id.net_error_view);
        // The bad url error gets the illegal-address title and no retry button.
        view.getWebViewClient().onReceivedError(view, -12, "bad url", PAGE);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.webview_net_illegal_address), errorTitle());
        assertEquals(View.GONE, error.findViewById(R.id.error_retry_view).getVisibility());

        // A null active network is how the shadow connectivity manager reports no connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // without network any error code of the page gives the retry overlay
        view.getWebViewClient().onReceivedError(view, -1, "any", PAGE);
        assertEquals(activity.getString(R.string.webview_net_slowly), errorTitle());
        assertEquals(View.VISIBLE, error.findViewById(R.id.error_retry_view).getVisibility());
    }

    private List<String> sslError(String certName) {
        // Feeds one SSL error to the client with a certificate issued to certName and records, in
        // order, whether the handler gets proceed or cancel. The looper is idled so that any
        // dialog or posted answer exists before the list is returned.
        final List<String> calls = new ArrayList<>();
        view.getWebViewClient().onReceivedSslError(view, new SslErrorHandler() {
            public void proceed() { calls.add("proceed"); }
            public void cancel() { calls.add("cancel"); }
        }, new SslError() {
            // Only the certificate's common name changes between calls, and the two cases below
            // show that the screen's choice depends on it.
            public SslCertificate getCertificate() { return new SslCertificate("CN=" + certName, "CN=ca", "2020-01-01", "2030-01-01"); }
            public boolean addError(int e) { return false; }
            public boolean hasError(int e) { return false; }
            public int getPrimaryError() { return 3; }
            public String getUrl() { return PAGE; }
        });
        ShadowLooper.idleMainLooper();
        return calls;
    }

    @Test
    public void sslWarningAsksThenContinuesOrCancels() {
        web();
        // a certificate for another host is cancelled without asking
        assertEquals("[cancel]", sslError("other.example").toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // the page's own trusted host: the user decides
        List<String> calls = sslError("h5.qq.com");
        // Nothing is decided until a dialog button is clicked: the positive button proceeds and
        // the negative button cancels.
        assertTrue(calls.isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[proceed]", calls.toString());
        // Each call makes a new handler and a new dialog, and getLatestAlertDialog returns the
        // newest one.
        calls = sslError("h5.qq.com");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[cancel]", calls.toString());
    }

    // ---- B5 links ----

    @Test
    public void telDialsAndMailtoWithoutMailAppToasts() {
        installHandler(Intent.ACTION_DIAL, "tel");
        web();
        // tel links start the dialer action with the unchanged data string.
        assertTrue(open("tel:10086"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // mailto is still claimed (true) when no mail app is present; nothing starts and the user
        // sees the unsupported-email toast.
        assertTrue(open("mailto:a@h5.qq.com"));
        assertNull(nextStarted());
        assertEquals(activity.getString(R.string.webview_warn_unsupported_email), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void outerSchemeLaunchesTheOtherAppAndConfiguredPageCloses() throws Exception {
        // schemeFinishUrl under system matches the start of PAGE. With it set, the screen finishes
        // itself after handing the outer-scheme link to the other app.
        AppConfigAgent.setConfig(new JSONObject().put("system", new JSONObject().put("schemeFinishUrl", "https://h5.qq.com/test/")));
        installHandler(Intent.ACTION_VIEW, "otherapp");
        web();
        assertTrue(open("otherapp://open?id=1"));
        Intent launched = nextStarted();
        assertEquals(Intent.ACTION_VIEW, launched.getAction());
        assertEquals("otherapp://open?id=1", launched.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void configuredRedirectPrefixGoesToTheRouterAndOtherWebLinksLoadInPlace() throws Exception {
        // url_new_ac holds comma-separated prefixes. A link under one of them goes out as an
        // ACTION_VIEW intent and the engine keeps PAGE; any other web link loads in this web view
        // and starts nothing.
        AppConfigAgent.setConfig(new JSONObject().put("system", new JSONObject().put("url_new_ac", "https://h5.qq.com/a/,https://h5.qq.com/kf/")));
        web();
        assertTrue(open("https://h5.qq.com/kf/123"));
        Intent routed = nextStarted();
        assertEquals(Intent.ACTION_VIEW, routed.getAction());
        assertEquals("https://h5.qq.com/kf/123", routed.getDataString());
        assertEquals(PAGE, engine(view).getLastLoadedUrl());

        assertTrue(open("https://h5.qq.com/next.html"));
        assertNull(nextStarted());
        assertEquals("https://h5.qq.com/next.html", engine(view).getLastLoadedUrl());
    }

    @Test
    public void innerLinkTwelveOpensAnInstalledAppAndOtherTypesGoToJumpHelper() {
        // The package is installed and a handler for the scheme is registered, so type 12 finds
        // the named app and starts the decoded cmd as a view intent.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.other.shop";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        installHandler(Intent.ACTION_VIEW, "otherapp");
        web();
        // cmd is URL-encoded inside the query, and the started intent carries it decoded.
        assertTrue(open("jalbelor://jump?type=12&packagename=com.other.shop&cmd=otherapp%3A%2F%2Fitem%3Fid%3D7"));
        assertEquals("otherapp://item?id=7", nextStarted().getDataString());

        // Type 3 opens another BaseWebViewActivity and puts the decoded url in its url extra.
        assertTrue(open("jalbelor://jump?type=3&url=https%3A%2F%2Fh5.qq.com%2Fb&title=B"));
        Intent page = nextStarted();
        assertEquals(BaseWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://h5.qq.com/b", page.getStringExtra("url"));
    }

    @Test
    public void innerLink341PicksUploadsAndCallsThePageBack() throws Exception {
        // A local HTTP server on a free port answers every request with a body whose status code
        // is 0 and whose result holds an image URL. The base_url under network points the screen's
        // uploads at it.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = "{\"status\":{\"code\":0},\"result\":{\"url\":\"https://h5.qq.com/img/1.jpg\"}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            AppConfigAgent.setConfig(new JSONObject().put("network",
                    new JSONObject().put("base_url", "http://127.0.0.1:" + server.getAddress().getPort())));
            web();
            assertTrue(open("jalbelor://jump?type=341&callback=onPic"));
            // Type 341 first starts a content picker for result with this request code. startedFor
            // skips any other for-result starts that come before it.
            ShadowActivity.IntentForResult pick = startedFor(activity, 65313);
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

            // the picker answers with the picked file's Uri
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(File.createTempFile("pic", ".jpg"))));
            // The upload runs off the main thread, so the test polls until the engine is told to
            // load script. It then checks that the callback named in the link is called with the
            // server's URL as a quoted string.
            waitFor(() -> engine(view).getLastLoadedUrl().startsWith("javascript:"));
            assertEquals("javascript:onPic(\"https://h5.qq.com/img/1.jpg\")", engine(view).getLastLoadedUrl());
        } finally {
            // stop(0) closes the server at once and runs even when an assertion fails, so no
            // server keeps running after the test.
            server.stop(0);
        }
    }

    // ---- B6 long press, downloads, file input ----

    @Test
    public void longPressOnAnImageSavesItToLocal() throws Exception {
        web();
        android.webkit.WebView engine = (android.webkit.WebView) view.getView();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 PNG encoded as a data URL is the image under the finger. The hit test result
        // tells the long-press listener the target is an image.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String data = "data:image/png;base64," + android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP);
        shadowOf(engine).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, data));
        // The listener consumes the press (true) and shows a list dialog whose first item is save
        // to local.
        assertTrue(shadowOf(engine).getOnLongClickListener().onLongClick(engine));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.webview_pic_save_to_local), dialog.getListView().getAdapter().getItem(0).toString());
        // Saving finishes off the main thread, so the test waits for the toast. After it, exactly
        // one file is in the images folder of the app's external files directory.
        shadowOf(dialog).clickOnItem(0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("图片已成功保存到图库", ShadowToast.getTextOfLatestToast());
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "images");
        assertEquals(1, dir.listFiles().length);
    }

    @Test
    public void downloadIsHandedToAnotherApp() {
        installHandler(Intent.ACTION_VIEW, "https");
        web();
        // The download listener does not fetch the file itself. It starts a view intent with the
        // file URL, which the https handler registered above receives.
        engine(view).getDownloadListener()
                .onDownloadStart("https://h5.qq.com/f/app.apk", "UA", "attachment", "application/vnd.android.package-archive", 10L);
        Intent viewer = nextStarted();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("https://h5.qq.com/f/app.apk", viewer.getDataString());
    }

    private static WebChromeClient.FileChooserParams imageParams() {
        // Chooser parameters for opening one image, with capture off.
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
    }

    @Test
    public void fileInputAsksPermissionThenPicksAndHandsTheUriToThePage() throws Exception {
        web();
        final List<Uri[]> answers = new ArrayList<>();
        // Returning true tells the engine the screen handles the chooser. The answers list
        // collects each value the callback receives.
        assertTrue(view.getWebChromeClient().onShowFileChooser(view, answers::add, imageParams()));
        ShadowLooper.idleMainLooper();
        // Before any picker starts, the screen requests external storage write permission.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The permission is granted in the shadow and a granted result (0) is passed back, so the
        // screen goes on to start its picker.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        ShadowLooper.idleMainLooper();

        ShadowActivity.IntentForResult pick = startedFor(activity, 65297);
        File image = File.createTempFile("pic", ".jpg");
        // The picker answers with file paths in the Piston extra rather than a data Uri. The
        // screen passes the single path to the page as a file Uri and calls the callback once.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(com.qualator.lib.piston.Piston.EXTRA_RESULT_PATHS, paths(image)));
        assertEquals(1, answers.size());
        assertEquals(Uri.fromFile(image), answers.get(0)[0]);
    }

    @Test
    public void fileInputRefusedPermissionAnswersNull() {
        web();
        final List<Uri[]> answers = new ArrayList<>();
        view.getWebChromeClient().onShowFileChooser(view, answers::add, imageParams());
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // refused once (the system would ask again)
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(asked.requestedPermissions[0], true);
        // A denied result (-1) with rationale set starts no picker. The callback is still called
        // once, with null, so the page is not left waiting.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        ShadowLooper.idleMainLooper();
        assertNull(startedFor(activity, 65297));
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    // ---- E3, E5, E6 ----

    @Test
    public void paySdkScreenHandsOnThePaymentPagesUnpaidJsonResult() throws Exception {
        // The pay screen reads the shop id from account storage and sends it on as userId.
        SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).edit().putString("sp_key_unit_account_shopId", "s1").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPaySDKServiceActivity.class).putExtra("params", "{\"o\":1}");
        WebPaySDKServiceActivity activity = Robolectric.buildActivity(WebPaySDKServiceActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // During setup the screen starts the pay page for result and passes the params extra on
        // unchanged.
        ShadowActivity.IntentForResult pay = shadow.getNextStartedActivityForResult();
        assertEquals("PayEntryPage", pay.intent.getAction());
        assertEquals("s1", pay.intent.getStringExtra("userId"));
        assertEquals("{\"o\":1}", pay.intent.getStringExtra("params"));

        // Running the started page without paying sends its result back. The screen then finishes
        // with RESULT_OK and puts the page's JSON under the $flat$ extra, with a code other than
        // "0" and a non-empty message.
        com.fenvolin.jalbelor.webview.plugin.PluginTestSupport.runStartedPage(activity, pay.intent);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        JSONObject json = new JSONObject(shadow.getResultIntent().getStringExtra("$flat$"));
        assertNotEquals("0", json.getString("code"));
        assertFalse(json.getString("message").isEmpty());
    }

    @Test
    public void scanResultReachesThePage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewScancodePopup.class).putExtra("url", PAGE);
        WebViewScancodePopup popup = Robolectric.buildActivity(WebViewScancodePopup.class, intent).setup().get();
        // the callback the scanner view hands each decoded barcode to
        View scanner = ((FrameLayout) popup.findViewById(R.id.scanner_group)).getChildAt(0);
        // The scanner view's callback field is read by reflection, and calling it delivers one
        // decoded EAN-13 result.
        com.journeyapps.barcodescanner.BarcodeCallback callback = ReflectionHelpers.getField(scanner, "callback");
        callback.barcodeResult(new com.journeyapps.barcodescanner.BarcodeResult(
                new com.google.zxing.Result("6901234567892", null, null, com.google.zxing.BarcodeFormat.EAN_13), null));
        ShadowLooper.idleMainLooper();
        // The popup's web view is the first child of its container. The scan reaches it as script
        // that calls WDJSBridge.receive with the barcode in a JSON object and does nothing when
        // the bridge is absent.
        WebView web = (WebView) ((FrameLayout) popup.findViewById(R.id.webview_container)).getChildAt(0);
        assertEquals("javascript:window.WDJSBridge&&WDJSBridge.receive(\"h5_barcode_scan\",\"scanResult\",{\"barcode\":\"6901234567892\"})",
                engine(web).getLastEvaluatedJavascript());
    }

    private static ImageView icon(Context c, int width) {
        // Makes an icon 24 pixels high and width pixels wide. Width 24 gives the square back icon
        // and 48 gives the wide share icon that the screen removes.
        ImageView icon = new ImageView(c);
        icon.setImageDrawable(new BitmapDrawable(c.getResources(), Bitmap.createBitmap(width, 24, Bitmap.Config.ARGB_8888)));
        return icon;
    }

    @Test
    public void x5VideoScreenStartsFromItsActionAndDropsTheShareButton() {
        // The implicit PLAY action, limited to this app's package, has to resolve to
        // WDTBSVideoActivity through its manifest filter.
        Intent play = new Intent("com.tencent.smtt.tbs.video.PLAY").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ComponentName target = play.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        assertEquals(WDTBSVideoActivity.class.getName(), target.getClassName());
        WDTBSVideoActivity activity = Robolectric.buildActivity(WDTBSVideoActivity.class, play.setComponent(target)).setup().get();
        assertFalse(activity.isFinishing());

        // the player adds its top bar: back (square icon) ... share (wide icon)
        LinearLayout bar = new LinearLayout(activity);
        ImageView back = icon(activity, 24);
        bar.addView(back);
        bar.addView(icon(activity, 48));
        FrameLayout player = new FrameLayout(activity);
        player.addView(bar);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(player);
        // Once the bar is added to the content view, the wide icon is gone with no looper idle,
        // and only the back icon is left.
        assertEquals(1, bar.getChildCount());
        assertSame(back, bar.getChildAt(0));
    }
}
