/*
 * Hosts a web page in a fragment and loads the "url" argument as soon as its view is created, with
 * no visibility check. onCreate takes the host activity as an IWebPageLoadListener and/or
 * IWebPageLoadCallback, and page start, progress, title, finish and history events go to whichever
 * is present while the fragment is added. Loading and navigation pass through handlers for bridge,
 * in-app, tel/mailto and non-network URLs, and argument placeholders can be substituted into the
 * URL before it reaches the superclass.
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

public class BaseWebViewCompatFragment extends WebViewFragmentNew {
    private static final String DEFAULT_SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String DEFAULT_SIGN_VERSION = "4.1";
    private static final String DEFAULT_URL_SCHEME = "kdapp,ishopping2,iShopping2,jinribanjia,dgxc";

    /**
     * Both references are set only in onCreate when the host activity implements the interface;
     * otherwise they stay null and every forwarding method skips them.
     */
    private IWebPageLoadCallback mLoadCallback;
    private IWebPageLoadListener mLoadListener;

    private InterceptConfigBuilder interceptConfig;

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
        // No flag guards this, so each time the view is recreated the URL is loaded again. A
        // missing, null or blank "url" loads nothing.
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

        // With a listener present, its startLoadUrl replaces this class's version, so the handling
        // below runs only if the listener calls back into it.
        if (mLoadListener != null) {
            mLoadListener.startLoadUrl(url);
        } else {
            startLoadUrl(url);
        }
    }

    @Override
    public void startLoadUrl(String url) {
        // Bridge URLs and non-network URLs other than local files are not loaded; the host activity
        // is finished instead. handleBridgeUrl runs first.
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
        // The superclass still receives the event, but nothing reaches the host once the fragment
        // is detached.
        if(!isAdded()) {
            return;
        }
        // The callback is told before the listener here, while onPageFinished tells the listener
        // first.
        if(mLoadCallback != null) {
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
            // Progress is passed as the WebView's value over a fixed maximum of 100.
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
        // Returning false when detached lets the WebView handle the URL itself.
        if (!isAdded()) {
            return false;
        }
        LOGGER.e(String.format("WebView shouldOverrideUrlLoading[%s]", url));
        //先判断IWebPageLoadListener是否处理了该url，如果处理了则直接返回true
        if (mLoadListener != null && mLoadListener.shouldOverrideUrlLoading(webView, url)) {
            return true;
        }
        // The first handler that returns true stops the chain. handleOuterLink returns true for
        // every non-network URL, so only network URLs reach the superclass.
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
        // Only schemes that isJumpOutAppScheme accepts start another app, but every non-network
        // URL returns true and is not loaded.
        if (!WDHttpUtils.isNetUrl(url)) {
            if (WDWebPageHelper.isJumpOutAppScheme(url)) {
                WebViewUtil.launchOtherApp(getActivity(), url);
            }
        }
        return !WDHttpUtils.isNetUrl(url);
    }

    private boolean handleDeviceCall(String url) {
        // tel: and mailto: URLs are always consumed. A device that cannot call or send mail, or an
        // intent that throws, shows a toast instead of opening the dialer or mail app.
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
        // Other schemes return false so the chain continues to handleOuterLink.
        return false;
    }
}
