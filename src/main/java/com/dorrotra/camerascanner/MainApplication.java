/*
 * Opens the document database once per process and shares its session. onCreate stores this
 * instance statically before anything else, so getInstance, getAppContext and getDaoSession work
 * only after onCreate has run.
 */
package com.dorrotra.camerascanner;

import android.app.Application;
import android.content.Context;

import com.dorrotra.camerascanner.db.AppOpenHelper;
import com.dorrotra.camerascanner.db.DaoMaster;
import com.dorrotra.camerascanner.db.DaoSession;
import com.dorrotra.camerascanner.prefs.Prefs;

/**
 * The application: opens the document database and notes when the app first ran.
 */
public class MainApplication extends Application {
    private static final String DB_NAME = "camerascanner.db";

    private static MainApplication instance;

    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The database is opened on the main thread during start-up. DocsController takes its
        // DocDao from this one session.
        daoSession = new DaoMaster(new AppOpenHelper(this, DB_NAME).getWritableDb()).newSession();
        // The prompts that wait a day after installing count from the first run.
        if (Prefs.getInstance().getLong("install_time", 0L) == 0L) {
            // The time is written only while the stored value is still 0, so later launches keep
            // the first timestamp.
            Prefs.getInstance().putLong("install_time", System.currentTimeMillis());
        }
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
