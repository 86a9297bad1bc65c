/*
 * Handles in-app link URLs that web pages open: it reads the type query parameter and either calls
 * a native helper or hands the whole URL to the generic in-app jump. Image upload is the only
 * two-step flow. handleInnerLink stores the page's callback name and opens the picker, and
 * handleImageResult, which the host must call with activity results, uploads the first chosen
 * image. It then calls that JavaScript function with the uploaded URL. The loading callback wraps
 * the upload, and share requests go through the options manager.
 */
package com.fenvolin.jalbelor.webview.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.android.lib.wdutils.WDLocalBroadcastUitl;
import com.fenvolin.android.lib.wdutils.WDToastUtils;
import com.fenvolin.jalbelor.base.jump.JumpHelper;
import com.fenvolin.jalbelor.base.util.ImageUploadUtil;
import com.fenvolin.jalbelor.base.util.LogModule;
import com.fenvolin.jalbelor.base.util.SendStatisticsLog;
import com.fenvolin.jalbelor.base.util.WDWebPageHelper;
import com.fenvolin.jalbelor.image.api.IImageService;
import com.fenvolin.jalbelor.network.WDHttpUtils;
import com.fenvolin.jalbelor.webview.R;
import com.fenvolin.jalbelor.webview.cache.WebPageOptionsManager;
import com.fenvolin.jalbelor.webview.interfaces.ILoadingCallback;
import com.fenvolin.jalbelor.webview.model.WebPageShareInfo;
import com.fenvolin.jalbelor.webview.util.WebViewUtil;
import com.tencent.smtt.sdk.WebView;
import com.qualator.framework.Framework;
import com.qualator.lib.piston.Piston;

import java.util.ArrayList;

/**
 * Web端内链跳转
 */
public class WebJumpHandler {

    /**
     * Holds the JavaScript function name from the latest upload request; a newer request
     * overwrites it, and while it is "" upload results are ignored.
     */
    private String callbackName = "";
    private Activity activity;
    private WebView webView;
    private WebPageOptionsManager cacheManager;
    private ILoadingCallback loadingCallback;

    public WebJumpHandler(Activity activity, WebView webView, WebPageOptionsManager cacheManager, ILoadingCallback loadingCallback) {
        this.activity = activity;
        this.webView = webView;
        this.cacheManager = cacheManager;
        this.loadingCallback = loadingCallback;
    }

    /**
     * 处理Web页面内链（调用Native接口或跳转APP内其他页面）
     * 不是内链或缺少type参数时返回false
     */
    public boolean handleInnerLink(String url){
        // URLs that are not in-app links return false before any parsing.
        if (!WDWebPageHelper.isInnerLinkJumpUrl(url)) {
            return false;
        }
        // Query parameters become Bundle strings; an absent parameter reads as null.
        Bundle bundle = WDHttpUtils.parseParamsFromUrlToBundle(url);
        String type = bundle.getString("type");
        // An in-app link with a missing or empty type also returns false.
        if (!TextUtils.isEmpty(type)) {
            // Types are compared as strings; any value not listed here reaches JumpHelper with the
            // full URL.
            if ("12".equals(type)) {
                String packageName = bundle.getString("packagename");
                String cmd = bundle.getString("cmd");
                WebViewUtil.openAppIfInstalled(activity, packageName, cmd);
            } else if ("15".equals(type)) {
                String webUrl = bundle.getString("url");
                WebViewUtil.launchOtherApp(activity, webUrl);
            } else if ("28".equals(type)) {
                // 关闭Web页面
                activity.finish();
            } else if ("318".equals(type)) {
                // 分享
                WebPageShareInfo shareInfo = buildShareInfo(bundle);
                cacheManager.share(shareInfo);
            } else if ("337".equals(type)) {
                // 通知加入社区成功并关闭页面
                final Intent intent = new Intent();
                intent.setAction("com.fenvolin.jalbelor.action.JOIN_QUALATOR_COMMUNITY_SUCCESS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                WDLocalBroadcastUitl.sendBroadcast(activity, intent);
                activity.finish();
            } else if ("341".equals(type)) {
                // 选图上传，结果在handleImageResult中处理
                callbackName = bundle.getString("callback");
                int imageMaxWidth = ((IImageService) Framework.service("image_service")).getUploadImageMaxWidth();
                Piston.from(activity).choose().avatarMode(true).withCamera(true).compress(imageMaxWidth, -1).forResult(65313);
            } else if ("346".equals(type)) {
                String webSrc = bundle.getString("src");
                // The src parameter is logged before the share starts.
                SendStatisticsLog.sendUserLog(LogModule.WEBVIEW, R.string.flurry_200007, webSrc, null);
                String title = bundle.getString("title");
                String callback = bundle.getString("callback");
                String content = bundle.getString("content");
                WebViewUtil.shareMultiPics(activity, title, callback, content);
            } else if ("356".equals(type)) {
                String title = bundle.getString("title");
                String alertMessage = bundle.getString("content");
                // content is the alert text and content_ext is the text copied.
                String copyText = bundle.getString("content_ext");
                WebViewUtil.copyTextAndPromptWechat(activity, title,alertMessage, copyText);
            } else {
                // 端内跳转
                JumpHelper.jumpFromInnerLinker(activity, url);
            }
        } else {
            return false;
        }
        // Every recognized type, including the fallback jump, reports the link as handled.
        return true;
    }

    /**
     * 处理选图结果
     */
    public boolean handleImageResult(int requestCode, int resultCode, Intent data) {
        // Other request codes return false so the host can pass the result elsewhere.
        switch (requestCode) {
            case 65313:
                // 上传结果
                if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(callbackName)) {
                    ArrayList<String> paths = Piston.forChoosePath(data);
                    if (paths != null && !paths.isEmpty()) {
                        String picPath = paths.get(0);
                        // Both upload outcomes call finishLoading, so the indicator started here
                        // is always closed.
                        loadingCallback.startLoading();
                        ImageUploadUtil.uploadImage(activity, picPath, new ImageUploadUtil.ImageUploadCallback() {
                            @Override
                            public void onSuccess(String path, String url, String data) {
                                // 上传结果回调到web内
                                loadingCallback.finishLoading();
                                // The uploaded URL is passed as a quoted string argument: with
                                // callbackName onPic and URL U the page loads
                                // javascript:onPic("U").
                                webView.loadUrl(String.format("javascript:%s(\"%s\")", callbackName, url));
                            }

                            @Override
                            public void onFail(String path, Throwable throwable) {
                                loadingCallback.finishLoading();
                                // On failure only a toast is shown; the page's callback is not
                                // called.
                                WDToastUtils.show(Framework.appContext(), R.string.webview_select_pic_failed);
                            }
                        });
                    }
                }
                return true;
        }
        return false;
    }

    /**
     * Maps link parameters to share fields: url is the image URL and cmd is the page URL to share.
     */
    private WebPageShareInfo buildShareInfo(Bundle data) {
        WebPageShareInfo shareInfo = new WebPageShareInfo();
        shareInfo.setTitle(data.getString("title"));
        shareInfo.setContent(data.getString("content"));
        shareInfo.imageUrl = data.getString("url");
        shareInfo.url = data.getString("cmd");
        String val = data.getString("src");
        // src, scene and content_ext replace the object's defaults only when non-empty; the
        // remaining fields are assigned even when null.
        if(!TextUtils.isEmpty(val)) {
            shareInfo.src = val;
        }
        val = data.getString("scene");
        if(!TextUtils.isEmpty(val)) {
            shareInfo.scene = val;
        }
        val = data.getString("content_ext");
        if(!TextUtils.isEmpty(val)) {
            shareInfo.contentExt = val;
        }
        shareInfo.miniId = data.getString("mini_id");
        shareInfo.miniPath = data.getString("mini_path");
        shareInfo.miniWithShareTicket = data.getString("mini_withShareTicket");
        shareInfo.shareMode = data.getString("moments_mode");
        shareInfo.imgUrls = data.getString("img_urls");
        shareInfo.videoUrl = data.getString("video_url");
        return shareInfo;
    }
}
