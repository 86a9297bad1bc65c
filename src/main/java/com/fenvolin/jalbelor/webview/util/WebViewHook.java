/*
 * Redirects the platform WebView to the package in a local archive whose path WebViewPathHelper
 * supplies, working only through reflection on WebViewFactory internals. hookWebViewProvider
 * passes an already cached provider to proxyWebViewDelegate. Below Android O, proxyWebViewDelegate
 * wraps the provider's delegate in a dynamic proxy so InterceptionHandler can rewrite the package
 * name given to getPackageId. From O on, it overwrites WebViewFactory's cached sPackageInfo with
 * the archive's PackageInfo. Every step catches Throwable and only logs, so no failure reaches the
 * caller.
 */
package com.fenvolin.jalbelor.webview.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.qualator.framework.hack.WebViewPathHelper;
import com.qualator.framework.install.HostRuntimeArgs;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 系统webview hook 用于修改系统chrome 更新包路径
 */
public class WebViewHook {

    private static final Logger logger = Logger.getLogger("webviewHook");

    public static void hookWebViewProvider() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }
        try {
            Class<?> webViewFactoryClass = Class.forName("android.webkit.WebViewFactory");
            Field sProviderInstanceField = webViewFactoryClass.getDeclaredField("sProviderInstance");
            sProviderInstanceField.setAccessible(true);
            Object sProviderInstance = sProviderInstanceField.get(null);
            // A null value means no provider is cached yet; then nothing is hooked, so the call
            // has an effect only after a provider exists in the process.
            if (sProviderInstance != null) {
                logger.du("WebView", "WebViewHook", "status", "sProviderInstance not null, then Call function proxyWebViewDelegate");
                proxyWebViewDelegate(webViewFactoryClass, sProviderInstance);
            } else {
                logger.du("WebView", "WebViewHook", "status", "sProviderInstance is null");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            logger.du("WebView", "WebViewHook", "status", "sProviderInstance reflect Exception: " + e.getMessage());
        }
    }


    /**
     * Applies the substitution that suits the API level to a provider that already exists. Below O
     * it swaps the provider's mWebViewDelegate field for a proxy. From O on it works only on
     * WebViewFactory's static sPackageInfo, and only when WebViewPathHelper returns a non-empty
     * archive path.
     */
    private static void proxyWebViewDelegate(Class<?> webViewFactoryClass, Object sProviderInstance) {
        if (sProviderInstance == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                Field mWebViewDelegateField = sProviderInstance.getClass().getDeclaredField("mWebViewDelegate");
                mWebViewDelegateField.setAccessible(true);
                Object delegateInstance = mWebViewDelegateField.get(sProviderInstance);
                // The proxy implements only the interfaces of the delegate's concrete class, so
                // the field can hold it only when its declared type is one of them; otherwise set
                // throws and the catch logs it without replacing anything.
                Object delegateInstanceProxy = Proxy.newProxyInstance(delegateInstance.getClass().getClassLoader(), delegateInstance.getClass().getInterfaces(), new InterceptionHandler<Object>(delegateInstance));
                mWebViewDelegateField.set(sProviderInstance, delegateInstanceProxy);
            } catch (Throwable e) {
                e.printStackTrace();
                logger.du("WebView", "WebViewHook", "status", "proxyWebViewDelegate Exception: " + e.getMessage());
            }
        } else {
            try {
                // An empty path means there is no local archive to switch to, so the cached
                // package info is left alone.
                String chromeApkLocalPath = WebViewPathHelper.getChromeResourcesPath();
                if (TextUtils.isEmpty(chromeApkLocalPath)) {
                    return;
                }
                // A null result for an unparsable archive
                // makes the packageName reads below throw into the catch.
                PackageInfo chromeWebViewInfo = HostRuntimeArgs.mApplication.getPackageManager().getPackageArchiveInfo(chromeApkLocalPath, PackageManager.GET_ACTIVITIES);
                Field sPackageInfoField = webViewFactoryClass.getDeclaredField("sPackageInfo");
                sPackageInfoField.setAccessible(true);

                PackageInfo sPackageInfo = (PackageInfo) sPackageInfoField.get(null);
                // The overwrite happens at once when there is no cached info, when it has no
                // package name, or when its name differs from the archive's. For cached name A and
                // archive name B, sPackageInfo becomes B's info and the log shows A.
                if (sPackageInfo == null || sPackageInfo.packageName == null || !sPackageInfo.packageName.equals(chromeWebViewInfo.packageName)) {
                    sPackageInfoField.set(null, chromeWebViewInfo);
                    if (sPackageInfo != null && sPackageInfo.packageName != null) {
                        logger.du("WebView", "WebViewHook", "status", "chromeApkPath: " + chromeApkLocalPath + " current webview path: " + sPackageInfo.packageName);
                    } else {
                        logger.du("WebView", "WebViewHook", "status", "chromeApkPath: " + chromeApkLocalPath + " current webview path is null, get failed");
                    }
                } else {
                    // The names already match here. If the update service's current package also
                    // has that name, nothing changes; otherwise sPackageInfo is set to the
                    // archive's info again, so the substitution stays.
                    PackageInfo currentWebViewPackage = currentWebViewPackage(webViewFactoryClass);
                    // A null update-service answer or a null name falls through to the overwrite
                    // below.
                    if (currentWebViewPackage != null &&
                            currentWebViewPackage.packageName != null &&
                            currentWebViewPackage.packageName.equals(chromeWebViewInfo.packageName)) {
                        logger.du("WebView", "WebViewHook", "status", "chromeApkPath: " + chromeApkLocalPath + " is equals to current using webview apk");
                        return;
                    }
                    sPackageInfoField.set(null, chromeWebViewInfo);
                    if (sPackageInfo != null && sPackageInfo.packageName != null) {
                        logger.du("WebView", "WebViewHook", "status", "chromeApkPath: " + chromeApkLocalPath + " current webview path: " + sPackageInfo.packageName);
                    } else {
                        logger.du("WebView", "WebViewHook", "status", "chromeApkPath: " + chromeApkLocalPath + " current webview path is null, get failed");
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                logger.du("WebView", "WebViewHook", "status", "proxyWebViewDelegate Exception: " + e.getMessage());
            }
        }
    }


    /**
     * Asks the WebView update service, obtained from WebViewFactory's static getUpdateService, for
     * the package it currently uses; any failure along the way, a null service included, is logged
     * and yields null.
     */
    private static PackageInfo currentWebViewPackage(Class<?> webViewFactoryClass) {
        try {
            Method getUpdateServiceMethod = webViewFactoryClass.getMethod("getUpdateService");

            Object updateServiceProxy = getUpdateServiceMethod.invoke(null);
            Method currentWebViewPackageMethod = updateServiceProxy.getClass().getMethod("getCurrentWebViewPackage");
            return (PackageInfo) currentWebViewPackageMethod.invoke(updateServiceProxy);
        } catch (Throwable e) {
            e.printStackTrace();
            logger.du("WebView", "WebViewHook", "status", "getCurrentWebViewPackage Exception: " + e.getMessage());
        }
        return null;
    }

    /**
     * Parses the archive on every call, which happens once per intercepted getPackageId; returns
     * null when the package manager cannot read it.
     */
    private static String getPackageNameFromApk(String apkPath) {
        PackageManager pm = HostRuntimeArgs.mApplication.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            return info.packageName;
        }
        return null;
    }


    /**
     * Forwards every call to the wrapped delegate. Only getPackageId with exactly two arguments is
     * altered: its second argument, a package name, is replaced by the local archive's package
     * name when the archive can be read and the two differ.
     */
    public static class InterceptionHandler<T> implements InvocationHandler {
        /**
         * The wrapped delegate; every call made on the proxy is finally invoked on this object.
         */
        private T delegate;

        public InterceptionHandler(T t) {
            delegate = t;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object result = null;
            try {
                if ("getPackageId".equals(method.getName()) && args != null && args.length == 2) {
                    String chromeApkLocalPath = WebViewPathHelper.getChromeResourcesPath();
                    if (TextUtils.isEmpty(chromeApkLocalPath)) {
                        return method.invoke(delegate, args);
                    }
                    String chromePackageName = getPackageNameFromApk(chromeApkLocalPath);
                    // The cast expects a String second argument; any other type throws
                    // ClassCastException, which the last catch prints, and the call then returns
                    // null without reaching the delegate.
                    String currentLoadPackageName = (String) args[1];
                    if (!TextUtils.isEmpty(currentLoadPackageName) && !TextUtils.isEmpty(chromePackageName) && !currentLoadPackageName.equals(chromePackageName)) {
                        // The same args array is passed on below, so replacing this element
                        // changes what the delegate receives.
                        args[1] = chromePackageName;
                        logger.du("WebView", "WebViewHook", "status", "InterceptionHandler reset webview packageName : " + currentLoadPackageName + " , to  chromePackageName : " + chromePackageName);
                    }
                }
                // InvocationTargetException is unwrapped so the caller sees the delegate's own
                // exception; other reflection errors are only printed, leaving result null.
                result = method.invoke(delegate, args);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
