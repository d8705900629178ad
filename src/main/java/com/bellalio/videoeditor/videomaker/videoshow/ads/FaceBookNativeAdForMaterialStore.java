/*
 * Keeps a queue of Facebook native ads for the material store behind one shared instance, which
 * also acts as the NativeAdsManager's load listener. initNativeAd creates the manager and starts
 * loading only once. onAdsLoaded appends each loaded ad to the queue, and getNextNativeAd takes
 * ads from the front, asking for a new batch when the queue empties. isLoading keeps
 * getNextNativeAd from requesting a new load while one is pending. A failed load hands over to
 * MaterialStoreAdHandle, and an image listener caches bitmaps by URI in mAdsBitmap.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.MaterialStoreAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Hashtable;

public class FaceBookNativeAdForMaterialStore implements NativeAdsManager.Listener {

    private final static String TAG = "MaterialStore";
    private final String PLACEMENT_ID_LABS = "YOUR_FACEBOOK_PLACEMENT_ID";
    private final String PLACEMENT_ID_NORMAL = "YOUR_FACEBOOK_PLACEMENT_ID";
    private final String PLACEMENT_ID_LITE = "YOUR_FACEBOOK_PLACEMENT_ID";
    /**
     * Number of ads requested per load.
     */
    private final int AD_NUMBER = 3;
    private NativeAdsManager listNativeAdsManager;
    public NativeAd ad;
    private boolean isLoaded = false;
    private Context mContext;
    /**
     * Starts true and is cleared only by onAdsLoaded or onAdError, so an empty-queue call to
     * getNextNativeAd requests no reload until the first result comes back.
     */
    private boolean isLoading = true;
    /**
     * FIFO of loaded ads not yet served: new ads go to the back and are served from the front.
     */
    private Deque<NativeAd> mNativeAds = new ArrayDeque<>();
    /**
     * Bitmaps keyed by image URI, filled by mImageLoadingListener and exposed through
     * getAdsBitmap.
     */
    private Hashtable<String, Bitmap> mAdsBitmap = new Hashtable<>();
    public String mPalcementId = "";
    private ImageSize mImageSize;
    private static FaceBookNativeAdForMaterialStore sFaceBookNativeAdForMaterialStore;

    public static FaceBookNativeAdForMaterialStore getInstace() {
        if (sFaceBookNativeAdForMaterialStore == null) {
            sFaceBookNativeAdForMaterialStore = new FaceBookNativeAdForMaterialStore();
        }
        return sFaceBookNativeAdForMaterialStore;
    }

    private String getAdId(String id, String defautlId) {
        return id == null || id.equals("") ? defautlId : id;
    }

    public void initNativeAd(final Context context, int listNum, String id) {
        try {
            // The manager is created only once; later calls are ignored, so the context and
            // placement id from the first call stay in use.
            if (listNativeAdsManager == null) {
                LogUtil2.logDebug(TAG, "face book init == " + isLoading);
                this.mContext = context;
                LogUtil2.logInfo("video_show_ad_log", "facebook素材商店广告初始化并加载物料");
                // The placement id is id unless it is null or empty, then the default, and it is
                // only set when still empty.
                mPalcementId = mPalcementId.equals("") ? getAdId(id, PLACEMENT_ID_NORMAL) : mPalcementId;
                listNativeAdsManager = new NativeAdsManager(context, mPalcementId, AD_NUMBER);
                listNativeAdsManager.setListener(this);
                listNativeAdsManager.loadAds();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCount() {
        return mNativeAds.size();
    }

    public Hashtable<String, Bitmap> getAdsBitmap() {
        return mAdsBitmap;
    }

    public NativeAd getNextNativeAd() {
        NativeAd ad = null;
        LogUtil2.logDebug(TAG, "face book get next ad");
        // The previous ad is unregistered from its view before the next is taken from the front of
        // the queue.
        if (getCount() > 0) {
            if (this.ad != null) {
                this.ad.unregisterView();
                this.ad = null;
            }
            LogUtil2.logDebug(TAG, "face book get next ad sucess");
            this.ad = mNativeAds.pollFirst();
            // Taking the last queued ad starts a refill while still returning this ad.
            if (getCount() == 0 && listNativeAdsManager != null) {
                LogUtil2.logDebug(TAG, "face book get new 3");
                listNativeAdsManager.setListener(this);
                listNativeAdsManager.loadAds();
                isLoading = true;
            }
            this.ad.setAdListener(mAdListener);
            ad = this.ad;
        } else {
            // Queue empty: returns null and requests a batch only when no load is pending.
            if (listNativeAdsManager != null && !isLoading) {
                LogUtil2.logDebug(TAG, "face book get new 3");
                listNativeAdsManager.setListener(this);
                listNativeAdsManager.loadAds();
                isLoading = true;
            }
        }
        return ad;
    }

    /**
     * Only clicks are reported; the other callbacks do nothing.
     */
    AdListener mAdListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
        }

        @Override
        public void onAdLoaded(Ad ad) {
        }

        @Override
        public void onAdClicked(Ad ad) {
            LogUtil2.logInfo("video_show_ad_log", "facebook素材商店广告点击");
            LogUtil2.logDebug(TAG, " facebook click");
            MobclickAgent.onEvent(mContext, "CLICK_MATERIAL_STORE_FACEBOOK_AD", DeviceInfo.getDeviceSummary());
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    };

    @Override
    public void onAdsLoaded() {
        LogUtil2.logInfo("video_show_ad_log", "facebook素材商店广告加载成功");
        isLoading = false;
        setIsLoaded(true);
        // Each unique ad is appended after any still queued, so older ads are served first.
        int ad_number = listNativeAdsManager.getUniqueNativeAdCount();
        LogUtil2.logDebug(TAG, "face book ad number ==" + ad_number);
        MobclickAgent.onEvent(mContext, "ADS_MATERIAL_STORE_INIT_FACEBOOK_SUCCESS", DeviceInfo.getDeviceSummary());
        for (int i = 0; i < ad_number; i++) {
            NativeAd nativeAd = listNativeAdsManager.nextNativeAd();
            mNativeAds.addLast(nativeAd);
        }
    }

    private SimpleImageLoadingListener mImageLoadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap is not cached.
            if (loadedImage != null) {
                mAdsBitmap.put(imageUri, loadedImage);
                LogUtil2.logDebug(TAG, " facebook ads size" + mAdsBitmap.size());
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            LogUtil2.logDebug(TAG, " facebook ads fail" + failReason);
            // retry loading the same image
            ImageLoader.getInstance().loadImage(imageUri, mImageSize, mImageLoadingListener);
        }
    };

    /**
     * Clears isLoading so a later getNextNativeAd can retry, then passes control to the fallback
     * handle.
     */
    @Override
    public void onAdError(AdError adError) {
        LogUtil2.logInfo("video_show_ad_log", "facebook素材商店广告加载失败");
        isLoading = false;
        setIsLoaded(false);
        LogUtil2.logDebug(TAG, "face book ad error" + adError.getErrorMessage());
        MobclickAgent.onEvent(mContext, "ADS_MATERIAL_STORE_INIT_FACEBOOK_FAILED", adError.getErrorMessage() + "=" + DeviceInfo.getDeviceSummary());
        MaterialStoreAdHandle.getInstance().initAd();
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }
}
