// Stand-in for the app network library: real HTTP POST of a JSON body to <base_url>/<scope>/<api>/<version>.
package com.fenvolin.jalbelor.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.jalbelor.network.api.IRequestError;
import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.qualator.framework.Framework;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The base URL is the setting {"network":{"base_url":"http://host:port/api"}}; without it every request
 * fails through onFail. The answer must be {"status":{"code":0,"message":""},"result":...}: code 0 gives
 * onSuccess with "result" converted to the callback's type (String: the result's JSON text), any other
 * code, an HTTP error or an unreadable answer gives onFail. Callbacks run on the main thread.
 */
public class ApiExecManager {

    private static final ApiExecManager INSTANCE = new ApiExecManager();
    private static final int TIMEOUT_MS = 15000;

    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ApiExecManager");
        t.setDaemon(true);
        return t;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ApiExecManager getInstance() {
        return INSTANCE;
    }

    /** The configured base URL without a trailing '/', or null. */
    public static String getBaseUrl() {
        String base = AppConfigAgent.getConfigParams(Framework.appContext(), new String[]{"network", "base_url"});
        if (TextUtils.isEmpty(base)) {
            return null;
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    public <T> void asyncThorRequest(String scope, String api, String version, Map<String, ?> params,
                                     Callback.CommonCallback<T> callback) {
        asyncRequest(scope + "/" + api + "/" + version, params, resultType(callback), callback);
    }

    /** Like the other, with the result's type given (T). */
    public <T> void asyncThorRequest(String scope, String api, String version, Map<String, ?> params, Type type,
                                     Callback.CommonCallback<T> callback) {
        asyncRequest(scope + "/" + api + "/" + version, params, type, callback);
    }

    /** POSTs params as JSON to <base_url>/<path>; the result is converted to type. */
    public <T> void asyncRequest(String path, Map<String, ?> params, final Type type, final Callback.CommonCallback<T> callback) {
        final String base = getBaseUrl();
        if (base == null) {
            deliverFail(callback, new RequestError(-1, "no network base url set", false, ""));
            return;
        }
        final String url = base + "/" + path;
        final String body = JSON.toJSONString(params == null ? new JSONObject() : params);
        executor.execute(() -> {
            String text = "";
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                int http = conn.getResponseCode();
                InputStream in = http >= 400 ? conn.getErrorStream() : conn.getInputStream();
                text = in == null ? "" : readAll(in);
                conn.disconnect();
                if (http < 200 || http >= 300) {
                    deliverFail(callback, new RequestError(http, "HTTP " + http, false, text));
                    return;
                }
                JSONObject answer = JSON.parseObject(text);
                JSONObject status = answer == null ? null : answer.getJSONObject("status");
                if (status == null) {
                    deliverFail(callback, new RequestError(-1, "answer has no status", false, text));
                    return;
                }
                int code = status.getIntValue("code");
                if (code != 0) {
                    deliverFail(callback, new RequestError(code, status.getString("message"), true, text));
                    return;
                }
                final T result = convert(answer.get("result"), type);
                mainHandler.post(() -> {
                    callback.onSuccess(result);
                    callback.onFinished();
                });
            } catch (Exception e) {
                deliverFail(callback, new RequestError(-1, String.valueOf(e.getMessage()), false, text));
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T convert(Object result, Type type) {
        if (result == null) {
            return null;
        }
        if (type == String.class) {
            return (T) (result instanceof String ? result : JSON.toJSONString(result));
        }
        if (type == null || type == Object.class) {
            return (T) result;
        }
        return (T) JSON.parseObject(JSON.toJSONString(result), type);
    }

    /** T of the callback's CommonCallback<T>/DefaultCommonCallback<T>, or null when unknown. */
    private static Type resultType(Object callback) {
        Class<?> c = callback.getClass();
        while (c != null && c != Object.class) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == Callback.CommonCallback.class) {
                    Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                    return arg instanceof Class || arg instanceof ParameterizedType ? arg : null;
                }
            }
            Type sup = c.getGenericSuperclass();
            if (sup instanceof ParameterizedType && ((ParameterizedType) sup).getRawType() == Callback.DefaultCommonCallback.class) {
                Type arg = ((ParameterizedType) sup).getActualTypeArguments()[0];
                return arg instanceof Class || arg instanceof ParameterizedType ? arg : null;
            }
            c = c.getSuperclass();
        }
        return null;
    }

    private void deliverFail(final Callback.CommonCallback<?> callback, final IRequestError error) {
        mainHandler.post(() -> {
            callback.onFail(error);
            callback.onFinished();
        });
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    static class RequestError implements IRequestError {
        private final int code;
        private final String msg;
        private final boolean apiError;
        private final String all;

        RequestError(int code, String msg, boolean apiError, String all) {
            this.code = code;
            this.msg = msg;
            this.apiError = apiError;
            this.all = all == null ? "" : all;
        }

        @Override
        public int getErrorCode() {
            return code;
        }

        @Override
        public String getErrorMsg() {
            return msg;
        }

        @Override
        public boolean isApiError() {
            return apiError;
        }

        @Override
        public String getALLResult() {
            return all;
        }

        @Override
        public String toString() {
            return "RequestError{" + code + ", " + msg + "}";
        }
    }
}
