// Stand-in for the vendor's stats SDK (com.renrazo.a.e.a_2, a stats service, not served): there is
// no stats server here; each event is written to the log.
package com.renrazo.a.e;

import android.util.Log;

import java.util.Map;

public final class a_2 {

    private static final String TAG = "Stats";
    private static final a_2 INSTANCE = new a_2();

    private a_2() {
    }

    public static a_2 a() {
        return INSTANCE;
    }

    /** Logs an event (extras may be null). */
    public void a(String eventId, Map<String, String> extras) {
        Log.i(TAG, "event " + eventId + (extras != null ? " " + extras : ""));
    }

    /** Logs an event with a label and a value (extras may be null). */
    public void a(String eventId, String label, Map<String, String> extras, int value) {
        Log.i(TAG, "event " + eventId + " label=" + label + " value=" + value + (extras != null ? " " + extras : ""));
    }
}
