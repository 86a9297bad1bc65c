// Stand-in for the app base's web page helper: opens the web screen through the page router and classifies URLs.
package com.fenvolin.jalbelor.base.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.jalbelor.boostbus.api.IBoostbusService;
import com.fenvolin.jalbelor.webview.web.JSBridgeInterceptor;
import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.qualator.framework.Framework;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public class WDWebPageHelper {
    /** The app's inner-link scheme: jalbelor://jump?type=<jump code>&<params>. */
    public static final String INNER_LINK_SCHEME = "jalbelor";
    /** Schemes the web view loads itself or this app handles; any other scheme belongs to another app. */
    private static final Set<String> IN_APP_SCHEMES = new HashSet<>(Arrays.asList("http", "https", "about",
            "javascript", "file", "data", "blob", "content", "ws", "wss", "kdbridge", "kdweidian", INNER_LINK_SCHEME));
    /** The same white list (setting jump_white_list.jsBridgeWhiteList.jsBridgeURL) the JS bridge uses. */
    private static final String DEFAULT_WHITE_LIST = JSBridgeInterceptor.DEAFAULT_WHITE_LIST;

    public static void openWebPage(Context context, Bundle extras) {
        IBoostbusService boostbus = Framework.service("boostbus_service");
        if (boostbus != null) {
            boostbus.openPage(context, "webView", extras);
        }
    }

    /** Opens the web screen; its result comes back to the callback under callbackId. */
    public static void openWebPage(Context context, Bundle extras, String callbackId,
                                   IBoostbusService.JSBridgePageCallback callback) {
        IBoostbusService boostbus = Framework.service("boostbus_service");
        if (boostbus != null) {
            boostbus.openPage(context, "webView", extras, callbackId, callback);
        }
    }

    public static boolean isInnerLinkJumpUrl(String url) {
        return INNER_LINK_SCHEME.equals(scheme(url));
    }

    /** A URL with a scheme that opens another app (not a web, bridge or inner-link URL). */
    public static boolean isJumpOutAppScheme(String url) {
        String scheme = scheme(url);
        return !TextUtils.isEmpty(scheme) && !IN_APP_SCHEMES.contains(scheme);
    }

    /** A web URL is safe when it matches the white list; non-web URLs are not websites and pass. */
    public static boolean isSafeUrl(String url) {
        String scheme = scheme(url);
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            return true;
        }
        String whiteList = AppConfigAgent.getConfigParamsByDefault(Framework.appContext(), DEFAULT_WHITE_LIST,
                "jump_white_list", "jsBridgeWhiteList", "jsBridgeURL");
        try {
            return Pattern.compile(whiteList).matcher(url).matches();
        } catch (Exception e) {
            return false;
        }
    }

    private static String scheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return scheme == null ? null : scheme.toLowerCase(Locale.ROOT);
    }
}
