/*
 * Maps ResultRecord objects to the SCAN_RESULT table in the same way DocDao maps pages: create the
 * table, bind for insert and update, read back by cursor offset. Columns and record fields are
 * paired as follows: TYPE holds getText, PATH holds getFormat, TIMESTAMP holds getTime and TEXT
 * holds getRemark. Reading uses the same pairing, so a stored record comes back with each value in
 * the field it was written from.
 */
package com.dorrotra.camerascanner.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dorrotra.camerascanner.qrcode.result.model.ResultRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ScanResultDao extends AbstractDao<ResultRecord, Long> {
	public static final String TABLENAME = "SCAN_RESULT";

	public static class Properties {
		/**
		 * Ordinals give each column's place in createTable and its cursor offset.
		 */
		public final static Property id = new Property(0,
				Long.class, "id", true, "_id");
		public final static Property type = new Property(1,
				String.class, "type", false, "TYPE");
		public final static Property path = new Property(2,
				String.class, "path", false, "PATH");
		public final static Property timestamp = new Property(3,
				long.class, "timestamp", false, "TIMESTAMP");
		public final static Property text = new Property(4,
				String.class, "text", false, "TEXT");
	}

	public ScanResultDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(Database db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS "
				: "";
		db.execSQL("CREATE TABLE "
				+ constraint
				+ "\"SCAN_RESULT\" (" +
				"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"\"TYPE\" TEXT," + // 1: type
				"\"PATH\" TEXT," + // 2: path
				"\"TIMESTAMP\" INTEGER NOT NULL ," + // 3: timestamp
				"\"TEXT\" TEXT);"); // 4: text
	}

	@Override
	protected final boolean isEntityUpdateable() {
		return true;
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt,
			ResultRecord entity) {
		// Clearing first leaves null strings unbound, so they are stored as NULL rather than as a
		// previous record's value; only the timestamp, a primitive, is always bound.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		// The local names follow the columns, not the getters: the record's text is bound to TYPE
		// and its format to PATH.
		String type = entity.getText();
		if (type != null) {
			stmt.bindString(2, type);
		}

		String path = entity.getFormat();
		if (path != null) {
			stmt.bindString(3, path);
		}
		stmt.bindLong(4, entity.getTime());

		String text = entity.getRemark();
		if (text != null) {
			stmt.bindString(5, text);
		}
	}

	@Override
	protected final void bindValues(SQLiteStatement stmt, ResultRecord entity) {
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String type = entity.getText();
		if (type != null) {
			stmt.bindString(2, type);
		}

		String path = entity.getFormat();
		if (path != null) {
			stmt.bindString(3, path);
		}
		stmt.bindLong(4, entity.getTime());

		String text = entity.getRemark();
		if (text != null) {
			stmt.bindString(5, text);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public ResultRecord readEntity(Cursor cursor,
			int offset) {
		// Columns are passed to the constructor in table order, with NULL text columns becoming
		// null.
		ResultRecord entity = new ResultRecord(
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
				cursor.getLong(offset + 3), // timestamp
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // text
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, ResultRecord entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		// Column 1 (TYPE) goes back to text, column 2 (PATH) to format and column 4 (TEXT) to
		// remark, mirroring bindValues.
		entity.setText(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setFormat(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setTime(cursor.getLong(offset + 3));
		entity.setRemark(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
	}

	@Override
	protected final Long updateKeyAfterInsert(ResultRecord entity, long rowId) {
		// Copies the id SQLite assigned, so the record can later be updated or deleted by key.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(ResultRecord entity) {
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	public boolean hasKey(ResultRecord entity) {
		// Expects a non-null record, unlike getKey.
		return entity.getId() != null;
	}

}
