package com.zennolix.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.gson.Gson;
import com.selvarel.webrtc.sdk.WebrtcSdk;
import com.selvarel.webrtc.sdk.entity.SipConfigInfo;
import com.zennolix.R;
import com.zennolix.ui.account.AccountsEditList;
import com.zennolix.ui.account.AccountsEditListFragment;
import com.zennolix.ui.account.RoleResponse;
import com.zennolix.ui.adapter.ButtomAdapter;
import com.zennolix.ui.calllog.CallLogListFragment;
import com.zennolix.ui.dialpad.DialpadFragment;
import com.zennolix.ui.entity.ButtomItem;
import com.zennolix.ui.incall.InCallActivity;
import com.zennolix.ui.more.MoreFragment;
import com.zennolix.utils.CoderUtil;
import com.zennolix.utils.NetRequestUtils;
import com.zennolix.utils.PreferencesWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The launcher: the home screen with its bottom bar (dial pad, recent calls and messages, account, more).
 */
public class SipHome extends SherlockFragmentActivity {

    private static SipHome instance;

    /** The signed-in account's role, from webservice_queryrole; staff (role "1") get the transfer menus. */
    public RoleResponse mRoleResponse;

    /** The dial pad in home_content; the More page's hot line calls through it. */
    public DialpadFragment mDialpadFragment;

    /** The More page in more_container, shown by showMenu(). */
    private MoreFragment mMoreFragment;

    private final List<ButtomItem> buttomItems = new ArrayList<ButtomItem>();
    private ButtomAdapter buttomAdapter;
    private boolean menuShown;

    public static SipHome getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_sip_home);
        buttomItems.add(ButtomItem.dialpadMenu);
        buttomItems.add(ButtomItem.newsMenu);
        buttomItems.add(ButtomItem.accountMenu);
        buttomItems.add(ButtomItem.overflowMenu);
        GridView bar = (GridView) findViewById(R.id.gv_buttom);
        bar.setNumColumns(buttomItems.size());
        buttomAdapter = new ButtomAdapter(this, buttomItems);
        bar.setAdapter(buttomAdapter);
        bar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ButtomItem item = buttomItems.get(position);
                if (item.type == ButtomItem.overflowMenu.type) {
                    showMenu();
                } else if (item == ButtomItem.newsMenu) {
                    showPage(new CallLogListFragment());
                } else if (item == ButtomItem.dialpadMenu) {
                    showPage(mDialpadFragment);
                } else if (item == ButtomItem.accountMenu) {
                    startActivity(new Intent(SipHome.this, AccountsEditList.class));
                }
            }
        });
        queryRole();
        mDialpadFragment = new DialpadFragment();
        getFragmentManager().beginTransaction().add(R.id.home_content, mDialpadFragment).commit();
        mMoreFragment = new MoreFragment();
        getFragmentManager().beginTransaction().add(R.id.more_container, mMoreFragment).commit();
        startWebrtc();
    }

    /** Registers the signed-in account once the gateway is reached, and opens the in-call screen for a call. */
    private final WebrtcSdk.SDkStatusListener mWebrtcListener = new WebrtcSdk.SDkStatusListener() {
        @Override
        public void initSdkSuccess() {
            PreferencesWrapper prefs = new PreferencesWrapper(getApplicationContext());
            SipConfigInfo sipConfigInfo = new SipConfigInfo();
            sipConfigInfo.setAuthuser(prefs.getPreferenceStringValue("countrycode") + prefs.getPreferenceStringValue("phonenumber"));
            // the account page's "enhance" switch (is729) chooses the proxy; unset is the default one
            Boolean is729 = prefs.getPreferenceBooleanValue("is729");
            sipConfigInfo.setProxy(getString(is729 == null || is729 ? R.string.default_registration_accid_server
                    : R.string.other_registration_accid_server));
            sipConfigInfo.setSecret(CoderUtil.AES(prefs.getPreferenceStringValue("sessionid")));
            // sipRegister alone only stores the config while an earlier account is registered
            AccountsEditListFragment.reRegister(sipConfigInfo);
        }

        @Override
        public void inComingCall(final String callid, final String callerDisplayName) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SipHome.this, InCallActivity.class).putExtra(InCallActivity.EXTRA_CALLID, callid)
                            .putExtra(InCallActivity.EXTRA_NAME, callerDisplayName));
                }
            });
        }
    };

    /** Starts the call SDK against the gateway (a setting) when an account is signed in. */
    private void startWebrtc() {
        if (TextUtils.isEmpty(new PreferencesWrapper(getApplicationContext()).getPreferenceStringValue("sessionid"))) {
            return;
        }
        WebrtcSdk sdk = WebrtcSdk.getInstance();
        sdk.setSdkStatusListener(mWebrtcListener);
        if (sdk.janusServer == null) {
            sdk.initSdk(getApplicationContext(), getString(R.string.janus_server_url));
            sdk.startHeart(30);
        } else if (sdk.connectSuccess) {
            mWebrtcListener.initSdkSuccess();
        }
    }

    /** A sign-in from another screen returns to this single-task screen: it starts as on a fresh start. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        queryRole();
        startWebrtc();
    }

    @Override
    protected void onDestroy() {
        WebrtcSdk.getInstance().removeSdkStatusListener(mWebrtcListener);
        super.onDestroy();
    }

    /** Shows a tab's page (dial pad, recent calls and messages) in home_content. */
    private void showPage(Fragment page) {
        getFragmentManager().beginTransaction().replace(R.id.home_content, page).commit();
    }

    /** Shows the More page, or hides it when it is shown. */
    public void showMenu() {
        menuShown = !menuShown;
        findViewById(R.id.more_container).setVisibility(menuShown ? View.VISIBLE : View.GONE);
        buttomAdapter.setMoreSelected(menuShown);
    }

    /** Asks the web service for the signed-in account's role. */
    private void queryRole() {
        final String sessionId = new PreferencesWrapper(getApplicationContext()).getPreferenceStringValue("sessionid");
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        final String url = getString(R.string.webservice_url_prefix) + "/" + getString(R.string.webservice_queryrole);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("transId", NetRequestUtils.GenerateTransId());
                map.put("source", "app");
                map.put("sessionId", sessionId);
                String res = NetRequestUtils.sendPostRequest(url, map, "utf-8");
                final RoleResponse role = res == null ? null : new Gson().fromJson(res, RoleResponse.class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (role != null && "0".equals(role.errcode)) {
                            mRoleResponse = role;
                            mMoreFragment.updateMeuns();
                        }
                    }
                });
            }
        }).start();
    }
}
