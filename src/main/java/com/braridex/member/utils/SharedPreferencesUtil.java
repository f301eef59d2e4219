/*
 * Reads and writes key-value pairs in the private preferences file "loginInfo" through one shared
 * instance. Each getInstance call rebinds the static preferences and editor to the given context,
 * and the instance methods then use those static fields. Every put commits synchronously and
 * returns whether the write succeeded. Each getter returns a fixed default when the key is
 * missing.
 */
package com.braridex.member.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	private static final String LOGIN_INFO="loginInfo";
	private static SharedPreferences sharedPreferences;
	private static SharedPreferences.Editor editor;
	private static SharedPreferencesUtil spUtil;
	public static final String latitude="latitude";
	public static final String longitude="longitude";
	
	/**
	 * Creates the instance once but refreshes sharedPreferences and editor on every call, so it
	 * must run before any put or get.
	 */
	public static SharedPreferencesUtil getInstance(Context context){
		sharedPreferences = context.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
		editor=sharedPreferences.edit();
		if(spUtil==null){
			spUtil=new SharedPreferencesUtil();
		}
		return spUtil;
	}
	public boolean putKey(String key,String value){
		
		editor.putString(key, value);
		// commit writes to storage synchronously and returns false if the write fails.
		return editor.commit();
		
	}
	public boolean putBooleanKey(String key,Boolean value){
		editor.putBoolean(key, value);
		return editor.commit();
	}
	public boolean putKey(String key,int value){
		editor.putInt(key, value);
		return editor.commit();
		
	}
	public String getKey(String key){
		
		// A missing key reads as "", so an absent value and a stored empty string look the same.
		return sharedPreferences.getString(key, "");
		
	}
	public int getIntKey(String key){
		return sharedPreferences.getInt(key, 0);
	}
	public Boolean getBooleanKey(String key){
		// A missing key reads as true; use the two-argument form for another default.
		return sharedPreferences.getBoolean(key, true);
	}
	public Boolean getBooleanKey(String key,boolean def){
		return sharedPreferences.getBoolean(key, def);
	}
	
}
