// Stand-in for the company's HTTP client URL type: wraps android.net.Uri, never null for a URL.
package com.jalnelix.android.lib.client.core;

import android.net.Uri;

public class HttpUrl {
    private final Uri uri;

    private HttpUrl(Uri uri) {
        this.uri = uri;
    }

    public static HttpUrl parse(String url) {
        return new HttpUrl(Uri.parse(url == null ? "" : url));
    }

    public boolean isHierarchical() {
        return uri.isHierarchical();
    }

    /** The decoded query parameter, or null when absent or the URL has no query part. */
    public String getQueryParameter(String name) {
        return uri.isHierarchical() ? uri.getQueryParameter(name) : null;
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
