/*
 * Tests the popup builder, the system tools and the e-mail compose APIs on a launcher started by
 * StartTest.start. forget nulls the named static fields of an API so its init can run again;
 * onOtherThread makes a call off the main thread, joins it and then runs what it posted to the
 * main looper. assertOnRenderingThread waits for a named engine call after a mark and checks its
 * pointer and that it ran on a thread whose name starts with GLThread. Dialog buttons, the
 * clipboard, the package manager and activity results are all driven through Robolectric shadows.
 */
package com.ellelin.mobile.api.popups;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;

import com.ellelin.enginestub.EngineCalls;
import com.ellelin.mobile.android.NativeAndroidActivity;
import com.ellelin.mobile.android.StartTest;
import com.ellelin.mobile.api.email.AndroidEmailApi;
import com.ellelin.mobile.api.email.NativeComposeListener;
import com.ellelin.mobile.api.system.AndroidSystemToolsApi;
import com.ellelin.mobile.utils.StreamUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** Popups, clipboard and system properties, e-mail compose. */
@RunWith(RobolectricTestRunner.class)
public class PopupsTest {
    /**
     * A one-element array so that StartTest.start can fill it with the launcher.
     */
    private final NativeAndroidActivity[] activity = new NativeAndroidActivity[1];

    @Before
    public void start() {
        StartTest.start(activity);
    }

    /** The static APIs keep their first init for the process; each test starts from none. */
    private static void forget(Class<?> api, String... fields) throws Exception {
        for (String name : fields) {
            java.lang.reflect.Field field = api.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private static void onOtherThread(Runnable runnable) throws InterruptedException {
        Thread thread = new Thread(runnable);
        thread.start();
        thread.join();
        // The call only posts its UI work, so the main looper must run before the result can be
        // seen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertOnRenderingThread(int mark, String name, long ptr) throws InterruptedException {
        // Waits up to 5000 ms for the call after the mark.
        EngineCalls.Call call = EngineCalls.await(mark, name, 5000);
        assertNotNull(name, call);
        assertEquals(ptr, call.args[0]);
        assertTrue(call.thread, call.thread.startsWith("GLThread"));
    }

    @Test
    public void popupShowsTwoButtonsAndReportsTheChoice() throws Exception {
        forget(AndroidPopupBuilderApi.class, "instance");
        AndroidPopupBuilderApi.init();
        // A second init in the same process throws.
        assertThrows(RuntimeException.class, AndroidPopupBuilderApi::init);

        // Shown from a non-main thread; the dialog exists once the main looper has idled.
        onOtherThread(() -> AndroidPopupBuilderApi.show("Title", "Text", "OK", "Cancel", new NativePopupButtonsHandler(7)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Text", shadowOf(dialog).getMessage().toString());
        // The dialog cannot be cancelled, so only its buttons close it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        int mark = EngineCalls.mark();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button reports a confirm with pointer 7 on the rendering thread and closes
        // the dialog.
        assertOnRenderingThread(mark, "NativeonConfirm", 7L);
        assertFalse(dialog.isShowing());

        AndroidPopupBuilderApi.show("T", "X", null, "Cancel", new NativePopupButtonsHandler(8));
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null positive label leaves that button hidden.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        mark = EngineCalls.mark();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertOnRenderingThread(mark, "NativeonDismiss", 8L);
        // The negative button reports only a dismiss, never a confirm.
        assertTrue(EngineCalls.named(mark, "NativeonConfirm").isEmpty());
    }

    @Test
    public void systemTools() throws Exception {
        AndroidSystemToolsApi.init();
        // The clipboard is set from a non-main thread; its clip is plain text.
        onOtherThread(() -> AndroidSystemToolsApi.putToClipboard("x"));
        ClipData clip = ((ClipboardManager) activity[0].getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertEquals("x", clip.getItemAt(0).getText().toString());
        assertTrue(clip.getDescription().hasMimeType("text/plain"));

        assertEquals(Build.BRAND, AndroidSystemToolsApi.getProperty("device.brand"));
        assertEquals(Build.MODEL, AndroidSystemToolsApi.getProperty("device.model"));
        assertEquals(Build.VERSION.RELEASE, AndroidSystemToolsApi.getProperty("os.version"));
        assertEquals(System.getProperty("java.version"), AndroidSystemToolsApi.getProperty("java.version"));
        // An unknown key returns null.
        assertNull(AndroidSystemToolsApi.getProperty("no.such.key"));
        assertThrows(RuntimeException.class, AndroidSystemToolsApi::throwException);
    }

    @Test
    public void emailComposeHandsTheDraftToAMailApp() throws Exception {
        // Both instance and provider are nulled, so init starts with neither.
        forget(AndroidEmailApi.class, "instance", "provider");
        AndroidEmailApi.init();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(activity[0]);
        String[] to = {"a@example.com", "b@example.com"};

        // No mail app: the compose fails at once.
        assertFalse(AndroidEmailApi.canSendEmail(to));
        int mark = EngineCalls.mark();
        AndroidEmailApi.compose(new NativeComposeListener(9));
        assertOnRenderingThread(mark, "NativeonMailComposeResultFailed", 9L);
        // A failed compose starts no activity.
        assertNull(shadow.getNextStartedActivityForResult());

        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addAction(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The app registered below takes both SEND and SEND_MULTIPLE for message/rfc822, as
        // canSendEmail expects.
        filter.addDataType("message/rfc822");
        shadowOf(activity[0].getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(activity[0].getPackageManager()).addIntentFilterForActivity(mail, filter);
        assertTrue(AndroidEmailApi.canSendEmail(to));

        AndroidEmailApi.setRecipients(to);
        AndroidEmailApi.setSubject("Subject");
        AndroidEmailApi.setMessage("Body");
        AndroidEmailApi.addAttachment("log.txt", new byte[] {1, 2, 3});
        // Two attachments make the draft SEND_MULTIPLE, each attachment given as a URI whose bytes
        // can be read back.
        AndroidEmailApi.addAttachment("save.bin", new byte[] {4});
        AndroidEmailApi.compose(new NativeComposeListener(9));
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        // Compose starts a chooser for result, and the draft is its EXTRA_INTENT.
        Intent draft = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, draft.getAction());
        assertArrayEquals(to, draft.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Subject", draft.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", draft.getStringExtra(Intent.EXTRA_TEXT));
        // The read grant lets the chosen mail app open the attachment URIs.
        assertTrue((draft.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        ArrayList<Uri> streams = draft.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertArrayEquals(new byte[] {1, 2, 3},
                StreamUtils.streamToByteArray(activity[0].getContentResolver().openInputStream(streams.get(0))));
        assertArrayEquals(new byte[] {4},
                StreamUtils.streamToByteArray(activity[0].getContentResolver().openInputStream(streams.get(1))));

        mark = EngineCalls.mark();
        // RESULT_OK on the chooser reports the mail as sent.
        shadow.receiveResult(chooser, Activity.RESULT_OK, null);
        assertOnRenderingThread(mark, "NativeonMailComposeResultSent", 9L);
        AndroidEmailApi.compose(new NativeComposeListener(9));
        mark = EngineCalls.mark();
        // RESULT_CANCELED reports it as cancelled, with the same pointer.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertOnRenderingThread(mark, "NativeonMailComposeResultCancelled", 9L);

        // clean empties the draft: a single-mail intent with nothing in it.
        AndroidEmailApi.clean();
        AndroidEmailApi.compose(new NativeComposeListener(9));
        draft = shadow.getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, draft.getAction());
        assertNull(draft.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertNull(draft.getStringExtra(Intent.EXTRA_SUBJECT));
        // With no attachments left, the draft carries no EXTRA_STREAM.
        assertFalse(draft.hasExtra(Intent.EXTRA_STREAM));
    }
}
