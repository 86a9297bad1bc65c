/*
 * Holds one client trace: a name plus a mutable string map, filled with chained put calls and
 * printed as the enum name followed by the map.
 */
package com.qualator.lib.webview.util;

import java.util.HashMap;
import java.util.Map;

/**
 * One trace of the web view client: its name and string parameters.
 */
public class ParamInfo {

    public enum UT_NAME {
        UT_PAGE_FINISH,
        UT_PAGE_ERROR
    }

    public final UT_NAME mParamName;
    public final Map<String, String> mParamMap = new HashMap<>();

    public ParamInfo(UT_NAME name) {
        this.mParamName = name;
    }

    /**
     * Replaces any earlier value for the same key, then returns this for chaining.
     */
    public ParamInfo put(String key, String value) {
        mParamMap.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return mParamName + mParamMap.toString();
    }
}
