/*
 * Builds page intents that open a web page and check the URL before each launch. The static
 * webPage factories create the intent, store the title and url extras and return its
 * WebPageSetter; the three-argument ones use "webView" as the page name. Every open variant passes
 * an action code to onInterceptOpen. If the check applies and WDWebPageHelper rejects the URL, a
 * warning dialog is shown and the launch happens only on its positive button. Otherwise
 * dispatchAction calls the matching PageIntent method directly.
 */
package com.fenvolin.jalbelor.webview.intent;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.fenvolin.lib.design.widget.dialog.TextAlertDialog;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.jalbelor.base.page.intent.PageIntent;
import com.fenvolin.jalbelor.base.util.WDWebPageHelper;
import com.fenvolin.jalbelor.boostbus.api.IBoostbusService;
import com.fenvolin.jalbelor.boostbus.api.IPageService;
import com.qualator.framework.Framework;

/**
 * 以 webView 为首页的 Intent<br/>
 *
 * </br>
 * 当使用 {@link WebPageIntent#webPage(Context, String, String)} 创建 intent 时，会返回一个 {@link WebPageSetter}
 * 实例,可以使用该类重新定义预设行为，此时的动作仍然是标准的 Intent 动作。</br>
 *
 * </br>
 * eg:<br/>
 * 默认情况下，跳转安全域名不给确认 dialog,非安全域名给予警告 dialog <br/>
 *
 * <code></br>
 *
 *  // 安全域名直接打开，非安全域名给出警告 dialog
 *  WebPageIntent.webPage(context, title, url).toPageIntent().open();<br/>
 *
 *  // 内部不额外增加警告 dialog
 *  WebPageIntent.webPage(context, title, url).setCheckSafeUrl(true).toPageIntent().open();<br/>
 *
 *  // 直接用 PageIntent 表示的该 Intent
 *  {@link PageIntent} intent = WebPageIntent.webPage(context, title, url).toPageIntent();<br/>
 *
 * </code>
 * </p>
 */
public class WebPageIntent extends PageIntent {

    private static Logger logger = LoggerFactory.getLogger("WebPageIntent");
    /**
     * The setter holds the check flag, so setCheckSafeUrl and isCheckSafeUrl on either object read
     * and write the same value.
     */
    private final WebPageSetter mSetter;

    WebPageIntent(Context context, String pageName, String title, String url) {
        super(context, pageName);
        mSetter = new WebPageSetter(this);
        init(title, url);
    }

    WebPageIntent(Fragment fragment, String pageName, String title, String url) {
        super(fragment, pageName);
        mSetter = new WebPageSetter(this);
        init(title, url);
    }

    public static WebPageSetter webPage(Context context, String pageName, String title, String url) {
        return new WebPageIntent(context, pageName, title, url).getSetter();
    }

    public static WebPageSetter webPage(Fragment fragment, String pageName, String title, String url) {
        return new WebPageIntent(fragment, pageName, title, url).getSetter();
    }

    public static WebPageSetter webPage(Context context, String title, String url) {
        return new WebPageIntent(context, title, url).getSetter();
    }

    public static WebPageSetter webPage(Fragment fragment, String title, String url) {
        return new WebPageIntent(fragment, title, url).getSetter();
    }

    WebPageIntent(Context context, String title, String url) {
        this(context, "webView", title, url);
    }

    WebPageIntent(Fragment fragment, String title, String url) {
        this(fragment, "webView", title, url);
    }

    private void init(String title, String url) {
        // Empty or null values are not stored, so an intent built without a url is rejected later
        // in onInterceptOpen rather than here.
        if (!TextUtils.isEmpty(title)) {
            putExtra("title", title);
        }
        if (!TextUtils.isEmpty(url)) {
            putExtra("url", url);
        }
    }

    public WebPageIntent setCheckSafeUrl(boolean checkSafeUrl) {
        mSetter.setCheckSafeUrl(checkSafeUrl);
        return this;
    }

    public boolean isCheckSafeUrl() {
        return mSetter.isCheckSafeUrl();
    }

    public WebPageSetter getSetter() {
        return mSetter;
    }


    /**
     * 打开一个新页面,内部增加检测 {@link WDWebPageHelper#isSafeUrl(String)}
     */
    @Override
    public void open() {
        onInterceptOpen(0);
    }

    @Override
    public void openForResult(int requestCode) {
        onInterceptOpen(1, requestCode);
    }

    @Override
    public void openForResult(IBoostbusService.OpenPageCallback callback) {
        onInterceptOpen(2, callback);
    }

    @Override
    public void open(String pageName, IBoostbusService.JSBridgePageCallback jsBridgePageCallback) {
        onInterceptOpen(3, pageName, jsBridgePageCallback);
    }

    /**
     * Action codes are 0 for open, 1 for openForResult with an Integer request code, 2 for
     * openForResult with an OpenPageCallback, and 3 for open with a page name and a
     * JSBridgePageCallback; args must follow the order dispatchAction casts them in.
     */
    void onInterceptOpen(int action, Object... args) {
        // With no extras or no url, the launch is dropped after logging and no callback is
        // invoked.
        if (getExtras() == null || getExtras().isEmpty()) {
            logger.e("params should not be null");
            return;
        }
        String url = getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            logger.e("params' url should not be null");
            return;
        }
        // A true flag means the caller vouches for the URL and the check is skipped; with the
        // default false, a URL that isSafeUrl rejects stops here and waits for the dialog.
        if (!mSetter.isCheckSafeUrl() && !WDWebPageHelper.isSafeUrl(url)) {
            showWarningDialog(url, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The confirmed path resets the page name to "webView" and ignores any
                    // "pageName" extra that the direct path below would apply.
                    mPageName = "webView";
                    dispatchAction(action, args);
                }
            });
            return;
        }
        String pageName = getStringExtra("pageName");
        // A non-empty "pageName" extra overrides the page name chosen at construction.
        if (!TextUtils.isEmpty(pageName) && !mPageName.equals(pageName)) {
            mPageName = pageName;
        }
        dispatchAction(action, args);
    }

    private static void showWarningDialog(String url, DialogInterface.OnClickListener listener) {
        // Any exception while building or showing the dialog is logged, and the launch then does
        // not happen.
        try {
            IPageService pageService = Framework.service("page_service");
            new TextAlertDialog.Builder(pageService.getTopActivity())
                    .setTitle(url)
                    .setMessage("安全提醒：您正在跳转示例商城以外的网站！一旦输入银行卡号、支付密码等敏感信息，可能产生无法追回的损失，谨防诈骗！")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("继续访问", listener)
                    .show();
        } catch (Exception e) {
            logger.e("open web page warning dialog exception", e);
        }
    }

    void dispatchAction(int action, Object... args) {
        switch (action) {
            case 0:
                super.open();
                break;
            case 1:
                // The casts rely on onInterceptOpen getting args in this shape; a mismatch throws
                // ClassCastException or ArrayIndexOutOfBoundsException.
                int requestCode = (Integer) args[0];
                super.openForResult(requestCode);
                break;
            case 2:
                IBoostbusService.OpenPageCallback callback = (IBoostbusService.OpenPageCallback) args[0];
                super.openForResult(callback);
                break;
            case 3:
                String pageName = (String) args[0];
                IBoostbusService.JSBridgePageCallback jsBridgePageCallback = (IBoostbusService.JSBridgePageCallback) args[1];
                super.open(pageName, jsBridgePageCallback);
                break;
            default:
                // Reached only through a direct call to onInterceptOpen or dispatchAction with a
                // code outside 0 to 3, because the public open methods pass fixed codes.
                throw new IllegalArgumentException("can't not dispatch action , unknown action value = " + action);
        }
    }

    public static class WebPageSetter {

        WebPageIntent mIntent;
        private boolean mCheckSafeUrl;

        public WebPageSetter(WebPageIntent intent) {
            mIntent = intent;
        }

        public WebPageSetter setCheckSafeUrl(boolean checkSafeUrl) {
            mCheckSafeUrl = checkSafeUrl;
            return this;
        }

        public boolean isCheckSafeUrl() {
            return mCheckSafeUrl;
        }

        /**
         * Returns the same intent this setter was created for, so opening it applies the flag set
         * here.
         */
        public PageIntent toPageIntent() {
            return mIntent;
        }
    }
}
