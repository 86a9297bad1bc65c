/*
 * Turns a web page's file-upload request into a camera, video recorder, sound recorder or
 * content-picker launch, then feeds the chosen or captured Uri back into the WebView's pending
 * callback. openFileChooser and onShowFileChooser store the callback and pick an intent from the
 * first accept type; the subclass's takePhotoVideoForResult or pickPhotoVideoForResult starts it.
 * The host must then pass its activity result to onActivityResultForBaseFileChooser, which answers
 * through callbackForCapture. The two callback fields and mTakeCaptureFile carry state between the
 * launch and that result.
 */
package com.qualator.lib.webview.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.qualator.lib.webview.external.listener.IFileChooser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseFileChooser implements IFileChooser {

    /**
     * The two request codes separate capture and picker flows (routed through callbackForCapture)
     * from the video picker opened by onShowFileChooser.
     */
    private static final int REQ_CAMERA_CAPTURE = 9999;
    private static final int REQ_MEDIA_PICK = 9998;

    /**
     * The single-Uri callback comes from the three-argument openFileChooser and the Uri[] callback
     * from onShowFileChooser; each is nulled once answered.
     */
    private ValueCallback<Uri> mCaptureUploadCallback;
    private ValueCallback<Uri[]> mCaptureUploadCallbacks;

    /**
     * Holds all three modes from the constructor; parse tests the first accept type against each
     * mode's pattern.
     */
    private Set<CaptureMode> captureModeSet = new HashSet<>();

    private Context mContext;
    /**
     * Path a camera app was told to write to, or null when the result should come from the
     * returned intent's data.
     */
    private File mTakeCaptureFile;

    public BaseFileChooser(Context context) {
        this.mContext = context;
        captureModeSet.add(CaptureMode.IMAGE);
        captureModeSet.add(CaptureMode.VIDEO);
        captureModeSet.add(CaptureMode.AUDIO);
    }

    /**
     * Capture is tried only when both capture and acceptType are non-empty; handleCapture then
     * gets a one-element array, so it reports handled.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        boolean handled = false;
        if (!TextUtils.isEmpty(capture) && !TextUtils.isEmpty(acceptType)) {
            mCaptureUploadCallback = valueCallback;
            // process capture enabled
            handled = handleCapture(mContext, new String[]{acceptType}, null);
        }
        // Reached only when capture or acceptType was empty, handing the request to the
        // one-argument overload.
        if (!handled) {
            openFileChooser(valueCallback);
        }
    }

    /**
     * Does nothing unless a subclass overrides it, so the callback it gets is not answered here.
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> fileChooserCallback) {
    }

    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning false lets the WebView handle the request itself.
        if (fileChooserParams == null) {
            return false;
        }

        // Stored before any branch so the later activity result can reach it.
        mCaptureUploadCallbacks = filePathCallback;

        final String[] acceptTypes = fileChooserParams.getAcceptTypes();

        fileChooserParams.createIntent();

        boolean handled = false;
        // With capture enabled, the WebView's own intent is the fallback for accept types that
        // match no capture mode.
        if (fileChooserParams.isCaptureEnabled()) {
            // process capture enabled
            handled = handleCapture(mContext, acceptTypes, fileChooserParams.createIntent());
        } else {
            // Without capture, only a first accept type of video opens a picker, and only if an
            // activity resolves the intent; otherwise false is returned.
            if (parse(acceptTypes) == CaptureMode.VIDEO) {
                Context context = webView.getContext();
                Intent photoPickerIntent = fileChooserParams.createIntent();
                ResolveInfo info = context.getPackageManager().resolveActivity(photoPickerIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (info != null) {
                    pickPhotoVideoForResult(photoPickerIntent, REQ_MEDIA_PICK);
                    handled = true;
                }
            }
        }
        // True means this chooser launched something and will answer filePathCallback from the
        // activity result.
        return handled;
    }

    /**
     * 处理拍摄，录视频等
     *
     * @param context     Context
     * @param acceptTypes 系统支持的类型
     * @param intent      原系统处理的Intent
     * @return 是否处理
     */
    private boolean handleCapture(Context context, String[] acceptTypes, Intent intent) {
        boolean handled = false;
        // No accept types means nothing is launched and false is returned.
        if (acceptTypes == null || acceptTypes.length == 0) {
            return handled;
        }

        // Known media types get a camera intent. Unknown types reuse the WebView's intent or a
        // generic picker, both under REQ_CAMERA_CAPTURE, so the result goes through
        // callbackForCapture; with no capture file set, the picked Uri is the answer.
        mTakeCaptureFile = null;
        CaptureMode mode = parse(acceptTypes);
        if (mode != null) {
            takePhotoVideoForResult(buildTakeIntent(context, mode), REQ_CAMERA_CAPTURE);
        } else {
            // unknown type: fall back to the given or a generic content picker
            takePhotoVideoForResult(ensureIntent(intent), REQ_CAMERA_CAPTURE);
        }
        // Reported as handled once an intent reaches takePhotoVideoForResult, whether or not any
        // app can serve it.
        return true;
    }

    /**
     * 解析Web端传递过来的设备能力支持，要求仅为单一能力
     *
     * @param acceptTypes acceptTypes
     * @return CaptureMode
     */
    private CaptureMode parse(String[] acceptTypes) {
        CaptureMode mode = null;
        if (acceptTypes == null || acceptTypes.length == 0) {
            return null;
        }
        String type = acceptTypes[0];

        Iterator<CaptureMode> iterator = captureModeSet.iterator();
        while (iterator.hasNext()) {
            CaptureMode captureMode = iterator.next();
            // The patterns start with different words, so at most one can match and the set's
            // iteration order does not change the result.
            Pattern pattern = Pattern.compile(captureMode.getPattern());
            Matcher match = pattern.matcher(type);
            if (match.find()) {
                mode = captureMode;
                break;
            }
        }
        return mode;
    }

    /**
     * 没指定类型情况下指向系统的能力
     */
    private Intent ensureIntent(Intent intent) {
        // The WebView's intent, when given, is used as it is.
        if (intent != null) {
            return intent;
        }
        // The fallback opens any openable content of any MIME type.
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pickIntent.setType("*/*");
        return pickIntent;
    }

    /**
     * 打开相册读取照片
     */
    public void pickPhotoVideoForResult(Intent intent, int requestCode) {
        // Without a Context nothing is launched.
        if (mContext == null) {
            return;
        }
        // Only an Activity context can start for a result, so any other Context launches nothing
        // and no REQ_MEDIA_PICK result arrives.
        if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(intent, requestCode);
        }
    }

    /**
     * To be called from Activity#onActivityResult;
     * returns true when the result belonged to this chooser and was handled
     */
    protected boolean onActivityResultForBaseFileChooser(int requestCode, int resultCode, Intent data) {
        // Request codes other than the two above return false, so the host can route the result
        // elsewhere.
        boolean handled = false;
        switch (requestCode) {
            case REQ_CAMERA_CAPTURE:
                if (resultCode == Activity.RESULT_OK) {
                    handled = true;
                    // Every early exit still calls callbackForCapture, so a pending callback is
                    // never left unanswered after RESULT_OK.
                    if (mCaptureUploadCallback == null && mCaptureUploadCallbacks == null) {
                        callbackForCapture(null);
                        break;
                    }
                    // No capture file (a picker or the sound recorder): the Uri it returned.
                    if (mTakeCaptureFile == null) {
                        callbackForCapture(data == null ? null : data.getData());
                        break;
                    }
                    File image = new File(mTakeCaptureFile.getPath());
                    // The camera can return RESULT_OK without writing the file, so a missing file
                    // answers null.
                    if (!image.exists()) {
                        callbackForCapture(null);
                        break;
                    }
                    // The answer is a file Uri built from the path, even when the camera received
                    // a FileProvider Uri.
                    callbackForCapture(Uri.fromFile(image));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    handled = true;
                    callbackForCapture(null);
                }

                break;
            // This case reports handled for every result code but answers only on OK or CANCELED.
            case REQ_MEDIA_PICK:
                handled = true;
                if (resultCode == Activity.RESULT_OK) {
                    if (mCaptureUploadCallbacks != null) {
                        // parseResult converts the returned intent into the Uri[] the WebView
                        // expects.
                        mCaptureUploadCallbacks.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                        mCaptureUploadCallbacks = null;
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (mCaptureUploadCallbacks != null) {
                        mCaptureUploadCallbacks.onReceiveValue(null);
                        mCaptureUploadCallbacks = null;
                    }
                }
                break;

        }
        return handled;
    }

    /**
     * Answers whichever callbacks are pending and clears each one, so a callback is never answered
     * twice.
     */
    private void callbackForCapture(Uri uri) {
        if (mCaptureUploadCallback != null) {
            mCaptureUploadCallback.onReceiveValue(uri);
            mCaptureUploadCallback = null;
        }
        if (mCaptureUploadCallbacks != null) {
            // A null Uri becomes a null array rather than an array holding null.
            if (uri == null) {
                mCaptureUploadCallbacks.onReceiveValue(null);
            } else {
                mCaptureUploadCallbacks.onReceiveValue(new Uri[]{uri});
            }
            mCaptureUploadCallbacks = null;
        }
    }

    /**
     * @param context Context
     * @param mode    拍摄或采样模式
     * @return Intent
     */
    public Intent buildTakeIntent(Context context, CaptureMode mode) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Anything other than VIDEO or AUDIO, including null, gets the image-capture action.
        if (mode == CaptureMode.VIDEO) {
            intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        } else if (mode == CaptureMode.AUDIO) {
            // The sound recorder takes no output file; it answers with the recording's Uri.
            intent.setAction(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            return intent;
        } else {
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        }

        // For photo and video, also sets mTakeCaptureFile, which the capture result depends on.
        setOutput(context, intent, mode);

        return intent;
    }

    /**
     * @param context Context
     * @param intent  Intent
     * @param mode    拍摄或采样模式
     * @return Intent
     */
    public Intent setOutput(Context context, Intent intent, CaptureMode mode) {
        // 判断是否有相机应用
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // 创建临时文件
            if (existSDCard()) {
                // External DCIM/camera is used when storage is mounted, otherwise the app's cache
                // directory.
                mTakeCaptureFile = new File(Environment.getExternalStorageDirectory(), "/DCIM/camera/");
            } else {
                mTakeCaptureFile = context.getCacheDir();
            }
            // IMAGE gives a name like IMG_yyyyMMdd_HHmmss.jpg, VIDEO the VIDEO_ prefix with .mp4,
            // and any other mode the bare timestamp.
            if (mode == CaptureMode.VIDEO) {
                mTakeCaptureFile = createFile(mTakeCaptureFile, "VIDEO_", ".mp4");
            } else if (mode == CaptureMode.IMAGE) {
                mTakeCaptureFile = createFile(mTakeCaptureFile, "IMG_", ".jpg");
            } else {
                mTakeCaptureFile = createFile(mTakeCaptureFile, "", "");
            }
            // From API 24 a file Uri in an intent raises FileUriExposedException, so a
            // FileProvider content Uri is used instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                try {
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".webview.provider", mTakeCaptureFile);
                    // The content Uri belongs to this app, so every activity that could handle the
                    // intent gets read and write access to it.
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                } catch (Exception e) {
                    // getUriForFile throws when the path is not in the provider's configuration;
                    // the file Uri is then used.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTakeCaptureFile));
                }

            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTakeCaptureFile));
            }
        }
        // When no activity resolves, the intent goes out without EXTRA_OUTPUT and mTakeCaptureFile
        // stays null, so the result is read from the returned data.
        return intent;
    }

    /**
     * 判断是否有外部存储设备sdcard
     *
     * @return true | false
     */
    public static boolean existSDCard() {
        // A storage state of read-only mounted counts as absent.
        return Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 创建文件
     *
     * @param folder    文件夹
     * @param prefix    文件名
     * @param extension 扩张名
     * @return File
     */
    public static File createFile(File folder, String prefix, String extension) {
        // Only the folder is created; the returned File is not created on disk.
        if (!folder.exists() || !folder.isDirectory()) {
            folder.mkdirs();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        // Two calls within the same second produce the same name.
        String newName = prefix + sdf.format(new Date(System.currentTimeMillis())) + extension;
        return new File(folder, newName);
    }

    /**
     * The subclass must start the intent for a result with the given request code, or no result
     * reaches onActivityResultForBaseFileChooser.
     */
    public abstract void takePhotoVideoForResult(Intent intent, int requestCode);

    public enum CaptureMode {
        IMAGE("^image/*"),
        VIDEO("^video/*"),
        AUDIO("^audio/*");

        String pattern;

        CaptureMode(String pattern) {
            this.pattern = pattern;
        }

        public String getPattern() {
            return this.pattern;
        }

    }
}
