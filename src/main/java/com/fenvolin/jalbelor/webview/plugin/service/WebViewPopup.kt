/*
 * Activity that shows the "url" intent extra in a WebView as a transparent, dimmed popup, and
 * finishes at once when the extra is absent. The web view is built lazily through WDWebCreator.
 * When the activity is a FragmentActivity, a JSBridgeInterceptor carrying a CommonPlugin is
 * installed. The initial URL and every later navigation go through handleBridgeUrl, then
 * handleOuterLink, and only URLs that pass both load in the page. Back walks the page history
 * before closing, and finish plays a fade transition.
 */
package com.fenvolin.jalbelor.webview.plugin.service

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity

import com.fenvolin.lib.log.Logger
import com.fenvolin.jalbelor.base.ui.activity.BaseCompatActivity
import com.fenvolin.jalbelor.base.util.WDWebPageHelper
import com.fenvolin.jalbelor.network.WDHttpUtils
import com.fenvolin.jalbelor.webview.R
import com.fenvolin.jalbelor.webview.util.WebViewUtil
import com.fenvolin.jalbelor.webview.cache.CallbackManager
import com.fenvolin.jalbelor.webview.plugin.common.CommonPlugin
import com.fenvolin.jalbelor.webview.web.WebDownloadListener
import com.fenvolin.jalbelor.webview.web.JSBridgeInterceptor
import com.fenvolin.jalbelor.webview.web.WebLongClickListener
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.qualator.lib.wdjsbridge.interfaces.ILoader
import com.qualator.lib.webview.WDWebCreator
import com.qualator.lib.webview.external.listener.ILoadListener

/**
 * 弹出的WebView实现
 */
class WebViewPopup : BaseCompatActivity() {

    private val _logger: Logger by lazy {
        Logger.getLogger("WebViewPopup")
    }

    /**
     * Built on first access, which must come after super.onCreate has set the layout holding
     * webviewContainer. Reading it from loadUrl, handleBridgeUrl or onKeyDown also creates the
     * interceptor and callback manager.
     */
    private val webviewCreator: WDWebCreator by lazy {
        createWebView(this)
    }

    /**
     * Stays null until webviewCreator is built, and remains null when the activity is not a
     * FragmentActivity; handleBridgeUrl then returns false.
     */
    private var jsBridgeInterceptor: JSBridgeInterceptor? = null
    private var callbackManager: CallbackManager? = null

    private val webviewContainer by lazy {
        findViewById<FrameLayout>(R.id.webview_container)
    }

    val url by lazy {
        intent.extras?.getString("url")
    };

    override fun onCreate(savedInstanceState: Bundle?) {
        // Clears the window background and dims whatever lies behind it by 0.3, so the underlying
        // screen shows through around the page.
        val layoutParams = window.attributes
        layoutParams.dimAmount = 0.3f
        window.attributes = layoutParams
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        super.onCreate(savedInstanceState)
        hideAppbar()
        _logger.du("bundle_webview", "WebViewPopup_onCreate", "url", url, "timestamp", System.currentTimeMillis())
        // A missing url closes the popup. Otherwise loadUrl may still close it when the URL is
        // consumed as a bridge call or a blocked link.
        url?.let {
            loadUrl(it)
        } ?: finish()
    }

    private fun hideAppbar() {
        topbar?.visibility = View.GONE
        findViewById<View>(R.id.layout_appbar).visibility = View.GONE
    }

    /**
     * Places the web view inside webviewContainer so it fills it, attaches the interceptor and
     * listeners, then clears its own background.
     */
    private fun createWebView(activity: Activity): WDWebCreator {
        val loadBuilder: WDWebCreator = WDWebCreator.with(activity)
            .setLayoutParent(webviewContainer, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            .apply {
                // Without a FragmentActivity no protocol interceptor is set, so bridge URLs fall
                // through to handleOuterLink.
                if (activity is FragmentActivity) {
                    callbackManager = CallbackManager()
                    // One CallbackManager is shared by the interceptor and CommonPlugin.
                    jsBridgeInterceptor = JSBridgeInterceptor(activity, callbackManager!!)
                    callbackManager?.apply {
                        jsBridgeInterceptor?.addPlugin(CommonPlugin(activity, this))
                    }
                    setProtocolInterceptor(jsBridgeInterceptor)
                }
            }
            .setDownloadListener(WebDownloadListener(activity))
            .setLongClickCallback(WebLongClickListener(activity))
            .setLoadListener(object : ILoadListener {
                override fun onProgressChanged(webView: com.tencent.smtt.sdk.WebView?, newProgress: Int) {
                    _logger.d("@->> newProgress $newProgress");
                }

                override fun onReceivedTitle(webView: com.tencent.smtt.sdk.WebView?, title: String?) {
                }

                override fun onPageStarted(webView: com.tencent.smtt.sdk.WebView?, url: String?, favicon: android.graphics.Bitmap?) {
                    _logger.du("bundle_webview", "WebViewPopup_onPageStarted", "url", url, "timestamp", System.currentTimeMillis())
                }

                override fun onPageFinished(webView: com.tencent.smtt.sdk.WebView?, url: String?) {
                    _logger.du("bundle_webview", "WebViewPopup_onPageFinished", "url", url, "timestamp", System.currentTimeMillis())
                }

                // Returns true in every case, so the default loader never runs. Bridge URLs and
                // blocked URLs stop here; anything else, such as an https link passing both
                // checks, is loaded explicitly into the same web view.
                override fun shouldOverrideUrlLoading(webView: com.tencent.smtt.sdk.WebView?, url: String?): Boolean {
                    _logger.iu("bundle_webview", "WebViewPopup_shouldOverrideUrlLoading", "url", url, "timestamp", System.currentTimeMillis())
                    if (handleBridgeUrl(url) || handleOuterLink(url)) {
                        return true
                    }

                    webView?.loadUrl(url)
                    return true
                }

                override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissionsCallback?) {
                }

                override fun doUpdateVisitedHistory() {

                }
            })
            .createWDWeb()


        // A transparent color and zero background alpha let the dimmed window show through the
        // page. Rendering is also switched to a software layer.
        loadBuilder.webView.setBackgroundColor(Color.TRANSPARENT)
        loadBuilder.webView.background.alpha = 0
        loadBuilder.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        with(loadBuilder.webView.settings) {
            // Compatibility mode allows a secure page to load some insecure subresources.
            mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        return loadBuilder;
    }

    /**
     * Unlike navigation inside the page, an initial URL consumed as a bridge call or outer link
     * closes the popup right after being dispatched.
     */
    private fun loadUrl(url: String?) {
        if (url == null) return
        if (handleBridgeUrl(url) || handleOuterLink(url)) {
            finish()
            return;
        }
        webviewCreator.webView?.loadUrl(url)
    }

    fun handleBridgeUrl(url: String?): Boolean {
        _logger.wu("bundle_webview", "WebViewPopup_handleBridgeUrl", "msg", url, "timestamp", System.currentTimeMillis())
        // Passes the current page URL and a loader that loads into this WebView; returns false
        // when no interceptor exists.
        // The interceptor is made with the web view, so the web view is made first.
        val webView = webviewCreator.webView
        // The loader reads webviewCreator.webView when it is invoked, not the value captured
        // above.
        return jsBridgeInterceptor?.handleBridgeUrl(webView?.url, url, ILoader { webviewCreator.webView.loadUrl(it) }) ?: false
    }

    private fun handleOuterLink(url: String?): Boolean {
        // Only URLs that isNetUrl rejects are tested as jump-out schemes. An app scheme accepted
        // there launches the other app and is then also blocked below.
        val jumpOut = if (!WDHttpUtils.isNetUrl(url)) WDWebPageHelper.isJumpOutAppScheme(url) else false
        if (jumpOut) {
            WebViewUtil.launchOtherApp(this, url)
            _logger.wu("bundle_webview", "WebViewPopup_launchOtherApp", "url", url, "timestamp", System.currentTimeMillis())
        }

        // Any URL that isNetUrl rejects counts as handled, whether or not an app was launched, so
        // it never reaches the web view.
        if (!WDHttpUtils.isNetUrl(url)) {
            _logger.wu("bundle_webview", "WebViewPopup_isNetUrl", "msg", "对于非http/https协议，需要屏蔽跳转", "timestamp", System.currentTimeMillis())
            return true
        }

        return false
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back first steps through the web view's history. Only when there is none does the
        // default handling close the popup.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            val webView = webviewCreator.webView ?: return super.onKeyDown(keyCode, event)
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun finish() {
        super.finish()
        _logger.wu("bundle_webview", "WebViewPopup_finish", "url", url, "timestamp", System.currentTimeMillis())
        // Applied right after super.finish so the exit uses the fade animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

}
