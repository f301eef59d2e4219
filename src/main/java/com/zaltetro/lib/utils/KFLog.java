package com.zaltetro.lib.utils;

import android.util.Log;

/**
 * Log lines of the library, always written, under the tag "zaltetro".
 */
public class KFLog {

	private static final String TAG = "zaltetro";

	/**
	 * Unlike KFSLog, these lines do not depend on KFSLog.enabled.
	 */
	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void w(String msg, Exception e) {
		Log.w(TAG, msg, e);
	}

	public static void e(String msg, Exception e) {
		Log.e(TAG, msg, e);
	}
}
