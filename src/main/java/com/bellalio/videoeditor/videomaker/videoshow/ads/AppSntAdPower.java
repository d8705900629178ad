/*
 * Keeps one shared AppSnt native-ad slot for the power screen. initAds resolves a unit id and
 * starts the SDK with a callback. On success the callback stores the preloaded ad and notifies the
 * GuideActions listener; on failure it clears the loaded flag and hands control back to
 * PowerAdHandle. getNextNativeAd walks mCampaignList using the countdown in ad_number and calls
 * initAds again when the list is used up. Unit id, incentive flag, loaded flag and current
 * campaign are shared by every caller of getInstance. setListener must run before a load finishes
 * for onFinish to reach that listener.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.content.Context;

import com.arrkii.nativesdk.a_2;
import com.arrkii.nativesdk.b_2;
import com.arrkii.nativesdk.d_2;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.PowerAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.listener2.GuideActions;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;

import java.util.List;

public class AppSntAdPower {

	private boolean isLoaded = false;

	private Context mContext;

	private b_2 mCampaign;

	private final static String TAG = "PowerAd";

	private GuideActions mPowerAdClickImp;

	/**
	 * Created lazily on the first getInstance call; every later call returns this same object.
	 */
	private static AppSntAdPower mAppSntAdPower;

	/** 主版本非激励广告位 ***/
	private String UNIT_ID_MAIN = "389";
	/** Lite 版非激励广告位 ***/
	private String UNIT_ID_LITE = "388";
	public List<b_2> mCampaignList;
	
	/**
	 * Empty until the first initAds. After that it holds the resolved unit id, which isIncebtiveAd
	 * compares and getNextNativeAd passes back into initAds.
	 */
	public String UNIT_ID = "";

	/**
	 * 1 selects the incentive default ids (387 or 386) in getdefId; any other value selects the
	 * non-incentive ones.
	 */
	public int mIsIncentive = 0;
	/**
	 * Countdown of campaigns still to hand out from mCampaignList; getNextNativeAd decrements it
	 * and reloads when it reaches zero.
	 */
	private int ad_number = 0;	

	private AppSntAdPower() {
	}
	
	public static AppSntAdPower getInstance(){
		if (mAppSntAdPower==null) {	
			mAppSntAdPower = new AppSntAdPower();
		}
		return mAppSntAdPower;
	}
	
	public void setListener(GuideActions powerAdClickImp) {
		this.mPowerAdClickImp = powerAdClickImp;
	}
	
	/**
	 * The context is kept for later reloads from getNextNativeAd. The incentive flag is set before
	 * the id is resolved because getdefId reads it.
	 */
	public void initAds(final Context context, String ad_Id, final int isIncentive2) {
		this.mContext = context;
		if (VideoEditorApplication.isNormalVersion()) {
			String defaultId = UNIT_ID_MAIN;
		} else if (VideoEditorApplication.isLiteVersion()) {
			String defaultId = UNIT_ID_LITE;
		}
		setIsIncentive(isIncentive2);
		// A non-empty ad_Id is used as given; a null or empty one falls back to getdefId. For
		// example, the normal version with isIncentive2 = 1 gives "387".
		UNIT_ID = UNIT_ID.equals("") ? getAdId(ad_Id): getAdId(ad_Id);
		LogUtil2.logDebug(TAG, "appsnt_init==" + UNIT_ID);
		d_2.a(context, "YOUR_APPSNT_APP_ID", UNIT_ID, null);
		d_2.a(context).a("YOUR_APPSNT_APP_ID", UNIT_ID,null, new a_2() {

			@Override
			public void onPreLoadFinish(b_2 ad) {
				LogUtil2.logInfo("video_show_ad_log", "appsnt=power广告加载成功");
				LogUtil2.logDebug(TAG, "appsnt=power=成功" + DeviceInfo.getDeviceSummary() + "=" + DeviceInfo.getEnvironmentSummary(context));
				// The callback's ad replaces any campaign already held, so getCampaign returns the
				// newest preload.
				mCampaign = ad;
				setIsLoaded(true);
				// Incentive is judged from UNIT_ID, not mIsIncentive, so a caller-supplied id
				// counts as incentive only if it equals the version's incentive id.
				if (getInstance().isIncebtiveAd()) {
					MobclickAgent.onEvent(context, "ADS_INCENTIVE_RW_CHARGE_INIT_SUCCESS_APPSNT", DeviceInfo.getDeviceSummary());
				} else {
					MobclickAgent.onEvent(context, "ADS_NOINCENTIVE_CHARGE_INIT_SUCCESS_APPSNT", DeviceInfo.getDeviceSummary());
				}
				if (mPowerAdClickImp!=null) {
					LogUtil2.logDebug(TAG, "appsnt=power广告加载成功回调");
					mPowerAdClickImp.onFinish();
				} 
			}

			public void onLoadFinish(List<b_2> ads) {

			}

			@Override
			public void onLoadFailed(String msg) {
				LogUtil2.logInfo("video_show_ad_log", "appsnt=power广告加载失败");
				LogUtil2.logDebug(TAG, "appsnt_failed=" + DeviceInfo.getDeviceSummary() + "=" + msg);
				if (getInstance().isIncebtiveAd()) {
					MobclickAgent.onEvent(context, "ADS_INCENTIVE_RW_CHARGE_INIT_FAIL_APPSNT", DeviceInfo.getDeviceSummary() + "=" + msg);
				} else {
					MobclickAgent.onEvent(context, "ADS_NOINCENTIVE_CHARGE_INIT_FAIL_APPSNT", DeviceInfo.getDeviceSummary() + "=" + msg);
				}
				setIsLoaded(false);
				// The loaded flag is cleared before PowerAdHandle.initAd is called, so isLoaded
				// already reads false while that handle runs.
				PowerAdHandle.getInstance().initAd();
			}
		});	
	}

	/**
	 * The index is size - ad_number - 1 after the decrement, so the list is read front to back.
	 * With 3 items and ad_number 3, three calls return items 0, 1 and 2, and the third call also
	 * reloads. Returns null when the countdown is zero or the list is empty; in those cases a
	 * non-null list triggers a reload.
	 */
	public b_2 getNextNativeAd() {	
		b_2 campaign = null;
		if (ad_number > 0) {
			ad_number--;	
			// The previous campaign is dropped before choosing, so mCampaign stays null if the
			// list is empty.
			if (mCampaign!=null) {
				mCampaign = null;
			} 
			if (mCampaignList!=null && mCampaignList.size()>0) {
				mCampaign = mCampaignList.get(mCampaignList.size() - ad_number - 1);
				if (ad_number == 0) {
					setIsLoaded(false);
					if (mCampaignList!=null) {
						// UNIT_ID is passed back so getAdId keeps the current id instead of
						// picking a default again.
						initAds(mContext, UNIT_ID, getIsIncentive());
					}
				}
				campaign = mCampaign;
			} else {
				if (mCampaignList!=null) {	
					setIsLoaded(false);		
					initAds(mContext, UNIT_ID, getIsIncentive());
				}
			}
		} else {
			if (mCampaignList!=null) {	
				setIsLoaded(false);		
				initAds(mContext, UNIT_ID, mIsIncentive);
			}
		}
		return campaign;
	}
	
	public b_2 getCampaign() {
		return mCampaign;
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	public void setIsLoaded(boolean is_loaded) {
		isLoaded = is_loaded;
	}
	
	public int getIsIncentive() {        //获取激励还是非激励 1为激励
		return mIsIncentive;
	}

	public void setIsIncentive(int isIncentive) {
		this.mIsIncentive = isIncentive;
	}

	private String getAdId(String ad_id) {
		return (ad_id==null || ad_id.equals("")) ? getdefId() : ad_id;
	}

	private String getdefId() { 
		if (VideoEditorApplication.isNormalVersion()) {
			return getIsIncentive()==1 ? "387" : "389";
		}else {
			return getIsIncentive()==1 ? "386" : "388";
		}
	}
	
	/**
	 * The normal version compares against "387" and every other build against "386", matching the
	 * incentive defaults in getdefId.
	 */
	public boolean isIncebtiveAd() { 
		if (VideoEditorApplication.isNormalVersion()) {
			return UNIT_ID.equals("387") ? true : false;
		} else {
			return UNIT_ID.equals("386") ? true : false;
		}
	}
}
