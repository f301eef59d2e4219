package com.zaltetro.lib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class KFUtils {

	/**
	 * Current local time as "yyyy-MM-dd HH:mm:ss", the form stored with messages and conversations.
	 */
	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/**
	 * The app key is the meta-data "ZALTETRO_APPKEY" of the application in the manifest; "" when
	 * it is not set.
	 */
	public static String getAppKey(Context context) {
		String appKey = "";
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("ZALTETRO_APPKEY") != null) {
				appKey = String.valueOf(info.metaData.get("ZALTETRO_APPKEY"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			KFLog.e("getAppKey", e);
		}
		return appKey;
	}
}
