// Stand-in for the JPush Android SDK (not served by any registry; Maven Central's
// io.github.jpush:jiguang-sdk is the server-side REST client and holds none of these classes).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
