/*
 * Loads the account row by the "id" extra into a SipProfile, or starts from a fresh profile. The
 * "wizard" extra, when present, overrides the profile's kind, and three edit fields show its name,
 * username and password. Save checks the username, copies the fields back and either inserts a new
 * row or updates the existing one. It then finishes the screen with RESULT_OK.
 */
package com.zennolix.wizards;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.zennolix.R;
import com.zennolix.api.SipProfile;

/**
 * Editor of one local SIP account: started with "id" (long, absent for a new account) and
 * "wizard" (String, the kind of account). Saving writes the account to the accounts provider.
 */
public class BasePrefsWizard extends SherlockActivity {
	/**
	 * A fresh profile stands for a new account. save() treats an id of -1 as not yet stored.
	 */
	private SipProfile account = new SipProfile();
	private EditText displayName;
	private EditText username;
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wizard_prefs);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.wizard_edit);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		displayName = (EditText) findViewById(R.id.wizard_display_name);
		username = (EditText) findViewById(R.id.wizard_username);
		password = (EditText) findViewById(R.id.wizard_password);

		long id = getIntent().getLongExtra("id", -1L);
		// -1 is the default used when the extra is missing, so no query runs for a new account.
		if (id != -1L) {
			Cursor c = getContentResolver().query(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, id),
					null, null, null, null);
			// If the query returns null or no row, the fresh profile stays, and saving inserts a
			// new account.
			if (c != null) {
				if (c.moveToFirst()) {
					account = new SipProfile(c);
				}
				c.close();
			}
		}
		// A given wizard replaces the kind loaded from the stored row.
		String wizard = getIntent().getStringExtra("wizard");
		if (wizard != null) {
			account.wizard = wizard;
		}
		displayName.setText(account.display_name);
		username.setText(account.username);
		// The password field shows and edits the profile's data field.
		password.setText(account.data);

		findViewById(R.id.wizard_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		// An empty username stops the save and shows an error on that field; nothing is written.
		if (TextUtils.isEmpty(username.getText())) {
			username.setError(getString(R.string.wizard_username_empty));
			return;
		}
		account.display_name = displayName.getText().toString();
		account.username = username.getText().toString();
		account.data = password.getText().toString();
		// An empty display name takes the username, so "alice" with no name is saved with the
		// display name "alice".
		if (TextUtils.isEmpty(account.display_name)) {
			account.display_name = account.username;
		}
		if (account.id == -1L) {
			// The returned URI ends with the new row id. If it is null, the id stays -1.
			Uri uri = getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues());
			if (uri != null) {
				account.id = ContentUris.parseId(uri);
			}
		} else {
			getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, account.id),
					account.getDbContentValues(), null, null);
		}
		// RESULT_OK is set after either branch, whatever insert or update returned.
		setResult(RESULT_OK);
		finish();
	}
}
