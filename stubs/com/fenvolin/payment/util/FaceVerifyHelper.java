// Stand-in for the payment module's face verification (the face SDK is not here): every login and
// verification answers failed with code "-1", "face verification unavailable".
package com.fenvolin.payment.util;

import android.app.Activity;

public class FaceVerifyHelper {

    public static final String CODE_UNAVAILABLE = "-1";
    public static final String MSG_UNAVAILABLE = "face verification unavailable";
    static final String SOURCE = "FaceVerifyHelper";

    private final Activity activity;

    public FaceVerifyHelper(Activity activity) {
        this.activity = activity;
    }

    public void startLoginFaceVerify(String faceId, String agreementNo, String openApiAppId, String openApiAppVersion,
                                     String openApiNonce, String openApiUserId, String openApiSign, String keyLicence,
                                     FaceVerifyLoginCallback callback) {
        if (callback == null) {
            return;
        }
        callback.onStartLogin();
        callback.onLoginFailed(CODE_UNAVAILABLE, MSG_UNAVAILABLE, SOURCE);
    }

    public void startFaceVerify(FaceVerifyCallback callback) {
        if (callback == null) {
            return;
        }
        callback.onStartVerify();
        callback.onVerifyFailed(CODE_UNAVAILABLE, MSG_UNAVAILABLE, SOURCE);
    }
}
