/*
 * Routes the X5 WebViewClient callbacks through collaborators taken from a WDWebCreator: an error
 * listener, a load listener, a request interceptor and a UT tracer. Most callbacks then reach the
 * process-wide WDInterceptManager, and most fall back to the superclass when a WebView is present.
 * onPageStarted records the start time and clears the block flag; the finish and error callbacks
 * trace the elapsed time through ParamInfo. Navigation is screened by WDUrlCheck before any
 * listener sees it. SSL errors reach a listener only when the certificate name matches the page
 * host.
 */
package com.qualator.lib.webview.internal;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.qualator.lib.webview.WDInterceptManager;
import com.qualator.lib.webview.WDWebCreator;
import com.qualator.lib.webview.external.IRequestInterceptor;
import com.qualator.lib.webview.external.IUTInterceptor;
import com.qualator.lib.webview.external.impl.CommonUTInterceptor;
import com.qualator.lib.webview.external.listener.IErrorListener;
import com.qualator.lib.webview.external.listener.IFixErrorListener;
import com.qualator.lib.webview.external.listener.ILoadListener;
import com.qualator.lib.webview.util.ParamInfo;
import com.qualator.lib.webview.util.WDUrlCheck;

/**
 * Holds its collaborators by reference, so one instance serves one creator; the no-argument form
 * has only the default tracer.
 */
public class WDWebViewClient extends WebViewClient {
    private static final String TAG = "WDWebViewClient";
    //页面开始加载后置为false
    private boolean isBlock = true;
    private IErrorListener mErrorListener;
    private ILoadListener mLoadListener;
    /**
     * Milliseconds since the epoch at the latest onPageStarted; it is 0 until then, so a finish or
     * error traced earlier reports the whole epoch time as its duration.
     */
    private long mStartTime;
    /**
     * Never null after construction, because init substitutes a CommonUTInterceptor and the field
     * is not reassigned afterwards.
     */
    private IUTInterceptor mUTInterceptor;
    private IRequestInterceptor mRequestInterceptor;
    private WDWebCreator mWebCreator;

    /**
     * Without a creator, every collaborator except the tracer stays null, so callbacks go straight
     * to WDInterceptManager or the superclass.
     */
    public WDWebViewClient() {
        init();
    }

    public WDWebViewClient(WDWebCreator wdWebCreator) {
        mWebCreator = wdWebCreator;
        init();
    }

    /**
     * Reads the creator's listeners and interceptors once; anything changed on the creator later
     * is not seen by this client.
     */
    private void init() {
        if (mWebCreator != null) {
            mErrorListener = mWebCreator.getErrorListener();
            mLoadListener = mWebCreator.getLoadListener();
            mRequestInterceptor = mWebCreator.getRequestInterceptor();
            mUTInterceptor = mWebCreator.getUTInterceptor();
        }

        if (mUTInterceptor == null) {
            mUTInterceptor = new CommonUTInterceptor();
        }
    }

    /**
     * Starts true and becomes false at the first onPageStarted, never true again, which tells
     * callers whether any load has begun.
     */
    public boolean isBlock() {
        return isBlock;
    }

    /**
     * Checks in order, and the first that claims the URL returns true: a dangerous file URL, then
     * WDInterceptManager's URL handlers. After that the load listener's answer is used, or super's
     * default when there is no listener.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {//页面内跳转回调
        //检测是否为风险文件url
        if (webView != null) {
            // Applies WDUrlCheck's file-access rule to the settings on every navigation, including
            // ones that are then blocked.
            WDUrlCheck.checkAllowFileAccessFromFileURLs(webView.getSettings(), url);
            if (WDUrlCheck.isDangerFileUrl(webView.getContext(), url)) {
                return true;
            }
        } else {
            // With no X5 WebView, the creator's system WebView supplies the settings and context;
            // if that is absent too, both file checks are skipped.
            if (mWebCreator.getSystemWebView() != null) {
                WDUrlCheck.checkAllowFileAccessFromFileURLs(mWebCreator.getSystemWebView().getSettings(), url);
                if (WDUrlCheck.isDangerFileUrl(mWebCreator.getSystemWebView().getContext(), url)) {
                    return true;
                }
            }
        }

        // Global URL handlers see the URL only after it has passed the file checks.
        if (WDInterceptManager.getInstance().handleUrlLoading(url)) {
            return true;
        }

        if (mLoadListener != null) {
            return mLoadListener.shouldOverrideUrlLoading(webView, url);
        }
        return super.shouldOverrideUrlLoading(webView, url);
    }

    /**
     * Records each request under its URL string in the creator, then defers to super; none of the
     * file checks, global handlers or load listener of the String overload run here.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        if (mWebCreator != null) {
            mWebCreator.append(webResourceRequest.getUrl().toString(), webResourceRequest);
        }
        return super.shouldOverrideUrlLoading(webView, webResourceRequest);
    }

    /**
     * Passes the blank-screen URL and status unchanged to the creator's WebView, and only when
     * both exist.
     */
    @Override
    public void onDetectedBlankScreen(String url, int status) {//白屏回调
        super.onDetectedBlankScreen(url, status);
        if (mWebCreator != null && mWebCreator.getWebView() != null) {
            mWebCreator.getWebView().notifyBlankScreen(url, status);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {//加载页面开始回调，即将加载URL时调用
        if (webView != null) {
            super.onPageStarted(webView, url, favicon);
        }
        // Cleared before the listener runs, so the listener already sees isBlock() as false.
        isBlock = false;
        // Reset on every start, so a later finish or error measures from the most recent start
        // only.
        mStartTime = System.currentTimeMillis();
        if (mLoadListener != null) {
            mLoadListener.onPageStarted(webView, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {//加载页面完成回调，页面加载完成会调用
        if (webView != null) {
            super.onPageFinished(webView, url);
        }

        if (mUTInterceptor != null) {
            ParamInfo paramInfo = new ParamInfo(ParamInfo.UT_NAME.UT_PAGE_FINISH);
            // Sent as a decimal string; a start at 1000 ms and a finish at 1450 ms gives time
            // "450".
            paramInfo.put("time", (System.currentTimeMillis() - mStartTime) + "");
            paramInfo.put("url", url);
            if (webView != null) {
                paramInfo.put("webViewClazz", webView.getClass().getName());
            }
            mUTInterceptor.trace(paramInfo);
        }

        if (mLoadListener != null) {
            mLoadListener.onPageFinished(webView, url);
        }
    }

    /**
     * Older error form: super runs first, then the trace, then the error listener, each given the
     * raw code, description and failing URL.
     */
    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        if (webView != null) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }
        if (mUTInterceptor != null) {
            ParamInfo paramInfo = new ParamInfo(ParamInfo.UT_NAME.UT_PAGE_ERROR);
            paramInfo.put("time", (System.currentTimeMillis() - mStartTime) + "");
            paramInfo.put("errorCode", errorCode + "");
            paramInfo.put("description", description);
            paramInfo.put("failingUrl", failingUrl);
            if (webView != null) {
                paramInfo.put("webViewClazz", webView.getClass().getName());
            }
            mUTInterceptor.trace(paramInfo);
        }

        if (mErrorListener != null) {
            mErrorListener.onReceivedError(webView, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        if (webView != null) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
        }

        if (mUTInterceptor != null) {
            ParamInfo paramInfo = new ParamInfo(ParamInfo.UT_NAME.UT_PAGE_ERROR);
            paramInfo.put("time", (System.currentTimeMillis() - mStartTime) + "");
            paramInfo.put("errorCode", webResourceError.getErrorCode() + "");
            paramInfo.put("description", webResourceError.getDescription().toString());
            paramInfo.put("failingUrl", webResourceRequest.getUrl().toString());
            if (webView != null) {
                paramInfo.put("webViewClazz", webView.getClass().getName());
            }
            mUTInterceptor.trace(paramInfo);
        }

        if (mErrorListener != null) {
            mErrorListener.onReceivedError(webView, webResourceRequest, webResourceError);
        }
    }

    /**
     * The listener runs before the trace and before super, the reverse of the other error
     * callbacks. An IFixErrorListener gets the request and response; a plain IErrorListener only
     * learns that an HTTP error occurred.
     */
    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {

        if (mErrorListener != null) {
            if (mErrorListener instanceof IFixErrorListener) {
                ((IFixErrorListener)mErrorListener).onReceivedHttpError(webView,webResourceRequest,webResourceResponse);
            } else {
                mErrorListener.onReceivedHttpError();
            }
        }

        if (mUTInterceptor != null) {
            ParamInfo paramInfo = new ParamInfo(ParamInfo.UT_NAME.UT_PAGE_ERROR);
            paramInfo.put("time", (System.currentTimeMillis() - mStartTime) + "");
            paramInfo.put("description", "onReceivedHttpError");
            paramInfo.put("failingUrl", webResourceRequest.getUrl().toString());
            // The status is stored as a string, and headers are added in their map toString form
            // only when the map exists.
            paramInfo.put("statusCode", webResourceResponse.getStatusCode() + "");
            if (webResourceResponse.getResponseHeaders() != null) {
                paramInfo.put("responseHeaders", webResourceResponse.getResponseHeaders().toString());
            }

            if (webView != null) {
                paramInfo.put("webViewClazz", webView.getClass().getName());
            }
            mUTInterceptor.trace(paramInfo);
        }

        if (webView != null) {
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        }
    }

    /**
     * Cancels unless the page URL is non-empty and the certificate's issued-to common name equals
     * the page host exactly and WDUrlCheck trusts it. Only then does the listener (without one, super) get
     * the handler. For example, host "a.example" does not equal a certificate name of "*.example".
     */
    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Stays empty when neither WebView exists, and the empty check below then cancels.
        String currentUrl = "";
        if (webView != null) {
            currentUrl = webView.getUrl();
        } else if (mWebCreator.getSystemWebView() != null) {
            currentUrl = mWebCreator.getSystemWebView().getUrl();
        }
        if (TextUtils.isEmpty(currentUrl)) {
            sslErrorHandler.cancel();
            return;
        }
        String host = Uri.parse(currentUrl).getHost();
        String cName = sslError.getCertificate().getIssuedTo().getCName();
        //证书域名与当前页面域名一致且为可信域名时才交给监听处理
        if (cName.equals(host) && WDUrlCheck.isTrustUrl(cName)) {
            if (mErrorListener != null) {
                mErrorListener.onReceivedSslError(webView, sslErrorHandler, sslError);
            }

            // Super decides only when there is no listener; with a listener present, the listener
            // alone answers the handler.
            if (mErrorListener == null && webView != null) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }

        } else {
            sslErrorHandler.cancel();
        }
    }

    /**
     * Tries sources in priority order: the creator's interceptor, then global interceptors if any
     * are registered, then super. A null at one stage passes the URL on, and a final null lets the
     * WebView load the resource itself.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        WebResourceResponse interceptResponse;//request by intercept
        if (mRequestInterceptor != null) {
            interceptResponse = mRequestInterceptor.request(webView, url);// 使用给定的URL加载资源
            if (interceptResponse != null) {
                return interceptResponse;
            }
        }

        if (WDInterceptManager.getInstance().hasGlobalRequestInterceptors()) {
            interceptResponse = WDInterceptManager.getInstance().handleRequestLoading(webView, url);
            if (interceptResponse != null) {
                return interceptResponse;
            }
        }

        if (webView != null) {
            return super.shouldInterceptRequest(webView, url);
        }
        return null;
    }

    /**
     * Same priority chain as the String overload, using the full request so interceptors can see
     * the method and headers.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        WebResourceResponse interceptResponse;
        if (mRequestInterceptor != null) {
            interceptResponse = mRequestInterceptor.request(webView, webResourceRequest);// 使用给定的URL加载资源
            if (interceptResponse != null) {
                return interceptResponse;
            }
        }

        if (WDInterceptManager.getInstance().hasGlobalRequestInterceptors()) {
            interceptResponse =  WDInterceptManager.getInstance().handleRequestLoading(webView, webResourceRequest);
            if (interceptResponse != null) {
                return interceptResponse;
            }
        }

        if (webView != null) {
            return super.shouldInterceptRequest(webView, webResourceRequest);
        }
        return null;
    }

    /**
     * When an interceptor is set, its result is returned as is, null included, so global
     * interceptors and super are skipped; global interceptors are never consulted in this
     * overload.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest, Bundle bundle) {
        if (mRequestInterceptor != null) {
            return mRequestInterceptor.request(webView, webResourceRequest);// 使用给定的URL加载资源
        }
        if (webView != null) {
            return super.shouldInterceptRequest(webView, webResourceRequest, bundle);
        }
        return null;
    }

    /**
     * A load listener fully replaces super's history update and receives none of the arguments.
     */
    @Override
    public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        //for history navigate logic
        if (mLoadListener != null) {
            mLoadListener.doUpdateVisitedHistory();
        } else {
            if (webView != null) {
                super.doUpdateVisitedHistory(webView, url, isReload);
            }
        }
    }
}
