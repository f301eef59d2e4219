/*
 * Static helpers that read and write single string, boolean and int values in the app's private
 * "config" preferences file, looking the file up from the given Context on every call.
 */
package com.braridex.reconciliation.view;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager {

    public static void setString(Context context, String key, String Value) {
        final SharedPreferences mSharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString(key, Value);
        // commit writes synchronously and blocks until the write finishes; its boolean result is
        // ignored, and the other setters do the same.
        mSharedPreferencesEditor.commit();
    }

    public static String getString(Context context, String key) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // A missing key yields an empty string; the boolean and int getters take their fallback
        // from the caller instead.
        return mSharedPreferences.getString(key, "");
    }

    public static void setBoolean(Context context, String key, boolean value) {
        final SharedPreferences mSharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean(key, value);
        mSharedPreferencesEditor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defval) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);

        return mSharedPreferences.getBoolean(key, defval);
    }


    public static void setInt(Context context, String key, int Value) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putInt(key, Value);
        mSharedPreferencesEditor.commit();
    }

    public static int getInt(Context context, String key,int value) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return mSharedPreferences.getInt(key, value);
    }

    public static void clearSharedPreference(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Removes every key in "config", including keys written by any other code that uses that
        // file name.
        mSharedPreferences.edit().clear().commit();
    }
}
