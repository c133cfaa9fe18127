/*
 * Tests drive HelpShiftSDK the way the engine does and check two outputs: the calls that reach the
 * engine, read from the EngineCalls log, and the Intents and config that the support screens are
 * started with. setUp launches the game activity through StartTest and records a mark in that log.
 * Each await then waits for the next call of a given name after the mark and moves the mark past
 * it, so the awaits in a test must follow the order the calls are made. Screens that the SDK
 * starts are taken from the launcher's started-activity queue, and the chat screen is built from
 * its Intent, so its lifecycle opens and closes the session.
 */
package com.ellelin.mobile.helpshift;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ellelin.enginestub.EngineCalls;
import com.ellelin.mobile.android.NativeAndroidActivity;
import com.ellelin.mobile.android.StartTest;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.ConversationActivity;
import com.helpshift.support.Support;
import com.helpshift.support.SupportDesk;
import com.vizorinteractive.zombiesettlersv2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

/** The support chat as the engine drives it through HelpShiftSDK, against the HelpShift stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HelpShiftTest {
    /**
     * The activity StartTest launched; activities the SDK starts are queued on its shadow.
     */
    private NativeAndroidActivity launcher;
    /**
     * Index into the EngineCalls log where await starts looking; calls before it are ignored.
     */
    private int mark;

    @Before
    public void setUp() {
        // A one-element array is how StartTest.start hands back the activity it launched.
        NativeAndroidActivity[] out = new NativeAndroidActivity[1];
        StartTest.start(out);
        launcher = out[0];
        // Taken after startup, so calls made while starting are never matched by await.
        mark = EngineCalls.mark();
    }

    private Intent next(Class<? extends Activity> screen) {
        // getNextStartedActivity removes the Intent from the queue, so each started screen is
        // checked once; if nothing was started the intent is null and the next line fails the
        // test.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private ActivityController<ConversationActivity> openChat() {
        // setup() takes the screen through create, start and resume, which is when the
        // session-began call is expected.
        return Robolectric.buildActivity(ConversationActivity.class, next(ConversationActivity.class)).setup();
    }

    private static void say(ConversationActivity chat, String message) {
        chat.input.setText(message);
        chat.send.performClick();
    }

    /** Runs the UI thread's posted work until the engine got the call; later calls are read after it. */
    private EngineCalls.Call await(String name) throws InterruptedException {
        // Example: if the awaited call sits at index 7 of the whole log, mark becomes 8, and the
        // next await cannot match this call again.
        EngineCalls.Call call = StartTest.awaitIdling(mark, name);
        mark = EngineCalls.since(0).indexOf(call) + 1;
        return call;
    }

    @Test
    public void badCredentialsRegisterNoDelegate() throws Exception {
        HelpShiftSDK good = new HelpShiftSDK();
        good.setDelegate(new NativeHelpShiftDelegate(20));
        good.setup("api-key", "ellelin.helpshift.com", "app_1");

        HelpShiftSDK bad = new HelpShiftSDK();
        bad.setDelegate(new NativeHelpShiftDelegate(21));
        // An empty api key; the assertions below expect only the first delegate's id, 20, in the
        // session calls, never 21.
        bad.setup("", "ellelin.helpshift.com", "app_1");
        bad.showSupportActivity();
        ActivityController<ConversationActivity> chat = openChat();
        assertArrayEquals(new Object[]{20L}, await("NativesessionBegan").args);
        chat.pause().stop().destroy();
        assertArrayEquals(new Object[]{20L}, await("NativesessionEnded").args);
    }

    @Test
    public void setupWithoutMetaDataInstallsWithDefaultIcons() {
        // Removes the manifest meta-data, so setup has no icon resources to read.
        shadowOf(launcher.getPackageManager()).getInternalMutablePackageInfo(launcher.getPackageName()).applicationInfo.metaData = null;
        new HelpShiftSDK().setup("api-key", "ellelin.helpshift.com", "app_1"); // does not throw
    }

    @Test
    public void userDataShapesTheConfigTheScreensOpenWith() {
        HelpShiftSDK sdk = new HelpShiftSDK();
        sdk.addUserIntProperty("level", 3);
        // Same key as the int above; the later string value replaces it, giving "twelve" in the
        // asserted map.
        sdk.addUserStringProperty("level", "twelve");
        sdk.addUserBooleanProperty("payer", true);
        sdk.addUserDateProperty("since", "2020-01-31");
        sdk.setTags(new String[]{"vip"});
        // Tags add up rather than replace: both "vip" and "android" are expected.
        sdk.setTags(new String[]{"android"});
        sdk.setEnableContactUs(1);
        // Only the last value counts: 4 gives AFTER_VIEWING_FAQS here, and 3 later gives NEVER.
        sdk.setEnableContactUs(4);
        sdk.setShowSearchOnNewConversation(true);
        sdk.setUserIdentifier("u1", "Ann", "ann@example.com");

        sdk.showSupportActivity();
        Intent chat = next(ConversationActivity.class);
        ApiConfig config = (ApiConfig) chat.getSerializableExtra("config");
        assertEquals(Map.of("level", "twelve", "payer", true, "since", "2020-01-31"), config.customMetadata.data);
        assertEquals(List.of("vip", "android"), config.customMetadata.tags);
        assertEquals(Support.EnableContactUs.AFTER_VIEWING_FAQS, config.enableContactUs);
        assertTrue(config.showSearchOnNewConversation);
        assertArrayEquals(new String[]{"u1", "Ann", "ann@example.com"}, chat.getStringArrayExtra("user"));

        // Clears the custom data only; the tags set earlier are still expected in the FAQ config.
        sdk.clearProperties();
        sdk.setEnableContactUs(3);
        sdk.showFAQ();
        config = (ApiConfig) next(com.helpshift.support.FaqActivity.class).getSerializableExtra("config");
        assertEquals(Map.of(), config.customMetadata.data);
        assertEquals(List.of("vip", "android"), config.customMetadata.tags);
        assertEquals(Support.EnableContactUs.NEVER, config.enableContactUs);
    }

    @Test
    public void eventsAndCountsReachTheEngineOnTheRenderingThread() throws Exception {
        HelpShiftSDK sdk = new HelpShiftSDK();
        sdk.setup("api-key", "ellelin.helpshift.com", "app_1");
        // Delegate set after setup here, the other order from the first test; 14 is the id every
        // delegate call carries as a long.
        sdk.setDelegate(new NativeHelpShiftDelegate(14));
        sdk.showSupportActivity();
        ActivityController<ConversationActivity> chat = openChat();
        EngineCalls.Call began = await("NativesessionBegan");
        assertArrayEquals(new Object[]{14L}, began.args);
        // The thread name is the failure message, so a failing run shows which thread delivered
        // the call.
        assertTrue(began.thread, began.thread.startsWith("GLThread"));
        say(chat.get(), "My base is gone");
        // The first message starts a conversation; the second only counts as a reply.
        assertArrayEquals(new Object[]{14L, "My base is gone"}, await("NativenewConversationStarted").args);
        say(chat.get(), "Still gone");
        assertArrayEquals(new Object[]{14L, "Still gone"}, await("NativeuserRepliedToConversation").args);
        chat.pause().stop().destroy();
        assertArrayEquals(new Object[]{14L}, await("NativesessionEnded").args);

        // A reply while the chat is closed: the delegate gets the count 1 and a notification is
        // posted.
        SupportDesk.reply("Restored it");
        assertArrayEquals(new Object[]{14L, 1}, await("NativedidReceiveNotificationCount").args);
        // notified with the icons setup installed from the manifest's meta-data
        Notification shown = shadowOf((NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals(R.drawable.support_chat_icon_small, shown.getSmallIcon().getResId());
        assertEquals(R.drawable.support_chat_icon_large, shown.getLargeIcon().getResId());
        assertEquals(1, sdk.getNotificationCount());
        assertTrue(sdk.hasActiveConversation());
        // 15 is the callback id, echoed back as the first argument 15L.
        sdk.requestUnreadMessagesCount(15);
        assertArrayEquals(new Object[]{15L, 1}, await("unread_1messages_1count_1callback").args);
        sdk.checkIfConversationActive(16);
        assertArrayEquals(new Object[]{16L, true}, await("if_1conversation_1active_1callback").args);

        sdk.showSupportActivity();
        chat = openChat();
        // Opening the chat again brings the notification count back to 0.
        assertEquals(0, sdk.getNotificationCount());
        chat.get().rating.setRating(5);
        chat.get().input.setText("Thanks");
        chat.get().rate.performClick();
        // Rating and the text from the input field arrive together; afterwards the conversation is
        // no longer active.
        assertArrayEquals(new Object[]{14L, 5, "Thanks"}, await("NativeuserCompletedCustomerSatisfactionSurvey").args);
        assertFalse(sdk.hasActiveConversation());
        chat.pause().stop().destroy();
    }
}
