/*
 * Bridges JavaScript calls under the "service" module to native payment features. Of the three
 * identifiers it registers, only UNISDKPayService requests are served here, and every other call
 * goes to the parent plugin. A request whose serialized params contain getDeviceInfo is answered
 * at once with device and network details. A faceVerify action runs in two stages: a face-verify
 * login first, then a liveness check that starts only after the login succeeds. The JS callback
 * for that flow is kept in a field because both stages report back asynchronously.
 */
package com.fenvolin.jalbelor.webview.plugin.page;

import android.app.Activity;
import android.os.Build;

import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.payment.model.JSResult;
import com.fenvolin.payment.util.FaceVerifyCallback;
import com.fenvolin.payment.util.FaceVerifyHelper;
import com.fenvolin.payment.util.FaceVerifyLoginCallback;
import com.fenvolin.jalbelor.webview.util.DeviceInfoBuilder;
import com.fenvolin.jalbelor.webview.util.DeviceUtils;
import com.fenvolin.jalbelor.webview.util.JsonUtils;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PageServicePlugin extends DefaultPagePlugin {


    /**
     * Created once per plugin with the hosting activity and reused for both the login stage and
     * the liveness stage.
     */
    private FaceVerifyHelper faceVerifyHelper;
    private static final String KEY_ACTION_FACE_VERIFY = "faceVerify";
    /**
     * Callback of the latest faceVerify request. The anonymous login and verify callbacks read
     * this field when they fire, so a new faceVerify request that arrives before they fire changes
     * where their results go.
     */
    private ICallback callback;

    public PageServicePlugin(Activity activity, CallbackManager callbackManager) {
        super(activity, callbackManager);
        faceVerifyHelper = new FaceVerifyHelper(activity);
    }

    @Override
    public String module() {
        return "service";
    }

    @Override
    public List<String> identifiers() {
        List identifiers = new ArrayList<String>();
        identifiers.add("UNIScanCodeService");
        identifiers.add("UNIPayService");
        identifiers.add("UNISDKPayService");
        return identifiers;
    }

    @Override
    public void handle(String identifier, JSONObject params, ICallback callback) {
        // Only this identifier gets custom handling. UNIScanCodeService and UNIPayService are
        // registered, but they fall through to the parent.
        if (identifier.equals("UNISDKPayService")) {
            LoggerFactory.getDefaultLogger().i("handle identifier " + identifier);
            // The action and its input sit in a nested "params" object, e.g.
            // {"params":{"action":"faceVerify","inputData":{...}}}.
            JSONObject originParams = JsonUtils.optJSONObject(params, "params");
            String originAction = JsonUtils.optString(originParams, "action");

            // The device-info branch is chosen by a text search over the whole serialized params.
            // It is tested before the action, so it wins whenever that text appears anywhere in
            // the request.
            if (params.toString().contains("getDeviceInfo")) {
                DeviceInfoBuilder deviceInfoBuilder = new DeviceInfoBuilder();
                Activity activity = this.getActivity();
                deviceInfoBuilder.put("packageName", activity.getPackageName());
                deviceInfoBuilder.put("platform", "android");
                deviceInfoBuilder.put("ip", DeviceUtils.getIp(getActivity()));
                deviceInfoBuilder.put("cuid", DeviceUtils.getCuid(activity));
                deviceInfoBuilder.put("deviceVersion", android.os.Build.VERSION.RELEASE);
                deviceInfoBuilder.put("deviceBuildVersion", android.os.Build.VERSION.SDK_INT);
                deviceInfoBuilder.put("handsetMarker", Build.MANUFACTURER);
                deviceInfoBuilder.put("handsetBrand", Build.BRAND);
                deviceInfoBuilder.put("handsetVersion", Build.DEVICE);
                deviceInfoBuilder.put("networkType", DeviceUtils.getNetworkType(activity));

                LoggerFactory.getDefaultLogger().i("jsResult:" + deviceInfoBuilder.toString());
                // Device info is returned directly through the caller's callback, not through the
                // stored field.
                callback.onSuccess(deviceInfoBuilder.build());
            } else if (KEY_ACTION_FACE_VERIFY.equals(originAction)) {
                // Stored before the flow starts so that the asynchronous login and verify
                // callbacks can reply to this request.
                this.callback = callback;
                if (KEY_ACTION_FACE_VERIFY.equalsIgnoreCase(originAction)) {
                    startFaceVerify(originParams);
                }
            } else {
                super.handle(identifier, params, callback);
            }
        } else {
            super.handle(identifier, params, callback);
        }
    }

    /**
     * Reads faceId, agreementNo, the openApi* fields and keyLicence from params.inputData and
     * passes them unchanged to the login stage. faceId and agreementNo are final because the login
     * success callback reuses them to start the liveness stage.
     */
    private void startFaceVerify(JSONObject originParams){
        JSONObject inputDataJo = JsonUtils.optJSONObject(originParams, "inputData");
        final String faceId = JsonUtils.optString(inputDataJo, "faceId");
        final String agreementNo = JsonUtils.optString(inputDataJo, "agreementNo");
        String openApiAppId = JsonUtils.optString(inputDataJo, "openApiAppId");
        String openApiAppVersion = JsonUtils.optString(inputDataJo, "openApiAppVersion");
        String openApiNonce = JsonUtils.optString(inputDataJo, "openApiNonce");
        String openApiUserId = JsonUtils.optString(inputDataJo, "openApiUserId");
        String openApiSign = JsonUtils.optString(inputDataJo, "openApiSign");
        String keyLicence = JsonUtils.optString(inputDataJo, "keyLicence");
        faceVerifyHelper.startLoginFaceVerify(faceId, agreementNo, openApiAppId, openApiAppVersion, openApiNonce, openApiUserId, openApiSign, keyLicence, new FaceVerifyLoginCallback() {
            @Override
            public void onStartLogin() {

            }

            @Override
            public void onLoginSuccess() {
                //登录成功，拉起活体检测
                faceVerify(faceId, agreementNo);
            }

            @Override
            public void onLoginFailed(String code, String msg, String source) {
                // A login failure is reported through onSuccess, not onFail. It carries a JSResult
                // whose "error" argument holds code, desc and reason, so the JS side must check
                // for that argument to detect the failure.
                JSResult jsResult = new JSResult("0", "");
                HashMap error = new HashMap();
                error.put("code", code);
                error.put("desc", msg);
                error.put("reason", msg);
                jsResult.addArgument("error", error);
                callback.onSuccess(jsResult.toJSONObject());

            }
        });
    }

    /**
     * Liveness stage, started only from a successful login. Success returns sign, liveRate and
     * similarity. Failure returns an error map whose reason is the failure source. Both go through
     * onSuccess of the stored callback.
     */
    private void faceVerify(String faceId, String transactionId){
        faceVerifyHelper.startFaceVerify(new FaceVerifyCallback() {
            @Override
            public void onStartVerify() {

            }

            @Override
            public void onVerifySuccess(String sign, String liveRate, String similarity) {
                JSResult jsResult = new JSResult("0", "");
                jsResult.addArgument("sign", sign);
                jsResult.addArgument("liveRate", liveRate);
                jsResult.addArgument("similarity", similarity);
                callback.onSuccess(jsResult.toJSONObject());
            }

            @Override
            public void onVerifyFailed(String code, String msg, String source) {
                JSResult jsResult = new JSResult("0", "");
                HashMap error = new HashMap();
                error.put("code", code);
                error.put("desc", msg);
                error.put("reason", source);
                jsResult.addArgument("error", error);
                callback.onSuccess(jsResult.toJSONObject());

            }
        });
    }
}
