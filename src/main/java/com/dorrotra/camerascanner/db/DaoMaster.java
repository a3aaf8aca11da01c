/*
 * Defines schema version 1 with two tables, one per DAO, and creates sessions over an open
 * database. The constructor registers both DAO classes, and newSession passes those registered
 * configs to each DaoSession it builds.
 */
package com.dorrotra.camerascanner.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
	public static final int SCHEMA_VERSION = 1;

	/** Creates underlying database table using DAOs. */
	public static void createAllTables(Database db, boolean ifNotExists) {
		DocDao.createTable(db, ifNotExists);
		ScanResultDao.createTable(db, ifNotExists);
	}

	public static abstract class DevOpenHelper extends DatabaseOpenHelper {
		public DevOpenHelper(Context context, String name) {
			super(context, name, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(Database db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// onCreate runs only for a database that has no schema yet, so the tables are created
			// without IF NOT EXISTS; a table that already existed would make execSQL throw.
			createAllTables(db, false);
		}

	}

	public DaoMaster(SQLiteDatabase db) {
		this(new StandardDatabase(db));
	}

	public DaoMaster(Database db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(DocDao.class);
		registerDaoClass(ScanResultDao.class);
	}

	public DaoSession newSession() {
		// The default Session scope caches loaded entities per session, so loading the same key
		// twice in one session returns the same object.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}

}
