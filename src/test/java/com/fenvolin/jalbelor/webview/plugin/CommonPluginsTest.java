package com.fenvolin.jalbelor.webview.plugin;

import android.content.Intent;
import com.fenvolin.jalbelor.webview.ui.activity.BaseWebViewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CommonPluginsTest {
    @Test
    public void probe() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebViewActivity.class).putExtra("url", "https://h5.qq.com/a.html").putExtra("title", "T");
        BaseWebViewActivity a = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("PROBE view=" + a.getWebView().getView().getClass());
        a.handleBridgeUrl("kdbridge://WDJSBridge/statusBarHeight?param=%7B%7D&callbackId=cb1");
        ShadowLooper.idleMainLooper();
        android.webkit.WebView w = (android.webkit.WebView) a.getWebView().getView();
        System.out.println("PROBE last=" + Shadows.shadowOf(w).getLastLoadedUrl());
        System.out.println("PROBE js=" + Shadows.shadowOf(w).getLastEvaluatedJavascript());
        System.out.println("PROBE url=" + a.getWebView().getUrl() + " title=" + a.getTopbar().getTitle());
    }
}
