package com.fenvolin.jalbelor.webview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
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
import com.tencent.smtt.sdk.ValueCallback;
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
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** B4-B6, E3, E5, E6: what a page (or the engine under it) hands the web screens. */
@RunWith(RobolectricTestRunner.class)
public class WebPageEventsTest {

    private static final String PAGE = "https://h5.qq.com/test/page.html";

    @After
    public void clearConfig() {
        AppConfigAgent.setConfig(null);
    }

    private static BaseWebViewActivity web(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebViewActivity.class).putExtra("url", url);
        BaseWebViewActivity activity = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static boolean open(WebView view, String url) {
        return view.getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    private static String errorTitle(Activity activity) {
        return ((TextView) activity.findViewById(R.id.error_title_view)).getText().toString();
    }

    private static ShadowWebView engine(WebView view) {
        return shadowOf((android.webkit.WebView) view.getView());
    }

    /** Another app on the device that takes this action and scheme. */
    private static void installHandler(String action, String scheme) {
        ComponentName cn = new ComponentName("com.other." + scheme, "com.other." + scheme + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(cn);
        pm.addIntentFilterForActivity(cn, filter);
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The activity started for result with this request code (others, e.g. the permission request, skipped). */
    private static ShadowActivity.IntentForResult startedFor(Activity activity, int requestCode) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null && next.requestCode != requestCode) { }
        return next;
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    // ---- B4 page errors ----

    @Test
    public void weakNetworkShowsTheRetryOverlayAndRetryReloads() {
        BaseWebViewActivity activity = web(PAGE);
        WebView view = activity.getWebView();
        View error = activity.findViewById(R.id.net_error_view);
        // an error of another address (a sub resource) leaves the page alone
        view.getWebViewClient().onReceivedError(view, -2, "dns", "https://h5.qq.com/other.js");
        assertEquals(View.GONE, error.getVisibility());

        view.getWebViewClient().onReceivedError(view, -8, "timeout", PAGE);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.webview_net_slowly),
                errorTitle(activity));
        View retry = error.findViewById(R.id.error_retry_view);
        assertEquals(View.VISIBLE, retry.getVisibility());

        retry.performClick();
        assertEquals(1, engine(view).getReloadInvocations());
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void badAddressOverlayHasNoRetryAndNoNetworkShowsRetry() {
        BaseWebViewActivity activity = web(PAGE);
        WebView view = activity.getWebView();
        View error = activity.findViewById(R.id.net_error_view);
        view.getWebViewClient().onReceivedError(view, -12, "bad url", PAGE);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.webview_net_illegal_address),
                errorTitle(activity));
        assertEquals(View.GONE, error.findViewById(R.id.error_retry_view).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // without network any error code of the page gives the retry overlay
        view.getWebViewClient().onReceivedError(view, -1, "any", PAGE);
        assertEquals(activity.getString(R.string.webview_net_slowly),
                errorTitle(activity));
        assertEquals(View.VISIBLE, error.findViewById(R.id.error_retry_view).getVisibility());
    }

    private static SslError sslError(final String cName) {
        return new SslError() {
            public SslCertificate getCertificate() { return new SslCertificate("CN=" + cName, "CN=ca", "2020-01-01", "2030-01-01"); }
            public boolean addError(int e) { return false; }
            public boolean hasError(int e) { return e == 3; }
            public int getPrimaryError() { return 3; }
            public String getUrl() { return PAGE; }
        };
    }

    @Test
    public void sslErrorOfACertificateForAnotherHostIsCancelledWithoutAsking() {
        // (the continue/cancel dialog of the page's own host is left out: see the report)
        WebView view = web(PAGE).getWebView();
        final List<String> calls = new ArrayList<>();
        view.getWebViewClient().onReceivedSslError(view, new SslErrorHandler() {
            public void proceed() { calls.add("proceed"); }
            public void cancel() { calls.add("cancel"); }
        }, sslError("other.example"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("[cancel]", calls.toString());
    }

    // ---- B5 links ----

    @Test
    public void telDialsAndMailtoWithoutMailAppToasts() {
        installHandler(Intent.ACTION_DIAL, "tel");
        BaseWebViewActivity activity = web(PAGE);
        WebView view = activity.getWebView();
        assertTrue(open(view, "tel:10086"));
        Intent dial = nextStarted(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        assertTrue(open(view, "mailto:a@h5.qq.com"));
        assertNull(nextStarted(activity));
        assertEquals(activity.getString(R.string.webview_warn_unsupported_email), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void outerSchemeLaunchesTheOtherAppAndConfiguredPageCloses() throws Exception {
        AppConfigAgent.setConfig(new JSONObject().put("system", new JSONObject().put("schemeFinishUrl", "https://h5.qq.com/test/")));
        installHandler(Intent.ACTION_VIEW, "otherapp");
        BaseWebViewActivity activity = web(PAGE);
        WebView view = activity.getWebView();
        assertTrue(open(view, "otherapp://open?id=1"));
        Intent launched = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, launched.getAction());
        assertEquals("otherapp://open?id=1", launched.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void configuredRedirectPrefixGoesToTheRouterAndOtherWebLinksLoadInPlace() throws Exception {
        AppConfigAgent.setConfig(new JSONObject().put("system", new JSONObject().put("url_new_ac", "https://h5.qq.com/a/,https://h5.qq.com/kf/")));
        BaseWebViewActivity activity = web(PAGE);
        WebView view = activity.getWebView();
        assertTrue(open(view, "https://h5.qq.com/kf/123"));
        Intent routed = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, routed.getAction());
        assertEquals("https://h5.qq.com/kf/123", routed.getDataString());
        assertEquals(PAGE, engine(view).getLastLoadedUrl());

        assertTrue(open(view, "https://h5.qq.com/next.html"));
        assertNull(nextStarted(activity));
        assertEquals("https://h5.qq.com/next.html", engine(view).getLastLoadedUrl());
    }

    @Test
    public void innerLinkTwelveOpensAnInstalledAppAndOtherTypesGoToJumpHelper() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.other.shop";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        installHandler(Intent.ACTION_VIEW, "otherapp");
        BaseWebViewActivity activity = web(PAGE);
        WebView view = activity.getWebView();
        assertTrue(view.getWebViewClient().shouldOverrideUrlLoading(view,
                "jalbelor://jump?type=12&packagename=com.other.shop&cmd=otherapp%3A%2F%2Fitem%3Fid%3D7"));
        assertEquals("otherapp://item?id=7", nextStarted(activity).getDataString());

        assertTrue(view.getWebViewClient().shouldOverrideUrlLoading(view,
                "jalbelor://jump?type=3&url=https%3A%2F%2Fh5.qq.com%2Fb&title=B"));
        Intent page = nextStarted(activity);
        assertEquals(BaseWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://h5.qq.com/b", page.getStringExtra("url"));
    }

    @Test
    public void innerLink341PicksUploadsAndCallsThePageBack() throws Exception {
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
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
            BaseWebViewActivity activity = web(PAGE);
            final WebView view = activity.getWebView();
            assertTrue(open(view, "jalbelor://jump?type=341&callback=onPic"));
            ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(65313, pick.requestCode);
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

            File image = File.createTempFile("pic", ".jpg");
            ArrayList<String> paths = new ArrayList<>();
            paths.add(image.getPath());
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("imgs", paths));
            waitFor(() -> engine(view).getLastLoadedUrl().startsWith("javascript:"));
            assertEquals("javascript:onPic(\"https://h5.qq.com/img/1.jpg\")", engine(view).getLastLoadedUrl());
        } finally {
            server.stop(0);
        }
    }

    // ---- B6 long press, downloads, file input ----

    @Test
    public void longPressOnAnImageSavesItToLocal() throws Exception {
        BaseWebViewActivity activity = web(PAGE);
        android.webkit.WebView engine = (android.webkit.WebView) activity.getWebView().getView();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String data = "data:image/png;base64," + android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP);
        shadowOf(engine).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, data));
        assertTrue(shadowOf(engine).getOnLongClickListener().onLongClick(engine));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.webview_pic_save_to_local), dialog.getListView().getAdapter().getItem(0).toString());
        shadowOf(dialog).clickOnItem(0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("图片已成功保存到图库", ShadowToast.getTextOfLatestToast());
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "images");
        assertEquals(1, dir.listFiles().length);
    }

    @Test
    public void longPressOnTextShowsNothing() {
        BaseWebViewActivity activity = web(PAGE);
        android.webkit.WebView engine = (android.webkit.WebView) activity.getWebView().getView();
        shadowOf(engine).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.EDIT_TEXT_TYPE, null));
        assertFalse(shadowOf(engine).getOnLongClickListener().onLongClick(engine));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void downloadIsHandedToAnotherApp() {
        installHandler(Intent.ACTION_VIEW, "https");
        BaseWebViewActivity activity = web(PAGE);
        engine(activity.getWebView()).getDownloadListener()
                .onDownloadStart("https://h5.qq.com/f/app.apk", "UA", "attachment", "application/vnd.android.package-archive", 10L);
        Intent view = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://h5.qq.com/f/app.apk", view.getDataString());
    }

    private static WebChromeClient.FileChooserParams imageParams() {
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
        BaseWebViewActivity activity = web(PAGE);
        WebView view = activity.getWebView();
        final List<Uri[]> answers = new ArrayList<>();
        assertTrue(view.getWebChromeClient().onShowFileChooser(view, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) { answers.add(value); }
        }, imageParams()));
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        ShadowLooper.idleMainLooper();

        ShadowActivity.IntentForResult pick = startedFor(activity, 65297);
        File image = File.createTempFile("pick", ".jpg");
        new FileOutputStream(image).close();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(image.getPath());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(com.qualator.lib.piston.Piston.EXTRA_RESULT_PATHS, paths));
        assertEquals(1, answers.size());
        assertEquals(Uri.fromFile(image), answers.get(0)[0]);
    }

    @Test
    public void fileInputRefusedPermissionAnswersNull() {
        BaseWebViewActivity activity = web(PAGE);
        WebView view = activity.getWebView();
        final List<Uri[]> answers = new ArrayList<>();
        view.getWebChromeClient().onShowFileChooser(view, value -> answers.add(value), imageParams());
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        ShadowLooper.idleMainLooper();
        assertNull(startedFor(activity, 65297));
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    // ---- E3, E5, E6 ----

    @Test
    public void paySdkScreenOpensPayEntryPageAndReturnsTheJsonResult() throws Exception {
        SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT)
                .edit().putString("sp_key_unit_account_shopId", "s1").putString("sp_key_unit_account_wduss", "u1").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPaySDKServiceActivity.class).putExtra("params", "{\"o\":1}");
        WebPaySDKServiceActivity activity = Robolectric.buildActivity(WebPaySDKServiceActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pay = shadow.getNextStartedActivityForResult();
        assertEquals("PayEntryPage", pay.intent.getAction());
        assertTrue(pay.intent.getBooleanExtra("isSeller", false));
        assertEquals("s1", pay.intent.getStringExtra("userId"));
        assertEquals("u1", pay.intent.getStringExtra("uss"));
        assertEquals("{\"o\":1}", pay.intent.getStringExtra("params"));

        com.fenvolin.payment.api.WDPayJSONResult result = new com.fenvolin.payment.api.WDPayJSONResult();
        result.code = "0";
        result.message = "paid";
        shadow.receiveResult(pay.intent, Activity.RESULT_OK, new Intent().putExtra("result", result));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        JSONObject json = new JSONObject(shadow.getResultIntent().getStringExtra("$flat$"));
        assertEquals("paid", json.getString("message"));
        assertEquals("0", json.getString("code"));
    }

    @Test
    public void scanResultReachesThePage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewScancodePopup.class).putExtra("url", PAGE);
        WebViewScancodePopup popup = Robolectric.buildActivity(WebViewScancodePopup.class, intent).setup().get();
        FrameLayout group = popup.findViewById(R.id.scanner_group);
        com.journeyapps.barcodescanner.BarcodeView scanner = (com.journeyapps.barcodescanner.BarcodeView) group.getChildAt(0);
        com.journeyapps.barcodescanner.BarcodeCallback callback = ReflectionHelpers.getField(scanner, "callback");
        callback.barcodeResult(new com.journeyapps.barcodescanner.BarcodeResult(
                new com.google.zxing.Result("6901234567892", null, null, com.google.zxing.BarcodeFormat.EAN_13), null));
        ShadowLooper.idleMainLooper();
        FrameLayout container = popup.findViewById(R.id.webview_container);
        WebView web = (WebView) container.getChildAt(0);
        assertEquals("javascript:window.WDJSBridge&&WDJSBridge.receive(\"h5_barcode_scan\",\"scanResult\",{\"barcode\":\"6901234567892\"})",
                engine(web).getLastEvaluatedJavascript());
    }

    @Test
    public void x5VideoScreenStartsFromItsActionAndDropsTheShareButton() {
        Intent play = new Intent("com.tencent.smtt.tbs.video.PLAY").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ComponentName target = play.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        assertEquals(WDTBSVideoActivity.class.getName(), target.getClassName());
        WDTBSVideoActivity activity = Robolectric.buildActivity(WDTBSVideoActivity.class, play.setComponent(target)).setup().get();
        assertFalse(activity.isFinishing());

        // the player adds its top bar: back (square icon) ... share (wide icon)
        Context c = activity;
        LinearLayout bar = new LinearLayout(c);
        ImageView back = new ImageView(c);
        back.setImageDrawable(new BitmapDrawable(c.getResources(), Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888)));
        ImageView share = new ImageView(c);
        share.setImageDrawable(new BitmapDrawable(c.getResources(), Bitmap.createBitmap(48, 24, Bitmap.Config.ARGB_8888)));
        bar.addView(back);
        bar.addView(share);
        FrameLayout player = new FrameLayout(c);
        player.addView(bar);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(player);
        assertEquals(1, bar.getChildCount());
        assertTrue(bar.getChildAt(0) == back);
    }
}
