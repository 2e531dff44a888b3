/*
 * Shows the current session's account details and the list of SIP accounts stored through the
 * SipProfile content provider. onCreateView reads the session, phone and country code from
 * preferences and starts a background fetch of account info. The parsed result is left in
 * mResponse, and mAccountHandler then binds it to the views on the UI thread; the same fetch runs
 * again whenever WebrtcSdk reports the network as available. The account list is filled by a
 * CursorLoader, reordered by drag and drop, and toggled, edited or deleted through content
 * resolver calls, while a status observer kept between onResume and onPause redraws it. A switch
 * stored under is729 picks the registration proxy and re-registers with the SDK once the user
 * confirms a dialog.
 */
package com.zennolix.ui.account;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.zennolix.R;
import com.zennolix.api.SipProfile;
import com.zennolix.dialog.CustomDialog;
import com.zennolix.login.Login;
import com.zennolix.register.MyApplication;
import com.zennolix.register.Register;
import com.zennolix.topup.TopUpChooseActivity;
import com.zennolix.utils.CoderUtil;
import com.zennolix.utils.ManageAccountInfoUtils;
import com.zennolix.utils.NetRequestUtils;
import com.zennolix.utils.PreferencesWrapper;
import com.zennolix.widgets.CSSListFragment;
import com.zennolix.widgets.DragnDropListView;
import com.zennolix.wizards.BasePrefsWizard;
import com.zennolix.wizards.WizardChooser;
import com.selvarel.webrtc.sdk.WebrtcSdk;
import com.selvarel.webrtc.sdk.entity.SipConfigInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.suke.widget.SwitchButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountsEditListFragment extends CSSListFragment implements AccountsEditListAdapter.OnCheckedRowListener {
	private static final String THIS_FILE = null;

	/**
	 * Request codes for startActivityForResult. CHOOSE_WIZARD is also used to launch register,
	 * login and top-up, so their results go through the same branch of onActivityResult.
	 */
	private final static int CHOOSE_WIZARD = 0;
	private final static int CHANGE_WIZARD = 1;

	/**
	 * Bundle key under which curCheckPosition is saved and restored across re-creation.
	 */
	private final static String CURRENT_CHOICE = "curChoice";

	private AccountsEditListAdapter mAdapter;
	private View mHeaderView;
	private boolean dualPane;
	/**
	 * Holds the id of the checked account, not a list position, and -1 means none;
	 * updateCheckedItem compares it with adapter item ids.
	 */
	private Long curCheckPosition = -1L;
	/**
	 * Item ids that onContextItemSelected matches against the selected menu item.
	 */
	public static final int MENU_ITEM_ACTIVATE = 1;
	public static final int MENU_ITEM_MODIFY = 2;
	public static final int MENU_ITEM_DELETE = 3;
	public static final int MENU_ITEM_WIZARD = 4;

	// Listener on content changed
	private final Handler mHandler = new Handler();
	private AccountStatusContentObserver statusObserver = null;

	private TextView tvAmount,tv_award_money,bundleExpiry;
	private ListView bundleList;
	private LinearLayout bundleExpiryGroup,bundleStartGroup;
	private TextView promotion;
	private AdView mAdView;
	AdRequest adRequest;
    /**
     * Last parsed account info. It is written by the fetch threads and read by mAccountHandler,
     * which is signalled only after each write.
     */
    private AccountInfoResponse mResponse;

	private TextView tvChangePwd;
	private TextView tvUserType;
	private TextView tvPhone;
    private TextView tv_did_number;
	private TextView tv_expiryday_value;
	private TextView tv_remind_min_value;
	private TextView tvAppVersion;
	private TextView tvExpiryDateDesc;
	private LinearLayout expirydateLayout;
	private LinearLayout remindMinLayut,expirydayLayut,amountLayout,promotionLayout;
	private TextView tv_bundles;

	private String sessionId;
	/**
	 * Formats the DID expiry date as day/month/year.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

	private CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
	private CustomDialog.Builder autoRenewBuilder = new CustomDialog.Builder(getActivity());
	PreferencesWrapper prefs;

	/**
	 * Backing list for the bundle adapter; it is cleared and refilled on each successful bind.
	 */
	private List<AccountInfoResponse.PlanListBean> myBundle = new ArrayList<AccountInfoResponse.PlanListBean>();
	/**
	 * Default value only until onCreateView replaces it with the currency string resource.
	 */
	private String currency = "HKD";

	private SwitchButton enhanceSwitchButton;
	/**
	 * Set on each successful bind, true only when a plan exists and its autoRenew is "1".
	 */
	private Boolean isAutoRenew = true;
	// Set when the switch is reverted programmatically, so the next change event is ignored
	private boolean revertingSwitch = false;
	/**
	 * When the SDK reports the network as available, account info is fetched again on a background
	 * thread and rebound through mAccountHandler.
	 */
	private WebrtcSdk.SDkStatusListener mWebrtcListener=new WebrtcSdk.SDkStatusListener() {
		@Override
		public void networkStatus(final boolean isok) {
			super.networkStatus(isok);
			// Only an available network triggers a refetch, and each such report starts its own
			// thread and request.
			if(isok){
				new Thread(){
					@Override
					public void run() {
						super.run();
						Gson gson = new Gson();
						String accountInfo = sendGetAccountInfoReq(sessionId);
						// Stores the raw response body under accountInfo, even when it is null.
						prefs.setPreferenceStringValue("accountInfo", accountInfo);
						try {
							// Gson returns null for a null body, so a failed request reaches the
							// handler as mResponse null, just like a body that is not JSON.
							mResponse = gson.fromJson(accountInfo, AccountInfoResponse.class);
						} catch (JsonSyntaxException e) {
							// a body that is not JSON is reported like a null one
							mResponse = null;
						}
						// The empty message moves binding onto the handler's thread, because views
						// cannot be touched from this worker.
						mAccountHandler.sendEmptyMessage(0);
					}
				}.start();
			}
		}
	};
	/**
	 * Created with the fragment, so messages run on the UI thread; handleMessage ignores msg.what
	 * and rebinds everything from mResponse.
	 */
	private Handler mAccountHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// A null response, or any errcode other than "0", shows one alert and returns
				// before any account view is touched.
				if (mResponse == null || !"0".equals(mResponse.errcode)) {
					if (mResponse == null) {
						builder.setMessage(R.string.AccountInfo_Fail_GetInfo);
					}
					if (mResponse != null && !("0".equals(mResponse.errcode))) {
						// For these three codes the confirm button removes all stored accounts and
						// finishes the activity: 226 opens Register, while 200 and 219 open Login.
						// The return keeps the generic dialog below from replacing this one.
						if ("200".equals(mResponse.errcode) || "219".equals(mResponse.errcode) || "226".equals(mResponse.errcode)) {
							builder.setMessage(mResponse.errmsg);
							builder.setTitle(R.string.title_alert);
							builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if ("226".equals(mResponse.errcode)) {
										ManageAccountInfoUtils.removeAllAccount(getActivity());
										Intent register = new Intent(getActivity(),
												Register.class);
										startActivity(register);
										getActivity().finish();
									} else {
										ManageAccountInfoUtils.removeAllAccount(getActivity());
										Intent loginIntent = new Intent(getActivity(),
												Login.class);
										startActivity(loginIntent);
										getActivity().finish();
									}
								}
							});
							builder.create().show();
							return;
						}
						// Any other error code shows the server's errmsg, with a confirm button
						// that only dismisses.
						builder.setMessage(mResponse.errmsg);
					}
					builder.setTitle(R.string.title_alert);
					builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
					return;
				}
				if (mResponse != null && "0".equals(mResponse.errcode)) {
					// A missing plan gives false here rather than throwing.
					isAutoRenew = (mResponse.getPlan() != null) && "1".equals(mResponse.getPlan().getAutoRenew());
					tvAppVersion.setText(getVersion());
					if (mResponse.getAccount() != null) {
						// Example: amount "12.50" with currency "HKD" displays "12.50 HKD".
						tvAmount.setText(mResponse.getAccount().getAmount() + " " + currency);
						// Promotion balance: "0.00" hides its row, and an empty value hides it and
						// sets "0.00". Any other value is shown as text without changing the row's
						// visibility.
						if (!TextUtils.isEmpty(mResponse.getAccount().getAmount_s())) {
							if (mResponse.getAccount().getAmount_s().equals("0.00")) {
								promotionLayout.setVisibility(View.GONE);
							} else {
								promotion.setText(mResponse.getAccount().getAmount_s());
							}
						} else {
							promotionLayout.setVisibility(View.GONE);
							promotion.setText("0.00");
						}
					} else {
						tvAmount.setText("0.00" + " " + currency);
						promotion.setText("0.00");
						promotionLayout.setVisibility(View.GONE);
					}

					// Default label, replaced below for SIM users.
					tvUserType.setText(R.string.AccountInfo_UserType_AppUser);

					// isSimcardUser "1" or "2" marks a SIM user, which hides the amount, bundle
					// expiry group and bundle list. "2" also swaps in the other expiry description
					// and user type label.
					if (mResponse.getAccount() != null && mResponse.getAccount().getIsSimcardUser() != null&&
							(("1".equals(mResponse.getAccount().getIsSimcardUser())||
									("2").equals(mResponse.getAccount().getIsSimcardUser())))) {
						tvUserType.setText(R.string.AccountInfo_UserType_SimUser);
						bundleExpiryGroup.setVisibility(View.GONE);
						amountLayout.setVisibility(View.GONE);
						if(("2").equals(mResponse.getAccount().getIsSimcardUser())){
							tvExpiryDateDesc.setText(R.string.AccountInfo_DescExpiry1957_Label);
							tvUserType.setText(R.string.AccountInfo_UserType_SimUser7day);
						}
						bundleList.setVisibility(View.GONE);
						tv_bundles.setVisibility(View.GONE);
					} else {
						//bundle hide if null
						if (mResponse.getPlanList() != null && mResponse.getPlanList().size() > 0) {
							// A fresh AccountItemAdapter is set over myBundle on every bind that
							// has plans.
							myBundle.clear();
							myBundle.addAll(mResponse.getPlanList());
							bundleList.setAdapter(new AccountItemAdapter(myBundle, getActivity()));
							bundleList.setVisibility(View.VISIBLE);
							tv_bundles.setVisibility(View.VISIBLE);
						} else {
							bundleList.setVisibility(View.GONE);
							tv_bundles.setVisibility(View.GONE);
						}
					}
					//award money visible
					if (!TextUtils.isEmpty(mResponse.getRewardmoney())) {
						// "0.00" hides the award row, and any other non-empty value is shown with
						// the row made visible.
						if (mResponse.getRewardmoney().equals("0.00")) {
							bundleStartGroup.setVisibility(View.GONE);
						} else {
							tv_award_money.setText(mResponse.getRewardmoney());
							bundleStartGroup.setVisibility(View.VISIBLE);
						}
					}else{
						tv_award_money.setText("----");
						bundleStartGroup.setVisibility(View.GONE);
					}
					// did number visible
					if (!TextUtils.isEmpty(mResponse.getDidnum())) {
						tv_did_number.setText(mResponse.getDidnum());
						// didexpire is parsed as epoch milliseconds and formatted dd/MM/yyyy. A
						// non-numeric value throws, the catch below logs it, and the remaining DID
						// views keep their previous state.
						tv_expiryday_value.setText(dateFormat.format(new Date(Long.valueOf(mResponse.getDidexpire()))));
						tv_remind_min_value.setText(mResponse.getDidremaintime());
						remindMinLayut.setVisibility(View.VISIBLE);
						expirydayLayut.setVisibility(View.VISIBLE);
						expirydateLayout.setVisibility(View.VISIBLE);
					}else{
						tv_expiryday_value.setText("----");
						tv_did_number.setText("----");
						tv_remind_min_value.setText("----");
						remindMinLayut.setVisibility(View.GONE);
						expirydayLayut.setVisibility(View.GONE);
						expirydateLayout.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ListView lv = getListView();
		lv.setCacheColorHint(0);
		View detailsFrame = getActivity().findViewById(R.id.details);
		// Dual pane applies when the hosting activity has a visible details view.
		dualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;
		// Restore the checked account
		if (savedInstanceState != null) {
			// Restores the checked account id, falling back to -1 when none was saved.
			curCheckPosition = savedInstanceState.getLong(CURRENT_CHOICE, -1);
		}
		// Shows the list's progress state until loading finishes.
		setListShown(false);
		// Create and set empty adapter
		if (mAdapter == null) {
			if (mHeaderView != null) {
				// On older platform versions headers have to be added before the adapter is set,
				// which is why this comes first.
				lv.addHeaderView(mHeaderView, null, true);
			}
			// Starts with no cursor; the loader's cursor arrives later through changeCursor.
			mAdapter = new AccountsEditListAdapter(getActivity(), null);
			mAdapter.setOnCheckedRowListener(this);
			setListAdapter(mAdapter);
			registerForContextMenu(lv);
			// Loader id 0 uses this fragment as callbacks, and onCreateLoader supplies the query.
			getLoaderManager().initLoader(0, null, this);

			lv.setVerticalFadingEdgeEnabled(true);
		}
		// in dual pane mode, the list view highlights the selected item
		if (dualPane) {
			Log.d("lp", "dual pane mode");
			lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			lv.setVerticalScrollBarEnabled(false);
			lv.setFadingEdgeLength(50);
			// Re-applies the restored selection to the rows.
			updateCheckedItem();
		} else {
			lv.setVerticalScrollBarEnabled(true);
			lv.setFadingEdgeLength(100);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		PreferencesWrapper pref = new PreferencesWrapper(getActivity());
		String issim = pref.getPreferenceStringValue("issim");
		if (issim != null && "1".equals(issim)) {
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,final ViewGroup container,final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.accounts_edit_list, container, false);
		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.buttonGroup);

		// This list supports drag grabbing on each row's R.id.grabber view.
		final DragnDropListView lv = (DragnDropListView) v.findViewById(android.R.id.list);
		TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.accounts));
		ImageView img_back = (ImageView) v.findViewById(R.id.iv_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		prefs = new PreferencesWrapper(getActivity());
		final Gson gson = new Gson();
		// The value is null when never stored, and null counts as on, so the switch starts
		// checked.
		Boolean is729 = prefs.getPreferenceBooleanValue("is729");
		enhanceSwitchButton=(SwitchButton)v.findViewById(R.id.muteSwitchButton);
		if(is729!=null){
			if(is729) {
				enhanceSwitchButton.setChecked(true);
			}else{
				enhanceSwitchButton.setChecked(false);
			}
		}else{
			enhanceSwitchButton.setChecked(true);
		}
		enhanceSwitchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SwitchButton view, boolean isChecked) {
				if(revertingSwitch){
					revertingSwitch=false;
					return;
				}
				// The new state picks the dialog: checked asks with enhance_on, unchecked with
				// enhance_off. Both confirm paths then run the same steps.
				if(enhanceSwitchButton.isChecked()) {
					builder.setTitle(R.string.title_alert)
						.setMessage(R.string.enhance_on)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
								// The new state is saved first, because it is read back below to
								// pick the proxy.
								prefs.setPreferenceBooleanValue("is729", enhanceSwitchButton.isChecked());
								// The secret is the session id passed through CoderUtil.AES, and
								// authuser is the country code followed by the phone number.
								String passwd = CoderUtil.AES(prefs.getPreferenceStringValue("sessionid"));
								String phone = prefs.getPreferenceStringValue("phonenumber");
								String countrycode = prefs.getPreferenceStringValue("countrycode");
								Boolean is729 = prefs.getPreferenceBooleanValue("is729");
								SipConfigInfo sipConfigInfo = new SipConfigInfo();
								sipConfigInfo.setAuthuser(countrycode + phone);
								// Proxy choice: true or a missing preference selects
								// default_registration_accid_server, and false selects
								// other_registration_accid_server.
								if(is729!=null){
									if(is729) {
										sipConfigInfo.setProxy(getString(R.string.default_registration_accid_server));
								 	}else{
										sipConfigInfo.setProxy(getString(R.string.other_registration_accid_server));
									}
								}else{
									sipConfigInfo.setProxy(getString(R.string.default_registration_accid_server));
								}

								sipConfigInfo.setSecret(passwd);
								reRegister(sipConfigInfo);
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
								// Cancel flips the switch back and raises revertingSwitch, so the
								// change event from that revert does not open the dialog again.
								enhanceSwitchButton.setChecked(!enhanceSwitchButton.isChecked());
								revertingSwitch=true;
							}
						})
						.create()
						.show();
				}else{
					builder.setTitle(R.string.title_alert)
						.setMessage(R.string.enhance_off)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
								prefs.setPreferenceBooleanValue("is729", enhanceSwitchButton.isChecked());
								String passwd = CoderUtil.AES(prefs.getPreferenceStringValue("sessionid"));
								String phone = prefs.getPreferenceStringValue("phonenumber");
								String countrycode = prefs.getPreferenceStringValue("countrycode");
								Boolean is729 = prefs.getPreferenceBooleanValue("is729");
								SipConfigInfo sipConfigInfo = new SipConfigInfo();
								sipConfigInfo.setAuthuser(countrycode + phone);
								if(is729!=null){
									if(is729) {
										sipConfigInfo.setProxy(getString(R.string.default_registration_accid_server));
									}else{
										sipConfigInfo.setProxy(getString(R.string.other_registration_accid_server));
									}
								}else{
									sipConfigInfo.setProxy(getString(R.string.default_registration_accid_server));
								}
								sipConfigInfo.setSecret(passwd);
								reRegister(sipConfigInfo);
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
								// Same revert as the cancel path of the enabling dialog.
								enhanceSwitchButton.setChecked(!enhanceSwitchButton.isChecked());
								revertingSwitch=true;
							}
						})
						.create()
						.show();
				}
			}
		});

		lv.setGrabberId(R.id.grabber);
		lv.setOnDropListener(new DragnDropListView.DropListener() {
			@Override
			public void drop(int from, int to) {

				Log.d(THIS_FILE, "Drop from " + from + " to " + to);

				// Drop positions include header rows, so subtracting the header count turns them
				// into adapter indexes, clamped at 0. Example: one header with from 3 and to 1
				// gives f=2 and t=0.
				int headerCount = lv.getHeaderViewsCount();
				int f = Math.max(0, from - headerCount);
				int t = Math.max(0, to - headerCount);

				// Current order of account ids as the adapter shows them.
				ArrayList<Long> orderedList = new ArrayList<Long>();
				CursorAdapter ad = (CursorAdapter) getListAdapter();
				int i = 0;
				for(i = 0; i < ad.getCount(); i++) {
					orderedList.add(ad.getItemId(i));
				}

				// Example: ids [a,b,c] with f=2 and t=0 become [c,a,b].
				Long moved = orderedList.remove(f);
				orderedList.add(t, moved);

				// Skipped when the fragment is detached, since the content resolver comes from the
				// activity.
				if (getActivity() != null) {
					ContentResolver cr = getActivity().getContentResolver();
					// Every account is rewritten with its index as priority, so [c,a,b] stores
					// c=0, a=1 and b=2.
					for(i = 0; i < orderedList.size(); i++) {
						Uri uri = ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, orderedList.get(i));
						ContentValues cv = new ContentValues();
						cv.put("priority", i);
						cr.update(uri, cv, null, null);
					}
				}
			}
		});

		View.OnClickListener createAccountListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToCreateAccount();
			}
		};
		v.findViewById(R.id.create_account).setOnClickListener(createAccountListener);

		Button loginBtn = (Button) v.findViewById(R.id.login);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToLogin();
			}
		});

		tvAmount=(TextView)v.findViewById(R.id.amount);
		tv_award_money=(TextView)v.findViewById(R.id.tv_award_money);
		bundleList=(ListView)v.findViewById(R.id.bundleList);
		tvChangePwd=(TextView)v.findViewById(R.id.changePwd);
		bundleExpiry=(TextView)v.findViewById(R.id.bundleExpiryDate);
		tv_did_number=(TextView) v.findViewById(R.id.tv_did_number);
		bundleExpiryGroup=(LinearLayout)v.findViewById(R.id.bundleExpiryGroup);
		bundleStartGroup=(LinearLayout)v.findViewById(R.id.bundleStartGroup);
		amountLayout=(LinearLayout)v.findViewById(R.id.amountLayout);
		expirydateLayout=(LinearLayout)v.findViewById(R.id.expirydateLayout);
		promotionLayout=(LinearLayout)v.findViewById(R.id.promotionLayout);
		tvUserType=(TextView)v.findViewById(R.id.usertype);
		tvPhone=(TextView)v.findViewById(R.id.userphone);
		tvAppVersion=(TextView)v.findViewById(R.id.appversion);
		tvExpiryDateDesc=(TextView)v.findViewById(R.id.expirydateDesc);
		promotion=(TextView)v.findViewById(R.id.promotion);
		tv_remind_min_value =(TextView)v.findViewById(R.id.tv_remind_min_value);
		tv_expiryday_value=(TextView)v.findViewById(R.id.tv_expiryday_value);
		remindMinLayut=(LinearLayout)v.findViewById(R.id.remindMinLayut);
		expirydayLayut=(LinearLayout)v.findViewById(R.id.expirydayLayut);

		// The account info fetch, SDK listener and ad setup below run only when this session id is
		// non-empty.
		sessionId=prefs.getPreferenceStringValue("sessionid");
		String phone=prefs.getPreferenceStringValue("phonenumber");
		String countrycode=prefs.getPreferenceStringValue("countrycode");
		// The builders are recreated here with the attached activity, and the dialogs in this
		// fragment are built from them.
		builder = new CustomDialog.Builder(getActivity());
		autoRenewBuilder = new CustomDialog.Builder(getActivity());
		tv_bundles=(TextView)v.findViewById(R.id.tv_bundles);
		// The phone shows as country code plus number, or "---" when either part is missing or
		// empty.
		if(countrycode!=null&&!"".equals(countrycode)&&phone!=null&&!"".equals(phone)){
			tvPhone.setText(countrycode+phone);
		}else{
			tvPhone.setText("---");
		}
		currency=getResources().getString(R.string.currency);

		if(sessionId!=null&&!"".equals(sessionId)){

			if (Build.VERSION.SDK_INT > 9) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			// Registered here and removed in onDetach; it triggers a refetch whenever the network
			// comes back.
			WebrtcSdk.getInstance().setSdkStatusListener(mWebrtcListener);
			new Thread(){
				public void run() {
					super.run();
					// Same fetch, store, parse and signal steps as the network listener.
					String accountInfo = sendGetAccountInfoReq(sessionId);
					prefs.setPreferenceStringValue("accountInfo", accountInfo);
					try {
						mResponse = gson.fromJson(accountInfo, AccountInfoResponse.class);
					} catch (JsonSyntaxException e) {
						// a body that is not JSON is reported like a null one
						mResponse = null;
					}
					mAccountHandler.sendEmptyMessage(0);
				};
			}.start();
			// The ad view stays hidden until an ad loads; the load itself is requested in
			// onResume.
			mAdView=(AdView)v.findViewById(R.id.adView);
			mAdView.setVisibility(View.GONE);
			mAdView.setAdListener(new AdListener(){
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					mAdView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdFailedToLoad(int i) {
					// A failed load leaves the ad view hidden.
					super.onAdFailedToLoad(i);
				}
			});
		}
		return v;
	}
	public void onDetach() {
		super.onDetach();
		// Removes the listener registered in onCreateView, so the SDK stops reaching this fragment
		// after detach.
		WebrtcSdk.getInstance().removeSdkStatusListener(mWebrtcListener);
	}
	/**
	 * Returns the installed package's versionName, or "" if the lookup throws.
	 */
	private String getVersion() {
		try {
			PackageManager manager = getActivity().getPackageManager();
			PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	/**
	 * Posts the form fields transId (new on each call), source "app", sessionId and the app
	 * version in UTF-8. The URL is the service prefix resource, "/" and the method resource. It
	 * returns the raw body and blocks the caller, so it runs on the worker threads above.
	 */
	private String sendGetAccountInfoReq(String sessionid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("transId",NetRequestUtils.GenerateTransId());
		map.put("source","app");
		map.put("sessionId",sessionid);
		map.put("appversion", MyApplication.getAppVersionName());

		String serviceUrl = getResources().getString(R.string.webservice_url_prefix);
		String method = getResources().getString(R.string.webservice_getaccountinfo);

		String response =  NetRequestUtils.sendPostRequest(serviceUrl + "/" + method, map, "utf-8");
		Log.e("error", String.valueOf(response));
		return response;
	}

	/**
	 * Hands the new registration settings to the SDK. An account that is already registered is
	 * registered again with them. SipHome registers a signed-in account through this too.
	 */
	public static void reRegister(SipConfigInfo sipConfigInfo) {
		WebrtcSdk sdk = WebrtcSdk.getInstance();
		sdk.sipRegister(sipConfigInfo);
		if (sdk.registerSuccess) {
			sdk.reSipRegister();
		}
	}

	/**
	 * Applies curCheckPosition: a row whose item id matches is checked, and with -1 every row is
	 * unchecked. Loop indexes are adapter indexes passed straight to setItemChecked.
	 */
	private void updateCheckedItem() {
		if (curCheckPosition != -1) {
			for (int i = 0; i < getListAdapter().getCount(); i++) {
				long profId = getListAdapter().getItemId(i);
				if (profId == curCheckPosition) {
					getListView().setItemChecked(i, true);
				}
			}
		} else {
			// Default selection to nothing

			for (int i = 0; i < getListAdapter().getCount(); i++) {
				 getListView().setItemChecked(i, false);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(CURRENT_CHOICE, curCheckPosition);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPause unregisters and clears the observer, so each resume registers exactly one.
		if(statusObserver == null) {
			statusObserver = new AccountStatusContentObserver(mHandler);
			getActivity().getContentResolver()
				.registerContentObserver(SipProfile.ACCOUNT_STATUS_URI, true, statusObserver);
		}

		// Redraws rows in case account status changed while paused.
		mAdapter.notifyDataSetChanged();
		// One AdRequest is built lazily and reused on later resumes. mAdView stays null when no
		// session id was found, so then no ad is requested.
		if(adRequest==null) {
			adRequest = new AdRequest.Builder().build();
		}
		if(mAdView != null) {
			mAdView.loadAd(adRequest);
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		if(statusObserver != null) {
			getActivity().getContentResolver().unregisterContentObserver(statusObserver);
			statusObserver = null;
		}

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Clicking a row only logs it; editing goes through the context menu.
		Log.d(THIS_FILE, "Checked " + position + " et " + id);
	}

	/**
	 * Opens BasePrefsWizard for the given wizard; profileId -1 means a new account, so no id extra
	 * is added.
	 */
	private void showDetails(long profileId, String wizard) {
		// Launch a new activity to show the editor
		Intent intent = new Intent();
		intent.setClass(getActivity(), BasePrefsWizard.class);
		if (profileId != -1) {
			intent.putExtra("id", profileId);
		}
		intent.putExtra("wizard", wizard);
		startActivity(intent);
	}

	@Override
	public void onToggleRow(AccountsEditListAdapter.AccountRowTag tag) {
		ContentValues cv = new ContentValues();
		// Writes the inverse of the row's current activation state for that account id.
		cv.put("active", !tag.activated);

		getActivity().getContentResolver()
			.update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, tag.accountId), cv, null,
				null);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// id is aliased to _id because CursorAdapter requires an _id column, and the plain id
		// column is kept as well.
		return new CursorLoader(getActivity(), SipProfile.ACCOUNT_URI,
			new String[] { "id AS _id", "id",
				"display_name", "wizard", "active" },
			null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		super.onLoadFinished(loader, data);
		// Re-applies the checked account after each load, since the rows may have moved.
		updateCheckedItem();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results, or results without extras, are ignored for every request code.
		if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
			return;
		}
		switch (requestCode) {
			// A wizard chosen for a new account opens the editor with no account id.
			case CHOOSE_WIZARD:
				String wizardId = data.getStringExtra("ID");
				if (wizardId != null) {
					showDetails(-1, wizardId);
				}
				break;
			case CHANGE_WIZARD:
				// Changes the stored wizard of an existing account, and needs both the ID extra
				// and the account uid extra.
				wizardId = data.getStringExtra("ID");
				long accountId = data.getLongExtra(Intent.EXTRA_UID, -1);
				if (wizardId != null && accountId != -1) {
					ContentValues cv = new ContentValues();
					cv.put("wizard", wizardId);
					getActivity().getContentResolver().update(
						ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, accountId), cv, null,
						null);
				}
			default:
				break;
		}
	}

	/**
	 * The context menu position counts header rows, so they are subtracted before reading the
	 * cursor row. A menuInfo of another type returns null.
	 */
	private SipProfile profileFromContextMenuInfo(ContextMenu.ContextMenuInfo cmi) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) cmi;
		} catch (ClassCastException e) {
			Log.e(THIS_FILE, "bad menuInfo", e);
			return null;
		}
		SipProfile profile = null;
		Cursor c = (Cursor) getListAdapter().getItem(info.position - getListView().getHeaderViewsCount());
		if (c != null) {
			profile = new SipProfile(c);
		}
		return profile;
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		SipProfile account = profileFromContextMenuInfo(item.getMenuInfo());
		// Without a profile, the menu item is left to the superclass.
		if (account == null) {
			return super.onContextItemSelected(item);
		}
		boolean success = false;
		switch (item.getItemId()) {
			// ACTIVATE flips active and MODIFY opens the editor. DELETE removes the account row,
			// and WIZARD opens WizardChooser with the account id, whose result onActivityResult
			// handles under CHANGE_WIZARD.
			case MENU_ITEM_ACTIVATE:
				ContentValues cv = new ContentValues();
				cv.put("active", !account.active);
				getActivity().getContentResolver()
					.update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, account.id), cv,
						null, null);
				success = true;
				break;
			case MENU_ITEM_MODIFY:
				showDetails(account.id, account.wizard);
				success = true;
				break;
			case MENU_ITEM_DELETE:
				getActivity().getContentResolver()
					.delete(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, account.id), null,
						null);
				success = true;
				break;
			case MENU_ITEM_WIZARD:
				Intent it = new Intent(getActivity(), WizardChooser.class);
				it.putExtra(Intent.EXTRA_UID, account.id);
				startActivityForResult(it, CHANGE_WIZARD);
				success = true;
				break;
		}
		if (success) {
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Its result goes through the CHOOSE_WIZARD branch, which opens the editor for the chosen
	 * wizard.
	 */
	private void onClickAddAccount() {
		startActivityForResult(new Intent(getActivity(), WizardChooser.class), CHOOSE_WIZARD);
	}

	private void goToCreateAccount() {
		// Because the request code is CHOOSE_WIZARD, a result from Register carrying an "ID" extra
		// would open the editor; the same holds for top-up and login.
		startActivityForResult(new Intent(getActivity(), Register.class), CHOOSE_WIZARD);
	}

	private void goToTopUp(){
		startActivityForResult(new Intent(getActivity(), TopUpChooseActivity.class), CHOOSE_WIZARD);
	}

	private void goToLogin() {
		startActivityForResult(new Intent(getActivity(), Login.class), CHOOSE_WIZARD);
	}

	@Override
	public void changeCursor(Cursor c) {
		// A cursor that arrives before the adapter exists is ignored.
		if(mAdapter != null) {
			mAdapter.changeCursor(c);
		}
	}

	/**
	 * Watches ACCOUNT_STATUS_URI and its descendants, with callbacks delivered through mHandler.
	 * Each change redraws the rows from the current cursor without reloading it.
	 */
	class AccountStatusContentObserver extends ContentObserver {

		public AccountStatusContentObserver(Handler h) {
			super(h);
		}
		
		public void onChange(boolean selfChange) {
			Log.d(THIS_FILE, "Accounts status.onChange( "+ selfChange+")");
			 ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
		}
	}
}
