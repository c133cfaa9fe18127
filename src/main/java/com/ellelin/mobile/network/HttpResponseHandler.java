/*
 * Receives either a completed response through handle or an integer error code through onFailed.
 */
package com.ellelin.mobile.network;

public interface HttpResponseHandler {

    @SuppressWarnings("InnerClassTooDeeplyNested")
    enum ErrorCodes {

        UNKNOWN,

        TIME_OUT,

        CONNECTION_LOST,

        REQUEST_WITHOUT_URL

    }

    void handle(HttpResponse response);

    void onFailed(int errorCode);

}
