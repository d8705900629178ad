package com.bellalio.videoeditor.videomaker.videoshow.listener;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.MaterialCategory;

/**
 * The version of each material category the user has seen, kept in one category table
 * (music_category, sound_category or fx_category: category_id, old_code). A category whose
 * ver_code is above the saved code is shown with the "new" marker.
 */
public class CategoryRecordStore {

    private final Context context;
    private final String table;

    public CategoryRecordStore(Context context, String table) {
        this.context = context;
        this.table = table;
    }

    /**
     * The code saved for the category, or 0 when none is saved.
     */
    public int getCategoryCode(int categoryId) {
        SQLiteDatabase db = new VideoShowDBOpenHelper(context).openDatabase();
        if (db == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select old_code from " + table + " where category_id = ?",
                    new String[]{String.valueOf(categoryId)});
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return 0;
    }

    /**
     * Saves the category's ver_code as the seen code.
     */
    public void saveCategory(MaterialCategory category) {
        SQLiteDatabase db = new VideoShowDBOpenHelper(context).openDatabase();
        if (db == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("category_id", category.getId());
            values.put("old_code", category.getVer_code());
            db.replace(table, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }
}
