package com.zaltetro.lib.utils;

import android.util.Log;

/**
 * Debug lines, written only while the developer mode is on (KFIMInterfaces.enableDebugMode).
 */
public class KFSLog {

	private static final String TAG = "zaltetro";

	/** set by KFSettingsManager from the stored developer mode */
	public static boolean enabled = false;

	public static void d(String msg) {
		// The flag is checked on every call, so a change to enabled applies from the next line.
		if (enabled) {
			Log.d(TAG, msg);
		}
	}
}
