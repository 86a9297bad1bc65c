// Stand-in for the company's logging library: writes to android.util.Log under the logger's tag.
package com.fenvolin.lib.log;

import android.util.Log;

public class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag == null || tag.isEmpty() ? "Logger" : tag;
    }

    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

    public String getTag() {
        return tag;
    }

    public void d(Object msg) {
        log(Log.DEBUG, msg, null);
    }

    public void d(Object msg, Throwable t) {
        log(Log.DEBUG, msg, t);
    }

    public void i(Object msg) {
        log(Log.INFO, msg, null);
    }

    public void i(Object msg, Throwable t) {
        log(Log.INFO, msg, t);
    }

    public void w(Object msg) {
        log(Log.WARN, msg, null);
    }

    public void w(Object msg, Throwable t) {
        log(Log.WARN, msg, t);
    }

    public void e(Object msg) {
        log(Log.ERROR, msg, null);
    }

    public void e(Object msg, Throwable t) {
        log(Log.ERROR, msg, t);
    }

    /** Structured ("upload") logs: module, action, then key/value pairs. */
    public void du(String module, String action, Object... keyValues) {
        log(Log.DEBUG, structured(module, action, keyValues), null);
    }

    public void iu(String module, String action, Object... keyValues) {
        log(Log.INFO, structured(module, action, keyValues), null);
    }

    public void wu(String module, String action, Object... keyValues) {
        log(Log.WARN, structured(module, action, keyValues), null);
    }

    public void eu(String module, String action, Object... keyValues) {
        log(Log.ERROR, structured(module, action, keyValues), null);
    }

    static String structured(String module, String action, Object... keyValues) {
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(module).append("] ").append(action);
        if (keyValues != null) {
            for (int i = 0; i < keyValues.length; i += 2) {
                sb.append(i == 0 ? " " : ", ").append(keyValues[i]);
                if (i + 1 < keyValues.length) {
                    sb.append('=').append(keyValues[i + 1]);
                }
            }
        }
        return sb.toString();
    }

    private void log(int priority, Object msg, Throwable t) {
        String text;
        if (msg instanceof Throwable && t == null) {
            text = Log.getStackTraceString((Throwable) msg);
        } else {
            text = String.valueOf(msg);
            if (t != null) {
                text = text + '\n' + Log.getStackTraceString(t);
            }
        }
        Log.println(priority, tag, text);
    }
}
