/*
 * Brings up the system soft keyboard by adding an invisible, editable text view to the activity's
 * content, focusing it, and asking the input method to show. As the text changes, symbol and
 * surrogate characters are stripped and the result is forwarded to an InputListener. When input
 * ends, the final text goes to onFinished and the view is removed. Input ends on the Done action,
 * on Enter or Back key-up, when the view is disabled, or when a layout pass shows the keyboard has
 * gone. setVisible performs all view work on the UI thread.
 */
package com.ellelin.mobile.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ellelin.mobile.utils.input.InputListener;

public final class AndroidSoftKeyboard {
    private static final String EMPTY = "";
    private final Activity mContext;
    private SoftKeyboard mKeyboard;

    public AndroidSoftKeyboard(Activity context) {
        mContext = context;
    }

    /**
     * The current keyboard is always closed first, so showing again replaces it and the old
     * listener receives onFinished; passing false only closes it.
     */
    public void setVisible(boolean value, String text, InputListener listener) {
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mKeyboard != null) {
                    mKeyboard.close();
                    mKeyboard = null;
                }

                if (value) {
                    mKeyboard = new SoftKeyboard(text, mContext, listener);
                    mKeyboard.show();
                }
            }
        });
    }

    /**
     * Transparent text on a transparent background gives the input method a focused target while
     * nothing visible is drawn.
     */
    private static final class InvisibleTextView extends TextView implements TextView.OnEditorActionListener {

        private final SoftKeyboard keyboard;

        public InvisibleTextView(Context context, SoftKeyboard keyboard) {
            super(context);
            this.keyboard = keyboard;

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

            setLayoutParams(lp);
            // The Done action, together with the no-fullscreen and no-extract-UI flags, stops the
            // input method from covering the screen with its own editor.
            setImeOptions(getImeOptions() | EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            setInputType(InputType.TYPE_CLASS_TEXT);
            setBackgroundColor(Color.TRANSPARENT);
            setTextColor(Color.TRANSPARENT);
            setSingleLine();

            setFocusable(true);
            setFocusableInTouchMode(true);
            setOnEditorActionListener(this);
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            if (!enabled) {
                keyboard.close();
            }
        }

        /**
         * Catches Enter and Back before the input method consumes them, so Back ends input and
         * reports the text instead of only hiding the keyboard. onKeyUp handles the same keys for
         * events that reach the view.
         */
        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP &&
                    (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK)) {
                keyboard.close();
                return true;
            }

            return super.onKeyPreIme(keyCode, event);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP &&
                    (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK)) {
                keyboard.close();
                return true;
            }
            return super.onKeyUp(keyCode, event);
        }

        /**
         * Both overrides ignore their argument and force focusability on.
         */
        @Override
        public final void setFocusable(boolean focusable) {
            super.setFocusable(true);
        }

        @Override
        public final void setFocusableInTouchMode(boolean focusable) {
            super.setFocusableInTouchMode(true);
        }

        /**
         * This, together with setText forcing EDITABLE, keeps the stored text an Editable, which
         * the cast in getText relies on.
         */
        @Override
        protected boolean getDefaultEditable() {
            return true;
        }

        @Override
        protected MovementMethod getDefaultMovementMethod() {
            return ArrowKeyMovementMethod.getInstance();
        }

        @Override
        public Editable getText() {
            return (Editable) super.getText();
        }

        /**
         * Places the cursor at the end of the new text; text must not be null, because its length
         * is read after the call.
         */
        @Override
        public void setText(CharSequence text, BufferType type) {
            super.setText(text, BufferType.EDITABLE);
            Selection.setSelection(getText(), text.length());
        }

        @Override
        public void setEllipsize(TextUtils.TruncateAt ellipsis) {
            if (ellipsis == TextUtils.TruncateAt.MARQUEE) {
                throw new IllegalArgumentException("[SoftKeyboard] InvisibleTextView can't use the ellipsize mode " +
                        "TextUtils.TruncateAt.MARQUEE");
            }
            super.setEllipsize(ellipsis);
        }

        @Override
        public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
            super.onInitializeAccessibilityEvent(event);
            event.setClassName(InvisibleTextView.class.getName());
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(info);
            info.setClassName(InvisibleTextView.class.getName());
        }

        /**
         * Returns false so the default editor-action handling still runs after the keyboard is
         * closed.
         */
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                keyboard.close();
            }
            return false;
        }
    }

    /**
     * Runs one keyboard session around a single InvisibleTextView: show creates and attaches it,
     * and close reports the text and detaches it. After close, textView is null, so later close
     * calls do nothing.
     */
    private static final class SoftKeyboard implements TextWatcher, ViewTreeObserver.OnGlobalLayoutListener {
        private final String initialText;
        private final Activity context;
        private final InputListener listener;
        private boolean isKeyboardOpen;
        private final Rect keyboardRect = new Rect();
        private InvisibleTextView textView;

        SoftKeyboard(String initialText, Activity context, InputListener listener) {
            this.initialText = initialText;
            this.context = context;
            this.listener = listener;
        }

        /**
         * The keyboard counts as open when the root view height minus the visible frame height
         * exceeds a quarter of the root height. With a 2000 px root and a 1200 px frame the
         * difference is 800, which is above 500, so it is marked open and keyboardRect covers the
         * 800 px below the frame. Once the difference falls below 500, close runs. A difference of
         * exactly a quarter changes nothing.
         */
        @Override
        public void onGlobalLayout() {
            if (textView != null) {
                Rect r = new Rect();
                textView.getWindowVisibleDisplayFrame(r);

                int minKeyboardHeight = textView.getRootView().getHeight() / 4;
                int keyboardHeight = textView.getRootView().getHeight() - (r.bottom - r.top);

                Rect textViewRect = new Rect();
                textView.getGlobalVisibleRect(textViewRect);
                textView.getWindowVisibleDisplayFrame(r);

                if (!isKeyboardOpen && keyboardHeight > minKeyboardHeight) {
                    isKeyboardOpen = true;
                    keyboardRect.left = r.left;
                    keyboardRect.top = r.bottom;
                    keyboardRect.right = r.right;
                    keyboardRect.bottom = r.bottom + keyboardHeight;
                } else if (isKeyboardOpen && keyboardHeight < minKeyboardHeight) {
                    isKeyboardOpen = false;
                    close();
                }
            }
        }

        /**
         * Registered only when a listener exists. If filtering removed characters, setText
         * re-enters this method with text that is already filtered, which gets forwarded; the
         * outer call then forwards the same text again.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text = filterEmoji(s);
            if (!text.equals(s.toString())) {
                textView.setText(text);
            }
            listener.onTextChanged(text);
        }

        /**
         * Drops every char whose type is SURROGATE or OTHER_SYMBOL, so both halves of a surrogate
         * pair go. For example, "a" followed by a supplementary-plane character and then "b"
         * becomes "ab".
         */
        private String filterEmoji(CharSequence s) {
            String text = EMPTY;
            for (int i = 0; i < s.length(); i++) {
                final int type = Character.getType(s.charAt(i));
                if (type != Character.SURROGATE && type != Character.OTHER_SYMBOL) {
                    text += String.valueOf(s.charAt(i));
                }
            }
            return text;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        /**
         * Does nothing if a view is already attached. The view is added with zero width and full
         * height, using the content view's window token. The keyboard is requested only if the
         * view actually takes focus.
         */
        public final void show() {
            if (textView == null) {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        0,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        PixelFormat.TRANSPARENT);
                params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
                params.packageName = context.getApplication().getPackageName();
                params.gravity = Gravity.LEFT | Gravity.TOP;
                params.token = context.findViewById(android.R.id.content).getWindowToken();

                textView = new InvisibleTextView(context, this);

                if (!TextUtils.isEmpty(initialText)) {
                    textView.setText(initialText);
                }

                if (listener != null) {
                    textView.addTextChangedListener(this);
                }

                context.getWindow().addContentView(textView, params);
                context.getWindow().findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(this);

                if (textView.requestFocus()) {
                    final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }

        /**
         * Focus is cleared and the input method hidden before onFinished receives the text, which
         * is empty when there is no Editable. After that, both listeners and the view are removed.
         */
        public final void close() {
            if (textView != null) {
                textView.clearFocus();
                final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textView.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                if (listener != null) {
                    Editable editable = textView.getText();
                    String text = EMPTY;
                    if (editable != null) {
                        text = editable.toString();
                    }
                    listener.onFinished(text);
                }

                keyboardRect.left = 0;
                keyboardRect.top = 0;
                keyboardRect.right = 0;
                keyboardRect.bottom = 0;

                textView.removeTextChangedListener(this);
                context.getWindow().findViewById(android.R.id.content).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ((ViewGroup) textView.getParent()).removeView(textView);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    context.getWindow().setLocalFocus(true, true);
                }
                textView = null;
                isKeyboardOpen = false;

            }
        }

    }
}
