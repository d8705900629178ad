package com.bellalio.videoeditor.videomaker.videoshow.bean;

import com.bellalio.videoeditor.videomaker.VsCommunity.entity.VsCommunityRequestParam;

/**
 * Body of the self-ad and lock-screen content requests: which app, build and language asks.
 * The fields go out as the request's JSON, named as here (see
 * VsCommunityRequestParam.getDataToString); the action id is kept by the base class.
 */
public class MySelfAdsRequestParam extends VsCommunityRequestParam {

    private String pkgName;
    private String umengChannel;
    private String osType;
    private String appVerName;
    private int appVerCode;
    private String lang;
    private String requestId;

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setUmengChannel(String umengChannel) {
        this.umengChannel = umengChannel;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setAppVerName(String appVerName) {
        this.appVerName = appVerName;
    }

    public void setAppVerCode(int appVerCode) {
        this.appVerCode = appVerCode;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setRequesId(String requestId) {
        this.requestId = requestId;
    }
}
