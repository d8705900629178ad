/*
 * Runs the native ad shown on the exit-home screen through one lazily created instance. initAds
 * picks an ID from the app variant or a numeric adsId, builds mNativeAd as an `e`, and calls
 * loadAd, which attaches mListener and calls d(). The listener's callbacks log, send MobclickAgent
 * events and set the loaded flag through setIsLoaded, which this class doesn't define. On failure
 * the listener calls ExitAdHandle.initAd. fillAds then copies the ad's values into the supplied
 * views using the two shared image options, and does nothing until initAds has created mNativeAd.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duapps.ad.a_2;
import com.duapps.ad.c_2;
import com.duapps.ad.e;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.ExitAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.ImageLoaderUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.MathUtil;

public class BaiduAdExitHome extends
        BaseExitHomeAds {
	private static final String TAG = "ExitHome";

	/**
	 * Per-variant default IDs that initAds uses only when adsId isn't a number.
	 */
	public static final int ID_NORMAL = 11422;
	public static final int ID_LABS = 11427;
    public static final int ID_LITE = 11432;

	/**
	 * Shared by every fillAds call and built once, in getInstance, so they stay null until
	 * getInstance has run.
	 */
	private static  DisplayImageOptions mOptions;
	private static  DisplayImageOptions mIconOptions;

	private static BaiduAdExitHome sBaiduAdExitHome;

	private e mNativeAd;

	private Context mContext;
	private int mBaiduID = 0;

	private BaiduAdExitHome() {
	}

	public static BaiduAdExitHome getInstance() {
		if (sBaiduAdExitHome == null) {
			sBaiduAdExitHome = new BaiduAdExitHome();
		}

		if (mOptions == null) {
			mOptions = ImageLoaderUtil.buildDisplayOptions(R.drawable.exit_empty_photo,true,true,true);
		}

		if (mIconOptions == null) {
			mIconOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
					.considerExifParams(true).build();
		}

		return sBaiduAdExitHome;
	}
	
	
	

	
	/**
	 * 初始化并加载物料
	 */
	public void initAds(Context pContext, String adsId) {
		try {
			mContext = pContext;

			int screenId = 0;
			if(VideoEditorApplication.isNormalVersion()){ //主版
				screenId = ID_NORMAL;
			}else if(VideoEditorApplication.isBetaVersion()){ //二版
				screenId = ID_LABS;
			}else if(VideoEditorApplication.isLiteVersion()){ //LITE版
                screenId = ID_LITE;
            }
			LogUtil2.logInfo("video_show_ad_log","baidu退出广告初始化并加载物料");
			// 0 means "not chosen yet": the first non-zero ID is kept, so later calls ignore a
			// different adsId. A result of 0, from no matching variant and a non-numeric adsId, is
			// worked out again on the next call.
			mBaiduID = mBaiduID ==0 ? getAdId(adsId, screenId) : mBaiduID;
			LogUtil2.logDebug(TAG, adsId
					+ "== baiduExit init = " + mBaiduID);
			mNativeAd = new e(mContext, mBaiduID,
					1);
			mNativeAd.a();
			loadAd();
		} catch (Exception e) {
			// The exception is printed and swallowed, so mNativeAd can end up null or still hold
			// the previous object. loadAd and fillAds then act on whatever it holds.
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
			LogUtil2.logInfo("video_show_ad_log","baidu退出广告加载成功");
			LogUtil2.logDebug(TAG, "baiduExit onAdLoaded adName:"
					+ ad.e());

			// The one-argument initAds is not declared in this class, so this call doesn't
			// re-enter the two-argument method above.
			initAds(mContext);

			setIsLoaded(true);

			MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_BAIDU_SUCCESS");

			MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_SUCCESS",
					"BD");

			MobclickAgent.onEvent(mContext, "ADS_EXIT_INIT_BAIDU_SUCCESS",
					DeviceInfo.getDeviceSummary());
		}

		@Override
		public void onClick(e ad) {
			LogUtil2.logInfo("video_show_ad_log","baidu退出广告点击");
			LogUtil2.logDebug(TAG, "baiduExit onClick adName:"
					+ ad.e());

			MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_BAIDU_CLICK");

			MobclickAgent.onEvent(mContext, "ADS_EXIT_ONCLICK_BAIDU_SUCCESS",
					DeviceInfo.getDeviceSummary());

			MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_CLICK", "BD");
		}

		@Override
		public void onError(e ad, a_2 error) {
			LogUtil2.logInfo("video_show_ad_log","baidu退出广告加载失败");
			LogUtil2.logDebug(TAG, "baiduExit onError = "
					+ error.b() + "(" + error.a()
					+ ") adName:" + ad.e());

			setIsLoaded(false);

			MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_BAIDU_FAILED",
					error.b());
			MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_FAILED", "BD");

			MobclickAgent.onEvent(mContext, "ADS_EXIT_INIT_BAIDU_FAILED",
					error.b() + "=(" + DeviceInfo.getDeviceSummary() + ")");

			//初始化另外广告
			ExitAdHandle.getInstance().initAd();
		}
	};

	public e getNativeAd() {

		return mNativeAd;
	}

	@Override
	protected void fillAds(ImageView cover, ImageView icon,
			TextView description, TextView title, Button action, LinearLayout chooseRl,LinearLayout contentLl) {
		// With no mNativeAd the views keep their old content. Otherwise c() is called first, then
		// each view is filled. The title comes from AdUtil.showAdNametitle, given e(), "baidu" and
		// mBaiduID as text, for example "11422" for the normal-variant default.
		if (mNativeAd != null) {
			mNativeAd.c();
			VideoEditorApplication.getImageLoader().displayImage(mNativeAd.h(), cover, mOptions);
			VideoEditorApplication.getImageLoader().displayImage(mNativeAd.g(), icon, mIconOptions);

			// 百度渠道广告来源显示
			title.setText(AdUtil.showAdNametitle(mContext, mNativeAd.e(), "baidu",""+mBaiduID));
			description.setText(mNativeAd.f());
			action.setText(mNativeAd.i());
			mNativeAd.a(contentLl);

		}
	}

	/**
	 * Returns adids as an int when MathUtil.isInteger accepts it, otherwise deftultId. For
	 * example, "20001" gives 20001 and "abc" gives deftultId. Any exception from the check or the
	 * parse also leaves deftultId.
	 */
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
