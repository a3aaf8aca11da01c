/*
 * Maps Doc pages to the DOC table: it creates the table, binds a Doc's fields to insert and update
 * statements, and builds or refreshes Doc objects from cursor rows. Column order is fixed in four
 * places that must change together: the Properties ordinals, the CREATE TABLE text, the bind
 * indexes (ordinal plus one) and the cursor offsets. insertDocs fills in missing positions and
 * then stores a batch of pages.
 */
package com.dorrotra.camerascanner.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dorrotra.camerascanner.comom.Doc;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DocDao extends AbstractDao<Doc, Long> {
	public static final String TABLENAME = "DOC";

	public static class Properties {
		/**
		 * Ordinals match each column's place in createTable and its cursor offset in readEntity;
		 * id is the primary key stored in _id.
		 */
		public final static Property id = new Property(0,
				Long.class, "id", true, "_id");
		public final static Property folderName = new Property(1,
				String.class, "folderName", false, "FOLDER_NAME");
		public final static Property createTime = new Property(2,
				long.class, "createTime", false, "CREATE_TIME");
		public final static Property position = new Property(3,
				long.class, "position", false, "POSITION");
		public final static Property originPath = new Property(4,
				String.class, "originPath", false, "ORIGIN_PATH");
		public final static Property cropPath = new Property(5,
				String.class, "cropPath", false, "CROP_PATH");
		public final static Property filterType = new Property(6,
				int.class, "filterType", false, "FILTER_TYPE");
	}

	public DocDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(Database db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS "
				: "";
		db.execSQL("CREATE TABLE "
				+ constraint
				+ "\"DOC\" (" +
				"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"\"FOLDER_NAME\" TEXT," + // 1: folderName
				"\"CREATE_TIME\" INTEGER NOT NULL ," + // 2: createTime
				"\"POSITION\" INTEGER NOT NULL ," + // 3: position
				"\"ORIGIN_PATH\" TEXT," + // 4: originPath
				"\"CROP_PATH\" TEXT," + // 5: cropPath
				"\"FILTER_TYPE\" INTEGER NOT NULL );"); // 6: filterType
	}

	@Override
	protected final boolean isEntityUpdateable() {
		return true;
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt,
			Doc entity) {
		// Statements are reused, so clearing first makes every null field stay unbound and be
		// stored as NULL instead of keeping a value from the previous entity.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String folderName = entity.getFolderName();
		if (folderName != null) {
			stmt.bindString(2, folderName);
		}
		// createTime, position and filterType are primitives and always bound, matching their NOT
		// NULL columns.
		stmt.bindLong(3, entity.getCreateTime());
		stmt.bindLong(4, entity.getPosition());

		String originPath = entity.getOriginPath();
		if (originPath != null) {
			stmt.bindString(5, originPath);
		}

		String cropPath = entity.getCropPath();
		if (cropPath != null) {
			stmt.bindString(6, cropPath);
		}
		stmt.bindLong(7, entity.getFilterType());
	}

	@Override
	protected final void bindValues(SQLiteStatement stmt, Doc entity) {
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String folderName = entity.getFolderName();
		if (folderName != null) {
			stmt.bindString(2, folderName);
		}
		stmt.bindLong(3, entity.getCreateTime());
		stmt.bindLong(4, entity.getPosition());

		String originPath = entity.getOriginPath();
		if (originPath != null) {
			stmt.bindString(5, originPath);
		}

		String cropPath = entity.getCropPath();
		if (cropPath != null) {
			stmt.bindString(6, cropPath);
		}
		stmt.bindLong(7, entity.getFilterType());
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset is where this entity's columns start in the cursor row, so column k is read at
		// offset + k.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public Doc readEntity(Cursor cursor, int offset) {
		// Arguments follow table order; nullable columns become null, while NOT NULL columns are
		// read directly.
		Doc entity = new Doc(
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // folderName
				cursor.getLong(offset + 2), // createTime
				cursor.getLong(offset + 3), // position
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // originPath
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cropPath
				cursor.getInt(offset + 6) // filterType
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, Doc entity, int offset) {
		// Refreshes an existing entity in place, setting every field from the row.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setFolderName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setCreateTime(cursor.getLong(offset + 2));
		entity.setPosition(cursor.getLong(offset + 3));
		entity.setOriginPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setCropPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setFilterType(cursor.getInt(offset + 6));
	}

	@Override
	protected final Long updateKeyAfterInsert(Doc entity, long rowId) {
		// Stores the new row id on the entity so later updates and deletes find its row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(Doc entity) {
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	public boolean hasKey(Doc entity) {
		// Unlike getKey, this expects a non-null entity.
		return entity.getId() != null;
	}

	/**
	 * Inserts the pages in one transaction. Pages whose position was never set get one in list
	 * order, highest first, as the album import numbers them.
	 */
	public void insertDocs(List<Doc> docs) {
		// Example: three pages at time T start the counter at T+3, so pages one to three get T+3,
		// T+2 and T+1. The counter drops for every page, so a page with a preset position still
		// uses up its slot; a position of 0 counts as unset. An empty list skips the loop.
		long position = System.currentTimeMillis() + docs.size();
		for (Doc doc : docs) {
			if (doc.getPosition() == 0) {
				doc.setPosition(position);
			}
			position--;
		}
		// insertInTx writes the whole list in one transaction and sets each new id through
		// updateKeyAfterInsert.
		insertInTx(docs);
	}

}
