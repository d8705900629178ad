/*
 * Keeps one native ad slot for the material store in a lazily created instance. initAds picks an
 * ID from the normal, beta or lite variant or from a numeric adsId, builds mNativeAd as an `e`,
 * and calls loadAd to attach mListener and call d(). Success sets isLoaded. Failure clears it,
 * reports the error with a device summary, and calls MaterialStoreAdHandle.initAd. Each
 * getNativeAd clears isLoaded and starts another load before returning the object.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.content.Context;

import com.duapps.ad.a_2;
import com.duapps.ad.c_2;
import com.duapps.ad.e;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.MaterialStoreAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.MathUtil;

public class BaiduAdMaterialStore {
	private static final String TAG = "MaterialStore";
	public static final int ID_NORMAL = 11762;
    public static final int ID_LABS = 11763;
	public static final int ID_LITE = 11764;

	private static BaiduAdMaterialStore sBaiduAdExitHome;

	private boolean isLoaded = false;
	private e mNativeAd;

	private Context mContext;
	public int mBaiduID = -1;

	private BaiduAdMaterialStore() {
	}

	public static BaiduAdMaterialStore getInstance() {
		if (sBaiduAdExitHome == null) {
			sBaiduAdExitHome = new BaiduAdMaterialStore();
		}

		return sBaiduAdExitHome;
	}

	/**
	 * 初始化并加载物料
	 */
	public void initAds(Context pContext, String adsId) {
		try {
			mContext = pContext;
			// Each of the three variants has a default here. If none of the checks matches,
			// screenId stays 0.
			int screenId = 0;
			if(VideoEditorApplication.isNormalVersion()){ //主版
				screenId = ID_NORMAL;
			}else if(VideoEditorApplication.isBetaVersion()){ //二版
				screenId = ID_LABS;
			}else if(VideoEditorApplication.isLiteVersion()){
				screenId = ID_LITE;
			}
			LogUtil2.logInfo("video_show_ad_log","baidu素材商店广告初始化并加载物料");
			// -1 is the "not chosen yet" mark. The first computed ID is kept for later calls, even
			// when adsId changes.
			mBaiduID = mBaiduID == -1 ? getAdId(adsId, screenId) : mBaiduID;
			LogUtil2.logDebug(TAG, adsId
					+ "== baiduMaterial init = " + mBaiduID);

			mNativeAd = new e(mContext, mBaiduID,
					1);
			mNativeAd.a();

			loadAd();
		} catch (Exception e) {
			// The exception is printed and swallowed, and loadAd then does nothing if mNativeAd is
			// still null.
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
		public void onAdLoaded(e ad) {
			LogUtil2.logInfo("video_show_ad_log","baidu素材商店广告加载成功");
			LogUtil2.logDebug(TAG, "baiduMaterial sucess Loaded");

			setIsLoaded(true);

			MobclickAgent.onEvent(mContext, "ADS_MATERIAL_STORE_INIT_BAIDU_SUCCESS", DeviceInfo.getDeviceSummary());
		}

		@Override
		public void onClick(e ad) {
			LogUtil2.logInfo("video_show_ad_log","baidu素材商店广告点击");
			MobclickAgent.onEvent(mContext, "ADS_MATERIAL_STORE_ONCLICK_BAIDU", DeviceInfo.getDeviceSummary());
		}

		@Override
		public void onError(e ad, a_2 error) {
			LogUtil2.logInfo("video_show_ad_log","baidu素材商店广告加载失败");
			LogUtil2.logDebug(TAG, "baiduMaterial error = "
					+ error.b());
			// The flag is cleared before MaterialStoreAdHandle.initAd runs, so that call starts
			// with this slot reported as not loaded.
			setIsLoaded(false);
			MobclickAgent.onEvent(mContext, "ADS_MATERIAL_STORE_INIT_BAIDU_FAILED",
					error.b() + "=(" + DeviceInfo.getDeviceSummary()
							+ ")");

			//初始化另外一个广告
			MaterialStoreAdHandle.getInstance().initAd();
		}
	};

	public boolean isLoaded() {
		return isLoaded;
	}

	public void setIsLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	/**
	 * Fetching marks the ad as consumed and starts a new load, so isLoaded reports false until
	 * the next ad arrives.
	 */
	public e getNativeAd() {
		setIsLoaded(false);
		loadAd();
		return mNativeAd;
	}

	/**
	 * For example, "11762" parses to 11762. A non-integer string, or any exception, returns
	 * deftultId.
	 */
	private int getAdId(String id, int deftultId) {
		int adid = deftultId;
		try {
			adid = (MathUtil.isInteger(id)) ? Integer.valueOf(id) : deftultId;
		} catch (Exception e) {
		}
		return adid;
	}
}
