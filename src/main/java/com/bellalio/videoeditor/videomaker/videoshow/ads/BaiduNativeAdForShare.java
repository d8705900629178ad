/*
 * Keeps one shared instance, created when the class loads, that builds and tracks the ad object
 * for the export result page. initAds picks the unit id by flavor, resolves mBaiduID once through
 * getAdId, builds mNativeAd with the passed context, calls a() on it and then calls loadAd. loadAd
 * attaches mListener and calls d(). On success the callbacks set isLoaded and report an event. On
 * each error they clear isLoaded, report the error text and call ShareAdHandle.initAd. getNativeAd
 * returns the object without touching isLoaded.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.content.Context;

import com.duapps.ad.a_2;
import com.duapps.ad.c_2;
import com.duapps.ad.e;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.ShareAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.MathUtil;

public class BaiduNativeAdForShare {
    private static final String TAG = "ShareAd";

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static BaiduNativeAdForShare sBaiDuAds = new BaiduNativeAdForShare();

    private boolean isLoaded = false;

    private e mNativeAd;
    private Context mContext;

    private final int UNIT_ID_MAIN = 11421;
    private final int UNIT_ID_LAB = 11426;
    private final int UNIT_ID_LITE = 11431;

    /**
     * 0 means unresolved. The first nonzero result is reused by later initAds calls whatever adId
     * they pass.
     */
    public int mBaiduID = 0;

    private BaiduNativeAdForShare() {
    }

    public static BaiduNativeAdForShare getInstance() {
        return sBaiDuAds;
    }

    public void initAds(final Context context, String adId) {
        try {
            mContext = context;
            int baiduUnitId = 0;
            if (VideoEditorApplication.isNormalVersion()) {
                baiduUnitId = UNIT_ID_MAIN;
            } else if (VideoEditorApplication.isBetaVersion()) {
                baiduUnitId = UNIT_ID_LAB;
            } else if (VideoEditorApplication.isLiteVersion()) {
                baiduUnitId = UNIT_ID_LITE;
            }
            LogUtil2.logInfo("video_show_ad_log","baidu导出结果页广告初始化并加载物料");
            // Example: adId "30005" gives 30005, and a non-numeric adId on the lite flavor gives
            // 11431.
            mBaiduID = mBaiduID == 0 ? getAdId(adId, baiduUnitId) : mBaiduID;
            // Built with the context argument. The callbacks report events with mContext, which is
            // set just above.
            mNativeAd = new e(context, mBaiduID, 1);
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
        return mNativeAd;
    }

    c_2 mListener = new c_2() {
        @Override
        public void onError(e nativeAd, a_2 adError) {
            LogUtil2.logInfo("video_show_ad_log","baidu导出结果页广告加载失败:" + adError.b());
            LogUtil2.logDebug(TAG, "baidu error:" + adError.b());
            // 广告加载失败
            // 错误信息为 ： adError.b()
            setIsLoaded(false);
            MobclickAgent.onEvent(mContext, "ADS_SHARE_RESULT_INIT_BAIDU_FAILED", adError.b() + "=(" + DeviceInfo.getDeviceSummary() + ")");
            // Runs initAd on ShareAdHandle after every failure, with no flag check.
            ShareAdHandle.getInstance().initAd();
        }

        @Override
        public void onAdLoaded(e mNativeAds) {
            // 广告加载成功
            LogUtil2.logInfo("video_show_ad_log","baidu导出结果页广告加载成功");
            LogUtil2.logDebug(TAG, "duNativeAd sucess");
            setIsLoaded(true);
            MobclickAgent.onEvent(mContext,"ADS_SHARE_RESULT_INIT_BAIDU_SUCCESS",DeviceInfo.getDeviceSummary());
        }

        @Override
        public void onClick(e mNativeAds) {
            // 广告被点击
            LogUtil2.logInfo("video_show_ad_log","baidu导出结果页广告点击");
            MobclickAgent.onEvent(mContext,"ADS_SHARE_RESULT_INIT_BAIDU_CLICK",DeviceInfo.getDeviceSummary());
        }
    };

    // Uses the given id when it is numeric, otherwise the fallback id.
    private int getAdId(String placementId, int soloId) {
        // A non-numeric placementId, or an exception while checking or parsing it, falls through
        // to soloId.
        try {
            if (MathUtil.isInteger(placementId)) {
                return Integer.valueOf(placementId);
            }
        } catch (Exception e) {
        }
        return soloId;
    }

}
