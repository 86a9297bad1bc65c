/*
 * Prepares web view storage and configures the web engine wrapper at start-up. execute first
 * ensures cache/WebView is a directory and clears web view folders in the app data directory. It
 * then picks the system or X5 core, builds a Configuration whose trace callbacks only log, and
 * registers a lazy cookie callback backed by the account service. WDWebX5Initializer.init runs
 * last, so the core choice and cookie callback are already set when it starts. Clearing keeps any
 * path containing "cookies" and skips names containing "tbs".
 */
package com.fenvolin.jalbelor.webview.init;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.jalbelor.account.api.IUnitAccountService;
import com.qualator.framework.Framework;
import com.qualator.framework.annotation.TaskDependence;
import com.qualator.framework.init.InitTask;
import com.qualator.lib.webview.Configuration;
import com.qualator.lib.webview.ITbsTraceCallback;
import com.qualator.lib.webview.WDWebX5;
import com.qualator.lib.webview.WDWebX5Initializer;
import com.qualator.lib.webview.cookie.GrowCookiesCallback;
import com.qualator.lib.webview.cookie.WDCookieManager;

import java.io.File;
import java.util.Map;

/**
 * Lists the tasks this one depends on. execute reads remote config and looks up the account
 * service, both of which belong to these dependencies.
 */
@TaskDependence(tasks = {"com.fenvolin.jalbelor.base.init.GetAppConfigTask",
        "com.fenvolin.jalbelor.account.init.UnitAccountInitTask","com.fenvolin.jalbelor.network"})
public class WebViewInitTask extends InitTask {
    private static final Logger logger = LoggerFactory.getDefaultLogger();


    @Override
    protected void execute(TaskRuntime runtime) {
        ensureWebViewCacheDir(Framework.app());
        WebViewInitTask.clearWebViewCache(Framework.app());

        // The core is chosen before the initializer runs at the end of this method; when the X5
        // core is kept, only a log line is written.
        if (WebCoreSelector.useSystemCore(Framework.appContext())) {
            WDWebX5.getInstance().useSystemCore();
            logger.w("Use system WebCore");
        } else {
            logger.w("Use X5 WebCore");
        }

        // The app is identified by its package name plus "WD". Each trace callback logs the params
        // map when it is non-null and just the event name otherwise.
        Configuration configuration = Configuration.newBuilder(Framework.appContext())
                .appIdentifier(Framework.appContext().getPackageName(), "WD")
                .forbidX5Init(true)
                .launchOption(Configuration.LAUNCH_DEFAULT)
                .tbsTraceCallback(new ITbsTraceCallback() {
                    @Override
                    public void traceWebView(Map<String, String> params) {
                        if (params != null) {
                            logger.du("webview", "traceWebView", "params", params.toString());
                        } else {
                            logger.du("webview", "traceWebView");
                        }
                    }

                    @Override
                    public void traceSDK(Map<String, String> params) {
                        if (params != null) {
                            logger.du("webview", "traceSDK", "params", params.toString());
                        } else {
                            logger.du("webview", "traceSDK");
                        }
                    }

                    @Override
                    public void traceCookieHook(Map<String, String> params) {
                        if (params != null) {
                            logger.du("webview", "traceCookieHook", "params", params.toString());
                        } else {
                            logger.du("webview", "traceCookieHook");
                        }
                    }
                })
                .build();

        // When the cookie manager asks for cookies lazily, the account service is fetched by name;
        // if it is not registered, nothing is set.
        WDCookieManager.getInstance().setGrowCookieCallback(new GrowCookiesCallback() {
            @Override
            public void loadCookieLazy() {
                IUnitAccountService accountService = Framework.service("unitAccount_service");
                if (accountService != null){
                    accountService.setCookies();
                }
            }
        });
        WDWebX5Initializer.init(Framework.appContext(), configuration);
    }

    // Below API 28 the cache is always cleared. From API 28 on, it is cleared only when remote
    // config system/clearWebviewCache equals "1", which is also the default when the key is
    // absent. Exceptions are printed and swallowed so start-up continues. X5 caches are never
    // included from here.
    public static void clearWebViewCache(Application application) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {//清除低版本的缓存
            logger.e("clearWebViewCacheDir:begin!");
            try {
                clearWebViewCacheDir(application, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if ("1".equals(AppConfigAgent.getConfigParamsByDefault(application, "1", new String[]{"system", "clearWebviewCache"}))) {
                try {
                    clearWebViewCacheDir(application, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Scans only the top level of the parent of filesDir (the app data directory). For example,
    // "app_webview" is cleared, "app_tbs_webview" is skipped because it contains tbs, and
    // "app_x5webview" is skipped when isX5Cache is false. Returns true once any matched entry is
    // empty afterwards.
    private static boolean clearWebViewCacheDir(Context context, boolean isX5Cache) {
        boolean cleared = false;
        File filesDir = context.getFilesDir();
        if (filesDir != null && filesDir.getParent() != null) {
            File parentFile = new File(filesDir.getParent());
            if (parentFile.exists() && parentFile.isDirectory()) {
                File[] listFiles = parentFile.listFiles();
                if (listFiles != null) {
                    for (File file : listFiles) {
                        String fileName = file.getName();
                        //删除包含webView的目录及文件，但是排除TbsInternalCache目录
                        if (!TextUtils.isEmpty(fileName) &&
                                (fileName.toLowerCase().contains("webview") &&
                                        //排除tbs的目录
                                        !fileName.toLowerCase().contains("tbs") &&
                                        //如果不包括x5的话，则排除x5的缓存
                                        (isX5Cache || !fileName.toLowerCase().contains("x5webview")))) {
                            clearDirectory(file);
                            // A match counts as cleared when it has no children left; a plain file
                            // also passes, because listFiles returns null for non-directories.
                            // Otherwise, the names of the leftovers are logged, joined with ";".
                            if (file.listFiles() == null || file.listFiles().length == 0) {
                                logger.e("clearWebViewCacheDir1:delete result:" + "success");
                                cleared = true;
                            } else {
                                StringBuilder files = new StringBuilder();
                                for (File fl : file.listFiles()) {
                                    files.append(fl.getName()).append(";");
                                }
                                logger.e("clearWebViewCacheDir1:delete result:" + "failed     files:" + files.toString());
                            }
                        }
                    }
                }
            }
        }

        return cleared;
    }

    // 将目录下所有的文件以及子目录删除
    public static void clearDirectory(File f) {
        // Recurses depth-first, deleting files and only those directories that are already empty
        // when visited, and never anything whose full path contains "cookies" in any case. A
        // non-empty directory is not removed in the same call: for webview/a/b.txt, b.txt is
        // deleted but a and webview remain, now empty.
        String path = f.getPath();
        if (f.exists()) {
            //保留cookie文件
            if (f.isFile() && !path.toLowerCase().contains("cookies")) {
                boolean result = f.delete();
                logger.e("clearGPUCacheDir:delete:" + f.getPath() + " result:" + result);
            } else if (f.isDirectory()) {
                File[] temp = f.listFiles();
                if (temp == null || temp.length == 0) {
                    //保留cookie目录
                    if (!path.toLowerCase().contains("cookies")) {
                        boolean result = f.delete();
                        logger.e("clearGPUCacheDir:delete:" + f.getPath() + " result:" + result);
                    }
                } else {
                    for (int i = 0; i < temp.length; i++) {
                        clearDirectory(temp[i]);
                    }
                }
            }
        }
    }

    // If a plain file occupies cache/WebView, deletion is tried twice and then deferred to exit.
    // The directory is then created, with one retry if mkdirs fails.
    private static void ensureWebViewCacheDir(Application application) {
        File webviewStorage = new File(application.getCacheDir(), "WebView");
        if (!webviewStorage.isDirectory() && webviewStorage.exists() && !webviewStorage.delete() && !webviewStorage.delete()) {
            webviewStorage.deleteOnExit();
        }

        if (!webviewStorage.exists() && !webviewStorage.mkdirs()) {
            webviewStorage.mkdirs();
        }
    }
}
