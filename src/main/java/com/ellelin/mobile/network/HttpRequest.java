package com.ellelin.mobile.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One HTTP request as handed to RequestExecutor: method, URL, timeout, content type and body.
 * Subclasses may override getUrl to give a fixed address.
 */
public class HttpRequest {

    /**
     * Sent when no type is set, e.g. by HttpFlusher's JSON record or a POST from native code
     * without a type.
     */
    private static final String DEFAULT_TYPE = "application/json; charset=utf-8";

    private final String method;

    private String url;

    private int timeOut;

    private String type = DEFAULT_TYPE;

    private byte[] content;

    // - - - - -

    public HttpRequest(final String method) {
        this.method = method;
    }

    // - - - - -

    public String getMethod() {
        return this.method;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    /**
     * The read timeout in milliseconds; 0 or less keeps the executor's own.
     */
    public int getTimeOut() {
        return this.timeOut;
    }

    public void setTimeOut(final int timeOut) {
        this.timeOut = timeOut;
    }

    public String getType() {
        return this.type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public byte[] getContent() {
        return this.content;
    }

    public void setContent(final byte[] content) {
        this.content = content;
    }

    /**
     * The string is sent as UTF-8.
     */
    public void setContent(final String content) {
        try {
            this.content = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            this.content = content.getBytes();
        }
    }

    // - - - - -

    /**
     * Joins key, value, key, value... as "k=v&k2=v2", each part URL-encoded as UTF-8.
     */
    protected static String urlEncode(final String[] keyValuePairs) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            if (i > 0) {
                sb.append('&');
            }
            sb.append(encode(keyValuePairs[i])).append('=').append(encode(keyValuePairs[i + 1]));
        }
        return sb.toString();
    }

    private static String encode(final String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

}
