// Stand-in for the analytics agent (also called as app.analytics.events.Analytics,
// vendor.tracking.events.Analytics and c.c.a.d_2): events are written to the log only.
package analytics.agent;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class Analytics {
    private static final String TAG = "Analytics";

    private static String apiKey;

    public static class Builder {
        private boolean debug = false;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public void start(Context context, String apiKey) {
            Analytics.apiKey = apiKey;
            Log.i(TAG, "start, debug : " + debug);
        }
    }

    public static void logEvent(String name) {
        Log.i(TAG, "logEvent " + name + (apiKey == null ? " (not started)" : ""));
    }

    public static void logEvent(String name, boolean timed) {
        Log.i(TAG, "logEvent " + name + " timed : " + timed);
    }

    public static void logEvent(String name, Map<String, String> params, boolean timed) {
        Log.i(TAG, "logEvent " + name + " " + params + " timed : " + timed);
    }

    public static void endTimedEvent(String name) {
        Log.i(TAG, "endTimedEvent " + name);
    }
}
