/*
 * Edit text that tells a registered listener when the back key is released while it has focus,
 * passing the current text. Only ACTION_UP of KEYCODE_BACK calls the listener, so one press
 * reports once, and the event is still dispatched afterwards.
 */
package com.cylemex.tracker.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextBackEvent extends EditText {
    public EditTextBackEvent(Context context) {
        super(context);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (listener != null) {
                    listener.onImeBack(EditTextBackEvent.this, this.getText().toString());
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Null until set; while null, back presses are only dispatched.
     */
    private OnEditTextImeBackListener listener;

    public void setOnEditTextImeBackListener(OnEditTextImeBackListener listener) {
        this.listener = listener;
    }

    public interface OnEditTextImeBackListener {
        public void onImeBack(EditTextBackEvent ctrl, String text);
    }
}
