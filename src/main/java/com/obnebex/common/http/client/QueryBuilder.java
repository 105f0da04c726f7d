/*
 * Collects query parameters in a LinkedHashMap and joins them with '&', each key and value
 * URL-encoded as UTF-8.
 */
package com.obnebex.common.http.client;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a URL-encoded query string ("k1=v1&k2=v2") in the order the parameters were added. A
 * null value gives the bare key.
 */
public class QueryBuilder {

    private final Map<String, Object> params = new LinkedHashMap<>();

    public QueryBuilder add(String key, Object value) {
        // Adding a key again replaces its value but keeps its first position; returns this for
        // chaining.
        params.put(key, value);
        return this;
    }

    public String build() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(param.getKey()));
            // e.g. add("q", "a b").add("flag", null) builds "q=a+b&flag".
            if (param.getValue() != null) {
                query.append('=').append(encode(String.valueOf(param.getValue())));
            }
        }
        return query.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
