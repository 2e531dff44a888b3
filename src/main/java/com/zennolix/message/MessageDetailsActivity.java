/*
 * Shows one contact's message thread and sends new text to that number through a web service,
 * splitting it into parts of at most 70 characters. The send button starts sendMessage, which
 * posts one part from a worker thread. messageHandler reads the JSON reply on the main thread and
 * either sends the next part or, after the last, stores the whole text as one sent record and
 * reloads the list. The two counters mTotalParts and mCurrentPart are shared by the click
 * listener, the worker thread and the handler, and they must be reset before each new send.
 */
package com.zennolix.message;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zennolix.R;
import com.zennolix.api.SipMessage;
import com.zennolix.dialog.CustomDialog;
import com.zennolix.login.Login;
import com.zennolix.register.Register;
import com.zennolix.utils.Log;
import com.zennolix.utils.ManageAccountInfoUtils;
import com.zennolix.utils.NetRequestUtils;
import com.zennolix.utils.PreferencesWrapper;
import com.zennolix.utils.ResponseEntity;
import com.zennolix.utils.SmileyParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageDetailsActivity extends SherlockFragmentActivity {
	/**
	 * One builder is reused for every alert on this screen, so each use sets message, title and
	 * buttons again before create().
	 */
	public CustomDialog.Builder builder = new CustomDialog.Builder(this);
	/**
	 * The builder made with true produces the button-less loading dialog kept in progressDialog.
	 */
	public CustomDialog.Builder nobtnbuilder = new CustomDialog.Builder(this,true);
	public CustomDialog progressDialog = null;
	private ImageView iv_send;
	private EditText ed_message;
	private ListView lv_message;
	private String mPhoneNum;
	private String mName;
	private NewMessageAdapter mAdapter;
	private List<SipMessage> mSmsList = new ArrayList<SipMessage>();
	private String messageContent;
	private static final int SMS_MAX_LENGTH = 70;
	/**
	 * Kept as double because Math.ceil returns one; both counters hold whole numbers, so the ==
	 * test in the handler is exact.
	 */
	private double mTotalParts;
	private double mCurrentPart;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message);
		nobtnbuilder.setMessage(R.string.Common_Loading_Context);
		nobtnbuilder.setTitle(R.string.Common_Loading_Title);
		progressDialog = nobtnbuilder.create();
		mPhoneNum = getIntent().getStringExtra("phonenum");
		mName = getIntent().getStringExtra("name");
		iv_send = (ImageView) findViewById(R.id.iv_send);
		ed_message = (EditText) findViewById(R.id.ed_message);
		lv_message = (ListView) findViewById(R.id.lv_message);
		((TextView)findViewById(R.id.tv_title)).setTextColor(getResources().getColor(R.color.Black));
		((ImageView)findViewById(R.id.iv_back)).setImageResource(R.drawable.back_black);
		((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		if (TextUtils.isEmpty(mName)) {
			((TextView) findViewById(R.id.tv_title)).setText(mPhoneNum);
		} else {
			((TextView) findViewById(R.id.tv_title)).setText(mName);
		}
		iv_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				messageContent = ed_message.getText().toString().trim();
				if (TextUtils.isEmpty(messageContent)) {
					builder.setMessage(R.string.please_input_message);
					builder.setTitle(R.string.title_alert);
					builder.setPositiveButton(R.string.Common_Text_Confirm, new android.content.DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
								    dialog.dismiss();								
								}
					});
					builder.create().show();
				} 
				else if(messageContent.length()>SMS_MAX_LENGTH){
					builder.setMessage(R.string.message_too_long);
					builder.setTitle(R.string.title_alert);
					builder.setPositiveButton(R.string.Common_Text_Confirm, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mTotalParts = 0;
							mCurrentPart = 0;
							sendMessage(messageContent);
							progressDialog.show();
							dialog.dismiss();
						}
					});	
					builder.setNegativeButton(R.string.Common_Text_Cancel, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();	
						}
					});
					builder.create().show();
				}
				else {
					// Reset the counters before the first part, because sendMessage increments
					// mCurrentPart on each call.
					mTotalParts = 0;
					mCurrentPart = 0;
					sendMessage(messageContent);
					progressDialog.show();
				}
				
			}
		});
		SmileyParser.init(MessageDetailsActivity.this);
		// Loading starts while the notice below is shown; the task shows progressDialog itself in
		// onPreExecute.
		LoadMessagesTask task = new LoadMessagesTask();
        task.execute();
		// A fixed notice is shown on every open of this screen.
		builder.setMessage("短信息只能发送到菲律宾号码");
		builder.setTitle(R.string.title_alert);
		builder.setPositiveButton(R.string.Common_Text_Confirm, new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			    dialog.dismiss();					
			}
		});
		builder.create().show();
	}
	
	/**
	 * Reads the stored messages for mPhoneNum off the main thread and publishes them into the
	 * adapter's list once the read ends.
	 */
	public class LoadMessagesTask extends AsyncTask<String, Integer, List<SipMessage>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}
		
		@Override
		protected List<SipMessage> doInBackground(String... params) {
			// Read into a list of its own: the adapter's list changes only on the main thread.
			List<SipMessage> list = new ArrayList<SipMessage>();
			// Only rows whose receiver equals mPhoneNum, oldest first, so the list reads top to
			// bottom in time order.
			Cursor cursor = getContentResolver().query(SipMessage.MESSAGE_URI, null, "receiver=?", new String[] { mPhoneNum }, "date ASC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					list.add(new SipMessage(cursor));
				}
				cursor.close();
			}
			return list;  
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(List<SipMessage> result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// The adapter holds mSmsList, so refilling it in place lets notifyDataSetChanged show
			// the reload.
			mSmsList.clear();
			mSmsList.addAll(result);
			if (mAdapter == null) {
				mAdapter = new NewMessageAdapter(MessageDetailsActivity.this,mSmsList);
				lv_message.setAdapter(mAdapter);
			}else{
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	
	/**
	 * Runs on the main thread and receives one message per sent part, carrying the raw reply text
	 * in obj.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// sendMessage sets only arg1, so what keeps its default of 0 and every reply lands in
			// case 0.
			switch (msg.what) {
			case 0:
				ResponseEntity parsed = null;
				try {
					parsed = (new Gson()).fromJson((String) msg.obj, ResponseEntity.class);
				} catch (JsonParseException e) {
					// A reply that is not JSON, such as an error page, counts as no reply.
				}
				final ResponseEntity response = parsed;
				// No reply (the request failed) is shown as the common error.
				if(response==null||!"0".equals(response.errcode)){
					progressDialog.dismiss();
					// These three codes end the session: after the alert, all accounts are removed
					// and code 226 opens Register while 200 and 219 open Login.
					if (response!=null&&("200".equals(response.errcode)||"219".equals(response.errcode)||"226".equals(response.errcode))) {
						builder.setMessage(response.errmsg);
						builder.setTitle(R.string.title_alert);
						builder.setPositiveButton(R.string.Common_Text_Confirm, new android.content.DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							    dialog.dismiss();
							    if ("226".equals(response.errcode)) {
									ManageAccountInfoUtils.removeAllAccount(MessageDetailsActivity.this);
									Intent register = new Intent(MessageDetailsActivity.this,Register.class);
									startActivity(register);
									finish();
								}else{
									ManageAccountInfoUtils.removeAllAccount(MessageDetailsActivity.this);
									Intent login = new Intent(MessageDetailsActivity.this,Login.class);
									startActivity(login);
									finish();
								}
							}
						});
						builder.create().show();
					}else{
						// Any other failure shows the server's errmsg, or the common error text
						// when there is no parsed reply, and stops sending the remaining parts.
						builder.setMessage(response==null?getString(R.string.Common_Error_Text):response.errmsg);
						builder.setTitle(R.string.title_alert);
						builder.setPositiveButton(R.string.Common_Text_Confirm, new android.content.DialogInterface.OnClickListener() {
									
							@Override
							public void onClick(DialogInterface dialog, int which) {
							    dialog.dismiss();
							}
						});
						builder.create().show();
					}
					
					break;
				}
				// Success on a middle part sends the next one; only the last part's success stores
				// and reports.
				if (response!=null&&"0".equals(response.errcode)) {
					// All parts are sent, so store the whole messageContent as a single record
					// rather than one per part.
					if (mCurrentPart == mTotalParts) {
						progressDialog.dismiss();
						PreferencesWrapper prefs = new PreferencesWrapper(MessageDetailsActivity.this);
						// The account id is the stored phone number followed by the country code.
						String accountId = prefs.getPreferenceStringValue("phonenumber") + prefs.getPreferenceStringValue("countrycode");
						// The addressee falls back to the number when no name was passed in the
						// intent.
						String addressee = TextUtils.isEmpty(mName) ? mPhoneNum : mName;
						SipMessage sipmsg = new SipMessage(accountId,mPhoneNum, addressee, messageContent, "text/plain", System.currentTimeMillis(), SipMessage.MESSAGE_TYPE_SENT, mPhoneNum);
						sipmsg.setRead(true);
						getContentResolver().insert(SipMessage.MESSAGE_URI, sipmsg.getContentValues());
						
						progressDialog.dismiss();
						builder.setMessage(R.string.message_send_success);
						builder.setTitle(R.string.title_alert);
						builder.setPositiveButton(R.string.Common_Text_Confirm, new android.content.DialogInterface.OnClickListener() {
									
							@Override
							public void onClick(DialogInterface dialog, int which) {
							    dialog.dismiss();
							}
						});
						builder.create().show();
						// Reloading lets the list show the record just inserted.
						LoadMessagesTask task = new LoadMessagesTask();
						task.execute();
						ed_message.setText("");
					} else {
						MessageDetailsActivity.this.sendMessage(messageContent);
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Sends the part numbered by mCurrentPart. For example, 150 characters give mTotalParts =
	 * ceil(150/70) = 3, with parts [0,70), [70,140) and [140,150).
	 */
	private void sendMessage(final String message) {
		// Recomputed from the full text on every call, so it stays the same across all parts of
		// one message.
		mTotalParts = Math.ceil(message.length() * 1.0 / SMS_MAX_LENGTH);
		// Counts from 1, so the first call after a reset sends part 1.
		mCurrentPart += 1;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// If the request throws, res stays empty and the handler treats the part as having
				// no reply.
				String res = "";
				try {
					// send the current SMS_MAX_LENGTH-sized part of the message
					String part = message.substring(((int) mCurrentPart - 1) * SMS_MAX_LENGTH,message.length() - ((int) mCurrentPart - 1) * SMS_MAX_LENGTH < SMS_MAX_LENGTH ? message.length() : (int) mCurrentPart * SMS_MAX_LENGTH);
					res = sendMessageRequest(part);
				} catch (Exception e) {
				}
				Message msg = new Message();
				msg.arg1 = 0;
				msg.obj = res;
				messageHandler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	/**
	 * Runs on the worker thread; posts one part as form fields and returns the server's reply
	 * body.
	 */
	private String sendMessageRequest(String message) {
		PreferencesWrapper prefs = new PreferencesWrapper(MessageDetailsActivity.this);
		String sessionId = prefs.getPreferenceStringValue("sessionid");
		Map<String,String> map = new HashMap<String, String>();
		map.put("source", "app");
		map.put("sessionId", sessionId);
		map.put("transId", NetRequestUtils.GenerateTransId());
		// Spaces are stripped from the number so the service gets digits only.
		map.put("destnum", mPhoneNum.trim().replace(" ",""));
		map.put("content", message);
		Log.e("发送短信请求",message);
		String url = getResources().getString(R.string.webservice_url_prefix);
		String method = getResources().getString(R.string.webservice_send_sms);
		return NetRequestUtils.sendPostRequest(url+"/"+method, map, "utf-8");
	}
	
}
