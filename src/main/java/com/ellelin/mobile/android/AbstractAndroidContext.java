/*
 * Static helpers for the Android layer. They check for and locate files in app-private or external
 * storage, delete private files, write to logcat under an "ellelin" tag through the nested log
 * facade, and derive a device identifier. Every log call goes through logMessage, which picks the
 * tag and the logcat priority.
 */
package com.ellelin.mobile.android;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.ellelin.mobile.utils.LogLevels;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.UUID;

public class AbstractAndroidContext implements LogLevels {
    public static final String TAG = "ellelin";
    public static final String APP_LANGUAGE = "app_language_id";
    public static final String ERROR_LOG = "error_log";

    /**
     * Every field is fixed width and ordered from year down to second, so strings formatted with
     * this pattern sort lexically in time order.
     */
    public static final SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss");

    public static boolean fileExists(Context context, String fileName, boolean privateMemory) {
        // Private files come from the app's own storage. Other files live under "/ellelin/" on
        // external storage. A directory at the path counts as not existing.
        File file = privateMemory ? context.getFileStreamPath(fileName) : sdcardFile("/ellelin/", fileName);
        return file.exists() && file.isFile();
    }

    /**
     * The directory is created on every call, including calls made by fileExists, and the File is
     * returned whether or not creating the directory succeeded.
     */
    public static File sdcardFile(String path, String fileName) {
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath(), path);
        dir.mkdirs();
        return new File(dir, fileName);
    }

    /**
     * Context.deleteFile takes a bare file name from app-private storage, so filePath must not
     * contain a path separator.
     */
    public static void deleteFile(final Context context, final String filePath) {
        (new Thread(new Runnable() {
            public void run() {
                context.deleteFile(filePath);
            }
        })).run();
    }

    public static class log {
        public static void info(String mgr, String message) {
            logMessage("INFO", mgr, message);
        }

        public static void debug(String mgr, String message) {
            logMessage("DEBUG", mgr, message);
        }

        public static void warn(String mgr, String message) {
            logMessage("WARN", mgr, message);
        }

        public static void error(String mgr, String message) {
            logMessage("ERROR", mgr, message);
        }

        /**
         * The cause and the message follow a newline, joined by a colon; when either one is null,
         * the text "null" appears in its place.
         */
        public static void error(String mgr, String message, Throwable trw) {
            logMessage("ERROR", mgr, message + "\n" + trw.getCause() + ":" + trw.getMessage());
        }

        public static void error(String message, Throwable trw) {
            logMessage("ERROR", null, message + "\n" + trw.getCause() + ":" + trw.getMessage());
        }

        public static void info(String message) {
            logMessage("INFO", null, message);
        }

        public static void debug(String message) {
            logMessage("DEBUG", null, message);
        }

        public static void warn(String message) {
            logMessage("WARN", null, message);
        }

        public static void error(String message) {
            logMessage("ERROR", null, message);
        }
    }

    public static void logMessage(String level, String mgr, String msg) {
        // The tag is "ellelin", or "ellelin::mgr" when a manager is given; an unknown level logs as debug.
        String tag = TextUtils.isEmpty(mgr) ? TAG : TAG + "::" + mgr;
        if ("ERROR".equals(level)) {
            Log.e(tag, msg);
        } else if ("WARN".equals(level)) {
            Log.w(tag, msg);
        } else if ("INFO".equals(level)) {
            Log.i(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }

    public static void logMessage(Context context, String level, String mgr, String msg) {
        logMessage(level, mgr, msg);
    }

    /**
     * The String hashCode of the secure ANDROID_ID setting, sign-extended to a long, becomes the
     * high half of the UUID, and the complement of that value shifted left 16 bits becomes the low
     * half. For a hash of 1 the halves are 1 and ~65536, which is -65537. The id therefore carries
     * only the 32-bit hash, and two strings with equal hashes give the same UUID.
     */
    public static String getDeviceId(Context context) {
        long androidId = Settings.Secure.getString(context.getContentResolver(), "android_id").hashCode();
        return (new UUID(androidId, ~(androidId << 16))).toString();
    }


}
