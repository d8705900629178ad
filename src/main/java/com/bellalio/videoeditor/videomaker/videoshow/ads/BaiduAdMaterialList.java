/*
 * Keeps one native ad slot for the material list in a lazily created instance. initAds picks an
 * ID, builds mNativeAd as an `e`, and starts loading with mListener attached. The listener sets
 * isLoaded on success. On failure it clears isLoaded and calls MaterialStoreListAdHandle.initAd.
 * getNativeAd hands out the current object and starts the next load straight away, so isLoaded
 * turns false on every fetch.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.content.Context;

import com.duapps.ad.a_2;
import com.duapps.ad.c_2;
import com.duapps.ad.e;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.MaterialStoreListAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.MathUtil;

public class BaiduAdMaterialList {
	private static final String TAG = "materialList";
	public static final int ID_NORMAL = 18041;
	public static final int ID_LITE = 18042;;

	private static BaiduAdMaterialList sBaiduAdExitHome;

	private boolean isLoaded = false;
	private e mNativeAd;

	private Context mContext;
	public int mBaiduID = -1;

	private BaiduAdMaterialList() {
	}

	public static BaiduAdMaterialList getInstance() {
		if (sBaiduAdExitHome == null) {
			sBaiduAdExitHome = new BaiduAdMaterialList();
		}
		return sBaiduAdExitHome;
	}

	/**
	 * 初始化并加载物料
	 */
	public void initAds(Context pContext, String adsId) {
		try {
			mContext = pContext;
			// Only the normal and lite variants get a default here. For any other variant screenId
			// stays 0, so only a numeric adsId then gives a non-zero ID.
			int screenId = 0;
			if(VideoEditorApplication.isNormalVersion()){ //主版
				screenId = ID_NORMAL;
			}else if(VideoEditorApplication.isLiteVersion()){ //LITE版
                screenId = ID_LITE;
            }
			LogUtil2.logInfo("video_show_ad_log","baidu素材列表广告初始化并加载物料");
			// -1 means "not chosen yet". Once set, the public mBaiduID is kept across calls, and
			// any later adsId is ignored.
			mBaiduID = mBaiduID == -1 ? getAdId(adsId, screenId) : mBaiduID;
			LogUtil2.logDebug(TAG, adsId
					+ "== baiduMaterial init = " + mBaiduID);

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
		public void onAdLoaded(e ad) {
			LogUtil2.logInfo("video_show_ad_log","baidu素材列表广告加载成功");
			LogUtil2.logDebug(TAG, "baiduMaterial sucess Loaded");

			mNativeAd.a();
			setIsLoaded(true);

			MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_INIT_BAIDU_SUCCESS", DeviceInfo.getDeviceSummary());
		}

		@Override
		public void onClick(e ad) {
			LogUtil2.logInfo("video_show_ad_log","baidu素材列表广告点击");
			MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_ONCLICK_BAIDU", DeviceInfo.getDeviceSummary());
		}

		@Override
		public void onError(e ad, a_2 error) {
			LogUtil2.logInfo("video_show_ad_log","baidu素材列表广告加载失败");
			LogUtil2.logDebug(TAG, "baiduMaterial error = "
					+ error.b());
			setIsLoaded(false);
			MobclickAgent.onEvent(mContext, "ADS_MATERIAL_LIST_INIT_BAIDU_AFAILED",
					error.b() + "=(" + DeviceInfo.getDeviceSummary()
							+ ")");

			//初始化另外一个广告
			MaterialStoreListAdHandle.getInstance().initAd();
		}
	};

	public boolean isLoaded() {
		return isLoaded;
	}

	public void setIsLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	/**
	 * Clears isLoaded and calls loadAd on the same mNativeAd before returning it. The caller
	 * therefore gets the object the new load is running on.
	 */
	public e getNativeAd() {
		setIsLoaded(false);
		loadAd();
		return mNativeAd;
	}

	/**
	 * Returns id as an int when MathUtil.isInteger accepts it, otherwise deftultId. For example,
	 * "x" on the normal variant gives 18041. A thrown exception also yields deftultId.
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
