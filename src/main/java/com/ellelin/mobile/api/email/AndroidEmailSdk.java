package com.ellelin.mobile.api.email;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Composes an e-mail in a mail app the user picks; with no mail app it fails at once. Attachments
 * are written to "email/" in the app's private files and handed over as content URIs of the
 * internalFileProvider authority (InternalFileProvider), as NativeApp does for
 * crash reports. The result comes back through onActivityResult and goes to the
 * ComposeListener on the rendering thread.
 */
public final class AndroidEmailSdk implements ActivityLifecycleListener {

    private static final int RC_COMPOSE = 10002;
    private static final String ATTACHMENTS_DIR = "email";

    /**
     * The context must be a BaseActivity, or construction throws ClassCastException.
     */
    private final BaseActivity activity = (BaseActivity) AndroidModules.ContextProvider.getContext();
    private final List<File> attachments = new ArrayList<File>();
    private String[] recipients;
    private String subject;
    private String message;
    private ComposeListener listener;

    public AndroidEmailSdk() {
        activity.addListener(this);
    }

    public void setRecipients(String[] recipients) {
        this.recipients = recipients;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The file is written at once. If writing fails, the attachment is left out.
     */
    public void addAttachment(String fileName, byte[] data) {
        File dir = new File(activity.getFilesDir(), ATTACHMENTS_DIR);
        dir.mkdirs();
        File file = new File(dir, fileName);
        try {
            FileOutputStream os = new FileOutputStream(file);
            try {
                os.write(data);
            } finally {
                os.close();
            }
            attachments.add(file);
        } catch (IOException ignored) {
        }
    }

    /**
     * True when some installed app can send a mail to these recipients.
     */
    public boolean canSendEmail(String[] recipients) {
        return !activity.getPackageManager().queryIntentActivities(sendIntent(recipients), 0).isEmpty();
    }

    /**
     * Drops the recipients, subject, message and attachments, and deletes the attachment files.
     */
    public void clean() {
        recipients = null;
        subject = null;
        message = null;
        for (File file : attachments) {
            file.delete();
        }
        attachments.clear();
    }

    public void compose(ComposeListener listener) {
        this.listener = listener;
        final Intent intent = sendIntent(recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        if (attachments.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uriOf(attachments.get(0)));
        } else if (attachments.size() > 1) {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (File file : attachments) {
                uris.add(uriOf(file));
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                    onResult(Activity.RESULT_FIRST_USER);
                    return;
                }
                activity.startActivityForResult(Intent.createChooser(intent, null), RC_COMPOSE);
            }
        });
    }

    /**
     * Several attachments need ACTION_SEND_MULTIPLE. The type keeps the choice to mail apps.
     */
    private Intent sendIntent(String[] recipients) {
        Intent intent = new Intent(attachments.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        return intent;
    }

    private Uri uriOf(File file) {
        return new Uri.Builder().scheme("content").authority(activity.getApplicationContext().getPackageName()
                + ".internalFileProvider").path(ATTACHMENTS_DIR).appendPath(file.getName()).build();
    }

    /**
     * RESULT_OK counts as sent and RESULT_CANCELED as cancelled; any other code as failed.
     */
    private void onResult(final int resultCode) {
        final ComposeListener listener = this.listener;
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                if (resultCode == Activity.RESULT_OK) {
                    listener.onMailComposeResultSent();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    listener.onMailComposeResultCancelled();
                } else {
                    listener.onMailComposeResultFailed();
                }
            }
        });
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_COMPOSE) {
            return false;
        }
        onResult(resultCode);
        return true;
    }
}
