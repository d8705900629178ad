/*
 * Reads and writes the filedownlog table, turning each row into a SiteInfoBean through toBean and
 * back into column values in saveSiteInfo. Every read goes through query, which opens a fresh
 * VideoShowDBOpenHelper, collects the rows and closes the database. The public methods are
 * synchronized on the instance. A row counts as a Giphy sticker when material_giphy is non-empty,
 * and such rows also carry that id as their materialID. getMaterialsByType rebuilds downloaded
 * store materials as Material objects via Gson.
 */
package com.bellalio.videoeditor.videomaker.videoshow.listener;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The material downloads, one row of filedownlog per material. A store material (category 0) is
 * keyed by its material id. A Giphy sticker (category 1) has its id in material_giphy and a
 * negative material_id of its own, so it never takes the key of a store material.
 */
public class SiteInfoStore {

    private static final String TABLE = "filedownlog";

    /**
     * Used to open a new database helper on every call instead of holding one.
     */
    private final Context context;

    public SiteInfoStore(Context context) {
        this.context = context;
    }

    /**
     * Every download, keyed by materialID for category 0 and by materialGiphyId for category 1.
     */
    public synchronized Hashtable<String, SiteInfoBean> getSiteInfoMap() {
        Hashtable<String, SiteInfoBean> map = new Hashtable<>();
        for (SiteInfoBean bean : query("select * from " + TABLE, null)) {
            // For Giphy rows toBean already puts the Giphy id into materialID, so both branches
            // give the same key as materialID.
            map.put(bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId, bean);
        }
        return map;
    }

    /**
     * The Giphy stickers downloaded, as the Giphy history lists them.
     */
    public synchronized List<SiteInfoBean> getAll() {
        // Non-null and non-empty matches the test toBean uses to call a row a Giphy sticker.
        return query("select * from " + TABLE + " where material_giphy is not null and material_giphy != ''", null);
    }

    /**
     * The download of the store material, or null.
     */
    public synchronized SiteInfoBean getSiteInfo(int materialId) {
        List<SiteInfoBean> beans = query("select * from " + TABLE + " where material_id = ?",
                new String[]{String.valueOf(materialId)});
        // Should several rows match, the first one the cursor returns is taken.
        return beans.isEmpty() ? null : beans.get(0);
    }

    /**
     * The download of the Giphy sticker, or null.
     */
    public synchronized SiteInfoBean getSiteInfo(String giphyId) {
        List<SiteInfoBean> beans = query("select * from " + TABLE + " where material_giphy = ?",
                new String[]{giphyId});
        // An empty result, including one caused by a failed query, gives null.
        return beans.isEmpty() ? null : beans.get(0);
    }

    /**
     * The downloaded store materials of the type, as materials whose save_path is their unpacked
     * folder (sFilePath/&lt;id&gt;material/) and whose musicPath and audioPath are the file unpacked there
     * (a music or a sound), else the downloaded file.
     */
    public synchronized List<Material> getMaterialsByType(int type) {
        List<Material> materials = new ArrayList<>();
        Gson gson = new Gson();
        for (SiteInfoBean bean : query("select * from " + TABLE + " where material_type = ? and downstate = ?",
                new String[]{String.valueOf(type), String.valueOf(3)})) {
            // Giphy rows are skipped even when their type matches, so only store materials become
            // Material objects.
            if (bean.materialCategory != 0) {
                continue;
            }
            JsonObject json = new JsonObject();
            // Store rows read by toBean hold String.valueOf of an int material_id, so this parse
            // succeeds for them.
            json.addProperty("id", Integer.parseInt(bean.materialID));
            json.addProperty("material_name", bean.materialName);
            json.addProperty("material_type", bean.materialType);
            json.addProperty("material_icon", bean.materialIcon);
            json.addProperty("material_pic", bean.materialPic);
            json.addProperty("material_paper", bean.materialPaper);
            json.addProperty("material_detail", bean.materialDetail);
            json.addProperty("pub_time", bean.materialPubTime);
            json.addProperty("is_new", bean.materialIsNew);
            json.addProperty("ver_code", bean.materialVerCode);
            json.addProperty("file_size", bean.fileSize);
            json.addProperty("price", bean.materialPrice);
            json.addProperty("material_sort", bean.materialSort);
            json.addProperty("music_id", bean.musicID);
            json.addProperty("tag_name_merge", bean.materialTag);
            // For sFilePath "/sd/m" and materialID "12" this gives "/sd/m/12material/", the folder
            // the archive was unpacked into.
            json.addProperty("save_path", bean.sFilePath + File.separator + bean.materialID + "material" + File.separator);
            String file = bean.getMusicPath();
            if (file == null) {
                // When the bean reports no unpacked music file, both paths fall back to the
                // downloaded file itself, here "/sd/m/" plus sFileName.
                file = bean.sFilePath + File.separator + bean.sFileName;
            }
            json.addProperty("musicPath", file);
            json.addProperty("audioPath", file);
            // Gson turns the assembled JsonObject into a Material.
            materials.add(gson.fromJson(json, Material.class));
        }
        return materials;
    }

    /**
     * Saves the download, replacing the material's earlier row.
     */
    public synchronized void saveSiteInfo(SiteInfoBean bean) {
        SQLiteDatabase db = new VideoShowDBOpenHelper(context).openDatabase();
        if (db == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            if (bean.materialCategory == 0) {
                // A non-numeric materialID throws here; the catch below logs it and nothing is
                // written.
                values.put("material_id", Integer.parseInt(bean.materialID));
                values.put("material_giphy", "");
            } else {
                // A Giphy sticker gets a new material_id on every save, so its earlier row must be
                // removed by Giphy id instead of through replace.
                db.delete(TABLE, "material_giphy = ?", new String[]{bean.materialGiphyId});
                Cursor cursor = db.rawQuery("select min(material_id) from " + TABLE, null);
                try {
                    // min() over an empty table is NULL, which getInt reads as 0, giving -1. With
                    // a smallest id of 5 the result is min(5, 0) - 1 = -1, and with -3 it is -4.
                    // The new id is thus always negative and below every id in the table.
                    values.put("material_id", Math.min(cursor.moveToFirst() ? cursor.getInt(0) : 0, 0) - 1);
                } finally {
                    cursor.close();
                }
                values.put("material_giphy", bean.materialGiphyId);
            }
            values.put("music_id", bean.musicID);
            values.put("downpath", bean.sURL);
            values.put("savepath", bean.sFilePath);
            values.put("icon", bean.materialIcon);
            values.put("savename", bean.sFileName);
            values.put("material_name", bean.materialName);
            values.put("material_type", bean.materialType);
            values.put("material_vercode", bean.materialVerCode);
            values.put("material_price", bean.materialPrice);
            values.put("material_paper", bean.materialPaper);
            values.put("material_tag", bean.materialTag);
            values.put("material_detail", bean.materialDetail);
            values.put("material_pub_time", bean.materialPubTime);
            values.put("material_is_new", bean.materialIsNew);
            values.put("material_pic", bean.materialPic);
            values.put("material_sort", bean.materialSort);
            values.put("item_list", bean.itemList);
            values.put("is_first_url", bean.isFirstUrl);
            values.put("filesize", bean.fileSize);
            values.put("downlength", bean.downloadLength);
            values.put("downstate", bean.state);
            values.put("downstateheader", bean.downloadstateHeader);
            // replace inserts the row, and SQLite drops a conflicting row first only where the
            // table's keys make one conflict.
            db.replace(TABLE, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Forgets the download of the store material.
     */
    public synchronized void deleteSiteInfo(int materialId) {
        delete("material_id = ?", String.valueOf(materialId));
    }

    /**
     * Forgets the download of the Giphy sticker.
     */
    public synchronized void deleteSiteInfo(String giphyId) {
        delete("material_giphy = ?", giphyId);
    }

    /**
     * Shared by both deleteSiteInfo overloads; where is the column test and arg its one bound
     * value.
     */
    private void delete(String where, String arg) {
        SQLiteDatabase db = new VideoShowDBOpenHelper(context).openDatabase();
        if (db == null) {
            return;
        }
        try {
            db.delete(TABLE, where, new String[]{arg});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Returns an empty list when the database cannot be opened. If reading fails midway, the beans
     * read before the failure are kept and the error is only logged.
     */
    private List<SiteInfoBean> query(String sql, String[] args) {
        List<SiteInfoBean> beans = new ArrayList<>();
        SQLiteDatabase db = new VideoShowDBOpenHelper(context).openDatabase();
        if (db == null) {
            return beans;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                beans.add(toBean(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return beans;
    }

    /**
     * Maps the current cursor row to a bean. A non-empty material_giphy makes it category 1 with
     * that id used as both Giphy id and materialID; otherwise it is category 0 with material_id
     * turned into a string.
     */
    private static SiteInfoBean toBean(Cursor c) {
        String giphyId = c.getString(c.getColumnIndex("material_giphy"));
        boolean giphy = giphyId != null && giphyId.length() > 0;
        SiteInfoBean bean = new SiteInfoBean(giphy ? 1 : 0, giphy ? giphyId : "",
                c.getString(c.getColumnIndex("downpath")),
                c.getString(c.getColumnIndex("savepath")),
                c.getString(c.getColumnIndex("savename")), 0,
                c.getString(c.getColumnIndex("material_name")),
                c.getString(c.getColumnIndex("icon")),
                giphy ? giphyId : String.valueOf(c.getInt(c.getColumnIndex("material_id"))),
                c.getInt(c.getColumnIndex("music_id")),
                c.getInt(c.getColumnIndex("material_type")), 0,
                c.getInt(c.getColumnIndex("material_vercode")),
                c.getDouble(c.getColumnIndex("material_price")),
                c.getString(c.getColumnIndex("material_paper")),
                c.getString(c.getColumnIndex("material_tag")),
                c.getString(c.getColumnIndex("material_detail")),
                c.getString(c.getColumnIndex("material_pub_time")),
                c.getInt(c.getColumnIndex("material_is_new")),
                c.getString(c.getColumnIndex("material_pic")),
                c.getInt(c.getColumnIndex("material_sort")),
                c.getString(c.getColumnIndex("item_list")),
                c.getInt(c.getColumnIndex("filesize")),
                c.getInt(c.getColumnIndex("downstate")), "", "",
                c.getInt(c.getColumnIndex("is_first_url")), null, null, null, "");
        // These two columns are set on the bean after construction because the constructor takes
        // neither.
        bean.downloadLength = c.getInt(c.getColumnIndex("downlength"));
        bean.downloadstateHeader = c.getInt(c.getColumnIndex("downstateheader"));
        return bean;
    }
}
