/*
 * Keeps one shared instance that loads a batch of Facebook native ads through a NativeAdsManager
 * and hands them out one at a time to the home ad wall. initNativeAd picks a placement id from the
 * application's build checks, creates the manager on first use and starts a load. onAdsLoaded
 * appends every unique ad the manager reports to a first-in-first-out deque, and onAdError clears
 * the loading flag. getNextNativeAd takes the oldest ad, releases the view of the previous one,
 * attaches a click listener and starts a new load once the deque is empty. The isLoading flag
 * stops an empty-deque call from starting a second load while one is pending.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Hashtable;

/**
 * Facebook 应用墙广告
 */
public class FaceBookNativeAdPopHome implements
		NativeAdsManager.Listener {

	private static final String TAG = "FaceBookNativeAdPopHome";
	
	/**
	 * Created on the first getInstace call and shared by every later caller.
	 */
	private static FaceBookNativeAdPopHome mFaceBookNativeAd = null;

	/**
	 * The ad most recently returned by getNextNativeAd; its view is unregistered before the next
	 * ad replaces it.
	 */
	public NativeAd ad;
    public Material material;
	private Context mContext;
	
    private final String PLACEMENT_ID_LABS = "YOUR_FACEBOOK_PLACEMENT_ID";
    private final String PLACEMENT_ID_NORMAL = "YOUR_FACEBOOK_PLACEMENT_ID";
    private final String PLACEMENT_ID_LITE = "YOUR_FACEBOOK_PLACEMENT_ID";
    /**
     * Batch size requested from NativeAdsManager; onAdsLoaded moves however many unique ads the
     * manager actually returned.
     */
    private final int AD_NUMBER = 5;
	private NativeAdsManager listNativeAdsManager = null;
	
	public String mPalcementId;
	
	//是否正在加载中
	private boolean isLoading = true;

	//NativeAd集合
	private Deque<NativeAd> mNativeAds = new ArrayDeque<NativeAd>();

	//是否加载成功
	private boolean isLoaded=false;

	//facebook 广告图片
	private Hashtable<String, Bitmap> mAdsBitmap=new Hashtable<String, Bitmap>();
	
	public FaceBookNativeAdPopHome() {
		mPalcementId = "";
	}

	public static FaceBookNativeAdPopHome getInstace() {
		if (mFaceBookNativeAd == null) {
			mFaceBookNativeAd = new FaceBookNativeAdPopHome();
		}
		return mFaceBookNativeAd;
	}

	/**
	 * 初始化并加载应用墙广告
	 */
	public void initNativeAd(Context mContext) {
		this.mContext = mContext;
		
		// The beta check wins, then normal, otherwise lite: a build that is neither beta nor
		// normal gets PLACEMENT_ID_LITE.
		if (VideoEditorApplication.isBetaVersion()) {
			mPalcementId = PLACEMENT_ID_LABS;
		} else {
			if (VideoEditorApplication.isNormalVersion()) {
				mPalcementId = PLACEMENT_ID_NORMAL;
			} else {
				mPalcementId = PLACEMENT_ID_LITE;
			}
		}
		
		if(VideoEditorApplication.isLiteVersion()){}

		LogUtil2.logInfo("video_show_ad_log", "facebook应用墙广告初始化并加载物料");
		
		LogUtil2.logDebug(TAG, "FaceBookNativeAdPopHome.initNativeAd mPlacementId:"+mPalcementId);

		// The manager is built only on the first call, so later calls reload with the placement id
		// it was created with, even if mPalcementId has changed since.
		if (listNativeAdsManager == null) {
			listNativeAdsManager = new NativeAdsManager(mContext,
					mPalcementId, AD_NUMBER);
		}

		// The listener is set again before every load, matching what getNextNativeAd does before
		// its reloads.
		listNativeAdsManager.setListener(this);
		listNativeAdsManager.loadAds();
	}

	/**
	 * 应用墙广告个数
	 */
	public int getCount(){
		return mNativeAds.size();
	}

	/**
	 * Returns the field itself, so every caller reads and writes the same table.
	 */
	public Hashtable<String, Bitmap> getAdsBitmap(){
		return mAdsBitmap;
	}

	/**
	 * 获取应用墙广告
	 */
	public NativeAd getNextNativeAd(){
		
		LogUtil2.logDebug(TAG, "FaceBookNativeAdPopHome get next ad =="+getCount());
		
		NativeAd ad =null;
		// Empty deque means no ad is returned; the else branch may start a load instead.
		if(getCount()>0){
			if(this.ad!=null){
				this.ad.unregisterView();
				this.ad=null;
			}
			LogUtil2.logDebug(TAG, "FaceBookNativeAdPopHome get next ad sucess");
			// Ads are appended with addLast in onAdsLoaded, so pollFirst hands them out oldest
			// first.
			this.ad=mNativeAds.pollFirst();
			 // Reload as soon as the last ad is taken: with five loaded, the fifth call empties
			 // the deque and starts the next batch while that ad is shown.
			 if (getCount() == 0 && listNativeAdsManager != null) {
				 LogUtil2.logDebug(TAG, "face book get new 2");
				 listNativeAdsManager.setListener(this);
				 listNativeAdsManager.loadAds();
				 setLoaded(false);
				 isLoading = true;
			 }
			// The click listener is attached only when an ad is handed out, so clicks are counted
			// only for ads returned here.
			this.ad.setAdListener(new AbstractAdListener() {
				
				@Override
				public void onAdClicked(Ad clickedAd) {
					LogUtil2.logInfo("video_show_ad_log", "facebook应用墙广告点击");
					super.onAdClicked(clickedAd);
					MobclickAgent.onEvent(mContext, "ADS_HOME_WALL_FACEBOOK_CLICKED");
				}
			});
			ad=this.ad;
		}else{
			if( listNativeAdsManager != null){
				// Skips the reload while a load is in flight; isLoading is cleared only by
				// onAdsLoaded or onAdError.
				if(!isLoading){
					LogUtil2.logDebug(TAG, "face book get another 2");
					listNativeAdsManager.setListener(this);
					listNativeAdsManager.loadAds();
					setLoaded(false);
					isLoading = true;
				}
			}
		}
		
		return ad;
	}
	
	@Override
	public void onAdsLoaded() {
		LogUtil2.logInfo("video_show_ad_log", "facebook应用墙广告加载成功");
		MobclickAgent.onEvent(mContext, "ADS_HOME_WALL_FACEBOOK_SUCCESSFUL", DeviceInfo.getDeviceSummary());
		isLoading = false;
		setLoaded(true);
		//最多返回五条广告
		int count = listNativeAdsManager.getUniqueNativeAdCount();
		LogUtil2.logDebug(TAG, "FaceBookNativeAdPopHome.onAdsLoaded ad number:"+count);
		// Appends to whatever is still queued rather than replacing it.
		for(int i = 0; i < count; i++) {
			NativeAd ad = listNativeAdsManager.nextNativeAd();
			mNativeAds.addLast(ad);
		}

	}

	@Override
	public void onAdError(AdError error) {
		LogUtil2.logInfo("video_show_ad_log", "facebook应用墙广告加载失败");
		MobclickAgent.onEvent(mContext, "ADS_HOME_WALL_FACEBOOK__FAILED",error.getErrorMessage()+"="+ DeviceInfo.getDeviceSummary());
		// Clears the shared material field whenever a load fails.
		this.material=null;
		isLoading = false;
		setLoaded(false);
		LogUtil2.logDebug(TAG, "FaceBookNativeAdPopHome.onAdError errorCode:"+error.getErrorCode()+" errorMsg:"+error.getErrorMessage());
	}

    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public boolean isLoaded() {
        return isLoaded;
    }
    
}
