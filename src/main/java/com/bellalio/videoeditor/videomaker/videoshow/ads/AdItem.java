package com.bellalio.videoeditor.videomaker.videoshow.ads;

/**
 * One ad channel of a placement: the network's name (one of the AdConfig.AD_* names) and the
 * placement id to load with it; an empty id lets the network's ad class use its default id.
 */
public class AdItem {
    private String name;
    private String ad_id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAd_id() {
        return ad_id;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }
}
