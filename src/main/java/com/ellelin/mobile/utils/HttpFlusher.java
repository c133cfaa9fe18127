/*
 * Sends each flushed data string as a JSON POST through a RequestExecutor built from a secure
 * Configuration and handles its own response callbacks. The session key pairs a process-wide
 * timestamp with either the user name or a process-wide random UUID.
 */
package com.ellelin.mobile.utils;

import android.util.Log;

import com.ellelin.mobile.android.network.RequestExecutor;
import com.ellelin.mobile.network.Configuration;
import com.ellelin.mobile.network.HttpRequest;
import com.ellelin.mobile.network.HttpResponse;
import com.ellelin.mobile.network.HttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class HttpFlusher implements HttpResponseHandler,JavaSampler.Flusher {

    private final RequestExecutor requestExecutor;

    /**
     * Static, so every HttpFlusher in the process shares one UUID and one start timestamp, set
     * when the class loads.
     */
    private static String uuid = UUID.randomUUID().toString();
    private static String date = new SimpleDateFormat("yyyy-MM-dd_HH.mm").format(new Date());
    private String user;

    /**
     * Creates flusher with specified user name
     * @param userName
     */
    public HttpFlusher(String userName) {
        this.requestExecutor = new RequestExecutor(new Configuration.Builder().secure().build());
        user = userName;

    }


    @Override
    public void flush(String data) {
        checkUser();
        HttpRequest req = new HttpRequest("POST");
        // data is inserted raw, so it must already be valid JSON; for user "u1" the result is
        // {"session": "<date>-u1", "record":<data>}.
        data = "{ \"session\": \"" + date + "-" + (user.isEmpty() ? uuid : user) +"\""
                + ", \"record\":" + data +"}";
        req.setContent(data);

        req.setUrl("https://telemetry-host.example/mobile-telemetry");
        requestExecutor.execute(req, this);
    }

    private void checkUser() {
        if (user.isEmpty()){
            // An empty name is asked of getUser on every flush until it returns a non-empty value;
            // with the default empty result, the UUID is used.
            user = getUser();
        }
    }

    @Override
    public void handle(HttpResponse response) {
    }


    public String getUser(){
        // Empty here; subclasses may supply a real user name
        return "";
    }

    @Override
    public void onFailed(int code) {
        // Codes within the ErrorCodes range are logged by enum name; any other code logs a null
        // message.
        Log.d("ellelin", code >= 0 && code < HttpResponseHandler.ErrorCodes.values().length?HttpResponseHandler.ErrorCodes.values()[code].toString():null);
    }
}
