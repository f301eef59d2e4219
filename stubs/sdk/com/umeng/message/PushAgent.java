// Stand-in for the Umeng push SDK (not served by any registry). There is no Umeng server to
// register with, so the device never gets a registration id: enable() records the wish locally,
// the callback is never called, isRegistered() is false and getRegistrationId() is "".
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

public class PushAgent {
    private static PushAgent instance;
    private final SharedPreferences prefs;
    private IUmengRegisterCallback registerCallback;

    private PushAgent(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("umeng_push_local", Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void onAppStart() {
        prefs.edit().putLong("last_app_start", System.currentTimeMillis()).commit();
    }

    public void enable(IUmengRegisterCallback callback) {
        registerCallback = callback;
        prefs.edit().putBoolean("enabled", true).commit();
    }

    public boolean isEnabled() {
        return prefs.getBoolean("enabled", false);
    }

    public boolean isRegistered() {
        return getRegistrationId().length() > 0;
    }

    public String getRegistrationId() {
        return prefs.getString("registration_id", "");
    }
}
