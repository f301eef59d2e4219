/*
 * Keeps the settings in a private SharedPreferences file behind one instance per application
 * context. The developer-mode flag is held in debugLog and copied into KFSLog.enabled on load and
 * on change. Every write uses commit, which stores the value before returning.
 */
package com.zaltetro.lib.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltetro.lib.utils.KFSLog;

import java.util.UUID;

/**
 * The library's stored settings (SharedPreferences "zaltetro_settings"): the login account, the
 * visitor id and the developer mode.
 */
public class KFSettingsManager {

	private static KFSettingsManager instance = null;

	private Context context;
	private SharedPreferences prefs;

	/** developer mode: more log lines */
	public boolean debugLog = false;

	private KFSettingsManager(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences("zaltetro_settings", Context.MODE_PRIVATE);
		this.debugLog = prefs.getBoolean("debugmode", false);
		KFSLog.enabled = debugLog;
	}

	public static KFSettingsManager getSettingsManager(Context context) {
		// The application context is kept so the singleton does not hold an activity; a different
		// application context replaces the instance.
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != appContext) {
			instance = new KFSettingsManager(appContext);
		}
		return instance;
	}

	public String getUsername() {
		// "" when no account was ever saved.
		return prefs.getString("username", "");
	}

	public void setUsername(String username) {
		prefs.edit().putString("username", username).commit();
	}

	public String getPassword() {
		return prefs.getString("password", "");
	}

	public void setPassword(String password) {
		prefs.edit().putString("password", password).commit();
	}

	public void setDebugMode(Boolean debugMode) {
		// A null argument counts as false.
		debugLog = debugMode != null && debugMode;
		KFSLog.enabled = debugLog;
		prefs.edit().putBoolean("debugmode", debugLog).commit();
	}

	/**
	 * The visitor's own account name, made once per installation.
	 */
	public String getOpenUdid() {
		String udid = prefs.getString("openudid", null);
		if (udid == null) {
			// "visitor" plus the first 16 hex digits of a random UUID with its dashes removed, 23
			// characters in all; saved, so later calls return the same id.
			udid = "visitor" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			prefs.edit().putString("openudid", udid).commit();
		}
		return udid;
	}
}
