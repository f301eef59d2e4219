// Stand-in for the JAnalytics Android SDK (not served by any registry): a registration event.
package cn.jiguang.analytics.android.api;

public class RegisterEvent extends Event {
    private final boolean success;

    public RegisterEvent(String registerMethod, boolean success) {
        super("register:" + registerMethod);
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public RegisterEvent addKeyValue(String key, String value) {
        extra.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return super.toString() + (success ? " ok" : " failed");
    }
}
