/*
 * Warms up the X5 engine ahead of use, but only in a process whose name contains "pushservice".
 * execute skips the work when WebCoreSelector picks the system core or when "key_x5_init" records
 * an earlier success, and otherwise posts runDex2Oat to run after 10 seconds. runDex2Oat turns on
 * dex2oat if it is off and builds a WDWebView. It stores the success flag only when the X5
 * extension is present, so a failed attempt is tried again on a later start.
 */
package com.fenvolin.jalbelor.webview.init;

import android.os.Handler;
import android.os.Looper;

import com.fenvolin.android.lib.wdutils.WDAppUtils;
import com.fenvolin.android.lib.wdutils.WDPreferenceUtils;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.qualator.framework.Framework;
import com.qualator.framework.init.InitTask;
import com.qualator.framework.util.ARTRuntimeUtil;
import com.qualator.lib.webview.WDWebView;

public class X5PreDex2OatInitTask extends InitTask {
    private static final Logger logger = LoggerFactory.getDefaultLogger();

    @Override
    protected void execute(TaskRuntime taskRuntime) {
        //只有puhshservices才走下面这段逻辑
        final String curProcessName = WDAppUtils.getCurProcessName(Framework.appContext());
        if (!curProcessName.contains("pushservice")) {
            return;
        }
        if (WebCoreSelector.useSystemCore(Framework.appContext())) {
            logger.w("Use system core ignore X5 dex2oat");
            return;
        }
        boolean hasDex2OatForX5Completed = WDPreferenceUtils.loadBoolean(Framework.appContext(), "key_x5_init", false);
        if (hasDex2OatForX5Completed) {
            logger.d("dex2oat has completed for x5");
            return;
        }
        // The runnable is posted to the main looper, so the WDWebView is created on the main
        // thread, 10000 ms after this task runs.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runDex2Oat();
            }
        }, 10000);
    }

    /**
     * 在一个进程内，提前进行X5Core预加载
     */
    private void runDex2Oat() {
        logger.d("start to dex2oat for x5");
        long start = System.currentTimeMillis();
        if(!ARTRuntimeUtil.isDex2oatEnabled()){
            ARTRuntimeUtil.setIsDex2oatEnabled(true);
        }
        WDWebView x5Core = new WDWebView(Framework.appContext());
        boolean isX5Ready = isX5Ready(x5Core);
        if(isX5Ready) {
            WDPreferenceUtils.saveBoolean(Framework.appContext(), "key_x5_init", true);
        }
        logger.d("dex2oat for x5 spent time:" + (System.currentTimeMillis() - start) + ", status:" + (isX5Ready?"success":"fail"));
    }

    /**
     * 判断x5 Core是否可用
     */
    private boolean isX5Ready(WDWebView x5Core) {
        return x5Core.getX5WebViewExtension() != null;
    }

    @Override
    protected boolean runInMainProcessOnly() {
        // Returning false lets the task run outside the main process, which the pushservice check
        // above depends on.
        return false;
    }

    @Override
    protected boolean isBackground() {
        return true;
    }
}
