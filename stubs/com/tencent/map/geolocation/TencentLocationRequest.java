// Stand-in for the Tencent map location SDK's request options (not served here).
package com.tencent.map.geolocation;

/**
 * Holds chained request options. GPS defaults to allowed and the interval to ten seconds.
 */
public class TencentLocationRequest {
    public static final int REQUEST_LEVEL_POI = 4;

    private int requestLevel;
    private boolean allowGPS = true;
    private boolean allowCache = true;
    private long interval = 10000;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setRequestLevel(int level) {
        this.requestLevel = level;
        return this;
    }

    public TencentLocationRequest setAllowGPS(boolean allowGPS) {
        this.allowGPS = allowGPS;
        return this;
    }

    public TencentLocationRequest setAllowCache(boolean allowCache) {
        this.allowCache = allowCache;
        return this;
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public int getRequestLevel() { return requestLevel; }
    public boolean isAllowGPS() { return allowGPS; }
    public boolean isAllowCache() { return allowCache; }
    public long getInterval() { return interval; }
}
