package com.zennolix.topup;

import android.app.Dialog;
import android.widget.TextView;

import com.zennolix.R;
import com.zennolix.TestSupport;

import org.robolectric.shadows.ShadowDialog;

/** The app's alerts (CustomDialog) as these tests read and answer them. */
final class Dialogs {

    private Dialogs() {
    }

    static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : ((TextView) d.findViewById(R.id.dialog_message)).getText().toString();
    }

    /** Waits until the shown alert says the text, and returns the whole message. */
    static String waitFor(String text) {
        TestSupport.waitFor(() -> message().contains(text));
        return message();
    }

    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
    }
}
