/*
 * Loads a batch of native ads for the material list through MntLib and hands them out one at a
 * time. initAds has to run first. It stores the context, fixes the ad id and builds the
 * MntBuild.Builder. The builder's listener stores the batch in mBatNativeAd and sets ad_number and
 * isLoaded. getNextNativeAd then counts ad_number down and reuses that same builder to request a
 * new batch. When a load errors or returns no ads, MaterialStoreListAdHandle.initAd is called so
 * that handle can try its next channel.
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
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.MaterialStoreListAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;

/**
 * batmobi库存
 * 素材列表广告: the ad rows of the material lists.
 */
public class BatMobiAdMaterialList {

    private static final String TAG = "MaterialList";
    private static BatMobiAdMaterialList sBatMobiAdMaterialList;

    private Context mContext;
    /**
     * Stays empty until initAds resolves a non-empty id; after that, ids passed to later initAds
     * calls are ignored.
     */
    public String mBatMobiID = "";
    /**
     * Kept after initAds so getNextNativeAd can request new batches with the same id, listener and
     * settings.
     */
    private MntBuild.Builder mBatMobiBuilder;
    public static final String ID_NORMAL = "YOUR_BATMOBI_MATERIAL_LIST_NORMAL_ID";
    public static final String ID_LITE = "YOUR_BATMOBI_MATERIAL_LIST_LITE_ID";
    /**
     * Batch from the latest load that returned a native result; each such onAdLoadFinish replaces
     * it.
     */
    public MntNative mBatNativeAd;
    private Ad mAd;

    private boolean isLoaded = false;
    /**
     * Ads still to hand out in the current pass; after getNextNativeAd decrements it, size -
     * ad_number - 1 is the index of the ad returned.
     */
    private int ad_number = 0;

    public static BatMobiAdMaterialList getInstance() {
        if (sBatMobiAdMaterialList == null) {
            sBatMobiAdMaterialList = new BatMobiAdMaterialList();
        }
        return sBatMobiAdMaterialList;
    }

    /**
     * The ad id is fixed by the first call that resolves a non-empty value. A null or empty id
     * falls back to the edition default. Any exception is printed and swallowed.
     */
    public void initAds(Context context, String id) {
        try {
            this.mContext = context;

            String defaultID = "";
            // Normal wins over lite; if neither holds, the default is empty, so an empty id leaves
            // mBatMobiID empty and the next initAds call resolves the id again.
            if (VideoEditorApplication.isNormalVersion()) {
                defaultID = ID_NORMAL;
            } else if (VideoEditorApplication.isLiteVersion()) {
                defaultID = ID_LITE;
            }
            LogUtil2.logInfo("video_show_ad_log", "batMobi素材列表广告初始化并加载物料");
            // Example: a first call with null in the normal edition gives ID_NORMAL; a later call
            // with "x" still keeps ID_NORMAL.
            mBatMobiID = mBatMobiID.equals("") ? getAdId(id, defaultID) : mBatMobiID;

            LogUtil2.logDebug(TAG, id + "== BatMobi init = " + mBatMobiID);

            mBatMobiBuilder = new MntBuild.Builder(context, mBatMobiID + "", MntAdType.NATIVE.getType(), new IAdListener() {
                @Override
                public void onAdLoadFinish(Object adObject) {
                    // A null or non-native result is dropped: isLoaded keeps its value and no
                    // fallback runs.
                    if (adObject != null && adObject instanceof MntNative) {
                        mBatNativeAd = ((MntNative) adObject);
                        if (mBatNativeAd.getAds().size() > 0) {
                            ad_number = mBatNativeAd.getAds().size();
                            setIsLoaded(true);
                            LogUtil2.logDebug(TAG, "BatMobi onAdLoadFinish:" + mBatNativeAd.getAds().size());
                            LogUtil2.logInfo("video_show_ad_log", "batMobi素材列表广告加载成功");
                            MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_INIT_BATMOBI_SUCCESS", DeviceInfo.getDeviceSummary());
                        } else {
                            setIsLoaded(false);
                            LogUtil2.logInfo("video_show_ad_log", "batMobi素材列表获取的物料为零");
                            MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_INIT_BATMOBI_FAILED_ZERO");
                            // Zero ads count as a failure, so the handle moves on to its next
                            // channel.
                            MaterialStoreListAdHandle.getInstance().initAd();
                        }
                    }
                }

                @Override
                public void onAdError(AdError adError) {
                    setIsLoaded(false);
                    LogUtil2.logInfo("video_show_ad_log", "batMobi素材列表广告加载失败==" + adError.getMsg());
                    MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_INIT_BATMOBI_FAILED", adError.getMsg() + "=(" + DeviceInfo.getDeviceSummary() + ")");
                    MaterialStoreListAdHandle.getInstance().initAd();
                }

                @Override
                public void onAdShowed() {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdClicked() {
                    LogUtil2.logInfo("video_show_ad_log", "batMobi素材列表广告点击");
                    MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_ONCLICK_BATMOBI", DeviceInfo.getDeviceSummary());
                }
            }).setAdsNum(10).setCreatives("320x200");
            // Results come back through the listener above, which is the only place isLoaded
            // becomes true.
            MntLib.load(mBatMobiBuilder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands out the loaded ads in order, first to last. After the last ad, a batch of two or more
     * starts again from the first ad; a single ad is still returned, but it marks the batch not
     * loaded and passes on to MaterialStoreListAdHandle. Returns null once nothing is loaded.
     */
    public Ad getNextNativeAd() {
        Ad ad = null;
        if (ad_number > 0) {
            ad_number--;
            mAd = null;
            if (mBatNativeAd != null && (mBatNativeAd.getAds().size() > 0)) {
                // Trace with three ads: ad_number 3 becomes 2 and index 0 is returned, then 1
                // gives index 1, then 0 gives index 2 and the count is reset to 3.
                mAd = mBatNativeAd.getAds().get(mBatNativeAd.getAds().size() - ad_number - 1);
                if (ad_number == 0) {
                    if (mBatNativeAd.getAds().size() > 1) {
                        ad_number = mBatNativeAd.getAds().size();
                    } else {
                        setIsLoaded(false);
                        MaterialStoreListAdHandle.getInstance().initAd();
                    }
                }
                ad = mAd;
            } else if (mBatNativeAd != null) {
                MntLib.load(mBatMobiBuilder.build());
                setIsLoaded(false);
            }
        } else {
            // With no ads left to hand out, a new batch is requested only if one has arrived
            // before, and null is returned.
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
        // Null and "" both select the default.
        return adId == null || adId.equals("") ? defaultAdId : adId;
    }
}
