/*
 * Builds, in code, the ContentView annotation for WebViewPopup: no app bar, shown as an overlay,
 * layout webview_dialog_webview and title 0. getContentView returns the same instance on every
 * call.
 */
package com.fenvolin.jalbelor.webview.plugin.service;

import com.fenvolin.lib.butterfork.BaseSecretary;
import com.fenvolin.lib.butterfork.annotation.ContentView;
import com.fenvolin.jalbelor.webview.R;

import java.lang.annotation.Annotation;

public class WebViewPopup_Secretary<T extends WebViewPopup> extends BaseSecretary<T> {
    private final ContentView contentView = new ContentView() {
        @Override
        public boolean appbar() {
            return false;
        }

        @Override
        public Class<? extends Annotation> annotationType() {
            return ContentView.class;
        }

        @Override
        public boolean overlay() {
            return true;
        }

        @Override
        public int value() {
            return R.layout.webview_dialog_webview;
        }

        @Override
        public int title() {
            return 0;
        }
    };

    public ContentView getContentView() {
        return this.contentView;
    }
}
