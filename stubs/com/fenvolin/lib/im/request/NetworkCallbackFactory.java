// Stand-in for the IM library's request callbacks.
package com.fenvolin.lib.im.request;

public class NetworkCallbackFactory {

    /** Answer of a request whose result is a long (onSuccess gets a Long). */
    public abstract static class AbsRespLongCallback {
        public void onSuccess(Object result) {
        }

        public void onError(int errorCode, String errorMessage) {
        }
    }
}
