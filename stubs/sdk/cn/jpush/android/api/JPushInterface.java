// Stand-in for the JPush Android SDK (not served by any registry; Maven Central's
// io.github.jpush:jiguang-sdk is the server-side REST client and holds none of these classes).
// There is no push server here: setAlias keeps the alias in local preferences and answers the
// callback on the main thread with code 0 (set), or with a failure code (6001) for a null alias.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Set;

public class JPushInterface {
    private static final String PREFS = "jpush_local";

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        final int code;
        if (alias == null) {
            code = 6001;
        } else {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("alias", alias).commit();
            code = 0;
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(code, alias, Collections.<String>emptySet());
                }
            });
        }
    }
}
