/*
 * Asks the user, in a dialog that only its buttons, back or leaving the screen can close, whether
 * to send a crash report, then finishes with RESULT_OK whatever the answer. The message and button
 * captions are string resource ids read from this activity's manifest meta-data. The uid, body,
 * version and attachment extras are read once in onCreate. The dialog is rebuilt on every onResume
 * and cancelled in onStop. On yes, these values go to a mail app through a mailto SENDTO intent.
 */
package com.ellelin.mobile.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

public class CrashReportActivity extends Activity implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

    private static final String CRASH_REPORT_MESSAGE_KEY = "com.ellelin.mobile.android.CRASH_REPORT_MESSAGE_KEY";
    private static final String YES_BUTTON_CAPTION_KEY = "com.ellelin.mobile.android.YES_BUTTON_CAPTION_KEY";
    private static final String NO_BUTTON_CAPTION_KEY = "com.ellelin.mobile.android.NO_BUTTON_CAPTION_KEY";

    public static final int REQUEST_CODE = 6666;

    private String mUid;
    private String mBody;
    private String mAppVersion;
    private String mAttachment;

    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A null field means the extra was absent; the subject and attachment steps below test for
        // it.
        mUid = intent.hasExtra("uid") ? intent.getStringExtra("uid") : null;
        mBody = intent.hasExtra("body") ? intent.getStringExtra("body") : null;
        mAppVersion = intent.hasExtra("appVersion") ? intent.getStringExtra("appVersion") : null;
        mAttachment = intent.hasExtra("attachment") ? intent.getStringExtra("attachment") : null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Resources resources;
        Bundle activityMeta;
        try {
            // If either lookup fails, onResume returns with no dialog, so the activity neither
            // shows anything nor finishes by itself.
            resources = getPackageManager().getResourcesForApplication(getPackageName());
            activityMeta = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (mDialog != null) {
            // A pause without a stop leaves the dialog of the last resume open: it is replaced.
            mDialog.dismiss();
        }
        // Each meta-data value is an int resource id that is resolved against this package's
        // Resources.
        mDialog = new AlertDialog.Builder(this)
                .setMessage(resources.getString(activityMeta.getInt(CRASH_REPORT_MESSAGE_KEY)))
                .setPositiveButton(resources.getString(activityMeta.getInt(YES_BUTTON_CAPTION_KEY)), this)
                .setNegativeButton(resources.getString(activityMeta.getInt(NO_BUTTON_CAPTION_KEY)), this)
                .setOnCancelListener(this)
                .create();
        // A touch outside must not dismiss the report prompt, so only the two buttons, back or
        // onStop can close it.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mDialog != null) {
            // cancel() runs the OnCancelListener, which is this activity, so leaving the screen
            // ends in doFinish.
            mDialog.cancel();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        doFinish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive and negative buttons are set on the dialog, so no other value of which
        // is acted on.
        if (DialogInterface.BUTTON_POSITIVE == which) {
            onPositiveButtonClicked();
        } else if (DialogInterface.BUTTON_NEGATIVE == which) {
            doFinish();
        }
    }

    private void onPositiveButtonClicked() {
        String subject = "Crash Report (zombiecastaways)";
        // With uid "42" and version "1.0" the subject becomes "Crash Report (zombiecastaways)->
        // UID: 42, version:1.0". With only a version it ends "-> version:1.0".
        if (mUid != null) {
            subject += "-> UID: " + mUid;
        }
        if (mAppVersion != null) {
            subject += (mUid == null) ? "-> version:" : ", version:";
            subject += mAppVersion;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.fromParts("mailto", "crash-reports@vendor.example", null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, mBody);
        if (mAttachment != null) {
            // The attachment extra is taken as a URI string and offered to the mail app as its
            // stream.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mAttachment));
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No mail app is installed: the report is not sent, and the activity still finishes.
        }
        doFinish();
    }

    private void doFinish() {
        // RESULT_OK is set on every path, including cancel, no and a failed send, so the caller
        // cannot tell them apart.
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
