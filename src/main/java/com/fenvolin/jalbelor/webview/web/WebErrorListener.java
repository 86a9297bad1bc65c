/*
 * Turns web view load failures into an in-page error view and SSL failures into a confirmation
 * dialog. Resource errors are funneled into the four-argument onReceivedError, which reacts only
 * when the failing URL is the page's own URL. It chooses the icon, texts and retry button from
 * network state and error code. One Handler and one hideRunnable let the host hide the error view
 * later with scheduleHide. cancelHide, and each path that shows the view, removes any pending hide
 * so a fresh error is not hidden by an older scheduled call. HTTP errors get no handling.
 */
package com.fenvolin.jalbelor.webview.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.lib.design.widget.dialog.TextAlertDialog;
import com.fenvolin.jalbelor.base.util.WDBusinessUtils;
import com.fenvolin.jalbelor.network.WDHttpUtils;
import com.fenvolin.jalbelor.webview.R;
import com.fenvolin.jalbelor.webview.util.WebViewUtil;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.qualator.framework.Framework;
import com.qualator.lib.webview.external.listener.IErrorListener;

public class WebErrorListener implements IErrorListener {

    /**
     * The no-argument Handler binds to the looper of the thread that creates this listener, so
     * hideRunnable runs on that thread.
     */
    private Handler handler = new Handler();
    private Activity activity;
    /**
     * May be null, in which case showError and hideError do nothing.
     */
    private View errorView;

    public WebErrorListener(Activity activity, View errorView){
        this.activity = activity;
        this.errorView = errorView;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Callbacks with a null request or error are dropped without showing anything.
        if(error == null || request == null) {
            return;
        }
        // Adapts the newer callback to the older signature: a null description becomes "" and the
        // request URL becomes failingUrl.
        onReceivedError(view, error.getErrorCode(), error.getDescription() != null ? error.getDescription()
                .toString() : "", request.getUrl().toString());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if(WebViewUtil.isActivityDestroyed(activity)){
            return;
        }
        // 只针对默认的地址处理
        if (!TextUtils.isEmpty(failingUrl) && failingUrl.equals( view.getUrl())) {
            // With network available, timeout, DNS and connect failures show the slow-network view
            // with retry. A bad URL shows the address view without retry, and any other code shows
            // nothing.
            if (WDHttpUtils.hasNetWork(Framework.appContext())) {
                switch (errorCode) {
                    case WebViewClient.ERROR_TIMEOUT: // 超时
                    case WebViewClient.ERROR_HOST_LOOKUP: // DNS失败
                    case WebViewClient.ERROR_CONNECT: // 连接失败
                        // 弱网
                        handler.removeCallbacks(hideRunnable);
                        showError(R.drawable.webview_ic_net_state_tip, activity.getString(R.string.webview_net_slowly), activity.getString(R.string.webview_net_error), true);
                        break;
                    case WebViewClient.ERROR_BAD_URL: // 不合法地址
                        handler.removeCallbacks(hideRunnable);
                        showError(R.drawable.webview_ic_net_address_tip, activity.getString(R.string.webview_net_illegal_address), activity
                                .getString(R.string.webview_net_check_address), false);
                        break;
                }
            } else {
                // 无网络
                handler.removeCallbacks(hideRunnable);
                showError(R.drawable.webview_ic_net_state_tip, activity.getString(R.string.webview_net_slowly), activity.getString(R.string.webview_net_error), true);
            }
        }
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
        if (WebViewUtil.isActivityDestroyed(activity)) {
            return;
        }
        // Codes outside the listed cases fall to the generic SSL message.
        int type = error.getPrimaryError();
        String errorMsg = "";
        switch (type) {
            case 0: // 证书尚未生效
                errorMsg = activity.getString(R.string.webview_warn_ssl_notyetvalid);
                break;
            case 1: // 证书已过期
                errorMsg = activity.getString(R.string.webview_warn_ssl_expired);
                break;
            case 2: // 域名不匹配
                errorMsg = activity.getString(R.string.webview_warn_ssl_idmismatch);
                break;
            case 3: // 证书不受信任
                errorMsg = activity.getString(R.string.webview_warn_ssl_untrusted);
                break;
            case 4: // 日期无效
                errorMsg = activity.getString(R.string.webview_warn_ssl_date_invalid);
                break;
            default:
                errorMsg = activity.getString(R.string.webview_warn_ssl_error);
                break;
        }
        // The prompt to continue anyway is appended after a full-width comma, so the dialog reads
        // as the reason followed by the question.
        errorMsg += "，";
        errorMsg += activity.getString(R.string.webview_warn_continue_anyway);
        final TextAlertDialog.Builder builder = new TextAlertDialog.Builder(activity);
        builder.setTitle(R.string.webview_warn_ssl_error);
        builder.setMessage(errorMsg);
        // Here handler is the SslErrorHandler parameter, which hides the Handler field: Continue
        // calls proceed and Cancel calls cancel on the pending SSL request.
        builder.setPositiveButton(R.string.webview_continue, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                handler.proceed();
            }
        });
        builder.setNegativeButton(R.string.webview_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });
        // show() can throw when the activity's window is no longer valid, so the exception is
        // passed to dealWithException instead of escaping the callback.
        try {
            builder.show();
        } catch (Exception e) {
            WDBusinessUtils.dealWithException(e);
        }
    }

    @Override
    public void onReceivedHttpError() {

    }

    public void cancelHide(){
        // Removes every pending post of hideRunnable, including several queued by repeated
        // scheduleHide calls.
        handler.removeCallbacks(hideRunnable);
    }

    public void scheduleHide(long delay){
        // delay is in milliseconds; each call queues another post of the same runnable rather than
        // replacing the last one.
        handler.postDelayed(hideRunnable, delay);
    }

    /**
     * 显示错误提示
     *
     * @param imgId      图片
     * @param errorTitle 标题
     * @param desc       描述
     * @param isReload   是否显示重试
     */
    private void showError(int imgId, String errorTitle, String desc, boolean isReload) {
        // Views are looked up on every call, so the error layout must contain all four ids; a
        // missing one gives null and the next setVisibility throws.
        if (errorView != null) {
            ImageView errorImageView = errorView.findViewById(R.id.error_image_view);
            TextView errorTitleView = errorView.findViewById(R.id.error_title_view);
            TextView errorDescView = errorView.findViewById(R.id.error_desc_view);
            View errorRetryView = errorView.findViewById(R.id.error_retry_view);
            errorView.setVisibility(View.VISIBLE);
            errorTitleView.setVisibility(View.VISIBLE);
            errorDescView.setVisibility(View.VISIBLE);
            // The retry view is shown only for network failures, where isReload is true.
            errorRetryView.setVisibility(isReload ? View.VISIBLE : View.GONE);
            errorImageView.setImageResource(imgId);
            errorTitleView.setText(errorTitle);
            errorDescView.setText(desc);
        }
    }

    private void hideError() {
        if (errorView != null && errorView.getVisibility() != View.GONE) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * A single shared instance is required so removeCallbacks can match the posts made by
     * scheduleHide.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideError();
        }
    };
}
