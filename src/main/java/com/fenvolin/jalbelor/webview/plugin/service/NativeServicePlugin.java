/*
 * Forwards a fixed list of JS bridge service identifiers to router services of the same name and
 * relays each answer to the JS callback. Params are converted from org.json through fastjson into
 * a Bundle for the route intent, and the router's result bundle is turned back into JSON text. A
 * RESULT_OK result becomes onSuccess with the parsed object. Any other result code becomes onFail
 * with the raw text, and a routing exception becomes onFail with its message.
 */
package com.fenvolin.jalbelor.webview.plugin.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenvolin.lib.router.KDRouter;
import com.fenvolin.lib.router.RouteIntent;
import com.fenvolin.lib.router.callback.IRouteResultCallback;
import com.fenvolin.jalbelor.base.util.JSONUtil;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.qualator.lib.wdjsbridge.interfaces.IActivityPlugin;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeServicePlugin extends BasePlugin implements IActivityPlugin {

    public NativeServicePlugin(Activity activity, CallbackManager callbackManager) {
        super(activity, callbackManager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public String module() {
        return "service";
    }

    @Override
    public List<String> identifiers() {
        // Each name here must match a router service registered under the same name, because
        // handle passes the identifier straight to KDRouter.service.
        List identifiers = new ArrayList<String>();
        identifiers.add("ShareService");
        identifiers.add("SharePopupViewService");
        identifiers.add("SharePanelService");
        identifiers.add("WeexShareService");
        identifiers.add("ACRefreshTokenService");
        identifiers.add("ACUpdateCookieService");
        identifiers.add("UNILocationService");
        identifiers.add("VFUserCertService");
        identifiers.add("IMChatService");
        identifiers.add("IMGroupChatService");
        identifiers.add("UNIParseVideoService");
        identifiers.add("UNISelectVideoService");
        identifiers.add("UNIRecordVideoService");
        identifiers.add("GoodsImageTextShareService");
        identifiers.add("GoodsShareService");
        identifiers.add("ACLogoutService");
        identifiers.add("UNIVideoCenterService");
        identifiers.add("UNIPreviewVideoService");
        identifiers.add("UNIVideoManagerService");
        identifiers.add("UNIVideoDownloadService");
        identifiers.add("UNIMiniProgramService");
        identifiers.add("UNIDetailPanelService");
        identifiers.add("UNIPlayVideoService");
        identifiers.add("UNIDetailRichTextService");
        identifiers.add("UNIDetailPictureLinkService");
        identifiers.add("UNIDetailPicturePanelService");
        identifiers.add("UNIDetailTemplateSaveService");
        identifiers.add("gobackToAppPageService");
        identifiers.add("ExpressPrintTestService");
        identifiers.add("ExpressPrintService");
        identifiers.add("UNISaveThirdLocalDataService");
        identifiers.add("UNIGetThirdLocalDataService");
        return identifiers;
    }

    @Override
    public void handle(final String identifier, JSONObject params, final ICallback callback) {
        // Params are serialized and reparsed with fastjson because JSONUtil works on fastjson
        // objects. Nested values become Bundle extras by that utility's own rules.
        Bundle bd = JSONUtil.parseJsonToBundle(JSON.parseObject(params.toString()));

        // The route is dispatched with the plugin's activity as context. Its result reaches the JS
        // side only through the callback below.
        KDRouter.service(identifier)
                .putExtras(bd)
                .setCallback(new IRouteResultCallback() {
                    @Override
                    public void onResult(RouteIntent routeIntent, int resultCode, Bundle bundle) {
                        // Converted before the result code is checked so that both branches use
                        // the same text.
                        String bundStr = JSONUtil.convertBundleToString(bundle);
                        if (resultCode == Activity.RESULT_OK) {
                            // Stays null when the bundle text is empty or cannot be parsed as a
                            // JSON object, so onSuccess may receive null. Parse errors are only
                            // printed, not reported to JS.
                            JSONObject job = null;
                            if (!TextUtils.isEmpty(bundStr)) {
                                try {
                                    job = new JSONObject(bundStr);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            callback.onSuccess(job);
                        } else {
                            // Every non-OK code, including RESULT_CANCELED, sends the bundle text
                            // as the failure message, and that text may be empty.
                            callback.onFail(bundStr);
                        }


                    }


                    @Override
                    public void onException(RouteIntent routeIntent, Exception e) {
                        callback.onFail(e.getMessage());

                    }
                })
        .action(getActivity());
    }
}
