/*
 * Shows the signed-in account's orders. onCreate checks the stored session, shows a loading dialog
 * and starts a thread that posts order_list and parses the reply into orderInfoResp. The thread
 * then signals mOrderHandler on the main thread, which dismisses the dialog and either fills the
 * list, shows the empty text, or shows an error dialog that may sign the user out.
 */
package com.zennolix.ui.market;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zennolix.R;
import com.zennolix.dialog.CustomDialog;
import com.zennolix.login.Login;
import com.zennolix.utils.ManageAccountInfoUtils;
import com.zennolix.utils.NetRequestUtils;
import com.zennolix.utils.PreferencesWrapper;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Lists the account's gift orders (order_list) with OrderAdapter. Without a session it opens Login.
 */
public class OrderManagementActivity extends SherlockFragmentActivity {
	private ListView lv_order;
	private TextView tv_nodata;
	private String sessionid;
	private OrderInfoResp orderInfoResp;
	public CustomDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_management);
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.order_management));
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_order = (ListView) findViewById(R.id.lv_order);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		sessionid = new PreferencesWrapper(this).getPreferenceStringValue("sessionid");
		// An empty session is what removeAllAccount leaves after signing out, so both null and
		// empty send the user to Login.
		if (sessionid == null || "".equals(sessionid)) {
			startActivity(new Intent(this, Login.class));
			finish();
			return;
		}
		CustomDialog.Builder nobtnbuilder = new CustomDialog.Builder(this, true);
		nobtnbuilder.setMessage(R.string.Common_Loading_Context);
		nobtnbuilder.setTitle(R.string.Common_Loading_Title);
		progressDialog = nobtnbuilder.create();
		progressDialog.show();
		// The request runs off the main thread; orderInfoResp is written here and read only after
		// the handler message, which orders the write before the read.
		new Thread() {
			@Override
			public void run() {
				// A null reply string makes Gson return null, which the handler shows as the
				// generic error.
				orderInfoResp = new Gson().fromJson(getOrderList(), OrderInfoResp.class);
				mOrderHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	private String getOrderList() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("transId", NetRequestUtils.GenerateTransId());
			obj.put("source", "app");
			obj.put("sessionId", sessionid);
		} catch (Exception e) {
		}
		// The URL is the prefix resource, a slash and the order_list service name.
		String url = getResources().getString(R.string.webservice_url_prefix) + "/"
				+ getResources().getString(R.string.webservice_order_list);
		return NetRequestUtils.sendPostRequest(url, obj, "utf-8");
	}

	/**
	 * Created on the main thread with the default constructor, so messages are handled on the main
	 * looper, where the views may be touched.
	 */
	private Handler mOrderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			// errcode "0" is success: either the list or the no-data text is shown, never both.
			if (orderInfoResp != null && "0".equals(orderInfoResp.errcode)) {
				boolean empty = orderInfoResp.getOrderList() == null || orderInfoResp.getOrderList().isEmpty();
				tv_nodata.setVisibility(empty ? View.VISIBLE : View.GONE);
				lv_order.setVisibility(empty ? View.GONE : View.VISIBLE);
				if (!empty) {
					lv_order.setAdapter(new OrderAdapter(OrderManagementActivity.this, orderInfoResp.getOrderList()));
				}
				return;
			}
			// These three error codes sign the user out once the dialog is confirmed: accounts are
			// removed, Login is opened and this screen is finished.
			final boolean signOut = orderInfoResp != null && ("200".equals(orderInfoResp.errcode)
					|| "219".equals(orderInfoResp.errcode) || "226".equals(orderInfoResp.errcode));
			CustomDialog.Builder builder = new CustomDialog.Builder(OrderManagementActivity.this);
			builder.setMessage(orderInfoResp == null || orderInfoResp.errmsg == null
					? getString(R.string.Common_Error_Text) : orderInfoResp.errmsg);
			builder.setTitle(R.string.title_alert);
			builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (signOut) {
						ManageAccountInfoUtils.removeAllAccount(OrderManagementActivity.this);
						startActivity(new Intent(OrderManagementActivity.this, Login.class));
						finish();
					}
				}
			});
			// Skipped when the screen is finishing, where showing a dialog window can fail.
			if (!isFinishing()) {
				builder.create().show();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a reply message still queued when the screen is destroyed, so the handler doesn't
		// touch its views.
		mOrderHandler.removeMessages(0);
	}
}
