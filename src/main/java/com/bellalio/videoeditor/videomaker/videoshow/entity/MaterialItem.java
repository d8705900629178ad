package com.bellalio.videoeditor.videomaker.videoshow.entity;

import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;

/**
 * One tile of the editor's horizontal lists (themes, effects, text styles, filters, tools). A
 * bundled item has iconResId; a downloaded one has iconResId 0 and its folder in path.
 * downloadState 1 means the material still has to be downloaded; material is then the record the
 * download is built from.
 */
public class MaterialItem {

    public int id;
    public String name;
    public String path;
    public int type;
    public int musicId;
    public int verCode;
    public int iconResId;
    public int downloadState;
    public int downloadProgress;
    public int lockFlag;
    private Material material;

    public int getId() {
        return id;
    }

    public Material getMaterial() {
        return material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }
}
