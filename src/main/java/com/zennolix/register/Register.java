/*
 * Runs the sign-up screen: the user picks a dialing code, enters a phone number, asks for an SMS
 * verification token, then submits it with an optional inviter number. The two network calls run
 * on new background threads, and each sends its raw response to RegisterHandler as a Message whose
 * arg1 is RegisterUtils.GetToken or RegisterUtils.Register. Both spinners read the same adapter,
 * built from a raw CSV resource and sorted by locale. The static timer and static edtToken outlive
 * any one instance: onCreate resumes a countdown still running, and SetToken writes into whichever
 * screen is alive.
 */
package com.zennolix.register;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zennolix.R;
import com.zennolix.dialog.CustomDialog;
import com.zennolix.utils.Compatibility;
import com.zennolix.utils.ManageAccountInfoUtils;
import com.zennolix.utils.NetRequestUtils;
import com.zennolix.utils.RegisterUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class Register extends SherlockFragmentActivity {

	private EditText edtPhoneNumber;
	private Button btnGetToken;
	private Button btnRegister;
	private EditText edtPwd;
	private EditText edtPwdTwice;
	/**
	 * Static so SetToken can reach the live screen; onDestroy nulls it, so a later SetToken call
	 * does nothing.
	 */
	private static EditText edtToken;
	private TextView tvViewEula;
	private ToggleButton btnAgree;
	private Spinner countrySpinner;
	private TextView spinnerText;
	private Spinner textViewCountryName_invite;
	/**
	 * Each entry maps a country name (second CSV column) to the code that
	 * ManageAccountInfoUtils.getNumber derives from the first column; the HashMap gives no order,
	 * so onCreate sorts this list.
	 */
	private List<Map.Entry<String,String>> countryList = new ArrayList<Map.Entry<String,String>>();
	private TextView tvNumberCountryCode;
	private TextView tv_invite_con_code;
	private EditText editTextRewards;
	private ArrayAdapter<Map.Entry<String,String>> adapter;
	/**
	 * Both builders are reused for every alert, so each use sets its message, title and button
	 * again before create().
	 */
	public CustomDialog.Builder builder = new CustomDialog.Builder(this);
	public CustomDialog.Builder nobtnbuilder = new CustomDialog.Builder(this,true);
	/**
	 * Static so a countdown outlives the activity; onCreate rebuilds it from millisUntilFinished.
	 */
	public static TimerCount timer;
	private String acc_id = "";
	private String reg_uri = "";
	/**
	 * The token resend interval in seconds, parsed from a string resource; TimerCount receives it
	 * times 1000.
	 */
	private long timerseconds;
	public CustomDialog progressDialog = null;
	private RegisterHandler registerHandler = null;

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick from writing to the buttons of a destroyed screen.
		if(timer!=null){
			timer.cancel();
		}
		
		edtToken = null;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		TextView titletv = (TextView)findViewById(R.id.tv_title);
		titletv.setText(getString(R.string.add_account));

		ImageView iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		timerseconds = Long.parseLong(this.getResources().getString(R.string.default_registration_gettoken_interval));
		
		btnGetToken = (Button)findViewById(R.id.buttonGetToken);
		countryList = new ArrayList<Map.Entry<String, String>>(getCountryList().entrySet());
		countrySpinner = (Spinner)findViewById(R.id.textViewCountryName);
		textViewCountryName_invite = (Spinner)findViewById(R.id.textViewCountryName_invite);
		edtPhoneNumber = (EditText)findViewById(R.id.editTextNumber);
		btnRegister = (Button)findViewById(R.id.buttonRegister);
		edtPwd = (EditText)findViewById(R.id.editTextPwd);
		edtPwdTwice = (EditText)findViewById(R.id.editTextPwdTwice);
		edtToken = (EditText)findViewById(R.id.editTextInputToken);
		tvViewEula = (TextView)findViewById(R.id.textViewEULA);
		btnAgree = (ToggleButton)findViewById(R.id.toggleButtonAgree);
		editTextRewards = (EditText) findViewById(R.id.editTextRewards);
		registerHandler = new RegisterHandler(this);

		String phoneNum = "";
		if(phoneNum!=null && !"".equals(phoneNum)) {
			edtPhoneNumber.setText(phoneNum);
		}
		
		Intent restartIntent = getIntent();
		if(restartIntent!=null)
		{
			// The EULA link stores the typed number under this key and finishes this screen, so a
			// screen started with that extra gets the number back.
			String restartnumber = restartIntent.getStringExtra("regphonenumber");
			if(!"".equals(restartnumber))
			{
				edtPhoneNumber.setText(restartnumber);
			}
		}
		
		// A CountDownTimer cannot be resumed, so a new one starts from the remaining time: a 60 s
		// countdown left with 23000 ms restarts as a 23000 ms timer. The constructor seeds
		// millisUntilFinished with the full length, so a timer built but never ticked restarts at
		// full length.
		if(timer!=null)
		{
			if(timer.millisUntilFinished>0)
			{
				timer = new TimerCount(timer.millisUntilFinished, 1000);
				timer.start();
			}
		}		
		
		acc_id = this.getResources().getString(R.string.default_registration_accid_server);
		reg_uri = this.getResources().getString(R.string.default_registration_reg_url);
		Bundle extra = this.getIntent().getExtras();
		if(extra!=null)
		{
			String clear = extra.getString("isclearaccount");
			if(clear!=null)
			{
				// The extra "isclearaccount" set to "1" deletes every stored account before
				// registration.
				if("1".equals(clear))
				{
					ManageAccountInfoUtils.removeAllAccount(this);
				}
			}
		}

		btnRegister.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Checks run in this order: account limit, EULA toggle, phone length, non-empty
				// token, then inviter length. The first failure shows its alert and stops.
				if(!RegisterUtils.CheckWhetherAllowedRegister(Register.this)){
					builder.setMessage(R.string.Register_Fail_OnlyAllow_OneAccount);
					builder.setTitle(R.string.title_alert);
					builder.setPositiveButton(R.string.Common_Text_Confirm,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}else{
					boolean agreed = btnAgree.isChecked();
					if(!agreed)
					{
						builder.setMessage(R.string.Accept_Eula);
						builder.setTitle(R.string.title_alert);
						builder.setPositiveButton(R.string.Common_Text_Confirm,
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
						return;
					}
					final String phonenumber = edtPhoneNumber.getText().toString();
					final String countryCode = tvNumberCountryCode.getText().toString();
					final String rewards = editTextRewards.getText().toString();
					final String inviteCountryCode = tv_invite_con_code.getText().toString();
					// The minimum counts the country code plus the number. With a minimum of 8,
					// code "86" and number "12345" give 7 characters and are rejected.
					int phoneminlen = Integer.parseInt((String) getResources().getText(R.string.default_registration_phonenumber_minlength));
					if(!"".equals(phonenumber) && (countryCode+phonenumber).length()>=phoneminlen)
					{
						final String token = edtToken.getText().toString();
						if("".equals(token))
						{
							builder.setMessage(R.string.Token_Cannot_Empty);
							builder.setTitle(R.string.title_alert);
							builder.setPositiveButton(R.string.Common_Text_Confirm,
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						}else if(!TextUtils.isEmpty(rewards) && (inviteCountryCode+rewards).length() < phoneminlen){
							builder.setMessage(R.string.Invalid_PhoneNumber_rewards_Format);
							builder.setTitle(R.string.title_alert);
							builder.setPositiveButton(R.string.Common_Text_Confirm,
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						}else
						{
							// A dialog with no buttons stays up while the request runs on the
							// thread below.
							nobtnbuilder.setMessage(R.string.Common_Loading_Context);
							nobtnbuilder.setTitle(R.string.Common_Loading_Title);
							progressDialog = nobtnbuilder.create();
							progressDialog.show();

							new Thread(new Runnable() {
									public void run() {
										// res stays "" if the request throws, so the handler still
										// gets a message and can leave the loading state.
										String res = "";
										try
										{
											if(TextUtils.isEmpty(rewards)) {
												res = sendRegisterRequest(countryCode,phonenumber,"",token,"");
											} else {
												// The inviter is sent as the invite code joined to
												// the number, such as "86" plus "13800000000". The
												// password argument is always "".
												res = sendRegisterRequest(countryCode,phonenumber,"",token,inviteCountryCode + rewards);
											}
										}catch(Exception ex){
											ex.printStackTrace();
										}
										Message msg = new Message();

										Bundle bundle = new Bundle(); 
										bundle.putString("res", res);     //往Bundle中存放数据 
										bundle.putString("phonenumber", phonenumber);     //往Bundle中存放数据 
										bundle.putString("countryCode", countryCode);
										bundle.putString("smscode", token);
										msg.setData(bundle);
										// arg1 tells the shared handler which request this result
										// belongs to; the bundle also carries the values
										// submitted.
										msg.arg1=RegisterUtils.Register;
										registerHandler.sendMessage(msg);

									}
								}).start();
						}
					}else
					{
						builder.setMessage(R.string.Invalid_PhoneNumber_Format);
						builder.setTitle(R.string.title_alert);
						builder.setPositiveButton(R.string.Common_Text_Confirm,
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}


				}
			}
		});

		tvViewEula.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Register.this,Eula.class);
				intent.putExtra("regphonenumber", edtPhoneNumber.getText().toString());
				startActivity(intent);
				// This screen finishes when the EULA opens, so the typed number travels in the
				// intent to be restored.
				Register.this.finish();
			}
		});

		btnGetToken.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final String phonenumber = edtPhoneNumber.getText().toString();
				final String countryCode = tvNumberCountryCode.getText().toString();
				int phoneminlen = Integer.parseInt((String) getResources().getText(R.string.default_registration_phonenumber_minlength));
				// Unlike Register, this listener checks the phone format before the account limit.
				if("".equals(phonenumber) || (countryCode+phonenumber).length()<phoneminlen)
				{
					builder.setMessage(R.string.Invalid_PhoneNumber_Format);
					builder.setTitle(R.string.title_alert);
					builder.setPositiveButton(R.string.Common_Text_Confirm,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}else if(!RegisterUtils.CheckWhetherAllowedRegister(Register.this)){
					builder.setMessage(R.string.Register_Fail_OnlyAllow_OneAccount);
					builder.setTitle(R.string.title_alert);
					builder.setPositiveButton(R.string.Common_Text_Confirm,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}else
				{
					// The timer is built with the full interval and stored statically, but it is
					// not started in this listener.
					timer = new TimerCount(timerseconds * 1000,1000);
					nobtnbuilder.setMessage(R.string.Common_Loading_Context);
					nobtnbuilder.setTitle(R.string.Common_Loading_Title);
					progressDialog = nobtnbuilder.create();
					progressDialog.show();

					new Thread(new Runnable() {
							public void run() {
								String res = "";
								try
								{
									res = sendGetTokenRequest(phonenumber,countryCode);
								}catch(Exception ex){
									ex.printStackTrace();
								}
								Message msg = new Message();
								msg.arg1=RegisterUtils.GetToken;
								Bundle b = new Bundle();
								b.putString("res", res); 
								msg.setData(b);
								registerHandler.sendMessage(msg);
							}
						}).start();
				}	
			}
		});
		
		// These labels are assigned after the click listeners that read them. That works because
		// clicks are handled only after onCreate returns.
		tvNumberCountryCode = (TextView)findViewById(R.id.textViewNumberCountryCode);
		tvNumberCountryCode.setText(getResources().getString(R.string.default_country_code));
		
		tv_invite_con_code = (TextView) findViewById(R.id.tv_invite_con_code);
		tv_invite_con_code.setText(getResources().getString(R.string.default_country_code));
		
		// Outside Chinese locales the list sorts by country name; in Chinese it sorts by the code
		// string, lexically, so "1" < "20" < "7".
		if(!RegisterUtils.isZh(this)) {
			Collections.sort(countryList, new Comparator<Entry<String, String>>() {

				@Override
				public int compare(Entry<String, String> entry1,
						Entry<String, String> entry2) {
					return entry1.getKey().compareTo(entry2.getKey());
				}

			});
		} else {
			Collections.sort(countryList, new Comparator<Entry<String, String>>() {

				@Override
				public int compare(Entry<String, String> entry1,
						Entry<String, String> entry2) {
					return entry1.getValue().compareTo(entry2.getValue());
				}

			});
		}
		// One adapter feeds both spinners. Dropdown rows show name and code from their own layout,
		// and the closed spinner's text is replaced by the selection listeners.
		adapter=  new ArrayAdapter<Entry<String, String>>(this,
					R.layout.spinner_country_code_item,
					countryList) {

				public View getDropDownView(int position, View convertView,
						ViewGroup parent) {
					// A recycled row is reused as is; only its two texts are reset for the new
					// position.
					if (convertView==null) {
						convertView = getLayoutInflater().inflate(R.layout.spinner_country_code, parent, false);
					}

					TextView countryName = (TextView) convertView.findViewById(R.id.textViewCountryName);
					TextView countryCode = (TextView) convertView.findViewById(R.id.textViewCountryCode);

					Entry<String, String> entry = getItem(position);

					countryName.setText(entry.getKey());
					countryCode.setText(entry.getValue());
					
					
					return convertView;
				}
			 };
			
		countrySpinner.setOnItemSelectedListener(new SpinnerOnItemSelectedListener());
		textViewCountryName_invite.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The selected view is cast to TextView and also searched for spinnerText, so the
				// closed item's root is that view. It shows the country name, and
				// tv_invite_con_code takes the code.
				TextView tv = (TextView) view;
				tv.setTextColor(getResources().getColor(R.color.white)); // 改变颜色
				tv.setGravity(Gravity.CENTER); // 设置居中

				Entry<String, String> entry = adapter.getItem(position);
				spinnerText = (TextView) view.findViewById(R.id.spinnerText);
				spinnerText.setText(entry.getKey());
				tv_invite_con_code.setText(entry.getValue());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		countrySpinner.setAdapter(adapter);
		textViewCountryName_invite.setAdapter(adapter);
		// Selects the default dialing code in each spinner by matching entry values.
		RegisterUtils.setSpinnerItemSelectedByValue(textViewCountryName_invite,
				getResources().getString(R.string.default_country_code));
		RegisterUtils.setSpinnerItemSelectedByValue(countrySpinner,
				getResources().getString(R.string.default_country_code));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Only the home item is handled here; false lets any other item pass on.
		if (item.getItemId() == Compatibility.getHomeMenuId()) {
			finish();
			handled = true;
		}
		return handled;
	}

   /**
    * Reads one "code,name" pair per line of the raw resource. A later line with the same name
    * overwrites the earlier one. An unsupported charset or open failure is logged and leaves the
    * map empty.
    */
   private Map<String, String> getCountryList()
   {
	   Map<String,String> countrylist = new HashMap<String,String>();
	   Resources res = this.getResources();
	   BufferedReader br = null;
	   InputStream input = null;
	   try
	   {
		   input = res.openRawResource(R.raw.country_list);  
		   InputStreamReader isr = new InputStreamReader(input,"utf-8"); 
		   br = new BufferedReader(isr); 
		   String str = ""; 
		      
		   // a read error ends the list quietly with the entries read so far
		   try
		   {
			   while((str=br.readLine())!=null){
				   String[] temp = str.split(",");
				   // The name is the key, so duplicate names keep only their last code.
				   countrylist.put(temp[1], ManageAccountInfoUtils.getNumber(temp[0]));
			   }
		   }catch(IOException ex)
		   {
		   }
	   }catch(IOException ex)
	   {
		   Log.e("getcountrylist", "writefile", ex);
	   }finally
	   {
		   if (input != null) {
			   try
			   {
				   input.close();
			   }catch(IOException ex)
			   {
				   Log.e("getcountrylist", "closefile", ex);
			   }	
		   }
	   }
	   return countrylist;
   }
	
	/**
	 * Builds the token request with source "app", purpose "0" and a new transaction id, then posts
	 * it to prefix + "/" + the token path. It runs on the worker thread and returns the raw
	 * response string.
	 */
	private String sendGetTokenRequest(String phonenumber,String country )
	{
		Map<String,String> para = new HashMap<String,String>();
		
		para.put("countrycode", country);
		para.put("phone",phonenumber);
		para.put("source","app");
		para.put("purpose","0");
		para.put("transId", NetRequestUtils.GenerateTransId());
		
        String prefix = this.getResources().getString(R.string.webservice_url_prefix);
		String defaultsuffix = this.getResources().getString(R.string.webservice_get_verifytoken);
		String url = prefix+"/"+defaultsuffix;
		
		String res = NetRequestUtils.sendPostRequest(url, para, "utf-8");
		return res;
	}
	
	/**
	 * Like sendGetTokenRequest, but it sends the SMS code as "code" and the app version. "inviter"
	 * is added only when non-empty, so an empty value never reaches the server.
	 */
	private String sendRegisterRequest(String countrycode,String phonenumber,String pwd,String token,String rewards )
	{
		Map<String,String> para = new HashMap<String,String>();
		
		para.put("countrycode", countrycode);
		para.put("phone",phonenumber);
		para.put("code",token);
		if (!TextUtils.isEmpty(rewards)) {
			para.put("inviter",rewards);
		}

		para.put("appversion", MyApplication.getAppVersionName());
		para.put("source","app");
		para.put("transId",NetRequestUtils.GenerateTransId());
		
        String prefix = this.getResources().getString(R.string.webservice_url_prefix);
		String defaultsuffix = this.getResources().getString(R.string.webservice_register);
		String url = prefix+"/"+defaultsuffix;
		Log.e("http","request");
		String res = NetRequestUtils.sendPostRequest(url, para, "utf-8");
		Log.e("http",res);
		return res;
	}

	/**
	 * Static entry point that fills the token field of the current screen, doing nothing once none
	 * exists.
	 */
	public static void SetToken(String token)
	{
		if(edtToken!=null)
		{
			edtToken.setText(token);
		}
	}



	/**
	 * Drives the resend countdown on the token button. It records the remaining time so a
	 * recreated screen can resume it.
	 */
	class TimerCount extends CountDownTimer{

		public long millisUntilFinished;
		
		public TimerCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.millisUntilFinished = millisInFuture;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates the label: 45300 ms left shows "45s".
			this.millisUntilFinished = millisUntilFinished;
			btnGetToken.setClickable(false);
			String tips = Register.this.getResources().getString(R.string.Text_Registration_CheckSMS);
			btnGetToken.setText(tips+" "+millisUntilFinished/1000+"s");
		}

		@Override
		public void onFinish() {
			// Writes through the static timer, not this, so onCreate sees 0 and does not restart a
			// finished countdown.
			timer.millisUntilFinished=0;
			btnGetToken.setText(R.string.Text_Registration_GetToken);
			btnGetToken.setClickable(true);
		}

	}


    /**
     * Handles the main number spinner. Like the invite listener it shows the name and copies the
     * code into tvNumberCountryCode, and it also sets a 14 text size.
     */
    class SpinnerOnItemSelectedListener implements OnItemSelectedListener {   
        public void onItemSelected(AdapterView<?> parent, View view, int pos,  
                long id) {
    		TextView tv = (TextView) view;
			tv.setTextColor(getResources().getColor(R.color.white));    // 改变颜色
			tv.setGravity(Gravity.CENTER);    //设置居中
			tv.setTextSize(14);
			
			Entry<String, String> entry = adapter.getItem(pos);
			spinnerText = (TextView) view.findViewById(R.id.spinnerText);
			spinnerText.setText(entry.getKey());
			
			tvNumberCountryCode.setText(entry.getValue());
        }   
   
        public void onNothingSelected(AdapterView<?> parent) {   
          // Do nothing.   
        }   
    }

	@Override
	protected void onResume() {
		super.onResume();
	}	
}
