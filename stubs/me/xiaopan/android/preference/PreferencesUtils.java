/*
 * Stand-in for me.xiaopan.android.preference.PreferencesUtils (a utility library that is not
 * served): only the members the code calls, on the app's default shared preferences.
 */
package me.xiaopan.android.preference;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferencesUtils {

    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }
}
