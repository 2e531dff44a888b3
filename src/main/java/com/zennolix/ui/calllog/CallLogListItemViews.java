/*
 * Looks up the child views of one inflated log row once, through fromView, and keeps them in final
 * fields so binders such as PhoneCallDetailsHelper can fill a row without repeating findViewById.
 */
package com.zennolix.ui.calllog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolix.R;
import com.zennolix.widgets.QuickContactBadge;

/**
 * The views of one row of the call and message log.
 */
public final class CallLogListItemViews {
	public final QuickContactBadge quickContactView;
	public final View primaryActionView;
	public final ImageView secondaryActionView;
	public final View bottomDivider;
	public final TextView nameView;
	public final TextView numberView;
	public final TextView callTypeView;
	public final TextView dateView;

	/**
	 * Each cast assumes the row layout gives that id the matching widget type; a different widget
	 * throws ClassCastException here, and a missing id leaves the field null.
	 */
	private CallLogListItemViews(View view) {
		quickContactView = (QuickContactBadge) view.findViewById(R.id.quick_contact_photo);
		primaryActionView = view.findViewById(R.id.primary_action_view);
		secondaryActionView = (ImageView) view.findViewById(R.id.secondary_action_icon);
		bottomDivider = view.findViewById(R.id.call_log_divider);
		nameView = (TextView) view.findViewById(R.id.name);
		numberView = (TextView) view.findViewById(R.id.number);
		callTypeView = (TextView) view.findViewById(R.id.call_type);
		dateView = (TextView) view.findViewById(R.id.call_date);
	}

	public static CallLogListItemViews fromView(View view) {
		return new CallLogListItemViews(view);
	}
}
