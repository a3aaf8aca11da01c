/*
 * Opens the app database through the generated helper, whose onCreate builds both tables; a schema
 * upgrade only logs the old and new version numbers and leaves the tables unchanged.
 */
package com.dorrotra.camerascanner.db;

import android.content.Context;

import com.dorrotra.camerascanner.util.Logger;

import org.greenrobot.greendao.database.Database;

public class AppOpenHelper extends DaoMaster.DevOpenHelper {

    public AppOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Logger.info("AppOpenHelper", "Upgrading schema from version " + oldVersion + " to " + newVersion);
    }
}
