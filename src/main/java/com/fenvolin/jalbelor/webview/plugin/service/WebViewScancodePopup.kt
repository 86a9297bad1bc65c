/*
 * An activity shown as a dimmed, transparent popup that pairs a barcode scanner strip with a
 * WebView page. Intent extras supply the URL, title, nav flag and scanner geometry. onCreate
 * forces the lazy scanner views into the layout, requests camera permission and passes the URL to
 * loadUrl, closing at once if there is no URL. Each decoded barcode's text is pushed to the page
 * through JSBridge as a "scanResult" command. The public torch, pause and resume methods check
 * that the activity is still active before touching the camera, and onResume/onPause keep the
 * camera in step with the lifecycle.
 */
package com.fenvolin.jalbelor.webview.plugin.service

import android.Manifest
import android.app.Activity
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Vibrator
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity

import com.google.zxing.BarcodeFormat
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.ViewfinderView
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import com.fenvolin.kotlib.core.ext.wdDp2px
import com.fenvolin.kotlib.core.ext.wdScreenHeight
import com.fenvolin.kotlib.core.ext.wdScreenWidth
import com.fenvolin.lib.log.Logger
import com.fenvolin.lib.wdpermission.WDPermission
import com.fenvolin.lib.wdpermission.vdcommon.VDCommonPDefaultListener
import com.fenvolin.jalbelor.base.ui.activity.BaseCompatActivity
import com.fenvolin.jalbelor.base.util.WDWebPageHelper
import com.fenvolin.jalbelor.network.WDHttpUtils
import com.fenvolin.jalbelor.webview.R
import com.fenvolin.jalbelor.webview.util.WebViewUtil
import com.fenvolin.jalbelor.webview.cache.CallbackManager
import com.fenvolin.jalbelor.webview.plugin.common.d
import com.fenvolin.jalbelor.webview.plugin.common.j
import com.fenvolin.jalbelor.webview.web.JSBridgeInterceptor
import com.fenvolin.jalbelor.webview.web.WebLongClickListener
import com.fenvolin.jalbelor.webview.web.WebDownloadListener
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.sdk.WebView
import com.qualator.lib.wdjsbridge.core.JSBridge
import com.qualator.lib.wdjsbridge.interfaces.ILoader
import com.qualator.lib.webview.WDWebCreator
import com.qualator.lib.webview.external.listener.ILoadListener

import org.json.JSONObject

class WebViewScancodePopup : BaseCompatActivity() {

    private val logger by lazy {
        ScancodeLogger.createLogger()
    }

    /**
     * A missing "x" extra gives 0. The value is a string parsed with toInt, so non-numeric text
     * throws on first access. It is used as a dp inset on both sides of the viewfinder.
     */
    private val scannerAreaX by lazy {
        intent?.extras?.getString("x")?.toInt() ?: 0
    }
    private val scannerAreaTop by lazy {
        intent?.extras?.getString("y")?.toInt() ?: 0
    }
    /**
     * The scanner height is capped at half the screen height. With a 2000 px screen, a "height" of
     * "1500" becomes 1000, and a missing extra also gives 1000. It is not passed through wdDp2px,
     * unlike x and y.
     */
    private val scannerAreaHeight by lazy {
        val maxHeight = context.wdScreenHeight() / 2
        val h = intent?.extras?.getString("height")?.toInt() ?: maxHeight
        h.coerceAtMost(maxHeight)
    }
    private val url by lazy {
        intent?.extras?.getString("url")
    }
    private val pageTitle by lazy {
        intent?.extras?.getString("title")
    }
    /**
     * Only an Int extra equal to exactly 1 hides the app bar; a missing extra or any other value
     * shows it.
     */
    private val hideNav by lazy {
        intent?.extras?.getInt("hideNav", 0) == 1
    }

    /**
     * The first access runs createWebView, which also fills callbackManager and
     * jsBridgeInterceptor; until then both stay null.
     */
    private val webviewCreator by lazy {
        createWebView(this)
    }

    private val webviewContainer by lazy {
        findViewById<FrameLayout>(R.id.webview_container)
    }

    /**
     * Reading this property attaches both scanner views. The BarcodeView spans the full screen
     * width at scannerAreaHeight. The viewfinder has the same height, is pushed down by
     * scannerAreaTop dp and is inset by scannerAreaX dp on each side.
     */
    private val scannerGroup by lazy {
        findViewById<FrameLayout>(R.id.scanner_group).apply {
            addView(scanner, FrameLayout.LayoutParams(context.wdScreenWidth(), scannerAreaHeight))

            // The mask is half-transparent black, drawn outside the framing rectangle.
            viewFinder.setMaskColor(Color.parseColor("#80000000"))
            addView(viewFinder, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, scannerAreaHeight).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                topMargin = scannerAreaTop.wdDp2px()
                marginStart = scannerAreaX.wdDp2px()
                marginEnd = scannerAreaX.wdDp2px()
            })

            // Links the viewfinder to the BarcodeView so its framing follows the preview.
            viewFinder.setCameraPreview(scanner)
        }
    }

    /* 二维码扫描视图 begin */
    private val viewFinder by lazy {
        // The laser line is turned off, so only the mask and the result points are drawn.
        ViewfinderView(this, null).apply {
            setLaserVisibility(false)
        }
    }
    private val scanner by lazy {
        BarcodeView(this).apply {
            // Decoding is limited to the listed one-dimensional formats, so QR codes are not
            // reported.
            val formats: List<BarcodeFormat> = listOf(BarcodeFormat.EAN_13, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
                    BarcodeFormat.EAN_8, BarcodeFormat.EAN_13, BarcodeFormat.ITF, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E)

            decoderFactory = DefaultDecoderFactory(formats, null, null, 0)
            // Continuous decoding keeps reporting results while a code stays in view, so the page
            // can receive the same barcode more than once.
            decodeContinuous(ScanCallbackWrapper(scanResultCallback))
        }
    }

    // 将可能的结果点交给取景框绘制，再转发给实际回调
    inner class ScanCallbackWrapper(private val delegate: BarcodeCallback) : BarcodeCallback {

        /**
         * Decoded results pass straight through; only the possible-result points are handled here.
         */
        override fun barcodeResult(result: BarcodeResult) {
            delegate.barcodeResult(result)
        }

        override fun possibleResultPoints(resultPoints: List<ResultPoint>) {
            resultPoints.forEach {
                viewFinder.addPossibleResultPoint(it)
            }

            delegate.possibleResultPoints(resultPoints)
        }
    }

    class ScanResultCallback(private val popup: WebViewScancodePopup) : BarcodeCallback {

        /**
         * A result with null text is dropped. Otherwise the text is sent as {"barcode": text}
         * under the default module.
         */
        override fun barcodeResult(result: BarcodeResult) {
            result.text?.let { message ->
                popup.callH5ByCmd(cmd = "scanResult", param = JSONObject().apply {
                    put("barcode", message)
                })
            }
        }

        override fun possibleResultPoints(resultPoints: List<ResultPoint>) {

        }

    }

    /**
     * This is created in the constructor, before the lazy scanner can reference it.
     */
    private val scanResultCallback = ScanResultCallback(this)

    private val wdPermission by lazy {
        WDPermission(this)
    }
    /* 二维码扫描视图 end */

    override fun onCreate(savedInstanceState: Bundle?) {
        // Dims the activity behind to 30% and clears the window background, so the popup shows
        // over the previous screen.
        val window = this.window
        val windowLayoutParams = window.attributes
        windowLayoutParams.dimAmount = 0.3f
        window.attributes = windowLayoutParams
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        super.onCreate(savedInstanceState)

        if (hideNav) {
            hideAppbar()
        } else {
            showAppbar(pageTitle)
        }

        logger.du("bundle_webview", "WebViewScancodePopup_onCreate", "url", url, "timestamp", System.currentTimeMillis())

        // With a null URL nothing is built or requested, and the activity finishes.
        url?.let { url ->
            scannerGroup
            // The camera starts only from this grant callback here; onResume also resumes the
            // scanner.
            wdPermission.request(object : VDCommonPDefaultListener() {
                override fun onPermissionGranted() {
                    scanner.resume()
                }
            }, Manifest.permission.CAMERA)

            loadUrl(url)
        } ?: run {
            finish()
        }
    }

    private fun hideAppbar() {
        // topbar may be null, but layout_appbar is looked up without a null check and must exist
        // in the layout.
        topbar?.visibility = View.GONE
        findViewById<View>(R.id.layout_appbar).visibility = View.GONE
    }

    private fun showAppbar(title: String?) {
        topbar?.also {
            it.visibility = View.VISIBLE
            it.title = title
        }
        findViewById<View>(R.id.layout_appbar).visibility = View.VISIBLE
    }

    /**
     * 创建weview
     *
     * */
    private fun createWebView(context: Activity): WDWebCreator {

        // The JSBridge interceptor and its CallbackManager are created only when the context is a
        // FragmentActivity; otherwise both fields stay null and no plugins are added.
        val webCreator = WDWebCreator.with(context)
                .setLayoutParent(webviewContainer, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                .apply {
                    if (context is FragmentActivity) {
                        val manager = CallbackManager()
                        callbackManager = manager
                        val interceptor = JSBridgeInterceptor(context, manager)
                        jsBridgeInterceptor = interceptor
                        setProtocolInterceptor(interceptor)
                    }
                }
                .setDownloadListener(WebDownloadListener(context))
                .setLongClickCallback(WebLongClickListener(context))
                .setLoadListener(object : ILoadListener {
                    /**
                     * 开始加载H5地址时调用
                     * @param view      WebView对象
                     * @param url       要加载的H5地址
                     * @param favicon   页面图标
                     */
                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        logger.du("bundle_webview", "WebViewScancodePopup_onPageStarted", "url", url, "timestamp", System.currentTimeMillis())
                    }

                    /**
                     * 当H5页面加载完毕时回调
                     * @param view      WebView对象
                     * @param url       H5地址
                     */
                    override fun onPageFinished(view: WebView?, url: String?) {
                        logger.du("bundle_webview", "WebViewScancodePopup_onPageFinished", "url", url, "timestamp", System.currentTimeMillis())
                    }

                    /**
                     * 当H5页面加载进度发生变化时回调
                     * @param view          WebView对象
                     * @param newProgress   加载进度
                     */
                    override fun onProgressChanged(view: WebView?, newProgress: Int) {
                        logger.d("@->> newProgress $newProgress")
                    }

                    /**
                     * 是否由WebView接管Url跳转逻辑
                     * @param view      webview对象
                     * @param url       要跳转的URL
                     * @return 始终返回true，由当前WebView加载该URL
                     */
                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                        logger.iu("bundle_webview", "WebViewScancodePopup_shouldOverrideUrlLoading", "url", url, "timestamp", System.currentTimeMillis())
                        // Every navigation is loaded in this same view and reported as handled.
                        // Links clicked in the page therefore skip the bridge and outer-link
                        // checks in loadUrl.
                        view?.loadUrl(url)
                        return true
                    }

                    /**
                     * 更新访问历史
                     */
                    override fun doUpdateVisitedHistory() {

                    }

                    /**
                     * H5地址请求获取地理位置时回调
                     */
                    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissionsCallback?) {

                    }

                    /**
                     * 获取H5页面title
                     * @param title H5页面title
                     */
                    override fun onReceivedTitle(view: WebView?, title: String?) {

                    }
                })
                .createWDWeb()

        // Plugins can only be added after createWDWeb has run the apply block above that sets
        // jsBridgeInterceptor.
        jsBridgeInterceptor?.apply {
            addPlugin(d(this@WebViewScancodePopup, callbackManager))
            addPlugin(j(this@WebViewScancodePopup, callbackManager))
        }

        // Clearing the background colour and setting the drawable alpha to 0 stops the page from
        // drawing an opaque backdrop.
        webCreator.webView.setBackgroundColor(Color.TRANSPARENT)
        webCreator.webView.background.setAlpha(0)
        webCreator .getWebView()
                .setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        // 混合模式
        webCreator.webView.settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)

        // 禁止访问文件
        webCreator.webView.settings.setAllowFileAccess(false)

        // 隐藏滚动条
        webCreator.webView.setVerticalScrollBarEnabled(false)
        webCreator.webView.setHorizontalScrollBarEnabled(false)

        // 允许调试
        WebView.setWebContentsDebuggingEnabled((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)

        return webCreator
    }

    /**
     * 加载url
     * @param url   要加载的H5地址
     */
    private fun loadUrl(url: String?) {
        // The || short-circuits, so handleOuterLink runs only when the bridge did not claim the
        // URL. A claimed URL closes the popup instead of being loaded.
        url ?: return
        if (handleBridgeUrl(url) || handleOuterLink(url)) {
            this.finish()
            return
        }
        webviewCreator.webView?.loadUrl(url)
    }

    /**
     * 判断是否是jsbridge规定的url，是则交由jsbridge处理
     *
     * @param msg 要判断的url
     * @return 是否已由jsbridge处理
     */
    fun handleBridgeUrl(msg: String): Boolean {
        // Returns false while jsBridgeInterceptor is null. The safe call stops evaluation before
        // webviewCreator is touched.
        logger.wu("bundle_webview", "WebViewScancodePopup_handleBridgeUrl", "msg", msg, "timestamp", System.currentTimeMillis())
        return jsBridgeInterceptor?.handleBridgeUrl(webviewCreator.getWebView()?.url, msg, object : ILoader {
            override fun loadUrl(url: String?) {
                // The loader lets the interceptor load any follow-up URL into this same WebView.
                webviewCreator.webView.loadUrl(url)
            }
        }) ?: false
    }

    private fun handleOuterLink(url: String): Boolean {
        // Any URL that isNetUrl rejects returns true, and the popup closes, whether or not another
        // app was launched. A URL that isNetUrl accepts returns false and is loaded.
        if (!WDHttpUtils.isNetUrl(url)) {
            if (WDWebPageHelper.isJumpOutAppScheme(url)) {
                WebViewUtil.launchOtherApp(this, url)
                logger.wu("bundle_webview", "WebViewScancodePopup_launchOtherApp", "url", url, "timestamp", System.currentTimeMillis())
            }
            if (!WDHttpUtils.isNetUrl(url)) {
                logger.wu("bundle_webview", "WebViewScancodePopup_isNetUrl", "msg", "对于非http/https协议，需要屏蔽跳转", "timestamp", System.currentTimeMillis())
                return true
            }
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        // The camera is paired with the lifecycle: it resumes here and pauses in onPause.
        scanner.resume()
    }

    override fun onPause() {
        super.onPause()
        scanner.pause()
    }

    /**
     * Both fields are assigned only inside createWebView. Their null initializers run in the
     * constructor, before any lazy access, so they do not overwrite those values.
     */
    private var callbackManager: CallbackManager? = null
    private var jsBridgeInterceptor: JSBridgeInterceptor? = null

    /*
     *  处理用户交互
     * */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back first walks the WebView history. With no history, the key goes to the scanner and
        // then to the default handling, which closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            val webView = webviewCreator.getWebView() ?: return super.onKeyDown(keyCode, event)
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
        }
        return this.scanner.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    override fun finish() {
        super.finish()
        logger.wu("bundle_webview", "WebViewScancodePopup_finish", "url", url, "timestamp", System.currentTimeMillis())
        // Replaces the default exit animation with a fade.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    fun playVibrate() {
        val vibrator = this.getSystemService(VIBRATOR_SERVICE) as Vibrator
        // Vibrates once for 150 ms.
        vibrator.vibrate(150)
    }

    fun callH5ByCmd(module: String = "h5_barcode_scan", cmd: String, param: JSONObject) {
        // JSBridge builds the call script, and the loader runs it with evaluateJavascript; no
        // result callback is registered. If there is no WebView, the call is dropped.
        JSBridge.create(this)
                .callH5(module, cmd, param, object : ILoader {
                    override fun loadUrl(script: String?) {
                        webviewCreator.getWebView()?.evaluateJavascript(script, null)
                    }
                }, null)
    }

    private fun checkActive(): Boolean {
        // Camera calls are refused once the activity is finishing or destroyed.
        if (isFinishing || isDestroyed) {
            return false
        }
        return true
    }

    /**
     * The default is false, so calling setTorch with no argument turns the torch off.
     */
    fun setTorch(open: Boolean = false) {
        if (!checkActive()) {
            return
        }
        scanner.setTorch(open)
    }

    fun pauseScan() {
        if (!checkActive()) {
            return
        }
        scanner.pause()
    }

    fun resumeScan() {
        if (!checkActive()) {
            return
        }
        scanner.resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The torch is switched off after super.onDestroy on every destroy.
        scanner.setTorch(false)
    }

}
