/*
 * Runs the phone-number sign-in screen. The user picks a country from a spinner whose entries come
 * from a web service, or from a bundled raw list when no server list is available, types a phone
 * number and optionally an inviter's number. The login button checks permissions, lengths and a
 * checkbox, then hands the values to LoginCodeActivity. The get-token button posts a verification
 * request on a worker thread and delivers the reply to LoginHandler, and an "smscode" extra makes
 * onCreate send a code login the same way. The selected dialling code lives both in tvCountrycode
 * and in the "countrycode" preference, and onCreate and the user's spinner listener keep the two
 * in step.
 */
package com.zennolix.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zennolix.R;
import com.zennolix.dialog.CustomDialog;
import com.zennolix.register.MyApplication;
import com.zennolix.service.SMSReceiver;
import com.zennolix.ui.account.AccountGetPwd;
import com.zennolix.utils.CoderUtil;
import com.zennolix.utils.Compatibility;
import com.zennolix.utils.ManageAccountInfoUtils;
import com.zennolix.utils.NetRequestUtils;
import com.zennolix.utils.PermissionUtils;
import com.zennolix.utils.PreferencesWrapper;
import com.zennolix.utils.RegisterUtils;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Implements SMSReceiver.SmsCodLisenter so a received code can be written into the token field
 * through notifySmsCode.
 */
public class Login extends SherlockFragmentActivity implements
		SMSReceiver.SmsCodLisenter {
	private Button loginBtn = null;
	private EditText edtPhones = null;
	private EditText editTextInputToken = null;
	private EditText edtInviterPhone = null;
	private Spinner edtInviterContry = null;
	/**
	 * Name-to-dialling-code entries behind both spinners. onCreate fills it and countrycodeHandler
	 * replaces it, and each time both adapters are rebuilt on the new list, so they always share
	 * one list.
	 */
	private List<Entry<String, String>> countryList = new ArrayList<Entry<String, String>>();
	/**
	 * Shared dialog builder. Some paths reassign it before use, while others reuse the current
	 * instance and set title, message and positive button again.
	 */
	public CustomDialog.Builder builder = new CustomDialog.Builder(this);
	private LoginHandler loginHandler = null;
	/**
	 * Builder for the loading dialogs shown while a request runs; only a message and a title are
	 * set on it.
	 */
	public CustomDialog.Builder nobtnbuilder = new CustomDialog.Builder(this,true);
	private ArrayAdapter<Entry<String, String>> adapter;
	private ArrayAdapter<Entry<String, String>> mInviteAdapter;
	private Button btnGetToken;
	/**
	 * The latest loading dialog. countrycodeHandler dismisses it, and whether it is set decides if
	 * the country dropdown opens.
	 */
	public CustomDialog progressDialog = null;
	/**
	 * Countdown length in seconds, read from a string resource in onCreate.
	 */
	private long timerseconds;
	/**
	 * Static, so it is shared by every instance of this screen; onDestroy cancels it.
	 */
	public static TimerCount timer;
	/**
	 * Set in onCreate and cleared in onDestroy, so it either refers to a live screen or is null.
	 */
	private static Login mInstacne;
	private ImageView iv_icon;
	private Spinner countrySpinner;
	private TextView tvGetPwd;
	private TextView tvCountrycode;
	private TextView tv_invite_con_code;
	private CheckBox check_robot;
	
	/**
	 * Returns null before onCreate and after onDestroy, so callers have to check.
	 */
	public static Login getmInstacne() {
		return mInstacne;
	}

	/**
	 * Handles a pick in the user's own country spinner. It styles the selected view, shows the
	 * country name in it, and copies the dialling code into the "countrycode" preference and into
	 * tvCountrycode, which the validation and the requests read.
	 */
	class SpinnerOnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			
			TextView tv = (TextView) view;
			// With no view the selection is ignored, so neither the label nor the preference
			// changes.
			if(tv != null){

				tv.setTextColor(getResources().getColor(R.color.white));
				tv.setGravity(Gravity.CENTER);// 居中
				// The key is the country name and the value is the dialling code, as built by
				// getCountryList.
				Entry<String, String> item = adapter.getItem(position);
				TextView spinnerText = (TextView)view.findViewById(R.id.spinnerText);
				spinnerText.setText(item.getKey());
				
				PreferencesWrapper prefs = new PreferencesWrapper(getApplicationContext());
				prefs.startEditing();
				prefs.setPreferenceStringValue("countrycode", item.getValue());
				prefs.endEditing();
				
				tvCountrycode.setText(item.getValue());
			}
			
			
			

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}
	
	/**
	 * Shows the inviter's code; the "countrycode" preference stays the user's own.
	 */
	class InviteSpinnerOnItemSelectedListener implements
	AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			
			TextView tv = (TextView) view;
			// Guarded as in the main listener, because a spinner can report a selection with a
			// null view.
			if(tv == null){
				return;
			}
			tv.setTextColor(getResources().getColor(R.color.white));
			tv.setGravity(Gravity.CENTER);// 居中
			// Reading from adapter gives the right entry because both adapters are built from the
			// same countryList, so a position means the same country in each.
			Entry<String, String> item = adapter.getItem(position);
			TextView spinnerText = (TextView)view.findViewById(R.id.spinnerText);
			spinnerText.setText(item.getKey());
			
			// Only the label changes; the login click reads the inviter's code from it.
			tv_invite_con_code.setText(item.getValue());

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	/**
	 * Called with a code through SMSReceiver's listener interface; the null check covers a call
	 * before onCreate has found the field.
	 */
	@Override
	public void notifySmsCode(String code) {
		
		if(editTextInputToken != null){
			editTextInputToken.setText(code);
		}
		
	}

	/**
	 * Builds the screen, wires the buttons and spinners, and starts the country-code fetch and a
	 * permission request. It then fills phone and country from intent extras, else from saved
	 * preferences, else from the default code.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the screen appear over the lock screen and dismisses the keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.login_phonenum);
		
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.accounts));
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				finish();
			}
		});

		mInstacne = this;
		
		// The resource has to parse as a whole number, or onCreate throws NumberFormatException.
		timerseconds = Long.parseLong(getResources().getString(R.string.default_registration_gettoken_interval));
		
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		this.btnGetToken = (Button) findViewById(R.id.buttonGetToken);
		this.loginBtn = (Button) findViewById(R.id.LoginButton);
		edtPhones = (EditText) findViewById(R.id.editTextAccount);
		this.editTextInputToken = (EditText) findViewById(R.id.editTextInputToken);
		this.edtInviterPhone = (EditText) findViewById(R.id.editTextRewards);
		this.edtInviterContry = (Spinner) findViewById(R.id.textViewCountryName_invite);
		this.tv_invite_con_code = (TextView) findViewById(R.id.tv_invite_con_code);
		this.check_robot = (CheckBox) findViewById(R.id.check_robot);
		this.countrySpinner = (Spinner) findViewById(R.id.loginCountryName);
		this.countrySpinner.setOnItemSelectedListener(new SpinnerOnItemSelectedListener());
		this.edtInviterContry.setOnItemSelectedListener(new InviteSpinnerOnItemSelectedListener());
		this.tvGetPwd = (TextView)this.findViewById(R.id.getPwd);
		this.tvCountrycode = (TextView) this.findViewById(R.id.textViewNumberCountryCode);
		builder = new CustomDialog.Builder(this);

		final String simNumber = "";
		if (simNumber != null && !"".equals(simNumber)) {
			edtPhones.setText(simNumber);
		}
	
		
		tvGetPwd.setOnClickListener(new forgetPwdListener());

		// LoginHandler receives the replies that the worker threads below post to it.
		loginHandler = new LoginHandler(Login.this);



		
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				
				// A single missing permission from the permissions array blocks the login. The
				// dialog's confirm button asks for the permissions again through PermissionUtils.
				if (lacksPermissions(Login.this,permissions)) {

					builder = new CustomDialog.Builder(Login.this);
					builder.setTitle(R.string.title_alert);
					builder.setMessage(R.string.quanxian_hint);
					builder.setPositiveButton(R.string.Common_Text_Confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									PermissionUtils
											.verifyPermissions(Login.this);
								}
							});
					builder.create().show();
				} else {
					if (!RegisterUtils.CheckWhetherAllowedRegister(Login.this)) {
						}

						// Spaces are stripped before the checks, so "555 0100 22" becomes
						// "555010022".
						String phoneNumber = edtPhones.getText().toString()
								.replace(" ", "");// edtPhones中的内容
						// An empty number gets its own message and returns before the length
						// check.
						if(phoneNumber == null || "".equals(phoneNumber)){
							builder.setMessage(R.string.Login_PhoneNumber_CannotEmpty);
							builder.setTitle(R.string.title_alert);
							builder.setPositiveButton(
									R.string.Common_Text_Confirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
							return;
						
						}
						
						
						// The minimum applies to the country code and number joined. Code "86"
						// plus "1234567" gives 9 characters, which fails when the resource says
						// 10.
						int minLength = Integer
								.parseInt((String) getResources()
										.getText(
												R.string.default_registration_phonenumber_minlength));
						String countryCode = tvCountrycode.getText().toString();
						if ("".equals(phoneNumber) || (countryCode+phoneNumber).length() < minLength) {
							builder.setMessage(R.string.Invalid_PhoneNumber_Format);
							builder.setTitle(R.string.title_alert);
							builder.setPositiveButton(
									R.string.Common_Text_Confirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
						} else {
				
							
							// With no inviter number, both invite values stay empty strings and
							// are passed on that way.
							String inviteContryCode = "" ;
							String numberinvite = edtInviterPhone.getText().toString().replace(" ", "");
							if (TextUtils.isEmpty(numberinvite)) {
								numberinvite = "";
							} else {
								// The inviter's number follows the same length rule, joined with
								// the code in tv_invite_con_code.
								minLength = Integer.parseInt((String) getResources().getText(R.string.default_registration_phonenumber_minlength));
								inviteContryCode = tv_invite_con_code.getText().toString();
								if ("".equals(numberinvite) || (inviteContryCode+numberinvite).length() < minLength) {
									builder.setMessage(R.string.Invalid_PhoneNumber_rewards_Format);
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
									// Returning here leaves the checkbox as it was.
									return;
								}
							}


							// The checkbox must be ticked; the four values then go to
							// LoginCodeActivity as extras under these keys.
							if(check_robot.isChecked()){
									Intent intent = new Intent();
									intent.setClass(Login.this, LoginCodeActivity.class);
									String countrycode = tvCountrycode.getText().toString();
									intent.putExtra("contrycode", countrycode);
									intent.putExtra("phone", phoneNumber);
									intent.putExtra("inviteContrycode",inviteContryCode);
									intent.putExtra("invitePhone",numberinvite);
									startActivity(intent);
							} else {
								Toast toast = Toast.makeText(Login.this, "Sorry, you may a robot!", Toast.LENGTH_SHORT);
								toast.show();
							}

							// Cleared after every attempt that passed validation, so each further
							// attempt needs a fresh tick.
							check_robot.setChecked(false);

						}
				}
			}
		});

		btnGetToken.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the login path, spaces are kept here, so they count toward the length and
				// are sent as typed.
				final String phoneNumber = edtPhones.getText().toString();// edtPhones中的内容
				final String countryCode = tvCountrycode.getText().toString();

				int minLength = Integer.parseInt((String)getResources().getText(R.string.default_registration_phonenumber_minlength));
				if ("".equals(phoneNumber) || (countryCode+phoneNumber).length() < minLength) {
					builder.setMessage(R.string.Invalid_PhoneNumber_Format);
					builder.setTitle(R.string.title_alert);
					builder.setPositiveButton(R.string.Common_Text_Confirm,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
					});
					builder.create().show();
				} else {
					// With timerseconds 60 this is a 60000 ms countdown that ticks every 1000 ms.
					timer = new TimerCount(timerseconds*1000, 1000);
					nobtnbuilder.setMessage(R.string.Common_Loading_Context);
					nobtnbuilder.setTitle(R.string.Common_Loading_Title);
					// Kept in the field so countrycodeHandler can dismiss it.
					progressDialog = nobtnbuilder.create();
					progressDialog.show();

					// 此处发送获取token请求
					new Thread(new Runnable() {
						public void run() {
							String res = "";
							try {
								// Any exception from the request becomes an empty result, so a
								// message is still posted.
								res = sendGetTokenRequest(phoneNumber, countryCode);
							} catch (Exception ex) {
								res = "";
							}

							Message msg = new Message();
							// arg1 2 tags this as the token reply; the raw response, or an empty
							// string, goes under "res".
							msg.arg1 = 2;
							Bundle bundle = new Bundle();
							bundle.putString("res", res);
							msg.setData(bundle);
							loginHandler.sendMessage(msg);
						}
					}).start();
				}
			}
		});

		// Runs in the background, and its handler later rebuilds both adapters, so the list built
		// below is a first pass.
		getContrycodes();
		PermissionUtils.verifyPermissions(this);
		// Uses mCodeList if it is already filled, and otherwise the bundled raw list.
		countryList = new ArrayList<Map.Entry<String, String>>(getCountryList().entrySet());

		
		// Outside Chinese locales, entries sort by country name. In Chinese they sort by dialling
		// code as text, so "1" comes before "44" and "44" before "7".
		if (!RegisterUtils.isZh(this)) {
			Collections.sort(countryList,
					new Comparator<Map.Entry<String, String>>() {
						public int compare(Entry<String, String> o1,
								Entry<String, String> o2) {
							return (o1.getKey()).compareTo(o2.getKey());
						}
					});
		} else
			Collections.sort(countryList,
					new Comparator<Map.Entry<String, String>>() {

						@Override
						public int compare(Entry<String, String> o1,
								Entry<String, String> o2) {
							return (o1.getValue()).compareTo(o2.getValue());
						}

					});

		// Dropdown rows show name and code side by side. The closed spinner uses ArrayAdapter's
		// default view, and the selection listener then sets its text to the country name.
		adapter = new ArrayAdapter<Map.Entry<String, String>>( this,R.layout.spinner_country_code_item, countryList) {
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				// Reuses a recycled row when the spinner passes one, and inflates only when it is
				// null.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.spinner_country_code, parent, false);
				}
				
				TextView countryName = (TextView) convertView.findViewById(R.id.textViewCountryName);
				TextView countryCode = (TextView) convertView.findViewById(R.id.textViewCountryCode);
			
				java.util.Map.Entry<String, String>  item = getItem(position);
				
				countryName.setText(item.getKey());
				countryCode.setText(item.getValue());
							
				return convertView;
			}
		 };

		countrySpinner.setAdapter(adapter);
		
		// Same list and layouts as adapter, for the inviter's spinner.
		mInviteAdapter = new ArrayAdapter<Map.Entry<String, String>>( this,R.layout.spinner_country_code_item, countryList) {
			public View getDropDownView(int position,View convertView,ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.spinner_country_code, parent, false);
				}
				
				TextView countryName = (TextView) convertView.findViewById(R.id.textViewCountryName);
				TextView countryCode = (TextView) convertView.findViewById(R.id.textViewCountryCode);
				
				java.util.Map.Entry<String, String>  item = getItem(position);
				
				countryName.setText(item.getKey());
				countryCode.setText(item.getValue());
							
				return convertView;
			}
		 };

		edtInviterContry.setAdapter(mInviteAdapter);


		// 如果重新加载，初始化控件值
		PreferencesWrapper lastpref = new PreferencesWrapper(this);
		// Values saved by an earlier run, used when the intent carries none.
		String lastPhoneNumber = lastpref.getPreferenceStringValue("phonenumber");
		String lastCountryCode = lastpref.getPreferenceStringValue("countrycode");
		
		Bundle bundle = this.getIntent().getExtras(); // 获取BUNDLE
		// With extras present, the extras decide the restore and saved values only fill gaps.
		if (bundle != null) {
			String phone = bundle.getString("phonenumber");
			String countrycode = bundle.getString("countrycode");
			String clearAccount = bundle.getString("isclearaccount");
			final String smscode = bundle.getString("smscode");
			// "isclearaccount" equal to "1" removes every stored account before anything else is
			// restored.
			if(clearAccount != null && "1".equals(clearAccount)){
				ManageAccountInfoUtils.removeAllAccount(this);
			}
		
			// A phone number from the extras wins over the saved one.
			if(phone == null || "".equals(phone)){
				if(lastPhoneNumber != null && !"".equals(lastPhoneNumber)){
					edtPhones.setText(lastPhoneNumber);
				}
			} else {
				edtPhones.setText(phone);
			}
			
			// An empty code in the extras falls back to the saved one. If that is empty too,
			// neither the spinners nor the labels are touched here.
			if(countrycode == null || "".equals(countrycode)){
				countrycode = lastCountryCode;
			}
			
			if(countrycode != null && !"".equals(countrycode)){
				// Selects the spinner entry whose value equals this code.
				RegisterUtils.setSpinnerItemSelectedByValue(countrySpinner, countrycode);	
				tvCountrycode.setText(countrycode);
				PreferencesWrapper prefs = new PreferencesWrapper(getApplicationContext());
				prefs.startEditing();
				prefs.setPreferenceStringValue("countrycode", countrycode);
				prefs.endEditing();
				
				// The inviter's spinner and label go to the default code whenever the user's code
				// is set.
				RegisterUtils.setSpinnerItemSelectedByValue(edtInviterContry, getResources().getString(R.string.default_country_code));
				tv_invite_con_code.setText(getResources().getString(R.string.default_country_code));
			}	
			// A non-empty "smscode" extra sends a code login at once, using the number just placed
			// in the field.
			if (!TextUtils.isEmpty(smscode)) {
                nobtnbuilder.setMessage(R.string.Common_Loading_Context);
                nobtnbuilder.setTitle(R.string.Common_Loading_Title);
                final String phoneNumber = edtPhones.getText().toString().replace(" ", "");//edtPhones中的内容
                final String userSmsCode = editTextInputToken.getText().toString().replace(" ", "");
                //显示loading层
                progressDialog = nobtnbuilder.create();
                progressDialog.show();

                // 此处发送验证登陆请求
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            PreferencesWrapper prefs = new PreferencesWrapper(getApplicationContext());
                            // Reads the preference on the worker thread. When a code was found
                            // above, it was saved just before this.
                            String countrycode = prefs.getPreferenceStringValue("countrycode");
                            String res = sendValiteLoginRequest(countrycode, phoneNumber, smscode);
                            Bundle bundle = new Bundle();
                            bundle.putString("res", res);
                            bundle.putString("phonenumber", phoneNumber);
                            // Empty because this login proves the user with the SMS code instead
                            // of a password.
                            bundle.putString("pwd","");
                            bundle.putString("countrycode", countrycode);
                            // arg1 stays 0 here, unlike the token reply's 2.
                            Message msg = new Message();
                            msg.setData(bundle);
                            loginHandler.sendMessage(msg);
                        } catch (Exception e) {
                            // On an exception only the stack trace is printed, and nothing is
                            // posted to loginHandler.
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
		} else if (lastPhoneNumber != null && !"".equals(lastPhoneNumber) 
				&& lastCountryCode != null && !"".equals(lastCountryCode)) {	
			

			// Without extras, a saved state is restored only when both the number and the code
			// were saved.
			RegisterUtils.setSpinnerItemSelectedByValue(countrySpinner, lastCountryCode);
			tvCountrycode.setText(lastCountryCode);
			PreferencesWrapper prefs = new PreferencesWrapper(getApplicationContext());
			prefs.startEditing();
			prefs.setPreferenceStringValue("countrycode", lastCountryCode);
			prefs.endEditing();
			
			edtPhones.setText(lastPhoneNumber);
			
			RegisterUtils.setSpinnerItemSelectedByValue(edtInviterContry, getResources().getString(R.string.default_country_code));
			tv_invite_con_code.setText(getResources().getString(R.string.default_country_code));
		} else{
			// Nothing was saved or passed, so the default code goes to the preference, the user's
			// spinner and both labels.
			PreferencesWrapper prefs = new PreferencesWrapper(getApplicationContext());
			prefs.startEditing();
			prefs.setPreferenceStringValue("countrycode",getResources().getString(R.string.default_country_code));
			prefs.endEditing();
			
			RegisterUtils.setSpinnerItemSelectedByValue(countrySpinner, getResources().getString(R.string.default_country_code));
			tvCountrycode.setText(getResources().getString(R.string.default_country_code));	
			tv_invite_con_code.setText(getResources().getString(R.string.default_country_code));
		}

		//清除googlepush
		PreferencesWrapper prefs = new PreferencesWrapper(getApplicationContext());
		// Runs on every creation and overwrites the "googlepush" preference with an empty string.
		prefs.startEditing();
		prefs.setPreferenceStringValue("googlepush", "");
		prefs.endEditing();
	}
	
	
   /**
    * Stops at the first denied permission; an empty array yields false.
    */
   public static boolean lacksPermissions(Context context, String[] permissions) {
        boolean lacks = false;
        for (String permission : permissions) {
            if (lacksPermission(context, permission)) {
                lacks = true;
                break;
            }
        }
        return lacks;
    }

   /**
    * True only when ContextCompat reports PERMISSION_DENIED.
    */
   private static boolean lacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }

   
   
	/**
	 * Opens AccountGetPwd and finishes this screen, so going back does not return here.
	 */
	class forgetPwdListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			// 忘记密码
			Intent intent = new Intent(Login.this, AccountGetPwd.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Fallback country list from the raw resource country_list. Each line is split on commas: the
	 * second field becomes the key, and the first, passed through
	 * ManageAccountInfoUtils.getNumber, becomes the value. A later line with the same name
	 * replaces an earlier one.
	 */
	private Map<String, String> getDefalutCountryList() {
		 Map<String, String> countryCodes = new HashMap<String, String>();
		 BufferedReader reader = null; InputStream input = null;
		    try {  
		    	Resources resources = this.getResources();
		        input = resources.openRawResource(R.raw.country_list);
		        reader = new BufferedReader(new InputStreamReader(input, "utf-8"));
		        
		        // read errors keep the entries read so far
		        try {
		            String line;
		            while ((line = reader.readLine()) != null) {
		            	String temp[] = line.split(",");
		            	countryCodes.put(temp[1], ManageAccountInfoUtils.getNumber(temp[0]));
		            }
		        } catch (IOException e) {
		        }
		    } catch (IOException e) {
		        // Reached when the UTF-8 reader cannot be built, since
		        // UnsupportedEncodingException is an IOException.
		        Log.e("getcountrylist", "writefile", e);
		    } finally {
		        // Closing the raw stream also releases the source the reader was reading from.
		        if (input != null) {
		            try {
		            	input.close();
					} catch (IOException e) {
						Log.e("getcountrylist", "closefile", e);
					}
		        }
		    }
		return  countryCodes;
	}
	
	/**
	 * Filled by the worker thread in getContrycodes and read by getCountryList; it stays null
	 * until a reply parses.
	 */
	private List<CountryCodeResult.CountryListBean> mCodeList;
	/**
	 * Posts to the country-code web service on a new thread, then sends message 0 to
	 * countrycodeHandler whether or not a list arrived, so the spinners are rebuilt either way.
	 */
	private void getContrycodes(){
		new Thread(){

			@Override
			public void run() {
				super.run();
				Map<String, String> map = new HashMap<String, String>();
				map.put("source", "app");
				map.put("sessionId", "1234");
				map.put("transId", NetRequestUtils.GenerateTransId());
				
				String serviceUrl = getResources().getString(R.string.webservice_url_prefix);
				String method = getResources().getString(R.string.webservice_getcountrycodes);
				// The endpoint is the prefix resource, a slash, then the method resource.
				String response = NetRequestUtils.sendPostRequest(serviceUrl + "/" + method, map, "utf-8");
				// An empty reply leaves mCodeList untouched.
				if(!TextUtils.isEmpty(response)){
					// A reply that is not the list (an error page, "null") leaves mCodeList as it was.
					try {
						Gson gson = new Gson();
						CountryCodeResult codeResult = gson.fromJson(response, CountryCodeResult.class);
						mCodeList = codeResult.getCountryList();
					} catch (Exception e) {
						Log.e("getContrycodes", "not a country list", e);
					}
				}
				countrycodeHandler.sendEmptyMessage(0);
			}
			
		}.start();
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the views.
	 */
	private Handler countrycodeHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Dismisses whichever loading dialog is current, which can be one opened by the token
			// button or by the smscode path.
			if(progressDialog != null)
			progressDialog.dismiss();

			// Repeats onCreate's build, now with the server list when mCodeList was filled.
			countryList = new ArrayList<Map.Entry<String, String>>(getCountryList().entrySet());
			if (!RegisterUtils.isZh(Login.this)) {
				Collections.sort(countryList,
						new Comparator<Map.Entry<String, String>>() {
							public int compare(Entry<String, String> o1,
									Entry<String, String> o2) {
								return (o1.getKey()).compareTo(o2.getKey());
							}
						});
			} else
				Collections.sort(countryList,
						new Comparator<Map.Entry<String, String>>() {

							@Override
							public int compare(Entry<String, String> o1,
									Entry<String, String> o2) {
								return (o1.getValue()).compareTo(o2.getValue());
							}

						});

			adapter = new ArrayAdapter<Map.Entry<String, String>>( Login.this,R.layout.spinner_country_code_item, countryList) {
				public View getDropDownView(int position, View convertView,
						ViewGroup parent) {
					if (convertView == null) {
						convertView = getLayoutInflater().inflate(R.layout.spinner_country_code, parent, false);
					}
					
					TextView countryName = (TextView) convertView.findViewById(R.id.textViewCountryName);
					TextView countryCode = (TextView) convertView.findViewById(R.id.textViewCountryCode);
				
					java.util.Map.Entry<String, String>  item = getItem(position);
					
					countryName.setText(item.getKey());
					countryCode.setText(item.getValue());
								
					return convertView;
				}
			 };

			countrySpinner.setAdapter(adapter);
			
			mInviteAdapter = new ArrayAdapter<Map.Entry<String, String>>( Login.this,R.layout.spinner_country_code_item, countryList) {
				public View getDropDownView(int position,View convertView,ViewGroup parent) {
					if (convertView == null) {
						convertView = getLayoutInflater().inflate(R.layout.spinner_country_code, parent, false);
					}
					
					TextView countryName = (TextView) convertView.findViewById(R.id.textViewCountryName);
					TextView countryCode = (TextView) convertView.findViewById(R.id.textViewCountryCode);
					
					java.util.Map.Entry<String, String>  item = getItem(position);
					
					countryName.setText(item.getKey());
					countryCode.setText(item.getValue());
								
					return convertView;
				}
			 };

			edtInviterContry.setAdapter(mInviteAdapter);


		                // progressDialog is set only once the token button or the smscode path has
		                // shown a loading dialog, and only then is the country dropdown opened.
		                if(progressDialog != null){
		                    countrySpinner.performClick();
		                    
		                      }
					// After the adapters are swapped, the main spinner keeps the code that onCreate
					// restored or defaulted (shown in the label), the inviter's goes to the default.
					RegisterUtils.setSpinnerItemSelectedByValue(countrySpinner, tvCountrycode.getText().toString());	
					RegisterUtils.setSpinnerItemSelectedByValue(edtInviterContry, getResources().getString(R.string.default_country_code));

		}
	};
	
	/**
	 * Builds name-to-code entries from mCodeList when it has any, taking the Chinese or English
	 * name by locale, and otherwise returns the bundled list. Codes pass through
	 * ManageAccountInfoUtils.getNumber, and when two entries share a name only the later one is
	 * kept.
	 */
	private Map<String, String> getCountryList() {
		Map<String, String> countryCodeMap = new HashMap<String, String>();		
		if(mCodeList != null && mCodeList.size() > 0){
			Iterator<CountryCodeResult.CountryListBean> it = mCodeList.iterator();
			while (it.hasNext()) {
				CountryCodeResult.CountryListBean item = it.next();
				if(RegisterUtils.isZh(this)){
					countryCodeMap.put(item.getNameCn(), ManageAccountInfoUtils.getNumber(item.getCountryCode()));
				} else {
					countryCodeMap.put(item.getNameEn(), ManageAccountInfoUtils.getNumber(item.getCountryCode()));
				}
			}
		} else {
			countryCodeMap.putAll(getDefalutCountryList());
		}
		return countryCodeMap;
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 请求所需权限
	String[] permissions = {					
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.CALL_PHONE,
			Manifest.permission.USE_SIP, 
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.MODIFY_AUDIO_SETTINGS,
			Manifest.permission.WRITE_CONTACTS,
			Manifest.permission.READ_CONTACTS,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.BLUETOOTH,
		
			
			};
	/**
	 * A denial with no rationale to show leads to the app's system
	 * settings page. Only the first such permission raises a dialog, because of the break.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// grantResults and permissions are parallel arrays, so index i names the permission whose
		// result is checked.
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_DENIED
					&& !ActivityCompat.shouldShowRequestPermissionRationale(
							this, permissions[i])) {
				builder = new CustomDialog.Builder(this);
				builder.setTitle(R.string.title_alert);
				builder.setMessage(R.string.quanxian_refused_hint);
				builder.setPositiveButton(R.string.Common_Text_Confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
				                //打开系统设置界面
				                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				                Uri uri = Uri.fromParts("package", Login.this.getPackageName(), null);
				                intent.setData(uri);
				                // The settings screen is started with the same requestCode that
				                // came with the permission result.
				                startActivityForResult(intent, requestCode);

							}
						});
				builder.create().show();
				break;
			}
		}
	}


	/**
	 * send token to server
	 * @param username
	 * @param countrycode
	 * @return
	 */
	private String sendGetTokenRequest(String username,String countrycode) {

		// Runs on the token button's worker thread because it does network I/O, and returns the
		// raw reply string.
		Map<String, String> map = new HashMap<String, String>();
		map.put("countrycode",countrycode);
		map.put("phone", username);
		map.put("source", "app");
		map.put("purpose", "2");
		map.put("appversion", MyApplication.getAppVersionName());
		map.put("transId", NetRequestUtils.GenerateTransId());
	
		String serviceUrl = getResources().getString(R.string.webservice_url_prefix);
		String method = getResources().getString(R.string.webservice_get_verifytoken);
		String response = NetRequestUtils.sendPostRequest(serviceUrl + "/" + method, map, "utf-8");

		return response;
	}

	/**
	 * The home item finishes the screen; other items return false so the framework handles them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    if (item.getItemId() == Compatibility.getHomeMenuId()) {
	        finish();
	        return true;
	    }
	    return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Drops this activity as SMSReceiver's listener.
		SMSReceiver.setSmsCodeListener(null);
		// Stops the countdown, which would otherwise keep this destroyed screen and update its button.
		if (timer != null) {
			timer.cancel();
		}
		
		// From here on getmInstacne returns null.
		mInstacne = null;
	}

	/**
	 * send login info to server
	 * @param countrycode
	 * @param username
	 * @param pwd
	 * @return
	 */
	private String sendLoginRequest(String countrycode,String username,String pwd) {

		// Passes the password through CoderUtil.AES before it joins the form; the other fields are
		// sent as given.
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", username);
		map.put("passwd", CoderUtil.AES(pwd));
		map.put("source", "app");
		map.put("countrycode", countrycode);
		map.put("transId", NetRequestUtils.GenerateTransId());
	
		String serviceUrl = getResources().getString(R.string.webservice_url_prefix);
		String method = getResources().getString(R.string.webservice_login);
		String response = NetRequestUtils.sendPostRequest(serviceUrl + "/" + method, map, "utf-8");

		return response;
	}
	/**
	 * valitecode login of server
	 * @param countrycode
	 * @param username
	 * @param valitecode
	 * @return
	 */
	private String sendValiteLoginRequest(String countrycode, String username,String valitecode) {
		// Posts the number, country code and SMS code to the code-login endpoint and returns the
		// raw reply; it is called from the smscode worker thread.
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", username);
		map.put("source", "app");
		map.put("code", valitecode);
		map.put("countrycode", countrycode);
		map.put("transId", NetRequestUtils.GenerateTransId());
	
		String serviceUrl = getResources().getString(R.string.webservice_url_prefix);
		String method = getResources().getString(R.string.webservice_verifycode_login);
		String response = NetRequestUtils.sendPostRequest(serviceUrl + "/" + method, map, "utf-8");
		return response;
	}

	// scrolls the form up while the soft keyboard covers part of the window
	private void controlKeyboardLayout(final ScrollView root, final Activity context) {
		// The listener runs on every layout pass, and more than 100 px hidden below the visible
		// frame counts as the keyboard being open. For example, a 1920 px root with a visible
		// bottom of 1100 leaves 820 hidden, so the form scrolls to y 300 if a view has focus;
		// otherwise it scrolls back to 0.
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				root.getWindowVisibleDisplayFrame(rect);
				int notVisibleHeight = root.getRootView().getHeight() - rect.bottom;
				if (notVisibleHeight > 100) {
					View focusView = context.getCurrentFocus();
					if (focusView != null) {
						root.scrollTo(0, 300);
					}
				} else {
					root.scrollTo(0, 0);
				}
			}
		});
	}
	
	
	/**
	 * Countdown for the get-token button; millisUntilFinished mirrors the time left.
	 */
	class TimerCount extends CountDownTimer {
		public long millisUntilFinished;
		public TimerCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			millisUntilFinished = millisInFuture;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			this.millisUntilFinished = millisUntilFinished;
			// The button is disabled on every tick, and with 59999 ms left it shows 59s because of
			// integer division.
			btnGetToken.setClickable(false);
			String tips = getResources().getString(R.string.Text_Registration_CheckSMS);
			btnGetToken.setText(tips +" " + millisUntilFinished / 1000+"s");
		}

		@Override
		public void onFinish() {
			// Resets the remaining time through the static timer and restores the button, so a new
			// token can be requested.
			timer.millisUntilFinished = 0;
			btnGetToken.setText(R.string.Text_Registration_GetToken);
			btnGetToken.setClickable(true);
		}

	}


}
