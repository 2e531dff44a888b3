package com.zennolix.ui.calllog;

import android.net.Uri;

/**
 * What one row of the log shows: a number, its contact if known, the types of the calls grouped
 * in the row and the date of the newest one. The number as dialled, the duration and the contact's
 * URIs are taken in the callers' form but not shown.
 */
public class PhoneCallDetails {
	public final CharSequence formattedNumber;
	public final int[] callTypes;
	public final long date;
	public final CharSequence name;
	public final int numberType;
	public final CharSequence numberLabel;

	public PhoneCallDetails(CharSequence number, CharSequence formattedNumber, int[] callTypes,
			long date, long duration) {
		this(number, formattedNumber, callTypes, date, duration, "", 0, "", null, null);
	}

	public PhoneCallDetails(CharSequence number, CharSequence formattedNumber, int[] callTypes,
			long date, long duration, CharSequence name, int numberType, CharSequence numberLabel,
			Uri contactUri, Uri photoUri) {
		this.formattedNumber = formattedNumber;
		this.callTypes = callTypes;
		this.date = date;
		this.name = name;
		this.numberType = numberType;
		this.numberLabel = numberLabel;
	}
}
