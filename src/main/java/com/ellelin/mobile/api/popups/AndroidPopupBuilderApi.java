/*
 * Shows a modal alert with optional confirm and dismiss buttons over the current activity and
 * reports button presses to a PopupButtonsHandler. show posts all dialog work to the activity's UI
 * thread, so it can be called from any thread, and it returns before the dialog appears. init may
 * run only once: a second call throws.
 */
package com.ellelin.mobile.api.popups;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.sucre.Option;

public final class AndroidPopupBuilderApi {
    private static AndroidPopupBuilderApi instance = null;

    private AndroidPopupBuilderApi() {
    }

    /**
     * Throws on a second call, so startup code must call it exactly once.
     */
    public static void init() {
        if (AndroidPopupBuilderApi.instance != null) {
            throw new RuntimeException("Already Initialized!");
        }
        AndroidPopupBuilderApi.instance = new AndroidPopupBuilderApi();
    }

    /**
     * The context from AndroidModules.ContextProvider must be an Activity, otherwise the cast
     * throws ClassCastException before anything is posted.
     */
    public static void show(final String title,
                            final String content,
                            final String confirm,
                            final String dismiss,
                            final PopupButtonsHandler handler) {
        ((Activity) AndroidModules.ContextProvider.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(AndroidModules.ContextProvider.getContext(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                final AlertDialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Non-cancelable, so a back press or a touch outside does not close it; only a
                // button press ends it, because AlertDialog buttons dismiss the dialog after their
                // listener returns.
                dialog.setCancelable(false);
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dlg) {
                        // Runs once the dialog window exists: it hides the status and navigation
                        // bars and marks the dialog window not focusable.
                        final int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN;
                        dialog.getWindow().getDecorView().setSystemUiVisibility(flags);
                        dialog.getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    }
                });
                dialog.setTitle(title);
                dialog.setMessage(content);
                // Each button is added only when Option.some accepts its label, and its handler
                // call runs on the UI thread.
                if (Option.some(confirm)) {
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.onConfirm();
                        }
                    });
                }
                if (Option.some(dismiss)) {
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, dismiss, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.onDismiss();
                        }
                    });
                }
                dialog.show();
            }
        });
    }
}
