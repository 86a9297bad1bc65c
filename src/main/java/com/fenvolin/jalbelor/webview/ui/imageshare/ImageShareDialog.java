/*
 * Shows a dialog that previews an image and offers sharing it to WeChat, Weibo or Qzone, or saving
 * it on the device. The constructor starts loading the image and keeps every share button disabled
 * until a bitmap arrives. That bitmap goes into the ShareInfo.Builder, which onClick later expands
 * into a ShareInfo for one target and passes to the share service. Sharing to a WeChat friend
 * takes another route: it offers to save the image to the gallery and then open WeChat. Saving
 * fetches the image again as a JPEG file, copies it under the app's root directory and registers
 * it with the media store.
 */
package com.fenvolin.jalbelor.webview.ui.imageshare;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenvolin.android.lib.wdutils.WDDeviceUtils;
import com.fenvolin.android.lib.wdutils.WDFileUtils;
import com.fenvolin.android.lib.wdutils.WDToastUtils;
import com.fenvolin.lib.design.widget.dialog.TextAlertDialog;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.jalbelor.base.util.LogModule;
import com.fenvolin.jalbelor.base.util.SendStatisticsLog;
import com.fenvolin.jalbelor.base.util.WDBusinessUtils;
import com.fenvolin.jalbelor.image.api.IImageService;
import com.fenvolin.jalbelor.share.api.IShareService;
import com.fenvolin.jalbelor.share.api.IWechatService;
import com.fenvolin.jalbelor.share.model.ShareInfo;
import com.fenvolin.jalbelor.webview.R;
import com.qualator.framework.Framework;
import com.qualator.lib.imagehunter.Format;
import com.qualator.lib.imagehunter.ImageType;
import com.qualator.lib.imagehunter.impl.BitmapTarget;
import com.qualator.lib.imagehunter.impl.FileTarget;

import java.io.File;
import java.io.FileNotFoundException;

public class ImageShareDialog extends Dialog implements View.OnClickListener{

    private ImageView imageView;
    private ImageView shareWxGroupView;
    private ImageView shareWxFriendView;
    private ImageView shareWeiboView;
    private ImageView shareQzoneView;
    private ImageView shareSaveView;

    private View contentView;
    private View loadFailView;
    private View loadingView;
    /**
     * Built once in the constructor. The loaded bitmap is added to it later, and each share branch
     * calls expand() on it before choosing a target.
     */
    private ShareInfo.Builder shareInfoBuilder;
    private final String imageUrl;
    /**
     * Both source values are sent with each click's statistics log.
     */
    private String sourceKey;
    private String sourceValue;

    private Logger logger = LoggerFactory.getLogger("ImageShareDialog");
    private Context context;

    public ImageShareDialog(Context context, String title, String description, String image, String url, String sourceKey, String sourceValue) {
        super(context, com.fenvolin.jalbelor.R.style.myDialogTheme);
        this.imageUrl = image;
        this.context = context;
        // An empty sourceKey is replaced by "jsbridge" only for the builder; the field keeps the
        // original value for logging.
        shareInfoBuilder = ShareInfo.newBuilder(title, description, image, TextUtils.isEmpty(sourceKey) ? "jsbridge" : sourceKey)
                .setJumpUrl(url);
        this.sourceKey = sourceKey;
        this.sourceValue = sourceValue;
        contentView = View.inflate(context, R.layout.webview_image_share_dialog, null);
        setContentView(contentView);
        imageView = findViewById(R.id.share_image);
        loadFailView = findViewById(R.id.load_fail_view);
        loadingView = findViewById(R.id.loading_view);
        shareWxGroupView = findViewById(R.id.share_to_wx_group);
        shareWxFriendView = findViewById(R.id.share_to_wx_friend);
        shareWeiboView = findViewById(R.id.share_to_weibo);
        shareQzoneView = findViewById(R.id.share_to_qzone);
        shareSaveView = findViewById(R.id.share_to_save);

        findViewById(R.id.dialog_close).setOnClickListener(this);
        shareWxGroupView.setOnClickListener(this);
        shareWxFriendView.setOnClickListener(this);
        shareWeiboView.setOnClickListener(this);
        shareQzoneView.setOnClickListener(this);
        shareSaveView.setOnClickListener(this);
        loadFailView.setOnClickListener(this);

        // The buttons start disabled so that nothing can be shared or saved before a bitmap is
        // loaded; onLoadCompleted enables them. The close button and the fail view stay clickable.
        shareWxGroupView.setEnabled(false);
        shareWxFriendView.setEnabled(false);
        shareWeiboView.setEnabled(false);
        shareQzoneView.setEnabled(false);
        shareSaveView.setEnabled(false);

        loadImage(context, imageView, image);

        int screenWidth = WDDeviceUtils.getScreenWidth(context);
        int screenHeight = WDDeviceUtils.getScreenHeight(context);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window is sized to 80% of the screen's width and 60% of its height, so a 1080x1920
        // screen gives 864x1152. The casts drop any fraction.
        params.width = (int) (screenWidth * 0.8f);
        params.height = (int) (screenHeight * 0.6f);
        window.setAttributes(params);
    }

    /**
     * Also used to retry from the fail view. Decoding as RGB_565 drops alpha and uses two bytes
     * per pixel, half the memory of ARGB_8888.
     */
    private void loadImage(Context context, final ImageView view, String url) {
        ((IImageService)Framework.service("image_service"))
                .with(context)
                .decodeFormat(Format.RGB_565)
                .load(url)
                .into(new BitmapTarget(view) {

                    // Clears the old preview and shows only the loading view, which also hides a
                    // fail view left by an earlier attempt.
                    public void onLoadStarted(Object tag, Drawable placeHolder) {
                        imageView.setImageBitmap(null);
                        loadingView.setVisibility(View.VISIBLE);
                        loadFailView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadCompleted(Object tag, Bitmap bitmap) {
                        // A null bitmap changes nothing, leaving the loading view shown and the
                        // buttons disabled.
                        if (bitmap != null) {
                            shareInfoBuilder.setImage(bitmap);
                            loadingView.setVisibility(View.GONE);
                            loadFailView.setVisibility(View.GONE);
                            imageView.setImageBitmap(bitmap);
                            shareWxGroupView.setEnabled(true);
                            shareWxFriendView.setEnabled(true);
                            shareWeiboView.setEnabled(true);
                            shareQzoneView.setEnabled(true);
                            shareSaveView.setEnabled(true);
                        }
                    }

                    public void onLoadFailed(Object tag, Drawable errorPlaceHolder) {
                        loadingView.setVisibility(View.GONE);
                        loadFailView.setVisibility(View.VISIBLE);
                    }

                    // A cancelled load hides both the loading view and the fail view, so no retry
                    // target is shown.
                    public void onLoadCanceled(Object tag, Drawable placeHolder) {
                        loadingView.setVisibility(View.GONE);
                        loadFailView.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the moment, Weibo and Qzone branches set this. The friend and save branches act on
        // their own and leave it null, so nothing is shared below.
        ShareInfo shareInfo = null;
        int id = v.getId();
        if (id == R.id.share_to_wx_group) {
            SendStatisticsLog.sendUserLog(LogModule.WEBVIEW, R.string.flurry_200002, sourceKey, sourceValue);
            // The group button shares as a WeChat moment in big-image mode.
            shareInfo = shareInfoBuilder.expand().moment().toBigImageMode().build();
            dismiss();
        } else if (id == R.id.share_to_wx_friend) {
            SendStatisticsLog.sendUserLog(LogModule.WEBVIEW, R.string.flurry_200001, sourceKey, sourceValue);
            // The tip dialog is shown on the same context before this dialog is dismissed; its
            // positive button saves the image and then opens WeChat.
            showWxShareTipDialog();
            dismiss();
        } else if (id == R.id.share_to_weibo) {
            SendStatisticsLog.sendUserLog(LogModule.WEBVIEW, R.string.flurry_200005, sourceKey, sourceValue);
            shareInfo = shareInfoBuilder.expand().weibo().build();
            dismiss();
        } else if (id == R.id.share_to_qzone) {
            SendStatisticsLog.sendUserLog(LogModule.WEBVIEW, R.string.flurry_200004, sourceKey, sourceValue);
            shareInfo = shareInfoBuilder.expand().qzone().build();
            dismiss();
        } else if (id == R.id.share_to_save) {
            SendStatisticsLog.sendUserLog(LogModule.WEBVIEW, R.string.flurry_200006, sourceKey, sourceValue);
            saveImage(false);
            dismiss();
        } else if (id == R.id.dialog_close) {
            dismiss();
        } else if (id == R.id.load_fail_view) {
            // Retrying keeps the dialog open and reloads the original URL.
            loadImage(context, imageView, imageUrl);
        }
        
        if (shareInfo != null) {
        	((IShareService)Framework.service("share_service")).share(context, shareInfo);
        }
    	
    }

    private void showWxShareTipDialog() {
        // Any exception while building or showing the tip is logged and swallowed, so the tap does
        // nothing further.
        try {
            new TextAlertDialog.Builder(context).setMessage(R.string.webview_save_and_call_wx_tips)
                    .setNegativeButton(R.string.webview_cancel, null)
                    .setPositiveButton(R.string.webview_save_and_call_wx, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveImage(true);
                        }
                    }).show();
        } catch (Exception e) {
            logger.e("show dialog exception", e);
        }

    }

    /**
     * The image is fetched again as a JPEG file rather than reusing the bitmap. WeChat is opened
     * (with openWechat) or the success toast shown (without) only when the save returned a path.
     */
    private void saveImage(final boolean openWechat) {

        ((IImageService) Framework.service("image_service"))
                .with(context)
                .decodeFormat(Format.RGB_565)
                .imageType(ImageType.JPEG)
                .load(imageUrl)
                .into(new FileTarget() {
                    @Override
                    public void onLoadCompleted(Object tag, File resource) {
                        // An empty path means the save failed, and nothing more happens here;
                        // saveToGallery shows a failure toast only when it catches a throwable.
                        String path = saveToGallery(resource);
                        if (openWechat && !TextUtils.isEmpty(path)) {
                            if (((IWechatService) Framework.service("wx_service")).isInstalled()) {
                                ((IWechatService) Framework.service("wx_service")).openWXApp();
                            } else {
                                WDToastUtils.show(Framework.appContext(), R.string.webview_wechat_uninstall);
                            }
                        } else if (!openWechat && !TextUtils.isEmpty(path)) {
                            // The success message is filled in with the saved file's absolute
                            // path.
                            WDToastUtils.show(context, context.getString(R.string.webview_pic_save_to_local_succeed, path));
                        }
                    }
                });
    }

    /**
     * Returns the copied file's absolute path, or an empty string; the empty string is the only
     * failure signal the caller checks.
     */
    private String saveToGallery(File file) {

        if (file == null || !file.exists()) {
            return "";
        }

        try {
            String rootDir = WDDeviceUtils.getVShopRootDir(Framework.appContext());
            // Without a root directory there is nowhere to copy to, so it returns empty and shows
            // no toast.
            if (TextUtils.isEmpty(rootDir)) {
                return "";
            }

            String qrCodeDir = rootDir + File.separator + WDBusinessUtils.getQRCodeDir();
            // The file name is the current time in milliseconds plus ".jpg".
            String fileName = System.currentTimeMillis() + ".jpg";

            File destFile = new File(qrCodeDir, fileName);

            // A failed copy returns empty without a toast, and the file is never registered.
            if (!WDFileUtils.copyFile(file.getAbsolutePath(), destFile.getAbsolutePath())) {
                return "";
            }

            try {
                // insertImage adds a further entry to the media store. Its FileNotFoundException
                // is only logged, so the save still counts as a success.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), destFile.getAbsolutePath(), fileName, null);
            } catch (FileNotFoundException e) {
                logger.e("MediaStore insertImage exception", e);
            }

            // The scanner broadcast also makes the copied file itself visible to gallery apps.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile));
            Framework.appContext().sendBroadcast(intent);
            return destFile.getAbsolutePath();
        } catch (Throwable t) {
            // Any other throwable from the steps above shows the failure toast and returns empty.
            WDToastUtils.show(Framework.appContext(), R.string.webview_save_pic_failed);
            logger.e("save image exception", t);
            return "";
        }
    }

    @Override
    public void show() {
        try {
            // The open event is logged before super.show(). An exception from showing is logged
            // rather than thrown, even though the log entry has already been sent.
            SendStatisticsLog.sendUserLog(LogModule.WEBVIEW, R.string.flurry_200000, sourceKey, null);
            super.show();
        } catch (Exception e) {
            logger.e("dialog show exception", e);
        }
    }
}
