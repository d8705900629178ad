/*
 * Keeps one shared instance that loads Facebook native ads for the share result page into a
 * first-in, first-out deque, and preloads each ad's cover image into a bitmap cache keyed by image
 * URI. The class is its own NativeAdsManager listener. initNativeAd does its work only on the
 * first call, sizing images and starting the first load of up to two ads. onAdsLoaded appends the
 * received ads and starts their image downloads, while onAdError clears the flags and material and
 * calls ShareAdHandle.initAd. getNextNativeAd takes ads from the front of the deque, releases the
 * previous ad's view, and requests more once the deque is empty. The isLoading flag keeps these
 * requests from overlapping.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.ShareAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Hashtable;

public class FaceBookNativeAdForShare implements NativeAdsManager.Listener {

    private static final String TAG = "ShareAd";
    private             Context mContext;
    private             NativeAdsManager listNativeAdsManager = null;
    /**
     * Starts true, matching the load that initNativeAd starts. getNextNativeAd requests another
     * batch on an empty deque only while this flag is false, and both onAdsLoaded and onAdError
     * clear it.
     */
    private             boolean isLoading = true;
    private             Deque<NativeAd> mNativeAds = new ArrayDeque<NativeAd>();

    private final       String  PLACEMENT_ID_LABS   = "YOUR_FACEBOOK_PLACEMENT_ID";
    private final       String  PLACEMENT_ID_NORMAL = "YOUR_FACEBOOK_PLACEMENT_ID";
    private final       String  PLACEMENT_ID_LITE   = "YOUR_FACEBOOK_PLACEMENT_ID";

    /**
     * The ad most recently handed out. Its view is unregistered before it is replaced, so only one
     * ad from this class stays registered at a time.
     */
    public              NativeAd ad;
    private             ImageSize mImageSize;

    private             static FaceBookNativeAdForShare mFaceBookNativeAd = null;
    private             boolean isLoaded = false;

    /**
     * Filled from the image loader's callback thread with bitmaps keyed by cover image URI.
     * Hashtable's synchronized methods let callers read it while downloads are still arriving.
     */
    private             Hashtable<String, Bitmap> mAdsBitmap = new Hashtable<String, Bitmap>();
    public              Material material;
    private final int   AD_NUMBER = 2;
    public String mPalcementId;

    public static FaceBookNativeAdForShare getInstace(){
        if(mFaceBookNativeAd == null){
            mFaceBookNativeAd = new FaceBookNativeAdForShare();
        }
        return mFaceBookNativeAd;
    }

    public FaceBookNativeAdForShare(){
        mPalcementId = "";
    }


    public void initNativeAd(Context context,int placement_id_version,String facebookplacementid){
        // Later calls do nothing once a manager exists, so the context, image size and placement
        // id from the first call stay in use.
        if (listNativeAdsManager == null) {
            LogUtil2.logDebug("ADSShare", "FaceBookNativeAdForShare.initNativeAd " +
                    "palcement_id_version:" + placement_id_version);
            mContext = context;

            LogUtil2.logInfo("video_show_ad_log","facebook导出结果页广告初始化并加载物料");
            int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
            // Cover images are decoded at screen width by half the width. For example, a 1080 px
            // wide screen gives a target size of 1080 x 540.
            mImageSize = new ImageSize(widthPixels,widthPixels/2);

            LogUtil2.logDebug("ADSShare", "FaceBookNativeAdForShare.initNativeAd mPlacementId:" + PLACEMENT_ID_NORMAL);

            // The first non-empty id sticks. A null or empty argument falls back to
            // PLACEMENT_ID_NORMAL.
            mPalcementId = mPalcementId.equals("")?getAdId(facebookplacementid,PLACEMENT_ID_NORMAL):mPalcementId;

            if (listNativeAdsManager == null) {
                listNativeAdsManager = new NativeAdsManager(context,
                        mPalcementId, AD_NUMBER);
            }
            listNativeAdsManager.setListener(this);
            listNativeAdsManager.loadAds();
        }
    }

    public int getCount() {
        return mNativeAds.size();
    }

    public Hashtable<String, Bitmap> getAdsBitmap() {
        return mAdsBitmap;
    }

    /**
     * Example with two ads queued: the first call returns the first ad and leaves one in the
     * deque. The second call returns the other ad, empties the deque, calls loadAds and sets
     * isLoading. A third call made before that load finishes returns null without starting another
     * request.
     */
    public NativeAd getNextNativeAd() {
        NativeAd ad = null;
        LogUtil2.logDebug("ADSShare", "FaceBookNativeAdForShare get next ad");

        if(getCount() > 0) {
            if (this.ad != null) {
                this.ad.unregisterView();
                this.ad = null;
            }

            LogUtil2.logDebug("ADSShare", "FaceBookNativeAdForShare get next ad sucess");
            // pollFirst removes the ad from the deque, so each ad is handed out once.
            this.ad = mNativeAds.pollFirst();

            if(getCount() == 0 && listNativeAdsManager != null) {
                LogUtil2.logDebug("ADSShare", "face book get new " + AD_NUMBER);
                listNativeAdsManager.setListener(this);
                listNativeAdsManager.loadAds();
                isLoading = true;
            }

            this.ad.setAdListener(new AbstractAdListener() {
                @Override
                public void onAdClicked(Ad ad) {
                    LogUtil2.logInfo("video_show_ad_log","facebook导出结果页广告点击");
                    super.onAdClicked(ad);
                    MobclickAgent.onEvent(mContext, "ADS_SHARE_RESULT_INIT_FACEBOOK_CLICK");
                }
            });
            ad = this.ad;
        }else if(listNativeAdsManager!=null && !isLoading){
            LogUtil2.logDebug("ADSShare", "face book get another " + AD_NUMBER);
            listNativeAdsManager.setListener(this);
            listNativeAdsManager.loadAds();
            isLoading = true;
        }
        return ad;
    }

    @Override
    public void onAdsLoaded() {
        LogUtil2.logInfo("video_show_ad_log","facebook导出结果页广告加载成功");
        MobclickAgent.onEvent(mContext, "SHARE_RESULT_ADS_FACEBOOK_LOAD_SUCCESSFUL", DeviceInfo.getDeviceSummary());
        isLoading = false;
        // New ads are added at the back of the existing deque, after any not yet handed out,
        // rather than replacing them.
        int adCount = listNativeAdsManager.getUniqueNativeAdCount();
        LogUtil2.logDebug("ADSShare", "FaceBookNativeAdForShare.onAdsLoaded ad number:" + adCount);
        setIsLoaded(true);

        int i = 0;
        while (i < adCount) {
            NativeAd ad = listNativeAdsManager.nextNativeAd();
            mNativeAds.addLast(ad);
            i++;
            // Each ad's cover image is requested at mImageSize, and the result reaches mAdsBitmap
            // through mImageLoadingListener.
            ImageLoader.getInstance().loadImage(ad.getAdCoverImage().getUrl(), mImageSize, mImageLoadingListener);
        }
    }

    @Override
    public void onAdError(AdError adError) {
        LogUtil2.logInfo("video_show_ad_log","facebook导出结果页广告加载失败");
        MobclickAgent.onEvent(mContext, "SHARE_RESULT_ADS_FACEBOOK_LOAD_FAILED", adError.getErrorMessage() + "=" + DeviceInfo.getDeviceSummary());
        this.material = null;
        isLoading = false;
        setIsLoaded(false);
        LogUtil2.logDebug("ADSShare", "FaceBookNativeAdForShare.onAdError errorCode:" +
                adError.getErrorCode() + " errorMsg:" + adError.getErrorMessage());
        // After a failed load, control goes back to ShareAdHandle.initAd.
        ShareAdHandle.getInstance().initAd();
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    private SimpleImageLoadingListener mImageLoadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap is not stored, so a missing cache entry means the image has not
            // arrived yet.
            if (loadedImage != null) {
                mAdsBitmap.put(imageUri, loadedImage);
                LogUtil2.logDebug("ADSShare", " facebook ads size" + mAdsBitmap.size());
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            LogUtil2.logDebug("ADSShare", " facebook ads fail" + failReason);
            // A failed image is requested again straight away, with the same size and listener, so
            // it is retried each time it fails.
            ImageLoader.getInstance().loadImage(imageUri, mImageSize, mImageLoadingListener);
        }
    };

    private String getAdId(String adId, String defaultId){
        if(adId == null || adId.equals("")){
            return defaultId;
        }else{
            return adId;
        }
    }
}
