// Stand-in for the company's analytics (UT) event: id, three args and extra args, built by a builder.
package com.jalnelix.android.lib.ut.api;

import java.util.HashMap;
import java.util.Map;

public class UTEventInfo {
    private final int eventId;
    private final String arg1;
    private final String arg2;
    private final String arg3;
    private final Map<String, Object> args;

    private UTEventInfo(Builder b) {
        eventId = b.eventId;
        arg1 = b.arg1;
        arg2 = b.arg2;
        arg3 = b.arg3;
        args = b.args;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getEventId() {
        return eventId;
    }

    public String getArg1() {
        return arg1;
    }

    public String getArg2() {
        return arg2;
    }

    public String getArg3() {
        return arg3;
    }

    public Map<String, Object> getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return "event " + eventId + " arg1=" + arg1 + " arg2=" + arg2 + " arg3=" + arg3 + " args=" + args;
    }

    public static class Builder {
        private int eventId;
        private String arg1;
        private String arg2;
        private String arg3;
        private final Map<String, Object> args = new HashMap<>();

        public Builder setEventId(int eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder setArg1(String arg1) {
            this.arg1 = arg1;
            return this;
        }

        public Builder setArg2(String arg2) {
            this.arg2 = arg2;
            return this;
        }

        public Builder setArg3(String arg3) {
            this.arg3 = arg3;
            return this;
        }

        public Builder setArgs(Map<String, ?> args) {
            if (args != null) {
                this.args.putAll(args);
            }
            return this;
        }

        public UTEventInfo build() {
            return new UTEventInfo(this);
        }
    }
}
