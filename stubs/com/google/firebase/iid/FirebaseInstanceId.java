// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId, not served): no
// messaging service here, so the app is never registered and has no token.
package com.google.firebase.iid;

import android.util.Log;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The messaging token: null, as before a registration has completed. */
    public String getToken() {
        Log.i("FirebaseInstanceId", "no messaging service: no token");
        // No registration is started, so every later call gives null too.
        return null;
    }
}
