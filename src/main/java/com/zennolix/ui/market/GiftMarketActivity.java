/*
 * Shows a paged list of gifts fetched from a web service and opens a detail screen for a tapped
 * gift. onCreate checks for a stored session id and sends the user to Login if there is none.
 * Otherwise it wires pull-to-refresh and load-more to requestGift, which posts the session and
 * page from a background thread, parses the reply into the shared giftListsResponse field and
 * sends message 0. mGiftMarketHandler then, on the main thread, merges that reply into giftLists,
 * which the adapter shares, or shows an alert. The page field ties these steps together: refresh
 * resets it to 1, load-more raises it, and a failed load-more lowers it again.
 */
package com.zennolix.ui.market;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.zennolix.utils.ManageAccountInfoUtils;
import com.zennolix.utils.NetRequestUtils;
import com.zennolix.utils.PreferencesWrapper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GiftMarketActivity extends SherlockFragmentActivity {

    private ListView lv_gift;
    private GiftMarketAdapter mAdapter;
    /**
     * Backing list shared by reference with GiftMarketAdapter; the handler changes it in place and
     * then calls notifyDataSetChanged, so it must not be swapped for a new list once the adapter
     * exists.
     */
    private List<GiftListsResponse.GoodsListBean> giftLists = new ArrayList<>();
    /**
     * One builder is reused for every alert; each use sets the message, title and button again
     * before create, which overwrites the previous alert's settings.
     */
    public CustomDialog.Builder builder = new CustomDialog.Builder(this);
    /**
     * Used here only to build progressDialog, the loading dialog shown before the first request.
     */
    public CustomDialog.Builder nobtnbuilder = new CustomDialog.Builder(this, true);
    public CustomDialog progressDialog = null;
    private String sessionid;
    /**
     * Static reference to the live instance, set in onCreate and cleared in onDestroy.
     */
    public static GiftMarketActivity mInstance;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * 1-based page number sent with each request; refresh sets it to 1 and load-more increments it
     * before requesting.
     */
    private int page = 1;
    /**
     * Not sent to the server; the handler compares a page's item count against it to decide
     * whether load-more stays enabled.
     */
    private int pageSize = 20;
    /**
     * Written by the request thread and read by the handler after message 0, so it holds only the
     * most recent reply.
     */
    private GiftListsResponse giftListsResponse;
    private TextView tv_nodata;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gift_market);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.gift_markets));

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);


        mInstance = this;

        lv_gift = (ListView) findViewById(R.id.lv_gift);
        lv_gift.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(GiftMarketActivity.this, GiftDetailsActivity.class);
                // position indexes giftLists directly, because the adapter shows that same list in
                // the same order.
                intent.putExtra("goods", giftLists.get(position));
                startActivity(intent);
            }
        });

        PreferencesWrapper preferencesWrapper = new PreferencesWrapper(GiftMarketActivity.this);
        sessionid = preferencesWrapper.getPreferenceStringValue("sessionid");
        // A null or empty session id means no logged-in user. In that case Login is started and
        // this screen closes without setting up the refresh layout or requesting data.
        if (sessionid != null && !"".equals(sessionid)) {
            mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
            mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
            mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
            mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
                @Override
                public void onLoadmore(RefreshLayout refreshlayout) {
                    // The page is raised before the request is made; if that request fails, the
                    // handler lowers it back.
                    page++;
                    requestGift();
                }
            });
            mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshlayout) {
                    // Resetting to page 1 makes the handler clear giftLists before it adds the
                    // reply.
                    page = 1;

                    requestGift();
                }
            });
            nobtnbuilder.setMessage(R.string.Common_Loading_Context);
            nobtnbuilder.setTitle(R.string.Common_Loading_Title);
            progressDialog = nobtnbuilder.create();
            // The handler dismisses this dialog on each reply it handles while the screen is open.
            progressDialog.show();
            requestGift();

        } else {
            Intent intent = new Intent(GiftMarketActivity.this, Login.class);
            startActivity(intent);
            finish();
        }

    }

    private void requestGift() {
        // The network call runs off the main thread. Its result comes back only through the
        // giftListsResponse field and message 0, so the handler reads that field rather than a
        // return value.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Gson gson = new Gson();
                // Gson returns null for null input, and an unparseable body (an error page) is taken
                // as null too; the handler treats that as a failure and answers with the generic alert.
                try {
                    giftListsResponse = gson.fromJson(getGiftList(sessionid), GiftListsResponse.class);
                } catch (JsonSyntaxException e) {
                    giftListsResponse = null;
                }
                mGiftMarketHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Builds a JSON body holding a new transaction id, source "app", the session id and the
     * current page. It posts the body to the URL formed from two string resources and returns the
     * raw response text.
     */
    private String getGiftList(String sessionid) {
        JSONObject obj = new JSONObject();
        // An exception while filling the object is caught and ignored, so the request is still
        // sent with whichever fields were added.
        try {
            obj.put("transId", NetRequestUtils.GenerateTransId());
            obj.put("source", "app");
            obj.put("sessionId", sessionid);
            obj.put("page", page);
        } catch (Exception e) {

        }
        String urlPrefix = getResources().getString(
                R.string.webservice_url_prefix);
        String method = getResources().getString(
                R.string.webservice_goods_list);
        String url = urlPrefix + "/" + method;
        return NetRequestUtils.sendPostRequest(url, obj, "utf-8");
    }

    /**
     * Handles message 0 while the screen is open. It first stops every loading indicator, then
     * branches on errcode: "0" shows data; "200", "219" and "226" lead back to Login; anything
     * else, including a null response, shows a load-failure alert.
     */
    private Handler mGiftMarketHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that comes after the user left shows nothing.
            if (isFinishing()) {
                return;
            }
            // All three indicators are stopped whichever branch follows, so neither the loading
            // dialog nor the refresh header or footer keeps spinning.
            progressDialog.dismiss();
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadmore();
            if (giftListsResponse != null && !"".equals(giftListsResponse) && "0".equals(giftListsResponse.errcode)) {
                if (giftListsResponse != null && giftListsResponse.getGoodsList() != null) {
                    tv_nodata.setVisibility(View.GONE);
                    lv_gift.setVisibility(View.VISIBLE);
                    // Page 1 replaces the list, while later pages append to it. The adapter is
                    // created the first time rows arrive and is only notified after that, because
                    // it already holds giftLists.
                    if (page == 1) {
                        giftLists.clear();
                        if (giftListsResponse.getGoodsList().size() > 0) {
                            giftLists.addAll(giftListsResponse.getGoodsList());
                            if (mAdapter == null) {
                                mAdapter = new GiftMarketAdapter(GiftMarketActivity.this, giftLists);
                                lv_gift.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty first page hides the list and shows the no-data text.
                            tv_nodata.setVisibility(View.VISIBLE);
                            lv_gift.setVisibility(View.GONE);
                        }
                    } else {
                        // An empty later page adds nothing and leaves the current rows visible.
                        if (giftListsResponse.getGoodsList().size() > 0) {
                            giftLists.addAll(giftListsResponse.getGoodsList());
                            if (mAdapter == null) {
                                mAdapter = new GiftMarketAdapter(GiftMarketActivity.this, giftLists);
                                lv_gift.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                    }

                } else {
                    //没有数据显示暂无数据
                    if (page == 1) {
                        tv_nodata.setVisibility(View.VISIBLE);
                        lv_gift.setVisibility(View.GONE);
                    }
                }

                // Load-more stays on only when a full page came back. With pageSize 20, a reply of
                // 20 items enables it, while 7 items or a null goods list disables it as the last
                // page.
                if (giftListsResponse.getGoodsList() == null || giftListsResponse.getGoodsList().size() < pageSize) {
                    mRefreshLayout.setEnableLoadmore(false);
                } else {
                    mRefreshLayout.setEnableLoadmore(true);
                }


            } else if (giftListsResponse != null && ("200".equals(giftListsResponse.errcode) || "219".equals(giftListsResponse.errcode) || "226".equals(giftListsResponse.errcode))) {
                // These three codes show the server's errmsg. On confirm, for 226 and for the
                // other two codes alike, all stored accounts are removed, Login is started and
                // this screen finishes.
                builder.setMessage(giftListsResponse.errmsg);
                builder.setTitle(R.string.title_alert);
                builder.setPositiveButton(R.string.Common_Text_Confirm, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if ("226".equals(giftListsResponse.errcode)) {
                            ManageAccountInfoUtils.removeAllAccount(GiftMarketActivity.this);
                            Intent login = new Intent(
                                    GiftMarketActivity.this, Login.class);
                            startActivity(login);
                            finish();
                        } else {
                            ManageAccountInfoUtils.removeAllAccount(GiftMarketActivity.this);
                            Intent intent = new Intent(GiftMarketActivity.this, Login.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
                builder.create().show();
            } else {
                // Only an alert is shown here; the current list is left unchanged, and a failed
                // load-more gives its page back so the next one asks for it again.
                if (page > 1) {
                    page--;
                }
                builder.setMessage(R.string.FailLoad_DID_List);
                builder.setTitle(R.string.title_alert);
                builder.setPositiveButton(R.string.Common_Text_Confirm, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference, removes any queued handler messages and closes the
        // loading dialog.
        mInstance = null;
        mGiftMarketHandler.removeMessages(0);
        mGiftMarketHandler.removeMessages(1);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


}
