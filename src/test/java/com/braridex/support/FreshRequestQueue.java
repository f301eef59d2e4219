package com.braridex.support;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.braridex.member.volley.VolleySingleton;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * A fresh Volley queue for each test: the app's queue is static and outlives Robolectric's reset; a reply
 * dropped when an earlier test ended would hold every later request to that URL, and one still on its way
 * would be delivered into the next test. Robolectric calls this before it sets up the next test's
 * application (and runs what is waiting on the main looper), so a late reply is cancelled before it lands.
 */
public final class FreshRequestQueue implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            // Private static field read by reflection; if it is renamed or removed, every test
            // fails here with the AssertionError below.
            Field field = VolleySingleton.class.getDeclaredField("mInstance");
            field.setAccessible(true);
            VolleySingleton old = (VolleySingleton) field.get(null);
            if (old != null) {
                // cancelled requests are neither delivered nor answered into the next test
                old.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                // Stops the old queue's threads, so nothing more is sent or delivered from it.
                old.getRequestQueue().stop();
                // Clearing the instance is what leaves the next test a fresh queue.
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
