package com.bellalio.videoeditor.videomaker.videoshow.bean;

import java.util.List;

/**
 * Reply of the self-ad request: the apps promoted on the home page and on the share page.
 */
public class MySelfAdResponse {

    private List<AdAppInfo> homeAppList;
    private List<AdAppInfo> shareAppList;

    public List<AdAppInfo> getHomeAppList() {
        return homeAppList;
    }

    public List<AdAppInfo> getShareAppList() {
        return shareAppList;
    }
}
