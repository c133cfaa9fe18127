/*
 * Stand-in for HelpShift's Support: opens the stand-in FAQ and conversation screens with the
 * config they are given, tells the delegate what happens in them, and keeps the unread count and
 * whether a conversation is active. No network: the agents' side is SupportDesk.
 */
package com.helpshift.support;

import android.app.Activity;
import android.content.Intent;

import com.helpshift.Core;

import java.io.File;

public final class Support {

    public interface Delegate {
        void sessionBegan();

        void sessionEnded();

        void newConversationStarted(String newConversationMessage);

        void conversationEnded();

        void userRepliedToConversation(String newMessage);

        void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);

        void displayAttachmentFile(File attachmentFile);

        void didReceiveNotification(int newMessagesCount);
    }

    /** When the FAQ screen offers "Contact Us". */
    public static final class EnableContactUs {
        public static final int ALWAYS = 0;
        public static final int NEVER = 1;
        public static final int AFTER_VIEWING_FAQS = 2;
        public static final int AFTER_MARKING_ANSWER_UNHELPFUL = 3;

        private EnableContactUs() {
        }
    }

    private static Delegate delegate;
    private static int openScreens;
    private static ConversationActivity conversationScreen;
    private static boolean conversationActive;
    private static int unread;

    private Support() {
    }

    public static synchronized void setDelegate(Delegate newDelegate) {
        delegate = newDelegate;
    }

    public static void showConversation(Activity activity, ApiConfig config) {
        activity.startActivity(screen(activity, ConversationActivity.class, config));
    }

    public static void showFAQs(Activity activity, ApiConfig config) {
        activity.startActivity(screen(activity, FaqActivity.class, config));
    }

    public static synchronized int getNotificationCount() {
        return unread;
    }

    public static synchronized boolean isConversationActive() {
        return conversationActive;
    }

    private static Intent screen(Activity activity, Class<? extends Activity> screen, ApiConfig config) {
        return new Intent(activity, screen).putExtra("config", config).putExtra("user", Core.getUser());
    }

    // What the screens and the desk report.

    static synchronized void screenOpened(Activity screen) {
        if (screen instanceof ConversationActivity) {
            conversationScreen = (ConversationActivity) screen;
            unread = 0;
        }
        if (openScreens++ == 0 && delegate != null) {
            delegate.sessionBegan();
        }
    }

    static synchronized void screenClosed(Activity screen) {
        if (screen == conversationScreen) {
            conversationScreen = null;
        }
        if (--openScreens == 0 && delegate != null) {
            delegate.sessionEnded();
        }
    }

    static synchronized void messageSent(String message) {
        boolean started = !conversationActive;
        conversationActive = true;
        if (delegate != null && started) {
            delegate.newConversationStarted(message);
        } else if (delegate != null) {
            delegate.userRepliedToConversation(message);
        }
    }

    static synchronized void surveyCompleted(int rating, String feedback) {
        conversationActive = false;
        if (delegate != null) {
            delegate.userCompletedCustomerSatisfactionSurvey(rating, feedback);
            delegate.conversationEnded();
        }
    }

    /** An agent's reply: shown in an open conversation screen, else counted as unread and notified. */
    static synchronized void replied(final String message) {
        if (!conversationActive) {
            return;
        }
        if (conversationScreen != null) {
            final ConversationActivity screen = conversationScreen;
            screen.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    screen.show("Support: " + message);
                }
            });
        } else {
            unread++;
            Core.showNotification(message, unread);
            if (delegate != null) {
                delegate.didReceiveNotification(unread);
            }
        }
    }
}
