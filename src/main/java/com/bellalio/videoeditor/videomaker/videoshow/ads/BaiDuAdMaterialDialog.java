/*
 * Holds one shared native ad from the com.duapps SDK for the material-store incentive offer.
 * initAds resolves the placement id once, creates the native ad object and calls loadAd, which
 * attaches mAdsListener and requests the ad. The listener drives the rest. Success marks the ad
 * loaded, reports analytics and preloads its icon and then its large image through
 * VideoEditorApplication.loadImage. Failure clears the flag and hands control to
 * MaterialStoreIncentiveAdHandle, and a click records the click flags and starts AdsService.
 * Callers read isLoaded and getNativeAd to show the ad.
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
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.MaterialStoreIncentiveAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.service.AdsService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.MathUtil;
import com.xvideostudio.videoeditor.activity.Tools;

public class BaiDuAdMaterialDialog {

    private boolean isLoaded = false;

    private Context mContext;

    private static final String TAG = "MaterialDialog";

    private e mNativeAd;

    /**
     * Default placement for the normal build; ID_LITE below is the lite-build default. Either is
     * used only when the caller's id is not accepted as an integer.
     */
    public static final int ID_NORMAL = 13802;

    public static final int ID_LITE = 13816;

    /**
     * -1 means not yet resolved. Once the first initAds sets it, it is kept, so later ad_id
     * arguments are ignored.
     */
    public int mBaiduAdPid = -1;

    /**
     * Becomes true in onClick and is not set back to false anywhere in this class.
     */
    public boolean isOnClicked = false;

    // single instance
    private static BaiDuAdMaterialDialog sBaiDuAds = new BaiDuAdMaterialDialog();

    private BaiDuAdMaterialDialog() {
    }

    public static BaiDuAdMaterialDialog getInstance() {
        return sBaiDuAds;
    }

    /**
     * A build that is neither normal nor lite keeps def_id at -1. Any exception while building or
     * loading the ad is caught and printed, leaving isLoaded unchanged.
     */
    public void initAds(Context context, String ad_id) {
        try {
            LogUtil2.logDebug(TAG, "baidu=" + mBaiduAdPid + "==" + ad_id);
            this.mContext = context;
            int def_id = -1;
            if (VideoEditorApplication.isNormalVersion()
                    || VideoEditorApplication.isNormalVersion()) {
                def_id = ID_NORMAL;
            } else if (VideoEditorApplication.isLiteVersion()) {
                def_id = ID_LITE;
            }
            LogUtil2.logInfo("video_show_ad_log", "baidu素材激励广告初始化并加载物料");
            // Example: a first call with "abc" on a lite build resolves to 13816. A later call
            // with "500" still uses 13816 because the id is no longer -1.
            mBaiduAdPid = mBaiduAdPid == -1 ? getAdId(ad_id, def_id) : mBaiduAdPid;
            LogUtil2.logDebug(TAG, "baidu id=" + mBaiduAdPid);
            // Each initAds replaces the previous ad object, so getNativeAd afterwards returns the
            // new, not-yet-loaded one.
            mNativeAd = new e(context, mBaiduAdPid, 1);
            mNativeAd.a();
            loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until initAds has created mNativeAd. The listener is attached before d() so the
     * outcome of this request reaches it.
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
            LogUtil2.logInfo("video_show_ad_log", "baidu素材激励广告加载失败");
            LogUtil2.logDebug(TAG, "duNativeAds error == " + error.b());
            // The flag is cleared before the hand-off, so isLoaded reads false while
            // MaterialStoreIncentiveAdHandle.initAd runs.
            setIsLoaded(false);
            MobclickAgent.onEvent(mContext, "ADS_PAGE_MATERIAL_BAIDU_FAILED",
                    error.b() + "=(" + DeviceInfo.getDeviceSummary() + ")");
            MobclickAgent.onEvent(mContext, "ADS_PAGE_MATERIAL_FAILED",
                    "BD");
            MaterialStoreIncentiveAdHandle.getInstance().initAd();
        }

        @Override
        public void onClick(e nativeAd) {
            LogUtil2.logInfo("video_show_ad_log", "baidu素材激励广告点击");
            isOnClicked = true;
            // Besides the local flag, the app-wide isIncentiveAdClicked is set, so code without a
            // reference to this class can see the click.
            VideoEditorApplication.isIncentiveAdClicked = true;
            MobclickAgent.onEvent(mContext, "ADS_PAGE_MATERIAL_BAIDU_CLICK", DeviceInfo.getDeviceSummary());
            MobclickAgent.onEvent(mContext, "ADS_PAGE_MATERIAL_CLICK",
                    "BD");
            // Uses the context stored by initAds, which is the only path that creates an ad that
            // can be clicked.
            mContext.startService(new Intent(mContext, AdsService.class));
        }

        @Override
        public void onAdLoaded(e nativeAd) {
            LogUtil2.logInfo("video_show_ad_log", "baidu素材激励广告加载成功");
            LogUtil2.logDebug(TAG, "duNativeAd sucess");
            setIsLoaded(true);
            MobclickAgent.onEvent(mContext, "ADS_PAGE_MATERIAL_BAIDU_SUCCESS", DeviceInfo.getDeviceSummary());
            MobclickAgent.onEvent(mContext, "ADS_PAGE_MATERIAL_SUCCESS", "BD");
            // Going by the load order below, g() gives the icon URL and h() the large image URL.
            // The large one is captured here for the chained second load.
            String ImageUrl = nativeAd.h();
            if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                TimedToast.showText("开始预加载购买素材pro百度激励广告的图片");
            }
            // 先预加载图标，结束后再预加载大图
            VideoEditorApplication.getInstance().loadImage(nativeAd.g(), null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String uri, View view) {
                    LogUtil2.logInfo("video_show_ad_log", "baidu素材激励广告icon预加载开始");
                }

                @Override
                public void onLoadingFailed(String uri, View view, FailReason failReason) {
                    LogUtil2.logInfo("video_show_ad_log", "baidu素材激励广告icon预加载结束");
                    loadImage(ImageUrl);
                }

                @Override
                public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                    LogUtil2.logInfo("video_show_ad_log", "baidu素材激励广告icon预加载成功");
                    loadImage(ImageUrl);
                }

                @Override
                public void onLoadingCancelled(String uri, View view) {
                    LogUtil2.logInfo("video_show_ad_log", "baidu素材激励广告icon预加载取消");
                    loadImage(ImageUrl);
                }
            });
        }

        // Second preload stage. Its outcomes are only logged and do not change isLoaded.
        private void loadImage(String ImageUrl) {
            VideoEditorApplication.getInstance().loadImage(ImageUrl, null, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String uri, View view) {
                    LogUtil2.logInfo("video_show_ad_log", "baidu素材激励广告大图预加载开始");
                }

                @Override
                public void onLoadingFailed(String uri, View view, FailReason failReason) {
                    LogUtil2.logInfo("video_show_ad_log", "baidu素材激励广告大图预加载失败");
                }

                @Override
                public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                    LogUtil2.logInfo("video_show_ad_log", "baidu素材激励广告大图预加载成功");
                }

                @Override
                public void onLoadingCancelled(String uri, View view) {
                    LogUtil2.logInfo("video_show_ad_log", "baidu素材激励广告大图预加载取消");
                }
            });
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
     * Parses adid when MathUtil.isInteger accepts it. If it is rejected, or parsing throws (for
     * example on a value past int range), defId is returned.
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
