/*
 * Reads and writes single string, boolean and int values in the app-private preference file named
 * config. It reopens the file on every call, so this class keeps no state. Each setter writes with
 * commit, which saves synchronously before it returns, and the success result is dropped.
 */
package com.braridex.hrtpayment.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencrsWay {
//保存数据

    public static void setString(Context mContext, String key,String Value){
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, Value);
        editor.commit();
    }
    //取出数据

    public static String getString(Context context,String mKey){
        SharedPreferences mSharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // A missing key returns the empty string, so it cannot be told apart from a stored empty
        // value.
        String retValue = mSharedPreferences.getString(mKey, "");
        return retValue;
    }
    //保存布尔型数据
    public static void setBoolean(Context mContext , String key, boolean value){
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    //取出布尔型数据
    public static boolean getBoolean(Context mContext, String key, boolean defValue) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Reading a key that was stored with a different type, for example through setString,
        // throws ClassCastException.
        return mSharedPreferences.getBoolean(key, defValue);
    }

    //保存int不型数据

    public static void setInt(Context mContext, String key,int Value){
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(key, Value);
        editor.commit();
    }
    //取出int数据

    public static int getInt(Context mContext, String key, int defValue) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        return mSharedPreferences.getInt(key, defValue);
    }

    //清除所有数

    public static void clearSharedPreference(Context mContext){
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Removes every key in config, including keys written by other callers of this class.
        mSharedPreferences.edit().clear().commit();
    }

}
