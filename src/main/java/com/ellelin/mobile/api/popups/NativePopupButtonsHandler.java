/*
 * Passes popup button presses to native code. Each instance holds a native pointer and forwards
 * onConfirm and onDismiss to the matching native methods, handing the call to a new
 * RenderingThreadRunner each time.
 */
package com.ellelin.mobile.api.popups;

import com.ellelin.mobile.utils.RenderingThreadRunner;

public final class NativePopupButtonsHandler implements PopupButtonsHandler {
    private final long ptr;

    public NativePopupButtonsHandler(long ptr) {
        this.ptr = ptr;
    }

    public static native void NativeonConfirm(long ptr);
    public void onConfirm() {
        RenderingThreadRunner runner = new RenderingThreadRunner();
        runner.run(new Runnable() {
            @Override
            public void run() {
                NativePopupButtonsHandler.NativeonConfirm(ptr);
            }
        });
    }

    public static native void NativeonDismiss(long ptr);
    public void onDismiss() {
        RenderingThreadRunner runner = new RenderingThreadRunner();
        runner.run(new Runnable() {
            @Override
            public void run() {
                NativePopupButtonsHandler.NativeonDismiss(ptr);
            }
        });
    }

    @Override
    public boolean equals(final Object obj) {
        // Two handlers are equal when they wrap the same pointer.
        return obj instanceof NativePopupButtonsHandler && ptr == ((NativePopupButtonsHandler) obj).ptr;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit pointer into 32 bits the way Long.hashCode does: for ptr 0x100000002,
        // ptr >>> 32 is 1, the XOR gives 0x100000003, and the cast keeps 3.
        return (int) (ptr ^ (ptr >>> 32));
    }
}
