package com.bellalio.videoeditor.videomaker.videoshow.listener;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;

/**
 * Which materials of one kind the user has already looked at, kept in one history table
 * (material_theme_history, material_text_style_history, material_music_history, sounds_history
 * or fx_history: material_id, is_new, read_time). A material found here is no longer shown as new.
 */
public class MaterialDao {

    private final Context context;
    private final String table;

    public MaterialDao(Context context, String table) {
        this.context = context;
        this.table = table;
    }

    /**
     * The material's record (its id, is_new 0) when it was marked read, else null.
     */
    public Material findByMaterialId(int materialId) {
        SQLiteDatabase db = new VideoShowDBOpenHelper(context).openDatabase();
        if (db == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select material_id, is_new from " + table + " where material_id = ?",
                    new String[]{String.valueOf(materialId)});
            if (cursor.moveToFirst()) {
                Material material = new Material();
                material.setId(cursor.getInt(0));
                material.setIs_new(cursor.getInt(1));
                return material;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return null;
    }

    /**
     * Records the material as read (is_new 0) now.
     */
    public void markMaterialRead(Material material) {
        SQLiteDatabase db = new VideoShowDBOpenHelper(context).openDatabase();
        if (db == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("material_id", material.getId());
            values.put("is_new", 0);
            values.put("read_time", System.currentTimeMillis());
            db.replace(table, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }
}
