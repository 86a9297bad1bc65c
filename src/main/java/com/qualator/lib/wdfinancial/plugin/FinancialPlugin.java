/*
 * Serves web page calls for the "WDJSBridge" module: device info, current location, closing the
 * hosting activity, and taking a photo that comes back as a base64 JPEG. handle matches the
 * identifier ignoring case and, for location and camera, asks for permissions before acting.
 * Location is answered from the last known fix or from a listener. The photo path spans calls:
 * handle stores the callback and size limits in fields, openCamera stores the temp file, and
 * onActivityResult, which the host activity must forward, reads them all. Only one photo request
 * can be pending, because a new one overwrites the stored callback.
 */
package com.qualator.lib.wdfinancial.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.wdpermission.Permission;
import com.fenvolin.lib.wdpermission.RequestListener;
import com.fenvolin.lib.wdpermission.WDPermission;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.qualator.lib.wdfinancial.json.JsonParams;
import com.qualator.lib.wdfinancial.util.ImageUtils;
import com.qualator.lib.wdfinancial.util.ParamUtils;
import com.qualator.lib.wdfinancial.util.ScreenUtils;
import com.qualator.lib.wdjsbridge.interfaces.IActivityPlugin;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FinancialPlugin implements IActivityPlugin {

    private static final String KEY_FINANCIAL = "WDJSBridge";
    private static final String KEY_ACTION_GET_LOCATION = "getLocation";
    private static final String KEY_ACTION_GET_DEVICE_INFO = "getSystemInfo";
    private static final String KEY_ACTION_CLOSE_PAGE = "popWebView";
    private static final String KEY_ACTION_CAMERA = "chooseImage";
    /**
     * onActivityResult checks this to pick out results of the capture intent this plugin started.
     */
    private static final int REQ_CODE_CAMERA = 1001;
    private static Logger logger = LoggerFactory.getLogger(FinancialPlugin.class);
    private FragmentActivity context;
    private final WDPermission wdPermission;
    /**
     * Set by openCamera and read by onActivityResult; they point at the file the camera app writes
     * into.
     */
    private Uri mTempFileUri;
    private File mTempFile;
    /**
     * Callback of the pending photo request; cleared when starting the camera fails.
     */
    private ICallback callback;
    /**
     * Per-request limits for encodeImage, reset on each chooseImage call. Defaults are 400 * 1024
     * = 409600 bytes and 0.95, which the encoder turns into a starting JPEG quality of 95.
     */
    private int maxLength = DEFAULT_LENGTH;
    private double defaultScale = DEFAULT_SCALE;
    private static final int DEFAULT_LENGTH = 400 * 1024;
    private static final double DEFAULT_SCALE = 0.95;

    public FinancialPlugin(FragmentActivity context) {
        this.context = context;
        wdPermission = new WDPermission(context);
    }

    @Override
    public List<String> identifiers() {
        List<String> actionList = new ArrayList<>();
        actionList.add(KEY_ACTION_GET_DEVICE_INFO);
        actionList.add(KEY_ACTION_GET_LOCATION);
        actionList.add(KEY_ACTION_CLOSE_PAGE);
        actionList.add(KEY_ACTION_CAMERA);
        return actionList;
    }

    @Override
    public void handle(String identifier, JSONObject param, final ICallback callback) {
        logger.d("identifier:" + identifier + " param:" + param);
        if (KEY_ACTION_GET_DEVICE_INFO.equalsIgnoreCase(identifier)) {
            // The cuid is fetched synchronously on the calling thread; width and height come from
            // ScreenUtils.
            JsonParams jp = new JsonParams();
            jp.put("cuid", WDUT.getCUIDSync());
            jp.put("brand", Build.BRAND);
            jp.put("model", Build.MODEL);
            jp.put("os", Build.VERSION.BASE_OS);
            jp.put("os_version", Build.VERSION.RELEASE);
            jp.put("w", ScreenUtils.getScreenWidth(context));
            jp.put("h", ScreenUtils.getScreenHeight(context));
            callback.onSuccess(jp.build());
        } else if (KEY_ACTION_GET_LOCATION.equalsIgnoreCase(identifier)) {
            // A missing fine location permission is requested first, and the location is read only
            // on grant. Denial, a rationale prompt and never-ask-again all answer fail with the
            // same message.
            if (!wdPermission.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                wdPermission.request(new RequestListener() {
                    @Override
                    public void onPermissionGranted() {
                        getLocation(callback);
                    }

                    @Override
                    public void onPermissionDenied(WDPermission wdPermission, List<Permission> deniedPermissions) {
                        logger.d("onShowRationale wdPermission=" + wdPermission.toString());
                        ToastManager.appDefaultToast(context, "");
                        callback.onFail("未获得相关权限");
                    }

                    @Override
                    public void onShowRationale(WDPermission wdPermission, List<Permission> shouldShowRequestPermissions) {
                        callback.onFail("未获得相关权限");
                        logger.d("onShowRationale wdPermission=" + wdPermission.toString());
                    }

                    @Override
                    public void onNeverAskAgain(WDPermission wdPermission, List<Permission> neverAskAgainPermissions) {
                        callback.onFail("未获得相关权限");
                        logger.d("onNeverAskAgain wdPermission=" + wdPermission.toString());
                    }

                }, Manifest.permission.ACCESS_FINE_LOCATION);
            } else {
                getLocation(callback);
            }
        } else if (KEY_ACTION_CLOSE_PAGE.equalsIgnoreCase(identifier)) {
            // This action never answers the callback; finishing is skipped when there is no
            // activity or it is already finishing.
            if (context != null && !context.isFinishing()) {
                context.finish();
            }
        } else if (KEY_ACTION_CAMERA.equalsIgnoreCase(identifier)) {
            this.callback = callback;
            final boolean isCamera = ParamUtils.getInt(param, "dType") == 1;
            // Reset on every chooseImage call, with the default constants passed as fallbacks, so
            // limits from an earlier call do not carry over.
            defaultScale = ParamUtils.getDouble(param, "defaultScale", DEFAULT_SCALE);
            maxLength = ParamUtils.getInt(param, "maxLength", DEFAULT_LENGTH);
            // The capture intent starts only when both camera and storage permissions are held.
            if (wdPermission.isGranted(Manifest.permission.CAMERA) && wdPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (!openCamera(isCamera)) {
                    callback.onFail("camera error");
                    // Clearing the field leaves no pending request after a failed start.
                    this.callback = null;
                }
            } else {
                wdPermission.request(new RequestListener() {
                    @Override
                    public void onPermissionGranted() {
                        if(!openCamera(isCamera)) {
                            // Inside the listener, callback is the handle parameter, not the
                            // field; the field is cleared through FinancialPlugin.this.
                            if (callback != null) {
                                callback.onFail("camera error");
                                FinancialPlugin.this.callback = null;
                            }
                        }
                    }

                    @Override
                    public void onPermissionDenied(WDPermission wdPermission, List<Permission> deniedPermissions) {
                        // Each refusal path answers fail but leaves the stored callback field set.
                        callback.onFail("camera error");
                    }

                    @Override
                    public void onShowRationale(WDPermission wdPermission, List<Permission> shouldShowRequestPermissions) {
                        callback.onFail("camera error");
                    }

                    @Override
                    public void onNeverAskAgain(WDPermission wdPermission, List<Permission> neverAskAgainPermissions) {
                        callback.onFail("camera error");
                    }
                }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else {
            // Unknown identifiers are logged with the identifier and answered "not supported".
            logger.wu("wd-financial", "scene", new Object[]{identifier});
            callback.onFail("not supported");
        }
    }

    /**
     * Answers at once from the last known location. Otherwise it subscribes and answers with the
     * first fix; a failed fix unsubscribes and answers fail.
     */
    private void getLocation(final ICallback callback) {
        final TencentLocationManager locationManager = TencentLocationManager.getInstance(context);
        TencentLocation location = locationManager.getLastKnownLocation();
        if (location != null) {
            // locationEnabled true with latitude and longitude, the same shape the listener path
            // sends.
            JsonParams params = new JsonParams();
            params.put("locationEnabled", true);
            params.put("latitude", location.getLatitude());
            params.put("longitude", location.getLongitude());
            callback.onSuccess(params.build());
        } else {
            final TencentLocationListener locationListener = new TencentLocationListener() {

                @Override
                public void onLocationChanged(TencentLocation loc, int error, String reason) {
                    // A missing fix or any non-zero error counts as failure. The listener removes
                    // itself first on both paths, so no later update answers the callback a second
                    // time.
                    if (loc == null || error != 0) {
                        logger.d("location is null");
                        locationManager.removeUpdates(this);
                        callback.onFail(reason);
                        return;
                    }
                    locationManager.removeUpdates(this);

                    JsonParams params = new JsonParams();
                    params.put("locationEnabled", true);
                    params.put("latitude", loc.getLatitude());
                    params.put("longitude", loc.getLongitude());
                    callback.onSuccess(params.build());
                }

                @Override
                public void onStatusUpdate(String name, int status, String desc) {

                }
            };
            // POI-level request without GPS and with cached results allowed. The listener removes
            // itself after the first update, so the 100 ms interval does not lead to repeated
            // answers.
            final TencentLocationRequest request = TencentLocationRequest
                    .create()
                    .setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_POI)
                    .setAllowGPS(false)
                    .setAllowCache(true)
                    .setInterval(100);
            // Registration is posted to the main looper with a 500 ms delay, so updates are
            // requested on the main thread whichever thread handle ran on.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    locationManager.requestLocationUpdates(request, locationListener);
                }
            }, 500);
        }
    }

    private boolean openCamera(boolean isCamera) {
        // Returns false when the file cannot be created.
        mTempFile = ImageUtils.createImageFile(context, ".png");
        if (mTempFile == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mTempFileUri = FileProvider.getUriForFile(context, context.getApplicationInfo().packageName + ".wdfinancial.fileprovider", mTempFile);
        } else {
            mTempFileUri = Uri.fromFile(mTempFile);
        }
        boolean started = true;
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mTempFileUri);
            // Exceptions such as no camera app being installed are caught and reported as false.
            // True only means the intent started, not that a photo was taken.
            context.startActivityForResult(intent, REQ_CODE_CAMERA);
        } catch (Exception e) {
            started = false;
            logger.e("to Camera exception", e);
        }
        return started;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_CAMERA) {
            // The result Intent is not read; the image comes from mTempFile, which the camera app
            // filled through EXTRA_OUTPUT.
            if (resultCode == Activity.RESULT_OK && mTempFile != null) {
                String encodeBase64Str = ImageUtils.encodeImage(mTempFile.getAbsolutePath(), defaultScale, maxLength);
                if (callback != null) {
                    try {
                        JsonParams params = new JsonParams();
                        JSONArray images = new JSONArray();
                        // Prefixed as a JPEG data URL and wrapped in a one-element array under
                        // "image". encodeImage gives an empty string when the file cannot be
                        // decoded, and that is still sent.
                        images.put("data:image/jpeg;base64," + encodeBase64Str);
                        params.put("image", images);
                        callback.onSuccess(params.build());
                    } catch (Exception e) {
                        logger.d(e);
                    }
                }
            } else {
                // A cancelled capture or a missing temp file ends in "camera error".
                callback.onFail("camera error");
            }
        }
    }

    @Override
    public String module() {
        return KEY_FINANCIAL;
    }
}
