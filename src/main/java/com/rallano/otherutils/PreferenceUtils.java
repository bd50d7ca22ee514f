package com.rallano.otherutils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rallano.base.EbnewApplication;

/**
 * 应用默认 SharedPreferences 的读写，键名见 PreferenceConstants
 */
public class PreferenceUtils {

    private PreferenceUtils() {
    }

    private static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(EbnewApplication.getInstance());
    }

    public static String getPrefString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    public static void setPrefString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public static int getPrefInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    public static void setPrefInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public static long getPrefLong(String key, long defaultValue) {
        return getPrefs().getLong(key, defaultValue);
    }

    public static void setSettingLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }
}
