/*
 * Stores the name and identifier from a DeviceInfo in a private preferences file, through a lazily
 * created singleton.
 */
package com.braridex.hrtpayment.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.landicorp.robert.comm.api.DeviceInfo;

/**
 * 保存最近连接的刷卡器信息
 */
public class AipSharedPreferences {

    private static final String PREFS_NAME = "aip_device_info";
    private static final String KEY_DEVICE_NAME = "device_name";
    private static final String KEY_DEVICE_IDENTIFIER = "device_identifier";

    private static AipSharedPreferences instance;
    private SharedPreferences preferences;

    private AipSharedPreferences(Context context) {
        // Uses the application context so the singleton does not keep a reference to an Activity
        // passed in.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used; contexts passed in later calls are ignored.
     */
    public static synchronized AipSharedPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AipSharedPreferences(context);
        }
        return instance;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        // commit writes both keys together and synchronously, on the calling thread.
        preferences.edit()
                .putString(KEY_DEVICE_NAME, deviceInfo.getName())
                .putString(KEY_DEVICE_IDENTIFIER, deviceInfo.getIdentifier())
                .commit();
    }
}
