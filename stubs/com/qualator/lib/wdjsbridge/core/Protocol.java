// Stand-in for the JS bridge library's URL protocol:
// <scheme>://<module>/<identifier>?param=<URL-encoded JSON object>&callbackId=<id>
package com.qualator.lib.wdjsbridge.core;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Protocol {
    public static final String DEFAULT_SCHEME = "kdbridge";
    public static final String KEY_PARAM = "param";
    public static final String KEY_CALLBACK_ID = "callbackId";

    /** One parsed bridge call; param is the raw (decoded) JSON text or null. */
    public static class Request {
        public String scheme;
        public String module;
        public String identifier;
        public String param;
        public String callbackId;
    }

    /** True when the URL's scheme (case-insensitive) is one of the given ones (kdbridge when none given). */
    public static boolean isBridgeUrl(String url, String[] schemes) {
        String scheme = schemeOf(url);
        if (scheme == null) {
            return false;
        }
        if (schemes == null || schemes.length == 0) {
            return DEFAULT_SCHEME.equalsIgnoreCase(scheme);
        }
        for (String s : schemes) {
            if (s != null && s.equalsIgnoreCase(scheme)) {
                return true;
            }
        }
        return false;
    }

    /** Parses a bridge URL; null when it is not one of the schemes or has no module. */
    public static Request parse(String url, String[] schemes) {
        if (!isBridgeUrl(url, schemes)) {
            return null;
        }
        Request request = new Request();
        request.scheme = schemeOf(url);
        String rest = url.substring(url.indexOf(':') + 1);
        while (rest.startsWith("/")) {
            rest = rest.substring(1);
        }
        int hash = rest.indexOf('#');
        if (hash >= 0) {
            rest = rest.substring(0, hash);
        }
        String query = null;
        int q = rest.indexOf('?');
        if (q >= 0) {
            query = rest.substring(q + 1);
            rest = rest.substring(0, q);
        }
        int slash = rest.indexOf('/');
        request.module = decode(slash >= 0 ? rest.substring(0, slash) : rest);
        String identifier = slash >= 0 ? rest.substring(slash + 1) : "";
        while (identifier.endsWith("/")) {
            identifier = identifier.substring(0, identifier.length() - 1);
        }
        request.identifier = decode(identifier);
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = decode(eq >= 0 ? pair.substring(0, eq) : pair);
                String value = eq >= 0 ? decode(pair.substring(eq + 1)) : "";
                if (KEY_PARAM.equals(key)) {
                    request.param = value;
                } else if (KEY_CALLBACK_ID.equals(key)) {
                    request.callbackId = value;
                }
            }
        }
        if (request.module == null || request.module.isEmpty()) {
            return null;
        }
        return request;
    }

    private static String schemeOf(String url) {
        if (url == null) {
            return null;
        }
        int colon = url.indexOf(':');
        if (colon <= 0) {
            return null;
        }
        return url.substring(0, colon).trim();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
