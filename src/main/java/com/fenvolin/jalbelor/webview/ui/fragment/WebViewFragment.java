/*
 * Hosts a web page in an abstract fragment. On first view creation it inflates a layout holding an
 * error view, share and reprint buttons and a container. It then builds the web view through a
 * creator wired to a JS bridge interceptor, a file chooser, an error listener, and download and
 * long-click handlers. The interceptor, a callback manager and a page options manager are shared
 * by the registered plugins, the in-page link handler and the fragment, and page-load callbacks
 * refresh the options and then the bottom buttons. Lifecycle events go to the creator's web
 * lifecycle, activity results pass through a chain of handlers, and option JSON params drive the
 * copy-link, share, custom-link and reprint actions.
 */
package com.fenvolin.jalbelor.webview.ui.fragment;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenvolin.android.lib.wdutils.WDLocalBroadcastUitl;
import com.fenvolin.android.lib.wdutils.WDSystemUtils;
import com.fenvolin.android.lib.wdutils.WDToastUtils;
import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.fenvolin.lib.design.widget.dialog.TextAlertDialog;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.jalbelor.base.ui.fragment.BaseFragment;
import com.fenvolin.jalbelor.base.util.LogModule;
import com.fenvolin.jalbelor.base.util.SendStatisticsLog;
import com.fenvolin.jalbelor.base.util.WDWebPageHelper;
import com.fenvolin.jalbelor.boostbus.api.IPageActionService;
import com.fenvolin.jalbelor.network.ApiExecManager;
import com.fenvolin.jalbelor.network.Callback;
import com.fenvolin.jalbelor.network.api.IRequestError;
import com.fenvolin.jalbelor.webview.R;
import com.fenvolin.jalbelor.webview.util.WebViewHook;
import com.fenvolin.jalbelor.webview.util.WebViewUtil;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.cache.WebPageOptionsManager;
import com.fenvolin.jalbelor.webview.interfaces.ILoadingCallback;
import com.fenvolin.jalbelor.webview.interfaces.IWebBottomBarCallback;
import com.fenvolin.jalbelor.webview.interfaces.IWebPageLoadListener;
import com.fenvolin.jalbelor.webview.model.ReprintDiaryResponse;
import com.fenvolin.jalbelor.webview.model.WebPageOption;
import com.fenvolin.jalbelor.webview.model.WebPageShareInfo;
import com.fenvolin.jalbelor.webview.plugin.common.WDChooseImagePlugin;
import com.fenvolin.jalbelor.webview.plugin.common.ImageSharePlugin;
import com.fenvolin.jalbelor.webview.plugin.common.UploadImagePlugin;
import com.fenvolin.jalbelor.webview.plugin.common.WebPageBackPlugin;
import com.fenvolin.jalbelor.webview.plugin.common.ShareOptionsPlugin;
import com.fenvolin.jalbelor.webview.plugin.common.SetPageTitlePlugin;
import com.fenvolin.jalbelor.webview.plugin.weex.WeexNavigationBarPlugin;
import com.fenvolin.jalbelor.webview.ui.dialog.ReprintDiaryDialog;
import com.fenvolin.jalbelor.webview.web.JSBridgeInterceptor;
import com.fenvolin.jalbelor.webview.web.WebLongClickListener;
import com.fenvolin.jalbelor.webview.web.WebJumpHandler;
import com.fenvolin.jalbelor.webview.web.WebDownloadListener;
import com.fenvolin.jalbelor.webview.web.WebErrorListener;
import com.fenvolin.jalbelor.webview.web.WebFileChooser;
import com.fenvolin.jalbelor.webview.plugin.common.WebViewMediaPlugin;
import com.fenvolin.jalbelor.webview.plugin.common.StatusBarHeightPlugin;
import com.fenvolin.jalbelor.webview.plugin.common.SaveImagePlugin;
import com.fenvolin.jalbelor.webview.plugin.common.GoBackPlugin;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.qualator.framework.Framework;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.ILoader;
import com.qualator.lib.webview.WDWebCreator;
import com.qualator.lib.webview.WDWebView;
import com.qualator.lib.webview.external.IRequestInterceptor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 公用 WebView Fragment
 */

public abstract class WebViewFragment extends BaseFragment implements ILoadingCallback, IWebBottomBarCallback, IWebPageLoadListener {

    /**
     * Logger for page-event traces and for the sampled request logging in the web view's request
     * interceptor.
     */
    static final Logger LOGGER = LoggerFactory.getLogger("WebViewFragment");

    /**
     * Address set through setJumpUrl; refresh() tests whether the current URL starts with it to
     * decide whether to load the original address instead of reloading.
     */
    private String mJumpUrl;
    /**
     * Last address passed to startLoadUrl, kept so refresh() can return to it when the current
     * page is the jump address.
     */
    private String mUrl;

    /**
     * Inflated once and reused: getCustomView only inflates while this is null, and onDestroyView
     * detaches it from its parent so the same view can be attached again later.
     */
    private View mRootView;

    /**
     * Receives bridge protocol URLs from the web view and dispatches them to the plugins added in
     * initWebView; it also gets activity results that no earlier handler claimed.
     */
    private JSBridgeInterceptor mJSBridgeInterceptor;

    /**
     * Handles in-page links and image results; built in initWebView with the shared options
     * manager and this fragment.
     */
    private WebJumpHandler mInnerLinkInterceptor;

    /**
     * Holds the page's share info and option list; refreshed on page finish and history updates,
     * and read by the share, copy, refresh and reprint handlers.
     */
    private WebPageOptionsManager mOptionsManager;

    /**
     * Builds the view only on the first call and returns the cached root afterward, so the web
     * view and its history survive view recreation. The child views are looked up first because
     * initWebView hands mErrorView to the error listener and mWebLayout to the creator as the
     * layout parent.
     */
    protected View getCustomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        if(mRootView == null){
            mRootView = inflater.inflate(R.layout.webview_fragment, container, false);
            mErrorView = mRootView.findViewById(R.id.net_error_view);
            mShareButton = mRootView.findViewById(R.id.share_button);
            mReprintButton = mRootView.findViewById(R.id.reprint_button);
            mWebLayout = mRootView.findViewById(R.id.webview_container);

            //网络错误刷新按钮
            mErrorView.findViewById(R.id.error_retry_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefreshClick();
                }
            });
            //分享按钮
            mShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareClick(null);
                }
            });
            //转载按钮
            mReprintButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReprintClick();
                }
            });
            //初始化WebView
            initWebView();
        }
        return mRootView;
    }
    /**
     * Builds the web view with all listeners attached. If building throws a RuntimeException, it
     * logs the message, calls WebViewHook.hookWebViewProvider() and builds again with the same
     * listeners but without the request interceptor. A failure of the second build is not caught
     * here.
     */
    private WDWebCreator createWebView(Activity activity) {
        WDWebCreator webCreator;
        try {
            webCreator = WDWebCreator.with(this)
                    .setLayoutParent(mWebLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    .setLoadListener(this)
                    .setFileChooser(mFileChooser)
                    .setErrorListener(mErrorListener)
                    .setProtocolInterceptor(mJSBridgeInterceptor)
                    .setDownloadListener(new WebDownloadListener(activity))
                    .setLongClickCallback(new WebLongClickListener(activity))
                    .setRequestInterceptor(new IRequestInterceptor() {
                        @Override
                        public void extensionConfig(WDWebCreator creator) {

                        }

                        // The URL-only overload does no interception; returning null lets the web
                        // view load the resource itself.
                        @Override
                        public WebResourceResponse request(WebView view, String url) {
                            return null;
                        }

                        @Override
                        public WebResourceResponse request(WebView view, WebResourceRequest request) {
                            // Samples about 2 in 100 requests: shouldSample(2) is true only when
                            // the random value in 0..99 is 0 or 1. This path only logs, and null
                            // is returned in every case, so each request loads normally.
                            if (shouldSample(2)) {
                                // Any exception while reading the request, for example a null
                                // scheme reaching trim(), is swallowed so that the sampling can't
                                // break loading.
                                try {
                                    String scheme = request.getUrl().getScheme().trim();
                                    String method = request.getMethod();
                                    String url = request.getUrl().toString();
                                    LOGGER.iu("WebViewFragment", "InterceptorUrl", "url", url);
                                    // Only HTTP(S) GET requests get a finer tag. The Thor check
                                    // runs first and the image host check only when it fails, so
                                    // each request gets at most one sub-tag.
                                    if ((scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
                                            && (method.equalsIgnoreCase("get"))) {
                                        LOGGER.iu("WebViewFragment", "InterceptorUrlGet", "url", url);
                                        if (isThorUrl(url)) {
                                            LOGGER.iu("WebViewFragment", "InterceptorUrlGetThor", "url", url);
                                        } else if (isImageUrl(request.getUrl().getHost(), url)) {
                                            LOGGER.iu("WebViewFragment", "InterceptorUrlGetImage", "url", url);
                                        }
                                    }
                                } catch (Exception ignore) {
                                }
                            }
                            return null;
                        }
                    })
                    .createWDWeb();
        } catch (RuntimeException e) {
            // Logged before the retry, so the message of the first failure is kept even when the
            // retry succeeds.
            LOGGER.du(LogModule.WEBVIEW.name(), "webview_exception", "message", e.getMessage());
            // Runs between the failed build and the retry; the retry repeats every builder call
            // except setRequestInterceptor.
            WebViewHook.hookWebViewProvider();
            webCreator = WDWebCreator.with(this)
                    .setLayoutParent(mWebLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    .setLoadListener(this)
                    .setFileChooser(mFileChooser)
                    .setErrorListener(mErrorListener)
                    .setProtocolInterceptor(mJSBridgeInterceptor)
                    .setDownloadListener(new WebDownloadListener(activity))
                    .setLongClickCallback(new WebLongClickListener(activity))
                    .createWDWeb();
        }
        return webCreator;
    }


    /**
     * 命中概率（整数）
     */
    private static boolean shouldSample(int sampleRate) {
        Random random = new Random();
        return random.nextInt(100) < Math.abs(sampleRate);
    }

    /**
     * Two fixed hosts match regardless of path, and a third matches only when getMime finds an
     * image extension in the path. Hosts are compared exactly, so a subdomain or a different
     * letter case doesn't match.
     */
    private boolean isImageUrl(String host, String url) {
        if ("si.geilicdn.com".equals(host) ||
                "wd-test.geilicdn.com".equals(host) ||
                ("img-test.geilicdn.com".equals(host) && "image/*".equals(getMime(url)))) {
            return true;
        }
        return false;
    }

    /**
     * 判断是不是image类型
     */
    public static String getMime(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (path.endsWith(".jpg") || path.endsWith(".gif") || path.endsWith(".png") || path.endsWith(".jpeg") || path.endsWith(".webp") || path.endsWith(".bmp"))
            return "image/*";
        return null;
    }

    /**
     * Plain substring test on the whole URL, so a listed host anywhere in it, even inside a query
     * parameter, matches.
     */
    private boolean isThorUrl(String url) {
        if (url.contains("thor.qualator.com") || url.contains("thor.pre.qualator.com") || url.contains("thor.daily.qualator.com")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Order matters here. The callback manager must exist before the interceptor and the plugins
     * that share it. The interceptor, file chooser and error listener must exist before
     * createWebView passes them to the creator. The options manager must exist before the plugins
     * and the link handler that take it.
     */
    private void initWebView(){
        FragmentActivity activity = getActivity();
        mCallbackManager = new CallbackManager();
        mJSBridgeInterceptor = new JSBridgeInterceptor(activity, mCallbackManager);
        mFileChooser = new WebFileChooser(activity);
        mErrorListener = new WebErrorListener(activity, mErrorView);
        mWebCreator = createWebView(activity);
        // User agents are added right after creation, before startLoadUrl can load any page.
        WebViewUtil.addUserAgents(getContext(), mWebCreator);
        WDWebView webView = mWebCreator.getWebView();

        mOptionsManager = new WebPageOptionsManager(getActivity(), webView);

        // Plugins given this fragment reach it through the callback interfaces it implements;
        // plugins given webView act on the page directly.
        mJSBridgeInterceptor.addPlugin(new SetPageTitlePlugin(activity, mCallbackManager, this));
        mJSBridgeInterceptor.addPlugin(new ShareOptionsPlugin(activity, mCallbackManager, mOptionsManager, this));
        mJSBridgeInterceptor.addPlugin(new WebPageBackPlugin(activity, mCallbackManager, webView));
        mJSBridgeInterceptor.addPlugin(new ImageSharePlugin(activity, mCallbackManager, webView));
        mJSBridgeInterceptor.addPlugin(new SaveImagePlugin(activity, mCallbackManager, this));
        mJSBridgeInterceptor.addPlugin(new UploadImagePlugin(activity, mCallbackManager, this));
        mJSBridgeInterceptor.addPlugin(new WDChooseImagePlugin(activity));
        mJSBridgeInterceptor.addPlugin(new WebViewMediaPlugin(activity, mCallbackManager, webView));
        mJSBridgeInterceptor.addPlugin(new WeexNavigationBarPlugin(activity, webView, mCallbackManager));
        mJSBridgeInterceptor.addPlugin(new StatusBarHeightPlugin(activity, mCallbackManager));
        mJSBridgeInterceptor.addPlugin(new GoBackPlugin(activity, mCallbackManager, webView));

        mInnerLinkInterceptor = new WebJumpHandler(getActivity(), webView, mOptionsManager, this);
        // Mixed-content mode can only be set from API 21; compatibility mode lets a secure page
        // load some insecure content, as the platform defines it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWebView().getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        getWebView().getSettings().setAllowFileAccess(false);
        // Cache mode comes from the remote app config key system/webview_cache, defaulting to "1".
        // "1" keeps normal caching, any other value disables the cache, and without an activity
        // the settings keep their own default.
        if(activity != null){
            String cacheOnOff = AppConfigAgent.getConfigParamsByDefault(activity, "1", "system", "webview_cache");
            if("1".equals(cacheOnOff)){
                getWebView().getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            }else{
                getWebView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
        }
        getWebView().setVerticalScrollBarEnabled(false);
        getWebView().setHorizontalScrollBarEnabled(false);

        // Remote debugging is on only for debuggable builds, tested through the FLAG_DEBUGGABLE
        // bit of the app's ApplicationInfo; the call needs API 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWebView().setWebContentsDebuggingEnabled((getWebView().getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
    }
    /**
     * Subclasses may override this; the base returns true.
     */
    protected boolean isNeedLoadStatusView() {
        return true;
    }

    /**
     * Each lifecycle callback forwards to the creator's web lifecycle after the superclass call.
     * mWebCreator is set during the first getCustomView, so these callbacks rely on the view
     * having been created.
     */
    @Override
    public void onResume() {
        super.onResume();
        mWebCreator.getWebLifeCycle().onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        mWebCreator.getWebLifeCycle().onPause();
    }
    @Override
    public void onStop() {
        super.onStop();
        mWebCreator.getWebLifeCycle().onStop();
    }
    /**
     * Gives the result to the first handler that claims it: the file chooser, then the link
     * handler's image result, then the bridge plugins. Returning early keeps one request code from
     * being handled twice.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(mFileChooser != null && mFileChooser.handleActivityResult(requestCode, resultCode, data)){
            return;
        }
        if(mInnerLinkInterceptor.handleImageResult(requestCode, resultCode, data)){
            return;
        }
        mJSBridgeInterceptor.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only detaches the cached root from its parent and keeps it, so the next getCustomView
     * returns the same view; the web view itself is torn down in onDestroy.
     */
    @Override
    public void onDestroyView() {
        if(mRootView != null){
            ViewParent parent = mRootView.getParent();
            if (parent instanceof ViewGroup){
                ((ViewGroup)parent).removeView(mRootView);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cancels any error-view hide that refresh scheduled, then removes the web view from its
        // container before its lifecycle is destroyed.
        mErrorListener.cancelHide();
        mWebLayout.removeAllViews();
        mWebCreator.getWebLifeCycle().onDestroy();

        // Page actions are keyed by the host activity's toString(), so this removes them for the
        // whole activity; the service may be absent.
        IPageActionService service = Framework.service("page_action_service");
        if (service!=null){
            service.removePageActions(getActivity().toString());
        }
        super.onDestroy();
    }

    /*
     *  ViewState Related
     */
    private CallbackManager mCallbackManager;
    private View mErrorView;
    private FrameLayout mWebLayout;
    private WDWebCreator mWebCreator;
    private WebFileChooser mFileChooser;
    /**
     * Shows mErrorView on load errors; refresh schedules its hide and onDestroy cancels a pending
     * hide.
     */
    private WebErrorListener mErrorListener;
    private View mShareButton;
    private View mReprintButton;
    /**
     * Records the address as mUrl before loading it, so refresh can come back to it; nothing loads
     * when there is no web view.
     */
    @Override
    public void startLoadUrl(String url){
        if(!TextUtils.equals(mUrl, url)){
                mUrl = url;
        }
        WebView webView = getWebView();
        if(webView != null){
            webView.loadUrl(url);
        }
    }

    /**
     * Each page callback returns early once the fragment is detached, so late events after removal
     * do nothing.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (!isAdded()) {
            return;
        }
        LOGGER.e(String.format("WebView onPageStarted[%s]", url));
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!isAdded()) {
            return;
        }
        LOGGER.e(String.format("WebView onPageFinished[%s]", url));
        // Options are re-read before getShareInfo so that the buttons match the page that just
        // finished.
        mOptionsManager.updatePageOptions();
        setBottomBarVisibility(mOptionsManager.getShareInfo());
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (!isAdded()) {
            return;
        }
        LOGGER.e(String.format("WebView onProgressChanged[%s]", newProgress));
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (!isAdded()) {
            return;
        }
        LOGGER.e(String.format("WebView onReceivedTitle[%s]", title));
    }

    /**
     * Claims every navigation by loading the URL again in this same web view and returning true;
     * when detached, false leaves the load to the web view.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!isAdded()) {
            return false;
        }
        getWebView().loadUrl(url);
        return true;
    }

    @Override
    public void doUpdateVisitedHistory() {
        if (!isAdded()) {
            return;
        }
        LOGGER.e("WebView doUpdateVisitedHistory");
        // History updates refresh the options but not the bottom buttons, which only
        // onPageFinished sets.
        mOptionsManager.updatePageOptions();
    }

    /**
     * Asks the user through a dialog. Allow or deny is passed to the callback with retain set to
     * false, so the choice isn't remembered and the prompt can return for the same origin.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        LOGGER.e("WebView onGeolocationPermissionsShowPrompt");
        new TextAlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.webview_geolocation_prompt, origin))
                .setPositiveButton(R.string.webview_allow, (dialog, which) -> callback.invoke(origin, true, false))
                .setNegativeButton(R.string.webview_deny, (dialog, which) -> callback.invoke(origin, false, false))
                .show();
    }

    /**
     * Both loading methods check isAdded, so calls that arrive after detach are ignored.
     */
    @Override
    public void startLoading(){
        if(isAdded()){
            getDecorViewDelegate().showLoadingDialog();
        }
    }
    @Override
    public void finishLoading(){
        if(isAdded()){
            getDecorViewDelegate().dismissLoadingDialog();
        }
    }

    /*
     *  ViewFunction Related
     */
    @Override
    public void setBottomBarVisibility(WebPageShareInfo info) {
        if (info != null) {
            if ("1".equals(info.showFootShare)) {
                mShareButton.setVisibility(View.VISIBLE);
            } else {
                mShareButton.setVisibility(View.GONE);
            }
            if ("1".equals(info.copyToDiary)) {
                mReprintButton.setVisibility(View.VISIBLE);
            } else {
                mReprintButton.setVisibility(View.GONE);
            }
        } else {
            mShareButton.setVisibility(View.GONE);
            mReprintButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the upload info view with the given text, or an empty text when the message is null or
     * empty; hiding leaves the text as it was.
     */
    public void setUploadInfoViewVisibility(boolean isShown, String message) {
        if (isShown) {
            mRootView.findViewById(R.id.uploadinfoview).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(message)) {
                TextView loadText = mRootView.findViewById(R.id.load_text);
                loadText.setText(message);
            } else {
                TextView loadText = mRootView.findViewById(R.id.load_text);
                loadText.setText("");
            }
        } else {
            mRootView.findViewById(R.id.uploadinfoview).setVisibility(View.GONE);
        }
    }

    /*
     *  Data Related
     */
    public final WebView getWebView() {
        return mWebCreator.getWebView();
    }
    /**
     * Never returns null: a missing web view or URL gives "".
     */
    public final String getWebPageUrl() {
        String url = "";
        WebView webView = getWebView();
        if (webView != null) {
            url = webView.getUrl();
        }
        return url == null ? "" : url;
    }
    /**
     * Title of the current back-forward entry; "" when there is no web view, no list or no current
     * item, otherwise the entry's title as given.
     */
    public final String getWebPageHistoryItemTitle() {
        String title = "";
        WebView webView = getWebView();
        if (webView != null) {
            WebBackForwardList forwardList = webView.copyBackForwardList();
            if (forwardList != null && forwardList.getCurrentItem() != null) {
                title = forwardList.getCurrentItem().getTitle();
            }
        }
        return title;
    }
    public final boolean canGoBack() {
        boolean result = false;
        WebView webView = getWebView();
        if (webView != null) {
            result = webView.canGoBack();
        }
        return result;
    }
    public final void goBack() {
        WebView webView = getWebView();
        if (webView != null) {
            webView.goBack();
        }
    }
    public final void refresh(){
        WebView webView = getWebView();
        if(webView != null){
            webView.clearCache(false);
            String url = webView.getUrl();
            if(TextUtils.isEmpty(url)){
                return;
            }
            if(!TextUtils.isEmpty(mJumpUrl) && url.startsWith(mJumpUrl) && !TextUtils.isEmpty(mUrl)){
                //当前页面是跳转地址时，重新加载原始地址
                startLoadUrl(mUrl);
            }else{
                webView.reload();
            }
            mErrorListener.scheduleHide(500L);
        }
    }
    /**
     * Only stored; refresh is the sole reader.
     */
    public void setJumpUrl(String url) {
        mJumpUrl = url;
    }
    public List<WebPageOption> getWebPageOptions() {
        return mOptionsManager.getOptions();
    }
    /**
     * Removes the bridge callback stored under the current page URL and completes it with null,
     * returning true only when one was found. A second call for the same URL finds nothing and
     * returns false.
     */
    public boolean execQuitCmd() {
        boolean result = false;
        String url = getWebPageUrl();
        if (!TextUtils.isEmpty(url)) {
            ICallback callback = mCallbackManager.remove(url);
            if (callback != null) {
                callback.onSuccess(null);
                result = true;
            }
        }
        return result;
    }

    /*
     *  Event Related
     */
    public void onRefreshClick() {
        WebPageShareInfo info = mOptionsManager.getShareInfo();
        if (info == null) {
            SendStatisticsLog.sendUserLog(LogModule.WEBVIEW, R.string.flurry_201001, null, null);
        } else {
            SendStatisticsLog.sendUserLog(LogModule.WEBVIEW, R.string.flurry_201001, info.src, null);
        }
        refresh();
    }
    /**
     * The option's url param replaces the page URL, and its src param replaces the share info's
     * src when non-empty. Sensitive params are stripped before copying, and the toast appears only
     * when the clipboard write reports success.
     */
    public void onCopyLinkClick(WebPageOption option) {
        String extUrl = null, src = null;
        if (option != null && option.param != null) {
            extUrl = option.param.optString("url");
            src = option.param.optString("src");
        }
        if (TextUtils.isEmpty(src)) {
            WebPageShareInfo info = mOptionsManager.getShareInfo();
            if (info != null) {
                src = info.src;
            }
        }
        SendStatisticsLog.sendUserLog(LogModule.WEBVIEW, R.string.flurry_201003, src, null);

        String text = TextUtils.isEmpty(extUrl) ? getWebPageUrl() : extUrl;
        text = WebViewUtil.removeSensitiveParams(text);
        if (!TextUtils.isEmpty(text)) {
            if (WDSystemUtils.setClipBoardText(getActivity(), text)) {
                WDToastUtils.show(Framework.appContext(), R.string.BASE_COPY_LINK_SUCCESS);
            }
        }
    }
    /**
     * A non-empty param object is mapped field by field into new share info; note that "cmd"
     * becomes url and "url" becomes imageUrl. With no option, a null param or an empty param, the
     * page's own share info is used, and nothing is logged or shared when that is null.
     */
    public void onShareClick(WebPageOption option) {
        WebPageShareInfo info = null;
        if (option != null && option.param != null && option.param.length() != 0) {
            info = new WebPageShareInfo();
            info.setTitle(option.param.optString("title"));
            info.setContent(option.param.optString("content"));
            info.imageUrl = option.param.optString("url");
            info.url = option.param.optString("cmd");
            info.src = option.param.optString("src");
            info.contentExt = option.param.optString("content_ext");
            info.scene = option.param.optString("scene");
            info.miniId = option.param.optString("mini_id");
            info.miniPath = option.param.optString("mini_path");
            info.miniWithShareTicket = option.param.optString("mini_withShareTicket");
            info.shareMode = option.param.optString("moments_mode");

            info.imgUrls = option.param.optString("img_urls");
            info.videoUrl = option.param.optString("video_url");
        } else {
            info = mOptionsManager.getShareInfo();
        }
        if (info != null) {
            SendStatisticsLog.sendUserLog(LogModule.WEBVIEW, R.string.flurry_201002, null, null);
            mOptionsManager.share(info);
        }
    }
    /**
     * newPage defaults to true: only the exact string "0" keeps the link in this web view, and a
     * missing key reads as "" and so opens a new page.
     */
    public void onCustomLinkClick(WebPageOption option) {
        if (option != null && option.param != null) {
            String title = option.param.optString("title");
            String link = option.param.optString("url");
            boolean isOpenNewPage = !"0".equals(option.param.optString("newPage"));
            handleCustomLink(title, link, isOpenNewPage);
        }
    }

    /*
     *  Interceptor Related
     */
    public boolean handleBridgeUrl(String cmd) {
        return mJSBridgeInterceptor.handleBridgeUrl(getWebView().getUrl(), cmd, new ILoader() {
            @Override
            public void loadUrl(String url) {
                mWebCreator.getWebView().loadUrl(url);
            }
        });
    }
    /**
     * Delegates to the link handler, whose return value says whether the link was consumed.
     */
    public boolean handleInnerLink(String link) {
        return mInnerLinkInterceptor.handleInnerLink(link);
    }
    /*
     *  Local Related
     */
    private void handleCustomLink(String title, String link, boolean newPage) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        if (!handleBridgeUrl(link)) {
            if(newPage){
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("url", link);
                WDWebPageHelper.openWebPage(getActivity(), bundle);
            }else{
                WebView webView = getWebView();
                webView.loadUrl(link);
            }
        }
    }

    /**
     * Sends a shareAsDiary request with the share info's id behind a loading dialog. On success
     * the dialog is dismissed and the first-tab broadcast is sent even if the fragment has been
     * detached; the result dialog appears only while added.
     */
    private void onReprintClick() {
        final WebPageShareInfo webPageShareInfo = mOptionsManager.getShareInfo();
        if (webPageShareInfo != null) {
            SendStatisticsLog.sendUserLog(LogModule.WEBVIEW, R.string.flurry_022213, webPageShareInfo.id, null);//copyToDiary
            Map<String, Object> params = new HashMap<>();
            params.put("id", webPageShareInfo.id);
            getDecorViewDelegate().showLoadingDialog(false, false);
            ApiExecManager.getInstance().asyncThorRequest("tt", "shareAsDiary", "1.0", params, new Callback.DefaultCommonCallback<ReprintDiaryResponse>() {
                @Override
                public void onSuccess(ReprintDiaryResponse response) {
                    getDecorViewDelegate().dismissLoadingDialog();
                    //要转载成功之后  发送广播 定位到Home->首页
                    WDLocalBroadcastUitl.sendBroadcast(Framework.appContext(), new Intent("com.fenvolin.jalbelor.action.locate_first_tab"));
                    if (!isAdded()) {
                        return;
                    }
                    new ReprintDiaryDialog(getContext(), response, webPageShareInfo.src).show();
                }

                // Dismisses the loading dialog only while added. It shows the API error message,
                // falling back to the network-failure string when the error is null, isn't an API
                // error or has an empty message.
                @Override
                public void onFail(IRequestError error) {
                    if (!isAdded()) {
                        return;
                    }
                    getDecorViewDelegate().dismissLoadingDialog();
                    String des = null;
                    if (error != null && error.isApiError()) {
                        des = error.getErrorMsg();
                    }
                    if (TextUtils.isEmpty(des)) {
                        des = mContext.getString(R.string.WDSTR_ERROR_NET_FAIL);
                    }
                    getDecorViewDelegate().showError(true, true, des);
                }
            });
        }
    }

}
