/*
 * Reads boolean switches from the default SharedPreferences and falls back to the caller's default
 * until the application context is set.
 */
package com.yy.base.utils;

import android.preference.PreferenceManager;

import com.yy.base.env.RuntimeContext;

/**
 * Feature switches kept in the app's default SharedPreferences.
 */
public class SettingFlags {

    public static boolean hasInited() {
        return RuntimeContext.sApplicationContext != null;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        // Until RuntimeContext holds a context, every key reads as defaultValue.
        if (!hasInited()) {
            return defaultValue;
        }
        return PreferenceManager.getDefaultSharedPreferences(RuntimeContext.sApplicationContext)
                .getBoolean(key, defaultValue);
    }
}
