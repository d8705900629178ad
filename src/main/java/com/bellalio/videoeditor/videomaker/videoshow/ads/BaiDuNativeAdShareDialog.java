/*
 * Keeps one shared DuNativeAd for the watermark ad and reports its load, failure and click through
 * mAdsListener. initAds must run first. It stores the context, settles the ad id once, builds the
 * ad and calls loadAd, which attaches the listener. The listener updates isLoaded and sends
 * MobclickAgent events. On failure it hands control to IncentiveAdHandle.initAd, and on success it
 * preloads two images one after the other through the application's image loader. Callers read
 * isLoaded() and getNativeAd() to decide whether and what to show.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.IncentiveAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.service.AdsService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.MathUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.StatisticsUtil;
import com.xvideostudio.videoeditor.activity.Tools;

import org.json.JSONObject;

public class BaiDuNativeAdShareDialog {
    private static final String TAG = "ShareDialog";
    /**
     * Created eagerly, and the constructor is private, so getInstance() is the only way to reach
     * this object.
     */
    private static BaiDuNativeAdShareDialog sBaiDuAds = new BaiDuNativeAdShareDialog();
    private Context mContext;
    private boolean isLoaded = false;
    /**
     * Stays -1 until the first initAds call. After that initAds keeps this value, so the adPid
     * argument of any later call is ignored.
     */
    public int mBaiduAdPid = -1;
    public boolean isErrorBaidu = false;
    public boolean isOnClicked = false;
    /**
     * These are the fallback ids for the normal and lite builds. initAds passes one of them to
     * getAdId for use when adPid is not an integer.
     */
    private int UNIT_ID_MAIN = 11446;
    private int UNIT_ID_LITE = 11448;

    private DuNativeAd mNativeAd;
    /**
     * Every callback reads mContext, so this listener depends on initAds having set it before any
     * load result arrives.
     */
    DuAdListener mAdsListener = new DuAdListener() {
        @Override
        public void onError(DuNativeAd duAd, AdError arg1) {
            LogUtil2.logInfo("video_show_ad_log","baidu去水印激励广告加载失败");
            LogUtil2.logDebug(TAG, "duNativeAds error == " + arg1.b() + "=" + DeviceInfo.getPhoneModel() + "=" + mBaiduAdPid + "=" + DeviceInfo.getNetworkType(mContext));
            setIsLoaded(false);
            MobclickAgent.onEvent(mContext, "ADS_PAGE_WATERMARK_BAIDU_FAILED", arg1.b() + "=(" + DeviceInfo.getPhoneModel() + ")");
            MobclickAgent.onEvent(mContext, "ADS_PAGE_WATERMARK_FAILED", "BD");
            // isLoaded is already false at this point, so callers will not show this ad while
            // IncentiveAdHandle takes over.
            IncentiveAdHandle.getInstance().initAd();
        }

        @Override
        public void onAdLoaded(final DuNativeAd d) {
            LogUtil2.logInfo("video_show_ad_log","baidu去水印激励广告加载成功");
            LogUtil2.logDebug(TAG, "duNativeAd sucess=" + DeviceInfo.getPhoneModel() + "=" + mBaiduAdPid + "=" + DeviceInfo.getNetworkType(mContext));
            setIsLoaded(true);
            MobclickAgent.onEvent(mContext, "ADS_PAGE_WATERMARK_SUCCESS", "BD");
            MobclickAgent.onEvent(mContext, "ADS_PAGE_WATERMARK_BAIDU_SUCCESS", DeviceInfo.getPhoneModel());
            final String ImageUrl = d.h();//大图的url
            if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                TimedToast.showText("开始预加载去水印百度激励广告的图片");
            }
            //预加载广告图片
            VideoEditorApplication.getInstance().loadImage(d.g(), null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    LogUtil2.logInfo("video_show_ad_log","baidu去水印激励广告icon预加载开始");
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason imageLoadFailReason) {
                    LogUtil2.logInfo("video_show_ad_log","baidu去水印激励广告icon预加载结束");
                    loadImage(ImageUrl);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    LogUtil2.logInfo("video_show_ad_log","baidu去水印激励广告icon预加载成功");
                    loadImage(ImageUrl);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    LogUtil2.logInfo("video_show_ad_log","baidu去水印激励广告icon预加载取消");
                    loadImage(ImageUrl);
                }
            });
        }

        // Loads one image with no target view. Each callback only logs, so the outcome has no
        // effect on isLoaded or on any flag.
        private void loadImage(final String url) {
            VideoEditorApplication.getInstance().loadImage(url,  null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    LogUtil2.logInfo("video_show_ad_log","baidu去水印激励广告大图预加载开始");
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason imageLoadFailReason) {
                    LogUtil2.logInfo("video_show_ad_log","baidu去水印激励广告大图预加载结束");
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    LogUtil2.logInfo("video_show_ad_log","baidu去水印激励广告大图预加载成功");
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    LogUtil2.logInfo("video_show_ad_log","baidu去水印激励广告大图预加载取消");
                }
            });
        }

        @Override
        public void onClick(DuNativeAd duAd) {
            LogUtil2.logInfo("video_show_ad_log","baidu去水印激励广告点击");

            StatisticsUtil.trackEvent("点击去水印广告", new JSONObject());

          LogUtil2.logDebug(TAG, "duNativeAd onClick");
            // Sets both this instance's flag and the application-wide one, so code outside this
            // class can also see that the ad was clicked.
            isOnClicked = true;
            VideoEditorApplication.isIncentiveAdClicked = true;
            // Each click clears at most one pending flag. If both are set, the watermark flag wins
            // and the export flag stays set for a later click. If neither is set, no page event is
            // sent.
            if (VideoEditorApplication.isWatermarkAdPending) {
                VideoEditorApplication.isWatermarkAdPending = false;
                MobclickAgent.onEvent(mContext, "ADS_PAGE_WATERMARK_CLICK", "BD");
                MobclickAgent.onEvent(mContext, "ADS_PAGE_WATERMARK_BAIDU_CLICK", DeviceInfo.getPhoneModel());
            } else if (VideoEditorApplication.isExportWatermarkAdPending) {
                VideoEditorApplication.isExportWatermarkAdPending = false;
                MobclickAgent.onEvent(mContext, "ADS_PAGE_EXPORT_WATERMARK_CLICK", "BD");
                MobclickAgent.onEvent(mContext, "ADS_PAGE_EXPORT_WATERMARK_BAIDU_CLICK", DeviceInfo.getPhoneModel());
            }
            // AdsService is started on every click, whatever the pending flags were.
            mContext.startService(new Intent(mContext, AdsService.class));
        }
    };

    public static BaiDuNativeAdShareDialog getInstance() {
        return sBaiDuAds;
    }

    private BaiDuNativeAdShareDialog() {
    }

    /**
     * Any exception is printed and swallowed. If neither isNormalVersion nor isLiteVersion holds,
     * the fallback id passed to getAdId is 0.
     */
    public void initAds(Context context,String adPid) {
        try {
            int mUnitId = 0;
            if (VideoEditorApplication.isNormalVersion()) {
                mUnitId = UNIT_ID_MAIN;
            } else if (VideoEditorApplication.isLiteVersion()) {
                mUnitId = UNIT_ID_LITE;
            }
            this.mContext = context;
            LogUtil2.logInfo("video_show_ad_log","baidu去水印激励广告初始化并加载物料");
            // Example: a first call with adPid "123" gives 123. A later call with "456" keeps 123,
            // because the value is no longer -1. A first call with "abc" on the normal build gives
            // 11446.
            mBaiduAdPid = (mBaiduAdPid == -1 ? getAdId(adPid,mUnitId) : mBaiduAdPid);
            LogUtil2.logDebug(TAG, "baidu id=" + mBaiduAdPid);
            // Each call builds a new DuNativeAd that replaces the previous one. The listener is
            // attached afterwards, in loadAd.
            mNativeAd = new DuNativeAd(context, mBaiduAdPid, 1);
            mNativeAd.a();
            loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until initAds has built mNativeAd. a(mAdsListener) runs before d(), so the
     * listener is in place first.
     */
    public void loadAd() {
        if (mNativeAd != null) {
            mNativeAd.a(mAdsListener);
            mNativeAd.d();
        }
    }

    /**
     * Written only by the listener callbacks and setIsLoaded. A new initAds call does not reset
     * it.
     */
    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public DuNativeAd getNativeAd() {
        LogUtil2.logDebug(TAG, "duNativeAds getNativeAd");
        return mNativeAd;
    }

    /**
     * Returns adPid as an int when MathUtil.isInteger accepts it, otherwise defID. If the parse
     * still throws, the catch keeps defID.
     */
    private int getAdId(String adPid,int defID) {
        int mAdPid = defID;
        try {
            if (MathUtil.isInteger(adPid)) {
                mAdPid = Integer.valueOf(adPid);
            }
        } catch (Exception e) {
            /**默认id*/
        }
        return mAdPid;
    }
}
