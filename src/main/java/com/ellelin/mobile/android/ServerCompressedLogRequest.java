/*
 * Uploads a compressed log as a multipart request holding a userId form field and a compressedLog
 * binary field. Both fields are added in the constructor. send() closes the body and dispatches
 * the request through NativeApp. Both the response and any failure are ignored.
 */
package com.ellelin.mobile.android;

import com.ellelin.mobile.android.network.MultipartRequest;
import com.ellelin.mobile.network.HttpResponse;
import com.ellelin.mobile.network.HttpResponseHandler;

import java.io.IOException;

public class ServerCompressedLogRequest extends MultipartRequest {
    private static final String USER_ID_PARAM = "userId";
    private static final String COMPRESSED_LOG_PARAM = "compressedLog";

    public ServerCompressedLogRequest(String userId, byte[] compressedLog) throws IOException {
        addFormField(USER_ID_PARAM, userId);
        addBinaryField(COMPRESSED_LOG_PARAM, compressedLog);
    }

    @Override
    public String getUrl() {
        return "https://game-server.example/zombiemobile-adventures/log/compressed";
    }

    public void send() {
        // The body is closed just before dispatch, so every field has to be added before send() is
        // called.
        closeBody();
        NativeApp.sendHttpRequest(this, new HttpResponseHandler() {
            @Override
            public void handle(HttpResponse response) {

            }

            @Override
            public void onFailed(int error) {

            }
        });
    }
}
