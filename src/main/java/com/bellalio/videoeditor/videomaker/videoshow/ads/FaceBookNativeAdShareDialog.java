/*
 * Loads Facebook native ads for the incentive ad that removes the watermark, keeps them in a
 * first-in-first-out deque and hands them out one at a time from one shared instance. initNativeAd
 * fixes the placement id on its first call, from the caller's id or a default, then creates the
 * manager once and starts a load. onAdsLoaded queues each unique ad and preloads its icon and then
 * its cover image through the application's image loader. getNextNativeAd releases the previous
 * ad's view, takes the oldest ad, reloads once the deque runs dry and attaches a click listener.
 * The listener sets the application's incentive flags, records which watermark flow is pending and
 * starts AdsService. onAdError clears the loading state and calls IncentiveAdHandle.initAd.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.IncentiveAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.service.AdsService;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.TimedToast;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.xvideostudio.videoeditor.activity.Tools;

import java.util.ArrayDeque;
import java.util.Deque;

public class FaceBookNativeAdShareDialog implements
		NativeAdsManager.Listener {

	private static final String TAG = "ShareDialog";

	private static FaceBookNativeAdShareDialog mFaceBookNativeAd = null;

	/**
	 * The ad last returned by getNextNativeAd; unregistered before a new one is taken.
	 */
	public NativeAd ad;
    public Material material;
	private Context mContext;
	
    private final String PLACEMENT_ID_LABS = "YOUR_FACEBOOK_PLACEMENT_ID";
    private final String PLACEMENT_ID_NORMAL = "YOUR_FACEBOOK_PLACEMENT_ID";
    private final String PLACEMENT_ID_LITE = "YOUR_FACEBOOK_PLACEMENT_ID";

    public String mPalcementId;
	private final int AD_NUMBER = 5;
	private NativeAdsManager listNativeAdsManager = null;

	/**
	 * Set in initNativeAd to the display width by half that width.
	 */
	private ImageSize mImageSize;
	/**
	 * Public flag set by any click on an ad handed out here; nothing in this class sets it back to
	 * false.
	 */
	public boolean isOnClicked=false;

	//是否正在加载中
	private boolean isLoading = true;

	//NativeAd集合
	private Deque<NativeAd> mNativeAds = new ArrayDeque<NativeAd>();

	//是否加载成功
	private boolean isLoaded=false;

	public FaceBookNativeAdShareDialog() {
		mPalcementId = "";
	}

	public static FaceBookNativeAdShareDialog getInstace() {
		if (mFaceBookNativeAd == null) {
			mFaceBookNativeAd = new FaceBookNativeAdShareDialog();
		}
		return mFaceBookNativeAd;
	}

    /**
     * 去水印激励广告
     */
	public void initNativeAd(Context mContext, int palcement_id_version, String palcement_id) {

		LogUtil2.logDebug(TAG, "FaceBookNativeAdShareDialog.initNativeAd palcement_id_version:"+palcement_id_version);

		this.mContext = mContext;

		LogUtil2.logInfo("video_show_ad_log", "facebook去水印激励广告初始化并加载物料");

		int display_width	=	mContext.getResources().getDisplayMetrics().widthPixels;
		// For a display 1080 pixels wide this gives a 1080 by 540 size.
		mImageSize	=	new ImageSize(display_width, display_width/2);

		// mPalcementId is empty only until the first call, so the first call decides it: a null or
		// empty palcement_id falls back to PLACEMENT_ID_LABS, and later calls keep that id
		// whatever they pass.
		mPalcementId = mPalcementId.equals("")? getAdId(palcement_id, PLACEMENT_ID_LABS) : mPalcementId;

		LogUtil2.logDebug(TAG, "FaceBookNativeAdShareDialog.initNativeAd mPlacementId:"+mPalcementId);

		// The manager is created once and keeps the id it was built with; later calls only
		// re-register and reload.
		if (listNativeAdsManager == null) {
			listNativeAdsManager = new NativeAdsManager(mContext,
					mPalcementId, AD_NUMBER);
		}

		listNativeAdsManager.setListener(this);
		listNativeAdsManager.loadAds();
	}

	/**
	 * 广告个数
	 */
	public int getCount(){
		return mNativeAds.size();
	}

	/**
	 * 获取广告
	 */
	public NativeAd getNextNativeAd(){

		LogUtil2.logDebug(TAG, "faceBook getNativeAd == "+mNativeAds.size());

		NativeAd ad =null;
		// With an empty deque no ad is returned; the else branch starts a load if none is pending.
		if(getCount()>0){
			if(this.ad!=null){
				this.ad.unregisterView();
				this.ad=null;
			}
			LogUtil2.logDebug(TAG, "FaceBookNativeAdShareDialog get next ad sucess");
			// Ads are queued with addLast, so pollFirst returns the oldest.
			this.ad=mNativeAds.pollFirst();
			 // Taking the last queued ad starts the next batch so one is ready for a later call.
			 if (getCount() == 0 && listNativeAdsManager != null) {
				 LogUtil2.logDebug(TAG, "face book get new 2");
				 listNativeAdsManager.setListener(this);
				 listNativeAdsManager.loadAds();
				 isLoading = true;
			 }
			this.ad.setAdListener(new AbstractAdListener() {

				@Override
				public void onAdClicked(Ad clickedAd) {
					super.onAdClicked(clickedAd);
					LogUtil2.logInfo("video_show_ad_log", "facebook去水印激励广告点击");
					isOnClicked=true;
					
					// Application-wide flag telling other code that an incentive ad was clicked.
					VideoEditorApplication.isIncentiveAdClicked=true;
					
					// One pending flag is consumed per click, the watermark flag first; if both
					// are set, the export flag waits for a later click.
					if(VideoEditorApplication.isWatermarkAdPending){
						VideoEditorApplication.isWatermarkAdPending=false;
						MobclickAgent.onEvent(mContext, "ADS_PAGE_WATERMARK_FB_CLICK");
						MobclickAgent.onEvent(mContext, "ADS_PAGE_WATERMARK_CLICK","FB");
					}else if(VideoEditorApplication.isExportWatermarkAdPending){
						VideoEditorApplication.isExportWatermarkAdPending=false;
						MobclickAgent.onEvent(mContext, "ADS_PAGE_EXPORT_WATERMARK_FB_CLICK");
						MobclickAgent.onEvent(mContext, "ADS_PAGE_EXPORT_WATERMARK_CLICK","FB");
					}
					
					// The service is started on every click, whether or not a watermark flow was
					// pending.
					mContext.startService(new Intent(mContext,
							AdsService.class));
					
				}
			});
			ad=this.ad;
		}else{
			if( listNativeAdsManager != null){
				// isLoading stays true until onAdsLoaded or onAdError, so repeated calls on an
				// empty deque start only one load.
				if(!isLoading){
					LogUtil2.logDebug(TAG, "face book get another 2");
					listNativeAdsManager.setListener(this);
					listNativeAdsManager.loadAds();
					isLoading = true;
				}
			}
		}

		return ad;
	}

	@Override
	public void onAdsLoaded() {
		LogUtil2.logInfo("video_show_ad_log", "facebook去水印激励广告加载成功");
		MobclickAgent.onEvent(mContext, "ADS_PAGE_WATERMARK_FB_SUCCESS", DeviceInfo.getDeviceSummary());
		MobclickAgent.onEvent(mContext, "ADS_PAGE_WATERMARK_SUCCESS","FB");
		isLoading = false;
		setLoaded(true);

		//最多返回五条广告
		int count = listNativeAdsManager.getUniqueNativeAdCount();

		LogUtil2.logDebug(TAG, "FaceBookNativeAdShareDialog.onAdsLoaded ad number:"+count);

		// In debug mode a toast announces that image preloading is starting.
		if(Tools.isDebugMode(VideoEditorApplication.getInstance())){
			TimedToast.showText("开始预加载去水印facebook激励广告的图片");
		}

		for(int i = 0; i < count; i++) {
			NativeAd ad = listNativeAdsManager.nextNativeAd();

			mNativeAds.addLast(ad);

			// Captured as final before the icon request so the icon callbacks can start the cover
			// download.
			final String imageUrl	=	ad.getAdCoverImage().getUrl();
			// 先预加载图标，结束后再预加载大图
			VideoEditorApplication.getInstance().loadImage(ad.getAdIcon().getUrl(), null, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String string, View view) {
					LogUtil2.logInfo("video_show_ad_log", "facebook去水印激励广告icon预加载开始");
				}

				@Override
				public void onLoadingFailed(String string, View view, FailReason failReason) {

					LogUtil2.logInfo("video_show_ad_log", "facebook去水印激励广告icon预加载结束");

					loadImage(imageUrl);
				}

				@Override
				public void onLoadingComplete(String string, View view, Bitmap bitmap) {

					LogUtil2.logInfo("video_show_ad_log", "facebook去水印激励广告icon预加载成功");

					loadImage(imageUrl);
				}

				@Override
				public void onLoadingCancelled(String string, View view) {

					LogUtil2.logInfo("video_show_ad_log", "facebook去水印激励广告icon预加载取消");

					loadImage(imageUrl);
				}
			});
		}
	}

	/**
	 * Requests the cover image with no target view; the listener only logs each outcome.
	 */
	private void loadImage(String imageUrl){

		VideoEditorApplication.getInstance().loadImage(imageUrl, null, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String s, View view) {
				LogUtil2.logInfo("video_show_ad_log", "facebook去水印激励广告大图预加载开始");
			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
				LogUtil2.logInfo("video_show_ad_log", "facebook去水印激励广告大图预加载结束");
			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				LogUtil2.logInfo("video_show_ad_log", "facebook去水印激励广告大图预加载成功");
			}

			@Override
			public void onLoadingCancelled(String s, View view) {
				LogUtil2.logInfo("video_show_ad_log", "facebook去水印激励广告大图预加载取消");
			}
		});
	}

	@Override
	public void onAdError(AdError error) {
		LogUtil2.logInfo("video_show_ad_log", "facebook去水印激励广告加载失败");
		MobclickAgent.onEvent(mContext, "ADS_PAGE_WATERMARK_FB_FAILED",error.getErrorMessage()+"="+ DeviceInfo.getDeviceSummary());
		// Any load failure clears the shared material field.
		this.material=null;
		isLoading = false;
		setLoaded(false);
		LogUtil2.logDebug(TAG, "FaceBookNativeAdShareDialog.onAdError errorCode:"+error.getErrorCode()+" errorMsg:"+error.getErrorMessage());

		MobclickAgent.onEvent(mContext, "ADS_PAGE_WATERMARK_FAILED","FB");
        // After logging and recording the failure, control passes to IncentiveAdHandle to
        // initialise its ad again.
        IncentiveAdHandle.getInstance().initAd();

	}

    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public boolean isLoaded() {
        return isLoaded;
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
