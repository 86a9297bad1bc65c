/*
 * Routes custom-scheme bridge URLs from web pages into a JSBridge that dispatches them to native
 * plugins. The constructor builds the bridge with a fixed plugin set sharing the activity and
 * CallbackManager. It also installs a security check that reads an on/off flag and a domain
 * pattern from remote app config. handle() forwards each bridge URL together with the page's
 * current URL, and plugins answer by loading a URL into the WebView through the ILoader. The host
 * must forward activity results through onActivityResult so plugins that started activities get
 * them, and extensionConfig adds the bridge's user-agent field to the web view setup.
 */
package com.fenvolin.jalbelor.webview.web;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;

import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.payment.jsplugin.MiniAppPlugin;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.FeedbackPlugin;
import com.fenvolin.jalbelor.webview.plugin.WebPlugin;
import com.fenvolin.jalbelor.webview.plugin.common.ActionPlugin;
import com.fenvolin.jalbelor.webview.plugin.common.CallWeChatPlugin;
import com.fenvolin.jalbelor.webview.plugin.common.CopyTextPlugin;
import com.fenvolin.jalbelor.webview.plugin.common.LoadingPlugin;
import com.fenvolin.jalbelor.webview.plugin.common.OuterLinkPlugin;
import com.fenvolin.jalbelor.webview.plugin.common.PopOpenPagePlugin;
import com.fenvolin.jalbelor.webview.plugin.common.PopWebViewPlugin;
import com.fenvolin.jalbelor.webview.plugin.common.PreventCheatPlugin;
import com.fenvolin.jalbelor.webview.plugin.message.DefaultMessagePlugin;
import com.fenvolin.jalbelor.webview.plugin.page.DefaultPagePlugin;
import com.fenvolin.jalbelor.webview.plugin.page.PageServicePlugin;
import com.fenvolin.jalbelor.webview.plugin.service.DefaultServicePlugin;
import com.fenvolin.jalbelor.webview.plugin.service.IMChatServicePlugin;
import com.fenvolin.jalbelor.webview.plugin.service.LocationPlugin;
import com.fenvolin.jalbelor.webview.plugin.service.NativeServicePlugin;
import com.fenvolin.jalbelor.webview.plugin.service.RequestPlugin;
import com.fenvolin.jalbelor.webview.plugin.service.SharePlugin;
import com.fenvolin.jalbelor.webview.plugin.service.ShopInfoPlugin;
import com.fenvolin.jalbelor.webview.plugin.service.TokenCookiePlugin;
import com.fenvolin.jalbelor.webview.plugin.service.UserCertPlugin;
import com.fenvolin.jalbelor.webview.plugin.service.VideoServicePlugin;
import com.fenvolin.jalbelor.webview.plugin.weex.AccountServicePlugin;
import com.fenvolin.jalbelor.webview.plugin.weex.ShopPlugin;
import com.fenvolin.jalbelor.webview.plugin.weex.WeexMultiplePlugin;
import com.fenvolin.jalbelor.webview.plugin.weex.WeexPlugin;
import com.tencent.smtt.sdk.WebView;
import com.qualator.framework.Framework;
import com.qualator.lib.face.FacePlugin;
import com.qualator.lib.face.OCRPlugin;
import com.qualator.lib.wdjsbridge.core.JSBridge;
import com.qualator.lib.wdjsbridge.core.Protocol;
import com.qualator.lib.wdjsbridge.interfaces.ILoader;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;
import com.qualator.lib.wdjsbridge.security.ISecurityCheck;
import com.qualator.lib.webview.WDWebCreator;
import com.qualator.lib.webview.external.IProtocolInterceptor;

/**
 * JS-Native接口拦截
 */
public class JSBridgeInterceptor implements IProtocolInterceptor {

    /**
     * The logger tag matches the fragment's, so bridge traffic appears under that tag.
     */
    private Logger LOGGER = LoggerFactory.getLogger("WebViewFragment");

    /**
     * Created once in the constructor; addPlugin, handleBridgeUrl and onActivityResult all
     * delegate to this same instance.
     */
    private JSBridge mJSBridge;

    /**
     * Fallback domain pattern, used when remote config gives no jsBridgeURL value. It matches an
     * http or https scheme, any number of subdomain labels, one of the listed names and a com,
     * net, cn or com.cn suffix. After that comes an optional tail starting with a character from
     * the last group, such as a path, query, fragment or port. The trailing $ means the whole URL
     * must match.
     */
    public static final String DEAFAULT_WHITE_LIST = "^(http|https)://([^/\\?#]+\\.)*((vdian|weidian|koudai|youshop|geilicdn|qq|ruyu|alipay|91ruyu|bibikan|duiba|duibapre|fangxin" +
            "|ynet|youshop01|youshop02|youshop03|youshop04|youshop05|youshop06|youshop07|youshop08|youshop09|youshop10|kou6ai|xihuan)\\.(com|net|cn|com.cn))([\\?|#|/|:].*)?$";

    /**
     * Every plugin gets the same activity and CallbackManager, except LoadingPlugin, which also
     * gets null as its third argument, and the face, OCR and mini-app plugins, which take the
     * activity alone or twice.
     */
    public JSBridgeInterceptor(FragmentActivity activity, CallbackManager manager) {
        mJSBridge = JSBridge.create(activity)
                .addPlugin(new ActionPlugin(activity, manager))
                .addPlugin(new CallWeChatPlugin(activity, manager))
                .addPlugin(new CopyTextPlugin(activity, manager))
                .addPlugin(new OuterLinkPlugin(activity, manager))
                .addPlugin(new PopWebViewPlugin(activity, manager))
                .addPlugin(new PreventCheatPlugin(activity, manager))
                .addPlugin(new DefaultMessagePlugin(activity, manager))
                .addPlugin(new SharePlugin(activity, manager))
                .addPlugin(new LocationPlugin(activity, manager))
                .addPlugin(new TokenCookiePlugin(activity, manager))
                .addPlugin(new UserCertPlugin(activity, manager))
                .addPlugin(new ShopInfoPlugin(activity, manager))
                .addPlugin(new IMChatServicePlugin(activity, manager))
                .addPlugin(new VideoServicePlugin(activity, manager))
                .addPlugin(new DefaultServicePlugin(activity, manager))
                .addPlugin(new ShopPlugin(activity, manager))
                .addPlugin(new AccountServicePlugin(activity, manager))
                .addPlugin(new LoadingPlugin(activity, manager, null))
                .addPlugin(new FeedbackPlugin(activity, manager))
                .addPlugin(new DefaultPagePlugin(activity, manager))
                .addPlugin(new PageServicePlugin(activity, manager))
                .addPlugin(new PopOpenPagePlugin(activity, manager))
                .addPlugin(new RequestPlugin(activity, manager))
                .addPlugin(new NativeServicePlugin(activity, manager))
                .addPlugin(new WeexPlugin(activity, manager))
                .addPlugin(new WeexMultiplePlugin(activity, manager))
                .addPlugin(new WebPlugin(activity, manager))
                .addPlugin(new FacePlugin(activity, activity))
                .addPlugin(new OCRPlugin(activity, activity))
                .addPlugin(new MiniAppPlugin(activity));
        // getWhiteDomainConfig reads config on every call instead of caching it, so remote changes
        // to the switch or pattern apply without rebuilding the bridge.
        mJSBridge.setSecurityCheck(new ISecurityCheck() {
            @Override
            public Pair<Boolean, String> getWhiteDomainConfig() {
                // The switch defaults to "1"; any other configured value, such as "0", yields
                // false.
                boolean isEnable = "1".equals(AppConfigAgent.getConfigParamsByDefault(Framework.appContext(), "1", "jump_white_list", "jsBridgeWhiteList", "urlWhiteOnOff"));
                String whiteDomains = AppConfigAgent.getConfigParamsByDefault(Framework.appContext(), DEAFAULT_WHITE_LIST, "jump_white_list", "jsBridgeWhiteList", "jsBridgeURL");
                // An empty pattern from config makes the method return null instead of a pair, so
                // the flag is not reported either.
                if (!TextUtils.isEmpty(whiteDomains)) {
                    return new Pair<>(isEnable, whiteDomains);
                }
                return null;
            }
        });
    }

    /**
     * Lets the host register extra plugins after construction on the same bridge instance.
     */
    public void addPlugin(IPlugin plugin){
        mJSBridge.addPlugin(plugin);
    }

    @Override
    public boolean handle(WebView webView, String url, String bridgeUrl) {
        handleBridgeUrl(webView.getUrl(), bridgeUrl, new ILoader() {
            @Override
            public void loadUrl(String bridgeUrl) {
                // Plugin replies come back as URLs loaded into the same WebView that sent the
                // request.
                webView.loadUrl(bridgeUrl);
            }
        });
        return true;
    }

    @Override
    public void extensionConfig(WDWebCreator config) {
        // Appends the bridge's user-agent field to the web view configuration.
        config.addUserAgent(JSBridge.userAgentField());
    }

    /**
     * Returns true only when bridgeUrl uses the kdbridge or kdweidian scheme, after dispatching
     * it. For example, an https URL returns false and nothing is loaded, so a caller can fall back
     * to its own handling.
     */
    public boolean handleBridgeUrl(String url, String bridgeUrl, ILoader loader) {
        LOGGER.i("handleBridgeUrl:" + bridgeUrl);
        // The scheme list appears in both the check and the dispatch call, so a new scheme has to
        // be added to both arrays.
        if (Protocol.isBridgeUrl(bridgeUrl, new String[]{"kdbridge", "kdweidian"})) {
            mJSBridge.handle(url, bridgeUrl, loader, new String[]{"kdbridge", "kdweidian"});
            return true;
        }
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        LOGGER.i("requestCode:" + requestCode + "--resultCode:" + resultCode + "--data:" + data);
        // Passes the result to the bridge, which hands it to whichever plugin expects this request
        // code.
        mJSBridge.onActivityResult(requestCode, resultCode, data);
    }
}
