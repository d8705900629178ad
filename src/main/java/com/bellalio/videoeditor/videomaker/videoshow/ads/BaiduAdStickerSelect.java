/*
 * Keeps one shared instance, created on first use, that builds and tracks the ad object for the
 * sticker picker in the main editor. initAds chooses ID_NORMAL or ID_LITE by app flavor, resolves
 * mBaiduID once, builds mNativeAd, calls a() on it and then calls loadAd. loadAd attaches
 * mListener and calls d(). The callbacks in mListener set isLoaded and report events through
 * MobclickAgent. getNativeAd calls loadAd again each time before it returns the object.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.content.Context;

import com.duapps.ad.a_2;
import com.duapps.ad.c_2;
import com.duapps.ad.e;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.MathUtil;

public class BaiduAdStickerSelect {
    private static final String TAG = "StickerAd";

    private static BaiduAdStickerSelect sBaiduAdExitHome;

    private boolean isLoaded = false;

    private e mNativeAd;
    private Context mContext;

    public static final int ID_NORMAL = 18731;
    public static final int ID_LITE = 18732;

    /**
     * -1 marks the id as unresolved. Any other value, 0 included, is kept for every later initAds
     * call.
     */
    public int mBaiduID = -1;

    private BaiduAdStickerSelect() {
    }

    public static BaiduAdStickerSelect getInstance() {
        if (sBaiduAdExitHome == null) {
            sBaiduAdExitHome = new BaiduAdStickerSelect();
        }
        return sBaiduAdExitHome;
    }

    public void initAds(final Context context) {
        try {
            mContext = context;
            // Stays 0 for any flavor other than normal or lite, and mBaiduID then resolves to 0.
            int mBaiduUnitId = 0;
            if (VideoEditorApplication.isNormalVersion()) {
                mBaiduUnitId = ID_NORMAL;
            } else if (VideoEditorApplication.isLiteVersion()) {
                mBaiduUnitId = ID_LITE;
            }
            LogUtil2.logInfo("video_show_ad_log","baidu主编辑Sticker广告初始化并加载物料");
            // getAdId receives the unit id as a string, so both branches return mBaiduUnitId:
            // "18731" parses back to 18731, and the fallback is also 18731.
            mBaiduID = mBaiduID == -1 ? getAdId(String.valueOf(mBaiduUnitId), mBaiduUnitId) : mBaiduID;
            LogUtil2.logDebug(TAG, "baiduSticker init = " + mBaiduID);
            mNativeAd = new e(mContext, mBaiduID, 1);
            mNativeAd.a();
            loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadAd() {
        if (mNativeAd != null) {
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
        // Each retrieval runs loadAd, which attaches mListener again and calls d() again. isLoaded
        // is not reset here.
        loadAd();
        LogUtil2.logDebug(TAG, "baiduSticker loadAd()");
        return mNativeAd;
    }

    c_2 mListener = new c_2() {
        @Override
        public void onError(e nativeAd, a_2 adError) {
            LogUtil2.logInfo("video_show_ad_log","baidu主编辑Sticker广告加载失败");
            LogUtil2.logDebug(TAG, "baiduSticker error = " + adError.b());
            // 广告加载失败
            // 错误信息为 ： adError.b()
            setIsLoaded(false);
            // A failure starts no retry. Only isLoaded and the failure event are updated.
            MobclickAgent.onEvent(mContext,"ADS_STICKER_LIST_INIT_BAIDU_FAILED", adError.b() + "=(" + DeviceInfo.getDeviceSummary() + ")");
        }

        @Override
        public void onAdLoaded(e mNativeAds) {
            LogUtil2.logInfo("video_show_ad_log","baidu主编辑Sticker广告加载成功");
            LogUtil2.logDebug(TAG, "baiduSticker sucess Loaded");
            setIsLoaded(true);
            // 广告加载成功
            MobclickAgent.onEvent(mContext,"ADS_STICKER_LIST_INIT_BAIDU_SUCCESS",DeviceInfo.getDeviceSummary());
        }

        @Override
        public void onClick(e mNativeAds) {
            LogUtil2.logInfo("video_show_ad_log","baidu主编辑Sticker广告点击");
            LogUtil2.logDebug(TAG, "baiduSticker onClick()");
            // 广告被点击
            MobclickAgent.onEvent(mContext,"ADS_STICKER_ONCLICK_BAIDU",DeviceInfo.getDeviceSummary());
        }
    };

    // Uses the given id when it is numeric, otherwise the fallback id.
    private int getAdId(String placementId, int soloId) {
        // A non-numeric or unparsable placementId, or an exception while checking it, yields
        // soloId.
        try {
            if (MathUtil.isInteger(placementId)) {
                return Integer.valueOf(placementId);
            }
        } catch (Exception e) {
        }
        return soloId;
    }

}
