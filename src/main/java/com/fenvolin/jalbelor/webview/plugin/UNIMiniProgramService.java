/*
 * Route service that opens a WeChat mini program from route extras. process passes the extras to
 * launchMiniProgram. That method first needs a top activity and an installed WeChat, then requires
 * non-empty "id" and "path" extras, and then sends a launch request. Every failed check returns
 * silently except missing WeChat, which shows an alert on the top activity. The route result
 * callback is not used.
 */
package com.fenvolin.jalbelor.webview.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.lib.design.widget.dialog.TextAlertDialog;
import com.fenvolin.lib.router.RouteIntent;
import com.fenvolin.lib.router.callback.IRouteResultCallback;
import com.fenvolin.lib.router.service.IRouteService;
import com.fenvolin.jalbelor.boostbus.api.IPageService;
import com.fenvolin.jalbelor.share.api.IWechatService;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.qualator.framework.Framework;
import com.qualator.framework.service.ILocalService;

public class UNIMiniProgramService implements IRouteService {

    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    @Override
    public void process(Context context, RouteIntent routeIntent, IRouteResultCallback iRouteResultCallback) {
        launchMiniProgram(routeIntent.getExtras());
    }

    private void launchMiniProgram(Bundle extras) {
        // Runs before the extras check, so the missing-WeChat alert appears even when extras are
        // absent.
        if (!checkWeixin()) return;
        if (extras == null) return;
        String userName = extras.getString("id");
        String path = extras.getString("path");
        String type = extras.getString("type");
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(path)) return;
        // Maps the type extra to the version: "1" gives 1, "2" gives 2, and anything else,
        // including null, stays 0.
        int miniType = 0;
        //默认值,正式版
        if ("1".equalsIgnoreCase(type)) {
            //测试版
            miniType = 1;
        } else if ("2".equalsIgnoreCase(type)) {
            //体验版
            miniType = 2;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(Framework.appContext(), WX_APP_ID, false);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        //原始ID
        req.userName = userName;
        //分享的sharepath
        req.path = path;
        //小程序版本
        req.miniprogramType = miniType;
        api.sendReq(req);
    }

    private boolean checkWeixin() {
        // Without the page service or a top activity there is no place to show the alert, so the
        // launch is abandoned.
        ILocalService localService = Framework.service("page_service");
        if (localService == null) return false;
        IPageService pageService = (IPageService) localService;
        Activity activity = pageService.getTopActivity();
        if (activity == null) return false;
        IWechatService wechatService = Framework.service("wx_service");
        if (!wechatService.isInstalled()) {
            TextAlertDialog.Builder mBuilder = new TextAlertDialog.Builder(activity);
            mBuilder.setMessage("请先安装微信才能打开");
            mBuilder.setPositiveButton("好", null);
            mBuilder.show();
            return false;
        }
        return true;
    }
}
