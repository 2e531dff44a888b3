/*
 * Lets a logged-in user redeem a voucher code for credit. onCreate sends the user to Login and
 * finishes when no session id is stored. The Redeem button checks the code and session, asks for
 * confirmation in a CustomDialog, then calls SendTopUpRequest on a worker thread and passes the
 * raw reply to TopUpHandler, which shows the outcome on the UI thread. The button's clickability
 * and label are shared state: the confirm step disables it, and TopUpHandler, the error path,
 * TimerCount and mDelayHandler turn it back on and reset its text.
 */
package com.zennolix.topup;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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
import com.zennolix.utils.Compatibility;
import com.zennolix.utils.NetRequestUtils;
import com.zennolix.utils.PreferencesWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Top Up Card Activity
 * Top Up Money
 * 
 */
public class TopUpCard extends SherlockFragmentActivity{
	private EditText edtVouchercode = null;
	/**
	 * One builder is reused for several dialogs, so every use sets message, title and buttons
	 * again; a setting that is not overwritten, such as a Cancel button, carries into the next
	 * dialog.
	 */
	public CustomDialog.Builder builder = new CustomDialog.Builder(this);
	public Button btnTopUp = null;
	/**
	 * Holds only a weak reference to this activity; onCreate creates it again.
	 */
	private TopUpHandler topupHandler = new TopUpHandler(TopUpCard.this);
	private long timerseconds ;
	public static TimerCount timer;
	/**
	 * Seconds left in the mDelayHandler countdown; reset to 60 when a top-up is confirmed.
	 */
	private int mCurrentNum = 60;

	/**
	 * Finalise the activity
	 */
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.topup_card);
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.TopUpCard));
		ImageView iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Long.parseLong throws NumberFormatException unless the resource string is a plain
		// integer.
		timerseconds = Long.parseLong(getResources().getString(R.string.default_vouchertopup_interval));

		edtVouchercode = (EditText) findViewById(R.id.edtVoucherCode);
		btnTopUp = (Button) findViewById(R.id.buttonSendVoucher);

		btnTopUp.setOnClickListener(new topOnClickListener());
		// Check is login
		// Read SessionID from SharePerence
		PreferencesWrapper sp = new PreferencesWrapper(this);
		String sessionid = sp.getPreferenceStringValue("sessionid");

		builder = new CustomDialog.Builder(this);

		topupHandler = new TopUpHandler(TopUpCard.this);

		// A missing or empty session opens Login, and finish drops this screen so that back does
		// not return to a form that cannot be submitted.
		if (sessionid == null || "".equals(sessionid)) {
			Intent loginIntent = new Intent(TopUpCard.this, Login.class);
			startActivity(loginIntent);
			finish();
		}

	}

	/**
	 * Click option
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the ActionBarSherlock home item is handled, by closing the screen; returning false
		// reports every other item as unhandled.
		if (item.getItemId() == Compatibility.getHomeMenuId()) {
			finish();
			return true;
		}
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * TopUp Card
	 * 
	 * @param vouchercode
	 * @throws Exception
	 */
	public String SendTopUpRequest(String sessionid, String vouchercode)
			throws Exception {
		// Store Request Map
		Map<String, String> map = new HashMap<String, String>();
		// XMLRequest
		map.put("transId", NetRequestUtils.GenerateTransId());
		// The form carries a new transaction id, source "app", the session id and the voucher as
		// cardSn. Any exception from the blocking POST propagates to the caller, which shows the
		// error dialog.
		map.put("source", "app");
		map.put("sessionId", sessionid); // Session_ID

		map.put("cardSn", vouchercode); // Voucher code

		// The URL is the service prefix and the top-up path joined by "/".
		String url_PreFix = this.getResources().getString(R.string.webservice_url_prefix);
		String url_TopUpCard = this.getResources().getString(R.string.webservice_topupcard);
		// Send request
		return NetRequestUtils.sendPostRequest(url_PreFix + "/" + url_TopUpCard, map, "utf-8");
	}

	/**
	 * Top up button listener
	 */
	class topOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Read input
			final String voucher = edtVouchercode.getText().toString();
			// Check is valid
			if (voucher != null && !"".equals(voucher)) {
				// If have session ID
				// Read SessionID from SharePerence
				final String sessionid = new PreferencesWrapper(getApplicationContext()).getPreferenceStringValue("sessionid");
				// The session is read again at click time because it may have been cleared since
				// onCreate; when it is missing, Login opens and this screen stays.
				if (sessionid != null && !"".equals(sessionid)) {


					btnTopUp.setClickable(true);

					// Builder and handler are recreated here if null, before either is used.
					if (builder == null) {
						builder = new CustomDialog.Builder(TopUpCard.this);
					}
					if (topupHandler == null) {
						topupHandler = new TopUpHandler(TopUpCard.this);
					}
					builder.setMessage(R.string.TopUpCard_Confirm);
					builder.setTitle(R.string.title_alert);
					builder.setPositiveButton(R.string.Common_Text_Confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
									// The button stays unclickable until TopUpHandler handles the
									// response, or the error dialog comes up, and enables it again.
									btnTopUp.setClickable(false);
									// Restarts the countdown value, which mDelayHandler counts
									// down once it receives message 0.
									mCurrentNum = 60;

									// Start a thread
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												// Runs off the UI thread. The reply, possibly null,
												// reaches TopUpHandler as msg.obj in a Message whose
												// what is the default 0.
												String res = SendTopUpRequest(sessionid, voucher);
												// Message
												Message msg = new Message();
												msg.obj = res;
												topupHandler.sendMessage(msg);
											} catch (Exception e) {
												// the error dialog has to be shown on the UI thread
												topupHandler.post(new Runnable() {
													@Override
													public void run() {
														// Turns the button back on so the user can try again
														// after a failed request.
														btnTopUp.setClickable(true);
														builder.setMessage(R.string.Common_Error_Text);
														builder.setTitle(R.string.title_alert);
														builder.setPositiveButton(
																R.string.Common_Text_Confirm,
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.dismiss();
																	}
																});
														builder.create().show();
													}
												});
											}
										}
									}).start();
								}
							});
					builder.setNegativeButton(R.string.Common_Text_Cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				} else {
					// If do not login
					Intent loginIntent = new Intent(TopUpCard.this, Login.class);
					startActivity(loginIntent);
				}
			} else {
				// If do not input any voucher
				builder.setMessage(R.string.TopUpCard_Voucher_CannotEmpty);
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

	/**
	 * Countdown that locks the button and shows whole seconds left, then restores its label,
	 * clickability and color. Example: at 4500 ms left the label reads "4s", because integer
	 * division drops the remainder.
	 */
	class TimerCount extends CountDownTimer {
		public long millisUntilFinished;
		public TimerCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.millisUntilFinished = millisInFuture;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			this.millisUntilFinished = millisUntilFinished;
			btnTopUp.setBackgroundColor(Color.parseColor("#B6B6D8"));
			btnTopUp.setClickable(false);
			btnTopUp.setText(millisUntilFinished / 1000 + "s");

		}

		@Override
		public void onFinish() {
			// Writes through the static timer field, so timer must hold this instance when the
			// countdown finishes.
			timer.millisUntilFinished = 0;
			btnTopUp.setText(R.string.Text_Redeem_Voucher);
			btnTopUp.setClickable(true);
			btnTopUp.setBackgroundColor(Color.parseColor("#4EB84A"));
		}

	}

	/**
	 * Per-second countdown that reschedules itself. Each message with what 0 shows the label with
	 * mCurrentNum, decrements it and posts another message after 1000 ms. At 0 it turns the button
	 * back on and restores the plain label. Starting from 60 this takes 60 ticks, about a minute,
	 * and shows "(60S)" down to "(1S)". TopUpHandler stops it with removeMessages(0).
	 */
	public Handler mDelayHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mCurrentNum > 0) {
				btnTopUp.setText(getString(R.string.Text_Redeem_Voucher) + "(" + mCurrentNum + "S)");
				mCurrentNum--;
				mDelayHandler.sendEmptyMessageDelayed(0, 1000);
			} else {
				btnTopUp.setClickable(true);
				btnTopUp.setText(getString(R.string.Text_Redeem_Voucher));
			}
		};
	};

}
