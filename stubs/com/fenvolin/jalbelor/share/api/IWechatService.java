// Stand-in for the share module's WeChat service ("wx_service"), over the real WeChat SDK.
package com.fenvolin.jalbelor.share.api;

public interface IWechatService {
    boolean isInstalled();

    /** Opens WeChat; false when it is not installed. */
    boolean openWXApp();
}
