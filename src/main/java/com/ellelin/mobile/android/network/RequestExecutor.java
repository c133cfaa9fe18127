/*
 * Runs HttpRequests over one OkHttp client configured from Configuration, with retry and connect
 * and read timeouts in milliseconds. execute builds the URL on the calling thread: GET content is
 * appended as a query string and the scheme is rewritten to match configuration.secure. The
 * blocking call then runs on an AsyncExecutor worker. Responses are read completely before the
 * result or an error code is handed to the handler through RenderingThreadRunner.
 */
package com.ellelin.mobile.android.network;

import com.ellelin.mobile.network.Configuration;
import com.ellelin.mobile.network.HttpRequest;
import com.ellelin.mobile.network.HttpResponse;
import com.ellelin.mobile.network.HttpResponseHandler;
import com.ellelin.mobile.utils.RenderingThreadRunner;
import com.ellelin.mobile.utils.StreamUtils;
import com.ellelin.mobile.utils.async.AsyncExecutor;
import com.ellelin.mobile.utils.async.AsyncTask;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class RequestExecutor {
    private final OkHttpClient client;
    private final AsyncExecutor asyncExecutor;
    private final RenderingThreadRunner renderingThreadRunner;

    private final Configuration configuration;

    public RequestExecutor() {
        this(new Configuration.Builder().build());
    }

    public RequestExecutor(Configuration configuration) {
        this.configuration = configuration;
        final OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                .retryOnConnectionFailure(configuration.retryOnConnectionFailure)
                .connectTimeout(configuration.connectionTimeOut, TimeUnit.MILLISECONDS)
                .readTimeout(configuration.readTimeOut, TimeUnit.MILLISECONDS);

        client = builder.build();

        asyncExecutor = new AsyncExecutor();
        renderingThreadRunner = new RenderingThreadRunner();
    }

    public void execute(final HttpRequest httpRequest, final HttpResponseHandler httpResponseHandler) {
        // A request with no URL never reaches the network; the handler gets REQUEST_WITHOUT_URL on
        // the rendering thread.
        if (httpRequest.getUrl() == null) {
            if (httpResponseHandler != null) {
                renderingThreadRunner.run(new Runnable() {
                    @Override
                    public void run() {
                        // Error codes are passed as enum ordinals, so reordering ErrorCodes
                        // changes the numbers handlers receive.
                        httpResponseHandler.onFailed(HttpResponseHandler.ErrorCodes.REQUEST_WITHOUT_URL.ordinal());
                    }
                });
            }
            return;
        }

        final String method = httpRequest.getMethod();
        final Request.Builder builder = new Request.Builder();
        if (method.equalsIgnoreCase("GET")) {
            String query = "";
            byte[] byteArrayBody = httpRequest.getContent();
            if (byteArrayBody != null && byteArrayBody.length > 0) {
                // The content must already be query-encoded. For example, URL ".../x" with content
                // "a=1&b=2" becomes ".../x?a=1&b=2"; the bytes are decoded with the platform
                // charset.
                query = "?" + new String(byteArrayBody);
            }
            builder.url(fixProtocol(httpRequest.getUrl() + query));
        } else {
            builder.url(fixProtocol(httpRequest.getUrl()));
        }

        // Only POST attaches a body. For any other method, and for a POST with null content, the
        // builder keeps OkHttp's default GET.
        final boolean isPostMethod = method.equalsIgnoreCase("POST");
        asyncExecutor.submit(new AsyncTask<Void>() {
            @Override
            public Void call() {
                try {
                    byte[] byteArrayBody = httpRequest.getContent();
                    if (isPostMethod && byteArrayBody != null) {
                        builder.post(RequestBody.create(MediaType.parse(httpRequest.getType()), byteArrayBody));
                    }
                    // A request's own timeout (the engine passes one) replaces the read timeout.
                    final OkHttpClient callClient = httpRequest.getTimeOut() <= 0 ? client : client.newBuilder()
                            .readTimeout(httpRequest.getTimeOut(), TimeUnit.MILLISECONDS).build();
                    // The call blocks the worker thread. An HTTP error status such as 404 still
                    // goes to handle; only exceptions become onFailed.
                    Response response = callClient.newCall(builder.build()).execute();
                    if (httpResponseHandler != null) {
                        // The body is read and closed here on the worker thread, so the handler
                        // never does network I/O.
                        final HttpClientResponse clientResponse = new HttpClientResponse(response);
                        renderingThreadRunner.run(new Runnable() {
                            @Override
                            public void run() {
                                httpResponseHandler.handle(clientResponse);
                            }
                        });
                    } else {
                        // With no handler, the response is closed to release its connection.
                        response.close();
                    }
                } catch (final SocketTimeoutException timeout) {
                    if (httpResponseHandler != null) {
                        renderingThreadRunner.run(new Runnable() {
                            @Override
                            public void run() {
                                httpResponseHandler.onFailed(HttpResponseHandler.ErrorCodes.TIME_OUT.ordinal());
                            }
                        });
                    }
                } catch (Exception e) {
                    if (httpResponseHandler != null) {
                        renderingThreadRunner.run(new Runnable() {
                            @Override
                            public void run() {
                                httpResponseHandler.onFailed(HttpResponseHandler.ErrorCodes.UNKNOWN.ordinal());
                            }
                        });
                    }
                }
                return null;
            }
        });
    }

    @Deprecated
    private String fixProtocol(String url) {
        if (url == null || url.isEmpty()) {
            // fixProtocol runs before submit, so this exception reaches the caller of execute
            // rather than the handler.
            throw new IllegalArgumentException("Can't fix protocol at null or empty URL");
        }

        if (configuration.secure) {
            if (!url.contains("https")) {
                url = url.replace("http", "https");
            }
        } else {
            if (url.contains("https")) {
                url = url.replace("https", "http");
            }
        }

        return url;
    }

    /**
     * Holds a snapshot of the response taken when it is built, so its getters do no I/O and the
     * body needs no further reading.
     */
    private static class HttpClientResponse implements HttpResponse {
        private final int statusCode;
        private final String statusMessage;
        private final String contentType;
        private byte[] bytes;
        private String content;

        HttpClientResponse(final Response response) {
            final ResponseBody body = response.body();
            statusCode = response.code();
            statusMessage = response.message();
            MediaType mediaType = body.contentType();
            // contentType stays null when the server sends no Content-Type header.
            contentType = (mediaType != null) ? mediaType.toString() : null;

            try {
                bytes = body.bytes();
                content = new String(bytes);
            } catch (IOException e) {
                bytes = StreamUtils.EMPTY_BYTES;
                content = e.getMessage();
            } finally {
                // The body is closed in every case, so the underlying connection is released once
                // the response has been read.
                body.close();
            }
        }

        @Override
        public int statusCode() {
            return statusCode;
        }

        @Override
        public byte[] getResult() {
            return bytes;
        }

        @Override
        public String contentType() {
            return contentType;
        }

        @Override
        public String statusMessage() {
            return statusMessage;
        }

        @Override
        public String getResultAsString() {
            return content;
        }
    }
}
