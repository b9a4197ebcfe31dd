package evvelix.com.unlockloghistory.analytics;

import com.amplitude.api.Amplitude;
import com.google.gson.Gson;

import java.util.Map;

import kotlin.collections.MapsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventTracker {
    public static final EventTracker instance = new EventTracker();
    private static final Gson gson = new Gson();

    private EventTracker() {
    }

    public final void logEvent(String name, Map<String, ?> parameters) {
        // Parameters go through Gson to JSON text and are then parsed into a JSONObject, so values
        // become what Gson would serialize.
        try {
            Amplitude.getInstance().logEvent(name, new JSONObject(gson.toJson(parameters)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A set bit 2 in the mask means no parameters were given, so the value of MapsKt.emptyMap() is
     * used instead; the event name is always passed through.
     */
    public static void logEvent$default(EventTracker eventTracker, String name, Map parameters, int mask, Object marker) {
        if ((mask & 2) != 0) {
            parameters = MapsKt.emptyMap();
        }
        eventTracker.logEvent(name, parameters);
    }
}
