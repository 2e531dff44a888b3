/*
 * Shows a signed-in user's recharge and bundle history for a chosen date range, which defaults to
 * the last three months up to today. onCreate checks for a stored session id and sends the user to
 * Login if none is found; otherwise it fills the date fields and starts a search, and each
 * date-picker choice starts another. Every search posts the session and range on a worker thread,
 * then on the main thread validateRes parses the JSON reply into searchResponse, showing an alert
 * for any failure. The first load lists records with HistoryAdapter, sorted newest first; later
 * loads use a SimpleAdapter over maps built by getTopUpRecords. Some error codes remove all stored
 * accounts and open Login or Register.
 */
package com.zennolix.historysearch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zennolix.R;
import com.zennolix.dialog.CustomDialog;
import com.zennolix.login.Login;
import com.zennolix.register.Register;
import com.zennolix.utils.Compatibility;
import com.zennolix.utils.Log;
import com.zennolix.utils.ManageAccountInfoUtils;
import com.zennolix.utils.NetRequestUtils;
import com.zennolix.utils.PreferencesWrapper;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HistorySearch extends SherlockFragmentActivity {
    
    /**
     * Hidden when a logged-in user opens the screen; a search that yields no records makes it
     * visible.
     */
    private TextView tvNoRecord; 
    private ListView topupList;
    private TextView startDate;
    private TextView endDate;
    private RelativeLayout chooseStartDate;
    private RelativeLayout chooseEndDate;
    /**
     * Created in initDatePicker; each handler writes the chosen day into its field and runs the
     * search again.
     */
    private CustomDatePicker startDatePicker;
    private CustomDatePicker endDatePicker;
    /**
     * One builder serves every alert in the activity, so each use sets the message, title and
     * confirm button again before create().
     */
    private CustomDialog.Builder builder = null;
    /**
     * Holds the last response, when its errcode was "0". Failed or empty replies clear it, so no
     * earlier records are shown as the current ones.
     */
    private HistorySearchResponse searchResponse = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.history_search);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.title_historysearch));
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Created before the logged-in branch because validateCondition and validateRes both show
        // their alerts through it.
        builder = new CustomDialog.Builder(this);
        
        // check login status
        String sessionid = new PreferencesWrapper(getApplicationContext()).getPreferenceStringValue("sessionid");
        // A null or empty session id counts as logged out and takes the else branch to Login.
        if (null != sessionid && !"".equals(sessionid)) { // has logged in 
            chooseStartDate = (RelativeLayout) findViewById(R.id.chooseStartDate);
            chooseStartDate.setOnClickListener(new chooseDateClickListener());
            chooseEndDate = (RelativeLayout) findViewById(R.id.chooseEndDate);
            chooseEndDate.setOnClickListener(new chooseDateClickListener());
            startDate = (TextView) findViewById(R.id.startDate);
            endDate = (TextView) findViewById(R.id.endDate);
            topupList = (ListView) findViewById(R.id.topupList);
            tvNoRecord = (TextView) findViewById(R.id.norecord);
            tvNoRecord.setVisibility(View.GONE);
            // This has to run before the field texts are read below, because it writes the default
            // range into them.
            initDatePicker();
            String start = startDate.getText().toString();
            String end = endDate.getText().toString();
            // This only shows an alert for a bad range; the search below is sent either way.
            validateCondition();
            // The search request runs on its own thread; the reply is shown back on the main
            // thread.
            new Thread(new Runnable() {
                public void run() {
                    final String res = sendHistorySearchRequest(sessionid, start, end);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // The activity may have finished while the request was in flight, so
                            // no dialog or list is touched then.
                            if (isFinishing()) {
                                return;
                            }
                            // validateRes sets searchResponse or clears it before it is read on
                            // the next line.
                            validateRes(res);
                            if (searchResponse != null && searchResponse.getRechargeRecordList() != null
                                    && searchResponse.getRechargeRecordList().size() > 0) {
                                // Sorts the record list in place; HistoryAdapter then holds this
                                // same sorted list.
                                Collections.sort(searchResponse.getRechargeRecordList(), new CustomCompara());
                                HistoryAdapter hisadapter = new HistoryAdapter(HistorySearch.this, searchResponse.getRechargeRecordList());
                                topupList.setAdapter(hisadapter);
                            } else {
                                tvNoRecord.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }).start();
        } else {
            // finish() removes this screen, so pressing back on Login does not return to it.
            Intent loginIntent = new Intent(this, Login.class);
            startActivity(loginIntent);
            finish();
        }
    }
    
    /**
     * Parses newDate as "yyyy-MM-dd HH:mm:ss", moves it by num days with Calendar and formats the
     * result in the same pattern. A negative num moves back, and month and year boundaries roll
     * over: +1 on a month's last day gives the first day of the next month at the same time. Text
     * that does not parse gives "".
     */
    public static String plusDay(int num,String newDate){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String s = "";
        try {
            Date date = sdf.parse(newDate);
            Calendar cd = Calendar.getInstance();
            cd.setTime(date);
            cd.add(Calendar.DATE, num);
            Date currdate = cd.getTime();
            s = sdf.format(currdate);
        } catch (ParseException e1) {
            // unparsable date yields an empty result
        }
        return s;
     }
    
    /**
     * Turns each record into a map whose keys match the SimpleAdapter bindings in initDatePicker.
     * A null response gives null. Callers first check that the list is non-null and non-empty,
     * because getRechargeRecordList() is called here with no null check. "desc" is filled, but it
     * is not among the keys those adapters bind.
     */
    private ArrayList<HashMap<String, Object>> getTopUpRecords(HistorySearchResponse response) {
        ArrayList<HashMap<String, Object>> res = new ArrayList<HashMap<String, Object>>();
        if (response == null) {
            res = null;
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (int i = 0; i < response.getRechargeRecordList().size(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                // A non-empty typeName is used as the label. Otherwise a cardId of null or "0"
                // means a bundle purchase, "-1" and "-2" have their own top-up labels, and any
                // other cardId keeps this default top-up label. For example, typeName "" with
                // cardId "-2" gives the PayPal label.
                String businessType = getString(R.string.history_search_businesstype_topup);
                if (TextUtils.isEmpty(response.getRechargeRecordList().get(i).getTypeName())) {
                    if (response.getRechargeRecordList().get(i).getCardId() == null ||
                            "0".equals(response.getRechargeRecordList().get(i).getCardId())) { // buy bundle
                        businessType = getString(R.string.history_search_businesstype_buybundle);
                    } else if ("-1".equals(response.getRechargeRecordList().get(i).getCardId())) {
                        businessType = getString(R.string.history_search_businesstype_topup_tng);
                    } else if ("-2".equals(response.getRechargeRecordList().get(i).getCardId())) {
                        businessType = getString(R.string.history_search_businesstype_topup_paypal);
                    }
                } else {
                    businessType = response.getRechargeRecordList().get(i).getTypeName();
                }
                map.put("businessType", businessType);
                map.put("amount", response.getRechargeRecordList().get(i).getAmount());
                // Both times are epoch milliseconds held as strings; an empty one shows "---", as in
                // HistoryAdapter.
                map.put("usedDate", TextUtils.isEmpty(response.getRechargeRecordList().get(i).getRechargeTime()) ? "---"
                        : formatter.format(new Date(Long.parseLong(response.getRechargeRecordList().get(i).getRechargeTime()))));
                map.put("expiryDate", TextUtils.isEmpty(response.getRechargeRecordList().get(i).getExpireDate()) ? "---"
                        : formatter.format(new Date(Long.parseLong(response.getRechargeRecordList().get(i).getExpireDate()))));
                if (!TextUtils.isEmpty(response.getRechargeRecordList().get(i).getDesc())) {
                    map.put("desc", response.getRechargeRecordList().get(i).getDesc());
                } else {
                    map.put("desc", "");
                }
                res.add(map);
            }
        }
        return res;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Only the home item is handled here; every other item returns false.
        if (item.getItemId() == Compatibility.getHomeMenuId()) {
            finish();
            result = true;
        }
        return result;
    }
    
    // init date picker
    private void initDatePicker () {
        // A fixed locale keeps the formatted text from following the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String now = sdf.format(new Date());
        Calendar calendar= Calendar.getInstance();    
     
        // Calendar.add clamps the day to the target month's length, so day 31 becomes the last day
        // of a shorter month.
        calendar.add(Calendar.MONTH, -3); 
     
        String minDate = sdf.format(calendar.getTime());
        // split(" ")[0] keeps only the "yyyy-MM-dd" part, the format that validateCondition and
        // the request expect.
        startDate.setText(minDate.split(" ")[0]);
        endDate.setText(now.split(" ")[0]);
        
        // start date
        startDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                startDate.setText(time.split(" ")[0]);
                // An invalid range only raises an alert; the request below still goes out with the
                // chosen days.
                validateCondition();
                String sessionid = new PreferencesWrapper(getApplicationContext()).getPreferenceStringValue("sessionid");

                final String start = startDate.getText().toString();
                final String end = endDate.getText().toString();
                new Thread(new Runnable() {
                    public void run() {
                        final String res = sendHistorySearchRequest(sessionid, start, end);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Returns early if the activity finished during the request, as in
                                // onCreate.
                                if (isFinishing()) {
                                    return;
                                }
                                validateRes(res);
                                if (searchResponse != null && searchResponse.getRechargeRecordList() != null && 
                                        searchResponse.getRechargeRecordList().size() > 0) {
                                    SimpleAdapter adapter =  new SimpleAdapter(HistorySearch.this, getTopUpRecords(searchResponse), 
                                            R.layout.history_list_item, new String[]{"businessType", "amount", "usedDate", "expiryDate"}, new int[]{
                                            R.id.businessType, R.id.amount, R.id.usedDate, R.id.expiryDate});
                                    topupList.setAdapter(adapter);                    
                                    tvNoRecord.setVisibility(View.GONE);
                                } else {
                                    // Clearing the adapter removes the rows from an earlier
                                    // search, so they are not shown next to the no-record text.
                                    topupList.setAdapter(null);
                                    tvNoRecord.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }).start();
            }
        }, minDate, now);
        // Don't show time 
        startDatePicker.showSpecificTime(false);
        startDatePicker.setIsLoop(false); 
        
        // end date
        endDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                endDate.setText(time.split(" ")[0]);
                validateCondition();
                String sessionid = new PreferencesWrapper(getApplicationContext()).getPreferenceStringValue("sessionid");

                final String start = startDate.getText().toString();
                final String end = endDate.getText().toString();
                new Thread(new Runnable() {
                    public void run() {
                        final String res = sendHistorySearchRequest(sessionid, start, end);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                validateRes(res);
                                if (searchResponse != null && searchResponse.getRechargeRecordList() != null && 
                                        searchResponse.getRechargeRecordList().size() > 0) {
                                    SimpleAdapter adapter =  new SimpleAdapter(HistorySearch.this, getTopUpRecords(searchResponse), 
                                            R.layout.history_list_item, new String[]{"businessType", "amount", "usedDate", "expiryDate"}, new int[]{
                                            R.id.businessType, R.id.amount, R.id.usedDate, R.id.expiryDate});
                                    topupList.setAdapter(adapter);                    
                                    tvNoRecord.setVisibility(View.GONE);
                                } else {
                                    topupList.setAdapter(null);
                                    tvNoRecord.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }).start();
            }
        }, minDate, now);
        endDatePicker.showSpecificTime(false);
        endDatePicker.setIsLoop(false);
    }
    
    /**
     * One listener serves both date rows and picks the picker by the clicked view's id. Each
     * picker opens on the day shown in its field. Any other id does nothing.
     */
    private class chooseDateClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.chooseStartDate: {
                    startDatePicker.show(startDate.getText().toString());
                    break;
                }
                case R.id.chooseEndDate: {
                    endDatePicker.show(endDate.getText().toString());
                    break;
                }
            }
        }
    }
    
    /**
     * The body holds the session id, source, a fresh transId per call and the date range
     * ("yyyy-MM-dd", both days included).
     */
    private String sendHistorySearchRequest (String sessionid, String startDate, String endDate) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sessionId", sessionid);
        map.put("source", "app");
        map.put("transId", NetRequestUtils.GenerateTransId());
        map.put("startDate", startDate);
        map.put("endDate", endDate);
        String serviceUrl = getResources().getString(R.string.webservice_url_prefix);
        String method =  getResources().getString(R.string.webservice_history_search);
        return NetRequestUtils.sendPostRequest(serviceUrl + "/" + method, map, "utf-8");
    }
    
    /**
     * Checks that both fields are strict "yyyy-MM-dd" days and that start is not after end. Equal
     * days pass, because only a start strictly later than end raises the range alert. It returns
     * nothing, so callers search whatever it finds.
     */
    private void validateCondition () {
        String start = startDate.getText().toString();
        String end = endDate.getText().toString();
        if (isValidDate(start) && isValidDate(end)) {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            try {
                if (df.parse(start).getTime() > df.parse(end).getTime()) {
                    builder.setMessage(R.string.history_search_validdaterange);
                    builder.setTitle(R.string.title_alert);
                    builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            } catch (ParseException e) {
                Log.e("error", e.toString());
            }
        } else {
            builder.setMessage(R.string.history_search_validdate);
            builder.setTitle(R.string.title_alert);
            builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }
    
    /**
     * Decides what a reply means and records it in searchResponse. It clears searchResponse first,
     * so a failed reply never leaves an earlier result in place. A null or empty reply, or one
     * Gson cannot parse, shows the generic error. Codes 200, 219 and 226 show the server message
     * with a confirm button that logs the user out. Any other non-"0" code shows the server
     * message in a plain alert. Only "0" stores the response.
     */
    private void validateRes (String res) {
        Gson gson = new Gson();
        searchResponse = null;
        if (null != res && !"".equals(res)) {
            HistorySearchResponse parsed = null;
            try {
                parsed = gson.fromJson(res, HistorySearchResponse.class);
            } catch (JsonParseException e) {
                // A reply that is not JSON, such as an error page, shows the generic error.
            }
            final HistorySearchResponse response = parsed;
            // A missing errcode also lands here, because "0".equals(null) is false.
            if (null == response || !"0".equals(response.getErrcode())) {
                if (null == response) {
                    builder.setMessage(R.string.history_search_error);
                }
                if (null != response && !"0".equals(response.getErrcode())) {
                    if ("200".equals(response.getErrcode()) || "219".equals(response.getErrcode())
                            || "226".equals(response.getErrcode())) {
                        builder.setMessage(response.getErrmsg());
                        builder.setTitle(R.string.title_alert);
                        builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // 226 removes all accounts and opens Register; 200 and 219 remove
                                // all accounts and open Login. Both finish this screen.
                                if ("226".equals(response.getErrcode())) { // goto register
                                    ManageAccountInfoUtils.removeAllAccount(HistorySearch.this);
                                    Intent register = new Intent(HistorySearch.this, Register.class);
                                    startActivity(register);
                                    finish();
                                } else {
                                    ManageAccountInfoUtils.removeAllAccount(HistorySearch.this);
                                    Intent loginIntent = new Intent(HistorySearch.this, Login.class);
                                    startActivity(loginIntent);
                                    finish();
                                }
                            }
                        });
                        builder.create().show();
                        // Returning here stops the shared alert below from being built as a second
                        // dialog over this one.
                        return;
                    } else {
                        // Codes outside the logout set show the server's errmsg with a button that
                        // only dismisses.
                        builder.setMessage(response.getErrmsg());
                    }
                }
                builder.setTitle(R.string.title_alert);
                builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                if (null != response && "0".equals(response.getErrcode())) {
                    // 获取到正确的返回结果
                    searchResponse = response;
                }
            }
        } else {
            builder.setMessage(R.string.history_search_error);
            builder.setTitle(R.string.title_alert);
            builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }
    
    /**
     * Returns false when the text does not parse as "yyyy-MM-dd".
     */
    @SuppressLint("SimpleDateFormat")
    private static boolean isValidDate(String date) {
        boolean convertSuccess = true;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Non-lenient parsing rejects an out-of-range month or day, such as month 13, instead
            // of rolling it over. DateFormat.parse(String) needs only the start of the text to
            // match, so extra characters after the day are still accepted.
            format.setLenient(false);
            format.parse(date);
        } catch (ParseException e) {
            convertSuccess = false;
        }
        return convertSuccess;
    }
    /**
     * Sorts records newest first by comparing rechargeTime strings and negating the result. "200"
     * against "150" compares as positive, which becomes negative, so "200" goes first. The
     * comparison is character by character, so it matches numeric order only for equal digit
     * counts: "99" sorts ahead of "100". A null rechargeTime throws NullPointerException.
     */
    public class CustomCompara implements Comparator<RechargeRecord>
    {
        @Override
        public int compare(RechargeRecord o1, RechargeRecord o2)
        {
                return -(o1.getRechargeTime().compareTo(o2.getRechargeTime()));

        }
    }
    
    /**
     * Shows RechargeRecord objects directly instead of maps. It keeps a reference to the list it
     * is given, so changes to that list change what it reports. The item id is just the position.
     */
    public class HistoryAdapter extends BaseAdapter{
        Context mCtx;
        List<RechargeRecord> recordList;


        public HistoryAdapter(Context context, List<RechargeRecord> list){
            this.recordList=list;
            this.mCtx = context;
        }

        @Override
        public int getCount() {
            return recordList.size();
        }

        @Override
        public Object getItem(int position) {
            return recordList.get(position) ;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new formatter is created for each row; it formats the millisecond times in the
            // device's default time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ViewItem item;

            // Inflates and caches the row's views only when there is no view to recycle. A
            // recycled row brings its ViewItem back from the tag.
            if (convertView == null) {
                item = new ViewItem();
                convertView = LayoutInflater.from(mCtx).inflate(R.layout.history_list_item, null);
                item.amount=(TextView)convertView.findViewById(R.id.amount);
                item.usedDate=(TextView)convertView.findViewById(R.id.usedDate);
                item.desc=(TextView)convertView.findViewById(R.id.desc);
                item.businessType=(TextView)convertView.findViewById(R.id.businessType);
                item.expiryDate=(TextView)convertView.findViewById(R.id.expiryDate);
                // Of the two assignments to desc, this later one is kept, so descriptions go to
                // R.id.descValue.
                item.desc=(TextView)convertView.findViewById(R.id.descValue);
                item.descLayout=(LinearLayout)convertView.findViewById(R.id.lay_desc);
                convertView.setTag(item);
            } else {
                item = (ViewItem) convertView.getTag();
            }

            RechargeRecord info = recordList.get(position) ;

            // Every field is set on each call, including "---" for empty values, because a
            // recycled row still shows the previous record's text.
            if (!TextUtils.isEmpty(info.getAmount())) {
                item.amount.setText(info.getAmount());
            } else {
                item.amount.setText("---");
            }
            
            // As in getTopUpRecords, times are epoch milliseconds held as strings, and non-numeric
            // text throws NumberFormatException.
            if (!TextUtils.isEmpty(info.getRechargeTime())) {
                item.usedDate.setText(formatter.format(new Date(Long.parseLong(info.getRechargeTime()))));
            } else {
                item.usedDate.setText("---");
            }
            
            if (!TextUtils.isEmpty(info.getExpireDate())) {
                item.expiryDate.setText(formatter.format(new Date(Long.parseLong(info.getExpireDate()))));
            } else {
                item.expiryDate.setText("---");
            }

            // Uses the same label rule as getTopUpRecords: a non-empty typeName first, then the
            // cardId cases, then the top-up default.
            String businessType = mCtx.getString(R.string.history_search_businesstype_topup);
            if (TextUtils.isEmpty(info.getTypeName())) {
                if (info.getCardId() == null ||
                        "0".equals(info.getCardId())) { // buy bundle
                    businessType = mCtx.getString(R.string.history_search_businesstype_buybundle);
                } else if ("-1".equals(info.getCardId())) {
                    businessType = mCtx.getString(R.string.history_search_businesstype_topup_tng);
                } else if ("-2".equals(info.getCardId())) {
                    businessType = mCtx.getString(R.string.history_search_businesstype_topup_paypal);
                }
            } else {
                businessType = info.getTypeName();
            }
            
            item.businessType.setText(businessType);
            
            // Visibility is set in both branches, because a recycled row may have been left
            // visible or hidden by the previous record.
            if (!TextUtils.isEmpty(info.getDesc())) {
                item.descLayout.setVisibility(View.VISIBLE);
                item.desc.setText(info.getDesc());
            } else {
                item.descLayout.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Holds the row's child views, stored as the row's tag so recycled rows skip findViewById.
         */
        public final class ViewItem{
            public TextView amount;
            public TextView usedDate;
            public TextView expiryDate;
            public TextView desc;
            public TextView businessType;
            public LinearLayout descLayout;
        }

    }
}
