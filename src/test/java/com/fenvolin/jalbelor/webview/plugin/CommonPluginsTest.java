/*
 * Drives the bridge handlers the way a page calls them and checks each answer or side effect under
 * Robolectric. Handlers that every page has go through PluginTestSupport, which passes a kdbridge
 * URL to JSBridgeInterceptor and records the callback scripts it loads. Handlers that the web
 * screen adds go through a real BaseWebViewActivity built by screen(): send() feeds it the bridge
 * URL, and answer() parses the web view's last loaded URL back into JSON. Handlers that answer
 * later are polled with waitFor, which sleeps and drains the main looper in turns so background
 * work can post its answer. Image tests supply a generated PNG data URL, or a small temp file
 * given as the picker's result.
 */
package com.fenvolin.jalbelor.webview.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;

import com.fenvolin.android.lib.wdutils.WDPreferenceUtils;
import com.fenvolin.jalbelor.framework.SharedStorage;
import com.fenvolin.jalbelor.webview.R;
import com.fenvolin.jalbelor.webview.ui.activity.BaseWebViewActivity;
import com.fenvolin.jalbelor.webview.ui.imageshare.ImageShareDialog;
import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.qualator.lib.piston.Piston;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** C-jobs not covered elsewhere: each handler called as a page calls it, its answer or action checked. */
@RunWith(RobolectricTestRunner.class)
public class CommonPluginsTest {

    /**
     * This is the same address as PluginTestSupport.PAGE_URL. The webView page test compares the
     * started intent's url extra with it.
     */
    private static final String PAGE = "https://h5.qq.com/test/page.html";
    /**
     * Every callback script starts with this text. answer() uses it to tell a bridge answer apart
     * from the page load itself, which starts with PAGE.
     */
    private static final String PREFIX = "javascript:window.WDJSBridge&&WDJSBridge.callback(";

    /**
     * A malformed literal in a test body throws JSONException, which fails that test.
     */
    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    /**
     * Each call builds a new activity, so a test that needs two screens, such as the camera cases,
     * calls this twice.
     */
    private static BaseWebViewActivity screen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebViewActivity.class)
                .putExtra("url", PAGE).putExtra("title", "T");
        BaseWebViewActivity activity = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
        // Posted work from setup has run before the test sends its first bridge call.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Sends the bridge call to the shown screen, as its web view does. */
    private static void send(BaseWebViewActivity activity, String identifier, String param) throws Exception {
        // A false return means the URL was not taken as a bridge call, and the assertion fails.
        // The param JSON is URL-encoded so that braces, quotes and a data URL's characters survive
        // the query string. The callback id is always cb1, because answer() only reads the last
        // loaded URL.
        assertTrue(activity.handleBridgeUrl("kdbridge://WDJSBridge/" + identifier + "?param="
                + URLEncoder.encode(param, "UTF-8") + "&callbackId=cb1"));
        // Drains posted work so that a handler answering on the main thread has loaded its
        // callback before the caller checks it.
        ShadowLooper.idleMainLooper();
    }

    /** The last answer the screen's web view loaded, or null (after it the shadow's getUrl() is that script). */
    private static JSONObject answer(BaseWebViewActivity activity) throws Exception {
        // The cast assumes the wrapper's view is the platform WebView, whose Robolectric shadow
        // records loaded URLs.
        String url = Shadows.shadowOf((android.webkit.WebView) activity.getWebView().getView()).getLastLoadedUrl();
        if (url == null || !url.startsWith(PREFIX)) {
            return null;
        }
        // This strips the prefix, the quoted callback id up to the first comma, and the closing
        // parenthesis. For example, callback("cb1",{"status":"success"}) yields
        // {"status":"success"}. The first comma is always the separator, because the prefix and
        // cb1 contain no comma.
        return new JSONObject(url.substring(url.indexOf(',') + 1, url.length() - 1));
    }

    /**
     * If no answer comes within the wait, this returns null, and the caller's next dereference
     * fails the test.
     */
    private static JSONObject awaitAnswer(final BaseWebViewActivity activity) throws Exception {
        waitFor(() -> answer(activity) != null);
        return answer(activity);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 100 rounds of 50 ms, about five seconds. The condition is checked before each
        // sleep, so a condition that is already true costs no wait. When time runs out the loop
        // ends silently, so callers assert the state afterwards.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            // Draining the looper each round lets results posted from background threads reach the
            // main thread.
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Gives handlers a 4x4 PNG that loads without any network access. NO_WRAP keeps the base64 on
     * one line, so the data URL has no line breaks.
     */
    private static String pngDataUrl() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static String imageFile() throws Exception {
        // The file is created under the app's cache dir, so the picked path is readable by the
        // app. Its three bytes only give the upload and answer paths something to carry.
        File file = File.createTempFile("pick", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        java.nio.file.Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file.getAbsolutePath();
    }

    /**
     * Builds a picker result in the form the handlers read: a string list of chosen paths under
     * Piston.EXTRA_RESULT_PATHS.
     */
    private static Intent picked(String path) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        return new Intent().putStringArrayListExtra(Piston.EXTRA_RESULT_PATHS, paths);
    }

    // --- handlers every page has (JSBridgeInterceptor) ---

    @Test
    public void callWeChatAnswersMinusOneWhenWeChatCannotOpen() throws Exception {
        PluginTestSupport page = new PluginTestSupport();
        // The overall status is still success. Only the nested result value of -1 shows that
        // WeChat did not open.
        JSONObject answer = page.callAndAnswer("WDJSBridge", "callWeChat", new JSONObject());
        assertEquals("success", answer.getString("status"));
        assertEquals("-1", answer.getJSONObject("result").getString("result"));
    }

    @Test
    public void popWebViewClosesThePageWithoutAnswer() throws Exception {
        PluginTestSupport page = new PluginTestSupport();
        // A null answer means no callback script was loaded at all before the host was finishing.
        assertNull(page.callAndAnswer("WDJSBridge", "popWebView", new JSONObject()));
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void preventCheatStoresTheShopUserFlagAndCloses() throws Exception {
        // The handler reads the shop and user ids from account storage, so they are stored first.
        // The flag key joins them shop first, as 12_34 in the expected key shows.
        SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).edit()
                .putString("sp_key_unit_account_userId", "34").putString("sp_key_unit_account_shopId", "12").commit();
        PluginTestSupport page = new PluginTestSupport();
        page.call("WDJSBridge", "preventCheat", new JSONObject());
        assertTrue(WDPreferenceUtils.loadBoolean(page.activity, "sp_key_PreventCheat_Flag_12_34", false));
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void popOpenPageOpensThePageAndCloses() throws Exception {
        PluginTestSupport page = new PluginTestSupport();
        // The page name becomes the started intent's action and each params entry becomes an
        // extra. No answer is checked, since the host is closing.
        page.call("WDJSBridge", "popOpenPage", json("{\"page\":\"MNListPage\",\"params\":{\"id\":\"7\"}}"));
        Intent started = Shadows.shadowOf(page.activity).getNextStartedActivity();
        assertEquals("MNListPage", started.getAction());
        assertEquals("7", started.getStringExtra("id"));
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void pageAliasOpensThePageAndItsResultAnswersTheCallback() throws Exception {
        PluginTestSupport page = new PluginTestSupport();
        // Under the page module, the identifier is a page name. The page is started for result,
        // and the callback is held until the result arrives.
        String id = page.call("page", "MNListPage", json("{\"k\":\"v\"}"));
        ShadowActivity shadow = Shadows.shadowOf(page.activity);
        Intent started = shadow.getNextStartedActivityForResult().intent;
        assertEquals("MNListPage", started.getAction());
        assertEquals("v", started.getStringExtra("k"));
        // Nothing has been answered yet, because the callback waits for the started page's result.
        assertNull(page.answer(id));
        // The result intent's extras become the answer's result fields, so picked=9 appears under
        // result.
        shadow.receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("picked", "9"));
        ShadowLooper.idleMainLooper();
        JSONObject answer = page.answer(id);
        assertEquals("success", answer.getString("status"));
        assertEquals("9", answer.getJSONObject("result").getString("picked"));
    }

    @Test
    public void webViewPageOpensTheWebScreenAndAFlatResultIsUnwrapped() throws Exception {
        PluginTestSupport page = new PluginTestSupport();
        // The webView alias opens BaseWebViewActivity itself, with the url param passed on as its
        // url extra.
        String id = page.call("page", "webView", json("{\"url\":\"" + PAGE + "\"}"));
        ShadowActivity shadow = Shadows.shadowOf(page.activity);
        Intent started = shadow.getNextStartedActivityForResult().intent;
        assertEquals(BaseWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(PAGE, started.getStringExtra("url"));
        // The $flat$ extra holds a JSON string. The handler parses it into the result object, so k
        // is read directly from result.
        shadow.receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("$flat$", "{\"k\":\"v\"}"));
        ShadowLooper.idleMainLooper();
        assertEquals("v", page.answer(id).getJSONObject("result").getString("k"));
    }

    @Test
    public void payServicePageAnswersCancelAndRouteBackOpensNothing() throws Exception {
        PluginTestSupport page = new PluginTestSupport();
        String id = page.call("service", "UNIPayService", new JSONObject());
        ShadowActivity shadow = Shadows.shadowOf(page.activity);
        // Runs whichever activity the manifest resolves for the started intent and returns its
        // result code and intent. The test expects that outcome to be answered as cancel.
        PluginTestSupport.runStartedPage(page.activity, shadow.getNextStartedActivityForResult().intent);
        assertEquals("cancel", page.answer(id).getString("status"));

        // routeAction back answers success at once and starts no page, as the null check below
        // confirms.
        JSONObject back = page.callAndAnswer("page", "MNListPage", json("{\"routeAction\":\"back\"}"));
        assertEquals("success", back.getString("status"));
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void sdkPayServiceGetDeviceInfoAnswersTheDevice() throws Exception {
        PluginTestSupport page = new PluginTestSupport();
        // UNISDKPayService dispatches on params.action. getDeviceInfo answers during the call, so
        // callAndAnswer needs no wait.
        JSONObject answer = page.callAndAnswer("service", "UNISDKPayService",
                json("{\"params\":{\"action\":\"getDeviceInfo\"}}"));
        assertEquals("success", answer.getString("status"));
        JSONObject result = answer.getJSONObject("result");
        assertEquals("android", result.getString("platform"));
        assertEquals(page.activity.getPackageName(), result.getString("packageName"));
        assertEquals(android.os.Build.VERSION.SDK_INT, result.getInt("deviceBuildVersion"));
    }

    @Test
    public void sdkPayServiceFaceVerifyAnswersTheLoginError() throws Exception {
        PluginTestSupport page = new PluginTestSupport();
        // The answer has an outer code of "0" with an error object nested inside, which carries
        // code "-1" and its reason text.
        JSONObject answer = page.callAndAnswer("service", "UNISDKPayService",
                json("{\"params\":{\"action\":\"faceVerify\",\"inputData\":{\"faceId\":\"f1\"}}}"));
        assertEquals("success", answer.getString("status"));
        JSONObject result = answer.getJSONObject("result");
        assertEquals("0", result.getString("code"));
        assertEquals("-1", result.getJSONObject("error").getString("code"));
        assertEquals("face verification unavailable", result.getJSONObject("error").getString("reason"));
    }

    // --- handlers the web screen adds (WebViewFragment) ---

    @Test
    public void setPageTitleShowsTheTitle() throws Exception {
        BaseWebViewActivity activity = screen();
        // The new title shows on the top bar, and the answer is success with a null result.
        send(activity, "setPageTitle", "{\"title\":\"New\"}");
        assertEquals("New", activity.getTopbar().getTitle().toString());
        JSONObject answer = answer(activity);
        assertEquals("success", answer.getString("status"));
        assertTrue(answer.isNull("result"));
    }

    @Test
    public void webPageOptionsPutCopyLinkAtTheShareEntryAfterSkippedEntries() throws Exception {
        BaseWebViewActivity activity = screen();
        // Four entries go in, but the menu ends with three items, R, copy link and Share. So the
        // type 9 entry and one of the two identical R entries add nothing, and copy link is placed
        // ahead of the share entry.
        send(activity, "webPageOptions", "{\"options\":[{\"type\":9},{\"type\":0,\"title\":\"R\"},{\"type\":0,\"title\":\"R\"},"
                + "{\"type\":2,\"title\":\"Share\",\"param\":{\"title\":\"T\"}}]}");
        android.view.Menu menu = activity.getTopbar().getMenu();
        assertEquals(3, menu.size());
        assertEquals("R", menu.getItem(0).getTitle().toString());
        assertEquals(activity.getString(R.string.webview_copy_link), menu.getItem(1).getTitle().toString());
        assertEquals("Share", menu.getItem(2).getTitle().toString());
    }

    @Test
    public void statusBarHeightAnswersTheBars() throws Exception {
        BaseWebViewActivity activity = screen();
        send(activity, "statusBarHeight", "{}");
        JSONObject result = answer(activity).getJSONObject("result");
        // These are the values expected under the test's default display: 24 for the status bar, 0
        // for the home bar, and the string "0" for the concave flag.
        assertEquals(24, result.getInt("statusBarHeight"));
        assertEquals(0, result.getInt("homeBarHeight"));
        assertEquals("0", result.getString("isConcaveScreen"));
    }

    @Test
    public void imageShareDialogShowsTheImageAndSavesIt() throws Exception {
        BaseWebViewActivity activity = screen();
        // Success is answered when the dialog opens. The image loads afterwards, so the test waits
        // for the save button to become enabled before using the share buttons.
        send(activity, "imageShareDialog", new JSONObject().put("title", "S").put("image", pngDataUrl()).toString());
        assertEquals("success", answer(activity).getString("status"));
        final ImageShareDialog dialog = (ImageShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        waitFor(() -> dialog.findViewById(R.id.share_to_save).isEnabled());
        assertTrue(dialog.findViewById(R.id.share_to_wx_group).isEnabled());
        assertEquals(View.GONE, dialog.findViewById(R.id.loading_view).getVisibility());

        // save: the copy is left on disk and the toast names it
        dialog.findViewById(R.id.share_to_save).performClick();
        // The save finishes later, so the test waits for the toast that reports it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Formatting the message with an empty path yields its fixed prefix. The rest of the toast
        // is the saved file's path, which must exist as a file.
        String prefix = activity.getString(R.string.webview_pic_save_to_local_succeed, "");
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith(prefix) && toast.length() > prefix.length());
        assertTrue(new File(toast.substring(prefix.length())).isFile());
    }

    @Test
    public void imageShareDialogShowsTheRetryViewWhenTheImageFailsToLoad() throws Exception {
        BaseWebViewActivity activity = screen();
        // An empty image string cannot be loaded, so the dialog shows its retry view and save
        // stays disabled.
        send(activity, "imageShareDialog", "{\"title\":\"S\",\"image\":\"\"}");
        final ImageShareDialog dialog = (ImageShareDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> dialog.findViewById(R.id.load_fail_view).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.load_fail_view).getVisibility());
        assertFalse(dialog.findViewById(R.id.share_to_save).isEnabled());
    }

    @Test
    public void saveImageToAlbumAnswersZeroWhenSaved() throws Exception {
        BaseWebViewActivity activity = screen();
        send(activity, "saveImageToAlbum", new JSONObject().put("url", pngDataUrl()).toString());
        // Nothing is answered right after the call because the save completes later. awaitAnswer
        // then waits for result 0.
        assertNull(answer(activity));
        assertEquals(0, awaitAnswer(activity).getJSONObject("result").getInt("result"));
    }

    @Test
    public void saveImageToAlbumAnswersMinusOneWhenTheImageFailsToLoad() throws Exception {
        BaseWebViewActivity activity = screen();
        // The empty url fails to load and is answered as result -1.
        send(activity, "saveImageToAlbum", "{\"url\":\"\"}");
        assertEquals(-1, awaitAnswer(activity).getJSONObject("result").getInt("result"));
    }

    @Test
    public void selectUploadImageUploadsThePickedImageAndAnswersItsUrl() throws Exception {
        // A local HTTP server on a free port answers every path with status code 0 and a fixed
        // image URL, which the handler returns in data.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = "{\"status\":{\"code\":0,\"message\":\"\"},\"result\":{\"url\":\"https://h5.qq.com/i.jpg\"}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            // Pointing the network base URL at the server makes the upload request reach it.
            AppConfigAgent.setConfig(json("{\"network\":{\"base_url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "\"}}"));
            BaseWebViewActivity activity = screen();
            send(activity, "selectUploadImage", "{\"type\":0,\"count\":1}");
            ShadowActivity.IntentForResult pick = Shadows.shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            // Type 0 starts a GET_CONTENT pick with request code 18.
            assertEquals(18, pick.requestCode);
            // Once the picked path arrives, the handler uploads the file and only then answers, so
            // awaitAnswer is used.
            Shadows.shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked(imageFile()));
            JSONObject result = awaitAnswer(activity).getJSONObject("result");
            assertEquals(0, result.getInt("result"));
            assertEquals("https://h5.qq.com/i.jpg", result.getJSONArray("data").getString(0));
        } finally {
            // Runs even if an assertion fails, so the server is stopped and the config is cleared
            // for the tests that follow.
            server.stop(0);
            AppConfigAgent.setConfig(null);
        }
    }

    @Test
    public void selectUploadImageCancelAnswersMinusTwoAndCameraNeedsThePermission() throws Exception {
        BaseWebViewActivity activity = screen();
        send(activity, "selectUploadImage", "{}");
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // Cancelling the pick answers result -2.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals(-2, answer(activity).getJSONObject("result").getInt("result"));

        // With CAMERA granted, type 1 starts image capture directly with request code 17, giving
        // an output URI for the photo.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BaseWebViewActivity other = screen();
        send(other, "selectUploadImage", "{\"type\":1,\"crop\":1,\"crop_width\":1,\"crop_height\":1}");
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(other).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(17, camera.requestCode);
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // the photo reaches the crop screen as a file: URI (here, as FileProvider keeps the first test's roots)
        Shadows.shadowOf(other).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = Shadows.shadowOf(other).getNextStartedActivityForResult();
        assertEquals(6709, crop.requestCode);
        assertEquals("file", crop.intent.getData().getScheme());
    }

    @Test
    public void chooseImageAnswersThePickedPaths() throws Exception {
        BaseWebViewActivity activity = screen();
        send(activity, "chooseImage", "{\"type\":0,\"ratio\":0}");
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        // Type 0 with ratio 0 starts its pick with request code 48.
        assertEquals(48, pick.requestCode);
        String path = imageFile();
        Shadows.shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked(path));
        ShadowLooper.idleMainLooper();
        JSONObject answer = answer(activity);
        assertEquals("success", answer.getString("status"));
        // The answered path is the picked path unchanged.
        assertEquals(path, answer.getJSONObject("result").getJSONArray("images").getString(0));
    }

    @Test
    public void chooseImageFailsOnCancelAndOnADeniedCamera() throws Exception {
        BaseWebViewActivity activity = screen();
        send(activity, "chooseImage", "{\"type\":0}");
        ShadowActivity shadow = Shadows.shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        // A cancelled pick puts its text in the top-level message field.
        assertEquals("user canceled", answer(activity).getString("message"));

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        BaseWebViewActivity other = screen();
        send(other, "chooseImage", "{\"type\":1}");
        // Type 1 asks for CAMERA first. The test replays a denial through
        // onRequestPermissionsResult, as the system would, and expects a fail answer.
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(other).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        other.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        JSONObject answer = answer(other);
        assertEquals("fail", answer.getString("status"));
        assertEquals("camera permission denied", answer.getString("message"));
    }
}
