/*
 * Builds the dial pad: each key press appends its label to the digit field, and the call button
 * hands the trimmed digits to placeCallOnline, which opens InCallActivity. The text button opens
 * MessageDetailsActivity for the same digits. placeCallOnline is public, so other code can call it
 * directly with a number, or with no argument to call the hot line.
 */
package com.zennolix.ui.dialpad;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zennolix.R;
import com.zennolix.message.MessageDetailsActivity;
import com.zennolix.register.MyApplication;
import com.zennolix.ui.entity.ButtomItem;
import com.zennolix.ui.incall.InCallActivity;

/** The dial pad of SipHome: type a number and call it or text it, or call the hot line. */
public class DialpadFragment extends Fragment {
    private EditText etDigits;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialpad, container, false);
        etDigits = (EditText) v.findViewById(R.id.et_digits);
        ViewGroup keypad = (ViewGroup) v.findViewById(R.id.lay_keypad);
        // The keypad is two levels deep, rows of keys; every key must be a Button, since its label
        // is the text that gets appended.
        for (int row = 0; row < keypad.getChildCount(); row++) {
            ViewGroup keys = (ViewGroup) keypad.getChildAt(row);
            for (int i = 0; i < keys.getChildCount(); i++) {
                keys.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View key) {
                        etDigits.append(((Button) key).getText());
                    }
                });
            }
        }
        v.findViewById(R.id.btn_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The digits aren't checked: an empty field still opens the in-call screen with an
                // empty number.
                placeCallOnline(etDigits.getText().toString().trim());
            }
        });
        Button text = (Button) v.findViewById(R.id.btn_text);
        text.setCompoundDrawablesWithIntrinsicBounds(ButtomItem.contactMenu.icon, 0, 0, 0);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the conversation with the typed number, opened as a message row of the Recent list opens it
                String number = etDigits.getText().toString().trim();
                // Both extras carry the typed digits; no contact lookup is done.
                startActivity(new Intent(getActivity(), MessageDetailsActivity.class).putExtra("phonenum", number)
                        .putExtra("name", number));
            }
        });
        return v;
    }

    /** Calls the hot line (a setting). */
    public void placeCallOnline() {
        // The hot line number is read from the string resource hot_line_number.
        placeCallOnline(MyApplication.getmInstance().getString(R.string.hot_line_number));
    }

    /** Opens the in-call screen, which places the call through the SDK. */
    public void placeCallOnline(String number) {
        Context context = MyApplication.getmInstance();
        Intent intent = new Intent(context, InCallActivity.class);
        intent.putExtra(InCallActivity.EXTRA_NUMBER, number);
        // The application context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK; this also lets callers without an activity use the method.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
