// Stand-in for the payment module's face verification login listener.
package com.fenvolin.payment.util;

public interface FaceVerifyLoginCallback {
    void onStartLogin();

    void onLoginSuccess();

    void onLoginFailed(String code, String msg, String source);
}
