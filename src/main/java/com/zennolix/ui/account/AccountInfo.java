/*
 * Shows the signed-in user's account screen: phone number, balance, expiry, user type, app version
 * and bought bundles. onCreate reads the session id, phone and country code from
 * PreferencesWrapper; with no session it opens Login and finishes, otherwise it posts the account
 * request on a worker thread and hands the raw reply to a UI-thread callback that parses it with
 * Gson into AccountInfoResponse. A reply with errcode "0" fills the views, choosing between a
 * SIM-user layout and an app-user layout that lists planList through AccountItemAdapter. Any other
 * reply shows an alert from the shared builder, and some codes also clear stored accounts and move
 * to Register or Login. The change-password link leaves for AccountEditPwd.
 */
package com.zennolix.ui.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zennolix.R;
import com.zennolix.dialog.CustomDialog;
import com.zennolix.login.Login;
import com.zennolix.register.Register;
import com.zennolix.utils.Compatibility;
import com.zennolix.utils.ManageAccountInfoUtils;
import com.zennolix.utils.NetRequestUtils;
import com.zennolix.utils.PreferencesWrapper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountInfo extends SherlockFragmentActivity {
    private TextView tvAmount;// amount
    private TextView tvExpiryDate; // Expiry date
    private TextView tvChangePwd;
    /**
     * Replaced in onCreate with a new builder; every failure path sets message, title and button
     * on this same instance before showing it.
     */
    private CustomDialog.Builder builder = new CustomDialog.Builder(this);
    private ListView bundleList;
    private CustomDialog.Builder autoRenewBuilder = new CustomDialog.Builder(this);

    private TextView bundleExpiry;
    private TextView bundleStart;
    private LinearLayout bundleExpiryGroup;
    private LinearLayout bundleStartGroup;
    private LinearLayout amountLayout;

    /**
     * Backing list handed to AccountItemAdapter and read by getBundles; filled only from the
     * planList of a successful non-SIM reply.
     */
    private List<AccountInfoResponse.PlanListBean> myBundle = new ArrayList<>();


    private LinearLayout expirydateLayout;

    private TextView tvUserType;
    private TextView tvPhone;
    private TextView tvAppVersion;
    private TextView tvExpiryDateDesc;
    /**
     * Fallback used until onCreate overwrites it from R.string.currency, before the worker thread
     * starts, so the reply callback and getBundles see the resource value.
     */
    private String currency = "HKD";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.account_info);
        ((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.AccountInformation));
        ((ImageView)findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvAmount = (TextView) findViewById(R.id.amount);
        tvExpiryDate = (TextView) findViewById(R.id.expirydate);
        bundleList = (ListView) findViewById(R.id.bundleList);
        tvChangePwd = (TextView) findViewById(R.id.changePwd);

        tvChangePwd.setOnClickListener(new changePwdListener());

        bundleExpiry = (TextView) findViewById(R.id.bundleExpiryDate);
        bundleStart = (TextView) findViewById(R.id.bundleStartDate);

        bundleExpiryGroup = (LinearLayout) findViewById(R.id.bundleExpiryGroup);
        bundleStartGroup = (LinearLayout) findViewById(R.id.bundleStartGroup);

        amountLayout = (LinearLayout) findViewById(R.id.amountLayout);

        expirydateLayout = (LinearLayout) findViewById(R.id.expirydateLayout);
        tvUserType = (TextView) findViewById(R.id.usertype);

        tvPhone = (TextView) findViewById(R.id.userphone);
        tvAppVersion = (TextView) findViewById(R.id.appversion);
        tvExpiryDateDesc = (TextView) findViewById(R.id.expirydateDesc);
        boolean invalidsession = true;

        PreferencesWrapper prefs = new PreferencesWrapper(getApplicationContext());
        String sessionId = prefs.getPreferenceStringValue("sessionid");
        String phone = prefs.getPreferenceStringValue("phonenumber");
        String countrycode = prefs.getPreferenceStringValue("countrycode");
        Gson gson = new Gson();

        builder = new CustomDialog.Builder(this);
        autoRenewBuilder = new CustomDialog.Builder(this);

        // Both parts must be non-null and non-empty; they are joined with no separator, so country
        // code "1" and number "5550100" show as "15550100", otherwise "---".
        if (countrycode != null && !"".equals(countrycode) && phone != null && !"".equals(phone)) {
            tvPhone.setText(countrycode + phone);
        } else {
            tvPhone.setText("---");
        }

        currency = getResources().getString(R.string.currency);

        // Without a stored session nothing can be fetched; finish removes this screen so back from
        // Login does not return to an empty account page.
        if (sessionId == null || "".equals(sessionId)) {
            Intent loginIntent = new Intent(this, Login.class);
            startActivity(loginIntent);
            finish();
        } else {

            // Permits everything on the main thread above API 9. The account request below runs on
            // a worker thread.
            if (android.os.Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy =
                        new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            // The request blocks, so it runs on a worker thread and the reply is shown back on the
            // UI thread.
            new Thread(new Runnable() {
                public void run() {
                    // Runs off the UI thread because sendGetAccountInfoReq blocks until the server
                    // answers; the result is final so the UI runnable can capture it.
                    final String resp = sendGetAccountInfoReq(sessionId);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            AccountInfoResponse parsed = null;
                            try {
                                // A null result, like a syntax error, ends in the generic failure
                                // dialog below.
                                parsed = gson.fromJson(resp, AccountInfoResponse.class);
                            } catch (JsonSyntaxException e) {
                                // a body that is not JSON is taken as null too
                            }
                            final AccountInfoResponse response = parsed;

                            // Success means errcode equals the string "0"; a null reply or any
                            // other code goes to the alert branch.
                            if (response != null && "0".equals(response.errcode)) {
                                if (response != null && "0".equals(response.errcode)) {
                                    boolean autoRenew = false;
                                    if (response.getPlan() != null && "1".equals(response.getPlan().getAutoRenew())) {
                                        autoRenew = true;
                                    }
                                    // The app version is only shown once a successful reply
                                    // arrives.
                                    tvAppVersion.setText(getVersion());

                                    if (response.getAccount() != null) {
                                        // Shows the amount string, a space and the currency, e.g.
                                        // "12.50" with "HKD" gives "12.50 HKD"; a missing account
                                        // object shows "0.00" instead.
                                        tvAmount.setText(response.getAccount().getAmount() + " " + currency);

                                        // Only the first 10 characters are kept, so a date-time
                                        // string shows just its leading date part; shorter or null
                                        // values leave the layout's default text.
                                        if (response.getAccount().getExpireDate() != null
                                                && response.getAccount().getExpireDate().length() >= 10) {
                                            tvExpiryDate.setText(response.getAccount().getExpireDate().substring(0, 10));
                                        }

                                    } else {
                                        tvAmount.setText("0.00 " + currency);
                                    }


                                    // App user is the default label; the SIM branch below
                                    // overwrites it.
                                    tvUserType.setText(R.string.AccountInfo_UserType_AppUser);
                                    // isSimcardUser "1" or "2" marks a SIM user: the bundle date
                                    // groups and balance row are hidden while the expiry row
                                    // stays; "2" also swaps the expiry description and the
                                    // user-type label.
                                    if (response.getAccount() != null && response.getAccount().getIsSimcardUser() != null && ("1".equals(response.getAccount().getIsSimcardUser())
                                            || "2".equals(response.getAccount().getIsSimcardUser()))) {
                                        tvUserType.setText(R.string.AccountInfo_UserType_SimUser);
                                        bundleExpiryGroup.setVisibility(View.GONE);
                                        bundleStartGroup.setVisibility(View.GONE);
                                        amountLayout.setVisibility(View.GONE);

                                        if ("2".equals(response.getAccount().getIsSimcardUser())) {
                                            tvExpiryDateDesc.setText(R.string.AccountInfo_DescExpiry1957_Label);
                                            tvUserType.setText(R.string.AccountInfo_UserType_SimUser7day);
                                        }

                                        // For SIM users vosValidTime, cut to 10 characters the
                                        // same way, replaces any expireDate text set above.
                                        if (response.getAccount().getVosValidTime() != null && response.getAccount().getVosValidTime().length() >= 10) {
                                            tvExpiryDate.setText(response.getAccount().getVosValidTime().substring(0, 10));
                                        }
                                    } else {
                                        // Non-SIM users get no expiry row; their plans are listed
                                        // instead, and a null planList leaves the list without an
                                        // adapter.
                                        expirydateLayout.setVisibility(View.GONE);
                                        if (response.getPlanList() != null) {
                                            // Appends to myBundle, which starts empty for each
                                            // activity instance, so entries appear once per reply.
                                            myBundle.addAll(response.getPlanList());
                                            bundleList.setAdapter(new AccountItemAdapter(myBundle, AccountInfo.this));
                                        }
                                    }
                                }
                            } else {

                                // A reply that could not be parsed gets the fixed failure text;
                                // title and button are set further down.
                                if (response == null) {
                                    builder.setMessage(R.string.AccountInfo_Fail_GetInfo);
                                }

                                if (response != null && !"0".equals(response.errcode)) {
                                    // These three codes get a dialog whose confirm drops stored
                                    // accounts and leaves the screen; the return stops the generic
                                    // setup below from replacing that confirm listener and showing
                                    // a second dialog.
                                    if ("200".equals(response.errcode)
                                            || "219".equals(response.errcode) || "226".equals(response.errcode)) {
                                        builder.setMessage(response.errmsg);
                                        builder.setTitle(R.string.title_alert);
                                        builder.setPositiveButton(R.string.Common_Text_Confirm,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        dialog.dismiss();
                                                        // these codes drop the stored account; 226 leads to registration, the rest to login
                                                        if ("226".equals(response.errcode)) {
                                                            ManageAccountInfoUtils.removeAllAccount(AccountInfo.this);
                                                            Intent registerIntent = new Intent(AccountInfo.this, Register.class);
                                                            startActivity(registerIntent);
                                                            finish();
                                                        } else {
                                                            ManageAccountInfoUtils.removeAllAccount(AccountInfo.this);
                                                            Intent loginIntent = new Intent(AccountInfo.this, Login.class);
                                                            startActivity(loginIntent);
                                                            finish();
                                                        }
                                                    }
                                                });
                                        builder.create().show();
                                        return;
                                    }else{
                                        // Any other error code shows the server's errmsg in the
                                        // generic dialog.
                                        builder.setMessage(response.errmsg);
                                    }
                                }
                                // Generic alert: confirm only dismisses, leaving the screen with
                                // its layout defaults.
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
                    });
                }
            }).start();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Only the home item is handled, closing the screen; anything else returns false so the
        // framework can handle it.
        if (item.getItemId() == Compatibility.getHomeMenuId()) {
            finish();
            handled = true;
        }

        return handled;
    }

    /**
     * Opens the password editor and finishes this screen, so back from there does not return here.
     */
    class changePwdListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(AccountInfo.this, AccountEditPwd.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Posts transId, source and sessionId to the service prefix and method resources joined by
     * "/", blocking until done; onCreate parses whatever sendPostRequest returns as JSON.
     */
    private String sendGetAccountInfoReq(String sessionid) {
        Map<String, String> params = new HashMap<String, String>();

        // Each request gets a fresh transaction id from NetRequestUtils.
        params.put("transId", NetRequestUtils.GenerateTransId());
        params.put("source", "app");
        params.put("sessionId", sessionid);

        String serviceUrl = getResources().getString(R.string.webservice_url_prefix);
        String method = getResources().getString(R.string.webservice_getaccountinfo);

        return NetRequestUtils.sendPostRequest(serviceUrl + "/" + method, params, "utf-8");
    }


    /**
     * Same request shape as sendGetAccountInfoReq with an extra autoRenew value, sent to the
     * change-auto-renew method resource.
     */
    private String changeBundleAutoRenewReq(String sessionid, String autoRenew) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("transId", NetRequestUtils.GenerateTransId());
        params.put("source", "app");
        params.put("sessionId", sessionid);
        params.put("autoRenew", autoRenew);

        String serviceUrl = getResources().getString(R.string.webservice_url_prefix);
        String method = getResources().getString(R.string.webservice_changeautorenew);

        return NetRequestUtils.sendPostRequest(serviceUrl + "/" + method, params, "utf-8");
    }

    /**
     * Builds one map per plan in myBundle with keys title, img and price; price is currency, a
     * space and the rent fee, e.g. "HKD" and "30" give "HKD 30". A null myBundle yields null
     * rather than an empty list.
     */
    private ArrayList<HashMap<String, Object>> getBundles() {
        ArrayList<HashMap<String, Object>> bundleList = new ArrayList<HashMap<String, Object>>();
        if (myBundle == null) {
            bundleList = null;
        } else {
            for (int i = 0; i < myBundle.size(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("title", myBundle.get(i).getPlanName());
                map.put("img", R.drawable.bundles);
                map.put("price", currency + " " + myBundle.get(i).getRentFee());
                bundleList.add(map);
            }
        }
        return bundleList;
    }


    /**
     * Returns the package versionName, or an empty string if the lookup throws.
     */
    private String getVersion() {
        String version = "";
        try {
            PackageManager pm = this.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
}
