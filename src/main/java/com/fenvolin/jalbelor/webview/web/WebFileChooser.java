/*
 * Serves web page file-upload requests with the image picker. Both the single-Uri openFileChooser
 * and the array-based onShowFileChooser store their callback in a field, request storage
 * permission and start the picker with one shared request code. The host must call
 * handleActivityResult, which gives the first chosen file to whichever callbacks are pending and
 * clears them. A denial, cancel or empty result answers pending callbacks with null, freeing the
 * page to ask again. Camera capture through takePhotoVideoForResult first asks for camera
 * permission.
 */
package com.fenvolin.jalbelor.webview.web;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.fenvolin.lib.wdpermission.Permission;
import com.fenvolin.lib.wdpermission.WDPermission;
import com.fenvolin.lib.wdpermission.vdcommon.VDCommonPDefaultListener;
import com.fenvolin.jalbelor.image.api.IImageService;
import com.fenvolin.jalbelor.webview.util.WebViewUtil;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.qualator.framework.Framework;
import com.qualator.lib.piston.Piston;
import com.qualator.lib.webview.external.BaseFileChooser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WebFileChooser extends BaseFileChooser {

    /**
     * At most one pending callback of each kind: a non-null field means a picker is in flight, and
     * further requests of that kind are refused until it is cleared.
     */
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> filesCallback;

    private Activity activity;
    private WDPermission permissionRequester;

    public WebFileChooser(Activity activity) {
        super(activity);
        this.activity = activity;
        // The cast requires a FragmentActivity; any other Activity throws ClassCastException here.
        permissionRequester = new WDPermission((FragmentActivity) activity);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile) {
        if (WebViewUtil.isActivityDestroyed(activity)) {
            return;
        }
        // A second request while one is pending is dropped without answering its callback.
        if (fileCallback != null) {
            return;
        }
        fileCallback = uploadFile;
        launchImagePicker(65297);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // The base class gets the first chance; if it handles the request, no callback is stored
        // here.
        if (super.onShowFileChooser(webView, filePathCallback, fileChooserParams)) {
            return true;
        }
        if (WebViewUtil.isActivityDestroyed(activity)) {
            return false;
        }
        // Returning false tells the web view the chooser was not shown for this request.
        if (filesCallback != null) {
            return false;
        }
        filesCallback = filePathCallback;
        launchImagePicker(65297);
        return true;
    }

    @Override
    public void takePhotoVideoForResult(final Intent intent, final int request) {
        // On grant the intent is started only if the activity is still alive; on denial pending
        // callbacks get null and are cleared.
        permissionRequester.request(new VDCommonPDefaultListener() {
            @Override
            public void onPermissionGranted() {
                if (!WebViewUtil.isActivityDestroyed(activity)) {
                    activity.startActivityForResult(intent, request);
                }
            }

            @Override
            public void onPermissionDenied(WDPermission wdPermission, List<Permission> deniedList) {
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                }
                if (filesCallback != null) {
                    filesCallback.onReceiveValue(null);
                    filesCallback = null;
                }
            }
        }, new String[]{Manifest.permission.CAMERA});
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The base chooser's own request codes are served first; this class only handles the
        // picker code below.
        if (super.onActivityResultForBaseFileChooser(requestCode, resultCode, data)) {
            return true;
        }
        switch (requestCode) {
            //选图后完成回调
            case 65297:
                if (resultCode == Activity.RESULT_OK) {
                    // Only the first returned path is used, wrapped as a file Uri; with no paths
                    // or an empty first path, control falls to the null answer below.
                    ArrayList<String> list = Piston.forChoosePath(data);
                    if (list != null && !list.isEmpty() && !TextUtils.isEmpty(list.get(0))) {
                        Uri uri = Uri.fromFile(new File(list.get(0)));
                        if (fileCallback != null) {
                            fileCallback.onReceiveValue(uri);
                            fileCallback = null;
                        }
                        if (filesCallback != null) {
                            filesCallback.onReceiveValue(new Uri[]{uri});
                            filesCallback = null;
                        }
                        return true;
                    }
                }
                // Reached on cancel, a non-OK result or an empty pick, so the page is never left
                // waiting.
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                }
                if (filesCallback != null) {
                    filesCallback.onReceiveValue(null);
                    filesCallback = null;
                }
                // Returns true for this request code even when nothing was chosen, so the host
                // stops routing the result.
                return true;
        }
        return false;
    }

    private void launchImagePicker(final int requestCode) {
        permissionRequester.request(new VDCommonPDefaultListener() {
            @Override
            public void onPermissionGranted() {
                // The compress width comes from the image service on each launch.
                int imageMaxWidth = ((IImageService) Framework.service("image_service")).getUploadImageMaxWidth();
                Piston.from(activity).choose().avatarMode(true).withCamera(true).gifTag(true).compress(imageMaxWidth, -1).forResult(requestCode);
            }

            @Override
            public void onPermissionDenied(WDPermission wdPermission, List<Permission> deniedList) {
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                }
                if (filesCallback != null) {
                    filesCallback.onReceiveValue(null);
                    filesCallback = null;
                }
            }
        }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }
}
