package com.qualator.lib.webview.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvolin.jalbelor.webview.web.JSBridgeInterceptor;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Url checks of the web view client: network urls, file urls that reach the app's private data,
 * and the hosts trusted for an SSL warning.
 */
public class WDUrlCheck {

    /**
     * The module's own domains: hosts that the JS bridge white list takes.
     */
    private static final Pattern TRUST_HOST = Pattern.compile(JSBridgeInterceptor.DEAFAULT_WHITE_LIST);

    /** http or https (any case). */
    public static boolean isNetworkUri(Uri uri) {
        if (uri == null || uri.getScheme() == null) {
            return false;
        }
        String scheme = uri.getScheme().toLowerCase(Locale.US);
        return "http".equals(scheme) || "https".equals(scheme);
    }

    private static boolean isFileUrl(String url) {
        return !TextUtils.isEmpty(url) && url.trim().toLowerCase(Locale.US).startsWith("file:");
    }

    /**
     * A file url must not reach other files from its page: file and universal access from file
     * urls are switched off before it loads.
     */
    public static void checkAllowFileAccessFromFileURLs(com.tencent.smtt.sdk.WebSettings settings, String url) {
        if (settings != null && isFileUrl(url)) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
    }

    public static void checkAllowFileAccessFromFileURLs(android.webkit.WebSettings settings, String url) {
        if (settings != null && isFileUrl(url)) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
    }

    /**
     * True for a file url whose (canonical) path lies in the app's private data directory.
     */
    public static boolean isDangerFileUrl(Context context, String url) {
        if (context == null || !isFileUrl(url)) {
            return false;
        }
        String path = Uri.parse(url.trim()).getPath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            String canonical = new File(path).getCanonicalPath();
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator)
                    || canonical.startsWith("/data/data/" + context.getPackageName())
                    || canonical.startsWith("/data/user/0/" + context.getPackageName());
        } catch (IOException e) {
            // A path that cannot be resolved is not loaded.
            return true;
        }
    }

    /** True when the host belongs to the trusted domains. */
    public static boolean isTrustUrl(String host) {
        return !TextUtils.isEmpty(host) && TRUST_HOST.matcher("https://" + host.toLowerCase(Locale.US)).matches();
    }
}
