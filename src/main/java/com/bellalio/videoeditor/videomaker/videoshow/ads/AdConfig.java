/*
 * Holds the ad settings shared across the app as constants: placement names for rewarded download
 * actions, channel name strings, one array of channel names per ad scene, and some keys and a log
 * tag. None of it runs logic. The one mutable field, incentiveADType, is static state that any
 * class can read or overwrite to record which reward placement is active.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

public class AdConfig {

    // 下载界面兴趣激励广告名称
    // 去水印
    public static final String INCENTIVE_AD_WATER_NAME = "download_remove_water";
    // 下载高清导出
    public static final String INCENTIVE_AD_1080P_NAME = "download_export_1080p";
    // 专业素材
    public static final String INCENTIVE_AD_PRO_NAME = "download_pro_material";
    /**
     * Starts as the watermark-removal name. Because it is static and not final, whichever code
     * assigns it last decides the value every reader sees.
     */
    public static String incentiveADType = INCENTIVE_AD_WATER_NAME;
    // 下载界面兴趣激励广告名称
    public static final String INCENTIVE_AD_POWER_NAME = "download_power_ad";
    /**
     * The two app-wall source labels, kept as plain strings.
     */
    public static final String APPWALL_CHANNEL = "channel";
    public static final String APPWALL_SYSTEM = "system";
    /**
     * Channel identifiers. The arrays below are built only from these constants, so changing one
     * string changes every array that includes that channel.
     */
    public static final String AD_FACEBOOK = "FACEBOOK";
    public static final String AD_BATMOBI = "BATMOBI";
    public static final String AD_ADMOB = "ADMOB";
    public static final String AD_BAIDU = "BAIDU";
    public static final String AD_MOBVISTA = "MOBVISTA";
    public static final String AD_MOBPOWER = "MOBPOWER";
    public static final String AD_MOBILECORE = "MOBILECORE";
    public static final String AD_GLISPA = "GLISPANEWAPI";
    public static final String AD_APPSNT = "APPSNT";

    /**
     * Each array below names the channels for one ad scene. A channel can appear in several
     * arrays, and the element order is kept exactly as written.
     */
    public static final String[] SHUFFLE_ADS = {
            AD_GLISPA, AD_FACEBOOK
    };
    public static final String[] APPWALL_ADS = {
            AD_GLISPA,
    };
    public static final String[] APPBANNER_ADS = {
            AD_GLISPA, AD_MOBILECORE
    };
    //退出app广告
    public static final String[] EXITAPP_ADS = {
            AD_FACEBOOK, AD_BAIDU, AD_BATMOBI
    };
    //分享广告
    public static final String[] SHARE_ADS = {
            AD_FACEBOOK, AD_BAIDU, AD_BATMOBI, AD_ADMOB
    };
    //进出app贴纸广告
    public static final String[] APPSTICKER_ADS = {
            AD_FACEBOOK, AD_BATMOBI
    };
    //素材广告
    public static final String[] MATERIAL_ADS = {
            AD_FACEBOOK, AD_BAIDU, AD_BATMOBI
    };
    //兴趣渠道列表interest_channel incentive
    public static final String[] INCENTIVE_CHANNEL_ADS = {
            AD_BAIDU, AD_FACEBOOK, AD_BATMOBI
    };
    //兴趣渠道列表interest_channel export
    public static final String[] EXPORT_CHANNEL_ADS = {
            AD_BAIDU, AD_BATMOBI, AD_FACEBOOK
    };
    //兴趣的素材
    public static final String[] INCENTIVE_MATERIAL_ADS = {
            AD_BAIDU, AD_FACEBOOK, AD_BATMOBI
    };
    //列表广告
    public static final String[] MATERIAL_LIST_ADS = {
            AD_BAIDU, AD_FACEBOOK, AD_BATMOBI
    };
    //我的工作室列表
    public static final String[] MySTUDIO_ADS = {
            AD_FACEBOOK, AD_BAIDU, AD_BATMOBI
    };
    /**
     * AD_APPSNT appears only in this array, while AD_ADMOB is shared with the share scene's list.
     */
    public static final String[] POWER_ADS = {
            AD_BAIDU, AD_APPSNT, AD_ADMOB
    };
    /**
     * The two app-wall arrays hold the same two channels in the same order, but they are separate
     * array objects. AD_MOBVISTA and AD_MOBPOWER appear in no other list.
     */
    public static final String[] POWER_APP_WALL = {
            AD_MOBVISTA, AD_MOBPOWER
    };
    public static final String[] HOME_APP_WALL = {
            AD_MOBVISTA, AD_MOBPOWER
    };
    /**
     * These are keys and a tag used as identifiers, not channel names, so no array refers to them.
     */
    public static final String AD_UP_LIST_ITEM = "ad_up";
    //通用广告的tag
    public static final String AD_TAG = "video_show_ad_log";
    //导出广告key
    public static final String AD_INSTALL_EXPORT = "ad_install_export";
    //素材广告key
    public static final String AD_INSTALL_MATERIAL = "ad_install_material";
    //添加水印广告key
    public static final String AD_INSTALL_WATERMARK = "ad_install_watermark";
}
