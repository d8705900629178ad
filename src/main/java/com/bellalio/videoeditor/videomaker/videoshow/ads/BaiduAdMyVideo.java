/*
 * Keeps one shared instance, created on first use, that builds the ad object for the studio draft
 * list and tracks whether it has loaded. initAds picks a unit id for the app flavor, resolves
 * mBaiduID once through getAdId, builds mNativeAd, calls a() on it and then calls loadAd. loadAd
 * attaches mListener and calls d(). The callbacks in mListener set the isLoaded flag and report
 * events through MobclickAgent, and on error they may ask MyStudioAdHandle to run initAd again.
 * getNativeAd returns mNativeAd and clears the flag, so callers check isLoaded before taking it.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.content.Context;

import com.duapps.ad.a_2;
import com.duapps.ad.c_2;
import com.duapps.ad.e;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.MyStudioAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.MathUtil;

public class BaiduAdMyVideo {
    private static final String TAG = "MyStudioAd";

    /**
     * Created on the first getInstance call and reused on every call after that.
     */
    private static BaiduAdMyVideo sBaiduAdExitHome;

    private boolean isLoaded = false;

    private e mNativeAd;
    private Context mContext;

    private final int UNIT_ID_MAIN = 11423;
    private final int UNIT_ID_LAB = 11428;
    private final int UNIT_ID_LITE = 11433;

    /**
     * Zero means not yet resolved. After initAds sets a nonzero value, later initAds calls reuse
     * it, so a different adId passed later has no effect.
     */
    public int mBaiduID = 0;

    private BaiduAdMyVideo() {
    }

    public static BaiduAdMyVideo getInstance() {
        if (sBaiduAdExitHome == null) {
            sBaiduAdExitHome = new BaiduAdMyVideo();
        }
        return sBaiduAdExitHome;
    }

    public void initAds(final Context context, String adId) {
        try {
            mContext = context;
            // Stays 0 when none of the flavor checks match.
            int baiduUnitId = 0;
            if (VideoEditorApplication.isNormalVersion()) {
                baiduUnitId = UNIT_ID_MAIN;
            } else if (VideoEditorApplication.isBetaVersion()) {
                baiduUnitId = UNIT_ID_LAB;
            } else if (VideoEditorApplication.isLiteVersion()) {
                baiduUnitId = UNIT_ID_LITE;
            }
            LogUtil2.logInfo("video_show_ad_log","baidu工作室草稿箱列表广告初始化并加载物料");
            // Example: adId "20001" gives 20001, and adId "x" on the normal flavor gives 11423. A
            // result of 0 is recomputed on the next call.
            mBaiduID = mBaiduID == 0 ? getAdId(adId, baiduUnitId) : mBaiduID;
            LogUtil2.logDebug(TAG, adId + "== baiduMaterial init = " + mBaiduID);
            mNativeAd = new e(mContext, mBaiduID, 1);
            mNativeAd.a();
            loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadAd() {
        if (mNativeAd != null) {
            // Attaches mListener on each call, then calls d(). Does nothing until initAds has
            // built mNativeAd.
            mNativeAd.a(mListener);
            mNativeAd.d();
        }
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public e getNativeAd() {
        // Taking the object clears isLoaded, so a second caller sees false until onAdLoaded runs
        // again.
        setIsLoaded(false);
        return mNativeAd;
    }

    c_2 mListener = new c_2() {
        @Override
        public void onError(e nativeAd, a_2 adError) {
            LogUtil2.logInfo("video_show_ad_log","baidu工作室草稿箱列表广告加载失败");
            LogUtil2.logDebug(TAG, "duNativeAds onAdError == " + adError.b());
            // 广告加载失败
            // 错误信息为 ： adError.b()
            setIsLoaded(false);
            // Sets the failure flag on the shared MyStudioAdHandle before the retry check below.
            MyStudioAdHandle.getInstance().mBaiduMyVideoError  = true;
            MobclickAgent.onEvent(mContext,"ADS_MY_STUDIO_INIT_BAIDU_FAILED",adError.b() + "=(" + DeviceInfo.getDeviceSummary() + ")");
            // initAd on the handle runs only while its mBaiduMyVideoDraft flag is set.
            if (MyStudioAdHandle.getInstance().mBaiduMyVideoDraft) {
                MyStudioAdHandle.getInstance().initAd();
            }
        }

        @Override
        public void onAdLoaded(e mNativeAds) {
            LogUtil2.logInfo("video_show_ad_log","baidu工作室草稿箱列表广告加载成功");
            setIsLoaded(true);
            LogUtil2.logDebug(TAG, "duNativeAds sucess Loaded");
            // 广告加载成功
            MobclickAgent.onEvent(mContext,"ADS_MY_STUDIO_INIT_BAIDU_SUCCESS",DeviceInfo.getDeviceSummary());
        }

        @Override
        public void onClick(e mNativeAds) {
            LogUtil2.logInfo("video_show_ad_log","baidu工作室草稿箱列表广告点击");
            // 广告被点击
            MobclickAgent.onEvent(mContext,"ADS_MY_STUDIO_ONCLICK_BAIDU",DeviceInfo.getDeviceSummary());
        }
    };

    // Uses the given id when it is numeric, otherwise the fallback id.
    private int getAdId(String placementId, int soloId) {
        // If the numeric check passes but parsing still throws, the exception is swallowed and
        // soloId is returned.
        try {
            if (MathUtil.isInteger(placementId)) {
                return Integer.valueOf(placementId);
            }
        } catch (Exception e) {
        }
        return soloId;
    }

}
