/*
 * Lets the signed-in user send part of their account balance to another phone number. On creation
 * it shows any balance and per-transfer limit carried by the launching intent, then starts a
 * background role query whose reply, posted to transerHandler with arg1 set to 1, overwrites those
 * limits. The confirm button checks the typed amount and the twice-entered number against the
 * limits and the user's own number, asks for confirmation, then posts the transfer on another
 * thread; that reply arrives with arg1 set to 0 and picks the result dialog. The click handler and
 * the transfer thread share the amount and phonenum fields, and one builder serves every alert.
 */
package com.zennolix.ui.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.zennolix.R;
import com.zennolix.dialog.CustomDialog;
import com.zennolix.utils.NetRequestUtils;
import com.zennolix.utils.PreferencesWrapper;
import com.zennolix.utils.ResponseEntity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity's fields are filled in onCreate, read by the confirm handler and worker threads,
 * and updated by transerHandler on the main thread.
 */
public class TransferAccountsActivity  extends SherlockActivity {
    private EditText et_amount;
    private EditText et_phone;
    private EditText et_phone_anain;
    private TextView tv_balance;
    private TextView tv_transfer_balance;
    private Button btn_confirm;
    /**
     * Stays at 1000 until the intent extra or a successful role reply replaces it; amounts above
     * it fail with over_account.
     */
    private double mAccountBalance = 1000;
    /**
     * Checked after mAccountBalance, so over_account wins when both are exceeded: with balance 500
     * and limit 200, an amount of 600 gives over_account and 300 gives over_transfer.
     */
    private double mTransferBalance = 1000;

    /**
     * Overwritten on every confirm click; sendTransferAccount reads amount and phonenum later from
     * the worker thread, so they hold the values from the click that led to the confirmation.
     */
    private String amount;
    private String phonenum;
    private String phonenumagain;
    /**
     * Built with the two-argument constructor and a loading message; it only serves to create
     * progressDialog.
     */
    public CustomDialog.Builder nobtnbuilder;

    private ResponseEntity mResponse;
    private RoleResponse mRoleResponse;
    /**
     * Shared by every alert; each use sets message, title and positive button again before create,
     * so nothing from the previous alert carries over.
     */
    public CustomDialog.Builder builder;
    /**
     * Used only for the final confirmation, the one dialog here with a cancel button.
     */
    private CustomDialog.Builder buttomDialog;
    /**
     * Created and shown when the transfer is confirmed, dismissed by transerHandler when the
     * transfer reply arrives.
     */
    public CustomDialog progressDialog = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content to the window.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_transfer_account);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.transfer_accountsMenu);
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        builder = new CustomDialog.Builder(this);
        buttomDialog = new CustomDialog.Builder(this);
        et_amount = (EditText) findViewById(R.id.et_amount);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_phone_anain = (EditText) findViewById(R.id.et_phone_anain);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_transfer_balance = (TextView) findViewById(R.id.tv_transfer_balance);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        nobtnbuilder = new CustomDialog.Builder(this, true);
        nobtnbuilder.setMessage(R.string.Common_Loading_Context);
        nobtnbuilder.setTitle(R.string.Common_Loading_Title);
        // phone is the user's own number, the stored country code followed by the stored phone
        // number, e.g. "86" and "1380000" give "861380000"; the confirm handler compares the typed
        // recipient against this exact string.
        this.prefs = new PreferencesWrapper(this);
        phone = prefs.getPreferenceStringValue("countrycode") + prefs.getPreferenceStringValue("phonenumber");

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is read fresh on each click into the shared fields.
                amount = et_amount.getText().toString();
                phonenum = et_phone.getText().toString();
                phonenumagain = et_phone_anain.getText().toString();
                // Checks run in a fixed order: empty amount, non-positive amount, over balance,
                // over limit, an empty phone field, mismatched phones, own number; the first that
                // fails shows its alert, and only when all pass does the confirmation appear.
                if (TextUtils.isEmpty(amount)) {
                    builder.setMessage(R.string.transfer_amount);
                    builder.setTitle(R.string.title_alert);
                    builder.setPositiveButton(R.string.Common_Text_Confirm,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    CustomDialog dialog = builder.create();
                    dialog.show();
                } else {
                    // The amount watcher keeps the text to at most two decimals and turns a lone
                    // "." into "0.", which shapes what reaches this parse.
                    double amountValue = Double.valueOf(amount);
                    // Zero reuses the same transfer_amount message as an empty field.
                    if (amountValue <= 0.0) {
                        builder.setMessage(R.string.transfer_amount);
                        builder.setTitle(R.string.title_alert);
                        builder.setPositiveButton(R.string.Common_Text_Confirm,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        CustomDialog dialog = builder.create();
                        dialog.show();
                    } else if (amountValue > mAccountBalance) {
                        builder.setMessage(R.string.over_account);
                        builder.setTitle(R.string.title_alert);
                        builder.setPositiveButton(R.string.Common_Text_Confirm,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        CustomDialog dialog = builder.create();
                        dialog.show();
                    } else if (amountValue > mTransferBalance) {
                        builder.setMessage(R.string.over_transfer);
                        builder.setTitle(R.string.title_alert);
                        builder.setPositiveButton(R.string.Common_Text_Confirm,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        CustomDialog dialog = builder.create();
                        dialog.show();
                    } else if (TextUtils.isEmpty(phonenum) || TextUtils.isEmpty(phonenumagain)) {
                        builder.setMessage(R.string.input_receivables);
                        builder.setTitle(R.string.title_alert);
                        builder.setPositiveButton(R.string.Common_Text_Confirm,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        CustomDialog dialog = builder.create();
                        dialog.show();
                    } else if (!phonenum.equals(phonenumagain)) {
                        builder.setMessage(R.string.twice_diffent);
                        builder.setTitle(R.string.title_alert);
                        builder.setPositiveButton(R.string.Common_Text_Confirm,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        CustomDialog dialog = builder.create();
                        dialog.show();
                    } else if(phonenum.equals(phone)){
                        builder.setMessage(R.string.myself_hint);
                        builder.setTitle(R.string.title_alert);
                        builder.setPositiveButton(R.string.Common_Text_Confirm,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        CustomDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        buttomDialog.setTitle(R.string.title_alert);
                        // The message shows amountValue as a double, so typed "50" reads "50.0"
                        // here while the request sends the typed "50".
                        buttomDialog.setMessage(getString(R.string.transfer_hint, "" + amountValue, phonenum));
                        buttomDialog.setPositiveButton(R.string.Common_Text_Confirm,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The progress dialog is shown on the main thread before
                                        // the worker starts, and transerHandler dismisses it.
                                        progressDialog = nobtnbuilder.create();
                                        progressDialog.show();
                                        // The network call runs off the main thread; its reply
                                        // goes back through transerHandler because views may only
                                        // be touched on the main thread.
                                        new Thread(new Runnable() {
                                            public void run() {
                                                // If the request throws, res stays empty. Gson then
                                                // parses it to null, and the handler shows the error.
                                                String res = "";
                                                try {
                                                    res = sendTransferAccount();
                                                } catch (Exception e) {
                                                }
                                                Message msg = new Message();
                                                // arg1 0 tells transerHandler this is the transfer
                                                // reply.
                                                msg.arg1 = 0;
                                                Bundle bundle = new Bundle();
                                                bundle.putString("res", res);
                                                msg.setData(bundle);
                                                transerHandler.sendMessage(msg);
                                            }
                                        }).start();
                                        // Only the confirmation closes here; the progress dialog
                                        // stays until the reply arrives.
                                        dialog.dismiss();
                                    }
                                });
                        buttomDialog.setNegativeButton(R.string.cancel,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();

                                    }
                                });
                        // Cancel just closes the dialog, so no request is sent and the fields keep
                        // their values.
                        CustomDialog dialog = buttomDialog.create();
                        dialog.show();
                    }
                }
            }
        });
        // The intent's role, when present, gives initial values so the screen shows limits before
        // the role query answers.
        RoleResponse role = (RoleResponse) getIntent().getSerializableExtra("role");
        if (role != null) {
            // An empty amount clears the label but leaves mAccountBalance at its current value,
            // 1000 at this point.
            if (!TextUtils.isEmpty(role.amount)) {
                tv_balance.setText(getString(R.string.account_balance) + role.amount);
                mAccountBalance = Double.valueOf(role.amount);
            } else {
                tv_balance.setText("");
            }
            if (!TextUtils.isEmpty(role.transAmoutLimit)) {
                // transfer_balance is a format string taking the limit as its argument, unlike
                // account_balance, which is prefixed.
                tv_transfer_balance.setText(getString(R.string.transfer_balance, role.transAmoutLimit));
                mTransferBalance = Double.valueOf(role.transAmoutLimit);
            } else {
                tv_transfer_balance.setText("");
            }
        }

        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts the decimals to two: for "12.345" the length is 6 and the dot is at 2, so
                // 6-1-2=3 exceeds 2 and the text becomes the first 5 characters, "12.34".
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        // setText triggers this watcher again with the shortened text, which then
                        // passes every check.
                        et_amount.setText(s);
                        et_amount.setSelection(s.length());
                    }
                }
                // substring(0) is the whole trimmed string, so this matches only a lone "."; it
                // becomes "0." with the cursor after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    et_amount.setText(s);
                    et_amount.setSelection(2);
                }

                // A leading zero followed by anything but a dot is cut back to "0", e.g. typing
                // "07" leaves "0"; s may already hold the value rebuilt above.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        // As above, setText re-enters the watcher with the single "0".
                        et_amount.setText(s.subSequence(0, 1));
                        et_amount.setSelection(1);
                    }                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // launch the role info request
        Thread roleThread = new Thread(new Runnable() {
            // Runs once per onCreate; an exception leaves res empty, which Gson turns into null,
            // so the handler leaves the current values as they are.
            public void run() {
                String res = "";
                try {
                    res = sendRoleInfoRequest();
                } catch (Exception e) {
                }
                Message msg = new Message();
                // arg1 1 sends this reply to the role branch of transerHandler.
                msg.arg1 = 1;
                Bundle bundle = new Bundle();
                bundle.putString("res", res);
                msg.setData(bundle);
                transerHandler.sendMessage(msg);
            }
        });
        roleThread.start();
    }

    /**
     * Posts transId, source and sessionId to the prefix URL joined by "/" to the queryrole method
     * name, and returns the raw response body.
     */
    private String sendRoleInfoRequest() {
        PreferencesWrapper prefsUtil =
                new PreferencesWrapper(this);
        String sessionId = prefsUtil.getPreferenceStringValue("sessionid");
        // Construct data
        Map<String, String> map = new HashMap<String, String>();
        // A new transaction id is generated for every request.
        map.put("transId", NetRequestUtils.GenerateTransId());
        map.put("source", "app");
        map.put("sessionId", sessionId);
        String serviceUrl = this.getResources().getString(R.string.webservice_url_prefix);
        String method = this.getResources().getString(R.string.webservice_queryrole);
        return NetRequestUtils.sendPostRequest(serviceUrl + "/" + method, map, "utf-8");
    }

    /**
     * Reads phonenum and amount as they were stored at the last confirm click. The amount is sent
     * as the typed string, not the parsed double.
     */
    private String sendTransferAccount() {
        PreferencesWrapper prefsUtil =
                new PreferencesWrapper(this);
        // The session id comes from preferences on each call, not from the field prefs.
        String sessionId = prefsUtil.getPreferenceStringValue("sessionid");
        // Construct data
        Map<String, String> map = new HashMap<String, String>();
        map.put("transId", NetRequestUtils.GenerateTransId());
        map.put("source", "app");
        map.put("sessionId", sessionId);
        // rcvPhone is the recipient number as typed, after it matched the second field.
        map.put("rcvPhone", phonenum);
        map.put("amount", amount);
        String serviceUrl = this.getResources().getString(R.string.webservice_url_prefix);
        String method = this.getResources().getString(R.string.webservice_transfer_account);
        return NetRequestUtils.sendPostRequest(serviceUrl + "/" + method, map, "utf-8");
    }
    /**
     * Set in onCreate from preferences and read by the self-transfer check.
     */
    String phone;
    PreferencesWrapper prefs;
    /**
     * Created while the activity is built on the main thread, so the no-argument Handler binds to
     * that thread's looper and its messages run there; arg1 0 means a transfer reply, any other
     * value a role reply.
     */
    private Handler transerHandler = new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 0) {
                // The progress dialog is closed first, whatever the outcome.
                progressDialog.dismiss();
                Gson gson = new Gson();
                mResponse = gson.fromJson(msg.getData().getString("res"),
                        ResponseEntity.class);
                // empty response when the request failed
                if (mResponse == null) {
                    builder.setMessage(R.string.Common_Error_Text);
                    builder.setTitle(R.string.title_alert);
                    builder.setPositiveButton(R.string.Common_Text_Confirm,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                    return;
                }
                // On errcode "0" the success alert finishes the activity when it is dismissed;
                // every other errcode shows the server's errmsg instead.
                if (mResponse.errcode.equals("0")) {
                    //transfer success
                    builder.setMessage(R.string.transer_success);
                    builder.setTitle(R.string.title_alert);
                    builder.setPositiveButton(R.string.Common_Text_Confirm,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    CustomDialog dialog = builder.create();
                    // The listener runs however the dialog is dismissed, so the screen closes even
                    // if the button is not pressed.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    dialog.show();

                } else if (mResponse.errcode.equals("4")) {
                    //transfer failed
                    builder.setMessage(mResponse.errmsg);
                    // Code "4" is handled exactly like the final else branch, showing errmsg.
                    builder.setTitle(R.string.title_alert);
                    builder.setPositiveButton(R.string.Common_Text_Confirm,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    CustomDialog dialog = builder.create();
                    dialog.show();
                } else {
                    //transfer failed
                    builder.setMessage(mResponse.errmsg);
                    builder.setTitle(R.string.title_alert);
                    builder.setPositiveButton(R.string.Common_Text_Confirm,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    CustomDialog dialog = builder.create();
                    dialog.show();
                }
            } else {
                // handle role balance
                Gson gson = new Gson();
                // An empty role reply parses to null and skips the update below.
                mRoleResponse = gson.fromJson(msg.getData().getString("res"),
                        RoleResponse.class);
                // Only errcode "0" updates the screen; any other code leaves the intent's values
                // or the 1000 defaults in place.
                if (mRoleResponse != null && mRoleResponse.errcode.equals("0")) {
                    if (!TextUtils.isEmpty(mRoleResponse.amount)) {
                        tv_balance.setText(getString(R.string.account_balance) + mRoleResponse.amount);
                        mAccountBalance = Double.valueOf(mRoleResponse.amount);
                    } else {
                        tv_balance.setText("");
                        // Unlike the intent path, an empty amount here sets the balance to 0, so
                        // every positive amount then fails with over_account.
                        mAccountBalance =0;
                    }
                    if (!TextUtils.isEmpty(mRoleResponse.transAmoutLimit)) {
                        tv_transfer_balance.setText(getString(R.string.transfer_balance, mRoleResponse.transAmoutLimit));
                        mTransferBalance = Double.valueOf(mRoleResponse.transAmoutLimit);
                    } else {
                        tv_transfer_balance.setText("");
                        // Likewise a missing limit sets 0, so any amount within the balance then
                        // fails with over_transfer.
                        mTransferBalance =0;
                    }
                }
            }
        }
    };
}
