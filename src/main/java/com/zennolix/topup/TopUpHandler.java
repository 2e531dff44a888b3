/*
 * Turns the raw top-up reply into a dialog on the UI thread. TopUpCard's worker thread sends the
 * reply string as msg.obj. handleMessage stops the button countdown, turns the button back on,
 * parses the JSON into TopUpResponse and picks a message by errcode. For errcodes 200, 219 and
 * 226, confirming clears the stored accounts and moves to Register (226) or Login. Errcode 0 opens
 * Bundles. Both paths close TopUpChooseActivity if it is open and finish the activity.
 */
package com.zennolix.topup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zennolix.R;
import com.zennolix.bundles.Bundles;
import com.zennolix.dialog.CustomDialog;
import com.zennolix.login.Login;
import com.zennolix.register.Register;
import com.zennolix.utils.ManageAccountInfoUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.ref.WeakReference;

public class TopUpHandler extends Handler {
	/**
	 * Weak, so a queued message does not keep a destroyed TopUpCard in memory; the message is
	 * dropped once the activity has been collected.
	 */
	WeakReference<TopUpCard> mActivityReference;

	public TopUpHandler(TopUpCard activity) {
		mActivityReference = new WeakReference<TopUpCard>(activity);
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Get Activity
		final TopUpCard activity = mActivityReference.get();
		// The activity may already have been collected
		if (activity == null) {
			return;
		}
		// get information
		String res = (String) msg.obj;
		// Parse to Entity
		Gson gson = new Gson();
		// Cancels the mDelayHandler countdown so it cannot overwrite the label restored next.
		activity.mDelayHandler.removeMessages(0);
		activity.btnTopUp.setClickable(true);
		activity.btnTopUp.setText(activity.getString(R.string.Text_Redeem_Voucher));
		// A fresh builder, so the confirm dialog's Cancel button does not carry over.
		activity.builder = new CustomDialog.Builder(activity);
		// Gson returns null for a null or empty body; malformed JSON (an error page) counts as null too.
		TopUpResponse parsed = null;
		try {
			parsed = gson.fromJson(res, TopUpResponse.class);
		} catch (JsonSyntaxException e) {
		}
		final TopUpResponse response = parsed;
		if (response == null) {
			activity.builder.setMessage(R.string.TopUpCard_Fail_Tips);
		}
		// errcode "0" shows the success text; any other code shows the server's errmsg. For
		// example, "105" shows errmsg, and confirming only dismisses the dialog.
		if (response != null && "0".equals(response.errcode)) {
			activity.builder.setMessage(R.string.TopUpCard_Success_Tips);
		}
		if (response != null && !"0".equals(response.errcode)) {
			// On confirm, all stored accounts are removed, then "226" goes to Register while "200"
			// and "219" go to Login. The early return skips the shared dialog setup below.
			if ("200".equals(response.errcode) || "219".equals(response.errcode) || "226".equals(response.errcode)) {
				activity.builder.setMessage(response.errmsg);
				activity.builder.setTitle(R.string.title_alert);
				activity.builder.setPositiveButton(
						R.string.Common_Text_Confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if ("226".equals(response.errcode)) {
									ManageAccountInfoUtils.removeAllAccount(activity);
									Intent register = new Intent(activity, Register.class);
									activity.startActivity(register);
									if (TopUpChooseActivity.getInstance() != null && !TopUpChooseActivity.getInstance().isFinishing()) {
										TopUpChooseActivity.getInstance().finish();
									}
									activity.finish();
								} else {
									ManageAccountInfoUtils.removeAllAccount(activity);
									Intent loginIntent = new Intent(activity, Login.class);
									activity.startActivity(loginIntent);
									if (TopUpChooseActivity.getInstance() != null && !TopUpChooseActivity.getInstance().isFinishing()) {
										TopUpChooseActivity.getInstance().finish();
									}
									activity.finish();
								}
							}
						});
				activity.builder.create().show();
				return;
			} else {
				activity.builder.setMessage(response.errmsg);
			}
		}
		activity.builder.setTitle(R.string.title_alert);
		activity.builder.setPositiveButton(
				R.string.Common_Text_Confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (response != null && "0".equals(response.errcode)) {
							Intent bundles = new Intent(activity,
									Bundles.class);
							activity.startActivity(bundles);
							if (TopUpChooseActivity.getInstance() != null && !TopUpChooseActivity.getInstance().isFinishing()) {
								TopUpChooseActivity.getInstance().finish();
							}
							activity.finish();
						}
					}
				});
		// Skips showing the dialog when the activity is already finishing.
		if (activity != null && !activity.isFinishing()) {
			activity.builder.create().show();
		}
	}
}
