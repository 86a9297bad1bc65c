/*
 * Builds and wires up a web view: a WebBuilder collects a host view or Activity, a parent layout,
 * optional listeners and interceptors, and fullscreen-video views, and createWDWeb hands them to
 * the WDWebCreator constructor, which does all setup at once. Setup takes one of two paths. One is
 * a WDWebView driven through com.tencent.smtt client and settings types. The other is a
 * SystemWebView driven through android.webkit types, with the same clients wrapped in Sys
 * adapters. Each path adds the view to its parent and installs clients, long-click and download
 * forwarding and a blank-page monitor. When a protocol interceptor is given, a JavaScript bridge
 * is also added. The clients and interceptors receive the creator itself, whose getters expose the
 * listeners, settings and last recorded request.
 */
package com.qualator.lib.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebViewClient;
import com.qualator.lib.webview.external.IProtocolInterceptor;
import com.qualator.lib.webview.external.IRequestInterceptor;
import com.qualator.lib.webview.external.IUTInterceptor;
import com.qualator.lib.webview.external.IWebSettingsCallback;
import com.qualator.lib.webview.external.listener.IDownloadListener;
import com.qualator.lib.webview.external.listener.IErrorListener;
import com.qualator.lib.webview.external.listener.IFileChooser;
import com.qualator.lib.webview.external.listener.ILoadListener;
import com.qualator.lib.webview.external.listener.ILongClickListener;
import com.qualator.lib.webview.internal.WDJSInterface;
import com.qualator.lib.webview.internal.WDSessionClient;
import com.qualator.lib.webview.internal.WDWebChromeClient;
import com.qualator.lib.webview.internal.WDWebChromeClientVideoCompat;
import com.qualator.lib.webview.internal.WDWebViewClient;
import com.qualator.lib.webview.internal.WebViewProvider;
import com.qualator.lib.webview.internal.lifecycle.WDWebLifeCycle;
import com.qualator.lib.webview.internal.lifecycle.WebLifeCycle;
import com.qualator.lib.webview.system.SysWebChromeClient;
import com.qualator.lib.webview.system.SysWebLifeCycle;
import com.qualator.lib.webview.system.SysWebViewClient;
import com.qualator.lib.webview.system.SystemWebView;

/**
 * WDWebCreator创建类
 */
public class WDWebCreator {

    /**
     * Log tag for the user-agent and bridge messages below.
     */
    private static final String TAG = "WDWebView";

    /**
     * Chosen once in the constructor to match the view in use: SysWebLifeCycle for a
     * SystemWebView, WDWebLifeCycle otherwise.
     */
    private final WebLifeCycle mWebLifeCycle;
    /**
     * At most one of these two views is set, and systemWebView wins when the builder holds one.
     * Every setup step and getter below branches on which one is non-null.
     */
    private WDWebView mWebView;
    private SystemWebView systemWebView;
    /**
     * WDWebView父控件
     */
    private ViewGroup mParentLayout;
    /***
     * 异常监控接口
     */
    protected WDWebView.ExceptionsMonitor mExceptionsMonitor;

    /**
     * 声明WebSettings子类
     */
    private WebSettings mWebSettings;

    /**
     * Filled only on the SystemWebView path, read straight from the view and never passed through
     * mWebSettingsCallback; it stays null on the WDWebView path.
     */
    private android.webkit.WebSettings systemWebSettings;

    /**
     * js上传文件
     */
    protected IFileChooser mFileChooser;

    /**
     * 显示视频compat布局用
     */
    protected VideoFullscreenCompat mVideoFullscreenCompat;

    /**
     * 长按监听
     */
    protected ILongClickListener mLongClickCallback;

    /**
     * 加载监听变量
     */
    protected ILoadListener mLoadListener;

    /***
     * 错误监听接口
     */
    protected IErrorListener mErrorListener;

    /**
     * 下载监听接口
     */
    protected IDownloadListener mDownloadListener;

    /**
     * 协议拦截
     */
    protected IProtocolInterceptor mProtocolInterceptor;

    /**
     * 请求拦截
     */
    protected IRequestInterceptor mRequestInterceptor;

    /**
     * UT拦截
     */
    protected IUTInterceptor mUTInterceptor;
    /**
     * 设置参数
     */
    private IWebSettingsCallback mWebSettingsCallback;
    /**
     * WebView  LayoutParams参数
     */
    private ViewGroup.LayoutParams mLayoutParams;

    /**
     * A single slot: each append replaces the previous entry, so getRequestDetail can only answer
     * for the most recently recorded request.
     */
    private Pair<String, WebResourceRequest> requestPair;


    /**
     * Copies the builder's values into fields and then configures at once, so everything must be
     * set on the builder before createWDWeb; later builder changes never reach this instance.
     */
    public WDWebCreator(WebBuilder builder) {
        if (builder.systemWebView != null) {
            systemWebView = builder.systemWebView;
            this.mWebLifeCycle = new SysWebLifeCycle(systemWebView);
        } else {
            // The provider's view is used only when the builder came from an Activity or a
            // Fragment's Activity, because the other two builder constructors always supply a
            // view. So the cast to Activity is only reached with an Activity context.
            mWebView = builder.webView != null ? builder.webView : WebViewProvider.getInstance().getWebView((Activity) builder.context);
            this.mWebLifeCycle = new WDWebLifeCycle(mWebView);
        }
        this.mParentLayout = builder.viewGroup;
        this.mLayoutParams = builder.layoutParams;
        this.mLoadListener = builder.loadListener;
        this.mFileChooser = builder.fileChooser;
        this.mErrorListener = builder.errorListener;
        this.mLongClickCallback = builder.longClickCallback;
        this.mDownloadListener = builder.downloadListener;
        this.mWebSettingsCallback = builder.webSettings;
        this.mProtocolInterceptor = builder.protocolInterceptor;
        this.mRequestInterceptor = builder.requestInterceptor;
        this.mUTInterceptor = builder.utInterceptor;
        this.mVideoFullscreenCompat = builder.videoFullscreenCompat;
        this.mExceptionsMonitor = builder.exceptionsMonitor;
        // Must run after all the assignments above. getChromeClient reads mVideoFullscreenCompat
        // and the interceptors are checked during setup, so calling this earlier would configure
        // the view while those are still null.
        initWebViewConfig();
    }

    /**
     * Runs both setup paths in turn, but since only one view is non-null only one of them
     * configures anything. The interceptor steps that follow run for either view type.
     */
    private void initWebViewConfig() {
        initSystemWebView();
        //实例化WebView
        if (mWebView != null) {
            //添加webView
            if (mParentLayout != null && mWebView.getParent() == null) {
                // Adding is skipped when the view already has a parent, because a ViewGroup throws
                // IllegalStateException for a child that still belongs to another parent. Without
                // a parent layout the caller must attach the view itself.
                mParentLayout.addView(mWebView, mLayoutParams);
            }

            //设置WebViewClient
            mWebView.setWebViewClient(getClient());
            //设置ChromeClient
            mWebView.setWebChromeClient(getChromeClient());

            //配置WebSetting，可回调设置
            if (mWebSettingsCallback != null) {
                // Whatever the callback returns becomes the stored settings used by addUserAgent
                // and getSettings; a null return leaves both without settings.
                mWebSettings = mWebSettingsCallback.updateSettings(mWebView.getSettings());
            } else {
                mWebSettings = mWebView.getSettings();
            }

            //设置WebView长按监听，可在CallBack处自定义弹出窗等(可根据返回结果决定是否执行默认动作)
            mWebView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mLongClickCallback != null) {
                        // Returning true consumes the long press; with no callback or a false
                        // result, the view's default long-press handling proceeds.
                        return mLongClickCallback.onWebViewLongClicked(mWebView);
                    }
                    return false;
                }
            });

            mWebView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url,
                                            String userAgent,
                                            String contentDisposition,
                                            String mimetype,
                                            long contentLength) {
                    // The field is read on each download event, so downloads are only forwarded
                    // when a listener was given to the builder; otherwise they are ignored here.
                    if (mDownloadListener != null) {
                        mDownloadListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                    }
                }
            });

            // The monitor is null when none was set on the builder.
            mWebView.setBlankPageMonitor(mExceptionsMonitor);
        }

        /**
         * 配置扩展配置
         * 1. 协议配置
         */
        if (mProtocolInterceptor != null) {
            // Called after the view has its clients and settings, so the interceptor can use this
            // creator's getters on a configured view. The bridge is only attached when a protocol
            // interceptor exists.
            mProtocolInterceptor.extensionConfig(this);
            addJSBridgeInterface(mProtocolInterceptor);
        }

        /**
         * 2. 请求配置
         */
        if (mRequestInterceptor != null) {
            // The request interceptor gets the creator only, with no JavaScript bridge.
            mRequestInterceptor.extensionConfig(this);
        }
    }

    /***
     * 系统WebView配置
     */
    private void initSystemWebView() {
        // Returns at once on the WDWebView path, where mWebView is set instead.
        if (systemWebView == null) {
            return;
        }
        //添加webView
        if (mParentLayout != null && systemWebView.getParent() == null) {
            // Same parent rule as the other path. The shared clients are then wrapped in
            // SysWebViewClient and SysWebChromeClient because this view accepts android.webkit
            // types.
            mParentLayout.addView(systemWebView, mLayoutParams);
        }
        //设置WebViewClient
        systemWebView.setWebViewClient(new SysWebViewClient(getClient()));
        //设置ChromeClient
        systemWebView.setWebChromeClient(new SysWebChromeClient(getChromeClient()));
        //配置WebSetting，可回调设置
        //WDWEB不走此处
        systemWebSettings = systemWebView.getSettings();
        //设置WebView长按监听，可在CallBack处自定义弹出窗等(可根据返回结果决定是否执行默认动作)
        systemWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mLongClickCallback != null) {
                    // Same contract as the other path: true consumes the press, and false or no
                    // callback leaves the default behavior.
                    return mLongClickCallback.onWebViewLongClicked(systemWebView);
                }
                return false;
            }
        });
        // Uses the platform android.webkit.DownloadListener type but forwards to the same
        // IDownloadListener field as the other path.
        systemWebView.setDownloadListener(new android.webkit.DownloadListener() {
            @Override
            public void onDownloadStart(String url,
                                        String userAgent,
                                        String contentDisposition,
                                        String mimetype,
                                        long contentLength) {
                if (mDownloadListener != null) {
                    mDownloadListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                }
            }
        });
        systemWebView.setBlankPageMonitor(mExceptionsMonitor);
    }

    /**********************************  提供外部调用的api ***************************************/
    public void addUserAgent(String userAgent) {
        // Only one of the two settings objects is ever non-null, so the early return below never
        // skips the system branch.
        if (mWebSettings != null) {
            String currentSet = mWebSettings.getUserAgentString();
            // Appends with a single space unless the current string already contains the value.
            // For example, "Mozilla/5.0 ... Mobile" plus "App/2" becomes "Mozilla/5.0 ... Mobile
            // App/2", and a second call with "App/2" changes nothing. Because this is a substring
            // test, "App" would also count as already present.
            if (currentSet.contains(userAgent)) {
                return;
            }
            mWebSettings.setUserAgentString(currentSet + " " + userAgent);
            Log.d(TAG, mWebSettings.getUserAgentString());
        }

        if (systemWebSettings != null) {
            String currentSet = systemWebSettings.getUserAgentString();
            if (!currentSet.contains(userAgent)) {
                systemWebSettings.setUserAgentString(currentSet + " " + userAgent);
                Log.d(TAG, systemWebSettings.getUserAgentString());
            }
        }
    }

    /****
     * 给JS新增方法级别，来供JS调用
     * @param interceptor
     */
    @SuppressLint("JavascriptInterface")
    private void addJSBridgeInterface(IProtocolInterceptor interceptor) {
        // Below API 17 no bridge is registered at all, so page script has no protocol channel on
        // those devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }
        if (mWebView != null) {
            // WDSessionClient binds the interceptor to the active view, and WDJSInterface wraps it
            // as the object page script calls.
            WDSessionClient client = new WDSessionClient(interceptor, mWebView);
            Log.d(TAG, "enable JavaScriptInterface channel to handle protocol data");
            mWebView.addJavascriptInterface(new WDJSInterface(client), "WDJSInterface");
        } else if (systemWebView != null) {
            WDSessionClient client = new WDSessionClient(interceptor, systemWebView);
            Log.d(TAG, "enable JavaScriptInterface channel to handle protocol data");
            // Objects added through android.webkit's addJavascriptInterface become visible to page
            // script from the next page load onward.
            systemWebView.addJavascriptInterface(new WDJSInterface(client), "WDJSInterface");
        }
    }

    /**********************************  提供外部调用的api ***************************************/

    /**********************************  提供开发者获取方法 ***************************************/
    public WebLifeCycle getWebLifeCycle() {
        return mWebLifeCycle;
    }

    public WDWebView getWebView() {
        // Null on the SystemWebView path; getSystemWebView is the counterpart.
        return mWebView;
    }

    public SystemWebView getSystemWebView() {
        return systemWebView;
    }

    public IFileChooser getFileChooser() {
        return mFileChooser;
    }

    public ILoadListener getLoadListener() {
        return mLoadListener;
    }

    public IErrorListener getErrorListener() {
        return mErrorListener;
    }

    public IProtocolInterceptor getProtocolInterceptor() {
        return mProtocolInterceptor;
    }

    public IRequestInterceptor getRequestInterceptor() {
        return mRequestInterceptor;
    }

    public IUTInterceptor getUTInterceptor() {
        return mUTInterceptor;
    }

    public WebSettings getSettings() {
        // Null on the SystemWebView path, or when the settings callback returned null.
        return mWebSettings;
    }

    public android.webkit.WebSettings getSystemWebSettings() {
        return systemWebSettings;
    }

    /**
     * Returns the fullscreen-video client's answer when one is installed and false otherwise, so
     * the caller can fall back to its own back handling.
     */
    public boolean onBackPressed() {
        if (getWebView() != null) {
            WebChromeClient chromeClient = getWebView().getWebChromeClient();
            if (chromeClient instanceof WDWebChromeClientVideoCompat) {
                return ((WDWebChromeClientVideoCompat) chromeClient).onBackPressed();
            } else {
                return false;
            }
        } else if (getSystemWebView() != null) {
            // Reading a system WebView's chrome client needs androidx support for
            // GET_WEB_CHROME_CLIENT; without it the client cannot be found and the result is
            // false.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.GET_WEB_CHROME_CLIENT)) {
                android.webkit.WebChromeClient chromeClient = WebViewCompat.getWebChromeClient(getSystemWebView());
                // The client installed in initSystemWebView is the SysWebChromeClient wrapper, so
                // that is the type checked rather than the video client.
                if (chromeClient instanceof SysWebChromeClient) {
                    return ((SysWebChromeClient) chromeClient).onBackPressed();
                }
            } else {
                return false;
            }
        }
        // Reached when neither view exists, or when the feature is supported but the installed
        // client is of another type.
        return false;
    }

    /**********************************  提供开发者获取方法 ***************************************/

    private WebViewClient getClient() {
        // Returns a new client on each call; each setup path calls it once.
        return new WDWebViewClient(this);
    }

    private WebChromeClient getChromeClient() {
        // The video-capable client is chosen only when both the non-video and video views are
        // given; the window and loading view are not checked. Otherwise a plain WDWebChromeClient
        // without fullscreen support is used.
        if (mVideoFullscreenCompat != null && mVideoFullscreenCompat.activityNonVideoView != null && mVideoFullscreenCompat.activityVideoView != null) {
            // Besides acting as the chrome client, it is registered as a script object on
            // whichever view is active.
            WDWebChromeClientVideoCompat videoClient = new WDWebChromeClientVideoCompat(this, mVideoFullscreenCompat);
            // The injected video-end script calls _VideoEnabledWebView.notifyVideoEnd().
            if (mWebView != null) {
                mWebView.addJavascriptInterface(videoClient, "_VideoEnabledWebView");
            } else if (systemWebView != null) {
                systemWebView.addJavascriptInterface(videoClient, "_VideoEnabledWebView");
            }
            return videoClient;
        } else {
            return new WDWebChromeClient(this);
        }
    }

    /*****************************************Builder构建***********************************************/
    public static WebBuilder with(WDWebView webView) {
        // Each with overload records exactly one source, either a view or an Activity, which
        // decides the setup path in the constructor.
        return new WebBuilder(webView);
    }

    public static WebBuilder with(SystemWebView webView) {
        return new WebBuilder(webView);
    }

    /**
     * activity 传递
     *
     * @param activity
     * @return
     */
    public static WebBuilder with(Activity activity) {
        return new WebBuilder(activity);
    }

    /**
     * fragment传递
     *
     * @param fragment
     * @return
     */
    public static WebBuilder with(Fragment fragment) {
        // getActivity() returns null when the fragment is not attached, in which case the builder
        // constructor throws IllegalArgumentException.
        return new WebBuilder(fragment.getActivity());
    }

    public void append(String url, WebResourceRequest requestDetail) {
        // Overwrites any earlier entry; only one url and request pair is kept.
        requestPair = new Pair<>(url, requestDetail);
    }

    public WebResourceRequest getRequestDetail(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Matches when the given url contains the stored one, so extra suffixes still match: a
        // stored "/page" answers for "/page?id=2". An empty or null url, or no recorded entry,
        // gives null.
        if (requestPair != null && url.contains(requestPair.first)) {
            return requestPair.second;
        }
        return null;
    }

    public static class WebBuilder {

        /**
         * Taken from the Activity or the given view; the constructor only uses it when no view was
         * supplied.
         */
        private Context context;

        private WDWebView webView = null;
        private SystemWebView systemWebView = null;
        private ViewGroup viewGroup;
        private ViewGroup.LayoutParams layoutParams;
        private ILoadListener loadListener;
        private IFileChooser fileChooser;
        private ILongClickListener longClickCallback;
        private IErrorListener errorListener;
        private WDWebView.ExceptionsMonitor exceptionsMonitor;
        private IDownloadListener downloadListener;
        private IWebSettingsCallback webSettings;
        private IProtocolInterceptor protocolInterceptor;
        private IRequestInterceptor requestInterceptor;
        private IUTInterceptor utInterceptor;
        private VideoFullscreenCompat videoFullscreenCompat;

        /**
         * Each constructor rejects null with IllegalArgumentException, so a builder always holds a
         * context.
         */
        public WebBuilder(Activity activity) {
            if (activity == null) {
                throw new IllegalArgumentException("activity can not be null");
            }
            this.context = activity;
        }

        public WebBuilder(WDWebView wdWebView) {
            if (wdWebView == null) {
                throw new IllegalArgumentException("WebView can not be null");
            }
            this.context = wdWebView.getContext();
            this.webView = wdWebView;
        }

        public WebBuilder(SystemWebView systemWebView) {
            if (systemWebView == null) {
                throw new IllegalArgumentException("WebView can not be null");
            }
            this.context = systemWebView.getContext();
            this.systemWebView = systemWebView;
        }

        /**
         * With a null viewGroup the view is never added to any layout during setup.
         */
        public WebBuilder setLayoutParent(ViewGroup viewGroup, ViewGroup.LayoutParams layoutParams) {
            this.viewGroup = viewGroup;
            this.layoutParams = layoutParams;
            return this;
        }

        /**
         * The callback receives the WDWebView's default settings and must return the settings to
         * keep; it is not applied to a SystemWebView.
         */
        public WebBuilder setWebSettings(IWebSettingsCallback webSettings) {
            this.webSettings = webSettings;
            return this;
        }

        public WebBuilder setLoadListener(ILoadListener loadListener) {
            this.loadListener = loadListener;
            return this;
        }

        public WebBuilder setErrorListener(IErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public WebBuilder setFileChooser(IFileChooser fileChooser) {
            this.fileChooser = fileChooser;
            return this;
        }

        public WebBuilder setLongClickCallback(ILongClickListener longClickCallback) {
            this.longClickCallback = longClickCallback;
            return this;
        }

        public WebBuilder setDownloadListener(IDownloadListener downloadListener) {
            this.downloadListener = downloadListener;
            return this;
        }

        public WebBuilder setProtocolInterceptor(IProtocolInterceptor protocolInterceptor) {
            this.protocolInterceptor = protocolInterceptor;
            return this;
        }

        public WebBuilder setRequestInterceptor(IRequestInterceptor requestInterceptor) {
            this.requestInterceptor = requestInterceptor;
            return this;
        }

        public WebBuilder setUTInterceptor(IUTInterceptor utInterceptor) {
            this.utInterceptor = utInterceptor;
            return this;
        }

        /**
         * Takes effect only when both the non-video view and the video view inside it are
         * non-null.
         */
        public WebBuilder setVideoFullscreenCompat(VideoFullscreenCompat videoFullscreenCompat) {
            this.videoFullscreenCompat = videoFullscreenCompat;
            return this;
        }

        public WebBuilder setExceptionMonitor(WDWebView.ExceptionsMonitor exceptionsMonitor) {
            this.exceptionsMonitor = exceptionsMonitor;
            return this;
        }

        /**
         * Builds and fully configures the creator in one step; the builder can be reused, but a
         * new call configures the view again.
         */
        public WDWebCreator createWDWeb() {
            return new WDWebCreator(this);
        }

    }

    /**
     * 全屏:
     * <p>
     * Activity中使用的Window对象
     * <p>
     * Activity的contentView
     * <p>
     * 全屏custom视图
     */
    public static class VideoFullscreenCompat {
        /**
         * Private, yet the enclosing class reads activityNonVideoView and activityVideoView
         * directly when choosing a chrome client.
         */
        private Window activityWindow;
        private View loadingView;
        private View activityNonVideoView;
        private ViewGroup activityVideoView;

        public VideoFullscreenCompat(Window activityWindow, View activityNonVideoView, ViewGroup activityVideoView) {
            this(activityWindow, activityNonVideoView, activityVideoView, null);
        }

        /**
         * The loading view is optional; the three-argument constructor passes null for it.
         */
        public VideoFullscreenCompat(Window activityWindow, View activityNonVideoView, ViewGroup activityVideoView, View loadingView) {
            this.activityWindow = activityWindow;
            this.activityNonVideoView = activityNonVideoView;
            this.activityVideoView = activityVideoView;
            this.loadingView = loadingView;
        }

        public Window getActivityWindow() {
            return activityWindow;
        }

        public View getLoadingView() {
            return loadingView;
        }

        public View getActivityNonVideoView() {
            return activityNonVideoView;
        }

        public ViewGroup getActivityVideoView() {
            return activityVideoView;
        }
    }
}
