/*
 * Hosts web pages in a fragment and passes page events on to the host activity, when that activity
 * implements IWebPageLoadListener or IWebPageLoadCallback. onCreate captures these host
 * interfaces. onViewCreated then reads the "url" argument and hands it either to the host listener
 * or to startLoadUrl. startLoadUrl does one of three things: finishes the activity for bridge or
 * non-network links, loads file URLs unchanged, or fills #key# placeholders from the arguments
 * before loading. shouldOverrideUrlLoading tries configured redirect prefixes first, then the host
 * listener, then a fixed chain of link handlers.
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
import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.fenvolin.lib.router.KDRouter;
import com.fenvolin.jalbelor.base.util.WDWebPageHelper;
import com.fenvolin.jalbelor.network.WDHttpUtils;
import com.fenvolin.jalbelor.webview.R;
import com.fenvolin.jalbelor.webview.init.InterceptConfigBuilder;
import com.fenvolin.jalbelor.webview.interfaces.IWebPageLoadCallback;
import com.fenvolin.jalbelor.webview.interfaces.IWebPageLoadListener;
import com.fenvolin.jalbelor.webview.util.WebViewUtil;
import com.tencent.smtt.sdk.WebView;
import com.qualator.framework.Framework;

import java.util.Set;

public class BaseWebViewFragment extends WebViewFragment {

    private static final String DEFAULT_SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String DEFAULT_SIGN_VERSION = "4.1";
    private static final String DEFAULT_URL_SCHEME = "kdapp,ishopping2,iShopping2,jinribanjia,dgxc";
    private IWebPageLoadListener mLoadListener;

    private InterceptConfigBuilder interceptConfig;
    private IWebPageLoadCallback mLoadCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interceptConfig = new InterceptConfigBuilder().build();
        // The host activity is checked once here. If it implements neither interface, both fields
        // stay null, and every callback below checks for null before forwarding.
        FragmentActivity activity = this.getActivity();
        if (activity instanceof IWebPageLoadListener) {
            mLoadListener = (IWebPageLoadListener) activity;
        }
        if (activity instanceof IWebPageLoadCallback) {
            mLoadCallback = (IWebPageLoadCallback) activity;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no arguments there is no URL, so nothing is loaded.
        if(getArguments() == null) return;
        // GET PARAMS
        String url = getArguments().getString("url");
        // Trimming means an all-whitespace URL becomes empty and is skipped by the isEmpty check.
        if (url != null) {
            url = url.trim();
        }

        if (!TextUtils.isEmpty(url)) {
            // When the host implements the listener, loading is delegated to it, and this
            // fragment's startLoadUrl is not called here.
            if (mLoadListener != null) {
                mLoadListener.startLoadUrl(url);
            } else {
                startLoadUrl(url);
            }
        }
    }

    @Override
    public void startLoadUrl(String url) {
        // 处理URL
        if (handleBridgeUrl(url) || (!url.startsWith("file:///") && handleOuterLink(url))) {
            getActivity().finish();
        } else {
            // File URLs skip placeholder substitution and load as given.
            if (url.startsWith("file:///")) {
                super.startLoadUrl(url);
                return;
            }
            Bundle bundle = getArguments();
            Set<String> keySet = null;
            if (bundle != null) {
                keySet = bundle.keySet();
            }
            if (keySet != null) {
                Object type = bundle.get("jtype");
                // Substitution runs only when the string form of the "jtype" argument is "1", so
                // both a String "1" and an Integer 1 enable it.
                if (type != null && "1".equals(type.toString())) {
                    // 将URL中的 #key# 占位符替换为参数值
                    for (String key : keySet) {
                        if (TextUtils.isEmpty(key)) {
                            continue;
                        }
                        String placeholder = "#" + key + "#";
                        if (!url.contains(placeholder)) {
                            continue;
                        }
                        Object value = bundle.get(key);
                        if (value == null) {
                            continue;
                        }
                        url = url.replace(placeholder, value.toString());
                    }
                }
            }
            super.startLoadUrl(url);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        // Callbacks can arrive after the fragment is detached. In that case forwarding is skipped,
        // because the host activity may be gone.
        if (!isAdded()) {
            return;
        }
        if (mLoadCallback != null) {
            mLoadCallback.onLoadPageStart();
        }
        if (mLoadListener != null) {
            mLoadListener.onPageStarted(webView, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (!isAdded()) {
            return;
        }
        if (mLoadListener != null) {
            mLoadListener.onPageFinished(webView, url);
        }
        if (mLoadCallback != null) {
            mLoadCallback.onLoadPageFinished();
        }
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        if (!isAdded()) {
            return;
        }
        if (mLoadListener != null) {
            mLoadListener.onProgressChanged(webView, newProgress);
        }
        if (mLoadCallback != null) {
            // Progress is reported to the callback together with a fixed maximum of 100.
            mLoadCallback.onLoadProgressChanged(newProgress, 100);
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        if (!isAdded()) {
            return;
        }
        if (mLoadListener != null) {
            mLoadListener.onReceivedTitle(webView, title);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (!isAdded()) {
            return false;
        }

        LOGGER.e(String.format("WebView shouldOverrideUrlLoading[%s]", url));

        // Remote config under system/url_new_ac holds a comma-separated list of URL prefixes, with
        // a single default prefix. A URL that starts with any listed prefix goes to KDRouter and
        // is consumed. For example, with value "a,b", a URL starting with "b" is routed and the
        // WebView does not load it.
        String value = AppConfigAgent.getConfigParamsByDefault(Framework.appContext(),
                "https://work.weixin.qq.com/kfid",
                new String[]{"system", "url_new_ac"});
        if (!TextUtils.isEmpty(value)) {
            String[] urls = value.split(",");
            if(urls.length > 0){
                for (String redirect: urls) {
                    if (url.startsWith(redirect)) {
                        KDRouter.uri(url).action(getActivity());
                        return true;
                    }
                }
            }
        }

        // The host listener can claim the URL before the built-in handlers see it.
        if (mLoadListener != null && mLoadListener.shouldOverrideUrlLoading(webView, url)) {
            return true;
        }

        // The handlers run in this order and stop at the first that returns true. handleDeviceCall
        // must come before handleOuterLink, because handleOuterLink returns true for every
        // non-network URL, so tel: and mailto: would otherwise never reach it. Only network URLs
        // left unclaimed reach super.
        return (handleInnerLink(url)
                || handleBridgeUrl(url)
                || handleDeviceCall(url)
                || handleOuterLink(url))
                || super.shouldOverrideUrlLoading(webView, url);
    }

    @Override
    public void doUpdateVisitedHistory() {
        super.doUpdateVisitedHistory();
        if (!isAdded()) {
            return;
        }
        if (mLoadListener != null) {
            mLoadListener.doUpdateVisitedHistory();
        }
    }

    /*****************************************************************************************
     *****************************************************************************************
     * 外链处理
     *****************************************************************************************
     *****************************************************************************************/

    /**
     * 处理手机外链
     *
     * @param url
     * @return 非网络链接返回true，否则返回false
     *
     */
    public boolean handleOuterLink(String url) {
        // Another app is launched only for a non-network URL whose scheme WDWebPageHelper accepts
        // as a jump-out scheme.
        if (!WDHttpUtils.isNetUrl(url) && WDWebPageHelper.isJumpOutAppScheme(url)) {
            WebViewUtil.launchOtherApp(getActivity(), url);
            try {
                // After launching, the host activity finishes when the system/schemeFinishEnable
                // switch is "1" (the default) and the current page URL starts with the configured
                // system/schemeFinishUrl prefix. Any exception here is logged, not thrown.
                String switchEnable = AppConfigAgent.getConfigParamsByDefault(Framework.appContext(), "1",
                        new String[]{"system", "schemeFinishEnable"});
                String switchUrl = AppConfigAgent.getConfigParamsByDefault(Framework.appContext(),
                        "https://work.weixin.qq.com/kfid", new String[]{"system", "schemeFinishUrl"});
                if (getWebView() != null && "1".equals(switchEnable)
                        && !TextUtils.isEmpty(getWebView().getUrl())
                        && getWebView().getUrl().startsWith(switchUrl)) {
                    getActivity().finish();
                }
            } catch (Exception e) {
                logger.eu("webview", "handleOuterLink", new Object[]{"error", e.getMessage()});
            }

        }
        return !WDHttpUtils.isNetUrl(url);
    }

    /*****************************************************************************************
     *****************************************************************************************
     * webview与拨号和发邮件交互
     *****************************************************************************************
     *****************************************************************************************/

    /**
     * 处理交互
     *
     * @param url
     * @return 如果拦截返回ture,否则返回false
     */
    private boolean handleDeviceCall(String url) {
        // For tel:, true is returned even when the device cannot dial, so the WebView never tries
        // to load the URL itself. The user sees a toast instead.
        if (url.startsWith("tel:")) {
            // 检查tel功能是否可用
            if (!WDAppUtils.canTel(Framework.appContext())) {
                WDToastUtils.show(Framework.appContext(), R.string.webview_warn_unsupported_tel);
                return true;
            }
            // 拦截成功，与客户端交互call
            try {
                Uri uri = Uri.parse(url);
                // ACTION_DIAL only puts the number on the dialer screen; it does not place the
                // call. The extra tags the intent with this app's package name.
                Intent intent = new Intent(Intent.ACTION_DIAL, uri); // 显示号码到拨号界面
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());
                startActivity(intent);
            } catch (Exception e) {
                LOGGER.e("call tel intent action exception", e);
                WDToastUtils.show(Framework.appContext(), R.string.webview_warn_unsupported_tel);
            }

            // The link counts as handled even when starting the dialer failed; that failure is
            // reported by the toast in the catch block.
            return true;
        } else if (url.startsWith("mailto:")) {
            // 检查mail功能是否可用
            if (!WDAppUtils.canSendMail(Framework.appContext())) {
                WDToastUtils.show(Framework.appContext(), R.string.webview_warn_unsupported_email);
                return true;
            }
            // 拦截成功，与客户端交互
            try {
               Uri uri = Uri.parse(url);
               // ACTION_SENDTO with the mailto URI opens a mail composer addressed to that
               // recipient. It follows the same always-consume pattern as tel:.
               Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());
                startActivity(intent);
           } catch (Exception e) {
               LOGGER.e("call mail intent action exception", e);
               WDToastUtils.show(Framework.appContext(), R.string.webview_warn_unsupported_email);
           }
            return true;
        }
        // Any other scheme is left for the next handler in the chain.
        return false;
    }
}
