// Stand-in for the company's logging library: hands out Loggers that write to android.util.Log.
package com.fenvolin.lib.log;

public class LoggerFactory {
    private static final Logger DEFAULT = new Logger("jalbelor");

    public static Logger getDefaultLogger() {
        return DEFAULT;
    }

    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }
}
