package com.bellalio.videoeditor.videomaker.videoshow.bean;

/**
 * One of the app's own promoted apps, as listed by the self-ad reply ("homeAppList",
 * "shareAppList"). is_preload 1 asks for the icon to be fetched ahead of display; is_ad 1 marks
 * the entry as an ad where the home grid shows it.
 */
public class AdAppInfo {

    private String package_name;
    private String app_name;
    private String icon_url;
    private String click_url;
    private int is_preload;
    private int is_ad;

    public String getPackage_name() {
        return package_name;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getClick_url() {
        return click_url;
    }

    public int getIs_preload() {
        return is_preload;
    }

    public int getIs_ad() {
        return is_ad;
    }
}
