package com.zennolix.misc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zennolix.R;

import org.robolectric.shadows.ShadowDialog;

/** The app's alerts (CustomDialog) and the date picker, as a user reads and taps them. */
final class Ui {

    private Ui() {
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the newest alert. */
    static String alert() {
        return ((TextView) dialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    /** The messages of every alert shown so far. */
    static java.util.List<String> alerts() {
        java.util.List<String> all = new java.util.ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView m = (TextView) d.findViewById(R.id.dialog_message);
            if (m != null) {
                all.add(m.getText().toString());
            }
        }
        return all;
    }

    static void ok() {
        dialog().findViewById(R.id.dialog_positive).performClick();
    }

    /** Turns the wheels of the open date picker to the day, as a user scrolls them, then confirms. */
    static void pickDate(int year, int month, int day) {
        Dialog d = dialog();
        int[] ids = { R.id.year_pv, R.id.month_pv, R.id.day_pv };
        int[] values = { year, month, day };
        for (int i = 0; i < 3; i++) {
            NumberPicker p = (NumberPicker) d.findViewById(ids[i]);
            int old = p.getValue();
            p.setValue(values[i]);
            shadowOf(p).getOnValueChangeListener().onValueChange(p, old, values[i]);
        }
        d.findViewById(R.id.tv_select).performClick();
    }
}
