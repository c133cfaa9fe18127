/*
 * Shows a short Android toast on the UI thread, but only when a context is present and the given
 * level is allowed.
 */
package com.ellelin.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * It shows toast if level allows it
 *
 */
public class Toaster {

    public enum ToastLevel{
        io_write(false),
        io_read(false),
        gc(false),
        /**
         * Display is gated by each constant's flag, and as declared every level is false, so toast
         * shows nothing for these levels.
         */
        long_operation(false);

        private final boolean allowed;
        ToastLevel(boolean allowed){
            this.allowed = allowed;
        }
    }


    private final Context context;

    public Toaster(Context context) {
        this.context = context;
    }

    public void toast(ToastLevel level, final String msg) {

        if (context != null && level.allowed) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        }
    }
}
