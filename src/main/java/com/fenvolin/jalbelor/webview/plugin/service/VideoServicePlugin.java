/*
 * Serves two bridge calls, "UNIRecordVideoService" and "UNISelectVideoService", by opening a video
 * page for result and reporting back when it closes. handle stores the JS callback under this
 * plugin's toString() key. It then passes the time limits and scope from the params, with the
 * account user id and token, to the video page. onActivityResult maps the returned intent to a
 * status, and onResult takes the stored callback back out and replies once. handle must run first,
 * since onResult finds the callback by that same key.
 */
package com.fenvolin.jalbelor.webview.plugin.service;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.fenvolin.jalbelor.base.util.WDBusinessUtils;
import com.fenvolin.jalbelor.framework.SharedStorage;
import com.fenvolin.jalbelor.video.intent.VideoPageIntent;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.qualator.framework.annotation.Export;
import com.qualator.lib.wdjsbridge.interfaces.IActivityPlugin;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 接收h5的拍摄、 从文件夹选择 通信协议
 */
@Export
public class VideoServicePlugin extends BasePlugin implements IActivityPlugin {

    public VideoServicePlugin(Activity activity, CallbackManager callbackManager) {
        super(activity, callbackManager);
    }

    @Override
    public String module() {
        return "service";
    }

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<String>();
        identifiers.add("UNIRecordVideoService");
        identifiers.add("UNISelectVideoService");
        return identifiers;
    }

    @Override
    public void handle(String identifier, JSONObject data, ICallback callback) {
        putCallback(this.toString(), callback);
        // optString gives "" for a missing key, so absent limits are passed on as empty strings.
        String minRecordTime = data.optString("minRecordTime");
        String maxRecordTime = data.optString("maxRecordTime");
        String minClipTime = data.optString("minClipTime");
        String maxClipTime = data.optString("maxClipTime");
        String scope = data.optString("scope");

        // Both values fall back to "" when the account storage holds none.
        String userId = SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).getString("sp_key_unit_account_userId", "");
        String token = SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).getString("sp_key_unit_account_token", "");
        // 20: 选择视频, 19: 拍摄视频
        String target = "VideoGallery";
        // Selecting from the gallery is the default; only the record identifier switches to the
        // recorder and its request code.
        int requestCode = REQ_CODE_SELECT;
        if ("UNIRecordVideoService".equals(identifier)) {
            target = "VideoRecorder";
            requestCode = REQ_CODE_RECORD;
        }
        VideoPageIntent.videoPage(getActivity(), target, userId, token).setMinRecordTime(minRecordTime).setMaxRecordTime(maxRecordTime)
                .setMinClipTime(minClipTime).setMaxClipTime(maxClipTime).setScope(scope).toPageIntent().openForResult(requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored, so they never use up the stored callback.
        if (requestCode == REQ_CODE_RECORD || requestCode == REQ_CODE_SELECT) {
            // Any non-OK result becomes -2. An OK result with a "data" extra becomes 0 with that
            // payload, and an OK result without it becomes -1.
            if (resultCode != Activity.RESULT_OK) {
                onResult(-2, null);
            } else if (data != null && data.hasExtra("data")) {
                onResult(0, data.getStringExtra("data"));
            } else {
                onResult(-1, null);
            }
        }

    }

    private void onResult(int status, String response) {
        JSONObject resultObj = new JSONObject();
        try {
            resultObj.put("status", status);
            if (!TextUtils.isEmpty(response)) {
                // The payload must be JSON object text; if parsing fails, status is already set,
                // so the reply carries the status without "result".
                resultObj.put("result", new JSONObject(response));
            }
        } catch (JSONException e) {
            WDBusinessUtils.dealWithException(e);
        }
        // Removing the callback makes the reply fire at most once; a null return means nothing was
        // stored and no reply is sent.
        ICallback callback = removeCallback(this.toString());
        if (callback != null)
            callback.onSuccess(resultObj);

    }
}
