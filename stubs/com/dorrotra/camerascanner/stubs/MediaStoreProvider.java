// Stand-in for the device's media store (MediaStore.Images): a provider over a table of the
// columns the photo picker reads (_id, _data, mime_type, datetaken). The host registers it under
// the "media" authority; rows are the image files the run provides.
package com.dorrotra.camerascanner.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MediaStoreProvider extends ContentProvider {
    public SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table images (_id integer primary key, _data text, mime_type text, datetaken integer)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String where, String[] args, String sort) {
        return db.query("images", columns, where, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues row) {
        return ContentUris.withAppendedId(uri, db.insert("images", null, row));
    }
    @Override public int delete(Uri uri, String where, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues row, String where, String[] args) { return 0; }
    @Override public String getType(Uri uri) { return null; }
}
