/*
 * Immutable value pairing an integer version with a path string, both fixed at construction and
 * only read afterwards.
 */
package com.qualator.lib.webview;

public class WDX5File {
    private final int version;
    private final String path;

    public WDX5File(int version, String path) {
        this.version = version;
        this.path = path;
    }

    public int getVersion() {
        return version;
    }

    public String getPath() {
        return path;
    }
}
