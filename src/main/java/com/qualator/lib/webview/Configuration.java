/*
 * Immutable settings for X5 init, filled through a Builder. newBuilder takes the context, the
 * chained setters record the app id and name, the forbid-init flag, the launch option and a trace
 * callback, and build copies them into final fields. Values left unset stay null or false, and
 * launchOption defaults to LAUNCH_DEFAULT.
 */
package com.qualator.lib.webview;

import android.content.Context;

/**
 * Settings of WDWebX5Initializer.init, made with {@link #newBuilder(Context)}.
 */
public class Configuration {

    /** launchOption: X5's default class loading. */
    public static final int LAUNCH_DEFAULT = 0;
    /** launchOption: X5's speedy class loader and dex loader service (faster first start). */
    public static final int LAUNCH_SPEEDY = 1;

    private final Context context;
    private final String appId;
    private final String appName;
    private final boolean forbidX5Init;
    private final int launchOption;
    private final ITbsTraceCallback tbsTraceCallback;

    private Configuration(Builder builder) {
        this.context = builder.context;
        this.appId = builder.appId;
        this.appName = builder.appName;
        this.forbidX5Init = builder.forbidX5Init;
        this.launchOption = builder.launchOption;
        this.tbsTraceCallback = builder.tbsTraceCallback;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    /** True: no X5 environment init at start; the core loads with the first web view. */
    public boolean isForbidX5Init() {
        return forbidX5Init;
    }

    public int getLaunchOption() {
        return launchOption;
    }

    public ITbsTraceCallback getTbsTraceCallback() {
        return tbsTraceCallback;
    }

    public static class Builder {
        private final Context context;
        private String appId;
        private String appName;
        private boolean forbidX5Init;
        /**
         * Starts at LAUNCH_DEFAULT, so a builder that never calls launchOption gives default class
         * loading.
         */
        private int launchOption = LAUNCH_DEFAULT;
        private ITbsTraceCallback tbsTraceCallback;

        /**
         * Package-private: outside this package, a builder comes only from newBuilder.
         */
        Builder(Context context) {
            this.context = context;
        }

        public Builder appIdentifier(String appId, String appName) {
            this.appId = appId;
            this.appName = appName;
            return this;
        }

        public Builder forbidX5Init(boolean forbid) {
            this.forbidX5Init = forbid;
            return this;
        }

        /**
         * The value is stored as given, with no range check. WDWebX5Initializer treats only
         * LAUNCH_SPEEDY specially, so any other number acts as the default.
         */
        public Builder launchOption(int option) {
            this.launchOption = option;
            return this;
        }

        public Builder tbsTraceCallback(ITbsTraceCallback callback) {
            this.tbsTraceCallback = callback;
            return this;
        }

        /**
         * Each call makes a new Configuration from the builder's current values, so one builder
         * can produce several.
         */
        public Configuration build() {
            return new Configuration(this);
        }
    }
}
