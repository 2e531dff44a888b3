/*
 * Serves two SQLite tables, messages and calllogs, through one content provider in which the uri
 * path picks the table. table() maps each uri to its table name through the matcher, so query,
 * insert, update, delete and getType all go through it and throw for any other path. Writes notify
 * the uri they were given, and queries register their cursor on that same uri, so observers of a
 * table's uri see its changes. The database helper is made in onCreate, which the platform calls
 * before the other provider methods.
 */
package com.zennolix.api;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;

/**
 * The local store of SMS conversations (SipMessage.MESSAGE_URI) and of the app's call log
 * (CALLLOG_URI, with the columns of android.provider.CallLog.Calls and the SIP account id).
 */
public class SipMessageProvider extends ContentProvider {
	public static final Uri CALLLOG_URI = Uri.parse("content://" + SipMessage.AUTHORITY + "/calllogs");
	/**
	 * Column of calllogs that ties a call to a SIP account; it sits beside the platform
	 * CallLog.Calls column names.
	 */
	public static final String FIELD_ACCOUNT_ID = "account_id";

	/**
	 * The matcher codes are indexes into this array: code 0 is messages, code 1 is calllogs. A new
	 * table needs its name here and an addURI with the next index.
	 */
	private static final String[] TABLES = { "messages", "calllogs" };
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// Only the bare table paths match, so a uri with an id appended, such as the one insert
		// returns, gives NO_MATCH and is rejected by table().
		MATCHER.addURI(SipMessage.AUTHORITY, TABLES[0], 0);
		MATCHER.addURI(SipMessage.AUTHORITY, TABLES[1], 1);
	}

	private SQLiteOpenHelper mHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// Version 1 with an empty onUpgrade: onCreate runs only on a fresh file, so raising
			// the version changes nothing in existing databases.
			super(context, "messages.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE messages (" + SipMessage.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ SipMessage.FIELD_FROM + " TEXT, " + SipMessage.FIELD_TO + " TEXT, "
					+ SipMessage.FIELD_CONTACT + " TEXT, " + SipMessage.FIELD_BODY + " TEXT, "
					+ SipMessage.FIELD_MIME_TYPE + " TEXT, " + SipMessage.FIELD_DATE + " INTEGER, "
					+ SipMessage.FIELD_TYPE + " INTEGER, " + SipMessage.FIELD_RECEIVER + " TEXT, "
					+ SipMessage.FIELD_READ + " INTEGER)");
			// Call log columns reuse the CallLog.Calls constant names, so rows can be read with
			// those constants.
			db.execSQL("CREATE TABLE calllogs (" + CallLog.Calls._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ CallLog.Calls.NUMBER + " TEXT, " + CallLog.Calls.TYPE + " INTEGER, "
					+ CallLog.Calls.DATE + " INTEGER, " + CallLog.Calls.DURATION + " INTEGER, "
					+ FIELD_ACCOUNT_ID + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		mHelper = new DatabaseHelper(getContext());
		return true;
	}

	private String table(Uri uri) {
		int match = MATCHER.match(uri);
		// UriMatcher.NO_MATCH is -1, so every uri not added in the static block ends here.
		if (match < 0) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return TABLES[match];
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null,
				null, sortOrder);
		// Registered on the requested uri, which is the same uri the write methods notify.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		// The result is the table uri with the new row id appended, for example .../messages/5.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Every uri gets a directory type, since no single-row paths are matched.
		return "vnd.android.cursor.dir/vnd.zennolix." + table(uri);
	}
}
