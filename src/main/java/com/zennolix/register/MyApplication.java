package com.zennolix.register;

import android.app.Application;
import android.content.pm.PackageManager;

/**
 * The application: the one instance that code without a context reaches, and the app's version name that every
 * request sends.
 */
public class MyApplication extends Application {

    private static MyApplication mInstance;

    /** Set when an account was just registered, before its first sign-in. */
    public static boolean isFirstRegister;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static MyApplication getmInstance() {
        return mInstance;
    }

    public static String getAppVersionName() {
        try {
            return mInstance.getPackageManager().getPackageInfo(mInstance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
