/*
 * Singleton front for the application's default SharedPreferences. Every getter and putter looks
 * the preferences up again through the application context and reads or writes one typed key.
 */
package com.dorrotra.camerascanner.prefs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorrotra.camerascanner.MainApplication;

/**
 * The app's settings and flags, kept in the default shared preferences of the application (the
 * file the QR result screen reads its settings from as well).
 */
public class Prefs {
    private static final Prefs INSTANCE = new Prefs();

    public static Prefs getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        // Going through the application context means callers need no Context of their own.
        return PreferenceManager.getDefaultSharedPreferences(MainApplication.getAppContext());
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // read right after sees the new value.
        preferences().edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }
}
