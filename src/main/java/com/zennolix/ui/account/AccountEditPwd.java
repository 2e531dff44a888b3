/*
 * A screen for changing the account password, showing the stored phone number above old, new and
 * repeat fields. On submit, local checks run in order, and the first failure shows an alert
 * through the shared dialog builder. Once all checks pass, a worker thread posts the encoded
 * passwords and the UI thread parses the JSON reply. Success wipes stored accounts and the session
 * and opens Login. Failure shows the server's message or a generic one.
 */
package com.zennolix.ui.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zennolix.R;
import com.zennolix.dialog.CustomDialog;
import com.zennolix.login.Login;
import com.zennolix.utils.CoderUtil;
import com.zennolix.utils.Compatibility;
import com.zennolix.utils.ManageAccountInfoUtils;
import com.zennolix.utils.NetRequestUtils;
import com.zennolix.utils.PreferencesWrapper;
import com.zennolix.utils.ResponseEntity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class AccountEditPwd extends SherlockFragmentActivity {
	private EditText edtNewPwd;
	private EditText edtOldPwd;
	private EditText edtRepeatNewPwd;
	private Button btnSubmit;
	
	private TextView tvPhone;
	/**
	 * One builder serves every alert here. Each use sets the message, title and button again
	 * before create(), so a dialog only reflects what the latest branch set.
	 */
	public CustomDialog.Builder builder = new CustomDialog.Builder(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android needs window features requested before setContentView, so this call has to stay
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.editpwd);
        ((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.AccountEditPwd));
        ((ImageView)findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
        
		
		tvPhone = (TextView)findViewById(R.id.phone);
		edtNewPwd = (EditText)findViewById(R.id.editTextNewPwd);
        edtOldPwd = (EditText)findViewById(R.id.editTextOldPwd);
        btnSubmit = (Button)findViewById(R.id.changePwdButton);
        edtRepeatNewPwd = (EditText)findViewById(R.id.editTextRepeatNewPwd);
        
        // The same "phonenumber" preference is read again at submit time and passed on to Login.
        String phone = new PreferencesWrapper(getApplicationContext()).getPreferenceStringValue("phonenumber");
        tvPhone.setText(phone);
        btnSubmit.setOnClickListener(new submitListener());
    }
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home/up item closes the screen, just like the back icon.
		if (item.getItemId() == Compatibility.getHomeMenuId()) {
			finish();
			return true;
		}
		// Returning false leaves every other menu item unhandled here.
		return false;
	}
	
	class submitListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			String newPwd = edtNewPwd.getText().toString();
			String oldPwd = edtOldPwd.getText().toString();
			String repeatNewPwd = edtRepeatNewPwd.getText().toString();
			// The checks run in this fixed order and only the first failing one alerts. For
			// example, old "abc", new "abc" and repeat "abd" gives the same-password alert, not
			// the mismatch alert.
			if(oldPwd==null || "".equals(oldPwd)){
				builder.setMessage(R.string.EditPwd_Empty_OldPwd);
				builder.setTitle(R.string.title_alert);
				builder.setPositiveButton(R.string.Common_Text_Confirm,
						new android.content.DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                	dialog.dismiss();
			                }
			            });
				
				builder.create().show();
			}else if(newPwd==null || "".equals(newPwd)){
				builder.setMessage(R.string.EditPwd_Empty_NewPwd);
				builder.setTitle(R.string.title_alert);
				builder.setPositiveButton(R.string.Common_Text_Confirm,
						new android.content.DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                	dialog.dismiss();
			                }
			            });
				
				builder.create().show();
			}else if(repeatNewPwd==null || "".equals(repeatNewPwd)){
				// The empty-repeat case shows the field's hint string as its message.
				builder.setMessage(R.string.EditPwd_Hint_RepeatNewPwd);
				builder.setTitle(R.string.title_alert);
				builder.setPositiveButton(R.string.Common_Text_Confirm,
						new android.content.DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                	dialog.dismiss();
			                }
			            });
				
				builder.create().show();
			}else if(oldPwd.equals(newPwd)){
				builder.setMessage(R.string.EditPwd_Same_NewAndOldPwd);
				builder.setTitle(R.string.title_alert);
				builder.setPositiveButton(R.string.Common_Text_Confirm,
						new android.content.DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                	dialog.dismiss();
			                }
			            });
				
				builder.create().show();
			}else if(!repeatNewPwd.equals(newPwd)){
				builder.setMessage(R.string.EditPwd_Different_Pwd);
				builder.setTitle(R.string.title_alert);
				builder.setPositiveButton(R.string.Common_Text_Confirm,
						new android.content.DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                	dialog.dismiss();
			                }
			            });
				
				builder.create().show();
			}else{
				// Session, phone and country code are read on the UI thread before the worker
				// starts, and the worker captures them.
				PreferencesWrapper preference = new PreferencesWrapper(getApplicationContext());
				String sessionid = preference.getPreferenceStringValue("sessionid");
				String phonenumber = preference.getPreferenceStringValue("phonenumber");
				String countryCode = preference.getPreferenceStringValue("countrycode");
				// The request blocks, so it runs on a worker thread and the reply is handled back on
				// the UI thread.
				new Thread(new Runnable() {
					public void run() {
						final String str = sendChangePwdRequest(sessionid, oldPwd, newPwd);
						runOnUiThread(new Runnable() {
							public void run() {
								Gson g = new Gson();
								// The reply is expected to be JSON with errcode and errmsg fields.
								// An errcode of "0" is the only success value.
								ResponseEntity result = g.fromJson(str, ResponseEntity.class);
								if(result != null && "0".equals(result.errcode)){
									// On success, stored accounts are removed and the session id
									// is blanked, so the old session can't be reused and the user
									// has to log in again.
									ManageAccountInfoUtils.removeAllAccount(AccountEditPwd.this);
									PreferencesWrapper pref = new PreferencesWrapper(getApplicationContext());
							        pref.startEditing();{
							        	pref.setPreferenceStringValue("sessionid", "");
							        }
							        pref.endEditing();
			        
							        Intent loginIntent = new Intent();
							        loginIntent.setClass(AccountEditPwd.this, Login.class);
							        Bundle bundle = new Bundle();
							        // The phone and country code read before the request go to
							        // Login as extras.
							        bundle.putString("phonenumber", phonenumber);
							        bundle.putString("countrycode", countryCode);
							        loginIntent.putExtras(bundle);
							        startActivity(loginIntent);
							        // Finishing keeps this screen out of the back stack after the
							        // switch to Login.
							        finish();
								}else{
									// A parsed reply with a non-zero errcode shows the server's
									// errmsg. An unparsed (null) reply falls back to the generic
									// failure string.
									if(result!=null && !"0".equals(result.errcode)){
										builder.setMessage(result.errmsg);
									}
									if(result==null){
										builder.setMessage(R.string.EditPwd_Fail);
									}
									builder.setTitle(R.string.title_alert);
									builder.setPositiveButton(R.string.Common_Text_Confirm,
											new android.content.DialogInterface.OnClickListener() {
								                public void onClick(DialogInterface dialog, int which) {
								                	dialog.dismiss();
								                }
								            });
					
									builder.create().show();
								}
							}
						});
					}
				}).start();
			}
		}
	}
	
	// Posts the AES-encoded old and new passwords to the edit-password service
	private String sendChangePwdRequest(String sessionId, String oldPwd,	String newPwd) {
		
		// A fresh transaction id is generated for every request.
		String transId = NetRequestUtils.GenerateTransId();
		Map<String, String> data = new HashMap<String, String>();
		data.put("transId", transId);
		data.put("sessionId", sessionId);
		data.put("source", "app");
		// Both passwords go through CoderUtil.AES before entering the form, so the map holds only
		// their encoded forms.
		data.put("oldpasswd", CoderUtil.AES(oldPwd));
		data.put("newpasswd", CoderUtil.AES(newPwd));
		String serviceUrl = getResources().getString(R.string.webservice_url_prefix);
		String method = getResources().getString(R.string.webservice_editpwd);
		// The service URL is the prefix resource, a slash, then the method resource. The raw
		// response body is returned as-is for the caller to parse.
		return NetRequestUtils.sendPostRequest(serviceUrl + "/" + method, data,"utf-8");
	}
}
