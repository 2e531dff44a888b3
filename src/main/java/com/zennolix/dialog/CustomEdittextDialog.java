/*
 * Builds a themed dialog from one fixed layout that holds a title, up to two buttons, a
 * phone-number field and a country spinner. A Builder collects text, listeners and flags through
 * chained setters, and create() inflates the layout, applies them and fills the spinner from a raw
 * comma-separated resource. create() also keeps references to the field and the code label so the
 * caller can read them afterwards through getEditTextContent and getSpannerContent. The spinner's
 * selection listener copies the chosen entry's code into that label. In only-edit mode the
 * spinner, label and icon are hidden, and the given number is shown after a prefix rewrite.
 */
package com.zennolix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zennolix.R;
import com.zennolix.utils.ManageAccountInfoUtils;
import com.zennolix.utils.RegisterUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds no behaviour of its own; both constructors pass straight to Dialog, and all setup happens
 * in Builder.create().
 */
public class CustomEdittextDialog extends Dialog {

    public CustomEdittextDialog(Context context) {
        super(context);
    }

    /**
     * Builder.create() uses this form with R.style.Dialog, so the layout is shown under that
     * theme.
     */
    public CustomEdittextDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Holds settings until create() runs. The view fields below stay null until then, so the
     * getters must only be called after it. Each create() call builds a new dialog from the same
     * stored settings, so values set for an earlier dialog carry over unless they are overwritten.
     */
    public static class Builder {
        private Context context;
        private String edittextContet;
        private String message;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        /**
         * When true, create() leaves the title and buttons at the layout's own visibility instead
         * of hiding them when no text is given.
         */
        private Boolean withoutButton = false;
        /**
         * Zero means keep the title colour from the layout; any other value is passed to
         * setTextColor as a colour int.
         */
        private int color = 0;
        private ArrayAdapter<Map.Entry<String, String>> mInviteAdapter;
        private ImageView iv_loc_invite;
        private EditText edtInviterPhone = null;
        private Spinner edtInviterContry = null;
        private TextView tv_invite_con_code;
        /**
         * Set only by showOnlyEdittext. Nothing here clears it, so later create() calls from the
         * same builder stay in only-edit mode.
         */
        private boolean isshowOnlyEdit = false;
        private DialogInterface.OnClickListener
                positiveButtonClickListener,
                negativeButtonClickListener;
        /**
         * Replaced in each create() by the entries read from the raw country list; the spinner
         * adapter is built over this list.
         */
        private List<Map.Entry<String, String>> countryList = new ArrayList<>();


        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, Boolean withoutButton) {
            this.context = context;
            this.withoutButton = withoutButton;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        /**
         * Set the Dialog message from String
         * @param message
         * @return
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         * @param message
         * @return
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         * @param title
         * @return
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the positive button text and it's listener
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }


        /**
         * only show edittext
         * @param content
         * @return
         */
        public Builder showOnlyEdittext(String content) {
            // The content is shown as given apart from the prefix rewrite in create(). create()
            // calls startsWith on it, so it must not be null.
            this.isshowOnlyEdit = true;
            this.edittextContet = content;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button text and it's listener
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Each call inflates a fresh layout and a new CustomEdittextDialog, then rebinds the
         * builder's view fields to that layout, so the getters read from the most recently created
         * dialog.
         */
        public CustomEdittextDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomEdittextDialog dialog = new CustomEdittextDialog(context,R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_edittext, null);
            if (withoutButton) {
                layout = inflater.inflate(R.layout.dialog_edittext, null);
            }
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            if (TextUtils.isEmpty(title)) {
                if (!withoutButton) {
                    ((TextView) layout.findViewById(R.id.title)).setVisibility(View.GONE);
                }
            } else {
                if (!withoutButton)
                    ((TextView) layout.findViewById(R.id.title)).setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.title)).setText(title);
                if (color != 0)
                    ((TextView) layout.findViewById(R.id.title)).setTextColor(color);
            }
            // set the confirm button
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText(positiveButtonText);
                // With text but no listener, the button is shown but create() attaches no click
                // handler to it. The listener does not dismiss the dialog, so it must call dismiss
                // itself.
                if (positiveButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // No text means no button: it is hidden unless withoutButton keeps the layout's
                // own visibility.
                if (!withoutButton)
                    layout.findViewById(R.id.positiveButton).setVisibility(
                            View.GONE);
            }
            // set the cancel button
            if (negativeButtonText != null) {
                ((Button) layout.findViewById(R.id.negativeButton))
                        .setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // Same rule as for the positive button.
                if (!withoutButton)
                    layout.findViewById(R.id.negativeButton).setVisibility(
                            View.GONE);
            }


            dialog.setContentView(layout);

            // These lookups tie the builder to this dialog's views; getEditTextContent and
            // getSpannerContent read them after create() returns.
            edtInviterPhone = (EditText) layout.findViewById(R.id.editTextRewards);
            edtInviterContry = (Spinner) layout.findViewById(R.id.textViewCountryName_invite);
            tv_invite_con_code = (TextView) layout.findViewById(R.id.tv_invite_con_code);
            iv_loc_invite = (ImageView) layout.findViewById(R.id.iv_loc_invite);

            // The source is a HashMap, so the spinner lists countries in its iteration order, not
            // in file order.
            countryList = new ArrayList<>(getCountryList().entrySet());

            // The listener is attached before the adapter exists. It reads mInviteAdapter, which
            // is assigned just below, only when a selection is reported.
            edtInviterContry.setOnItemSelectedListener(new InviteSpinnerOnItemSelectedListener());

            // getView is left to ArrayAdapter, which fills the closed view from
            // R.layout.spinner_country_code_item; only the dropdown rows are customised, showing
            // each entry's key as the name and its value as the code.
            mInviteAdapter = new ArrayAdapter<Map.Entry<String, String>>(context, R.layout.spinner_country_code_item, countryList) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = convertView;
                    if (view == null) {
                        // A row is inflated only when no recycled view is given. The context must
                        // be an Activity for this cast to hold.
                        view = ((Activity) context).getLayoutInflater().inflate(R.layout.spinner_country_code, parent, false);
                    }

                    TextView countryName = (TextView) view.findViewById(R.id.textViewCountryName);
                    TextView countryCode = (TextView) view.findViewById(R.id.textViewCountryCode);

                    Map.Entry<String, String> item = getItem(position);
                    countryName.setText(item.getKey());
                    countryCode.setText(item.getValue());

                    return view;
                }
            };

            edtInviterContry.setAdapter(mInviteAdapter);
            // Preselects the entry whose value matches the default code and sets the label to that
            // same code at once, so getSpannerContent returns it even before any selection is
            // reported.
            RegisterUtils.setSpinnerItemSelectedByValue(edtInviterContry, context.getResources().getString(R.string.default_country_code));
            tv_invite_con_code.setText(context.getResources().getString(R.string.default_country_code));
            if (isshowOnlyEdit) {
                edtInviterContry.setVisibility(View.GONE);
                tv_invite_con_code.setVisibility(View.GONE);
                iv_loc_invite.setVisibility(View.GONE);
                // replace the 4-digit prefix with the matching country code
                if (edittextContet.startsWith("1955") ||
                        edittextContet.startsWith("1957") ||
                        edittextContet.startsWith("1952") ||
                        edittextContet.startsWith("1950")) {
                    // The first four characters are dropped and the replacement prefix is put in
                    // front, so "19551234567" becomes "861234567". A leading "1980" gets the other
                    // prefix the same way, and any other input is left unchanged.
                    edittextContet = "86" + edittextContet.substring(4);
                } else if (edittextContet.startsWith("1980")) {
                    edittextContet = "852" + edittextContet.substring(4);
                }

                edtInviterPhone.setText(edittextContet);
                // The hint appears only when the rewritten content is empty.
                edtInviterPhone.setHint(R.string.Text_Registration_1_Hint_Enter_Phone_Number);

            } else {
                // Shows the country picker, label and locate icon in place of the only-edit
                // layout.
                edtInviterContry.setVisibility(View.VISIBLE);
                tv_invite_con_code.setVisibility(View.VISIBLE);
                iv_loc_invite.setVisibility(View.VISIBLE);
            }



            return dialog;
        }

        /**
         * Trimmed, so leading or trailing spaces typed by the user are dropped. Valid only after
         * create().
         */
        public String getEditTextContent() {
            return edtInviterPhone.getText().toString().trim();
        }

        /**
         * Returns the label rather than the spinner's selection: the default code set in create()
         * until onItemSelected copies a chosen entry's value in.
         */
        public String getSpannerContent() {
            return tv_invite_con_code.getText().toString();
        }

        /**
         * Each line is split on commas: field 1 becomes the key, and field 0, passed through
         * ManageAccountInfoUtils.getNumber, becomes the value. A repeated key keeps the value from
         * its last line. If the reader cannot be set up, the error is logged and an empty map is
         * returned.
         */
        private Map<String, String> getCountryList() {
            Map<String, String> result = new HashMap<>();

            // Read in country list
            final Resources resources = context.getResources();
            InputStream inputStream = null;

            try {
                inputStream = resources.openRawResource(R.raw.country_list);
                InputStreamReader inputreader = new InputStreamReader(inputStream,"utf-8");
                BufferedReader buffreader = new BufferedReader(inputreader);

                String line;

                try {
                    while((line = buffreader.readLine()) != null) {
                        String[] fields = line.split(",");

                        result.put(fields[1], ManageAccountInfoUtils.getNumber(fields[0]));

                    }
                } catch (IOException e) {
                    // stop reading and keep what was read so far
                }

            }catch(IOException e){
                Log.e("getcountrylist","writefile", e);
            }finally {
                try {
                    // Runs whether reading ended normally or by an exception; a failure to close
                    // is only logged.
                    if(inputStream != null) inputStream.close();
                } catch (IOException e) {
                    Log.e("getcountrylist","closefile", e);
                }
            }
            return result;
        }

        /**
         * Every reported selection shows the inviter's code in the label; the "countrycode"
         * preference stays the user's own.
         */
        class InviteSpinnerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

            /**
             * The reported view is the closed spinner view. It is recoloured black and
             * left-aligned, its spinnerText child shows the entry's key, and the entry's value
             * becomes the code label's text.
             */
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = (TextView) view;

                tv.setTextColor(context.getResources().getColor(R.color.Black));
                tv.setGravity(Gravity.LEFT);

                Map.Entry<String, String> item = mInviteAdapter.getItem(position);
                TextView spinnertext = (TextView) view.findViewById(R.id.spinnerText);
                spinnertext.setText(item.getKey());

                tv_invite_con_code.setText(item.getValue());
            }

            /**
             * Clearing the selection leaves the label at its last code.
             */
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        }
    }

}
