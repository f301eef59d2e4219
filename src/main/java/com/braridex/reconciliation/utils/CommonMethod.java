package com.braridex.reconciliation.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 对账模块的通用方法
 */
public class CommonMethod {

	/** null、空串或 "null" 都算空 */
	public static boolean isEmpty(String str) {
		// Surrounding spaces are ignored, so " " and " null " count as empty.
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}

	/** 是否有可用的网络连接 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when no connectivity service is available.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
