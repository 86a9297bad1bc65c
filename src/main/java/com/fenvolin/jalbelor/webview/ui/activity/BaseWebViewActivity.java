/*
 * Hosts a BaseWebViewFragment in R.id.webview_container and styles the app bar, status bar and
 * menu around it from query parameters of the loaded page URL. Load and title callbacks from the
 * fragment feed handleHideTitle, which picks a hidden bar, a transparent bar that fades in on
 * scroll, or a solid bar, and sets the progress bar to match. Menu contents come from the
 * fragment's page options, rebuilt 300 ms after a page finishes, or from Weex navigation items.
 * The back key and the close icon first offer the page a quit command and then web history, and
 * only then finish. Lifecycle events are pushed to the page through the JS bridge.
 */
package com.fenvolin.jalbelor.webview.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.appbar.AppBarLayout;
import com.fenvolin.lib.design.widget.appbar.Topbar;
import com.fenvolin.jalbelor.base.ui.activity.BaseCompatActivity;
import com.fenvolin.jalbelor.base.util.WDCommonFloatWinUtils;
import com.fenvolin.jalbelor.boostbus.api.IBoostbusService;
import com.fenvolin.jalbelor.webview.R;
import com.fenvolin.jalbelor.webview.util.KeyboardResizeHelper;
import com.fenvolin.jalbelor.webview.util.StatusBarUtils;
import com.fenvolin.jalbelor.webview.interfaces.IWebPageLoadCallback;
import com.fenvolin.jalbelor.webview.interfaces.IWebPageLoadListener;
import com.fenvolin.jalbelor.webview.model.WebPageOption;
import com.fenvolin.jalbelor.webview.plugin.weex.WeexNavigationBarPlugin;
import com.fenvolin.jalbelor.webview.ui.fragment.BaseWebViewFragment;
import com.tencent.smtt.export.external.extension.proxy.X5ProxyWebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewCallbackClient;
import com.jalnelix.android.lib.client.core.HttpUrl;
import com.qualator.framework.Framework;
import com.qualator.lib.wdjsbridge.core.JSBridge;
import com.qualator.lib.wdjsbridge.interfaces.ILoader;

import java.util.List;

import org.json.JSONObject;

public class BaseWebViewActivity extends BaseCompatActivity implements IWebPageLoadCallback, IWebPageLoadListener,
        WeexNavigationBarPlugin.MenuOptionsListener {
    private AppBarLayout mAppBarLayout;
    /**
     * Red, green and blue components (0–255) of the app bar background, set by handleHideTitle and
     * reused by onScrollChange and setStatusBarVisible with full or scroll-derived alpha.
     */
    private int rTopColor;
    private int gTopColor;
    private int bTopColor;
    /**
     * Title text color components, likewise chosen by handleHideTitle and shown only when the bar
     * is solid or at least half opaque.
     */
    private int rTitleColor;
    private int gTitleColor;
    private int bTitleColor;
    /**
     * Drawable resources for the navigation and overflow icons of the current style;
     * onScrollChange swaps them back in once the bar turns opaque.
     */
    private int navIcon;
    private int collapseIcon;
    private boolean isHideTopBar;
    private BaseWebViewFragment mWebViewFragment;
    private boolean isWhiteNavi;
    private boolean isDarkTransparentStatusBar;
    private boolean isLightTransparentStatusBar;
    private boolean isTransparentNavi;
    /**
     * Navigation items from the Weex plugin; when non-empty they take over the options menu in
     * onPrepareOptionsMenu, and mUpdateMenuRunnable then leaves the menu alone.
     */
    private List<WeexNavigationBarPlugin.NavigationItem> items;
    private View webviewContainer;

    private Handler mHandler = new Handler();
    private String mTitle = "";
    private String mUrl = "";
    /**
     * Ensures ON_INIT reaches the page only once per activity instance, on the first
     * onPageFinished.
     */
    private boolean mIsSendInitLifecycle = false;

    /**
     * Posted 300 ms after each page finish. With no Weex items it either rebuilds the overflow
     * menu from the fragment's page options or, when there are none, clears the topbar menu so
     * entries from a previous page do not linger.
     */
    private Runnable mUpdateMenuRunnable = new Runnable() {
        @Override
        public void run() {
            if (items == null || items.isEmpty()) {
                if (shouldShowRefreshBtn()) {
                    setRightRefreshVisibility(true);
                } else if (getTopbar() != null && getTopbar().getMenu() != null) {
                    getTopbar().getMenu().clear();
                }
            }
        }
    };

    /**
     * Shared by every page-option menu item. The option travels in the item's intent under
     * "option", put there by setRightRefreshVisibility. Type 0 refreshes, 1 copies the link, 2
     * shares, 3 opens cover settings and 4 runs a custom link. Any other type is still reported as
     * consumed.
     */
    private MenuItem.OnMenuItemClickListener mOnMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            if (mWebViewFragment == null) {
                return false;
            }

            Intent intent = item.getIntent();
            WebPageOption option = null;
            if (intent != null) {
                option = intent.getParcelableExtra("option");
            }
            // A missing intent or extra means the item was not built by setRightRefreshVisibility,
            // so the click is left unhandled.
            if (option == null) {
                return false;
            }
            if (option.type == 0) {
                onRefreshClick();

            } else if (option.type == 1) {
                onCopyLinkClick(option);

            } else if (option.type == 2) {
                onShareClick(option);

            } else if (option.type == 3) {
                onCoverSettingClick();
            } else if (option.type == 4) {
                onCustomLinkClick(option);
            }
            return true;
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isShowTitle", isHideTopBar);
        outState.putBoolean("isWhiteNavi", isWhiteNavi);
        outState.putBoolean("isDarkTransparentStatusBar", isDarkTransparentStatusBar);
        outState.putBoolean("isLightTransparentStatusBar", isLightTransparentStatusBar);
        outState.putBoolean("isTransparentNavi", isTransparentNavi);

        outState.putInt("rTopColor", rTopColor);
        outState.putInt("gTopColor", gTopColor);
        outState.putInt("bTopColor", bTopColor);

        outState.putInt("rTitleColor", rTitleColor);
        outState.putInt("gTitleColor", gTitleColor);
        outState.putInt("bTitleColor", bTitleColor);

        outState.putInt("navIcon", navIcon);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Missing keys read as false or 0, which gives a black top color until handleHideTitle
        // runs again.
        isHideTopBar = savedInstanceState.getBoolean("isShowTitle");
        isWhiteNavi = savedInstanceState.getBoolean("isWhiteNavi");
        isDarkTransparentStatusBar = savedInstanceState.getBoolean("isDarkTransparentStatusBar");
        isLightTransparentStatusBar = savedInstanceState.getBoolean("isLightTransparentStatusBar");
        isTransparentNavi = savedInstanceState.getBoolean("isTransparentNavi");

        rTopColor = savedInstanceState.getInt("rTopColor");
        gTopColor = savedInstanceState.getInt("gTopColor");
        bTopColor = savedInstanceState.getInt("bTopColor");

        rTitleColor = savedInstanceState.getInt("rTitleColor");
        gTitleColor = savedInstanceState.getInt("gTitleColor");
        bTitleColor = savedInstanceState.getInt("bTitleColor");

        navIcon = savedInstanceState.getInt("navIcon");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KeyboardResizeHelper.assist(this);
        initTitleBar();
        webviewContainer = findViewById(R.id.webview_container);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // An empty or missing title falls back to the loading string inside setTitle.
        setTitle(title);
        Bundle args = intent.getExtras();

        FragmentManager fm = getSupportFragmentManager();
        // A recreated activity keeps the fragment that the fragment manager restored.
        mWebViewFragment = (BaseWebViewFragment) fm.findFragmentById(R.id.webview_container);
        if (mWebViewFragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            mWebViewFragment = new BaseWebViewFragment();
            mWebViewFragment.setArguments(args);
            ft.add(R.id.webview_container, mWebViewFragment);
            // Allowing state loss lets the add go through even if state was already saved; the
            // fragment then simply is not part of that saved state.
            ft.commitAllowingStateLoss();
        }

        // onReceivedTitle fills these in, and onResume runs the float-window URL check only when
        // both are known.
        mTitle = "";
        mUrl = "";
        // Looks up a dimen resource id by name off the main thread and only logs it; getIdentifier
        // yields 0 when no such resource exists.
        new Thread(new Runnable() {
            @Override
            public void run() {

                int resid = getApplicationContext().getResources().getIdentifier("livenessHomePromptSize", "dimen", getApplication().getPackageName());
                logger.i("BaseWebviewActivity" + " resource value:" + resid);

            }
        }).start();
    }

    /**
     * Lays content out under a transparent status bar and pins the web container to the parent's
     * top, so the page shows through where the app bar sits. This is used for both the hidden and
     * the transparent-navigation styles.
     */
    private void setStatusBarGone() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(getResources().getColor(R.color.transparent));

            //设置layout_webview 未无title效果
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webviewContainer.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            webviewContainer.setLayoutParams(params);

        }
    }

    /**
     * Reverse of setStatusBarGone: the status bar takes the opaque top color, and the container
     * drops the top alignment and is placed below the app bar. The rule must be removed first, or
     * both vertical rules would apply at once.
     */
    private void setStatusBarVisible() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.argb(255, rTopColor, gTopColor, bTopColor));

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webviewContainer.getLayoutParams();
            params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            //webview容器放在AppBarLayout下面
            params.addRule(RelativeLayout.BELOW, R.id.layout_appbar);
            webviewContainer.setLayoutParams(params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only after a title has arrived for the current page is its URL passed to the
        // float-window check.
        if (!TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mUrl)) {
            WDCommonFloatWinUtils.webViewUrlCheck(mUrl);
        }
        // Returning to the cashier page triggers a local broadcast so payment code listening for
        // this action can react to the return.
        if (!TextUtils.isEmpty(mUrl) && mUrl.contains("/pay-h5/cashier/index.html")) {
            //代表付款方式页面收到 跳回页面通知
            Intent intent = new Intent();
            intent.setAction("com.fenvolin.payment.ACTION_BACK_FROM_MINI");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Fragment calls are delegated only when the fragment exists and is attached; getWebView,
     * getWebPageOptions and the click handlers return null, false or nothing otherwise.
     */
    private boolean isFragmentValid() {
        return mWebViewFragment != null && mWebViewFragment.isAdded();
    }


    /**
     * Pads the topbar by the status bar height so the bar clears a status bar the content may be
     * drawn under.
     */
    private void initTitleBar() {
        Topbar topbar = getTopbar();
        if (topbar != null) {
            int statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
            topbar.setPadding(topbar.getPaddingLeft(), statusBarHeight, topbar.getPaddingRight(), topbar.getPaddingBottom());
            topbar.setNavigationIcon(R.drawable.webview_ic_action_close);
            topbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The float-window check on the current page URL gates closing. When the check
                    // passes, the page gets a chance to handle a quit command; the activity
                    // finishes only if the page does not consume it or the fragment is not
                    // attached.
                    if (WDCommonFloatWinUtils.WebViewCloseCheck(mWebViewFragment.getWebPageUrl())) {
                        if (isFragmentValid()) {
                            boolean ret = mWebViewFragment.execQuitCmd();
                            if (!ret) {
                                finish();
                            }
                        } else {
                            finish();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the fragment first so pages that started an activity receive the result,
        // then to the normal activity handling.
        if (isFragmentValid()) {
            mWebViewFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The float-window state is reset with an empty URL, and the pending menu update is
        // dropped so it cannot run after destroy.
        WDCommonFloatWinUtils.webViewUrlCheck("");
        mHandler.removeCallbacks(mUpdateMenuRunnable);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Sent only when coming back from the stopped state, not on first start; first-start
        // notification is ON_INIT from onPageFinished.
        sendLifecycleToH5(WebViewLifecycleEnum.ON_VISIBLE);
    }

    @Override
    public void startLoadUrl(String url) {
        if (isFragmentValid()) {
            // The style is derived from the URL before loading, so the bar already matches the
            // page while it loads.
            handleHideTitle(url);
            mWebViewFragment.startLoadUrl(url);
        }
    }


    @Override
    public AppBarLayout onCreateAppBar(LayoutInflater inflater, ViewGroup parentView, Bundle savedInstanceState, View view) {
        // The app bar already exists in the activity layout, so it is looked up instead of
        // inflated.
        return parentView.findViewById(R.id.layout_appbar);
    }


    @Override
    public void onAppBarCreated(AppBarLayout appBarLayout, Topbar topbar, Bundle savedInstanceState) {
        super.onAppBarCreated(appBarLayout, topbar, savedInstanceState);
        mAppBarLayout = appBarLayout;
    }

    /**
     * Reads showTitle=0 (hide bar), whiteNavi=1 (white style), transparentStatusBar=1 (dark) or 2
     * (light), and transparentNavi=1 (transparent bar). For a non-hierarchical URL the flags keep
     * their earlier values while the styling below is still reapplied. Example:
     * ?transparentNavi=1&whiteNavi=1 gives a transparent bar that fades to white with dark grey
     * text on scroll.
     */
    private void handleHideTitle(String url) {
        if (TextUtils.isEmpty(url))
            return;
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl.isHierarchical()) {
            String transparentStatusBar = httpUrl.getQueryParameter("transparentStatusBar");
            isHideTopBar = "0".equals(httpUrl.getQueryParameter("showTitle"));
            isWhiteNavi = "1".equals(httpUrl.getQueryParameter("whiteNavi"));
            isDarkTransparentStatusBar = ("1".equals(transparentStatusBar));
            isLightTransparentStatusBar = ("2".equals(transparentStatusBar));
            //透明导航，默认是白色背景，此处透明导航的样式将覆盖白色导航样式
            isTransparentNavi = "1".equals(httpUrl.getQueryParameter("transparentNavi"));
        }

        // This runs after the query check even when nothing was parsed, so getTopbar() must be
        // non-null here.
        if (isHideTopBar) {
            getTopbar().setVisibility(View.GONE);
        } else {
            getTopbar().setVisibility(View.VISIBLE);
        }

        // The white style uses a white bar, title 51,51,51 and the white icon set; the default
        // style uses a 217,27,27 bar, a white title and the red icon set.
        if (isWhiteNavi) {
            //白色背景，深灰色字体
            rTopColor = 255;
            gTopColor = 255;
            bTopColor = 255;

            rTitleColor = 51;
            gTitleColor = 51;
            bTitleColor = 51;

            navIcon = R.drawable.close_white;
            collapseIcon = R.drawable.more_white;
        } else {
            //红色背景，白色字体，红色图标样式
            rTopColor = 217;
            gTopColor = 27;
            bTopColor = 27;

            rTitleColor = 255;
            gTitleColor = 255;
            bTitleColor = 255;

            navIcon = R.drawable.close_red;
            collapseIcon = R.drawable.more_red;
        }

        // The solid color is applied first, and the branches below then override it for the hidden
        // and transparent cases.
        mAppBarLayout.setBackgroundColor(Color.argb(255, rTopColor, gTopColor, bTopColor));
        // In the hidden style the bar is transparent and scroll tracking is removed, so it never
        // fades back in.
        if (isHideTopBar) {
            setStatusBarGone();
            mAppBarLayout.setBackgroundColor(getResources().getColor(R.color.transparent));

            clearScroller();
        } else {
            // In the transparent style the bar starts invisible with transparent icons and title;
            // setupScroller then lets onScrollChange bring the chosen style in as the page
            // scrolls.
            if (isTransparentNavi) {
                setStatusBarGone();
                mAppBarLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                //设置图标样式为透明（透沉浸样式）
                getTopbar().setNavigationIcon(R.drawable.close_trans);
                getTopbar().setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.more_trans));
                //隐藏标题
                getTopbar().setTitleTextColor(getResources().getColor(R.color.transparent));

                setupScroller();
            } else {
                setStatusBarVisible();
                //分别设置背景色，字体颜色，图标的样式
                mAppBarLayout.setBackgroundColor(Color.argb(255, rTopColor, gTopColor, bTopColor));
                getTopbar().setTitleTextColor(Color.argb(255, rTitleColor, gTitleColor, bTitleColor));
                getTopbar().setNavigationIcon(navIcon);
                getTopbar().setOverflowIcon(ContextCompat.getDrawable(this, collapseIcon));

                // Any scroll hook left from an earlier transparent page is removed so the solid
                // bar stays fixed.
                clearScroller();
            }
        }

        //设置进度条的样式
        if (isTransparentNavi) {
            getTopbar().hideProgress();
        } else {
            //进度条
            getTopbar().showProgress();
        }

        //设置status dark 还是light
        if (isDarkTransparentStatusBar) {
            StatusBarUtils.setDarkStatusBar(this);
        } else {
            StatusBarUtils.setLightStatusBar(this);
        }
    }

    /**
     * Detaches both scroll hooks that setupScroller installs; getWebView() must return a WebView
     * here, so the fragment has to be attached.
     */
    private void clearScroller() {
        WebView webView = getWebView();

        webView.setWebViewCallbackClient(null);
        if (webView.getX5WebViewExtension() != null) {
            webView.getX5WebViewExtension().setWebViewClientExtension(null);
        }
    }

    /**
     * Installs two scroll hooks, both ending in onScrollChange: a callback client and, when the X5
     * extension exists, a proxy around its current client extension. The proxy calls super first
     * so the wrapped extension still sees every scroll.
     */
    private void setupScroller() {
        WebView webView = getWebView();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        webView.setWebViewCallbackClient(new ScrollChangeCallbackClient(this, webView));

        if (webView.getX5WebViewExtension() != null) {
            webView.getX5WebViewExtension().setWebViewClientExtension(new X5ProxyWebViewClientExtension(webView.getX5WebViewExtension().getWebViewClientExtension()) {
                @Override
                public void onScrollChanged(int l, int t, int oldl, int oldt, View view) {
                    super.onScrollChanged(l, t, oldl, oldt, view);
                    onScrollChange(view);
                }

            });
        }
    }

    /**
     * Maps scroll offset to app bar alpha over the first 500 px. For example, scrollY 250 gives
     * 250/500*255 = 127.5, truncated to 127, so icons stay transparent; scrollY 256 gives 130, so
     * the styled icons and title appear; scrollY 600 gives 306, capped at 255.
     */
    public void onScrollChange(View view) {
        // 滚动500像素内，背景从透明渐变到不透明
        int alpha = Math.min(255, (int) (view.getScrollY() * 1.0 / 500 * 255.0));
        int color = Color.argb(alpha, rTopColor, gTopColor, bTopColor);
        mAppBarLayout.setBackgroundColor(color);

        // 128 is the half-opacity point where the bar switches from transparent icons and title to
        // the styled ones.
        if (alpha >= 128) {
            getTopbar().setTitleTextColor(Color.argb(255, rTitleColor, gTitleColor, bTitleColor));
            getTopbar().setOverflowIcon(ContextCompat.getDrawable(this, collapseIcon));
            getTopbar().setNavigationIcon(navIcon);
        } else {
            getTopbar().setTitleTextColor(getResources().getColor(R.color.transparent));
            getTopbar().setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.more_trans));
            getTopbar().setNavigationIcon(R.drawable.close_trans);
        }

        // Status bar icons follow the bar only when the URL did not set transparentStatusBar: a
        // light bar that is at least half opaque gets dark icons, and anything else gets light
        // icons.
        if (ColorUtils.calculateLuminance(color) >= 0.5 && alpha >= 128) {
            if (isDarkTransparentStatusBar || isLightTransparentStatusBar) {
                //使用H5的设置，不处理
            } else {
                //透明，且透明度达到一半，处理一下状态栏样式
                StatusBarUtils.setDarkStatusBar(this);
            }

        } else {
            if (isDarkTransparentStatusBar || isLightTransparentStatusBar) {
                //使用H5的设置，不处理
            } else {
                StatusBarUtils.setLightStatusBar(this);
            }
        }
    }

    /**
     * Sends the page a JSON payload with its URL (empty if no WebView), the lifecycle name, the
     * current time in milliseconds as a string, and this activity's hash code as a page id. The
     * bridge delivers it by asking the loader to load a URL into the WebView. JSON errors are
     * logged, not thrown.
     */
    public void sendLifecycleToH5(WebViewLifecycleEnum lifecycle) {
        if (lifecycle == null) return;
        try {
            JSONObject params = new JSONObject();
            params.put("url", getWebView() == null ? "" : getWebView().getUrl());
            params.put("lifecycle", lifecycle.type);
            params.put("timestamp", String.valueOf(System.currentTimeMillis()));
            params.put("pageCode", String.valueOf(hashCode()));

            logger.i("WebView lifecycle: " );
            logger.i(params.toString(4));

            JSBridge.create(this).callH5("WDJSBridge", "webViewLifecycle", params, new ILoader() {
                @Override
                public void loadUrl(String url) {
                    if (getWebView() != null) {
                        getWebView().loadUrl(url);
                    }
                }
            }, null);
        } catch (Exception e) {
            e.printStackTrace();
            logger.e("WebView lifecycle: " + e.toString());
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        // The old page's options menu is left alone while a new page starts, and any pending menu
        // rebuild from the previous page is cancelled.
        setRightRefreshVisibility(false);
        mHandler.removeCallbacks(mUpdateMenuRunnable);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The earlier post is cancelled so that only one delayed menu update is pending, 300 ms
        // after the latest finish.
        mHandler.removeCallbacks(mUpdateMenuRunnable);
        mHandler.postDelayed(mUpdateMenuRunnable, 300);
        // Below API 23 the style is also reapplied from the WebView's final URL here, in addition
        // to the call from onReceivedTitle.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            handleHideTitle(view.getUrl());
        }

        if (!mIsSendInitLifecycle) {
            mIsSendInitLifecycle = true;
            sendLifecycleToH5(WebViewLifecycleEnum.ON_INIT);
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        // The title is shown even when no WebView can be found. With a WebView, the title and URL
        // are stored for onResume, the float-window state is updated and the bar is restyled for
        // the page that owns the title.
        setTitle(title);
        if (webView == null && mWebViewFragment != null) {
            webView = mWebViewFragment.getWebView();
        }
        if (webView != null) {
            mTitle = title;
            mUrl = webView.getUrl();
            WDCommonFloatWinUtils.webViewUrlCheck(webView.getUrl());

            handleHideTitle(webView.getUrl());
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // URL loading is never intercepted here, so the WebView loads every URL itself.
        return false;
    }

    @Override
    public void onLoadPageStart() {
        if (getTopbar() != null) {
            getTopbar().showProgress();
        }
    }

    @Override
    public void onLoadPageFinished() {
        if (getTopbar() != null) {
            getTopbar().hideProgress();
        }
    }

    @Override
    public void onLoadProgressChanged(int progress, int max) {
        if (getTopbar() != null) {
            getTopbar().setProgress(progress);
        }
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isFragmentValid()) {
                boolean ret = mWebViewFragment.execQuitCmd();
                if (ret) {
                    return true;
                }
                if (mWebViewFragment.canGoBack()) {
                    mWebViewFragment.goBack();
                    String title = mWebViewFragment.getWebPageHistoryItemTitle();
                    setTitle(title);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both handlers report false when the fragment is not attached, so the caller falls back to
     * its own handling.
     */
    public boolean handleOuterLink(String url) {
        return isFragmentValid() && mWebViewFragment.handleOuterLink(url);
    }

    public boolean handleBridgeUrl(String url) {
        return isFragmentValid() && mWebViewFragment.handleBridgeUrl(url);
    }

    public void setJumpUrl(String url) {
        if (isFragmentValid()) {
            mWebViewFragment.setJumpUrl(url);
        }
    }

    @Override
    public boolean isNeedAppbar() {
        return true;
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    public WebView getWebView() {
        if (isFragmentValid()) {
            return mWebViewFragment.getWebView();
        }
        return null;
    }

    public List<WebPageOption> getWebPageOptions() {
        if (isFragmentValid()) {
            return mWebViewFragment.getWebPageOptions();
        }
        return null;
    }

    /**
     * The refresh and options menu is shown only when the fragment has at least one page option.
     */
    public boolean shouldShowRefreshBtn() {
        List<WebPageOption> options = this.getWebPageOptions();
        return options != null && !options.isEmpty();
    }

    /**
     * 刷新被点击
     */
    public void onRefreshClick() {

        if (isFragmentValid()) {
            mWebViewFragment.onRefreshClick();
        }
    }

    /**
     * 拷贝链接被点击
     *
     * @param webPageOption WebPageOption
     */
    public void onCopyLinkClick(WebPageOption webPageOption) {

        if (isFragmentValid()) {
            mWebViewFragment.onCopyLinkClick(webPageOption);
        }
    }

    /**
     * 分享被点击
     *
     * @param webPageOption WebPageOption
     */
    public void onShareClick(WebPageOption webPageOption) {
        if (isFragmentValid()) {
            mWebViewFragment.onShareClick(webPageOption);
        }
    }

    /**
     * 设置短视频封面
     */
    public void onCoverSettingClick() {
        IBoostbusService iBoostbusService = Framework.service("boostbus_service");
        iBoostbusService.openPage(this,"SDCoverHomePage");
    }

    /**
     * 自定义点击
     *
     * @param webPageOption WebPageOption
     */
    public void onCustomLinkClick(WebPageOption webPageOption) {
        if (isFragmentValid()) {
            mWebViewFragment.onCustomLinkClick(webPageOption);
        }
    }

    public void setUploadInfoViewVisibility(boolean isVisible, String url) {
        if (isFragmentValid()) {
            mWebViewFragment.setUploadInfoViewVisibility(isVisible, url);
        }
    }

    /**
     * Passing false changes nothing; passing true clears the topbar menu and adds each non-null
     * option as an overflow item. Each item carries its option in an intent extra for
     * mOnMenuItemClickListener.
     */
    public void setRightRefreshVisibility(boolean isActive) {
        if (isActive && getTopbar() != null) {
            Menu topbarMenu = this.getTopbar().getMenu();
            topbarMenu.clear();
            List<WebPageOption> webPageOptions = this.getWebPageOptions();
            if (webPageOptions != null && !webPageOptions.isEmpty()) {
                for (int i = 0; i < webPageOptions.size(); i++) {
                    WebPageOption option = webPageOptions.get(i);
                    if (option != null) {
                        MenuItem menuItem = topbarMenu.add(option.title);
                        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                        Intent intent = new Intent();
                        intent.putExtra("option", option);
                        menuItem.setIntent(intent);
                        menuItem.setOnMenuItemClickListener(this.mOnMenuItemClickListener);
                    }
                }
            }
        }
    }

    /**
     * An empty or null title falls back to the loading string, and the text goes to both the
     * custom title and the topbar; getTopbar() must be non-null.
     */
    private void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.WDSTR_COM_LOADING);
        }
        setCustomTitle(title);
        this.getTopbar().setTitle(title);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Non-empty Weex items replace the whole menu each time it is prepared. Icons are set only
        // for positive resource ids, showAsAction 1 means always shown and anything else means
        // overflow. Clicks pass the item title and index to its listener and return false.
        if (items != null && items.size() > 0) {
            menu.clear();
            for (int i = 0; i < items.size(); i ++ ) {
                final WeexNavigationBarPlugin.NavigationItem navigationItem = items.get(i);
                final int position = i;
                MenuItem item = menu.add(navigationItem.title);
                if (navigationItem.iconRes > 0) {
                    item.setIcon(navigationItem.iconRes);
                }
                if (navigationItem.showAsAction == 1) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                } else {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        navigationItem.listener.onItemClick(navigationItem.title, position);
                        return false;
                    }
                });
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void addMenu(List<WeexNavigationBarPlugin.NavigationItem> item) {
        // Stores the items for the next onPrepareOptionsMenu and, if page options exist, rebuilds
        // the options menu now; invalidateMenu then rebuilds the menu from these items.
        items = item;
        if (shouldShowRefreshBtn()) {
            setRightRefreshVisibility(true);
        }
    }

    @Override
    public void invalidateMenu() {
        invalidateOptionsMenu();
    }

    @Override
    public void doUpdateVisitedHistory() {}

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {

    }

    /**
     * Each constant's type string is what sendLifecycleToH5 sends as the lifecycle value.
     */
    enum WebViewLifecycleEnum {
        ON_INIT("onInit"),
        ON_VISIBLE("onVisible"),
        ON_DISPOSE("onDispose");

        private String type;

        WebViewLifecycleEnum(String type) {
            this.type = type;
        }
    }

    /**
     * Forwards each WebView callback to the matching super_ method, so the WebView keeps its
     * default touch, scroll and over-scroll handling. Subclasses override a method, call super and
     * add their own handling.
     */
    class WebViewCallbackDelegate implements WebViewCallbackClient {

        private final WebView webView;

        public WebViewCallbackDelegate(WebView webView) {
            this.webView = webView;
        }

        @Override
        public boolean onTouchEvent(MotionEvent e, View view) {
            return webView.super_onTouchEvent(e);
        }

        @Override
        public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view) {
            return webView.super_overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }

        @Override
        public void computeScroll(View view) {
            webView.super_computeScroll();
        }

        @Override
        public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) {
            webView.super_onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt, View view) {
            webView.super_onScrollChanged(l, t, oldl, oldt);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev, View view) {
            return webView.super_dispatchTouchEvent(ev);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev, View view) {
            return webView.super_onInterceptTouchEvent(ev);
        }

        @Override
        public void invalidate() {

        }
    }
}
