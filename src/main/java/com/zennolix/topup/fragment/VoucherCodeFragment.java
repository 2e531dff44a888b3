/*
 * Lets the user redeem a voucher code. A tap checks that the field is filled and that a session id
 * is stored, then asks for confirmation. Confirming posts the code on a new thread, and
 * topupHandler, back on the UI thread, parses the JSON reply and shows the outcome dialog. Success
 * leads to AccountInfo, while three error codes clear all stored accounts and open Login or
 * Register. Every dialog is built from the shared builder field, so button settings stay on it
 * until it is replaced. TimerCount and mDelayHandler only change the button's text, colour and
 * clickability.
 */
package com.zennolix.topup.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;
import com.zennolix.R;
import com.zennolix.dialog.CustomDialog;
import com.zennolix.login.Login;
import com.zennolix.register.Register;
import com.zennolix.topup.TopUpResponse;
import com.zennolix.ui.account.AccountInfo;
import com.zennolix.utils.ManageAccountInfoUtils;
import com.zennolix.utils.NetRequestUtils;
import com.zennolix.utils.PreferencesWrapper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class VoucherCodeFragment extends SherlockFragment{

    /**
     * Static, so one timer is shared by all instances of this fragment; onFinish writes through
     * this field rather than through the instance.
     */
    public  static TimerCount timer;
    /**
     * Filled in onCreateView from a string resource; Long.parseLong throws NumberFormatException
     * if that resource is not a whole number.
     */
    private long timerseconds;

    private EditText edtVouchercode = null;
    /**
     * Shared by every dialog here. It is replaced in onCreateView and after each reply, so that
     * earlier button settings are dropped.
     */
    public CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
    public Button btnTopUp = null;

    /**
     * Bound to the looper of the thread that builds the fragment, so the worker thread reaches the
     * UI through it; msg.obj carries the raw response body.
     */
    private Handler topupHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The user may have left before the reply: a detached fragment has no resources.
            if (getActivity() == null) {
                return;
            }
            String res = (String) msg.obj;
            Gson gson = new Gson();

            // Cancels any pending countdown tick, which would otherwise overwrite the button text
            // set just below.
            mDelayHandler.removeMessages(0);
            btnTopUp.setClickable(true);
            btnTopUp.setText(getString(R.string.Text_Redeem_Voucher));
            // A fresh builder, so the confirm dialog's Cancel button does not carry over.
            builder = new CustomDialog.Builder(getActivity());

            TopUpResponse parsed = null;
            try {
                parsed = gson.fromJson(res, TopUpResponse.class);
            } catch (JsonSyntaxException e) {
            }
            final TopUpResponse response = parsed;

            // Gson returns null for a null or empty body, and malformed JSON (an error page) is
            // taken as null too. That case shows the generic failure text.
            if (response == null) {
            	builder.setMessage(R.string.TopUpCard_Fail_Tips);
            }
            // An errcode of "0" counts as success; any other value shows the server's errmsg,
            // unless it is one of the three codes handled below.
            if (response != null && "0".equals(response.errcode)) {
            	builder.setMessage(R.string.TopUpCard_Success_Tips);
            }
            if (response != null && !"0".equals(response.errcode)) {
            	
            	// For 200, 219 and 226, confirming clears all stored accounts and finishes the
            	// activity. 226 then opens Register, the other two open Login. The early return
            	// keeps the generic dialog below from being built as well.
            	if ("200".equals(response.errcode)
    					|| "219".equals(response.errcode)
    					|| "226".equals(response.errcode)) {
            		builder.setMessage(response.errmsg);
            		builder.setTitle(R.string.title_alert);
                    builder.setPositiveButton(R.string.Common_Text_Confirm,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if ("226".equals(response.errcode)) {
                						ManageAccountInfoUtils.removeAllAccount(getActivity());
                						Intent register = new Intent(getActivity(),Register.class);
                						startActivity(register);
                						getActivity().finish();
            						} else {
            							ManageAccountInfoUtils.removeAllAccount(getActivity());
                						Intent loginIntent = new Intent(getActivity(), Login.class);
                						getActivity().startActivity(loginIntent);
            							getActivity().finish();
            						}
                                }
                            });
                    builder.create().show();
                    return;
				}
            	
            	builder.setMessage(response.errmsg);
            }
            // The remaining cases (no parsable reply, success, other errors) share one title and
            // Confirm button.
            builder.setTitle(R.string.title_alert);
            builder.setPositiveButton(R.string.Common_Text_Confirm, 
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        	dialog.dismiss();
                        	// Only success moves on to AccountInfo; every other case just closes
                        	// the dialog.
                        	if(response != null && "0".equals(response.errcode)){
                        		Intent accountinfo = new Intent(getActivity(),
                        				AccountInfo.class);
                        		getActivity().startActivity(accountinfo);
                        		getActivity().finish();
                        	}
                        }
                    });
            // Keeps a dialog from being attached to an activity that is already finishing.
            if (getActivity()!=null && !getActivity().isFinishing()){
            	builder.create().show();
            }
        }

    };
    
    /**
     * Inflates the layout, reads the interval, wires the button and checks the session. Null and
     * empty session ids are treated alike: Login starts and the host activity finishes, yet the
     * view is still returned.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_topup_code, container, false);
        builder = new CustomDialog.Builder(getActivity());
        timerseconds = Long.parseLong(getResources().getString(R.string.default_vouchertopup_interval));

        edtVouchercode = (EditText) v.findViewById(R.id.edtVoucherCode);
        btnTopUp = (Button) v.findViewById(R.id.buttonSendVoucher);
        btnTopUp.setOnClickListener(new topOnClickListener());

        String sessionid = new PreferencesWrapper(getActivity()).getPreferenceStringValue("sessionid");
        builder = new CustomDialog.Builder(getActivity());
        if (sessionid == null || "".equals(sessionid)) {
            Intent loginIntent = new Intent(getActivity(), Login.class);
            startActivity(loginIntent);
            getActivity().finish();
        }

        return v ;
    }

    /**
     * Called from the worker thread started in the confirm dialog. It sends form fields with a
     * fresh transaction id to the URL prefix joined with the method name by "/" (prefix P and
     * method M give P/M). It returns the body that sendPostRequest returns, and any exception goes
     * to the caller.
     */
    public String SendTopUpRequest(String sessionid, String voucher)
            throws Exception {

        Map<String, String> map = new HashMap<String, String>();
        map.put("transId", NetRequestUtils.GenerateTransId());
        map.put("source", "app");
        map.put("sessionId", sessionid);
        map.put("cardSn", voucher);
        String serviceUrl = getResources().getString(R.string.webservice_url_prefix);
        String method = getResources().getString(R.string.webservice_topupcard);
        return NetRequestUtils.sendPostRequest(serviceUrl + "/" + method, map, "utf-8");
    }

    /**
     * Validates the input, re-checks the session, then asks for confirmation; the request itself
     * is sent only from the confirm dialog's Confirm button.
     */
    class topOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            final String voucher = edtVouchercode.getText().toString();
            // Only an empty field is rejected; the text is not trimmed, so a code of spaces passes
            // on to the server.
            if(voucher == null || "".equals(voucher)){

                builder.setMessage(R.string.TopUpCard_Voucher_CannotEmpty);
                builder.setTitle(R.string.title_alert);
                builder.setPositiveButton(R.string.Common_Text_Confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();

                return;
            }

            // Read again at tap time because the session may have been cleared since the view was
            // created; unlike onCreateView, the activity is not finished here.
            final String sessionid = new PreferencesWrapper(getActivity().getApplicationContext()).getPreferenceStringValue("sessionid");
            if (sessionid == null || "".equals(sessionid)) {
                Intent loginIntent = new Intent(getActivity(), Login.class);
                startActivity(loginIntent);
                return;
            }

            btnTopUp.setClickable(true);

            if (builder == null)
            {
                builder = new CustomDialog.Builder(getActivity());
            }
            builder.setMessage(R.string.TopUpCard_Confirm);
            builder.setTitle(R.string.title_alert);
            builder.setPositiveButton(R.string.Common_Text_Confirm,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // The button stays unclickable until topupHandler handles the reply or the error comes up.
                            btnTopUp.setClickable(false);
                            // Resets the count that mDelayHandler counts down from, so each
                            // confirm starts from 60.
                            mCurrentNum = 60;
                            // The network call runs off the UI thread. Its reply is handed back as
                            // a Message, and a failure is handed back as a posted Runnable.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String res = SendTopUpRequest(sessionid,
                                                voucher);
                                        // The body travels in obj; what stays 0, the same code
                                        // topupHandler removes from mDelayHandler.
                                        Message msg = new Message();
                                        msg.obj = res;
                                        topupHandler.sendMessage(msg);
                                    } catch (Exception e) {

                                        // the error dialog has to be shown on the UI thread
                                        topupHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                btnTopUp.setClickable(true);
                                                builder.setMessage(R.string.Common_Error_Text);
                                                builder.setTitle(R.string.title_alert);
                                                builder.setPositiveButton(R.string.Common_Text_Confirm,
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                builder.create().show();
                                            }
                                        });
                                        return;
                                    }

                                }
                            }).start();
                        }
                    });
            builder.setNegativeButton(R.string.Common_Text_Cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Shows the remaining whole seconds on the button and keeps it grey and unclickable until the
     * time is up. Integer division truncates, so 59500 ms left shows "59s". onFinish restores the
     * label, clickability and the green colour.
     */
    class TimerCount extends CountDownTimer {

        /**
         * Starts at the full duration and is updated on every tick, so it holds the time left;
         * onFinish sets it to 0.
         */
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
            btnTopUp.setText((millisUntilFinished / 1000 )+ "s");
        }

        @Override
        public void onFinish() {
            // Goes through the static timer, so it updates this instance only when this instance
            // is the one stored there.
            timer.millisUntilFinished = 0;
            btnTopUp.setText(R.string.Text_Redeem_Voucher);
            btnTopUp.setClickable(true);
            btnTopUp.setBackgroundColor(Color.parseColor("#4EB84A"));
        }
    }

    /**
     * Counts down the seconds shown by mDelayHandler.
     */
    private int mCurrentNum = 60;
    /**
     * Each message above 0 shows the label with the count, for example "(60S)", then decrements
     * and re-posts itself one second later. So 60, 59 … 1 are shown, and the message that finds 0
     * restores the plain label and clickability. topupHandler stops the chain by removing what 0.
     */
    public  Handler mDelayHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(mCurrentNum > 0){
                btnTopUp.setText(getString(R.string.Text_Redeem_Voucher) + "(" +mCurrentNum+"S)");
                mCurrentNum--;
                mDelayHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                btnTopUp.setClickable(true);
                btnTopUp.setText(getString(R.string.Text_Redeem_Voucher));
            }
        }
    };
}
