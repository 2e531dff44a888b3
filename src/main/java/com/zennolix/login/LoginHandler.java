/*
 * Handles the reply to a background request on the thread this handler was created on, and chooses
 * the kind of reply by msg.arg1. When arg1 is 2 the reply is a token response: on success it
 * starts the static Login.timer, and on any failure it zeroes the timer and shows an alert through
 * the activity's shared builder. Any other arg1 is a login reply. On success the handler stores
 * the session in two preference stores, finds or registers the SIP account for country code plus
 * number, marks it active, then opens SipHome and finishes Login.
 */
package com.zennolix.login;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zennolix.R;
import com.zennolix.api.SipProfile;
import com.zennolix.ui.SipHome;
import com.zennolix.ui.account.AccountsEditList;
import com.zennolix.utils.CoderUtil;
import com.zennolix.utils.PreferencesWrapper;
import com.zennolix.utils.RegisterUtils;
import com.zennolix.utils.ResponseEntity;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

public class LoginHandler extends Handler {
	/**
	 * Held weakly so a pending message does not keep a closed Login screen alive; handleMessage
	 * checks it for null before any use.
	 */
	WeakReference<Login> mActivityReference;

	public LoginHandler(Login activity) {
		mActivityReference = new WeakReference<Login>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		final Login activity = mActivityReference.get();
		// The screen is gone (collected) before its reply came: nothing is left to update.
		if (activity == null) {
			return;
		}
		// 2 selects the token-reply branch; every other value, including 0, is treated as a login
		// reply.
		int state = msg.arg1;
		// Dismissed before branching, so the spinner closes on every path, including each early
		// return below.
		activity.progressDialog.dismiss();
		PreferencesWrapper prefs = new PreferencesWrapper(activity);
		if (state == 2) {

			try {
				String res = msg.getData().getString("res");
				Gson gson = new Gson();
				// A null or empty res makes Gson return null, which falls into the failure branch
				// below.
				ResponseEntity tokenResponse = gson.fromJson(res,
						ResponseEntity.class);
				// Success means errcode is exactly "0"; control then skips to the timer start
				// after the try.
				if (tokenResponse != null && "0".equals(tokenResponse.errcode)) {
				} else {
					// timer is static on Login, so this zeroes the countdown shared by every Login
					// instance.
					Login.timer.millisUntilFinished = 0;
					// A null parse result shows the fixed token-failure text; otherwise the
					// server's errmsg is shown.
					if (tokenResponse == null || "".equals(tokenResponse)) {
						activity.builder.setMessage(R.string.Register_Fail_GetToken_Tips);
					} else {
						if (!"0".equals(tokenResponse.errcode)) {
							activity.builder.setMessage(tokenResponse.errmsg);
						}
					}
					activity.builder.setTitle(R.string.title_alert);
					activity.builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					activity.builder.create().show();
					// Returning here leaves Login.timer unstarted.
					return;
				}
			} catch (Exception e) {
				// Gson parse errors and any other exception end with the generic error text
				// instead of the timer start.
				Log.e("error", e.toString());
				activity.builder.setMessage(R.string.Common_Error_Text);
				activity.builder.setTitle(R.string.title_alert);
				activity.builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				activity.builder.create().show();
				return;
			}
			Login.timer.start();
		} else {
			Bundle bundle = msg.getData();
			String response = bundle.getString("res");
			String phoneNumber = bundle.getString("phonenumber");
			String countrycode = bundle.getString("countrycode");
			try {
				Gson gson = new Gson();
				LoginResponse res = gson.fromJson(response, LoginResponse.class);
				// On success the same session is written twice: through PreferencesWrapper under
				// phonenumber, sessionid and issim, and into the "settings" file opened with
				// MODE_MULTI_PROCESS under mysessionid and myIsSimUser.
				if (res != null && "0".equals(res.errcode)) {
					prefs.startEditing();
					prefs.setPreferenceStringValue("phonenumber", phoneNumber);
					prefs.setPreferenceStringValue("sessionid", res.sessionId);
					prefs.setPreferenceStringValue("issim",
							res.getIsSimcardUser());
					prefs.endEditing();
					SharedPreferences mPrefs = activity
							.getSharedPreferences("settings",
									Context.MODE_MULTI_PROCESS);
					SharedPreferences.Editor prefsEditor = mPrefs.edit();
					prefsEditor.putString("mysessionid", res.sessionId);
					prefsEditor.putString("myIsSimUser", res.getIsSimcardUser());
					// commit writes synchronously, so the values are on disk before the account
					// lookup reads sessionid back.
					prefsEditor.commit();
				} else {
					// A null parse result gets the generic text; otherwise the server's errmsg is
					// shown.
					activity.builder.setMessage(res == null ? activity.getString(R.string.Common_Error_Text) : res.errmsg);
					activity.builder.setTitle(R.string.title_alert);
					activity.builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					activity.builder.create().show();
					return;
				}

			} catch (Exception e) {
				Log.e("error", e.toString());
				activity.builder.setMessage(R.string.Common_Error_Text);
				activity.builder.setTitle(R.string.title_alert);
				activity.builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// The dialog is shown only while the screen is not finishing; the method returns
				// either way.
				if(activity!=null && !activity.isFinishing())
				{
					activity.builder.create().show();
				}			
				return;
			}
			// For example, country code "86" and number "13800000000" give username
			// "8613800000000".
			String username = countrycode + phoneNumber;
			SipProfile account = new SipProfile();
			Cursor c = activity
					.getContentResolver()
					.query(SipProfile.ACCOUNT_ID_URI_BASE,
							new String[] { "id",
									"acc_id" }, "username=?",
							new String[] { username }, null);
			if (c != null) {
				try {
					// An existing row with this username is reused. Otherwise a profile is built
					// with acc_id of the form username<sip:username@server>, where server comes
					// from resources, and it is registered locally.
					if (c.getCount() > 0) {
						c.moveToFirst();
						account = new SipProfile(c);
					} else {
						account = new SipProfile();
						account.acc_id = username
								+ "<sip:"
								+ username
								+ "@"
								+ activity
										.getResources()
										.getString(
												R.string.default_registration_accid_server)
								+ ">";
						account.reg_uri = activity
								.getResources()
								.getString(
										R.string.default_registration_reg_url);
						// The session id passed here is the one saved just above, run through
						// CoderUtil.AES and then URL-encoded.
						RegisterUtils
								.RegisterAccountLocalDb(
										activity,
										account,
										username,
										URLEncoder
												.encode(CoderUtil.AES(prefs
														.getPreferenceStringValue("sessionid"))));

					}
				} catch (Exception e) {
					// Errors are only logged; account keeps its current value, and the flow still
					// goes on to activation.
					Log.e("login", "Something went wrong while retrieving the account", e);
				} finally {
					// Closing in finally releases the cursor even when building the profile
					// throws.
					c.close();
				}

			} else {

				Log.e("login", "the account does not exists");
			}
			try {
				// This pauses the thread running this handler for one second before the row is
				// updated.
				Thread.sleep(1000);
				ContentValues cv = new ContentValues();
				cv.put("active", true);
				// Only the row whose id equals account.id is set active; any failure is logged and
				// login still proceeds.
				activity.getContentResolver()
						.update(ContentUris.withAppendedId(
								SipProfile.ACCOUNT_ID_URI_BASE, account.id), cv,
								null, null);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("begin change status", e.toString());
			}
			// When the accounts editor is open, it and the current SipHome are finished before a
			// fresh SipHome is started below.
			if (AccountsEditList.getInstance() != null) {
				AccountsEditList.getInstance().finish();
				SipHome.getInstance().finish();
			}

			Intent mainIntent = new Intent(activity, SipHome.class);
			activity.startActivity(mainIntent);	
			// Finishing Login removes it from the back stack behind the new home screen.
			activity.finish();
		}

	}
}
