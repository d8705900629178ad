/*
 * Keeps one shared native ad from the com.duapps SDK for the export screen's watermark-removal
 * incentive. initAds fixes the placement id on its first call, builds the ad object and calls
 * loadAd, which registers mAdsListener and starts the request. Success sets the loaded flag,
 * records analytics and preloads the icon followed by the large image. Failure clears the flag and
 * calls ExportAdHandle.initAd, and a click sets the click flags, tracks an event and starts
 * AdsService. Callers poll isLoaded and take the ad through getNativeAd.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.duapps.ad.a_2;
import com.duapps.ad.c_2;
import com.duapps.ad.e;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.ExportAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.service.AdsService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.StatisticsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.MathUtil;
import com.xvideostudio.videoeditor.activity.Tools;

import org.json.JSONObject;

/**
 * 导出广告
 */

public class BaiDuNativeAdExport {

    private boolean isLoaded = false;

    private Context mContext;

    private static final String TAG = "exportAd";

    private e mNativeAd;

    // single instance
    private static BaiDuNativeAdExport sBaiDuAds = new BaiDuNativeAdExport();

    /**
     * Stays -1 until the first initAds resolves it; from then on, later ad_id arguments have no
     * effect.
     */
    public int mBaiduAdPid = -1;

    public boolean isErrorBaidu = false;

    public boolean isOnClicked = false;
    /**
     * Defaults used when ad_id is not an integer: UNIT_ID_MAIN for the normal build and
     * UNIT_ID_LITE for lite. Any other build falls back to 0.
     */
    private int UNIT_ID_MAIN = 138686;
    private int UNIT_ID_LITE = 11448;

    private BaiDuNativeAdExport() {
    }

    public static BaiDuNativeAdExport getInstance() {
        return sBaiDuAds;
    }

    /**
     * The context is stored for the listener's analytics calls and for starting AdsService on
     * click. Exceptions from the SDK calls are caught and printed, leaving isLoaded as it was.
     */
    public void initAds(Context context, String ad_id) {
        try {
            int def_id = 0;
            if (VideoEditorApplication.isNormalVersion()) {
                def_id = UNIT_ID_MAIN;
            } else if (VideoEditorApplication.isLiteVersion()) {
                def_id = UNIT_ID_LITE;
            }
            this.mContext = context;
            LogUtil2.logInfo("video_show_ad_log", "baidu去水印激励广告初始化并加载物料");
            // Example: on a normal build with ad_id "x", getAdId falls back and the id becomes
            // 138686. Later calls keep 138686 whatever they pass.
            mBaiduAdPid = mBaiduAdPid == -1 ? getAdId(ad_id, def_id) : mBaiduAdPid;
            LogUtil2.logDebug(TAG, "baidu id=" + mBaiduAdPid);
            // Each initAds discards the earlier ad object, so getNativeAd returns the new one even
            // before it has loaded.
            mNativeAd = new e(context, mBaiduAdPid, 1);
            mNativeAd.a();
            loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A no-op before initAds. Otherwise it re-attaches the listener and issues another request on
     * the same ad object.
     */
    public void loadAd() {
        if (mNativeAd != null) {
            mNativeAd.a(mAdsListener);
            mNativeAd.d();
        }
    }

    c_2 mAdsListener = new c_2() {

        @Override
        public void onError(e nativeAd, a_2 error) {
            LogUtil2.logInfo("video_show_ad_log", "baidu去水印激励广告加载失败");
            LogUtil2.logDebug(TAG, "duNativeAds error == " + error.b() + "=" + DeviceInfo.getDeviceSummary()
                    + "=" + mBaiduAdPid + "=" + DeviceInfo.getEnvironmentSummary(mContext));
            // isLoaded is false before ExportAdHandle.initAd is called, so that handle sees this
            // ad as unavailable.
            setIsLoaded(false);
            MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_BAIDU_FAILED", error.b() + "=("
                    + DeviceInfo.getDeviceSummary() + ")");
            MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_FAILED",
                    "BD");
            ExportAdHandle.getInstance().initAd();
        }

        @Override
        public void onAdLoaded(e nativeAd) {
            LogUtil2.logInfo("video_show_ad_log", "baidu去水印激励广告加载成功");
            LogUtil2.logDebug(TAG, "duNativeAd sucess=" + DeviceInfo.getDeviceSummary() + "=" + mBaiduAdPid
                    + "=" + DeviceInfo.getEnvironmentSummary(mContext));
            setIsLoaded(true);
            MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_BAIDU_SUCCESS", DeviceInfo.getDeviceSummary());
            MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_SUCCESS", "BD");
            // Captured for the second preload stage, which starts only after the icon load ends.
            String ImageUrl = nativeAd.h();
            if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                TimedToast.showText("开始预加载去水印百度激励广告的图片");
            }
            // 先预加载图标，结束后再预加载大图
            VideoEditorApplication.getInstance().loadImage(nativeAd.g(), null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String uri, View view) {
                    LogUtil2.logInfo("video_show_ad_log", "baidu去水印激励广告icon预加载开始");
                }

                @Override
                public void onLoadingFailed(String uri, View view, FailReason failReason) {
                    LogUtil2.logInfo("video_show_ad_log", "baidu去水印激励广告icon预加载结束");
                    loadImage(ImageUrl);
                }

                @Override
                public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                    LogUtil2.logInfo("video_show_ad_log", "baidu去水印激励广告icon预加载成功");
                    loadImage(ImageUrl);
                }

                @Override
                public void onLoadingCancelled(String uri, View view) {
                    LogUtil2.logInfo("video_show_ad_log", "baidu去水印激励广告icon预加载取消");
                    loadImage(ImageUrl);
                }
            });
        }

        // Outcomes of the large-image load are only logged; the ad stays marked loaded even if
        // this fails.
        private void loadImage(String ImageUrl) {
            VideoEditorApplication.getInstance().loadImage(ImageUrl, null, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String uri, View view) {
                    LogUtil2.logInfo("video_show_ad_log", "baidu去水印激励广告大图预加载开始");

                }

                @Override
                public void onLoadingFailed(String uri, View view, FailReason failReason) {
                    LogUtil2.logInfo("video_show_ad_log", "baidu去水印激励广告大图预加载结束");
                }

                @Override
                public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                    LogUtil2.logInfo("video_show_ad_log", "baidu去水印激励广告大图预加载成功");
                }

                @Override
                public void onLoadingCancelled(String uri, View view) {
                    LogUtil2.logInfo("video_show_ad_log", "baidu去水印激励广告大图预加载取消");
                }
            });
        }

        @Override
        public void onClick(e nativeAd) {
            MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_BAIDU_CLICK", DeviceInfo.getDeviceSummary());
            MobclickAgent.onEvent(mContext, "ADS_PAGE_1080P_CLICK",
                    "BD");
            LogUtil2.logInfo("video_show_ad_log", "baidu去水印激励广告点击");
            // An extra tracking event with an empty JSON payload goes through StatisticsUtil, in
            // addition to the two Mobclick events above.
            StatisticsUtil.trackEvent("点击去水印广告", new JSONObject());
            LogUtil2.logDebug(TAG, "duNativeAd onClick");
            isOnClicked = true;
            // Sets the application-wide isIncentiveAdClicked as well as this object's isOnClicked.
            VideoEditorApplication.isIncentiveAdClicked = true;
            // mContext is the one stored by initAds, which is the only path that creates a
            // clickable ad.
            mContext.startService(new Intent(mContext, AdsService.class));
        }

    };

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public e getNativeAd() {
        LogUtil2.logDebug(TAG, "duNativeAds getNativeAd");
        return mNativeAd;
    }

    /**
     * Returns the parsed adid when MathUtil.isInteger accepts it. A rejected value or a parse
     * exception yields defId.
     */
    private int getAdId(String adid, int defId) {
        int id = defId;
        try {
            if (MathUtil.isInteger(adid)) {
                id = Integer.valueOf(adid);
            }
        } catch (Exception e) {
            id = defId;
        }
        return id;
    }
}
