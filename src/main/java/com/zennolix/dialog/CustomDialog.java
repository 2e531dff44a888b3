/*
 * Builds a dialog from one layout with a title, a message and two buttons. Builder stores the
 * texts and the buttons' string resource ids. create() sets up the layout and fills it, then binds
 * each button, hiding it when its text id is 0, either because it was never set or because the
 * noButton flag forces 0. A button without a listener dismisses the dialog; with a listener,
 * closing is left to that listener.
 */
package com.zennolix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zennolix.R;

/**
 * The app's alert: a title, a message and up to two buttons; without buttons it is the loading box.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Collects what the dialog shows. It keeps the context only, so it may be made before the activity has a window;
     * each set call replaces what the last one set, so one builder serves many alerts.
     */
    public static class Builder {
        private final Context context;
        /**
         * Hides both buttons at create() time, whatever the set calls gave.
         */
        private final boolean noButton;
        private String title;
        private String message;
        /**
         * String resource ids of the button texts; 0, the default, means that button is hidden.
         */
        private int positiveText;
        private int negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this(context, false);
        }

        public Builder(Context context, Boolean noButton) {
            this.context = context;
            // A null Boolean counts as false, so buttons are shown.
            this.noButton = noButton != null && noButton;
        }

        public Builder setTitle(int title) {
            // The resource is looked up now, so a later locale change does not reach this
            // builder's title.
            this.title = context.getString(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getString(message);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // Must come before setContentView; Dialog throws if a window feature is requested
            // after content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_custom);
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
            // noButton passes 0, which bind() treats as no button.
            bind(dialog, (Button) dialog.findViewById(R.id.dialog_positive), noButton ? 0 : positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            bind(dialog, (Button) dialog.findViewById(R.id.dialog_negative), noButton ? 0 : negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void bind(final CustomDialog dialog, Button button, int text,
                          final DialogInterface.OnClickListener listener, final int which) {
            // The button is hidden with GONE, so the layout gives it no space.
            if (text == 0) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener the dialog stays open unless the listener dismisses it, and
                    // `which` tells it which button was pressed.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
