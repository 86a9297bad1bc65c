package com.fenvolin.jalbelor.webview.init;

/**
 * Interception settings of the web fragments; callers only build it (nothing is read yet).
 */
public class InterceptConfigBuilder {

    public InterceptConfigBuilder() {
    }

    public InterceptConfigBuilder build() {
        return this;
    }
}
