// Stand-in for the payment module's face verification (liveness) listener.
package com.fenvolin.payment.util;

public interface FaceVerifyCallback {
    void onStartVerify();

    void onVerifySuccess(String sign, String liveRate, String similarity);

    void onVerifyFailed(String code, String msg, String source);
}
