package com.zennolix.ui.calllog;

import android.net.Uri;

/**
 * What one row of the log shows: a number, its contact if known, the types of the calls grouped
 * in the row, the date of the newest one and its duration.
 */
public class PhoneCallDetails {
	public final CharSequence number;
	public final CharSequence formattedNumber;
	public final int[] callTypes;
	public final long date;
	public final long duration;
	public final CharSequence name;
	public final int numberType;
	public final CharSequence numberLabel;
	public final Uri contactUri;
	public final Uri photoUri;

	public PhoneCallDetails(CharSequence number, CharSequence formattedNumber, int[] callTypes,
			long date, long duration) {
		this(number, formattedNumber, callTypes, date, duration, "", 0, "", null, null);
	}

	public PhoneCallDetails(CharSequence number, CharSequence formattedNumber, int[] callTypes,
			long date, long duration, CharSequence name, int numberType, CharSequence numberLabel,
			Uri contactUri, Uri photoUri) {
		this.number = number;
		this.formattedNumber = formattedNumber;
		this.callTypes = callTypes;
		this.date = date;
		this.duration = duration;
		this.name = name;
		this.numberType = numberType;
		this.numberLabel = numberLabel;
		this.contactUri = contactUri;
		this.photoUri = photoUri;
	}
}
