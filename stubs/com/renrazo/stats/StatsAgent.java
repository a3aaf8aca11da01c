// Stand-in for the vendor's stats SDK (its event agent, a stats service, not served): there is no
// stats server here; each event is written to the log.
package com.renrazo.stats;

import android.util.Log;

import java.util.Map;

public final class StatsAgent {

    private static final String TAG = "Stats";
    private static final StatsAgent INSTANCE = new StatsAgent();

    private StatsAgent() {
    }

    public static StatsAgent getInstance() {
        return INSTANCE;
    }

    /** Logs an event (extras may be null). */
    public void onEvent(String eventId, Map<String, String> extras) {
        Log.i(TAG, "event " + eventId + (extras != null ? " " + extras : ""));
    }

    /** Logs an event with a label and a value (extras may be null). */
    public void onEvent(String eventId, String label, Map<String, String> extras, int value) {
        Log.i(TAG, "event " + eventId + " label=" + label + " value=" + value + (extras != null ? " " + extras : ""));
    }
}
