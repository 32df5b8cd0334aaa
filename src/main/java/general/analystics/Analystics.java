/*
 * Writes every event to the Android log at info level under tag "Analystics" and sends nothing.
 * The onEvent, trackEvent, sendEvent and logCount variants and the activity resume and pause hooks
 * all pass through the two logEvent overloads.
 */
package general.analystics;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;

/**
 * Stand-in for the analytics service: events go to the local log only, nothing is sent.
 */
public class Analystics {

    private static final String TAG = "Analystics";

    public static void logEvent(Context context, String event, String... values) {
        // Arrays.toString prints the values in brackets. logEvent(c, "open", "a", "b") logs "open
        // [a, b]", and no values gives "open []".
        Log.i(TAG, event + " " + Arrays.toString(values));
    }

    public static void logEvent(Context context, String event, Map<String, String> values) {
        // The map prints through its toString, e.g. "open {k=v}"; a null map prints as "null".
        Log.i(TAG, event + " " + values);
    }

    public static void onEvent(Context context, String event) {
        logEvent(context, event);
    }

    public static void trackEvent(Context context, String event) {
        logEvent(context, event);
    }

    public static void sendEvent(Context context, String event, String value) {
        logEvent(context, event, value);
    }

    public static void logCount(Context context, String event) {
        logEvent(context, event);
    }

    public static void onResume(Context context) {
        // Logs the caller's class name, e.g. "resume [MainActivity]".
        logEvent(context, "resume", context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        logEvent(context, "pause", context.getClass().getSimpleName());
    }
}
