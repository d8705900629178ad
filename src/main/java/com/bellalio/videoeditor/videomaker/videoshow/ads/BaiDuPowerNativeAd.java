/*
 * Keeps one shared DuNativeAd for the power ad, which runs either as an incentive or as a
 * non-incentive ad, and reports its load, failure and click through mAdsListener. initAds stores
 * the context and the incentive flag, then resolves the ad id from adPid or from a per-build
 * default chosen by that flag. It then builds the ad and calls loadAd. The callbacks pick their
 * MobclickAgent events with isIncebtiveAd, which looks at the resolved id. A GuideActions set
 * through setListener gets onFinish after a successful load and onNext after a click; a failed
 * load instead hands over to PowerAdHandle.initAd.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.PowerAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.listener2.GuideActions;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.MathUtil;
import com.xvideostudio.videoeditor.activity.Tools;

public class BaiDuPowerNativeAd {
    private static final String TAG = "PowerAd";
    private static BaiDuPowerNativeAd sBaiDuAds = new BaiDuPowerNativeAd();
    private Context mContext;
    private boolean isLoaded = false;
    /**
     * Stays -1 until the first initAds call. Unlike the share dialog ad, it is recomputed on every
     * initAds call.
     */
    public int mBaiduAdPid = -1;
    public boolean isOnClicked = false;
    /**
     * Set by initAds. A value of 1 selects the incentive default ids in getdefId; any other value
     * selects the non-incentive ones.
     */
    public int mIsIncentive = 0;//是否是激励广告
    private int UNIT_ID_MAIN = 137549;
    private int UNIT_ID_LITE = 137547;
    private DuNativeAd mNativeAd;
    /**
     * Optional. While it is null, load and click results go only to logs and analytics.
     */
    private GuideActions mPowerAdclick;

    /**
     * Every callback reads mContext, so initAds must have run before any load result arrives.
     */
    DuAdListener mAdsListener = new DuAdListener() {
        @Override
        public void onError(DuNativeAd duAd, AdError arg1) {
            LogUtil2.logInfo("video_show_ad_log","baidu=power广告加载失败");
            LogUtil2.logDebug(TAG, "duNativeAds error == " + arg1.b() + "=" + DeviceInfo.getPhoneModel() + "=" + mBaiduAdPid + "=" + DeviceInfo.getNetworkType(mContext));
            setIsLoaded(false);
            // The event family follows the resolved id, not mIsIncentive. For example, with
            // mIsIncentive 1 and adPid "555", isIncebtiveAd is false and the NOINCENTIVE event is
            // sent.
            if (getInstance().isIncebtiveAd()) {
                MobclickAgent.onEvent(mContext, "ADS_INCENTIVE_RW_CHARGE_INIT_FAIL_BAIDU", arg1.b() + "=(" + DeviceInfo.getPhoneModel() + ")");
            } else {
                MobclickAgent.onEvent(mContext, "ADS_NOINCENTIVE_CHARGE_INIT_FAIL_BAIDU", arg1.b() + "=(" + DeviceInfo.getPhoneModel() + ")");
            }
            // A failed load does not call mPowerAdclick; PowerAdHandle.initAd takes over instead.
            PowerAdHandle.getInstance().initAd();
        }

        @Override
        public void onAdLoaded(final DuNativeAd d) {
            LogUtil2.logInfo("video_show_ad_log","baidu=power广告加载成功");
            LogUtil2.logDebug(TAG, "duNativeAd sucess=" + DeviceInfo.getPhoneModel() + "=" + mBaiduAdPid + "=" + DeviceInfo.getNetworkType(mContext));
            setIsLoaded(true);
            if (getInstance().isIncebtiveAd()) {
                MobclickAgent.onEvent(mContext, "ADS_INCENTIVE_RW_CHARGE_INIT_SUCCESS_BAIDU");
            } else {
                MobclickAgent.onEvent(mContext, "ADS_NOINCENTIVE_CHARGE_INIT_SUCCESS_BAIDU");
            }
            final String ImageUrl = d.h();//大图的url
            if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                TimedToast.showText("开始预加载=power广告的图片");
            }
            //预加载广告图片
            VideoEditorApplication.getInstance().loadImage(d.g(), null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    LogUtil2.logInfo("video_show_ad_log","baidu=power广告icon预加载开始");
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason imageLoadFailReason) {
                    LogUtil2.logInfo("video_show_ad_log","baidu=power广告icon预加载结束");
                    loadImage(ImageUrl);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    LogUtil2.logInfo("video_show_ad_log","baidu=power广告icon预加载成功");
                    loadImage(ImageUrl);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    LogUtil2.logInfo("video_show_ad_log","baidu=power广告icon预加载取消");
                    loadImage(ImageUrl);
                }
            });
           // onFinish is called from onAdLoaded itself, not from the image callbacks, so it does
           // not depend on how the preload turns out.
           if(mPowerAdclick != null){
               mPowerAdclick.onFinish();
           }
        }

        // Loads one image with no target view. The callbacks only log.
        private void loadImage(final String url) {
            VideoEditorApplication.getInstance().loadImage(url,  null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    LogUtil2.logInfo("video_show_ad_log","baidu=power广告大图预加载开始");
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason imageLoadFailReason) {
                    LogUtil2.logInfo("video_show_ad_log","baidu=power广告大图预加载结束");
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    LogUtil2.logInfo("video_show_ad_log","baidu=power广告大图预加载成功");
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    LogUtil2.logInfo("video_show_ad_log","baidu=power广告大图预加载取消");
                }
            });
        }

        @Override
        public void onClick(DuNativeAd duAd) {
            LogUtil2.logInfo("video_show_ad_log","baidu=power广告点击");
          LogUtil2.logDebug(TAG, "duNativeAd=power onClick");

            // Only an incentive click sets isOnClicked, the application flag and
            // AdConfig.incentiveADType. A non-incentive click only sends its event. In both cases
            // onNext runs if a listener is set.
            if (getInstance().isIncebtiveAd()) {
                isOnClicked = true;
                VideoEditorApplication.isIncentiveAdClicked = true;
                AdConfig.incentiveADType = "download_power_ad";
                MobclickAgent.onEvent(mContext, "ADS_INCENTIVE_RW_CHARGE_ONCLICK_SUCCESS_BAIDU");
            } else {
                MobclickAgent.onEvent(mContext, "ADS_NOINCENTIVE_CHARGE_ONCLICK_SUCCESS_BAIDU");
            }

            if(mPowerAdclick != null){
                mPowerAdclick.onNext();
            }
        }
    };



    public static BaiDuPowerNativeAd getInstance() {
        return sBaiDuAds;
    }

    private BaiDuPowerNativeAd() {
    }

    /**
     * setIsIncentive runs before the id is resolved because getdefId reads mIsIncentive.
     * Exceptions are printed and swallowed.
     */
    public void initAds(Context context,String adPid,int isIncentive) {
        try {
            int  mUnitId = 0;
            if (VideoEditorApplication.isNormalVersion()) {
                mUnitId = UNIT_ID_MAIN;
            } else if (VideoEditorApplication.isLiteVersion()) {
                mUnitId = UNIT_ID_LITE;
            }
            this.mContext = context;
            setIsIncentive(isIncentive);
            LogUtil2.logInfo("video_show_ad_log","baidu=power广告初始化并加载物料");
            // Example on the normal build with isIncentive 1: adPid "abc" gives 137548, and adPid
            // "42" gives 42.
            mBaiduAdPid = (mBaiduAdPid == -1 ? getAdId(adPid) : getAdId(adPid));
            LogUtil2.logDebug(TAG, "baidu id=" + mBaiduAdPid);
            // Each call builds a new DuNativeAd that replaces the previous one. The listener is
            // attached in loadAd.
            mNativeAd = new DuNativeAd(context, mBaiduAdPid, 1);
            mNativeAd.a();
            loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before initAds has built mNativeAd. The listener is attached through
     * a(mAdsListener) before d() is called.
     */
    public void loadAd() {
        if (mNativeAd != null) {
            mNativeAd.a(mAdsListener);
            mNativeAd.d();
        }
    }
    /**
     * Replaces any earlier listener. Passing null stops the onFinish and onNext calls.
     */
    public void setListener(GuideActions adclick){
        mPowerAdclick = adclick;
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
    public int getIsIncentive() {
        return mIsIncentive;
    }

    public void setIsIncentive(int incentive) {
        this.mIsIncentive = incentive;
    }
    public DuNativeAd getNativeAd() {
        LogUtil2.logDebug(TAG, "duNativeAds getNativeAd");
        return mNativeAd;
    }

    /**
     * The result is either the parsed number or a getdefId value. The fallback covers both a
     * non-integer adPid and a parse that throws.
     */
    private int getAdId(String adPid) {
        int mAdPid = 0;
        try {
            if (MathUtil.isInteger(adPid)) {
                mAdPid = Integer.valueOf(adPid);
            }else {
                mAdPid = getdefId();
            }
        } catch (Exception e) {
            /**默认id*/
            mAdPid = getdefId();
        }
        return mAdPid;
    }
    /**
     * Depends on setIsIncentive having run. Every build that is not the normal one, the lite build
     * included, gets the second pair. For example, a lite build with mIsIncentive 0 gives 137547.
     */
    private int getdefId() {
        int mAdPid = 0;
        if (VideoEditorApplication.isNormalVersion()) {
            mAdPid = getIsIncentive() == 1 ? 137548 : 137549;
        } else {
            mAdPid = getIsIncentive() == 1 ? 137546 : 137547;
        }
        return mAdPid;
    }
    /**是否是激励广告*/
    public boolean isIncebtiveAd(){
        // True only when mBaiduAdPid equals this build's incentive default (137548 on the normal
        // build, 137546 otherwise). Any other id, including a custom adPid or the -1 before
        // initAds, counts as non-incentive.
        boolean isR = false;
        if (VideoEditorApplication.isNormalVersion()) {
            isR =  mBaiduAdPid == 137548 ? true :false;
        } else {
            isR =  mBaiduAdPid == 137546 ? true :false;
        }
        return isR;
    }
}
