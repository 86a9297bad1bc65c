/*
 * Supplies BaseSecretary with one fixed ContentView for BaseWebViewActivity and its subclasses,
 * built in code as an anonymous implementation of the annotation interface.
 */
package com.fenvolin.jalbelor.webview.ui.activity;

import com.fenvolin.lib.butterfork.BaseSecretary;
import com.fenvolin.lib.butterfork.annotation.ContentView;
import com.fenvolin.jalbelor.webview.R;

import java.lang.annotation.Annotation;

public class BaseWebViewActivity_Secretary<T extends BaseWebViewActivity> extends BaseSecretary<T> {

    /**
     * Created once per secretary and returned by every getContentView call, it names the base
     * web-view layout, a title resource of 0, and sets both appbar and overlay to true.
     */
    private final ContentView contentView = new ContentView() {

        @Override
        public Class<? extends Annotation> annotationType() {
            return ContentView.class;
        }

        @Override
        public int value() {
            return R.layout.webview_base_activity;
        }

        @Override
        public int title() {
            return 0;
        }

        @Override
        public boolean appbar() {
            return true;
        }

        @Override
        public boolean overlay() {
            return true;
        }
    };

    @Override
    public ContentView getContentView() {
        return contentView;
    }
}
