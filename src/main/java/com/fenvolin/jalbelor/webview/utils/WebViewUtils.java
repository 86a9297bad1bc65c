/*
 * Looks up the "wx_service" service in the framework registry and reports its installed state,
 * giving false when no service is registered.
 */
package com.fenvolin.jalbelor.webview.utils;

import com.fenvolin.jalbelor.share.api.IWechatService;
import com.qualator.framework.Framework;

/**
 * webview 工具（微信相关）
 */
public class WebViewUtils {

    /**
     * 是否安装了微信；没有 wx_service 时按未安装处理
     */
    public static boolean isWeChatInstalled() {
        IWechatService wechatService = Framework.service("wx_service");
        return wechatService != null && wechatService.isInstalled();
    }
}
