package com.bellalio.videoeditor.videomaker.videoshow.gsonentity;

/**
 * One category of the music, sound or fx store ("musicTypelist", "soundTypelist", "fxTypelist").
 * old_code is local: the version last seen, kept in the category table, so a newer ver_code can be
 * marked.
 */
public class MaterialCategory {

    private int id;
    private String name;
    private int ver_code;
    private String icon_url;
    private int old_code;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getVer_code() {
        return ver_code;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public int getOld_code() {
        return old_code;
    }

    public void setOld_code(int old_code) {
        this.old_code = old_code;
    }
}
