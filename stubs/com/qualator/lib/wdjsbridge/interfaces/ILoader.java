// Stand-in for the JS bridge library's script loader (a WebView's loadUrl for "javascript:" answers).
package com.qualator.lib.wdjsbridge.interfaces;

public interface ILoader {
    void loadUrl(String url);
}
