/*
 * Web view fragment that loads its "url" argument only once it both has a view and is visible to
 * the user, and then only once per created view. The URL is trimmed and handed to the host
 * activity when it implements IWebPageLoadListener, and otherwise to startLoadUrl. startLoadUrl
 * may close the activity for bridge or non-network URLs, or fill "#key#" placeholders from the
 * arguments when jtype is "1". Page events go on to the host activity's listener and callback only
 * while the fragment is added. Navigation is checked in order: host listener, inner links, bridge
 * URLs, tel/mailto, then any non-network URL.
 */
package com.fenvolin.jalbelor.webview.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.fenvolin.android.lib.wdutils.WDAppUtils;
import com.fenvolin.android.lib.wdutils.WDToastUtils;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.jalbelor.base.util.WDWebPageHelper;
import com.fenvolin.jalbelor.network.WDHttpUtils;
import com.fenvolin.jalbelor.webview.R;
import com.fenvolin.jalbelor.webview.util.WebViewUtil;
import com.fenvolin.jalbelor.webview.init.FinancialConfig;
import com.fenvolin.jalbelor.webview.interfaces.IWebPageLoadCallback;
import com.fenvolin.jalbelor.webview.interfaces.IWebPageLoadListener;
import com.tencent.smtt.sdk.WebView;
import com.qualator.framework.Framework;

import java.util.Set;

/**
 * 可见时再加载页面的fragment实现
 */
public class BaseLazyWebViewFragment extends WebViewFragment {

    private static final Logger mLogger = Logger.getLogger(BaseLazyWebViewFragment.class.getSimpleName());


    /**
     * The host activity when it implements IWebPageLoadListener, set in onCreate; otherwise null,
     * and the fragment handles loading and events itself.
     */
    private IWebPageLoadListener mLoadListener;

    private FinancialConfig interceptConfig;

    /**
     * True once the current view has started its load; onDestroyView resets it so the next view
     * loads again.
     */
    private boolean isViewInflated;

    /**
     * The host activity when it implements IWebPageLoadCallback; null otherwise.
     */
    private IWebPageLoadCallback mLoadCallback;
    private boolean isOnViewCreated;

    private static final String DEFAULT_URL_SCHEME = "kdapp,ishopping2,iShopping2,jinribanjia,dgxc";
    private static final String DEFAULT_SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String DEFAULT_SIGN_VERSION = "4.1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interceptConfig = new FinancialConfig().refresh();
        FragmentActivity activity = getActivity();
        if (activity instanceof IWebPageLoadListener) {
            mLoadListener = (IWebPageLoadListener) getActivity();
        }
        if (activity instanceof IWebPageLoadCallback) {
            mLoadCallback = (IWebPageLoadCallback) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Visibility can arrive before or after view creation, so both this method and
        // setUserVisibleHint call layLoad, and whichever comes last starts the load.
        isOnViewCreated = true;
        layLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            layLoad();
        }
    }


    /**
     * Runs the load only when the view exists, no load has started for it, and the fragment is
     * visible.
     */
    private void layLoad() {
        mLogger.i("layLoad " + !isOnViewCreated + " isViewInflated" + isViewInflated + " getUserVisibleHint " + !getUserVisibleHint());
        if (isOnViewCreated && !isViewInflated && getUserVisibleHint()) {
            if (getArguments() == null) {
                return;
            }
            String url = getArguments().getString("url");
            if (url != null) {
                url = url.trim();
            }
            // A missing or blank URL returns without setting isViewInflated, so a later visibility
            // change retries.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // A host listener takes over the whole load, so the fragment's own startLoadUrl is
            // skipped.
            if (null != mLoadListener) {
                mLoadListener.startLoadUrl(url);
            } else {
                startLoadUrl(url);
            }
            isViewInflated = true;
        }
    }

    @Override
    public void startLoadUrl(String url) {
        // A bridge URL or any non-network URL other than a local file at first load closes the
        // host activity instead of loading.
        if (handleBridgeUrl(url) || (!url.startsWith("file:///") && handleOuterLink(url))) {
            getActivity().finish();
            return;
        }
        // Local file URLs skip placeholder substitution.
        if (url.startsWith("file:///")) {
            super.startLoadUrl(url);
            return;
        }
        Set<String> keySet = null;
        Bundle args = getArguments();
        if (args != null) {
            keySet = args.keySet();
        }
        if (keySet != null) {
            Object value = args.get("jtype");
            // Comparing toString() accepts jtype stored as the string "1" or as a number 1.
            if (value != null && "1".equals(value.toString())) {
                for (String key : keySet) {
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    String placeholder = "#" + key + "#";
                    if (url.contains(placeholder)) {
                        value = args.get(key);
                        if (null == value) {
                            continue;
                        }
                        url = url.replace(placeholder, value.toString());
                    }
                }
            }
        }
        super.startLoadUrl(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // super always runs, but once the fragment is detached nothing is forwarded to the host
        // activity.
        if (!isAdded()) {
            return;
        }
        if (null != mLoadCallback) {
            mLoadCallback.onLoadPageStart();
        }
        if (null != mLoadListener) {
            mLoadListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!isAdded()) {
            return;
        }
        if (null != mLoadListener) {
            mLoadListener.onPageFinished(view, url);
        }
        if (null != mLoadCallback) {
            mLoadCallback.onLoadPageFinished();
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (!isAdded()) {
            return;
        }
        if (null != mLoadListener) {
            mLoadListener.onProgressChanged(view, newProgress);
        }
        if (null != mLoadCallback) {
            // Progress is reported to the callback as a fraction of 100.
            mLoadCallback.onLoadProgressChanged(newProgress, 100);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (!isAdded()) {
            return;
        }
        if (null != mLoadListener) {
            mLoadListener.onReceivedTitle(view, title);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false while detached lets the WebView load the URL itself.
        if (!isAdded()) {
            return false;
        }
        LOGGER.e(String.format("WebView shouldOverrideUrlLoading[%s]", url));
        WebView.HitTestResult hitTestResult = view.getHitTestResult();
        int type = hitTestResult.getType();
        // Used only to decide whether a bridge URL also closes the host activity.
        boolean clickLink = type == WebView.HitTestResult.UNKNOWN_TYPE;
        if (null != mLoadListener && mLoadListener.shouldOverrideUrlLoading(view, url)) {
            return true;
        }
        if (handleInnerLink(url)) {
            return true;
        }
        if (handleBridgeUrl(url)) {
            if (clickLink) {
                getActivity().finish();
            }
            return true;
        }
        if (handleDeviceCall(url)) {
            return true;
        }

        // Reached for every URL not taken above; every non-network URL is consumed here even when
        // no app is launched.
        if (handleOuterLink(url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void doUpdateVisitedHistory() {
        super.doUpdateVisitedHistory();
        if (!isAdded()) {
            return;
        }
        if (null != mLoadListener) {
            mLoadListener.doUpdateVisitedHistory();
        }
    }

    /**
     * Returns true for every non-network URL and false for network ones; only non-network URLs
     * that WDWebPageHelper marks as jump-out schemes launch another app, and the rest are consumed
     * silently.
     */
    public boolean handleOuterLink(String url) {
        if (!WDHttpUtils.isNetUrl(url)) {
            if (WDWebPageHelper.isJumpOutAppScheme(url)) {
                WebViewUtil.launchOtherApp(getActivity(), url);
            }
        }
        return !WDHttpUtils.isNetUrl(url);
    }

    /**
     * Returns true for any tel: or mailto: URL, including when no app can handle it or the launch
     * fails, in which case a toast explains why; returns false for all other URLs.
     */
    private boolean handleDeviceCall(String url) {
        boolean result = false;
        if (url.startsWith("tel:")) {
            if (!WDAppUtils.canTel(Framework.appContext())) {
                WDToastUtils.show(Framework.appContext(), R.string.webview_warn_unsupported_tel);
                return true;
            }
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                // Tags the intent with this app's package name as the Browser application id.
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, this.getActivity().getPackageName());
                this.startActivity(intent);
            } catch (Exception e) {
                LOGGER.e("call tel intent action exception", e);
                WDToastUtils.show(Framework.appContext(), R.string.webview_warn_unsupported_tel);
            }
            result = true;
        } else if (url.startsWith("mailto:")) {
            if (!WDAppUtils.canSendMail(Framework.appContext())) {
                WDToastUtils.show(Framework.appContext(), R.string.webview_warn_unsupported_email);
                return true;
            }
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, this.getActivity().getPackageName());
                this.startActivity(intent);
            } catch (Exception e) {
                LOGGER.e("call mail intent action exception", e);
                WDToastUtils.show(Framework.appContext(), R.string.webview_warn_unsupported_email);
            }
            result = true;
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that no load goes to the destroyed view and the next view created for this
        // fragment loads the URL again.
        isOnViewCreated = false;
        isViewInflated = false;
    }
}
