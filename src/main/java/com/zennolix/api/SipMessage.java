/*
 * A message goes both ways between this object and the store. The Cursor constructor reads a
 * stored row by column name, and getContentValues writes the fields back under the same names, so
 * the FIELD_ constants must match the store's columns. read is stored as an integer, 1 or 0. The
 * first constructor leaves id at 0 and read at false.
 */
package com.zennolix.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * One SMS of a conversation, as kept in the local message store (SipMessageProvider).
 */
public class SipMessage {
	public static final String AUTHORITY = "com.zennolix.messages";
	public static final Uri MESSAGE_URI = Uri.parse("content://" + AUTHORITY + "/messages");

	public static final String FIELD_ID = "_id";
	public static final String FIELD_FROM = "sender";
	public static final String FIELD_TO = "recipient";
	public static final String FIELD_CONTACT = "contact";
	public static final String FIELD_BODY = "body";
	public static final String FIELD_MIME_TYPE = "mime_type";
	public static final String FIELD_DATE = "date";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_RECEIVER = "receiver";
	public static final String FIELD_READ = "read";

	public static final int MESSAGE_TYPE_SENT = 2;

	private long id;
	private String from;
	private String to;
	private String contact;
	private String body;
	private String mimeType;
	private long date;
	private int type;
	private String receiver;
	private boolean read;

	/**
	 * @param from the account that sent it
	 * @param to the number it went to
	 * @param contact the name shown for the other side
	 * @param receiver the number of the other side: the conversation it belongs to
	 */
	public SipMessage(String from, String to, String contact, String body, String mimeType, long date,
			int type, String receiver) {
		this.from = from;
		this.to = to;
		this.contact = contact;
		this.body = body;
		this.mimeType = mimeType;
		this.date = date;
		this.type = type;
		this.receiver = receiver;
	}

	public SipMessage(Cursor c) {
		id = c.getLong(c.getColumnIndex(FIELD_ID));
		from = c.getString(c.getColumnIndex(FIELD_FROM));
		to = c.getString(c.getColumnIndex(FIELD_TO));
		contact = c.getString(c.getColumnIndex(FIELD_CONTACT));
		body = c.getString(c.getColumnIndex(FIELD_BODY));
		mimeType = c.getString(c.getColumnIndex(FIELD_MIME_TYPE));
		date = c.getLong(c.getColumnIndex(FIELD_DATE));
		type = c.getInt(c.getColumnIndex(FIELD_TYPE));
		receiver = c.getString(c.getColumnIndex(FIELD_RECEIVER));
		// Any non-zero stored value reads as true.
		read = c.getInt(c.getColumnIndex(FIELD_READ)) != 0;
	}

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		// The id is not written, so on insert the store assigns it.
		cv.put(FIELD_FROM, from);
		cv.put(FIELD_TO, to);
		cv.put(FIELD_CONTACT, contact);
		cv.put(FIELD_BODY, body);
		cv.put(FIELD_MIME_TYPE, mimeType);
		cv.put(FIELD_DATE, date);
		cv.put(FIELD_TYPE, type);
		cv.put(FIELD_RECEIVER, receiver);
		cv.put(FIELD_READ, read ? 1 : 0);
		return cv;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getContact() {
		return contact;
	}

	public String getBody() {
		return body;
	}

	public long getDate() {
		return date;
	}

	public int getType() {
		return type;
	}

	public String getReceiver() {
		return receiver;
	}
}
