/*
 * An EditText for a code that reads its expected length from the standard maxLength attribute. A
 * text watcher reports every change to the listener and reports completion whenever the text is
 * exactly that long. An editor-action listener reports the enter or done action with the current
 * text and whether it is complete.
 */
package com.zennolix.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Entry of a fixed-length code (android:maxLength, 6 by default). Tells its listener of every
 * change, when the code is complete and when the enter key is pressed.
 */
public class PasswordView extends EditText {
    /**
     * The standard Android namespace, used to read android:maxLength from the layout's attributes.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public interface PasswordListener {
        void passwordChange(String changeText);

        void passwordComplete();

        void keyEnterPress(String password, boolean isComplete);
    }

    private final int passwordLength;
    private PasswordListener passwordListener;

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults to 6 when there are no attributes or maxLength is absent. This value is only
        // used for the comparisons below; the limit on input comes from the EditText's own
        // maxLength handling.
        passwordLength = attrs == null ? 6 : attrs.getAttributeIntValue(ANDROID_NS, "maxLength", 6);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Nothing is reported until a listener is set. After that, every edit reports,
                // including setPassword and clearing the field.
                if (passwordListener != null) {
                    passwordListener.passwordChange(s.toString());
                    // Fires again each time the length returns to exactly passwordLength, for
                    // example after deleting the sixth digit and typing it again.
                    if (s.length() == passwordLength) {
                        passwordListener.passwordComplete();
                    }
                }
            }
        });
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (passwordListener != null) {
                    // isComplete is true only for the exact length, so a shorter code is reported
                    // with false.
                    passwordListener.keyEnterPress(getPassword(), getPassword().length() == passwordLength);
                }
                // Returning false lets the default editor action run as well.
                return false;
            }
        });
    }

    public void setPasswordListener(PasswordListener listener) {
        passwordListener = listener;
    }

    public String getPassword() {
        return getText().toString();
    }

    public void setPassword(String password) {
        // setText triggers the text watcher, so the listener is told of this change too.
        setText(password);
    }
}
