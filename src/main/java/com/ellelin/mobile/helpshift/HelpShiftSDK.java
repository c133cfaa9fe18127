/*
 * Wraps the Helpshift SDK. The constructor builds a Support.Delegate that forwards events to an
 * optional HelpShiftDelegate and initialises Core. setup installs Helpshift with credentials and
 * manifest notification icons, and registers the forwarding delegate only if the install succeeds.
 * showFAQ and showSupportActivity first snapshot the user metadata, tags, search flag and
 * contact-us policy into an ApiConfig, then open the screen on the UI thread. That state lasts
 * across calls: clearProperties empties only the metadata, and setTags appends. Native code reads
 * the unread count and conversation status through pointer-keyed callbacks run via
 * RenderingThreadRunner.
 */
package com.ellelin.mobile.helpshift;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.helpshift.All;
import com.helpshift.Core;
import com.helpshift.InstallConfig;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.helpshift.support.Support;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.sucre.Strings;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpShiftSDK {

    private final static Log log = AndroidLog.forClass(HelpShiftSDK.class);

    /**
     * config() reads these application meta-data keys for the notification icon resource ids. A
     * missing key gives 0 from Bundle.getInt.
     */
    private final static String smallIconKey = "com.ellelin.mobile.android.ICON_RESOURCE_ID_SMALL";
    private final static String largeIconKey = "com.ellelin.mobile.android.ICON_RESOURCE_ID_LARGE";
    /**
     * Values are Integer, Boolean or String; dates are stored as the unparsed ISO string.
     */
    private final Map<String, Object> metadata = new HashMap<String, Object>();
    /**
     * Tags only accumulate: setTags appends and nothing in this class removes them, so repeated
     * calls can add duplicates.
     */
    private final List<String> userTags = new ArrayList<String>();
    private final Support.Delegate delegate;
    public boolean showSearchOnNewConversation = false;
    private Activity activity;
    /**
     * Stays null until setEnableContactUs gets a valid id. While null, the ApiConfig carries no
     * contact-us setting.
     */
    private ContactUsPolicy contactUsPolicy;
    /**
     * May be null. Each forwarding callback checks it when the event arrives, so setDelegate can
     * swap or clear the target at any time.
     */
    private HelpShiftDelegate externalDelegate = null;

    public HelpShiftSDK() {
        // Created once per instance, but Helpshift only receives it from setup after a successful
        // install.
        this.delegate = new Support.Delegate() {
            @Override
            public void sessionBegan() {
                //Called when the user first launches a Helpshift screen.
                if (HelpShiftSDK.this.externalDelegate != null) {
                    HelpShiftSDK.this.externalDelegate.sessionBegan();
                }
            }

            @Override
            public void sessionEnded() {
                //Called when the user exits all Helpshift activities
                if (HelpShiftSDK.this.externalDelegate != null) {
                    HelpShiftSDK.this.externalDelegate.sessionEnded();
                }
            }

            @Override
            public void newConversationStarted(String newConversationMessage) {
                //Called when a new conversation is started. NewConversationMessage will contain the message.
                if (HelpShiftSDK.this.externalDelegate != null) {
                    HelpShiftSDK.this.externalDelegate.newConversationStarted(newConversationMessage);
                }
            }

            @Override
            public void conversationEnded() {
                //Called when the user closes a conversation window.
                if (HelpShiftSDK.this.externalDelegate != null) {
                    HelpShiftSDK.this.externalDelegate.conversationEnded();
                }
            }

            @Override
            public void userRepliedToConversation(String newMessage) {
                //Called when the user replies in a conversation. NewMessage will contain the message.
                if (HelpShiftSDK.this.externalDelegate != null) {
                    HelpShiftSDK.this.externalDelegate.userRepliedToConversation(newMessage);
                }
            }

            @Override
            public void userCompletedCustomerSatisfactionSurvey(int rating, String feedback) {
                //Called when the user completes the customer satisfaction survey.
                if (HelpShiftSDK.this.externalDelegate != null) {
                    HelpShiftSDK.this.externalDelegate.userCompletedCustomerSatisfactionSurvey(rating, feedback);
                }
            }

            @Override
            public void displayAttachmentFile(File attachmentFile) {
                //Called when the user selects a downloaded attachment file.
            }

            @Override
            public void didReceiveNotification(int newMessagesCount) {
                //Called when Helpshift receives a message from support.
                if (HelpShiftSDK.this.externalDelegate != null) {
                    HelpShiftSDK.this.externalDelegate.didReceiveNotification(newMessagesCount);
                }
            }
        };
        // The activity is captured once here, and setup, config and the show methods all use it.
        activity = (BaseActivity) AndroidModules.ContextProvider.getContext();
        // Core.init runs here so that it comes before Core.install in setup.
        Core.init(All.getInstance());
    }

    public void setup(String apiKey, String domainName, String appId) {
        try {
            Core.install(activity.getApplication(), apiKey, domainName, appId, config());
            Support.setDelegate(delegate);
        } catch (InstallException e) {
            // The exception is only logged, and Support.setDelegate is skipped, so no events reach
            // externalDelegate.
            log.error("Install", "Invalid credentials: {}", new Object[]{e.getMessage()});
        }
    }

    private InstallConfig config() {
        InstallConfig config;
        try {
            final PackageManager pm = activity.getPackageManager();
            final ApplicationInfo ai = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // Missing application meta-data falls back to an empty Bundle, so both icon ids become
            // 0 and no exception is thrown.
            Bundle metaData = ai.metaData != null ? ai.metaData : Bundle.EMPTY;
            config = new InstallConfig.Builder()
                    .setLargeNotificationIcon(metaData.getInt(largeIconKey))
                    .setNotificationIcon(metaData.getInt(smallIconKey))
                    .build();
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the default config without custom icons is used.
            config = new InstallConfig.Builder().build();
        }
        return config;
    }

    public void addUserIntProperty(String name, int value) {
        metadata.put(name, value);
    }

    public void addUserBooleanProperty(String name, boolean value) {
        metadata.put(name, value);
    }

    /**
     * The date string is stored as given, without validation.
     */
    public void addUserDateProperty(String name, String isoDate) {
        metadata.put(name, isoDate);
    }

    public void addUserStringProperty(String name, String value) {
        metadata.put(name, value);
    }

    public void setEnableContactUs(int policyId) {
        // policyId is the enum ordinal: 0 always, 1 afterViewingFAQs, 2
        // afterMarkingAnswerUnhelpful, 3 never. An id out of range, such as 4 or -1, is ignored
        // and the previous policy is kept.
        if (policyId >= 0 && policyId < ContactUsPolicy.values().length) {
            contactUsPolicy = ContactUsPolicy.values()[policyId];
        }
    }

    public void setShowSearchOnNewConversation(boolean isShow) {
        showSearchOnNewConversation = isShow;
    }

    public void showSupportActivity() {
        // The config is built on the caller's thread, so later property changes do not affect this
        // screen. Only the Support call is posted to the UI thread.
        final ApiConfig apiConfig = getApiConfig();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Support.showConversation(activity, apiConfig);
            }
        });
    }

    /**
     * Logs the current metadata, then builds a config carrying the metadata map, the tags as an
     * array and the search flag. A contact-us policy is added only when one is set.
     */
    private ApiConfig getApiConfig() {
        logUserMeta();
        log.info("showSearchOnNewConversation:{}", new Object[]{showSearchOnNewConversation ? "ON" : "OFF"});
        ApiConfig.Builder builder = new ApiConfig.Builder()
                .setCustomMetadata(new Metadata(metadata, userTags.toArray(new String[0])))
                .setShowSearchOnNewConversation(showSearchOnNewConversation);
        if (contactUsPolicy != null) {
            builder.setEnableContactUs(contactUsPolicy.value);
        }
        return builder.build();
    }

    private void logUserMeta() {
        StringBuilder sb = new StringBuilder();
        // HashMap iteration order decides the output, not insertion order. For example, level=3
        // and vip=true may log as "level=3, vip=true" or the reverse.
        for (Map.Entry<String, Object> entry : metadata.entrySet()) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        log.info("meta", "User meta: {}, tags: [{}]", new Object[]{sb.toString(), Strings.join(", ", userTags)});
    }

    public void setUserIdentifier(String userId, String name, String email) {
        Core.login(userId, name, email);
    }

    public void showFAQ() {
        final ApiConfig apiConfig = getApiConfig();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Support.showFAQs(activity, apiConfig);
            }
        });

    }

    /**
     * Clears only the metadata; tags and the contact-us policy remain.
     */
    public void clearProperties() {
        metadata.clear();
    }

    public void setTags(String[] tags) {
        userTags.addAll(Arrays.asList(tags));
    }

    public int getNotificationCount() {
        return Support.getNotificationCount();
    }

    public boolean hasActiveConversation() {
        return Support.isConversationActive();
    }

    public void setDelegate(HelpShiftDelegate externalDelegate) {
        this.externalDelegate = externalDelegate;
    }

    /**
     * The count is read inside the runnable, on the runner's thread, and ptr is passed back so the
     * native side can route the answer.
     */
    public void requestUnreadMessagesCount(final long ptr) {
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                int count = Support.getNotificationCount();
                unread_messages_count_callback(ptr, count);
            }
        });
    }

    public void checkIfConversationActive(final long ptr) {
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                boolean active = Support.isConversationActive();
                if_conversation_active_callback(ptr, active);
            }
        });
    }

    /**
     * These callback signatures are the JNI contract with the native library.
     */
    protected native void unread_messages_count_callback(long ptr, int count);

    protected native void if_conversation_active_callback(long ptr, boolean active);
}
