/*
 * Drives one Robolectric run that opens the web view activity the way the host does and prints
 * what it sees. It prints the application class and the start's log lines, and applies an optional
 * JSON config. It then starts BaseWebViewActivity with url and title extras read from system
 * properties and lets the main looper settle. Finally it prints the top bar state and menu items
 * and saves a drawing of the window.
 */
package com.fenvolin.jalbelor.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;

import com.fenvolin.jalbelor.webview.ui.activity.BaseWebViewActivity;
import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.fenvolin.lib.design.widget.appbar.Topbar;
import com.qualator.framework.Framework;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the host creates WebViewApp, then BaseWebViewActivity opens the URL given with
 * -Durl (and -Dtitle, and settings as JSON with -Dconfig); prints what the start did and what the screen shows, and writes target/screen.png.
 * Not part of the test suite (its name matches no test pattern); run it with -Dtest=StartScreen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartScreen {

    @Test
    public void start() throws Exception {
        System.out.println("== application start ==");
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName()
                + ", Framework.app(): " + (Framework.app() != null));
        // ShadowLog holds what the application start logged, so this shows that output before any
        // page opens.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("log " + item.tag + ": " + item.msg);
        }

        // Applied before the activity is built, so the config is in place for the whole setup.
        if (System.getProperty("config") != null) {
            AppConfigAgent.setConfig(new JSONObject(System.getProperty("config")));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebViewActivity.class);
        intent.putExtra("url", System.getProperty("url", "https://h5.qq.com/page.html"));
        if (System.getProperty("title") != null) {
            intent.putExtra("title", System.getProperty("title"));
        }
        // setup runs create, start, postCreate, resume and visible in turn, so the page load
        // begins before the looper idles.
        BaseWebViewActivity activity = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
        // The first idle runs work the start posted. invalidateOptionsMenu then asks for a menu
        // rebuild, and the second idle carries it out, so the printed menu matches the rebuilt
        // one.
        ShadowLooper.idleMainLooper();
        activity.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();

        Topbar topbar = activity.getTopbar();
        System.out.println("== screen ==");
        System.out.println("title: " + topbar.getTitle());
        System.out.println("loaded URL: " + activity.getWebView().getUrl());
        System.out.println("top bar: " + (topbar.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + ", progress " + (topbar.isProgressShown() ? "shown" : "hidden"));
        Menu menu = topbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu item: " + menu.getItem(i).getTitle());
        }

        View root = activity.getWindow().getDecorView();
        // The decor view is sized from the qualifiers' screen, and NATIVE graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create the target directory; it must already exist.
        File png = new File("target", "screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
