package com.zennolix.utils;

import android.content.Context;

/**
 * Signing out (the session ends) and the dialling code of a country entry.
 */
public class ManageAccountInfoUtils {

    /** Forgets the session. */
    public static void removeAllAccount(Context context) {
        PreferencesWrapper prefs = new PreferencesWrapper(context);
        prefs.startEditing();
        prefs.setPreferenceStringValue("sessionid", "");
        prefs.setPreferenceStringValue("issim", "");
        prefs.endEditing();
    }

    /** The digits of a dialling code such as "+60" or "60 ". */
    public static String getNumber(String code) {
        return code == null ? "" : code.replaceAll("[^0-9]", "");
    }
}
