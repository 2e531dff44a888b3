/*
 * Lets the user pick one of three fixed top-up amounts, then requests a payment order from the
 * server and, if a QR code comes back, opens TNGPayWebView to show it. Both network calls run on
 * short-lived worker threads, and their raw replies reach the main thread through mTngHandler.
 * Message 0 handles the order reply, message 1 starts an order-status query, and message 2 handles
 * the status reply. numString, mOrderId, builder and progressDialog are set by one step and read
 * by a later one, so the order is showSeletedNum, then confirmPaypal, then case 0, then onResume,
 * then cases 1 and 2. Server error codes 200, 219 and 226 remove every stored account and send the
 * user to Login or Register.
 */
package com.zennolix.topup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zennolix.R;
import com.zennolix.bundles.Bundles;
import com.zennolix.dialog.CustomDialog;
import com.zennolix.login.Login;
import com.zennolix.register.Register;
import com.zennolix.topup.adapter.TopupTNGAdapter;
import com.zennolix.topup.entity.ItemTopup;
import com.zennolix.topup.entity.TngOrderResponse;
import com.zennolix.topup.entity.TngResult;
import com.zennolix.utils.Log;
import com.zennolix.utils.ManageAccountInfoUtils;
import com.zennolix.utils.NetRequestUtils;
import com.zennolix.utils.PreferencesWrapper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the server only through startTNGPay and sendCheckRequest, which are called off the main
 * thread; all dialog and navigation work stays in mTngHandler.
 */
public class TopUpTNGActivity extends SherlockFragmentActivity {

    private RecyclerView mRvMoney;
    private TopupTNGAdapter mAdapter;
    /**
     * Holds the float form of numString, parsed in showSeletedNum; a failed parse stops the
     * request before it starts.
     */
    private float mInputNum;
    public CustomDialog.Builder builder ;
    public CustomDialog.Builder nobtnbuilder ;
    /**
     * Decimal text of the chosen amount; startTNGPay sends it as "amount". It is written on the
     * main thread before the worker thread that reads it is started.
     */
    String numString;
    /**
     * Order id from the last successful order reply in case 0; sendCheckRequest sends it as
     * "orderId". It stays null until such a reply arrives.
     */
    private String mOrderId;
    /**
     * Loading dialog created in confirmPaypal. It is dismissed in case 0 on error paths, and in
     * case 2 after the user comes back from the QR page.
     */
    public CustomDialog progressDialog = null;
    private String mCurrency = "USD";
    /**
     * Set to true once the QR page has been opened. Nothing shown resets it, so every later
     * onResume starts another status query.
     */
    private boolean isNeedChecked = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        setContentView(R.layout.topup_tng);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.TopUpCard));
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TopUpTNGActivity.this.finish();
            }
        });
        // builder makes alerts with a confirm button; nobtnbuilder is made with the extra true
        // argument and is used only for the loading dialog in confirmPaypal.
        builder = new CustomDialog.Builder(TopUpTNGActivity.this);
        nobtnbuilder = new CustomDialog.Builder(TopUpTNGActivity.this, true);
        mRvMoney = (RecyclerView) findViewById(R.id.rv_money);
        initMoneys();
    }

    private void initMoneys() {
        mRvMoney.setHasFixedSize(true);
        // Two columns, so the three amounts fill one full row plus half of a second row.
        mRvMoney.setLayoutManager(new GridLayoutManager(this, 2));
        // The adapter gets this activity as a reference and is stored in mAdapter in the same
        // expression.
        mRvMoney.setAdapter(mAdapter = new TopupTNGAdapter(this));
        mAdapter.replaceAll(getData());
    }

    /**
     * Each item pairs a label, made from the amount, a space and the localized currency string
     * (for example "40 " plus that string), with the integer amount.
     */
    public ArrayList<ItemTopup> getData() {
        ArrayList<ItemTopup> list = new ArrayList<ItemTopup>();
        list.add(new ItemTopup("20" + " " + getString(R.string.currency), 20));
        list.add(new ItemTopup("40" + " " + getString(R.string.currency), 40));
        list.add(new ItemTopup("155" + " " + getString(R.string.currency), 155));
        return list;
    }

    /**
     * Turns the picked amount into its decimal text, for example 155 becomes "155", and
     * Float.valueOf then gives 155.0. After a successful parse, confirmPaypal starts the payment
     * request.
     */
    public void showSeletedNum(int num) {
        numString = num+"";
        if (TextUtils.isEmpty(numString)) {
            builder.setMessage(R.string.input_money);
            builder.setTitle(R.string.title_alert);
            builder.setPositiveButton(R.string.Common_Text_Confirm,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();

        }else{
            // If parsing fails, the same alert is shown and the method returns before any request
            // is made.
            try {
                mInputNum = Float.valueOf(numString);
            } catch (Exception e) {
                builder.setMessage(R.string.input_money);
                builder.setTitle(R.string.title_alert);
                builder.setPositiveButton(R.string.Common_Text_Confirm,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
                return;
            }
            // The currency code passed here is stored in mCurrency; startTNGPay does not send a
            // currency field.
            confirmPaypal("HKD");
        }
    }

    /**
     * Shows the loading dialog, then runs startTNGPay on a new thread, because Android rejects
     * network calls on the main thread. The raw reply goes back as message 0, so all UI work
     * happens on the main thread.
     */
    private void confirmPaypal(String currency) {
        mCurrency = currency;
        nobtnbuilder.setMessage(R.string.Common_Loading_Context);
        nobtnbuilder.setTitle(R.string.Common_Loading_Title);
        progressDialog = nobtnbuilder.create();
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String res = startTNGPay();
                Message msg = new Message();
                msg.what = 0;
                msg.obj = res;
                mTngHandler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After onCreate the flag is still false, so no query runs. Once the QR page has been
        // opened, coming back to this screen posts message 1 to check the order status.
        if (isNeedChecked){
            mTngHandler.sendEmptyMessage(1);
        }
    }

    /**
     * A Handler built without a Looper binds to the thread that creates it, here the main thread
     * that creates the activity. msg.obj carries the raw reply for messages 0 and 2; for message 1
     * it is null.
     */
    private Handler mTngHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String res = (String) msg.obj;
            Gson gson = new Gson();
            final TngOrderResponse response;
            final OrderStatusResponse orderInfoResponse;
            switch (msg.what) {
                case 0:
                    // A JsonSyntaxException is swallowed, so the reply is treated the same as an
                    // empty one and order stays null.
                    TngOrderResponse order = null;
                    try {
                        order = new Gson().fromJson(res,
                                TngOrderResponse.class);
                    } catch (JsonSyntaxException e) {
                    }
                    response = order;
                    // A fresh builder is used so that no message, title or button from an earlier
                    // dialog carries over.
                    builder = new CustomDialog.Builder(TopUpTNGActivity.this);
                    // An unparseable (such as an error page) or empty response leaves response null.
                    // It then falls through to the generic alert with the failure text.
                    if (response == null) {
                        builder.setMessage(R.string.TopUpCard_Fail_Tips);
                    }
                    // Errcode "0" means the order was created. Its result field is itself a JSON
                    // string and is parsed a second time into TngResult. The QR code text and the
                    // order id go to TNGPayWebView.
                    if (response != null && "0".equals(response.errcode)) {
                        TngResult result = new Gson().fromJson(response.getResult(), TngResult.class);
                        mOrderId = response.orderId;
                        if (result != null && !TextUtils.isEmpty(result.getQrCode())) {
                            Intent intent = new Intent();
                            intent.setClass(TopUpTNGActivity.this, TNGPayWebView.class);
                            intent.putExtra("content", result.getQrCode());
                            intent.putExtra("orderid", mOrderId);
                            startActivity(intent);
                            // The break skips the alert, so the loading dialog stays on screen
                            // until case 2 dismisses it.
                            isNeedChecked = true;
                            break;
                        }else {
                            // A successful reply with no QR code falls through to the generic
                            // alert with this message.
                            builder.setMessage(R.string.no_net_to_tng);
                        }
                    }
                    if (response != null && !"0".equals(response.errcode)) {
                        // For these three codes the alert shows the server's errmsg. Confirming
                        // removes every stored account; code 226 then opens Register, while 200
                        // and 219 open Login.
                        if ("200".equals(response.errcode)
                                || "219".equals(response.errcode)|| "226".equals(response.errcode)) {
                            builder.setMessage(response.errmsg);
                            builder.setTitle(R.string.title_alert);
                            builder.setPositiveButton(
                                    R.string.Common_Text_Confirm,
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                            if ("226".equals(response.errcode)) {
                                                ManageAccountInfoUtils
                                                        .removeAllAccount(TopUpTNGActivity.this);
                                                Intent register = new Intent(
                                                        TopUpTNGActivity.this,
                                                        Register.class);
                                                startActivity(register);
                                                // TopUpChooseActivity is finished only if its
                                                // instance exists and is not already finishing, so
                                                // both top-up screens close.
                                                if (TopUpChooseActivity.getInstance() != null
                                                        && !TopUpChooseActivity.getInstance().isFinishing()) {
                                                    TopUpChooseActivity.getInstance().finish();
                                                }
                                                TopUpTNGActivity.this.finish();
                                            } else {
                                                ManageAccountInfoUtils
                                                        .removeAllAccount(TopUpTNGActivity.this);
                                                Intent loginIntent = new Intent(
                                                        TopUpTNGActivity.this,
                                                        Login.class);
                                                startActivity(loginIntent);
                                                if (TopUpChooseActivity.getInstance() != null
                                                        && !TopUpChooseActivity.getInstance().isFinishing()) {
                                                    TopUpChooseActivity.getInstance().finish();
                                                }
                                                TopUpTNGActivity.this.finish();
                                            }

                                        }
                                    });
                            // This path dismisses the loading dialog and shows its own alert, then
                            // breaks so the generic alert below is not built.
                            progressDialog.dismiss();
                            builder.create().show();
                            break;
                        }
                        // Any other non-zero code shows the server's errmsg in the generic alert.
                        builder.setMessage(response.errmsg);
                    }
                    // The generic alert is shared by the empty-reply, missing-QR and other-error
                    // paths, and its button only dismisses it.
                    builder.setTitle(R.string.title_alert);
                    builder.setPositiveButton(R.string.Common_Text_Confirm,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    progressDialog.dismiss();
                    // Showing a dialog on a finishing activity would try to attach to a window
                    // that is being torn down, so it is skipped in that case.
                    if(!TopUpTNGActivity.this.isFinishing()){
                    builder.create().show();}
                    break;
                case 1:
                    // Runs sendCheckRequest on a worker thread and posts the reply back as message
                    // 2.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String res = sendCheckRequest();
                            android.os.Message msg = new android.os.Message();
                            msg.what = 2;
                            msg.obj = res;
                            mTngHandler.sendMessage(msg);
                        }
                    }).start();
                    break;
                case 2:
                    // Closes the loading dialog that confirmPaypal opened and that case 0 left
                    // showing on the QR path.
                    progressDialog.dismiss();
                    builder = new CustomDialog.Builder(TopUpTNGActivity.this);
                    OrderStatusResponse status = null;
                    try {
                        status = gson.fromJson(res, OrderStatusResponse.class);
                    } catch (JsonSyntaxException e) {
                    }
                    orderInfoResponse = status;
                    progressDialog.dismiss();
                    // An unparseable status response schedules another query after 10000 ms (10
                    // seconds). This repeats until a parseable response arrives or the screen closes.
                    if(orderInfoResponse == null){
                        if (!TopUpTNGActivity.this.isFinishing()) {
                            sendEmptyMessageDelayed(1, 10000);
                        }
                        break;
                    }
                    if (orderInfoResponse != null
                            && "0".equals(orderInfoResponse.errcode)) {
                        // Status "1" means the top-up succeeded; any other status shows the
                        // failure text.
                        if (orderInfoResponse.getStatus().equals("1")) {
                            builder.setMessage(R.string.TopUpCard_Success_Tips);
                        } else {
                            builder.setMessage(R.string.TopUpCard_Fail_Tips);
                        }
                    }
                    if (orderInfoResponse != null
                            && !"0".equals(orderInfoResponse.errcode)) {
                        // Same account-clearing behavior as in case 0: code 226 leads to Register,
                        // and 200 or 219 lead to Login.
                        if ("200".equals(orderInfoResponse.errcode)
                                || "219".equals(orderInfoResponse.errcode)|| "226".equals(orderInfoResponse.errcode)) {
                            builder.setMessage(orderInfoResponse.errmsg);
                            builder.setTitle(R.string.title_alert);
                            builder.setPositiveButton(
                                    R.string.Common_Text_Confirm,
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                            if ("226".equals(orderInfoResponse.errcode)) {
                                                ManageAccountInfoUtils
                                                        .removeAllAccount(TopUpTNGActivity.this);
                                                Intent register = new Intent(
                                                        TopUpTNGActivity.this,
                                                        Register.class);
                                                startActivity(register);
                                                if (TopUpChooseActivity.getInstance() != null
                                                        && !TopUpChooseActivity.getInstance().isFinishing()) {
                                                    TopUpChooseActivity.getInstance().finish();
                                                }
                                                TopUpTNGActivity.this.finish();
                                            } else {
                                                ManageAccountInfoUtils
                                                        .removeAllAccount(TopUpTNGActivity.this);
                                                Intent loginIntent = new Intent(
                                                        TopUpTNGActivity.this,
                                                        Login.class);
                                                startActivity(loginIntent);
                                                if (TopUpChooseActivity.getInstance() != null
                                                        && !TopUpChooseActivity.getInstance().isFinishing()) {
                                                    TopUpChooseActivity.getInstance().finish();
                                                }
                                                TopUpTNGActivity.this.finish();
                                            }
                                        }
                                    });
                            builder.create().show();
                            break;
                        }
                        // Other error codes show a fixed waiting message rather than the server's
                        // errmsg.
                        builder.setMessage(R.string.wait_to_account);
                    }
                    builder.setTitle(R.string.title_alert);
                    builder.setPositiveButton(R.string.Common_Text_Confirm,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    // Only errcode "0" with status "1" leads on to Bundles and
                                    // closes both top-up screens. Every other outcome just
                                    // dismisses the alert and leaves the user on this screen.
                                    if (orderInfoResponse != null && "0".equals(orderInfoResponse.errcode)&&"1".equals(orderInfoResponse.getStatus())) {
                                        Intent accountinfo = new Intent(TopUpTNGActivity.this, Bundles.class);
                                        startActivity(accountinfo);
                                        if (TopUpChooseActivity.getInstance() != null
                                                && !TopUpChooseActivity.getInstance().isFinishing()) {
                                            TopUpChooseActivity.getInstance().finish();
                                        }
                                        TopUpTNGActivity.this.finish();
                                    }
                                }
                            });
                    // Same guard as in case 0, because a delayed or late reply can arrive after
                    // the activity has begun finishing.
                    if(!TopUpTNGActivity.this.isFinishing()){
                    builder.create().show();}
                    break;
            }
        };
    };
    /**
     * queryOrder
     */
    private String sendCheckRequest() {
        // Runs on a worker thread started by case 1. It posts a form with a new transId, source
        // "app", the stored sessionid and mOrderId to the URL prefix plus "/" plus the queryOrder
        // method name. The raw reply text is returned unparsed for case 2.
        PreferencesWrapper preferencesWrapper = new PreferencesWrapper(this);
        String sessionid = preferencesWrapper
                .getPreferenceStringValue("sessionid");
        Map<String, String> map = new HashMap<String, String>();
        map.put("transId", NetRequestUtils.GenerateTransId());
        map.put("source", "app");
        map.put("sessionId", sessionid);
        map.put("orderId", mOrderId);
        Log.e("http", "sendCheckRequest====" +mOrderId);
        String serviceUrl = getResources().getString(R.string.webservice_url_prefix);
        String method = getResources().getString(R.string.webservice_queryOrder);
        String response = NetRequestUtils.sendPostRequest(serviceUrl + "/" + method,
                map, "utf-8");
        Log.e("http----sendCheckRequest", response);
        return response;
    }

    /**
     * Runs on the worker thread started by confirmPaypal. It builds the same kind of form as
     * sendCheckRequest but adds the amount from numString, a fixed remarks value and today's date.
     * The session id is read through the application context.
     */
    private String startTNGPay() {
        // 向服务器发送充值提交申请
        PreferencesWrapper preferencesWrapper = new PreferencesWrapper(
                getApplicationContext());
        String sessionid = preferencesWrapper
                .getPreferenceStringValue("sessionid");
        Map<String, String> map = new HashMap<String, String>();
        map.put("transId", NetRequestUtils.GenerateTransId());
        map.put("source", "app");
        map.put("sessionId", sessionid);
        map.put("amount", numString);
        map.put("remarks", "test1");
        // The date is formatted as day, month and four-digit year separated by dashes, using the
        // device's default locale and time zone. A new formatter is made on each call.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        map.put("process_date", dateFormat.format(new Date()));
        String serviceUrl = getResources().getString(
                R.string.webservice_url_prefix);
        String method = getResources().getString(R.string.webservice_tng_pay);
        String response = NetRequestUtils.sendPostRequest(serviceUrl + "/"
                        + method, map, "utf-8");
        Log.e("http----sendCheckRequest", response);
        return response;
    }

}
