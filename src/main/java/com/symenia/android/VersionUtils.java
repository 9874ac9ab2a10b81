/*
 * Keeps one boolean flag in the default shared preferences, read by
 * AndroidSystemUtils.wasAppUpdated; it reads false until setAppWasUpdated stores a value, and it
 * is kept apart from the age gate's own preferences file.
 */
package com.symenia.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class VersionUtils {
    
    private final static String KEY_APP_WAS_UPDATED = "KEY_APP_WAS_UPDATED";

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isAppWasUpdated(Context context) {
        return getPrefs(context).getBoolean(KEY_APP_WAS_UPDATED, false);
    }

    public static void setAppWasUpdated(Context context, boolean value) {
        getPrefs(context)
                .edit()
                .putBoolean(KEY_APP_WAS_UPDATED, value)
                .apply();
    }
}
