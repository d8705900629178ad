/*
 * Keeps one shared instance that loads up to four Facebook native ads for sticker selection and
 * hands them out in a repeating cycle. initNativeAd fixes the placement id once, creates the
 * manager and starts one load. The listener either replaces the stored list with the new batch or
 * reports the error and calls StickerAdHandle.initAd. Unlike a batch that is used up once,
 * getNextNativeAd cycles through the same list without starting a new load, and it clamps its
 * countdown to the list size. The last sticker index is only stored here for callers.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.bellalio.analytics.MobclickAgent;
import com.bellalio.videoeditor.videomaker.videoshow.ads.handle.StickerAdHandle;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class FaceBookNativeAdForStickerSelect {

    private final String  PLACEMENT_ID_LABS = "YOUR_FACEBOOK_PLACEMENT_ID";
    private final String  PLACEMENT_ID_NORMAL = "YOUR_FACEBOOK_PLACEMENT_ID";
    private final String  PLACEMENT_ID_LITE = "YOUR_FACEBOOK_PLACEMENT_ID";

    private static final String TAG = "StickerAd";
    private       NativeAdsManager listNativeAdsManager;
    private final int              AD_NUMBER = 4;
    public NativeAd ad;
    /**
     * Countdown used to pick the next index as nativeAds.size() - ad_number. getNextNativeAd keeps
     * it between 1 and the list size once ads are present.
     */
    private int                   ad_number = 0;
    /**
     * Created up front so getNextNativeAd can run before any load. If setNativeAds stores null,
     * onAdsLoaded creates a new list.
     */
    private List<NativeAd> nativeAds = new ArrayList<>();
    private        Context mContext;
    public String mPalcementId;
    private static FaceBookNativeAdForStickerSelect mFaceBookNativeAd = null;
    private        boolean isLoaded = false;
    /**
     * Only stored and returned in this class.
     */
    private        int stickerAppLastIndex = 0;

    public FaceBookNativeAdForStickerSelect (){
        mPalcementId = "";
    }

    public static FaceBookNativeAdForStickerSelect getInstace(){
        if(mFaceBookNativeAd == null){
            mFaceBookNativeAd = new FaceBookNativeAdForStickerSelect ();
        }
        return mFaceBookNativeAd;
    }

    public List<NativeAd> getNativeAds() {
        return nativeAds;
    }

    /**
     * A list set from outside is read by getNextNativeAd. The countdown is clamped there, so a
     * list shorter than ad_number does not lead to a negative index.
     */
    public void setNativeAds(List<NativeAd> nativeAds) {
        this.nativeAds = nativeAds;
    }

    public void initNativeAd(Context context,int palcement_id_version,String facebookplacementid){
        mContext = context;

        // Later calls keep the first non-empty id. A null or empty argument falls back to
        // PLACEMENT_ID_NORMAL.
        mPalcementId = mPalcementId.equals("")?getAdId(facebookplacementid,PLACEMENT_ID_NORMAL):mPalcementId;

        final NativeAdsManager manager = new NativeAdsManager(context, mPalcementId, AD_NUMBER);
        listNativeAdsManager = manager;
        listNativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                LogUtil2.logDebug(TAG, "facebook Native ads manager load success");
                if (nativeAds == null) {
                    nativeAds = new ArrayList<NativeAd>();
                }
                nativeAds.clear();
                // ad_number is set to the unique count, which can exceed the number of ads
                // actually stored if nextNativeAd throws below.
                ad_number = manager.getUniqueNativeAdCount();
                int i = ad_number;
                LogUtil2.logInfo(TAG, "facebook ad_number为" + ad_number);
                setIsLoaded(true);
                MobclickAgent.onEvent(mContext, "ADS_STICKER_SELSECT_INIT_FACEBOOK_SUCCESS", DeviceInfo.getDeviceSummary());
                // Exceptions from nextNativeAd are printed and skipped, so the list can hold fewer
                // ads than ad_number.
                while (i > 0) {
                    try {
                        nativeAds.add(manager.nextNativeAd());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    i--;
                }
            }

            @Override
            public void onAdError(AdError adError) {
                LogUtil2.logInfo(TAG, "facebook Native ads manager failed to load");
                MobclickAgent.onEvent(mContext, "ADS_STICKER_SELSECT_INIT_FACEBOOK_FAILED", adError.getErrorMessage() + "=" + DeviceInfo.getDeviceSummary());
                setIsLoaded(false);
                StickerAdHandle.getInstance().initAd();
            }
        });
        listNativeAdsManager.loadAds();
   }

    /**
     * Example with three ads and ad_number 5: it is clamped to 3, giving index 0, then 1, then 2.
     * The countdown then reaches 0 and resets to 3, so the next call returns index 0 again. The
     * method returns null only before any ads are stored or when the list is empty.
     */
    public NativeAd getNextNativeAd() {
        NativeAd ad = null;
        if (ad_number > 0 && nativeAds.size() > 0) {
            if (ad_number > nativeAds.size()) {
                ad_number = nativeAds.size();
            }
            ad = nativeAds.get(nativeAds.size() - ad_number);
            ad_number--;
            if (ad_number == 0) {
                ad_number =nativeAds.size();
            }
        }

        if (ad != null) {
            // The listener only writes log lines and sends no analytics events.
            ad.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError error) {
                    LogUtil2.logDebug(TAG, "facebook Ad failed to load");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    LogUtil2.logDebug(TAG, "facebook Ad onAdLoaded");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    LogUtil2.logDebug(TAG, "facebook Ad Clicked");
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        }
        return ad;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public int getStickerAppLastIndex() {
        return stickerAppLastIndex;
    }

    public void setStickerAppLastIndex(int stickerAppLastIndex) {
        this.stickerAppLastIndex = stickerAppLastIndex;
    }

    private String getAdId(String adId, String defaultId){
        if(adId == null || adId.equals("")){
            return defaultId;
        }else{
            return adId;
        }
    }
}
