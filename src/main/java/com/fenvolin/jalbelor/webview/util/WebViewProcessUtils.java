/*
 * Gives each WebView process its own data directory on Android P and later, and clears a lock file
 * that cannot be taken. initDataDirectorySuffix sets a suffix for every process whose name differs
 * from the package name. checkWebViewDataLock then probes webview_data.lock in the matching
 * directory. When the lock cannot be taken, the file is deleted and createLockFileIfNeeded
 * recreates it empty.
 */
package com.fenvolin.jalbelor.webview.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fenvolin.android.lib.wdutils.WDAppUtils;
import com.fenvolin.lib.log.Logger;
import com.tencent.smtt.sdk.WebView;
import com.qualator.framework.Framework;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * webview 进程相关util
 */

public class WebViewProcessUtils {

    private static Logger logger = Logger.getLogger(WebViewProcessUtils.class.getSimpleName());

    public static void initDataDirectorySuffix(Context context){
        // WebView 在多进程中使用需要设置DataDirectorySuffix 确保每个使用WebView的进程都能拥有有自己的独立的数据目录 避免目录锁异常
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            String curProcessName = WDAppUtils.getCurProcessName(Framework.appContext());
            String suffix = "";
            // The main process keeps the default directory and an empty suffix; a process named
            // pkg:web uses the suffix pkg:web and checks app_webview_pkg:web. An empty name
            // outside the main process falls back to the package name.
            if(!TextUtils.equals(context.getPackageName(),curProcessName)){
                if(TextUtils.isEmpty(curProcessName)){
                    curProcessName = context.getPackageName();
                }
                logger.d(curProcessName);
                WebView.setDataDirectorySuffix(curProcessName);
                suffix = "_"+curProcessName;
            }
            checkWebViewDataLock(context,suffix);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void checkWebViewDataLock(Context context,String suffix){
        // 手动检测 WebView 数据目录文件锁是否为僵尸锁 如果是的话 删除文件
        String path = context.getDataDir().getAbsolutePath()+"/app_webview"+suffix+"/webview_data.lock";
        File file = new File(path);
        if(file.exists()){
            try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw")) {
                FileChannel fileChannel = randomAccessFile.getChannel();
                // 尝试获取锁
                FileLock lock = fileChannel.tryLock();
                // A lock taken here is released at once and the file is kept.
                if(lock != null){
                    lock.close();
                }else{
                    // 如果获取锁失败说明文件的确处于被锁住状态 不是僵尸锁
                    createLockFileIfNeeded(file,file.delete());
                }
            }catch (Exception e){
                e.printStackTrace();
                // 如果遇到错误 说明文件处于被锁定状态,是僵尸锁 删除文件 WebView 会自己补上 但是需要进行检查
                createLockFileIfNeeded(file,file.exists() && file.delete());
            }
        }
    }

    /**
     * Creates the file only when the delete succeeded and nothing has recreated it since; errors
     * are printed and ignored.
     */
    private static void createLockFileIfNeeded(File file,boolean delResult){
        try {
            if(delResult){
                if(!file.exists()) {
                    file.createNewFile();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
