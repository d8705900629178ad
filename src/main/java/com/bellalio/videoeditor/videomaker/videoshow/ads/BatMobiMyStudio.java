/*
 * Loads a batch of native ads for the studio list through the MntLib ad library and hands them out
 * one at a time. initAds must run first. It fixes the ad id, keeps the request builder, and starts
 * a load. The load's listener fills mBatNativeAd, the remaining count ad_number and the isLoaded
 * flag. getNextNativeAd then walks the batch by that count, starts over when it runs out, and
 * reuses the kept builder to reload. When a load fails or returns no ads, control passes to
 * MyStudioAdHandle.initAd().
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.content.Context;

import com.welriren.Ad;
import com.welriren.AdError;
import com.welriren.IAdListener;
import com.welriren.MntAdType;
import com.welriren.MntBuild;
import com.welriren.MntLib;
import com.welriren.MntNative;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.MyStudioAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;

/**
 * batmobi库存
 * 工作室列表广告
 */
public class BatMobiMyStudio {

    private static final String TAG = "MaterialStore";
    /**
     * Single shared instance, created lazily by getInstance; every caller shares the id, batch and
     * counters below.
     */
    private static BatMobiMyStudio mBatMobiAdMaterialList;

    private Context mContext;
    public String mBatMobiID = "";
    private MntBuild.Builder mBatMobiBuilder;
    public static final String ID_NORMAL = "YOUR_BATMOBI_MY_STUDIO_NORMAL_ID";
    public static final String ID_LITE = "YOUR_BATMOBI_MY_STUDIO_LITE_ID";
    public MntNative mBatNativeAd;
    private Ad mAd;

    private boolean isLoaded = false;
    /**
     * Ads still to hand out in the current pass. getNextNativeAd decrements it and then reads
     * index size minus count minus one, so it should stay between 0 and the batch size.
     */
    private int ad_number = 0;

    public static BatMobiMyStudio getInstance() {
        if (mBatMobiAdMaterialList == null) {
            mBatMobiAdMaterialList = new BatMobiMyStudio();
        }
        return mBatMobiAdMaterialList;
    }

    public void initAds(Context context, String id) {
        try {
            this.mContext = context;

            String defaultID = "";
            if (VideoEditorApplication.isNormalVersion()) {
                defaultID = ID_NORMAL;
            } else if (VideoEditorApplication.isLiteVersion()) {
                defaultID = ID_LITE;
            }
            LogUtil2.logInfo("video_show_ad_log", "batMobi工作室列表广告初始化并加载物料");
            // Only the first call sets the id; later calls keep it and ignore their id argument. A
            // null or empty id falls back to defaultID, which stays empty if the app is neither
            // the normal nor the lite version.
            mBatMobiID = mBatMobiID.equals("") ? getAdId(id, defaultID) : mBatMobiID;

            LogUtil2.logDebug(TAG, id + "== BatMobi init = " + mBatMobiID);

            // The builder is kept in a field so getNextNativeAd can start a new load with the same
            // id, type and listener.
            mBatMobiBuilder = new MntBuild.Builder(context, mBatMobiID + "", MntAdType.NATIVE.getType(), new IAdListener() {
                @Override
                public void onAdLoadFinish(Object adObject) {
                    // A null result or one that is not an MntNative is ignored: isLoaded keeps its
                    // value and no fallback runs.
                    if (adObject != null) {
                        if (adObject instanceof MntNative) {
                            mBatNativeAd = ((MntNative) adObject);
                            if (mBatNativeAd != null) {
                                if (mBatNativeAd.getAds().size() > 0) {
                                    ad_number = mBatNativeAd.getAds().size();
                                    setIsLoaded(true);
                                    LogUtil2.logDebug(TAG, "BatMobi onAdLoadFinish:" + mBatNativeAd.getAds().size());
                                    LogUtil2.logInfo("video_show_ad_log", "batMobi工作室列表广告加载成功");

                                    MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_INIT_BATMOBI_SUCCESS", DeviceInfo.getDeviceSummary());
                                } else {
                                    setIsLoaded(false);
                                    LogUtil2.logInfo("video_show_ad_log", "batMobi工作室列表获取的物料为零");

                                    LogUtil2.logDebug(TAG, "BatMobi onAdLoadFinish:mBatNativeAd为空或为0");
                                    // An empty batch counts as a failure, so the handle is asked
                                    // to pick another source, as onAdError does.
                                    MyStudioAdHandle.getInstance().initAd();
                                    MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_INIT_BATMOBI_FAILED_ZERO");
                                }
                            }

                        }
                    }
                }

                @Override
                public void onAdError(AdError adError) {
                    setIsLoaded(false);
                    LogUtil2.logInfo("video_show_ad_log", "batMobi工作室列表广告加载失败==" + adError.getMsg());
                    LogUtil2.logDebug(TAG, "BatMobi onAdError:" + adError.getMsg());
                    MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_INIT_BATMOBI_FAILED", adError.getMsg() + "=(" + DeviceInfo.getDeviceSummary() + ")");
                    MyStudioAdHandle.getInstance().initAd();
                }

                @Override
                public void onAdShowed() {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdClicked() {
                    LogUtil2.logInfo("video_show_ad_log", "batMobi工作室列表广告点击");
                    MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_ONCLICK_BATMOBI", DeviceInfo.getDeviceSummary());
                }
            }).setAdsNum(10).setCreatives("320x200");
            MntLib.load(mBatMobiBuilder.build());

        } catch (Exception e) {
            // Any exception while building or starting the load is only printed, and the previous
            // load state is left as it was.
            e.printStackTrace();
        }
    }

    public Ad getNextNativeAd() {
        // Hands out the loaded ads in order, first to last
        Ad ad = null;
        LogUtil2.logInfo("ad_number", ad_number + "=头=" + (mBatNativeAd == null ? 0 : mBatNativeAd.getAds().size()));
        if (ad_number > 0) {
            ad_number--;
            if (mAd != null) {
                mAd = null;
            }
            LogUtil2.logInfo("ad_number", ad_number + "=尾=" + mBatNativeAd.getAds().size());
            if (mBatNativeAd != null && (mBatNativeAd.getAds().size() > 0)) {
                // Example with 3 ads: ad_number goes 3 to 2 and picks index 3-2-1=0, then 1 to
                // pick index 1, then 0 to pick index 2.
                mAd = mBatNativeAd.getAds().get(mBatNativeAd.getAds().size() - ad_number - 1);
                // When a pass ends and the batch has more than one ad, the count is reset to the
                // batch size, so the ads cycle without a new load. A single-ad batch is instead
                // marked unloaded and handed back to MyStudioAdHandle.
                if (ad_number == 0) {
                    if (mBatNativeAd.getAds().size() > 1) {
                        ad_number = mBatNativeAd.getAds().size();
                    } else {
                        setIsLoaded(false);
                        MyStudioAdHandle.getInstance().initAd();
                    }

                }
                ad = mAd;
            } else {
                if (mBatNativeAd != null) {
                    MntLib.load(mBatMobiBuilder.build());
                    setIsLoaded(false);
                }
            }
        } else {
            // With no ads left, a new load starts only if a batch was ever received; the state is
            // marked unloaded either way and null is returned.
            if (mBatNativeAd != null) {
                MntLib.load(mBatMobiBuilder.build());
            }
            setIsLoaded(false);
        }
        return ad;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    private String getAdId(String adId, String defaultAdId) {
        return adId == null || adId.equals("") ? defaultAdId : adId;
    }
}
