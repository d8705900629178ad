/*
 * Keeps a batch of up to ten native ads from the welriren Mnt SDK for the material-store incentive
 * window and hands them out one at a time. initAds saves a request builder and starts a load in
 * the background. A non-empty result stores the batch and its size as the count of ads left. An
 * empty batch or an error marks the batch unloaded and passes the slot to
 * MaterialStoreIncentiveAdHandle. getNextNativeAd walks the batch and reloads through the saved
 * builder once the batch is used up. A click sets isOnClicked and the application-wide flag, opens
 * the store page and starts AdsService.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.content.Context;
import android.content.Intent;

import com.welriren.Ad;
import com.welriren.AdError;
import com.welriren.IAdListener;
import com.welriren.MntAdType;
import com.welriren.MntBuild;
import com.welriren.MntLib;
import com.welriren.MntNative;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.MaterialStoreIncentiveAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.service.AdsService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;

/**
 * batmobi 库存 素材激励广告: the ad of the pro-material unlock window. Installing the app of a
 * clicked ad unlocks the pro materials (AppInstallReceiver).
 */
public class BatMobiAdMaterialDialog {
    private static final String TAG = "MaterialDialog";
    private static BatMobiAdMaterialDialog sBatMobiAdMaterialDialog;

    private Context mContext;
    public String mBatMobiID = "";
    /**
     * Kept so getNextNativeAd can request a fresh batch with the same id, size and listener.
     */
    private MntBuild.Builder mBatMobiBuilder;
    public static final String ID_NORMAL = "YOUR_BATMOBI_MATERIAL_DIALOG_NORMAL_ID";
    public static final String ID_LITE = "YOUR_BATMOBI_MATERIAL_DIALOG_LITE_ID";
    /**
     * Holds the last loaded MntNative, which is stored even when it holds no ads.
     */
    public MntNative mBatNativeAd;
    private Ad mAd;
    private boolean isLoaded = false;
    /**
     * The number of ads in the current batch not yet handed out. It is set to the batch size on
     * success and counted down by getNextNativeAd.
     */
    private int ad_number = 0;
    /**
     * Set when the user clicks this ad; the install receiver clears it when it grants the unlock.
     */
    public boolean isOnClicked = false;

    public static BatMobiAdMaterialDialog getInstance() {
        if (sBatMobiAdMaterialDialog == null) {
            sBatMobiAdMaterialDialog = new BatMobiAdMaterialDialog();
        }
        return sBatMobiAdMaterialDialog;
    }

    /**
     * The ad id is fixed by the first call that resolves a non-empty value. A null or empty id
     * falls back to the edition default. Any exception is printed and swallowed.
     */
    public void initAds(Context context, String id) {
        try {
            this.mContext = context;

            // With neither edition flag set, the default stays empty. A null or empty id then
            // leaves mBatMobiID empty, so the next call resolves the id again.
            String defaultID = "";
            if (VideoEditorApplication.isNormalVersion()) {
                defaultID = ID_NORMAL;
            } else if (VideoEditorApplication.isLiteVersion()) {
                defaultID = ID_LITE;
            }
            LogUtil2.logInfo("video_show_ad_log", "batMobi素材激励广告初始化并加载物料");
            mBatMobiID = mBatMobiID.equals("") ? getAdId(id, defaultID) : mBatMobiID;

            LogUtil2.logDebug(TAG, id + "== BatMobi init = " + mBatMobiID);

            mBatMobiBuilder = new MntBuild.Builder(context, mBatMobiID + "", MntAdType.NATIVE.getType(), new IAdListener() {
                @Override
                public void onAdLoadFinish(Object adObject) {
                    // A result that is not an MntNative, including null, matches neither branch,
                    // so nothing is stored and no fallback is started.
                    if (adObject != null && adObject instanceof MntNative) {
                        mBatNativeAd = ((MntNative) adObject);
                        if (mBatNativeAd.getAds().size() > 0) {
                            // ad_number restarts at the batch size, for example 10 for a full
                            // batch, so handing out starts again from the first ad. mAd is not
                            // updated here.
                            ad_number = mBatNativeAd.getAds().size();
                            setIsLoaded(true);
                            LogUtil2.logDebug(TAG, "BatMobi onAdLoadFinish:" + mBatNativeAd.getAds().size());
                            LogUtil2.logInfo("video_show_ad_log", "batMobi素材激励广告加载成功");
                            MobclickAgent.onEvent(mContext, "ADS_PAGE_MATERIAL_BM_SUCCESS", DeviceInfo.getDeviceSummary());
                            MobclickAgent.onEvent(mContext, "ADS_PAGE_MATERIAL_SUCCESS", "BM");
                        } else {
                            setIsLoaded(false);
                            LogUtil2.logInfo("video_show_ad_log", "batMobi素材激励广告获取的物料为零");
                            MobclickAgent.onEvent(mContext, "ADS_PAGE_MATERIAL_BM_FAILED_ZERO");
                            // An empty batch hands the slot to the incentive-ad handle so another
                            // source can be tried; the error path below does the same.
                            MaterialStoreIncentiveAdHandle.getInstance().initAd();
                        }
                    }
                }

                @Override
                public void onAdError(AdError adError) {
                    setIsLoaded(false);
                    LogUtil2.logInfo("video_show_ad_log", "batMobi素材激励广告加载失败==" + adError.getMsg());
                    MobclickAgent.onEvent(mContext, "ADS_PAGE_MATERIAL_BM_FAILED", adError.getMsg() + "=(" + DeviceInfo.getDeviceSummary() + ")");
                    MobclickAgent.onEvent(mContext, "ADS_PAGE_MATERIAL_FAILED", "BM");
                    MaterialStoreIncentiveAdHandle.getInstance().initAd();
                }

                @Override
                public void onAdShowed() {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdClicked() {
                    LogUtil2.logInfo("video_show_ad_log", "batMobi素材激励广告点击");
                    MobclickAgent.onEvent(mContext, "ADS_PAGE_MATERIAL_BM_CLICK", DeviceInfo.getDeviceSummary());
                    MobclickAgent.onEvent(mContext, "ADS_PAGE_MATERIAL_CLICK", "BM");
                    // Both flags are set before the store page opens and AdsService starts.
                    isOnClicked = true;
                    VideoEditorApplication.isIncentiveAdClicked = true;
                    // Opens the store page of the ad most recently returned by getNextNativeAd,
                    // then starts AdsService.
                    if (mAd != null) {
                        AppSettings.openStorePage(mContext, mAd.getPackageName());
                    }
                    mContext.startService(new Intent(mContext, AdsService.class));
                }
            }).setAdsNum(10).setCreatives("320x200");
            MntLib.load(mBatMobiBuilder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands out the loaded ads in order, first to last. Handing out the last one marks the batch
     * not loaded and requests a fresh batch; that last ad is still returned. Returns null once the
     * batch is used up.
     */
    public Ad getNextNativeAd() {
        Ad ad = null;
        if (ad_number > 0) {
            ad_number--;
            // mAd is cleared first, so a call that returns null also leaves the click handler with
            // no store page to open.
            mAd = null;
            if (mBatNativeAd != null && (mBatNativeAd.getAds().size() > 0)) {
                // The index rises as ad_number falls. With 10 ads, the first call leaves ad_number
                // at 9 and takes index 10-9-1 = 0. The tenth call leaves it at 0 and takes index
                // 9.
                mAd = mBatNativeAd.getAds().get(mBatNativeAd.getAds().size() - ad_number - 1);
                if (ad_number == 0) {
                    setIsLoaded(false);
                    MntLib.load(mBatMobiBuilder.build());
                }
                ad = mAd;
            } else if (mBatNativeAd != null) {
                MntLib.load(mBatMobiBuilder.build());
                setIsLoaded(false);
            }
        } else if (mBatNativeAd != null) {
            MntLib.load(mBatMobiBuilder.build());
            setIsLoaded(false);
        }
        return ad;
    }

    /**
     * True from a non-empty load until the last ad is handed out, an empty batch is found, or a
     * load fails.
     */
    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * Both null and empty select the default id.
     */
    private String getAdId(String adId, String defaultAdId) {
        return adId == null || adId.equals("") ? defaultAdId : adId;
    }
}
