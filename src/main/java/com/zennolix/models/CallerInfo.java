package com.zennolix.models;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.zennolix.api.SipUri;

/**
 * The phone's contact behind a number, if there is one. Fields stay empty when none matches.
 */
public class CallerInfo {
	public Uri contactContentUri;
	public String name;
	public int numberType;
	public String phoneLabel;
	public long photoId;

	/**
	 * Looks up the user part of a SIP address, or a plain number, in the phone's contacts.
	 */
	public static CallerInfo getCallerInfoFromSipUri(Context ctx, String sipUri) {
		CallerInfo info = new CallerInfo();
		String number = SipUri.getUserPart(sipUri);
		if (TextUtils.isEmpty(number)) {
			return info;
		}
		Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor c = null;
		try {
			c = ctx.getContentResolver().query(lookup, new String[] {
					ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME,
					ContactsContract.PhoneLookup.TYPE, ContactsContract.PhoneLookup.LABEL,
					ContactsContract.PhoneLookup.PHOTO_ID }, null, null, null);
			if (c != null && c.moveToFirst()) {
				info.contactContentUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, c.getLong(0));
				info.name = c.getString(1);
				info.numberType = c.getInt(2);
				info.phoneLabel = c.getString(3);
				info.photoId = c.getLong(4);
			}
		} catch (SecurityException e) {
			// no permission to read contacts: the number is shown as it is
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return info;
	}
}
