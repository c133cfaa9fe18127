/*
 * Receives Helpshift support-session events; HelpShiftSDK forwards its Support.Delegate callbacks
 * here, and NativeHelpShiftDelegate implements it.
 */
package com.ellelin.mobile.helpshift;

public interface HelpShiftDelegate {
    void sessionBegan();

    void sessionEnded();

    void newConversationStarted(String newConversationMessage);

    void conversationEnded();

    void userRepliedToConversation(String newMessage);

    void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);

    void didReceiveNotification(int count);
}
