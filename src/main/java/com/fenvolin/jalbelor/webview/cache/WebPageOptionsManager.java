/*
 * Keeps share data and menu option lists for each page URL of a WebView, and opens the
 * bottom-sheet share dialog. Every getter and setter without a url argument keys by
 * webView.getUrl() at call time, so the same call reads or writes a different entry after
 * navigation. refreshOptions and notifyShareInfoChanged both end in addShareOptions, which edits
 * an option list only once share info exists for the same URL. share stores its argument in
 * currentShareInfo, parses the channel list and shows the dialog. A channel click calls shareTo,
 * which builds a channel-specific ShareInfo, hands it to the IShareService and reports the outcome
 * to the info's callback.
 */
package com.fenvolin.jalbelor.webview.cache;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.fenvolin.jalbelor.base.util.LogModule;
import com.fenvolin.jalbelor.base.util.SendStatisticsLog;
import com.fenvolin.jalbelor.base.util.WDBusinessUtils;
import com.fenvolin.jalbelor.network.WDHttpUtils;
import com.fenvolin.jalbelor.share.api.IShareService;
import com.fenvolin.jalbelor.share.api.ShareHandleCallback;
import com.fenvolin.jalbelor.share.model.BuildWrapper;
import com.fenvolin.jalbelor.share.model.ShareInfo;
import com.fenvolin.jalbelor.share.model.ShareInfoTencent;
import com.fenvolin.jalbelor.share.model.ShareInfoWechat;
import com.fenvolin.jalbelor.share.model.ShareItem;
import com.fenvolin.jalbelor.share.model.ShareType;
import com.fenvolin.jalbelor.share.widget.ShareLayout;
import com.fenvolin.jalbelor.share.widget.bottomsheet.BottomSheetShareDialog;
import com.fenvolin.jalbelor.webview.R;
import com.fenvolin.jalbelor.webview.model.WebPageOption;
import com.fenvolin.jalbelor.webview.model.WebPageShareInfo;
import com.tencent.smtt.sdk.WebView;
import com.qualator.framework.Framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * webview页面分享数据处理
 */
public class WebPageOptionsManager {

    /**
     * Used for string resources, as the host of the share dialog and as the activity passed to the
     * share service.
     */
    private Activity activity;
    /**
     * Source of the current URL that keys both maps.
     */
    private WebView webView;

    public WebPageOptionsManager(Activity activity, WebView webView){
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * 当前url
     */
    public String getCurrentUrl(){
        // Null before any page is loaded; the URL-keyed getters then return null and the setters
        // store nothing.
        return webView.getUrl();
    }

    /**
     * Share info per page URL. Entries are never removed here, and a null info or an empty URL is
     * never stored.
     */
    private final HashMap<String, WebPageShareInfo> shareInfoMap = new HashMap<>();// 分享数据

    /**
     * 当前页面分享信息
     */
    public WebPageShareInfo getCurrentShareInfo(){
        return getShareInfo(getCurrentUrl());
    }

    public WebPageShareInfo getShareInfo(){
        return getCurrentShareInfo();
    }

    /**
     * 设置当前页面分享信息
     */
    public void setCurrentShareInfo(WebPageShareInfo shareInfo){
        putShareInfo(getCurrentUrl(), shareInfo);
    }

    public void setShareInfo(WebPageShareInfo shareInfo){
        setCurrentShareInfo(shareInfo);
    }

    /**
     * 分享信息变化后，补上复制链接和分享选项
     */
    public void notifyShareInfoChanged(){
        // Call after setting share info, so that an existing option list gains the copy-link and
        // share entries.
        addShareOptions();
    }

    /**
     * 获取页面分享信息
     */
    public WebPageShareInfo getShareInfo(String url){
        // An empty or null URL, e.g. before the WebView has loaded anything, yields null without a
        // map lookup.
        if(!TextUtils.isEmpty(url)){
            return shareInfoMap.get(url);
        }
        return null;
    }

    /**
     * 设置页面分享信息
     */
    public void putShareInfo(String url, WebPageShareInfo shareInfo){
        if(!TextUtils.isEmpty(url) && shareInfo != null){
            shareInfoMap.put(url, shareInfo);
        }
    }

    /**
     * Option lists per page URL. refreshOptions and addShareOptions later edit the stored list
     * object itself.
     */
    private HashMap<String, List<WebPageOption>> optionsMap = new HashMap<>();// 显示option数据

    /**
     * 当前页面显示option信息
     */
    public List<WebPageOption> getCurrentOptions(){
        return getOptions(getCurrentUrl());
    }

    public List<WebPageOption> getOptions(){
        return getCurrentOptions();
    }

    /**
     * 页面设置的option信息，空列表也保留（表示不显示任何选项）
     */
    public void setOptions(List<WebPageOption> options){
        // Unlike putOptions, this stores an empty list, so a page can ask for no options.
        // refreshOptions then sees a non-null list and adds nothing, and addShareOptions returns
        // on the empty list.
        String url = getCurrentUrl();
        if(!TextUtils.isEmpty(url) && options != null){
            optionsMap.put(url, options);
        }
    }

    /**
     * 设置当前页面显示option信息
     */
    public void setCurrentOptions(List<WebPageOption> options){
        putOptions(getCurrentUrl(), options);
    }

    /**
     * 获取页面显示option信息
     */
    public List<WebPageOption> getOptions(String url){
        if(!TextUtils.isEmpty(url)) {
            return optionsMap.get(url);
        }
        return null;
    }

    /**
     * 设置页面显示option信息
     */
    public void putOptions(String url, List<WebPageOption> options){
        // Empty lists are rejected here, so this path can't clear a page's options.
        if(!TextUtils.isEmpty(url) && options != null && !options.isEmpty()){
            optionsMap.put(url, options);
        }
    }

    /**
     * 确保默认的option数据源 -- 刷新
     */
    public void refreshOptions() {
        List<WebPageOption> options = getCurrentOptions();
        // Only a URL with no list at all gets the default one-item list holding the refresh entry.
        // An existing list, even an empty one, is kept.
        if(options == null){
            options = new ArrayList<>();
            WebPageOption webOption = new WebPageOption();
            webOption.type = WebPageOption.TYPE_REFRESH;
            webOption.title = activity.getString(R.string.webview_refresh);// "刷新"
            options.add(0, webOption);

            setCurrentOptions(options);
        }
        // Runs even when the list already existed, so the share entries appear once share info is
        // set for this URL.
        addShareOptions();
    }

    public void updatePageOptions() {
        refreshOptions();
    }

    /**
     * 添加分享数据源 -- 复制链接 + 分享
     */
    public void addShareOptions() {
        // Nothing is added until both share info and a non-empty option list exist for the current
        // URL.
        WebPageShareInfo shareInfo = getCurrentShareInfo();
        if(shareInfo == null){
            return;
        }
        List<WebPageOption> options = getCurrentOptions();
        if(options == null || options.isEmpty()){
            return;
        }
        // These hold the last index of each type, with -1 meaning absent. Null entries are
        // skipped.
        int webOptionShareIndex = -1;
        int webOptionLinkIndex = -1;
        int size = options.size();
        for (int i = 0; i < size; i++) {
            WebPageOption option = options.get(i);
            if(option == null){
                continue;
            }
            if(option.type == WebPageOption.TYPE_COPY_LINK){
                // 复制链接
                webOptionLinkIndex = i;
            }else if(option.type == WebPageOption.TYPE_SHARE){
                // 分享
                webOptionShareIndex = i;
            }
        }

        // With no share entry, copy-link (if missing) and then share are appended at the end.
        // Example: [refresh] becomes [refresh, copy link, share].
        if(webOptionShareIndex < 0){
            if (webOptionLinkIndex < 0) {
                // 复制链接
                WebPageOption webOption = new WebPageOption();
                webOption.type = WebPageOption.TYPE_COPY_LINK;
                webOption.title = activity.getString(R.string.webview_copy_link);// "复制链接"
                options.add(webOption);
            }
            // 分享
            WebPageOption webOption = new WebPageOption();
            webOption.type = WebPageOption.TYPE_SHARE;
            webOption.title = activity.getString(R.string.webview_share);// "分享"
            options.add(webOption);
        }else{
            if(webOptionLinkIndex < 0){
                // 复制链接
                WebPageOption webOption = new WebPageOption();
                webOption.type = WebPageOption.TYPE_COPY_LINK;
                webOption.title = activity.getString(R.string.webview_copy_link);// "复制链接"
                // Inserting at the share entry's index puts copy-link right before it. Example:
                // [refresh, share] has share at 1, so it becomes [refresh, copy link, share]. Both
                // entries are looked up first, so repeated calls add no duplicates.
                options.add(webOptionShareIndex, webOption);
            }
        }
    }

    /**
     * webview页面分享弹框
     */
    private BottomSheetShareDialog shareDialog;
    /**
     * Set by share and read by shareTo for the shared content. A later share call replaces it.
     */
    private WebPageShareInfo currentShareInfo;

    /**
     * 解析分享渠道列表
     * @return 注意分享渠道显示的顺序。如果List为null则显示默认渠道
     */
    private List<ShareItem> parseShareItems(WebPageShareInfo shareInfo){
        // The scene string is read as a JSON array of channel codes. Duplicates are dropped and
        // the first position is kept, so "[2,1,2]" yields MOMENT, then WECHAT.
        String scene = shareInfo.scene;
        List<ShareItem> shareItems = null;
        if(scene != null && shareInfo.scene.length() > 0){
            try {
                // A string that is not a JSON array throws here, before any list exists. The catch
                // then leaves null, and share falls back to its default channels.
                JSONArray jsonArray = new JSONArray(shareInfo.scene);
                List<Integer> typeList = new ArrayList<>();
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    // optInt gives 0 for an entry that is not a number, which falls to the default
                    // case.
                    int type = jsonArray.optInt(i);
                    if(!typeList.contains(type)){
                        typeList.add(type);
                    }
                }
                int typeSize = typeList.size();
                // An empty array "[]" also leaves null, so it means the default channels, not
                // none.
                if(typeSize > 0){
                    shareItems = new ArrayList<>();
                    for (int i = 0; i < typeSize; i++) {
                        int type = typeList.get(i);
                        switch (type){
                            case 1: // 微信
                                shareItems.add(ShareItem.newInstance(ShareType.WECHAT));
                                break;
                            case 2: // 朋友圈
                                shareItems.add(ShareItem.newInstance(ShareType.MOMENT));
                                break;
                            case 3: // QQ
                                shareItems.add(ShareItem.newInstance(ShareType.QQ));
                                break;
                            case 4: // QQ空间
                                shareItems.add(ShareItem.newInstance(ShareType.QZONE));
                                break;
                            case 5: // 微博
                                shareItems.add(ShareItem.newInstance(ShareType.WEIBO));
                                break;
                            case 15: // 分享群聊
                                shareItems.add(ShareItem.newInstance(ShareType.IM_GROUPS));
                                break;
                            case 16: // 分享私聊
                                shareItems.add(ShareItem.newInstance(ShareType.IM_CONTACTS));
                                break;
                            case 17: // 好T库存
                                shareItems.add(ShareItem.newInstance(ShareType.HTKQ));
                                break;
                            case 99: // 下载
                                shareItems.add(ShareItem.newInstance(ShareType.DOWNLOAD));
                                break;
                            case 6: // 复制链接
                                shareItems.add(ShareItem.newInstance(ShareType.COPY_LINK));
                                break;
                            // Any unlisted code maps to OTHER, with one OTHER item for each
                            // distinct unknown code.
                            default:
                                shareItems.add(ShareItem.newInstance(ShareType.OTHER));
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                WDBusinessUtils.dealWithException(e);
            }
        }
        return shareItems;
    }

    /**
     * 分享操作
     */
    public void share(WebPageShareInfo shareInfo) {
        if (shareInfo == null){
            return;
        }
        // Stored before the dialog opens because shareTo, called from the click handler, reads the
        // content from this field.
        currentShareInfo = shareInfo;
        // 解析分享渠道列表
        List<ShareItem> shareItems = parseShareItems(shareInfo);
        // Default channels and their order when the page names no usable channels.
        if(shareItems == null){
            // 默认的渠道列表
            shareItems = ShareItem.newInstance(new ShareType[] {ShareType.MOMENT, ShareType.WECHAT, ShareType.QQ,
                    ShareType.QZONE, ShareType.WEIBO, ShareType.IM_CONTACTS, ShareType.OTHER});
        }

        // src defaults to "jsbridge" when empty and labels both the dialog builder and its item
        // view.
        String src = shareInfo.src;
        if (TextUtils.isEmpty(src)){
            src = "jsbridge";
        }

        BottomSheetShareDialog.Builder shareBuilder = new BottomSheetShareDialog.Builder(activity, src).addItemView(new BottomSheetShareDialog.ShareLayoutItemView(src, shareInfo.getHeadTitle(),
                0, shareItems) {
            @Override
            public void onShareLayoutCreated(ShareLayout shareLayout, int position) {
                super.onShareLayoutCreated(shareLayout, position);
            }

            // After a channel is chosen, the share runs and then the dialog is closed.
            @Override
            public void onItemClick(BottomSheetShareDialog dialog, ShareLayout shareLayout, int position,
                                    ShareItem shareItem, IShareService share) {
                super.onItemClick(dialog, shareLayout, position, shareItem, share);
                shareTo(shareLayout, shareItem, share, shareInfo);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }).setNegativeButton("取消", null);

        shareDialog = shareBuilder.show();
    }

    /**
     * 分享操作
     */
    private void shareTo(final ShareLayout shareLayout, ShareItem shareItem, IShareService share,
                         WebPageShareInfo shareInfo) {
        // Guards the field that share sets; without a prior share call, nothing happens.
        if (currentShareInfo == null){
            return;
        }

        ShareType shareType = shareItem.getShareType();

        String src = shareInfo.src;
        if (TextUtils.isEmpty(src)){
            src = "jsbridge";
        }

        // These fields are common to all channels, and the cases below may overwrite desc, title
        // or the jump URL. The jump URL's src parameter takes currentShareInfo.src itself, not the
        // "jsbridge" default.
        ShareInfo.Builder infoBuilder = ShareInfo.newBuilder(src)
                .setTitle(currentShareInfo.getTitle()) // 通用
                .setDesc(currentShareInfo.getContent()) // 通用
                .setImage(currentShareInfo.imageUrl) // 通用
                .setJumpUrl(WDHttpUtils.appendUrlParam(currentShareInfo.url, "src",
                        currentShareInfo.src)); // 通用

        // Each channel case either sets builderWrapper for a special mode or leaves it null, so
        // that the common builder is built for shareType below.
        ShareInfo shareInfoObj = null;
        BuildWrapper builderWrapper = null;

        switch (shareType) {

            // shareMode picks the wrapper: "4" video, "3" mini program, "2" big image. Any other
            // mode becomes text only when the page has no url; otherwise the common builder is
            // used.
            case WECHAT:// 微信好友
                ShareInfoWechat.FriendBuilder friendBuilder = infoBuilder.expand().wechat();
                // 当前url为空则转Text类型
                if ("4".equals(currentShareInfo.shareMode)) {
                    // 视频
                    builderWrapper = friendBuilder.toVideoMode(currentShareInfo.videoUrl);// 单独
                } else if ("3".equals(currentShareInfo.shareMode)) {
                    // 小程序
                    String suffix = AppConfigAgent.getConfigParamsByDefault(Framework.appContext(), "wfr=wx_miniapp",
                            "share", "url_suffix", "weixinMini");
                    // The config suffix, by default "wfr=wx_miniapp", is appended to miniPath as
                    // one query pair; e.g. "pages/a" becomes "pages/a?wfr=wx_miniapp".
                    String shareMiniUrl = appendQueryParam(currentShareInfo.miniPath, suffix);
                    boolean miniWithShareTicket = "1".equals(currentShareInfo.miniWithShareTicket);
                    builderWrapper = friendBuilder.toMiniAppMode(currentShareInfo.miniId, shareMiniUrl,
                            miniWithShareTicket);// 单独
                } else if("2".equals(currentShareInfo.shareMode)) {
                    // 大图
                    builderWrapper = friendBuilder.toBigImageMode();// 单独
                } else {
                    if (TextUtils.isEmpty(currentShareInfo.url)) {
                        builderWrapper = friendBuilder.toTextMode();
                    }
                }
                // The statistics event is sent as soon as the channel is chosen, before the share
                // and whatever its result.
                SendStatisticsLog.sendUserLog(LogModule.WEBVIEW, R.string.flurry_200001,
                        currentShareInfo.src, getCurrentUrl());
                break;
            case MOMENT:// 微信朋友圈
                // The description is cleared for every moment mode except "1", the multi-image
                // mode.
                if (!"1".equals(currentShareInfo.shareMode)) {
                    infoBuilder.setDesc("");
                }
                ShareInfoWechat.MomentBuilder momentBuilder = infoBuilder.expand().moment();
                // 当前url为空则转Text类型

                if ("4".equals(currentShareInfo.shareMode)) {
                    // 视频
                    builderWrapper = momentBuilder.toVideoMode(currentShareInfo.videoUrl);// 单独
                } else if ("2".equals(currentShareInfo.shareMode)) {
                    // 大图
                    builderWrapper = momentBuilder.toBigImageMode();// 单独
                } else if ("1".equals(currentShareInfo.shareMode)) {
                    // 多图
                    builderWrapper = momentBuilder.toMultiImageMode().setImageJsonArray(currentShareInfo.imgUrls);// 单独
                } else {
                    if (TextUtils.isEmpty(currentShareInfo.url)) {
                        builderWrapper = momentBuilder.toTextMode();
                    }
                }
                SendStatisticsLog.sendUserLog(LogModule.WEBVIEW, R.string.flurry_200002,
                        currentShareInfo.src, getCurrentUrl());
                break;
            case QQ:// qq
                ShareInfoTencent.QQBuilder qqBuilder = infoBuilder.expand().qq();
                if ("2".equals(currentShareInfo.shareMode)) {
                    // 大图
                    builderWrapper = qqBuilder.toBigImageMode();// 单独
                } else {
                    if (TextUtils.isEmpty(currentShareInfo.url)) {
                        builderWrapper = qqBuilder.toTextMode();
                    }
                }
                SendStatisticsLog.sendUserLog(LogModule.WEBVIEW, R.string.flurry_200003,
                        currentShareInfo.src, getCurrentUrl());
                break;
            case QZONE:// Qzone
                SendStatisticsLog.sendUserLog(LogModule.WEBVIEW, R.string.flurry_200004,
                        currentShareInfo.src, getCurrentUrl());
                break;
            case WEIBO:// 微博
                // This channel gets title and content joined by a space as its description, and an
                // empty title.
                infoBuilder.setDesc(currentShareInfo.getTitle() + " " + currentShareInfo.getContent()).setTitle("");
                SendStatisticsLog.sendUserLog(LogModule.WEBVIEW, R.string.flurry_200005,
                        currentShareInfo.src, getCurrentUrl());
                break;
            case IM_CONTACTS:// IM联系人
                // Both IM cases always set a wrapper, so the common build path is never taken for
                // them.
                builderWrapper = infoBuilder.expand().imContacts().setShareType(26);
                break;
            case IM_GROUPS:// IM群
                builderWrapper = infoBuilder.expand().imGroups().setShareType(26);
                break;
            case OTHER:// 其他
                break;
            case COPY_LINK:// 复制链接
                // Copy-link clears the text and uses copyUrl when it is given; otherwise the jump
                // URL with its src parameter stays.
                infoBuilder.setDesc("").setTitle("");
                if (!TextUtils.isEmpty(currentShareInfo.copyUrl)){
                    infoBuilder.setJumpUrl(currentShareInfo.copyUrl);
                }

                break;
            case DOWNLOAD:// 下载URl
                SendStatisticsLog.sendUserLog(LogModule.WEBVIEW, R.string.flurry_200006,
                        currentShareInfo.src, getCurrentUrl());
                break;
            case HTKQ://好T库存
                // Only imShareType 1 or 2 yields a wrapper; other values use the common build.
                if (currentShareInfo.imShareType == 1){
                    //分享商品
                    builderWrapper = infoBuilder.expand().htkq().toGoods(currentShareInfo.goodsId, currentShareInfo.goodsPrice);
                } else if (currentShareInfo.imShareType == 2){
                    //分享其他卡片
                    builderWrapper = infoBuilder.expand().htkq().toCard(currentShareInfo.cardType);
                }
                break;
        }

        if (builderWrapper != null){
            shareInfoObj = builderWrapper.build();
        } else {
            try {
                // If the common build throws, the callback receives {"result":-1} and shareInfoObj
                // stays null, so nothing is sent to the share service.
                shareInfoObj = infoBuilder.build(shareType);
            } catch (Exception e) {
                if (shareInfo != null && shareInfo.callback != null){
                    shareInfo.callback.onFail("{\"result\":-1}");
                }
            }
        }

        if (shareInfoObj != null){
            // The outcome reaches the page's callback as JSON: result 0 on finish and -1 on
            // failure.
            share.share(activity, shareInfoObj, new ShareHandleCallback(activity) {
                @Override
                public void onFinished(ShareInfo info,CharSequence msg) {
                    super.onFinished(info,msg);
                    JSONObject jb = new JSONObject();
                    try {
                        jb.put("result", 0);
                        if (shareInfo != null && shareInfo.callback != null){
                            shareInfo.callback.onSuccess(jb);
                        }

                    } catch (Exception e) {
                        WDBusinessUtils.dealWithException(e);
                    }
                }

                @Override
                public void onFailed(ShareInfo info,CharSequence msg) {
                    super.onFailed(info,msg);
                    JSONObject jb = new JSONObject();
                    try {
                        jb.put("result", -1);
                        if (shareInfo != null && shareInfo.callback != null){
                            shareInfo.callback.onFail(jb.toString());
                        }
                    } catch (Exception e) {
                        WDBusinessUtils.dealWithException(e);
                    }
                }
            });
        }


    }

    /**
     * 附加参数
     */
    private String appendQueryParam(String url, String param) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        // The pair must split into exactly two parts; "a=b=c" or "flag" returns url unchanged.
        String[] kv = param.split("=");
        if (kv.length != 2) {
            return url;
        }

        // appendQueryParameter adds the pair after any existing query and encodes it, e.g. "p?x=1"
        // becomes "p?x=1&wfr=wx_miniapp".
        Uri uri = Uri.parse(url);
        return uri.buildUpon().appendQueryParameter(kv[0], kv[1]).build().toString();
    }
}
