/*
 * Intent subclass whose component constructor falls back to the application context from
 * MainApplication when given a null context.
 */
package com.dorrotra.camerascanner.system;

import android.content.Context;
import android.content.Intent;

import com.dorrotra.camerascanner.MainApplication;

public class AppIntent extends Intent {
    public AppIntent() {
        super();
    }

    public AppIntent(Context context, Class<?> cls) {
        super(context != null ? context : MainApplication.getAppContext(), cls);
    }
}
