/*
 * Holds preference key names: paired _in and _out keys for each network type, plus a Wi-Fi lock
 * key. It also has one static writer that stores a boolean under any given key through a new
 * PreferencesWrapper built on each call, so the write goes wherever that wrapper keeps its values.
 */
package com.zennolix.api;

import android.content.Context;

import com.zennolix.utils.PreferencesWrapper;

/**
 * SIP settings of the app: which networks SIP may use, kept in the app's preferences.
 */
public class SipConfigManager {
    public static final String USE_WIFI_IN = "use_wifi_in";
    public static final String USE_WIFI_OUT = "use_wifi_out";
    public static final String LOCK_WIFI = "lock_wifi";
    public static final String USE_3G_IN = "use_3g_in";
    public static final String USE_3G_OUT = "use_3g_out";
    public static final String USE_GPRS_IN = "use_gprs_in";
    public static final String USE_GPRS_OUT = "use_gprs_out";
    public static final String USE_EDGE_IN = "use_edge_in";
    public static final String USE_EDGE_OUT = "use_edge_out";
    public static final String USE_OTHER_IN = "use_other_in";
    public static final String USE_OTHER_OUT = "use_other_out";

    public static void setPreferenceBooleanValue(Context context, String key, boolean value) {
        new PreferencesWrapper(context).setPreferenceBooleanValue(key, value);
    }
}
