/*
 * Loads a batch of incentive native ads through the MntLib ad library, preloads each ad's icon and
 * large creative, and hands the ads out one at a time. initAds must run first. It fixes the ad id,
 * keeps the request builder, and starts a load whose listener sets mBatNativeAd, the remaining
 * count ad_number and isLoaded. getNextNativeAd walks the batch once and starts a fresh load when
 * it is used up. A click opens the store page of the ad last returned by getNextNativeAd, so that
 * method must have returned an ad first.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.welriren.Ad;
import com.welriren.AdError;
import com.welriren.IAdListener;
import com.welriren.MntAdType;
import com.welriren.MntBuild;
import com.welriren.MntLib;
import com.welriren.MntNative;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.AppSettings;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.ExportAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.service.AdsService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.xvideostudio.videoeditor.activity.Tools;

/**
 * batmobi 库存 激励广告
 */
public class BatMobiNativeAdExport {
    private static final String TAG = "exportAd";
    /**
     * Lazily created single instance from getInstance; all callers share its id, batch, counters
     * and click flag.
     */
    private static BatMobiNativeAdExport mBatMobiAdMaterialList;

    private Context mContext;
    public String mBatMobiID = "";
    private MntBuild.Builder mBatMobiBuilder;
    public static final String ID_NORMAL = "YOUR_BATMOBI_EXPORT_NORMAL_ID";
    public static final String ID_LITE = "YOUR_BATMOBI_EXPORT_LITE_ID";
    public MntNative mBatNativeAd;
    /**
     * The ad most recently handed out by getNextNativeAd; onAdClicked reads its package name to
     * open the store page.
     */
    private Ad mAd;
    private boolean isLoaded = false;
    /**
     * Ads still to hand out from the current batch. getNextNativeAd decrements it before indexing,
     * so it should stay between 0 and the batch size.
     */
    private int ad_number = 0;
    /**
     * Set to true by onAdClicked and never reset in this class, so it stays true until some caller
     * clears it.
     */
    public boolean isOnClicked = false;

    public static BatMobiNativeAdExport getInstance() {
        if (mBatMobiAdMaterialList == null) {
            mBatMobiAdMaterialList = new BatMobiNativeAdExport();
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
            LogUtil2.logInfo("video_show_ad_log", "batMobi去水印激励广告初始化并加载物料");
            // Only the first call fixes the id, and later id arguments are ignored. A null or
            // empty id falls back to defaultID, which stays empty when the app is neither the
            // normal nor the lite version.
            mBatMobiID = mBatMobiID.equals("") ? getAdId(id, defaultID) : mBatMobiID;

            LogUtil2.logDebug(TAG, id + "== BatMobi init = " + mBatMobiID);

            // Kept in a field so getNextNativeAd can reload with the same id, type, creative size
            // and listener.
            mBatMobiBuilder = new MntBuild.Builder(context, mBatMobiID + "", MntAdType.NATIVE.getType(), new IAdListener() {
                @Override
                public void onAdLoadFinish(Object adObject) {
                    // A null result or a non-MntNative object is silently ignored: isLoaded is not
                    // changed and ExportAdHandle is not called.
                    if (adObject != null) {
                        if (adObject instanceof MntNative) {
                            mBatNativeAd = ((MntNative) adObject);

                            if (mBatNativeAd != null) {
                                if (mBatNativeAd.getAds().size() > 0) {
                                    ad_number = mBatNativeAd.getAds().size();
                                    setIsLoaded(true);
                                    LogUtil2.logDebug(TAG, "BatMobi onAdLoadFinish:" + mBatNativeAd.getAds().size());
                                    LogUtil2.logInfo("video_show_ad_log", "batMobi去水印激励广告加载成功");
                                    MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_BM_SUCCESS", DeviceInfo.getDeviceSummary());
                                    MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_SUCCESS", "BM");
                                    if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                                        TimedToast.showText("开始预加载购买去水印pro batmobi激励广告的图片");
                                    }
                                    // Each ad's icon is loaded first. Its first 320x200 creative
                                    // is loaded only after the icon load ends, whether it
                                    // succeeded, failed or was cancelled, so each ad's two images
                                    // are fetched one after the other.
                                    for (int i = 0; i < mBatNativeAd.getAds().size(); i++) {
                                        // The creative URL is read before the icon load starts, so
                                        // each listener captures its own ad's URL. It is the first
                                        // entry for the 320x200 size, which matches the size
                                        // requested through setCreatives.
                                        final String ImageUrl = mBatNativeAd.getAds().get(i).getCreatives("320x200").get(0);
                                        VideoEditorApplication.getInstance().loadImage(mBatNativeAd.getAds().get(i).getIcon(), null, new ImageLoadingListener() {
                                            @Override
                                            public void onLoadingStarted(String imageUri, View view) {
                                                LogUtil2.logInfo("video_show_ad_log", "batmobi去水印激励广告icon预加载开始");
                                            }

                                            @Override
                                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                                LogUtil2.logInfo("video_show_ad_log", "batmobi去水印激励广告icon预加载结束");
                                                loadImage(ImageUrl);
                                            }

                                            @Override
                                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                LogUtil2.logInfo("video_show_ad_log", "batmobi去水印激励广告icon预加载成功");
                                                loadImage(ImageUrl);
                                            }

                                            @Override
                                            public void onLoadingCancelled(String imageUri, View view) {
                                                LogUtil2.logInfo("video_show_ad_log", "batmobi去水印激励广告icon预加载取消");
                                                loadImage(ImageUrl);
                                            }
                                        });
                                    }
                                } else {
                                    setIsLoaded(false);
                                    LogUtil2.logInfo("video_show_ad_log", "batMobi去水印激励获取的物料为零");
                                    LogUtil2.logDebug(TAG, "BatMobi onAdLoadFinish:mBatNativeAd为空或为0");
                                    // An empty batch is treated like a load error: the export
                                    // handle is asked to pick another ad source.
                                    ExportAdHandle.getInstance().initAd();
                                    MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_BM_FAILED_ZERO");

                                }
                            }
                        }
                    }
                }

                @Override
                public void onAdError(AdError adError) {
                    setIsLoaded(false);
                    LogUtil2.logInfo("video_show_ad_log", "batMobi去水印激励广告加载失败==" + adError.getMsg());
                    LogUtil2.logDebug(TAG, "BatMobi onAdError:" + adError.getMsg());
                    MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_BM_FAILED", adError.getMsg() + "=(" + DeviceInfo.getDeviceSummary() + ")");
                    MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_FAILED", "BM");
                    // A failed load always hands control back to ExportAdHandle, which decides the
                    // next source.
                    ExportAdHandle.getInstance().initAd();
                }

                @Override
                public void onAdShowed() {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdClicked() {
                    LogUtil2.logInfo("video_show_ad_log", "batMobi去水印激励广告点击");
                    MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_BM_CLICK", DeviceInfo.getDeviceSummary());
                    MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_CLICK", "BM");
                    // The click is recorded both here and in the application-wide flag before the
                    // store page opens for mAd. mAd is set only by getNextNativeAd, so an ad must
                    // have been handed out before a click arrives.
                    isOnClicked = true;
                    VideoEditorApplication.isIncentiveAdClicked = true;
                    AppSettings.openStorePage(mContext, mAd.getPackageName());
                    mContext.startService(new Intent(mContext, AdsService.class));
                }
            }).setAdsNum(10).setCreatives("320x200");
            MntLib.load(mBatMobiBuilder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Preloads one large creative through the application's shared image loader with no target
     * view. Every outcome is only logged and nothing is retried.
     */
    private void loadImage(String ImageUrl) {
        VideoEditorApplication.getInstance().loadImage(ImageUrl, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                LogUtil2.logInfo("video_show_ad_log", "batmobi去水印激励广告大图预加载开始");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                LogUtil2.logInfo("video_show_ad_log", "batmobi去水印激励广告大图预加载结束");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                LogUtil2.logInfo("video_show_ad_log", "batmobi去水印激励广告大图预加载成功");
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                LogUtil2.logInfo("video_show_ad_log", "batmobi去水印激励广告大图预加载取消");
            }
        });
    }

    public Ad getNextNativeAd() {
        // Hands out the loaded ads in order, first to last
        Ad ad = null;
        if (ad_number > 0) {
            ad_number--;
            if (mAd != null) {
                mAd = null;
            }
            if (mBatNativeAd != null && (mBatNativeAd.getAds().size() > 0)) {
                // Example with 2 ads: ad_number goes 2 to 1 and picks index 2-1-1=0, then 1 to 0
                // and picks index 1.
                mAd = mBatNativeAd.getAds().get(mBatNativeAd.getAds().size() - ad_number - 1);
                // This class does not cycle through the batch. Once the last ad is handed out, the
                // batch is marked unloaded and a new load starts with the kept builder, while that
                // last ad is still returned.
                if (ad_number == 0) {
                    setIsLoaded(false);
                    if (mBatNativeAd != null) {
                        MntLib.load(mBatMobiBuilder.build());
                    }
                }
                ad = mAd;
            } else {
                // A positive count with an empty batch reloads only when a batch object exists;
                // otherwise nothing changes and null is returned.
                if (mBatNativeAd != null) {
                    MntLib.load(mBatMobiBuilder.build());
                    setIsLoaded(false);
                }
            }
        } else {
            // With nothing left to hand out, a reload starts only if a batch was ever received.
            // Before the first batch arrives, isLoaded keeps its value and null is returned.
            if (mBatNativeAd != null) {
                MntLib.load(mBatMobiBuilder.build());
                setIsLoaded(false);
            }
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
        // Falls back to the default id when the given id is null or empty.
        return adId == null || adId.equals("") ? defaultAdId : adId;
    }
}
