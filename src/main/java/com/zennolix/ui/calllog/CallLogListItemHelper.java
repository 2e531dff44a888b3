/*
 * Binds one call-log row in two steps: PhoneCallDetailsHelper fills the name, number, type and
 * date views, then the row's secondary action icon is set to the call-back icon.
 */
package com.zennolix.ui.calllog;

import android.content.Context;

import com.zennolix.R;

/**
 * Binds a log row: its details, and the call-back action of a call row.
 */
public class CallLogListItemHelper {
	private final PhoneCallDetailsHelper mPhoneCallDetailsHelper;
	private final Context mContext;

	public CallLogListItemHelper(PhoneCallDetailsHelper phoneCallDetailsHelper, Context context) {
		mPhoneCallDetailsHelper = phoneCallDetailsHelper;
		mContext = context;
	}

	/**
	 * The content description is call_log_call_back formatted with formattedNumber, so the icon's
	 * spoken description names the number.
	 */
	public void setPhoneCallDetails(CallLogListItemViews views, PhoneCallDetails details) {
		mPhoneCallDetailsHelper.setPhoneCallDetails(views, details);
		views.secondaryActionView.setImageResource(R.drawable.ic_call_log_callback);
		views.secondaryActionView.setContentDescription(
				mContext.getString(R.string.call_log_call_back, details.formattedNumber));
	}
}
