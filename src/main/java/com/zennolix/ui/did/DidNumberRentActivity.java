/*
 * Screen for renting one DID number, either weekly or monthly. onCreate requires a stored session
 * id; without one it opens Login and finishes. Otherwise it loads the DID list on a worker thread,
 * and the handler, which runs on the main thread, installs a DidNumberAdapter and takes the first
 * entry as the choice. Later choices arrive through notifyDidNumberChange into mSelectedDid. Each
 * rent image asks for confirmation, shows a non-cancelable progress dialog, posts the rent request
 * on a worker thread, and sends message 1. The handler then shows a success dialog, a
 * session-error dialog or a general error dialog. Worker threads pass their results to the handler
 * through fields, which the handler reads after the message arrives.
 */
package com.zennolix.ui.did;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zennolix.R;
import com.zennolix.dialog.CustomDialog;
import com.zennolix.login.Login;
import com.zennolix.register.Register;
import com.zennolix.ui.account.AccountsEditList;
import com.zennolix.utils.ManageAccountInfoUtils;
import com.zennolix.utils.NetRequestUtils;
import com.zennolix.utils.PreferencesWrapper;
import com.zennolix.utils.ResponseEntity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class DidNumberRentActivity extends SherlockFragmentActivity
implements DidNumberAdapter.DidNumChangeListener{
    /**
     * Set in onCreate and cleared in onDestroy; getInstance returns it.
     */
    private static DidNumberRentActivity instance = null;

    /**
     * Read once in onCreate and sent by both the list request and the rent request.
     */
    private String sessionid;

    private ImageView iv_week_did;
    private ImageView iv_month_did;

    /**
     * The DID that rentDidNum sends. It is set to the first entry when a list loads and changed by
     * adapter clicks; while it is null, no didId is posted.
     */
    private DidNumbersListResponse.DidListBean mSelectedDid;
    public CustomDialog.Builder nobtnbuilder = new CustomDialog.Builder(this,true); // 不带按钮
    /**
     * Replaced by a fresh Builder before each dialog, so the message and buttons of a previous
     * dialog do not carry over.
     */
    public CustomDialog.Builder builder = new CustomDialog.Builder(this);
    public CustomDialog progressDialog = null;

    /**
     * Written by a worker thread just before it sends its message, and read by the handler when
     * that message arrives.
     */
    private ResponseEntity rentDidResult;
    private DidNumbersListResponse didListResult;
    private Handler mDidListHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message dismisses the dialog, including the list result (message 2), so
            // progressDialog must exist before the first message; onCreate creates it before
            // calling requestData.
            progressDialog.dismiss();
            builder = new CustomDialog.Builder(DidNumberRentActivity.this);
            switch (msg.what) {
                case 0:
                case 1:
                    // Only errcode "0" counts as success. A null result, as Gson gives for a null
                    // or empty body and the worker sets for an unparseable one, goes to the
                    // failure branches.
                    if (rentDidResult == null || "".equals(rentDidResult) || !"0".equals(rentDidResult.errcode)) {
                        // For errcodes 200, 219 and 226, confirming clears all stored accounts and
                        // leaves this screen: 226 goes to Register, and the other two go to Login.
                        if (rentDidResult != null && ("200".equals(rentDidResult.errcode)
                                || "219".equals(rentDidResult.errcode)
                                || "226".equals(rentDidResult.errcode))) {
                            builder.setMessage(rentDidResult.errmsg);
                            builder.setTitle(R.string.title_alert);
                            builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if ("226".equals(rentDidResult.errcode)) {
                                        ManageAccountInfoUtils.removeAllAccount(DidNumberRentActivity.this);
                                        Intent intent = new Intent(DidNumberRentActivity.this,Register.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        ManageAccountInfoUtils.removeAllAccount(DidNumberRentActivity.this);
                                        Intent intent = new Intent(DidNumberRentActivity.this,Login.class);
                                        startActivity(intent);
                                        finish();
                                    }

                                }
                            });
                            builder.create().show();
                        }else {
                            // no response body when the request failed
                            if (rentDidResult != null) {
                                builder.setMessage(rentDidResult.errmsg);
                            }
                            builder.setTitle(R.string.title_alert);
                            builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    }else{  // 成功
                        // On success the list reloads from page 1 straight away, while the dialog
                        // is still showing. Confirming then opens AccountsEditList with isFromDid
                        // set to true and closes this screen.
                        pageNum = 1;
                        requestData();
                        builder.setMessage(R.string.Success_rendDid_Tips);
                        builder.setTitle(R.string.title_alert);
                        builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                Intent intent = new Intent();
                                intent.putExtra("isFromDid", true);
                                intent.setClass(DidNumberRentActivity.this, AccountsEditList.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        builder.create().show();
                    }


                    break;
                case 2:
                    // The DID list: the first number starts selected, as in the adapter.
                    if (didListResult != null && "0".equals(didListResult.errcode) && didListResult.getDidList() != null) {
                        ListView lv_did = (ListView) findViewById(R.id.lv_did);
                        // A new adapter for each load, whose own selection starts at row 0.
                        // Setting mSelectedDid to the same entry keeps the checked row and the DID
                        // that will be rented in step until the user picks another.
                        lv_did.setAdapter(new DidNumberAdapter(DidNumberRentActivity.this, didListResult.getDidList(), DidNumberRentActivity.this));
                        mSelectedDid = didListResult.getDidList().isEmpty() ? null : didListResult.getDidList().get(0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public static DidNumberRentActivity getInstance(){
        return instance;
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_did_number_rent);

        instance = this;

        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.did_number_rent));
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        iv_week_did = (ImageView)findViewById(R.id.iv_week_did);
        iv_month_did = (ImageView)findViewById(R.id.iv_month_did);

        // 获取活跃用户数据
        PreferencesWrapper prefsWrapper = new PreferencesWrapper(this);
        sessionid = prefsWrapper.getPreferenceStringValue("sessionid");

        // Without a session id nothing is requested and neither rent image gets a click listener.
        if (sessionid == null || "".equals(sessionid)) {
                Intent intent = new Intent(this, Login.class);
                startActivity(intent);
                finish();
        }else {
            nobtnbuilder.setMessage(R.string.Common_Loading_Context);
            nobtnbuilder.setTitle(R.string.Common_Loading_Title);
            // Built but not shown for the first load; it exists so that the handler's dismiss has
            // a dialog when the list result arrives.
            progressDialog = nobtnbuilder.create();

            requestData();
            // The monthly rent button, which sends rentType "2". The weekly handler below differs
            // only in sending "1".
            iv_month_did.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    builder = new CustomDialog.Builder(DidNumberRentActivity.this);
                    builder.setMessage(R.string.Bundle_Confirm_DID_Purchase);
                    builder.setTitle(R.string.title_alert);
                    builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            nobtnbuilder.setMessage(R.string.Common_Loading_Context);
                            nobtnbuilder.setTitle(R.string.Common_Loading_Title);
                            progressDialog = nobtnbuilder.create();
                            // Non-cancelable, so it stays up until the handler dismisses it on
                            // message 1.
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            new Thread(){
                                @Override
                                public void run() {
                                    super.run();
                                    Gson gson = new Gson();
                                    try {
                                        rentDidResult = gson.fromJson(rentDidNum(sessionid, "2"), ResponseEntity.class);
                                    } catch (JsonSyntaxException e) {
                                        rentDidResult = null; // an error page in place of JSON
                                    }
                                    // Sent after both a parsed result and a caught parse failure,
                                    // so the handler then reports either outcome.
                                    mDidListHandler.sendEmptyMessage(1);
                                }
                            }.start();
                        }
                    });
                    builder.setNegativeButton(R.string.Common_Text_Cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });

            // The weekly rent button, which sends rentType "1".
            iv_week_did.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    builder = new CustomDialog.Builder(DidNumberRentActivity.this);
                    builder.setMessage(R.string.Bundle_Confirm_DID_Purchase);
                    builder.setTitle(R.string.title_alert);
                    builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            nobtnbuilder.setMessage(R.string.Common_Loading_Context);
                            nobtnbuilder.setTitle(R.string.Common_Loading_Title);
                            progressDialog = nobtnbuilder.create();
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            new Thread(){
                                @Override
                                public void run() {
                                    super.run();
                                    Gson gson = new Gson();
                                    try {
                                        rentDidResult = gson.fromJson(rentDidNum(sessionid, "1"), ResponseEntity.class);
                                    } catch (JsonSyntaxException e) {
                                        rentDidResult = null; // an error page in place of JSON
                                    }
                                    mDidListHandler.sendEmptyMessage(1);
                                }
                            }.start();
                        }
                    });
                    builder.setNegativeButton(R.string.Common_Text_Cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });


        }
    }

    /**
     * Paging values sent by getDidNumbers. This class sets pageNum only to 1, so each load asks
     * for the first 20 entries.
     */
    private int pageNum = 1;
    private int pageSize = 20;
    /**
     * Runs the blocking POST off the main thread and hands the parsed result to the handler as
     * message 2. A parse failure leaves didListResult null, and the handler then keeps the current
     * list.
     */
    private void requestData(){
        new Thread(){
            @Override
            public void run() {
                try {
                    didListResult = new Gson().fromJson(getDidNumbers(sessionid), DidNumbersListResponse.class);
                } catch (JsonSyntaxException e) {
                    didListResult = null; // an error page in place of JSON
                }
                mDidListHandler.sendEmptyMessage(2);
            }
        }.start();
    }

    /**
     * Posts a rent request for the current session and the selected DID, and returns the raw
     * response body. type "1" is weekly and "2" is monthly. It is called here only from worker threads.
     */
    private String rentDidNum(String sessionid, String type){
        Map<String, String> map = new HashMap<String, String>();
        map.put("transId", NetRequestUtils.GenerateTransId());
        map.put("source", "app");
        map.put("sessionId", sessionid);
        map.put("rentType", type); // 1: 按周租用 2：按月租用
        if (mSelectedDid != null) {
            // The int id is sent as its decimal string; for example, didId 17 becomes "17".
            map.put("didId", "" + mSelectedDid.getDidId());
        }
        String requestUrlPrefix = getResources().getString(
                R.string.webservice_url_prefix);
        String methodName = getResources().getString(
                R.string.webservice_rent_onedid);
        // The endpoint is the prefix and the method name from string resources, joined by a single
        // slash.
        String url = requestUrlPrefix + "/" + methodName;

        return NetRequestUtils.sendPostRequest(
                url, map, "utf-8");
    }
    @Override
    public void notifyDidNumberChange(DidNumbersListResponse.DidListBean didnumber) {
        // Records the choice that rentDidNum sends.
        mSelectedDid = didnumber;
    }
    /**
     * Posts the paged list query for the session and returns the raw response body. Its only
     * caller here is requestData's worker thread.
     */
    private String getDidNumbers(String sessionid){
        Map<String, String> map = new HashMap<String, String>();
        map.put("transId", NetRequestUtils.GenerateTransId());
        map.put("source", "app");
        map.put("sessionId", sessionid);
        map.put("pageNum", ""+pageNum);
        map.put("pageSize", ""+pageSize);
        String requestUrlPrefix = getResources().getString(
                R.string.webservice_url_prefix);
        String methodName = getResources().getString(
                R.string.webservice_did_number_list);
        String url = requestUrlPrefix + "/" + methodName;

        return NetRequestUtils.sendPostRequest(
                url, map, "utf-8");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference that onCreate set.
        instance = null;
    }
}
