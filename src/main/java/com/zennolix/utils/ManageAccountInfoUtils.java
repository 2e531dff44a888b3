package com.zennolix.utils;

import android.content.Context;

import com.zennolix.api.SipProfile;

/**
 * Signing out (the session ends) and the dialling code of a country entry.
 */
public class ManageAccountInfoUtils {

    /** Forgets the session and deletes the local SIP accounts. */
    public static void removeAllAccount(Context context) {
        PreferencesWrapper prefs = new PreferencesWrapper(context);
        prefs.startEditing();
        prefs.setPreferenceStringValue("sessionid", "");
        prefs.setPreferenceStringValue("issim", "");
        prefs.endEditing();
        context.getContentResolver().delete(SipProfile.ACCOUNT_ID_URI_BASE, null, null);
    }

    /** The digits of a dialling code such as "+60" or "60 ". */
    public static String getNumber(String code) {
        return code == null ? "" : code.replaceAll("[^0-9]", "");
    }
}
