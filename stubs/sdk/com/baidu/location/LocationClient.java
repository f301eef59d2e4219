// Stand-in for the Baidu Location SDK (not served by any registry). There is no positioning
// source here: start() answers each registered listener once, on the main thread, with the fix
// handed in through setFix (a test or the start), or else with a result that has no fix (no
// address), as the real client does when it cannot locate.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private static volatile BDLocation fix;

    /** Hands in the position the next start() reports (null: no fix). */
    public static void setFix(double latitude, double longitude, String address) {
        BDLocation l = new BDLocation();
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setAddrStr(address);
        l.setLocType(161);
        fix = l;
    }

    public static void clearFix() {
        fix = null;
    }

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation result = fix;
                if (result == null) {
                    result = new BDLocation();
                    result.setLocType(BDLocation.TypeServerError);
                }
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(result);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
