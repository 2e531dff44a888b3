/*
 * Shows the bundle plans of a logged-in user in one list. onCreate sends users with no session to
 * Login. Otherwise it shows a loading dialog and starts a worker thread that posts the session to
 * the bundle groups web service, parses the reply with Gson into groupResponse and signals
 * mBundleHandler. On the main thread, the handler either splits the groups into the static globe,
 * smart and others lists and calls updateListView, or shows an alert, which for session error
 * codes also clears stored accounts and opens Register or Login.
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
import com.actionbarsherlock.view.MenuItem;
import com.zennolix.R;
import com.zennolix.dialog.CustomDialog;
import com.zennolix.login.Login;
import com.zennolix.register.MyApplication;
import com.zennolix.register.Register;
import com.zennolix.utils.Compatibility;
import com.zennolix.utils.ManageAccountInfoUtils;
import com.zennolix.utils.NetRequestUtils;
import com.zennolix.utils.PreferencesWrapper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bundles extends SherlockFragmentActivity {
    /**
     * Points at the running screen only from the end of a logged-in onCreate until onDestroy; a
     * screen sent to Login never sets it.
     */
    public static Bundles mInstance;
    private ListView smart_list;
    private ListView globe_list;
    private ListView other_list;
    /**
     * Replaced by a fresh builder in onCreate once a session exists, and reused by the handler for
     * every alert.
     */
    public CustomDialog.Builder builder = new CustomDialog.Builder(Bundles.this);
    private BundleIitemAdapter bundleIitemAdapter;
    private List<BundleObject> allBundles = new ArrayList<>();
    /**
     * This default is always overwritten in onCreate from the currency string resource.
     */
    private String currency = "HKD";
    private BundleGroupsResponse groupResponse;

    private String bundleName = "Bundles";
    public CustomDialog.Builder nobtnbuilder = new CustomDialog.Builder(Bundles.this, true);
    public CustomDialog progressDialog = null;
    /**
     * These lists are static, so the last successful load is shared across instances. The handler
     * assigns new lists rather than clearing these, so a reference taken earlier keeps the old
     * contents.
     */
    public static List<BundleObject> globeBundles = new ArrayList<>();
    public static List<BundleObject> smartBundles = new ArrayList<>();
    public static List<BundleObject> othersBundles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bundles);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.Bundles);
        ((ImageView) this.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setTextColor(getResources().getColor(R.color.white));
        globe_list = (ListView) this.findViewById(R.id.globe_list);
        currency =getResources().getString(R.string.currency);
        final String sessionId = new PreferencesWrapper(getApplicationContext()).getPreferenceStringValue("sessionid");

        // A missing or empty session id stops setup here: no request is sent, and no dialog or
        // click listener is set up.
        if (sessionId == null || "".equals(sessionId)) {
            Intent intent = new Intent(Bundles.this, Login.class);
            Bundles.this.startActivity(intent);
            Bundles.this.finish();
        } else {
            builder = new CustomDialog.Builder(Bundles.this);
            if (Build.VERSION.SDK_INT > 9) {

                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            // The loading dialog comes from nobtnbuilder and stays up until the handler dismisses
            // it.
            nobtnbuilder.setMessage(R.string.Common_Loading_Context);
            nobtnbuilder.setTitle(R.string.Common_Loading_Title);
            progressDialog = nobtnbuilder.create();
            progressDialog.show();

            // load the bundle groups off the UI thread, then hand over to mBundleHandler
            new Thread() {
                public void run() {
                    super.run();
                    Gson gson = new Gson();
                    // The request runs on this thread. The message sent next makes the handler
                    // read groupResponse only after it is written. A null body, or one that is not
                    // JSON, gives a null response, which the handler reports as a failed load.
                    try {
                        groupResponse = gson.fromJson(getBundleGroups(sessionId), BundleGroupsResponse.class);
                    } catch (JsonSyntaxException e) {
                        groupResponse = null;
                    }
                    mBundleHandler.sendEmptyMessage(0);
                }

            }.start();

            // This listener and mInstance are set after the thread starts but before the reply is
            // handled. onCreate runs on the main thread, which processes mBundleHandler's message
            // only after onCreate returns.
            globe_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes allBundles, the same list the adapter shows, so row and
                    // plan always match. Without a stored phone number the user goes to Login, and
                    // this screen stays open.
                    String phonenumber = new PreferencesWrapper(getApplicationContext()).getPreferenceStringValue("phonenumber");
                    if (phonenumber == null || "".equals(phonenumber)) {
                        Intent intent = new Intent(Bundles.this, Login.class);
                        Bundles.this.startActivity(intent);
                    } else {
                        Intent intent = new Intent(Bundles.this, BundlesDetail.class);
                        Bundle bl = new Bundle();
                        bl.putSerializable("item", allBundles.get(position));
                        intent.putExtras(bl);
                        Bundles.this.startActivity(intent);
                    }
                }
            });

            mInstance = this;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mInstance = null;
    }

    /**
     * The handler is created on the main thread while the activity is built, so handleMessage runs
     * there and may touch views and dialogs. The message carries no data; the result is read from
     * groupResponse.
     */
    private Handler mBundleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A screen closed while the request ran has no window left for the dialogs.
            if (isFinishing()) {
                return;
            }
            // Otherwise the loading dialog is dismissed whatever the outcome.
            progressDialog.dismiss();
            // Only an errcode of "0" counts as success.
            if (groupResponse != null && !"".equals(groupResponse) && "0".equals(groupResponse.errcode)) {
                // Group names "Globe" and "Smart" are matched exactly, case included. Any other
                // name fills othersBundles, so when there are several such groups the last one
                // wins. A kind this reply lacks is left empty.
                globeBundles = new ArrayList<>();
                smartBundles = new ArrayList<>();
                othersBundles = new ArrayList<>();
                for (BundleGroupsResponse.PlanListBean group : groupResponse.getPlanList()) {
                    if("Globe".equals(group.getGrpName())){
                        globeBundles = group.getPlans();
                    }else if("Smart".equals(group.getGrpName())){
                        smartBundles = group.getPlans();
                    }else{
                        othersBundles = group.getPlans();
                    }
                }

                updateListView();
            }else if(groupResponse!=null && ("200".equals(groupResponse.errcode) || "219".equals(groupResponse.errcode) || "226".equals(groupResponse.errcode))){
                // session problems: drop the account and send the user to register or log in again
                builder.setMessage(groupResponse.errmsg);
                builder.setTitle(R.string.title_alert);
                builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if("226".equals(groupResponse.errcode)){
                            ManageAccountInfoUtils.removeAllAccount(Bundles.this);
                            Intent register = new Intent(Bundles.this, Register.class);
                            startActivity(register);
                            finish();
                        }else{
                            ManageAccountInfoUtils.removeAllAccount(Bundles.this);
                            Intent intent = new Intent(Bundles.this, Login.class);
                            Bundles.this.startActivity(intent);
                            Bundles.this.finish();
                        }
                    }
                });
                builder.create().show();
            } else {
                // Reached for a null reply (no body or bad JSON) and for any errcode other than
                // the four above. The alert only closes itself, and the list stays empty.
                builder.setMessage(R.string.FailLoad_Bundle_List);
                builder.setTitle(R.string.title_alert);
                builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    };

    /**
     * Rebuilds allBundles in place and gives the list a new adapter over it. Without a "list"
     * extra the rows run globe plans first, then smart, then others, so position 0 is the first
     * Globe plan when that group has any.
     */
    private void updateListView() {
        allBundles.clear();
        // Opened from a group of BundleGroupsActivity: only that group's plans.
        List<BundleObject> groupPlans = (List<BundleObject>) getIntent().getSerializableExtra("list");
        if (groupPlans != null) {
            allBundles.addAll(groupPlans);
        } else {
            allBundles.addAll(globeBundles);
            allBundles.addAll(smartBundles);
            allBundles.addAll(othersBundles);
        }
        globe_list.setAdapter(new BundleIitemAdapter(allBundles, Bundles.this, ""));
    }

    private ArrayList<HashMap<String, Object>> getBundles() {
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        return list;
    }

    /**
     * Runs on the worker thread, and its return value goes straight to Gson. The map holds a fresh
     * transId for each call, source "app", the app version and the session id. These are posted
     * UTF-8 to the resource prefix and method name joined by a slash.
     */
    private String getBundleGroups(String sessionid){
        Map<String, String> map = new HashMap<String, String>();
        map.put("transId", NetRequestUtils.GenerateTransId());
        map.put("source", "app");
        map.put("appversion", MyApplication.getAppVersionName());
        map.put("sessionId", sessionid);

        String urlPrefix = getResources().getString(R.string.webservice_url_prefix);
        String methodStr = getResources().getString(R.string.webservice_bundles_group);

        return NetRequestUtils.sendPostRequest(urlPrefix + "/" + methodStr, map, "utf-8");
    }

    /**
     * Only the home item is handled, by closing the screen; returning false leaves every other
     * item unhandled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Compatibility.getHomeMenuId()) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Orders plans by rentFee as numbers, ascending, so "9.5" sorts before "10", which a string
     * compare would reverse. Equal fees and NaN give 0, and a null or non-numeric fee throws from
     * Float.valueOf.
     */
    public final static class ComparatorValues implements Comparator<BundleObject> {
        @Override
        public int compare(BundleObject obj1, BundleObject obj2) {
            float m1 = Float.valueOf(obj1.getRentFee());
            float m2 = Float.valueOf(obj2.getRentFee());


            int result = 0;

            if (m1 > m2) {
                result = 1;
            }

            if (m1 < m2) {
                result = -1;
            }
            return result;
        }
    }

}
