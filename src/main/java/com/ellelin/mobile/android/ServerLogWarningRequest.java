/*
 * Sends a warning as a form-encoded POST to the same error endpoint, with "user" and "error"
 * fields. The JSON carries the build, device, reason and message. Unlike the error request it has
 * no throwable, it sends cpu_abi and cpu_abi2 as separate keys, and it passes no response handler.
 */
package com.ellelin.mobile.android;

import android.os.Build;

import com.ellelin.mobile.network.HttpRequest;

import org.json.JSONObject;

@Deprecated
public class ServerLogWarningRequest extends HttpRequest {
    private final String uid;
    private final String reason;
    private final String message;

    public ServerLogWarningRequest(String uid, String reason, String message) {
        super("POST");
        this.uid = (uid != null) ? uid : "";
        this.reason = (reason != null) ? reason : "";
        this.message = (message != null) ? message : "";

        setContent(urlEncode(new String[]{"user", uid, "error", getMessageBody()}));
        setType("application/x-www-form-urlencoded; charset=utf-8");
    }

    @Override
    public String getUrl() {
        return "https://game-server.example/zombiemobile-adventures/error";
    }

    /**
     * The fields were already made non-null in the constructor, so isEmpty is safe here. If JSON
     * building throws, "" is returned and the error field goes out empty.
     */
    public String getMessageBody() {
        JSONObject jsonMsg = new JSONObject();
        String errorMessage = "";
        try {
            jsonMsg.put("version", NativeApp.getAppVersion());
            jsonMsg.put("build_name", "zombiecastaways-2.27.3-2018-06-07-72279.android.fat.release-default");
            if (!uid.isEmpty()) {
                jsonMsg.put("uid", uid);
            }
            jsonMsg.put("device", Build.DEVICE);
            jsonMsg.put("brand", Build.BRAND);
            jsonMsg.put("manufacturer", Build.MANUFACTURER);
            jsonMsg.put("model", Build.MODEL);
            jsonMsg.put("product", Build.PRODUCT);
            jsonMsg.put("cpu_abi", Build.CPU_ABI);
            jsonMsg.put("cpu_abi2", Build.CPU_ABI2);

            if (!reason.isEmpty()) {
                jsonMsg.put("reason", reason);
            }
            if (!message.isEmpty()) {
                jsonMsg.put("message", message);
            }

            errorMessage = jsonMsg.toString();
        } catch (Exception e) {
        }
        return errorMessage;
    }

    public void send() {
        // With a null handler, nothing observes success or failure of this request.
        NativeApp.sendHttpRequest(this, null);
    }
}
