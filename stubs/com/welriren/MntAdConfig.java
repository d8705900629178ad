// Stand-in for the Mnt ("BatMobi") ad SDK, com.welriren (not served by any registry here): serves no ad.
package com.welriren;

/** The settings the SDK is started with; unset ones keep their earlier saved values. */
public class MntAdConfig {
    private String channel;
    private int adsNum;
    private Integer downloadType;
    private String creatives;

    public String getChannel() {
        return channel;
    }

    public int getAdsNum() {
        return adsNum;
    }

    public Integer getDownloadType() {
        return downloadType;
    }

    public String getCreatives() {
        return creatives;
    }
}
