/*
 * Caches the category list in one SQLite table so the browse rows can still be built offline.
 * saveObject only ever inserts, so to keep just the latest list, clear the table before saving the
 * new categories; otherwise duplicates pile up. getObject reads them back sorted by the
 * auto-increment _id, which keeps the save order. Each call opens the helper's database on demand.
 */
package com.solvanor.tv.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvanor.tv.bean.TypesBean;

import java.util.ArrayList;
import java.util.List;

/** Keeps the video categories in SQLite, so the rows can be built when the server is away. */
public class TypeServcie extends SQLiteOpenHelper {
    private static final String TABLE = "classtable";

    public TypeServcie(Context context) {
        super(context, "types.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is a separate key, so one category id may appear in several rows, and reading back
        // can sort by insertion order.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void clearClasstableTable() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    public void saveObject(TypesBean type) {
        ContentValues values = new ContentValues();
        values.put("id", type.getId());
        values.put("name", type.getName());
        getWritableDatabase().insert(TABLE, null, values);
    }

    /** The saved categories in the order they were saved. */
    public List<TypesBean> getObject() {
        List<TypesBean> types = new ArrayList<TypesBean>();
        // Try-with-resources closes the cursor even if reading a row throws; indexes 0 and 1
        // follow the projection order, id then name.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "name"}, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                types.add(new TypesBean(cursor.getInt(0), cursor.getString(1)));
            }
        }
        // When nothing is saved this is an empty list, never null.
        return types;
    }
}
