/*
 * Lets the page pick images from the camera or from an album picker, with optional cropping, and
 * uploads them, replying with the uploaded URLs. handle stores the callback and the parsed
 * parameters, then either starts the camera after a permission request or opens the picker.
 * onActivityResult receives the camera, album and crop results and passes the final local paths to
 * handlePickedPaths. A main-looper handler then uploads the paths one at a time through messages
 * 1, 2 and 3, collecting the URLs. Replies carry result 0 with the URLs, -1 on failures before
 * upload and -2 when a launched screen returns without RESULT_OK.
 */
package com.fenvolin.jalbelor.webview.plugin.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.fenvolin.lib.wdpermission.WDPermission;
import com.fenvolin.lib.wdpermission.vdcommon.VDCommonPDefaultListener;
import com.fenvolin.jalbelor.activity.Crop;
import com.fenvolin.jalbelor.base.util.ImageUploadUtil;
import com.fenvolin.jalbelor.base.util.WDBusinessUtils;
import com.fenvolin.jalbelor.base.util.WDImageUtils;
import com.fenvolin.jalbelor.boostbus.api.IPageService;
import com.fenvolin.jalbelor.image.api.IImageService;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.interfaces.ILoadingCallback;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.qualator.framework.Framework;
import com.qualator.lib.piston.Piston;
import com.qualator.lib.wdjsbridge.interfaces.IActivityPlugin;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 打开相机或本地相册，选择图片并上传
 *
 */
public class UploadImagePlugin extends BasePlugin implements IActivityPlugin {

    private WDPermission permission;

    private ILoadingCallback loadingCallback;
    /**
     * True only between handler messages 1 and 3, so it blocks new requests during uploading but
     * not while the camera, picker or crop screen is open.
     */
    private boolean uploading;
    /**
     * Replaced on every accepted request and read again when the activity results arrive.
     */
    private UploadParams params;
    /**
     * pendingPaths holds the local files to upload, resultPaths collects the returned URLs, and
     * index points at the path currently being uploaded.
     */
    private List<String> pendingPaths = new ArrayList<String>();
    private List<String> resultPaths = new ArrayList<String>();
    private Uri tempUri;
    /**
     * Holds the camera output file; when cropping is used, it is replaced by the crop output file.
     */
    private File tempFile;
    private int index;

    public UploadImagePlugin(Activity activity, CallbackManager callbackManager, ILoadingCallback loadingCallback) {
        super(activity, callbackManager);
        this.loadingCallback = loadingCallback;
        // The cast requires the host activity to be a FragmentActivity.
        permission = new WDPermission((FragmentActivity) activity);
    }

    @Override
    public List<String> identifiers() {
        List<String> list = new ArrayList<String>();
        list.add("selectUploadImage");
        return list;
    }

    @Override
    public void handle(String identifier, JSONObject params, ICallback callback) {
        // A request that arrives mid-upload is dropped without any reply.
        if (uploading) {
            return;
        }

        putCallback(this.toString(), callback);

        this.params = new UploadParams();
        this.params.type = params.optInt("type");
        this.params.maxWidth = params.optInt("max_width");
        this.params.crop = params.optInt("crop");
        this.params.cropWidth = params.optInt("crop_width");
        this.params.cropHeight = params.optInt("crop_height");
        this.params.quality = params.optInt("quality");
        // Absent integers read as 0. Type 1 selects the camera; any other value opens the album.
        this.params.count = params.optInt("count");
        // A max_width of 0 or less falls back to the image service's upload width.
        if (this.params.maxWidth <= 0) {
            IImageService imageService = Framework.service("image_service");
            this.params.maxWidth = imageService.getUploadImageMaxWidth();
        }

        if (this.params.type == 1) {
            //拍照
            startCameraCapture();
        } else {
            //选取本地照片
            choosePhotos();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result for any of this plugin's three request codes replies -2; results for
        // other codes are ignored.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == REQ_CODE_CAMERA
                    || requestCode == REQ_CODE_ALBUM
                    || requestCode == Crop.REQUEST_CROP) {
                sendResult(-2, null);
            }
            return;
        }

        if (requestCode == REQ_CODE_CAMERA) {
            if (tempFile != null) {
                String originPath = tempFile.getAbsolutePath();
                boolean crop = false;
                // With cropping on, the photo is cropped into a fresh temp file and originPath
                // stays the source. If that file cannot be created, the uncropped photo is used.
                if (isCropEnabled()) {
                    tempFile = WDBusinessUtils.createTempFile();
                    crop = tempFile != null;
                }
                if (crop) {
                    Crop.of(Uri.fromFile(new File(originPath)), Uri.fromFile(tempFile))
                            .withAspect(params.cropWidth, params.cropHeight)
                            .start(getActivity());
                } else {
                    // maxWidth is passed for both dimensions, and an empty result falls back to
                    // the original file.
                    String compressedFile = WDImageUtils.createFormatBmp(originPath, params.maxWidth, params.maxWidth);
                    String ret = !TextUtils.isEmpty(compressedFile) ? compressedFile : originPath;
                    List<String> list = new ArrayList<String>();
                    list.add(ret);
                    handlePickedPaths(list);
                }
            } else {
                sendResult(-1, null);
            }
        } else if (requestCode == REQ_CODE_ALBUM && data != null) {
            // Only the first picked path is cropped; when cropping is on, the other picks are
            // dropped.
            ArrayList<String> stringArrayListExtra = Piston.forChoosePath(data);
            if (stringArrayListExtra != null && !stringArrayListExtra.isEmpty()) {
                boolean crop = false;
                if (isCropEnabled()) {
                    tempFile = WDBusinessUtils.createTempFile();
                    crop = tempFile != null;
                }
                if (crop) {
                    Crop.of(Uri.fromFile(new File(stringArrayListExtra.get(0))), Uri.fromFile(tempFile))
                            .withAspect(params.cropWidth, params.cropHeight)
                            .start(getActivity());
                } else {
                    handlePickedPaths(stringArrayListExtra);
                }
            } else {
                sendResult(-1, null);
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            // tempFile names the crop output that was set before the crop screen was launched.
            if (tempFile != null) {
                List<String> list = new ArrayList<String>();
                list.add(tempFile.getAbsolutePath());
                handlePickedPaths(list);
            } else {
                sendResult(-1, null);
            }
        }
    }

    private void startCameraCapture() {
       // Without a top activity the request ends here, and the stored callback gets no reply.
       if (((IPageService) Framework.service("page_service")).getTopActivity() == null) return;
        // Capture starts only from onPermissionGranted, which is the only callback overridden
        // here.
        permission.request(new VDCommonPDefaultListener() {
            @Override
            public void onPermissionGranted() {
                captureFromCamera();
            }
        }, new String[]{Manifest.permission.CAMERA});
    }

    private void captureFromCamera() {
        tempFile = WDBusinessUtils.createTempFile();
        if (tempFile == null) {
            LOGGER.e("to Camera create temp file failed!");
            sendResult(-1, null);
            return;
        }
        // From Android N on, passing a file Uri to another app through an Intent throws, so a
        // FileProvider content Uri is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tempUri = FileProvider.getUriForFile(Framework.appContext(), "com.fenvolin.jalbelor.webview.fileprovider", tempFile);
        } else {
            tempUri = Uri.fromFile(tempFile);
        }

        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
            getActivity().startActivityForResult(intent, REQ_CODE_CAMERA);
        } catch (Exception e) {
            LOGGER.e("to Camera exception", e);
            sendResult(-1, null);
        }
    }

    private void choosePhotos() {
        int count = params.count;
        // The picker itself compresses to maxWidth at the requested quality, and its avatar mode
        // follows the crop setting.
        Piston.from(getActivity())
                .choose()
                .avatarMode(isCropEnabled())
                .withCamera(false)
                .maxSelectable(count)
                .compress(params.maxWidth, -1, params.quality)
                .forResult(REQ_CODE_ALBUM);
    }

    /**
     * For example, crop 1 with 300 by 300 enables cropping, while crop 1 with crop_width 0 does
     * not.
     */
    private boolean isCropEnabled() {
        return params != null && params.crop == 1 && params.cropWidth > 0 && params.cropHeight > 0;
    }

    /**
     * Removing the callback means each request is answered at most once; later calls find no
     * callback and send nothing.
     */
    private void sendResult(int result, List<String> data) {
        ICallback callback = removeCallback(this.toString());
        if (callback != null) {
            JSONObject json = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            if (data != null && !data.isEmpty()) {
                for (String url : data) {
                    jsonArray.put(url);
                }
            }
            try {
                json.put("result", result);
                json.put("data", jsonArray);
            } catch (Exception e) {
                LOGGER.e("handleResult json exception", e);
            }
            callback.onSuccess(json);
        }
    }

    /**
     * Copies the paths and hands the upload loop to the main thread, where all loop state is
     * changed.
     */
    private void handlePickedPaths(List<String> data) {
        pendingPaths.clear();
        if (data != null && !data.isEmpty()) {
            pendingPaths.addAll(data);
        }

        handler.sendEmptyMessage(1);
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (loadingCallback != null) {
                        loadingCallback.startLoading();
                    }
                    uploading = true;
                    // Trace with three paths: message 1 uploads index 0. Each message 2 adds any
                    // URL and advances index to 1, then 2, then 3. At 3, which equals the size,
                    // message 3 replies.
                    index = 0;
                    resultPaths.clear();
                    if (pendingPaths.isEmpty()) {
                        sendEmptyMessage(3);
                    } else {
                        uploadImage(pendingPaths.get(0));
                    }
                    break;
                case 2:
                    //上传完成
                    if (msg.obj != null && msg.obj instanceof String) {
                        String url = (String)msg.obj;
                        resultPaths.add(url);
                    }
                    index++;
                    if (index < pendingPaths.size()) {
                        uploadImage(pendingPaths.get(index));
                    } else {
                        sendEmptyMessage(3);
                    }
                    break;
                case 3:
                    // An empty pick list also ends here, replying 0 with an empty data array.
                    sendResult(0, resultPaths);
                    uploading = false;
                    if (loadingCallback != null) {
                        loadingCallback.finishLoading();
                    }
                    break;
            }
        }
    };

    private void uploadImage(String path) {
        // An empty path is skipped by posting completion directly, which keeps the index
        // advancing.
        if (TextUtils.isEmpty(path)) {
            handler.sendEmptyMessage(2);
        } else {
            ImageUploadUtil.uploadImage(getActivity(), path, new ImageUploadUtil.ImageUploadCallback() {
                @Override
                public void onSuccess(String localpath, final String url, String cdnUrl) {
                    // The result is posted to the handler so that the loop state is changed only
                    // on the main thread, whatever thread this callback runs on.
                    Message msg = handler.obtainMessage(2);
                    msg.obj = url;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFail(String localpath, final Throwable t) {
                    handler.sendEmptyMessage(2);
                }
            });
        }
    }

    /**
     * Holds the parsed request. Each field is 0 when its key is missing, except maxWidth, which
     * handle replaces when it is 0 or less.
     */
    private static class UploadParams {
        public int type;
        public int maxWidth;
        public int crop;
        public int cropWidth;
        public int cropHeight;
        public int quality;
        public int count;
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
