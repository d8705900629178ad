/*
 * Runs the native ad for the my-studio draft list in a lazily created instance. initAds picks a
 * unit ID from the variant or a numeric adsId, builds mNativeAd, and calls loadAd to attach
 * mListener and call d(). On failure the listener sets a flag on MyStudioAdHandle and calls its
 * initAd only when another of its flags is already set. getNativeAd only clears isLoaded and
 * starts no new load, so a fresh ad needs another loadAd or initAds call.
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

public class BaiduAdMyDraft {

	private static final String TAG = "MyStudioAd";
	/**
	 * Per-variant defaults that initAds uses when adsId isn't numeric.
	 */
	private final int UNIT_ID_MAIN = 135712; // 主版ID
    private final int UNIT_ID_LAB = 11428; // lab版ID
	private final int UNIT_ID_LITE = 135713;// liteID
	private static BaiduAdMyDraft sBaiduAdExitHome;

	private e mNativeAd;
	private boolean isLoaded = false;
	private Context mContext;
	public int mBaiduID = 0;

	private BaiduAdMyDraft() {
	}

	public static BaiduAdMyDraft getInstance() {
		if (sBaiduAdExitHome == null) {
			sBaiduAdExitHome = new BaiduAdMyDraft();
		}

		return sBaiduAdExitHome;
	}
	
	
	

	
	/**
	 * 加载物料
	 */
	public void initAds(Context pContext, String adsId) {
		try {
			mContext = pContext;
			int screenId = 0;
			if(VideoEditorApplication.isNormalVersion()){ //主版
				screenId = UNIT_ID_MAIN;
			}else if(VideoEditorApplication.isBetaVersion()){ //二版
				screenId = UNIT_ID_LAB;
			}else if(VideoEditorApplication.isLiteVersion()){
                screenId = UNIT_ID_LITE;
            }

			LogUtil2.logInfo("video_show_ad_log","baidu Draft工作室导出视频列表广告初始化并加载物料");

			// 0 means "not chosen yet", so the first non-zero ID sticks and later adsId values are
			// ignored. If no variant matches and adsId isn't numeric, the result stays 0 and is
			// worked out again next time.
			mBaiduID = mBaiduID == 0 ? getAdId(adsId, screenId) : mBaiduID;
			LogUtil2.logDebug(TAG, adsId
					+ "== baidu Draft init = " + mBaiduID);

			mNativeAd = new e(mContext, mBaiduID,
					1);
			mNativeAd.a();
			loadAd();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 加载ad
	 */
	public void loadAd() {
		if (mNativeAd != null) {
			mNativeAd.a(mListener);

			mNativeAd.d();
		}
	}

	c_2 mListener = new c_2() {

		@Override
		public void onError(e ad, a_2 error) {
			LogUtil2.logInfo("video_show_ad_log","baidu Draft工作室导出视频列表广告加载失败");
			// This flag is set on every error, before the check below reads the handle's other
			// flag.
			MyStudioAdHandle.getInstance().mBaiduMyVideoDraft = true;
			LogUtil2.logDebug(TAG, "baidu Draft duNativeAds onAdError == "
					+ error.b());

			setIsLoaded(false);

			MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_INIT_BAIDU_FAILED",
					error.b() + "=(" + DeviceInfo.getDeviceSummary()
							+ ")");

			// initAd runs only when the handle's mBaiduMyVideoError is already true. Otherwise
			// this failure is only logged and reported.
			if (MyStudioAdHandle.getInstance().mBaiduMyVideoError) {
				MyStudioAdHandle.getInstance().initAd();
			}
		}

		@Override
		public void onAdLoaded(e ad) {
			LogUtil2.logInfo("video_show_ad_log","baidu Draft工作室导出视频列表广告加载成功");
			setIsLoaded(true);
			LogUtil2.logDebug(TAG, "baidu Draft duNativeAds sucess Loaded");

			MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_INIT_BAIDU_SUCCESS", DeviceInfo.getDeviceSummary());
		}

		@Override
		public void onClick(e ad) {
			LogUtil2.logInfo("video_show_ad_log","baidu Draft工作室导出视频列表广告点击");
			MobclickAgent.onEvent(mContext, "ADS_MY_STUDIO_ONCLICK_BAIDU", DeviceInfo.getDeviceSummary());
		}
	};

	public boolean isLoaded() {
		return isLoaded;
	}

	public void setIsLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	/**
	 * Returns the same object each time and leaves reloading to the caller. After this, isLoaded
	 * stays false until another load succeeds.
	 */
	public e getNativeAd() {
		setIsLoaded(false);
		return mNativeAd;
	}

	private int getAdId(String adids, int deftultId) {
		int adid = deftultId;
		try {
			adid = (MathUtil.isInteger(adids)) ? Integer.valueOf(adids)
					: deftultId;
		} catch (Exception e) {
		}
		return adid;
	}
}
