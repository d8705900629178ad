/*
 * Keeps a SiteInfoStore built from the given Context. It either copies the stored site-info map
 * into the application-wide siteInfoMap, or sets a bean's state to 1, stops any fetcher attached
 * to it and saves the bean back.
 */
package com.bellalio.videoeditor.videomaker.videoshow.materialdownload;

import android.content.Context;

import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.listener.SiteInfoStore;

public class MaterialDownloader2 {
    public SiteInfoStore store;
    private final int state = 1;

    public MaterialDownloader2(Context context){
        this.store = new SiteInfoStore(context);
    }

    public void loadSiteInfos(){
        VideoEditorApplication.getInstance().siteInfoMap = store.getSiteInfoMap();

    }

    public void startDownload(SiteInfoBean siteInfoBean){
        // A null bean is ignored and nothing is saved.
        if(siteInfoBean != null){
            siteInfoBean.state = 1;
            if(siteInfoBean.siteFileFecth != null){
                siteInfoBean.siteFileFecth.stop();
            }
            store.saveSiteInfo(siteInfoBean);
        }
    }
}
