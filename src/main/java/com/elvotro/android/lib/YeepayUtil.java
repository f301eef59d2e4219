/*
 * Keeps two prompt strings and four integer package numbers (a plain pair and an i21 pair) in the
 * preferences file, each under one of the key constants below. Getters fall back to null for the
 * strings and 0 for the numbers when a key was never written. Setters write through commit(),
 * which saves before it returns.
 */
package com.elvotro.android.lib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers over one private preferences file named by ELVOTRO_CONFIG; every getter and setter
 * reopens it through getConfigPref, so no state is held here.
 */
public class YeepayUtil {
	public final static String ELVOTRO_CONFIG = "elvotro_config";
	public final static String ELVOTRO_READ_CARD_MSG = "elvotro_read_card_msg";
	public final static String ELVOTRO_INPUT_CARD_MSG = "elvotro_input_card_msg";
	public final static String ELVOTRO_AID_PACKAGE_NO = "elvotro_aid_package_no";
	public final static String ELVOTRO_PUBKEY_PACKAGE_NO = "elvotro_pubkey_package_no";
	// elvotro i21
	public final static String ELVOTRO_I21_AID_PACKAGE_NO = "elvotro_i21_aid_package_no";
	public final static String ELVOTRO_I21_PUBKEY_PACKAGE_NO = "elvotro_i21_pubkey_package_no";

	/**
	 * Despite the method's name, the value is read from the ELVOTRO_INPUT_CARD_MSG key, the same
	 * key setInputPinMsg writes.
	 */
	public static String getInputPinMsg(Context context) {
		SharedPreferences sp = getConfigPref(context);
		String msg = sp.getString(ELVOTRO_INPUT_CARD_MSG, null);
		return msg;
	}

	/**
	 * Returns commit()'s result, so false means the string was not saved; passing null for msg
	 * removes the key, and the getter then yields null again.
	 */
	public static boolean setInputPinMsg(Context context, String msg) {
		SharedPreferences.Editor editor = getConfigPref(context).edit();
		editor.putString(ELVOTRO_INPUT_CARD_MSG, msg);
		return editor.commit();
	}

	public static String getReadCardMsg(Context context) {
		SharedPreferences sp = getConfigPref(context);
		String msg = sp.getString(ELVOTRO_READ_CARD_MSG, null);
		return msg;
	}

	public static boolean setReadCardMsg(Context context, String msg) {
		SharedPreferences.Editor editor = getConfigPref(context).edit();
		editor.putString(ELVOTRO_READ_CARD_MSG, msg);
		return editor.commit();
	}

	/**
	 * An unset key yields 0, so a stored 0 and a missing value read back the same.
	 */
	public static int getAidPackageNo(Context context) {
		SharedPreferences sp = getConfigPref(context);
		int aidPackageNo = sp.getInt(ELVOTRO_AID_PACKAGE_NO, 0);
		return aidPackageNo;
	}

	/**
	 * Unlike the string setters, this returns the argument it was given, not commit()'s result, so
	 * the return value does not show whether the write succeeded; the other three int setters
	 * behave the same way.
	 */
	public static int setAidPackageNo(Context context, int aidPackageNo) {
		SharedPreferences.Editor editor = getConfigPref(context).edit();
		editor.putInt(ELVOTRO_AID_PACKAGE_NO, aidPackageNo);
		editor.commit();
		return aidPackageNo;
	}

	public static int getPubkeyPackageNo(Context context) {
		SharedPreferences sp = getConfigPref(context);
		int pubkeyPackageNo = sp.getInt(ELVOTRO_PUBKEY_PACKAGE_NO, 0);
		return pubkeyPackageNo;
	}

	public static int setPubkeyPackageNo(Context context, int pubkeyPackageNo) {
		SharedPreferences.Editor editor = getConfigPref(context).edit();
		editor.putInt(ELVOTRO_PUBKEY_PACKAGE_NO, pubkeyPackageNo);
		editor.commit();
		return pubkeyPackageNo;
	}
	
	// i21
	public static int getI21AidPackageNo(Context context){
		SharedPreferences sp = getConfigPref(context);
		int aidPackageNo = sp.getInt(ELVOTRO_I21_AID_PACKAGE_NO, 0);
		return aidPackageNo;
	}
	
	public static int setI21AidPackageNo(Context context,int packageNo){
		SharedPreferences.Editor editor = getConfigPref(context).edit();
		editor.putInt(ELVOTRO_I21_AID_PACKAGE_NO, packageNo);
		editor.commit();
		return packageNo;
	}
	
	public static int getI21PubkeyPackageNo(Context context) {
		SharedPreferences sp = getConfigPref(context);
		int pubkeyPackageNo = sp.getInt(ELVOTRO_I21_PUBKEY_PACKAGE_NO, 0);
		return pubkeyPackageNo;
	}
	
	public static int setI21PubkeyPackageNo(Context context, int pubkeyPackageNo) {
		SharedPreferences.Editor editor = getConfigPref(context).edit();
		editor.putInt(ELVOTRO_I21_PUBKEY_PACKAGE_NO, pubkeyPackageNo);
		editor.commit();
		return pubkeyPackageNo;
	}

	/**
	 * MODE_PRIVATE limits the file to this app; each call goes back through Context, and no
	 * reference is cached in this class.
	 */
	private static SharedPreferences getConfigPref(Context context) {
		return context.getSharedPreferences(ELVOTRO_CONFIG,
				Context.MODE_PRIVATE);
	}
}
