/*
 * Runs the SMS verification-code step of sign-up and login for the phone number passed in the
 * launching intent. On creation it either resumes a resend countdown remembered for that number,
 * or starts the SMS Retriever and requests a code from the web service. A complete code, or the
 * login button, sends a register request on a worker thread. Replies reach mCodeHandler as
 * Messages tagged in arg1, which chains a verify-code login, stores the session, makes sure a
 * local SIP account exists and activates it, then opens SipHome.
 */
package com.zennolix.login;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zennolix.R;
import com.zennolix.api.SipProfile;
import com.zennolix.dialog.CustomDialog;
import com.zennolix.register.MyApplication;
import com.zennolix.service.MyGooglePushService;
import com.zennolix.service.SMSReceiver;
import com.zennolix.ui.SipHome;
import com.zennolix.ui.account.AccountsEditList;
import com.zennolix.utils.CoderUtil;
import com.zennolix.utils.NetRequestUtils;
import com.zennolix.utils.PreferencesWrapper;
import com.zennolix.utils.RegisterUtils;
import com.zennolix.utils.ResponseEntity;
import com.zennolix.widgets.PasswordView;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements SMSReceiver's listener so a received code can be typed into the input automatically;
 * it is registered in onCreate and cleared in onDestroy.
 */
public class LoginCodeActivity extends SherlockFragmentActivity implements SMSReceiver.SmsCodLisenter {
	private Button loginButton;
	private PasswordView editTextInputToken;
	String token;
	PreferencesWrapper prefs;
	/**
	 * Static, so it outlives the instance that created it; requestSMS and showDelayTime replace it
	 * with a new countdown, and onDestroy cancels it.
	 */
	public static TimerCount timer;
	/**
	 * Resend interval in seconds, parsed from a string resource in onCreate and multiplied by 1000
	 * wherever a countdown is built.
	 */
	private long timerseconds;
	private Button btn_goback;
	private Button btn_resend_msg;
	/**
	 * Phone number mapped to the time its last code request succeeded; being static, it survives
	 * reopening this screen within the same process and lets onCreate resume the countdown instead
	 * of sending again.
	 */
	private static Map<String,Long>  mSmsTimeMap= new HashMap<String,Long>();
	private String mContryCode;
	private String mPhoneNum;
	/**
	 * The true flag builds the loading dialogs; progressDialog keeps the most recent one so the
	 * handler can dismiss it.
	 */
	public CustomDialog.Builder nobtnbuilder = new CustomDialog.Builder(this,true);
	public CustomDialog progressDialog = null;
	/**
	 * One builder is reused for every alert, so each use resets message, title and positive button
	 * before create().
	 */
	public CustomDialog.Builder builder = new CustomDialog.Builder(this);
	/**
	 * When both invite fields are non-empty, sendRegisterRequest sends them joined (country code
	 * first) as "inviter".
	 */
	private String mInviteContryCode;
	private String mInvitePhoneNum;


	@Override
	public void notifySmsCode(String code){
		if(editTextInputToken!=null){
			editTextInputToken.setPassword(code);
			Log.e("SMSReceiver","notifySmsCode");
		}
	}

	@Override
	protected void onCreate (@Nullable Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_code);

		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(getString(R.string.accounts));

		ImageView ivBack = (ImageView) findViewById(R.id.iv_back); //返回
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mInviteContryCode = getIntent().getStringExtra("inviteContrycode");
		mInvitePhoneNum = getIntent().getStringExtra("invitePhone");

		timerseconds = Long.parseLong(getResources().getString(R.string.default_registration_gettoken_interval));

		mContryCode = getIntent().getStringExtra("contrycode");
		mPhoneNum = getIntent().getStringExtra("phone");
		
		btn_goback = (Button)findViewById(R.id.btn_goback);
		btn_resend_msg = (Button)findViewById(R.id.btn_resend_msg);
		editTextInputToken=(PasswordView)findViewById(R.id.editTextInputToken);
		loginButton=(Button)findViewById(R.id.LoginButton);

		btn_goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_resend_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestSMS();
			}
		});
		editTextInputToken.setPasswordListener(new PasswordView.PasswordListener() {
			@Override
			public void passwordChange(String changeText) {}

			@Override
			public void passwordComplete() {
				token=editTextInputToken.getPassword();
				if("".equals(token)){
					builder.setMessage(R.string.Token_Cannot_Empty);
					builder.setTitle(R.string.title_alert);
					builder.setPositiveButton(R.string.Common_Text_Confirm, new android.content.DialogInterface.OnClickListener(){
						@Override
						public void onClick(android.content.DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}else{
					nobtnbuilder.setMessage(R.string.Common_Loading_Context);
					nobtnbuilder.setTitle(R.string.Common_Loading_Title);
					progressDialog = nobtnbuilder.create();
					progressDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The last argument may read "null…" when the invite extras are
							// absent, but sendRegisterRequest only sends it when both are
							// non-empty.
							String res = sendRegisterRequest(mContryCode, mPhoneNum, "", token, mInviteContryCode+mInvitePhoneNum);
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("res", res);
							bundle.putString("phonenumber", mPhoneNum);
							bundle.putString("countryCode", mContryCode);
							bundle.putString("smscode",token);
							msg.setData(bundle);
							// This tag routes the reply to the register branch of mCodeHandler
							// rather than the code-request or login branches.
							msg.arg1 = RegisterUtils.Register;
							mCodeHandler.sendMessage(msg);
						}
					}).start();
				}
			}

			@Override
			public void keyEnterPress(String password, boolean isComplete) {}
		});
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				token=editTextInputToken.getPassword();
				if("".equals(token)){
					builder.setMessage(R.string.Token_Cannot_Empty);
					builder.setTitle(R.string.title_alert);
					builder.setPositiveButton(R.string.Common_Text_Confirm, new android.content.DialogInterface.OnClickListener(){
						@Override
						public void onClick(android.content.DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}else{
					nobtnbuilder.setMessage(R.string.Common_Loading_Context);
					nobtnbuilder.setTitle(R.string.Common_Loading_Title);
					progressDialog = nobtnbuilder.create();
					progressDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							String res = sendRegisterRequest(mContryCode, mPhoneNum, "", token, mInviteContryCode+mInvitePhoneNum);
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("res", res);
							bundle.putString("phonenumber", mPhoneNum);
							bundle.putString("countryCode", mContryCode);
							bundle.putString("smscode",token);
							msg.setData(bundle);
							msg.arg1 = RegisterUtils.Register;
							mCodeHandler.sendMessage(msg);
						}
					}).start();
				}
			}
		});

		// Listener registration happens before the early return below, so auto-filled codes still
		// arrive while a resumed countdown runs.
		SMSReceiver.setSmsCodeListener(this);
		// If a code was requested for this number within the interval, only the remaining time is
		// shown. For example, with 60 s and a send 20 s ago, sinceSent is 20000 and a 40000 ms
		// countdown starts, with no new request, keyboard or retriever.
		if(mSmsTimeMap.containsKey(mPhoneNum)){
			long sinceSent= System.currentTimeMillis()-mSmsTimeMap.get(mPhoneNum);
			if(sinceSent<timerseconds*1000){
				showDelayTime(timerseconds*1000-sinceSent);
				return;
			}
		}
		openKeyboard();
		// Both the success and failure listeners call requestSMS, so a code is requested either
		// way; the retriever only decides whether the SMS can be read automatically.
		SmsRetrieverClient client = SmsRetriever.getClient(this);

		Task<Void> task = client.startSmsRetriever();
		task.addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
				requestSMS();
			}
		});

		task.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				requestSMS();
			}
		});
	}

	private void openKeyboard() {
		// Forces the soft keyboard open 200 ms later, from a Timer thread, which ends after it.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager)
						getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
				timer.cancel();
			}
		}, 200);
	}

	@Override
	protected void onResume(){
		super.onResume();
	}

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread, where dialogs and views
	 * can be touched. It dispatches on arg1: 2 is a code-request reply, RegisterUtils.Register a
	 * register reply and 3 a login reply. The loading dialog is dismissed first unless the
	 * activity is finishing.
	 */
	private Handler mCodeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (!isFinishing() && progressDialog!=null) {
				progressDialog.dismiss();
			}
			int msgType = msg.arg1;
			prefs = new PreferencesWrapper(LoginCodeActivity.this);

			// Login reply: errcode "0" means success; anything else shows errmsg, or a generic
			// error when there is no parsed body.
			if (msgType == 3) {
				Bundle bundle = msg.getData();
				String response = bundle.getString("res");
				final String phoneNumber = bundle.getString("phonenumber");
				final String countrycode = bundle.getString("countrycode");
				try {
					Gson gson = new Gson();
					LoginResponse loginResponse = gson.fromJson(response, LoginResponse.class);
					// Gson returns null for a null or empty string, which is the case when
					// loginAction's catch posts a message with no data.
					if (loginResponse == null || !"0".equals(loginResponse.errcode)) {

						builder.setMessage(loginResponse == null ? getString(R.string.Common_Error_Text) : loginResponse.errmsg);
						builder.setTitle(R.string.title_alert);
						builder.setPositiveButton(R.string.Common_Text_Confirm, new android.content.DialogInterface.OnClickListener(){
							@Override
							public void onClick(android.content.DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
						return;
					} else {
						// The session is written both through PreferencesWrapper and to the
						// "settings" file in multi-process mode, so other processes reading that
						// file see it; commit() writes synchronously.
						prefs.startEditing();
						prefs.setPreferenceStringValue("phonenumber", phoneNumber);
						prefs.setPreferenceStringValue("sessionid", loginResponse.sessionId);
						prefs.setPreferenceStringValue("issim", loginResponse.getIsSimcardUser());
						prefs.endEditing();
						SharedPreferences settings = getSharedPreferences("settings", android.content.Context.MODE_MULTI_PROCESS);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("mysessionid", loginResponse.sessionId);
						editor.putString("myIsSimUser", loginResponse.getIsSimcardUser());
						editor.commit();
						final String sessionId = loginResponse.sessionId;
						// The Firebase token is fetched asynchronously and uploaded with the new
						// session id only when the task succeeds; failures are silently ignored.
						FirebaseInstanceId.getInstance().getInstanceId()
								.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
									@Override
									public void onComplete(@NonNull Task<InstanceIdResult> task) {
										if (!task.isSuccessful()) {
											return;
										}
										String token = task.getResult().getToken();
										MyGooglePushService.uploadToken(sessionId,token);
									}
								});
					}

				} catch (Exception e) {
					Log.e("error",e.toString());
					builder.setMessage(R.string.Common_Error_Text);
					builder.setTitle(R.string.title_alert);
					builder.setPositiveButton(R.string.Common_Text_Confirm, new android.content.DialogInterface.OnClickListener(){
						@Override
						public void onClick(android.content.DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					if (!isFinishing()) {
						builder.create().show();
					}
					return;
				}
				// The SIP username is country code followed by phone number, e.g. "44" and "12345"
				// give "4412345".
				String username = countrycode + phoneNumber;
				SipProfile account = new SipProfile();

				// An existing local account row with this username is reused; otherwise a new
				// profile is built and registered with the AES-encoded, URL-encoded session id.
				Cursor c = getContentResolver().query(SipProfile.ACCOUNT_ID_URI_BASE,
						new String[]{
								"id",
								"acc_id"
						}, "username=?", 
						new String[] {
								username
						},null);
				
				if (c != null) {
					try {
						if (c.getCount() > 0) {
							c.moveToFirst();
							account = new SipProfile(c);
						} else {
							account = new SipProfile();
							// acc_id takes the form username<sip:username@server>, e.g.
							// 4412345<sip:4412345@server>, with the server taken from a resource.
							account.acc_id = username + "<sip:" + username + "@" + getResources().getString(R.string.default_registration_accid_server) + ">";
							account.reg_uri = getResources().getString(R.string.default_registration_reg_url);

							RegisterUtils.RegisterAccountLocalDb(LoginCodeActivity.this,account,username,
									URLEncoder.encode(CoderUtil.AES(prefs.getPreferenceStringValue("sessionid"))));
						}
					}catch (Exception e){
						Log.e("login","Something went wrong while retrieving the account",e);
					}finally {
						 c.close();
					}
				}else{
					Log.e("login","the account does not exists");
				}

				// Waits a second, then sets active=true on the account row addressed by
				// account.id; any error is only logged, and navigation continues.
				try {
					Thread.sleep(1000);
					ContentValues cv = new ContentValues();
					cv.put("active",true);
					getContentResolver().update(
							ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, account.id), cv, null, null);
				}catch (Exception e) {
					e.printStackTrace();
					Log.e("begin change status", e.toString());
				}
				// Finishes any open AccountsEditList and SipHome instances so the freshly started
				// SipHome is the only one.
				if(AccountsEditList.getInstance()!= null){
					AccountsEditList.getInstance().finish();
					SipHome.getInstance().finish();
				}
				Intent mainIntent = new Intent(LoginCodeActivity.this, SipHome.class);
				startActivity(mainIntent);
				//关闭首页
				if(Login.getmInstacne() != null && !Login.getmInstacne().isFinishing()){
					Login.getmInstacne().finish();
				}
				finish();
			} else if (msgType == RegisterUtils.Register) {
				Bundle bundle = msg.getData();
				String response = bundle.getString("res");
				final String phoneNumber = bundle.getString("phonenumber");
				final String countryCode = bundle.getString("countryCode");
				Log.e("error", "respon=====" + response);
				try {
					Gson gson = new Gson();
					ResponseEntity registerResponse = gson.fromJson(response, ResponseEntity.class);
					if (registerResponse != null && "0".equals(registerResponse.errcode)) {
						MyApplication.isFirstRegister = true;
						SipProfile account = new SipProfile();
						String username = countryCode + phoneNumber;
						account.acc_id = username + "<sip:" + username + "@"
								+ getResources().getString(R.string.default_registration_accid_server) + ">";
						account.reg_uri = getResources().getString(
								R.string.default_registration_reg_url);

						RegisterUtils.setNetworkSettings(LoginCodeActivity.this);

						prefs.startEditing();
						prefs.setPreferenceStringValue("phonenumber", phoneNumber);
						prefs.setPreferenceStringValue("countrycode", countryCode);
						prefs.endEditing();
						// The dialog was dismissed at the top of handleMessage, so it is shown
						// again while loginAction runs.
						progressDialog.show();
						loginAction();

					} else if (registerResponse != null && "3".equals(registerResponse.errcode)) {
						progressDialog.show();
						loginAction();
					} else if (registerResponse != null && "5".equals(registerResponse.errcode)) {
						builder.setMessage(R.string.Register_Fail_WrongToken);
						builder.setTitle(R.string.title_alert);
						builder.setPositiveButton(R.string.Common_Text_Confirm, new android.content.DialogInterface.OnClickListener(){
							@Override
							public void onClick(android.content.DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					} else {
						builder.setMessage(getString(R.string.Register_Fail_Tips)+(registerResponse == null ? "" : ","+registerResponse.errmsg));
						builder.setTitle(R.string.title_alert);
						builder.setPositiveButton(R.string.Common_Text_Confirm, new android.content.DialogInterface.OnClickListener(){
							@Override
							public void onClick(android.content.DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				}catch (Exception e){
					Log.e("error",e.toString());
					builder.setMessage(R.string.Common_Error_Text);
					builder.setTitle(R.string.title_alert);
					builder.setPositiveButton(R.string.Common_Text_Confirm, new android.content.DialogInterface.OnClickListener(){
						@Override
						public void onClick(android.content.DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					if (!isFinishing()) {
						builder.create().show();
					}
				}
				
            } else if (msgType == 2) {

				try {
					String res = msg.getData().getString("res");
					Gson gson = new Gson();
					ResponseEntity response = gson.fromJson(res, ResponseEntity.class);
					if (response == null || !"0".equals(response.errcode)) {
						// timer was already replaced by requestSMS before the request thread
						// began, so this zeroes the countdown that was never started.
						timer.millisUntilFinished = 0;
						if (response == null || "".equals(response)) {
							builder.setMessage(R.string.Register_Fail_GetToken_Tips);
						}else if(!"0".equals(response.errcode)){
							builder.setMessage(response.errmsg);
						}
							
						builder.setTitle(R.string.title_alert);
						builder.setPositiveButton(R.string.Common_Text_Confirm, new android.content.DialogInterface.OnClickListener(){
							@Override
							public void onClick(android.content.DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});
						builder.create().show();
						return;
					}
				} catch (Exception e) {
					Log.e("error",e.toString());
					builder.setMessage(R.string.Common_Error_Text);
					builder.setTitle(R.string.title_alert);
					builder.setPositiveButton(R.string.Common_Text_Confirm, new android.content.DialogInterface.OnClickListener(){
						@Override
						public void onClick(android.content.DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
					return;
				}
				// Recording the time here, only after a successful reply, is what lets onCreate
				// resume the countdown for the same number.
				mSmsTimeMap.put(mPhoneNum, System.currentTimeMillis());
				timer.start();
			}
		};
	};

	/**
	 * Posts phone, code, country code, source and a fresh transId to the verify-code login
	 * endpoint (URL prefix plus "/" plus path) and returns the raw response string.
	 */
	private String sendValiteLoginRequest(String countrycode, String username,String valitecode) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", username);
		map.put("source", "app");
		map.put("code", valitecode);
		map.put("countrycode",countrycode);
		map.put("transId", NetRequestUtils.GenerateTransId());
		String url = getResources().getString(R.string.webservice_url_prefix);
		String urllogin = getResources().getString(
				R.string.webservice_verifycode_login);
		String res = NetRequestUtils.sendPostRequest(url + "/" + urllogin, map,
				"utf-8");
		return res;
	}

	/**
	 * Runs the login request off the UI thread and always posts arg1 3, so the handler's login
	 * branch handles both replies and failures.
	 */
	private void loginAction() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					new PreferencesWrapper(
							getApplicationContext()).getPreferenceStringValue("countrycode");
					String res = sendValiteLoginRequest(mContryCode,mPhoneNum, token);
					Bundle bundle = new Bundle();
					bundle.putString("res", res);
					bundle.putString("phonenumber", mPhoneNum);
					bundle.putString("pwd", "");
					bundle.putString("countrycode",mContryCode);
					Message msg = new Message();
					msg.setData(bundle);
					msg.arg1 = 3;
					mCodeHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// A failed request still reaches the handler (no reply), which closes the loading
					// dialog and shows the failure.
					Message msg = new Message();
					msg.arg1 = 3;
					mCodeHandler.sendMessage(msg);
				}
			}
		}).start();
	}

    /**
     * Posts country code, phone, code, app version, source and transId to the register endpoint;
     * "inviter" is added only when both invite extras are non-empty. Returns the raw response
     * string.
     */
    private String sendRegisterRequest(String countrycode,String phonenumber,String pwd,String token,String rewards) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("countrycode",countrycode);
		map.put("phone", phonenumber);
		map.put("code", token);
		if (!TextUtils.isEmpty(mInviteContryCode) && !TextUtils.isEmpty(mInvitePhoneNum)) {
			map.put("inviter", rewards);
		}
		map.put("appversion",MyApplication.getAppVersionName());
		map.put("source","app");
		map.put("transId", NetRequestUtils.GenerateTransId());
		String url = getResources().getString(R.string.webservice_url_prefix);
		String urlregister = getResources().getString(R.string.webservice_register);
		Log.e("http","request");
		String res =NetRequestUtils.sendPostRequest(url + "/" + urlregister, map,
					"utf-8");
		Log.e("http",String.valueOf(res));
		return res;
	}

	/**
	 * Rounds down to whole seconds and ticks each second; for example, 40500 ms becomes 40000, so
	 * the button starts at about "(40)".
	 */
	private void showDelayTime(long time){
		timer = new TimerCount(time/1000*1000, 1000);
		timer.start();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling the countdown stops later ticks from touching this screen's buttons, and
		// clearing the listener stops SMSReceiver from calling back into it.
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		SMSReceiver.setSmsCodeListener(null);
	}

	/**
	 * Drives the resend button: each tick greys and disables both buttons and shows the remaining
	 * seconds, and finishing restores their colours and clickability.
	 */
	class TimerCount extends CountDownTimer {
		/**
		 * Mirrors the last tick's remaining time; it is set to 0 on finish and when a code request
		 * fails.
		 */
		public long millisUntilFinished;

		public TimerCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			millisUntilFinished = millisInFuture;
		}

		@Override
		public void onFinish() {
			// Writes through the outer static timer, not this instance, so it only matches when
			// this countdown is still the current one.
			timer.millisUntilFinished = 0;
			btn_resend_msg.setText(R.string.resend);
			btn_resend_msg.setClickable(true);
			btn_goback.setClickable(true);
			btn_goback.setBackgroundResource(R.drawable.selector_button_border_yellow);
			btn_resend_msg.setBackgroundResource(R.drawable.selector_button_border_yellow);
			btn_goback.setTextColor(getResources().getColor(R.color.register_color));
			btn_resend_msg.setTextColor(getResources().getColor(R.color.register_color));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			this.millisUntilFinished = millisUntilFinished;
			btn_goback.setBackgroundResource(R.drawable.account_button_white);
			btn_resend_msg.setBackgroundResource(R.drawable.account_button_white);
			btn_resend_msg.setTextColor(getResources().getColor(R.color.btn_grey_here));
			btn_goback.setClickable(false);
			btn_resend_msg.setClickable(false);
			btn_goback.setTextColor(getResources().getColor(R.color.btn_grey_here));
			String resend_sec = getResources().getString(R.string.resend);
			// Whole seconds left, truncated; for example, 37400 ms shows the resend text followed
			// by "(37)".
			btn_resend_msg.setText(resend_sec +"(" + millisUntilFinished / 1000 + ")");
		}
	}

	/**
	 * Posts country code, phone, source, purpose "0", app version and transId to the
	 * verification-token endpoint and returns the raw response.
	 */
	private String sendGetTokenRequest(String phone,String countrycode) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("countrycode",countrycode);
		map.put("phone", phone);
		map.put("source","app");
		map.put("purpose", "0");
		map.put("appversion",MyApplication.getAppVersionName());
		map.put("transId", NetRequestUtils.GenerateTransId());
		String url = getResources().getString(R.string.webservice_url_prefix);
		String urlgettoken = getResources().getString(R.string.webservice_get_verifytoken);
		String res =NetRequestUtils.sendPostRequest(url + "/" + urlgettoken, map,
				"utf-8");
		return res;
	}
	
	/**
	 * A new countdown is built before the request so the handler can start it on success; the
	 * loading dialog stays up until the reply arrives.
	 */
	private void requestSMS() {
		timer = new TimerCount(timerseconds*1000, 1000);
		nobtnbuilder.setMessage(R.string.Common_Loading_Context);
		nobtnbuilder.setTitle(R.string.Common_Loading_Title);
		progressDialog = nobtnbuilder.create();
		progressDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays empty when the request throws, which Gson parses to null, so the handler
				// shows the code-request failure alert.
				String res = "";
				try {
					res = sendGetTokenRequest(mPhoneNum, mContryCode);
				} catch (Exception e) {
				}
				Message msg = new Message();
				msg.arg1 = 2;
				Bundle bundle = new Bundle();
				bundle.putString("res", res);
				msg.setData(bundle);
				mCodeHandler.sendMessage(msg);
			}
		}).start();
	}

}
