/*
 * Asks for a fixed list of runtime permissions in one request. The result comes back to the given
 * activity's onRequestPermissionsResult under a fixed request code.
 */
package com.zennolix.utils;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * Asks for the runtime permissions that calls and the Login screen need.
 */
public class PermissionUtils {

    /**
     * The activity matches this value in onRequestPermissionsResult to recognise the reply to this
     * request.
     */
    public static final int REQUEST_CODE = 100;

    public static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.USE_SIP,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    public static void verifyPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);
    }
}
