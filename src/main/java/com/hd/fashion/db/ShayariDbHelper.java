package com.hd.fashion.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.objects.ShayariCategoryData;
import com.android.objects.ShayariData;
import com.hd.fashion.util.AppLogger;

import java.util.ArrayList;

/**
 * The local shayari database: the sub categories fetched from the server, kept under their parent
 * id so a second visit needs no request, and the shayari the user marked as favourites.
 * The constructor only stores the context (screens build it in a field initializer); the file is
 * opened on first use.
 */
public class ShayariDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "shayari.db";
    private static final int DB_VERSION = 1;

    public ShayariDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE category (id TEXT NOT NULL, parent_id TEXT NOT NULL, name TEXT, "
                + "PRIMARY KEY (id, parent_id))");
        db.execSQL("CREATE TABLE favourite (id TEXT PRIMARY KEY, category_id TEXT, title TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS category");
        db.execSQL("DROP TABLE IF EXISTS favourite");
        onCreate(db);
    }

    /**
     * Stores a category under its parent. The same category stored again replaces its row, so
     * repeated fetches do not duplicate it.
     */
    public synchronized void insertCategory(ShayariCategoryData data, String parentId) {
        if (data == null || data.id == null || parentId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("id", data.id);
        values.put("parent_id", parentId);
        values.put("name", data.name);
        getWritableDatabase().insertWithOnConflict("category", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The categories stored under parentId, in the order they were stored. */
    public synchronized ArrayList<ShayariCategoryData> getCategories(String parentId) {
        ArrayList<ShayariCategoryData> categories = new ArrayList<>();
        if (parentId == null) {
            return categories;
        }
        Cursor cursor = getReadableDatabase().query("category", new String[]{"id", "name"},
                "parent_id = ?", new String[]{parentId}, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                ShayariCategoryData data = new ShayariCategoryData();
                data.id = cursor.getString(0);
                data.name = cursor.getString(1);
                categories.add(data);
            }
        } finally {
            cursor.close();
        }
        return categories;
    }

    /** Marks the shayari as a favourite (keeping its text for the favourites list) or unmarks it. */
    public synchronized void setFavourite(ShayariData data, boolean favourite) {
        if (data == null || data.id == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        if (favourite) {
            ContentValues values = new ContentValues();
            values.put("id", data.id);
            values.put("category_id", data.category_id);
            values.put("title", data.title);
            db.insertWithOnConflict("favourite", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            db.delete("favourite", "id = ?", new String[]{data.id});
        }
        AppLogger.logDebug("ShayariDbHelper", "favourite " + data.id + ":" + favourite);
    }

    public synchronized boolean isFavourite(String id) {
        Cursor cursor = getReadableDatabase().query("favourite", new String[]{"id"}, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** The favourites, newest first, each marked as favourite. */
    public synchronized ArrayList<ShayariData> getFavourites() {
        ArrayList<ShayariData> favourites = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("favourite", new String[]{"id", "category_id", "title"},
                null, null, null, null, "rowid DESC");
        try {
            while (cursor.moveToNext()) {
                ShayariData data = new ShayariData();
                data.id = cursor.getString(0);
                data.category_id = cursor.getString(1);
                data.title = cursor.getString(2);
                data.is_favourite = true;
                favourites.add(data);
            }
        } finally {
            cursor.close();
        }
        return favourites;
    }
}
