/*
 * Holds no state, so the one shared instance serves every caller. dispatch returns quietly on null
 * input, an empty target or a target that resolves to no activity.
 */
package com.dorrotra.camerascanner.dispatch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorrotra.camerascanner.util.Logger;

/**
 * Routes the extras a notification or the close-all broadcast brings to the home screen: the
 * "target" extra names one of the app's screens (a class name, or one starting with "." under the
 * app package), which is opened with all the extras. Extras without a known target are ignored.
 */
public class IntentDispatcher {
    private static final String TAG = "IntentDispatcher";
    private static final IntentDispatcher INSTANCE = new IntentDispatcher();

    public static IntentDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(Activity activity, Bundle extras) {
        if (activity == null || extras == null) {
            return;
        }
        String target = extras.getString("target");
        if (TextUtils.isEmpty(target)) {
            return;
        }
        // Example: in package com.dorrotra.camerascanner, the target ".a.B" becomes
        // "com.dorrotra.camerascanner.a.B".
        if (target.startsWith(".")) {
            target = activity.getPackageName() + target;
        }
        Intent intent = new Intent().setClassName(activity, target).putExtras(extras);
        // Checked first because startActivity throws ActivityNotFoundException for a class with no
        // matching activity. Such targets are logged and dropped.
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            Logger.warn(TAG, "dispatch: no screen " + target);
            return;
        }
        activity.startActivity(intent);
    }
}
