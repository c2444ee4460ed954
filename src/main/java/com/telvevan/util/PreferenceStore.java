/*
 * Static access to the context's default shared preferences: putString uses commit, which writes
 * synchronously, and getString returns null for a key never stored.
 */
package com.telvevan.util;

import android.content.Context;
import android.preference.PreferenceManager;

// The app's shared preferences.
public class PreferenceStore {
    public static void putString(String key, String value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(key, value).commit();
    }

    public static String getString(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }
}
