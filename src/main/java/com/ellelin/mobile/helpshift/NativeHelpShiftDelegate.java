/*
 * Implements HelpShiftDelegate for native code. Each event is posted through RenderingThreadRunner
 * and passed to a matching native method, together with the ptr given at construction that
 * identifies the native receiver. equals and hashCode depend only on ptr, so two wrappers for the
 * same native object compare equal, for example as map keys. Only code in the helpshift package
 * can create one, because the constructor is package-private.
 */
package com.ellelin.mobile.helpshift;

import com.ellelin.mobile.utils.RenderingThreadRunner;

public class NativeHelpShiftDelegate implements HelpShiftDelegate {
    /**
     * Immutable, and passed unchanged to every native call.
     */
    private final long ptr;

    NativeHelpShiftDelegate(long ptr) {
        this.ptr = ptr;
    }

    @Override
    public boolean equals(Object other) {
        // Equality depends only on ptr; anything but a NativeHelpShiftDelegate is not equal.
        return other instanceof NativeHelpShiftDelegate && this.ptr == ((NativeHelpShiftDelegate) other).ptr;
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits together, as Long.hashCode does, which keeps it
        // consistent with equals. For example, ptr 0x100000002 gives 1 ^ 0x100000002, whose low 32
        // bits are 3.
        return (int) (ptr ^ (ptr >>> 32));
    }

    @Override
    public void sessionBegan() {
        performOnRenderThread(new Runnable() {
            @Override
            public void run() {
                NativesessionBegan(NativeHelpShiftDelegate.this.ptr);
            }
        });
    }

    @Override
    public void sessionEnded() {
        performOnRenderThread(new Runnable() {
            @Override
            public void run() {
                NativesessionEnded(NativeHelpShiftDelegate.this.ptr);
            }
        });
    }

    @Override
    public void newConversationStarted(final String newConversationMessage) {
        performOnRenderThread(new Runnable() {
            @Override
            public void run() {
                NativenewConversationStarted(NativeHelpShiftDelegate.this.ptr, newConversationMessage);
            }
        });
    }

    @Override
    public void conversationEnded() {
        performOnRenderThread(new Runnable() {
            @Override
            public void run() {
                NativeconversationEnded(NativeHelpShiftDelegate.this.ptr);
            }
        });
    }

    @Override
    public void userRepliedToConversation(final String newMessage) {
        performOnRenderThread(new Runnable() {
            @Override
            public void run() {
                NativeuserRepliedToConversation(NativeHelpShiftDelegate.this.ptr, newMessage);
            }
        });
    }

    @Override
    public void userCompletedCustomerSatisfactionSurvey(final int rating, final String feedback) {
        performOnRenderThread(new Runnable() {
            @Override
            public void run() {
                NativeuserCompletedCustomerSatisfactionSurvey(NativeHelpShiftDelegate.this.ptr, rating, feedback);
            }
        });
    }

    @Override
    public void didReceiveNotification(final int newMessagesCount) {
        performOnRenderThread(new Runnable() {
            @Override
            public void run() {
                // The native method name adds "Count", unlike the interface method it serves.
                NativedidReceiveNotificationCount(NativeHelpShiftDelegate.this.ptr, newMessagesCount);
            }
        });
    }

    /**
     * Each event gets a new RenderingThreadRunner.
     */
    private void performOnRenderThread(Runnable code) {
        new RenderingThreadRunner().run(code);
    }

    /**
     * These names and signatures must match the native library's JNI functions.
     */
    protected native void NativesessionBegan(long ptr);

    protected native void NativesessionEnded(long ptr);

    protected native void NativenewConversationStarted(long ptr, String newConversationMessage);

    protected native void NativeconversationEnded(long ptr);

    protected native void NativeuserRepliedToConversation(long ptr, String newMessage);

    protected native void NativeuserCompletedCustomerSatisfactionSurvey(long ptr, int rating, String feedback);

    protected native void NativedidReceiveNotificationCount(long ptr, int newMessagesCount);
}
