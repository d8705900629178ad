/*
 * Fetches the app-wide ad configuration from the server and gives each ad placement its channel
 * list. getShuffleAdType builds one request from comma-joined AdConfig channel arrays plus app
 * version, channel and package data, then sends it through the shared VSCommunityRequest. The
 * callback passes either the fresh response or the last saved one into onInitAd. onInitAd parses
 * it into mShuffleAdResponse and sets up each placement handle singleton, or initializes them with
 * defaults when parsing yields null. The handler given to getShuffleAdType is kept in myHandler
 * for later posts, so that call has to come before onInitAd.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.content.Context;
import android.os.Handler;

import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSApiInterFace;
import com.bellalio.videoeditor.videomaker.VsCommunity.Api.VSCommunityRequest;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.ExitAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.ExportAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.HomeWallAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.IncentiveAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.MaterialStoreAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.MaterialStoreIncentiveAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.MaterialStoreListAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.MyStudioAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.PowerWallAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.ShareAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.StickerAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.bean.ShuffleAdResponse;
import com.bellalio.videoeditor.videomaker.videoshow.bean.ShuffleAdsRequestParam;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;
import com.xvideostudio.videoeditor.activity.Tools;

/* 获取全局广告配置 */
public class AdTrafficControl {
    /**
     * Single shared instance, created lazily by getInstace.
     */
    private static AdTrafficControl adTrafficControl;
    /**
     * Latest parsed configuration. It starts as an empty response and every onInitAd call replaces
     * it, so it is null after a parse that returned null.
     */
    private ShuffleAdResponse mShuffleAdResponse = new ShuffleAdResponse();
    private VSCommunityRequest mCommunityRequest;
    /**
     * Handler from the most recent getShuffleAdType call; onInitAd posts the Facebook home-wall
     * setup onto it.
     */
    private Handler myHandler;
    private int MaterialTime = 0;
    public int getMaterialTime() {
        return MaterialTime;
    }

    public void setMaterialTime(int materialTime) {
        this.MaterialTime = materialTime;
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AdTrafficControl getInstace() {
        if (adTrafficControl == null) {
            adTrafficControl = new AdTrafficControl();
        }
        return adTrafficControl;
    }

    /**
     * Builds and sends the config request; the result comes back through the VSApiInterFace
     * callback, not as a return value.
     */
    public void getShuffleAdType(final Context context, final Handler handler) {
        LogUtil2.logInfo("video_show_ad_log", "获取全局广告配置开始");
        // Stored before the request goes out so that onInitAd can post to it, whichever branch the
        // callback takes.
        myHandler = handler;
        ShuffleAdsRequestParam shuffleAdsRequestParam = new ShuffleAdsRequestParam();
        shuffleAdsRequestParam.setActionId("/shuffleClient/getShuffleInfo.htm");
//        获取sticker界面的广告rate_ads 以逗号分割
        String sticker_channles = "";
        // Each of these loops joins one AdConfig array with commas and no trailing separator. For
        // example {"a","b","c"} gives "a,b,c", a single element gives just that element, and an
        // empty array leaves the field as an empty string.
        for (int i = 0; i < AdConfig.APPSTICKER_ADS.length; i++) {
            sticker_channles += AdConfig.APPSTICKER_ADS[i];
            if (i != AdConfig.APPSTICKER_ADS.length - 1) {
                sticker_channles += ",";
            }
        }
        shuffleAdsRequestParam.setStickerSelectSupportedChannels(sticker_channles);
//      获取退出广告的rate_ads
        String exit_channels = "";
        for (int i = 0; i < AdConfig.EXITAPP_ADS.length; i++) {
            exit_channels += AdConfig.EXITAPP_ADS[i];
            if (i != AdConfig.EXITAPP_ADS.length - 1) {
                exit_channels += ",";
            }
        }
        shuffleAdsRequestParam.setExitappSuportedChannels(exit_channels);
//      获取分享结果界面的rate_ads
        String share_channles = "";
        for (int i = 0; i < AdConfig.SHARE_ADS.length; i++) {
            share_channles += AdConfig.SHARE_ADS[i];
            if (i != AdConfig.SHARE_ADS.length - 1) {
                share_channles += ",";
            }
        }
        shuffleAdsRequestParam.setShareSuportedChannels(share_channles);
//      获取素材商店的广告rate_ads
        String material_channles = "";
        for (int i = 0; i < AdConfig.MATERIAL_ADS.length; i++) {
            material_channles += AdConfig.MATERIAL_ADS[i];
            if (i != AdConfig.MATERIAL_ADS.length - 1) {
                material_channles += ",";
            }
        }
        shuffleAdsRequestParam.setMaterialSuportedChannels(material_channles);
//      获取激励广告的rate_ads
        String incentive_channel = "";
        for (int i = 0; i < AdConfig.INCENTIVE_CHANNEL_ADS.length; i++) {
            incentive_channel += AdConfig.INCENTIVE_CHANNEL_ADS[i];
            if (i != AdConfig.INCENTIVE_CHANNEL_ADS.length - 1) {
                incentive_channel += ",";
            }
        }
        shuffleAdsRequestParam.setIncentiveSupportedChannels(incentive_channel);
//      获取素材列表的广告
        String materialist_channels = "";
        for (int i = 0; i < AdConfig.MATERIAL_LIST_ADS.length; i++) {
            materialist_channels += AdConfig.MATERIAL_LIST_ADS[i];
            if (i != AdConfig.MATERIAL_LIST_ADS.length - 1) {
                materialist_channels += ",";
            }
        }
        shuffleAdsRequestParam.setMateriallistSupportedChannels(materialist_channels);
//      获取素材pro的广告
        String materialincentive_channel = "";
        for (int i = 0; i < AdConfig.INCENTIVE_MATERIAL_ADS.length; i++) {
            materialincentive_channel += AdConfig.INCENTIVE_MATERIAL_ADS[i];
            if (i != AdConfig.INCENTIVE_MATERIAL_ADS.length - 1) {
                materialincentive_channel += ",";
            }
        }
        shuffleAdsRequestParam.setMaterialincentiveSupportedChannels(materialincentive_channel);
//      获取mystudio界面的rate_ads
        String mystudio_channels = "";
        for (int i = 0; i < AdConfig.MySTUDIO_ADS.length; i++) {
            mystudio_channels += AdConfig.MySTUDIO_ADS[i];
            if (i != AdConfig.MySTUDIO_ADS.length - 1) {
                mystudio_channels += ",";
            }
        }
        shuffleAdsRequestParam.setMystudioSupportedChannels(mystudio_channels);
//        获取充电锁屏应用墙的配置
        String charg_home = "";
        for (int i = 0; i < AdConfig.POWER_APP_WALL.length; i++) {
            charg_home += AdConfig.POWER_APP_WALL[i];
            if (i != AdConfig.POWER_APP_WALL.length - 1) {
                charg_home += ",";
            }
        }
        shuffleAdsRequestParam.setChargLockAppFeaturedSuportAdChannels(charg_home);
//      获取首页应用墙的推荐配置
        String app_home = "";
        for (int i = 0; i < AdConfig.HOME_APP_WALL.length; i++) {
            app_home += AdConfig.HOME_APP_WALL[i];
            if (i != AdConfig.HOME_APP_WALL.length - 1) {
                app_home += ",";
            }
        }
        shuffleAdsRequestParam.setAppFeaturedSuportAdChannels(app_home);
//       获取1080p导出广告的配置
        String export_1080p = "";
        for (int i = 0; i < AdConfig.EXPORT_CHANNEL_ADS.length; i++) {
            export_1080p += AdConfig.EXPORT_CHANNEL_ADS[i];
            if (i != AdConfig.EXPORT_CHANNEL_ADS.length - 1) {
                export_1080p += ",";
            }
        }
        shuffleAdsRequestParam.setIncentive1080pSuportAdChannels(export_1080p);
        shuffleAdsRequestParam.setIsNeedZonecode(0);
        shuffleAdsRequestParam.setIsNotShuffle(0);
        shuffleAdsRequestParam.setAppVerName(DeviceInfo.getVersionName(VideoEditorApplication.applicationContext));
        shuffleAdsRequestParam.setAppVerCode(DeviceInfo.getVersionCode(VideoEditorApplication.applicationContext));
        // Channel name read from the UMENG_CHANNEL meta-data key, with "GOOGLEPLAY" passed as the
        // default value.
        String umentChannle = FileUtil.getMetaData(context, "UMENG_CHANNEL", "GOOGLEPLAY");
        LogUtil2.logDebug("AdTrafficControl", "umentChannle" + umentChannle);
        shuffleAdsRequestParam.setUmengChannel(umentChannle);
        // 获取应用的包名
        String pkgName = DeviceInfo.getAppPackageName(context);
        LogUtil2.logDebug("AdTrafficControl", "packageName" + pkgName);
        shuffleAdsRequestParam.setPkgName(pkgName);
        shuffleAdsRequestParam.setModule("1");
        mCommunityRequest = VSCommunityRequest.getInstance();
        // The callback registered here is what drives onInitAd. putParam runs before sendRequest
        // so that the request carries these parameters and this listener.
        mCommunityRequest.putParam(shuffleAdsRequestParam, context, new VSApiInterFace() {

            @Override
            public void VideoShowActionApiCallBake(String actionId, int reusltCode,
                                                   String message) {
                // A result code of 1 counts as success; any other code takes the cached-config
                // path below.
                if (reusltCode == 1) {
                    LogUtil2.logInfo("video_show_ad_log", "获取全局广告配置成功");
                    LogUtil2.logDebug("AdTrafficControl", String.format("actionID=%s,code =%d,msg = %s", actionId, reusltCode, message));
                    // The raw response is saved before initializing so that a later failed request
                    // can reuse it through getShuffleAdConfig.
                    AppSettings.saveShuffleAdConfig(context, message);
                    MobclickAgent.onEvent(context, "ADS_REQUEST_DATA_SUCCESS");
                    onInitAd(context, message, handler);
                    if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                        // The toast is posted through the handler rather than shown directly, so
                        // it runs on the handler's thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                TimedToast.showText("全局广告配置加载成功");
                            }
                        });
                    }
                } else {
                    LogUtil2.logInfo("video_show_ad_log", "获取全局广告配置失败");
                    MobclickAgent.onEvent(context, "ADS_REQUEST_DATA_FAILED");
                    // 在接口获取不到数据时,获取上次成功的数据(没有获取过上次数据则走默认配置)
                    String adsConfig = AppSettings.getShuffleAdConfig(context);
                    // If the stored string does not parse, onInitAd takes its default branch
                    // instead.
                    onInitAd(context, adsConfig, handler);
                }
            }
        });
        // 发送请求
        mCommunityRequest.sendRequest("/shuffleClient/getShuffleInfo.htm");
    }

    /**
     * Maps the build flavor to a placement-id version: normal gives 1, beta 2, lite 3, and
     * anything else keeps 1. The checks run in that order, so the first matching flavor wins. It
     * is the same mapping AdsInitUtil.initFacebookAd stores, returned here instead.
     */
    public int getPlacementIdVersion() {
        int version = 1;
        if (VideoEditorApplication.isNormalVersion()) {
        } else if (VideoEditorApplication.isBetaVersion()) {
            version = 2;
        } else if (VideoEditorApplication.isLiteVersion()) {
            version = 3;
        }
        return version;
    }

    public ShuffleAdResponse getmShuffleAdResponse() {
        return mShuffleAdResponse;
    }

    /**
     * Parses message and sets up every placement in a fixed order; message is either the fresh
     * server response or the cached one.
     */
    private void onInitAd(final Context context, String message, Handler handler) {
        mShuffleAdResponse = ShuffleAdResponse.parseShuffleInfo(message);
        // Non-null parse: each handle gets its channel list through setAdChannel before initAd, so
        // the list is in place when initialization starts.
        if (mShuffleAdResponse != null) {
            LogUtil2.logInfo("video_show_ad_log", "获取去水印激励广告物料");
            IncentiveAdHandle.getInstance().setAdChannel(getmShuffleAdResponse().getIncentiveAdList());
            IncentiveAdHandle.getInstance().initAd();
            LogUtil2.logInfo("video_show_ad_log", "获取pro素材激励广告物料");
            // A null or non-numeric status leaves the pro-material status as it was.
            try {
                VideoEditorApplication.materialProStatus = Integer.parseInt(getmShuffleAdResponse().getMaterialpro_status());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The pro-material incentive placement is set up only when the status is 0. For
            // example, a server value of "1" skips it.
            if (VideoEditorApplication.materialProStatus == 0) {
                MaterialStoreIncentiveAdHandle.getInstance().setAdChannel(getmShuffleAdResponse().getMaterialIncentiveStoreAdList());
                MaterialStoreIncentiveAdHandle.getInstance().initAd();
            }
            LogUtil2.logInfo("video_show_ad_log", "获取1080p激励广告");
            ExportAdHandle.getInstance().setAdChannel(getmShuffleAdResponse().getIncentive1080pSuportAdChannels());
            ExportAdHandle.getInstance().initAd();
            LogUtil2.logInfo("video_show_ad_log", "获取自家广告物料");
            // Self-promotion ads are requested separately, using the same context and handler.
            AdMySelfControl.getInstace().getRequestData(context, handler);
            LogUtil2.logInfo("video_show_ad_log", "获取退出广告物料");
            ExitAdHandle.getInstance().setAdChannel(getmShuffleAdResponse().getExitAdList());
            ExitAdHandle.getInstance().initAd();
            LogUtil2.logInfo("video_show_ad_log", "获取素材商店广告物料");
            MaterialStoreAdHandle.getInstance().setAdChannel(getmShuffleAdResponse().getMaterialStoreAdList());
            MaterialStoreAdHandle.getInstance().initAd();
            LogUtil2.logInfo("video_show_ad_log", "获取素材商店列表广告物料");
            MaterialStoreListAdHandle.getInstance().setAdChannel(getmShuffleAdResponse().getMaterialListStoreAdList());
            MaterialStoreListAdHandle.getInstance().initAd();
            LogUtil2.logInfo("video_show_ad_log", "获取sticker编辑界面广告物料");
            StickerAdHandle.getInstance().setAdChannel(getmShuffleAdResponse().getStickerAdList());
            StickerAdHandle.getInstance().initAd();
            LogUtil2.logInfo("video_show_ad_log", "获取工作室广告物料");
            MyStudioAdHandle.getInstance().setAdChannel(getmShuffleAdResponse().getStudioAdList());
            MyStudioAdHandle.getInstance().initAd();
            LogUtil2.logInfo("video_show_ad_log", "获取分享结果页广告物料");
            ShareAdHandle.getInstance().setAdChannel(getmShuffleAdResponse().getShareAdList());
            ShareAdHandle.getInstance().initAd();
            LogUtil2.logInfo("video_show_ad_log", "获取首页应用墙加载广告渠道");
            HomeWallAdHandle.getInstance().setAdChannel(getmShuffleAdResponse().getAppFeaturedSuportAdChannelsList());
            HomeWallAdHandle.getInstance().initAd();
            LogUtil2.logInfo("video_show_ad_log", "获取充电锁屏应用墙加载广告渠道");
            PowerWallAdHandle.getInstance().setAdChannel(getmShuffleAdResponse().getChargLockAppFeaturedSuportAdChannelsList());
            PowerWallAdHandle.getInstance().initAd();
            LogUtil2.logInfo("video_show_ad_log", "获取应用墙加载广告渠道开关");
            // A null or non-numeric status falls back to 1, the same value as the default config.
            try {
                VideoEditorApplication.appFeaturedStatus = Integer.parseInt(getmShuffleAdResponse().getApp_featured_status());
            } catch (NumberFormatException e) {
                VideoEditorApplication.appFeaturedStatus = 1;
            }
            // Status 0 starts the Facebook native home-wall ad. The work is posted to myHandler,
            // which is the same handler passed in when onInitAd runs from the getShuffleAdType
            // callback.
            if (VideoEditorApplication.appFeaturedStatus == 0) {
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MobclickAgent.onEvent(context, "ADS_HOME_WALL_INIT_FACEBOOK");
                        FaceBookNativeAdPopHome.getInstace().initNativeAd(context);
                    }
                });
            }
            // Stores the charge-lock wall status string as received, without parsing it.
            AppSettings.setAppFeaturedStatus(context, getmShuffleAdResponse().getCharglock_app_featured_status());
        } else {
            MobclickAgent.onEvent(context, "ADS_GET_DATA_DEDAULT_COMFIG");
            LogUtil2.logInfo("video_show_ad_log", "默认获取去水印激励广告物料");
            IncentiveAdHandle.getInstance().initAd();
            LogUtil2.logInfo("video_show_ad_log", "默认获取1080p激励广告物料");
            ExportAdHandle.getInstance().initAd();
            LogUtil2.logInfo("video_show_ad_log", "默认获取pro素材激励广告物料");
            MaterialStoreIncentiveAdHandle.getInstance().initAd();
            LogUtil2.logInfo("video_show_ad_log", "默认获取自家广告物料");
            AdMySelfControl.getInstace().getRequestData(context, handler);
            LogUtil2.logInfo("video_show_ad_log", "默认获取退出广告物料");
            ExitAdHandle.getInstance().initAd();
            LogUtil2.logInfo("video_show_ad_log", "默认获取素材商店广告物料");
            MaterialStoreAdHandle.getInstance().initAd();
            LogUtil2.logInfo("video_show_ad_log", "默认获取素材商店列表广告物料");
            MaterialStoreListAdHandle.getInstance().initAd();
            LogUtil2.logInfo("video_show_ad_log", "默认获取sticker编辑界面广告物料");
            StickerAdHandle.getInstance().initAd();
            LogUtil2.logInfo("video_show_ad_log", "默认获取工作室广告物料");
            MyStudioAdHandle.getInstance().initAd();
            LogUtil2.logInfo("video_show_ad_log", "默认获取分享结果页广告物料");
            ShareAdHandle.getInstance().initAd();
            LogUtil2.logInfo("video_show_ad_log", "默认获取pro素材购买proApp");
            VideoEditorApplication.materialProStatus = 1;
            // 默认获取应用墙加载广告渠道为Mobvista
            LogUtil2.logInfo("video_show_ad_log", "默认获取应用墙加载广告渠道为Mobvista");
            VideoEditorApplication.appFeaturedStatus = 1;
        }
    }
}
