/*
 * Read-only view of a finished HTTP exchange: content type, numeric status, status message and the
 * body as raw bytes. It also shares constants for the zip content type and common status codes.
 */
package com.ellelin.mobile.network;

public interface HttpResponse {

    String CONTENT_TYPE_APPLICATION_ZIP = "application/zip";

    // - - - - - - - - - -

    int HTTP_OK               = 200;

    int HTTP_MULTIPLE_CHOICE  = 300;

    int HTTP_BAD_REQUEST      = 400;

    int HTTP_FORBIDDEN        = 403;

    int HTTP_NOT_FOUND        = 404;

    int HTTP_INTERNAL_ERROR   = 500;

    int HTTP_NOT_IMPLEMENTED  = 501;

    int HTTP_BAD_GATEWAY      = 502;

    int HTTP_UNAVAILABLE      = 503;

    int HTTP_GATEWAY_TIMEOUT  = 504;

    int HTTP_VERSION          = 505;

    // - - - - - - - - - -

    String contentType();

    int statusCode();

    String statusMessage();

    byte[] getResult();

    @Deprecated
    String getResultAsString();

}
