// Stand-in for the JAnalytics Android SDK (not served by any registry). There is no analytics
// server here: each event is counted in local preferences ("janalytics_local", key = event id)
// and its last content kept beside the count.
package cn.jiguang.analytics.android.api;

import android.content.Context;
import android.content.SharedPreferences;

public class JAnalyticsInterface {
    private static final String PREFS = "janalytics_local";

    public static void onEvent(Context context, Event event) {
        if (context == null || event == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = event.getEventId();
        sp.edit().putInt(id, sp.getInt(id, 0) + 1).putString(id + ".last", event.toString()).commit();
    }
}
