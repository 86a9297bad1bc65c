// Stand-in for the share module's WeChat service ("wx_service"): the real WeChat SDK (WXAPIFactory); WeChat
// share requests go out through it (where WeChat is not installed it answers "not installed").
package com.fenvolin.jalbelor.share;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.fenvolin.jalbelor.share.api.IWechatService;
import com.fenvolin.jalbelor.share.model.ShareInfo;
import com.fenvolin.jalbelor.share.model.ShareInfoWechat;
import com.fenvolin.jalbelor.share.model.ShareType;
import com.qualator.framework.Framework;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatServiceImpl implements IWechatService {

    /** The app id the module's code uses for WeChat (see UNIMiniProgramService). */
    static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    public WechatServiceImpl() {
    }

    IWXAPI api() {
        return WXAPIFactory.createWXAPI(Framework.appContext(), WX_APP_ID, false);
    }

    @Override
    public boolean isInstalled() {
        try {
            return api().isWXAppInstalled();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean openWXApp() {
        try {
            return api().openWXApp();
        } catch (Exception e) {
            return false;
        }
    }

    /** Sends the share to WeChat (friend or moments); null on success, else why it failed. */
    String send(ShareInfo info) {
        if (!isInstalled()) {
            return "微信未安装";
        }
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = info.getTitle();
        msg.description = info.getDesc();
        Bitmap bitmap = info.getImageBitmap();
        switch (info.getMode()) {
            case BIG_IMAGE:
                if (bitmap == null) {
                    return "没有图片";
                }
                msg.mediaObject = new WXImageObject(bitmap);
                break;
            case VIDEO:
                WXVideoObject video = new WXVideoObject();
                video.videoUrl = info.getVideoUrl();
                msg.mediaObject = video;
                break;
            case MINI_APP:
                WXMiniProgramObject mini = new WXMiniProgramObject();
                mini.webpageUrl = info.getJumpUrl();
                mini.userName = info.getMiniId();
                mini.path = info.getMiniPath();
                mini.withShareTicket = info.isMiniWithShareTicket();
                msg.mediaObject = mini;
                break;
            case MULTI_IMAGE:
                // the SDK sends no image lists: the link (or the first image) goes instead
                String link = info.getJumpUrl();
                if (TextUtils.isEmpty(link) && info instanceof ShareInfoWechat.MultiImage
                        && !((ShareInfoWechat.MultiImage) info).getImages().isEmpty()) {
                    link = ((ShareInfoWechat.MultiImage) info).getImages().get(0);
                }
                msg.mediaObject = TextUtils.isEmpty(link) ? new WXTextObject(text(info)) : new WXWebpageObject(link);
                break;
            case WEBPAGE:
                msg.mediaObject = new WXWebpageObject(info.getJumpUrl());
                break;
            default:
                msg.mediaObject = new WXTextObject(text(info));
                msg.description = text(info);
                break;
        }
        if (bitmap != null && info.getMode() != ShareInfo.Mode.BIG_IMAGE) {
            msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, 120, Math.max(1, 120 * bitmap.getHeight() / Math.max(1, bitmap.getWidth())), true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.message = msg;
        req.scene = info.getShareType() == ShareType.MOMENT ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return api().sendReq(req) ? null : "微信分享失败";
    }

    private static String text(ShareInfo info) {
        return TextUtils.isEmpty(info.getDesc()) ? info.getTitle() : info.getDesc();
    }
}
