package evvelix.com.unlockloghistory.analytics;

import b.a.v;

import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

public final class EventTracker {
    public static final EventTracker instance = new EventTracker();
    private static final Gson gson = new Gson();

    private EventTracker() {
    }

    public final void logEvent(String name, Map<String, ?> parameters) {
        // Parameters go through Gson to JSON text and are then parsed into a JSONObject, so values
        // become what Gson would serialize.
        com.a.a.a_2.a().a(name, new JSONObject(gson.toJson(parameters)));
    }

    /**
     * A set bit 2 in the mask means no parameters were given, so the value of v.a() is used
     * instead; the event name is always passed through.
     */
    public static void logEvent$default(EventTracker eventTracker, String str, Map map, int i, Object obj) {
        if ((i & 2) != 0) {
            map = v.a();
        }
        eventTracker.logEvent(str, map);
    }
}
