/*
 * Parameter holder for saving a key/value pair under a scope, with an optional save time, salt,
 * repeat flag and age and size limits.
 */
package com.fenvolin.jalbelor.webview.model;

public class UNISaveThirdLocalDataServiceParams {
    public String key;
    public String value;
    public String scope;
    public Long saveTime;
    public String salt;
    /**
     * Stored as the string "0", not a boolean; the three-argument constructor keeps this default.
     */
    public String repeat = "0";
    /**
     * 7 * 24 * 3600 evaluates to 604800; only the full constructor overwrites this default and
     * maxDiskSize's 10.
     */
    public int maxDiskAge = 7 * 24 * 3600;
    public int maxDiskSize = 10;

    public UNISaveThirdLocalDataServiceParams() {
    }

    public UNISaveThirdLocalDataServiceParams(String key, String value, String scope) {
        this.key = key;
        this.value = value;
        this.scope = scope;
    }

    public UNISaveThirdLocalDataServiceParams(String key, String value,  String scope,Long saveTime, String salt, String repeat, int maxDiskAge, int maxDiskSize) {
        this.key = key;
        this.value = value;
        this.scope = scope;
        this.saveTime = saveTime;
        this.salt = salt;
        this.repeat = repeat;
        this.maxDiskAge = maxDiskAge;
        this.maxDiskSize = maxDiskSize;
    }

    @Override
    public String toString() {
        // key, scope, salt and repeat are printed inside single quotes, while value, saveTime and
        // the two limits are printed bare.
        return "UNISaveThirdLocalDataServiceParams{" +
                "key='" + key + '\'' +
                ", value=" + value +
                ", scope='" + scope + '\'' +
                ", saveTime=" + saveTime +
                ", salt='" + salt + '\'' +
                ", repeat='" + repeat + '\'' +
                ", maxDiskAge=" + maxDiskAge +
                ", maxDiskSize=" + maxDiskSize +
                '}';
    }
}
