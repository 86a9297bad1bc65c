/*
 * Hosts a web page in a fragment and delays loading the "url" argument until the view exists and
 * the fragment is visible to the user, then loads it at most once per view. onCreate takes the
 * host activity as an IWebPageLoadListener and/or IWebPageLoadCallback. Page start, progress,
 * title, finish and history events are passed to whichever of these is present, but only while the
 * fragment is added. Navigation requests go through a chain of handlers for bridge, in-app,
 * tel/mailto and non-network URLs before the superclass sees them. onDestroyView clears both load
 * flags, so a rebuilt view loads again.
 */
package com.fenvolin.jalbelor.webview.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.fenvolin.android.lib.wdutils.WDAppUtils;
import com.fenvolin.android.lib.wdutils.WDToastUtils;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.jalbelor.base.util.WDWebPageHelper;
import com.fenvolin.jalbelor.network.WDHttpUtils;
import com.fenvolin.jalbelor.webview.R;
import com.fenvolin.jalbelor.webview.util.WebViewUtil;
import com.fenvolin.jalbelor.webview.init.InterceptConfigBuilder;
import com.fenvolin.jalbelor.webview.interfaces.IWebPageLoadCallback;
import com.fenvolin.jalbelor.webview.interfaces.IWebPageLoadListener;
import com.tencent.smtt.sdk.WebView;
import com.qualator.framework.Framework;

import java.util.Set;

/**
 * 懒加载
 */
public class BaseLazyWebViewFragmentNew extends WebViewFragmentNew {
    private static final String DEFAULT_SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String DEFAULT_SIGN_VERSION = "4.1";
    private static final String DEFAULT_URL_SCHEME = "kdapp,ishopping2,iShopping2,jinribanjia,dgxc";
    /**
     * Both references are set only in onCreate, and only when the host activity implements the
     * interface; otherwise they stay null and every forwarding method skips them.
     */
    private IWebPageLoadCallback mLoadCallback;
    private IWebPageLoadListener mLoadListener;
    private static final Logger mLogger = Logger.getLogger("BaseLazyWebViewFragment");
    private InterceptConfigBuilder interceptConfig;

    //是否调用过onViewCreate
    private boolean isOnViewCreated;

    //是否调用过layload
    private boolean isViewInflated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interceptConfig = new InterceptConfigBuilder().build();
        FragmentActivity activity = getActivity();
        if(activity instanceof IWebPageLoadListener) {
            mLoadListener = (IWebPageLoadListener) activity;
        }
        if(activity instanceof IWebPageLoadCallback) {
            mLoadCallback = (IWebPageLoadCallback) activity;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // layLoad returns early while this flag is false, so a visible hint that arrives before
        // the view exists is deferred and the load happens here instead.
        isOnViewCreated = true;
        layLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible triggers a load; becoming hidden never cancels or resets one.
        if (isVisibleToUser) {
            layLoad();
        }
    }

    private void layLoad() {
        mLogger.i("layLoad "+ !isOnViewCreated+ " isViewInflated"+isViewInflated +" getUserVisibleHint "+!getUserVisibleHint());
        //如果没有生命周期onViewCreated，直接返回
        if (!isOnViewCreated) {
            return;
        }

        //如果已经调用过layload，直接return
        if (isViewInflated) {
            return;
        }

        //如果用户不可见，直接return
        if (!getUserVisibleHint()) {
            return;
        }

        // Reached only after the three gates pass: view created, not yet loaded, and visible. A
        // missing, null or blank "url" returns without setting isViewInflated, so a later trigger
        // retries.
        if (getArguments() == null) {
            return;
        }
        String url = getArguments().getString("url");
        if (url != null) {
            url = url.trim();
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // With a listener present, its startLoadUrl replaces this class's version, so the bridge,
        // outer-link and placeholder handling below runs only if the listener calls back into it.
        if (mLoadListener != null) {
            mLoadListener.startLoadUrl(url);
        } else {
            startLoadUrl(url);
        }
        // Set even when the listener did the loading, so later visibility changes do nothing until
        // onDestroyView clears the flag.
        isViewInflated = true;
    }

    @Override
    public void startLoadUrl(String url) {
        // Bridge URLs and non-network URLs other than local files are not loaded; the host activity
        // is finished instead. handleBridgeUrl runs first and short-circuits handleOuterLink.
        if (handleBridgeUrl(url) || (!url.startsWith("file:///") && handleOuterLink(url))) {
            getActivity().finish();
        } else {
            // 支持本地路径加载
            if (url.startsWith("file:///")) {
                super.startLoadUrl(url);
            } else {
                Set<String> keys = null;
                Bundle extras = getArguments();
                if (extras != null) {
                    keys = extras.keySet();
                }
                // 入参替换
                if (keys != null) {
                    Object value = extras.get("jtype");
                    if (value != null && "1".equals(value.toString())) {
                        // Keys are replaced in keySet iteration order, so whether a substituted
                        // value that itself contains "#other#" gets replaced depends on that
                        // order.
                        for (String key : keys) {
                            if (TextUtils.isEmpty(key)) {
                                continue;
                            }
                            String placeholder = "#" + key + "#";
                            if (url.contains(placeholder)) {
                                value = extras.get(key);
                                if (value == null) {
                                    continue;
                                }
                                url = url.replace(placeholder, value.toString());
                            }
                        }
                    }
                }
                super.startLoadUrl(url);
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The superclass still gets the event, but once the fragment is detached nothing is
        // forwarded to the host.
        if(!isAdded()) {
            return;
        }
        if(mLoadCallback != null) {
            // Here the callback is notified before the listener; onPageFinished notifies them in
            // the opposite order.
            mLoadCallback.onLoadPageStart();
        }
        if(mLoadListener != null) {
            mLoadListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!isAdded()) {
            return;
        }
        if(mLoadListener != null) {
            mLoadListener.onPageFinished(view, url);
        }
        if(mLoadCallback != null) {
            mLoadCallback.onLoadPageFinished();
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if(!isAdded()) {
            return;
        }
        if(mLoadListener != null) {
            mLoadListener.onProgressChanged(view, newProgress);
        }
        if(mLoadCallback != null) {
            // Progress is reported as a pair: the WebView's value and a fixed maximum of 100.
            mLoadCallback.onLoadProgressChanged(newProgress, 100);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if(!isAdded()) {
            return;
        }
        if(mLoadListener != null) {
            mLoadListener.onReceivedTitle(view, title);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning false when detached lets the WebView load the URL itself.
        if (!isAdded()) {
            return false;
        }
        LOGGER.e(String.format("WebView shouldOverrideUrlLoading[%s]", url));
        //先判断IWebPageLoadListener是否处理了该url，如果处理了则直接返回true
        if (mLoadListener != null && mLoadListener.shouldOverrideUrlLoading(webView, url)) {
            return true;
        }
        // The handlers are tried in order and stop at the first true. Because handleOuterLink
        // returns true for every non-network URL, the superclass only sees network URLs.
        return handleInnerLink(url) || handleBridgeUrl(url) || handleDeviceCall(url) || handleOuterLink(url) || super.shouldOverrideUrlLoading(webView, url);
    }

    @Override
    public void doUpdateVisitedHistory() {
        super.doUpdateVisitedHistory();
        if(!isAdded()) {
            return;
        }
        if(mLoadListener != null) {
            mLoadListener.doUpdateVisitedHistory();
        }
    }

    /**
     * 对外部app scheme支持更好的拦截，防止被当成http协议请求网络
     */
    public boolean handleOuterLink(String url) {
        // Another app is launched only for non-network URLs that isJumpOutAppScheme accepts, but
        // the result is true for every non-network URL, so other schemes are consumed without
        // being loaded.
        if (!WDHttpUtils.isNetUrl(url)) {
            if (WDWebPageHelper.isJumpOutAppScheme(url)) {
                WebViewUtil.launchOtherApp(getActivity(), url);
            }
        }
        return !WDHttpUtils.isNetUrl(url);
    }

    private boolean handleDeviceCall(String url) {
        // A tel: URL is consumed in every case. If the device cannot place calls, or starting the
        // intent throws, a toast is shown instead. ACTION_DIAL opens the dialer with the number
        // filled in and does not start the call.
        if(url.startsWith("tel:")) {
            if (!WDAppUtils.canTel(Framework.appContext())) {
                WDToastUtils.show(Framework.appContext(), R.string.webview_warn_unsupported_tel);
                return true;
            }
            try {
                Uri number = Uri.parse(url);
                Intent dialNumber = new Intent(Intent.ACTION_DIAL, number);
                dialNumber.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());
                this.startActivity(dialNumber);

            } catch (Exception ex) {
                LOGGER.e("call tel intent action exception", ex);
                WDToastUtils.show(Framework.appContext(), R.string.webview_warn_unsupported_tel);
            }
            return true;
        } else if(url.startsWith("mailto:")) {
            if (!WDAppUtils.canSendMail(Framework.appContext())) {
                WDToastUtils.show(Framework.appContext(), R.string.webview_warn_unsupported_email);
                return true;
            }

            try {
                Uri mail = Uri.parse(url);
                Intent sendMail = new Intent(Intent.ACTION_SENDTO, mail);
                sendMail.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());
                this.startActivity(sendMail);
            } catch (Exception ex) {
                LOGGER.e("call mail intent action exception", ex);
                WDToastUtils.show(Framework.appContext(), R.string.webview_warn_unsupported_email);
            }
            return true;
        }
        // Any other scheme returns false so the shouldOverrideUrlLoading chain moves on to
        // handleOuterLink.
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //视图销毁后重置，以便视图重建时再次加载
        isOnViewCreated = false;
        isViewInflated = false;
    }
}
