/*
 * Handles Firebase push events. When a new token arrives and a session id is stored, the token is
 * posted to the push server on a background thread and saved under "googlepush" only if the
 * reply's errcode is "0". An incoming message turns the screen on, disables the keyguard and opens
 * SipHome. The keyguard lock is kept in a field so onDestroy can re-enable the same lock it
 * disabled.
 */
package com.zennolix.service;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;

import com.zennolix.R;
import com.zennolix.register.MyApplication;
import com.zennolix.ui.SipHome;
import com.zennolix.utils.Log;
import com.zennolix.utils.NetRequestUtils;
import com.zennolix.utils.PreferencesWrapper;
import com.zennolix.utils.ResponseEntity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class MyGooglePushService extends FirebaseMessagingService {

    private static final String TAG = MyGooglePushService.class.getName();
    //解锁屏幕的锁, 服务销毁时恢复锁屏
    private KeyguardManager.KeyguardLock keyguardLock;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e(TAG, "googlepushToken=======");
        // Without a stored session id the new token is not uploaded here.
        String sessionid = new PreferencesWrapper(getApplicationContext()).getPreferenceStringValue("sessionid");
        if(!TextUtils.isEmpty(sessionid)){
            uploadToken(sessionid, token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.e(TAG, "收到消息=======");
        wakeUpAndUnlock();
        Intent homeIntent = new Intent(getBaseContext(), SipHome.class);
        // NEW_TASK is required because the activity is started from an application context rather
        // than from an activity.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        getApplication().startActivity(homeIntent);
    }

    public static void uploadToken(final String sessionid, final String token) {
        // The POST blocks, so it runs on its own thread instead of the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String res = sendPushToken(sessionid, token);
                    Gson gson = new Gson();
                    // Gson returns null for a null or empty response, and the null check then
                    // skips saving.
                    ResponseEntity entity = gson.fromJson(res, ResponseEntity.class);
                    if (entity != null) {
                        // Any errcode other than "0" leaves the stored token unchanged.
                        if ("0".equals(entity.errcode)) {
                            PreferencesWrapper preferencesWriter = new PreferencesWrapper(MyApplication.getmInstance().getApplicationContext());
                            preferencesWriter.startEditing();
                            preferencesWriter.setPreferenceStringValue("googlepush", token);
                            preferencesWriter.endEditing();
                        }
                    }
                } catch (Exception e) {
                    // Errors are only logged, and the upload is not retried.
                    Log.e(TAG, "uploadToken failed: " + e);
                }

            }
        }).start();
    }

    private static String sendPushToken(String sessionid, String token) {
        Map<String, String> pushConfigureMap = new HashMap<>();
        pushConfigureMap.put("usertoken", token);
        pushConfigureMap.put("sessionId", sessionid);
        pushConfigureMap.put("source", "app");
        pushConfigureMap.put("transId", NetRequestUtils.GenerateTransId());
        pushConfigureMap.put("appversion", MyApplication.getAppVersionName());
        pushConfigureMap.put("terminaltype", "android");

        String serviceUrl = MyApplication.getmInstance().getString(R.string.push_server_url);
        String method = "SIGLife_Public/push/updateToken.action";
        // The URL is push_server_url plus "/" plus the action path, with the fields sent as a
        // UTF-8 form.
        return NetRequestUtils.sendPostRequest(serviceUrl + "/" + method, pushConfigureMap, "utf-8");
    }

    /**
     * 点亮屏幕
     */
    public void wakeUpAndUnlock() {
        //屏幕解锁
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The lock is created once and reused, so onDestroy re-enables the same one.
        if (keyguardLock == null) {
            keyguardLock = km.newKeyguardLock("unLock");
        }
        keyguardLock.disableKeyguard();

        //获取电源管理器对象
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. The lock is
        // released right away, so the normal screen timeout applies afterwards.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");

        //点亮屏幕
        wakeLock.acquire();

        //释放
        wakeLock.release();
    }

    @Override
    public void onDestroy() {
        //恢复锁屏
        if (keyguardLock != null) {
            // Restores the lock screen that wakeUpAndUnlock disabled.
            keyguardLock.reenableKeyguard();
        }
        super.onDestroy();
    }
}
