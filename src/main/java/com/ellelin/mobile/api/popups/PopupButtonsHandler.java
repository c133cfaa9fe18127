/*
 * Callbacks for a popup's two buttons; AndroidPopupBuilderApi calls one per press.
 */
package com.ellelin.mobile.api.popups;

public interface PopupButtonsHandler {
    void onConfirm();
    void onDismiss();
}
