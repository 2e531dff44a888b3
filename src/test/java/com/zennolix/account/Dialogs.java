package com.zennolix.account;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zennolix.R;
import com.zennolix.TestSupport;

import org.robolectric.shadows.ShadowDialog;

/** The app's alerts (CustomDialog) as the account tests see them. */
final class Dialogs {

    private Dialogs() {
    }

    /** The message of the newest alert (a dialog with buttons, not the loading box) that is showing, waiting for one. */
    static String message() {
        TestSupport.waitFor(() -> shown() != null);
        return ((TextView) shown().findViewById(R.id.dialog_message)).getText().toString();
    }

    /** Presses a button (R.id.dialog_positive or R.id.dialog_negative) of the newest dialog. */
    static void press(int button) {
        TestSupport.waitFor(() -> shown() != null);
        shown().findViewById(button).performClick();
        TestSupport.waitFor(() -> true);
    }

    static Dialog shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.dialog_positive) != null
                && d.findViewById(R.id.dialog_positive).getVisibility() == View.VISIBLE ? d : null;
    }
}
