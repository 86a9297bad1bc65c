// Stand-in for the JS bridge library's callback handed to activity plugins: forwards to the one it holds.
package com.qualator.lib.wdjsbridge.callback;

import com.qualator.lib.wdjsbridge.interfaces.ICallback;

public class ActivityPluginCallback extends CallbackWrapper {

    public ActivityPluginCallback(ICallback callback) {
        super(callback);
    }
}
