// Stand-in for the Umeng analytics SDK (not served by any registry). There is no analytics
// server here: onResume/onPause count the sessions of each screen in local preferences.
package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public class MobclickAgent {
    private static final String PREFS = "umeng_analytics_local";

    public static void onResume(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = "resume." + context.getClass().getName();
        sp.edit().putInt(key, sp.getInt(key, 0) + 1).commit();
    }

    /**
     * Nothing is recorded here, unlike Umeng, where onPause closes the session that onResume
     * opened.
     */
    public static void onPause(Context context) {
    }
}
