/*
 * Lists the bundle groups for the signed-in user. Without a stored session id it opens Login and
 * closes. Otherwise it shows a loading dialog and posts the request on a worker thread, which
 * stores the parsed reply in response and then signals mBundleHandler. The handler runs on the
 * main thread and either fills the list or shows an alert. A tapped row opens Bundles with that
 * group's plans. mInstance lets other screens finish this one.
 */
package com.zennolix.bundles;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zennolix.R;
import com.zennolix.dialog.CustomDialog;
import com.zennolix.login.Login;
import com.zennolix.register.MyApplication;
import com.zennolix.register.Register;
import com.zennolix.utils.ManageAccountInfoUtils;
import com.zennolix.utils.NetRequestUtils;
import com.zennolix.utils.PreferencesWrapper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BundleGroupsActivity extends SherlockFragmentActivity {

	/**
	 * This one builder serves every alert. Each branch sets the message, title and positive button
	 * again before it calls create.
	 */
	public CustomDialog.Builder builder = new CustomDialog.Builder(this);
	public CustomDialog         progressDialog = null;   //dialog
	public CustomDialog.Builder nobtnbuilder = new CustomDialog.Builder(this,true);

	/**
	 * Set in onCreate and cleared in onDestroy. BundleHandler uses it to finish this screen after
	 * a purchase succeeds.
	 */
	public static  BundleGroupsActivity mInstance;

	private ListView bundleList;
	private BundleGroupsResponse response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bundles_group);

		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.Bundles));

		ImageView iv_back = (ImageView)findViewById(R.id.iv_back);

		iv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		bundleList = (ListView) findViewById(R.id.bundleList);

		mInstance = this;
		bundleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent = new Intent();
				intent.setClass(BundleGroupsActivity.this, Bundles.class);
				if (response != null) {
					// Position i indexes the same planList the adapter shows. The group's plans
					// are sent as the "list" extra and its name as "bundle".
					intent.putExtra("list", (Serializable) response.getPlanList().get(i).getPlans());
				}
				intent.putExtra("bundle", response.getPlanList().get(i).getGrpName());
				startActivity(intent);
			}
		});
		
		PreferencesWrapper pref = new PreferencesWrapper(getApplicationContext());
		String sessionId = pref.getPreferenceStringValue("sessionid");
		// A missing or empty session id skips the request entirely.
		if (sessionId==null||"".equals(sessionId)){
			Intent i = new Intent(this, Login.class);
			startActivity(i);
			finish();
		}else {
			// StrictMode exists only from API level 9. This relaxes the calling thread's policy so
			// it permits all operations.
			if (Build.VERSION.SDK_INT > 9) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}

			nobtnbuilder.setMessage(R.string.Common_Loading_Context);
			nobtnbuilder.setTitle(R.string.Common_Loading_Title);
			progressDialog = nobtnbuilder.create();
			// The dialog is shown before the worker starts, and the handler dismisses it once the
			// reply is in.
			progressDialog.show();

			new Thread() {
				@Override
				public void run() {
					super.run();
					Gson gson = new Gson();
					// A null or empty reply makes Gson return null, and a reply that is not JSON is
					// taken as null too, which the handler treats as a load failure.
					try {
						response = gson.fromJson(getBundleGroups(sessionId), BundleGroupsResponse.class);
					} catch (JsonSyntaxException e) {
						response = null;
					}
					// The message is sent only after response is assigned, so the handler reads
					// the parsed value. Its what code is not examined.
					mBundleHandler.sendEmptyMessage(0);
				}
			}.start();
		}

	}


	/**
	 * The handler is created during construction, on the main thread, so handleMessage runs there
	 * and can touch the list and dialogs.
	 */
	private Handler mBundleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A screen closed while the request ran has no window left for the dialogs.
			if (isFinishing()) {
				return;
			}
			progressDialog.dismiss();
			// Error code "0" puts the group list into the ListView.
			if (response != null && ! "".equals(response) && "0".equals(response.errcode)) {
                bundleList.setAdapter(new BundleGroupAdapter(response.getPlanList(), BundleGroupsActivity.this));

			}  else if(response != null && ("200".equals(response.errcode) || "219".equals(response.errcode) || "226".equals(response.errcode))) {
				builder.setMessage(response.errmsg);
				builder.setTitle(R.string.title_alert);

				builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if ("226".equals(response.errcode)) {
							ManageAccountInfoUtils.removeAllAccount(BundleGroupsActivity.this);
							Intent ite = new Intent(BundleGroupsActivity.this, Register.class);
							startActivity(ite);
							finish();
						} else {
							ManageAccountInfoUtils.removeAllAccount(BundleGroupsActivity.this);
							Intent i = new Intent(BundleGroupsActivity.this, Login.class);
							startActivity(i);
							finish();
						}
					}
				});

				builder.create().show();

			} else {
				builder.setMessage(R.string.FailLoad_Bundle_List);
				builder.setTitle(R.string.title_alert);

				builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		};
	};


	/**
	 * Posts a form with a fresh transId, source "app", the app version and the session id. The
	 * target is the prefix resource, a slash, then the service-name resource, so prefix P and name
	 * N give P/N. The reply body is returned as a string.
	 */
	private String getBundleGroups(String sessionid) {
		Map<String,String> map = new HashMap<>();

		map.put("transId", NetRequestUtils.GenerateTransId());
		map.put("source", "app");
		map.put("appversion", MyApplication.getAppVersionName());
		map.put("sessionId", sessionid);
		String url = this.getResources().getString(R.string.webservice_url_prefix);
		String servicename = this.getResources().getString(R.string.webservice_bundles_group);
		String urlWithName = url + "/" + servicename;
		return NetRequestUtils.sendPostRequest(urlWithName, map, "utf-8");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static keeps BundleHandler from finishing a screen that is already
		// destroyed.
		mInstance = null;
	}
}
