/*
 * Hosts a web page in a fragment and ties the page to the screen around it. The fragment builds
 * the web view with its listeners and a bridge interceptor, and registers bridge plugins, most of
 * which share one CallbackManager. Page-load callbacks then refresh the page options, the bottom
 * share and reprint buttons, and the title bar. Top bar, app bar and status bar styling are worked
 * out again from the current URL's query parameters whenever handleHideTitle runs: on load start,
 * on page finish, on resume and on each visibility change. The root view is inflated once and
 * reused, which depends on onDestroyView detaching it, and every lifecycle forward depends on
 * initWebView having run during that first inflation.
 */
package com.fenvolin.jalbelor.webview.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.fenvolin.android.lib.wdutils.WDSystemUtils;
import com.fenvolin.android.lib.wdutils.WDToastUtils;
import com.fenvolin.lib.design.widget.appbar.Topbar;
import com.fenvolin.lib.design.widget.dialog.TextAlertDialog;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.jalbelor.base.ui.fragment.BaseCompatFragment;
import com.fenvolin.jalbelor.base.util.LogModule;
import com.fenvolin.jalbelor.base.util.SendStatisticsLog;
import com.fenvolin.jalbelor.base.util.WDWebPageHelper;
import com.fenvolin.jalbelor.boostbus.api.IPageActionService;
import com.fenvolin.jalbelor.webview.R;
import com.fenvolin.jalbelor.webview.util.StatusBarUtils;
import com.fenvolin.android.lib.wdutils.WDLocalBroadcastUitl;
import com.fenvolin.jalbelor.network.ApiExecManager;
import com.fenvolin.jalbelor.network.Callback;
import com.fenvolin.jalbelor.network.api.IRequestError;
import com.fenvolin.jalbelor.webview.model.ReprintDiaryResponse;
import com.fenvolin.jalbelor.webview.ui.dialog.ReprintDiaryDialog;
import java.util.HashMap;
import java.util.Map;
import com.fenvolin.jalbelor.webview.util.WebViewHook;
import com.fenvolin.jalbelor.webview.util.WebViewUtil;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.cache.WebPageOptionsManager;
import com.fenvolin.jalbelor.webview.interfaces.ILoadingCallback;
import com.fenvolin.jalbelor.webview.interfaces.IWebBottomBarCallback;
import com.fenvolin.jalbelor.webview.interfaces.IWebPageLoadListener;
import com.fenvolin.jalbelor.webview.model.WebPageOption;
import com.fenvolin.jalbelor.webview.model.WebPageShareInfo;
import com.fenvolin.jalbelor.webview.plugin.common.ImageSharePlugin;
import com.fenvolin.jalbelor.webview.plugin.common.UploadImagePlugin;
import com.fenvolin.jalbelor.webview.plugin.common.WebPageBackPlugin;
import com.fenvolin.jalbelor.webview.plugin.common.ShareOptionsPlugin;
import com.fenvolin.jalbelor.webview.plugin.common.SetPageTitlePlugin;
import com.fenvolin.jalbelor.webview.plugin.common.SaveImagePlugin;
import com.fenvolin.jalbelor.webview.plugin.common.GoBackPlugin;
import com.fenvolin.jalbelor.webview.plugin.common.StatusBarHeightPlugin;
import com.fenvolin.jalbelor.webview.plugin.common.WDChooseImagePlugin;
import com.fenvolin.jalbelor.webview.plugin.common.WebViewMediaPlugin;
import com.fenvolin.jalbelor.webview.plugin.weex.WeexNavigationBarPlugin;
import com.fenvolin.jalbelor.webview.web.JSBridgeInterceptor;
import com.fenvolin.jalbelor.webview.web.WebLongClickListener;
import com.fenvolin.jalbelor.webview.web.WebJumpHandler;
import com.fenvolin.jalbelor.webview.web.WebDownloadListener;
import com.fenvolin.jalbelor.webview.web.WebErrorListener;
import com.fenvolin.jalbelor.webview.web.WebFileChooser;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebView;
import com.jalnelix.android.lib.client.core.HttpUrl;
import com.qualator.framework.Framework;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.ILoader;
import com.qualator.lib.webview.WDWebCreator;
import com.qualator.lib.webview.WDWebView;
import com.qualator.lib.webview.external.IRequestInterceptor;

import java.util.List;
import java.util.Random;

/**
 * Abstract base for web-page fragments. It passes itself as the load listener to the web creator
 * and to several plugins and the jump handler, so their callbacks come back into the methods
 * below.
 */
public abstract class WebViewFragmentNew extends BaseCompatFragment implements ILoadingCallback, IWebBottomBarCallback, IWebPageLoadListener {

    final static Logger LOGGER = LoggerFactory.getLogger("WebViewFragment");

    /**
     * Cached root view; a non-null value means the web view and all its helpers already exist.
     */
    private View mRootView;
    /**
     * Handed to WebErrorListener; its retry child calls onRefreshClick.
     */
    private View mErrorView;
    private View mShareButton;
    private View mReprintButton;
    private FrameLayout mWebLayout;

    /**
     * Callback registry shared by the bridge interceptor and most plugins; execQuitCmd looks up
     * entries in it by the current page URL.
     */
    private CallbackManager mCallbackManager;
    private WebErrorListener mErrorListener;
    private JSBridgeInterceptor mJSBridgeInterceptor;
    private WebPageOptionsManager mOptionsManager;
    private WebFileChooser mFileChooser;
    private WebJumpHandler mInnerLinkInterceptor;
    private WDWebCreator mWebCreator;

    /**
     * URL prefix set through setJumpUrl; while the current page starts with it, refresh loads mUrl
     * instead of reloading the page.
     */
    private String mJumpUrl;
    /**
     * Last URL given to startLoadUrl; onResume and setUserVisibleHint work out the bar styling
     * again from it.
     */
    private String mUrl;


    @Override
    public boolean isNeedAppbar() {
        return true;
    }
    /**
     * Stored by onAppBarCreated; handleHideTitle paints its background only when it is non-null.
     */
    private AppBarLayout mAppBarLayout;
    /**
     * Inflates only on the first call and returns the cached root afterwards, which is why
     * onDestroyView must remove it from its old parent. The retry, share and reprint clicks route
     * to onRefreshClick, onShareClick(null) and onReprintClick.
     */
    protected View getCustomView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.webview_fragment, container, false);
            mErrorView = mRootView.findViewById(R.id.net_error_view);
            mShareButton = mRootView.findViewById(R.id.share_button);
            mReprintButton = mRootView.findViewById(R.id.reprint_button);
            mWebLayout = mRootView.findViewById(R.id.webview_container);

            mErrorView.findViewById(R.id.error_retry_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefreshClick();
                }
            });
            mShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing null makes onShareClick fall back to the share info held by the
                    // options manager.
                    onShareClick(null);
                }
            });
            mReprintButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReprintClick();
                }
            });
            // Runs once and only after mWebLayout and mErrorView are bound, because the creator
            // attaches into mWebLayout and the error listener needs mErrorView.
            initWebView();
        }

        return mRootView;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getCustomView(inflater, container, savedInstanceState);
    }

    /**
     * Builds the web view inside mWebLayout using the chooser, error listener and bridge
     * interceptor that initWebView created beforehand. If the build throws a RuntimeException, it
     * logs the message, calls WebViewHook.hookWebViewProvider and builds once more without the
     * request interceptor. A second failure propagates to the caller.
     */
    private WDWebCreator createWebView(final Activity activity) {
        WDWebCreator wdWebCreator ;
        try {
            wdWebCreator = WDWebCreator.with(this)
                    .setLayoutParent(mWebLayout, new FrameLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT))
                    .setLoadListener(this)
                    .setFileChooser(mFileChooser)
                    .setErrorListener(mErrorListener)
                    .setProtocolInterceptor(mJSBridgeInterceptor)
                    .setDownloadListener(new WebDownloadListener(activity))
                    .setLongClickCallback(new WebLongClickListener(activity))
                    .setRequestInterceptor(new IRequestInterceptor() {
                        // No extra configuration is applied to the creator.
                        @Override
                        public void extensionConfig(WDWebCreator wdWebCreator) {

                        }

                        @Override
                        public WebResourceResponse request(WebView view, String url) {
                            // Null leaves URL-only requests to the web view's normal loading.
                            return null;
                        }

                        @Override
                        public WebResourceResponse request(WebView view, WebResourceRequest request) {

                            // Samples about two in a hundred requests. For example, a draw of 1
                            // logs the request, while a draw of 57 skips straight to returning
                            // null.
                            if(shouldSample(2)) {
                                try {
                                    String scheme = request.getUrl().getScheme().trim();
                                    String method = request.getMethod();
                                    String requestUrl = request.getUrl().toString();
                                    LOGGER.iu("WebViewFragment","InterceptorUrl", "url", requestUrl);

                                    // Only GET requests over http or https are classified further.
                                    // A URL that passes isThorUrl is never checked as an image
                                    // because of the else-if.
                                    if ((scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) && method.equalsIgnoreCase("get")) {
                                        LOGGER.iu("WebViewFragment","InterceptorUrlGet", "url", requestUrl);
                                        if(isThorUrl(requestUrl)){
                                            LOGGER.iu("WebViewFragment","InterceptorUrlGetThor", "url", requestUrl);
                                        }
                                        else if(isImageUrl(request.getUrl().getHost(), requestUrl)){
                                            LOGGER.iu("WebViewFragment","InterceptorUrlGetImage", "url", requestUrl);
                                        }

                                    }
                                } catch (Exception e) {
                                }
                            }
                            // The interceptor never supplies a response; it only logs.
                            return null;
                        }
                    })
                    .createWDWeb();
        } catch (RuntimeException e) {
            LOGGER.du(LogModule.WEBVIEW.name(), "webview_exception", "message", e.getMessage());
            WebViewHook.hookWebViewProvider();
            // This fallback build has no request interceptor, so sampled request logging is off
            // for this web view.
            wdWebCreator = WDWebCreator.with(this)
                    .setLayoutParent(mWebLayout, new FrameLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT))
                    .setLoadListener(this)
                    .setFileChooser(mFileChooser)
                    .setErrorListener(mErrorListener)
                    .setProtocolInterceptor(mJSBridgeInterceptor)
                    .setDownloadListener(new WebDownloadListener(activity))
                    .setLongClickCallback(new WebLongClickListener(activity))
                    .createWDWeb();
        }
        return wdWebCreator;
    }

    /**
     * nextInt(100) yields 0 to 99, so the chance is abs(sampling) percent. Both 2 and -2 sample 2
     * in 100, 0 never samples, and 100 or more always does.
     */
    private static boolean shouldSample(int sampling) {
        return new Random().nextInt(100) < Math.abs(sampling);
    }

    /**
     * The first two hosts match for any path; the third matches only when getMime finds an image
     * extension in the path.
     */
    private boolean isImageUrl(String host, String url) {
        if ("si.geilicdn.com".equals(host) ||
                "wd-test.geilicdn.com".equals(host) ||
                ("img-test.geilicdn.com".equals(host) && "image/*".equals(getMime(url)))) {
            return true;
        }
        return false;
    }

    public static String getMime(String url) {
        String path = Uri.parse(url).getPath();
        if (path.endsWith(".jpg") || path.endsWith(".gif") || path.endsWith(".png")
                || path.endsWith(".jpeg") || path.endsWith(".webp") || path.endsWith(".bmp")) {
            return "image/*";
        }
        return null;
    }

    /**
     * Plain substring matching over the whole URL, so one of these hosts appearing inside a query
     * value also counts.
     */
    private boolean isThorUrl(String requestUrl) {
        return requestUrl.contains("thor.qualator.com") || requestUrl.contains("thor.pre.qualator.com") || requestUrl.contains("thor.daily.qualator.com");
    }

    /**
     * Order matters here. The callback manager, interceptor, chooser and error listener must exist
     * before createWebView reads them. The options manager, plugins and jump handler all need the
     * WDWebView that the creator returns.
     */
    private void initWebView() {
        FragmentActivity activity = getActivity();

        mCallbackManager = new CallbackManager();
        mJSBridgeInterceptor = new JSBridgeInterceptor(activity, mCallbackManager);
        mFileChooser = new WebFileChooser(activity);
        mErrorListener = new WebErrorListener(activity, mErrorView);
        mWebCreator = createWebView(activity);


        // User agents are added right after creation, before this class loads any page.
        WebViewUtil.addUserAgents(this.getContext(), mWebCreator);

        WDWebView wdWebView = mWebCreator.getWebView();
        mOptionsManager = new WebPageOptionsManager(getActivity(), wdWebView);


        // Plugins are registered on the interceptor that handles bridge calls; all but
        // WDChooseImagePlugin receive the shared mCallbackManager.
        mJSBridgeInterceptor.addPlugin(new SetPageTitlePlugin(activity, mCallbackManager, this));
        mJSBridgeInterceptor.addPlugin(new ShareOptionsPlugin(activity, mCallbackManager, mOptionsManager, this));
        mJSBridgeInterceptor.addPlugin(new WebPageBackPlugin(activity, mCallbackManager, wdWebView));
        mJSBridgeInterceptor.addPlugin(new ImageSharePlugin(activity, mCallbackManager, wdWebView));
        mJSBridgeInterceptor.addPlugin(new SaveImagePlugin(activity, mCallbackManager, this));
        mJSBridgeInterceptor.addPlugin(new UploadImagePlugin(activity, mCallbackManager, this));
        mJSBridgeInterceptor.addPlugin(new WebViewMediaPlugin(activity, mCallbackManager, wdWebView));
        mJSBridgeInterceptor.addPlugin(new WDChooseImagePlugin(activity));

        mJSBridgeInterceptor.addPlugin(new WeexNavigationBarPlugin(activity, wdWebView, mCallbackManager));
        mJSBridgeInterceptor.addPlugin(new StatusBarHeightPlugin(activity, mCallbackManager));
        mJSBridgeInterceptor.addPlugin(new GoBackPlugin(activity, mCallbackManager, wdWebView));

        // The jump handler also consumes image results in onActivityResult.
        mInnerLinkInterceptor = new WebJumpHandler(getActivity(), wdWebView, mOptionsManager, this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some insecure subresources instead of
            // blocking all mixed content.
            getWebView().getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }


        // Pages cannot read local files through the web view.
        getWebView().getSettings().setAllowFileAccess(false);

        getWebView().setVerticalScrollBarEnabled(false);
        getWebView().setHorizontalScrollBarEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote web debugging follows the app's FLAG_DEBUGGABLE bit, so only debuggable
            // builds enable it.
            WebView.setWebContentsDebuggingEnabled((getWebView().getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
    }

    /**
     * The web view resumes with the fragment. Styling is applied again only when the fragment is
     * marked visible to the user, so an unseen fragment does not restyle the activity's window.
     */
    @Override
    public void onResume() {
        super.onResume();
        mWebCreator.getWebLifeCycle().onResume();
        if (getUserVisibleHint()){
            handleHideTitle(mUrl);
        }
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result goes to the first handler that accepts it: the file chooser, then the jump
        // handler's image result, and otherwise the bridge interceptor and its plugins.
        if (mFileChooser != null && mFileChooser.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (mInnerLinkInterceptor.handleImageResult(requestCode, resultCode, data)) {
            return;
        }
        mJSBridgeInterceptor.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Detaching the cached root lets getCustomView hand the same view to a new container later,
     * since a view that still has a parent cannot be added again.
     */
    @Override
    public void onDestroyView() {
        if (mRootView != null) {
            ViewParent parent = mRootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        // Pending error-view hiding is cancelled and the container emptied before the web
        // lifecycle is destroyed.
        mErrorListener.cancelHide();
        mWebLayout.removeAllViews();

        mWebCreator.getWebLifeCycle().onDestroy();

        IPageActionService pageActionService = Framework.service("page_action_service");

        if(pageActionService != null){
            // Page actions are removed under the activity's toString() as key.
            pageActionService.removePageActions(getActivity().toString());
        }

        super.onDestroy();
    }

    /**
     * Stores the URL as mUrl; the equality check only skips assigning an equal value. Styling from
     * the URL's query runs even when there is no web view to load into.
     */
    @Override
    public void startLoadUrl(String url) {
        if (!TextUtils.equals(mUrl, url)) {
            mUrl = url;
        }
        WebView view = getWebView();
        if (view != null) {
            view.loadUrl(url);
        }
        handleHideTitle(url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        // Callbacks that arrive after the fragment is detached are ignored.
        if(!isAdded()){
            return;
        }
        LOGGER.e(String.format("WebView onPageStarted[%s]", url));
    }

    /**
     * After each page finishes, the share options are re-read, the bottom buttons follow the new
     * share info, and the bars are styled from the finished URL, which can differ from mUrl.
     */
    @Override
    public void onPageFinished(WebView webView, String url) {
        if(!isAdded()){
            return;
        }
        LOGGER.e(String.format("WebView onPageFinished[%s]", url));

        mOptionsManager.refreshOptions();
        setBottomBarVisibility(mOptionsManager.getShareInfo());
        handleHideTitle(url);
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        if(!isAdded()){
            return;
        }
        LOGGER.e(String.format("WebView onProgressChanged[%s]", newProgress));
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        if(!isAdded()){
            return;
        }
        LOGGER.e(String.format("WebView onReceivedTitle[%s]", title));
    }

    /**
     * While attached, every navigation is loaded into this same web view and reported as handled;
     * when detached, returning false leaves it to the default behaviour.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if(!isAdded()){
            return false;
        }
        getWebView().loadUrl(url);
        return true;
    }

    /**
     * Options are also refreshed on history updates, so history changes without a page finish
     * still update them.
     */
    @Override
    public void doUpdateVisitedHistory() {
        if(!isAdded()){
            return;
        }
        LOGGER.e("WebView doUpdateVisitedHistory");
        mOptionsManager.refreshOptions();
    }

    /**
     * Asks the user every time. The third argument, false, means the answer is not retained, so
     * the same origin is asked again on its next request.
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

    @Override
    public void startLoading() {
        // The loading UI is touched only while the fragment is attached.
        if(isAdded()){
            showLoading();
        }
    }

    @Override
    public void finishLoading() {
        if(isAdded()){
            hideLoading();
        }
    }

    /**
     * Each button shows only when its flag equals "1"; any other value, a null flag or a null
     * share info hides it. For example, showFootShare "1" with copyToDiary "0" shows share and
     * hides reprint.
     */
    @Override
    public void setBottomBarVisibility(WebPageShareInfo shareInfo) {
        if (shareInfo != null) {
            if ("1".equals(shareInfo.showFootShare)) {
                mShareButton.setVisibility(View.VISIBLE);
            } else {
                mShareButton.setVisibility(View.GONE);
            }
            if ("1".equals(shareInfo.copyToDiary)) {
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
     * True shows the upload info view and sets its text to msg, or to blank when msg is empty so
     * an old message does not linger. False hides the view and leaves the text as it is.
     */
    public void setUploadInfoViewVisibility(boolean state, String msg){



        if(state){
            mRootView.findViewById(R.id.uploadinfoview).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(msg)) {
                ((TextView) mRootView.findViewById(R.id.load_text)).setText(msg);
            } else {
                ((TextView) mRootView.findViewById(R.id.load_text)).setText("");
            }
        }else {
            mRootView.findViewById(R.id.uploadinfoview).setVisibility(View.GONE);
        }

    }
    /**
     * Valid only after initWebView has created mWebCreator.
     */
    public final WebView getWebView() {
        return mWebCreator.getWebView();
    }

    /**
     * Returns "" rather than null when there is no web view or no URL yet.
     */
    public final String getWebPageUrl() {
        WebView webView = getWebView();
        String url = webView != null? webView.getUrl() : "";
        return url != null? url : "";
    }

    /**
     * Title of the current back-forward entry, or "" when there is no view, list or current entry.
     */
    public final String getWebPageHistoryItemTitle() {
        WebView webView = getWebView();
        if (webView != null) {
            WebBackForwardList backForwardList = webView.copyBackForwardList();
            if (backForwardList != null && backForwardList.getCurrentItem() != null) {
                return backForwardList.getCurrentItem().getTitle();
            }
        }
        return "";
    }

    public final boolean canGoBack() {
        WebView webView = getWebView();
        return webView != null? webView.canGoBack() : false;
    }

    public final void goBack() {
        WebView webView = getWebView();
        if (webView != null) {
            webView.goBack();
        }
    }

    public final void refresh() {
        WebView webView = getWebView();
        if (webView != null) {
            webView.clearCache(false);
            String url = webView.getUrl();
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (!TextUtils.isEmpty(mJumpUrl) && url.startsWith(mJumpUrl) && !TextUtils.isEmpty(mUrl)) {
                startLoadUrl(mUrl);
            } else {
                webView.reload();
            }
            mErrorListener.scheduleHide(500L);
        }
    }

    public void setJumpUrl(String jumpUrl) {
        mJumpUrl = jumpUrl;
    }

    public List<WebPageOption> getWebPageOptions() {
        return mOptionsManager.getOptions();
    }

    /**
     * Uses the current page URL as a key into the callback manager. Removing and invoking the
     * callback consumes it, so a second call for the same URL returns false. It also returns false
     * for an empty URL or when nothing was registered.
     */
    public boolean execQuitCmd() {
        String url = getWebPageUrl();
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        ICallback callback = mCallbackManager.remove(url);
        if (callback == null) {
            return false;
        }
        callback.onSuccess(null);
        return true;
    }

    /**
     * Logs the refresh with the share source when there is one, then refreshes.
     */
    public void onRefreshClick() {
        WebPageShareInfo shareInfo = mOptionsManager.getShareInfo();
        if (shareInfo == null) {
            SendStatisticsLog.sendUserLog(LogModule.WEBVIEW, R.string.flurry_201001, null, null);
        } else {
            SendStatisticsLog.sendUserLog(LogModule.WEBVIEW, R.string.flurry_201001, shareInfo.src, null);
        }
        refresh();
    }

    /**
     * The copied link is the option's "url" parameter when non-empty, otherwise the current page
     * URL; either way removeSensitiveParams runs first. The source falls back to the share info's
     * src. The toast appears only when a URL exists and the clipboard write succeeded.
     */
    public void onCopyLinkClick(WebPageOption option) {
        String content = null;
        String src = null;
        String url = null;
        if (option != null && option.param != null) {
            content = option.param.optString("url");
            src = option.param.optString("src");
        }
        if (TextUtils.isEmpty(src)) {
            WebPageShareInfo shareInfo = mOptionsManager.getShareInfo();
            if (shareInfo != null) {
                src = shareInfo.src;
            }
        }
        SendStatisticsLog.sendUserLog(LogModule.WEBVIEW, R.string.flurry_201003, src, null);
        if (TextUtils.isEmpty(content)) {
            url = WebViewUtil.removeSensitiveParams(getWebPageUrl());
        } else {
            url = WebViewUtil.removeSensitiveParams(content);
        }
        if (!TextUtils.isEmpty(url) && WDSystemUtils.setClipBoardText(getActivity(), url)) {
            WDToastUtils.show(Framework.appContext(), R.string.BASE_COPY_LINK_SUCCESS);
        }
    }

    /**
     * A non-empty option parameter builds a fresh share info; note that key "url" fills imageUrl
     * and key "cmd" fills url. A missing or empty parameter falls back to the page's share info.
     * Logging and sharing happen only when the result is non-null.
     */
    public void onShareClick(WebPageOption option) {
        WebPageShareInfo shareInfo = null;
        if (option != null && option.param != null && option.param.length() != 0) {
            shareInfo = new WebPageShareInfo();
            shareInfo.setTitle(option.param.optString("title"));
            shareInfo.setContent(option.param.optString("content"));
            shareInfo.imageUrl = option.param.optString("url");
            shareInfo.url = option.param.optString("cmd");
            shareInfo.src = option.param.optString("src");
            shareInfo.contentExt = option.param.optString("content_ext");
            shareInfo.scene = option.param.optString("scene");
            shareInfo.miniId = option.param.optString("mini_id");
            shareInfo.miniPath = option.param.optString("mini_path");
            shareInfo.miniWithShareTicket = option.param.optString("mini_withShareTicket");
            shareInfo.shareMode = option.param.optString("moments_mode");
            shareInfo.imgUrls = option.param.optString("img_urls");
            shareInfo.videoUrl = option.param.optString("video_url");
        } else {
            shareInfo = mOptionsManager.getShareInfo();
        }
        if (shareInfo != null) {
            SendStatisticsLog.sendUserLog(LogModule.WEBVIEW, R.string.flurry_201002, null, null);
            mOptionsManager.share(shareInfo);
        }
    }

    /**
     * newPage is true unless the "newPage" parameter is exactly "0", so a missing key opens a new
     * page. Without an option or parameter, url stays null and handleCustomLink returns at once.
     */
    public void onCustomLinkClick(WebPageOption option) {
        String title = null;
        String url = null;
        boolean newPage = false;
        if (option != null && option.param != null) {
            title = option.param.optString("title");
            url = option.param.optString("url");
            newPage = !"0".equals(option.param.optString("newPage"));
        }
        handleCustomLink(title, url, newPage);
    }

    /**
     * Gives the interceptor the current page URL plus a loader that loads into the creator's web
     * view; returns whether the interceptor handled the URL.
     */
    public boolean handleBridgeUrl(String url) {
        return mJSBridgeInterceptor.handleBridgeUrl(getWebView().getUrl(), url, new ILoader() {
            @Override
            public void loadUrl(String url) {
                mWebCreator.getWebView().loadUrl(url);
            }
        });
    }

    public boolean handleInnerLink(String url) {
        return mInnerLinkInterceptor.handleInnerLink(url);
    }

    /**
     * Empty URLs are ignored and bridge URLs are consumed first. Anything else opens a new page
     * with a title/url bundle or loads in this view.
     */
    private void handleCustomLink(String title, String url, boolean newPage) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (handleBridgeUrl(url)) {
            return;
        }
        if (newPage) {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("url", url);
            WDWebPageHelper.openWebPage(getActivity(), bundle);
        } else {
            getWebView().loadUrl(url);
        }
    }

    /**
     * Nothing happens without share info. The request posts the share id and shows loading until
     * the callback runs.
     */
    private void onReprintClick() {
        final WebPageShareInfo webPageShareInfo = mOptionsManager.getShareInfo();
        if (webPageShareInfo != null) {
            SendStatisticsLog.sendUserLog(LogModule.WEBVIEW, R.string.flurry_022213, webPageShareInfo.id, null);//copyToDiary
            Map<String, Object> params = new HashMap<>();
            params.put("id", webPageShareInfo.id);
            showLoading();
            ApiExecManager.getInstance().asyncThorRequest("tt", "shareAsDiary", "1.0", params, new Callback.DefaultCommonCallback<ReprintDiaryResponse>() {
                @Override
                public void onSuccess(ReprintDiaryResponse response) {
                    // Loading is hidden and the broadcast sent even when the fragment is detached;
                    // only the dialog depends on isAdded.
                    hideLoading();
                    WDLocalBroadcastUitl.sendBroadcast(Framework.appContext(), new Intent("com.fenvolin.jalbelor.action.locate_first_tab"));
                    if (!isAdded()) {
                        return;
                    }
                    new ReprintDiaryDialog(getContext(), response, webPageShareInfo.src).show();
                }

                @Override
                public void onFail(IRequestError error) {
                    // When detached, this returns before hideLoading.
                    if (!isAdded()) {
                        return;
                    }
                    hideLoading();
                    String des = null;
                    // Uses the API error's message when the error is an API error with text;
                    // otherwise it uses the generic network-failure string.
                    if (error != null && error.isApiError()) {
                        des = error.getErrorMsg();
                    }
                    if (TextUtils.isEmpty(des)) {
                        des = getString(R.string.WDSTR_ERROR_NET_FAIL);
                    }
                    WDToastUtils.show(Framework.appContext(), des);
                }
            });
        }
    }

    @Override
    public void onAppBarCreated(AppBarLayout appBarLayout, Topbar topbar, Bundle savedInstanceState) {
        super.onAppBarCreated(appBarLayout, topbar, savedInstanceState);
        // Kept so handleHideTitle can colour the app bar.
        mAppBarLayout = appBarLayout;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Styling is applied again on every visibility change, including becoming invisible.
        super.setUserVisibleHint(isVisibleToUser);
        handleHideTitle(mUrl);
    }

    /**
     * Reads showTitle, transparentStatusBar and whiteNavi from the URL query; each missing
     * parameter resets its flag to false. For example, "?showTitle=0&transparentStatusBar=1" hides
     * the top bar, hides the status bar area, stops the page layout fitting system windows, leaves
     * the app bar colour at 0 and calls setDarkStatusBar.
     */
    private void handleHideTitle(String url) {
        if (TextUtils.isEmpty(url)) return;
        HttpUrl parsedUrl = HttpUrl.parse(url);
        String transparentStatusBar = parsedUrl.getQueryParameter("transparentStatusBar");
        isHideTopBar = "0".equals(parsedUrl.getQueryParameter("showTitle"));
        isDarkTransparentStatusBar = "1".equals(transparentStatusBar);
        isWhiteNavi = "1".equals(parsedUrl.getQueryParameter("whiteNavi"));
        if(getTopbar() != null){
            if(isHideTopBar ){
                getTopbar().setVisibility(View.GONE);
            }else {
                getTopbar().setVisibility(View.VISIBLE);
            }
        }
        // 0 is a fully transparent ARGB value and stays in use while the top bar is hidden.
        int color = 0;
        if (isWhiteNavi) {
            // The channels must be set here, before setStatusBarVisible reads them.
            rTopColor = gTopColor = bTopColor = 0xFF;
            rTitleColor = gTitleColor = bTitleColor = 0x33;
            collapseIcon = R.drawable.more_white;
        } else {
            rTopColor = 0xD9;
            gTopColor = bTopColor = 0x1B;
            rTitleColor = gTitleColor = bTitleColor = 0xFF;
            collapseIcon = R.drawable.more_red;
        }

        if (isHideTopBar) {
            setStatusBarGone();
            clearScroller();
            // With the top bar hidden, the page layout no longer reserves system window insets.
            getPageLayout().setFitsSystemWindows(false);
        } else {
            setStatusBarVisible();
            color = Color.argb(0xFF, rTopColor, gTopColor, bTopColor);
            if(getTopbar() != null) {
                getTopbar().setTitleTextColor(Color.argb(0xFF, rTitleColor, gTitleColor, bTitleColor));
                Drawable drawable = ContextCompat.getDrawable(getContext(), collapseIcon);
                getTopbar().setOverflowIcon(drawable);
            }
            getPageLayout().setFitsSystemWindows(true);
            // Requesting insets again makes the re-enabled fitsSystemWindows take effect.
            ViewCompat.requestApplyInsets(getPageLayout());
            clearScroller();
        }

        if (mAppBarLayout != null) {
            mAppBarLayout.setBackgroundColor(color);
        }

        if (isDarkTransparentStatusBar) {
            StatusBarUtils.setDarkStatusBar(getActivity());
        } else {
            StatusBarUtils.setLightStatusBar(getActivity());
        }
    }
    /**
     * Sets the web view's callback client to null, and does the same for the client extension when
     * getX5WebViewExtension returns one.
     */
    private void clearScroller() {
        WebView webView = getWebView();

        webView.setWebViewCallbackClient(null);
        if(webView.getX5WebViewExtension() != null) {
            webView.getX5WebViewExtension().setWebViewClientExtension(null);
        }
    }
    /**
     * Colour channels from 0 to 255 for the app and status bar and for the title text, plus the
     * overflow icon resource. handleHideTitle writes them and setStatusBarVisible reads them.
     */
    private int rTopColor;
    private int gTopColor;
    private int bTopColor;
    private int rTitleColor;
    private int gTitleColor;
    private int bTitleColor;
    private int collapseIcon;
    /**
     * Flags from the last URL parsed by handleHideTitle.
     */
    private boolean isHideTopBar;
    private boolean isDarkTransparentStatusBar;
    private boolean isWhiteNavi;
    // 能够支持 set statusBar 仅从5.x开始
    private void setStatusBarGone() {
        // Lays the window out under a transparent status bar and pins the web container to the
        // parent top, so the page starts at the screen edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            window.setStatusBarColor(getResources().getColor(R.color.transparent));
            // This cast requires mWebLayout to sit inside a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWebLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mWebLayout.setLayoutParams(layoutParams);
        }
    }

    private void setStatusBarVisible() {
        // Reverses setStatusBarGone. The web container is unpinned from the top and placed below
        // R.id.layout_appbar, with the status bar painted in the top colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            // This colour comes from the channels set earlier by handleHideTitle and replaces the
            // transparent colour set above.
            window.setStatusBarColor(Color.argb(0xFF, rTopColor, gTopColor, bTopColor));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWebLayout.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.layout_appbar);
            mWebLayout.setLayoutParams(layoutParams);
        }
    }
}
