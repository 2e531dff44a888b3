/*
 * Handles replies posted back to the registration screen. It first dismisses that screen's
 * progress dialog, then branches on the message's arg1. A registration reply is parsed with Gson.
 * On error code "0" it builds a SIP account, applies network settings, stores the number in
 * preferences and opens the login screen; any other result shows an alert chosen by error code. A
 * token reply either shows an alert and zeroes the shared countdown timer, or starts that timer.
 */
package com.zennolix.register;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zennolix.R;
import com.zennolix.api.SipProfile;
import com.zennolix.login.Login;
import com.zennolix.utils.PreferencesWrapper;
import com.zennolix.utils.RegisterUtils;
import com.zennolix.utils.ResponseEntity;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

public class RegisterHandler extends Handler {
	/**
	 * Held weakly so that a message still queued after the screen is destroyed does not keep that
	 * screen in memory.
	 */
	WeakReference<Register> mActivityReference;

	public RegisterHandler(Register activity) {
		mActivityReference = new WeakReference<Register>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		final Register activity = mActivityReference.get();
		// The screen is gone (collected) before its reply came: nothing is left to update.
		if (activity == null) {
			return;
		}
		int args = msg.arg1;
		// Dismissed before branching, so the progress dialog closes for every reply, including one
		// whose arg1 matches neither branch.
		activity.progressDialog.dismiss();
		if (args == RegisterUtils.Register) {
			Bundle bundle = msg.getData();
			// The sender puts the raw reply under "res", along with "phonenumber", "countryCode"
			// and "smscode"; a missing key reads as null.
			String response = bundle.getString("res");
			String phonenumber = bundle.getString("phonenumber");
			String countryCode = bundle.getString("countryCode");
			Log.e("error", "respon=====" + response);
			try {
				Gson gson = new Gson();
				ResponseEntity registerResponse = gson.fromJson(response,
						ResponseEntity.class);
				// A null parse result, as Gson gives for a null or empty reply string, falls
				// through to the generic failure alert in the final else.
				if ((registerResponse != null && "0"
						.equals(registerResponse.errcode))) {

					SipProfile account = new SipProfile();
					// For example, country code "44" and number "7000" give "447000". That value
					// becomes both the display part and the SIP user part, as
					// "447000<sip:447000@server>", where server is the configured accid server
					// string.
					String accidentity = countryCode + phonenumber;
					account.acc_id = accidentity
							+ "<sip:"
							+ accidentity
							+ "@"
							+ activity
									.getResources()
									.getString(
											R.string.default_registration_accid_server)
							+ ">";
					account.reg_uri = activity.getResources().getString(
							R.string.default_registration_reg_url);
					RegisterUtils.setNetworkSettings(activity);
					// 在sip登录之前先保存phonenumber,countrycode到sharedPreferences
					PreferencesWrapper preferencewrapper = new PreferencesWrapper(
							activity.getApplicationContext());
					preferencewrapper.startEditing();
					preferencewrapper.setPreferenceStringValue("phonenumber",
							phonenumber);
					preferencewrapper.setPreferenceStringValue("countrycode",
							countryCode);
					preferencewrapper.endEditing();

					// The login screen gets the number, the country code and the SMS code from the
					// original reply. Finishing this screen afterwards takes registration off the
					// back stack.
					Intent it = new Intent(activity, Login.class);
					Bundle bd = new Bundle();
					bd.putString("phonenumber", phonenumber);
					bd.putString("countrycode", countryCode);
					bd.putString("smscode", bundle.getString("smscode"));
					it.putExtras(bd);
					activity.startActivity(it);
					activity.finish();
				} else if (registerResponse != null && "3".equals(registerResponse.errcode)) {
					activity.builder
							.setMessage(R.string.Register_Fail_PhoneHasRegistered);
					activity.builder.setTitle(R.string.title_alert);
					activity.builder.setPositiveButton(
							R.string.Common_Text_Confirm,
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					activity.builder.create().show();
				} else if (registerResponse != null && "5".equals(registerResponse.errcode)) {
					activity.builder.setMessage(R.string.Register_Fail_WrongToken);
					activity.builder.setTitle(R.string.title_alert);
					activity.builder.setPositiveButton(
							R.string.Common_Text_Confirm,
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
								}
							});
					activity.builder.create().show();
				} else {
					activity.builder.setMessage(R.string.Register_Fail_Tips);
					activity.builder.setTitle(R.string.title_alert);
					activity.builder.setPositiveButton(
							R.string.Common_Text_Confirm,
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					activity.builder.create().show();
				}
			} catch (Exception e) {
				Log.e("error", e.toString());
				activity.builder.setMessage(R.string.Common_Error_Text);
				activity.builder.setTitle(R.string.title_alert);
				activity.builder.setPositiveButton(
						R.string.Common_Text_Confirm, new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				if (activity != null && !activity.isFinishing())
					activity.builder.create().show();
			}
		} else if (args == RegisterUtils.GetToken) {
			try {
				Bundle bundle = msg.getData();
				String response = bundle.getString("res");
				Gson gson = new Gson();
				ResponseEntity tokenResponse = gson.fromJson(response,
						ResponseEntity.class);
				// A reply that is null or carries a code other than "0" counts as a failed token
				// request.
				if (tokenResponse == null
						|| !"0".equals(tokenResponse.errcode)) {
					// Sets the remaining time on the static timer shared with the screen to zero;
					// the return below skips starting it.
					Register.timer.millisUntilFinished = 0L;
					if (tokenResponse != null && !"".equals(tokenResponse)) {
						if (!"0".equals(tokenResponse.errcode))
						activity.builder
								.setMessage(tokenResponse.errmsg);
					} else {
						activity.builder
								.setMessage(R.string.Register_Fail_GetToken_Tips);
					}
					activity.builder.setTitle(R.string.title_alert);
					activity.builder.setPositiveButton(
							R.string.Common_Text_Confirm,
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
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
				activity.builder.setPositiveButton(
						R.string.Common_Text_Confirm, new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				activity.builder.create().show();
				return;
			}
			// Reached only when the token reply parsed with code "0". Every failure path above
			// returns first, so the countdown starts only on success.
			Register.timer.start();
		}
	}

}
