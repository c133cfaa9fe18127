/*
 * Reports an error to the game server as a form-encoded POST with "user" and "error" fields. The
 * error field holds a JSON description of the build, device and ABIs, plus the optional reason,
 * message and throwable. Any response deletes the local error_log file. A failed send stores the
 * throwable text in that file instead.
 */
package com.ellelin.mobile.android;

import android.os.Build;

import com.ellelin.mobile.network.HttpRequest;
import com.ellelin.mobile.network.HttpResponse;
import com.ellelin.mobile.network.HttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class ServerLogErrorRequest extends HttpRequest {
    private final String uid;
    private final String reason;
    private final String throwable;
    private final String message;

    public ServerLogErrorRequest(String uid, String reason, String message, String throwable) {
        super("POST");
        // Nulls become empty strings, so getMessageBody and onFailed can call isEmpty without a
        // null check.
        this.uid = (uid != null) ? uid : "";
        this.reason = (reason != null) ? reason : "";
        this.message = (message != null) ? message : "";
        this.throwable = (throwable != null) ? throwable : "";

        String params = "user=" + uid + "&error=" + getMessageBody();
        try {
            URLEncoder.encode(params, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }

        // The content is built by urlEncode from the name/value pairs user and error, and the type
        // header below matches that encoding.
        setContent(urlEncode(new String[]{"user", uid, "error", getMessageBody()}));
        setType("application/x-www-form-urlencoded; charset=utf-8");
    }

    @Override
    public String getUrl() {
        return "https://game-server.example/zombiemobile-adventures/error";
    }

    private String getMessageBody() {
        return getMessageBody(uid, reason, throwable, message);
    }

    /**
     * Null or empty uid, reason, message and throwable leave their keys out of the JSON. If any
     * step throws, a plain-text line with the exception message, cause and full stack trace is
     * returned instead of JSON.
     */
    public static String getMessageBody(final String uid, final String reason, final String throwable, final String message) {
        JSONObject jsonMsg = new JSONObject();
        final String errorMessage;
        try {
            jsonMsg.put("version", NativeApp.getAppVersion());
            jsonMsg.put("build_name", "zombiecastaways-2.27.3-2018-06-07-72279.android.fat.release-default");
            if (uid != null && !uid.isEmpty()) {
                jsonMsg.put("uid", uid);
            }
            jsonMsg.put("device", Build.DEVICE);
            jsonMsg.put("brand", Build.BRAND);
            jsonMsg.put("manufacturer", Build.MANUFACTURER);
            jsonMsg.put("model", Build.MODEL);
            jsonMsg.put("product", Build.PRODUCT);
            // From API 21 the full SUPPORTED_ABIS list is sent. Older devices get a two-element
            // array built from CPU_ABI and CPU_ABI2.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                jsonMsg.put("supported_abis", new JSONArray(Build.SUPPORTED_ABIS));
            } else {
                jsonMsg.put("supported_abis", new JSONArray().put(Build.CPU_ABI).put(Build.CPU_ABI2));
            }
            jsonMsg.put("library_abi", NativeApp.libraryAbi());

            if (reason != null && !reason.isEmpty()) {
                jsonMsg.put("reason", reason);
            }
            if (message != null && !message.isEmpty()) {
                jsonMsg.put("message", message);
            }
            if (throwable != null && !throwable.isEmpty()) {
                jsonMsg.put("throwable", throwable);
            }

            errorMessage = jsonMsg.toString();
        } catch (Exception t) {
            return "caught exception: " + t.getMessage() +
                    ", cause: " + t.getCause() +
                    ", stack: " + expandTrace(t.getStackTrace(), t.getStackTrace().length);
        }
        return errorMessage;
    }

    /**
     * The count is clipped to the array length, and each frame ends with a newline. For example,
     * count 5 with 3 elements gives 3 lines.
     */
    private static String expandTrace(final StackTraceElement[] elements, int count) {
        String expandTrace = "";
        for (int i = 0; i < Math.min(count, elements.length); i++) {
            expandTrace += elements[i].toString() + "\n";
        }
        return expandTrace;
    }

    public void send() {
        NativeApp.sendHttpRequest(this, new HttpResponseHandler() {
            @Override
            public void handle(HttpResponse response) {
                // handle is reached for any response, whatever its status code, and the stored
                // error log is then deleted.
                if (NativeApp.fileExists("error_log", true)) {
                    NativeApp.removeFile("error_log");
                }
            }

            @Override
            public void onFailed(int error) {
                byte[] finalFileContent = null;
                try {
                    // A failure without throwable text leaves error_log untouched.
                    if (!throwable.isEmpty()) {
                        byte[] fileContent = null;
                        if (NativeApp.fileExists("error_log", true)) {
                            fileContent = NativeApp.loadData("error_log", true, false);
                        }
                        if (fileContent != null) {
                            int fileContentLength = fileContent.length;
                            final byte[] stack = throwable.getBytes();
                            final byte[] breakLine = "\n".getBytes();

                            // The layout is the existing file, two newlines, then the throwable
                            // bytes. With a 10-byte file, a 1-byte newline and a 5-byte throwable,
                            // the array is 17 bytes and the throwable starts at offset 12.
                            finalFileContent = new byte[fileContentLength + stack.length + breakLine.length * 2];
                            System.arraycopy(fileContent, 0, finalFileContent, 0, fileContentLength);

                            System.arraycopy(breakLine, 0, finalFileContent, fileContentLength, breakLine.length);
                            System.arraycopy(breakLine, 0, finalFileContent, breakLine.length + fileContentLength, breakLine.length);
                            System.arraycopy(stack, 0, finalFileContent, breakLine.length * 2 + fileContentLength, stack.length);
                        } else {
                            // When there is no file yet, the whole JSON body is stored rather than
                            // just the throwable.
                            finalFileContent = getMessageBody().getBytes();
                        }
                        // Any exception while loading, copying or saving is swallowed, so a failed
                        // write loses the record silently.
                        NativeApp.saveData("error_log", finalFileContent, true, false);
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
