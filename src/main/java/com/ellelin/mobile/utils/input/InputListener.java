package com.ellelin.mobile.utils.input;

/**
 * Receives text typed on the soft keyboard.
 */
public interface InputListener {

    void onTextChanged(String text);

    void onFinished(String text);

}
