/*
 * Carries one store material: the fields filled from a "materiallist" entry, plus local fields
 * that the lists, the database and the font store set later. Being Serializable, a whole Material
 * can be written out only if each non-transient field value can be, including every element of
 * itemlist, while font is skipped. The getters and setters only store and return values; none of
 * them checks, converts or derives anything.
 */
package com.bellalio.videoeditor.videomaker.videoshow.gsonentity;

import com.xinmei365.fontsdk.bean.Font;

import java.io.Serializable;
import java.util.List;

/**
 * One store material (theme, music, sound, fx, text style, sticker) as the material servers send
 * it in "materiallist". adType, save_path, musicPath, audioPath and font are local: the lists set
 * adType for ad rows, the database fills the paths, and the font store sets the font.
 */
public class Material implements Serializable {

    /**
     * These names are spelled exactly as the keys of a materiallist entry, underscores included,
     * so renaming one would stop that key from filling it.
     */
    private int id;
    private String material_name;
    private int material_type;
    private String material_icon;
    private String material_pic;
    private String material_paper;
    private String material_detail;
    private String pub_time;
    private int is_new;
    private int is_pro;
    private int ver_code;
    private int file_size;
    private double price;
    private int material_sort;
    /**
     * Serializing a Material throws NotSerializableException unless each element in this list is
     * Serializable.
     */
    private List<Object> itemlist;
    /**
     * This field is public and also has getMusic_id and setMusic_id, so code may read or write it
     * either way.
     */
    public int music_id;
    private String tag_name_merge;
    private int is_ver_update;

    private int adType;
    private String save_path;
    private String musicPath;
    private String audioPath;
    // The font object of the font store is not part of the JSON or of a serialized copy.
    private transient Font font;

    /**
     * No constructor is declared, so the default one exists. MaterialDao builds a Material with it
     * and sets only id and is_new, which leaves every other field at 0, 0.0 or null.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMaterial_name() {
        return material_name;
    }

    public void setMaterial_name(String material_name) {
        this.material_name = material_name;
    }

    public int getMaterial_type() {
        return material_type;
    }

    public void setMaterial_type(int material_type) {
        this.material_type = material_type;
    }

    public String getMaterial_icon() {
        return material_icon;
    }

    public void setMaterial_icon(String material_icon) {
        this.material_icon = material_icon;
    }

    public String getMaterial_pic() {
        return material_pic;
    }

    public void setMaterial_pic(String material_pic) {
        this.material_pic = material_pic;
    }

    public String getMaterial_paper() {
        return material_paper;
    }

    public String getMaterial_detail() {
        return material_detail;
    }

    public String getPub_time() {
        return pub_time;
    }

    public int getIs_new() {
        return is_new;
    }

    /**
     * MaterialDao sets 0 here for a material found in its history table, and that material is then
     * no longer shown as new.
     */
    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public int getIs_pro() {
        return is_pro;
    }

    public int getVer_code() {
        return ver_code;
    }

    public int getFile_size() {
        return file_size;
    }

    public double getPrice() {
        return price;
    }

    public int getMaterial_sort() {
        return material_sort;
    }

    public List<Object> getItemlist() {
        return itemlist;
    }

    public int getMusic_id() {
        return music_id;
    }

    public void setMusic_id(int music_id) {
        this.music_id = music_id;
    }

    public String getTag_name_merge() {
        return tag_name_merge;
    }

    public int getIs_ver_update() {
        return is_ver_update;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getSave_path() {
        return save_path;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }
}
