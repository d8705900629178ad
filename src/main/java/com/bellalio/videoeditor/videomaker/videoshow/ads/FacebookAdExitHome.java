/*
 * Loads a single Facebook native ad for the exit screen from one shared instance and binds it to
 * the views supplied by BaseExitHomeAds. initNativeAd does work only while no ad object exists: it
 * picks the placement id, creates the NativeAd and starts a load with mAdListener. On success the
 * listener acts only for its own ad: it unregisters the ad's view, calls the base class's initAds
 * and marks the ad loaded. On failure it marks the ad not loaded and calls ExitAdHandle.initAd.
 * fillAds fills the views from the loaded ad and registers them for clicks.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.ExitAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class FacebookAdExitHome extends BaseExitHomeAds {

	private static final String TAG = "ExitHome";
	private static FacebookAdExitHome sFacebookAdExitHome = null;
	private Context mContext;
	private NativeAd mNativeAd;

	public static final String PLACEMENT_ID_LABS = "YOUR_FACEBOOK_PLACEMENT_ID";
    public static final String PLACEMENT_ID_NORMAL = "YOUR_FACEBOOK_PLACEMENT_ID";
    public static final String PLACEMENT_ID_LITE = "YOUR_FACEBOOK_PLACEMENT_ID";
	
	private String mPalcementId = "";
	
	/**
	 * Shared by the single NativeAd this class creates; every callback records analytics events
	 * through mContext.
	 */
	private AdListener mAdListener = new AdListener() {

		@Override
		public void onError(Ad ad, AdError adError) {

			LogUtil2.logInfo("video_show_ad_log", "facebook退出广告加载失败");

			Log.d(TAG, "Facebook init error == " + adError.getErrorMessage());
			MobclickAgent.onEvent(mContext,
					"ADS_PAGE_EXIT_FB_FAILED", adError.getErrorMessage());
			MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_FAILED","FB");
			MobclickAgent.onEvent(mContext, "ADS_EXIT_INIT_FACEBOOK_FAILED", adError.getErrorMessage()+"="+DeviceInfo.getDeviceSummary());
			// Marks the ad unusable before ExitAdHandle is asked to initialise its ad again.
			setIsLoaded(false);
			ExitAdHandle.getInstance().initAd();
		}

		@Override
		public void onAdLoaded(Ad ad) {

			LogUtil2.logInfo("video_show_ad_log", "facebook退出广告加载成功");

			Log.d(TAG, "Facebook init sucess");
			// Callbacks for any ad object other than the one created in initNativeAd are ignored.
			if (mNativeAd != null && mNativeAd == ad) {
				mNativeAd.unregisterView();
				// Views from an earlier binding are released before initAds runs for the newly
				// loaded ad.
				initAds(mContext);
				setIsLoaded(true);
				MobclickAgent.onEvent(mContext,
						"ADS_PAGE_EXIT_FB_SUCCESS");
				MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_SUCCESS","FB");
				MobclickAgent.onEvent(mContext, "ADS_EXIT_INIT_FACEBOOK_SUCCESS", DeviceInfo.getDeviceSummary());
			}
		}

		@Override
		public void onAdClicked(Ad ad) {

			LogUtil2.logInfo("video_show_ad_log", "facebook退出广告点击");

			LogUtil2.logDebug(TAG, "Facebook click ");
			MobclickAgent.onEvent(mContext,
					"CLICK_EXIT_HOME_FACEBOOK_AD", DeviceInfo.getDeviceSummary());
			MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_CLICK",
					"FB");
			MobclickAgent.onEvent(mContext, "ADS_PAGE_EXIT_FB_CLICK");
		}

		@Override
		public void onLoggingImpression(Ad ad) {

		}
	};

	/**
	 * Private, so instances come only from getInstance.
	 */
	private FacebookAdExitHome() {

	}

	public static FacebookAdExitHome getInstance() {
		if (sFacebookAdExitHome == null) {
			sFacebookAdExitHome = new FacebookAdExitHome();
		}
		return sFacebookAdExitHome;
	}

	public void initNativeAd(Context context,String palcementId) {
		// Once an ad object exists, later calls return at once, even if its load failed.
		if (mNativeAd == null) {

			LogUtil2.logInfo("video_show_ad_log", "facebook退出广告初始化并加载物料");

			mContext = context;
			
			// Default id chosen by the base class's getPlacementId from the normal, lite and labs
			// ids.
			String id = getPlacementId(PLACEMENT_ID_NORMAL,PLACEMENT_ID_LITE,PLACEMENT_ID_LABS);
			
			// The id is fixed on the first call: a null or empty palcementId falls back to the
			// default above.
			mPalcementId = mPalcementId.equals("")?getAdId(palcementId, id):mPalcementId;

			LogUtil2.logDebug(TAG, mPalcementId + "=Facebook init="+palcementId);

			mNativeAd = new NativeAd(context, mPalcementId);
			mNativeAd.setAdListener(mAdListener);
			// MediaCacheFlag.ALL asks the SDK to cache the ad's media as part of the load.
			mNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
		}
	}

	@Override
	protected void fillAds(ImageView adImage, ImageView adIcon,
			TextView adBody, TextView adTitle, Button install,
			LinearLayout adChoices, LinearLayout adBg) {
		// Without an ad object the views are left unchanged.
		if (mNativeAd != null) {
			NativeAd.downloadAndDisplayImage(mNativeAd.getAdCoverImage(),
					adImage);
			NativeAd.downloadAndDisplayImage(mNativeAd.getAdIcon(), adIcon);
			adTitle.setText(AdUtil.showAdNametitle(mContext, mNativeAd.getAdTitle(),"facebook", mPalcementId));
			adBody.setText(mNativeAd.getAdBody());
			install.setText(mNativeAd.getAdCallToAction());
			adChoices.setVisibility(View.VISIBLE);
			// Clearing the container first keeps repeated fillAds calls from stacking AdChoices
			// views.
			adChoices.removeAllViews();
			AdChoicesView adChoicse = new AdChoicesView(mContext, mNativeAd,
					true);
			adChoices.addView(adChoicse);
			// Taps on the AdChoices container and the background are routed to the ad; adBg is the
			// view registered for interaction.
			List<View> clickableViews = new ArrayList<View>();
			clickableViews.add(adChoices);
			clickableViews.add(adBg);
			mNativeAd.registerViewForInteraction(adBg, clickableViews);
		}

	}

	/**
	 * Returns defaltID when ids is null or empty, otherwise ids unchanged.
	 */
	private String getAdId(String ids, String defaltID) {
		if (ids == null || ids.equals("")) {
			return defaltID;
		} else {
			return ids;
		}
	}

}
