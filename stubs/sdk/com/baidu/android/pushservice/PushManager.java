// Stand-in for the Baidu Cloud Push SDK (not served by any registry). There is no push service
// here: startWork only records, in the app's own preferences, that push was started and with
// which login type and key.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.SharedPreferences;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences sp = context.getSharedPreferences("baidu_push", Context.MODE_PRIVATE);
        sp.edit().putInt("login_type", loginType)
                .putString("api_key", apiKey == null ? "" : apiKey)
                .putBoolean("started", true)
                .commit();
    }
}
