package com.bellalio.videoeditor.videomaker.videoshow.listener;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;

import java.util.Hashtable;

/**
 * The download records, one row of the filedownlog table per material, read and written as
 * SiteInfoBeans. A store material's row is keyed by its material_id; a Giphy sticker's row (a
 * non-empty material_giphy) by that Giphy id.
 */
public class SiteInfoStore {

    private final Context context;

    public SiteInfoStore(Context context) {
        this.context = context;
    }

    /**
     * Every record, keyed by the material id (the Giphy id for a Giphy sticker).
     */
    public Hashtable<String, SiteInfoBean> getSiteInfoMap() {
        Hashtable<String, SiteInfoBean> map = new Hashtable<String, SiteInfoBean>();
        SQLiteDatabase db = new VideoShowDBOpenHelper(context).openDatabase();
        if (db == null) {
            return map;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from filedownlog", null);
            while (cursor.moveToNext()) {
                String giphyId = cursor.getString(cursor.getColumnIndex("material_giphy"));
                boolean giphy = giphyId != null && giphyId.length() > 0;
                String id = giphy ? giphyId : String.valueOf(cursor.getInt(cursor.getColumnIndex("material_id")));
                SiteInfoBean bean = new SiteInfoBean(giphy ? 1 : 0, giphyId,
                        cursor.getString(cursor.getColumnIndex("downpath")),
                        cursor.getString(cursor.getColumnIndex("savepath")),
                        cursor.getString(cursor.getColumnIndex("savename")), 0,
                        cursor.getString(cursor.getColumnIndex("material_name")),
                        cursor.getString(cursor.getColumnIndex("icon")), id,
                        cursor.getInt(cursor.getColumnIndex("music_id")),
                        cursor.getInt(cursor.getColumnIndex("material_type")), 0,
                        cursor.getInt(cursor.getColumnIndex("material_vercode")),
                        cursor.getDouble(cursor.getColumnIndex("material_price")),
                        cursor.getString(cursor.getColumnIndex("material_paper")),
                        cursor.getString(cursor.getColumnIndex("material_tag")),
                        cursor.getString(cursor.getColumnIndex("material_detail")),
                        cursor.getString(cursor.getColumnIndex("material_pub_time")),
                        cursor.getInt(cursor.getColumnIndex("material_is_new")),
                        cursor.getString(cursor.getColumnIndex("material_pic")),
                        cursor.getInt(cursor.getColumnIndex("material_sort")),
                        cursor.getString(cursor.getColumnIndex("item_list")),
                        cursor.getInt(cursor.getColumnIndex("filesize")),
                        cursor.getInt(cursor.getColumnIndex("downstate")), "", "",
                        cursor.getInt(cursor.getColumnIndex("is_first_url")), null, null, null, "");
                bean.downloadLength = cursor.getInt(cursor.getColumnIndex("downlength"));
                bean.downloadstateHeader = cursor.getInt(cursor.getColumnIndex("downstateheader"));
                map.put(id, bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return map;
    }

    /**
     * Saves the record, replacing the material's earlier one.
     */
    public void saveSiteInfo(SiteInfoBean bean) {
        SQLiteDatabase db = new VideoShowDBOpenHelper(context).openDatabase();
        if (db == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            if (bean.materialCategory == 1) {
                db.delete("filedownlog", "material_giphy = ?", new String[]{bean.materialGiphyId});
                values.put("material_giphy", bean.materialGiphyId);
            } else {
                values.put("material_id", Integer.parseInt(bean.materialID));
            }
            values.put("music_id", bean.musicID);
            values.put("downpath", bean.sURL);
            values.put("savepath", bean.sFilePath);
            values.put("savename", bean.sFileName);
            values.put("icon", bean.materialIcon);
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
            db.replace("filedownlog", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }
}
