// Stand-in for the app network library's callbacks of ApiExecManager requests.
package com.fenvolin.jalbelor.network;

import com.fenvolin.jalbelor.network.api.IRequestError;

public interface Callback {

    interface CommonCallback<T> {
        void onSuccess(T result);

        void onFail(IRequestError error);

        void onFinished();

        void onCancel();
    }

    /** CommonCallback with empty onFinished/onCancel. */
    abstract class DefaultCommonCallback<T> implements CommonCallback<T> {
        @Override
        public void onFinished() {
        }

        @Override
        public void onCancel() {
        }
    }
}
