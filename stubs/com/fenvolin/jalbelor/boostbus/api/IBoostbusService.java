// Stand-in for the app's page router (boostbus): opens pages by alias, messages pages, calls services.
package com.fenvolin.jalbelor.boostbus.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.qualator.boostbus.routecenter.IActivityMsgCallback;
import com.qualator.framework.service.ILocalService;

public interface IBoostbusService extends ILocalService {

    /** Result of a page opened for a JS callback: params is JSON of the result extras (null when none). */
    interface JSBridgePageCallback {
        void onSuccess(String callbackId, String params);

        void onError(String callbackId, int errorCode, String errorMsg);

        void onCancel(String callbackId);
    }

    /** Result of a service called for a JS callback: result is JSON of the result bundle (null when none). */
    interface JSBridgeCallback {
        void onSuccess(String callbackId, String result);

        void onError(String callbackId, int code, String errorMessage);
    }

    /** Result of a page opened for result. */
    interface OpenPageCallback {
        void onResult(int resultCode, Intent data);
    }

    void openPage(Context context, String alias);

    void openPage(Context context, String alias, Bundle extras);

    void openPage(Context context, String alias, Bundle extras, String callbackId, JSBridgePageCallback callback);

    void openPageForResult(Activity activity, String alias, Bundle extras, int requestCode);

    void openPageForResult(Fragment fragment, String alias, Bundle extras, int requestCode);

    void openPageForResult(Context context, String alias, Bundle extras, OpenPageCallback callback);

    void sendMessageToPage(String alias, Intent intent);

    void sendMessageToPage(Intent intent, String[] pageAliases, IActivityMsgCallback callback);

    void callService(String serviceName, Bundle args, String callbackId, JSBridgeCallback callback);
}
