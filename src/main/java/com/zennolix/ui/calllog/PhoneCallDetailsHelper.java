/*
 * Turns a PhoneCallDetails into the texts of a log row: the name or number, the labelled number, a
 * call-type summary and a relative date.
 */
package com.zennolix.ui.calllog;

import android.content.res.Resources;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import com.zennolix.R;

/**
 * Fills the text views of a log row from a PhoneCallDetails.
 */
public class PhoneCallDetailsHelper {
	private final Resources mResources;

	public PhoneCallDetailsHelper(Resources resources) {
		mResources = resources;
	}

	public void setPhoneCallDetails(CallLogListItemViews views, PhoneCallDetails details) {
		// With no contact name, the number takes the name line and the separate number line is
		// hidden, so the number isn't shown twice.
		if (TextUtils.isEmpty(details.name)) {
			views.nameView.setText(details.formattedNumber);
			views.numberView.setVisibility(View.GONE);
		} else {
			views.nameView.setText(details.name);
			// The label comes from the platform's names for number types, or from numberLabel for
			// a custom type; a label of Mobile gives "Mobile " followed by the number.
			CharSequence label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(mResources,
					details.numberType, details.numberLabel);
			views.numberView.setText(label + " " + details.formattedNumber);
			views.numberView.setVisibility(View.VISIBLE);
		}
		views.callTypeView.setText(getCallTypeText(details.callTypes));
		views.dateView.setText(DateUtils.getRelativeTimeSpanString(details.date,
				System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
	}

	/** The type of the newest call, with the count of calls when the row holds several. */
	private String getCallTypeText(int[] callTypes) {
		if (callTypes == null || callTypes.length == 0) {
			return "";
		}
		String text;
		// Only the first entry picks the text: {MISSED, INCOMING, INCOMING} gives the missed text
		// plus " (3)", and an unknown first type gives an empty string whatever the count.
		switch (callTypes[0]) {
		case CallLog.Calls.INCOMING_TYPE:
			text = mResources.getString(R.string.call_log_incoming);
			break;
		case CallLog.Calls.OUTGOING_TYPE:
			text = mResources.getString(R.string.call_log_outgoing);
			break;
		case CallLog.Calls.MISSED_TYPE:
			text = mResources.getString(R.string.call_log_missed);
			break;
		default:
			return "";
		}
		return callTypes.length > 1 ? text + " (" + callTypes.length + ")" : text;
	}
}
