package com.bellalio.videoeditor.videomaker.videoshow.bean;

import com.bellalio.videoeditor.videomaker.VsCommunity.entity.VsCommunityRequestParam;

/**
 * Body of the theme and text style list requests (materialType "5" theme, "8" text style):
 * the page start, and the app, build, language and screen it is asked for.
 * The fields go out as the request's JSON, named as here (see
 * VsCommunityRequestParam.getDataToString); the action id is kept by the base class.
 */
public class ThemeRequestParam extends VsCommunityRequestParam {

    private int startId;
    private String lang;
    private String materialType;
    private String osType;
    private String pkgName;
    private String versionCode;
    private String versionName;
    private String screenResolution;

    public void setStartId(int startId) {
        this.startId = startId;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setMaterialType(String materialType) {
        this.materialType = materialType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setScreenResolution(String screenResolution) {
        this.screenResolution = screenResolution;
    }
}
