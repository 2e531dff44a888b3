/*
 * Shows one bundle, passed in the launching intent, and lets a logged-in user buy it. onCreate
 * reads the stored phone number and session id. With no phone number it starts the login screen
 * instead of filling the views. The submit button opens a confirm dialog, and confirming shows a
 * non-cancelable loading dialog. The purchase POST then runs on a worker thread that reads the
 * shared bundleId, sessionId and isAutoRenew fields and hands the raw reply to bundleHandler.
 */
package com.zennolix.bundles;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zennolix.R;
import com.zennolix.dialog.CustomDialog;
import com.zennolix.login.Login;
import com.zennolix.utils.Compatibility;
import com.zennolix.utils.NetRequestUtils;
import com.zennolix.utils.PreferencesWrapper;

import java.util.HashMap;
import java.util.Map;

public class BundlesDetail extends SherlockFragmentActivity {
	private String bundleId;
	private TextView bundleName;
	private TextView priceValue;
	private TextView free_min;
	private TextView prefix;
	private Button btnBundleSubmit;
	private TextView valid;
	private String phoneNumber;
	private String sessionId;
	private BundleHandler bundleHandler = null;
	/**
	 * Passed unchanged as the autoRenew request parameter of each purchase in the shown code.
	 */
	private String isAutoRenew = "0";
	public CustomDialog.Builder builder = new CustomDialog.Builder(this);
	private CheckBox autoRenew = null;
	private String bundleIndex;
	/**
	 * Kept so a confirm tap while this dialog is still showing does not start a second request.
	 */
	public CustomDialog progressDialog = null;
	/**
	 * Builds the loading dialog shown while the purchase request runs.
	 */
	public CustomDialog.Builder nobtnbuilder = new CustomDialog.Builder(this,
			true);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bundlesdetail);

		((TextView) findViewById(R.id.tv_title))
				.setText(getString(R.string.BundlesDetail));

		((ImageView) findViewById(R.id.iv_back))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});

		String currency = this.getResources().getString(R.string.currency);
		builder = new CustomDialog.Builder(this);
		bundleName = (TextView) findViewById(R.id.bundleName);
		priceValue = (TextView) findViewById(R.id.priceValue);
		valid = (TextView) findViewById(R.id.valid);
		free_min = (TextView) findViewById(R.id.free_min);
		prefix = (TextView) findViewById(R.id.prefix);
		btnBundleSubmit = (Button) findViewById(R.id.buttonBundleSubmit);

		PreferencesWrapper myPref = new PreferencesWrapper(
				getApplicationContext());
		phoneNumber = myPref.getPreferenceStringValue("phonenumber");
		sessionId = myPref.getPreferenceStringValue("sessionid");
		// A null or empty phone number counts as logged out, so no views are filled and no submit
		// listener is attached.
		if (phoneNumber != null && !"".equals(phoneNumber)) {

			Intent intent = getIntent();
			// The caller must put a serializable BundleObject under "item"; without it object is
			// null and the next call fails.
			BundleObject object = (BundleObject) intent
					.getSerializableExtra("item");
			String planName = object.getPlanName();
			String rateFee = object.getRentFee();
			bundleId = object.getPlanId();
			// Integer.parseInt throws on a non-numeric rent type; every numeric value falls
			// through to default.
			switch (Integer.parseInt(object.getRentType())) {

			default:
				int lRentPeriod = Integer.parseInt(object.getRentPeriod());
				bundleName.setText(object.getBundleName());
				priceValue.setText(object.getRentFee() + " Credits");
				// Singular only for the exact string "1": "1" shows "1 Day", while "7" or "01"
				// shows "7 Days" or "01 Days".
				if (object.getRentPeriod().equals("1")) {
					valid.setText(object.getRentPeriod() + " Day");
				} else {
					valid.setText(object.getRentPeriod() + " Days");
				}
				free_min.setText(object.getFreeMins());
				prefix.setText(object.getPrefixToCall());
				// Created before the listener is attached; the listener also creates one if it is
				// still null.
				bundleHandler = new BundleHandler(BundlesDetail.this);

				btnBundleSubmit.setOnClickListener(new submitBundleListener());
			}
		} else {

			Intent intent = new Intent(BundlesDetail.this, Login.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res;
		// Only the home/up item id from Compatibility closes the screen; any other item returns
		// false as unhandled.
		if (item.getItemId() == Compatibility.getHomeMenuId()) {
			finish();
			res = true;
		} else {
			res = false;
		}
		return res;
	}

	class submitBundleListener implements View.OnClickListener {

		public void onClick(View view) {

			// Recreated lazily so a click never meets a null builder or handler.
			if (builder == null) {
				builder = new CustomDialog.Builder(BundlesDetail.this);
			}
			if (bundleHandler == null) {
				bundleHandler = new BundleHandler(BundlesDetail.this);
			}

			builder.setMessage(R.string.Bundle_Confirm_Purchase);
			builder.setTitle(R.string.title_alert);
			builder.setPositiveButton(R.string.Common_Text_Confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// A dialog that is still showing means a request is in flight, so this
							// confirm is ignored rather than duplicated.
							if (progressDialog == null
									|| !progressDialog.isShowing()) {
								nobtnbuilder
										.setMessage(R.string.Common_Loading_Context);
								nobtnbuilder
										.setTitle(R.string.Common_Loading_Title);
								progressDialog = nobtnbuilder.create();
								// Not cancelable, so the user cannot dismiss it and tap confirm
								// again mid-request.
								progressDialog.setCancelable(false);
								progressDialog.show();
								// The network call must stay off the UI thread; its reply string
								// travels back in the Message data under key "res".
								Thread thread = new Thread(new Runnable() {
									@Override
									public void run() {
										// msisdn is sent as an empty string and is not put into
										// the request.
										String retMsg = sendBundlePurchaseRequest("",
												bundleId, sessionId,
												isAutoRenew);
										Bundle retMsgBundle = new Bundle();
										retMsgBundle.putString("res", retMsg);
										Message message = new Message();
										message.setData(retMsgBundle);
										bundleHandler.sendMessage(message);
									}
								});
								thread.start();
							}
						}
					});
			builder.setNegativeButton(R.string.Common_Text_Cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();

		}

	}

	/**
	 * Blocking call, run only from the worker thread. Each call gets a new transaction id, and the
	 * URL joins the two string resources with "/", so prefix P and method M give P/M. The return
	 * value is exactly what sendPostRequest returns for the utf-8 POST.
	 */
	private String sendBundlePurchaseRequest(String msisdn, String bundleId,
			String sessionId, String isAutoRenew) {
		String res = "";
		String serviceUrl = "";
		String url = "";
		String methodName = "";
		Map<String, String> requestParams = new HashMap<String, String>();

		requestParams.put("source", "app");
		requestParams.put("sessionId", sessionId);
		requestParams.put("transId", NetRequestUtils.GenerateTransId());
		requestParams.put("planId", bundleId);
		requestParams.put("autoRenew", isAutoRenew);
		serviceUrl = this.getResources().getString(
				R.string.webservice_url_prefix);
		methodName = this.getResources().getString(
				R.string.webservice_bundle_purchase);
		url = serviceUrl + "/" + methodName;
		res = NetRequestUtils.sendPostRequest(url, requestParams, "utf-8");
		return res;
	}

}
