/*
 * Static helpers for creating SIP accounts: selecting a spinner entry by its value, reading a text
 * stream into one string, filling a SipProfile with fixed defaults, and clearing or adding stored
 * accounts through the content resolver. RegisterAccountLocalDb is the main path: it checks that
 * no stored account has the same username, runs buildAccount, adds an RFC 5626 instance id and
 * inserts the row under SipProfile.ACCOUNT_URI. CheckWhetherAllowedRegister instead removes every
 * account under ACCOUNT_ID_URI_BASE. setNetworkSettings and isZh stand apart, writing SIP network
 * preferences and testing the device language.
 */
package com.zennolix.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zennolix.R;
import com.zennolix.api.SipConfigManager;
import com.zennolix.api.SipProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class RegisterUtils {
    public static int GetToken = 0;
    public static int Register = 1;

    public static void setSpinnerItemSelectedByValue(Spinner mSpinner, String value){
        // The adapter must hold Map.Entry<String, String> items: the value is matched against the
        // argument and the key supplies the label text.
        ArrayAdapter<Map.Entry<String, String>> adapter = (ArrayAdapter<Map.Entry<String, String>>) mSpinner.getAdapter();
        int count = adapter.getCount();
        int chooseId=0;
        for(int i=0;i<count;i++){
            // The first entry whose value matches is selected. With no match, the selection is
            // left as it was, but the label below still shows item 0 (if a view is selected yet).
            if(adapter.getItem(i).getValue().equals(value)){
                mSpinner.setSelection(i,true);// 默认选中项
                chooseId=i;
                break;
            }
        }
        View selected = mSpinner.getSelectedView();
        // The label view is looked up inside the currently shown item, so if no item view exists
        // yet the text update is skipped.
        TextView mSpinnerTextView = selected == null ? null : (TextView)selected.findViewById(R.id.spinnerText);
        if(mSpinnerTextView != null){
            // A key such as "Beijing=010" shows only "Beijing"; a key without "=" is shown whole.
            if(adapter.getItem(chooseId).getKey().contains("=")){
                mSpinnerTextView.setText(adapter.getItem(chooseId).getKey().split("=")[0]);
            }else{
                mSpinnerTextView.setText(adapter.getItem(chooseId).getKey());
            }
        }
    }

    public static String GetEula(InputStream is){
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(is, "utf-8");
        } catch (UnsupportedEncodingException ee) {
            ee.printStackTrace();
        }
        // Lines are rebuilt with "\n" after each one, so "a\r\nb" comes back as "a\nb\n" and an
        // empty stream gives "". Closing the stream is left to the caller.
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Works on the profile passed in when it is not null, so the caller's object is changed in
     * place and returned.
     */
    public static SipProfile buildAccount(SipProfile account , String phonenumber , String pwd , String acc_id,String reg_uri ) {
        if(account == null){
            account = new SipProfile();
        }
        // Basic account informations
        account.id = -1L;
        //账号描述
        account.display_name = phonenumber;
        // Transport
        account.transport = 1;
        account.default_uri_scheme = "sip";

        // The arguments only replace a field that is exactly ""; any other existing value, null
        // included, is kept.
        if("".equals(account.acc_id)){
            account.acc_id = acc_id;
        }

        if("".equals(account.reg_uri)){
            account.reg_uri = reg_uri;
        }

        // Auth
        account.use_srtp = -1;
        account.use_zrtp = -1;
        account.realm = "*";
        account.username = phonenumber;
        account.data = pwd;
        account.scheme = "Digest";
        account.datatype = 0;

        // Sip stuff
        account.initial_auth = false;


        // Advanced
        account.auth_algo = "";
        account.publish_enabled = 0;
        account.reg_timeout = 900;
        account.reg_delay_before_refresh = -1;
        account.contact_rewrite_method = 2;
        account.allow_contact_rewrite = true;
        account.allow_via_rewrite = false;
        account.allow_sdp_nat_rewrite = false;
        account.force_contact = "";
        account.proxies = null;

        account.vm_nbr = "";
        account.mwi_enabled = true;

        // Advanced global options
        account.try_clean_registers = 1;

        // Advanced RFC5626
        account.use_rfc5626 = true;
        // Left empty here so that RegisterAccountLocalDb generates a UUID-based instance id before
        // inserting, since use_rfc5626 is true.
        account.rfc5626_instance_id = "";
        account.rfc5626_reg_id = "";

        // Video
        account.vid_in_auto_show = -1;
        account.vid_out_auto_transmit = -1;

        // Local media info
        account.rtp_port = -1;

        account.rtp_bound_addr = "";
        account.rtp_public_addr = "";
        account.rtp_enable_qos = -1;
        account.rtp_qos_dscp = -1;

        // Transport
        account.sip_stun_use = -1;
        account.media_stun_use = -1;

        account.ice_cfg_use = -1;
        account.ice_cfg_enable = 0;

        account.turn_cfg_use = -1;
        account.turn_cfg_enable = 0;
        account.turn_cfg_server = "";
        account.turn_cfg_user = "";
        account.turn_cfg_password = "";

        // Advanced
        account.ipv6_media_use = 0;

        // Account starts inactive
        account.active = false;

        return account;
    }

    /**
     * Deletes any existing accounts.
     * @param activity
     * @return false if existing accounts were found and deleted, true otherwise
     */
    public static boolean CheckWhetherAllowedRegister(Activity activity){

        //检测账号
        Cursor c = activity.getContentResolver().query(SipProfile.ACCOUNT_ID_URI_BASE, new String[] {SipProfile.FIELD_ID, SipProfile.FIELD_ACC_ID}, null, null, null);

        // A null cursor counts as no accounts found, so the method returns true.
        if(c != null) {
            try {
                if(c.getCount() > 0){
                    c.moveToFirst();
                    // A null selection deletes every row under this URI, not just the first one
                    // read.
                    activity.getContentResolver().delete(SipProfile.ACCOUNT_ID_URI_BASE,null,null);
                    return false;
                }
            }catch (Exception e) {
                // After an exception the finally block closes the cursor and the method falls
                // through to return true.
                Log.e("login", "Something went wrong while retrieving the account", e);
            }finally {
                // Runs on the early return as well, so the cursor is closed on every path.
                c.close();
            }
        }
        return true;
    }

    public static void RegisterAccountLocalDb(Activity activity,SipProfile acc ,String phonenumber,String pwd ) {


        //保存
         PreferencesWrapper prefWrapper = new PreferencesWrapper(activity.getApplicationContext());
         //检测账号
        Cursor c = activity.getContentResolver().query(SipProfile.ACCOUNT_ID_URI_BASE, new String[] {SipProfile.FIELD_ID, SipProfile.FIELD_ACC_ID}, SipProfile.FIELD_USERNAME+"=?", new String[]{phonenumber}, null);

        // Any stored account with this username stops the method with nothing inserted; the
        // finally block still closes the cursor.
        if(c != null) {
            try {
                if(c.getCount() > 0){
                    c.moveToFirst();
                    return;
                }
            }catch (Exception e) {
                // If the query fails, the error is only logged and the account is still built and
                // inserted.
                Log.e("login", "Something went wrong while retrieving the account", e);
            }finally {
                c.close();
            }
        }
        // Passing "" for acc_id and reg_uri means those two fields keep whatever acc already held.
        SipProfile account = buildAccount(acc,phonenumber,pwd,"","");


        // buildAccount always sets id to -1, so this branch is taken whenever the method gets this
        // far.
        if (account.id == -1L) {
            // This is a new account
            prefWrapper.startEditing();
            prefWrapper.endEditing();

            // Ensure instance id is done
            if (account.use_rfc5626 && TextUtils.isEmpty(account.rfc5626_instance_id)) {
                String autoInstanceId = UUID.randomUUID().toString();
                // Gives a value such as "<urn:uuid:123e4567-e89b-12d3-a456-426614174000>".
                account.rfc5626_instance_id = "<urn:uuid:"+ autoInstanceId +">";
            }
            // The new row id is read from the last path segment of the Uri returned by insert.
            account.id = ContentUris.parseId(activity.getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues()));
            boolean succ = false;
            if(succ){
                Intent it = new Intent("com.csipsimple.service.ACTION_SIP_REQUEST_RESTART");
                activity.sendBroadcast(it);
            }
        }
    }

    /**
     * Allows SIP over every network type and leaves wifi unlocked.
     * @param activity
     */
    public static void setNetworkSettings(Activity activity) {

        // Descrive wifi usage
        SipConfigManager.setPreferenceBooleanValue(activity, SipConfigManager.USE_WIFI_IN, true);
        // Each key is written by its own call, covering incoming and outgoing use for wifi, 3G,
        // GPRS, EDGE and other networks.
        SipConfigManager.setPreferenceBooleanValue(activity, SipConfigManager.USE_WIFI_OUT, true);
        SipConfigManager.setPreferenceBooleanValue(activity, SipConfigManager.LOCK_WIFI, false);

        // Descrive 3g usage
        SipConfigManager.setPreferenceBooleanValue(activity, SipConfigManager.USE_3G_IN, true);
        SipConfigManager.setPreferenceBooleanValue(activity, SipConfigManager.USE_3G_OUT, true);

        // Descrive gprs usage
        SipConfigManager.setPreferenceBooleanValue(activity, SipConfigManager.USE_GPRS_IN, true);
        SipConfigManager.setPreferenceBooleanValue(activity, SipConfigManager.USE_GPRS_OUT, true);

        // Descrive edge usage
        SipConfigManager.setPreferenceBooleanValue(activity, SipConfigManager.USE_EDGE_IN, true);
        SipConfigManager.setPreferenceBooleanValue(activity, SipConfigManager.USE_EDGE_OUT, true);

        // Descrive other usage
        SipConfigManager.setPreferenceBooleanValue(activity, SipConfigManager.USE_OTHER_IN, true);
        SipConfigManager.setPreferenceBooleanValue(activity, SipConfigManager.USE_OTHER_OUT, true);

    }
    /**
     * 判断当前语言是否是中文
     * @param context
     * @return true if the current language is Chinese
     */
    public static boolean isZh(Activity context) {
        // Only the language code is compared, so zh-CN and zh-TW both return true; the country
        // part is ignored.
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

}
