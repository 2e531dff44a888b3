package com.zennolix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's own settings (session, phone number, country code...), kept in the default shared preferences.
 * Between startEditing() and endEditing() the values are written in one batch.
 */
public class PreferencesWrapper {

    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public PreferencesWrapper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getPreferenceStringValue(String key) {
        return prefs.getString(key, "");
    }

    /** null when the value was never set. */
    public Boolean getPreferenceBooleanValue(String key) {
        return prefs.contains(key) ? prefs.getBoolean(key, false) : null;
    }

    public void setPreferenceStringValue(String key, String value) {
        SharedPreferences.Editor e = editor != null ? editor : prefs.edit();
        e.putString(key, value);
        if (editor == null) {
            e.apply();
        }
    }

    public void setPreferenceBooleanValue(String key, boolean value) {
        SharedPreferences.Editor e = editor != null ? editor : prefs.edit();
        e.putBoolean(key, value);
        if (editor == null) {
            e.apply();
        }
    }

    public void startEditing() {
        editor = prefs.edit();
    }

    public void endEditing() {
        if (editor != null) {
            editor.apply();
            editor = null;
        }
    }
}
