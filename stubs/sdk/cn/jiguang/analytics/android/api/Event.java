// Stand-in for the JAnalytics Android SDK (not served by any registry): what every event
// holds, its id and extra key/value pairs.
package cn.jiguang.analytics.android.api;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Event {
    protected final String eventId;
    protected final Map<String, String> extra = new LinkedHashMap<String, String>();

    protected Event(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + eventId + ", " + extra + "}";
    }
}
