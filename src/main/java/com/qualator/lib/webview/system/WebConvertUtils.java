/*
 * Converts Android system WebView types into the X5 SDK interface types, so callbacks from a
 * system WebView can be handled by code written for X5. Response conversion goes both ways and
 * builds a new object from the source's fields. Every other method goes one way: it wraps the
 * system object in an anonymous X5 implementation that forwards each call, so the wrapper shows
 * the original's current state and actions such as proceed, cancel, confirm and invoke settle the
 * original. Only the response converters check for null input.
 */
package com.qualator.lib.webview.system;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Build;
import android.webkit.GeolocationPermissions;
import android.webkit.WebResourceResponse;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;

import java.util.Map;

public class WebConvertUtils {

    /**
     * Builds a system response from an X5 one and returns null for null input. On API 21 and
     * above, the status code, reason phrase and headers are carried over along with the MIME type,
     * encoding and data; below it, only those last three are.
     */
    public static WebResourceResponse convertWebResourceResponse(final com.tencent.smtt.export.external.interfaces.WebResourceResponse response) {
        if (response == null) {
            return null;
        }

        // LOLLIPOP is API 21, the first level whose system response has the constructor with
        // status and headers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getStatusCode(), response.getReasonPhrase(), response.getResponseHeaders(), response.getData());
        }

        return new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData());
    }

    /**
     * Reverse of the converter above: builds an X5 response from a system one, with the same null
     * handling and the same API 21 split.
     */
    public static com.tencent.smtt.export.external.interfaces.WebResourceResponse convertWebResourceResponse(final WebResourceResponse response) {
        if (response == null) {
            return null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new com.tencent.smtt.export.external.interfaces.WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getStatusCode(), response.getReasonPhrase(), response.getResponseHeaders(), response.getData());
        }

        return new com.tencent.smtt.export.external.interfaces.WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData());
    }



    /**
     * Each getter reads the system request when it is called, so nothing is captured at conversion
     * time; the URL, frame, redirect, gesture, method and headers all come straight from it.
     */
    public static WebResourceRequest convertWebResourceRequest(final android.webkit.WebResourceRequest request ) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return request.getUrl();
            }

            @Override
            public boolean isForMainFrame() {
                return request.isForMainFrame();
            }

            @Override
            public boolean isRedirect() {
                return request.isRedirect();
            }

            @Override
            public boolean hasGesture() {
                return request.hasGesture();
            }

            @Override
            public String getMethod() {
                return request.getMethod();
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return request.getRequestHeaders();
            }
        };
    }


    /**
     * The code and description are fetched from the system error on each call, not copied when
     * converting.
     */
    public static  WebResourceError convertWebResourceError( final android.webkit.WebResourceError error) {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return error.getErrorCode();
            }

            @Override
            public CharSequence getDescription() {
                return error.getDescription();
            }
        };
    }



    /**
     * proceed and cancel on the wrapper resolve the original system handler, so X5-typed SSL
     * logic, such as the cancel paths in WDWebViewClient, can settle a system WebView's SSL error.
     */
    public static  SslErrorHandler convertSslErrorHandler(final android.webkit.SslErrorHandler handler) {
        return new SslErrorHandler() {
            @Override
            public void proceed() {
                handler.proceed();
            }

            @Override
            public void cancel() {
                handler.cancel();
            }
        };
    }

    /**
     * addError changes the wrapped system error itself, so flags added through the wrapper are
     * seen by every other holder of that error.
     */
    public static  SslError convertSslError(final android.net.http.SslError error) {
        return new SslError() {
            @Override
            public SslCertificate getCertificate() {
                return error.getCertificate();
            }

            @Override
            public boolean addError(int errorType)  {
                return error.addError(errorType);
            }

            @Override
            public boolean hasError(int errorType)  {
                return error.hasError(errorType);
            }

            @Override
            public int getPrimaryError()  {
                return error.getPrimaryError();
            }

            @Override
            public String getUrl()  {
                return error.getUrl();
            }
        };
    }



    /**
     * Both confirm forms and cancel settle the original system prompt; confirm with a value passes
     * that value unchanged.
     */
    public static JsPromptResult convertJsPromptResult(final android.webkit.JsPromptResult result) {
        return new JsPromptResult() {
            @Override
            public void confirm(String value) {
                result.confirm(value);
            }

            @Override
            public void cancel() {
                result.cancel();
            }

            @Override
            public void confirm() {
                result.confirm();
            }
        };
    }

    public static ConsoleMessage convertConsoleMessage(final android.webkit.ConsoleMessage message) {
        return new ConsoleMessage() {
            // Maps each system level to the X5 level of the same name; any other value, null
            // included, falls through to DEBUG.
            @Override
            public MessageLevel messageLevel() {
                if (message.messageLevel() == android.webkit.ConsoleMessage.MessageLevel.DEBUG) {
                    return MessageLevel.DEBUG;
                } else if (message.messageLevel() == android.webkit.ConsoleMessage.MessageLevel.ERROR) {
                    return MessageLevel.ERROR;
                } else if (message.messageLevel() == android.webkit.ConsoleMessage.MessageLevel.LOG) {
                    return MessageLevel.LOG;
                } else if (message.messageLevel() == android.webkit.ConsoleMessage.MessageLevel.TIP) {
                    return MessageLevel.TIP;
                } else if (message.messageLevel() == android.webkit.ConsoleMessage.MessageLevel.WARNING) {
                    return MessageLevel.WARNING;
                }
                return MessageLevel.DEBUG;
            }

            @Override
            public String message() {
                // The text, source and line are read from the system message on each call.
                return message.message();
            }

            @Override
            public String sourceId() {
                return message.sourceId();
            }

            @Override
            public int lineNumber() {
                return message.lineNumber();
            }
        };
    }

    /**
     * The origin and both flags reach the system callback unchanged, so the system applies the
     * allow and retain choice.
     */
    public static GeolocationPermissionsCallback convertGeolocationPermissionsCallback(final GeolocationPermissions.Callback callback) {
        return new GeolocationPermissionsCallback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                callback.invoke(origin, allow, retain);
            }
        };
    }


    /**
     * The type parameter carries over unchanged, so a value received by the wrapper reaches the
     * system callback with no conversion.
     */
    public static  <T> ValueCallback<T> convertValueCallback(final android.webkit.ValueCallback<T> valueCallback) {
        return new ValueCallback<T>() {
            @Override
            public void onReceiveValue(T value) {
                valueCallback.onReceiveValue(value);
            }
        };
    }


    /**
     * Each getter and createIntent read from the system params on each call, so the mode, accept
     * types and capture flag match the system values.
     */
    public static WebChromeClient.FileChooserParams convertFileChooserParams(final android.webkit.WebChromeClient.FileChooserParams params) {
        return new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return params.getMode();
            }

            @Override
            public String[] getAcceptTypes() {
                return params.getAcceptTypes();
            }

            @Override
            public boolean isCaptureEnabled() {
                return params.isCaptureEnabled();
            }

            @Override
            public CharSequence getTitle() {
                return params.getTitle();
            }

            @Override
            public String getFilenameHint() {
                return params.getFilenameHint();
            }

            @Override
            public Intent createIntent() {
                return params.createIntent();
            }
        };
    }


    /**
     * Hiding through the wrapper reaches the system callback, so X5-facing code can dismiss a
     * custom view shown by a system WebView.
     */
    public static IX5WebChromeClient.CustomViewCallback convertCustomViewCallback(final android.webkit.WebChromeClient.CustomViewCallback callback) {
        return new IX5WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                callback.onCustomViewHidden();
            }
        };
    }
}
