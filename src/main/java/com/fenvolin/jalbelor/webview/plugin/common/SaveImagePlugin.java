/*
 * Saves the image at a page-supplied URL into the system photo album. handle starts the loading
 * indicator, stores the callback under this.toString() and loads the URL as a bitmap through
 * ImageHunter. On a successful load, saveBitmap writes the image on a new thread; on a failed
 * load, failure is reported at once. Every outcome goes through showSaveResult, which posts to a
 * main-looper handler. That handler removes the stored callback, replies with result 0 or -1,
 * stops the loading indicator and shows a toast, so all of these run on the main thread.
 */
package com.fenvolin.jalbelor.webview.plugin.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvolin.android.lib.wdutils.WDDeviceUtils;
import com.fenvolin.android.lib.wdutils.WDToastUtils;
import com.fenvolin.jalbelor.base.util.MediaStoreUtils;
import com.fenvolin.jalbelor.base.util.WDBusinessUtils;
import com.fenvolin.jalbelor.webview.R;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.interfaces.ILoadingCallback;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.qualator.framework.Framework;
import com.qualator.lib.imagehunter.ImageHunter;
import com.qualator.lib.imagehunter.impl.BitmapTarget;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @Description 保存图片至相册
 *
 */
public class SaveImagePlugin extends BasePlugin{
    /**
     * Optional; when null, the start and finish loading calls are skipped.
     */
    private ILoadingCallback loadingCallback;

    public SaveImagePlugin(Activity activity, CallbackManager callbackManager, ILoadingCallback loadingCallback) {
        super(activity, callbackManager);
        this.loadingCallback = loadingCallback;
    }

    @Override
    public List<String> identifiers() {
        List<String> list = new ArrayList<String>();
        list.add("saveImageToAlbum");
        return list;
    }

    @Override
    public void handle(String identifier, JSONObject params, ICallback callback) {
        if (loadingCallback != null) {
            loadingCallback.startLoading();
        }
        // The callback is stored here rather than answered, because the reply comes later from the
        // main-thread handler, which removes it under the same key.
        putCallback(this.toString(), callback);

        // optString yields an empty string when url is missing.
        String imgUrl = params.optString("url");
        ImageHunter.with(getActivity()).load(imgUrl).into(new BitmapTarget() {
            @Override
            public void onLoadCompleted(Object token, Bitmap resource) {
                saveBitmap(resource);
            }

            @Override
            public void onLoadFailed(Object token, Drawable error) {
                showSaveResult(R.string.webview_save_pic_failed);
                LOGGER.eu("webview", "saveImgError", new Object[]{"reason", "onLoadFailed"});
            }
        });
    }

    /**
     * Runs on its own thread so that the disk writes and JPEG encoding stay off the main thread.
     * Each path through the body ends in a showSaveResult call.
     */
    private void saveBitmap(final Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                try {
                    String filename = System.currentTimeMillis()+".jpg";
                    String rootDir = WDDeviceUtils.getVShopRootDir(Framework.appContext());

                    //准备好image存放子路径
                    String dir = rootDir + File.separator + WDBusinessUtils.getImagesDir();

                    File dirFile = new File(dir);
                    // Creates the images directory, with any missing parents, when it is absent or
                    // not a directory. The mkdirs result is not checked, so a failure surfaces
                    // later as an exception from FileOutputStream.
                    if (!dirFile.exists() || !dirFile.isDirectory()) {
                        dirFile.mkdirs();
                    }

                    File imgFile = new File(dir, filename);
                    // Removes a leftover file with the same millisecond name before writing.
                    if(imgFile.exists()) {
                        imgFile.delete();
                    }

                    fos = new FileOutputStream(imgFile);
                    // Quality 100 is the highest JPEG setting. The local copy is written and
                    // flushed before the album insert.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();

                    try{
                        //保存到系统相册
                        MediaStoreUtils.Images.insert(Framework.appContext(), MediaStoreUtils.Images.ImagesMimeType.JPEG, "", filename, "", "", 
                                new MediaStoreUtils.IWriteCallback() {
                                    @Override
                                    public void write(OutputStream out) {
                                        // The media store entry is filled by compressing the
                                        // bitmap again into the stream it supplies, not by copying
                                        // the local file.
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    }
                                });
                    }catch (FileNotFoundException e){
                        // A FileNotFoundException from the insert reports failure and keeps the
                        // file written above.
                        LOGGER.eu("webview", "saveImgError", new Object[]{"reason", "FileNotFoundException"});
                        showSaveResult(R.string.webview_save_pic_failed);
                        return;
                    }
                    // After a successful insert the local copy is removed, so only the album entry
                    // remains.
                    if (imgFile.exists()) {
                        imgFile.delete();
                    }
                    showSaveResult(R.string.webview_save_pic_succeed);
                } catch (Throwable t) {
                    showSaveResult(R.string.webview_save_pic_failed);
                    LOGGER.eu("webview", "saveImgError", new Object[]{"reason", t.getMessage()});
                } finally {
                    // Runs last, possibly after the local file was deleted; a close error is only
                    // logged.
                    if(fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            LOGGER.w("OutputStream close exception", e);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * The resource id travels in arg1 so the handler can both derive the result code from it and
     * show it as a toast.
     */
    private void showSaveResult(int resId) {
        Message msg = handler.obtainMessage(1);
        msg.arg1 = resId;
        handler.sendMessage(msg);
    }

    /**
     * Bound to the main looper, so replies, loading state and toasts run on the UI thread even
     * when posted from the save thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int resId = msg.arg1;
                    ICallback callback = removeCallback(SaveImagePlugin.this.toString());
                    if (callback != null) {
                        JSONObject json = new JSONObject();
                        try {
                            // Only the success string maps to 0; every other resource id maps to
                            // -1.
                            if(resId == R.string.webview_save_pic_succeed) {
                                json.put("result", 0);
                            } else {
                                json.put("result", -1);
                            }
                        } catch (Exception e) {
                            LOGGER.e("save card result exception", e);
                        }
                        // Success and failure are both delivered through onSuccess and are told
                        // apart by the result field.
                        callback.onSuccess(json);
                    }

                    if (loadingCallback != null) {
                        loadingCallback.finishLoading();
                    }

                    // The toast is shown even when no callback was stored.
                    WDToastUtils.show(Framework.appContext(), resId);
                    break;
            }
        }
    };

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
