/*
 * Abstract WebViewFragment base that adds link routing, error screens, SSL prompts and trace
 * logging on top of the WebView callbacks. In onCreate it reads a comma-separated scheme whitelist
 * from app config. It also picks the host activity as load listener and page callback when the
 * activity implements those interfaces, falling back to itself as listener. Links are sorted into
 * whitelisted-scheme, tel, mailto or normal handling, and page start and finish are forwarded to
 * the callback. Load errors swap in an error view, and SSL errors are cancelled or put to the
 * user. A Handler shared across the fragment runs a runnable that hides the error view 1500 ms
 * after refresh; error handling and onDestroy cancel that runnable. Subclasses supply page options
 * and share info.
 */
package com.fenvolin.jalbelor.webview.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Browser;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvolin.android.lib.wdutils.WDAppUtils;
import com.fenvolin.android.lib.wdutils.WDToastUtils;
import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.fenvolin.lib.design.widget.dialog.ListAlertDialog;
import com.fenvolin.lib.design.widget.dialog.TextAlertDialog;
import com.fenvolin.jalbelor.analytics.util.OnlineDebugReportUtils;
import com.fenvolin.jalbelor.base.util.SendStatisticsLog;
import com.fenvolin.jalbelor.base.util.WDWebPageHelper;
import com.fenvolin.jalbelor.boostbus.api.IPageActionService;
import com.fenvolin.jalbelor.network.WDHttpUtils;
import com.fenvolin.jalbelor.webview.R;
import com.fenvolin.jalbelor.webview.a.b;
import com.fenvolin.jalbelor.webview.c;
import com.fenvolin.jalbelor.webview.interfaces.IWebPageLoadCallback;
import com.fenvolin.jalbelor.webview.interfaces.IWebPageLoadListener;
import com.fenvolin.jalbelor.webview.model.WebPageOption;
import com.fenvolin.jalbelor.webview.model.WebPageShareInfo;
import com.qualator.framework.Framework;
import com.qualator.framework.annotation.Export;
import com.qualator.lib.webview.util.WDUrlCheck;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

@Export
public abstract class AbsWebViewFragment extends WebViewFragment implements IWebPageLoadListener {

    /**
     * Fallback for the "system"/"urlScheme" config value; split on commas in onCreate.
     */
    public static final String DEFAULT_URL_SCHEME = "kdapp,ishopping2,iShopping2,jinribanjia,dgxc";

    /**
     * Custom scheme prefixes from config. It stays null when the config value is empty, so no url
     * is then treated as a custom scheme.
     */
    private String[] mWhiteSchemes;
    /**
     * Last url given to loadUrl or startLoadUrl; refresh reloads it when the page has reached
     * mJumpUrl.
     */
    private String mUrl;
    /**
     * Url prefix that makes refresh restart from mUrl instead of reloading the current page.
     */
    private String mJumpUrl;

    /**
     * Set only when the host activity implements IWebPageLoadCallback; every use is null-checked.
     */
    private IWebPageLoadCallback mCallback;
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the
     * fragment.
     */
    private Handler mHandler;
    /**
     * Posted by refresh and removed by onReceivedError and onDestroy. A fresh error is therefore
     * not hidden by a pending refresh timer, and nothing fires after destroy.
     */
    private Runnable mHiddenErrorViewRunnable = new Runnable() {
        @Override
        public void run() {
            hiddenErrorView();
        }
    };


    public abstract ArrayList<WebPageOption> getWebPageOptions();
    public abstract WebPageShareInfo getWebPageShareInfo();


    /**
     * Handler is built here rather than in onCreate so it exists before any callback can use it.
     */
    public AbsWebViewFragment() {
        mHandler = new Handler();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to DEFAULT_URL_SCHEME when the config has no value.
        String appScheme = AppConfigAgent.getConfigParamsByDefault(
                Framework.appContext(), DEFAULT_URL_SCHEME, "system", "urlScheme");
        if (!TextUtils.isEmpty(appScheme)) {
            // Prefix strings such as "kdapp" are later matched with startsWith against non-network
            // urls.
            mWhiteSchemes = appScheme.split(",");
        }

        /**
         * 采取监听优先级的原则
         * 先判断宿主Activity是否是状态监听者
         * 是，则添加监听，否由AbsWebViewFragment自己承接
         */
        FragmentActivity activity = getActivity();
        if (activity instanceof IWebPageLoadListener) {
            setWebPageLoadListener((IWebPageLoadListener) activity);
        } else {
            setWebPageLoadListener(this);
        }

        /**
         * 判断宿主Activity是否绑定有相关的接口回调实例
         * 是，则保存该回调
         */
        if (activity instanceof IWebPageLoadCallback) {
            // Left null otherwise, so onPageStarted and onPageFinished then notify no one.
            mCallback = (IWebPageLoadCallback) activity;
        }

    }

    @Override
    public void onDestroy() {
        // Both steps share one try, so a failure in either is only logged and super.onDestroy
        // still runs.
        try {
            // Stops a pending error-view hide from running after the fragment is gone.
            mHandler.removeCallbacks(mHiddenErrorViewRunnable);
            IPageActionService iPageActionService = (IPageActionService) Framework.service("page_action_service");
            // Page actions are keyed by the activity's toString, so this clears those of the
            // hosting activity instance.
            iPageActionService.removePageActions(getActivity().toString());
        } catch (Throwable e) {
            LOGGER.e("AbsWebViewFragment onDestroy, IPageActionService exception", e);
        }
        super.onDestroy();
    }


    /**
     * 完成webview初始化
     */
    @Override
    public void onWebViewInitFinish(WebView webView){
        // Reads the "url" fragment argument; nothing loads when it is empty.
        Bundle bundle = getArguments();
        String url = bundle.getString("url");
        if(!TextUtils.isEmpty(url)){
            // startLoadUrl rather than loadUrl so the initial load also sends the cookie/IP trace
            // log.
            startLoadUrl(url);
        }
    }

    /**
     * 重写链接
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false when detached leaves the url for the WebView to load.
        if (!isAdded()) {
            return false;
        }

        try {
            final int NORMAL_TYPE = 0;
            final int SCHEME_TYPE = 1;
            final int TEL_TYPE = 2;
            final int MAIL_TYPE = 3;

            int urlType = NORMAL_TYPE;

            // Each intercepted url is traced with the IP resolved from it before it is classified.
            String logMsg = "toIP:" + WDWebPageHelper.getIpFromUrl(url) + "#loadUrl:" + url;
            OnlineDebugReportUtils.sendDebugLog(false, "qd_trace_webview", "qd_shouldOverrideUrlLoading",
                    OnlineDebugReportUtils.WEBVIEW_TRACE_ID, logMsg);

            //判断链接是属于什么类型
            if (!WDHttpUtils.isNetUrl(url) && mWhiteSchemes != null && mWhiteSchemes.length > 0) {
                for (int i = 0; i < mWhiteSchemes.length; i++) {
                    if (mWhiteSchemes[i] != null && url.startsWith(mWhiteSchemes[i])) {
                        urlType = SCHEME_TYPE;
                        break;
                    }
                }
            }

            // A whitelisted scheme wins over tel/mailto; only otherwise are those prefixes
            // checked.
            if (urlType != SCHEME_TYPE) {
                if (url.startsWith("tel:")){
                    urlType = TEL_TYPE;
                } else if (url.startsWith("mailto:")) {
                    urlType = MAIL_TYPE;
                }
            }


            switch (urlType) {
                case SCHEME_TYPE:
                    //处理自定义scheme协议
                    b.a(getActivity(), url);
                    // True tells the WebView the url was handled, so it does not try to load the
                    // custom scheme itself.
                    return true;

                case TEL_TYPE:
                    //处理跳转至拨号的链接
                    if (!WDAppUtils.canTel(Framework.appContext())) {
                        WDToastUtils.show(Framework.appContext(), R.string.webview_warn_unsupported_tel);
                        // Returns true even when dialing is unavailable, so the WebView never
                        // tries to load a tel: url.
                        return true;
                    }

                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // The app package is set as the browser application id on the intent.
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());
                        startActivity(intent);
                    } catch (Exception e) {
                        LOGGER.e("call tel intent action exception", e);
                        WDToastUtils.show(
                                Framework.appContext(), R.string.webview_warn_unsupported_tel);
                    }
                    // True in both success and failure paths: the tel url is always consumed here.
                    return true;

                case MAIL_TYPE:
                    //处理跳转至mail的链接
                    if (!WDAppUtils.canSendMail(Framework.appContext())) {
                        WDToastUtils.show(
                                Framework.appContext(), R.string.webview_warn_unsupported_email);
                        return true;
                    }

                    try {
                        Uri uri = Uri.parse(url);
                        // ACTION_SENDTO with the mailto uri, in contrast to ACTION_VIEW for tel.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());
                        startActivity(intent);
                    } catch (Exception e) {
                        LOGGER.e("call mail intent action exception", e);
                        WDToastUtils.show(
                                Framework.appContext(), R.string.webview_warn_unsupported_email);
                    }
                    // As with tel, a mailto url is consumed whether or not an app could take it.
                    return true;

                default:
                    //其它类型的url交由WebView处理
                    return false;

            }

        } catch (Exception e) {
            // Any exception during classification falls through to false, letting the WebView load
            // the url normally.
            LOGGER.e("AbsWebViewFragment#shouldOverrideUrlLoading(View, String) exception", e);
        }

        return false;
    }


    /**
     * 网页载入事件
     */
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        // Skipped when detached, so neither the trace nor the callback fires for a fragment
        // without an activity.
        if (!isAdded()) {
            return;
        }

        String logMsg = "toIP:" + WDWebPageHelper.getIpFromUrl(url) + "#loadUrl:" + url;
        OnlineDebugReportUtils.sendDebugLog(false, "qd_trace_webview", "qd_onPageStarted",
                OnlineDebugReportUtils.WEBVIEW_TRACE_ID, logMsg);

        if (mCallback != null) {
            mCallback.onLoadPageStart();
        }
    }

    /**
     * 网页加载结束事件
     */
    public void onPageFinished(WebView webView, String url) {
        if (!isAdded()) {
            return;
        }

        String logMsg = "toIP:" + WDWebPageHelper.getIpFromUrl(url) + "#loadUrl:" + url;
        OnlineDebugReportUtils.sendDebugLog(false, "qd_trace_webview", "qd_onPageFinished",
                OnlineDebugReportUtils.WEBVIEW_TRACE_ID, logMsg);

        //处理页面底部分享按钮的显示隐藏
        WebPageShareInfo info = getWebPageShareInfo();
        setBottomBarVisibility(info);

        if (mCallback != null) {
            mCallback.onLoadPageFinished();
        }
    }

    /**
     * 网页加载错误事件
     */
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Only errors for the url that getWebPageUrl returns are handled; errors for any other
        // url, and a null failingUrl, are ignored.
        if (!isAdded() || failingUrl == null || !failingUrl.equals(getWebPageUrl())) {
            return;
        }

        //域名解析失败、无网络、连接失败或超时
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP
                || !WDHttpUtils.hasNetWork(Framework.appContext())
                || errorCode == WebViewClient.ERROR_CONNECT
                || errorCode == WebViewClient.ERROR_TIMEOUT) {
            // Cancels a pending refresh timer so this error view is not hidden 1500 ms later.
            mHandler.removeCallbacks(mHiddenErrorViewRunnable);
            showErrorView(
                    R.drawable.webview_ic_net_state_tip,
                    getString(R.string.webview_net_slowly),
                    getString(R.string.webview_net_error), true);

            String logMsg = "toIP:" + WDWebPageHelper.getIpFromUrl(failingUrl) + "#loadUrl:" + failingUrl;
            OnlineDebugReportUtils.sendDebugLog(true, "qd_trace_webview", "qd_onReceivedError_1",
                    OnlineDebugReportUtils.WEBVIEW_TRACE_ID, logMsg);
        } else if (errorCode == WebViewClient.ERROR_BAD_URL) {
            mHandler.removeCallbacks(mHiddenErrorViewRunnable);
            showErrorView(
                    R.drawable.webview_ic_net_address_tip,
                    getString(R.string.webview_net_illegal_address),
                    getString(R.string.webview_net_check_address), false);

            String logMsg = "toIP:" + WDWebPageHelper.getIpFromUrl(failingUrl) + "#loadUrl:" + failingUrl;
            OnlineDebugReportUtils.sendDebugLog(true, "qd_trace_webview", "qd_onReceivedError_2",
                    OnlineDebugReportUtils.WEBVIEW_TRACE_ID, logMsg);
        }

    }

    /*
     * SSL报错
     */
    public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError error) {
        if (!isAdded()) {
            return;
        }

        //ssl请求出错后可通过WebView#getUrl获得原始请求URL
        String requestUrl = webView != null ? webView.getUrl() : null;

        String logMsg = error.toString()
                + "#toIP:" + WDWebPageHelper.getIpFromUrl(requestUrl)
                + "#loadUrl:" + requestUrl;
        OnlineDebugReportUtils.sendDebugLog(true, "qd_trace_webview", "qd_onReceivedSslError",
                OnlineDebugReportUtils.WEBVIEW_TRACE_ID, logMsg);

        //证书域名与当前页面域名一致且为可信域名时才让用户选择继续，其余一律取消
        String host = requestUrl != null ? Uri.parse(requestUrl).getHost() : null;
        // The request host must equal the certificate's issued-to common name and pass
        // WDUrlCheck.isTrustUrl. Otherwise the request is cancelled with no prompt; e.g. a
        // certificate issued to another host is cancelled outright.
        if (host == null || !host.equals(error.getCertificate().getIssuedTo().getCName()) || !WDUrlCheck.isTrustUrl(host)) {
            handler.cancel();
            return;
        }

        String message = "";
        // Maps the primary SSL error to a specific warning, with a generic one for any other code.
        switch (error.getPrimaryError()) {
            case SslError.SSL_DATE_INVALID:
                message = getString(R.string.webview_warn_ssl_date_invalid);
                break;

            case SslError.SSL_EXPIRED:
                message = getString(R.string.webview_warn_ssl_expired);
                break;

            case SslError.SSL_IDMISMATCH:
                message = getString(R.string.webview_warn_ssl_idmismatch);
                break;

            case SslError.SSL_NOTYETVALID:
                message = getString(R.string.webview_warn_ssl_notyetvalid);
                break;

            case SslError.SSL_UNTRUSTED:
                message = getString(R.string.webview_warn_ssl_untrusted);
                break;

            default:
                message = getString(R.string.webview_warn_ssl_error);
                break;
        }

        // Joins the specific warning and the "continue anyway" text with a full-width comma.
        message = message + "，" + getString(R.string.webview_warn_continue_anyway);

        TextAlertDialog.Builder builder = new TextAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.webview_warn_ssl_error);
        builder.setMessage(message);
        // Only the user's choice in the dialog calls proceed or cancel on the handler.
        builder.setPositiveButton(R.string.webview_continue,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
        builder.setNegativeButton(R.string.webview_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });

        try {
            builder.show();
        } catch (Exception e) {
            logger.e("show ssl error dialog exception", e);
        }
    }


    /**
     * Ignored when the fragment is detached.
     */
    public void onConsoleMessage(ConsoleMessage consoleMessage) {
        if (!isAdded()) {
            return;
        }

        boolean isError = consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR;
        String errorMessage = consoleMessage.message();
        // Only ERROR-level messages whose text contains "error" in any case are reported; e.g. an
        // ERROR message "Uncaught TypeError" qualifies, a warning with the same text does not.
        if (isError && !TextUtils.isEmpty(errorMessage)
                && errorMessage.toLowerCase().contains("error")) {
            String logMsg = "toIP:" + WDWebPageHelper.getIpFromUrl(getWebPageUrl())
                    + "#loadUrl:" + getWebPageUrl() + "#" + errorMessage;
            OnlineDebugReportUtils.sendDebugLog(true, "qd_trace_webview", "qd_onConsoleMessage",
                    OnlineDebugReportUtils.WEBVIEW_TRACE_ID, logMsg);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (!isAdded()) {
            return;
        }

        //标题中含有error时上报
        if (!TextUtils.isEmpty(title) && title.toLowerCase().contains("error") && view != null) {
            String logMsg = "toIP:" + WDWebPageHelper.getIpFromUrl(getWebPageUrl())
                    + "#loadUrl:" + getWebPageUrl() + "#" + title;
            OnlineDebugReportUtils.sendDebugLog(true, "qd_trace_webview", "qd_onReceivedTitleError",
                    OnlineDebugReportUtils.WEBVIEW_TRACE_ID, logMsg);
        }
    }


    /**
     * Gives the touched view focus. The false return leaves the touch event unconsumed.
     */
    public boolean onWebViewTouch(View v, MotionEvent event) {
        try{
            v.requestFocus();
        } catch (Exception e) {
            LOGGER.e("onWebViewTouch view requestFocus exception", e);
        }
        return false;
    }

    public boolean onWebViewLongClick(View v) {
        try {
            // A view that is not a WebView throws on the cast; the catch below logs it and the
            // method returns false.
            WebView.HitTestResult hitTestResult = ((WebView) v).getHitTestResult();
            if (hitTestResult != null) {
                int type = hitTestResult.getType();
                switch (type) {
                    // Only image hits get the save menu. Every other hit type falls through and
                    // returns false, leaving the long click unhandled.
                    case WebView.HitTestResult.IMAGE_TYPE: {
                        final String imageUrl = hitTestResult.getExtra();

                        ListAlertDialog.Builder builder = new ListAlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.webview_pic);
                        // A one-item list, so index 0 is the only choice that acts.
                        builder.setItems(new String[]{ getString(R.string.webview_pic_save_to_local)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        SendStatisticsLog.sendUserLog(R.string.flurry_020249, null, null, new String[0]);
                                        // Sends a statistics event, then runs task c with the
                                        // image url as its single parameter.
                                        c task = new c();
                                        task.execute(new String[] {imageUrl});
                                        break;

                                    default:
                                        break;
                                }
                            }
                        });
                        Dialog dialog = builder.create();
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();

                        // True marks the long click as consumed once the dialog is shown.
                        return true;
                    }

                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            LOGGER.e("onWebViewLongClick save image exception", throwable);
        }
        return false;
    }

    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimeType,
                                long contentLength) {
        // Downloads go to the same b.a call used for whitelisted schemes, with the host activity.
        b.a(getActivity(), url);
    }


    /**
     * Records the url and loads it without the trace log that startLoadUrl sends. If the WebView
     * is not ready, only mUrl is updated.
     */
    public void loadUrl(String url) {
        if (!TextUtils.equals(mUrl, url)) {
            mUrl = url;
        }

        WebView webView = getWebView();
        if (webView != null) {
            webView.loadUrl(url);
        }
    }


    /**
     * The prefix is compared with startsWith in refresh.
     */
    public void setJumpUrl(String match) {
        mJumpUrl = match;
    }


    /**
     * Same as loadUrl, then sends the cookie/IP trace log even when there is no WebView to load
     * into.
     */
    public void startLoadUrl(String url){
        if (!TextUtils.equals(mUrl, url)) {
            mUrl = url;
        }
        WebView webView = getWebView();
        if (webView != null) {
            webView.loadUrl(url);
        }

        sendLoadUrlLog(url);
    }

    /**
     * Clears the in-memory cache only (includeDiskFiles is false) before reloading.
     */
    public void refresh() {
        WebView webView = getWebView();

        if (webView != null) {
            webView.clearCache(false);

            String url = webView.getUrl();
            if (url != null) {
                if (!TextUtils.isEmpty(mJumpUrl) && url.startsWith(mJumpUrl)) {
                    if (!TextUtils.isEmpty(mUrl)) {
                        startLoadUrl(mUrl);
                    }
                } else {
                    webView.reload();
                }

                // Hides the error view 1500 ms later. This is posted only when the WebView has a
                // url, and an error arriving in the meantime cancels it.
                mHandler.postDelayed(mHiddenErrorViewRunnable, 1500);
            }
        }
    }

    public void sendLoadUrlLog(String url) {
        try{
            // Cookie sync is started before reading the cookie for the url.
            CookieSyncManager.createInstance(Framework.appContext()).startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            // 只上报是否存在Cookie，不上报Cookie内容
            String cookie = cookieManager.getCookie(url);
            String logMsg = "Cookie:" + (TextUtils.isEmpty(cookie) ? "none" : "present") + "#loadUrl:" + url;
            // The local address part is appended only when a non-loopback IPv4 address is found.
            String localIp = getLocalIpAddress();
            if (!TextUtils.isEmpty(localIp)) {
                logMsg += "#localIp:" + localIp + "#toIP:" + WDWebPageHelper.getIpFromUrl(url) + "#loadUrl:" + url;
            }
            OnlineDebugReportUtils.sendDebugLog(false, "qd_trace_webview", "qd_getCookie",
                    OnlineDebugReportUtils.WEBVIEW_TRACE_ID, logMsg);
        } catch (Throwable e) {
            LOGGER.e("sendLoadUrlLog exception", e);
        }
    }

    /**
     * Walks interfaces and their addresses in enumeration order and returns the first non-loopback
     * IPv4 address. It returns null when there is none or when enumeration throws SocketException.
     */
    private String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress();
                        //跳过ipv6的地址
                        if(inetAddress instanceof Inet4Address) {
                            return ip;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            logger.d("e=" + e + ":message=" + e.getMessage());
        }
        return null;
    }



}
