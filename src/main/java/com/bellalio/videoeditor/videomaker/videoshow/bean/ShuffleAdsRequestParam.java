/*
 * Gathers what the client sends when asking for the global ad configuration. Each setter only
 * stores its value without checking it, so callers fill every field they want sent before the base
 * class turns the object into JSON. A string never set stays null and an int never set stays 0.
 * Because the field names become the keys, renaming one changes what the server receives.
 */
package com.bellalio.videoeditor.videomaker.videoshow.bean;

import com.bellalio.videoeditor.videomaker.VsCommunity.entity.VsCommunityRequestParam;

/**
 * Body of the global ad configuration request: for each placement the comma-separated ad
 * networks this build supports, and the app it is asked for.
 * The fields go out as the request's JSON, named as here (see
 * VsCommunityRequestParam.getDataToString); the action id is kept by the base class.
 */
public class ShuffleAdsRequestParam extends VsCommunityRequestParam {

    /**
     * The twelve fields from here down each hold one placement's comma-separated network names,
     * built by the caller; an empty string and null are stored as given.
     */
    private String stickerSelectSupportedChannels;
    private String exitappSuportedChannels;
    private String shareSuportedChannels;
    private String materialSuportedChannels;
    private String incentiveSupportedChannels;
    private String materiallistSupportedChannels;
    private String materialincentiveSupportedChannels;
    private String mystudioSupportedChannels;
    private String chargLockAppFeaturedSuportAdChannels;
    private String appFeaturedSuportAdChannels;
    private String incentive1080pSuportAdChannels;
    private String chargLockSuportAdChannels;
    /**
     * Both flags are plain ints sent as numbers; leaving them unset sends 0.
     */
    private int isNeedZonecode;
    private int isNotShuffle;
    /**
     * From here on the fields identify the asking app: its version name and code, channel, package
     * and module.
     */
    private String appVerName;
    private int appVerCode;
    private String umengChannel;
    private String pkgName;
    private String module;

    /**
     * Like every setter here, it overwrites any earlier value and accepts null.
     */
    public void setStickerSelectSupportedChannels(String stickerSelectSupportedChannels) {
        this.stickerSelectSupportedChannels = stickerSelectSupportedChannels;
    }

    public void setExitappSuportedChannels(String exitappSuportedChannels) {
        this.exitappSuportedChannels = exitappSuportedChannels;
    }

    public void setShareSuportedChannels(String shareSuportedChannels) {
        this.shareSuportedChannels = shareSuportedChannels;
    }

    public void setMaterialSuportedChannels(String materialSuportedChannels) {
        this.materialSuportedChannels = materialSuportedChannels;
    }

    public void setIncentiveSupportedChannels(String incentiveSupportedChannels) {
        this.incentiveSupportedChannels = incentiveSupportedChannels;
    }

    public void setMateriallistSupportedChannels(String materiallistSupportedChannels) {
        this.materiallistSupportedChannels = materiallistSupportedChannels;
    }

    public void setMaterialincentiveSupportedChannels(String materialincentiveSupportedChannels) {
        this.materialincentiveSupportedChannels = materialincentiveSupportedChannels;
    }

    public void setMystudioSupportedChannels(String mystudioSupportedChannels) {
        this.mystudioSupportedChannels = mystudioSupportedChannels;
    }

    public void setChargLockAppFeaturedSuportAdChannels(String chargLockAppFeaturedSuportAdChannels) {
        this.chargLockAppFeaturedSuportAdChannels = chargLockAppFeaturedSuportAdChannels;
    }

    public void setAppFeaturedSuportAdChannels(String appFeaturedSuportAdChannels) {
        this.appFeaturedSuportAdChannels = appFeaturedSuportAdChannels;
    }

    public void setIncentive1080pSuportAdChannels(String incentive1080pSuportAdChannels) {
        this.incentive1080pSuportAdChannels = incentive1080pSuportAdChannels;
    }

    public void setChargLockSuportAdChannels(String chargLockSuportAdChannels) {
        this.chargLockSuportAdChannels = chargLockSuportAdChannels;
    }

    /**
     * Stored as is; the class attaches no meaning to values other than those the server reads.
     */
    public void setIsNeedZonecode(int isNeedZonecode) {
        this.isNeedZonecode = isNeedZonecode;
    }

    public void setIsNotShuffle(int isNotShuffle) {
        this.isNotShuffle = isNotShuffle;
    }

    public void setAppVerName(String appVerName) {
        this.appVerName = appVerName;
    }

    public void setAppVerCode(int appVerCode) {
        this.appVerCode = appVerCode;
    }

    public void setUmengChannel(String umengChannel) {
        this.umengChannel = umengChannel;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * The last field set; the order of setter calls does not matter since each writes only its own
     * field.
     */
    public void setModule(String module) {
        this.module = module;
    }
}
