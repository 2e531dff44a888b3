/*
 * Stores SipProfile rows in an accounts table, addressed either as the whole table or as one row
 * by an id appended to the path. where() and args() rewrite the caller's selection so that an id
 * uri adds "id=?" with the id as the first argument; query, update and delete go through both,
 * while insert takes only the bare table uri. The table's columns come from a default SipProfile's
 * ContentValues keys. Insert notifies once a row is added, update and delete after each call.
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
import android.text.TextUtils;

/**
 * Stores the local SIP accounts ({@link SipProfile}) in an SQLite table. {@link SipProfile#ACCOUNT_URI}
 * and {@link SipProfile#ACCOUNT_ID_URI_BASE} address all accounts, the base with an id appended one
 * account. Every change is notified on the accounts uri and on {@link SipProfile#ACCOUNT_STATUS_URI}.
 */
public class SipProfileProvider extends ContentProvider {
    private static final int ACCOUNTS = 1;
    /**
     * "/#" matches only a numeric last segment, so args() can parse it as the id.
     */
    private static final int ACCOUNTS_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(SipProfile.AUTHORITY, SipProfile.ACCOUNTS_TABLE_NAME, ACCOUNTS);
        MATCHER.addURI(SipProfile.AUTHORITY, SipProfile.ACCOUNTS_TABLE_NAME + "/#", ACCOUNTS_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens or creates the file only on the first getReadableDatabase or
        // getWritableDatabase call.
        helper = new SQLiteOpenHelper(getContext(), "com.zennolix.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Columns are id, then each key of a default profile's ContentValues, declared
                // without a type, so SQLite gives them no type affinity. With version 1 and an
                // empty onUpgrade, fields added to SipProfile later get no column in an existing
                // database.
                db.execSQL("CREATE TABLE " + SipProfile.ACCOUNTS_TABLE_NAME + " (" + SipProfile.FIELD_ID
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + TextUtils.join(", ", new SipProfile().getDbContentValues().keySet()) + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The selection, narrowed to the uri's id when it has one. */
    private static String where(Uri uri, String selection) {
        switch (MATCHER.match(uri)) {
            case ACCOUNTS:
                return selection;
            case ACCOUNTS_ID:
                String byId = SipProfile.FIELD_ID + "=?";
                // For .../accounts/7 with selection "active=?" this gives "id=? AND (active=?)";
                // the parentheses keep an OR in the caller's selection inside its own test.
                return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    /** The selection's arguments, led by the uri's id when it has one. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        // Java evaluates where() before args() in each call, so an unknown uri has already thrown
        // there; here it only passes the args through.
        if (MATCHER.match(uri) != ACCOUNTS_ID) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[n + 1];
        // The id goes first to line up with the leading "id=?": for .../accounts/7, ["1"] becomes
        // ["7", "1"].
        all[0] = String.valueOf(ContentUris.parseId(uri));
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, all, 1, n);
        }
        return all;
    }

    private void notifyChange() {
        Context ctx = getContext();
        ctx.getContentResolver().notifyChange(SipProfile.ACCOUNT_URI, null);
        // The status uri is notified too, so observers of account status see every change.
        ctx.getContentResolver().notifyChange(SipProfile.ACCOUNT_STATUS_URI, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = helper.getReadableDatabase().query(SipProfile.ACCOUNTS_TABLE_NAME, projection,
                where(uri, selection), args(uri, selectionArgs), null, null,
                sortOrder == null ? "priority ASC, " + SipProfile.FIELD_ID + " ASC" : sortOrder);
        // Registered on the accounts uri even for an id query; that is the uri notifyChange uses,
        // so every account cursor sees every change.
        c.setNotificationUri(getContext().getContentResolver(), SipProfile.ACCOUNT_URI);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != ACCOUNTS) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long rowId = helper.getWritableDatabase().insert(SipProfile.ACCOUNTS_TABLE_NAME, null, values);
        // SQLiteDatabase.insert gives -1 when no row was added; the caller then gets null and no
        // notification goes out.
        if (rowId < 0) {
            return null;
        }
        notifyChange();
        return ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(SipProfile.ACCOUNTS_TABLE_NAME, values,
                where(uri, selection), args(uri, selectionArgs));
        // Notifies even when count is 0.
        notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(SipProfile.ACCOUNTS_TABLE_NAME,
                where(uri, selection), args(uri, selectionArgs));
        notifyChange();
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Any uri other than an id uri, including an unknown one, gets the directory type instead
        // of an exception.
        return MATCHER.match(uri) == ACCOUNTS_ID ? "vnd.android.cursor.item/vnd.zennolix.account"
                : "vnd.android.cursor.dir/vnd.zennolix.account";
    }
}
