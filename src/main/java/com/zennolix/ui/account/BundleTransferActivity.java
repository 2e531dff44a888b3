/*
 * Lets the signed-in user give one of their bundles to another phone number. onCreate wires the
 * views and starts a background fetch of the bundle list, and mBundleHandler sorts the result into
 * the static bundles list that showBundlePop offers for selection. The confirm button checks the
 * number entered twice, asks for a final confirmation, and then posts the transfer on a worker
 * thread. transerHandler reads the JSON reply on the main thread and reports it. Both network
 * calls use loading dialogs built from nobtnbuilder and send the session id stored in preferences
 * under "sessionid".
 */
package com.zennolix.ui.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.zennolix.R;
import com.zennolix.bundles.BundleObject;
import com.zennolix.bundles.Bundles;
import com.zennolix.bundles.BundlesResponse;
import com.zennolix.dialog.CustomDialog;
import com.zennolix.login.Login;
import com.zennolix.register.MyApplication;
import com.zennolix.register.Register;
import com.zennolix.ui.pop.SimpleBundlePopWindow;
import com.zennolix.utils.ManageAccountInfoUtils;
import com.zennolix.utils.NetRequestUtils;
import com.zennolix.utils.PreferencesWrapper;
import com.zennolix.utils.ResponseEntity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BundleTransferActivity extends SherlockActivity {
	
	
	private EditText et_account;
	private EditText et_account_again;
	
	private TextView tv_select;
	private Button btn_confirm;
	private Button btn_cancel;
	private View line_select;
	/**
	 * Static, so the sorted list outlives this activity instance and is shared by every instance;
	 * mBundleHandler clears and refills it in place, and showBundlePop treats an empty list as a
	 * reason to fetch again.
	 */
	public static List<BundleObject> bundles = new ArrayList<BundleObject>();
	
	public CustomDialog.Builder nobtnbuilder;

	private ArrayAdapter<BundleObject> adapter;
	private BundlesResponse response;
	/**
	 * Set by the pop-window listener or the spinner listener; confirm will not proceed while it is
	 * null, and sendTransferBundle reads its plan id.
	 */
	private BundleObject mSelectedBundle;
	private CustomDialog noButtonDialog;
	private ResponseEntity mResponse;

	private SimpleBundlePopWindow popWindow;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Window features have to be requested before content is set, so this call precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bundles_transfer);
		buttomDialog = new CustomDialog.Builder(this);
		((TextView)findViewById(R.id.tv_title)).setText(R.string.bundle_transfer);

		((ImageView)findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		et_account = (EditText) findViewById(R.id.et_account);
		et_account_again = (EditText) findViewById(R.id.et_account_again);


		tv_select = (TextView) findViewById(R.id.tv_select);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_cancel  = (Button) findViewById(R.id.btn_confirm);
		line_select = findViewById(R.id.line_select);

		// Builder for the loading dialog shown during both network calls; each call creates a
		// fresh dialog from it.
		nobtnbuilder = new CustomDialog.Builder(this, true);
		nobtnbuilder.setMessage(R.string.Common_Loading_Context);
		nobtnbuilder.setTitle(R.string.Common_Loading_Title);
		prefs = new PreferencesWrapper(this);
		// The session id read here is the one getBundleList sends; sendTransferBundle reads it
		// again from preferences at send time.
		sessionId = prefs.getPreferenceStringValue("sessionid");
		tv_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				showBundlePop();
			}
		});
		// Fetches the list immediately so that it is usually ready before the user taps tv_select.
		requestBundles();
		// The user's own number is the country code and phone number joined with no separator,
		// e.g. "86" and "1234" give "861234"; the confirm check compares the trimmed input against
		// exactly this string, so entering "1234" alone does not match.
		phone = prefs.getPreferenceStringValue("countrycode")+prefs.getPreferenceStringValue("phonenumber");

		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are trimmed, so surrounding spaces alone never cause a mismatch.
				phonenum = et_account.getText().toString().trim();
				phonenumagain = et_account_again.getText().toString().trim();

				// The checks run in a fixed order and only the first failing one shows a dialog:
				// empty field, differing entries, the user's own number, then no bundle chosen.
				if (TextUtils.isEmpty(phonenum) || TextUtils.isEmpty(phonenumagain)) {
					builder.setMessage(R.string.input_receivables);
					builder.setTitle(R.string.title_alert);
					builder.setPositiveButton(R.string.Common_Text_Confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				} else if (!phonenum.equals(phonenumagain)){
					builder.setMessage(R.string.twice_diffent);
					builder.setTitle(R.string.title_alert);
					builder.setPositiveButton(R.string.Common_Text_Confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				} else if (phonenum.equals(phone)){
					builder.setMessage(R.string.myself_hint);
					builder.setTitle(R.string.title_alert);
					builder.setPositiveButton(R.string.Common_Text_Confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}else if (mSelectedBundle == null ){
					builder.setMessage(R.string.select_bundle);
					builder.setTitle(R.string.title_alert);
					builder.setPositiveButton(R.string.Common_Text_Confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}else {

					// Asks for a final confirmation that names the bundle and the recipient before
					// anything is sent.
					buttomDialog.setTitle(R.string.title_alert);
					buttomDialog.setMessage(getString(R.string.bundle_transfer_hint,mSelectedBundle.getSimpleName(),phonenum));
					buttomDialog.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Kept in progressDialog so that transerHandler can dismiss it when
							// the reply arrives.
							progressDialog = nobtnbuilder.create();
							progressDialog.show();
							// The request runs off the main thread; its reply is handed back
							// through transerHandler, where dialogs can be shown.
							new Thread( new Runnable() {


								@Override
								public void run() {
									String res = "";
									try{
										res = sendTransferBundle();
									}catch (Exception e){
										// res stays empty on failure
									}
									Message msg = new Message();
									// arg1 of 0 is the only value transerHandler acts on.
									msg.arg1 = 0;
									Bundle bundle = new Bundle();
									bundle.putString("res",res);
									msg.setData(bundle);
									transerHandler.sendMessage(msg);
								}
							}).start();
							dialog.dismiss();
						}
					});
					buttomDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					buttomDialog.create().show();
				}
			}
		});
	}
	public CustomDialog.Builder builder = new CustomDialog.Builder(this);
	public CustomDialog progressDialog = null;
	PreferencesWrapper prefs;
	String phone;
	private String phonenum ;
	private String phonenumagain ;
	String sessionId;
	private CustomDialog.Builder buttomDialog ;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views and dialogs.
	 */
	private Handler transerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if (msg.arg1 == 0) {
				progressDialog.dismiss();
				// Gson yields null for an empty string, which is what the worker passes when the
				// request threw.
				mResponse = new Gson().fromJson(msg.getData().getString("res"),
						ResponseEntity.class);
				// empty response when the request failed
				if (mResponse == null) {
					builder.setMessage(R.string.Common_Error_Text);
					builder.setTitle(R.string.title_alert);
					builder.setPositiveButton(R.string.Common_Text_Confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
					return;
				}

				// errcode "0" shows a success dialog and closes the activity once that dialog is
				// dismissed; the "4" branch and the final branch both show the server's errmsg.
				if (mResponse.errcode.equals("0")) {
					builder.setMessage(R.string.transer_success);
					builder.setTitle(R.string.title_alert);
					builder.setPositiveButton(R.string.Common_Text_Confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();

								}
							});
					CustomDialog cd = builder.create();
					// The finish is tied to dismissal rather than to the button, so any dismissal
					// closes the screen, not only the confirm press.
					cd.setOnDismissListener(new DialogInterface.OnDismissListener(){

						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
						
					});
					cd.show();

				}else if(mResponse.errcode.equals("4")){
					builder.setMessage(mResponse.errmsg);
					builder.setTitle(R.string.title_alert);
					builder.setPositiveButton(R.string.Common_Text_Confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();

								}
							});

					builder.create().show();

				}else {
					builder.setMessage(mResponse.errmsg);
					builder.setTitle(R.string.title_alert);
					builder.setPositiveButton(R.string.Common_Text_Confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();

								}
							});

					builder.create().show();
				}

			}
		}

	};

	/**
	 * True until the first onItemSelected call, which is treated as the spinner's initial
	 * selection and shows the hint instead of picking a bundle.
	 */
	private boolean isSpinnerFirst = true;
	private List<Map.Entry<String, String>> countryList = new ArrayList<Map.Entry<String, String>>();
	/**
	 * use to handle bundle list request
	 */
	@SuppressWarnings("deprecation")
	private Handler mBundleHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// Dismisses the loading dialog that requestBundles showed, whatever the outcome.
			noButtonDialog.dismiss();

			if (response != null && !"".equals(response) &&
					"0".equals(response.errcode)) {
				// The list is sorted with the bundle comparator first; the grouping below appends
				// items in iteration order, so each group keeps that order.
				Collections.sort(response.planList, new Bundles.ComparatorValues());
				List<BundleObject> group1955 = new ArrayList<BundleObject>();
				List<BundleObject> group1957 = new ArrayList<BundleObject>();
				List<BundleObject> group1952 = new ArrayList<BundleObject>();
				List<BundleObject> group1950 = new ArrayList<BundleObject>();
				List<BundleObject> group1980 = new ArrayList<BundleObject>();
				List<BundleObject> otherGroup = new ArrayList<BundleObject>();
				// Each item goes into the first group whose text its prefix contains, in the order
				// tested; e.g. prefixes "1980A", "1955B" and "X" come out as 1955B, 1980A, X.
				for (BundleObject item : response.planList) {
					if (item.getPrefixNum().contains("1955")) {
						group1955.add(item);
					} else if (item.getPrefixNum().contains("1957")) {
						group1957.add(item);
					} else if (item.getPrefixNum().contains("1952")) {
						group1952.add(item);
					} else if (item.getPrefixNum().contains("1950")) {
						group1950.add(item);
					} else if (item.getPrefixNum().contains("1980")) {
						group1980.add(item);
					} else {
						otherGroup.add(item);
					}
				}
				if (bundles == null) {
					bundles = new ArrayList<BundleObject>();
				}
				// The list is cleared and refilled rather than reassigned, so anything holding a
				// reference to it sees the new contents.
				bundles.clear();
				bundles.addAll(group1955);
				bundles.addAll(group1957);
				bundles.addAll(group1952);
				bundles.addAll(group1950);
				bundles.addAll(group1980);
				bundles.addAll(otherGroup);
			} else if (response != null && (("200").equals(response.errcode) ||
					("219").equals(response.errcode) ||
					("226").equals(response.errcode))) {
				builder.setMessage(response.errmsg);
				builder.setTitle(R.string.title_alert);
				builder.setPositiveButton(R.string.Common_Text_Confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
								if (("226").equals(response.errcode)) {
									ManageAccountInfoUtils.removeAllAccount(BundleTransferActivity.this);
									Intent register = new Intent(BundleTransferActivity.this, Register.class);
									startActivity(register);
									finish();
								} else {
									ManageAccountInfoUtils.removeAllAccount(BundleTransferActivity.this);
									Intent loginIntent = new Intent(BundleTransferActivity.this, Login.class);
									startActivity(loginIntent);
									finish();
								}

							}
						});
				builder.create().show();
			} else {
				// Every other outcome, including a null parse result, shows the generic
				// load-failure message.
				builder.setMessage(R.string.FailLoad_Bundle_List);
				builder.setTitle(R.string.title_alert);
				builder.setPositiveButton(R.string.Common_Text_Confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();

							}
						});

				builder.create().show();
			}
		}

	};


	/**
	 * Builds the transfer request from the recipient and plan chosen before the confirm dialog; it
	 * runs on the worker thread and returns the raw reply text.
	 */
	private String sendTransferBundle() {
		String sessionId = new PreferencesWrapper(BundleTransferActivity.this)
				.getPreferenceStringValue("sessionid");
		Map<String, String> map = new HashMap<String, String>();
		map.put("transId", NetRequestUtils.GenerateTransId());
		map.put("source", "app");
		map.put("sessionId", sessionId);
		map.put("rcvPhone", phonenum);
		map.put("planId", mSelectedBundle.getPlanId());

		String serviceUrl = getResources().getString(R.string.webservice_url_prefix);
		String method = getResources().getString(R.string.webservice_bundle_transfer);
		// The endpoint is the base prefix and the method name from string resources, joined with a
		// slash.
		return NetRequestUtils.sendPostRequest(serviceUrl + "/"
				+ method, map, "utf-8");

	}

	/**
	 * Shows a fresh loading dialog, then fetches and parses on a new thread; mBundleHandler,
	 * reached through an empty message, dismisses the dialog and acts on response.
	 */
	private void requestBundles() {
		noButtonDialog = nobtnbuilder.create();
		noButtonDialog.show();
		new Thread() {

			@Override
			public void run() {
				super.run();
				Gson gson = new Gson();

				// response is written on this thread and read by mBundleHandler after the message
				// is delivered.
				response = gson.fromJson(getBundleList(sessionId),
						BundlesResponse.class);
				
				mBundleHandler.sendEmptyMessage(0);
			}
		}.start();
	}
	// call webservice to get bundle list from server
	private String getBundleList(String  sessionid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("transId", NetRequestUtils.GenerateTransId());
		map.put("source", "app");
		// Unlike the transfer request, this one also sends the app version.
		map.put("appversion", MyApplication.getAppVersionName());
		map.put("sessionId",sessionid);
		String serviceUrl = getResources().getString(R.string.webservice_url_prefix);
		String method = getResources().getString(R.string.webservice_getbundlelist);
		return NetRequestUtils.sendPostRequest(serviceUrl + "/"
				+ method, map, "utf-8");
	}
	
	/**
	 * Handles selections from a spinner backed by adapter: the first call only styles the view
	 * with the hint, and later calls record the chosen bundle and show its short name.
	 */
	class BundleSpinnerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (isSpinnerFirst) {
				TextView tv = (TextView) view;
				if (tv != null) {
					tv.setTextColor(BundleTransferActivity.this.getResources().getColor(R.color.text_hint));
					tv.setGravity(Gravity.CENTER);
					tv.setText(R.string.select_bundle);
				}
			} else {
				TextView tv = (TextView) view;
				if (tv != null) {
					tv.setTextColor(BundleTransferActivity.this.getResources().getColor(R.color.white));
					tv.setGravity(Gravity.CENTER);
					BundleObject item = adapter.getItem(position);
					mSelectedBundle = adapter.getItem(position);
					TextView spinnerText = (TextView) view.findViewById(R.id.spinnerText);
					spinnerText.setText(item.getSimpleName());
					spinnerText.setTextColor(BundleTransferActivity.this.getResources().getColor(R.color.white));
					
				}
			}
			// Cleared after every call, so only the very first selection is skipped.
			isSpinnerFirst = false;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	}


	/**
	 * With no bundles loaded it fetches again instead of opening; otherwise it builds the pop
	 * window once, on first use, and reuses it for later taps.
	 */
	private void showBundlePop() {
		if (bundles == null || bundles.size() == 0) {
			requestBundles();
		} else {
			if (popWindow == null) {
				popWindow = new SimpleBundlePopWindow(this, bundles);
				popWindow.setmListener(new SimpleBundlePopWindow.SelectedBundleListener() {
					@Override
					public void selectedValue(BundleObject result) {
						// Picking a bundle shows its short name in tv_select and makes it the
						// bundle that confirm will transfer.
						tv_select.setText(result.getSimpleName());
						mSelectedBundle = result;
						tv_select.setTextColor(getResources().getColor(R.color.white));
					}
				});
			}
			popWindow.showPopupWindow(line_select);
		}
	}

}
